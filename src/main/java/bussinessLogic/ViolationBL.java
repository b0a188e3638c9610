/*
 * Stores violations in the database through the MySQLClass singleton, queues them for the server
 * with Gson, and removes duplicates from a list in memory. Each database method logs and swallows
 * exceptions and returns 0, null or an empty list on failure. RemoveTwiceViolations needs no
 * database.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.Violation;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class ViolationBL {

    /**
     * Returns the local id the database gives the violation, or 0 when the insert throws.
     */
    public static int AddViolation(Violation violation) {
        int localViolationId = 0;
        try {
            localViolationId = MySQLClass.getInstance(MyApplication.GetAppContext()).AddViolation(violation);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.AddViolation: " + e.getMessage());
        }
        return localViolationId;
    }

    /**
     * The violation is serialized with Gson and filed under its own driver id with motive
     * ADD_VIOLATION.
     */
    public static void AddViolationToTransfer(Violation violation) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(violation));
            transfer.setHosDriverId(violation.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.ADD_VIOLATION.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.AddViolationToTransfer: " + e.getMessage());
        }
    }

    public static void DeleteViolations(int hosDriverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolations(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.DeleteViolations: " + e.getMessage());
        }
    }

    /**
     * Returns the number of rows removed, as reported by the data layer, or 0 when the delete
     * throws.
     */
    public static int DeleteViolationsAfterEventTimestamp(int hosDriverId, long eventTimestamp) {
        int deleted = 0;
        try {
            deleted = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsAfterEventTimestamp(hosDriverId, eventTimestamp);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.DeleteViolationsAfterEventTimestamp: " + e.getMessage());
        }
        return deleted;
    }

    public static void DeleteViolationsByLocalId(int localViolationId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsByLocalId(localViolationId);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.DeleteViolationsByLocalId: " + e.getMessage());
        }
    }

    /**
     * Returns null when no violation has this local id or when the read throws.
     */
    public static Violation GetViolationByLocalId(int localViolationId) {
        Violation violation = null;
        try {
            violation = MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationByLocalId(localViolationId);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.GetViolationByLocalId: " + e.getMessage());
        }
        return violation;
    }

    /**
     * Returns an empty list when the query throws.
     */
    public static List<Violation> GetViolationsByTimestamp(int hosDriverId, long timestamp) {
        List<Violation> violations = new ArrayList<>();
        try {
            violations = MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationsByTimestamp(hosDriverId, timestamp);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.GetViolationsByTimestamp: " + e.getMessage());
        }
        return violations;
    }

    /**
     * A failure returns 0, the same as having no violations.
     */
    public static int GetViolationsCount(int hosDriverId) {
        int count = 0;
        try {
            count = MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationsCount(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.GetViolationsCount: " + e.getMessage());
        }
        return count;
    }

    // Keeps the first of the violations that share driver, code and violation timestamp
    public static List<Violation> RemoveTwiceViolations(List<Violation> violations) {
        List<Violation> result = new ArrayList<>();
        // A null list gives an empty list.
        if (violations == null) {
            return result;
        }
        for (Violation violation : violations) {
            boolean repeated = false;
            // Each violation is compared with those already kept, so the order of the input is
            // preserved and the cost grows with the square of the list size.
            for (Violation kept : result) {
                // For driver 5, the list [code 1 at 100, code 1 at 100, code 2 at 100] becomes
                // [code 1 at 100, code 2 at 100]; differing in any one of the three fields keeps
                // both.
                if (kept.getHosDriverId() == violation.getHosDriverId()
                        && kept.getViolationCode() == violation.getViolationCode()
                        && kept.getViolationTimestamp() == violation.getViolationTimestamp()) {
                    repeated = true;
                    break;
                }
            }
            if (!repeated) {
                result.add(violation);
            }
        }
        return result;
    }

    /**
     * Updates the stored row only; the server is not told of the change here.
     */
    public static void UpdateViolation(Violation violation) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateViolation(violation);
        } catch (Exception e) {
            Utils.CreateLogFile("ViolationBL.UpdateViolation: " + e.getMessage());
        }
    }
}
