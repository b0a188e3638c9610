/*
 * Keeps one static driver and offers connect, disconnect and status calls keyed by MAC address.
 * After a device connects, it sends three hex-encoded commands, but only while the driver still
 * reports that it needs them.
 */
package ecm.processors.atbs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import utils.Utils;

public class ATBSBluetoothClassicUtil {

    /**
     * Bytes the driver writes right after a link is established.
     */
    final static byte[] ACK = {'L', 'T', '1', '2', '3', '4', '5', '^'};
    private static ATBSBluetoothClassicDriver driver;
    /**
     * Hex strings that ConnectedThread.send converts to bytes before writing.
     */
    static final String ATPH = "415450480D0A";
    static final String ATRA = "415452410D0A";
    static final String ATSR = "415453520D0A";


    /**
     * Each call builds a new driver and stores it in the static field; a null or empty MAC returns
     * before that happens.
     */
    public static void connectDevice(String mac) {
        try {
            BluetoothDevice device = getDevice(mac);
            if (device == null) return;
            driver = new ATBSBluetoothClassicDriver();
            driver.connect(device);
        }
        catch (Exception ex) {
            Utils.CreateLogFile(ATBSBluetoothClassicUtil.class.getSimpleName() + ".connectDevice: " + ex.getMessage());
        }
    }

    public static void disconnectDevice() {
        ATBSBluetoothClassicDriver d = driver;
        if (d != null) {
            d.stop();
        }
    }

    private static BluetoothDevice getDevice(String mac) {
        if (mac == null || mac.length() == 0) return null;
        // getRemoteDevice throws for a malformed address, and connectDevice catches and logs that
        // exception.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    public static boolean isConnected() {
        ATBSBluetoothClassicDriver d = driver;
        return d != null && d.getState() == ATBSBluetoothClassicDriver.STATE_CONNECTED;
    }

    public static void onDeviceConnected(BluetoothDevice device) {
        if (device != null) {
            ATBSBluetoothClassicDriver d = driver;
            // Commands are sent only until the driver has recognised its first frame.
            if (d != null  && d.isSendCommands()) {
                String[] cmd = new String[]{ATRA, ATSR, ATPH};
                sendCommand(cmd);
            }
        }

    }

    /**
     * Each driver.send starts its own thread, so this loop returns at once, and the order on the
     * wire depends on which thread takes the driver lock first.
     */
    private static void sendCommand(String[] commands){
        try {
            for(int i=0; i < commands.length; i++) {
                if (driver != null) {
                    driver.send(commands[i]);
                    Log.i(NAME, "sendCommand: " + commands[i]);
                }
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    private static final String NAME = "BT";
}
