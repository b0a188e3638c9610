/*
 * Builds tray notifications from System_Notification models, posts them, and keeps each posted
 * model in a map keyed by its notification id. Later lookups and time-out checks then read the
 * model instead of the tray. getNotification produces the Notification that showSystemNotification
 * posts; showSystemNotification stores the model and, from Android O on, schedules
 * checkNotifications on the main thread. checkNotifications and removeNotifications take models
 * out of both the map and the tray, and the driver lookups drop entries the user has already
 * cleared from the tray. Every access to the shared map holds its lock.
 */
package apollo.hos.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import modelClasses.Action_Notification;
import modelClasses.Driver;
import modelClasses.System_Notification;

import receivers.NotificationReceiver;

import utils.MyApplication;
import utils.Utils;

/**
 * Shows the app's local (system tray) notifications built from System_Notification models and
 * keeps the ones on screen, so that callers can ask whether a driver still has a personal use /
 * yard move or driving notification, remove a notification by id, and so that a notification with
 * a time-out fires its delete action (to receivers.NotificationReceiver) when the time is up.
 */
public class LocalNotificationManager {

    private static final String TAG = LocalNotificationManager.class.getSimpleName();
    private static final String ACTION_OPEN_APP = "ACTION_OPEN_APP";

    /**
     * Fixed tray ids. The driver lookups read the map only at these ids, so a model must be posted
     * under one of them to be found.
     */
    private static final int PU_NOTIFICATION_ID_DRIVER = 4;
    private static final int PU_NOTIFICATION_ID_CODRIVER = 5;
    private static final int DRIVING_NOTIFICATION_ID = 8;

    private static LocalNotificationManager localNotificationManager;

    /**
     * Insertion-ordered; a model posted with an id already present replaces the earlier one, in
     * the same way the tray replaces the notification.
     */
    private final Map<Integer, System_Notification> shownNotifications = new LinkedHashMap<>();
    private Handler handler;

    /**
     * Synchronized so that two threads cannot create two instances, each with its own map of shown
     * notifications.
     */
    public static synchronized LocalNotificationManager getInstance() {
        if (localNotificationManager == null) {
            localNotificationManager = new LocalNotificationManager();
        }
        return localNotificationManager;
    }

    /**
     * Builds the Android notification for the model: subject, body, its action buttons, a tap that
     * opens the app and, when the driver dismisses it, the model's delete action.
     */
    public Notification getNotification(System_Notification systemNotification) {
        Context context = MyApplication.GetAppContext();
        String channelId = systemNotification.getChannelId();
        // The channel must exist before posting, because from Android O on a notification on an
        // unknown channel is not shown.
        createChannel(context, channelId);

        Intent openIntent = new Intent(context, NotificationReceiver.class);
        openIntent.setAction(ACTION_OPEN_APP);
        // The open and delete PendingIntents both use the notification id as request code; their
        // different actions keep them apart. FLAG_IMMUTABLE is required by recent Android targets.
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, systemNotification.getNotificationId(), openIntent, PendingIntent.FLAG_IMMUTABLE);

        // The model's timestamp is in seconds and setWhen takes milliseconds, so 120 becomes
        // 120000. Auto-cancel takes the notification down when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(systemNotification.getSubject())
                .setContentText(systemNotification.getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(systemNotification.getBody()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setWhen(systemNotification.getTimestamp() * 1000L)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(openPendingIntent);

        String deleteAction = systemNotification.getActionDeleteNotification();
        // A null or empty delete action leaves no delete intent, so dismissing the notification
        // sends nothing.
        if (deleteAction != null && deleteAction.length() > 0) {
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, systemNotification.getNotificationId(),
                    buildActionIntent(context, deleteAction), PendingIntent.FLAG_IMMUTABLE));
        }

        // A null list adds no buttons; each action supplies its own icon, title and PendingIntent.
        List<Action_Notification> actions = systemNotification.getActionNotificationList();
        if (actions != null) {
            for (Action_Notification action : actions) {
                builder.addAction(action.getIcon(), action.getTitle(), action.getPendingIntent());
            }
        }

