// Stand-in for the tracker SDK's "set system variable" response (com.pt.sdk.response.SetSystemVarResponse): the tracker's
// answer frame (type SET_SYS_VAR); its STATUS field and other key/values are read through BaseResponse.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;

public class SetSystemVarResponse extends BaseResponse {
    public SetSystemVarResponse(ControlFrame frame) {
        super(frame);
    }
}
