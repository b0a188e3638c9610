// Stand-in for the tracker SDK's "get diagnostic trouble codes" request
// (com.pt.sdk.request.GetDiagTroubleCodes); answered by GetDiagTroubleCodesResponse.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class GetDiagTroubleCodes extends BaseRequest {
    public GetDiagTroubleCodes() {
        super(Type.GET_DTC);
    }
}
