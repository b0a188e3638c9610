package interfaces;

/**
 * Told when the inspection report is ready to be uploaded.
 */
public interface OnReadyToUploadListener {

    void onReadyToUpload();
}
