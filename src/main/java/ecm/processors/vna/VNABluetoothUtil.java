package ecm.processors.vna;

import android.bluetooth.BluetoothDevice;

import ecm.processors.BluetoothClassicDriver;

/**
 * Bluetooth Classic (SPP) link to the VNA (classic variant) ECM devices, reached by MAC address.
 * Their data protocol is not shown anywhere in this project, so this only connects and
 * reports the connection state (see BluetoothClassicDriver); it parses no engine data.
 */
public class VNABluetoothUtil {

    private static final BluetoothClassicDriver driver = new BluetoothClassicDriver(VNABluetoothUtil.class.getSimpleName());

    public static void connectDevice(String mac) {
        driver.connect(mac);
    }

    public static void disconnectDevice() {
        driver.disconnect();
    }

    public static boolean isConnected() {
        return driver.isConnected();
    }

    /**
     * The bonded device has come in range (ACL link up): opens the SPP link to it unless one is
     * already open or being opened.
     */
    public static void onDeviceConnected(BluetoothDevice device) {
        if (device != null && driver.getState() == BluetoothClassicDriver.STATE_NONE) {
            driver.connect(device);
        }
    }
}
