// Stand-in for the tracker SDK's "get system variable" response (com.pt.sdk.response.GetSystemVarResponse): the tracker's
// answer frame (type GET_SYS_VAR); its STATUS field and other key/values are read through BaseResponse.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;

public class GetSystemVarResponse extends BaseResponse {
    public GetSystemVarResponse(ControlFrame frame) {
        super(frame);
    }
}
