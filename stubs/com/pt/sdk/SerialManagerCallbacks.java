// Stand-in for the tracker SDK's serial manager callbacks (com.pt.sdk.SerialManagerCallbacks):
// the outcome of BleuManager.usbConnect() - USB serial link up, or the error that broke it.
package com.pt.sdk;

import android.hardware.usb.UsbDevice;

public interface SerialManagerCallbacks {
    void onSerialConnected(UsbDevice device);

    void onSerialConnectError(Exception e);
}
