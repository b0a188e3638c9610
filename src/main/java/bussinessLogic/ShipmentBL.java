/*
 * Manages shipments stored as two linked rows, a header and a shipment, through the MySQLClass
 * singleton, and queues new shipments for the server. Add, update and delete always touch both
 * rows; the bulk deletes reuse DeleteShipment for each shipment. GetShipmentsForEvent filters in
 * memory without the database. Database methods log and swallow exceptions, so a failed read
 * returns null, an empty list or 0.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Shipment;
import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class ShipmentBL {

    // A shipment is stored as a header row plus a shipment row linked by hosHeaderId
    public static void AddShipment(Shipment shipment) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // The header is inserted first because its generated id is the key of the shipment
            // row.
            int hosHeaderId = mySQLClass.AddHeader(shipment);
            // An id of 0 or less means the header was not created, so the shipment row is skipped.
            if (hosHeaderId > 0) {
                // The id is set on the caller's object, so after a successful add the caller holds
                // the stored key.
                shipment.setHosHeaderId(hosHeaderId);
                mySQLClass.AddShipment(shipment);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.AddShipment: " + e.getMessage());
        }
    }

    public static void AddShipmentToTransfer(Shipment shipment) {
        try {
            Transfer transfer = new Transfer();
            // The payload comes from the shipment's own ConvertToJSON rather than from Gson, so
            // its format is set by that method.
            transfer.setData(shipment.ConvertToJSON().toString());
            transfer.setHosDriverId(shipment.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.ADD_SHIPMENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.AddShipmentToTransfer: " + e.getMessage());
        }
    }

    public static void DeleteShipment(int hosHeaderId) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // The shipment row is removed before its header, the reverse of the insert order.
            mySQLClass.DeleteShipment(hosHeaderId);
            mySQLClass.DeleteHeader(hosHeaderId);
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.DeleteShipment: " + e.getMessage());
        }
    }

    public static void DeleteShipmentsByDriver(int hosDriverId) {
        try {
            List<Shipment> shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsByDriver(hosDriverId);
            // Each shipment is deleted on its own; one that fails is logged by DeleteShipment and
            // the loop goes on.
            for (Shipment shipment : shipments) {
                DeleteShipment(shipment.getHosHeaderId());
            }
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.DeleteShipmentsByDriver: " + e.getMessage());
        }
    }

    // The shipments come again from the server at login, so every stored one is removed
    public static void DeleteShipmentsInLogin() {
        try {
            List<Shipment> shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipments();
            // Same loop as DeleteShipmentsByDriver, but over every stored shipment of all drivers.
            for (Shipment shipment : shipments) {
                DeleteShipment(shipment.getHosHeaderId());
            }
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.DeleteShipmentsInLogin: " + e.getMessage());
        }
    }

    // Shipment of the driver (as driver or co-driver) identified by its original timestamp
    public static Shipment GetShipmentById(int hosDriverId, long originalTimestamp) {
        Shipment shipment = null;
        try {
            shipment = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentById(hosDriverId, originalTimestamp);
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.GetShipmentById: " + e.getMessage());
        }
        return shipment;
    }

    /**
     * Returns 0 when the count query throws, the same as having no shipments.
     */
    public static int GetShipmentsCount(int hosDriverId, String sortBy) {
        int count = 0;
        try {
            count = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsCount(hosDriverId, sortBy);
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.GetShipmentsCount: " + e.getMessage());
        }
        return count;
    }

    /**
     * Returns an empty list when the query throws.
     */
    public static List<Shipment> GetShipmentsForADay(int hosDriverId, String sortBy, long startTimestamp, long endTimestamp) {
        List<Shipment> shipments = new ArrayList<>();
        try {
            shipments = MySQLClass.getInstance(MyApplication.GetAppContext()).GetShipmentsForADay(hosDriverId, sortBy, startTimestamp, endTimestamp);
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.GetShipmentsForADay: " + e.getMessage());
        }
        return shipments;
    }

    // The shipments of the list that are in progress at the timestamp
    public static List<Shipment> GetShipmentsForEvent(List<Shipment> shipments, long timestamp) {
        List<Shipment> result = new ArrayList<>();
        // A null list gives an empty result.
        if (shipments != null) {
            for (Shipment shipment : shipments) {
                // Both ends are inclusive: a shipment from 100 to 200 is kept for timestamps 100
                // and 200 but not for 201.
                if (shipment.getStartTimeStamp() <= timestamp && shipment.getEndTimeStamp() >= timestamp) {
                    result.add(shipment);
                }
            }
        }
        return result;
    }

    public static void UpdateShipment(Shipment shipment) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // Both rows are updated, header first; if the header update throws, the shipment row
            // is left unchanged.
            mySQLClass.UpdateHeader(shipment);
            mySQLClass.UpdateShipment(shipment);
        } catch (Exception e) {
            Utils.CreateLogFile("ShipmentBL.UpdateShipment: " + e.getMessage());
        }
    }
}
