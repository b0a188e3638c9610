// Stand-in for the tracker SDK's vehicle diagnostic trouble codes (com.pt.sdk.VehicleDiagTroubleCode):
// the DTC field of a GetDiagTroubleCodes response, parsed by DTCParam.
package com.pt.sdk;

public class VehicleDiagTroubleCode {
    public final DTCParam mDtc;

    public VehicleDiagTroubleCode(BaseResponse resp) {
        String dtc = resp.getValue(BaseResponse.Key.DTC);
        this.mDtc = (dtc != null && !dtc.isEmpty()) ? new DTCParam(dtc) : new DTCParam();
    }
}
