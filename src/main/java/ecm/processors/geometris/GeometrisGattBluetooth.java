package ecm.processors.geometris;

import ecm.processors.GattBluetoothDriver;

import utils.Utils;

/**
 * Bluetooth LE driver of the Geometris ECM devices.
 * Their data protocol is not shown anywhere in this project, so this driver only connects
 * through GATT and reports its connection state (see GattBluetoothDriver); it parses no
 * engine data.
 */
public class GeometrisGattBluetooth extends GattBluetoothDriver {
    private static final String TAG = GeometrisGattBluetooth.class.getSimpleName();
    private static GeometrisGattBluetooth instance = null;

    private GeometrisGattBluetooth() {
        super(TAG);
    }

    public static GeometrisGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new GeometrisGattBluetooth();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }
}
