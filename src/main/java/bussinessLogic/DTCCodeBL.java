/*
 * Reads and clears stored diagnostic trouble code (DTC) reports and keeps the report cached in
 * MySingleton in line with the database. A report and its codes are stored separately, so reading
 * joins them by report id, and clearing removes both and then the cached report.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.dtc.DTCReport;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DTCCodeBL {

    // Reloads the last stored DTC report into the singleton, which the check-engine icon reads
    public static void checkDTCImages() {
        try {
            // If reading fails, null is cached, which clears the previous report.
            MySingleton.getInstance().setLastDTCReport(getLastDTCCodesReport());
        } catch (Exception e) {
            Utils.CreateLogFile("DTCCodeBL.checkDTCImages: " + e.getMessage());
        }
    }

    public static void deleteDTCReport() {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // Codes are deleted before reports and the cache last; if a delete throws, the cache
            // keeps the old report.
            mySQLClass.DeleteDTCCodeReport();
            mySQLClass.DeleteDTCReport();
            MySingleton.getInstance().setLastDTCReport(null);
        } catch (Exception e) {
            Utils.CreateLogFile("DTCCodeBL.deleteDTCReport: " + e.getMessage());
        }
    }

    // The last DTC report with its codes, or null when none is stored
    public static DTCReport getLastDTCCodesReport() {
        DTCReport dtcReport = null;
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            dtcReport = mySQLClass.GetLastDTCReport();
            if (dtcReport != null) {
                // If this codes query throws, dtcReport is already set, so the report is returned
                // without its codes.
                dtcReport.setCodes(mySQLClass.GetDTCCodeReport(dtcReport.getDtcReportId()));
            }
        } catch (Exception e) {
            Utils.CreateLogFile("DTCCodeBL.getLastDTCCodesReport: " + e.getMessage());
        }
        return dtcReport;
    }
}
