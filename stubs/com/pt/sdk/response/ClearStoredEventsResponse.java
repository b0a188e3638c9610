// Stand-in for the tracker SDK's "clear stored events" response (com.pt.sdk.response.ClearStoredEventsResponse): the tracker's
// answer frame (type CLEAR_STORED_EVENTS); its STATUS field and other key/values are read through BaseResponse.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;

public class ClearStoredEventsResponse extends BaseResponse {
    public ClearStoredEventsResponse(ControlFrame frame) {
        super(frame);
    }
}
