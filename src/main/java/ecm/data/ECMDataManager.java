/*
 * Lazily created single instance that takes ECM readings and forwards each one to the registered
 * IECMData listeners. Odometer readings must pass a rate check against the last accepted reading
 * before they are forwarded. OnOdometer also reports accepted increases to DistanceDataManager as
 * distance, while OnOdometerWithVisual adds them to the profile's visual mileage and forwards that
 * total instead. RPM and speed readings are kept so the connection checks can tell whether data
 * arrived within the last 120 seconds.
 */
package ecm.data;

import bussinessLogic.VehicleProfileBL;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;

import interfaces.OnECMChangeListener;

import java.util.ArrayList;

import modelClasses.VehicleProfile;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class ECMDataManager {
    private static final String TAG = ECMDataManager.class.getSimpleName();

    private static ECMDataManager ecmDataManager = null;
    /**
     * Last accepted odometer reading and the baseline for the next rate check; it is null until
     * the first reading and again after resetLastOdometer.
     */
    private ECMDoubleValue lastOdometer;
    /**
     * Latest RPM and speed readings, used only for their timestamps in the connection checks.
     */
    private ECMDoubleValue lastRpm;
    private ECMDoubleValue lastSpeed;

    private OnECMChangeListener onECMChangeListener;

    /**
     * Receivers of forwarded readings; addDataListener keeps duplicates out.
     */
    private ArrayList<IECMData> dataListeners = new ArrayList<>();

    /**
     * Creates the instance on the first call; any exception is logged and the field is returned as
     * it stands, possibly null.
     */
    public static ECMDataManager getInstance() {
        try {
            if (ecmDataManager == null) {
                ecmDataManager = new ECMDataManager();

                ecmDataManager.lastOdometer = null;
                ecmDataManager.lastRpm = null;
                ecmDataManager.lastSpeed = null;
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + e.getMessage());
        }

        return ecmDataManager;
    }

    public void OnEngineState(boolean bIgnitionState) {
        for (IECMData ecmData : dataListeners) {
            ecmData.OnEngineState(bIgnitionState);
        }
    }

    public void OnOdometer(ECMDoubleValue newOdometerValue) {
        // A first reading, a zero baseline or an unchanged value becomes the baseline with no rate
        // check; a value below the baseline matches neither branch and is dropped.
        if ((lastOdometer == null) || (lastOdometer.getValue() == 0.0d) ||
                (lastOdometer.getValue() == newOdometerValue.getValue())) {
            lastOdometer = newOdometerValue;

            if (isECMOdometerBack()) {
                getOnECMChangeListener().OnECMOdometerChange(newOdometerValue);
            }

            for (IECMData ecmData : dataListeners) {
                ecmData.OnOdometer(newOdometerValue);
            }
        } else if (lastOdometer.getValue() < newOdometerValue.getValue()) {
            // Elapsed hours from millisecond timestamps; a reading whose timestamp is not later
            // than the baseline's gives hours <= 0 and is ignored.
            double hours = (newOdometerValue.getTimestamp().getTime() -
                    lastOdometer.getTimestamp().getTime()) / 3.6E06;

            // Example: baseline 1000 at t and new 1001 at t+60 s give hours 0.0167 and a ceiling
            // of 1002, so the reading is accepted and 1.0 is reported as distance; 1003 would be
            // rejected and the baseline kept, so the next reading is measured over the longer gap.
            if (hours > 0) {
                // Reject readings implying more than 120 per hour since the last one
                if ((newOdometerValue.getValue() > lastOdometer.getValue()) &&
                        (newOdometerValue.getValue() < lastOdometer.getValue() +
                                (120.0 * hours))) {
                    if (isECMOdometerBack()) {
                        getOnECMChangeListener().OnECMOdometerChange(newOdometerValue);
                    }

                    for (IECMData ecmData : dataListeners) {
                        ecmData.OnOdometer(newOdometerValue);
                    }

                    double timeDiff = (newOdometerValue.getTimestamp().getTime() -
                            lastOdometer.getTimestamp().getTime()) / 1000.0;

                    // Gaps over 180 seconds still move the baseline forward but report no
                    // distance.
                    if (timeDiff <= 180.0) {
                        double distanceECM = newOdometerValue.getValue() - lastOdometer.getValue();

                        DistanceDoubleValue distanceDoubleValue = new DistanceDoubleValue(distanceECM,
                                Core.DistanceProvider.ECM.ordinal());
                        DistanceDataManager.getInstance().onDistanceResultByECM(distanceDoubleValue);

                    }

                    lastOdometer = newOdometerValue;
                }
            }
        }
    }

    /**
     * Uses the same acceptance rules as OnOdometer, but listeners get the profile's visual mileage
     * rather than the raw ECM value, and nothing happens while no vehicle profile is loaded.
     */
    public void OnOdometerWithVisual(ECMDoubleValue newOdometerValue) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            if ((lastOdometer == null) || (lastOdometer.getValue() == 0.0d) ||
                    (lastOdometer.getValue() == newOdometerValue.getValue())) {
                lastOdometer = newOdometerValue;

                if (isECMOdometerBack()) {
                    getOnECMChangeListener()
                            .OnECMOdometerChange(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(),
                                    newOdometerValue.getTimestamp()));
                }

                for (IECMData ecmData : dataListeners) {
                    ecmData.OnOdometer(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(),
                            newOdometerValue.getTimestamp()));
                }
            } else if (lastOdometer.getValue() < newOdometerValue.getValue()) {
                double distanceECM = newOdometerValue.getValue() - lastOdometer.getValue();

                VehicleProfile vProfile = MySingleton.getInstance().getVehicleProfile();
                double hours = (newOdometerValue.getTimestamp().getTime() -
                        lastOdometer.getTimestamp().getTime()) / 3.6E06;

                // There is no 180-second limit and no report to DistanceDataManager here; the
                // increase goes only into the visual mileage.
                if ((hours > 0) && (vProfile != null) && (distanceECM > 0) &&
                        (newOdometerValue.getValue() < lastOdometer.getValue() +
                                (120.0 * hours))) {
                    lastOdometer = newOdometerValue;

                    // Example: visual 5000 and ECM 1000 to 1001.5 give 5001.5, which is set on the
                    // profile and persisted before listeners hear it.
                    double newMiles = vProfile.getVisualVehicleMile() + distanceECM;
                    vProfile.setVisualVehicleMile(newMiles);
                    VehicleProfileBL.UpdateVisualOdometerVehicleProfile(newMiles);

                    if (isECMOdometerBack()) {
                        getOnECMChangeListener()
                                .OnECMOdometerChange(new ECMDoubleValue(newMiles,
                                        newOdometerValue.getTimestamp()));
                    }

                    for (IECMData ecmData : dataListeners) {
                        ecmData.OnOdometer(new ECMDoubleValue(newMiles, newOdometerValue.getTimestamp()));
                    }
                }
            }
        }
    }

    public void OnRPM(ECMDoubleValue newRPMValue, boolean isEngineRunning) {
        lastRpm = newRPMValue;

        for (IECMData ecmData : dataListeners) {
            ecmData.OnRPM(newRPMValue, isEngineRunning);
        }
    }

    public void OnSpeed(ECMDoubleValue newSpeedValue) {
        lastSpeed = newSpeedValue;

        for (IECMData ecmData : dataListeners) {
            ecmData.OnSpeed(newSpeedValue);
        }
    }

    public void OnTotalEngineHours(ECMDoubleValue newValue) {
        for (IECMData ecmData : dataListeners) {
            ecmData.OnTotalEngineHours(newValue);
        }
    }

    public void OnVIN(ECMStringValue newValue) {
        for (IECMData ecmData : dataListeners) {
            ecmData.OnVIN(newValue);
        }
    }

    public void addDataListener(IECMData dataListener) {
        if (!dataListeners.contains(dataListener)) {
            dataListeners.add(dataListener);
        }
    }

    public double getLastOdometer() {
        return (lastOdometer != null) ? lastOdometer.getValue() : 0.0d;
    }

    public OnECMChangeListener getOnECMChangeListener() {
        return onECMChangeListener;
    }

    public boolean isECMConnected() {
        // Integer division truncates, so a reading 119999 ms old counts as 119 s and connected,
        // while one 120000 ms old does not.
        return (lastRpm != null) &&
                (((System.currentTimeMillis() - lastRpm.getTimestamp().getTime()) / 1000) < 120);
    }

    public boolean isECMOdometerBack() {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // True only when a change listener is set, a profile is loaded and its ECM vehicle miles
        // are exactly zero.
        return ((getOnECMChangeListener() != null) &&
                (vehicleProfile != null) &&
                (vehicleProfile.getEcmVehicleMiles() == 0.0d));
    }

    public boolean isSpeedECMConnected() {
        return (lastSpeed != null) &&
                (((System.currentTimeMillis() - lastSpeed.getTimestamp().getTime()) / 1000) < 120);
    }

    public void removeDataListener(IECMData dataListener) {
        this.dataListeners.remove(dataListener);
    }

    public void resetLastOdometer() {
        // The next odometer reading then becomes the baseline unchecked.
        lastOdometer = null;
    }

    public void setOnECMChangeListener(OnECMChangeListener onECMChangeListener) {
        this.onECMChangeListener = onECMChangeListener;
    }
}
