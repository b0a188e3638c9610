package ecm.processors.iosix;

import android.bluetooth.BluetoothDevice;

import ecm.processors.GattBluetoothDriver;

import utils.Utils;

/**
 * Driver of the IOSiX (SollaRia) ECM devices, which their maker's SDK serves. That SDK and
 * the device protocol are not part of this project, so this driver connects through GATT and
 * reports its connection state and the firmware revision of the Device Information service
 * (see GattBluetoothDriver). It parses no engine data, reads no DTCs and finds no firmware
 * upgrade.
 */
public class IOSIXSdkDriver extends GattBluetoothDriver {
    private static final String TAG = IOSIXSdkDriver.class.getSimpleName();
    private static IOSIXSdkDriver instance = null;

    private IOSIXSdkDriver() {
        super(TAG);
    }

    public static IOSIXSdkDriver getInstance() {
        try {
            if (instance == null) {
                instance = new IOSIXSdkDriver();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }

    public void connectDevice(BluetoothDevice device) {
        try {
            connect(device);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connectDevice: " + ex.getMessage());
        }
    }

    public void disconnectDevice() {
        try {
            disconnect();
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".disconnectDevice: " + ex.getMessage());
        }
    }

    /**
     * The DTC request of these devices is part of their SDK, which this project does not hold.
     */
    public void getDTCCodes() {
        Utils.CreateLogFile(TAG + ".getDTCCodes: DTC request not available for this device");
    }

    /**
     * No firmware source for these devices is known here.
     */
    public boolean isUpgradeFirmwareAvailable() {
        return false;
    }

    public void upgradeFirmware() {
        Utils.CreateLogFile(TAG + ".upgradeFirmware: no firmware upgrade available for this device");
    }
}
