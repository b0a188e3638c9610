package ecm.processors.harpbt;

import ecm.processors.GattBluetoothDriver;

import utils.Utils;

/**
 * Bluetooth LE driver of the Xirgo 2500 ECM devices.
 * Their data protocol is not shown anywhere in this project, so this driver only connects
 * through GATT and reports its connection state (see GattBluetoothDriver); it parses no
 * engine data.
 */
public class Xirgo2500GattBluetooth extends GattBluetoothDriver {
    private static final String TAG = Xirgo2500GattBluetooth.class.getSimpleName();
    private static Xirgo2500GattBluetooth instance = null;

    private Xirgo2500GattBluetooth() {
        super(TAG);
    }

    public static Xirgo2500GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new Xirgo2500GattBluetooth();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }
}
