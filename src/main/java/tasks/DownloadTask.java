package tasks;

import android.os.AsyncTask;

import dataAccess.WebServiceControl;

import interfaces.OnDownloadTaskListener;

import utils.Utils;

/**
 * Downloads a DVIR report PDF by its file name (WebServiceControl.DownloadPDFFile) and gives the
 * name to its listener, or an empty name when the download failed.
 */
public class DownloadTask extends AsyncTask<String, Void, String> {

    private static final String TAG = DownloadTask.class.getSimpleName();
    private OnDownloadTaskListener listener;

    @Override
    protected String doInBackground(String... params) {
        try {
            String fileName = params != null && params.length > 0 ? params[0] : null;
            if (fileName != null && fileName.length() > 0) {
                Boolean downloaded = WebServiceControl.DownloadPDFFile(fileName);
                if (downloaded != null && downloaded) {
                    return fileName;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".doInBackground: " + e.getMessage());
        }
        return "";
    }

    @Override
    protected void onPostExecute(String fileName) {
        if (listener != null) {
            listener.onDownloadFinished(fileName);
        }
    }

    public void setListener(OnDownloadTaskListener listener) {
        this.listener = listener;
    }
}
