/*
 * Keeps the stored ECM Link upgrade state in the database through the MySQLClass singleton, one
 * wrapper per operation. Every method catches any exception and only writes it to the log file, so
 * a failed read returns null and a failed write returns silently. CleanECMLinkUpgrade is built on
 * the read and update wrappers of the same class.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.ECMLinkUpgrade;

import utils.MyApplication;
import utils.Utils;

public class ECMLinkUpgradeBL {

    public static void AddECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddECMLinkUpgrade(ecmLinkUpgrade);
        } catch (Exception e) {
            Utils.CreateLogFile("ECMLinkUpgradeBL.AddECMLinkUpgrade: " + e.getMessage());
        }
    }

    // Resets the stored upgrade state (no upgrade known, no refusals) so the next check starts clean
    public static void CleanECMLinkUpgrade() {
        try {
            ECMLinkUpgrade ecmLinkUpgrade = GetECMLinkUpgrade();
            // When no row is stored, nothing is created, so the reset only applies to a row that
            // AddECMLinkUpgrade saved earlier.
            if (ecmLinkUpgrade != null) {
                ecmLinkUpgrade.setCheckTimestamp(0);
                ecmLinkUpgrade.setNumberTries(0);
                ecmLinkUpgrade.setUpgradeAvailable(0);
                // Going through UpdateECMLinkUpgrade means a database failure is logged under that
                // method's name, not under CleanECMLinkUpgrade.
                UpdateECMLinkUpgrade(ecmLinkUpgrade);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("ECMLinkUpgradeBL.CleanECMLinkUpgrade: " + e.getMessage());
        }
    }

    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("ecmLinkUpgrade");
        } catch (Exception e) {
            Utils.CreateLogFile("ECMLinkUpgradeBL.DeleteAll: " + e.getMessage());
        }
    }

    /**
     * Returns null both when nothing is stored and when the read throws; callers cannot tell the
     * two apart.
     */
    public static ECMLinkUpgrade GetECMLinkUpgrade() {
        ECMLinkUpgrade ecmLinkUpgrade = null;
        try {
            ecmLinkUpgrade = MySQLClass.getInstance(MyApplication.GetAppContext()).GetECMLinkUpgrade();
        } catch (Exception e) {
            Utils.CreateLogFile("ECMLinkUpgradeBL.GetECMLinkUpgrade: " + e.getMessage());
        }
        return ecmLinkUpgrade;
    }

    public static void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateECMLinkUpgrade(ecmLinkUpgrade);
        } catch (Exception e) {
            Utils.CreateLogFile("ECMLinkUpgradeBL.UpdateECMLinkUpgrade: " + e.getMessage());
        }
    }
}
