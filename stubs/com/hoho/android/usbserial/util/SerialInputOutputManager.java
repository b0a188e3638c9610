// Stand-in for usb-serial-for-android's SerialInputOutputManager (com.hoho.android.usbserial, not served by
// the Maven registry): a Runnable (run it on an executor) that keeps reading the port and hands each chunk
// of received bytes to its Listener, until stop() or a read error (reported through onRunError).
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    private static final int READ_TIMEOUT_MILLIS = 200;
    private static final int BUFFER_SIZE = 4096;

    public interface Listener {

        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort serialPort;
    private volatile Listener listener;
    private volatile boolean stopped;

    public SerialInputOutputManager(UsbSerialPort serialPort, Listener listener) {
        this.serialPort = serialPort;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (!stopped) {
                int len = serialPort.read(buffer, READ_TIMEOUT_MILLIS);
                Listener l = listener;
                if (len > 0 && l != null) {
                    l.onNewData(Arrays.copyOf(buffer, len));
                }
            }
        } catch (Exception e) {
            Listener l = listener;
            if (!stopped && l != null) {
                l.onRunError(e);
            }
        }
    }
}
