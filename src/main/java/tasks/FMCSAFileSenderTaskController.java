/*
 * Reads the whole file named in the first request as UTF-8 text, posts its name, content and
 * comment to the FMCSA service, and hands the outcome together with the service reply to the
 * listener on the main thread.
 */
package tasks;

import android.os.AsyncTask;

import dataAccess.WebServiceControl;

import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.FMCSAResponse;

import utils.Utils;

/**
 * Sends an ELD output file with its comment to the FMCSA ELD web service
 * (WebServiceControl.sendELDDataFile) and gives the reply to its listener:
 * -1 the file could not be read, -5 the service gave no answer, 3 the service answered.
 */
public class FMCSAFileSenderTaskController extends AsyncTask<FMCSAFileSenderRequest, Void, FMCSAFileSenderResponse> {

    private static final int RESPONSE_FILE_ERROR = -1;
    private static final int RESPONSE_SEND_ERROR = -5;
    /**
     * 3 is the same value as the web-service export action in ELDDataFileCreatorTaskController.
     */
    private static final int RESPONSE_SENT = 3;

    private static final String TAG = FMCSAFileSenderTaskController.class.getSimpleName();
    private IDelegateFMCSAFileSenderTaskControl listener;

    @Override
    protected FMCSAFileSenderResponse doInBackground(FMCSAFileSenderRequest... params) {
        try {
            FMCSAFileSenderRequest request = params != null && params.length > 0 ? params[0] : null;
            File file = request != null ? request.getFile() : null;
            // No request, no file, or a file that does not exist all give -1 with no reply.
            if (file == null || !file.exists()) {
                return new FMCSAFileSenderResponse(RESPONSE_FILE_ERROR, null);
            }

            byte[] bytes = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            try {
                int offset = 0;
                int read;
                // The loop fills the buffer until it is full or the stream ends; a shorter read
                // leaves trailing zero bytes that become part of the text.
                while (offset < bytes.length && (read = fis.read(bytes, offset, bytes.length - offset)) > 0) {
                    offset += read;
                }
            } finally {
                fis.close();
            }
            String fileContent = new String(bytes, StandardCharsets.UTF_8);

            FMCSAResponse fmcsaResponse = WebServiceControl.sendELDDataFile(file.getName(), fileContent, request.getFileComment());
            // The reply counts as an answer when either the submission id or the status is
            // non-blank; for example an id of "  " with a null status gives -5, while the reply
            // object is still passed along.
            if (fmcsaResponse == null || (isEmpty(fmcsaResponse.getSubmissionId()) && isEmpty(fmcsaResponse.getStatus()))) {
                return new FMCSAFileSenderResponse(RESPONSE_SEND_ERROR, fmcsaResponse);
            }
            return new FMCSAFileSenderResponse(RESPONSE_SENT, fmcsaResponse);
        } catch (Exception e) {
            // Any exception, from reading the file or from the service call, ends as -1 with a
            // null reply, not -5.
            Utils.CreateLogFile(TAG + ".doInBackground: " + e.getMessage());
        }
        return new FMCSAFileSenderResponse(RESPONSE_FILE_ERROR, null);
    }

    @Override
    protected void onPostExecute(FMCSAFileSenderResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void setListener(IDelegateFMCSAFileSenderTaskControl listener) {
        this.listener = listener;
    }

    /**
     * Whitespace-only text counts as empty.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
