/*
 * Singleton GATT driver built with line reading switched on, so GattBluetoothDriver subscribes to
 * the device's notifying characteristics and passes each complete line to onLineReceived. Each
 * line goes through the library's EldBroadcastProcessor. For data and engine-parameter records,
 * the values then read from EldLatestRecords are range-checked and forwarded to ECMDataManager.
 * Trouble codes are pulled only when getDTCCodes is called, taken from the latest diagnostic
 * record, and handed to ConnectionManager.
 */
package ecm.processors.iosix;

import android.bluetooth.BluetoothDevice;

import com.sollaria.eldblelib.EldBroadcastProcessor;
import com.sollaria.eldblelib.EldBroadcastTypes;
import com.sollaria.eldblelib.EldDataRecord;
import com.sollaria.eldblelib.EldLatestRecords;
import com.sollaria.eldblelib.EldRawDiagnosticRecord;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.GattBluetoothDriver;

import java.util.ArrayList;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import utils.Core;
import utils.Utils;

/**
 * Driver of the IOSiX (SollaRia) ECM devices. It connects through GATT (see GattBluetoothDriver)
 * and hands each line the device sends ("Data: ...", "Engine: ...", "Diagnostic: ...") to the
 * device's ELD BLE library (com.sollaria.eldblelib), then passes the values of the latest
 * records to ECMDataManager. The firmware check needs the maker's update server, which is not
 * rebuilt here, so it finds no upgrade.
 */
public class IOSIXSdkDriver extends GattBluetoothDriver {
    private static final String TAG = IOSIXSdkDriver.class.getSimpleName();
    private static IOSIXSdkDriver instance = null;

    private IOSIXSdkDriver() {
        // True turns on notification subscription and line splitting in the base class; without it
        // onLineReceived would never be called.
        super(TAG, true);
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
            // connect ignores a null device and closes any earlier GATT client before opening a
            // new one.
            connect(device);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connectDevice: " + ex.getMessage());
        }
    }

    public void disconnectDevice() {
        try {
            // Only requests the disconnect; the base class closes the client when the disconnected
            // state is reported.
            disconnect();
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".disconnectDevice: " + ex.getMessage());
        }
    }

    @Override
    protected void onLineReceived(String line) {
        // The processor reports which record type the line held; the values are then read from the
        // library's latest-record store instead of from the line itself.
        EldBroadcastTypes type = EldBroadcastProcessor.process(line);
        if (type == EldBroadcastTypes.ELD_DATA_RECORD) {
            EldDataRecord data = EldLatestRecords.getInstance().getDataRecord();
            // A VIN is forwarded only when it has at least 16 characters.
            if (data.getVin().length() > 15) {
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(data.getVin()));
            }
            double odometer = Utils.ConvertKmToMiles(data.getOdometer());
            if (odometer >= 1 && odometer < 10000000) {
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
            }
            double speed = Utils.ConvertKmhToMPH(data.getSpeed());
            // Speed is accepted from 0 up to but not including 250 mph after conversion from km/h.
            if (speed >= 0 && speed < 250) {
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
            }
            // Engine hours are passed on without conversion, and only from 1 up to but not
            // including 100000.
            double engineHours = data.getEngineHours();
            if (engineHours >= 1 && engineHours < 100000) {
                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
            }
        } else if (type == EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD) {
            double rpm = EldLatestRecords.getInstance().getEldEngineParametersRecord().getRpm();
            if (rpm >= 0 && rpm < 4000) {
                // The engine is always reported as running with the RPM, whatever the value.
                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
            }
        }
    }

    /**
     * Reports the trouble codes of the latest diagnostic record the device sent (J1939 codes).
     */
    public void getDTCCodes() {
        try {
            // Nothing is reported until a diagnostic record has been received.
            EldRawDiagnosticRecord diagnostic = EldLatestRecords.getInstance().getDiagnosticRecord();
            if (diagnostic != null) {
                List<DTCItem> items = new ArrayList<>();
                for (String code : diagnostic.getCodes()) {
                    String spn = Utils.getSPNFromHexDTC(code);
                    // Codes from which no SPN can be read are skipped, so the list may be empty
                    // while a DTC report is still sent.
                    if (spn.length() > 0) {
                        items.add(new DTCItem(spn, Utils.getFMIFromHexDTC(code), Utils.getCountFromHexDTC(code), System.currentTimeMillis()));
                    }
                }
                // Every code is tagged with the J1939 bus type and the time this method ran, not
                // the time the record arrived.
                ConnectionManager.getInstance().updateDTCCodes(new DTC(Core.ECMBusType.J1939.ordinal(), false, items));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getDTCCodes: " + ex.getMessage());
        }
    }

    /**
     * The firmware check needs the maker's update server, which is not rebuilt here.
     */
    public boolean isUpgradeFirmwareAvailable() {
        // Always false, so callers never start an upgrade.
        return false;
    }

    public void upgradeFirmware() {
        // Only logs the request; nothing is sent to the device.
        Utils.CreateLogFile(TAG + ".upgradeFirmware: no firmware upgrade available for this device");
    }
}
