package ecm.processors.vna;

import ecm.processors.GattBluetoothDriver;

/**
 * Bluetooth LE (GATT) link to the VNA (LE variant) ECM devices, reached by MAC address.
 * Their data protocol is not shown anywhere in this project, so this only connects and
 * reports the connection state (see GattBluetoothDriver); it parses no engine data.
 */
public class VNAGattBluetoothUtil {

    private static final GattBluetoothDriver driver = new GattBluetoothDriver(VNAGattBluetoothUtil.class.getSimpleName());

    public static void connectDevice(String mac) {
        driver.connect(mac);
    }

    public static void disconnectDevice() {
        driver.disconnect();
    }

    public static boolean isConnected() {
        return driver.isConnected();
    }
}
