/*
 * Runs in the background: takes the first ELDDataFile, picks PDF or CSV from its action, builds
 * the file through the Canada or USA export manager, performs the action's follow-up step, and
 * hands the listener on the main thread a response whose code is either the action itself with the
 * file, or a negative error code.
 */
package tasks;

import android.os.AsyncTask;

import apollo.hos.export.ExportDataManagerCanada;
import apollo.hos.export.ExportDataManagerUSA;

import dataAccess.WebServiceControl;

import interfaces.IDelegateELDDataFileCreatorTaskControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;

import utils.MyApplication;
import utils.Utils;

/**
 * Builds the ELD output file (CSV) or the printable logs (PDF) for the ELDDataFile it is given, with
 * the export manager of the driver's ruleset (Canada or USA), and then does the chosen action:
 * keep it (1 CSV, 4 PDF), copy the CSV to the FMCSA USB drive (2), hand the CSV over for the FMCSA
 * web service (3), or e-mail it (5 CSV, 6 PDF) or e-mail it to an enforcement agent (7 CSV, 8 PDF).
 * The delegate gets the action as response code with the file, or an error code: -1 the file could
 * not be built, -2 no FMCSA USB drive, -3 not enough space on it, -4 the copy failed, -5 the e-mail
 * could not be sent.
 */
public class ELDDataFileCreatorTaskController extends AsyncTask<ELDDataFile, Void, ELDDataFileResponse> {

    /**
     * The action codes are also the success codes: a response carrying 1 to 8 means that action
     * completed.
     */
    private static final int ELD_DATA_FILE_EXPORT_LOCAL = 1;
    private static final int ELD_DATA_FILE_EXPORT_USB = 2;
    private static final int ELD_DATA_FILE_EXPORT_WS = 3;
    private static final int PRINT_DISPLAY_LOGS = 4;
    private static final int ELD_DATA_FILE_EXPORT_EMAIL = 5;
    private static final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private static final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7;
    private static final int PRINT_DISPLAY_EMAIL_AGENT = 8;

    /**
     * Negative so they never collide with the action codes 1 to 8 used for success.
     */
    private static final int RESPONSE_ERROR_GENERATING = -1;
    private static final int RESPONSE_NO_USB = -2;
    private static final int RESPONSE_USB_NO_SPACE = -3;
    private static final int RESPONSE_ERROR_COPYING = -4;
    private static final int RESPONSE_ERROR_EMAIL = -5;

    private static final String TAG = ELDDataFileCreatorTaskController.class.getSimpleName();
    private IDelegateELDDataFileCreatorTaskControl listener;

    @Override
    protected ELDDataFileResponse doInBackground(ELDDataFile... params) {
        try {
            ELDDataFile eldDataFile = params != null && params.length > 0 ? params[0] : null;
            if (eldDataFile == null) {
                return new ELDDataFileResponse(RESPONSE_ERROR_GENERATING);
            }

            int action = eldDataFile.getAction();
            // Only actions 4, 6 and 8 build a PDF; every other value, including an unknown action,
            // builds a CSV first. Example: action 7 gives a CSV, action 8 a PDF.
            boolean pdf = action == PRINT_DISPLAY_LOGS || action == PRINT_DISPLAY_LOGS_EMAIL || action == PRINT_DISPLAY_EMAIL_AGENT;
            File file = pdf ? createPDF(eldDataFile) : createCSV(eldDataFile);
            // A null result and a file that was not written both map to -1.
            if (file == null || !file.exists()) {
                return new ELDDataFileResponse(RESPONSE_ERROR_GENERATING);
            }

            switch (action) {
                case ELD_DATA_FILE_EXPORT_USB: {
                    int copyResult = copyToUSB(file);
                    // copyToUSB answers 2 on success, the same value as this action, so any other
                    // value is one of its error codes (-2, -3 or -4) and is passed on as the
                    // response.
                    if (copyResult != ELD_DATA_FILE_EXPORT_USB) {
                        return new ELDDataFileResponse(copyResult);
                    }
                    break;
                }
                case ELD_DATA_FILE_EXPORT_EMAIL:
                case PRINT_DISPLAY_LOGS_EMAIL:
                case ELD_DATA_FILE_EXPORT_EMAIL_AGENT:
                case PRINT_DISPLAY_EMAIL_AGENT: {
                    // Actions 7 and 8 take the enforcement agent route; 5 and 6 use the regular
                    // e-mail service.
                    boolean agent = action == ELD_DATA_FILE_EXPORT_EMAIL_AGENT || action == PRINT_DISPLAY_EMAIL_AGENT;
                    if (!sendByEmail(eldDataFile, file, agent)) {
                        return new ELDDataFileResponse(RESPONSE_ERROR_EMAIL);
                    }
                    break;
                }
                // These actions need no step after building: the file in the response is the
                // result.
                case ELD_DATA_FILE_EXPORT_LOCAL:
                case ELD_DATA_FILE_EXPORT_WS:
                case PRINT_DISPLAY_LOGS:
                    break;
                // An action outside 1 to 8 reports -1 even though a CSV was built.
                default:
                    return new ELDDataFileResponse(RESPONSE_ERROR_GENERATING);
            }

            ELDDataFileResponse response = new ELDDataFileResponse(action);
            List<File> files = new ArrayList<>();
            files.add(file);
            response.setFilesRequestList(files);
            return response;
        } catch (Exception e) {
            // Any exception, including an IOException while sendByEmail reads the file, ends as -1
            // rather than -5.
            Utils.CreateLogFile(TAG + ".doInBackground: " + e.getMessage());
        }
        return new ELDDataFileResponse(RESPONSE_ERROR_GENERATING);
    }