        return builder.build();
    }

    /**
     * Posts the notification under the model's id and remembers the model; a model with a time-out
     * is checked again when the time is up.
     */
    public void showSystemNotification(Notification notification, System_Notification systemNotification) {
        // With either argument null, nothing is posted, stored or scheduled.
        if (notification == null || systemNotification == null) {
            return;
        }
        try {
            NotificationManager manager = getManager();
            if (manager != null) {
                manager.notify(systemNotification.getNotificationId(), notification);
            }
            synchronized (shownNotifications) {
                // If notify throws, the catch skips this step, so the model is not stored and no
                // time-out check is scheduled.
                shownNotifications.put(systemNotification.getNotificationId(), systemNotification);
            }
            if (systemNotification.getTimeOutAfterSeconds() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O on the periodic check of AlarmService does not run, so the
                // time-out is checked here.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread after the time-out plus 500 ms (30 s gives 30500
                        // ms), so the whole-second clock in checkNotifications has passed
                        // timestamp plus time-out when the timestamp is the posting time. It
                        // checks every shown model, not only this one.
                        checkNotifications();
                    }
                }, systemNotification.getTimeOutAfterSeconds() * 1000L + 500L);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".showSystemNotification: " + e.getMessage());
        }
    }

    /**
     * Cancels in the tray, then forgets the model; the map removal sits outside the try, so it
     * happens even if cancel throws. An unknown id changes nothing.
     */
    public void removeNotifications(int notificationId) {
        try {
            NotificationManager manager = getManager();
            if (manager != null) {
                manager.cancel(notificationId);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".removeNotifications: " + e.getMessage());
        }
        synchronized (shownNotifications) {
            shownNotifications.remove(notificationId);
        }
    }

    /**
     * Id of the personal use / yard move notification shown for the driver, or -1.
     */
    public int exitNotificationsForPU_YM(Driver driver) {
        // The driver id 4 is tried before the co-driver id 5, so if both are shown for this
        // driver, 4 is returned.
        int notificationId = findNotification(driver, PU_NOTIFICATION_ID_DRIVER);
        if (notificationId == -1) {
            notificationId = findNotification(driver, PU_NOTIFICATION_ID_CODRIVER);
        }
        return notificationId;
    }

    /**
     * Id of the driving (go to on duty) notification shown for the driver, or -1.
     */
    public int exitNotificationsForDriving(Driver driver) {
        return findNotification(driver, DRIVING_NOTIFICATION_ID);
    }

    /**
     * Fires the delete action of each shown notification whose time-out has passed and takes the
     * notification down.
     */
    public void checkNotifications() {
        // Whole seconds, the same unit as the model timestamps.
        long now = System.currentTimeMillis() / 1000;
        // Expired models are gathered under the lock and handled afterwards. removeNotifications
        // takes the lock again and edits the map, which would break this iteration.
        List<System_Notification> expired = new ArrayList<>();
        synchronized (shownNotifications) {
            for (System_Notification systemNotification : shownNotifications.values()) {
                long timeOut = systemNotification.getTimeOutAfterSeconds();
                // With timestamp 1000 and time-out 60, the model counts as expired from now =
                // 1060; a time-out of zero or less never expires.
                if (timeOut > 0 && now >= systemNotification.getTimestamp() + timeOut) {
                    expired.add(systemNotification);
                }
            }
        }

        Context context = MyApplication.GetAppContext();
        for (System_Notification systemNotification : expired) {
            removeNotifications(systemNotification.getNotificationId());
            String deleteAction = systemNotification.getActionDeleteNotification();
            if (deleteAction != null && deleteAction.length() > 0) {
                // Cancelling in code does not fire the notification's delete intent, so the same
                // delete action is broadcast here by hand.
                context.sendBroadcast(buildActionIntent(context, deleteAction));
            }
        }
    }

    /**
     * Returns the id only when the model stored under it belongs to this driver and is still in
     * the tray; a null driver gives -1.
     */
    private int findNotification(Driver driver, int notificationId) {
        if (driver == null) {
            return -1;
        }
        System_Notification systemNotification;
        synchronized (shownNotifications) {
            systemNotification = shownNotifications.get(notificationId);
        }
        if (systemNotification == null || systemNotification.getHosDriverId() != driver.getHosDriverId()) {
            return -1;
        }
        // The user already cleared it from the tray, so the stale entry is dropped and later
        // lookups miss it.
        if (!isActive(notificationId)) {
            synchronized (shownNotifications) {
                shownNotifications.remove(notificationId);
            }
            return -1;
        }
        return notificationId;
    }

    /**
     * Whether the notification is still in the tray (when the platform can tell).
     */
    private boolean isActive(int notificationId) {
        try {
            NotificationManager manager = getManager();
            // getActiveNotifications exists from API 23. Below that, with no manager, or on an
            // exception, the method answers true.
            if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (StatusBarNotification statusBarNotification : manager.getActiveNotifications()) {
                    if (statusBarNotification.getId() == notificationId) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".isActive: " + e.getMessage());
        }
        return true;
    }

    /**
     * Action-only intent to NotificationReceiver. It serves both the delete intent and the
     * time-out broadcast, so the receiver gets the same intent either way.
     */
    private static Intent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(action);
        return intent;
    }

    private static void createChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                // The channel id doubles as its visible name; an existing channel is left as it
                // is.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * May return null; every caller checks for it.
     */
    private static NotificationManager getManager() {
        return (NotificationManager) MyApplication.GetAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private synchronized Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper, so delayed checks run on the UI thread whatever thread
            // posted them.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
