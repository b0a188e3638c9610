package ecm.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.UUID;

import apollo.hos.DeviceListActivity;
import apollo.hos.R;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EldBL;
import ecm.data.ECMDataManager;
import ecm.processors.atbs.ATBSBluetoothClassicUtil;
import ecm.processors.ax.AXGattBluetooth;
import ecm.processors.gnx.GNXGattBluetooth;
import ecm.processors.iosix.IOSIXSdkDriver;
import ecm.processors.lmu.lmu3640.LMU3640GattBluetooth;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.dtc.DTCReport;
import services.BluetoothService;
import testsupport.AppTestSupport;
import testsupport.ServicesSupport;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * The ECM link of the Bluetooth builds: the device the driver picks in DeviceListActivity is
 * handed to the driver class its name maps to, and the engine values that driver reads reach
 * ECMDataManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        clearEcmSingletons();
    }

    /** The ECM singletons outlive a test under Robolectric: no test starts or leaves a device connected. */
    @After
    public void clearEcmSingletons() throws Exception {
        clearStatic(ConnectionManager.class, "instance");
        clearStatic(BluetoothConnectionManager.class, "bluetoothConnectionManager");
        clearStatic(GNXGattBluetooth.class, "instance");
        clearStatic(AXGattBluetooth.class, "instance");
        clearStatic(IOSIXSdkDriver.class, "instance");
        clearStatic(LMU3640GattBluetooth.class, "instance");
        clearStatic(ATBSBluetoothClassicUtil.class, "driver");
        ServicesSupport.stopServices();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void pickedGenxDeviceConnectsThroughGnxDriverAndItsEngineValuesReachEcmDataManager() {
        BluetoothDevice device = pickFromDeviceList("GENX-2041");

        // the GNX driver opened a GATT connection to the device, which the ELD remembers
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        assertEquals("00:11:22:33:44:55", EldBL.GetELD().getDeviceAddress());
        assertEquals("GENX-2041", EldBL.GetELD().getDeviceName());
        assertFalse(ConnectionManager.getInstance().isDeviceConnected());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        assertTrue(ConnectionManager.getInstance().isDeviceConnected());

        // an ECM notification: speed 100 km/h, odometer 1000.00 km, RPM 1500, 600 min of engine time
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic ecm = new BluetoothGattCharacteristic(
                UUID.fromString("569A4001-B87F-490C-92CB-11BA5EA5167C"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        ecm.setValue(new byte[]{0x64, (byte) 0xA0, (byte) 0x86, 0x01, 0x00, 0, 0, 0, 0, 0,
                (byte) 0xDC, 0x05, 0x58, 0x02, 0x00, 0x00});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ecm);

        assertEquals(621.371, ECMDataManager.getInstance().getLastOdometer(), 0.001);
        assertTrue(ECMDataManager.getInstance().isECMConnected());
        assertTrue(ECMDataManager.getInstance().isSpeedECMConnected());
    }

    @Test
    public void gnxPacketWithoutOdometerStillGivesSpeedAndFractionalEngineHours() {
        Utils.StartBluetoothService();
        ServicesSupport.startRequested(BluetoothService.class);
        BluetoothDevice device = pickFromDeviceList("GENX-2041");
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);

        // odometer 'not available' (all bits set), speed 100 km/h, RPM 1500, 630 min of engine time
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic ecm = new BluetoothGattCharacteristic(
                UUID.fromString("569A4001-B87F-490C-92CB-11BA5EA5167C"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        ecm.setValue(new byte[]{0x64, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0,
                (byte) 0xDC, 0x05, 0x76, 0x02, 0x00, 0x00});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ecm);

        assertTrue(ECMDataManager.getInstance().isSpeedECMConnected());
        assertEquals(10.5, BluetoothService.getLastEngineHoursValue().getValue(), 0.0);
    }

    @Test
    public void axBusTypeReplyAndDataRowInOneNotificationAreBothRead() {
        BluetoothDevice device = pickFromDeviceList("AX-200");
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

        // after the leading byte: the bus-type reply, then a data row of type 1 with RPM 12000 x0.125 in field 22
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.setValue("\u0001$OBDS=19\r\n0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0,0,12000\r\n");
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);

        assertTrue(ECMDataManager.getInstance().isECMConnected());
    }

    @Test
    public void iosixDeviceLinesGoThroughItsEldLibraryIntoEcmDataManagerAndItsCodesIntoTheDtcReport() throws Exception {
        Utils.StartBluetoothService();
        ServicesSupport.startRequested(BluetoothService.class);
        BluetoothGattCharacteristic data = notifyingCharacteristic();
        BluetoothGatt gatt = connectFromDeviceList("SollaRia-2", data);
        // the driver subscribed to the device's notifications
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // odometer 1609.344 km, 90 km/h, 5120.5 h, 1450 rpm; codes SPN 110 FMI 3 (1x), SPN 100 FMI 1 (2x)
        send(gatt, data, "Data: vin=1FUJGLDR5CLBP8834,odometer=1609.344,speed=90,engineHours=5120.5\r\n"
                + "Engine: rpm=1450\r\nDiagnostic: codes=6E000301 64000102\r\n");

        assertEquals(1000.0, ECMDataManager.getInstance().getLastOdometer(), 0.001);
        assertTrue(ECMDataManager.getInstance().isECMConnected());
        assertEquals(55.923, BluetoothService.getLastSpeed().getValue(), 0.001);
        assertEquals(1450.0, BluetoothService.getLastRPMValue().getValue(), 0.0);
        assertEquals(5120.5, BluetoothService.getLastEngineHoursValue().getValue(), 0.0);
        assertEquals("1FUJGLDR5CLBP8834", BluetoothService.getLastVINValue().getValue());

        MySingleton.getInstance().setActiveDriver(new Driver());
        ConnectionManager.getInstance().getDTCCodes();
        DTCReport report = DTCCodeBL.getLastDTCCodesReport();
        assertEquals(2, report.getCodes().size());
        assertEquals("110", report.getCodes().get(0).getDtcCodeId());
        assertEquals(3, report.getCodes().get(0).getFmi());
        assertEquals(2, report.getCodes().get(1).getCount());
    }

    @Test
    public void lmu3640LinesAreReadByTheLmuParserIntoEcmDataManager() {
        BluetoothGattCharacteristic data = notifyingCharacteristic();
        BluetoothGatt gatt = connectFromDeviceList("ELD3640", data);

        // fields split by '{': VIN, odometer 1609344 m, speed 2500 cm/s, RPM 14500 x0.1, engine hours 102400 x0.05
        send(gatt, data, "0{1{1FUJGLDR5CLBP8834{1609344{2500{14500{102400\r\n");

        assertEquals(1000.0, ECMDataManager.getInstance().getLastOdometer(), 0.001);
        assertTrue(ECMDataManager.getInstance().isECMConnected());
        assertTrue(ECMDataManager.getInstance().isSpeedECMConnected());
    }

    @Test
    public void lmuLineWithAnEmptyVinFieldKeepsTheVinReadBefore() {
        Utils.StartBluetoothService();
        ServicesSupport.startRequested(BluetoothService.class);
        BluetoothGattCharacteristic data = notifyingCharacteristic();
        BluetoothGatt gatt = connectFromDeviceList("ELD3640", data);

        // a line, then one with an empty VIN field, read too (its RPM is 15000 x0.1)
        send(gatt, data, "0{1{1FUJGLDR5CLBP8834{1609344{2500{14500{102400\r\n0{1{{1609344{2500{15000{102400\r\n");

        assertEquals(1500.0, BluetoothService.getLastRPMValue().getValue(), 0.0);
        assertEquals("1FUJGLDR5CLBP8834", BluetoothService.getLastVINValue().getValue());
    }

    @Test
    public void atbsJ1939VinIsReadFromTheFrameDataAndForgettingTheDeviceClosesItsSocket() throws Exception {
        Utils.StartBluetoothService();
        ServicesSupport.startRequested(BluetoothService.class);
        DeviceListActivity deviceList = openDeviceList();
        pickFromDeviceList(deviceList, "BT12");
        ServicesSupport.waitFor(() -> ConnectionManager.getInstance().isDeviceConnected());
        BluetoothSocket socket = atbsSocket();

        // a J1939 frame (its second byte not 80, as J1708 frames have), PGN FEEC, a byte, then the data:
        // the VIN 1FUJGLDR5CLBP8834 in ASCII; frames end with CR LF
        shadowOf(socket).getInputStreamFeeder().write(Utils.hexStringToByteArray(
                "0118FEEC00" + "3146554A474C445235434C425038383334" + "0D0A"));
        ServicesSupport.waitFor(() -> BluetoothService.getLastVINValue() != null);
        // read byte-reversed, as the J1708 VIN is
        assertEquals("3433383850424C433552444C474A554631",
                BluetoothService.getLastVINValue().getValue());

        deviceList.findViewById(R.id.btnForget).performClick();
        assertFalse(socket.isConnected());
    }

    /** A notifying characteristic of the device's data service, with its notification switch. */
    private static BluetoothGattCharacteristic notifyingCharacteristic() {
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        return data;
    }

    private static BluetoothDevice pickFromDeviceList(String name) {
        return pickFromDeviceList(openDeviceList(), name);
    }

    /** Opens DeviceListActivity, which scans for devices, with the Bluetooth adapter on. */
    private static DeviceListActivity openDeviceList() {
        ELD eld = new ELD();
        eld.setMobileId("M1");
        EldBL.AddEld(eld);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    /** The Bluetooth stack finds the named device while DeviceListActivity scans; the driver picks it and confirms. */
    private static BluetoothDevice pickFromDeviceList(DeviceListActivity activity, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvDevices);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    /** Picks the named device from the device list and brings its GATT link up. */
    private static BluetoothGatt connectFromDeviceList(String name, BluetoothGattCharacteristic data) {
        BluetoothDevice device = pickFromDeviceList(name);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(data.getService());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        assertTrue(ConnectionManager.getInstance().isDeviceConnected());
        return gatt;
    }

    /** The socket the ATBS driver reads its device's frames from. */
    private static BluetoothSocket atbsSocket() throws Exception {
        Field driver = ATBSBluetoothClassicUtil.class.getDeclaredField("driver");
        driver.setAccessible(true);
        Object atbs = driver.get(null);
        Field connected = atbs.getClass().getDeclaredField("mConnectedThread");
        connected.setAccessible(true);
        Object thread = connected.get(atbs);
        Field socket = thread.getClass().getDeclaredField("mmSocket");
        socket.setAccessible(true);
        return (BluetoothSocket) socket.get(thread);
    }

    /** The device sends the text in notifications of 20 bytes, as over a link of the default MTU. */
    private static void send(BluetoothGatt gatt, BluetoothGattCharacteristic data, String text) {
        for (int i = 0; i < text.length(); i += 20) {
            data.setValue(text.substring(i, Math.min(i + 20, text.length())));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        }
    }

    @Test
    public void deviceNamesMapToTheirDeviceTypes() {
        ConnectionManager manager = ConnectionManager.getInstance();
        String[][] names = {
                {"AX11-01", "AX11"}, {"AX-200", "AX"}, {"BT_BLE", "AX"}, {"BT12", "ATBS"}, {"RNBT-7", "VNA"},
                {"VNA-1", "VNA"}, {"StarLink", "STARTLINK"}, {"GENX-2041", "GNX"}, {"PT40-9", "PT40"}, {"PT30-1", "PT"},
                {"HOS-Reporter", "PT"}, {"ELD3640", "LMU3640"}, {"ApolloELD-1", "LMU"}, {"TR-20", "LAIRD"},
                {"Syrus 4", "SYRUS"}, {"SollaRia-2", "SOLLARIA"}, {"FM3001-5", "TELTONIKA"}, {"AK-3", "AK"},
                {"BlueLink", "BLUE_LINK"}, {"WQ-100", "GEOMETRIS"}, {"ELD4U-8", "ELD4U"}, {"HarpBT 1", "HARPBT_XIRGO_6300"},
                {"ELD 2500", "XIRGO_2500"}, {"Phone", "UNKNOWN"}};
        for (String[] name : names) {
            assertEquals(name[0], Core.BTDeviceType.valueOf(name[1]), manager.getDeviceType(name[0]));
        }
    }
}
