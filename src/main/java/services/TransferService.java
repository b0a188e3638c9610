/*
 * Started service that moves queued transfers between the device and the server about once a
 * minute. Each tick of a 60-second Handler loop may start two worker threads, one for downloads
 * and one for uploads, each guarded by its own static flag so one of each runs at a time. The
 * public transferServiceTime holds work back while it counts down. Within a batch, response code 1
 * is processed, 2 logs the transfer's driver out, and any other code stops the batch. Logout then
 * sends the user to either PrincipalActivity or LoginActivity.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import dataAccess.WebServiceControl;

import java.util.List;

import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class TransferService extends Service {

    /**
     * Counts ticks to wait. It is decremented before the checks, so a value of 3 becomes 2, then
     * 1, then 0, and transfers start on the third tick.
     */
    public static int transferServiceTime = 0;
    private static String TAG = TransferService.class.getSimpleName();
    private static boolean isRunning = false;
    private static boolean isSendingData = false;
    private static boolean isDownloadingData = false;
    public static int countTransferFail = -1;
    private Handler handler;

    public TransferService() {
        // Required empty public constructor
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // Decrementing first means the tick that reaches zero also starts the work.
            if (transferServiceTime > 0) {
                transferServiceTime--;
            }

            try {
                // Download and upload use separate flags, so one can start while the other is
                // still running.
                if (!isDownloadingData) {
                    if (transferServiceTime == 0) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadData();
                            }
                        });
                        thread.start();
                    }
                }
            } catch (Exception e) {
                isDownloadingData = false;

                Utils.CreateLogFile(TAG + ".mRunnable.run DownloadingData: " + e.getMessage());
            }

            try {
                if (!isSendingData) {
                    if (transferServiceTime == 0) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendData();
                            }
                        });
                        thread.start();
                    }
                }
            } catch (Exception e) {
                isSendingData = false;

                Utils.CreateLogFile(TAG + ".mRunnable.run: sendData" + e.getMessage());
            }

            // Re-posted every tick whether or not work was started; only onDestroy removes it.
            handler.postDelayed(mRunnable, 60 * 1000);
        }
    };

    public static boolean isRunning() {
        return isRunning;
    }

    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public static boolean isIsDownloadingData() {
        return isDownloadingData;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            startService();
        } catch (Exception ignored) {

        }

        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        isRunning = false;
        isSendingData = false;
        // Clearing the countdown means a restarted service transfers on its first tick.
        transferServiceTime = 0;
        countTransferFail = 0;
        super.onDestroy();
    }

    private void startService() {
        try {
            // While isRunning is true further start commands do nothing, so only one loop runs.
            if (!isRunning) {
                isRunning = true;
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }

                handler = new Handler();
                handler.postDelayed(mRunnable, 0);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".startService: " + e.getMessage());
        }
    }

    /**
     * Works only while Utils.IsOnline() is true and processes download transfers in list order.
     * isDownloadingData is cleared after the try, so an exception still releases it.
     */
    public static void downloadData() {

        try {

            if (Utils.IsOnline()) {
                List<Transfer> list = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());

                if (list != null && list.size() > 0) {
                    isDownloadingData = true;
                    int responseCode = 0;
                    String data = "";

                    for (int i = 0; i < list.size(); i++) {
                        Transfer transfer = list.get(i);

                        ExecuteJsonResponse jsonResponse = WebServiceControl.ExecuteJSON(transfer);

                        responseCode = 0;
                        // A null response counts as code 0 and stops the batch.
                        if (jsonResponse != null) {
                            responseCode = jsonResponse.getCode();
                        }

                        if (responseCode == 1) {
                            data = jsonResponse.getData();
                            TransferBL.processResponseFromDownload(transfer, data);
                        } else if (responseCode == 2) {
                            // Code 2 logs out the transfer's driver when one is set, then stops
                            // the batch; any code other than 1 also stops it, leaving the rest for
                            // a later tick.
                            if (transfer.getHosDriverId() != 0) {
                                Logout(MyApplication.GetAppContext(), transfer.getHosDriverId(), "transfer", "");
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".downloadData: " + e.getMessage());
        }

        isDownloadingData = false;
    }

    /**
     * Sends upload transfers in order, following the same online check, flag handling and
     * response-code rules as downloadData.
     */
    public static void sendData() {

        try {
            if (Utils.IsOnline()) {

                List<Transfer> list = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal());

                if (list != null && list.size() > 0) {
                    isSendingData = true;
                    int responseCode = 0;
                    int transferCode = 0;
                    String data = "";

                    for (int i = 0; i < list.size(); i++) {
                        Transfer transfer = list.get(i);

                        ExecuteJsonResponse jsonResponse = WebServiceControl.ExecuteJSON(transfer);

                        responseCode = 0;
                        if (jsonResponse != null) {
                            responseCode = jsonResponse.getCode();
                            data = jsonResponse.getData();
                            transferCode = jsonResponse.getTransfers();

                            // Each non-null response runs the data-transfer diagnostic check with
                            // the current Unix time in seconds.
                            EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, false);
                        }

                        List<Transfer> downloadTransfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal());

                        // Bit 0 of the transfers field requests a driver download: 3 (binary 11)
                        // sets it and 2 does not. A download is queued only when none of that
                        // motive is pending.
                        if (responseCode == 1 && (transferCode & 1) == 1 && downloadTransfers != null && downloadTransfers.size() == 0) {
                            TransferBL.AddTransferToDownload(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal(), transfer.getHosDriverId());
                        }

                        if (responseCode == 1) {
                            // The whole list is passed along with the current transfer and its
                            // data.
                            TransferBL.processResponseFromUnload(transfer, data, list);
                        } else if (responseCode == 2) {
                            if (transfer.getHosDriverId() != 0) {
                                Logout(MyApplication.GetAppContext(), transfer.getHosDriverId(), "transfer", "");
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".sendData: " + e.getMessage());
        }

        isSendingData = false;
    }

    /**
     * Logs the driver out through DriverBL, then opens PrincipalActivity when GetDrivers returns
     * exactly one entry. Otherwise it opens LoginActivity with the origin and server message as
     * extras. NEW_TASK allows starting from a non-activity context, and CLEAR_TASK discards the
     * existing back stack.
     */
    public static void Logout(Context context, int driverId, String idRes, String message) {
        Intent intent;
        try {
            DriverBL.Logout(driverId);

            if (DriverBL.GetDrivers().size() == 1) {
                intent = new Intent(MyApplication.GetAppContext(), PrincipalActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent = new Intent(MyApplication.GetAppContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("origin", idRes);
                intent.putExtra("MessageFromServer", message);
            }

            context.startActivity(intent);

        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".Logout: " + e.getMessage());
        }
    }

}
