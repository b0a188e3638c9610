// Stand-in for the USB library's report message (com.norlera.library.infrastructure.models.ReportMessage):
// a report line of the device, fields separated by ';' - header (e.g. "AELD") first, the device id
// (ESN) second, and, as this stand-in reads it, the line's checksum last: two hex digits, the XOR of
// the bytes before it (Utilities.createChecksum), which the app acknowledges with ACK status 0/1.
// The VIN is the field that has the form of a VIN (17 letters/digits, no I, O or Q); the exact
// field order of the device's report is not shown by this repository.
package com.norlera.library.infrastructure.models;

import com.norlera.library.Utilities;

import java.util.regex.Pattern;

public class ReportMessage implements IStMessage {
    private static final long serialVersionUID = 1L;

    private static final String SEPARATOR = ";";
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    private static final Pattern CHECKSUM_PATTERN = Pattern.compile("[0-9A-Fa-f]{1,2}");

    private final String mMessage;
    private final String[] mFields;

    public ReportMessage(String message) {
        mMessage = (message != null) ? message.trim() : "";
        mFields = mMessage.split(SEPARATOR, -1);
    }

    public String getHeader() {
        return mFields.length > 0 ? mFields[0].trim() : "";
    }

    public String getDeviceId() {
        return mFields.length > 1 ? mFields[1].trim() : "";
    }

    public String getVin() {
        for (int i = 2; i < mFields.length; i++) {
            String field = mFields[i].trim().toUpperCase();
            if (VIN_PATTERN.matcher(field).matches()) {
                return field;
            }
        }
        return "";
    }

    public boolean doesChecksumMatch() {
        int last = mMessage.lastIndexOf(SEPARATOR);
        if (last < 0) {
            return false;
        }
        String checksum = mMessage.substring(last + 1).trim();
        if (!CHECKSUM_PATTERN.matcher(checksum).matches()) {
            return false;
        }
        byte expected = (byte) Integer.parseInt(checksum, 16);
        byte actual = Utilities.createChecksum(mMessage.substring(0, last + 1).getBytes());
        return expected == actual;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
