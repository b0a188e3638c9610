/*
 * Stores the ELD settings and builds server transfers about the ELD. AddEld writes the database
 * row and the in-memory MySingleton copy, and GetELD reads the database. isELDConfigured and
 * forceECMLinkConnection read only the singleton copy, so they answer false until AddEld, or other
 * code that sets it, has filled it. The two transfer builders put JSON into a Transfer and hand it
 * to TransferBL, which owns the queue. Any exception is logged and swallowed.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Transfer;
import modelClasses.requests.VersionUpdateRequest;

import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EldBL {

    // The eld table holds a single row: it is replaced and the singleton keeps the saved object
    public static void AddEld(ELD eld) {
        try {
            if (eld != null) {
                MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
                // Deleting first keeps a single row; the singleton is only updated after both
                // database calls return without throwing.
                mySQLClass.DeleteTable("eld");
                mySQLClass.AddELD(eld);
                MySingleton.getInstance().setEld(eld);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("EldBL.AddEld: " + e.getMessage());
        }
    }

    public static ELD GetELD() {
        ELD eld = null;
        try {
            eld = MySQLClass.getInstance(MyApplication.GetAppContext()).GetELD();
        } catch (Exception e) {
            Utils.CreateLogFile("EldBL.GetELD: " + e.getMessage());
        }
        return eld;
    }

    public static boolean isELDConfigured() {
        ELD eld = MySingleton.getInstance().getEld();
        // Only the value 1 counts as configured; 0 or any other value gives false.
        return eld != null && eld.getConfigured() == 1;
    }

    public static boolean forceECMLinkConnection() {
        ELD eld = MySingleton.getInstance().getEld();
        // Same rule as isELDConfigured: the flag must be exactly 1, and a missing ELD gives false.
        return eld != null && eld.getForceECMLinkConnection() == 1;
    }

    // Queues a version-update request; the answer comes back through the download task
    public static void AddELDToTransfer(VersionUpdateRequest versionUpdateRequest, int motive) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(versionUpdateRequest));
            // With no active driver the transfer is queued under driver id 0.
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(motive);
            // Marking the task as DOWNLOAD is what sets this request apart from the upload
            // transfers built elsewhere, which leave the task unset.
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("EldBL.AddELDToTransfer: " + e.getMessage());
        }
    }

    // Reports to the server which ECM device the ELD is connected to
    public static void updateEldConnection(int hosDriverId, int hosClientId, String deviceAddress, String deviceType, String origin) {
        try {
            JSONObject json = new JSONObject();
            json.put("hosDriverId", hosDriverId);
            json.put("hosClientId", hosClientId);
            // A null address becomes an empty string, because org.json drops a key whose value is
            // null; this keeps "deviceAddress" present in the payload.
            json.put("deviceAddress", deviceAddress != null ? deviceAddress : "");
            json.put("deviceType", deviceType);
            json.put("origin", origin);
            // Seconds since the epoch, not milliseconds.
            json.put("timestamp", System.currentTimeMillis() / 1000);
            Transfer transfer = new Transfer();
            transfer.setData(json.toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.UPDATE_ELD_CONNECTION.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("EldBL.updateEldConnection: " + e.getMessage());
        }
    }
}
