/*
 * Decides from GPS fixes, ECM speed data and the timestamps stored in a MovementProcess whether
 * the duty status should switch automatically to driving or to on-duty. shouldGoToDriving and
 * shouldGoToOnDuty compare those snapshots with fixed distance and time thresholds. They return an
 * EventInformation with status D or ON and a transfer motive, or null when no switch is due.
 * Callers keep the process current with updateMovementSnapshot and clear it with resetProcess or
 * resetECMProcess. TIME_CONSIDERED_IN_MOTION is shared static state that shouldGoToDriving
 * rewrites on every call before its checks read it.
 */
package bussinessLogic;

import android.location.Location;
import android.util.Log;

import bussinessLogic.adverseConditions.AdverseConditionFactory;

import ecm.data.ECMDataManager;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;

import services.GPSService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Business logic for movement snapshots
 */
public class MovementSnapshotBL {

    /**
     * Metres, as returned by Location.distanceTo. A fix at least 1600 m from the last movement
     * location counts as driving.
     */
    private static final int DISTANCE_CONSIDERED_IN_MOTION = 1600;
    /**
     * Metres. Staying within 100 m of the idle location counts as stopped.
     */
    private static final int DISTANCE_CONSIDERED_STOPPED = 100;
    /**
     * Seconds. Elapsed milliseconds are divided by 1000 before the comparison, so a stop must last
     * 300 s (five minutes).
     */
    private static final int TIME_CONSIDERED_STOPPED = 300;
    private static final String MOV_PROCESS = "MOV_PROCESS";
    
    private static final int DEFAULT_TIME_CONSIDERED_IN_MOTION = 120;
    /**
     * Seconds of motion the ECM driving check requires. Each shouldGoToDriving call resets it to
     * 120, and lowers it to 0 when automatic status change applies. Between calls it keeps the
     * value the last call set.
     */
    private static int TIME_CONSIDERED_IN_MOTION = DEFAULT_TIME_CONSIDERED_IN_MOTION;

    /**
     * Generate an EventInformation instance for an automatic event
     * @param movementProcess
     * @param motive
     * @param status
     * @return an automatic EventInformation
     */
    private static EventInformation buildAutomaticEventInformation(MovementProcess movementProcess,
                                                                   Core.TransferMotive motive, String status) {
        // Only the fields whose sources exist are filled. The GPS fix, the idle and movement
        // locations and each of the four snapshot timestamps are skipped when null, leaving those
        // fields unset.
        EventInformation ei = new EventInformation();
        ei.setLocationEnabled(GPSService.isProviderEnabled());
        ei.setEcmConnected(ECMDataManager.getInstance().isSpeedECMConnected());
        // add pivot location (the location provided with this action)
        Location pivotLocation = GPSService.getLastGPSLocation();
        if (pivotLocation != null) {
            ei.setPivotLocationLatitude(pivotLocation.getLatitude());
            ei.setPivotLocationLongitude(pivotLocation.getLongitude());
            ei.setPivotLocationTimestamp(pivotLocation.getTime());
        }
        if (movementProcess != null) {
            Location location = movementProcess.getLastIdleKnownLocation();
            if (location != null) {
                ei.setLastIdleLocationLatitude(location.getLatitude());
                ei.setLastIdleLocationLongitude(location.getLongitude());
                ei.setLastIdleLocationTimestamp(location.getTime());
            }
            location = movementProcess.getLastMovementKnownLocation();
            if (location != null) {
                ei.setLastMovementLocationLatitude(location.getLatitude());
                ei.setLastMovementLocationLongitude(location.getLongitude());
                ei.setLastMovementLocationTimestamp(location.getTime());
            }
            MovementSnapshot movementSnapshot = movementProcess.getFirstStopped();
            if (movementSnapshot != null) {
                ei.setFirstStopped(movementSnapshot.getTimestamp());
            }
            movementSnapshot = movementProcess.getLastStopped();
            if (movementSnapshot != null) {
                ei.setLastStopped(movementSnapshot.getTimestamp());
            }
            movementSnapshot = movementProcess.getFirstInMotion();
            if (movementSnapshot != null) {
                ei.setFirstInMotion(movementSnapshot.getTimestamp());
            }
            movementSnapshot = movementProcess.getLastInMotion();
            if (movementSnapshot != null) {
                ei.setLastInMotion(movementSnapshot.getTimestamp());
            }
        }
        ei.setStatus(status);
        // The motive is stored as its enum ordinal, so reordering Core.TransferMotive changes the
        // stored values.
        ei.setMotive(motive.ordinal());
        return ei;
    }

