package ecm.data;

/**
 * Receiver of the engine values that ECMDataManager hands on from the ECM drivers.
 */
public interface IECMData {

    void OnEngineState(boolean bIgnitionState);

    void OnOdometer(ECMDoubleValue newOdometerValue);

    void OnRPM(ECMDoubleValue newRPMValue, boolean isEngineRunning);

    void OnSpeed(ECMDoubleValue newSpeedValue);

    void OnTotalEngineHours(ECMDoubleValue newValue);

    void OnVIN(ECMStringValue newValue);
}
