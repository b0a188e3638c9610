// Stand-in for the tracker SDK's "configure SPN event" response (com.pt.sdk.response.ConfigureSPNEventResponse): the tracker's
// answer frame (type SET_SPN); its STATUS field and other key/values are read through BaseResponse.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;

public class ConfigureSPNEventResponse extends BaseResponse {
    public ConfigureSPNEventResponse(ControlFrame frame) {
        super(frame);
    }
}
