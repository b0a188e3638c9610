// Stand-in for the tracker SDK's write failure callback (com.pt.sdk.WriteFailCallback).
// A frame that fails over BLE is reported through the BLE library's FailCallback, a frame that
// fails over the USB serial link (SerialSocket) through onUsbRequestFailed.
package com.pt.sdk;

import android.hardware.usb.UsbDevice;

import no.nordicsemi.android.ble.callback.FailCallback;

public interface WriteFailCallback extends FailCallback {
    void onUsbRequestFailed(UsbDevice device);
}
