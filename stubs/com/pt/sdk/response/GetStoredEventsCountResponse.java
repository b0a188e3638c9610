// Stand-in for the tracker SDK's "get stored events count" response (com.pt.sdk.response.GetStoredEventsCountResponse): the tracker's
// answer frame (type GET_STORED_EVENTS_COUNT); its STATUS field and other key/values are read through BaseResponse.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;

public class GetStoredEventsCountResponse extends BaseResponse {
    public GetStoredEventsCountResponse(ControlFrame frame) {
        super(frame);
    }
}
