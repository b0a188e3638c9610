/*
 * Keeps the local asset table up to date and queues new assets for upload. Each method wraps
 * MySQLClass calls on the app-wide instance and catches any exception, logging it under the method
 * name. Callers therefore get a default value (an empty list or null) instead of an error.
 * ManageAsset merges a list into the table; AddAssetToTransfer serializes a request with Gson and
 * hands it to TransferBL.AddTransferToTransfer as a Transfer.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.requests.AddAssetRequest;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class AssetBL {

    /**
     * A failed insert is only logged; the caller gets no signal.
     */
    public static void AddAsset(Asset asset) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddAsset(asset);
        } catch (Exception e) {
            Utils.CreateLogFile("AssetBL.AddAsset: " + e.getMessage());
        }
    }

    // Sends the assets the carrier does not know yet; the answer (the stored assets) is handled by TransferBL
    public static void AddAssetToTransfer(AddAssetRequest addAssetRequest) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(addAssetRequest));
            // When no driver is active, the transfer carries driver id 0.
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            // The motive is stored as the enum ordinal, so reordering the TransferMotive constants
            // changes what queued transfers mean.
            transfer.setMotive(Core.TransferMotive.ADD_ASSETS.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("AssetBL.AddAssetToTransfer: " + e.getMessage());
        }
    }

    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllAssets();
        } catch (Exception e) {
            Utils.CreateLogFile("AssetBL.DeleteAll: " + e.getMessage());
        }
    }

    public static List<Asset> GetAssets(int hosClientId) {
        List<Asset> assets = new ArrayList<>();
        try {
            // If the query throws, the empty list created above is returned instead of null.
            assets = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllAssets(hosClientId);
        } catch (Exception e) {
            Utils.CreateLogFile("AssetBL.GetAssets: " + e.getMessage());
        }
        return assets;
    }

    public static Asset GetAssetsByFields(int hosClientId, String number, String vin, String plate, String registrationState) {
        Asset asset = null;
        try {
            // Null when the lookup throws; the matching rules live in GetAssetByFields.
            asset = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAssetByFields(hosClientId, number, vin, plate, registrationState);
        } catch (Exception e) {
            Utils.CreateLogFile("AssetBL.GetAssetsByFields: " + e.getMessage());
        }
        return asset;
    }

    // The most recently modified asset (its timestamp is the last-modified mark sent to the server)
    public static Asset GetLastAssets() {
        Asset asset = null;
        try {
            // Null when the lookup throws.
            asset = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastAsset();
        } catch (Exception e) {
            Utils.CreateLogFile("AssetBL.GetLastAssets: " + e.getMessage());
        }
        return asset;
    }

    // Inserts the assets not stored yet and updates the others
    public static void ManageAsset(List<Asset> assets) {
        try {
            if (assets != null) {
                MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
                for (Asset asset : assets) {
                    // Matched by assetId. An exception ends the loop, so the assets after the
                    // failing one are not processed; a null list does nothing.
                    if (mySQLClass.GetAssetById(asset.getAssetId()) != null) {
                        mySQLClass.UpdateAsset(asset);
                    } else {
                        mySQLClass.AddAsset(asset);
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AssetBL.ManageAsset: " + e.getMessage());
        }
    }
}
