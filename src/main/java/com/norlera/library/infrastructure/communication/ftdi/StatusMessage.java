/*
 * Holds a device status as either raw bytes or text; getMessage decodes the bytes with the
 * platform default charset on first call and caches the result.
 */
package com.norlera.library.infrastructure.communication.ftdi;

public class StatusMessage {
    private byte[] mBytes;
    private String mMessage = "";

    public StatusMessage(byte[] bytes) {
        mBytes = bytes;
    }

    public StatusMessage(String message) {
        mMessage = message;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public String getMessage() {
        if ("".equals(mMessage) && mBytes != null) {
            mMessage = new String(mBytes);
        }

        return mMessage;
    }
}
