/*
 * Drives a firmware upload over the BLE link as a timer-driven, stop-and-wait exchange. One shared
 * instance is set up by initialize and started by startOTA, which sends the file size and repeats
 * that request every second until it is cancelled or its retries run out. Each sendOTAData(false)
 * reads the next 16 bytes, sends them, reports progress and arms a one-second timer whose expiry
 * resends the same chunk. At end of file a completion message goes out and a ten-second timer
 * waits for checkOTAFileSuccess or checkOTAFileFailed. Every failure path reports an error code
 * through onOTAStop and closes the file streams.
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

public class BleOTAHelper {
    /** Error **/
    public static final int REQUEST_DEVICE_OTA_FAILED = 101;
    public static final int DEVICE_CHECK_OTA_FILE_FAILED = 102;
    public static final int SEND_DATA_TO_DEVICE_FAILED = 100;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static BleOTAHelper singleton = null;

    private BleService bleService;
    private String address;
    private File file;  //OTAFile
    private FileInputStream fileInputStream;
    private BufferedInputStream bufferedInputStream;
    private EldboxOTACallBack mEldboxOTACallBack;  //OTA状态回调
    private Timer sendTimer;                //发送数据
    private Timer requestTimer;             //请求OTA失败
    private Timer checkTimer;               //OTA升级失败

    private long fileSize;  //文件大小
    /**
     * sendSize counts bytes already read from the file, including the chunk in flight; sendStatus
     * holds the size of the last read, or -1 once the stream is exhausted.
     */
    private long sendSize;  //已经（正在）发送的大小
    private long sendStatus;//发送状态

    /**
     * Kept so a timeout can resend the same chunk unchanged; reSendCount is zeroed each time a new
     * chunk is read.
     */
    private byte[] currentData; //当前要发送的数据
    private int reSendCount = 0;//重试次数
    private int requestCount = 0;//请求次数

    boolean initialized = false; // 是否初始化
    boolean startOTA = false;    // 判断启动OTA

    private BleOTAHelper() {
    }

    public static BleOTAHelper getInstance() {
        if (singleton == null) {
            synchronized (BleOTAHelper.class) {
                if (singleton == null) {
                    singleton = new BleOTAHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * 初始化
     *
     * @param bleService        BleService
     * @param file              OTAFile
     * @param eldboxOTACallBack EldboxOTACallBack
     * @return 初始化是否成功
     */
    public boolean initialize(BleService bleService, File file, EldboxOTACallBack eldboxOTACallBack) {
        // The fields are assigned before the checks, so a failed call still replaces the previous
        // service, file and callback; only a call passing all four checks sets initialized.
        this.bleService = bleService;
        this.file = file;
        this.mEldboxOTACallBack = eldboxOTACallBack;
        if (bleService == null)
            return false;
        if (file == null)
            return false;
        if (!file.canRead())
            return false;
        if (eldboxOTACallBack == null)
            return false;
        initialized = true;
        return true;
    }

    public void startOTA() {
        startOTA = true;
        requestCount = 0;
        readyOTA();
    }

    private void readyOTA() {
        fileSize = file.length();
        sendSize = 0;
        sendStatus = 0;
        requestCount = 0;
        mEldboxOTACallBack.onReadyOTA();
        // The streams are opened before the size request goes out, and sendOTAData(false) is
        // their first reader; if the file cannot be opened the update stops with an error.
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

    private void requestOTA() {
        bleService.sendMessage(Eldbox_api.sendOTAFileSize(fileSize));
        requestTimer = new Timer();
        requestTimer.schedule(new RequestTask(), 1000);
    }

    void requestOTAFailed() {
        try {
            requestTimer.cancel();
        } catch (Exception ignored) {
        }
        mEldboxOTACallBack.onOTAStop(REQUEST_DEVICE_OTA_FAILED);
        OTAStop();
    }

    synchronized void sendOTAData(boolean reSend) {
        try {
            sendTimer.cancel();
            sendTimer = null;
        } catch (Exception ignored) {
        }
        // reSend is true only when SendTask fires, meaning a second passed without a new call: the
        // chunk is resent up to 10 times (reSendCount 0 to 9), and the eleventh timeout reports
        // SEND_DATA_TO_DEVICE_FAILED.
        if (reSend) {
            if (reSendCount < 10) {
                if (currentData != null) {
                    bleService.sendMessage(Eldbox_api.sendOTABYTE(currentData, currentData.length));
                    reSendCount++;
                } else {
                    mEldboxOTACallBack.onOTAStop(SEND_DATA_TO_DEVICE_FAILED);
                    OTAStop();
                }
            } else {
                mEldboxOTACallBack.onOTAStop(SEND_DATA_TO_DEVICE_FAILED);
                OTAStop();
            }
        } else {
            try {
                requestTimer.cancel();
            } catch (Exception ignored) {
            }
            byte[] data = readData(16);
            currentData = data;
            reSendCount = 0;
            startOTA = true;
            // End of file: returning here arms no resend timer, and CheckTask fires after ten
            // seconds unless a check result cancels it first.
            if (sendStatus == -1) {
                bleService.sendMessage(Eldbox_api.OTAFileSendComplete);
                checkTimer = new Timer();
                checkTimer.schedule(new CheckTask(), 10000);
                return;
            } else {
                // sendSize already includes the chunk just read, so 480 of 1600 bytes gives
                // (int)(0.3 * 100) = 30. An empty file reaches the end-of-file branch on its first
                // read, so this division never sees fileSize 0.
                int process = (int) ((float) sendSize / fileSize * 100);
                bleService.sendMessage(Eldbox_api.sendOTABYTE(data, data.length));
                mEldboxOTACallBack.onOTA(process);
            }
        }
        // Acknowledgement timeout for both branches: unless the next sendOTAData call cancels it,
        // SendTask resends currentData.
        sendTimer = new Timer();
        sendTimer.schedule(new SendTask(), 1000);
    }

    void checkOTAFileSuccess() {
        try {
            checkTimer.cancel();
        } catch (Exception ignored) {
        }
        OTAFinish();
    }

    void checkOTAFileFailed() {
        try {
            checkTimer.cancel();
        } catch (Exception ignored) {
        }
        mEldboxOTACallBack.onOTAStop(DEVICE_CHECK_OTA_FILE_FAILED);
        OTAStop();
    }

    void checkDataFailed() {
    }

    /**
     * OTAFinish and OTAStop both clear startOTA and close the streams; only OTAFinish reports
     * success, while OTAStop callers report their own error code first.
     */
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

    //发送数据任务
    private class SendTask extends TimerTask {
        private final Timer timer = sendTimer;

        @Override
        public void run() {
            synchronized (BleOTAHelper.this) {
                if (timer == sendTimer) {
                    sendOTAData(true);
                }
            }
        }
    }

    //设备请求OTA重试
    private class RequestTask extends TimerTask {
        @Override
        public void run() {
            requestTimer.cancel();
            // requestCount starts at 0 and counts retries. The fire that finds 11 stops, so the
            // size message is sent 12 times, about a second apart, before
            // REQUEST_DEVICE_OTA_FAILED.
            if (requestCount > 10) {
                startOTA = false;
                mEldboxOTACallBack.onOTAStop(REQUEST_DEVICE_OTA_FAILED);
                OTAStop();
            } else {
                requestCount++;
                requestOTA();
            }
        }
    }

    //检查OTA任务
    private class CheckTask extends TimerTask {
        @Override
        public void run() {
            checkTimer.cancel();
            mEldboxOTACallBack.onOTAStop(DEVICE_CHECK_OTA_FILE_FAILED);
            OTAStop();
        }
    }

    /**
     * @param size 读多少
     * @return 读到的数据
     */
    private byte[] readData(int size) {
        byte[] data = new byte[size];
        try {
            // For a file-backed stream available() counts the bytes left. With a 40-byte file the
            // calls return 16, 16 and 8 bytes, and the fourth sets sendStatus to -1 and returns
            // null.
            if (bufferedInputStream.available() == 0) {
                sendStatus = -1;
                return null;
            } else {
                int s = size > bufferedInputStream.available() ? bufferedInputStream.available() : size;
                data = new byte[s];
                sendStatus = bufferedInputStream.read(data);
                if (sendSize != fileSize)
                    sendSize += sendStatus;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Writes each byte as unpadded lowercase hex plus a space; read() yields 0 to 255, so {0x05,
     * (byte) 0xAB} becomes "5 ab ".
     */
    public String readByte(byte[] b) {
        StringBuilder d = new StringBuilder();
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        while (in.available() > 0) {
            d.append(Integer.toHexString(in.read())).append(" ");
        }
        return d.toString();
    }

}
