// Stand-in for the tracker SDK's custom USB serial prober (com.pt.sdk.CustomProber). BleuManager
// asks it for a driver when the default prober of the usb-serial library does not know the
// device. The custom device table (vendor/product ids of the tracker's USB bridge) is not held in
// this repository, so no device matches it here: probeDevice() finds no driver and BleuManager
// reports "no driver for device".
package com.pt.sdk;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.pt.TLog;

public class CustomProber {
    private static final CustomProber sInstance = new CustomProber();

    private CustomProber() {
    }

    public static CustomProber getCustomProber() {
        return sInstance;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        TLog.d("PT", "CustomProber: no custom driver for " + (device != null ? device.getDeviceName() : "null device"));
        return null;
    }
}
