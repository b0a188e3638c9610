// Stand-in for the tracker SDK's system variable names (com.pt.sdk.SystemVar). A system variable
// is read with GetSystemVar; its tag travels in the request's SV_TAG field. Only the variable the
// app reads is listed; the tag sent is the constant's name.
package com.pt.sdk;

public enum SystemVar {
    PERIODIC_EVENT_GAP;

    public String tag() { return name(); }
}
