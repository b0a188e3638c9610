// Common part of the ELD BLE library's record stand-ins (EldDataRecord, EldBufferRecord, the cached
// records ...): one broadcast line as received, e.g. "Data: ...", and its content after the
// "Kind:" prefix. The field layout inside a line is not shown by this repository, so this
// stand-in reads the content as comma-separated name=value fields, e.g. "Engine: rpm=1450".
package com.sollaria.eldblelib;

public abstract class EldRecord {
    protected final String mRawData;
    protected final String mContent;

    protected EldRecord(String data) {
        mRawData = (data != null) ? data : "";
        int colon = mRawData.indexOf(':');
        mContent = (colon >= 0) ? mRawData.substring(colon + 1).trim() : mRawData.trim();
    }

    // The value of the named field, or "" when the line does not carry it
    protected String getField(String name) {
        for (String field : mContent.split(",")) {
            int equals = field.indexOf('=');
            if (equals > 0 && field.substring(0, equals).trim().equals(name)) {
                return field.substring(equals + 1).trim();
            }
        }
        return "";
    }

    // The named field as a number, or NaN when the line does not carry it
    protected double getNumber(String name) {
        try {
            return Double.parseDouble(getField(name));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public String toString() {
        return mRawData;
    }
}
