// Stand-in for usb-serial-for-android's CdcAcmSerialDriver (com.hoho.android.usbserial, not served by the
// Maven registry): drives a USB communications-class (CDC-ACM) serial device through the platform's USB
// API: line coding and DTR/RTS by class requests on the control interface, data by bulk transfers on the
// data interface.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {

    private static final int USB_RECIP_INTERFACE = 0x01;
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | USB_RECIP_INTERFACE;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_TIMEOUT_MILLIS = 5000;

    private final UsbDevice device;
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new CdcAcmSerialPort();
    }

    /**
     * True when the device has a data interface with a bulk IN and a bulk OUT endpoint.
     */
    static boolean isCdcAcm(UsbDevice device) {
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

    private static UsbInterface findControlInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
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

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // This stub always gives exactly one port. usb-serial-for-android's CdcAcmSerialDriver can
        // give a composite device several ports, one for each CDC-ACM function.
        return Collections.singletonList(port);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {

        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private boolean dtr;
        private boolean rts;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            if (connection == null) {
                throw new IOException("No connection to the device");
            }
            // Only a device with a separate CDC_DATA interface holding bulk IN and OUT endpoints
            // opens here. usb-serial-for-android also opens a device whose single interface
            // carries both the control and the data endpoints.
            dataInterface = findDataInterface(device);
            if (dataInterface == null) {
                throw new IOException("No CDC data interface");
            }
            controlInterface = findControlInterface(device);
            if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
                throw new IOException("Could not claim control interface");
            }
            if (!connection.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }
            readEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
            writeEndpoint = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Already closed");
            }
            connection.releaseInterface(dataInterface);
            if (controlInterface != null) {
                connection.releaseInterface(controlInterface);
            }
            connection = null;
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            UsbDeviceConnection c = requireOpen();
            int n = c.bulkTransfer(readEndpoint, dest, dest.length, timeout);
            // -1 is returned both for a timeout and for an error; a closed port is reported above.
            return Math.max(n, 0);
        }

        @Override
        public int write(byte[] src, int timeout) throws IOException {
            UsbDeviceConnection c = requireOpen();
            int offset = 0;
            while (offset < src.length) {
                int length = Math.min(src.length - offset, writeEndpoint.getMaxPacketSize() > 0 ? writeEndpoint.getMaxPacketSize() : src.length);
                int n = c.bulkTransfer(writeEndpoint, src, offset, length, timeout);
                if (n <= 0) {
                    throw new IOException("Error writing " + length + " bytes at offset " + offset + " of total " + src.length);
                }
                offset += n;
            }
            return offset;
        }

        /**
         * Only stopBits is checked in this stub. baudRate, dataBits and parity go into the line
         * coding unchecked. usb-serial-for-android's CdcAcmSerialDriver throws
         * IllegalArgumentException for a baud rate that is not positive, for data bits outside 5
         * to 8 and for an unknown parity.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte charFormat;
            switch (stopBits) {
                case STOPBITS_1:
                    charFormat = 0;
                    break;
                case 3: // 1.5 stop bits
                    charFormat = 1;
                    break;
                case 2:
                    charFormat = 2;
                    break;
                default:
                    throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
            }
            // CDC line coding: rate (little endian), stop bits, parity (0 none, 1 odd, 2 even, 3 mark, 4 space), data bits.
            byte[] lineCoding = {
                    (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                    (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                    charFormat, (byte) parity, (byte) dataBits
            };
            sendAcmControlMessage(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            sendAcmControlMessage(SET_CONTROL_LINE_STATE, (dtr ? 0x1 : 0) | (rts ? 0x2 : 0), null);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            sendAcmControlMessage(SET_CONTROL_LINE_STATE, (dtr ? 0x1 : 0) | (rts ? 0x2 : 0), null);
        }

        /**
         * CDC-ACM has no purge request: pending input is read and dropped; writes are never queued here.
         */
        @Override
        public boolean purgeHwBuffers(boolean purgeWriteBuffers, boolean purgeReadBuffers) throws IOException {
            if (purgeReadBuffers) {
                byte[] buffer = new byte[readEndpoint.getMaxPacketSize() > 0 ? readEndpoint.getMaxPacketSize() : 64];
                while (read(buffer, 1) > 0) {
                    // drop
                }
            }
            return true;
        }

        private UsbDeviceConnection requireOpen() throws IOException {
            if (connection == null) {
                throw new IOException("Connection closed");
            }
            return connection;
        }

        private void sendAcmControlMessage(int request, int value, byte[] buf) throws IOException {
            UsbDeviceConnection c = requireOpen();
            int index = controlInterface != null ? controlInterface.getId() : 0;
            int len = c.controlTransfer(USB_RT_ACM, request, value, index, buf, buf != null ? buf.length : 0, CONTROL_TIMEOUT_MILLIS);
            if (len < 0) {
                throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed");
            }
        }
    }
}
