package ecm.processors.bluelink;

import ecm.processors.GattBluetoothDriver;

import utils.Utils;

/**
 * Bluetooth LE driver of the BlueLink ECM devices.
 * Their data protocol is not shown anywhere in this project, so this driver only connects
 * through GATT and reports its connection state (see GattBluetoothDriver); it parses no
 * engine data.
 */
public class BlueLinkGattBluetooth extends GattBluetoothDriver {
    private static final String TAG = BlueLinkGattBluetooth.class.getSimpleName();
    private static BlueLinkGattBluetooth instance = null;

    private BlueLinkGattBluetooth() {
        super(TAG);
    }

    public static BlueLinkGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new BlueLinkGattBluetooth();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }
}
