package interfaces;

import ecm.data.ECMDoubleValue;

/**
 * Told by ecm.data.ECMDataManager when a new odometer reading is accepted.
 */
public interface OnECMChangeListener {

    void OnECMOdometerChange(ECMDoubleValue odometer);
}
