/*
 * Started service that uploads pending DVIR report files about once a minute. A Handler created in
 * startService re-posts a runnable every 60 seconds, and each pass starts a worker thread for
 * runService unless an upload is marked in progress. The static flags isRunning and isSendingData
 * are exposed through getters and reset in onDestroy. Each report moves through statuses: 0 sends
 * the primary file with its defects, 1 sends the full file when the network allows, and other
 * values are left alone.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import bussinessLogic.ReportBL;

import dataAccess.WebServiceControl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Report;
import modelClasses.ReportService;
import modelClasses.dvir.DefectItemFillServer;
import modelClasses.dvir.DefectiveItemsFillServer;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.VehicleInspectionData;

import utils.MyApplication;
import utils.Utils;

public class ReportTransferService extends Service {

    /**
     * Static, so the state is shared by every instance in the process and readable without a
     * service reference.
     */
    private static boolean isRunning = false;
    private static boolean isSendingData = false;

    private Handler handler;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // isSendingData is set inside runService, so a pass is skipped only while an
                // earlier upload still holds the flag.
                if (!isSendingData) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runService();
                        }
                    });
                    thread.start();
                }
            } catch (Exception e) {
                isSendingData = false;

                Utils.CreateLogFile("ReportTransferService: " + e.getMessage());
            }

            // Re-posted whether or not a thread was started; the loop ends only when onDestroy
            // removes the callback.
            handler.postDelayed(mRunnable, 60 * 1000);
        }
    };

    public static boolean isRunning() {
        return isRunning;
    }

    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public ReportTransferService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            startService();
        } catch (Exception e) {
        }

        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read, so a null one is tolerated.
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
        super.onDestroy();
    }

    private void startService() {
        try {
            // While isRunning is true further start commands do nothing, so repeated starts never
            // create a second loop; the delay of 0 runs the first pass on the next message loop
            // turn.
            if (!isRunning) {
                isRunning = true;
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }

                handler = new Handler();
                handler.postDelayed(mRunnable, 0);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("ReportTransferService: " + e.getMessage());
        }
    }

    /**
     * Returns at once for a null list; otherwise isSendingData is held for the whole batch and
     * released in finally even if a report throws.
     */
    public static void runService() {
        List<ReportService> reques = ReportBL.GetPendingReports();
        if (reques != null) {
            isSendingData = true;
            try {

            File direcory = null;
            String filePath = "";
            String newFilePath = "";
            File backedFile,fileFull;
            byte[] bFile;

            for (ReportService r : reques) {
                // Status 0 with a missing or unnamed primary file falls back to the full file: if
                // it exists it becomes the primary name and the record is saved, so the next pass
                // uploads it as status 0.
                if (r.getStatus() == 0) {
                    direcory =  Utils.getAlbumStorageDirHOS();
                    filePath = direcory.toString() + "/" + r.getFileName();

                    backedFile = new File(filePath);

                    if (r.getFileName().equals("") || !backedFile.exists()) {
                        newFilePath = direcory.toString() + "/" + r.getFileNameFull();

                        fileFull = new File(newFilePath);

                        if (!"".equals(r.getFileNameFull()) && fileFull.exists())
                        {
                            //Valida si el archivo ya existe, si ya existe, continua cargando el archivo completo
                            r.setFileName(r.getFileNameFull());
                            r.setFileNameFull("");
                        }
                        else {
                            // A report with neither file on disk is deleted, so it stops being
                            // retried.
                            ReportBL.delete(r.getDvirReportId());
                            continue;
                        }
                    } else {

                        // The whole file is read into memory, with its length cast to int.
                        bFile = new byte[(int) backedFile.length()];

                        //convert file into array of bytes
                        try {
                            FileInputStream fileInputStream = new FileInputStream(backedFile);
                            fileInputStream.read(bFile);
                            fileInputStream.close();
                            int result = WebServiceControl.UploadDVIRReportWithDefectsSoup(bFile, r);
                            // On success the status becomes 1 when a full file still has to go,
                            // else 2. A non-positive result or an exception keeps status 0, so the
                            // upload is retried next pass.
                            if (result > 0) {
                                if(r.getFileNameFull() != null && r.getFileNameFull().length() > 0)
                                    r.setStatus(1);
                                else
                                    r.setStatus(2);

                                ReportBL.updateDVIRReport(r);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Skips the update below, which only saves the promoted file name.
                        continue;
                    }

                    ReportBL.updateDVIRReport(r);
                } else if (r.getStatus() == 1) {
                    // WifiOnly 0 allows any connection; otherwise the report waits, unchanged,
                    // until Wi-Fi is connected.
                    if(r.getWifiOnly() == 0 || Utils.IsWifiConnected()) {
                        direcory =  Utils.getAlbumStorageDirHOS();
                        filePath = direcory.toString() + "/" + r.getFileNameFull();

                        backedFile = new File(filePath);

                        // A missing full file ends the report at status 2 instead of retrying.
                        if ("".equals(r.getFileNameFull()) || !backedFile.exists()) {
                            r.setStatus(2);
                            ReportBL.updateDVIRReport(r);
                            continue;
                        }

                        bFile = new byte[(int) backedFile.length()];

                        //convert file into array of bytes
                        try {
                            FileInputStream fileInputStream = new FileInputStream(backedFile);
                            fileInputStream.read(bFile);
                            fileInputStream.close();
                            boolean resultFull = WebServiceControl.UploadFullFile(bFile, r);
                            // A failed upload keeps status 1, so it is retried on the next pass.
                            if (resultFull) {
                                r.setStatus(2);
                                ReportBL.updateDVIRReport(r);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            } finally {
                isSendingData = false;
            }
        }
    }

    /**
     * Builds one defect list from every minor and major inspection point of a new
     * VehicleInspectionData and sends it to the server in a single call; any exception is
     * swallowed.
     */
    private static void FillTable() {
        try {
            Context context = MyApplication.GetAppContext();
            VehicleInspectionData inspection = new VehicleInspectionData();

            DefectiveItemsFillServer defectiveItemsFillServer = new DefectiveItemsFillServer();
            ArrayList<DefectItemFillServer> defect = new ArrayList<DefectItemFillServer>();

            for (InspectionElement inspectionElement :
                    inspection.getElements()) {
                for (InspectionPoint minorDefect:
                        inspectionElement.getMinorDefects()) {

                    Report.AddDefectItemFillServer(defect, minorDefect, context, inspection);
                }


                for (InspectionPoint majorDefects:
                        inspectionElement.getMajorDefects()) {
                    Report.AddDefectItemFillServer(defect, majorDefects, context, inspection);
                }

            }

            defectiveItemsFillServer.setDefectiveItems(defect);

            WebServiceControl.InsertDefectsOfDVIR(defectiveItemsFillServer);
        }
        catch (Exception e){

        }
    }
}
