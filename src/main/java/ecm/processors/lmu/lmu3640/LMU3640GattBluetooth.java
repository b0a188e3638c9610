package ecm.processors.lmu.lmu3640;

import ecm.processors.GattBluetoothDriver;
import ecm.processors.lmu.LMUBluetoothDriver;

import utils.Utils;

/**
 * Bluetooth LE driver of the LMU 3640 ECM devices. It connects through GATT (see
 * GattBluetoothDriver); the device sends the same LMU text lines as over Bluetooth Classic
 * and USB serial, which LMUBluetoothDriver parses into ECMDataManager.
 */
public class LMU3640GattBluetooth extends GattBluetoothDriver {
    private static final String TAG = LMU3640GattBluetooth.class.getSimpleName();
    private static LMU3640GattBluetooth instance = null;

    private LMU3640GattBluetooth() {
        super(TAG, true);
    }

    @Override
    protected void onLineReceived(String line) {
        LMUBluetoothDriver.processLine(line);
    }

    public static LMU3640GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new LMU3640GattBluetooth();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }
}
