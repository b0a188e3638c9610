// Stand-in for the tracker SDK's event acknowledgement (com.pt.sdk.response.outbound.AckEvent):
// the app's answer (type EVENT_ACK) to a tracker event, echoing the event's sequence number and
// date so the tracker can drop it from its memory.
package com.pt.sdk.response.outbound;

import com.pt.sdk.BaseResponse;

public class AckEvent extends BaseResponse {
    public AckEvent(int status, String seq, String date) {
        super(Type.EVENT_ACK, status, 0);
        if (seq != null)
            getKV().put(Key.SEQ.value(), seq);
        if (date != null)
            getKV().put(Key.DATE.value(), date);
    }
}
