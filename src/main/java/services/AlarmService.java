/*
 * Runs an Android background service that every 15 seconds restarts its companion services and
 * then, on a worker thread, works through every stored schedule that has come due. Each pass first
 * snapshots the active driver, co-driver, mobile id, GPS location, odometer and engine hours into
 * fields. It then hands each due schedule type to its own thread. Those threads delete or re-add
 * schedules through ScheduleBL, write diagnostic, malfunction, intermediate-log or notification
 * records through EventBL and NotificationBL, and queue them for upload. The same snapshot fields
 * are read by every thread a pass starts, so the next pass can overwrite them while older threads
 * are still running.
 */
package services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import apollo.hos.R;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.AssetBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DashboardBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import distance.PUDistanceDataManager;

import ecm.connection.ConnectionManager;
import ecm.connection.VeoSphereConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Action_Notification;
import modelClasses.Asset;
import modelClasses.Dashboard;
import modelClasses.DataSchedule;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Schedule;
import modelClasses.System_Notification;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.requests.CheckAppVersionRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.SendAppLogDataRequest;
import modelClasses.requests.Version168UpdateRequest;
import modelClasses.requests.Version172UpdateRequest;
import modelClasses.requests.Version197UpdateRequest;
import modelClasses.requests.VersionUpdateRequest;
import modelClasses.responses.ELDLogResponse;

import receivers.NotificationReceiver;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Long-running service that drives the timed work loop. It keeps one self-reposting Runnable on a
 * Handler, and it stays sticky and in the foreground on Android O and later. Most state is held in
 * static fields so that other services can reach it: BluetoothService uses
 * checkIdleAndRunningTimeFromBluetoothService, and other callers use
 * doEngineSynchronizationDiagnosticSchedule.
 */
@SuppressWarnings("ALL")
public class AlarmService extends Service {

	/**
	 * Prefix for log lines written by mRunnable and validateDriverInYM; the other methods spell
	 * out the class name in their log text.
	 */
	private static final String TAG = "AlarmService";
	/**
	 * Static so it outlives a single instance. startService sets it before creating the handler
	 * loop and onDestroy clears it, which stops repeated onStartCommand calls from stacking a
	 * second reposting loop.
	 */
	private static boolean isRunning = false;
    /**
     * Refreshed from MyApplication on every doJob pass; it is not the service instance itself.
     */
    private Context context;
	/**
	 * Created lazily in executeJobUsingHandler and dropped in startService so each fresh start
	 * posts mRunnable on a new handler.
	 */
	private Handler handler;

    /**
     * Passes of checkIdleAndRunningTime since the last idle location was cleared; compared with 40
     * for a solo driver or 10 with a co-driver.
     */
    static int onDrivingCount = 0;
    /**
     * Passes since the last idle-location reset; shares the same throttling as onDrivingCount.
     */
    static int onDutyCount = 0;
    /**
     * Epoch seconds of the last gated run of checkIdleAndRunningTime; zero means not yet seeded.
     */
    static long checkIdleRunningTimestamp = 0;
    /**
     * Snapshot of the co-driver taken at the start of each doJob pass and read by the schedule
     * threads of that pass.
     */
    private Driver coDriver = null;
    private String mobileId = "";
    /**
     * Last duty status change recorded for driver id 0, used by the unidentified-driving
     * diagnostic to see whether the unidentified driver is currently in "D".
     */
    private Event unidentifiedLastDuty = null;
    private GPSLocation gpsLoc = null;
    /**
     * Odometer and engine hours captured once per pass so that every diagnostic written in that
     * pass carries the same readings.
     */
    private double lastOdometer = 0;
    private double lastEngineHours = 0;
    /**
     * Counts doJob passes between widget refreshes; it cycles from 0 to 4.
     */
    private int timeToRefreshWidget = 0;
    /**
     * Epoch seconds of the last personal-use distance check; zero makes the next call seed it
     * instead of checking.
     */
    private long checkPuDistanceTimestamp = 0;
    /**
     * Re-entrancy flag for doEngineSynchronizationDiagnosticSchedule. While it is set, further
     * calls return -1 at once. onDestroy clears it so a new instance is not blocked by a stale
     * value.
     */
    public static volatile boolean isCheckingEngineSync = false;
    /**
     * Static active-driver snapshot, so the static helpers checkIdleAndRunningTime and
     * moveLockedDriver see the same driver as doJob.
     */
    static Driver driver = null;
    /**
     * Epoch seconds of the current doJob pass, written by doJob and initSchedules and used as the
     * time for every schedule handled in that pass.
     */
    public static long nowTimestamp = 0;
    /**
     * Read by moveLockedDriver to choose which member of a team becomes the driving driver; this
     * class never assigns it.
     */
    public static Driver lockedDriver;
    /**
     * Set once the engine-sync warning has been shown, so later NOTIFICATION_ENGINE_SYNC schedules
     * do not show it again until compliance returns and clears it.
     */
    public boolean notificationEngineSync = false;

    /**
     * One tick of the service loop. It runs on the handler's thread, restarts dependent services,
     * seeds schedules, moves the heavy work to a new thread and then reposts itself.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Called on every tick so that a companion service which has died is started again
                // within 15 seconds.
                Utils.StartGPSService();
                Utils.StartBluetoothService();
                Utils.StartTransferService();
                Utils.StartReportService();
                // In the DVIR configuration the malfunction schedules are never seeded; schedules
                // already stored still run in doJob.
                if (!Utils.isDVIRConfig()) {
                    initSchedules();
                }
                // doJob does database and network-bound work, so it runs on its own thread to keep
                // the handler's thread free. If one pass is slow, a second pass can overlap it.
                Thread jobThread = new Thread(new Runnable() {
                    public void run() {
                        doJob();
                    }
                });
                jobThread.start();

                // Asks the ECM connection layer to reconnect on every tick; VeoSphere setups also
                // resend their connection state.
                ConnectionManager.getInstance().reconnectDevice();
                if (Utils.isVeosphereConfig()) {
                    VeoSphereConnectionManager.getInstance().sendConnectionState();
                }
            } catch (Exception e) {
				Utils.CreateLogFile(TAG + ".mRunnable.run: " + e.getMessage());
			}

            // Outside the try block, so the loop keeps its 15-second cadence even when a step
            // above throws.
            handler.postDelayed(mRunnable, 1000 * 15);
        }
    };
	
	public AlarmService() {
	}

	/**
	 * Reports the static flag, so it stays true for as long as any instance of the service is
	 * started and not yet destroyed.
	 */
	public static boolean isRunning() {
		return isRunning;
	}

