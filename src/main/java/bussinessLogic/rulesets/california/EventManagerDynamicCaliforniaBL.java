/*
 * Replays a driver's duty-status events in time order to rebuild each event's hour accumulators
 * and a running DriverAcum of shift, driving, cycle and break totals, and records limit violations
 * as it goes. Both public entry points load events, pair each one with the two events rebuilt
 * before it and pass them to updateValuesForNewDutyStatusChange. That method works on the status
 * that ran from the previous event up to the current one, and it can trigger shift resets, cycle
 * resets or sleeper and off-duty split adjustments. The static isAdverseConditionsStarted flag is
 * shared by every call and is read whenever a shift limit is looked up. Timestamps are in seconds
 * and all accumulators are in hours.
 */
package bussinessLogic.rulesets.california;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.responses.ViolationResponse;

import org.json.JSONObject;

import utils.Core;
import utils.Utils;

/**
 * Stateless apart from the shared adverse-conditions flag, so calls made at the same time from
 * different threads would see each other's flag changes.
 */
public class EventManagerDynamicCaliforniaBL {
    private final static String TAG = EventManagerDynamicCaliforniaBL.class.getSimpleName();
    /**
     * Passed to every shift-limit lookup. It is cleared at the start of the cycle-wide recompute
     * and by every shift or cycle reset, and nothing in this class sets it to true.
     */
    private static boolean isAdverseConditionsStarted = false;

