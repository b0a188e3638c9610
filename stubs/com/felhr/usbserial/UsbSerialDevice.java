// Stand-in for felHR85 UsbSerial's UsbSerialDevice (com.felhr.usbserial, not served by the Maven registry):
// a USB serial device opened through the platform's USB API. This stand-in drives USB communications-
// class (CDC-ACM) devices (CDCSerialDevice); for any other device createUsbSerialDevice returns null.
package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

public abstract class UsbSerialDevice implements UsbSerialInterface {

    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device != null && connection != null && CDCSerialDevice.isCdcDevice(device)) {
            return new CDCSerialDevice(device, connection);
        }
        return null;
    }
}
