/*
 * Stores and reads notifications through the MySQLClass singleton obtained with the application
 * context, and queues device-token updates as transfers. Every method catches its own exceptions
 * and logs them with Utils.CreateLogFile, so callers never see a failure. On failure the reads
 * return an empty list or 0.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Notification;
import modelClasses.Transfer;

import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class NotificationBL {
    public static void AddNotification(Notification notification){
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext())
                        .AddNotification(notification);
        } catch (Exception e) {
            Utils.CreateLogFile("NotificationBL.AddNotification: "
                                    + e.getMessage());
        }
    }

    /**
     * Clears the whole notification table for every driver. DeleteNotificationsByDriverId removes
     * only one driver's rows.
     */
    public static void DeleteAll(){
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext())
                    .DeleteTable("notification");
        } catch (Exception e) {
            Utils.CreateLogFile("NotificationBL.DeleteAll: "
                                    + e.getMessage());
        }
    }

    public static void DeleteNotificationsByDriverId(int hosDriverId){
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext())
                        .DeleteNotificationsByDiverId(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("NotificationBL.DeleteNotificationsByDriverId: "
                                    + e.getMessage());
        }
    }

    /**
     * The empty list created first is returned only when the query throws. Otherwise the list from
     * MySQLClass is returned as is.
     */
    public static List<Notification> GetNotifications(int hosDriverId){
        List<Notification> notifications = new ArrayList<Notification>();
        try{
            notifications = MySQLClass.getInstance(MyApplication.GetAppContext())
                                        .GetNotifications(hosDriverId);
        } catch (Exception e) {
            Utils.CreateLogFile("NotificationBL.GetNotifications: "
                                    + e.getMessage());
        }
        return notifications;
    }

    /**
     * Counting is done by MySQLClass for the given driver and type. Because 0 is returned on
     * failure, a failure cannot be told apart from having no notifications.
     */
    public static int GetNotificationsCount(int hosDriverId, String type){
        List<Notification> notifications = new ArrayList<Notification>();
        int count = 0;
        try{
            count = MySQLClass.getInstance(MyApplication.GetAppContext())
                                        .GetNotificationsCount(hosDriverId, type);
        } catch (Exception e) {
            Utils.CreateLogFile("NotificationBL.GetNotificationsCount: "
                                    + e.getMessage());
        }
        return count;
    }

    /**
     * Packs the token into JSON and queues it through TransferBL with motive UPDATE_TOKEN and
     * driver id 0, so it is tied to no driver. A JSON or queueing failure is logged and the token
     * is not queued.
     */
    public static void UpdateToken(String token){
        try{
            JSONObject json = new JSONObject();
            json.put("deviceToken", token);
            json.put("firebaseSenderId", "YOUR_FIREBASE_SENDER_ID");
            Transfer transfer = new Transfer();
            transfer.setData(json.toString());
            transfer.setHosDriverId(0);
            transfer.setMotive(Core.TransferMotive.UPDATE_TOKEN.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("NotificationBL.UpdateToken: "
                                    + e.getMessage());
        }
    }
}
