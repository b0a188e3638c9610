/*
 * Runs a tracker file update as an event-driven state machine on its own foreground-priority
 * HandlerThread: every step is a message to mHandler, which checks mState before acting. A full
 * update goes init() → EV_START → getDeviceStatus → getFirmware (asks a firmware service for a
 * file list) → download each file over FTP or HTTP → push (sends a FileTransferStart request
 * through TrackerManager) → EV_FILE_PUSHED, which moves to the next file or to EV_EOU. The
 * three-argument init skips the server steps and pushes bytes from the caller. complete, failed
 * and notRequired each reset the shared list, index and content, return to ST_IDLE and report
 * through the TrackerManager callback.
 */
package com.pt.sdk;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.pt.TLog;
import com.pt.sdk.request.FileTransferStart;
import com.pt.ws.AwsClient;
import com.pt.ws.CHFirmwareMgt;
import com.pt.ws.Firmware;
import com.pt.ws.FirmwareMgt;
import com.pt.ws.FtpClient;
import com.pt.ws.PtError;
import com.pt.ws.TrackerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads tracker firmware files from the server and pushes them to the device
 */
public class TrackerUpdater extends HandlerThread {

    // Constants
    public final static String TAG = "PT";

    // States
    public static final int ST_IDLE = 100;
    public static final int ST_DS_RX= 101;
    public static final int ST_FW_RX = 102;
    public static final int ST_FILE_RX = 103;
    public static final int ST_FILE_PUSH = 104;

    // Events
    public static final int EV_START          = 0; 
    public static final int EV_DS_RCVD        = 1;
    public static final int EV_FW_RCVD        = 2;
    public static final int EV_FILE_RCVD     = 3;
    public static final int EV_FILE_PUSH      = 4;
    public static final int EV_FILE_PUSHED    = 5;
    public static final int EV_CANCEL         = 6;
    public static final int EV_EOU            = 7;
    public static final int EV_TIMEOUT   = 10;
    public static final int EV_UPGRADE_NOT_REQUIRED = 11;
    public static final int EV_ERROR     = 12;

    public static final int NOTI_ID = 1;
    private static final long RFE_WAIT_TO = 15 * 1000;  // ms

    // Attributes
    final TrackerManager mTm;
    protected Handler mHandler = null;
    public int mProgress = 0;

    protected int mState = ST_IDLE;

    ArrayList<Firmware> mFileList = new ArrayList<Firmware>();   // Files listed for upload
    int mFilePos = 0;                           // index pointing to the file being uploaded
    protected byte[] mFileContent = null;       // raw file content to be uploaded

    boolean mIsCanceled = false;    // Already cancelled
    boolean mIsAborted = false;
    BaseResponse mLastStatus = null;
    int mSendleft = 0;
    int mIndex = 0;
    int mSeq = 0;
    int mNseq = 0;

