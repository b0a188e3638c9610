/*
 * Reads and writes a driver's accumulator record in the local database, keyed by driver id, and
 * queues it as JSON for upload through TransferBL, optionally followed by a dashboard. Each method
 * logs and swallows its own exceptions. Callers get null from a failed read and no signal from a
 * failed write or queue.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import modelClasses.Dashboard;
import modelClasses.DriverAcum;
import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class DriverAcumBL {

    public static DriverAcum GetDriverAcum(int hosDriverId) {
        DriverAcum driverAcum = null;
        try {
            // Null when the lookup throws.
            driverAcum = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverAcum(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverAcumBL.GetDriverAcum: " + e.getMessage());
        }
        return driverAcum;
    }

    /**
     * The caller chooses between Add and Update; nothing here checks whether a record already
     * exists.
     */
    public static void AddDriverAcum(DriverAcum driverAcum) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriverAcum(driverAcum);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverAcumBL.AddDriverAcum: " + e.getMessage());
        }
    }

    public static void UpdateDriverAcum(DriverAcum driverAcum) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriverAcum(driverAcum);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverAcumBL.UpdateDriverAcum: " + e.getMessage());
        }
    }

    public static void DeleteDriverAcum(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDriverAcum(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverAcumBL.DeleteDriverAcum: " + e.getMessage());
        }
    }

    public static void AddDriverAcumToTransfer(DriverAcum driverAcum) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(driverAcum));
            transfer.setHosDriverId(driverAcum.getHosDriverId());
            // Stored as the enum ordinal, so reordering TransferMotive changes how queued
            // transfers are read.
            transfer.setMotive(Core.TransferMotive.ADD_DRIVER_ACUM.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverAcumBL.AddDriverAcumToTransfer: " + e.getMessage());
        }
    }

    // Queues the accumulator and then the dashboard summary built from it, in that order
    public static void AddDriverAcumDashboardToTransfer(DriverAcum driverAcum, Dashboard dashboard) {
        // Each call catches its own errors, so the dashboard is still queued if queuing the
        // accumulator failed; a null dashboard queues only the accumulator.
        AddDriverAcumToTransfer(driverAcum);
        if (dashboard != null) {
            DashboardBL.AddDashboardToTransfer(dashboard);
        }
    }
}
