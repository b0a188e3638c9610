// Stand-in for the tracker SDK's "retrieve stored events" response (com.pt.sdk.response.RetrieveStoredEventsResponse): the tracker's
// answer frame (type RETRIEVE_STORED_EVENTS); its STATUS field and other key/values are read through BaseResponse.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;

public class RetrieveStoredEventsResponse extends BaseResponse {
    public RetrieveStoredEventsResponse(ControlFrame frame) {
        super(frame);
    }
}
