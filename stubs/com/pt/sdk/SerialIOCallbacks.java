// Stand-in for the tracker SDK's serial IO callbacks (com.pt.sdk.SerialIOCallbacks): what
// SerialSocket reports to its owner (BleuManager) - bytes read from the USB serial port and IO errors.
package com.pt.sdk;

public interface SerialIOCallbacks {
    void onSerialData(byte[] data);

    void onSerialIoError(Exception e);
}
