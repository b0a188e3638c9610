// Stand-in for the Firebase Crashlytics client (com.google.firebase:firebase-crashlytics), which is not
// served by the Maven registry: it keeps no remote connection and writes each message it is given to
// the Android log under the tag "Crashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Records a breadcrumb message. Callers pass exception messages, which may be null.
     */
    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
