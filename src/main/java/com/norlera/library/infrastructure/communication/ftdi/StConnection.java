/*
 * Connects to a USB device and runs its firmware update flow: check for an update, download the
 * file, install it and report the result. The connection type is chosen by trying
 * MicroUsbConnection first and FullUsbConnection second. Incoming device messages arrive on a
 * background HandlerThread and fill the shared DeviceInfo with ESN, VIN and firmware version. The
 * update steps depend on each other in order: checking needs an ESN from a ReportMessage,
 * downloadUpdate() uses the URL stored by the check, and startFirmwareUpdate() uses the path
 * stored by the download. Each step reports progress as a numeric status through
 * setLastFirmwareUpdateStatus to the listener.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norlera.library.Commands;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.communication.web.IWebProvider;
import com.norlera.library.infrastructure.communication.web.ScutiWebProvider;
import com.norlera.library.infrastructure.models.CommandMessage;
import com.norlera.library.infrastructure.models.DeviceInfo;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.UpdateCheckRequest;
import com.norlera.library.infrastructure.models.UpdateCheckResponse;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;
import com.norlera.library.infrastructure.models.exceptions.NoEsnException;
import com.norlera.library.tools.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

public class StConnection extends LogMessengerAbstract {
    private static final String TAG = StConnection.class.getSimpleName();

    private static final String UPDATER_THREAD_NAME = "UpdaterThread";


    private IUsbConnection mUsbConnection;
    private IUsbConnection.MessageListener mMessageListener;
    /**
     * Final and created here, so it is never null; closeConnection only clears its fields and
     * keeps the object for the next connection.
     */
    private final DeviceInfo mDeviceInfo = new DeviceInfo();

    /**
     * Created only when a device is found, on a new thread, together with mUsbConnection; it stays
     * null if neither connection type succeeds.
     */
    private StHandlerHandler mStHandler;

    /**
     * Filled by CheckForUpdateAsyncTask when an update is available and read by downloadUpdate();
     * null until then.
     */
    private String mDownloadFileUrl;
    /**
     * Local path stored by DownloadUpdateAsyncTask after a successful download and used by
     * startFirmwareUpdate(); null until then.
     */
    private String mUpdateFileName;

    private int mLastFirmwareUpdateStatus = 0;

    private Context mContext;
    /**
     * Passed to ScutiWebProvider by each web task when that task runs, so setEnvironment affects
     * only tasks started later.
     */
    private int mEnvironment = 2;

    private PreferenceHelper mPreferenceHelper;

    public StConnection(Context ctx, IUsbConnection.MessageListener listener, String eldAppCompany, String eldAppVersion,
                        String imei, boolean fullConnectionOnly, int environment) {

        // getConnection runs last, because getUsbConnection reads mContext and hands the listener
        // to the connection, so both must be set first.
        initialize(ctx);

        mContext = ctx;
        mMessageListener = listener;

        mDeviceInfo.setEldAppCompany(eldAppCompany);
        mDeviceInfo.setEldAppVersion(eldAppVersion);

        mPreferenceHelper = new PreferenceHelper(mContext);

        mEnvironment = environment;

        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);

            mDeviceInfo.setStApiVersion(info.versionName);
            mDeviceInfo.setImei(imei);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package Name not found, " + ctx.getPackageName(), e);
        }

        getConnection(listener, fullConnectionOnly);
    }

    private void downloadUpdate(String fileUrl) {
        // Runs in the background; the outcome is reported only through status codes 9, 7 and 8 and
        // through mUpdateFileName, never returned.
        new DownloadUpdateAsyncTask(this).execute(fileUrl);
    }

    /**
     * Adopts the candidate only if it reports a connected device after initialize. It then starts
     * a fresh UpdaterThread whose looper runs StHandlerHandler, wires the listener and handler,
     * and requests the connection. On false no field is changed.
     */
    private boolean getUsbConnection(IUsbConnection connection, IUsbConnection.MessageListener listener, boolean fullConnectionOnly) {
        connection.initialize(mContext, fullConnectionOnly);
        if (connection.IsDeviceConnected()) {
            HandlerThread updateThread = new HandlerThread(UPDATER_THREAD_NAME);
            updateThread.start();
            mStHandler = new StHandlerHandler(updateThread.getLooper());

            mUsbConnection = connection;

            mUsbConnection.enableLogger(true);
            mUsbConnection.setMessageListener(listener);
            mUsbConnection.setUpdateHandler(mStHandler);
            mUsbConnection.requestConnection();

            return true;
        }

        return false;
    }

    private boolean isDeviceNotConnected() {
        return (mUsbConnection == null || !mUsbConnection.IsDeviceConnected());
    }

    private boolean isInNormalMode() {
        if (mUsbConnection == null) return false;

        boolean isInNormalMode = mUsbConnection.isInNormalMode();
        Log.d(TAG, "isInNormalMode = " + isInNormalMode);

        return isInNormalMode;
    }

    /**
     * The return value is inverted: true means the caller must abort because no device is present,
     * and the listener has already received an exception. In normal mode the go-download command
     * is sent first. In bootloader mode nothing is sent and installation can proceed directly.
     */
    private boolean prepareForInstallation() {
        if (isDeviceNotConnected()) {
            mMessageListener.onException(new Exception("Device not detected."));
            return true;
        }

        if (isInNormalMode()) {
            logMessage(TAG, "In Normal Mode");
            sendCommand(Commands.getGoDownloadCommand());
        } else {
            logMessage(TAG, "In Bootloader Mode");
        }

        return false;
    }

    private void setDeviceInfoEsn(String esn) {
        if (mDeviceInfo != null) mDeviceInfo.setEsn(esn);
    }

    /**
     * Example: for "X_123Y" the matcher finds "_123", substring(1) gives "123" and the version
     * becomes 123. Only the first match is used, and a string without a match leaves the version
     * unchanged.
     */
    private void setDeviceInfoFwVersion(String s) {
        // Firmware version is the three digits following an underscore
        Pattern pattern = Pattern.compile("\\_\\d{3}");
        Matcher matcher = pattern.matcher(s);
        if (matcher.find()) {
            String ver = matcher.group();
            if (mDeviceInfo != null) mDeviceInfo.setCurrentFirmwareVersion(Integer.parseInt(ver.substring(1)));
        }
    }

    private void setDeviceInfoVin(String vin) {
        if (mDeviceInfo != null) mDeviceInfo.setVin(vin);
    }

    /**
     * Called from AsyncTask callbacks on the main thread and from StHandlerHandler on
     * UpdaterThread.
     */
    private void setLastFirmwareUpdateStatus(final int status) {
        mLastFirmwareUpdateStatus = status;

        if (mMessageListener != null) mMessageListener.onFirmwareUpgradeStatusChange(status);

        Log.d(TAG, "Setting last update status to, " + Utilities.getUpdateStatusText(status));
    }

    /**
     * Runs on UpdaterThread. A ReportMessage supplies the ESN and VIN. A CommandMessage's text is
     * parsed for the firmware version and resets the resend counter. Every message is then
     * forwarded to the listener.
     */
    private void stMessageReceived(IStMessage message) {
        if (message instanceof ReportMessage) {
            ReportMessage reportMessage = (ReportMessage) message;

            setDeviceInfoEsn(reportMessage.getDeviceId());
            setDeviceInfoVin(reportMessage.getVin());
        } else if (message instanceof CommandMessage) {
            setDeviceInfoFwVersion(message.toString());
            // The field is copied first, because closeConnection on another thread can set it to
            // null between the check and the call.
            IUsbConnection connection = mUsbConnection;
            if (connection != null) connection.resetResendCommandCount();
        }

        if (mMessageListener != null) mMessageListener.onStatusMessageReceived(message);
    }

    private void startFirmwareUpdate(final String updaterFilename) {
        if (prepareForInstallation()) return;

        // Installation is queued on UpdaterThread rather than run on the caller's thread. The
        // connection is read again inside the runnable because it may be closed before the
        // runnable runs.
        mStHandler.post(new Runnable() {
            @Override
            public void run() {
                IUsbConnection connection = mUsbConnection;
                if (connection != null) connection.updateFirmware(updaterFilename);
            }
        });
    }

    public void checkForUpdate() {
        // The ESN is only filled from a ReportMessage, so no request is sent until the device has
        // reported one.
        if (!TextUtils.isEmpty(mDeviceInfo.getEsn())) {
            new CheckForUpdateAsyncTask(this).execute(mDeviceInfo);
        } else {
            mMessageListener.onException(new NoEsnException());
        }

    }

    public void closeConnection(boolean finalCall) {
        if (mUsbConnection != null) {
            mUsbConnection.closeConnection(finalCall);
            mUsbConnection = null;
        }

        // quitSafely lets UpdaterThread finish messages already due and then stop. mStHandler
        // keeps its dead looper until a later successful connection replaces it.
        if (mStHandler != null) mStHandler.getLooper().quitSafely();

        mDeviceInfo.clear();
    }

    public void downloadUpdate() {
        downloadUpdate(mDownloadFileUrl);
    }

    public void getConnection(IUsbConnection.MessageListener listener, boolean fullConnectionOnly) {
        // A new connection object is built for each attempt. The listener is told of failure only
        // when both types find no device.
        Boolean success = getUsbConnection(new MicroUsbConnection(), listener, fullConnectionOnly);

        if (!success) {
            success = getUsbConnection(new FullUsbConnection(), listener, fullConnectionOnly);

            if (!success) listener.onConnectionFailure();
        }
    }

    public String getEsn() {
        if (mDeviceInfo == null) return "";

        return mDeviceInfo.getEsn();
    }

    public int getLastFirmwareUpdateStatus() {
        return mLastFirmwareUpdateStatus;
    }

    public String getLastSentCommand() {
        if (mUsbConnection != null) return mUsbConnection.getLastSentCommand();

        return null;
    }

    public void sendCommand(String command) {
        if (isDeviceNotConnected()) {
            mMessageListener.onException(new Exception("Device not detected."));
            return;
        }

        // Go-download, VIN= and DATETIME= commands are sent without replacing the remembered last
        // command. For example, after sending "DATETIME=..." getLastSentCommand still returns the
        // previous command. A null command throws here.
        if (!Commands.getGoDownloadCommand().contentEquals(command) &&
                !command.contains("VIN=") && !command.contains("DATETIME=")) {
            mUsbConnection.setLastSentCommand(command);
        }

        mUsbConnection.sendStCommand(command);
    }

    public void sendUpdateResult(int result) {
        // The report is always sent. Only result 2 also stores the current time, which
        // CheckForUpdateAsyncTask includes in the next check request.
        new UpdateResultAsyncTask(this).execute(result);

        if(result == 2) {
            mPreferenceHelper.setLongPreference("last_updated_timestamp", Calendar.getInstance().getTimeInMillis());
        }
    }

    public void setEnvironment(int environment) {
        mEnvironment = environment;
    }

    public void setLastSentCommand(String command) {
        if (mUsbConnection != null) {
            mUsbConnection.setLastSentCommand(command);
        }
    }

    /**
     * Start firmware update with the downloaded update file.
     */
    public void startFirmwareUpdate() {
        // Uses the path from the last successful download; before any download this passes null.
        startFirmwareUpdate(mUpdateFileName);
    }

    /**
     * Start firmware update with firmware file specified.
     */
    public void startFirmwareUpdate(final int updaterResourceId) {
        // Same flow as the file-name overload, but the firmware is identified by a resource id
        // instead of a downloaded file.
        if (prepareForInstallation()) return;

        mStHandler.post(new Runnable() {
            @Override
            public void run() {
                IUsbConnection connection = mUsbConnection;
                if (connection != null) connection.updateFirmware(updaterResourceId);
            }
        });
    }

    public void startReceivingMessages() {
        if (mUsbConnection != null) {
            mUsbConnection.startReceivingMessages();
        }
    }

    public void stopReceivingMessages() {
        if (mUsbConnection != null) {
            mUsbConnection.stopReceivingMessages();
        }
    }

    public void unregisterReceivers() {
        if (mUsbConnection != null) {
            mUsbConnection.unRegisterReceivers();
        }
    }

    /**
     * Posts the update result and then sets status 11 for an HTTP 200 response or 12 otherwise,
     * including when sending threw. The weak reference lets the connection be collected while the
     * request runs.
     */
    private static class UpdateResultAsyncTask extends AsyncTask<Integer, Void, Response> {
        private WeakReference<StConnection> mStConnectionWeakReference;

        UpdateResultAsyncTask(StConnection manager) {
            mStConnectionWeakReference = new WeakReference<>(manager);
        }

        @Override
        protected Response doInBackground(Integer... params) {
            Response response = null;

            String log = "";

            IWebProvider webProvider = new ScutiWebProvider(mStConnectionWeakReference.get().mEnvironment);
            try {
                response = webProvider.sendUpdateResult(params[0], mStConnectionWeakReference.get().mDeviceInfo, log);
            } catch (IOException e) {
                Log.e(TAG, "Error sending update result.  ", e);
            }

            if(response != null) {
                Log.d(TAG, "Update Check Response = " + response.toString());
            }

            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);

            // The status is changed only while both the connection and its listener still exist.
            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null && mStConnectionWeakReference.get().mMessageListener != null) {
                if(response != null && response.code() == 200) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(11);
                } else {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(12);
                }
            }
        }
    }

    /**
     * Sets status 9 before downloading, 7 when the file is saved (storing its path), and 8 on any
     * failure.
     */
    private static class DownloadUpdateAsyncTask extends AsyncTask<String, Void, String> {
        WeakReference<StConnection> mStConnectionWeakReference;

        DownloadUpdateAsyncTask(StConnection manager) {
            mStConnectionWeakReference = new WeakReference<>(manager);
        }

        @Override
        protected String doInBackground(String... params) {
            String fileUrl = params[0];
            IWebProvider webProvider = new ScutiWebProvider(mStConnectionWeakReference.get().mEnvironment);
            String localPath = null;
            try {
                byte[] file = webProvider.downloadUpdateFile(fileUrl);

                if (file != null) {
                    // The file name is the text after the last '/': "a/fw/x_100.bin" gives
                    // "x_100.bin". A URL with no '/' gives lastIndexOf -1, so start 0 keeps the
                    // whole string.
                    int fileNameStart = fileUrl.lastIndexOf('/') + 1;
                    String fileName = fileUrl.substring(fileNameStart);

                    // The file goes to the app's external downloads directory. An existing file
                    // with the same name is overwritten, because FileOutputStream truncates by
                    // default.
                    localPath = mStConnectionWeakReference.get().mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                    File localFile = new File(localPath);
                    if (localFile.exists() || localFile.createNewFile()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(localFile);
                        try {
                            fileOutputStream.write(file);
                        } finally {
                            fileOutputStream.close();
                        }
                    } else {
                        // The file neither existed nor could be created, so the download counts as
                        // failed.
                        localPath = null;
                    }
                } else {
                    // Null bytes are turned into an exception so that the catch block handles them
                    // like any other failure.
                    throw new Exception();
                }

            } catch (Exception e) {
                Log.e(TAG, "Error downloading file.  " + e.getMessage());
                localPath = null;
            }


            return localPath;
        }

        @Override
        protected void onPostExecute(String localFileName) {
            super.onPostExecute(localFileName);

            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                if (localFileName != null) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(7);
                    mStConnectionWeakReference.get().mUpdateFileName = localFileName;
                } else {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(8);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(9);
            }
        }
    }

    /**
     * Sets status 4 before the check. Afterwards it sets 10 when there is no response, 5 with the
     * download URL stored when the response has a non-zero firmware date, and 6 otherwise.
     */
    private static class CheckForUpdateAsyncTask extends AsyncTask<DeviceInfo, Void, UpdateCheckResponse> {
        private WeakReference<StConnection> mStConnectionWeakReference;

        CheckForUpdateAsyncTask(StConnection manager) {
            mStConnectionWeakReference = new WeakReference<>(manager);
        }

        @Override
        protected UpdateCheckResponse doInBackground(DeviceInfo... deviceInfo) {
            DeviceInfo info = deviceInfo[0];
            // Returning null when the connection is gone or the info is null leads to status 10,
            // if the connection still exists by then.
            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null && info != null) {
                IWebProvider webProvider = new ScutiWebProvider(mStConnectionWeakReference.get().mEnvironment);
                // The request carries the stored last-update time, 0 if none was ever saved, along
                // with the current time.
                return webProvider.checkForUpdate(new UpdateCheckRequest(
                        info.getEsn(),
                        info.getImei(),
                        info.getCurrentFirmwareVersion(),
                        mStConnectionWeakReference.get().mPreferenceHelper.getLongPreference("last_updated_timestamp", 0L),
                        info.getVin(),
                        System.currentTimeMillis(),
                        info.getEldAppCompany(),
                        info.getEldAppVersion(),
                        info.getStApiVersion()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(UpdateCheckResponse updateCheckResponse) {
            super.onPostExecute(updateCheckResponse);

            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null && mStConnectionWeakReference.get().mMessageListener != null) {
                if (updateCheckResponse == null) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(10);
                    return;
                }

                if (updateCheckResponse.getFirmwareUpdatedDate() != 0) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(5);
                    mStConnectionWeakReference.get().mDownloadFileUrl = updateCheckResponse.getFirmwareFileUrl();
                } else {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(6);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mStConnectionWeakReference != null && mStConnectionWeakReference.get() != null) {
                mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(4);
            }
        }
    }

    /**
     * An inner class, so it can reach the connection's fields. It runs on UpdaterThread and
     * handles three message codes from the USB connection: 1 for progress, 2 for a status change
     * and 3 for a device message. Any other code is ignored.
     */
    private class StHandlerHandler extends Handler {

        private StHandlerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Missing bundle values fall back to an empty description and 0 percent; a
                    // missing status in case 2 becomes 0.
                    UpdateProgressMessage message = new UpdateProgressMessage(msg.getData().getString("ProgressDescription", ""),
                            msg.getData().getInt("ProgressPercentage", 0));
                    mMessageListener.onFirmwareUpdateProgress(message);
                    break;
                case 2:
                    setLastFirmwareUpdateStatus(msg.getData().getInt("FirmwareUpdateStatus", 0));
                    break;
                case 3:
                    stMessageReceived((IStMessage) msg.getData().getSerializable("StMessage"));
                    break;
            }
        }
    }
}
