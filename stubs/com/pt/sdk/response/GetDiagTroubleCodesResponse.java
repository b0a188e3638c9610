// Stand-in for the tracker SDK's "get diagnostic trouble codes" response
// (com.pt.sdk.response.GetDiagTroubleCodesResponse): the tracker's answer frame (type GET_DTC);
// mDTC holds the codes parsed from its DTC field.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;
import com.pt.sdk.VehicleDiagTroubleCode;

public class GetDiagTroubleCodesResponse extends BaseResponse {
    public final VehicleDiagTroubleCode mDTC;

    public GetDiagTroubleCodesResponse(ControlFrame frame) {
        super(frame);
        mDTC = new VehicleDiagTroubleCode(this);
    }
}
