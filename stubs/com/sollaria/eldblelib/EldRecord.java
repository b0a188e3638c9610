// Common part of the ELD BLE library's record stand-ins (EldDataRecord, EldBufferRecord, the cached
// records ...): one broadcast line as received, e.g. "Data: ...", and its content after the
// "Kind:" prefix. The field layout inside a line is not shown by this repository, so the content
// is kept as text.
package com.sollaria.eldblelib;

public abstract class EldRecord {
    protected final String mRawData;
    protected final String mContent;

    protected EldRecord(String data) {
        mRawData = (data != null) ? data : "";
        int colon = mRawData.indexOf(':');
        mContent = (colon >= 0) ? mRawData.substring(colon + 1).trim() : mRawData.trim();
    }

    @Override
    public String toString() {
        return mRawData;
    }
}