    /**
     * Hands the driver's stored accumulators to EventManagerUtil.checkAdjustCycle. It does nothing
     * when there is no active driver or no DriverAcum row for that driver.
     */
    private void checkAdjustCycle(Driver activeDriver) {
	    if (activeDriver != null) {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                EventManagerUtil.checkAdjustCycle(driverAcum, activeDriver);
            }
        }
    }

    /**
     * Decides whether movement data should trigger an automatic change to on-duty or to driving,
     * then ages out the remembered idle and movement locations. A solo driver is checked on every
     * call. A team is checked at most once every 60 seconds, and its counters use lower limits.
     */
    private static void checkIdleAndRunningTime () {
        try {
            // Limits on gated passes before a remembered location is dropped. A counter clears its
            // location when it reaches its limit, so it acts every limit + 1 passes. Solo, called
            // only from doJob every 15 s: 41 × 15 s ≈ 10 min for idle and 25 × 15 s ≈ 6 min for
            // movement. Team at 60 s gates: 11 min and 7 min.
            int maxCountOnDuty = (MySingleton.getInstance().getCoDriver() == null ? 40 : 10);
            int maxCountOnDriving = (MySingleton.getInstance().getCoDriver() == null ? 24 : 6);
            MovementProcess movProcess = MySingleton.getInstance().getMovementProcess();

            // Seeds the gate on the first call and reseeds it if the clock has moved backwards,
            // which would otherwise stall a team's checks until time caught up.
            if (checkIdleRunningTimestamp == 0 || nowTimestamp - checkIdleRunningTimestamp < 0) {
                checkIdleRunningTimestamp = nowTimestamp;
            }
            // The OR means the 60-second gate only applies with a co-driver present. A solo driver
            // passes on every call, including the extra calls arriving from the Bluetooth service.
            if ((nowTimestamp - checkIdleRunningTimestamp >= 60) || MySingleton.getInstance().getCoDriver() == null) {
                checkIdleRunningTimestamp = nowTimestamp;

                // On-duty takes priority: the driving check runs only when shouldGoToOnDuty
                // returns null.
                EventInformation eventInformation = MovementSnapshotBL.shouldGoToOnDuty(movProcess);
                if (eventInformation != null) {
                    Event lastEventAfterOnDuty = null;
                    if (driver != null) {
                        // Looks for an event after the current wall-clock time. If a later event
                        // already exists, the automatic on-duty change is skipped so it cannot
                        // land before it.
                        lastEventAfterOnDuty = EventBL.GetAfter(driver.getHosDriverId(), System.currentTimeMillis() / 1000);
                    }
                    if (lastEventAfterOnDuty == null) {
                        Log.i("MOV_PROCESS", "Should go to on duty: " + true);
                        EventBL.moveToOnDuty(eventInformation, nowTimestamp);
                    }
                } else {
                    EventInformation drivingEventInformation = MovementSnapshotBL.shouldGoToDriving(movProcess);
                    if (drivingEventInformation != null) {
                        Log.i("MOV_PROCESS", "Should go to on driving: " + true);
                        moveLockedDriver(drivingEventInformation, nowTimestamp);
                    }
                }

                // Runs on every gated pass, whether or not a duty change happened above.
                if (onDutyCount >= maxCountOnDuty) {
                    movProcess.setLastIdleKnownLocation(null);
                    onDutyCount = 0;
                } else {
                    onDutyCount++;
                }

                if (onDrivingCount >= maxCountOnDriving) {
                    movProcess.setLastMovementKnownLocation(null);
                    onDrivingCount = 0;
                } else {
                    onDrivingCount ++;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.UpdateValuesForNewDutyStatusChange: " + e.getMessage());
        }
    }

    /**
     * Entry point for the Bluetooth service. It runs the same check on a fresh thread, sharing the
     * static counters and the gate timestamp with the doJob path, so both callers advance the same
     * counts.
     */
    public static void checkIdleAndRunningTimeFromBluetoothService() {
        Thread checkIdleAndRunning = new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmService.checkIdleAndRunningTime();
            }
        });
        checkIdleAndRunning.start();
    }

    /**
     * Moves to driving after a movement trigger. With no logged-in driver it records unidentified
     * driving. With drivers logged in, both must be allowed to drive at the timestamp; for a team,
     * lockedDriver picks who drives.
     */
    private static void moveLockedDriver(EventInformation eventInformation, long timestamp) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        // Silences any sound and cancels the notification with id 2 before the status change,
        // whether or not a change is then recorded.
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.GetAppContext().getSystemService(NOTIFICATION_SERVICE);

        Utils.StopSound();

        if (mNotificationManager != null) {
            mNotificationManager.cancel(2);
        }

        // Unidentified path: the last active duty change for the tractor number and VIN decides.
        // When there is no vehicle profile, lastEvent stays null and the change still proceeds.
        if (activeDriver == null && coDriver == null) {
            Event lastEvent = null;
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                lastEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            }
            // Only a last event older than the trigger time allows a new one; for example, last at
            // 1000 and trigger at 1000 does nothing.
            if (lastEvent == null || lastEvent.getTimestamp() < timestamp) {
                String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                // Avoids writing a second driving event when the unidentified driver is already in
                // "D".
                if (!newDutyStatus.equals("D")) {
                    EventBL.moveToDriving(null, null, eventInformation);
                }
            }
        } else if (Utils.canDriverGoToDriving(activeDriver, timestamp)
                && (coDriver == null || Utils.canDriverGoToDriving(coDriver, timestamp))) {
            // Team case. If lockedDriver is null or matches neither driver id, no driving event is
            // written even though both drivers may drive.
            if (coDriver != null) {
                if (lockedDriver != null && lockedDriver.getHosDriverId() == activeDriver.getHosDriverId()) {
                    EventBL.moveToDriving(activeDriver, coDriver, eventInformation);
                } else if (lockedDriver != null && lockedDriver.getHosDriverId() == coDriver.getHosDriverId()) {
                    EventBL.moveToDriving(coDriver, activeDriver, eventInformation);
                }
            } else {
                // Solo case; coDriver is null here, so it is passed as null.
                EventBL.moveToDriving(activeDriver, coDriver, eventInformation);
            }
        }
    }

    /**
     * Runs the personal-use distance check at most once every 60 seconds and only with an active
     * driver; the first call only seeds the timestamp.
     */
    private void checkPersonalUseDistance() {
	    try {
	        if (checkPuDistanceTimestamp == 0) {
	            checkPuDistanceTimestamp = nowTimestamp;
            }

	        if ((nowTimestamp - checkPuDistanceTimestamp >= 60)) {
                checkPuDistanceTimestamp = nowTimestamp;
	            if (driver != null) {
                    PUDistanceDataManager.getInstance().checkPUDistance(driver, coDriver, nowTimestamp);
                }
            }
        } catch (Exception e) {
	        Utils.CreateLogFile("AlarmService.checkPersonalUseDistance: " + e.getMessage());
        }
    }

    /**
     * Runs when the ELD-boot engine-sync check comes due. It removes this schedule and every other
     * one of the same type so the check runs once, then evaluates engine sync immediately with
     * this pass's snapshot.
     */
    private void doCheckEldBootSchedule(Schedule schedule) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            List<Schedule> scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal());
            for (Schedule sch : scheduleList) {
                ScheduleBL.DeleteSchedule(sch.getId());
            }

            doEngineSynchronizationDiagnosticSchedule(nowTimestamp, driver, coDriver, mobileId, lastOdometer, lastEngineHours);
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doCheckEldBootSchedule: " + e.getMessage());
        }

    }

    /**
     * Replaces itself with a DTC_REPORT schedule 900 seconds (15 minutes) later for the same
     * driver id, then refreshes DTC images and requests codes from the ECM.
     */
    private void doDTCReportSchedule(Schedule schedule, long timeStamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            Schedule newSchedule = new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), schedule.getHOSDriverId(), timeStamp + 900, 0, "", "");
            ScheduleBL.AddSchedule(newSchedule);

            DTCCodeBL.checkDTCImages();
            ConnectionManager.getInstance().getDTCCodes();
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doDTCReportSchedule: " + e.getMessage());
        }
    }

    /**
     * Builds a dashboard summary for the schedule's driver and queues it for upload. It
     * reschedules every 20 minutes, but only while that driver is the active driver or the
     * co-driver. Schedules for drivers no longer logged in are deleted without a replacement,
     * ending their chain.
     */
    private void doDashboardSchedule(Schedule schedule, long timeStamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());

            Driver activeDriver = null;

            if ((driver != null &&
                    driver.getHosDriverId() == schedule.getHOSDriverId()) ||
                    (coDriver != null &&
                        coDriver.getHosDriverId() == schedule.getHOSDriverId())) {

                // Create next dashboard schedule
                Schedule nextDashboardSchedule = new Schedule(Core.ScheduleType.DASHBOARD.ordinal(), schedule.getHOSDriverId(), timeStamp + (60 * 20), 0, "", "");
                ScheduleBL.AddSchedule(nextDashboardSchedule);

                // Picks which logged-in driver the schedule belongs to; the active driver is
                // checked first when both ids match.
                if (driver != null &&
                        driver.getHosDriverId() == schedule.getHOSDriverId()){
                    activeDriver = driver;
                } else if(coDriver != null &&
                        coDriver.getHosDriverId() == schedule.getHOSDriverId()) {
                    activeDriver = coDriver;
                }

                if (activeDriver != null){
                    Event lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                    String currentDutyStatus = EventBL.GetNewDutyStatus(lastEvent);

                    // A summary is sent only while the driver's current status is "D" or "ON";
                    // other statuses produce nothing for this run.
                    if (currentDutyStatus.equals("D") || currentDutyStatus.equals("ON")) {
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                        if (driverAcum != null) {
                            // Elapsed time since the last duty change, in hours. For example, 5400
                            // seconds since the event gives 1.5.
                            double differenceBetweenEventAndCurrentTimestampInHours = (timeStamp - lastEvent.getTimestamp()) / (double) (60 * 60);

                            // The stored accumulators cover time up to the last event, so the open
                            // interval is added: shift and cycle on-duty always, and driving hours
                            // only when the current status is "D".
                            double onDutyHours = driverAcum.getDrvShiftAcum();
                            double onDutyShiftHours = driverAcum.getOnShiftAcum() + differenceBetweenEventAndCurrentTimestampInHours;
                            double onDutyCycleHours = driverAcum.getOnCycleAcum() + differenceBetweenEventAndCurrentTimestampInHours;
                            long lastThirtyNinthBreakTimestamp = driverAcum.getLastBreakTimestamp();
                            String city = gpsLoc.getCity() + ", " + gpsLoc.getState();

                            if (currentDutyStatus.equals("D")) {
                                onDutyHours = onDutyHours + differenceBetweenEventAndCurrentTimestampInHours;

                                // While driving, the last-break timestamp is pushed forward by the
                                // rule set's break length in hours. For a 2-hour amount, 2 × 60 ×
                                // 60 = 7200 seconds is added.
                                int breakTimeToAddInHours = EventManagerUtil.GetShiftBreakHoursAmount(activeDriver.getRuleSet());
                                lastThirtyNinthBreakTimestamp = driverAcum.getLastBreakTimestamp() + (breakTimeToAddInHours * 60 * 60);
                            }

                            DashboardBL.AddDashboardToTransfer(new Dashboard(activeDriver.getHosDriverId(),
                                                            onDutyShiftHours, onDutyHours, onDutyCycleHours, lastThirtyNinthBreakTimestamp,
                                                            currentDutyStatus, timeStamp, city));
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doDashboardSchedule: " + e.getMessage());
        }
    }

    /**
     * Writes data-recording malfunction records from free storage. At 1024 or below, as reported
     * by Utils.StorageAvailable, it logs code 1 unless the last such record is already code 1.
     * Above 1024 it logs code 2 only after a code 1. It then reschedules itself one hour ahead.
     */
    private void doDataRecordingMalfunctionSchedule(Schedule schedule, long timestamp) {
        try {
            // Removes every pending schedule of this type, including duplicates, then the current
            // one, so only the new schedule below remains.
            List<Schedule> pendingSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());

            for (Schedule sch : pendingSchedules) {
                ScheduleBL.DeleteSchedule(sch.getId());
            }
            ScheduleBL.DeleteSchedule(schedule.getId());

            Schedule nextDataRecordingMalfunctionSchedule = new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, timestamp + (60 * 60), 0, "", "");
            ScheduleBL.AddSchedule(nextDataRecordingMalfunctionSchedule);

            String mobileId = MySingleton.getInstance().getMobileId();
            // Storage is read twice, once here and once in the else branch, so a value that
            // changes between the reads can lead to neither branch running.
            if (Utils.StorageAvailable() <= 1024) {
                Event lastDataRecordingEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
                // A code 1 is written only when there is no earlier record or the last one was the
                // code 2, so repeated low-storage passes do not stack code 1 entries.
                if (lastDataRecordingEvent == null || lastDataRecordingEvent.getEventCode() == 2) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    double odometer = Utils.GetLastReadOdometer();
                    double engineHours = Utils.GetElapsedEngineHours();
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    // The event is stamped with this pass's time and the live odometer and engine
                    // hours. Location fields are left empty, and driver fields fall back to 0 when
                    // nobody is logged in.
                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode()); //For unidentified driver
                    // Vehicle profile details are filled in before the check value is computed, so
                    // they can feed into it.
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometer);//The current odometer
                    event.setElapsedEngineHours(engineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("R");
                    // The check value is computed from the event as filled so far. Any field that
                    // feeds it must be set above this line.
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(activeDriver != null ? activeDriver.getExemption() : 0);
                    EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);
                    // The sequence id is taken just before the insert so that events written in
                    // between do not share it.
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    // Only an event that received a positive id is queued for upload; a failed
                    // insert is neither queued nor retried here.
                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        //Add to transfer
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            }
            else if (Utils.StorageAvailable() > 1024) {
                // Recovery side: a code 2 is written only when the last data-recording record is a
                // code 1, so it always closes an open malfunction and never stands alone.
                Event lastDataRecordingEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
                if (lastDataRecordingEvent != null && lastDataRecordingEvent.getEventCode() == 1) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    double odometer = Utils.GetLastReadOdometer();
                    double engineHours = Utils.GetElapsedEngineHours();
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometer);//The current odometer
                    event.setElapsedEngineHours(engineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(2);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("R");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(activeDriver != null ? activeDriver.getExemption() : 0);
                    EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        //Add to transfer
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doDataRecordingMalfunctionSchedule: " + e.getMessage());
        }
    }

    /**
     * Shows a one-time engine-sync warning with "diagnostic" and "cancel" actions. It only does so
     * while engine sync is out of compliance and the active driver is on a Canadian rule set. It
     * removes the warning and re-arms the flag once compliance returns.
     */
    private void doEngineSyncNotificationSchedule(Schedule schedule, long timestamp) {
        try {
            boolean engineSyncCompliance = Utils.isEngineSynchronizationCompliance();
            if (!engineSyncCompliance && !notificationEngineSync) {
                if (driver != null && Utils.isCanada(driver.getRuleSet())) {
                    notificationEngineSync = true;
                    Context context = MyApplication.GetAppContext();
                    // Notification id 9 matches the removeNotifications(9) call below, which takes
                    // it down again.
                    System_Notification notification = new System_Notification(9, "ACTION_ENGINE_SYNC_NOTIFICATION_DELETE", 0, context.getString(R.string.alert_for_driver, driver.getHosUserName()), context.getString(R.string.text_engine_sync_notification_message), context.getString(R.string.default_notification_channel_id_7), System.currentTimeMillis() / 1000, driver.getHosDriverId());

                    Intent intent = new Intent(context, NotificationReceiver.class);
                    intent.setAction("ACTION_ENGINE_SYNC_NOTIFICATION");
                    // Both PendingIntents use request code 0, but their actions differ, so Android
                    // keeps them as separate intents and each button gets its own action.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification action = new Action_Notification(context.getString(R.string.diagnostic), R.drawable.edit_log, pendingIntent);
                    notification.getActionNotificationList().add(action);

                    Intent notificationIntent = new Intent(context, NotificationReceiver.class);
                    notificationIntent.setAction("ACTION_ENGINE_SYNC_NOTIFICATION_DELETE");
                    PendingIntent clearPendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification clearNotificationAction = new Action_Notification(context.getString(R.string.cancel), R.drawable.ic_delete_black_48dp, clearPendingIntent);
                    notification.getActionNotificationList().add(clearNotificationAction);

                    // LocalNotificationManager turns the System_Notification model into an Android
                    // Notification before showing it with the model attached.
                    Notification notificationToShow = LocalNotificationManager.getInstance().getNotification(notification);

                    LocalNotificationManager.getInstance().showSystemNotification(notificationToShow, notification);
                }
            }

            if (engineSyncCompliance) {
                notificationEngineSync = false;
                LocalNotificationManager.getInstance().removeNotifications(9);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doEngineSyncNotificationSchedule: " + e.getMessage());
        }
    }

    /**
     * Records the engine-sync diagnostic for a driver and returns 3 when it is set, 4 when it is
     * cleared, or -1 when nothing was written. Callers pass their own snapshot, so the static
     * version works from any thread. The static flag lets only one run proceed at a time.
     */
    public static int doEngineSynchronizationDiagnosticSchedule(long timestamp, Driver driver, Driver coDriver, String mobileId, double odometer, double engineHours) {
        try {
            int eventCode = -1;
            // This early return happens before the flag is set, so it leaves the other run's flag
            // untouched.
            synchronized (AlarmService.class) {
                if (isCheckingEngineSync) return eventCode;
                isCheckingEngineSync = true;
            }

            // The lookup is per driver. With no driver, id 0 looks up unidentified records, so
            // each driver keeps its own set and clear pair.
            int hosDriverId = driver != null ? driver.getHosDriverId() : 0;
            Event lastEngineSyncDiagnostic = EventBL.GetLastMalFunctionDiagnosticForDriver(mobileId, "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'", hosDriverId);
            // Clear branch: the last record is a code 3, engine sync is now compliant, and the
            // record is not later than the timestamp, which keeps events in time order.
            if (lastEngineSyncDiagnostic != null && lastEngineSyncDiagnostic.getEventCode() == 3 && Utils.isEngineSynchronizationCompliance() && lastEngineSyncDiagnostic.getTimestamp() <= timestamp) {
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(timestamp);
                event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                EventBL.SetVehicleProfileInfo(event, true);
                event.setCity("");
                event.setState("");
                event.setLatitude("");
                event.setLongitude("");
                event.setDistanceLastCoordinates(0);
                event.setVehicleMiles(odometer);//The current odometer
                event.setElapsedEngineHours(engineHours);//The current engine hours
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("DIAG");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                event.setEventCode(4);
                event.setDriverLocationDesc("");
                event.setDrivenMiles(0);
                event.setMalFunctionDiagnosticCode("2");
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                event.setExemption(driver == null ? 0 : driver.getExemption());
                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                int eventId = EventBL.AddEvent(event);

                if (eventId > 0) {
                    // After a clear, all pending diagnostic schedules are removed, so the check
                    // stops recurring until something schedules it again.
                    eventCode = 4;
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    isCheckingEngineSync = false;

                    List<Schedule> scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                    for (Schedule sch : scheduleList) {
                        ScheduleBL.DeleteSchedule(sch.getId());
                    }

                    return eventCode;
                }
            } else if ((lastEngineSyncDiagnostic == null || lastEngineSyncDiagnostic.getEventCode() == 4) && !Utils.isEngineSynchronizationCompliance() && ((lastEngineSyncDiagnostic == null) || lastEngineSyncDiagnostic.getTimestamp() <= timestamp)) {
                // Set branch: there is no record yet or the last one is a code 4, and engine sync
                // is not compliant. The same not-later-than rule applies when a record exists.
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(timestamp);
                event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                EventBL.SetVehicleProfileInfo(event, true);
                event.setCity("");
                event.setState("");
                event.setLatitude("");
                event.setLongitude("");
                event.setDistanceLastCoordinates(0);
                event.setVehicleMiles(odometer);//The current odometer
                event.setElapsedEngineHours(engineHours);//The current engine hours
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("DIAG");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                event.setEventCode(3);
                event.setDriverLocationDesc("");
                event.setDrivenMiles(0);
                event.setMalFunctionDiagnosticCode("2");
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                event.setExemption(driver == null ? 0 : driver.getExemption());
                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                int eventId = EventBL.AddEvent(event);

                if (eventId > 0) {
                    eventCode = 3;
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    isCheckingEngineSync = false;

                    List<Schedule> scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                    for (Schedule sch : scheduleList) {
                        ScheduleBL.DeleteSchedule(sch.getId());
                    }
                    // After a set, any older diagnostic schedules are replaced with one due at
                    // this timestamp, so the next doJob pass re-evaluates right away and writes
                    // the code 4 once compliance returns.
                    Schedule newSchedule = new Schedule(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal(), 0, timestamp, 0, "", "");
                    ScheduleBL.AddSchedule(newSchedule);

                    // Starts the malfunction check if none is pending, so a diagnostic always has
                    // a malfunction evaluation following it.
                    List<Schedule> scheduleListMalfunction = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal());
                    if (scheduleListMalfunction == null || scheduleListMalfunction.size() == 0) {
                        Schedule newScheduleMalfunction = new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, timestamp, 0, "", "");
                        ScheduleBL.AddSchedule(newScheduleMalfunction);
                    }

                    return eventCode;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doEngineSynchronizationDiagnosticSchedule: " + e.getMessage());
        }

        // Reached when no branch wrote an event, when an insert returned 0 or less, or after an
        // exception; the guard is cleared so later calls can run.
        isCheckingEngineSync = false;
        return -1;
    }

    /**
     * Sets or clears the engine-sync malfunction from EventBL.IsEngineSynchronizationMalfunction.
     * This schedule is deleted only in the clear branch, so while the malfunction persists it
     * stays due and is re-evaluated on every doJob pass.
     */
    private void doEngineSynchronizationMalfunctionSchedule(Schedule schedule, long timestamp) {
        try {
            boolean isEngineSyncMalfunction = EventBL.IsEngineSynchronizationMalfunction(mobileId);
            Event lastEngineSyncMalfunction = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.ENGINE_SYNC.getCode() + "'");
            // A last record at or after this pass's time means this pass has nothing new to add,
            // which keeps overlapping passes from writing twice.
            if (lastEngineSyncMalfunction != null && lastEngineSyncMalfunction.getTimestamp() >= timestamp) return;

            if (isEngineSyncMalfunction) {
                // Code 1 is written only when there is no earlier record or the last one was the
                // code 2, so consecutive passes do not repeat it.
                if (lastEngineSyncMalfunction == null || lastEngineSyncMalfunction.getEventCode() == 2) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    // Uses the odometer and engine hours captured at the start of the pass rather
                    // than reading them again.
                    event.setVehicleMiles(lastOdometer);//The current odometer
                    event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("E");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(driver == null ? 0 : driver.getExemption());
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            } else if (lastEngineSyncMalfunction != null && lastEngineSyncMalfunction.getEventCode() == 1) {
                // Clears only an open malfunction, meaning one whose last record is a code 1, and
                // then drops every pending malfunction schedule so the checks stop.
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(timestamp);
                event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                EventBL.SetVehicleProfileInfo(event, true);
                event.setCity("");
                event.setState("");
                event.setLatitude("");
                event.setLongitude("");
                event.setDistanceLastCoordinates(0);
                event.setVehicleMiles(lastOdometer);//The current odometer
                event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("DIAG");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                event.setEventCode(2);
                event.setDriverLocationDesc("");
                event.setDrivenMiles(0);
                event.setMalFunctionDiagnosticCode("E");
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                event.setExemption(driver == null ? 0 : driver.getExemption());
                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                int eventId = EventBL.AddEvent(event);
                if (eventId > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                List<Schedule> pendingSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal());
                for (Schedule sch : pendingSchedules) {
                    ScheduleBL.DeleteSchedule(sch.getId());
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doEngineSynchronizationMalfunctinSchedule: " + e.getMessage());
        }
    }

    /**
     * Handles the hourly INTERMDIATE_LOG and daily END_OF_DAY schedules. Each one replaces itself
     * and writes an intermediate log event for the schedule's driver, with the other logged-in
     * driver as co-driver. With nobody logged in it keeps an hourly chain for driver id 0.
     */
    private void doIntermediateLogSchedule(Schedule schedule, final Date now, final long timestamp) {
        try {
            // The schedule is deleted first, so a failure later in this method leaves no copy of
            // it behind.
            ScheduleBL.DeleteSchedule(schedule.getId());
            Schedule newSchedule;
            Driver activeDriver;
            Driver coDriver;

            if ((driver != null &&
                    driver.getHosDriverId() == schedule.getHOSDriverId()) || (this.coDriver != null &&
                    this.coDriver.getHosDriverId() == schedule.getHOSDriverId())) {
                // These locals hide the fields of the same name. When the schedule belongs to the
                // co-driver, the two are swapped so the event is written for the schedule's own
                // driver.
                activeDriver = null;
                coDriver = null;

                if (driver != null &&
                        driver.getHosDriverId() == schedule.getHOSDriverId()){
                    activeDriver = driver;
                    coDriver = this.coDriver;
                } else if(this.coDriver != null &&
                        this.coDriver.getHosDriverId() == schedule.getHOSDriverId()) {
                    activeDriver = this.coDriver;
                    coDriver = driver;
                }

                if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
                    // Next intermediate log one hour ahead of this pass's time.
                    newSchedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), schedule.getHOSDriverId(), timestamp + (60 * 60), 0, "", "");
                    ScheduleBL.AddSchedule(newSchedule);

                    // Report the ECM connection only once
                    if (Utils.isBluetoothConfig() && ConnectionManager.getInstance().isDeviceConnected() && activeDriver != null) {
                        // Reports the ECM connection once per installation. The
                        // ECM_CONNECTION_REPORTED key is saved as "1" before the update, so later
                        // hourly runs skip it even if the update fails.
                        ELD eld = MySingleton.getInstance().getEld();
                        if (eld != null && eld.getDeviceName().length() > 0) {
                            Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(eld.getDeviceName());
                            if (deviceType != Core.BTDeviceType.UNKNOWN && !"1".equals(Utils.GetValue("ECM_CONNECTION_REPORTED"))) {
                                Utils.SaveKey("ECM_CONNECTION_REPORTED", "1");
                                EldBL.updateEldConnection(activeDriver.getHosDriverId(), activeDriver.getHosClientId(), eld.getDeviceAddress(), deviceType.name(), "MOV");
                            }
                        }
                    }
                } else if (schedule.getType() == Core.ScheduleType.END_OF_DAY.ordinal() && activeDriver != null) {
                    // The next END_OF_DAY is local midnight of the following day in the driver's
                    // time zone. For example, 15:42 becomes 00:00:00 the next day. Milliseconds
                    // are not zeroed, but dividing by 1000 drops them.
                    TimeZone timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
                    final GregorianCalendar calendar = new GregorianCalendar(timeZone);
                    calendar.setTime(now);

                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(GregorianCalendar.DATE, 1);


                    // Generate next END_OF_DAY
                    newSchedule = new Schedule(Core.ScheduleType.END_OF_DAY.ordinal(), activeDriver.getHosDriverId(), calendar.getTimeInMillis()/1000, 0, "", "");
                    ScheduleBL.AddSchedule(newSchedule);
                }

                // EventBL.buildIntermediateLogEvent may return null; then nothing is stored,
                // although the next schedule has already been added.
                Event event = EventBL.buildIntermediateLogEvent(activeDriver, coDriver, timestamp);
                if (event != null) {
                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }

                // Generate the INTERMEDIATE log for the co-driver as well
                if (coDriver != null && Utils.isRuleSetCanada() && schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
                    // The co-driver gets a separate log only on Canadian rule sets and only for
                    // the hourly type, never for END_OF_DAY.
                    Event coDriverEvent = EventBL.buildIntermediateLogEvent(coDriver, activeDriver, timestamp);
                    if (coDriverEvent != null) {
                        int eventId = EventBL.AddEvent(coDriverEvent);
                        if (eventId > 0) {
                            EventBL.AddEventToTransfer(coDriverEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                }
            } else {// generate intermediate log for unidentified driver
                // Covers schedules for drivers who are not logged in. Only an hourly schedule for
                // id 0 with nobody logged in is renewed. Every other mismatched schedule was
                // already deleted above and ends here with no replacement.
                if (driver == null && this.coDriver == null && schedule.getHOSDriverId() == 0 && schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
                    newSchedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), schedule.getHOSDriverId(), timestamp + (60 * 60), 0, "", "");
                    ScheduleBL.AddSchedule(newSchedule);

                    Event event = EventBL.buildIntermediateLogEvent(null, null, timestamp);
                    if (event != null) {
                        int eventId = EventBL.AddEvent(event);
                        if (eventId > 0) {
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doIntermediateLogSchedule: " + e.getMessage());
        }
    }

    /**
     * One pass of the work loop. Without a vehicle profile it does nothing. Otherwise it snapshots
     * shared state, refreshes widgets, runs the version migration inline, starts the periodic
     * checks on their own threads, and then launches one thread per due schedule. The threads are
     * not joined, and they run in no fixed order.
     */
    private void doJob() {
	    try {

	        // Run only while a vehicle profile is loaded
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                // Every value captured here is shared by the threads started below, so they all
                // see the same time, drivers and readings for this pass.
                final Date now = java.util.Calendar.getInstance().getTime();
                nowTimestamp = now.getTime() / 1000;
                driver = MySingleton.getInstance().getActiveDriver();
                coDriver = MySingleton.getInstance().getCoDriver();
                mobileId = MySingleton.getInstance().getMobileId();
                unidentifiedLastDuty = EventBL.GetLastDutyStatusChange(0);
                gpsLoc = Utils.GetGPSLocation();
                lastOdometer = Utils.GetLastReadOdometer();
                lastEngineHours = Utils.GetElapsedEngineHours();
                context = MyApplication.GetAppContext();
                int clockWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();

                // Remaining times are refreshed on every fifth pass, about every 75 seconds at the
                // 15-second cadence, and only while the floating view or a clock widget is
                // present.
                if (FloatingSmallViewService.isRunning() || clockWidgetId != 0){
                    if(timeToRefreshWidget == 4){
                        timeToRefreshWidget = 0;
                        Thread remainingTimesThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CurrentStatusManager.UpdateRemainingTimes();
                            }
                        });
                        remainingTimesThread.start();

                    }
                    else {
                        timeToRefreshWidget++;
                    }
                }

                // Runs before the threads start, so migration steps that delete schedules take
                // effect before this pass reads the due list.
                updateDataVersion();

                Thread checkAdjustCycle = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkAdjustCycle(driver);
                    }
                });
                checkAdjustCycle.start();

                Thread checkIdleAndRunningThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkIdleAndRunningTime();
                        // Before Android O this loop also checks notifications; newer versions
                        // skip it here.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && driver != null) {
                            if (DriverBL.canCheckNotification()) {
                                LocalNotificationManager.getInstance().checkNotifications();
                            }
                        }
                    }
                });
                checkIdleAndRunningThread.start();

                Thread checkPersonalUseDistanceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkPersonalUseDistance();
                    }
                });
                checkPersonalUseDistanceThread.start();

                Thread validateYmDriverInYm = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        validateDriverInYM();
                    }
                });
                validateYmDriverInYm.start();

                // Every schedule due at or before now is loaded. Each handler below decides for
                // itself whether to delete, replace or keep its schedule.
                List<Schedule> pendingSchedules = ScheduleBL.GetSchedulesBeforeATime(nowTimestamp);
                // Dispatch is by type ordinal. A type with no branch gets no thread and is left in
                // storage untouched.
                for (final Schedule schedule : pendingSchedules) {
                    Thread scheduleThread = null;

                    if (schedule.getType() == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doPossibleViolation(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal() ||
                            schedule.getType() == Core.ScheduleType.END_OF_DAY.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doIntermediateLogSchedule(schedule, now, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.DASHBOARD.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doDashboardSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.VIOLATION.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doViolationSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.POWER_DIAGNOSTIC.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doPowerDiagnosticSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doEngineSynchronizationDiagnosticSchedule(nowTimestamp, driver, coDriver, mobileId, lastOdometer, lastEngineHours);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doUnidentifiedDrivingRecordsDiagnosticSchedule(schedule, now, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.POWER_MALFUNCTION.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doPowerMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doEngineSynchronizationMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UPGRADE_FIRMWARE.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doUpgradeFirmwareSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.DTC_REPORT.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doDTCReportSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UPDATE_DATE.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doUpdateDateSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doDataRecordingMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doEngineSyncNotificationSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UPDATE_APP_VERSION.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doUpdateAppVersionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.SEND_LOG_APP_DATA.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doSendLogAppDataSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The positioning check is handed to EventBL with only the
                                // timestamp; this loop does not delete the schedule.
                                EventBL.checkPositioningMalfunction(nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal()) {
                        scheduleThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doCheckEldBootSchedule(schedule);
                            }
                        });
                    }

                    // Threads are started inside the loop, so handlers of the same pass can run at
                    // the same time and share the static guard and snapshot fields.
                    if (scheduleThread != null) {
                        scheduleThread.start();
                    }
                }
            }
                
		} catch(Exception e) {
			Utils.CreateLogFile("AlarmService.doJob: " + e.getMessage());
        }
	}

    /**
     * Stores a possible-violation notification for the schedule's driver when that driver is
     * logged in. The schedule is deleted either way, so alerts for drivers who are not logged in
     * are dropped.
     */
    private void doPossibleViolation(final Schedule schedule, final long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());

            if ((driver != null &&
                    driver.getHosDriverId() == schedule.getHOSDriverId()) ||
                    (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {
                modelClasses.Notification notification = new modelClasses.Notification(schedule.getHOSDriverId(), timestamp, schedule.getSubject(), schedule.getBody());

                NotificationBL.AddNotification(notification);
                // A system alert pops up only if the schedule's occurrence time is within 300
                // seconds of now; older ones are only stored. For example, an occurrence at 1000
                // checked at 1250 gives 250, so the alert shows.
                if ((timestamp - schedule.getOccurrenceTime()) <= 300)
                    Utils.ShowSystemAlert(schedule.getSubject(), schedule.getBody(), 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
            }
	    } catch(Exception e) {
			Utils.CreateLogFile("AlarmService.doPossibleViolation: " + e.getMessage());
        }
	}

    /**
     * Checks power compliance and writes the power diagnostic. While out of compliance it
     * reschedules itself every 60 seconds, and it makes sure a POWER_MALFUNCTION check is pending.
     * Once compliant it writes a code 4 only after an open code 3 and adds no new schedule, so the
     * chain stops.
     */
    private void doPowerDiagnosticSchedule(Schedule schedule, long timestamp) {
        try {
            DataSchedule dataSchedule = null;

            // The body may carry a DataSchedule in JSON; if parsing fails, dataSchedule stays null
            // and the current odometer is used instead.
            if (schedule.getBody() != null && schedule.getBody().length() > 0){
                try {
                    Gson gson = new Gson();
                    dataSchedule = gson.fromJson(schedule.getBody(), DataSchedule.class);

                } catch (Exception ex){ }
            }

            // This loop also deletes the schedule being handled, along with any duplicates of the
            // same type.
            List<Schedule> pendingSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
            for (Schedule sch : pendingSchedules) {
                ScheduleBL.DeleteSchedule(sch.getId());
            }
            boolean powerCompliance = isPowerCompliance();
            int hosDriverId = driver != null ? driver.getHosDriverId() : 0;

            if (!powerCompliance) {
                Event lastPowerDiagnostic = EventBL.GetLastMalFunctionDiagnosticForDriver(mobileId, "'" + Core.DiagnosticCode.POWER.getCode() + "'", hosDriverId);
                // A code 3 is written only when there is no earlier record for this driver or the
                // last one was a code 4, so each outage opens only one record.
                if (lastPowerDiagnostic == null || lastPowerDiagnostic.getEventCode() == 4) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    // The event is dated one second after the schedule's own time rather than the
                    // pass time, placing it at the point the outage was scheduled.
                    event.setTimestamp(schedule.getTimestamp() + 1);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);

                    // Mileage stored with the schedule wins when it is positive; a zero or missing
                    // value falls back to this pass's odometer.
                    if (dataSchedule != null && dataSchedule.getLastVehicleMiles() > 0) {
                        event.setVehicleMiles(dataSchedule.getLastVehicleMiles());//The vehicle miles stored with the schedule
                    } else {
                        event.setVehicleMiles(lastOdometer);//The current odometer
                    }

                    event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(3);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("1");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(driver == null ? 0 : driver.getExemption());
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0){
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                        // The malfunction schedule inherits this schedule's body, so it can read
                        // the same stored data.
                        List<Schedule> scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_MALFUNCTION.ordinal());
                        if (scheduleList == null || scheduleList.size() == 0){
                            Schedule newSchedule = new Schedule(Core.ScheduleType.POWER_MALFUNCTION.ordinal(), 0, timestamp, 0, "", schedule.getBody());
                            ScheduleBL.AddSchedule(newSchedule);
                        }
                    }
                }

                // Due 60 seconds later, with this pass time stored as its occurrence time; it is
                // added on every non-compliant pass.
                Schedule newSchedule = new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, timestamp + 60, timestamp, "", "");
                ScheduleBL.AddSchedule(newSchedule);
            }
            else {
                // The clear side looks up the last power record without a driver filter, unlike
                // the set side above.
                Event lastPowerDiagnostic = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                if (lastPowerDiagnostic != null && lastPowerDiagnostic.getEventCode() == 3) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);//The current odometer
                    event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(4);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("1");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(driver == null ? 0 : driver.getExemption());
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doPowerDiagnosticSchedule: " + e.getMessage());
        }
    }

    /**
     * Sets or clears the power malfunction from two EventBL checks. A code 1 is written when
     * either check is true and no code 1 is open. A code 2 is written, and the schedule deleted,
     * once both checks are false after a code 1. Otherwise the schedule stays while the power
     * diagnostic is still open.
     */
    private void doPowerMalfunctionSchedule(Schedule schedule, long timestamp) {
        try {
            boolean isNoIsolatedPowerMalfunction = EventBL.IsPowerMalfunction(mobileId);
            boolean isOdometerPowerMalfunction = EventBL.IsPowerMalfunctionByOdometer(mobileId);
            Event lastPowerMalfunction = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.POWER.getCode() + "'");
            // Skips the pass when the newest malfunction record is already at or after now, so
            // overlapping passes do not repeat it.
            if (lastPowerMalfunction != null && lastPowerMalfunction.getTimestamp() >= timestamp) return;

            if (!isNoIsolatedPowerMalfunction && !isOdometerPowerMalfunction) {
                if (lastPowerMalfunction != null && lastPowerMalfunction.getEventCode() == 1) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);//The current odometer
                    event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(2);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("P");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(driver == null ? 0 : driver.getExemption());
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }

                    ScheduleBL.DeleteSchedule(schedule.getId());
                }
                else {
                    // No open malfunction and no failing checks: the schedule is kept while the
                    // power diagnostic's last record is a code 3, so the malfunction check keeps
                    // running until that diagnostic closes.
                    Event lastPowerMal= EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                    if (lastPowerMal == null || lastPowerMal.getEventCode() == 4)
                        ScheduleBL.DeleteSchedule(schedule.getId());
                }
            } else {
                // In this branch the schedule is never deleted, so it stays due and is checked
                // again on every pass.
                if (lastPowerMalfunction == null || lastPowerMalfunction.getEventCode() == 2) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);//The current odometer
                    event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("P");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(driver == null ? 0 : driver.getExemption());
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doPowerMalfunctionSchedule: " + e.getMessage());
        }
    }

    /**
     * Uploads app log files on request. The body holds an ELDLogResponse giving an interval, an
     * end time and a file type. The handler replaces itself with the next send time while ECM
     * logging is on and the window is open; otherwise it turns logging off and deletes the ECM log
     * file.
     */
    private void doSendLogAppDataSchedule(Schedule schedule, long timestamp) {
        try {
            List<File> files = new ArrayList<>();
            // The current schedule and any duplicates are removed first, so at most the one
            // re-added below remains.
            ScheduleBL.DeleteSchedule(schedule.getId());

            List<Schedule> pendingSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
            for (Schedule sch : pendingSchedules) {
                ScheduleBL.DeleteSchedule(sch.getId());
            }

            if (schedule.getBody() != null && schedule.getBody().length() > 0) {
                Gson gson = new Gson();
                ELDLogResponse logResponse = gson.fromJson(schedule.getBody(), ELDLogResponse.class);
                if (logResponse != null){
                    // Default spacing of 600 seconds between sends, replaced by the response's
                    // occurrence time when that is positive.
                    long timeAddToSendAppData = (600);
                    if (logResponse.getOccurrenceTime() > 0){
                        timeAddToSendAppData = (logResponse.getOccurrenceTime());
                    }

                    // Example: an occurrence at 1000 with the default 600 gives 1600. If 1600 is
                    // not after the end timestamp and ECM logging is on, the next schedule is due
                    // at 1600.
                    long shouldSendTo = schedule.getOccurrenceTime() + timeAddToSendAppData;
                    ELD eld = MySingleton.getInstance().getEld();

                    if (eld != null && shouldSendTo <= logResponse.getEndTimestamp() && eld.getLogEcmData() == 1) {
                        Schedule newSchedule = new Schedule(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal(), 0, shouldSendTo, timestamp, "", schedule.getBody());
                        ScheduleBL.AddSchedule(newSchedule);
                    }
                    else {
                        // Turning logging off is saved on the ELD record, so later passes also
                        // treat logging as off.
                        if (eld != null) {
                            eld.setLogEcmData(0);
                            EldBL.AddEld(eld);
                        }
                        Utils.DeleteECMLogFile();
                    }

                    files = Utils.ReadFilesToSend(logResponse.getTypeFile());
                }
            }

            List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());
            // Files are queued only when no SEND_APP_LOG_DATA transfer is pending; otherwise this
            // batch is skipped and the temp log is kept.
            if (transfers != null && transfers.size() == 0 && files != null && files.size() > 0){

                List<FilesRequest> data = new ArrayList<>();
                FilesRequest fileRequest;
                for (File file: files){
                    fileRequest = new FilesRequest();

                    // Each file is read whole into memory, with its length cast to int, before it
                    // is encoded.
                    byte[] bytes = new byte[(int) file.length()];

                    FileInputStream fis = new FileInputStream(file);
                    fis.read(bytes);
                    fis.close();

                    // Base64.DEFAULT output contains line breaks; the encoded text goes into the
                    // JSON exactly as produced.
                    fileRequest.setDataFile(Base64.encodeToString(bytes, Base64.DEFAULT));
                    fileRequest.setFileName(file.getName());

                    data.add(fileRequest);
                }

                SendAppLogDataRequest sendAppLogDataRequest = new SendAppLogDataRequest();
                sendAppLogDataRequest.setFiles(data);

                Gson gson = new Gson();
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(sendAppLogDataRequest));
                transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
                transfer.setMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());

                TransferBL.AddTransferToTransfer(transfer);

                // The temporary log is deleted only after the transfer has been queued.
                Utils.DeleteTempLogFile();
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doSendLogAppDataSchedule: " + e.getMessage());
        }
    }

    /**
     * Sets or clears the unidentified driving records diagnostic from driving time logged under
     * driver id 0. The clear check looks back to midnight seven days ago. The set check looks back
     * 24 hours and also needs the unidentified driver to be in "D". Other states delete the
     * schedule.
     */
    private void doUnidentifiedDrivingRecordsDiagnosticSchedule(Schedule schedule, final Date now, long timestamp) {
        try {
            Event lastUnidentifiedDrivingRecordsDiagnostic = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "'");
            // A record at or after this pass's time means it was already handled; return without
            // touching the schedule.
            if (lastUnidentifiedDrivingRecordsDiagnostic != null && lastUnidentifiedDrivingRecordsDiagnostic.getTimestamp() >= timestamp) return;

            if (lastUnidentifiedDrivingRecordsDiagnostic != null && lastUnidentifiedDrivingRecordsDiagnostic.getEventCode() == 3) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(now);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // The window starts at local midnight seven days before today. For example, on a
                // day 10 it runs from 00:00 on day 3 to now.
                calendar.add(GregorianCalendar.DATE, -7);

                double drivingTime = EventBL.CalculateDrivingTime(0, mobileId, calendar.getTimeInMillis()/1000, now.getTime()/1000);
                // Clears only when the returned driving time over the seven-day window is 0.25 or
                // less; otherwise the schedule stays for the next pass.
                if (drivingTime <= 0.25) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);//The current odometer
                    event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(4);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("5");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(driver == null ? 0 : driver.getExemption());
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }

                    ScheduleBL.DeleteSchedule(schedule.getId());
                }
            }
            else if ((lastUnidentifiedDrivingRecordsDiagnostic == null || lastUnidentifiedDrivingRecordsDiagnostic.getEventCode() == 4) && EventBL.GetNewDutyStatus(unidentifiedLastDuty).equals("D")) {
                // Set side: the last record is missing or a code 4, and the unidentified driver's
                // last duty status is "D". The window is the 24 hours before now, with no rounding
                // to midnight.
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(now);
                calendar.add(GregorianCalendar.DATE, -1);

                double drivingTime = EventBL.CalculateDrivingTime(0, mobileId, calendar.getTimeInMillis()/1000, now.getTime()/1000);
                // A code 3 is written only when driving time exceeds 0.5. The schedule is not
                // deleted here, so it keeps being evaluated on later passes.
                if (drivingTime > 0.5) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode()); //For unidentified driver
                    EventBL.SetVehicleProfileInfo(event, true);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);//The current odometer
                    event.setElapsedEngineHours(lastEngineHours);//The current engine hours
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(3);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("5");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(driver == null ? 0 : driver.getExemption());
                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    int eventId = EventBL.AddEvent(event);
                    if (eventId > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            }
            else {
                // Any other state, such as an open code 3 from elsewhere while not driving, ends
                // the schedule.
                ScheduleBL.DeleteSchedule(schedule.getId());
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doUnidentifiedDrivingRecordsDiagnosticSchedule: " + e.getMessage());
        }
    }

    /**
     * Keeps a daily app-version check going and queues a CHECK_UPDATE_APP download request when a
     * driver is logged in and none is pending. The parameter hides the static field of the same
     * name.
     */
    private void doUpdateAppVersionSchedule(Schedule schedule, long nowTimestamp) {
        try {
            //Delete current schedule
            ScheduleBL.DeleteSchedule(schedule.getId());

            //Delete old schedules
            List<Schedule> pendingSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
            for (Schedule sch : pendingSchedules) {
                ScheduleBL.DeleteSchedule(sch.getId());
            }

            //Add schedule for check version app
            Schedule newSchedule = new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, nowTimestamp + (60 * 60 * 24), 0, "", "");
            // The replacement is added before the request is queued, so the daily chain continues
            // even when no driver is logged in.
            ScheduleBL.AddSchedule(newSchedule);

            List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
            // Only one pending check request at a time; a non-empty list means the earlier request
            // has not been sent yet.
            if (driver != null && transfers != null && transfers.size() == 0){
                CheckAppVersionRequest dataRequest = new CheckAppVersionRequest();
                dataRequest.setHosClientId(driver.getHosClientId());
                dataRequest.setHosDriverId(driver.getHosDriverId());

                Gson gson = new Gson();
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(dataRequest));
                transfer.setHosDriverId(driver.getHosDriverId());
                transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
                transfer.setMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());

                TransferBL.AddTransferToTransfer(transfer);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doUpdateDateSchedule: " + e.getMessage());
        }
    }

    /**
     * Only deletes the schedule; the type stays handled so stored schedules of it do not pile up.
     */
    @Deprecated
    private void doUpdateDateSchedule(Schedule schedule, long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doUpdateDateSchedule: " + e.getMessage());
        }
    }

    /**
     * Replaces itself with a check 24 hours later. When an upgrade is available, it creates or
     * updates the single upgrade row with this check time and the available flag set to 1. It
     * never resets the flag to 0.
     */
    private void doUpgradeFirmwareSchedule(Schedule schedule, long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());

            Schedule newSchedule = new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0, timestamp + (60 * 60 * 24), 0, "", "");
            ScheduleBL.AddSchedule(newSchedule);

            if (ConnectionManager.getInstance().isUpgradeFirmwareAvailable()) {
                ECMLinkUpgrade ecmlinkUpgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
                if (ecmlinkUpgrade == null) {
                    ecmlinkUpgrade = new ECMLinkUpgrade();
                    ecmlinkUpgrade.setCheckTimestamp(timestamp);
                    ecmlinkUpgrade.setUpgradeAvailable(1);
                    ECMLinkUpgradeBL.AddECMLinkUpgrade(ecmlinkUpgrade);
                } else {
                    ecmlinkUpgrade.setCheckTimestamp(timestamp);
                    ecmlinkUpgrade.setUpgradeAvailable(1);
                    ECMLinkUpgradeBL.UpdateECMLinkUpgrade(ecmlinkUpgrade);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doUpgradeFirmwareSchedule: " + e.getMessage());
        }
    }

    /**
     * Stores a violation notification for the schedule's driver when that driver is logged in, and
     * saves "false" under the driver's id as a key. The system alert follows the same 300-second
     * freshness rule as doPossibleViolation.
     */
    private void doViolationSchedule(final Schedule schedule, final long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());

            if ((driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) ||
                    (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId())) {
                String message = schedule.getBody();

                Utils.SaveKey(String.valueOf(schedule.getHOSDriverId()), String.valueOf(false));
                modelClasses.Notification notification = new modelClasses.Notification(schedule.getHOSDriverId(), timestamp, schedule.getSubject(), message);

                NotificationBL.AddNotification(notification);
                if ((timestamp - schedule.getOccurrenceTime()) <= 300)
                    Utils.ShowSystemAlert(schedule.getSubject(), message, 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("AlarmService.doEndoViolationScheduledOfDaySchedule: " + e.getMessage());
        }
    }

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it.
	 * startService runs from onStartCommand, which Android calls on the main thread, so mRunnable
	 * runs there and only doJob is moved off it.
	 */
	private void executeJobUsingHandler() {
		if (handler == null)
			handler = new Handler();

		// A delay of 0 runs the first tick as soon as the looper is free; later ticks come from
		// mRunnable reposting itself.
		handler.postDelayed(mRunnable, 0);
	}

    /**
     * Seeds one ENGINE_SYNC_MALFUNCTION and one DATA_RECORDING_MALFUNCTION schedule due now when
     * none exists. It runs on every tick outside the DVIR configuration, so a deleted chain comes
     * back within 15 seconds.
     */
    private void initSchedules() {

	    try {
            // Also updates the static nowTimestamp, which doJob overwrites when it next runs.
            final Date now = java.util.Calendar.getInstance().getTime();
            nowTimestamp = now.getTime() / 1000;

            List<Schedule> scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal());
            if (scheduleList == null || scheduleList.size() == 0){
                Schedule newSchedule = new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, nowTimestamp, 0, "", "");
                ScheduleBL.AddSchedule(newSchedule);
            }

            scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
            if (scheduleList == null || scheduleList.size() == 0){
                Schedule newSchedule = new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, nowTimestamp, 0, "", "");
                ScheduleBL.AddSchedule(newSchedule);
            }
        } catch (Exception e){

        }
    }

	/**
	 * Treats power as compliant only when the battery is above 15, storage is above 1024 and GPS
	 * is enabled, and an RPM reading from BluetoothService is under 120 seconds old. Any exception
	 * counts as not compliant.
	 */
	private boolean isPowerCompliance () {
	    boolean isPowerCompliance = false;

	    try {
            if (Utils.BatteryLevel() > 15 &&
                    Utils.StorageAvailable() > 1024 &&
                    Utils.IsGPSProviderEnabled()) {
                long nowSeconds = System.currentTimeMillis() / 1000;
                ECMDoubleValue ecmDoubleValue = BluetoothService.getLastRPMValue();
                // Example: at now = 10000 the cutoff is 9880, so an RPM reading at 9890 passes and
                // one at 9870 fails. A missing reading also fails.
                if (ecmDoubleValue != null && (nowSeconds - 120) < (ecmDoubleValue.getTimestamp().getTime() / 1000)) {
                    isPowerCompliance = true;
                }
            }
        } catch (Exception e){
	        Utils.CreateLogFile("AlarmService.isPowerCompliance: " + e.getMessage());
        }

        return isPowerCompliance;
    }

	/**
	 * Returns null, so the service cannot be bound and is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * START_STICKY asks Android to recreate the service after it is killed. The intent is never
	 * read, so a null intent on restart is harmless.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			startService();
        }
		catch(Exception e) {
        }
		return START_STICKY;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, a started background service must enter the foreground, so the
        // notification is posted as soon as the service is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ServiceNotificationCreator.getNotificationId(), ServiceNotificationCreator.getNotification(this));
        }
    }

    /**
     * Starts the handler loop once per running period. Any callbacks left on an old handler are
     * removed and the handler is dropped, so executeJobUsingHandler builds a fresh one.
     */
    private void startService() {
		try {
            if(!isRunning)
            {
                this.isRunning = true;
                if (handler != null) handler.removeCallbacks(mRunnable);
                handler = null;
                executeJobUsingHandler();
            }
        } catch(Exception e) {
            Utils.CreateLogFile("AlarmService.startService: " + e.getMessage());
        }
	}

	@Override
	public void onDestroy() {
		try {
            this.isRunning = false;
            if (handler != null) handler.removeCallbacks(mRunnable);
            // Clearing the engine-sync guard here stops a run that was interrupted mid-way from
            // blocking the next instance.
            isCheckingEngineSync = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
    		super.onDestroy();
    		
    		// Called after the flags are cleared, so the start that follows passes the isRunning
    		// check in startService.
    		Utils.StartAlarmService();
        } catch(Exception e){
        }
	}

	/**
	 * Applies data migrations tied to app version numbers, one step at a time from the ELD's
	 * stored version up to the running app's version. Steps that need a server download queue a
	 * request, stamp timestampVersion and stop, leaving the stored version unchanged. Local steps
	 * and steps that do not apply just advance the stored version.
	 */
	private void updateDataVersion() {
	    try {
	        ELD eld = MySingleton.getInstance().getEld();

	        if (eld == null) return;

	        if (eld.getAppVersion() == 0) {
	            // A stored version of 0 is taken as the current version minus one, so a fresh
	            // install runs only the step for the current version.
	            eld.setAppVersion(MySingleton.getInstance().getAppVersion() - 1);
	            EldBL.AddEld(eld);
            }

	        //the timestamp is greater than 0 when an update version is already running
            if (eld.getTimestampVersion() != 0) {
                return;
            }

            // Nothing to do once the stored version has reached the app version.
            int nextVersion = eld.getAppVersion() + 1;
            if(nextVersion > MySingleton.getInstance().getAppVersion()) {
                return;
            }

            // If a DOWNLOAD_DATA_FOR_UPDATE_VERSION transfer is already pending, no step runs on
            // this pass.
            List<Transfer> transfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            boolean isFound = false;
            Transfer transfer;

            if(transfers != null && transfers.size() > 0){
                for (int i = 0; i < transfers.size() && isFound == false; i++) {
                    transfer = transfers.get(i);
                    if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()){
                        isFound = true;
                    }
                }
            }

            if(!isFound) {
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                VersionUpdateRequest versionUpdate;
                int i = eld.getAppVersion() + 1;
                boolean init = true;
                // init turns false once a request step is queued, ending the loop. Example: stored
                // 167 and app 170. At i = 168, if a driver, a client and force asset selection 0
                // are present, a request is queued and the loop stops at 167. If they are missing,
                // 168 falls to the else branch and the step is skipped for good.
                for (; i <= MySingleton.getInstance().getAppVersion() && init; i++) {
                    if (i == 168 && driver != null && hosClient != null && hosClient.getForceAssetSelection() == 0) {
                        versionUpdate = new VersionUpdateRequest();
                        Version168UpdateRequest request = new Version168UpdateRequest();
                        request.setHosClientId(hosClient.getHosClientId());
                        request.setHosDriverId(driver.getHosDriverId());
                        request.setTractorNumber(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                        request.setTractorVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());

                        Asset assets = AssetBL.GetLastAssets();
                        request.setLastModifiedAssetTimestamp(assets != null ? assets.getTimestamp() : 0);

                        versionUpdate.setMotive(Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal());
                        versionUpdate.setData(request);

                        EldBL.AddELDToTransfer(versionUpdate, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                        // Holds a wall-clock millisecond stamp. Later passes return early while it
                        // is non-zero; this method only clears it when a later step advances the
                        // version.
                        eld.setTimestampVersion(System.currentTimeMillis());
                        init = false;
                    } else if(i == 173 && driver != null) {
                        versionUpdate = new VersionUpdateRequest();
                        Version172UpdateRequest request = new Version172UpdateRequest();
                        request.setHosDriverId(driver.getHosDriverId());

                        versionUpdate.setMotive(Core.TransferSubMotive.RESTORED_REQUEST_EDIT_SERVER.ordinal());
                        versionUpdate.setData(request);

                        EldBL.AddELDToTransfer(versionUpdate, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                        eld.setTimestampVersion(System.currentTimeMillis());
                        init = false;
                    } else if(i == 197 && driver != null && driver.getHosClientId() > 0) {
                        versionUpdate = new VersionUpdateRequest();
                        Version197UpdateRequest request = new Version197UpdateRequest();
                        request.setHosClientId(driver.getHosClientId());

                        versionUpdate.setMotive(Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal());
                        versionUpdate.setData(request);

                        EldBL.AddELDToTransfer(versionUpdate, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                        eld.setTimestampVersion(System.currentTimeMillis());
                        init = false;
                    } else if (i == 202) {
                        // This local hides the static nowTimestamp; the UPDATE_APP_VERSION
                        // schedule is reset to fire right away.
                        long nowTimestamp = System.currentTimeMillis() / 1000;

                        //Delete old schedules
                        List<Schedule> pendingSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                        for (Schedule sch : pendingSchedules) {
                            ScheduleBL.DeleteSchedule(sch.getId());
                        }

                        //Add new schedule for compare version
                        Schedule newSchedule = new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, nowTimestamp, 0, "", "");
                        ScheduleBL.AddSchedule(newSchedule);

                        eld.setAppVersion(i);
                        eld.setTimestampVersion(0);
                    }  else if (i == 208) {

                        //Delete old schedules
                        Event lastEngineSync = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'");
                        if (lastEngineSync == null || lastEngineSync.getEventCode() == 4){
                            List<Schedule> engineSyncSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                            for (Schedule sch : engineSyncSchedules) {
                                ScheduleBL.DeleteSchedule(sch.getId());
                            }
                        }

                        Event lastPower = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                        if (lastPower == null || lastPower.getEventCode() == 4){
                            List<Schedule> powerSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                            for (Schedule sch : powerSchedules) {
                                ScheduleBL.DeleteSchedule(sch.getId());
                            }
                        }

                        Event positioning = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
                        if (positioning == null || positioning.getEventCode() == 2){
                            List<Schedule> positioningSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                            for (Schedule sch : positioningSchedules) {
                                ScheduleBL.DeleteSchedule(sch.getId());
                            }
                        }

                        eld.setAppVersion(i);
                        eld.setTimestampVersion(0);
                    } else {
                        // Versions without a step simply advance the stored version and clear the
                        // pending stamp.
                        eld.setAppVersion(i);
                        eld.setTimestampVersion(0);
                    }
                    // Saves after every iteration, so the progress already made is kept if a later
                    // step throws.
                    EldBL.AddEld(eld);
                }
            }
        } catch (Exception e) {
	        Utils.CreateLogFile("AlarmService.updateDataVersion: " + e.getMessage());
        }
    }

    /**
     * When ECM speed is connected and the last Bluetooth speed is at or above 19.8839, it ends
     * yard move for the active driver if the last active duty status still counts as yard move.
     */
    private void validateDriverInYM () {
	    try {
	        if (driver != null) {
                if (ECMDataManager.getInstance().isSpeedECMConnected()) {
                    Double locationSpeed = BluetoothService.getLastSpeed().getValue();
                    if (locationSpeed >= 19.8839) {
                        Event newDutyStatus = EventBL.GetLastActiveDutyStatus(driver, true);
                        if (EventBL.isDriverInYM(newDutyStatus, driver)) {
                            EventBL.ExitOfPersonalUseYardMove(driver, MySingleton.getInstance().getCoDriver());
                        }
                    }
                }
            }
        }catch (Exception e) {
            Utils.CreateLogFile(TAG + ".validateDriverInYM: " + e.getMessage());
        }
    }
}