    /**
     * Validate if the current location is far enough from last known location for
     * switching to driving
     * @param lastMovementLocation
     * @return validation status
     */
    public static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion(
            Location lastMovementLocation) {
        Log.i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion");
        boolean ret = false;
        // Returns false when either location is missing or the current fix is not strictly newer,
        // so a stale fix never triggers driving. Example: a newer fix 1700 m away gives true, and
        // one 1500 m away gives false.
        if (lastMovementLocation != null) {
            Location currentLocation = GPSService.getLastGPSLocation();
            if (currentLocation != null &&
                    currentLocation.getTime() > lastMovementLocation.getTime()) {
                Log.i(MOV_PROCESS, "Current location distance to last known location: "
                        + currentLocation.distanceTo(lastMovementLocation));
                if (currentLocation.distanceTo(lastMovementLocation) >= DISTANCE_CONSIDERED_IN_MOTION) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Validate if the vehicle stayed close to the last stopped location long enough
     * @param lastStoppedLocation
     * @return validation status
     */
    private static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(
            Location lastStoppedLocation) {
        Log.i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped");
        boolean ret = false;
        if (lastStoppedLocation != null) {
            Location currentLocation = GPSService.getLastGPSLocation();
            // Needs a newer fix taken at least 300 s after the idle fix and within 100 m of it.
            // Example: a fix 400 s later and 50 m away gives true. A fix only 200 s later gives
            // false whatever the distance.
            if (currentLocation != null &&
                    currentLocation.getTime() > lastStoppedLocation.getTime() &&
                    (currentLocation.getTime() - lastStoppedLocation.getTime()) / 1000 >= TIME_CONSIDERED_STOPPED) {
                Log.i(MOV_PROCESS, "Current location distance to last known location: "
                        + currentLocation.distanceTo(lastStoppedLocation));
                if (currentLocation.distanceTo(lastStoppedLocation) <= DISTANCE_CONSIDERED_STOPPED) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * True when motion was recorded after the last stop. With no stop snapshot, any non-zero
     * motion timestamp counts. A reset snapshot (timestamp 0) or equal timestamps give false.
     */
    private static boolean isLastInMotionLaterThanLastStopped(MovementSnapshot lastStopped,
                                                              MovementSnapshot lastInMotion) {
        Log.i(MOV_PROCESS, "isLastInMotionLaterThanLastStopped");
        boolean ret = false;
        if(lastInMotion != null) {
            if (lastStopped != null) {
                Log.i(MOV_PROCESS, "Last in motion later than last stopped: "
                        + (lastInMotion.getTimestamp() > lastStopped.getTimestamp()));
                ret = lastInMotion.getTimestamp() > lastStopped.getTimestamp();
            } else if(lastInMotion.getTimestamp() > 0){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Mirror of isLastInMotionLaterThanLastStopped. True when the stop is strictly later than the
     * motion, or when there is no motion snapshot and the stop timestamp is non-zero.
     */
    private static boolean isLastStoppedLaterThanLastInMotion(MovementSnapshot lastStopped,
                                                              MovementSnapshot lastInMotion) {
        Log.i(MOV_PROCESS, "isLastStoppedLaterThanLastInMotion");
        boolean ret = false;
        if(lastStopped != null) {
            if (lastInMotion != null) {
                Log.i(MOV_PROCESS, "lastStopped timestamp: " + lastStopped.getTimestamp() +
                        " lastInMotion timestamp: " + lastInMotion.getTimestamp());
                ret = lastStopped.getTimestamp() > lastInMotion.getTimestamp();
            } else if(lastStopped.getTimestamp() > 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Timestamps are milliseconds, truncated to whole seconds before the comparison. Example:
     * 150000 ms of motion gives 150 s, which passes the 120 s default. With the threshold at 0,
     * any span under one second also passes.
     */
    private static boolean isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(
            MovementSnapshot firstInMotion, MovementSnapshot lastInMotion) {
        Log.i(MOV_PROCESS, "isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion");
        boolean ret = false;
        if (lastInMotion != null && firstInMotion != null) {
            Log.i(MOV_PROCESS, "Time moving: " + (lastInMotion.getTimestamp() -
                    firstInMotion.getTimestamp()) / 1000);
            ret = (lastInMotion.getTimestamp() - firstInMotion.getTimestamp()) / 1000 >= TIME_CONSIDERED_IN_MOTION;
        }
        return ret;
    }

    /**
     * Measures from the snapshot to the device clock in milliseconds. A reset snapshot with
     * timestamp 0 gives a very large elapsed time and therefore true.
     */
    private static boolean isTimeBetweenLastStoppedAndNowConsideredStopped(MovementSnapshot lastStopped) {
        Log.i(MOV_PROCESS, "isTimeBetweenLastStoppedAndNowConsideredStopped");
        boolean ret = false;
        if (lastStopped != null) {
            Log.i(MOV_PROCESS, "Stopped time: " + (System.currentTimeMillis() -
                    lastStopped.getTimestamp()) / 1000 + " seconds");
            ret = (System.currentTimeMillis() - lastStopped.getTimestamp()) / 1000 >= TIME_CONSIDERED_STOPPED;
        }
        return ret;
    }

    /**
     * reset the movement process for ECM motion event
     * @param movementProcess
     */
    public static void resetECMProcess(MovementProcess movementProcess) {
        // Clears the four snapshots but keeps the idle and movement locations, unlike
        // resetProcess. movementProcess must not be null.
        Log.i(MOV_PROCESS, "resetECMProcess");
        resetMovementSnapshot(movementProcess.getFirstInMotion());
        resetMovementSnapshot(movementProcess.getLastInMotion());
        resetMovementSnapshot(movementProcess.getFirstStopped());
        resetMovementSnapshot(movementProcess.getLastStopped());
        movementProcess.setECMValid(false);
    }

    /**
     * Snapshots are cleared in place rather than replaced, so the process keeps the same objects.
     * Timestamp 0 is what the later-than checks treat as absent.
     */
    private static void resetMovementSnapshot(MovementSnapshot movementSnapshot) {
        if (movementSnapshot != null) {
            movementSnapshot.setLocation(null);
            movementSnapshot.setTimestamp(0L);
        }
    }

    /**
     * reset the movement process
     * @param movementProcess
     */
    public static void resetProcess(MovementProcess movementProcess) {
        Log.i(MOV_PROCESS, "resetProcess");
        resetMovementSnapshot(movementProcess.getFirstInMotion());
        resetMovementSnapshot(movementProcess.getLastInMotion());
        resetMovementSnapshot(movementProcess.getFirstStopped());
        resetMovementSnapshot(movementProcess.getLastStopped());
        // Also drops the idle and movement locations, so both GPS checks return false or null
        // until new locations are stored.
        movementProcess.setLastIdleKnownLocation(null);
        movementProcess.setLastMovementKnownLocation(null);
        movementProcess.setECMValid(false);
    }

    /**
     * Validate if duty change to driving is required
     * @param movementProcess
     * @return the event information with the motive for switching to driving
     */
    public static EventInformation shouldGoToDriving(MovementProcess movementProcess) {
        Log.i(MOV_PROCESS, "shouldGoToDriving");
        if (movementProcess != null) {
            EventInformation eventInformation = null;
            ELD eldConfig = MySingleton.getInstance().getEld();
            Driver driver = MySingleton.getInstance().getActiveDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            Core.TransferMotive motive;
            // Without an HOS client, ECM automatic mode counts as off.
            int automaticEcm = hosClient != null ? hosClient.getEcmAutomatic() : 0;
            TIME_CONSIDERED_IN_MOTION = DEFAULT_TIME_CONSIDERED_IN_MOTION;
            // check if on duty/off duty change to driving is required
            if (driver != null) {
                // Automatic change applies when the ECM automatic flag is set or Canadian rules
                // are in force. It drops the required motion time to zero, so the ECM path fires
                // as soon as motion is recorded after a stop.
                boolean automaticDutyStatusChange = (automaticEcm == 1 || Utils.isRuleSetCanada());
                boolean locationEnabled = GPSService.isProviderEnabled();
                if (automaticDutyStatusChange) {
                    TIME_CONSIDERED_IN_MOTION = 0;
                }
                // The ECM motive is used only when all of these hold: the speed ECM is connected,
                // motion follows the last stop, motion lasted at least TIME_CONSIDERED_IN_MOTION,
                // and either automatic change applies or location is disabled. Example: with
                // automatic change off and GPS on, the first clause is true, so the decision
                // always goes to the GPS distance check even with a working ECM.
                if (!automaticDutyStatusChange && locationEnabled ||
                        !ECMDataManager.getInstance().isSpeedECMConnected() ||
                        !isLastInMotionLaterThanLastStopped(movementProcess.getLastStopped(),
                        movementProcess.getLastInMotion()) ||
                        !isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion
                                (movementProcess.getFirstInMotion(), movementProcess.getLastInMotion())) {
                    if (locationEnabled) {
                        Log.i(MOV_PROCESS, "GPS Enabled");
                        // GPS alone is enough when automatic location is 1. When it is 0 the speed
                        // ECM must also be connected. Any other value returns null.
                        if (eldConfig.getAutomaticLocation() == 1 ||
                                (eldConfig.getAutomaticLocation() == 0 && ECMDataManager.getInstance().isSpeedECMConnected())) {
                            // evaluate last known location versus current location
                            if (isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion(
                                    movementProcess.getLastMovementKnownLocation())) {
                                motive = Core.TransferMotive.ADD_EVENT_BY_LOCATION;
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    motive = Core.TransferMotive.ADD_EVENT_BY_ECM;
                }
            } else {
                // unidentified driver, only ECM is considered
                Log.i(MOV_PROCESS, "Unidentified process to driving");
                // Without an active driver, only ECM evidence is considered and GPS distance is
                // never used.
                if (!ECMDataManager.getInstance().isSpeedECMConnected() ||
                        !isLastInMotionLaterThanLastStopped(movementProcess.getLastStopped(),
                                movementProcess.getLastInMotion()) ||
                        !isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion
                                (movementProcess.getFirstInMotion(), movementProcess.getLastInMotion())) {
                    return null;
                } else {
                    motive = Core.TransferMotive.ADD_EVENT_BY_ECM;
                }
            }
            // Both branches that reach this point have set motive, and the result carries status
            // D.
            eventInformation = buildAutomaticEventInformation(movementProcess, motive, "D");
            return eventInformation;
        }
        return null;
    }

    /**
     * Verify if switching to on-duty is required
     * @param movementProcess
     * @return the event information with the motive for switching to on-duty
     */
    public static EventInformation shouldGoToOnDuty(MovementProcess movementProcess) {
        Log.i(MOV_PROCESS, "shouldGoToOnDuty");
        if (movementProcess != null) {
            // check if the driver is from Alaska with adverse conditions of the rule set
            EventInformation event;
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            // An Alaska driver whose adverse-conditions value matches the rule set's code blocks
            // the switch while that driver's last active duty status change is still D. The
            // co-driver is checked the same way.
            if (activeDriver != null && Utils.isAlaska(activeDriver.getRuleSet()) &&
                    activeDriver.getAdverseConditions() ==
                            AdverseConditionFactory.getRuleSetCode(activeDriver.getRuleSet())) {
                Event lastActiveDutyStatusEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver
                        (activeDriver.getHosDriverId());
                if (lastActiveDutyStatusEvent != null &&
                        "D".equals(EventBL.GetNewDutyStatus(lastActiveDutyStatusEvent))) {
                    // we can't mark on-duty
                    return null;
                }
            }
            if (coDriver != null && Utils.isAlaska(coDriver.getRuleSet()) &&
                    coDriver.getAdverseConditions() ==
                            AdverseConditionFactory.getRuleSetCode(coDriver.getRuleSet())) {
                Event lastActiveDutyStatusEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver
                        (coDriver.getHosDriverId());
                if (lastActiveDutyStatusEvent != null &&
                        "D".equals(EventBL.GetNewDutyStatus(lastActiveDutyStatusEvent))) {
                    // we can't mark on-duty
                    return null;
                }
            }
            // ECM evidence is tried first. GPS is consulted only when the ECM check returns null.
            event = shouldGoToOnDutyByECM(movementProcess);
            if (event != null) {
                return event;
            } else {
                event = shouldGoToOnDutyByGPS(movementProcess);
                if (event != null) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Verify if switching to on-duty based on the ECM activity is required
     * @param movementProcess
     * @return the event information for switching to on-duty based on ECM or null if it is not necessary
     */
    public static EventInformation shouldGoToOnDutyByECM(MovementProcess movementProcess) {
        try {
            // Requires the ECM-valid flag, a stop later than the last motion, and at least 300 s
            // since the first stopped snapshot. A null process throws inside the try, which is
            // logged, and null is returned.
            if (movementProcess.isECMValid() &&
                    isLastStoppedLaterThanLastInMotion(movementProcess.getLastStopped(),
                            movementProcess.getLastInMotion()) &&
                    isTimeBetweenLastStoppedAndNowConsideredStopped(movementProcess.getFirstStopped())) {
                return buildAutomaticEventInformation(movementProcess,
                        Core.TransferMotive.ADD_EVENT_BY_ECM, "ON");
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.shouldGoToOnDutyByECM: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Verify if switching to on-duty based on the GPS location is required
     * @param movementProcess
     * @return the event information for switching to on-duty based on GPS or null if it is not necessary
     */
    public static EventInformation shouldGoToOnDutyByGPS(MovementProcess movementProcess) {
        try {
            // validate if a GPS provider is available
            if (GPSService.isProviderEnabled() && GPSService.getLastGPSLocation() != null) {
                // An idle location with time 0 is treated as unset, so no switch is made until a
                // real idle fix has been stored.
                if (movementProcess.getLastIdleKnownLocation() != null &&
                        movementProcess.getLastIdleKnownLocation().getTime() != 0) {
                    Log.i(MOV_PROCESS, "GPS Enabled");
                    // evaluate the location versus last known location
                    if (isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(
                            movementProcess.getLastIdleKnownLocation())) {
                        return buildAutomaticEventInformation(movementProcess,
                                Core.TransferMotive.ADD_EVENT_BY_LOCATION, "ON");
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.shouldGoToOnDutyByGPS: " + ex.getMessage());
        }
        return null;
    }

    /**
     * update movement snapshot
     * @param movementSnapshot
     * @param timestamp
     */
    public static void updateMovementSnapshot(MovementSnapshot movementSnapshot, long timestamp) {
        if (movementSnapshot != null) {
            // Stores the latest GPS fix, which may be null, with the caller's timestamp. The
            // checks compare snapshot timestamps with System.currentTimeMillis, so the timestamp
            // must be in milliseconds.
            movementSnapshot.setLocation(GPSService.getLastGPSLocation());
            movementSnapshot.setTimestamp(timestamp);
        }
    }
}
