package ecm.processors.harpbt;

import ecm.processors.GattBluetoothDriver;

import utils.Utils;

/**
 * Bluetooth LE driver of the HarpBT / Xirgo 6300 ECM devices.
 * Their data protocol is not shown anywhere in this project, so this driver only connects
 * through GATT and reports its connection state (see GattBluetoothDriver); it parses no
 * engine data.
 */
public class HarpBTGattBluetooth extends GattBluetoothDriver {
    private static final String TAG = HarpBTGattBluetooth.class.getSimpleName();
    private static HarpBTGattBluetooth instance = null;

    private HarpBTGattBluetooth() {
        super(TAG);
    }

    public static HarpBTGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new HarpBTGattBluetooth();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }
}
