package ecm.processors.kt;

import ecm.processors.BluetoothClassicDriver;

/**
 * Bluetooth Classic (SPP) link to the KT ECM devices, reached by MAC address.
 * Their data protocol is not shown anywhere in this project, so this only connects and
 * reports the connection state (see BluetoothClassicDriver); it parses no engine data.
 */
public class KTBluetoothUtil {

    private static final BluetoothClassicDriver driver = new BluetoothClassicDriver(KTBluetoothUtil.class.getSimpleName());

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
