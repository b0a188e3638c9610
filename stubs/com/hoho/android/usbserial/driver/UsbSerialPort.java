// Stand-in for usb-serial-for-android's UsbSerialPort (com.hoho.android.usbserial, not served by the Maven
// registry): one serial port of a USB serial device, opened on a UsbDeviceConnection from UsbManager.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {

    int DATABITS_8 = 8;

    int STOPBITS_1 = 1;

    int PARITY_NONE = 0;

    /**
     * Claims the port's USB interfaces on the given connection.
     */
    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /**
     * Reads what the device sent into dest; returns the number of bytes read (0 when nothing arrived
     * within timeout milliseconds).
     */
    int read(byte[] dest, int timeout) throws IOException;

    /**
     * Writes src; returns the number of bytes written.
     */
    int write(byte[] src, int timeout) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void setDTR(boolean value) throws IOException;

    void setRTS(boolean value) throws IOException;

    /**
     * Drops data waiting in the device's buffers.
     */
    boolean purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException;
}
