// Stand-in for the tracker SDK's date/time parameter (com.pt.sdk.DateTimeParam): the DATE field
// of a tracker frame. The frame's date layout is not shown by this repository, so the value is
// kept as sent (the app echoes it back unchanged in AckEvent).
package com.pt.sdk;

public class DateTimeParam {
    public final String value;

    public DateTimeParam() {
        this.value = "";
    }

    public DateTimeParam(String str) {
        this.value = (str != null) ? str : "";
    }

    public DateTimeParam(BaseRequest req) {
        this(req.getValue(BaseRequest.Key.DATE));
    }

    @Override
    public String toString() {
        return value;
    }
}
