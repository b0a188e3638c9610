/*
 * Builds the foreground-service notification on demand. On Android 8 and later, getNotification
 * first creates the low-importance channel if it does not exist yet. It then returns a new
 * ongoing, low-priority notification whose tap opens LoginActivity.
 */
package services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;

/**
 * The ongoing notification that the app's long-running services (AlarmService, GPSService) show
 * while they run in the foreground; a tap opens the app. All of them share one notification id.
 */
public class ServiceNotificationCreator {

    /**
     * Must not be zero, since startForeground rejects an id of 0.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Changing this id creates a separate channel and leaves the old one, with any user settings,
     * on the device.
     */
    private static final String CHANNEL_ID = "hos_service_channel";

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    public static Notification getNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lookup makes creation happen only once, so later calls keep the existing channel
            // as it is.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required for apps targeting Android 12 and later. With the same
        // request code and an equal intent, each call gets back the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // setOngoing keeps the user from swiping the notification away. setOnlyAlertOnce stops a
        // repost under the same id from alerting again. PRIORITY_LOW applies to devices before
        // Android 8, where channel importance does not exist.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
    }
}
