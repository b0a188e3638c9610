/*
 * Keeps the carrier client records in the database through the MySQLClass singleton and queues
 * client changes for the server. Reads return null and writes do nothing when the database throws,
 * since each method only logs the exception. ManageHosClient picks insert or update by looking up
 * the client's id first.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class HosClientBL {

    /**
     * The client is serialized with Gson and sent with motive UPDATE_HOS_CLIENT.
     */
    public static void AddHosClientToTransfer(HosClient hosClient, Driver driver) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(hosClient));
            // With no driver given, the transfer is filed under driver id 0.
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(Core.TransferMotive.UPDATE_HOS_CLIENT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("HosClientBL.AddHosClientToTransfer: " + e.getMessage());
        }
    }

    public static void DeleteAllHosClient() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllHosClient();
        } catch (Exception e) {
            Utils.CreateLogFile("HosClientBL.DeleteAllHosClient: " + e.getMessage());
        }
    }

    /**
     * Returns null when no client has this id or when the read throws.
     */
    public static HosClient GetHosClientById(int hosClientId) {
        HosClient hosClient = null;
        try {
            hosClient = MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientById(hosClientId);
        } catch (Exception e) {
            Utils.CreateLogFile("HosClientBL.GetHosClientById: " + e.getMessage());
        }
        return hosClient;
    }

    /**
     * Returns whatever single client the data layer gives as top, or null on failure.
     */
    public static HosClient GetHosClientTop() {
        HosClient hosClient = null;
        try {
            hosClient = MySQLClass.getInstance(MyApplication.GetAppContext()).GetHosClientTop();
        } catch (Exception e) {
            Utils.CreateLogFile("HosClientBL.GetHosClientTop: " + e.getMessage());
        }
        return hosClient;
    }

    // Inserts the client, or updates it when a row with its id is already stored
    public static void ManageHosClient(HosClient hosClient) {
        try {
            // A null client is ignored.
            if (hosClient != null) {
                MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
                // The lookup by id decides between update and insert, so calling this twice with
                // the same client updates rather than duplicates.
                if (mySQLClass.GetHosClientById(hosClient.getHosClientId()) != null) {
                    mySQLClass.UpdateHosClient(hosClient);
                } else {
                    mySQLClass.AddHosClient(hosClient);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("HosClientBL.ManageHosClient: " + e.getMessage());
        }
    }

    public static void UpdateHosClient(HosClient hosClient) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosClient(hosClient);
        } catch (Exception e) {
            Utils.CreateLogFile("HosClientBL.UpdateHosClient: " + e.getMessage());
        }
    }
}
