// Stand-in for the tracker SDK's "get tracker info" response
// (com.pt.sdk.response.GetTrackerInfoResponse): the tracker's answer frame (type SIF); mTi holds
// the tracker identity read from its fields: serial number (SERIAL), product (PRODUCT) and the
// main and BLE firmware versions (MAIN_VI, BLE_VI), each written
// "label,level" like the SDK's version property (Configuration.STR_KEY_USER_VERSION "0.0.0,0").
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;
import com.pt.ws.TrackerInfo;

public class GetTrackerInfoResponse extends BaseResponse {
    public final TrackerInfo mTi;

    public GetTrackerInfoResponse(ControlFrame frame) {
        super(frame);
        mTi = new TrackerInfo();
        mTi.SN = valueOrEmpty(Key.SERIAL);
        mTi.product = valueOrEmpty(Key.PRODUCT);
        mTi.mvi = TrackerInfo.VersionInfo.parse(getValue(Key.MAIN_VI));
        mTi.bvi = TrackerInfo.VersionInfo.parse(getValue(Key.BLE_VI));
    }

    private String valueOrEmpty(Key key) {
        String val = getValue(key);
        return (val != null) ? val : "";
    }
}
