// Stand-in for the Firebase Cloud Messaging service base class (com.google.firebase:firebase-messaging),
// which is not served by the Maven registry. It is a plain android.app.Service: an Intent with the action
// com.google.firebase.MESSAGING_EVENT (the one the manifest filters on) is turned into a RemoteMessage
// (string extras form the data map; "gcm.notification.title"/"gcm.notification.body" the notification)
// and passed to onMessageReceived; the action com.google.firebase.messaging.NEW_TOKEN passes the
// "token" extra to onNewToken. Subclasses override those two callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private static final String KEY_NOTIFICATION_TITLE = "gcm.notification.title";
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    /**
     * Called for each push message received.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when a new registration token is issued for this installation.
     */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(toRemoteMessage(intent.getExtras()));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                if (token != null) {
                    onNewToken(token);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static RemoteMessage toRemoteMessage(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        String title = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value == null) {
                    continue;
                }
                if (KEY_NOTIFICATION_TITLE.equals(key)) {
                    title = value.toString();
                } else if (KEY_NOTIFICATION_BODY.equals(key)) {
                    body = value.toString();
                } else {
                    data.put(key, value.toString());
                }
            }
        }
        RemoteMessage.Notification notification = (title != null || body != null) ? new RemoteMessage.Notification(title, body) : null;
        return new RemoteMessage(data, notification);
    }
}
