/*
 * Talks to the device over a fixed serial port at 115200 baud. Request methods write command
 * frames built by Eldbox_api, and a HandlerThread parses incoming frames and hands each complete
 * one to the registered EldboxCallBack. Call openSerialPort before startListening, because every
 * request method returns false and writes nothing until both have run. The parser is a state
 * machine in which each state is one Handler message that polls the shared buffered stream for up
 * to two seconds, then posts the next state's message. close() stops the thread and nulls the
 * stream, and a poll still running sees the null and leaves.
 */
package com.android.eldbox_api;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.android.eldbox_api.Serial.SerialPort;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class SerialAgent {
    private HandlerThread handlerThread;
    private static final String TAG = "SerialAgent";
    private MyHandler handler;
    /**
     * Message codes for the parser states, in the order a frame's bytes arrive. STOP ends
     * listening, and ERROR drops the partial frame and restarts at WAIT_HEAD.
     */
    private static final int WAIT_HEAD = 1;
    private static final int WAIT_LENGTH = 2;
    private static final int WAIT_CONTENT = 3;
    private static final int WAIT_CRC = 4;
    private static final int WAIT_END = 5;
    private static final int STOP = -2;
    private static final int ERROR = -1;
    /**
     * True between startListening and stopListening, and checked by every request method.
     */
    private boolean startListening = false;
    private EldboxCallBack mEldboxCallBack;
    /**
     * Volatile because close() nulls it from the caller's thread while the parser thread reads it.
     * The parser copies it to a local on each poll and treats null as a signal to stop.
     */
    private volatile BufferedInputStream bufferedInputStream;
    /**
     * Static, so all SerialAgent instances share one port, and opening from any instance closes
     * the port the others use.
     */
    private static SerialPort serialPort;
    /**
     * Frame being assembled: 0x55, 0xFA, length byte, content, crc byte, end byte. A new array is
     * allocated at each WAIT_LENGTH, so an array already passed to the callback is never
     * overwritten by later frames.
     */
    private byte[] data;

    /**
     * Stops the parser first, then closes the stream and the port. When no port is open it only
     * stops the parser.
     */
    public void close() {
        stopListening();
        if (serialPort != null) {
            try {
                bufferedInputStream.close();
                bufferedInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            serialPort.close();
            serialPort = null;

        }
    }

    /**
     * Closes any port already open, from any instance, before opening a new one, and returns this
     * so startListening can be chained.
     */
    public SerialAgent openSerialPort() throws IOException {
        File mDevice = new File("/dev/ttyHSL1");
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        serialPort = new SerialPort(mDevice, 115200, 0);
        // The parser reads through this wrapper and polls it with available() so that it never
        // blocks on read.
        bufferedInputStream = new BufferedInputStream(serialPort.getInputStream());
        return this;
    }

    /**
     * Formats bytes for debug logs as unpadded lowercase hex, each followed by a space; {0x05,
     * 0xFA} gives "5 fa ". ByteArrayInputStream.read returns 0 to 255, so negative bytes print as
     * two digits.
     */
    public String readByte(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        while (inputStream.available() > 0) {
            stringBuilder.append(Integer.toHexString(inputStream.read()));
            stringBuilder.append(" ");
        }

        return stringBuilder.toString();
    }

    /**
     * Request All type data
     *
     * @param address Data start address
     * @return operation status
     * @throws IOException SerialPort error
     */
    @Deprecated
    public boolean requestDataSync(int address) throws IOException {
        if (startListening && serialPort != null) {
            writeData(Eldbox_api.requestDataSyncByAddr(address));
            return true;
        }
        return false;
    }

    /**
     * Request All type data by time interval
     *
     * @param startTime start time of the requested data
     * @param count     number of requested blocks
     * @return operation status
     * @throws Exception SerialPort error
     */
    public boolean requestDataSync(int startTime, int count) throws
            Exception {
        if (startListening && serialPort != null) {
            writeData(Eldbox_api.requestDataSync(startTime, count));
            return true;
        }
        return false;
    }

    /**
     * Request Eldbox Delay Sleep Time
     *
     * @return operation status
     * @throws IOException SerialPort error
     */
    public boolean requestSleepDelay() throws IOException {
        if (startListening && serialPort != null) {
            writeData(Eldbox_api.requestSleepDelay());
            return true;
        }
        return false;
    }

    /**
     * Request Time Sync
     *
     * @param time system local time
     * @return operation status
     * @throws IOException SerialPort error
     */
    public boolean requestTimeSync(long time) throws IOException {
        if (startListening && serialPort != null) {
            writeData(Eldbox_api.requestTimeSync(time));
            return true;
        }
        return false;
    }

    /**
     * Request Version information
     *
     * @return operation status
     * @throws IOException SerialPort error
     */
    public boolean requestVersion() throws IOException {
        if (startListening && serialPort != null) {
            writeData(Eldbox_api.requestDeviceVersion());
            return true;
        }
        return false;
    }

    /**
     * Set Eldbox Delay Sleep Time
     *
     * @param interval delay value, between 1 and 100
     * @return operation status
     * @throws IOException SerialPort error
     */
    public boolean setSleepDelay(int interval) throws IOException {
        if (startListening && serialPort != null) {
            // The range is inclusive: 1 and 100 are sent, while 0 or 101 return false without
            // writing anything.
            if (interval < 1) {
                return false;
            }
            if (interval > 100) {
                return false;
            }

            writeData(Eldbox_api.setSleepDelay(interval));
            return true;
        }
        return false;
    }

    /**
     * Set Storage Mode
     *
     * @param loop true is Circular storage
     * @return operation status
     * @throws IOException SerialPort error
     */
    @Deprecated
    public boolean setStorageMode(boolean loop) throws IOException {
        if (startListening && serialPort != null) {
            writeData(Eldbox_api.setStorageMode(loop));
            return true;
        }
        return false;
    }

    /**
     * Can be set or replaced at any time, because the parser reads it only when a frame completes.
     * With no callback set, completed frames are dropped after optional debug logging.
     */
    public void setmEldboxCallBack(EldboxCallBack mEldboxCallBack) {
        this.mEldboxCallBack = mEldboxCallBack;
    }

    /**
     * Throws while a thread is running. stopListening clears the thread, so listening can be
     * started again after it.
     */
    public void startListening() throws Exception {
        if (handlerThread != null) {
            throw new Exception("already started");
        }
        startListening = true;

        handlerThread = new HandlerThread("serial-agent");
        handlerThread.start();
        handler = new MyHandler(handlerThread.getLooper());
        handler.sendEmptyMessage(WAIT_HEAD);


    }

    /**
     * Returns at once when not started. quit() lets the message being handled finish, so a poll in
     * progress may run for up to two more seconds, and queued messages are discarded.
     */
    public void stopListening() {
        if (handlerThread == null || handler == null)
            return;
        handler = null;
        handlerThread.quit();
        handlerThread = null;
        startListening = false;
    }

    /**
     * Writes the bytes unchanged. With no open port it writes nothing and gives no sign, and write
     * errors propagate as IOException.
     */
    public void writeData(byte[] bytes) throws IOException {
        if (BleService.Debug)
            Log.i("SerialAgent", "send   " + readByte(bytes));
        if (serialPort != null)
            serialPort.getOutputStream().write(bytes);
    }


    /**
     * Reads frames of the form 0x55 0xFA, length, content, crc, 0xEE,
     * one state per message; each state gives up after 2 seconds without data.
     */
    class MyHandler extends Handler {
        /**
         * Set by resetReadStatus. Each state clears it on entry because a runnable posted by an
         * earlier state and not removed may already have fired between messages.
         */
        private boolean timeOut = false;
        /**
         * Uptime at which the current state gives up. The loop holds this looper thread, so
         * resetReadStatus cannot run while it spins, and this deadline is what actually ends a
         * wait.
         */
        private long deadline;
        Runnable resetReadStatus = new Runnable() {
            @Override
            public void run() {
                timeOut = true;
            }
        };

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAIT_HEAD:
                    timeOut = false;
                    // Per-message flag. A 0x55 followed by 0xFA starts a frame, and repeated 0x55
                    // bytes before the 0xFA are accepted, so 55 55 FA also matches.
                    boolean gotHead = false;
                    postDelayed(resetReadStatus, 2000);
                    deadline = SystemClock.uptimeMillis() + 2000;
                    // Polls available() instead of blocking on read(), so the deadline and a
                    // nulled stream are checked between bytes.
                    while (!timeOut && SystemClock.uptimeMillis() < deadline) {
                        byte[] buffer = new byte[1];
                        BufferedInputStream in = bufferedInputStream;
                        if (in == null) {
                            removeCallbacks(resetReadStatus);
                            sendEmptyMessage(STOP);
                            return;
                        }
                        try {
                            if (in.available() > 0) {
                                in.read(buffer);
                                if (buffer[0] == 0x55) {
                                    gotHead = true;
                                    continue;
                                }
                                if (gotHead && buffer[0] == (byte) 0xfa) {
                                    removeCallbacks(resetReadStatus);
                                    sendEmptyMessage(WAIT_LENGTH);
                                    return;
                                } else {
                                    // Any other byte, or 0xFA with no 0x55 before it, is consumed,
                                    // and the search restarts in a new message.
                                    sendEmptyMessage(WAIT_HEAD);
                                    return;
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            removeCallbacks(resetReadStatus);
                            sendEmptyMessage(ERROR);
                            return;
                        }

                    }

                    // No header within two seconds, so the search loops, which keeps the parser
                    // running indefinitely while the line is idle.
                    sendEmptyMessage(WAIT_HEAD);
                    break;

                case WAIT_LENGTH:
                    timeOut = false;
                    byte[] buffer1 = new byte[1];
                    postDelayed(resetReadStatus, 2000);
                    deadline = SystemClock.uptimeMillis() + 2000;
                    while (!timeOut && SystemClock.uptimeMillis() < deadline) {
                        BufferedInputStream in = bufferedInputStream;
                        if (in == null) {
                            removeCallbacks(resetReadStatus);
                            sendEmptyMessage(STOP);
                            return;
                        }
                        try {
                            if (in.available() > 0) {
                                in.read(buffer1);
                                // The length byte is read unsigned, giving 0 to 255 content bytes,
                                // plus 3 header bytes and 2 trailing bytes. Length 4 gives 9
                                // bytes: content at 3..6, crc at 7, end marker at 8.
                                data = new byte[3 + (buffer1[0] & 0xFF) + 2];
                                data[0] = 0x55;
                                data[1] = (byte) 0xfa;
                                data[2] = buffer1[0];
                                removeCallbacks(resetReadStatus);
                                sendEmptyMessage(WAIT_CONTENT);
                                return;

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendEmptyMessage(ERROR);
                            removeCallbacks(resetReadStatus);
                            return;
                        }
                    }

                    sendEmptyMessage(WAIT_HEAD);
                    break;

                case WAIT_CONTENT: {
                    timeOut = false;
                    int length = data[2] & 0xFF;
                    byte[] buffer = new byte[length];

                    // Length 0 passes the check at once, since available() >= 0 always holds, and
                    // the copy moves nothing.
                    long delay = length;
                    postDelayed(resetReadStatus, 2000);
                    deadline = SystemClock.uptimeMillis() + 2000;
                    while (!timeOut && SystemClock.uptimeMillis() < deadline) {
                        BufferedInputStream in = bufferedInputStream;
                        if (in == null) {
                            removeCallbacks(resetReadStatus);
                            sendEmptyMessage(STOP);
                            return;
                        }
                        try {
                            // Waits until the whole content is buffered, then takes it with a
                            // single read. If it is not all there within two seconds, the frame is
                            // abandoned and the buffered bytes are left for the header search.
                            if (in.available() >= delay) {
                                in.read(buffer);
                                System.arraycopy(buffer, 0, data, 3, length);
                                removeCallbacks(resetReadStatus);
                                sendEmptyMessage(WAIT_CRC);
                                return;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            sendEmptyMessage(ERROR);
                            removeCallbacks(resetReadStatus);
                            return;
                        }
                    }
                    sendEmptyMessage(WAIT_HEAD);
                    break;
                }

                case WAIT_CRC: {
                    timeOut = false;

                    byte[] buffer = new byte[1];
                    postDelayed(resetReadStatus, 2000);
                    deadline = SystemClock.uptimeMillis() + 2000;
                    while (!timeOut && SystemClock.uptimeMillis() < deadline) {
                        BufferedInputStream in = bufferedInputStream;
                        if (in == null) {
                            removeCallbacks(resetReadStatus);
                            sendEmptyMessage(STOP);
                            return;
                        }
                        try {
                            if (in.available() > 0) {
                                in.read(buffer);
                                // Stored as received in the second-to-last slot, and no comparison
                                // against the content is made here.
                                data[data.length - 2] = buffer[0];
                                removeCallbacks(resetReadStatus);
                                sendEmptyMessage(WAIT_END);
                                return;
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                            sendEmptyMessage(ERROR);
                            removeCallbacks(resetReadStatus);
                            return;
                        }
                    }

                    sendEmptyMessage(WAIT_HEAD);
                    break;
                }
                case WAIT_END: {
                    timeOut = false;
                    byte[] buffer = new byte[1];
                    postDelayed(resetReadStatus, 2000);
                    deadline = SystemClock.uptimeMillis() + 2000;
                    while (!timeOut && SystemClock.uptimeMillis() < deadline) {
                        BufferedInputStream in = bufferedInputStream;
                        if (in == null) {
                            removeCallbacks(resetReadStatus);
                            sendEmptyMessage(STOP);
                            return;
                        }
                        try {
                            if (in.available() > 0) {
                                in.read(buffer);
                                // -18 is 0xEE as a signed byte, the end marker, and only frames
                                // ending in it reach the callback.
                                if (buffer[0] == -18) {
                                    data[data.length - 1] = buffer[0];
                                    if (BleService.Debug)
                                        Log.i(TAG, "receive   " + readByte(data));
                                    if (mEldboxCallBack != null) {
                                        // Runs on the parser thread, so reading pauses until the
                                        // callback returns.
                                        mEldboxCallBack.onReceiveData(data);
                                    }
                                    removeCallbacks(resetReadStatus);

                                    sendEmptyMessage(WAIT_HEAD);
                                    return;

                                } else {
                                    // Wrong end marker, so the whole frame is discarded.
                                    removeCallbacks(resetReadStatus);
                                    sendEmptyMessage(WAIT_HEAD);
                                    return;
                                }
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                            sendEmptyMessage(ERROR);
                            removeCallbacks(resetReadStatus);
                            return;
                        }
                    }
                    sendEmptyMessage(WAIT_HEAD);
                    break;
                }

                case STOP:
                    // Posted when close() has nulled the stream, and quits this thread from within
                    // its own message.
                    stopListening();
                    break;

                case ERROR:
                    // An I/O error drops the partial frame and the parser keeps running from the
                    // header search.
                    data = null;
                    sendEmptyMessage(WAIT_HEAD);
                    break;


            }
        }
    }
}
