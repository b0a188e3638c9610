// Stand-in for the tracker SDK's SPN event (com.pt.sdk.request.inbound.SPNEventRequest): the
// tracker reports that a configured SPN event definition fired; mSen is the event definition
// number (SPN_EVENT_NUM field) that the app acknowledges with AckSPNEvent.
package com.pt.sdk.request.inbound;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.ControlFrame;

public class SPNEventRequest extends BaseRequest {
    public final Integer mSen;

    public SPNEventRequest(ControlFrame frame) {
        super(frame);
        String sen = getValue(Key.SPN_EVENT_NUM);
        mSen = (sen != null && !sen.isEmpty()) ? Integer.valueOf(sen.trim()) : 0;
    }
}
