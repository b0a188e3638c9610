// Stand-in for the tracker SDK's write success callback (com.pt.sdk.WriteSuccessCallback).
// A frame written over BLE completes through the BLE library's SuccessCallback, a frame written
// over the USB serial link (SerialSocket) through onUsbRequestCompleted.
package com.pt.sdk;

import android.hardware.usb.UsbDevice;

import no.nordicsemi.android.ble.callback.SuccessCallback;

public interface WriteSuccessCallback extends SuccessCallback {
    void onUsbRequestCompleted(UsbDevice device);
}
