// Stand-in for the tracker SDK's "get vehicle info" response
// (com.pt.sdk.response.GetVehicleInfoResponse): the tracker's answer frame (type GET_VEH_INFO);
// mVi holds the vehicle data (VIN) read from it.
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;
import com.pt.sdk.ControlFrame;
import com.pt.sdk.VehicleInfo;

public class GetVehicleInfoResponse extends BaseResponse {
    public final VehicleInfo mVi;

    public GetVehicleInfoResponse(ControlFrame frame) {
        super(frame);
        mVi = new VehicleInfo(this);
    }
}