    @Override
    protected void onPostExecute(ELDDataFileResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void setListener(IDelegateELDDataFileCreatorTaskControl listener) {
        this.listener = listener;
    }

    /**
     * A null driver counts as not Canadian, so the USA export manager is used.
     */
    private static boolean isCanada(ELDDataFile eldDataFile) {
        Driver driver = eldDataFile.getDriver();
        return driver != null && Utils.isCanada(driver.getRuleSet());
    }

    private static File createCSV(ELDDataFile eldDataFile) {
        if (isCanada(eldDataFile)) {
            return ExportDataManagerCanada.getInstance().CreateELDRecordsCSV(eldDataFile);
        }
        return ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
    }

    private static File createPDF(ELDDataFile eldDataFile) {
        if (isCanada(eldDataFile)) {
            return ExportDataManagerCanada.getInstance().CreateELDRecordsPDF(eldDataFile);
        }
        return ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
    }

    /**
     * Copies the file to the FMCSA USB drive; answers ELD_DATA_FILE_EXPORT_USB when copied, or the
     * error code.
     */
    private static int copyToUSB(File file) {
        // A null or empty directory path means no FMCSA drive is attached.
        String usbDir = Utils.getFMCSAUSBDir();
        if (usbDir == null || usbDir.length() == 0) {
            return RESPONSE_NO_USB;
        }
        File dir = new File(usbDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return RESPONSE_NO_USB;
        }
        // Checked before copying so a full drive is reported as -3 instead of a failed write; for
        // example a 2048-byte file with 1024 usable bytes gives -3.
        if (dir.getUsableSpace() < file.length()) {
            return RESPONSE_USB_NO_SPACE;
        }
        // The copy keeps the file name and goes directly into the drive folder; a file of that
        // name there is overwritten.
        File target = new File(dir, file.getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is up to
            // 8192 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            Utils.CreateLogFile(TAG + ".copyToUSB: " + e.getMessage());
            return RESPONSE_ERROR_COPYING;
        } finally {
            // Both streams are closed on success and on failure; a stream that was never opened is
            // null and skipped.
            closeQuietly(in);
            closeQuietly(out);
        }
        // Comparing sizes after the streams are closed confirms the whole file was written; any
        // mismatch is -4.
        return target.length() == file.length() ? ELD_DATA_FILE_EXPORT_USB : RESPONSE_ERROR_COPYING;
    }

    /**
     * Sends the file by e-mail through the server to the recipient of the ELDDataFile; the agent
     * e-mail goes through the Canadian export e-mail service.
     */
    private static boolean sendByEmail(ELDDataFile eldDataFile, File file, boolean agent) throws IOException {
        Driver driver = eldDataFile.getDriver();
        if (driver == null) {
            return false;
        }
        // The HOS client of the ELDDataFile wins when present; otherwise the driver's own client
        // id is used.
        int hosClientId = eldDataFile.getHosClient() != null ? eldDataFile.getHosClient().getHosClientId() : driver.getHosClientId();
        byte[] bytes = readFile(file);
        int result;
        if (agent) {
            result = WebServiceControl.SendEldExportEmailToCanada(hosClientId, driver.getHosDriverId(), eldDataFile.getFileComment(),
                    MyApplication.GetAppContext().getPackageName(), eldDataFile.getRecipient(), bytes, file.getName(), driver);
        } else {
            result = WebServiceControl.SendEmail(hosClientId, driver.getHosDriverId(), file.getName(), eldDataFile.getFileComment(),
                    eldDataFile.getRecipient(), bytes, file.getName());
        }
        // Only a positive service result counts as sent; zero or negative makes the caller answer
        // -5.
        return result > 0;
    }

    private static byte[] readFile(File file) throws IOException {
        // The buffer is sized from the file length cast to int; the loop stops when it is full or
        // the stream ends, so a file that shrank leaves zero bytes at the end.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        try {
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = fis.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += read;
            }
        } finally {
            fis.close();
        }
        return bytes;
    }

    /**
     * Errors on close are ignored so that they cannot replace the copy's own result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
