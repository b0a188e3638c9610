// Stand-in for the tracker SDK's "get vehicle info" request (com.pt.sdk.request.GetVehicleInfo):
// asks the tracker for the vehicle data it read (VIN); answered by GetVehicleInfoResponse.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetVehicleInfo extends BaseRequest {
    public GetVehicleInfo() {
        super(Type.GET_VEH_INFO);
    }
}
