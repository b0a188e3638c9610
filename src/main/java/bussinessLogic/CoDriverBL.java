/*
 * Keeps co-driver reports in the local database: it clears them, reads one by driver id and merges
 * a list. Every call uses the app-wide MySQLClass instance and logs any exception instead of
 * throwing it.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.CoDriverReport;

import utils.MyApplication;
import utils.Utils;

public class CoDriverBL {

    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllCoDriver();
        } catch (Exception e) {
            Utils.CreateLogFile("CoDriverBL.DeleteAll: " + e.getMessage());
        }
    }

    public static CoDriverReport GetCoDriverById(int hosDriverId) {
        CoDriverReport coDriver = null;
        try {
            // Null when the lookup throws.
            coDriver = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCoDriverById(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("CoDriverBL.GetCoDriverById: " + e.getMessage());
        }
        return coDriver;
    }

    // Inserts the co-drivers not stored yet and updates the others
    public static void ManageCoDriver(List<CoDriverReport> coDrivers) {
        try {
            if (coDrivers != null) {
                MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
                for (CoDriverReport coDriver : coDrivers) {
                    // Matched by hosDriverId. An exception stops the loop, so later co-drivers are
                    // skipped; a null list does nothing.
                    if (mySQLClass.GetCoDriverById(coDriver.getHosDriverId()) != null) {
                        mySQLClass.UpdateCoDriver(coDriver);
                    } else {
                        mySQLClass.AddCoDriver(coDriver);
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("CoDriverBL.ManageCoDriver: " + e.getMessage());
        }
    }
}
