/*
 * Keeps one BluetoothGatt client per driver and moves it through a chain of callbacks. connect
 * opens the link; a successful STATE_CONNECTED starts service discovery; discovery reads the
 * firmware revision and queues the notification descriptors; each read or descriptor-write
 * completion then starts the next queued write, so only one GATT request is outstanding at a time.
 * Notifications are joined into text lines only for subclasses that pass true to the protected
 * constructor. The state fields are shared between the public methods and the callback object, and
 * connect resets them before each new link.
 */
package ecm.processors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

/**
 * Bluetooth LE (GATT) link to an ECM device, after the GATT drivers in ecm/processors
 * (AXGattBluetooth, GNXGattBluetooth, ELD4UGattBluetooth): connectGatt, connection state
 * tracking, service discovery, and close when the link drops.
 * It reads only the standard Device Information service's firmware revision; it parses no
 * vendor data, so a device whose protocol is not known only connects and reports its state.
 * A driver that reads the device's text lines subscribes to the notifying characteristics and
 * gets each line (ended by LF or CR LF) through onLineReceived.
 */
public class GattBluetoothDriver {

    private static final UUID DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor on a characteristic that is written with ENABLE_NOTIFICATION_VALUE so the device
     * starts sending notifications.
     */
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final String TAG;

    private BluetoothGatt mBluetoothGatt;
    /**
     * Set to CONNECTING by connect before any callback arrives, then follows the states the
     * callback reports.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Stays "" until a successful firmware read; connect clears it again for each new link.
     */
    private String firmwareVersion = "";
    /**
     * Only when true are notifications switched on. Without them onCharacteristicChanged never
     * fires, so drivers built with the public constructor never get onLineReceived calls.
     */
    private final boolean readsLines;
    /**
     * Descriptors still waiting to be written. The head is removed as each write is issued, and
     * the chain stops when the list is empty.
     */
    private final List<BluetoothGattDescriptor> pendingNotifications = new ArrayList<>();
    /**
     * Holds the unfinished tail of a line across notifications; connect resets it so a partial
     * line from an earlier link is not joined to new data.
     */
    private String lineBuffer = "";

    /**
     * For drivers that only connect and report their state; line reading stays off.
     */
    public GattBluetoothDriver(String tag) {
        this(tag, false);
    }

    protected GattBluetoothDriver(String tag, boolean readsLines) {
        this.TAG = tag;
        this.readsLines = readsLines;
    }

    /**
     * The same callback object serves every connectGatt call this driver makes.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTING:
                        // A CONNECTING or CONNECTED event with a non-success status leaves
                        // connectionState unchanged, and no discovery starts.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            gatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        // Closing releases the client. The field is cleared only when the event
                        // belongs to the current object, so an event from an earlier connection
                        // cannot drop a newer one.
                        gatt.close();
                        if (mBluetoothGatt == gatt) {
                            mBluetoothGatt = null;
                        }
                        break;
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onConnectionStateChange(): " + ex.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Cleared first so that a repeated discovery does not queue the same
                    // descriptors twice.
                    pendingNotifications.clear();
                    for (BluetoothGattService service : gatt.getServices()) {
                        Log.i(TAG, "Service: " + service.getUuid());
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            // A characteristic is subscribed only when line reading is on, it has
                            // the descriptor, and its properties include NOTIFY.
                            if (readsLines && descriptor != null
                                    && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                // Enables delivery to this client. The device is told only later,
                                // when the staged descriptor value is written by
                                // writeNextDescriptor.
                                gatt.setCharacteristicNotification(characteristic, true);
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                pendingNotifications.add(descriptor);
                            }
                        }
                    }
                    BluetoothGattService infoService = gatt.getService(DEVICE_INFORMATION_SERVICE_UUID);
                    BluetoothGattCharacteristic firmware = infoService != null ? infoService.getCharacteristic(FIRMWARE_REVISION_UUID) : null;
                    // One GATT request at a time: the descriptor writes follow the firmware read
                    if (firmware == null || !gatt.readCharacteristic(firmware)) {
                        // Without a firmware characteristic, or when the read cannot be started,
                        // the descriptor chain starts here instead of from onCharacteristicRead.
                        writeNextDescriptor(gatt);
                    }
                } else {
                    Utils.CreateLogFile(TAG + ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onServicesDiscovered(): " + ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                // Reads of other characteristics and failed reads leave firmwareVersion alone, but
                // they still continue the descriptor chain below.
                if (status == BluetoothGatt.GATT_SUCCESS && FIRMWARE_REVISION_UUID.equals(characteristic.getUuid())) {
                    byte[] value = characteristic.getValue();
                    if (value != null) {
                        // The bytes are decoded with the platform default charset and trimmed of
                        // surrounding whitespace.
                        firmwareVersion = new String(value).trim();
                    }
                }
                writeNextDescriptor(gatt);
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicRead(): " + ex.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Called on success or failure alike, so one failed write does not stop the remaining
            // subscriptions.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                // Lines may come in several notifications: process the complete ones, keep the rest
                lineBuffer = lineBuffer + new String(characteristic.getValue());
                int end;
                // Splits on LF only; the trim then removes the CR of a CR LF ending. Example:
                // notifications "AB\r" then "\nC" leave lineBuffer "AB\r\nC", which yields the
                // line "AB" and keeps "C". Blank lines are skipped.
                while ((end = lineBuffer.indexOf('\n')) >= 0) {
                    String line = lineBuffer.substring(0, end).trim();
                    lineBuffer = lineBuffer.substring(end + 1);
                    if (line.length() > 0) {
                        onLineReceived(line);
                    }
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicChanged(): " + ex.getMessage());
            }
        }
    };

    private void writeNextDescriptor(BluetoothGatt gatt) {
        if (!pendingNotifications.isEmpty()) {
            gatt.writeDescriptor(pendingNotifications.remove(0));
        }
    }

    /**
     * One text line the device sent, without its line end; drivers that read lines override it.
     */
    protected void onLineReceived(String line) {
    }

    /**
     * Opens the link to the device with the given MAC address.
     */
    public void connect(String mac) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && mac != null && mac.length() > 0) {
                connect(adapter.getRemoteDevice(mac));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connect: " + ex.getMessage());
        }
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            // An earlier client is closed before its state is reset, so its link is released
            // before the new one is opened.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            firmwareVersion = "";
            lineBuffer = "";
            connectionState = BluetoothProfile.STATE_CONNECTING;
            // autoConnect false makes a direct connection attempt rather than waiting in the
            // background for the device.
            mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Only asks the stack to disconnect. The client is closed and the field cleared when
            // the callback later reports STATE_DISCONNECTED.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Firmware revision the device reports in its Device Information service; "" when unknown.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isConnected() {
        // Also true while a connection is still being set up.
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED
                || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
