package ecm.processors.lmu;

/**
 * Bluetooth Classic link to the LMU ECM devices, reached by MAC address (see LMUBluetoothDriver).
 */
public class LMUBluetoothUtil {

    private static final LMUBluetoothDriver driver = new LMUBluetoothDriver();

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
