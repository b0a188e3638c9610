package interfaces;

/**
 * Delegate of tasks.DownloadTask: gets the downloaded file name, or an empty name when the download failed.
 */
public interface OnDownloadTaskListener {

    void onDownloadFinished(String fileName);
}
