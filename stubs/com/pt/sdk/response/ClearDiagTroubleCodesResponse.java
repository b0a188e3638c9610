// Stand-in for the tracker SDK's "clear diagnostic trouble codes" response (com.pt.sdk.response.ClearDiagTroubleCodesResponse): the tracker's
// answer frame (type CLEAR_DTC); its STATUS field and other key/values are read through BaseResponse.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;

public class ClearDiagTroubleCodesResponse extends BaseResponse {
    public ClearDiagTroubleCodesResponse(ControlFrame frame) {
        super(frame);
    }
}
