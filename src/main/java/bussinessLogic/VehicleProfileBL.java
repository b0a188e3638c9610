/*
 * Keeps the single stored vehicle profile in the database and in the MySingleton copy, and queues
 * CMV-related requests for the server. AddVehicleProfile and DeleteVehicleProfile change both
 * stores. The two download methods share AddCMVToDownload, which reads the active driver and
 * co-driver from the singleton and queues a DOWNLOAD task. addNewVINToTransfer queues a plain
 * transfer. Any exception is logged and swallowed.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;

import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class VehicleProfileBL {

    // The vehicleProfile table holds a single row: it is replaced and the singleton keeps the saved profile
    public static boolean AddVehicleProfile(VehicleProfile vehicleProfile) {
        boolean saved = false;
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // Deleting first leaves at most the one row that is added next.
            mySQLClass.DeleteTable("vehicleProfile");
            mySQLClass.AddVehicleProfile(vehicleProfile);
            // Success is judged by reading the row back rather than by the insert call.
            saved = mySQLClass.GetVehicleProfile() != null;
            // The singleton gets the caller's object, not the row read back; if the read finds
            // nothing, the singleton is cleared, and if anything throws before this line it is
            // left unchanged and false is returned.
            MySingleton.getInstance().setVehicleProfile(saved ? vehicleProfile : null);
        } catch (Exception e) {
            Utils.CreateLogFile("VehicleProfileBL.AddVehicleProfile: " + e.getMessage());
        }
        return saved;
    }

    public static void DeleteVehicleProfile() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("vehicleProfile");
            // The singleton is cleared only after the table delete returns, so a failed delete
            // keeps the in-memory profile.
            MySingleton.getInstance().setVehicleProfile(null);
        } catch (Exception e) {
            Utils.CreateLogFile("VehicleProfileBL.DeleteVehicleProfile: " + e.getMessage());
        }
    }

    // Asks the server for the drivers that used this CMV
    public static void DownloadDriversByCMV(VehicleProfile vehicleProfile) {
        AddCMVToDownload(vehicleProfile, Core.TransferMotive.DOWNLOAD_DRIVERS_CMV.ordinal());
    }

    // Asks the server for the drivers and the events recorded on this CMV
    public static void DownloadEventsAndDriversByCMV(VehicleProfile vehicleProfile) {
        AddCMVToDownload(vehicleProfile, Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV.ordinal());
    }

    /**
     * Reads from the database, not from the singleton copy, and returns null on failure.
     */
    public static VehicleProfile GetVehicleProfile() {
        VehicleProfile vehicleProfile = null;
        try {
            vehicleProfile = MySQLClass.getInstance(MyApplication.GetAppContext()).GetVehicleProfile();
        } catch (Exception e) {
            Utils.CreateLogFile("VehicleProfileBL.GetVehicleProfile: " + e.getMessage());
        }
        return vehicleProfile;
    }

    /**
     * Only the stored row is changed; the singleton copy is not updated here.
     */
    public static void UpdateVisualOdometerVehicleProfile(double visualVehicleMile) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateVisualOdometerVehicleProfile(visualVehicleMile);
        } catch (Exception e) {
            Utils.CreateLogFile("VehicleProfileBL.UpdateVisualOdometerVehicleProfile: " + e.getMessage());
        }
    }

    // Tells the server that the tractor of the drivers now has this VIN
    public static void addNewVINToTransfer(int hosDriverId, int hosCoDriverId, String tractorVin, int hosClientId) {
        try {
            JSONObject json = new JSONObject();
            json.put("hosDriverId", hosDriverId);
            json.put("hosCoDriverId", hosCoDriverId);
            json.put("tractorVin", tractorVin);
            json.put("hosClientId", hosClientId);
            // No task is set, unlike AddCMVToDownload, so this is sent with the Transfer's default
            // task.
            Transfer transfer = new Transfer();
            transfer.setData(json.toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.ADD_NEW_VIN.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("VehicleProfileBL.addNewVINToTransfer: " + e.getMessage());
        }
    }

    /**
     * A null profile throws on the first field read; the exception is logged and nothing is
     * queued.
     */
    private static void AddCMVToDownload(VehicleProfile vehicleProfile, int motive) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            JSONObject json = new JSONObject();
            json.put("hosClientId", vehicleProfile.getHosClientId());
            // Missing drivers are sent as id 0, both in the payload and as the transfer's driver.
            json.put("hosDriverId", driver != null ? driver.getHosDriverId() : 0);
            json.put("hosCoDriverId", coDriver != null ? coDriver.getHosDriverId() : 0);
            json.put("tractorNumber", vehicleProfile.getTractorNumber());
            json.put("tractorVin", vehicleProfile.getTractorVin());
            Transfer transfer = new Transfer();
            transfer.setData(json.toString());
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(motive);
            // The DOWNLOAD task is what makes the server's answer come back through the download
            // flow, with the motive chosen by the caller.
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("VehicleProfileBL.AddCMVToDownload: " + e.getMessage());
        }
    }
}
