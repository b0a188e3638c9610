package ecm.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import bussinessLogic.DTCCodeBL;
import bussinessLogic.ECMLinkUpgradeBL;

import dataAccess.MySQLClass;

import ecm.data.ECMDataManager;
import ecm.processors.lx.LXSerialDriver;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleProfile;
import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCItem;
import modelClasses.dtc.DTCReport;

import services.GPSService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The one entry to the ECM link for screens, services and business logic. It hands on to the
 * link of the build: the LMU over USB serial in the VeoSphere build (VeoSphereConnectionManager),
 * the on-board serial port in the Fleetilla LX build (LXSerialDriver), and the Bluetooth devices
 * in the Bluetooth builds (Utils.isBluetoothConfig), whose driver BluetoothConnectionManager
 * picks by device type. Other builds have no ECM link here.
 * It also keeps the last DTCs the device reported, stores them as the DTC report, and follows
 * the device firmware upgrade.
 */
public class ConnectionManager {
    private static final String TAG = ConnectionManager.class.getSimpleName();

    // Broadcasts (to this app's package) of the firmware upgrade state; extras below
    public static final String ACTION_FIRMWARE_UPGRADE = "ecm.connection.ACTION_FIRMWARE_UPGRADE";
    public static final String EXTRA_FIRMWARE_UPGRADE_STATE = "state";
    public static final String EXTRA_FIRMWARE_UPGRADE_PROGRESS = "progress";
    public static final String EXTRA_FIRMWARE_UPGRADE_ERROR = "error";
    public static final int FIRMWARE_UPGRADE_IN_PROGRESS = 0;
    public static final int FIRMWARE_UPGRADE_COMPLETED = 1;
    public static final int FIRMWARE_UPGRADE_FAILED = 2;

    private static ConnectionManager instance = null;

    private DTC dtc;
    private boolean serialPortOpened;

    public static ConnectionManager getInstance() {
        try {
            if (instance == null) {
                instance = new ConnectionManager();
                instance.dtc = null;
                instance.serialPortOpened = false;
                if (instance.isBluetoothLink()) {
                    instance.registerBluetoothReceiver();
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }

    /**
     * Lets BluetoothConnectionManager follow the adapter, discovery, bonding and connection
     * broadcasts for as long as the app runs.
     */
    private void registerBluetoothReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            Context context = MyApplication.GetAppContext();
            // Sent by the Bluetooth stack, not by this app, so the receiver is exported (the
            // actions are protected: other apps cannot send them)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(BluetoothConnectionManager.getInstance().bluetoothListenerReceiver, filter,
                        Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(BluetoothConnectionManager.getInstance().bluetoothListenerReceiver, filter);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".registerBluetoothReceiver(): " + ex.getMessage());
        }
    }

    private boolean isBluetoothLink() {
        return Utils.isBluetoothConfig();
    }

    public boolean deviceSupportsDTC() {
        return isBluetoothLink() && BluetoothConnectionManager.getInstance().deviceSupportsDTC();
    }

