// Stand-in for the tracker SDK's "get system variable" request (com.pt.sdk.request.GetSystemVar):
// the variable's tag goes in the SV_TAG field; answered by GetSystemVarResponse.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SystemVar;

public class GetSystemVar extends BaseRequest {
    public GetSystemVar(SystemVar var) {
        super(Type.GET_SYS_VAR);
        putValue(Key.SV_TAG, var.tag());
    }
}
