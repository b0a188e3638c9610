/*
 * Handles Firebase Cloud Messaging pushes and token refreshes for the app. Each message's data map
 * becomes a JSONObject, and a new background thread dispatches on its integer NotificationType.
 * Type 1 inserts, updates or deletes shipments through ShipmentBL. Types 2 and 3 show text
 * messages, and type 3 also queues a driver download transfer. Type 4 clears server-message state,
 * and type 5 reconfigures ECM log scheduling. When Utils.isDVIRConfig() is true the type is
 * ignored and only a message with a non-empty title and body is shown. Both notification helpers
 * post under one id, so each notification replaces the last.
 */
package services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import apollo.hos.R;
import apollo.hos.ShipmentActivity;

import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.List;

import modelClasses.ELD;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.responses.ELDLogResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Log.i("FCM", "onMessageReceived");

        // Processing runs on its own thread so the database and business-logic calls stay off the
        // messaging callback; onMessageReceived returns as soon as the thread is started, before
        // any of the work below is done.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject(message.getData());

                // Stays 0 when the key is absent or cannot be read as an int, and 0 matches none
                // of the branches below, so such a message is dropped unless the DVIR branch
                // handles it.
                int notificationType = 0;

                if (json.has("NotificationType")) {
                    try {
                        notificationType = json.getInt("NotificationType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (!Utils.isDVIRConfig()) {
                    if (notificationType == 1) {
                        Shipment shipment = new Shipment();
                        shipment.ConvertJSONObjectToEntity(json);

                        // Any positive result lets the shipment through; the code later treats a
                        // result of exactly 1 differently from other positive values when deciding
                        // whether to broadcast a view refresh.
                        int isDriverActiveOnThisELD = DriverBL.isDriverLoggedInThisELD(shipment.getHosDriverId(), shipment.getHosCoDriverId());

                        if (isDriverActiveOnThisELD > 0) {
                            if (shipment.getAction() == Core.ShipmentAction.INSERT.ordinal()) {

                                int currentDriverId = 0;

                                // With a co-driver logged in, currentDriverId becomes the partner
                                // of the shipment's driver: for active 10, co-driver 20 and
                                // shipment driver 20 it is 10, and for shipment driver 10 it is
                                // 20. Without a co-driver it stays 0.
                                if (MySingleton.getInstance().getCoDriver() != null)
                                    currentDriverId = MySingleton.getInstance().getCoDriver().getHosDriverId() == shipment.getHosDriverId() ? MySingleton.getInstance().getActiveDriver().getHosDriverId() : MySingleton.getInstance().getCoDriver().getHosDriverId();

                                // For a team, the shipment is stored with the partner as
                                // co-driver, action forced to 1 and a fresh Unix-seconds
                                // timestamp, then also queued as a transfer; a lone driver only
                                // gets the local insert.
                                if (currentDriverId > 0) {
                                    shipment.setHosCoDriverId(currentDriverId);
                                    shipment.setAction(1);
                                    shipment.setLastModified(System.currentTimeMillis() / 1000);
                                    ShipmentBL.AddShipment(shipment);
                                    ShipmentBL.AddShipmentToTransfer(shipment);
                                } else {
                                    ShipmentBL.AddShipment(shipment);
                                }

                                // Checked again because the co-driver id may have just been
                                // replaced; the refresh broadcast is sent only when the result is
                                // exactly 1, while the notification below is always posted.
                                if (DriverBL.isDriverLoggedInThisELD(shipment.getHosDriverId(), shipment.getHosCoDriverId()) == 1)
                                    sendShipmentBroadcast(shipment.getHosHeaderId());

                                sendNotification(shipment, getString(R.string.shipment_added));
                            } else if (shipment.getAction() == Core.ShipmentAction.UPDATE.ordinal() || shipment.getAction() == Core.ShipmentAction.DELETE.ordinal()) {
                                // The local copy can be stored under either driver, so the lookup
                                // by original timestamp tries the driver first and falls back to
                                // the co-driver.
                                Shipment currentShipment = ShipmentBL.GetShipmentById(shipment.getHosDriverId(), shipment.getOriginalTimeStamp());

                                if (currentShipment == null)
                                    currentShipment = ShipmentBL.GetShipmentById(shipment.getHosCoDriverId(), shipment.getOriginalTimeStamp());

                                // When neither lookup finds a row, the update or delete is dropped
                                // without a notification.
                                if (currentShipment != null) {
                                    if (shipment.getAction() == Core.ShipmentAction.DELETE.ordinal()) {
                                        ShipmentBL.DeleteShipment(currentShipment.getHosHeaderId());
                                        sendMessageNotification(shipment.getShipmentNumber(), getString(R.string.shipment_deleted));
                                        if (isDriverActiveOnThisELD != 1) return;
                                    } else {
                                        // Last write wins: an incoming update whose lastModified
                                        // is not strictly newer than the local one, for example
                                        // 500 against 500, is ignored and the thread ends.
                                        if (shipment.getLastModified() > currentShipment.getLastModified()) {
                                            // Copies the local header id so UpdateShipment targets
                                            // the existing row instead of the id carried in the
                                            // payload.
                                            shipment.setHosHeaderId(currentShipment.getHosHeaderId());
                                            ShipmentBL.UpdateShipment(shipment);
                                            sendNotification(shipment, getString(R.string.shipment_notification_content_text));
                                            if (isDriverActiveOnThisELD != 1) return;
                                        } else {
                                            return;
                                        }
                                    }
                                    // Reached after a delete or an applied update only when
                                    // isDriverActiveOnThisELD equals 1; other positive values have
                                    // already returned.
                                    sendShipmentBroadcast(shipment.getHosHeaderId());
                                }
                            }
                        }
                    }
                    else if(notificationType == 2){
                        try {
                            // A missing or non-integer HOSDriverId throws JSONException, which is
                            // caught below, so the message is not shown; -1 is passed as the
                            // co-driver id.
                            int hosDriverId =  json.getInt("HOSDriverId");
                            if (DriverBL.isDriverLoggedInThisELD(hosDriverId,-1) > 0 && message.getNotification() != null) {
                                // Code to manage messages
                                String messageBody = message.getNotification().getBody();
                                String messageTitle = message.getNotification().getTitle();
                                sendMessageNotification(messageTitle,messageBody);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(notificationType == 3){
                        try {
                            int hosDriverId =  json.getInt("HOSDriverId");
                            if (DriverBL.isDriverLoggedInThisELD(hosDriverId,-1) > 0 && message.getNotification() != null) {

                                // At most one download of this motive is queued: a new one is
                                // added only when the pending list is empty, and a null list skips
                                // queuing.
                                List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal());

                                if(transfers != null && transfers.size() == 0){
                                    TransferBL.AddTransferToDownload(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal(), hosDriverId);
                                }


                                // Queuing above happens even when title or body is empty; only the
                                // visible notification needs both to be non-empty.
                                if(message.getNotification().getTitle() != null && message.getNotification().getTitle().length() > 0 && message.getNotification().getBody() != null && message.getNotification().getBody().length() > 0){
                                    // Code to manage messages
                                    String messageBody = message.getNotification().getBody();
                                    String messageTitle = message.getNotification().getTitle();
                                    sendMessageNotification(messageTitle,messageBody);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(notificationType == 4){
                        // Type 4 carries no payload that is read; it only resets stored
                        // server-message state.
                        clearMessageFromServer();
                    }
                    else if(notificationType == 5){
                        enabledLogECMeFromServer(json);
                    }
                }
                else {
                    // In DVIR configuration only the notification part of the message matters; the
                    // data payload and its type are not read.
                    if (message.getNotification() != null && message.getNotification().getBody() != null && message.getNotification().getBody().length() > 0
                            && message.getNotification().getTitle() != null && message.getNotification().getTitle().length() > 0) {
                        // Code to manage messages
                        String messageBody = message.getNotification().getBody();
                        String messageTitle = message.getNotification().getTitle();
                        sendMessageNotification(messageTitle, messageBody);
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is written to the private "TOKEN" preferences under "token" asynchronously via
        // apply, and is sent to the server only once a non-empty mobile id exists; earlier tokens
        // are kept locally only.
        SharedPreferences sharedPref = MyApplication.GetAppContext().getSharedPreferences("TOKEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token", token);
        editor.apply();

        if(MySingleton.getInstance().getMobileId() != null && MySingleton.getInstance().getMobileId().length() > 0){
            NotificationBL.UpdateToken(token);
        }
    }

    /**
     * Builds a notification that opens ShipmentActivity with the shipment's header, driver and
     * co-driver ids plus a "notification" marker. Request code 0 with FLAG_UPDATE_CURRENT means
     * each new PendingIntent replaces the extras of the previous one.
     */
    private void sendNotification(Shipment shipment, String message) {
        Intent intent = new Intent(this, ShipmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification", "notification");
        intent.putExtra("shipment_hos_header_id", shipment.getHosHeaderId());
        intent.putExtra("shipment_driver_id", shipment.getHosDriverId());
        intent.putExtra("shipment_co_driver_id", shipment.getHosCoDriverId());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(shipment.getShipmentNumber())
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Utils.StopSound();

        if (notificationManager != null) {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset the user's settings
                // for it, so doing it on every post is allowed.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            // Id 3 is shared with sendMessageNotification, so whichever of the two posts last
            // replaces the other's notification.
            notificationManager.notify(3 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Posts a plain text notification with no content intent; BigTextStyle lets the full body show
     * when the notification is expanded.
     */
    private void sendMessageNotification(String title, String message){
        String channelId = getString(R.string.default_notification_channel_id);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(3 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Implicit broadcast with action "updateShipmentView" and the header id as "hosHeaderId"; only
     * receivers registered for that action react.
     */
    private void sendShipmentBroadcast(int id) {
        Intent i = new Intent();
        i.setAction("updateShipmentView"); // action for the listener
        i.putExtra("hosHeaderId", id); // pass the values along with the intent
        MyApplication.GetAppContext().sendBroadcast(i); // start the broadcasting
    }

    /**
     * Empties the server message, sets the login code to 0 and blanks "UpdateAppData"; any failure
     * is logged to Crashlytics instead of escaping the worker thread.
     */
    private void clearMessageFromServer() {
        try {
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
            Utils.SaveKey("UpdateAppData", "");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Reads the "Data" string as JSON into an ELDLogResponse with Gson, then acts only when that
     * response and the current ELD both exist. It clears existing SEND_LOG_APP_DATA schedules,
     * stores the new LogEcm flag, and then either schedules an upload or deletes the ECM log file.
     */
    private void enabledLogECMeFromServer(JSONObject json) {
        try {
            String data = "";
            ELDLogResponse eldLogResponse = null;

            Gson gson = new Gson();

            if (json.has("Data")) {
                try {
                    data = json.getString("Data");

                    // An empty Data string leaves eldLogResponse null, so nothing below changes.
                    if (data.length() > 0) {
                        eldLogResponse = gson.fromJson(data, ELDLogResponse.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }

            long currentUnixTime = System.currentTimeMillis() / 1000L;

            ELD eld = MySingleton.getInstance().getEld();

            if (eldLogResponse != null && eld != null) {
                // A message for another mobile id is ignored; an ELD with no mobile id accepts any
                // message.
                if(eld.getMobileId() != null && !eld.getMobileId().equals(eldLogResponse.getMobilId())){
                    return;
                }

                //Borrar todos los registros con SendLogAppDataType de la tabla de calendario local
                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
                // Old schedules are removed before any new one is added, so repeated type 5
                // messages do not pile up entries of this type.
                for (Schedule schedule : schedules) {
                    ScheduleBL.DeleteSchedule(schedule.getId());
                }

                //Guardar el valor LogECM recibido en la info de ELD
                eld.setLogEcmData(eldLogResponse.getLogEcmData());
                EldBL.AddEld(eld);

                //Insertar a la tabla calendario local el scheduleType = SendLogAppDataType con la fecha StartDatTime de la respuesta
                //Solo si el logEcmData recibido es 1
                if (eldLogResponse.getLogEcmData() == 1) {
                    long scheduleTime;

                    // A start timestamp of 0 or less falls back to the current Unix time, so a
                    // response with 0 schedules the upload for now.
                    if (eldLogResponse.getStartTimestamp() > 0)
                        scheduleTime = eldLogResponse.getStartTimestamp();
                    else scheduleTime = currentUnixTime;

                    // Start and end are both scheduleTime, and the raw Data JSON is kept as the
                    // schedule's payload.
                    Schedule s = new Schedule(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal(), 0, scheduleTime, scheduleTime, "", data);
                    ScheduleBL.AddSchedule(s);
                }
                else
                {
                    // Any LogEcm value other than 1 deletes the ECM log file.
                    Utils.DeleteECMLogFile();
                }
            }

        } catch (Exception e) {
            // Also catches Gson parse errors from malformed Data, which are unchecked and not
            // handled by the inner catch.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }
}