    /**
     * Asks the connected device for its DTCs; they arrive later through updateDTCCodes.
     */
    public void getDTCCodes() {
        try {
            if (isBluetoothLink()) {
                BluetoothConnectionManager.getInstance().getDTCCodes();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getDTCCodes(): " + ex.getMessage());
        }
    }

    public Core.BTDeviceType getDeviceType(String deviceName) {
        return BluetoothConnectionManager.getInstance().getDeviceType(deviceName);
    }

    public boolean isDeviceConnected() {
        try {
            if (Utils.isVeosphereConfig()) {
                return VeoSphereConnectionManager.getInstance().isConnected();
            } else if (Utils.isFleetillaLXConfig()) {
                // The serial port has no link state: it counts as connected while engine data arrives
                return serialPortOpened && ECMDataManager.getInstance().isECMConnected();
            } else if (isBluetoothLink()) {
                return BluetoothConnectionManager.getInstance().isDeviceConnected();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".isDeviceConnected(): " + ex.getMessage());
        }
        return false;
    }

    public boolean isDeviceUpgradeable() {
        return isBluetoothLink() && BluetoothConnectionManager.getInstance().isDeviceUpgradeable();
    }

    public boolean isUpgradeFirmwareAvailable() {
        return isBluetoothLink() && BluetoothConnectionManager.getInstance().isUpgradeFirmwareAvailable();
    }

    /**
     * Called on every AlarmService pass: opens the link again when it is down.
     */
    public void reconnectDevice() {
        try {
            if (Utils.isVeosphereConfig()) {
                VeoSphereConnectionManager.getInstance().connect();
            } else if (Utils.isFleetillaLXConfig()) {
                if (!serialPortOpened) {
                    LXSerialDriver.getInstance().open();
                    serialPortOpened = true;
                }
            } else if (isBluetoothLink()) {
                BluetoothConnectionManager.getInstance().reconnectDevice();
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".reconnectDevice(): " + ex.getMessage());
        }
    }

    public void setDtc(DTC dtc) {
        this.dtc = dtc;
    }

    /**
     * Takes the DTCs a device (or the DTC simulator) reported. When they differ from the last
     * ones, they replace the stored DTC report of the active driver and vehicle, which the
     * check-engine icon reads.
     */
    public void updateDTCCodes(DTC newDtc) {
        try {
            if (newDtc == null || isSameDTC(this.dtc, newDtc)) {
                return;
            }
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            if (activeDriver == null) {
                return;
            }
            this.dtc = newDtc;
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            GPSLocation gpsLocation = GPSService.getGpsLocation();
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            List<DTCCodeReport> codes = new ArrayList<>();
            if (newDtc.getCodes() != null) {
                for (DTCItem item : newDtc.getCodes()) {
                    String fmiDesc = item.getFmi() >= 0 ? mySQLClass.GetFMIDescription(item.getFmi()) : "";
                    codes.add(new DTCCodeReport(item.getDtcCodeId(), "", item.getFmi(), fmiDesc,
                            item.getCount(), item.getTimestamp()));
                }
            }

            DTCReport report = new DTCReport(System.currentTimeMillis() / 1000,
                    activeDriver.getHosDriverId(),
                    coDriver != null ? coDriver.getHosDriverId() : 0,
                    gpsLocation != null ? gpsLocation.getLatitude() : 0,
                    gpsLocation != null ? gpsLocation.getLongitude() : 0,
                    vehicleProfile != null ? vehicleProfile.getTractorVin() : "",
                    vehicleProfile != null ? vehicleProfile.getTractorNumber() : "",
                    activeDriver.getHosClientId(),
                    codes,
                    newDtc.getBusType());

            // Only the last report is kept
            DTCCodeBL.deleteDTCReport();
            int reportId = mySQLClass.AddDTCReport(report);
            if (reportId > 0) {
                report.setDtcReportId(reportId);
                for (DTCCodeReport code : codes) {
                    mySQLClass.AddDTCCodeReport(reportId, code);
                }
            }
            MySingleton.getInstance().setLastDTCReport(report);

            Utils.CreateECMLogFile("DTC report: BUS = " + newDtc.getBusType() + " MIL = " + newDtc.isMilIndicator()
                    + " CODES = " + codes.size());
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".updateDTCCodes(): " + ex.getMessage());
        }
    }

    private static boolean isSameDTC(DTC oldDtc, DTC newDtc) {
        if (oldDtc == null || oldDtc.getBusType() != newDtc.getBusType()
                || oldDtc.isMilIndicator() != newDtc.isMilIndicator()) {
            return false;
        }
        List<DTCItem> oldCodes = oldDtc.getCodes() != null ? oldDtc.getCodes() : new ArrayList<DTCItem>();
        List<DTCItem> newCodes = newDtc.getCodes() != null ? newDtc.getCodes() : new ArrayList<DTCItem>();
        if (oldCodes.size() != newCodes.size()) {
            return false;
        }
        for (DTCItem newItem : newCodes) {
            boolean found = false;
            for (DTCItem oldItem : oldCodes) {
                if (oldItem.getDtcCodeId() != null && oldItem.getDtcCodeId().equals(newItem.getDtcCodeId())
                        && oldItem.getFmi() == newItem.getFmi() && oldItem.getCount() == newItem.getCount()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the firmware upgrade of the connected device; its progress comes back through the
     * onFirmwareUpgrade* methods.
     */
    public void upgradeFirmware() {
        if (isBluetoothLink()) {
            BluetoothConnectionManager.getInstance().upgradeFirmware();
        }
    }

    public void onFirmwareUpgradeCompleted() {
        Utils.CreateLogFile(TAG + ".onFirmwareUpgradeCompleted()");
        // The device runs the new firmware: no upgrade is pending any more
        ECMLinkUpgradeBL.CleanECMLinkUpgrade();
        sendFirmwareUpgradeState(FIRMWARE_UPGRADE_COMPLETED, 100, "");
    }

    public void onFirmwareUpgradeFailed(String cause) {
        Utils.CreateLogFile(TAG + ".onFirmwareUpgradeFailed(): " + cause);
        sendFirmwareUpgradeState(FIRMWARE_UPGRADE_FAILED, 0, cause != null ? cause : "");
    }

    public void onFirmwareUpgradeProgress(int progress) {
        sendFirmwareUpgradeState(FIRMWARE_UPGRADE_IN_PROGRESS, progress, "");
    }

    private void sendFirmwareUpgradeState(int state, int progress, String error) {
        try {
            Intent intent = new Intent(ACTION_FIRMWARE_UPGRADE);
            intent.setPackage(MyApplication.GetAppContext().getPackageName());
            intent.putExtra(EXTRA_FIRMWARE_UPGRADE_STATE, state);
            intent.putExtra(EXTRA_FIRMWARE_UPGRADE_PROGRESS, progress);
            intent.putExtra(EXTRA_FIRMWARE_UPGRADE_ERROR, error);
            MyApplication.GetAppContext().sendBroadcast(intent);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".sendFirmwareUpgradeState(): " + ex.getMessage());
        }
    }
}
