/*
 * Replays a driver's duty-status events in time order under USA rule sets. For each interval
 * between consecutive events it adds to that event's on-duty, driving and off-duty totals and to a
 * running DriverAcum, detects shift resets, cycle resets and split-sleeper pairings, and records
 * violations for 30-minute-break, driving-shift, on-duty-shift and on-duty-cycle limits. The first
 * public UpdateValuesForDutyStatusChange finds where to start: a trial replay locates the first
 * shift after the last cycle reset, and prior on-duty hours seed the cycle total. It then replays
 * through updateValuesForNewDutyStatusChange and queues changed events, the accumulator, a
 * dashboard and violations for transfer. The static fields isAdverseConditionsStarted and
 * cycleStartTimestamp carry state between helpers and calls. Timestamps are seconds and all
 * accumulators are hours.
 */
package bussinessLogic.rulesets.usa;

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

public class EventManagerDynamicUSABL {
    /**
     * Prefix for every log line this class writes through Utils.CreateLogFile.
     */
    private static final String TAG = EventManagerDynamicUSABL.class.getSimpleName();

    /**
     * Latched by updateAdverseConditions on the first driving event with adverse conditions
     * enabled, and passed to the shift and driving limit lookups. It is cleared on entry to the
     * first public method and by every shift or cycle reset.
     */
    private static boolean isAdverseConditionsStarted = false;
    /**
     * Written by the first public method, then possibly overwritten by
     * findFirstShiftLaterThanCycleReset whenever the trial replay meets a cycle reset (reset type
     * 2).
     */
    private static long cycleStartTimestamp = 0;

