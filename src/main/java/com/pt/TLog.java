/*
 * Static logging front end that forwards each level (d, e, i, v, w) to the logger held by
 * Sdk.getInstance(), and silently drops the message when that logger is null. The logger is
 * fetched again on every call, so a logger installed or removed at any time takes effect on the
 * next message. The two-argument overloads pass the message unchanged, while the overloads taking
 * a Throwable prefix the message with "6.5.0," before forwarding it together with the throwable.
 */
package com.pt;

import com.pt.sdk.Sdk;

public class TLog {
    public static void d(String tag, String msg) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().d(tag, msg);
    }

    /**
     * Unlike the plain overload, this one prepends "6.5.0," so a call d("PT", "x", t) reaches the
     * logger as "6.5.0,x".
     */
    public static void d(String tag, String msg, Throwable tr) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().d(tag, "6.5.0,"+msg, tr);
    }

    public static void e(String tag, String msg) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().e(tag, "6.5.0,"+msg, tr);
    }

    public static void i(String tag, String msg) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().i(tag, "6.5.0,"+msg, tr);
    }

    public static void v(String tag, String msg) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().v(tag, "6.5.0,"+msg, tr);
    }

    public static void w(String tag, String msg) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if(Sdk.getInstance().getLogger() != null)
            Sdk.getInstance().getLogger().w(tag, "6.5.0,"+msg, tr);
    }
}
