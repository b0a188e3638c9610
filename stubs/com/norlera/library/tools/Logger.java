// Stand-in for the USB library's logger (com.norlera.library.tools.Logger): one shared logger that
// writes the library's messages to the platform log (android.util.Log) while it is enabled.
// getInstance(enabled, toLogcat): enabled switches logging on (setEnabled changes it later),
// toLogcat sends the lines to logcat.
package com.norlera.library.tools;

public class Logger {
    private static Logger sInstance;

    private boolean mEnabled;
    private boolean mToLogcat;

    private Logger(boolean enabled, boolean toLogcat) {
        mEnabled = enabled;
        mToLogcat = toLogcat;
    }

    public static synchronized Logger getInstance(boolean enabled, boolean toLogcat) {
        if (sInstance == null) {
            sInstance = new Logger(enabled, toLogcat);
        } else {
            sInstance.mEnabled = enabled;
            sInstance.mToLogcat = toLogcat;
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void Log(String tag, String message) {
        if (mEnabled && mToLogcat) {
            android.util.Log.d(tag, message);
        }
    }

    public void Log(String tag, String message, Exception e) {
        if (mEnabled && mToLogcat) {
            android.util.Log.e(tag, message, e);
        }
    }
}
