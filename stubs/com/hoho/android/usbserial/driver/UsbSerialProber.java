// Stand-in for usb-serial-for-android's UsbSerialProber (com.hoho.android.usbserial, not served by the
// Maven registry): finds a driver for a USB device. This stand-in knows one kind of device: a USB
// communications-class (CDC-ACM) serial device, driven by CdcAcmSerialDriver. Any other device gets no
// driver (null).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT_PROBER = new UsbSerialProber();

    private UsbSerialProber() {
    }

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT_PROBER;
    }

    /**
     * Returns a driver for the device, or null when the device is not a CDC-ACM serial device.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        if (device != null && CdcAcmSerialDriver.isCdcAcm(device)) {
            return new CdcAcmSerialDriver(device);
        }
        return null;
    }
}
