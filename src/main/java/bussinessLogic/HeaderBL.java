/*
 * Wraps the header rows in the database through the MySQLClass singleton and finds a CMV in a
 * list. Each wrapper logs and swallows exceptions, so a failed add returns 0 and a failed delete
 * or update returns quietly. GetPosition leaves vehicle matching to
 * EventBL.isSameVehicleProfileCMV.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.CMV;
import modelClasses.Event;

import utils.MyApplication;
import utils.Utils;

public class HeaderBL {

    /**
     * Returns the id the database gives the new header, or 0 when the insert throws.
     */
    public static int AddHeader(Event event) {
        int hosHeaderId = 0;
        try {
            hosHeaderId = MySQLClass.getInstance(MyApplication.GetAppContext()).AddHeader(event);
        } catch (Exception e) {
            Utils.CreateLogFile("HeaderBL.AddHeader: " + e.getMessage());
        }
        return hosHeaderId;
    }

    public static void DeleteAllHeaders() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllHeaders();
        } catch (Exception e) {
            Utils.CreateLogFile("HeaderBL.DeleteAllHeaders: " + e.getMessage());
        }
    }

    public static void DeleteHeader(int hosHeaderId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHeader(hosHeaderId);
        } catch (Exception e) {
            Utils.CreateLogFile("HeaderBL.DeleteHeader: " + e.getMessage());
        }
    }

    // Index of the CMV with this tractor number and VIN in the list, -1 when it is not there
    public static int GetPosition(List<CMV> cmvs, String tractorNumber, String tractorVin) {
        try {
            // A null list, tractor number or VIN gives -1 without searching.
            if (cmvs != null && tractorNumber != null && tractorVin != null) {
                for (int i = 0; i < cmvs.size(); i++) {
                    CMV cmv = cmvs.get(i);
                    // Entries with a null number or VIN are skipped, not compared.
                    if (cmv.getTractorNumber() != null && cmv.getTractorVin() != null
                            && EventBL.isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), tractorNumber, tractorVin)) {
                        // The first match wins when several entries match.
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("HeaderBL.GetPosition: " + e.getMessage());
        }
        return -1;
    }

    public static void UpdateHeader(Event event) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHeader(event);
        } catch (Exception e) {
            Utils.CreateLogFile("HeaderBL.UpdateHeader: " + e.getMessage());
        }
    }
}