    /**
     * Runs when the status that begins at this event is driving. It checks whether on-duty shift
     * or cycle limits are already reached as driving starts, so the violation starts and ends at
     * the event itself. It uses >= where the old-status check uses >, and each vio flag stops a
     * repeat until UpdateDriverAcum clears it.
     */
    private static void CheckViolationsForNewStatusDriving(Event event, Event beforePrevEvent, DriverAcum driverAcum,
                                                           Driver driver, List<Violation> violations) {
        try {
            if(driverAcum != null) {
                int onShiftLimit, onCycleLimit;
                Violation violation;
                // Zero is passed as the second argument to both limit lookups. Each check below is
                // skipped when its violation code or its limit is not positive.
                onCycleLimit = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                onShiftLimit = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,isAdverseConditionsStarted);

                int onDutyShiftLimitCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if(onDutyShiftLimitCode > 0 && onShiftLimit > 0) {
                    // Example: with a 14-hour limit and onShiftAcum of exactly 14.0, the violation
                    // fires the moment driving resumes.
                    if(driverAcum.getOnShiftAcum() >= onShiftLimit && driverAcum.getVioOnShift() == 0) {
                        violation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), onDutyShiftLimitCode, String.valueOf(onShiftLimit) + "-Hours Limit");
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }

                int onDutyCycleLimitCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if(onDutyCycleLimitCode > 0 && onCycleLimit > 0) {
                    if(driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= onCycleLimit) {
                        violation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), onDutyCycleLimitCode, String.valueOf(onCycleLimit) + "-Hours Limit");
                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + e.getMessage());
        }
    }

    /**
     * Runs after a driving interval ending at this event has been added to the accumulators. Each
     * violation spans from the start of the driving interval (beforePrevEvent) to the computed
     * moment its limit was crossed, and is raised once per shift or cycle through its vio flag.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event beforePrevEvent, DriverAcum driverAcum,
                                                           Driver driver, List<Event> events, List<Violation> violations) {
        try {
            int drivingShiftLimit, onShiftLimit, onCycleLimit, violationCode;
            Violation violation;
            double acum;
            long drvShiftStart;
            //30 minutes break
            if (driverAcum.getVioBreak() == 0 && ((event.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8.0) {
                // The event at the last-break timestamp is looked up in the processed list. If
                // none is there, no break violation can be raised here.
                Event driving = GetEvent(driverAcum.getLastBreakTimestamp(), events);
                if (driving != null && event.getdAcum() - driving.getdAcum() > 8.0) {
                    acum = event.getdAcum() - driving.getdAcum();
                    // Example: dAcum was 1.0 at the break and is 9.5 now, giving 8.5 hours. The
                    // limit was crossed 0.5 h earlier, at the event timestamp minus 1800 s.
                    drvShiftStart = event.getTimestamp() - Double.valueOf(((acum - 8.0) * 3600)).longValue();
                    // Code 4 is fixed here rather than read from the rule set.
                    violation = new Violation(event.getHosDriverId(), beforePrevEvent.getTimestamp(), drvShiftStart, 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violations.add(violation);
                }
            }

            drivingShiftLimit = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            if(violationCode > 0 && drivingShiftLimit > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > drivingShiftLimit) {
                // Example: limit 11 and drvShiftAcum 11.25, so the crossing is 0.25 h, or 900 s,
                // before this event.
                drvShiftStart = Double.valueOf(event.getTimestamp() - (driverAcum.getDrvShiftAcum() - drivingShiftLimit)*3600).longValue();
                violation = new Violation(event.getHosDriverId(), beforePrevEvent.getTimestamp(), drvShiftStart, violationCode, String.valueOf(drivingShiftLimit) + "-Hours Limit");
                driverAcum.setVioDrvShift(1);
                violations.add(violation);
            }

            onShiftLimit = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            if(violationCode > 0 && onShiftLimit > 0 && driverAcum.getVioOnShift() == 0) {
                if(driverAcum.getOnShiftAcum() > onShiftLimit) {
                    // This window is measured in elapsed time from shift start, not in accumulated
                    // hours. A recorded sleeper split of 7 hours or more lengthens it by the split
                    // duration.
                    acum = onShiftLimit*3600.0;
                    //extend the shift window by the sleeper berth split duration
                    if(driverAcum.getSb8H() == 1) {
                        acum += (driverAcum.getSbSplitDuration()*3600);
                    }
                    // A violation is raised only when the window ends inside this driving
                    // interval. Example: shift start 0, 14-hour limit (50400 s), plus an 8-hour
                    // split gives 79200. For a driving interval from 70000 to 80000, acum becomes
                    // 80000 − 0 − 79200 = 800, and the violation starts at 79200.
                    if(driverAcum.getShiftStartTimestamp()+acum > beforePrevEvent.getTimestamp() && driverAcum.getShiftStartTimestamp()+ acum < event.getTimestamp()) {
                        acum = event.getTimestamp() - driverAcum.getShiftStartTimestamp() - acum;

                        violation = new Violation(event.getHosDriverId(), beforePrevEvent.getTimestamp(), Double.valueOf(event.getTimestamp() - acum).longValue(),
                                violationCode, String.valueOf(onShiftLimit) + "-Hours Limit");
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }
            }

            onCycleLimit = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            if(violationCode > 0 && onCycleLimit > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > onCycleLimit) {
                // Example: 70-hour limit and onCycleAcum 70.5, so the crossing is 1800 s before
                // this event.
                drvShiftStart = Double.valueOf(event.getTimestamp() - (driverAcum.getOnCycleAcum() - onCycleLimit)*3600).longValue();
                violation = new Violation(event.getHosDriverId(), beforePrevEvent.getTimestamp(), drvShiftStart, violationCode, String.valueOf(onCycleLimit) + " Hours On-Duty Limit");
                driverAcum.setVioOnCycle(1);
                violations.add(violation);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + e.getMessage());
        }
    }

    /**
     * Starts a new cycle at this event. Shift and cycle totals go to 0, every shift, split and
     * break timestamp moves to the event, and the cycle start is recomputed for the event time.
     * The caller marks the event itself with reset type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event event, Event beforePrevEvent) {
        try {
            UpdateDriverAcum(driverAcum, 0.0, 0.0, event.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
                    event.getTimestamp(), event.getTimestamp(), event.getTimestamp());

            // The preceding event loses its reset mark, so only the latest event of a continuous
            // off period carries it. UpdateEventAcum also copies that event's offDuty into its
            // offAcum.
            if(beforePrevEvent.getResetType() != 0) {
                UpdateEventAcum(beforePrevEvent, beforePrevEvent.getOnAcum(), beforePrevEvent.getdAcum(), 0, beforePrevEvent.getOffDuty(), beforePrevEvent.getOnDuty(), beforePrevEvent.getOnDuty24H());
            }

            resetAdverseConditions(driver);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CycleReset: " + e.getMessage());
        }
    }

    /**
     * Scans newest first and returns the latest event whose timestamp matches exactly, or null
     * when none matches or the scan fails.
     */
    private static Event GetEvent(long timestamp, List<Event> events) {
        try {
            Event event;
            for(int i = events.size() - 1; i >= 0; i--) {
                event = events.get(i);
                if(event.getTimestamp() == timestamp) {
                    return event;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".GetEvent: " + e.getMessage());
        }

        return  null;
    }

    /**
     * Returns the hours of the interval from startTimestamp to endTimestamp that fall after a
     * daily boundary at the cycle start's time of day, or 0 when no boundary lies strictly inside.
     * The Date setters work in the JVM's local time zone. Example: cycle start at 06:00 and an
     * interval from 04:00 to 09:00 with rightOffDuty 0 give 3.0. Every caller here passes 0.
     */
    private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp, long cycleTimestamp, double rightOffDuty)
    {
        try{
            Date eventInitDate = new Date(startTimestamp * 1000);
            Date finishDate = new Date(endTimestamp * 1000);
            Date initialDate = new Date(cycleTimestamp * 1000);

            Date rangeDateInitial = new Date(eventInitDate.getTime());
            rangeDateInitial.setHours(initialDate.getHours());
            rangeDateInitial.setMinutes(initialDate.getMinutes());
            rangeDateInitial.setSeconds(initialDate.getSeconds());

            Date rangeDateFinal = new Date(finishDate.getTime());
            rangeDateFinal.setHours(initialDate.getHours());
            rangeDateFinal.setMinutes(initialDate.getMinutes());
            rangeDateFinal.setSeconds(initialDate.getSeconds());

            Date midDate = null;

            // The boundary on the start day is tried first, then the one on the end day. Strict
            // before/after means a boundary exactly at either end does not count.
            if(eventInitDate.before(rangeDateInitial) && finishDate.after(rangeDateInitial))
                midDate = rangeDateInitial;
            else if(eventInitDate.before(rangeDateFinal) && finishDate.after(rangeDateFinal))
                midDate = rangeDateFinal;

            if(midDate == null)
                return 0.0;

            double seconds;
            double _24HDuration = 0.0;
            if(rightOffDuty == 0) {
                seconds = finishDate.getTime() / 1000 - midDate.getTime() / 1000;
            }
            else if(rightOffDuty > 0) {
                // A positive rightOffDuty marks the first hours of the interval as off-duty. If
                // the boundary falls inside that off part, all the on-duty remainder counts.
                // Example: 2 off hours from 04:00 to 09:00 with a 05:00 boundary gives 5 − 2 = 3.
                if(midDate.getTime() < eventInitDate.getTime() + rightOffDuty * 3600 * 1000)
                    return (endTimestamp - (startTimestamp + rightOffDuty * 3600))/3600;
                seconds = finishDate.getTime() / 1000 - midDate.getTime() / 1000;
            }
            else {
                // A negative rightOffDuty shortens the end of the interval. Only the span from the
                // boundary to that shortened end counts, or 0 if the boundary lies after it.
                if(midDate.getTime() < finishDate.getTime() + rightOffDuty * 3600 * 1000) {
                    seconds = endTimestamp + rightOffDuty * 3600 - midDate.getTime() / 1000;
                }
                else
                    return 0;
            }

            _24HDuration = seconds / 3600;

            return _24HDuration;
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".GetOnDuty24HBetweenStatus: " + e.getMessage());
        }

        return 0.0;
    }

    /**
     * Once off-duty accumulation reaches the rule set's shift-reset hours, starts a new shift
     * while keeping cycle hours and cycle start, and marks the event with reset type 1.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event event, Event beforePrevEvent, Driver driver) {
        try {
            if(event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Moves a shift-reset mark from the preceding event to this one, so a run of off
                // events keeps one mark, on the latest.
                if(beforePrevEvent.getResetType() == 1) {
                    beforePrevEvent.setResetType(0);
                }

                long timestamp = event.getTimestamp();
                double offDuty = event.getOffDuty();
                double driving = 0.0;

                // When the event carries both off and on hours, as the PS split path sets, the
                // shift is backdated by the on hours and those hours seed onShiftAcum. Example:
                // onDuty 1.5 puts shift start 5400 s before the event.
                if(offDuty > 0 && event.getOnDuty() > 0) {
                    timestamp = Double.valueOf(timestamp - event.getOnDuty()*3600).longValue();
                    driving = event.getOnDuty();
                }

                UpdateDriverAcum(driverAcum, driving, driverAcum.getOnCycleAcum(), timestamp, driverAcum.getCycleStartTimestamp(), timestamp, timestamp, timestamp);
                event.setResetType(1);

                resetAdverseConditions(driver);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".DailyClean: " + e.getMessage());
        }
    }

    /**
     * Shared reset used by shift and cycle resets. The driving-shift total always goes to 0
     * whatever is passed. All four vio flags and all sleeper and off split state are cleared.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double shiftAcum, double cycleAcum, long shiftStartTimestamp,
                                         long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp,
                                         long lastBreakTimestamp ) {
        try {
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(shiftAcum);
            driverAcum.setOnCycleAcum(cycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);

        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + e.getMessage());
        }
    }

    /**
     * offDuty is written into both offAcum and offDuty. Fields not listed here, such as
     * offAcumUSA, are left as they are.
     */
    private static void UpdateEventAcum(Event event, double onAcum, double dAcum, int resetType,
                                        double offDuty, double onDuty, double onDuty24H ) {
        try {
            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offDuty);
            event.setOffDuty(offDuty);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateEventAcum: " + e.getMessage());
        }
    }

    /**
     * Full recomputation after a status change at lastModifiedTime. Events from the first shift
     * after the last cycle reset are replayed on clones, and changed events, the new accumulator,
     * a dashboard and recomputed violations are stored and queued for transfer. Stored violations
     * from the cycle start on are deleted first.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long lastModifiedTime) {
        try {
            isAdverseConditionsStarted = false;
            // The stored accumulator only decides whether any work is done. A fresh one is built
            // below from recomputed values.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if(driverAcum != null)
            {
                long cycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, lastModifiedTime);
                cycleStartTimestamp = cycleTimestamp;
                List<Event> affectedEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0);
                // The trial replay runs updateValuesForNewDutyStatusChange on these loaded events
                // with a blank DriverAcum. It can move cycleStartTimestamp and latch adverse
                // conditions, hence the reset on the next line.
                long firstShiftTimestamp = findFirstShiftLaterThanCycleReset(driver, affectedEvents, cycleTimestamp);
                isAdverseConditionsStarted = false;
                double cycleAcum = 0.0;

                // the search above may move the cycle start to a later cycle reset
                if(cycleTimestamp != cycleStartTimestamp) {
                    // The trial replay met a cycle reset, so the cycle start is recomputed from
                    // that reset's timestamp.
                    cycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, cycleStartTimestamp);
                }

                // On-duty hours from the cycle start up to the first shift start seed the cycle
                // total. getOnDutyCycle returns 0 when the two are equal.
                cycleAcum = getOnDutyCycle(driver.getHosDriverId(), cycleTimestamp, firstShiftTimestamp);

                affectedEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShiftTimestamp, 0);

                // With nothing to replay, the method returns before saving the driver, the
                // accumulator or any violation.
                if (affectedEvents == null || affectedEvents.size() <= 0) return ;

                // Seeded with the recomputed cycle hours and cycle start. firstShiftTimestamp
                // fills the timestamp slots and zeros fill the rest.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, cycleAcum, firstShiftTimestamp,
                        cycleTimestamp, 0, 0, 0, 0, 0.0, firstShiftTimestamp, 0, firstShiftTimestamp, 0,
                        firstShiftTimestamp, 0, firstShiftTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, firstShiftTimestamp,
                        firstShiftTimestamp, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0);

                Event event, beforePrevEvent = null, prevEvent = null;
                List<Violation> violations = new ArrayList<>();
                List<Event> processedEvents = new ArrayList<>();
                for (int i = 0; i < affectedEvents.size(); i++) {
                    // Cloning keeps affectedEvents unchanged, so the comparison below can tell
                    // which events the replay altered.
                    event = (Event) affectedEvents.get(i).clone();

                    beforePrevEvent = null;
                    prevEvent = null;
                    // beforePrevEvent is the event just before this one, whose status covers the
                    // interval ending here. prevEvent is the one before that.
                    if (i != 0 && processedEvents.size() > 0) {
                        beforePrevEvent = processedEvents.get(processedEvents.size() - 1);
                    }

                    if (i > 1 && processedEvents.size() > 1) {
                        prevEvent = processedEvents.get(processedEvents.size() - 2);
                    }

                    if (beforePrevEvent == null) {
                        // For the first event, the stored event just before it is used. If none
                        // exists, a blank OFF event at timestamp 0 is built.
                        beforePrevEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                        if (beforePrevEvent == null) {
                            beforePrevEvent = new Event();
                            beforePrevEvent.setNewDriverStatus("OFF");
                            beforePrevEvent.setHosHeaderId(0);
                            beforePrevEvent.setTimestamp(0);
                        }
                    }

                    if (prevEvent == null) {
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus("OFF");
                    }

                    // When no reset moved the first shift off the cycle start, the first event is
                    // replayed after blank OFF events. No earlier event's totals then carry into
                    // the cycle.
                    if (i == 0 && cycleTimestamp == EventManagerUtil.GetStartingCycleTimestamp(driver, firstShiftTimestamp)) {
                        beforePrevEvent = new Event();
                        beforePrevEvent.setNewDriverStatus("OFF");
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus("OFF");
                    }

                    Event oldEvent = event;
                    updateValuesForNewDutyStatusChange(event, beforePrevEvent, prevEvent, driver, driverAcum, processedEvents, violations);
                    if(processedEvents.size() > 0) {
                        // The callee may change beforePrevEvent, for example when an SB rewrites a
                        // preceding PS or a reset clears a mark. Keeping that object as the last
                        // entry makes the change part of what is saved.
                        processedEvents.set(processedEvents.size() - 1, beforePrevEvent);
                    }
                    processedEvents.add(oldEvent);
                }

                int j = 0;
                // processedEvents and affectedEvents hold one entry per iteration in the same
                // order, so index j pairs each replayed event with its original. Only events that
                // differ are updated and queued.
                for (Event oldEvent : processedEvents) {
                    if(!oldEvent.isEqual(affectedEvents.get(j))) {
                        EventBL.UpdateEvent(oldEvent);
                        EventBL.AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                    j++;
                }

                // The driver is saved because the replay may set or clear its adverse-conditions
                // flag.
                DriverBL.UpdateDriver(driver);

                DriverAcumBL.UpdateDriverAcum(driverAcum);
                // The list is non-empty here because an empty event list returned early.
                Event lastEventToDashboard = processedEvents.get(processedEvents.size() - 1);
                Dashboard dashboard = null;
                if(lastEventToDashboard != null)
                {
                    ScheduleBL.UpdateChangeStatusSchedule(lastEventToDashboard, driver,
                            EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(),
                            lastEventToDashboard.getAdverseConditions()));

                    String dutyStatus = EventBL.GetNewDutyStatus(lastEventToDashboard);

                    dashboard = new Dashboard(
                            driverAcum.getHosDriverId(),
                            driverAcum.getOnShiftAcum(),
                            driverAcum.getDrvShiftAcum(),
                            driverAcum.getOnCycleAcum(),
                            driverAcum.getLastBreakTimestamp(),
                            dutyStatus,
                            lastEventToDashboard.getTimestamp(),
                            lastEventToDashboard.getLocation());

                    // The next break falls due the rule set's break hours after the last break. It
                    // is shown only while the newest status is driving.
                    if(dutyStatus.equals("D")){
                        int next30BreakSeconds = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) * 3600;
                        dashboard.setNext30Break(driverAcum.getLastBreakTimestamp() + next30BreakSeconds);
                    }
                }

                if(dashboard != null) {
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
                }
                else {
                    DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                }

                // Stored violations from the cycle start on are removed before the recomputed ones
                // are added. A DELETE_VIOLATIONS transfer carrying that timestamp is queued only
                // when rows were removed.
                int rows = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), cycleTimestamp);
                if(rows > 0) {
                    JSONObject data = new JSONObject();
                    data.put("timestamp", cycleTimestamp);

                    Transfer transfer = new Transfer();
                    transfer.setData(data.toString());
                    transfer.setHosDriverId(driver.getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());

                    TransferBL.AddTransferToTransfer(transfer);
                }

                List<Violation> finalViolations = ViolationBL.RemoveTwiceViolations(violations);
                for (Violation violation:
                        finalViolations) {
                    // Each violation is stored first, so its local id is set before it is queued.
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransfer(violation);
                }
            }

        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + e.getMessage());
        }
    }

    /**
     * Partial replay from the given accumulator's shift start up to timestamp, into a scratch
     * DriverAcum seeded with its cycle hours, cycle start, cycle vio flag and last break. New
     * violations are appended to the caller's list. Only break and shift flags and the last-break
     * time are copied back.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> violations, long timestamp) {
        try{
            Event event, beforePrevEvent = null, prevEvent = null;
            List<Event> processedEvents = new ArrayList<Event>();
            long cycleStart = driverAcum.getShiftStartTimestamp();
            long cycleEnd = timestamp;

            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), cycleEnd);
            DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, driverAcum.getOnCycleAcum(), cycleStart,
            driverAcum.getCycleStartTimestamp(), 0, 0, driverAcum.getVioOnCycle(), 0, 0.0, cycleStart, 0, cycleStart, 0,
            driverAcum.getLastBreakTimestamp(), 0, cycleStart, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, cycleStart,
            cycleStart, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0);

            for (int i = 0; i < events.size(); i++) {
                event = (Event) events.get(i).clone();

                // Events later than the end timestamp stop the replay even if the query returned
                // them.
                if (event.getTimestamp() > cycleEnd)
                    break;

                beforePrevEvent = null;
                prevEvent = null;
                if (i != 0 && processedEvents.size() > 0) {
                    beforePrevEvent = processedEvents.get(processedEvents.size() - 1);
                }

                if (i > 1 && processedEvents.size() > 1) {
                    prevEvent = processedEvents.get(processedEvents.size() - 2);
                }

                // Unlike the first overload, the first event always follows a blank OFF event at
                // timestamp 0, not its stored predecessor.
                if (beforePrevEvent == null) {
                    beforePrevEvent = new Event();
                    beforePrevEvent.setNewDriverStatus("OFF");
                    beforePrevEvent.setHosHeaderId(0);
                    beforePrevEvent.setTimestamp(0);
                }

                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                }

                updateValuesForNewDutyStatusChange(event, beforePrevEvent, prevEvent, driver, newDriverAcum, processedEvents, violations);
                if(processedEvents.size() > 0) {
                    processedEvents.set(processedEvents.size() - 1, beforePrevEvent);
                }
                processedEvents.add(event);
            }

            // Only these four values return to the caller. Its shift, driving and cycle totals are
            // left unchanged.
            driverAcum.setVioBreak(newDriverAcum.getVioBreak());
            driverAcum.setLastBreakTimestamp(newDriverAcum.getLastBreakTimestamp());
            driverAcum.setVioOnShift(newDriverAcum.getVioOnShift());
            driverAcum.setVioDrvShift(newDriverAcum.getVioDrvShift());

        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + e.getMessage());
        }
    }

    /**
     * Applies the same break test as the old-status driving check, but loads the break event from
     * storage by driver and timestamp, not from the processed list. Any failure yields false.
     */
    private static boolean existVioBreak(Event event, DriverAcum driverAcum) {
        try {
            if (driverAcum.getVioBreak() == 0 && ((event.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8.0) {
                Event driving = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                if (driving != null && event.getdAcum() - driving.getdAcum() > 8.0) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Trial replay with an empty DriverAcum and an empty processed list, so split and break
     * lookups in the callee see no history. Neighbours come from the loaded list itself and its
     * events are changed in place. Returns the last event of the first run of consecutive resets
     * at or after lastCycleReset, once a non-reset event follows.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long lastCycleReset) {
        if(events != null) {
            ArrayList<Violation> violations = new ArrayList<>();
            ArrayList<Event> processedEvents = new ArrayList<>();
            DriverAcum newDriverAcum = new DriverAcum();
            long previousReset = 0;
            for(int i=0; i < events.size(); i++) {
                Event beforePrevEvent = null, prevEvent = null;
                if(i > 0) {
                    beforePrevEvent = events.get(i-1);
                }
                if(i > 1) {
                    prevEvent = events.get(i-2);
                }

                if (beforePrevEvent == null) {
                    beforePrevEvent = new Event();
                    beforePrevEvent.setNewDriverStatus("OFF");
                    beforePrevEvent.setHosHeaderId(0);
                    beforePrevEvent.setTimestamp(0);
                }

                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                }

                updateValuesForNewDutyStatusChange(events.get(i), beforePrevEvent, prevEvent, driver, newDriverAcum, processedEvents, violations);
                // Example: resets at 100 and 200 and none at 300 return 200. If the list ends
                // while still inside resets, lastCycleReset is returned instead.
                if(events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= lastCycleReset) {
                    if(events.get(i).getResetType() == 2){
                        cycleStartTimestamp = events.get(i).getTimestamp();
                    }
                    previousReset = events.get(i).getTimestamp();
                }
                else if(previousReset != 0) {
                    return previousReset;
                }
            }
        }
        return lastCycleReset;
    }

    /**
     * Sums hours spent in ON, D or YM between _from and _to, clipping the first interval at _from.
     * It returns 0 unless 0 < _from < _to, and a failure keeps the partial sum. Only intervals
     * that end at a loaded event count. Example: ON since 500, _from 1000, next event at 4600
     * gives 1.0.
     */
    public static double getOnDutyCycle(int hosDriverId, long _from, long _to){
        double acumHours = 0;
        if(_from > 0 && _from < _to) {
            try {
                Event event, prevEvent = null;
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, _from, _to);
                for(int i = 0; i < events.size(); i++){
                    event = events.get(i);
                    // An event exactly at _from adds nothing itself but becomes the start of the
                    // next interval.
                    if(event.getTimestamp() > _from) {
                        if(prevEvent == null){
                            prevEvent = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                        }
                        if (prevEvent == null) {
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");
                        }
                        long seconds = 0;
                        String newDutyStatus =  EventBL.GetNewDutyStatus(prevEvent);
                        if("ON".equals(newDutyStatus) || "D".equals(newDutyStatus) || "YM".equals(newDutyStatus)) {
                            if(prevEvent.getTimestamp() >= _from) {
                                seconds = event.getTimestamp() - prevEvent.getTimestamp();
                                acumHours += (double)seconds / (double)3600;
                            }
                            else if(prevEvent.getTimestamp() < _from){
                                seconds =  event.getTimestamp() - _from;
                                acumHours += (double)seconds / (double)3600;
                            }
                        }
                    }
                    prevEvent = event;
                }
            } catch (Exception e) {
            }
        }

        return acumHours;
    }

    /**
     * Clears both the static latch and the driver's stored flag, so the next driving event decides
     * adverse conditions afresh.
     */
    private static void resetAdverseConditions(Driver driver) {
        isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Used after a split moves the shift start. Pending break, driving-shift and on-shift
     * violations at or after the new start are dropped. Stored ones with those codes are deleted
     * locally with a delete transfer queued. If pending ones were dropped and limits are still
     * exceeded, the events up to _to are re-evaluated.
     */
    private static void resetViolations(Event event, DriverAcum driverAcum, List<Violation> violations, Driver driver, long _to) {
        try {
                ArrayList<Integer> violationCodes = new ArrayList<Integer>();
                violationCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
                violationCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
                violationCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
                List<Violation> removedViolations = new ArrayList<Violation>();

            if(violations != null && violations.size() != 0) {
                for (int i = 0; i < violations.size(); i++) {
                    Violation violation = violations.get(i);
                    if (violationCodes.contains(violation.getViolationCode()) && violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        removedViolations.add(violations.get(i));
                    }
                }
                violations.removeAll(removedViolations);
            }

            //search for violations
            List<Violation> driverViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if(driverViolations != null && driverViolations.size() > 0)
            {
                for(int i = 0; i < driverViolations.size(); i++)
                {
                    Violation violation = driverViolations.get(i);
                    if(violationCodes.contains(violation.getViolationCode())) {
                        String data;
                        Gson g = new Gson();
                        // A violation without a server id (0) is sent whole. Otherwise only its
                        // hosViolationId is sent in a ViolationResponse.
                        if(violation.getHosViolationId() == 0) {
                            data = g.toJson(violation);
                        }
                        else {
                            ViolationResponse vr = new ViolationResponse();
                            vr.setHosViolationId(violation.getHosViolationId());
                            data = g.toJson(vr);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(data);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }

            if(removedViolations.size() > 0) {
                int onShiftLimit = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions()));
                // The driving threshold is a literal 8 hours, while the on-shift limit comes from
                // the rule set with the event's adverse-conditions setting.
                if(driverAcum.getDrvShiftAcum() > 8 || onShiftLimit <= driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, _to);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves driverAcum's last-break timestamp to this event when a break of at least 0.5 hours has
     * ended here. In that case vioBreak is cleared so a new break violation can be raised later.
     */
    private static void setLast30BreakTimestamp(Event event, Event beforePrevEvent, DriverAcum driverAcum, List<Event> events) {

        if (event.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            return;
        } else if (beforePrevEvent.getEventType() == 1 && beforePrevEvent.getEventCode() == 3) {
            return;
        } else if (beforePrevEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(event.getTimestamp());
            return;
        }

        // The 0.5-hour rule holds if the interval ending here lasted that long, whatever its
        // status, or if off-duty accumulation reached it. Example: events 1800 s apart give a
        // duration of 0.5 and qualify.
        if (event.getDurationTime() >= 0.5 || event.getOffAcumUSA() >= 0.5) {
            driverAcum.setLastBreakTimestamp(event.getTimestamp());
            driverAcum.setVioBreak(0);
        }

        else {
            // Failing that, the time since the event that EventBL.getNextToFirstPreviousDriving
            // returns for the current shift window decides it.
            Event previousDriving = EventBL.getNextToFirstPreviousDriving(events, driverAcum.getShiftStartTimestamp(), event.getTimestamp());
            if (previousDriving != null) {
                double duration = (double) (event.getTimestamp() - previousDriving.getTimestamp()) / 3600.0;
                if (duration >= 0.5) {
                    driverAcum.setLastBreakTimestamp(event.getTimestamp());
                    driverAcum.setVioBreak(0);
                }
            }
        }
    }

    /**
     * Once a driving event with adverse conditions enabled is seen, the latch stays set. Every
     * following event then has its adverse-conditions value passed through enableAdverseCondition
     * until a reset clears the latch.
     */
    private static void updateAdverseConditions(Event event, Driver driver)
    {
        if(!isAdverseConditionsStarted
                && EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions()))
        {
            String dutyStatus = EventBL.GetNewDutyStatus(event);
            if(dutyStatus.equals("D")) {
                isAdverseConditionsStarted = true;
                driver.setAdverseConditions(1);
            }
        }

        if(isAdverseConditionsStarted) {
            event.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), event.getAdverseConditions()));
        }
    }

    /**
     * Core step of every replay. It zeroes the event's totals, then adds the interval since
     * beforePrevEvent according to beforePrevEvent's status, and handles resets and split
     * pairings. Afterwards it updates the break time, checks limits if driving starts here, and
     * applies adverse conditions. events is the list of events processed before this one.
     */
    private static void updateValuesForNewDutyStatusChange(Event event, Event beforePrevEvent, Event prevEvent, Driver driver,
                                                          DriverAcum driverAcum, List<Event> events, List<Violation> violations) {
        try {
            double durationInHours, onDuty = 0.0, dAcum, onAcum;
            double onDuty24H;
            dAcum = 0; onDuty = 0;
            onDuty24H = 0;
            onAcum = 0;
            // Everything is zeroed first, so replaying an event again never builds on stale
            // totals.
            event.setResetType(0);
            event.setOnAcum(0.0);
            event.setdAcum(0.0);
            event.setOnDuty(0.0);
            event.setOffAcum(0.0);
            event.setOnDuty24H(0.0);
            event.setOffDuty(0.0);
            event.setOffDuty24H(0.0);
            event.setDriving(0.0);
            event.setDriving24H(0.0);
            event.setOffAcumUSA(0.0);
            event.setRightOffDuty(0.0);

            if(beforePrevEvent != null) {
                // Example: beforePrevEvent at 1000 and event at 4600 give 1.0 hour.
                durationInHours = (double) (event.getTimestamp() - beforePrevEvent.getTimestamp()) / (double) 3600;
                event.setDurationTime(durationInHours);

                String dutyStatus = EventBL.GetNewDutyStatus(beforePrevEvent);
                switch (dutyStatus) {
                    case "ON":
                    case "YM":
                        // On-duty and yard-move time counts toward shift and cycle, while driving
                        // totals carry unchanged.
                        onDuty24H = GetOnDuty24HBetweenStatus(beforePrevEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        onAcum = beforePrevEvent.getOnAcum() + durationInHours;

                        UpdateEventAcum(event, onAcum, beforePrevEvent.getdAcum(), 0, 0, durationInHours, onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationInHours);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationInHours);
                        break;
                    case "D":
                        onDuty24H = GetOnDuty24HBetweenStatus(beforePrevEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        onAcum = beforePrevEvent.getOnAcum() + durationInHours;
                        dAcum = beforePrevEvent.getdAcum() + durationInHours;

                        UpdateEventAcum(event, onAcum, dAcum, 0, 0, durationInHours, onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationInHours);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationInHours);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationInHours);

                        // The accumulators already include this driving interval when the
                        // old-status checks run.
                        CheckViolationsForOldStatusDriving(event, beforePrevEvent, driverAcum, driver, events, violations);
                        break;
                    case "PS":

                        // beforePrevEvent's durationTime is the length of the interval before PS,
                        // and prevEvent started that interval.
                        String newDutyStatus =  EventBL.GetNewDutyStatus(prevEvent);
                        boolean bAssignNewValues = false;
                        //personal conveyance right after a sleeper berth period of 8 hours or more
                        if(newDutyStatus.equals("SB") && beforePrevEvent.getDurationTime() >= 8.0) {

                            //get off Duty
                            double offDuty_toAssign = 2 - prevEvent.getRightOffDuty();
                            offDuty_toAssign = offDuty_toAssign > durationInHours ? durationInHours: offDuty_toAssign;

                            double onDuty_toAssign = durationInHours - offDuty_toAssign;
                            event.setOnDuty(onDuty_toAssign);
                            event.setOnAcum(onDuty_toAssign);
                            event.setOffAcum(offDuty_toAssign);
                            event.setOffDuty(offDuty_toAssign);

                            if(onDuty_toAssign == 0){
                                event.setOffAcumUSA(beforePrevEvent.getOffAcumUSA() + offDuty_toAssign);
                            }
                            else{
                                event.setOffAcumUSA(0.0);
                            }

                            //updateOnCycleAcum and onShiftAcumn driver
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDuty_toAssign);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDuty_toAssign);

                            bAssignNewValues = true;
                        }



                        // Otherwise PS counts fully as on-duty, like ON.
                        if(!bAssignNewValues){
                            onDuty24H = GetOnDuty24HBetweenStatus(beforePrevEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            onAcum = beforePrevEvent.getOnAcum() + durationInHours;

                            UpdateEventAcum(event, onAcum, beforePrevEvent.getdAcum(), 0, 0, durationInHours, onDuty24H);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationInHours);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationInHours);
                        }


                        // On the non-split path offAcumUSA is still 0 from the clearing above. A
                        // reset here therefore depends on the split path having carried off-duty
                        // hours.
                        if(event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, event, beforePrevEvent);
                            UpdateEventAcum(event, 0.0, 0.0, 2, durationInHours, 0.0, 0.0);
                        }
                        else {
                            ShiftReset(driverAcum, event, beforePrevEvent, driver);
                        }
                        break;
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        // Off-duty accumulation continues from the previous event. Example: 9
                        // previous hours plus 1.5 give 10.5.
                        event.setOffAcumUSA(beforePrevEvent.getOffAcumUSA() + durationInHours);
                        if(event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, event, beforePrevEvent);
                            // A cycle reset leaves this event with zero on and driving totals and
                            // the interval as its off duty.
                            UpdateEventAcum(event, 0.0, 0.0, 2, durationInHours, 0.0, 0.0);
                        }
                        else {
                            event.setOffAcum(durationInHours);
                            event.setOffDuty(durationInHours);

                            ShiftReset(driverAcum, event, beforePrevEvent, driver);

                            // Without a shift reset, totals carry over. OFF time, unlike PU or
                            // ON-WT, is added to onAcum and onShiftAcum.
                            if(event.getResetType() != 1) {
                                Event sbEventForSplit;
                                dAcum = beforePrevEvent.getdAcum();
                                onAcum = beforePrevEvent.getOnAcum();
                                if("OFF".equals(dutyStatus)){
                                    onAcum+=durationInHours;
                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationInHours);
                                }

                                // An off period of 2 hours or more may pair with a sleeper event.
                                // The search runs from the shift start, backdated by the off hours
                                // of the event that reset the shift, to the start of this off
                                // period.
                                if (event.getOffAcumUSA() >= 2) {

                                    Event beforeSBSplit;
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(event.getTimestamp());

                                    long beforeSBSplitTimestamp = driverAcum.getShiftStartTimestamp(), localEndSbSplitTimestamp;

                                    //search for Shift Reset
                                    beforeSBSplit = EventBL.findEventOfShitReset(driverAcum, events);
                                    if(beforeSBSplit != null) {
                                        beforeSBSplitTimestamp -= Double.valueOf(beforeSBSplit.getOffAcumUSA() * 3600).longValue();
                                    }
                                    // Example: event at 50000 with offAcumUSA 2.5 gives 50000 −
                                    // 9000 = 41000, the start of the accumulated off time.
                                    localEndSbSplitTimestamp =  event.getTimestamp() - Double.valueOf(event.getOffAcumUSA() * 3600).longValue();
                                    sbEventForSplit =  SplitManagerBL.checkSBEventForSplitDynamic(beforeSBSplitTimestamp, localEndSbSplitTimestamp, event.getOffAcumUSA(), events);

                                    if (sbEventForSplit != null) {

                                            // The pairing is applied only on the event where off
                                            // time first reaches 2 hours, because the preceding
                                            // event still had less than 2.
                                            if(beforePrevEvent.getOffAcumUSA() < 2) {
                                                // A pair after the shift start removes its on and
                                                // driving totals plus the off hours accumulated
                                                // before this event. Otherwise only those off hours
                                                // are removed. Either way the shift restarts at the
                                                // paired event, and shift violations are redone.
                                                if (sbEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {

                                                    onDuty = sbEventForSplit.getOnAcum() + beforePrevEvent.getOffAcumUSA();
                                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onDuty);
                                                    driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                                                    dAcum -= sbEventForSplit.getdAcum();
                                                    onAcum -= onDuty;
                                                }
                                                else {
                                                    onDuty = beforePrevEvent.getOffAcumUSA();
                                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onDuty);
                                                    onAcum -= onDuty;
                                                }
                                                driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                                                driverAcum.setSb8H(0);
                                                driverAcum.setSbSplitTimestamp(0);
                                                driverAcum.setSbSplitDuration(0.0);

                                                resetViolations(event, driverAcum, violations, driver, localEndSbSplitTimestamp);
                                            }

                                        // Whenever a pair is found, the OFF hours added above are
                                        // taken back out of the shift.
                                        if("OFF".equals(dutyStatus)){
                                            onAcum-= durationInHours;
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - durationInHours);
                                        }

                                    }

                                }

                                UpdateEventAcum(event, onAcum, dAcum, 0, durationInHours, 0.0, 0.0);
                            }
                        }
                        break;
                    case "SB":
                        //get duration to know if applies
                        double offDurationToAssign, onDurationToAssign;

                        // SB of 8 hours or more right after PS with on-duty time: beforePrevEvent
                        // holds that PS interval. Up to 2 of its on hours become off-duty and
                        // leave the cycle total. Example: 3 on hours become 2 off and 1 on.
                        if(durationInHours >= 8.0) {

                            String prevDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
                            if (prevDutyStatus.equals("PS") && beforePrevEvent.getOnDuty() > 0) {

                            //updateLeftOnDutyOfPS
                                offDurationToAssign =  beforePrevEvent.getOnDuty() > 2 ? 2 : beforePrevEvent.getOnDuty();
                                onDurationToAssign = beforePrevEvent.getOnDuty() - offDurationToAssign;

                                beforePrevEvent.setOnDuty(onDurationToAssign);
                                beforePrevEvent.setOnAcum(0.0);
                                beforePrevEvent.setRightOffDuty(offDurationToAssign);

                                // If all PS time became off, off accumulation continues from
                                // prevEvent. Otherwise it restarts at the moved hours. The caller
                                // keeps these changes to beforePrevEvent.
                                if(beforePrevEvent.getOnDuty() == 0){
                                    beforePrevEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + beforePrevEvent.getDurationTime());
                                }
                                else{
                                    beforePrevEvent.setOffAcumUSA(offDurationToAssign);
                                }

                                //updateCycleDriver;
                                if(offDurationToAssign <= driverAcum.getOnCycleAcum() ){
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offDurationToAssign);
                                }
                            }
                        }
                                    // Off-duty accumulation continues across consecutive off and
                                    // sleeper intervals.
                                    event.setOffAcumUSA(beforePrevEvent.getOffAcumUSA() + durationInHours);

                            event.setOffAcum(durationInHours);
                            event.setOffDuty(durationInHours);

                            if(event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                                CycleReset(driver, driverAcum, event, beforePrevEvent);
                                UpdateEventAcum(event, 0.0, 0.0, 2, durationInHours, 0, 0);
                            }
                            else {
                                ShiftReset(driverAcum, event, beforePrevEvent, driver);

                                if (event.getResetType() != 1) {
                                    onAcum = beforePrevEvent.getOnAcum();
                                    dAcum = beforePrevEvent.getdAcum();
                                    Event sbEventForSplit = null;

                                    // A sleeper period of 7 hours or more is recorded as split
                                    // state. CheckViolationsForOldStatusDriving then extends the
                                    // on-shift window by its length. Example: 7.5 h turns a
                                    // 14-hour window into 21.5 hours.
                                    if(durationInHours >= 7.0) {
                                        sbEventForSplit =  SplitManagerBL.checkOffTimeEventForSplitDynamic(driverAcum.getShiftStartTimestamp(), beforePrevEvent.getTimestamp(), durationInHours, events);

                                        // A pairing off period found between shift start and the
                                        // start of this SB, other than one at shift start itself,
                                        // becomes the new shift start. Its totals are removed and
                                        // shift violations are redone.
                                        if (sbEventForSplit != null && sbEventForSplit.getTimestamp() != driverAcum.getShiftStartTimestamp()) {

                                            driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());

                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - sbEventForSplit.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                                            onAcum -= sbEventForSplit.getOnAcum();
                                            dAcum -= sbEventForSplit.getdAcum();

                                            //violation-reset
                                            resetViolations(event, driverAcum, violations, driver, beforePrevEvent.getTimestamp());
                                        }
                                        driverAcum.setSb8H(1);
                                        driverAcum.setSbSplitDuration(durationInHours);


                                        driverAcum.setSbSplitTimestamp(event.getTimestamp());

                                    }
                                    else if(event.getOffAcumUSA() >= 2) {

                                        Event beforeSBSplit;
                                        driverAcum.setOffSplit(1);
                                        driverAcum.setOffSplitTimestamp(event.getTimestamp());

                                        long beforeSBSplitTimestamp = driverAcum.getShiftStartTimestamp(), localEndSbSplitTimestamp;

                                        //search for Shift Reset
                                        beforeSBSplit = EventBL.findEventOfShitReset(driverAcum, events);
                                        if(beforeSBSplit != null) {
                                            beforeSBSplitTimestamp -= Double.valueOf(beforeSBSplit.getOffAcumUSA() * 3600).longValue();
                                        }
                                        localEndSbSplitTimestamp =  event.getTimestamp() - Double.valueOf(event.getOffAcumUSA() * 3600).longValue();
                                        sbEventForSplit =  SplitManagerBL.checkSBEventForSplitDynamic(beforeSBSplitTimestamp, localEndSbSplitTimestamp, event.getOffAcumUSA(), events);

                                        if (sbEventForSplit != null) {

                                                if(beforePrevEvent.getOffAcumUSA() < 2) {
                                                    if (sbEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {

                                                        onDuty = sbEventForSplit.getOnAcum() + beforePrevEvent.getOffAcumUSA();
                                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onDuty);
                                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                                                        dAcum -= sbEventForSplit.getdAcum();
                                                        onAcum -= onDuty;
                                                    }
                                                    else {
                                                        onDuty = beforePrevEvent.getOffAcumUSA();
                                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onDuty);
                                                        onAcum -= onDuty;
                                                    }
                                                    driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                                                    driverAcum.setSb8H(0);
                                                    driverAcum.setSbSplitTimestamp(0);
                                                    driverAcum.setSbSplitDuration(0.0);

                                                    resetViolations(event, driverAcum, violations, driver, localEndSbSplitTimestamp);
                                                }
                                        }

                                    }

                                    // Sleeper time under 7 hours with no pair uses shift hours
                                    // like OFF. Longer sleeper time never does.
                                    if(sbEventForSplit == null && durationInHours < 7.0 ){
                                        onAcum+=durationInHours;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationInHours);
                                    }
                                    UpdateEventAcum(event, onAcum, dAcum, 0, durationInHours, 0.0 ,0.0);
                                }
                            }
                        break;
                    // Any other status adds nothing, though the break update, the driving check
                    // and adverse conditions still run.
                    default:
                }

                // This runs after the totals are set, so it sees this event's durationTime and
                // offAcumUSA.
                setLast30BreakTimestamp(event, beforePrevEvent, driverAcum, events);

                String currentDutyStatus =  EventBL.GetNewDutyStatus(event);
                // The status that begins at this event is driving, so limits reached before it are
                // checked now.
                if (currentDutyStatus.equals("D")) {
                    CheckViolationsForNewStatusDriving(event, beforePrevEvent, driverAcum, driver, violations);
                }

            }
            // Runs even when no preceding event was given.
            updateAdverseConditions(event, driver);
        } catch (Exception e) {
            Utils.CreateLogFile("Utils.UpdateValuesForNewDutyStatusChange: " + e.getMessage());
        }
    }
}
