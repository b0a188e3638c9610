// Stand-in for the ELD box SDK's firmware update callback (com.android.eldbox_api.EldboxOTACallBack):
// what BleOTAHelper and SerialOTAHelper report to the app during an over-the-air update - ready,
// progress in percent, stopped (with the helper's reason code, e.g. SEND_DATA_TO_DEVICE_FAILED),
// finished.
package com.android.eldbox_api;

public interface EldboxOTACallBack {
    void onReadyOTA();

    void onOTA(int progress);

    void onOTAStop(int reason);

    void onOTAFinish();
}
