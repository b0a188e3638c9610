package interfaces;

/**
 * Told when the inspection is complete and can be saved.
 */
public interface OnReadyToSaveListener {

    void onReadyToSave();
}
