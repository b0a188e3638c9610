/*
 * Adds driver-CMV rows to the local database and clears them, logging any failure instead of
 * throwing it.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.DriverCMV;

import utils.MyApplication;
import utils.Utils;

public class DriverCMVBL {

    public static void AddDriver(DriverCMV driverCMV) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriverCMV(driverCMV);
        } catch (Exception e) {
            Utils.CreateLogFile("DriverCMVBL.AddDriver: " + e.getMessage());
        }
    }

    public static void DeleteAll() {
        // Same delete as DeleteAllDriverCMV; both names run it.
        DeleteAllDriverCMV();
    }

    public static void DeleteAllDriverCMV() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllDriversCMV();
        } catch (Exception e) {
            Utils.CreateLogFile("DriverCMVBL.DeleteAllDriverCMV: " + e.getMessage());
        }
    }
}
