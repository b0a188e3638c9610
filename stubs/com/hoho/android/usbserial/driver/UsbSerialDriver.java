// Stand-in for usb-serial-for-android's UsbSerialDriver (com.hoho.android.usbserial, not served by the
// Maven registry): the driver found for a USB device, with its serial ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
