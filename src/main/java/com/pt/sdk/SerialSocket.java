/*
 * Drives one USB serial device through the usb-serial-for-android library. connect opens the port
 * as 8N1 at the given baud rate and starts a SerialInputOutputManager on its own thread, which
 * calls back onNewData and onRunError. Requests go out one at a time: the head of txQueue is the
 * request awaiting a reply, and a chunk starting with "$S" retires it and sends the next one.
 * Responses skip the queue. The queue is guarded by this object's monitor, and a DISCONNECT
 * broadcast or a call to disconnect() tears everything down.
 */
package com.pt.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.pt.TLog;

import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialSocket implements SerialInputOutputManager.Listener {

    /**
     * Timeout in milliseconds passed to every serialPort.write call.
     */
    private static final int WRITE_WAIT_MILLIS = 2000;
    final UsbDevice device;
    private final BroadcastReceiver disconnectBroadcastReceiver;
    private final Queue<QueueItem> txQueue;
    private Context context;
    private SerialIOCallbacks listener;
    private UsbDeviceConnection connection;
    private UsbSerialPort serialPort;
    private SerialInputOutputManager ioManager;

    public SerialSocket(UsbDevice device) {
        this.device = device;
        txQueue = new LinkedList<>();

        // The listener is told about the error before disconnect() runs, because disconnect()
        // clears the listener.
        disconnectBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null)
                    listener.onSerialIoError(new IOException("background disconnect"));
                TLog.e("PT", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                disconnect();
            }
        };
    }

    public void connect(Context context, SerialIOCallbacks listener, UsbDeviceConnection connection, UsbSerialPort serialPort, int baudRate) throws IOException {
        // A non-null serialPort marks the socket as connected; disconnect() resets it, which
        // allows a later reconnect.
        if (this.serialPort != null)
            throw new IOException("already connected");

        this.context = context;
        this.listener = listener;
        this.connection = connection;
        this.serialPort = serialPort;

        context.registerReceiver(disconnectBroadcastReceiver, new IntentFilter("com.pt.android.intent.DISCONNECT"));
        serialPort.open(connection);
        serialPort.setParameters(baudRate, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
        serialPort.setDTR(true);
        serialPort.setRTS(true);

        ioManager = new SerialInputOutputManager(serialPort, this);
        // The single-thread executor runs only the IO manager; shutdown() lets that task keep
        // running but accepts no new ones, and the thread ends when ioManager.stop() ends the
        // loop.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(ioManager);
        executor.shutdown();
    }

    public void disconnect() {
        // The listener is cleared first so that data or errors arriving during teardown are
        // dropped.
        listener = null; // ignore remaining data and errors
        if (ioManager != null) {
            ioManager.setListener(null);
            ioManager.stop();
            ioManager = null;
        }
        if (serialPort != null) {
            // Errors while resetting the lines are ignored so that close() is still attempted.
            try {
                serialPort.setDTR(false);
                serialPort.setRTS(false);
                serialPort.purgeHwBuffers(true, true);
            } catch (Exception ignored) {
            }
            try {
                serialPort.close();
            } catch (Exception ignored) {
            }
            serialPort = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
        // Pending queued requests are dropped without either callback firing.
        synchronized (this) {
            txQueue.clear();
        }

        // Unregistering throws if the receiver is not registered, or if context is still null
        // because connect never ran; both cases are ignored, so calling disconnect twice is
        // harmless.
        try {
            context.unregisterReceiver(disconnectBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public void onNewData(byte[] data) {
        // The listener receives every raw chunk, responses included, before the queue is handled.
        if (listener != null) {
            listener.onSerialData(data);
        }

        // A response completes the oldest outstanding request: remove it from the queue and
        // send the next queued request
        String d = new String(data);
        synchronized (this) {
            try {
                if (d.startsWith("$S")) {
                    txQueue.remove();
                    TLog.v("PT", "Response received. #" + txQueue.size());
                    // The success callback fires when the next request is written, not when its
                    // reply arrives; a short write drops that item, calls its fail callback and
                    // tries the following one.
                    while (!txQueue.isEmpty()) {
                        QueueItem req = txQueue.peek();
                        int len = serialPort.write(req.data, WRITE_WAIT_MILLIS);
                        if (len == req.data.length) {
                            TLog.v("PT", "Queued Serial Write:" + new String(req.data) + "<CR>, len="+len);
                            if (req.scb != null) req.scb.onUsbRequestCompleted(device);
                            break;
                        } else {
                            TLog.e("PT", "Queued Serial Write Failed:$" + new String(req.data) + "<CR>, len="+len);
                            txQueue.remove();
                            if (req.fcb != null) req.fcb.onUsbRequestFailed(device);
                        }
                    }
                }
            } catch (NoSuchElementException nse) {
                TLog.w("PT", " ** Response received but no outstanding Request found!");
            } catch (IOException ioe) {
                TLog.e("PT", " ** IO Error!");
                onRunError(ioe);
            }
        }
    }

    @Override
    public void onRunError(Exception e) {
        if (listener != null) {
            listener.onSerialIoError(e);
        }
    }

    /**
     * This uses the same monitor as the queue handling in onNewData, so sends and reply handling
     * do not interleave.
     */
    public synchronized void write(BaseRequest req, WriteSuccessCallback scb, WriteFailCallback fcb) throws IOException {
        if (serialPort == null)
            throw new IOException("Device not connected");
        try {
            // Requests are queued; one is sent right away only if nothing is outstanding,
            // the rest are sent as responses arrive
            if (txQueue.isEmpty()) {
                int len = serialPort.write(req.toBytes(), WRITE_WAIT_MILLIS);
                if (len == req.toBytes().length) {
                    TLog.v("PT", "Serial Write:$" + req.toString() + "<CR>, len="+len);
                    if (scb != null) scb.onUsbRequestCompleted(device);
                } else {
                    TLog.e("PT", "Serial Write Failed:$" + req.toString() + "<CR>, len="+len);
                    if (fcb != null) fcb.onUsbRequestFailed(device);
                    // A short immediate write is not queued, so nothing waits for a reply to it.
                    return;
                }
            }
            txQueue.add(new QueueItem(req, scb, fcb));
            TLog.v("PT", "Serial Write Queued. #" + txQueue.size());
        } catch (IOException e) {
            if (fcb != null) {
                fcb.onUsbRequestFailed(device);
            }
        }
    }

    /**
     * Responses are written at once and never touch txQueue, so an outstanding request stays in
     * place.
     */
    public synchronized void write(BaseResponse rsp, WriteSuccessCallback scb, WriteFailCallback fcb) throws IOException {
        if (serialPort == null)
            throw new IOException("Device not connected");
        try {
            int len = serialPort.write(rsp.toBytes(), WRITE_WAIT_MILLIS);
            if (len == rsp.toBytes().length) {
                TLog.v("PT", "Serial Write:$" + rsp.toString() + "<CR>, len="+len);
                if (scb != null) scb.onUsbRequestCompleted(device);
            } else {
                TLog.e("PT", "Serial Write Failed:$" + rsp.toString() + "<CR>, len="+len);
                if (fcb != null) fcb.onUsbRequestFailed(device);
            }
        } catch (IOException e) {
            if (fcb != null) {
                fcb.onUsbRequestFailed(device);
            }
        }
    }
    /**
     * Takes a snapshot of the message bytes when it is queued, so a later send writes exactly
     * those bytes.
     */
    private class QueueItem {
        byte[] data;
        WriteSuccessCallback scb;
        WriteFailCallback fcb;

        QueueItem(BaseRequest req, WriteSuccessCallback scb, WriteFailCallback fcb) {
            this.data = req.toBytes();
            this.scb = scb;
            this.fcb = fcb;
        }

        QueueItem(BaseResponse rsp, WriteSuccessCallback scb, WriteFailCallback fcb) {
            this.data = rsp.toBytes();
            this.scb = scb;
            this.fcb = fcb;
        }
    }

}
