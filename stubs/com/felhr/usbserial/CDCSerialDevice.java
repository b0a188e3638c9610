// Stand-in for felHR85 UsbSerial's CDCSerialDevice (com.felhr.usbserial, not served by the Maven
// registry): a USB communications-class (CDC-ACM) serial device. Line settings go to the device as the
// class request SET_LINE_CODING on its control interface; data moves by bulk transfers on its data
// interface, received data being read by a background thread and handed to the read callback.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.Arrays;

/**
 * Drives a CDC-ACM device: open claims the data interface and any communication-class interface,
 * then sends line coding and raises DTR/RTS; each setter resends line coding; writes use blocking
 * bulk transfers; reads run on a polling thread that hands each received chunk to the callback.
 */
public class CDCSerialDevice extends UsbSerialDevice {

    private static final String TAG = "CDCSerialDevice";
    private static final int CDC_REQTYPE_HOST2DEVICE = 0x21;
    private static final int CDC_SET_LINE_CODING = 0x20;
    private static final int CDC_SET_CONTROL_LINE_STATE = 0x22;
    private static final int CDC_CONTROL_LINE_ON = 0x0003;
    private static final int CDC_CONTROL_LINE_OFF = 0x0000;
    private static final int USB_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 200;

    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private int baudRate = 9600;
    private int dataBits = DATA_BITS_8;
    /**
     * No setter changes stopBits in this stub, so line coding always asks for 1 stop bit; the
     * library's UsbSerialInterface also offers setStopBits.
     */
    private int stopBits = STOP_BITS_1;
    private int parity = 0;
    private volatile ReadThread readThread;

    public CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    static boolean isCdcDevice(UsbDevice device) {
        return findDataInterface(device) != null;
    }

    private static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && bulkEndpoint(intf, UsbConstants.USB_DIR_IN) != null
                    && bulkEndpoint(intf, UsbConstants.USB_DIR_OUT) != null) {
                return intf;
            }
        }
        return null;
    }

    private static UsbEndpoint bulkEndpoint(UsbInterface intf, int direction) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }

    /**
     * Claims the interfaces, applies the line settings and raises DTR/RTS; false when the device
     * cannot be claimed.
     */
    @Override
    public boolean open() {
        dataInterface = findDataInterface(device);
        if (dataInterface == null) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlInterface = device.getInterface(i);
                break;
            }
        }
        if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
            Log.i(TAG, "Could not claim control interface");
            return false;
        }
        if (!connection.claimInterface(dataInterface, true)) {
            Log.i(TAG, "Could not claim data interface");
            return false;
        }
        inEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
        outEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
        sendLineCoding();
        setControlCommand(CDC_SET_CONTROL_LINE_STATE, CDC_CONTROL_LINE_ON, null);
        return true;
    }

    @Override
    public void write(byte[] buffer) {
        if (outEndpoint == null || buffer == null) {
            return;
        }
        int offset = 0;
        while (offset < buffer.length) {
            int n = connection.bulkTransfer(outEndpoint, buffer, offset, buffer.length - offset, USB_TIMEOUT_MILLIS);
            if (n <= 0) {
                Log.i(TAG, "Write failed after " + offset + " of " + buffer.length + " bytes");
                return;
            }
            offset += n;
        }
    }

    @Override
    public int read(UsbReadCallback mCallback) {
        if (inEndpoint == null) {
            return -1;
        }
        if (readThread != null) {
            readThread.stopReading();
        }
        readThread = new ReadThread(mCallback);
        readThread.start();
        return 0;
    }

    @Override
    public void close() {
        if (readThread != null) {
            readThread.stopReading();
            readThread = null;
        }
        setControlCommand(CDC_SET_CONTROL_LINE_STATE, CDC_CONTROL_LINE_OFF, null);
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
        connection.close();
    }

    @Override
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        sendLineCoding();
    }

    @Override
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        sendLineCoding();
    }

    @Override
    public void setParity(int parity) {
        this.parity = parity;
        sendLineCoding();
    }

    /**
     * CDC-ACM has no flow-control request: the line always runs without flow control.
     */
    @Override
    public void setFlowControl(int flowControl) {
        if (flowControl != FLOW_CONTROL_OFF) {
            Log.i(TAG, "Flow control " + flowControl + " is not available on a CDC device");
        }
    }

    private void sendLineCoding() {
        // Line coding: rate (little endian), stop bits (0 = 1 bit), parity (0 none, 1 odd, 2 even, ...), data bits.
        byte[] lineCoding = {
                (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                (byte) (stopBits == STOP_BITS_1 ? 0 : 2), (byte) parity, (byte) dataBits
        };
        setControlCommand(CDC_SET_LINE_CODING, 0, lineCoding);
    }

    private void setControlCommand(int request, int value, byte[] data) {
        int index = controlInterface != null ? controlInterface.getId() : 0;
        int n = connection.controlTransfer(CDC_REQTYPE_HOST2DEVICE, request, value, index, data, data != null ? data.length : 0, USB_TIMEOUT_MILLIS);
        if (n < 0) {
            Log.i(TAG, "Control request 0x" + Integer.toHexString(request) + " failed");
        }
    }

    private class ReadThread extends Thread {

        private final UsbReadCallback callback;
        private volatile boolean keep = true;

        ReadThread(UsbReadCallback callback) {
            this.callback = callback;
        }

        void stopReading() {
            keep = false;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[inEndpoint.getMaxPacketSize() > 0 ? inEndpoint.getMaxPacketSize() * 4 : 1024];
            while (keep) {
                int n = connection.bulkTransfer(inEndpoint, buffer, buffer.length, READ_TIMEOUT_MILLIS);
                if (n > 0 && keep && callback != null) {
                    callback.onReceivedData(Arrays.copyOf(buffer, n));
                }
            }
        }
    }
}