    /**
     * Runs when the rebuilt event starts a driving status. It reports on-duty shift and cycle
     * limits that were already reached (>=) before any driving is added, and stamps each violation
     * at the event's own timestamp. A null accumulator skips every check.
     */
    private static void CheckViolationsForNewStatusDriving(Event event, Event lastEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (driverAcum != null) {
            try {
                int vType;
                int rulesetId = driver.getRuleSet();
                int lOnDCLimit = EventManagerUtil.getOnDutyCycleHoursAmount(rulesetId, 0);
                int lOnDSLimit = EventManagerUtil.getOnDutyShiftHoursAmount(rulesetId, 0, isAdverseConditionsStarted);
                vType = EventManagerUtil.getOnDutyShiftViolationCode(rulesetId);
                // A code or limit of 0 means the ruleset has no such rule. The vioOnShift flag
                // lets each shift report this violation only once, until UpdateDriverAcum clears
                // the flag.
                if (vType > 0 && lOnDSLimit > 0 && driverAcum.getOnShiftAcum() >= lOnDSLimit && driverAcum.getVioOnShift() == 0) {
                    Violation violation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), vType, "" + lOnDSLimit + "-Hours Limit");
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }
                // The cycle check follows the same pattern and is guarded by vioOnCycle, which
                // only a cycle or shift reset through UpdateDriverAcum clears.
                vType = EventManagerUtil.getOnDutyCycleViolationCode(rulesetId);
                if (vType > 0 && lOnDCLimit > 0) {
                    if (driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= lOnDCLimit) {
                        Violation violation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), vType, "" + lOnDCLimit + "-Hours Limit");
                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + ex.getMessage());
            }
        }
    }

    /**
     * Checks the limits once a driving period has ended. newEvent is the event where driving began
     * (the caller passes its lastEvent) and event is where it ended, so each violation carries the
     * driving start plus the computed moment the limit was crossed. Unlike the new-status check,
     * these limits must be strictly exceeded.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event newEvent, DriverAcum driverAcum, Driver driver, List<Event> events, List<Violation> violations) {
        try {
            // Hours from the last qualifying break to the end of this driving period.
            double onBreakAcum = (event.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
            int vType = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet());
            if (onBreakAcum > EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) && driverAcum.getVioBreak() == 0) {
                // The break check needs an event stored at exactly the last-break timestamp to
                // read its driving total; if there is none, no break violation is raised.
                Event breakEvent = GetEvent(driverAcum.getLastBreakTimestamp(), events);
                if (breakEvent != null) {
                    double breakAcum = event.getdAcum() - breakEvent.getdAcum();
                    if (breakAcum > 8.0) {
                        // Moves back from the end of driving to the moment driving since the break
                        // passed 8 hours, for example 9.5 hours gives event time minus 5400
                        // seconds.
                        long lViolationRecTimestamp = event.getTimestamp() - (long) ((breakAcum - 8.0) * 3600.0);
                        Violation violation = new Violation(event.getHosDriverId(), newEvent.getTimestamp(), lViolationRecTimestamp, vType, "30 Minutes break");
                        driverAcum.setVioBreak(1);
                        violations.add(violation);
                    }
                }
            }
            int lOnDCLimit = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int lOnDSLimit = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            int lDSLimit = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            vType = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if (vType > 0 && lDSLimit > 0) {
                if (driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > lDSLimit) {
                    // The crossing time is the end of driving minus the hours over the limit. For
                    // example, a limit of 10 with 10.5 hours accumulated gives event time minus
                    // 1800 seconds.
                    Violation violation = new Violation(event.getHosDriverId(), newEvent.getTimestamp(), (long) (event.getTimestamp() - 3600.0 * (driverAcum.getDrvShiftAcum() - lDSLimit)), vType, "" + lDSLimit + "-Hours Limit");
                    driverAcum.setVioDrvShift(1);
                    violations.add(violation);
                }
            }
            vType = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (vType > 0 && lOnDSLimit > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > lOnDSLimit) {
                // The shift window is extended by the sleeper split duration when an 8h sleeper period was taken
                double lShiftSeconds = 3600.0 * lOnDSLimit;
                if (driverAcum.getSb8H() == 1)
                    lShiftSeconds += 3600.0 * driverAcum.getSbSplitDuration();
                // Reported only when the end of the shift window falls strictly inside this
                // driving period. Example: shift start 0, a 15-hour window (54000 s), driving from
                // 50000 to 60000 is reported at 60000 - (60000 - 0 - 54000) = 54000, which is just
                // shiftStart plus the window.
                if ((driverAcum.getShiftStartTimestamp() + lShiftSeconds) > newEvent.getTimestamp() &&
                        (driverAcum.getShiftStartTimestamp() + lShiftSeconds) < event.getTimestamp()) {
                    double lViolationDuration = event.getTimestamp() - driverAcum.getShiftStartTimestamp() - lShiftSeconds;
                    long lViolationRecTimestamp = (long) (event.getTimestamp() - lViolationDuration);
                    Violation violation = new Violation(event.getHosDriverId(), newEvent.getTimestamp(), lViolationRecTimestamp, vType, "" + lOnDSLimit + "-Hours Limit");
                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }
            }
            vType = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (vType > 0 && lOnDCLimit > 0) {
                if (driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > lOnDCLimit) {
                    // Same back-calculation as the driving limit, using the hours of the cycle
                    // total that go over the cycle limit.
                    Violation violation = new Violation(event.getHosDriverId(), newEvent.getTimestamp(), (long) (event.getTimestamp() - 3600.0 * (driverAcum.getOnCycleAcum() - lOnDCLimit)), vType, "" + lOnDCLimit + " Hours On-Duty Limit");
                    driverAcum.setVioOnCycle(1);
                    violations.add(violation);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + ex.getMessage());
        }
    }

    /**
     * Starts a new cycle at event. Shift and cycle totals go to zero, the shift, split and break
     * timestamps become the event time, the cycle start comes from the ruleset helper, and all
     * violation flags are cleared. newEvent is the previous event in every shown call.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event event, Event newEvent) {
        try {
            long lTimestamp = event.getTimestamp();
            UpdateDriverAcum(driverAcum, 0.0, 0.0, lTimestamp,
                    EventManagerUtil.GetStartingCycleTimestamp(driver, lTimestamp), lTimestamp, lTimestamp, lTimestamp);
            // A previous event that had been marked as a reset loses that mark (type 0). Its
            // off-duty hours are copied into both offAcum and offDuty by UpdateEventAcum.
            if (newEvent.getResetType() != 0)
                UpdateEventAcum(newEvent, newEvent.getOnAcum(), newEvent.getdAcum(), 0, newEvent.getOffDuty(), newEvent.getOnDuty(), newEvent.getOnDuty24H());
            resetAdverseConditions(driver);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CycleReset: " + ex.getMessage());
        }
    }

    /**
     * Scans from newest to oldest, so among duplicates the latest event with that exact timestamp
     * wins. It returns null when nothing matches or the scan fails.
     */
    private static Event GetEvent(long timestamp, List<Event> events) {
        try {
            for (int i = events.size() - 1; i >= 0; i--) {
                Event event = events.get(i);
                if (event.getTimestamp() == timestamp)
                    return event;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".GetEvent: " + ex.getMessage());
        }
        return null;
    }

    // Hours between the cycle starting time of day (on the start or end date) and the end of the status
    private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp, long lStartingTime, double currentTimeZone) {
        // Uses the deprecated Date hour, minute and second setters, so the reference time of day
        // is read in the JVM default time zone. The helper builds that time of day on both the
        // start date and the end date, and picks whichever one falls strictly inside the status.
        try {
            Date dStart = new Date(startTimestamp * 1000);
            Date dEnd = new Date(endTimestamp * 1000);
            Date dStartTime = new Date(lStartingTime * 1000);
            Date dRefTime = null;
            Date startRef = new Date(dStart.getTime());
            startRef.setHours(dStartTime.getHours());
            startRef.setMinutes(dStartTime.getMinutes());
            startRef.setSeconds(dStartTime.getSeconds());
            Date endRef = new Date(dEnd.getTime());
            endRef.setHours(dStartTime.getHours());
            endRef.setMinutes(dStartTime.getMinutes());
            endRef.setSeconds(dStartTime.getSeconds());
            // Example: a status from 22:00 to 02:00 with a 00:00 start time skips startRef
            // (midnight of the first day is before 22:00) and takes endRef, which gives 2.0 hours.
            if (dStart.before(startRef) && dEnd.after(startRef)) {
                dRefTime = startRef;
            } else if (dStart.before(endRef) && dEnd.after(endRef)) {
                dRefTime = endRef;
            }
            if (dRefTime != null) {
                double difference = 0.0;
                // Every shown caller passes 0, so only this branch is reached from this class. The
                // long division drops sub-second parts of the reference before the seconds are
                // turned into hours.
                if (currentTimeZone == 0) {
                    difference = endTimestamp - dRefTime.getTime() / 1000;
                    return difference / 3600;
                } else if (currentTimeZone > 0) {
                    if (dRefTime.getTime() < dStart.getTime() + currentTimeZone * 3600000) {
                        // This value is already in hours, so it is returned as is by the statement
                        // after the branches.
                        difference = (endTimestamp - (startTimestamp + currentTimeZone * 3600.0)) / 3600.0;
                    } else {
                        difference = endTimestamp - dRefTime.getTime() / 1000;
                        return difference / 3600;
                    }
                } else {
                    // With a negative offset the end is shifted back, and a reference at or after
                    // the shifted end gives 0.
                    if (dRefTime.getTime() < dEnd.getTime() + currentTimeZone * 3600000) {
                        difference = (endTimestamp + currentTimeZone * 3600) - dRefTime.getTime() / 1000;
                        return difference / 3600;
                    } else {
                        return 0.0;
                    }
                }
                return difference;
            }
            return 0.0;
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".GetOnDuty24HBetweenStatus: " + ex.getMessage());
        }
        return 0.0;
    }

    /**
     * A shift reset happens once the chained off-duty hours (offAcumUSA) reach the ruleset's reset
     * amount. newEvent is the previous event in every shown call. Its reset mark is dropped, so
     * only the latest event in a run of resets carries type 1.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event event, Event newEvent, Driver driver) {
        try {
            if (event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                if (newEvent.getResetType() == 1)
                    newEvent.setResetType(0);
                double lDuration = 0;
                long lTimestamp = event.getTimestamp();
                // An event holding both off and on hours comes from the passenger split, where the
                // on-duty part follows the off part. The shift therefore starts that many hours
                // earlier. For example, 0.5 on-duty hours at 10000 gives a shift start of 8200
                // with 0.5 hours already on shift.
                if (event.getOffDuty() > 0.0 && event.getOnDuty() > 0.0) {
                    lTimestamp = (long) (lTimestamp - (3600.0 * event.getOnDuty()));
                    lDuration = event.getOnDuty();
                }
                // Keeps the cycle total and cycle start and resets only the shift-level fields.
                UpdateDriverAcum(driverAcum, lDuration, driverAcum.getOnCycleAcum(), lTimestamp,
                        driverAcum.getCycleStartTimestamp(), lTimestamp, lTimestamp, lTimestamp);
                // Callers test for type 1 to skip their normal accumulation for this event.
                event.setResetType(1);
                resetAdverseConditions(driver);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".DailyClean: " + ex.getMessage());
        }
    }

    /**
     * Overwrites every shift-level field, including the driving total, violation flags, sleeper
     * split state and off-split flag. Fields that are not listed keep their current values.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onAcum, double onCycleAcum, long startShiftTimestamp, long startCycleTimestamp, long onSplitTimestamp, long offSplitTimestamp, long lastBreak) {
        try {
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(onAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(startShiftTimestamp);
            driverAcum.setCycleStartTimestamp(startCycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(onSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreak);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * The offAcum argument is written to both offAcum and offDuty. offAcumUSA, driving and
     * durationTime are not touched, so callers set those separately.
     */
    private static void UpdateEventAcum(Event event, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24h) {
        try {
            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offAcum);
            event.setOffDuty(offAcum);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24h);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateEventAcum: " + ex.getMessage());
        }
    }

    /**
     * Rebuilds everything from the current cycle start. The replay starts at the first shift that
     * follows the cycle reset, and the on-duty hours before that shift are used as the starting
     * cycle total. Changed events are then saved, the accumulator and dashboard are queued, and
     * all stored violations after the cycle start are replaced.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long lTimestamp) {
        try {
            isAdverseConditionsStarted = false;
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null) {
                long cycleResetTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, lTimestamp);
                // Replayed only to find where the first shift after the cycle reset ends;
                // findFirstShiftLaterThanCycleReset changes these loaded events in place.
                List<Event> beforeReseteEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleResetTimestamp, 0);
                long lNewTimespamp = findFirstShiftLaterThanCycleReset(driver, beforeReseteEvents, cycleResetTimestamp);
                // On-duty hours worked between the cycle start and the replay start, which the new
                // accumulator starts from.
                double dTravel = getOnDutyCycle(driver.getHosDriverId(), cycleResetTimestamp, lNewTimespamp);
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), lNewTimespamp, 0);
                if (events != null && events.size() > 0) {
                    // By the same argument positions as the shift-only entry point, the
                    // accumulator is seeded with dTravel as the cycle total, the replay start as
                    // the shift start and the cycle start timestamp.
                    DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, dTravel, lNewTimespamp,
                            cycleResetTimestamp, 0, 0, 0, 0, 0, lNewTimespamp, 0, lNewTimespamp, 0, lNewTimespamp, 0, lNewTimespamp, 0, 0, 0, 0, 0, 0, 0, lNewTimespamp, lNewTimespamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                    List<Violation> newViolations = new ArrayList<>();
                    List<Event> newEvents = new ArrayList<>();
                    for (int i = 0; i < events.size(); i++) {
                        // Clones are rebuilt so the loaded events stay untouched for the change
                        // check after the loop.
                        Event event = (Event) events.get(i).clone();
                        Event lastEvent = null;
                        if (i != 0 && newEvents.size() > 0) {
                            lastEvent = newEvents.get(newEvents.size() - 1);
                        }
                        Event lastLastEvent = null;
                        if (i > 1 && newEvents.size() > 1)
                            lastLastEvent = newEvents.get(newEvents.size() - 2);
                        if (lastEvent == null) {
                            // The first replayed event is paired with the stored event just before
                            // it. If there is none, it gets a synthetic OFF event at timestamp 0.
                            lastEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                            if (lastEvent == null) {
                                lastEvent = new Event();
                                lastEvent.setNewDriverStatus("OFF");
                                lastEvent.setHosHeaderId(0);
                                lastEvent.setTimestamp(0);
                            }
                        }
                        if (lastLastEvent == null) {
                            lastLastEvent = new Event();
                            lastLastEvent.setNewDriverStatus("OFF");
                        }
                        updateValuesForNewDutyStatusChange(event, lastEvent, lastLastEvent, driver, newDriverAcum, newEvents, newViolations);
                        // Keeps the last slot pointing at lastEvent, which the SB branch may have
                        // adjusted, before the current event is appended.
                        if (newEvents.size() > 0)
                            newEvents.set(newEvents.size() - 1, lastEvent);
                        newEvents.add(event);
                    }
                    // newEvents and events have the same length and order, so the index pairs each
                    // rebuilt event with its original. Only events whose values changed are saved
                    // and queued.
                    int i = 0;
                    for (Event event : newEvents) {
                        if (!event.isEqual(events.get(i))) {
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        i += 1;
                    }
                    DriverBL.UpdateDriver(driver);
                    DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    // The last rebuilt event gives the current status for the schedule and the
                    // dashboard.
                    Event er = newEvents.get(newEvents.size() - 1);
                    Dashboard dashboard = null;
                    if (er != null) {
                        ScheduleBL.UpdateChangeStatusSchedule(er, driver, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), er.getAdverseConditions()));
                        String sStatus = EventBL.GetNewDutyStatus(er);
                        dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(), newDriverAcum.getLastBreakTimestamp(), sStatus, er.getTimestamp(), er.getLocation());
                        if (sStatus.equals("D")) {
                            int b30BreakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            // While driving, the dashboard shows the next break due at the last
                            // break plus the ruleset's break hours in seconds.
                            dashboard.setNext30Break(newDriverAcum.getLastBreakTimestamp() + (b30BreakHours * 60 * 60));
                        }
                    }
                    if (dashboard != null)
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
                    else
                        DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    // Stored violations from the cycle start onward are deleted. Only when at
                    // least one was removed is a DELETE_VIOLATIONS transfer queued, carrying the
                    // cycle start timestamp.
                    int iViolationDeleted = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), cycleResetTimestamp);
                    if (iViolationDeleted > 0) {
                        JSONObject jsonResponse = new JSONObject();
                        jsonResponse.put("timestamp", cycleResetTimestamp);
                        Transfer transfer = new Transfer();
                        transfer.setData(jsonResponse.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }
                    // Duplicates are removed first. Each violation is then stored, given the local
                    // id returned by the store, and queued.
                    List<Violation> finalViolations = ViolationBL.RemoveTwiceViolations(newViolations);
                    for (Violation violation : finalViolations) {
                        int localViolationId = ViolationBL.AddViolation(violation);
                        violation.setLocalViolationId(localViolationId);
                        ViolationBL.AddViolationToTransfer(violation);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Replays only the current shift, from the accumulator's shift start up to lTimestamp, into a
     * fresh accumulator that keeps the caller's cycle total, cycle start, cycle flag and last
     * break. New violations are added to the caller's list.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> newViolations, long lTimestamp) {
        try {
            long lTime = driverAcum.getShiftStartTimestamp();
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lTimestamp);
            DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, driverAcum.getOnCycleAcum(), lTime,
                    driverAcum.getCycleStartTimestamp(), 0, 0, driverAcum.getVioOnCycle(), 0, 0, lTime, 0, lTime, 0, driverAcum.getLastBreakTimestamp(), 0, lTime, 0, 0, 0, 0, 0, 0, 0, lTime, lTime, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            List<Event> newEvents = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                Event event = (Event) events.get(i).clone();
                // Events after lTimestamp end the replay.
                if (event.getTimestamp() > lTimestamp) break;
                Event lastEvent = null;
                if (i != 0 && newEvents.size() > 0) {
                    lastEvent = newEvents.get(newEvents.size() - 1);
                }
                Event lastLastEvent = null;
                if (i > 1 && newEvents.size() > 1)
                    lastLastEvent = newEvents.get(newEvents.size() - 2);
                // Unlike the cycle-wide entry point, no stored earlier event is looked up here, so
                // the first event is always paired with a synthetic OFF event at timestamp 0.
                if (lastEvent == null) {
                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0);
                }
                if (lastLastEvent == null) {
                    lastLastEvent = new Event();
                    lastLastEvent.setNewDriverStatus("OFF");
                }
                updateValuesForNewDutyStatusChange(event, lastEvent, lastLastEvent, driver, newDriverAcum, newEvents, newViolations);
                if (newEvents.size() > 0) {
                    newEvents.set(newEvents.size() - 1, lastEvent);
                }
                newEvents.add(event);
            }
            // Only the break and shift violation state is copied back. The caller's hour totals
            // and cycle fields stay as they were.
            driverAcum.setVioBreak(newDriverAcum.getVioBreak());
            driverAcum.setLastBreakTimestamp(newDriverAcum.getLastBreakTimestamp());
            driverAcum.setVioOnShift(newDriverAcum.getVioOnShift());
            driverAcum.setVioDrvShift(newDriverAcum.getVioDrvShift());
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Replays the events in place into a throwaway accumulator and returns the timestamp of the
     * last event in the first run of consecutive reset events at or after lTimestamp. Example:
     * reset types 0, 2, 1, 0 at 100, 200, 300, 400 with lTimestamp 150 give 300. If there is no
     * reset, or the run reaches the end of the list, lTimestamp is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long lTimestamp) {
        long lNewTimespamp = lTimestamp;
        long lLastTimestamp = 0;
        if (events != null) {
            List<Violation> newViolations = new ArrayList<>();
            // Never filled here, so split searches during this replay see no earlier events.
            List<Event> newEvents = new ArrayList<>();
            DriverAcum newDriverAcum = new DriverAcum();
            for (int i = 0; i < events.size(); i++) {
                Event lastEvent = null;
                if (i > 0)
                    lastEvent = events.get(i - 1);
                Event lastLastEvent = null;
                if (i > 1)
                    lastLastEvent = events.get(i - 2);
                if (lastEvent == null) {
                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0);
                }
                if (lastLastEvent == null) {
                    lastLastEvent = new Event();
                    lastLastEvent.setNewDriverStatus("OFF");
                }
                updateValuesForNewDutyStatusChange(events.get(i), lastEvent, lastLastEvent, driver, newDriverAcum, newEvents, newViolations);
                // Resets before lTimestamp are ignored. A non-reset event only ends the search
                // once a qualifying run has started.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= lTimestamp) {
                    lLastTimestamp = events.get(i).getTimestamp();
                } else {
                    if (lLastTimestamp != 0) {
                        lNewTimespamp = lLastTimestamp;
                        break;
                    }
                }
            }
        }
        return lNewTimespamp;
    }

    /**
     * Sums the hours spent in ON, D or YM statuses from the cycle reset up to the last event
     * loaded before lastTimestamp. It returns 0 unless 0 < cycleResetTimestamp < lastTimestamp,
     * and it returns whatever was summed before any failure.
     */
    public static double getOnDutyCycle(int driverId, long cycleResetTimestamp, long lastTimestamp) {
        double travel = 0;
        if (cycleResetTimestamp > 0 && cycleResetTimestamp < lastTimestamp) {
            try {
                double difference = 0;
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, cycleResetTimestamp, lastTimestamp);
                Event lastEvent = null;
                for (Event event : events) {
                    // Events at or before the reset are not counted themselves; they only become
                    // the previous event for the next one.
                    if (event.getTimestamp() > cycleResetTimestamp) {
                        if (lastEvent == null)
                            lastEvent = EventBL.GetBefore(driverId, event.getTimestamp());
                        if (lastEvent == null) {
                            lastEvent = new Event();
                            lastEvent.setNewDriverStatus("OFF");
                        }
                        String sStatus = EventBL.GetNewDutyStatus(lastEvent);
                        if ("ON".equals(sStatus) || "D".equals(sStatus) || "YM".equals(sStatus)) {
                            // A status that began before the reset is counted from the reset. For
                            // example, driving that began at 500 with the reset at 1000 and the
                            // next event at 4600 adds 1.0 hour.
                            if (lastEvent.getTimestamp() >= cycleResetTimestamp) {
                                difference = event.getTimestamp() - lastEvent.getTimestamp();
                                travel += difference / 3600.0;
                            } else if (lastEvent.getTimestamp() < cycleResetTimestamp) {
                                difference = event.getTimestamp() - cycleResetTimestamp;
                                travel += difference / 3600.0;
                            }
                        }
                    }
                    lastEvent = event;
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".getOnDutyCycle: " + ex.getMessage());
            }
        }
        return travel;
    }

    /**
     * Clears both the shared flag and the driver's own adverse-conditions value.
     */
    private static void resetAdverseConditions(Driver driver) {
        isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Runs after a split moves the shift start earlier. It removes break, driving-shift and
     * on-duty-shift violations dated at or after the new shift start from the pending list. It
     * also deletes the stored ones from that time on and queues a DELETE_VIOLATIONS_BY_CODE
     * transfer for each.
     */
    private static void resetViolations(Event event, DriverAcum driverAcum, List<Violation> newViolations, Driver driver, long timestamp) {
        try {
            List<Integer> violationsCodes = new ArrayList<>();
            violationsCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            violationsCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            violationsCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List<Violation> violationsToRemove = new ArrayList<>();
            if (newViolations != null && newViolations.size() != 0) {
                for (int i = 0; i < newViolations.size(); i++) {
                    Violation newVio = newViolations.get(i);
                    if (violationsCodes.contains(newVio.getViolationCode())) {
                        if (newVio.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                            violationsToRemove.add(newViolations.get(i));
                        }
                    }
                }
                newViolations.removeAll(violationsToRemove);
            }
            List<Violation> deletedViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (deletedViolations != null && deletedViolations.size() > 0) {
                for (int i = 0; i < deletedViolations.size(); i++) {
                    Violation violation = deletedViolations.get(i);
                    if (violationsCodes.contains(violation.getViolationCode())) {
                        Gson gson = new Gson();
                        String object;
                        // When hosViolationId is 0 the whole violation is serialized, otherwise
                        // only its hosViolationId is sent.
                        if (violation.getHosViolationId() == 0) {
                            object = gson.toJson(violation);
                        } else {
                            ViolationResponse deletedViolation = new ViolationResponse();
                            deletedViolation.setHosViolationId(violation.getHosViolationId());
                            object = gson.toJson(deletedViolation);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(object);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }
            // A re-evaluation is requested only when pending violations were dropped and the shift
            // is still over a limit: driving above 8 hours, or on-duty above the shift limit for
            // the event's adverse-conditions setting.
            if (violationsToRemove.size() > 0) {
                int lDSLimit = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions()));
                if (driverAcum.getDrvShiftAcum() > 8 || lDSLimit < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, newViolations, timestamp);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".resetViolations: " + ex.getMessage());
        }
    }

    /**
     * Moves the last-break timestamp forward when the status that just ended counts as a break,
     * and clears vioBreak for a new break. A break is skipped when the event is already the break
     * point or when the previous event has type 1 and code 3.
     */
    private static void setLast30BreakTimestamp(Event event, Event lastEvent, DriverAcum newDriverAcum, List<Event> newEvents) {
        if (event.getTimestamp() == newDriverAcum.getLastBreakTimestamp()) {
            return;
        }
        if (lastEvent.getEventType() == 1 && lastEvent.getEventCode() == 3) {
            return;
        }
        // If the previous event was the break point, the break simply extends to this event, and
        // vioBreak keeps its value.
        if (lastEvent.getTimestamp() == newDriverAcum.getLastBreakTimestamp()) {
            newDriverAcum.setLastBreakTimestamp(event.getTimestamp());
        } else if (event.getDurationTime() >= 0.5 || event.getOffAcumUSA() >= 0.5) {
            newDriverAcum.setLastBreakTimestamp(event.getTimestamp());
            newDriverAcum.setVioBreak(0);
        } else {
            // Otherwise the break counts if at least 0.5 hours have passed since the event found
            // by this helper from the shift start, for example 1800 seconds or more.
            Event firstDriving = EventBL.getNextToFirstPreviousDriving(newEvents, newDriverAcum.getShiftStartTimestamp(), event.getTimestamp());
            if (firstDriving != null) {
                if (0.5 <= (event.getTimestamp() - firstDriving.getTimestamp()) / 3600.0) {
                    newDriverAcum.setLastBreakTimestamp(event.getTimestamp());
                    newDriverAcum.setVioBreak(0);
                }
            }
        }
    }

    /**
     * Rebuilds event from lastEvent. All derived fields are cleared first, and then the hours of
     * the status that ran from lastEvent to event are added according to that status.
     * lastLastEvent is used only for the passenger and sleeper adjustments. Break tracking and the
     * new-status driving check run after the status is handled.
     */
    private static void updateValuesForNewDutyStatusChange(Event event, Event lastEvent, Event lastLastEvent, Driver driver, DriverAcum newDriverAcum, List<Event> newEvents, List<Violation> newViolations) {
        try {
            event.setResetType(0);
            event.setOnAcum(0);
            event.setdAcum(0);
            event.setOnDuty(0);
            event.setOffAcum(0);
            event.setOnDuty24H(0);
            event.setOffDuty(0);
            event.setOffDuty24H(0);
            event.setDriving(0);
            event.setDriving24H(0);
            event.setOffAcumUSA(0);
            event.setRightOffDuty(0);
            if (lastEvent != null) {
                // Example: lastEvent at 3600 and event at 10800 give 2.0 hours for the status that
                // just ended.
                double dur4Status = (event.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;
                event.setDurationTime(dur4Status);
                String sStatus = EventBL.GetNewDutyStatus(lastEvent);
                switch (sStatus) {
                    case "ON":
                    case "YM": {
                        double onDuty24H = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), newDriverAcum.getCycleStartTimestamp(), 0);
                        // On-duty time adds to the event's on-duty chain and to the shift and
                        // cycle totals. The driving chain is only carried forward.
                        UpdateEventAcum(event, lastEvent.getOnAcum() + dur4Status, lastEvent.getdAcum(), 0, 0, dur4Status, onDuty24H);
                        newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + dur4Status);
                        newDriverAcum.setOnCycleAcum(newDriverAcum.getOnCycleAcum() + dur4Status);
                    }
                    break;
                    case "D": {
                        double onDuty24H = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), newDriverAcum.getCycleStartTimestamp(), 0);
                        // Driving adds to the on-duty, driving, shift and cycle totals. The period
                        // just ended is then checked, with lastEvent as its start.
                        UpdateEventAcum(event, lastEvent.getOnAcum() + dur4Status, lastEvent.getdAcum() + dur4Status, 0, 0, dur4Status, onDuty24H);
                        newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + dur4Status);
                        newDriverAcum.setDrvShiftAcum(newDriverAcum.getDrvShiftAcum() + dur4Status);
                        newDriverAcum.setOnCycleAcum(newDriverAcum.getOnCycleAcum() + dur4Status);
                        CheckViolationsForOldStatusDriving(event, lastEvent, newDriverAcum, driver, newEvents, newViolations);
                    }
                    break;
                    case "PS": {
                        // Passenger time right after a long sleeper period counts as off duty up to 2 hours
                        if (EventBL.GetNewDutyStatus(lastLastEvent).equals("SB") && lastEvent.getDurationTime() >= 8.0) {
                            double dOffDutyTmp = dur4Status;
                            // Example: 0.5 hours already credited on lastLastEvent and 3 hours of
                            // passenger time give 1.5 off-duty and 1.5 on-duty hours.
                            if (2.0 - lastLastEvent.getRightOffDuty() <= dur4Status)
                                dOffDutyTmp = 2.0 - lastLastEvent.getRightOffDuty();
                            double dOnDutyTmp = dur4Status - dOffDutyTmp;
                            event.setOnDuty(dOnDutyTmp);
                            event.setOnAcum(dOnDutyTmp);
                            event.setOffAcum(dOffDutyTmp);
                            event.setOffDuty(dOffDutyTmp);
                            // The off-duty chain continues only when all of the passenger time was
                            // credited as off duty.
                            if (dOnDutyTmp == 0.0) {
                                event.setOffAcumUSA(lastEvent.getOffAcumUSA() + dOffDutyTmp);
                            } else {
                                event.setOffAcumUSA(0);
                            }
                            newDriverAcum.setOnCycleAcum(newDriverAcum.getOnCycleAcum() + dOnDutyTmp);
                            newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + dOnDutyTmp);
                        } else {
                            double onDuty24H = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), newDriverAcum.getCycleStartTimestamp(), 0);
                            UpdateEventAcum(event, lastEvent.getOnAcum() + dur4Status, lastEvent.getdAcum(), 0, 0, dur4Status, onDuty24H);
                            newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + dur4Status);
                            newDriverAcum.setOnCycleAcum(newDriverAcum.getOnCycleAcum() + dur4Status);
                        }
                        // The cycle reset check uses the off-duty chain left by either passenger
                        // branch; otherwise a shift reset may happen.
                        if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), newDriverAcum)) {
                            CycleReset(driver, newDriverAcum, event, lastEvent);
                            UpdateEventAcum(event, 0, 0, 2, dur4Status, 0, 0);
                        } else {
                            ShiftReset(newDriverAcum, event, lastEvent, driver);
                        }
                    }
                    break;
                    case "OFF":
                    case "PU":
                    case "ON-WT": {
                        // Off-duty-type statuses extend the chain of consecutive off hours carried
                        // from the previous event.
                        event.setOffAcumUSA(lastEvent.getOffAcumUSA() + dur4Status);
                        if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), newDriverAcum)) {
                            CycleReset(driver, newDriverAcum, event, lastEvent);
                            UpdateEventAcum(event, 0, 0, 2, dur4Status, 0, 0);
                        } else {
                            event.setOffAcum(dur4Status);
                            event.setOffDuty(dur4Status);
                            ShiftReset(newDriverAcum, event, lastEvent, driver);
                            if (event.getResetType() != 1) {
                                double dAcum = lastEvent.getdAcum();
                                double onAcum = lastEvent.getOnAcum();
                                // Only OFF time is added to the on-duty chain and the shift total,
                                // so off time counts within the shift window.
                                if ("OFF".equals(sStatus)) {
                                    onAcum += dur4Status;
                                    newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + dur4Status);
                                }
                                // Two or more chained off hours form a possible split period, so
                                // an earlier sleeper event is searched for to pair with it.
                                if (event.getOffAcumUSA() >= 2.0) {
                                    newDriverAcum.setOffSplit(1);
                                    newDriverAcum.setOffSplitTimestamp(event.getTimestamp());
                                    Event shiftReset = EventBL.findEventOfShitReset(newDriverAcum, newEvents);
                                    long starEvents = newDriverAcum.getShiftStartTimestamp();
                                    if (shiftReset != null)
                                        starEvents = newDriverAcum.getShiftStartTimestamp() - (long) (shiftReset.getOffAcumUSA() * 3600.0);
                                    // The time when the current off-duty run began.
                                    long endEvent = event.getTimestamp() - (long) (event.getOffAcumUSA() * 3600.0);
                                    Event sbEvent = SplitManagerBL.checkSBEventForSplitDynamic(starEvents, endEvent, event.getOffAcumUSA(), newEvents);
                                    if (sbEvent != null) {
                                        // The shift is re-based only on the event where the chain
                                        // first reaches 2 hours, that is, when the previous chain
                                        // was below 2.
                                        if (lastEvent.getOffAcumUSA() < 2.0) {
                                            if (sbEvent.getTimestamp() > newDriverAcum.getShiftStartTimestamp()) {
                                                // The new shift starts at the sleeper event, so the
                                                // on-duty and driving hours counted up to it are
                                                // removed. The off hours before this status that
                                                // were counted into the shift are removed as well.
                                                double onDutyAux = sbEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                                dAcum -= sbEvent.getdAcum();
                                                newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() - onDutyAux);
                                                newDriverAcum.setDrvShiftAcum(newDriverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                                onAcum -= onDutyAux;
                                            } else {
                                                double onAcumAux = lastEvent.getOffAcumUSA();
                                                newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() - onAcumAux);
                                                onAcum -= onAcumAux;
                                            }
                                            newDriverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                            newDriverAcum.setSb8H(0);
                                            newDriverAcum.setSbSplitTimestamp(0);
                                            newDriverAcum.setSbSplitDuration(0.0);
                                            resetViolations(event, newDriverAcum, newViolations, driver, endEvent);
                                        }
                                        // Takes back the OFF hours added above, since the split
                                        // pair means this off time no longer counts toward the
                                        // shift.
                                        if ("OFF".equals(sStatus)) {
                                            onAcum -= dur4Status;
                                            newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() - dur4Status);
                                        }
                                    }
                                }
                                UpdateEventAcum(event, onAcum, dAcum, 0, dur4Status, 0, 0);
                            }
                        }
                    }
                    break;
                    case "SB": {
                        // A long sleeper period after passenger time takes back up to 2 hours of that passenger time as off duty
                        if (dur4Status >= 8.0 && EventBL.GetNewDutyStatus(lastLastEvent).equals("PS") && lastEvent.getOnDuty() > 0.0) {
                            double dRightOff = lastEvent.getOnDuty();
                            // At most 2 passenger hours are taken back. For example, 3 hours gives
                            // 2 off and 1 on.
                            if (lastEvent.getOnDuty() > 2.0)
                                dRightOff = 2.0;
                            double dOnDutyTmp = lastEvent.getOnDuty() - dRightOff;
                            lastEvent.setOnDuty(dOnDutyTmp);
                            lastEvent.setOnAcum(0.0);
                            lastEvent.setRightOffDuty(dRightOff);
                            if (dOnDutyTmp == 0.0) {
                                // When all of the passenger time is taken back, the passenger
                                // event's off chain continues from lastLastEvent.
                                lastEvent.setOffAcumUSA(lastLastEvent.getOffAcumUSA() + lastEvent.getDurationTime());
                            } else {
                                lastEvent.setOffAcumUSA(dRightOff);
                            }
                            // The cycle total is lowered only when it is at least as large as the
                            // credited hours.
                            if (dRightOff <= newDriverAcum.getOnCycleAcum())
                                newDriverAcum.setOnCycleAcum(newDriverAcum.getOnCycleAcum() - dRightOff);
                        }
                        event.setOffAcumUSA(lastEvent.getOffAcumUSA() + dur4Status);
                        event.setOffAcum(dur4Status);
                        event.setOffDuty(dur4Status);
                        if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), newDriverAcum)) {
                            CycleReset(driver, newDriverAcum, event, lastEvent);
                            UpdateEventAcum(event, 0, 0, 2, dur4Status, 0, 0);
                        } else {
                            ShiftReset(newDriverAcum, event, lastEvent, driver);
                            if (event.getResetType() != 1) {
                                double onAcum = lastEvent.getOnAcum();
                                double dAcum = lastEvent.getdAcum();
                                Event sbEvent = null;
                                // A sleeper period of 7 hours or more is looked up as the second
                                // part of a split. When it matches an earlier event other than the
                                // shift start, the shift is re-based there.
                                if (dur4Status >= 7.0) {
                                    sbEvent = SplitManagerBL.checkOffTimeEventForSplitDynamic(newDriverAcum.getShiftStartTimestamp(), lastEvent.getTimestamp(), dur4Status, newEvents);
                                    if (sbEvent != null && sbEvent.getTimestamp() != newDriverAcum.getShiftStartTimestamp()) {
                                        newDriverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                        newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() - sbEvent.getOnAcum());
                                        newDriverAcum.setDrvShiftAcum(newDriverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                        onAcum -= sbEvent.getOnAcum();
                                        dAcum -= sbEvent.getdAcum();
                                        resetViolations(event, newDriverAcum, newViolations, driver, lastEvent.getTimestamp());
                                    }
                                    // Sb8H and the split duration extend the on-duty shift window
                                    // in CheckViolationsForOldStatusDriving until the next
                                    // UpdateDriverAcum.
                                    newDriverAcum.setSb8H(1);
                                    newDriverAcum.setSbSplitDuration(dur4Status);
                                    newDriverAcum.setSbSplitTimestamp(event.getTimestamp());
                                } else if (event.getOffAcumUSA() >= 2.0) {
                                    newDriverAcum.setOffSplit(1);
                                    newDriverAcum.setOffSplitTimestamp(event.getTimestamp());
                                    Event shiftReset = EventBL.findEventOfShitReset(newDriverAcum, newEvents);
                                    long starEvents = newDriverAcum.getShiftStartTimestamp();
                                    if (shiftReset != null)
                                        starEvents = newDriverAcum.getShiftStartTimestamp() - (long) (shiftReset.getOffAcumUSA() * 3600.0);
                                    long endEvent = event.getTimestamp() - (long) (event.getOffAcumUSA() * 3600.0);
                                    sbEvent = SplitManagerBL.checkSBEventForSplitDynamic(starEvents, endEvent, event.getOffAcumUSA(), newEvents);
                                    if (sbEvent != null && lastEvent.getOffAcumUSA() < 2.0) {
                                        if (sbEvent.getTimestamp() > newDriverAcum.getShiftStartTimestamp()) {
                                            double onDutyAux = sbEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                            onAcum -= onDutyAux;
                                            dAcum -= sbEvent.getdAcum();
                                            newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() - onDutyAux);
                                            newDriverAcum.setDrvShiftAcum(newDriverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                        } else {
                                            double onAcumAux = lastEvent.getOffAcumUSA();
                                            onAcum -= onAcumAux;
                                            newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() - onAcumAux);
                                        }
                                        newDriverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                        newDriverAcum.setSb8H(0);
                                        newDriverAcum.setSbSplitTimestamp(0);
                                        newDriverAcum.setSbSplitDuration(0.0);
                                        resetViolations(event, newDriverAcum, newViolations, driver, endEvent);
                                    }
                                }
                                // A sleeper period under 7 hours without a split pair counts
                                // toward the shift like OFF time. A period of 7 hours or more is
                                // never added, even when no pair is found.
                                if (sbEvent == null && dur4Status < 7.0) {
                                    onAcum += dur4Status;
                                    newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + dur4Status);
                                }
                                UpdateEventAcum(event, onAcum, dAcum, 0, dur4Status, 0, 0);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                // Break tracking runs after the status is handled, so it sees the reset and the
                // updated shift start.
                setLast30BreakTimestamp(event, lastEvent, newDriverAcum, newEvents);
                // A new driving status is checked against the limits already reached when it
                // starts.
                if (EventBL.GetNewDutyStatus(event).equals("D")) {
                    CheckViolationsForNewStatusDriving(event, lastEvent, newDriverAcum, driver, newViolations);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.UpdateValuesForNewDutyStatusChange: " + ex.getMessage());
        }
    }
}
