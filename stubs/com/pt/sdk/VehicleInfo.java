// Stand-in for the vehicle information the tracker returns (GetVehicleInfoResponse.mVi): the VIN
// field of the response frame.
package com.pt.sdk;

public class VehicleInfo {
    public final String VIN;

    public VehicleInfo(BaseResponse resp) {
        String vin = resp.getValue(BaseResponse.Key.VIN);
        this.VIN = (vin != null) ? vin : "";
    }
}
