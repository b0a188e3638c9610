// Stand-in for the tracker SDK's error value (com.pt.sdk.TSError): an error code and its cause,
// as TrackerUpdater reports a failed firmware update to TrackerManagerCallbacks.onFileUpdateFailed.
package com.pt.sdk;

public class TSError {
    public final Integer mCode;
    public final String mCause;

    public TSError(Integer code, String cause) {
        mCode = code;
        mCause = cause;
    }

    @Override
    public String toString() {
        return "TSError " + mCode + ": " + mCause;
    }
}
