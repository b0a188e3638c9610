// Stand-in for the tracker SDK's logger interface (com.pt.sdk.Logger): the sink an application
// hands to Sdk.setLogger(); TLog forwards every SDK log line to it.
package com.pt.sdk;

public interface Logger {
    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);
}
