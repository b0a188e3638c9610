package ecm.processors.teltonika;

import ecm.processors.BluetoothClassicDriver;

/**
 * Bluetooth Classic (SPP) link to the Teltonika ECM devices, reached by MAC address.
 * Their data protocol is not shown anywhere in this project, so this only connects and
 * reports the connection state (see BluetoothClassicDriver); it parses no engine data.
 */
public class TeltonikaBluetoothClassicUtil {

    private static final BluetoothClassicDriver driver = new BluetoothClassicDriver(TeltonikaBluetoothClassicUtil.class.getSimpleName());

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
