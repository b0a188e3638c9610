// Stand-in for the ELD box SDK's serial port access (com.android.eldbox_api.Serial, nested
// SerialPort) used by SerialAgent on the box's internal UART (/dev/ttyHSL1). The SDK's native part
// that sets the line speed and flags is not in this repository: this stand-in opens the device
// node as a file for reading and writing and leaves the line settings as the system set them;
// where the node is missing or not accessible (any phone or test host), the constructor throws
// an IOException / SecurityException as a failed open does.
package com.android.eldbox_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Serial {

    public static class SerialPort {
        private final File mDevice;
        private final int mBaudRate;
        private final int mFlags;
        private FileInputStream mInputStream;
        private FileOutputStream mOutputStream;

        public SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
            if (!device.exists()) {
                throw new IOException("Serial device not found: " + device.getAbsolutePath());
            }
            if (!device.canRead() || !device.canWrite()) {
                throw new SecurityException("No read/write access to " + device.getAbsolutePath());
            }

            mDevice = device;
            mBaudRate = baudRate;
            mFlags = flags;
            mInputStream = new FileInputStream(device);
            try {
                mOutputStream = new FileOutputStream(device);
            } catch (IOException e) {
                mInputStream.close();
                throw e;
            }
        }

        public InputStream getInputStream() {
            return mInputStream;
        }

        public OutputStream getOutputStream() {
            return mOutputStream;
        }

        public void close() {
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
            } catch (IOException e) {
                // already closed
            }
            mInputStream = null;
            mOutputStream = null;
        }

        @Override
        public String toString() {
            return mDevice.getAbsolutePath() + " @" + mBaudRate + " flags=" + mFlags;
        }
    }
}
