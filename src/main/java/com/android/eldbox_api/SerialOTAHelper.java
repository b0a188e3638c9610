/*
 * Pushes an update file to the device over a SerialAgent in three steps (request, send, verify),
 * driven by acknowledgement calls and Timer timeouts. After initialize succeeds, startOTA opens
 * the file and repeats a file-size request every second until sendOTAData(false) is called or the
 * retries run out. Each sendOTAData(false) sends the next block of up to 16 bytes and reports
 * progress, and a SendTask resends that block every second until the next call. When the file is
 * used up, a completion frame is sent, and checkOTAFileSuccess or checkOTAFileFailed must arrive
 * within ten seconds. Failures reported to the callback carry one of the three public codes.
 */
package com.android.eldbox_api;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SerialOTAHelper {

    public static final int REQUEST_DEVICE_OTA_FAILED = 101;
    public static final int DEVICE_CHECK_OTA_FILE_FAILED = 102;
    public static final int SEND_DATA_TO_DEVICE_FAILED = 100;
    /**
     * Double-checked lazy singleton. The field is volatile so a thread that skips the lock sees a
     * fully built instance.
     */
    private static volatile SerialOTAHelper singleton;
    private File file;
    private SerialAgent serialAgent;
    private EldboxOTACallBack mEldboxOTACallBack;
    private Timer sendTimer, requestTimer, checkTimer;
    private FileInputStream fileInputStream;
    private BufferedInputStream bufferedInputStream;
    /**
     * Result of the last readData: the count of bytes read, -1 when none were available, or -2 on
     * an I/O error.
     */
    private long sendStatus;
    private long fileSize;
    private long sendSize;
    /**
     * Last block read, kept so that a timeout can resend it unchanged.
     */
    private byte[] currentData;
    private String address;
    /**
     * reSendCount counts resends of the current block, and requestCount counts repeats of the
     * file-size request.
     */
    private int reSendCount = 0, requestCount = 0;
    boolean initialized = false;
    boolean startOTA = false;

    private SerialOTAHelper() {

    }

    public static SerialOTAHelper getInstance() {
        if (singleton == null) {
            synchronized (SerialOTAHelper.class) {
                if (singleton == null) {
                    singleton = new SerialOTAHelper();
                }
            }
        }
        return singleton;
    }


    private String readByte(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        while (inputStream.available() > 0) {
            stringBuilder.append(Integer.toHexString(inputStream.read()));
            stringBuilder.append(" ");
        }

        return stringBuilder.toString();
    }

    /**
     * Returns up to length bytes, fewer near the end. With 40 bytes left and length 16 it reads
     * 16, 16, then 8, and the next call finds nothing available and returns null with sendStatus
     * -1.
     */
    private byte[] readData(int length) {
        int availableLength;
        byte[] data = new byte[length];
        try {
            if (bufferedInputStream.available() == 0) {
                sendStatus = -1;
                return null;
            }

            availableLength = data.length > bufferedInputStream.available() ? bufferedInputStream.available() : length;
            data = new byte[availableLength];
            sendStatus = bufferedInputStream.read(data);
            if (sendSize != fileSize)
                sendSize = sendSize + sendStatus;
        } catch (IOException e) {
            e.printStackTrace();
            sendStatus = -2;
            return null;
        }

        return data;
    }

    /**
     * Resets the counters and calls onReadyOTA before opening the file, then starts the size
     * request.
     */
    private void readyOTA() {

        fileSize = file.length();
        sendSize = 0;
        sendStatus = 0;
        requestCount = 0;

        mEldboxOTACallBack.onReadyOTA();

        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            startOTA = false;
            mEldboxOTACallBack.onOTAStop(REQUEST_DEVICE_OTA_FAILED);
            return;
        }
        requestOTA();

    }

    /**
     * Cancelling first keeps only one RequestTask pending. A write failure is only logged, so the
     * retry timer still runs.
     */
    private void requestOTA() {
        if (requestTimer != null)
            requestTimer.cancel();
        try {
            serialAgent.writeData(Eldbox_api.sendOTAFileSize(fileSize));
        } catch (IOException e) {
            e.printStackTrace();
        }
        requestTimer = new Timer();
        requestTimer.schedule(new RequestTask(), 1000);
    }

    private class RequestTask extends TimerTask {

        @Override
        public void run() {
            // requestCount starts at 0, so the size frame goes out 12 times, once a second, and
            // failure is reported about 12 seconds after startOTA unless something cancels the
            // timer.
            if (requestCount > 10) {
                requestTimer.cancel();
                startOTA = false;
                mEldboxOTACallBack.onOTAStop(REQUEST_DEVICE_OTA_FAILED);
                OTAStop();
                return;
            }
            requestCount++;
            requestOTA();
        }
    }

    private class CheckTask extends TimerTask {

        @Override
        public void run() {
            checkTimer.cancel();
            mEldboxOTACallBack.onOTAStop(DEVICE_CHECK_OTA_FILE_FAILED);
            OTAStop();
        }
    }

    private class SendTask extends TimerTask {
        /**
         * Captures the timer that is current when the task is built. If sendOTAData has since
         * replaced or cleared it, the task does nothing, so a stale timeout cannot resend after
         * the next block has started.
         */
        private final Timer timer = sendTimer;

        @Override
        public void run() {
            synchronized (SerialOTAHelper.this) {
                if (timer == sendTimer)
                    sendOTAData(true);
            }
        }
    }

    private void OTAFinish() {
        mEldboxOTACallBack.onOTAFinish();
        startOTA = false;
        OTACancel();
    }

    private void OTAStop() {
        startOTA = false;
        OTACancel();
    }


    private void OTACancel() {
        try {
            bufferedInputStream.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setSerialAgent(SerialAgent serialAgent) {
        this.serialAgent = serialAgent;
    }

    /**
     * The fields are assigned before the checks, so they keep the given values even when false is
     * returned.
     */
    public boolean initialize(SerialAgent serialAgent, File file, EldboxOTACallBack eldboxOTACallBack) {
        this.serialAgent = serialAgent;
        this.file = file;
        this.mEldboxOTACallBack = eldboxOTACallBack;
        if (this.serialAgent == null)
            return false;
        if (this.file == null)
            return false;
        if (!this.file.canRead())
            return false;
        if (this.mEldboxOTACallBack == null)
            return false;
        initialized = true;
        return true;
    }

    public void startOTA() {
        startOTA = true;
        requestCount = 0;
        readyOTA();
    }

    void requestOTAFailed() {
        try {
            requestTimer.cancel();
        } catch (Exception e) {

        }
        mEldboxOTACallBack.onOTAStop(REQUEST_DEVICE_OTA_FAILED);
        OTAStop();
    }

    /**
     * Synchronized with SendTask. resend true is the timeout path and repeats currentData, while
     * false moves to the next block and also ends the size-request retries.
     */
    synchronized void sendOTAData(boolean resend) {
        try {
            // Wrapped because sendTimer is null before the first block. Calling cancel() from the
            // timer's own running task is allowed.
            sendTimer.cancel();
        } catch (Exception e) {

        }
        sendTimer = null;
        if (resend) {
            // A block is sent once and resent up to 10 times, and the next timeout, about 11
            // seconds after the first send, fails the update.
            if (reSendCount >= 10 || currentData == null) {
                mEldboxOTACallBack.onOTAStop(SEND_DATA_TO_DEVICE_FAILED);
                OTAStop();
            } else {
                try {
                    reSendCount++;
                    serialAgent.writeData(Eldbox_api.sendOTABYTE(currentData, currentData.length));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sendTimer = new Timer();
                sendTimer.schedule(new SendTask(), 1000);
            }
        } else {
            try {
                requestTimer.cancel();
            } catch (Exception e) {

            }
            currentData = readData(16);
            if (sendStatus == -2) {
                mEldboxOTACallBack.onOTAStop(SEND_DATA_TO_DEVICE_FAILED);
                OTAStop();
                return;
            }
            reSendCount = 0;
            startOTA = true;

            // No bytes were available, so the completion frame is sent and the device has ten
            // seconds to report a check result.
            if (sendStatus == -1) {
                try {
                    serialAgent.writeData(Eldbox_api.OTAFileSendComplete);
                    checkTimer = new Timer();
                    checkTimer.schedule(new CheckTask(), 10000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Progress after this block, truncated: 16 of 40 bytes gives 40.
                int progress = (int) (((float) sendSize / (float) fileSize) * 100);
                try {
                    serialAgent.writeData(Eldbox_api.sendOTABYTE(currentData, currentData.length));
                    mEldboxOTACallBack.onOTA(progress);
                    sendTimer = new Timer();
                    sendTimer.schedule(new SendTask(), 1000);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write still arms the resend timer, so the same block is tried
                    // again.
                    sendTimer = new Timer();
                    sendTimer.schedule(new SendTask(), 1000);
                }

            }

        }

    }

    /**
     * Ends the update successfully: the check timeout is cancelled, onOTAFinish fires and the file
     * streams are closed.
     */
    void checkOTAFileSuccess() {
        try {
            checkTimer.cancel();
        } catch (Exception e) {

        }
        OTAFinish();
    }

    void checkOTAFileFailed() {
        try {
            checkTimer.cancel();
        } catch (Exception e) {

        }
        mEldboxOTACallBack.onOTAStop(DEVICE_CHECK_OTA_FILE_FAILED);
        OTAStop();
    }
}
