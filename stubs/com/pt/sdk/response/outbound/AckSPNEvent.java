// Stand-in for the tracker SDK's SPN event acknowledgement
// (com.pt.sdk.response.outbound.AckSPNEvent): the app's answer (type SPN_DATA_EVENT) to an SPN
// event, naming the event definition number it acknowledges.
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class AckSPNEvent extends BaseResponse {
    public AckSPNEvent(int status, Integer sen) {
        super(Type.SPN_DATA_EVENT, status, 0);
        if (sen != null)
            getKV().put(Key.SPN_EVENT_NUM.value(), sen.toString());
    }
}
