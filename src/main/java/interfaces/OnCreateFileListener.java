package interfaces;

/**
 * Told when the inspection report file has been written.
 */
public interface OnCreateFileListener {

    void onCreateFileFinished(Boolean success);
}
