// Stand-in for the tracker SDK's "get tracker info" request (com.pt.sdk.request.GetTrackerInfo):
// asks the tracker for its identity and firmware versions; answered by GetTrackerInfoResponse.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetTrackerInfo extends BaseRequest {
    public GetTrackerInfo() {
        super(Type.GET_TRACKER_INFO);
    }
}
