package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import java.util.Date;

import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Listens to the engine values that the connected ECM device sends (through ECMDataManager) and
 * keeps the last of each (odometer, RPM, speed, engine hours, VIN) for the rest of the app.
 * Engine power-up / shut-down are recorded as events; each change between moving and stopped
 * (ECM speed) updates the movement snapshots and, unless a login is running, checks at once
 * whether the duty status must change automatically.
 */
public class BluetoothService extends Service implements IECMData {

    private static final String TAG = BluetoothService.class.getSimpleName();

    /** False while a login is running: ECM speed then triggers no automatic duty status check. */
    public static boolean canCheckSpeed = true;

    private static boolean isRunning = false;
    private static ECMDoubleValue lastOdometerValue;
    private static ECMDoubleValue lastRPMValue;
    private static ECMDoubleValue lastSpeed = new ECMDoubleValue(0.0, new Date(0));
    private static ECMDoubleValue lastEngineHoursValue;
    private static ECMStringValue lastVINValue;
    private static Boolean lastEngineState;
    private static Boolean lastInMotion;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (!isRunning) {
                isRunning = true;
                ECMDataManager.getInstance().addDataListener(this);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".onStartCommand: " + e.getMessage());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            ECMDataManager.getInstance().removeDataListener(this);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".onDestroy: " + e.getMessage());
        }
        isRunning = false;
        super.onDestroy();
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Forgets the values of the ECM device (e.g. after it was disconnected).
     */
    public static synchronized void ResetECMVariables() {
        lastOdometerValue = null;
        lastRPMValue = null;
        lastSpeed = new ECMDoubleValue(0.0, new Date(0));
        lastEngineHoursValue = null;
        lastVINValue = null;
        lastEngineState = null;
        lastInMotion = null;
    }

    public static ECMDoubleValue getLastOdometerValue() {
        return lastOdometerValue;
    }

    public static ECMDoubleValue getLastRPMValue() {
        return lastRPMValue;
    }

    /** Last ECM speed (mph); a zero value dated 1970 when none was read. */
    public static ECMDoubleValue getLastSpeed() {
        return lastSpeed;
    }

    public static ECMDoubleValue getLastEngineHoursValue() {
        return lastEngineHoursValue;
    }

    public static ECMStringValue getLastVINValue() {
        return lastVINValue;
    }

    @Override
    public void OnEngineState(boolean bIgnitionState) {
        Boolean previousState;
        synchronized (BluetoothService.class) {
            previousState = lastEngineState;
            lastEngineState = bIgnitionState;
        }
        // The first state reported after a (re)connection is only taken as the current state.
        if (previousState == null || previousState == bIgnitionState) {
            return;
        }
        final boolean engineOn = bIgnitionState;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (engineOn) {
                        EventBL.onStartEngine();
                    } else {
                        EventBL.onStopEngine();
                    }
                } catch (Exception e) {
                    Utils.CreateLogFile(TAG + ".OnEngineState: " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void OnOdometer(ECMDoubleValue newOdometerValue) {
        lastOdometerValue = newOdometerValue;
    }

    @Override
    public void OnRPM(ECMDoubleValue newRPMValue, boolean isEngineRunning) {
        lastRPMValue = newRPMValue;
    }

    @Override
    public void OnSpeed(ECMDoubleValue newSpeedValue) {
        if (newSpeedValue == null) {
            return;
        }
        lastSpeed = newSpeedValue;
        try {
            boolean inMotion = newSpeedValue.getValue() >= Core.VELOCITY_IN_MOTION;
            boolean changed = updateMovementProcess(inMotion);
            if (changed && canCheckSpeed) {
                AlarmService.checkIdleAndRunningTimeFromBluetoothService();
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".OnSpeed: " + e.getMessage());
        }
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue newValue) {
        lastEngineHoursValue = newValue;
    }

    @Override
    public void OnVIN(ECMStringValue newValue) {
        lastVINValue = newValue;
    }

    /**
     * Moving: the first in-motion snapshot marks the start of the run, the last one its latest
     * reading; stopped likewise. Answers whether the vehicle went from moving to stopped or back.
     */
    private static synchronized boolean updateMovementProcess(boolean inMotion) {
        MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
        if (movementProcess == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean changed = lastInMotion == null || lastInMotion != inMotion;
        if (inMotion) {
            if (changed || timestampOf(movementProcess.getFirstInMotion()) == 0) {
                MovementSnapshotBL.updateMovementSnapshot(movementProcess.getFirstInMotion(), now);
            }
            MovementSnapshotBL.updateMovementSnapshot(movementProcess.getLastInMotion(), now);
        } else {
            if (changed || timestampOf(movementProcess.getFirstStopped()) == 0) {
                MovementSnapshotBL.updateMovementSnapshot(movementProcess.getFirstStopped(), now);
            }
            MovementSnapshotBL.updateMovementSnapshot(movementProcess.getLastStopped(), now);
        }
        movementProcess.setECMValid(true);
        lastInMotion = inMotion;
        return changed;
    }

    private static long timestampOf(MovementSnapshot movementSnapshot) {
        return movementSnapshot != null ? movementSnapshot.getTimestamp() : 0;
    }
}