    /**
     * start() runs before getLooper(), because a HandlerThread only has a looper once its thread
     * is running. From then on, all handler code below runs on this thread, one message at a time.
     */
    TrackerUpdater(TrackerManager trackerManager)
    {
        // Create a HandlerThread
        super("UpgradeHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
        this.start();

        TLog.i(TAG, "UHT: Starting ...");
        mTm = trackerManager;

        mProgress = 0;

        mHandler = new Handler(this.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                TLog.v(TAG, "ST:" + mState + ",EV:" + msg.what);
                switch (msg.what) {
                    case EV_START:
                        if (mState == ST_IDLE) {
                            getDeviceStatus();
                        }
                        else {
                            // An event that arrives in the wrong state is reported with code -8,
                            // and failed() returns the machine to ST_IDLE.
                            failed(-8, "Unhandled: " + "State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_DS_RCVD:
                        if (mState == ST_DS_RX) {
                            getFirmware();
                        }
                        else {
                            failed(-8, "Unhandled: " + "State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_FW_RCVD:
                        if(mState == ST_FW_RX) {
                            // The state moves to ST_FILE_RX before downloading, so the
                            // EV_FILE_RCVD that download() posts is accepted. getFirmware only
                            // posts EV_FW_RCVD for a non-empty list.
                            mState = ST_FILE_RX;
                            if(mFilePos < mFileList.size()) {

                                // get 1st file to download from server
                                Firmware file = mFileList.get(mFilePos);
                                // The download runs synchronously on the handler thread, so later
                                // events such as EV_CANCEL wait until the network fetch returns.
                                download(file);
                            }
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: " + "State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_FILE_RCVD:
                        if(mState == ST_FILE_RX) {
                            // The state is set to ST_FILE_PUSH first, so the EV_FILE_PUSHED,
                            // EV_EOU or EV_TIMEOUT that follows is accepted.
                            mState = ST_FILE_PUSH;
                            Firmware f = mFileList.get(mFilePos);
                            push(f, mFileContent);

                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: " + "State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_FILE_PUSH:
                        // There is no state check here: whatever mFileContent holds at that moment
                        // is forwarded to the TrackerManager.
                        trackerManager.pushContent(mFileContent);
                        break;
                    
                    case EV_FILE_PUSHED:
                        if(mState == ST_FILE_PUSH) {
                            // For a two-file list, the first push raises mFilePos to 1 (less than
                            // 2), so the state drops back to ST_FILE_RX and EV_FILE_PUSHED is
                            // posted again; the ST_FILE_RX branch below then downloads file 1.
                            // After the second push mFilePos is 2, so EV_EOU is posted instead.
                            mFilePos++;
                            if (mFilePos < mFileList.size())
                            {
                                mState = ST_FILE_RX;
                                mHandler.sendEmptyMessage(EV_FILE_PUSHED);
                            }
                            else {
                                // mState stays ST_FILE_PUSH here, which is what the EV_EOU case
                                // requires.
                                mHandler.sendEmptyMessage(EV_EOU);
                            }
                        } 
                        else if(mState == ST_FILE_RX)
                        {
                            if(mFilePos < mFileList.size()) {

                                // Try to download file next in the list from server
                                Firmware firmWareFromList = mFileList.get(mFilePos);
                                download(firmWareFromList);
                            }
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: " + "State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_CANCEL:
                        TLog.i(TAG, "UHT: Cancel, State:" + mState);
                        // Cancel is accepted in any state. complete() then skips the "completed"
                        // callback because cancel() has already set mIsCanceled.
                        complete();
                        break;

                    case EV_EOU:
                        if (mState == ST_FILE_PUSH) {
                            TLog.i(TAG, "UHT: EOU");
                            complete();
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: " + "State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_TIMEOUT:
                        if (mState == ST_FILE_PUSH) {
                            // A timeout only fails the update while waiting on a push, with code
                            // 8; in any other state it is ignored.
                            failed(8, "No file ack from device");
                        }
                        break;
                    case EV_UPGRADE_NOT_REQUIRED:
                        if(mState == ST_FW_RX) {
                            notRequired();
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: " + "State: " + mState + ", Event: " + msg.what);
                        }
                        break;
                    default:
                        TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                        break;
                }
            }
        };
    }

    /**
     * Each emit helper reads the device address from the TrackerManager at call time and forwards
     * it to the manager's callback.
     */
    private void emitCompletedNotifications() {
        String address = mTm.getBluetoothDevice().getAddress();
        mTm.getTrackerManagerCallback().onFileUpdateCompleted(address);
    }

    private void emitErrorNotification(Integer errorCode, String errorMsg) {
        String address = mTm.getBluetoothDevice().getAddress();
        mTm.getTrackerManagerCallback().onFileUpdateFailed(address, new TSError(errorCode, errorMsg));
    }

    private void emitNotRequiredNotifications() {
        String address = mTm.getBluetoothDevice().getAddress();
        mTm.getTrackerManagerCallback().onFwUptodate(address);
    }

    private void emitStartedNotifications(String fileName) {
        String address = mTm.getBluetoothDevice().getAddress();

        mTm.getTrackerManagerCallback().onFileUpdateStarted(address, fileName);
    }

    /**
     * The flag is set before posting, so complete() on the handler thread sees it. If the thread
     * is no longer alive, no EV_CANCEL is posted and only the flag changes.
     */
    public void cancel() {
        mIsCanceled = true;
        if( this.isAlive() )
            mHandler.sendEmptyMessage(TrackerUpdater.EV_CANCEL);
        TLog.d(TAG, "UHT: canceled.");
    }

    /**
     * Shares its reset with failed() and notRequired(): the list is cleared and the index zeroed,
     * so the next init starts from an empty list.
     */
    void complete() {
        if (! mIsCanceled) {
            emitCompletedNotifications();
        }

        mState = ST_IDLE;
        mFileList.clear();
        mFilePos = 0;
        mFileContent = null;

        TLog.i(TAG, "UHT: completed.");
    }

    /**
     * Downloads the given firmware file from the server
     *
     * @param file firmware to download
     */
    void download(Firmware file) {
        TLog.i(TAG, "UHT: download: " + file.url);

        PtError error = new PtError();
        String fileName;
        if(file.url.startsWith("ftp"))
        {
            fileName = Uri.parse( file.url ).getLastPathSegment();
            mFileContent = new FtpClient().getFile( file.url, error );
        }
        else
        {
            Uri url = Uri.parse("http://"+file.url);
            if( ! url.isAbsolute())
            {
                // Send failure notification
                failed(6, "Firmware downloaded failed:malformed url");
                return;
            }
            fileName = url.getLastPathSegment();
            mFileContent = new AwsClient().getFile( file.url , error);
        }
        // A null or zero-length result counts as a failed download and is reported with code 6 and
        // the PtError text.
        if( mFileContent == null || mFileContent.length <= 0 )
        {
            // Send failure notification
            failed(6, "Downloaded failed:" + error.toString());
            return;
        }

        // EV_FILE_RCVD is only posted while the thread is still alive, and the "started" callback
        // reports the parsed file name.
        if( this.isAlive() ) {
            emitStartedNotifications(fileName);
            mHandler.sendEmptyMessage(EV_FILE_RCVD);
        }
    }

    /**
     * Provide upload-progress notifications
     *
     * @param device device being updated
     * @param progress current progress
     */
    protected void emitProgressNotifications(BluetoothDevice device, Integer progress) {
        String address = device.getAddress();

        mTm.getTrackerManagerCallback().onFileUpdateProgress(address, progress);
    }

    /**
     * Unlike complete() and notRequired(), this sends its notification even after a cancel.
     */
    void failed(Integer errorCode, String errorMsg) {
        // Send failure notification
        emitErrorNotification(errorCode, errorMsg);

        mState = ST_IDLE;
        mFileList.clear();
        mFilePos = 0;
        mFileContent = null;
        TLog.w(TAG, "UHT: Failed, Error:" + errorCode + ", cause:" + errorMsg);
    }

    /**
     * No request is made to the device here; the state advances straight to EV_DS_RCVD.
     */
    void getDeviceStatus() {

        TLog.i(TAG, "UHT: Get Device Status ");

        mState = ST_DS_RX;
        mHandler.sendEmptyMessage(EV_DS_RCVD);
    }

    void getFirmware() {

        TLog.i(TAG, "UHT: Get Firmware ");
        List<Firmware> fwList;

        mState = ST_FW_RX;

        // mTrackerInfo and its mvi/bvi fields are read directly, so they must be set before an
        // update starts.
        TrackerInfo info = mTm.mTrackerInfo;

        TLog.i(TAG,"Main Version Info:"+info.mvi.text+","+info.mvi.level);
        TLog.i(TAG,"BLE Version Info:"+info.bvi.text+","+info.bvi.level);

        PtError error = new PtError();
        String deviceName = mTm.getBluetoothDevice().getName();
        // Devices whose name begins with "HOS" use CHFirmwareMgt; all others, including devices
        // with no name, use FirmwareMgt keyed by the Bluetooth address.
        if( deviceName != null && deviceName.startsWith( "HOS" ) )
        {
            fwList = CHFirmwareMgt.get(info, error);
        }
        else
        {
            fwList = FirmwareMgt.get(mTm.getBluetoothDevice().getAddress(), info, error);
        }

        // null means the service call failed (code 6), while an empty list means no upgrade is
        // needed.
        if( fwList == null )
        {
            failed(6, error.toString());
            TLog.w(TAG, "PT WS Error: "+error.toString());
            return;
        }

        if( fwList.isEmpty() )
        {
            mHandler.sendEmptyMessage(EV_UPGRADE_NOT_REQUIRED);
            return;
        }

        for(Firmware f : fwList)
        {
            TLog.d( TAG, "Model:"+ f.model+","+f.versionLabel+","+f.versionLevel+","+f.url );
            mFileList.add(f);
        }

        mHandler.sendEmptyMessage(EV_FW_RCVD);
    }

    /**
     * Builds a frame header byte: bit 7 is set at end of transfer,
     * the size is shifted into bit 5 and up, the sequence number is in the low bits.
     *
     * @param eot end of transfer
     * @param size size code
     * @param seq sequence number
     * @return header byte
     */
    byte getFrameHdr(boolean eot, int size, int seq) {
        // For example, eot=true, size=1 and seq=3 give 0x80|0x20|0x03 = 0xA3. The fields are not
        // masked, so they only stay in separate bits when size < 4 and seq < 32.
        return (byte)( (eot?0x80:0) | (size<<5) | (seq) );
    }

    /**
     * Handle upgrade not required
     */
    void notRequired() {

        if (! mIsCanceled) {
            emitNotRequiredNotifications();
        }

        mState = ST_IDLE;
        mFileList.clear();
        mFilePos = 0;
        mFileContent = null;

        TLog.i(TAG, "UHT: Update not required.");
    }

    /**
     * Initiate the firmware
     */
    public void init() {
        // Clears the cancel and abort flags and the counters, then posts EV_START, which is only
        // accepted in ST_IDLE.
        mIsAborted = false;
        mIsCanceled = false;
        mProgress = 0;
        mSendleft = 0;
        mIndex = 0;
        mSeq = 0;
        mNseq = 0;
        mHandler.sendEmptyMessage(EV_START);
        TLog.v(TAG, "Upgrade initiated ...");
    }

    /**
     * Starts pushing the given content to the device as a single file
     */
    public void init(String filename, Long type, byte[] content) {

        mIsAborted = false;
        mIsCanceled = false;
        mProgress = 0;
        mFilePos = 0;    // index of the file to push
        mSendleft = 0;
        mIndex = 0;
        mSeq = 0;
        mNseq = 0;
        // The caller's bytes stand in for a downloaded file, and the state is set straight to
        // ST_FILE_RX so the EV_FILE_RCVD below goes directly to push().
        mFileContent = content;

        Firmware file = new Firmware();
        file.type = type;
        file.url = "/" + filename;

        // The handler reads index 0, so this relies on the list having been emptied by a prior
        // reset. With one file, the first EV_FILE_PUSHED leads to EV_EOU and complete().
        mFileList.add(file);
        mState = ST_FILE_RX;
        mHandler.sendEmptyMessage(EV_FILE_RCVD);
    }

    /**
     * Not supported; always returns null
     */
    public byte[] pull(int type) {
        return null;
    }

    /**
     * Sends the file transfer start request for the given file
     *
     * @param info file to push
     * @param content file content
     */
    public void push(Firmware info, byte[] content) {
        TLog.i(TAG, "UHT: push: " + info.url + " of size: " + content.length);
        TLog.d(TAG, "UHT: push: Thread:" + Thread.currentThread().getName());

        // The transfer name is the last URL segment, the type is sent as a decimal string and the
        // size is the content length. content must be non-null, because its length is read above.
        Uri uri = Uri.parse( "http://" + info.url );
        String fileName = uri.getLastPathSegment();
        int size = content.length;

        // Create FileTrasferStart object
        FileTransferStart req = new FileTransferStart(Long.toString(info.type), fileName, size);

        // Only the start request is sent here; the bytes themselves go to the device later, when
        // EV_FILE_PUSH forwards mFileContent through pushContent.
        mTm.sendRequest(req, null, null);
    }

}
