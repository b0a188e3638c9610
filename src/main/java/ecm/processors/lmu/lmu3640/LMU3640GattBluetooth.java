package ecm.processors.lmu.lmu3640;

import ecm.processors.GattBluetoothDriver;

import utils.Utils;

/**
 * Bluetooth LE driver of the LMU 3640 ECM devices.
 * Their data protocol is not shown anywhere in this project, so this driver only connects
 * through GATT and reports its connection state (see GattBluetoothDriver); it parses no
 * engine data.
 */
public class LMU3640GattBluetooth extends GattBluetoothDriver {
    private static final String TAG = LMU3640GattBluetooth.class.getSimpleName();
    private static LMU3640GattBluetooth instance = null;

    private LMU3640GattBluetooth() {
        super(TAG);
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
