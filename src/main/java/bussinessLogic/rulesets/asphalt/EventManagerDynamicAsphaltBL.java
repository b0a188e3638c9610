/*
 * Recomputes a driver's hours-of-service accumulators and violations by replaying duty-status
 * events in time order. Each event goes to updateValuesForNewDutyStatusChange together with the
 * two events before it. That method branches on the status in effect, rolls the hours into the
 * event's own fields and a shared DriverAcum, detects cycle resets, shift resets and split sleeper
 * pairings, and calls CheckViolations and checkInHomeBaseViolation along the way. The first public
 * method restarts from the latest cycle reset and then persists changed events, the accumulator, a
 * dashboard and new violations, queueing each for transfer; the second replays only the current
 * shift up to a timestamp. Timestamps are seconds and accumulators are hours.
 */
package bussinessLogic.rulesets.asphalt;

import android.location.Location;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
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

public class EventManagerDynamicAsphaltBL {

    /**
     * Prefix for the log lines written by the catch blocks.
     */
    private static final String TAG = EventManagerDynamicAsphaltBL.class.getSimpleName();

    /**
     * Start of the shift before the current one, in seconds. ShiftReset stores the closing shift's
     * start here, and checkInHomeBaseViolation ignores events before it. Because the field is
     * static, every replay shares it, which is why the partial replay saves and restores it.
     */
    private static long shiftBeforeActual = 0L;
    /**
     * Chooses the on-duty shift window used by CheckViolations and checkInHomeBaseViolation: 14
     * hours while true, 12 otherwise.
     */
    private static boolean underShortHaul = true;

    /**
     * Adds at most one violation of each kind (break, driving shift, on-duty shift, on-duty cycle)
     * until the matching vio flag on driverAcum is cleared again by a reset or a new break. It is
     * called only when the status before or after currentEvent is D. If driving carries on across
     * a limit, the violation spans from previousEvent to the moment the limit was passed, found by
     * stepping back from currentEvent by the excess hours. If driving is only starting, the
     * violation is pinned at currentEvent.
     */
    private static void CheckViolations(Event currentEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Event> events, List<Violation> violations) {
        try {

            String oldStatus = EventBL.GetNewDutyStatus(previousEvent);
            String newStatus = EventBL.GetNewDutyStatus(currentEvent);
            Violation currentViolation;
            // Timestamps are seconds, so dividing by 3600 gives hours since the last break; for
            // example, 28,800 s gives 8.0.
            double dHours = (currentEvent.getTimestamp() - driverAcum.getLastBreakTimestamp());
            dHours = dHours / 3600;
            double stBreack = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
            // The break check fires once the gap reaches the rule set's break hours and no break
            // violation is flagged yet.
            if (dHours >= stBreack)
                if (driverAcum.getVioBreak() == 0) {
                    currentViolation = null;
                    if (oldStatus.equals("D")) {
                        // Driving since the break is the difference of two running dAcum values,
                        // so the event sitting exactly at lastBreakTimestamp is needed; without it
                        // no break violation is raised on this step.
                        Event eventByLastBreak = GetEvent(driverAcum.getLastBreakTimestamp(), events);
                        if (eventByLastBreak != null) {

                            dHours = (currentEvent.getdAcum() - eventByLastBreak.getdAcum());
                            // Only driving beyond 8 hours counts. leftTimestamp steps back from
                            // currentEvent by the excess, so 8.5 driving hours puts it 1,800 s
                            // before currentEvent. The violation is kept only if that point falls
                            // strictly inside the driving interval.
                            if (dHours > 8) {
                                long leftTimestamp = currentEvent.getTimestamp() - (long) ((dHours - 8) * 3600);
                                if (leftTimestamp > previousEvent.getTimestamp() && leftTimestamp < currentEvent.getTimestamp())
                                    currentViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), leftTimestamp, 4, "30 Minutes break");
                            }
                        }

                    } else if (newStatus.equals("D")) {
                        // Starting to drive when the break window has already run out is a
                        // violation at the instant driving starts.
                        currentViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), 4, "30 Minutes break");
                    }

                    // The flag blocks further break violations until setLast30BreakTimestamp or
                    // UpdateDriverAcum clears it.
                    if (currentViolation != null) {
                        driverAcum.setVioBreak(1);

                        violations.add(currentViolation);
                    }

                }

            // This check is skipped when the rule set gives no code or no limit, and it is raised
            // only while the previous status was D.
            int sDShift = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            int sDCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet( ));

            if (sDCode > 0 && sDShift > 0)
                if (driverAcum.getVioDrvShift() == 0)
                    if (driverAcum.getDrvShiftAcum() >= sDShift) {
                        currentViolation = null;

                        if (oldStatus.equals("D")) {
                            // This is the moment the limit was passed. For example, drvShiftAcum
                            // 11.25 against a limit of 11 gives currentEvent minus 900 s.
                            long dt = (long) (currentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - sDShift) * 3600));
                            currentViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), dt, sDCode, String.valueOf(sDShift) + "-Hours Limit");
                        }
                        if (currentViolation != null) {
                            driverAcum.setVioDrvShift(1);
                            violations.add(currentViolation);
                        }
                    }

            // The on-duty shift window comes from underShortHaul; only the violation code comes
            // from the rule set.
            int wTShift= 12;

            if (underShortHaul) {
                wTShift = 14;
            }

            int wTCode = EventManagerUtil.getOnDutyShiftViolationCode( driver.getRuleSet( ) );

            if (wTCode > 0) {
                if (driverAcum.getVioOnShift() == 0) {
                    if (driverAcum.getOnShiftAcum() >= wTShift) {
                        currentViolation = null;

                        if (oldStatus.equals("D")) {
                            // Uses the same backward step as the driving check, kept only when it
                            // lands after previousEvent and no later than currentEvent.
                            long dt = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - wTShift) * 3600));
                            if (dt > previousEvent.getTimestamp() && dt <= currentEvent.getTimestamp())
                                currentViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), dt, wTCode, String.valueOf(wTShift) + "-Hours Limit");

                        } else if (newStatus.equals("D")) {
                            currentViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), wTCode, String.valueOf(wTShift) + "-Hours Limit");

                        }

                        if (currentViolation != null) {
                            driverAcum.setVioOnShift(1);
                            violations.add(currentViolation);
                        }
                    }
                }
            }

            // The cycle check follows the same pattern, using the rule set's cycle hours, the
            // cycle accumulator and the cycle flag.
            int cSW = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int cSC = EventManagerUtil.getOnDutyCycleViolationCode( driver.getRuleSet( ) );
            if (cSC > 0 && cSW > 0)
                if (driverAcum.getVioOnCycle() == 0)
                    if (driverAcum.getOnCycleAcum() >= cSW) {
                        currentViolation = null;

                        if (oldStatus.equals("D")) {
                            long dt = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - cSW) * 3600));
                            if (dt > previousEvent.getTimestamp() && dt <= currentEvent.getTimestamp())
                                currentViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), dt, cSC, String.valueOf(cSW) + " Hours On-Duty Limit");
                        } else if (newStatus.equals("D")) {
                            currentViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), cSC, String.valueOf(cSW) + " Hours On-Duty Limit");
                        }

                        if (currentViolation != null) {
                            driverAcum.setVioOnCycle(1);
                            violations.add(currentViolation);
                        }
                    }

        } catch (Exception ex) {
            // A failure is only logged, so violations already added stay in the list and the
            // remaining checks for this step are skipped.
            Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + ex.getMessage());
        }
    }

    /**
     * Starts a new cycle at event. UpdateDriverAcum zeroes shift, driving and cycle hours, clears
     * every vio flag, and moves the shift, split and break timestamps to event. The cycle start
     * comes from the rule-set helper and the long-haul timestamp becomes 0.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event event, Event previousEvent) {
        try {
            UpdateDriverAcum(driverAcum, 0, 0,

                    event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()), event.getTimestamp(), event.getTimestamp(), event.getTimestamp(), 0);

            // A reset mark on previousEvent is cleared by rewriting the event with its own values
            // and resetType 0; UpdateEventAcum also copies its offDuty into offAcum.
            if (previousEvent.getResetType() != 0) {
                UpdateEventAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0, previousEvent.getOffDuty(), previousEvent.getOnDuty());
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CycleReset: " + ex.getMessage());
        }
    }

    /**
     * Scans from the newest event backwards and returns the first one whose timestamp is exactly
     * equal. Returns null when nothing matches or the scan fails.
     */
    private static Event GetEvent(long eventTimestamp, List<Event> events) {
        try {
            for (int i = events.size() - 1; i >= 0; i--) {
                Event aux = events.get(i);
                if (aux.getTimestamp() == eventTimestamp) {
                    return aux;
                }
            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".GetEvent: " + ex.getMessage());
        }
        return null;
    }

    /**
     * A shift reset needs at least 10 consecutive off hours in event.getOffAcumUSA(). The new
     * shift starts at event, unless event carries both off and on hours. In that case the start
     * moves back by the on hours and those hours seed onShiftAcum; for example, offDuty 2 and
     * onDuty 1 start the shift 3,600 s earlier with 1 hour already on. Cycle hours, cycle start
     * and the long-haul timestamp are kept. event is marked resetType 1, which callers test to
     * stop accumulating.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event event, Event previousEvent) {
        try {
            if (event.getOffAcumUSA() >= 10) {
                // Within a run of qualifying events only the latest keeps the shift-reset mark, so
                // it moves from previousEvent to event.
                if (previousEvent.getResetType() == 1)
                    previousEvent.setResetType(0);

                long newShiftStartTimestamp = event.getTimestamp();
                double oBrk = event.getOffDuty();
                oBrk = oBrk > 0 ? oBrk : 0;
                double dBrk = event.getOnDuty();

                if ((oBrk > 0) && (event.getOnDuty() > 0)) {
                    newShiftStartTimestamp = (long) (newShiftStartTimestamp - event.getOnDuty() * 3600);
                    dBrk = event.getOnDuty();
                } else {
                    dBrk = 0;
                }
                // The closing shift's start becomes the window start for checkInHomeBaseViolation.
                shiftBeforeActual = driverAcum.getShiftStartTimestamp();
                UpdateDriverAcum(driverAcum, dBrk, driverAcum.getOnCycleAcum(),
                        newShiftStartTimestamp, driverAcum.getCycleStartTimestamp(),
                        newShiftStartTimestamp, newShiftStartTimestamp, newShiftStartTimestamp, driverAcum.getLongHaulTimestamp());
                event.setResetType(1);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".DailyClean: " + ex.getMessage());
        }
    }

    /**
     * Rebuilds the accumulator for a new shift or cycle. Driving hours always restart at 0, and
     * on-shift and on-cycle hours take the given values. All vio flags, including home base,
     * return to 0 so each violation can fire again. Split sleeper and off-split state is cleared,
     * with their timestamps set to the given ones.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double wTAcum, double wCAcum, long timestampHs,
                                         long timestampCs, long timestampSBSplit, long timestampSplit, long timestampBreak, long timestampLongHaul) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(wTAcum);
            driverAcum.setOnCycleAcum(wCAcum);
            driverAcum.setShiftStartTimestamp(timestampHs);
            driverAcum.setCycleStartTimestamp(timestampCs);

            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);

            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(timestampSBSplit);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(timestampSplit);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(timestampBreak);
            driverAcum.setLongHaulTimestamp(timestampLongHaul);
            driverAcum.setVioHomeBase(0);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * Writes oBrk to both offAcum and offDuty and dBrk to onDuty; offAcumUSA and durationTime are
     * left untouched.
     */
    private static void UpdateEventAcum(Event event, double wTAcum, double dAcum, int resetType, double oBrk, double dBrk) {
        try {
            event.setOnAcum(wTAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(oBrk);
            event.setOffDuty(oBrk);
            event.setOnDuty(dBrk);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateEventAcum: " + ex.getMessage());
        }
    }


    /**
     * Full recompute for a driver. It finds the replay start, sums on-duty hours from the cycle
     * start up to that point, and replays clones of every later event against a fresh accumulator.
     * It then writes back only the events that changed, saves the accumulator with a dashboard,
     * replaces stored violations from cycleTime on, and queues a transfer for each change. Nothing
     * happens if the driver has no stored accumulator or no events from the replay start.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver) {
        try {

            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null) {

                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long cycleTime = EventManagerUtil.GetStartingCycleTimestamp(driver, daysCycleTimestamp);
                // The window starts at the earlier of the rule-set timestamp and 24 hours ago. A
                // rule set adopted 3 days ago gives its own timestamp; one adopted 2 hours ago
                // gives now minus 86,400 s.
                if (cycleTime < driver.getRuleSetTimestamp()) {
                    long dayBeforeUTC = System.currentTimeMillis() / 1000 - 24 * 3600;
                    cycleTime = dayBeforeUTC >= driver.getRuleSetTimestamp() ? driver.getRuleSetTimestamp() : dayBeforeUTC;
                }

                List<Event> lastEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleTime, 0);

                // This is the timestamp of the first run of reset events at or after cycleTime, or
                // cycleTime when there is none; the real replay starts there.
                long cycleResetTimestamp = findFirstShiftLaterThanCycleReset(driver, lastEvents, cycleTime);

                // On-duty hours between cycleTime and the replay start, which seed the cycle hours
                // of the fresh accumulator.
                double offSb24H = getOnDutyCycle(driver.getHosDriverId(), cycleTime, cycleResetTimestamp);

                List<Event> nextEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleResetTimestamp, 0);

                if (nextEvents != null && nextEvents.size() > 0) {
                    // The stored accumulator is replaced by one built only from zeros, offSb24H,
                    // cycleResetTimestamp and cycleTime, so no stale hours or flags enter the
                    // replay.
                    driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, offSb24H, cycleResetTimestamp, cycleTime,
                            0, 0, 0, 0, 0, cycleResetTimestamp, 0, cycleResetTimestamp, 0, cycleResetTimestamp, 0, cycleResetTimestamp, 0,
                            0, 0, 0, 0, 0, 0, cycleResetTimestamp, cycleResetTimestamp,
                            0, 0, 0, 0, 0, 0,
                            0, 0, 0, 0);

                    // Gives the home-base check a window start before any ShiftReset has run.
                    shiftBeforeActual = cycleResetTimestamp;
                    List<Violation> violations=new ArrayList<>();
                    List<Event> events = new ArrayList<>();
                    Dashboard dashboard = null;
                    List<Violation> resultViolations;
                    for (int i = 0; i < nextEvents.size(); i++) {
                        // Cloning keeps the originals in nextEvents unchanged for the comparison
                        // after the loop.
                        Event currentEvent = (Event) nextEvents.get(i).clone();

                        // previousEvent and olderEvent are the last two processed clones, so each
                        // step reads values already recomputed by the step before it.
                        Event previousEvent = i != 0 && events.size() > 0
                                ? events.get(events.size() - 1)
                                : null;
                        Event olderEvent = i > 1 && events.size() > 1
                                ? events.get(events.size() - 2)
                                : null;


                        if (previousEvent == null) {
                            // The first event takes its predecessor from storage. With none, an
                            // OFF event at timestamp 0 stands in, so the first event is treated as
                            // ending an off period as long as its own timestamp in hours.
                            previousEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());

                            if (previousEvent == null) {
                                previousEvent = new Event();
                                previousEvent.setNewDriverStatus("OFF");
                                previousEvent.setHosHeaderId( 0);
                                previousEvent.setTimestamp(0);
                            }
                        }
                        // olderEvent's other fields are read only when its status is SB or PS, so
                        // a bare OFF event is enough.
                        if (olderEvent == null) {
                            olderEvent = new Event();
                            olderEvent.setNewDriverStatus("OFF");
                        }

                        updateValuesForNewDutyStatusChange(currentEvent, previousEvent, olderEvent, driver, driverAcum, events, violations);

                        // Keeps the last slot holding previousEvent, which the SB branch may have
                        // adjusted, before the current clone is appended.
                        if (events.size() > 0)
                            events.set(events.size() - 1, previousEvent);

                        events.add(currentEvent);

                    }

                    // events and nextEvents have the same length and order, so index i pairs each
                    // clone with its original; only changed events are saved and queued.
                    for (int i = 0; i < events.size(); i++) {
                        Event currentEvent = events.get(i);
                        if (!currentEvent.isEqual(nextEvents.get(i))) {
                            EventBL.UpdateEvent(currentEvent);
                            EventBL.AddEventToTransfer(currentEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                    // The dashboard is a snapshot of the final accumulator and the last replayed
                    // event's status.
                    Event lastEvent = events.get(events.size() - 1);

                    if (lastEvent != null) {
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), lastEvent.getAdverseConditions()));
                        String status = EventBL.GetNewDutyStatus(lastEvent);
                        dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), status, lastEvent.getTimestamp(), lastEvent.getLocation());
                        // While driving, the next break is due at lastBreakTimestamp plus the rule
                        // set's break hours; 8 hours adds 28,800 s.
                        if (status.equals("D")) {
                            int sbH = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());

                            dashboard.setNext30Break(driverAcum.getLastBreakTimestamp() + (sbH * 3600));
                        }
                    }

                    if (dashboard == null) {
                        DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                    } else {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
                    }

                    // Stored violations from cycleTime on are superseded by the replay; a delete
                    // transfer with that timestamp is queued only if rows were actually removed.
                    if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), cycleTime) > 0) {
                        JSONObject data = new JSONObject();
                        data.put("timestamp", cycleTime);
                        Transfer transfer = new Transfer();
                        transfer.setData(data.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);

                    }

                    // After duplicates are removed, each violation gets its local id from the
                    // insert before its transfer is queued.
                    resultViolations=violations;
                    //remove duplicates
                    resultViolations=ViolationBL.RemoveTwiceViolations(resultViolations);

                    for (Violation violation : resultViolations) {
                        int violationId = ViolationBL.AddViolation(violation);
                        violation.setLocalViolationId(violationId);
                        ViolationBL.AddViolationToTransfer(violation);
                    }

                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Replays only the current shift, from driverAcum's shift start up to timestamp, using clones
     * and a scratch accumulator seeded with the caller's cycle hours, cycle flag, cycle start and
     * last break. New violations go into resultViolations. Afterwards only the break, on-shift and
     * driving-shift flags and lastBreakTimestamp are copied back; driverAcum's hour totals are
     * left as they were, and no event is saved.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> resultViolations, long timestamp) {
        try {

            long shiftStartTimestamp = driverAcum.getShiftStartTimestamp();
            // The replay rewrites the static shiftBeforeActual through ShiftReset, so the caller's
            // value is kept here and restored after the loop.
            long savedShiftBeforeActual = shiftBeforeActual;
            shiftBeforeActual = shiftStartTimestamp;

            List<Event> nextEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), timestamp);

            DriverAcum shiftAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, driverAcum.getOnCycleAcum(), shiftStartTimestamp, driverAcum.getCycleStartTimestamp(), 0, 0, driverAcum.getVioOnCycle(), 0, 0, shiftStartTimestamp, 0, shiftStartTimestamp, 0, driverAcum.getLastBreakTimestamp(), 0, shiftStartTimestamp, 0, 0, 0, 0, 0, 0, 0, shiftStartTimestamp, shiftStartTimestamp, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0);

            List<Event> events = new ArrayList<>();

            for (int i = 0; i < nextEvents.size(); i++) {
                Event currentEvent = (Event) nextEvents.get(i).clone();
                // Events later than timestamp end the replay.
                if (currentEvent.getTimestamp() > timestamp)
                    break;

                Event previousEvent = i != 0 && events.size() > 0
                        ? events.get(events.size() - 1)
                        : null;
                Event olderEvent = i > 1 && events.size() > 1
                        ? events.get(events.size() - 2)
                        : null;


                if (previousEvent == null)
                    previousEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());

                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId( 0);
                    previousEvent.setTimestamp(0);
                }
                if (olderEvent == null) {
                    olderEvent = new Event();
                    olderEvent.setNewDriverStatus("OFF");
                }

                updateValuesForNewDutyStatusChange(currentEvent, previousEvent, olderEvent, driver, shiftAcum, events, resultViolations);

                if (events.size() > 0)
                    events.set(events.size() - 1, previousEvent);

                events.add(currentEvent);

            }

            driverAcum.setVioBreak(shiftAcum.getVioBreak());
            driverAcum.setLastBreakTimestamp(shiftAcum.getLastBreakTimestamp());
            driverAcum.setVioOnShift(shiftAcum.getVioOnShift());
            driverAcum.setVioDrvShift(shiftAcum.getVioDrvShift());
            shiftBeforeActual = savedShiftBeforeActual;


        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }


    /**
     * Raises one home-base violation per shift. It fires when on-duty time counted from
     * shiftBeforeActual exceeds the shift window and event lies more than 150 km from the home
     * base. If the first event at or after shiftBeforeActual has on-duty hours, it contributes all
     * the time since shiftBeforeActual; later events add their onDuty. For example, an event at
     * T+3h with 3 on hours followed by one with 12 gives 15, which passes 14. The violation is
     * stamped at event, whichever listed event crossed the limit.
     */
    private static void checkInHomeBaseViolation(Driver driver, DriverAcum driverAcum, Event event, List<Event> events, List<Violation> violations) {

        Event inHomeBaseStatus = new Event();

        inHomeBaseStatus.setNewDriverStatus("OFF");
        int ShiftDutyHours = 12;

        if (underShortHaul) {
            ShiftDutyHours = 14;
        }
        double offsb = 0;

        long overdutyHsTimestamp = 0;

        for (int i = 0; i < events.size(); i++) {

            Event nextEvent = events.get(i);

            if (nextEvent.getTimestamp() < shiftBeforeActual)
                continue;


            if (nextEvent.getOnDuty() > 0) {
                offsb += overdutyHsTimestamp == 0 ? ((nextEvent.getTimestamp() - shiftBeforeActual) / 3600.0) : nextEvent.getOnDuty();
                if (offsb > ShiftDutyHours) {
                    Violation currentViolation = null;
                    if (driverAcum.getVioHomeBase() == 0)
                        if (!isDriverInHomeBase(driver, event)) {

                            int rlStsH = EventManagerUtil.getOnDutyShiftViolationCode( driver.getRuleSet( ) );
                            if (rlStsH > 0) {
                                currentViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), rlStsH, ShiftDutyHours + "-Hours ON without return to home base");
                                driverAcum.setVioHomeBase(1);
                                violations.add(currentViolation);
                            }

                        }
                }
            }
            // Set for every event in the window, so only the first one uses the elapsed-time form.
            overdutyHsTimestamp = nextEvent.getTimestamp();
        }

    }

    /**
     * Replays the given events in place against an empty accumulator only to read their reset
     * marks. It returns the timestamp of the last event in the first unbroken run of reset events
     * at or after cycleTimestamp; resets at 100 and 200 followed by a plain event at 300 return
     * 200. With no such reset, or a null list, cycleTimestamp is returned.
     */
    private static long findFirstShiftLaterThanCycleReset( Driver driver, List<Event> events, long cycleTimestamp
    ) {
        if( events != null ) {
            // Violations collected here are discarded; only reset marks matter.
            ArrayList<Violation> violations = new ArrayList<>( );
            ArrayList<Event> resultEvents = new ArrayList<>( );

            DriverAcum driverAcum = new DriverAcum( );
            long firstResetTimestamp = 0;

            for( int i = 0 ; i < events.size( ) ; i++ ) {
                Event previousEvent = null;
                Event olderEvent = null;

                // previousEvent is the raw neighbour, already updated by the previous iteration.
                if( i > 0 )
                    previousEvent = events.get( i -1 );

                if( i > 1 )
                    olderEvent = events.get( i -2 );

                if( previousEvent == null )
                    previousEvent = EventBL.GetBefore( driver.getHosDriverId( ), events.get( i ).getTimestamp( ) );

                if( previousEvent == null ) {
                    previousEvent = new Event( );
                    previousEvent.setNewDriverStatus( "OFF" );
                    previousEvent.setHosHeaderId( 0 );
                    previousEvent.setTimestamp( 0 );
                }
                if( olderEvent == null ) {
                    olderEvent = new Event( );
                    olderEvent.setNewDriverStatus( "OFF" );
                }

                updateValuesForNewDutyStatusChange( events.get( i ), previousEvent, olderEvent, driver, driverAcum, resultEvents, violations );

                // A non-reset event after a found reset ends the run, so the search returns at
                // once.
                if( events.get( i ).getResetType( ) > 0 && events.get( i ).getTimestamp( ) >= cycleTimestamp )
                    firstResetTimestamp = events.get( i ).getTimestamp( );
                else if( firstResetTimestamp != 0 )
                    return firstResetTimestamp;

            }
            if( firstResetTimestamp != 0 )
                return firstResetTimestamp;
        }

        return cycleTimestamp;
    }

    /**
     * Sums hours spent in ON, D or YM by crediting each interval to the status that began it,
     * cutting an interval that starts before startTimestamp at startTimestamp. For example, start
     * 1,000 with an ON event at 0 and the next event at 4,600 adds 1.0. Time after the last
     * returned event is not counted. Returns 0 when startTimestamp is 0 or not earlier than a
     * nonzero timestamp, and the partial sum if a failure occurs.
     */
    private static double getOnDutyCycle( int hosDriverId, long startTimestamp, long timestamp ) {
        double acumulate = 0;
        if( startTimestamp > 0 ) {
            if( timestamp == 0 || startTimestamp < timestamp ) {
                try {
                    List<Event> events = EventBL.GetEventsByTimestamps( hosDriverId, startTimestamp, timestamp );

                    Event prevEvent = null;
                    for( Event event : events ) {
                        // An event exactly at startTimestamp adds nothing but still becomes
                        // prevEvent for the next interval.
                        if( event.getTimestamp( ) > startTimestamp ) {
                            if( prevEvent == null ) {
                                // Only the first interval needs a stored predecessor; later
                                // intervals use the previous listed event.
                                prevEvent = EventBL.GetBefore( hosDriverId, event.getTimestamp( ) );
                            }
                            if( prevEvent == null ) {
                                prevEvent = new Event( );
                                prevEvent.setNewDriverStatus( "OFF" );
                            }
                            String status = EventBL.GetNewDutyStatus( prevEvent );
                            if( "ON".equals( status ) || "D".equals( status ) || "YM".equals( status ) ) {
                                if( prevEvent.getTimestamp( ) >= startTimestamp ) {
                                    acumulate += ( event.getTimestamp( ) - prevEvent.getTimestamp( ) ) / 3600.0;
                                } else if( prevEvent.getTimestamp( ) < startTimestamp ) {
                                    acumulate += ( event.getTimestamp( ) - startTimestamp ) / 3600.0;
                                }
                            }
                        }
                        prevEvent = event;
                    }
                } catch( Exception ignored ) { }
            }
        }
        return acumulate;
    }

    /**
     * Defaults to inside the home base, so a missing home base, an empty latitude or coordinates
     * that fail to parse never raise the home-base violation.
     */
    private static boolean isDriverInHomeBase( Driver driver, Event event ) {
        boolean inHomeBase = true;
        if( driver.getHomeBase( ) != null ) {
            Location homebaseLocation = new Location( "newLocation" );
            homebaseLocation.setLatitude( driver.getHomeBase( ).getHomeBaseLatitude( ) );
            homebaseLocation.setLongitude( driver.getHomeBase( ).getHomeBaseLongitude( ) );

            Location eventLocation = new Location( "eventLocation" );

            if( event.getLatitude( ).length( ) > 0 ) {

                try {
                    Double eventLatitude = Double.parseDouble( event.getLatitude( ) );
                    Double eventLongitude = Double.parseDouble( event.getLongitude( ) );

                    double distanceFromEventToCurrentCycleHomeBase = 0f;

                    eventLocation.setLatitude( eventLatitude );
                    eventLocation.setLongitude( eventLongitude );

                    // Location.distanceTo returns metres, so the limit below is 150 km.
                    distanceFromEventToCurrentCycleHomeBase = eventLocation.distanceTo( homebaseLocation );
                    inHomeBase = distanceFromEventToCurrentCycleHomeBase <= 150000;
                } catch( Exception ignored ) { }
            }
        }

        return inHomeBase;
    }

    /**
     * Clears every accumulator on event before it is recomputed, so values saved by an earlier run
     * cannot be added to again; the duration is set right after by the caller.
     */
    private static void resetAccums( Event event ) {
        event.setResetType( 0 );
        event.setOnAcum( 0 );
        event.setdAcum( 0 );
        event.setOnDuty( 0 );
        event.setOffAcum( 0 );
        event.setOnDuty24H( 0 );
        event.setOffDuty( 0 );
        event.setOffDuty24H( 0 );
        event.setDriving( 0 );
        event.setDriving24H( 0 );
        event.setOffAcumUSA( 0 );
        event.setRightOffDuty( 0 );
    }

    /**
     * Called after a split moves the shift start. It drops break, driving-shift and on-duty-shift
     * violations at or after the new shift start from the in-memory list. Stored violations with
     * those codes, read from the shift start, are deleted, and a delete transfer is queued for
     * each. If the list lost anything while driving exceeds 8 hours or on-shift hours exceed the
     * rule-set limit, EventManagerUtil.UpdateEventsForDutyStatusChange is asked to re-derive them
     * up to timestamp. Failures are ignored.
     */
    private static void resetViolations( Event event, DriverAcum driverAcum, List<Violation> resultViolations, Driver driver, long timestamp ) {
        try {
            List<Integer> violationCodeList = new ArrayList<>( );
            violationCodeList.add( EventManagerUtil.getShiftBreakViolationCode( driver.getRuleSet( ) ) );
            violationCodeList.add( EventManagerUtil.getDrivingShiftViolationCode( driver.getRuleSet( ) ) );
            violationCodeList.add( EventManagerUtil.getOnDutyShiftViolationCode( driver.getRuleSet( ) ) );

            List<Violation> removeList = new ArrayList<>( );
            if( resultViolations != null && resultViolations.size( ) != 0 ) {
                for( int i = 0 ; i < resultViolations.size( ) ; i++ ) {
                    Violation rv = resultViolations.get( i );
                    if( violationCodeList.contains( rv.getViolationCode( ) ) && rv.getViolationTimestamp( ) >= driverAcum.getShiftStartTimestamp( ) ) {
                        removeList.add( resultViolations.get( i ) );
                    }
                }
                resultViolations.removeAll( removeList );
            }

            List<Violation> previousViolations = ViolationBL.GetViolationsByTimestamp( driver.getHosDriverId( ), driverAcum.getShiftStartTimestamp( ) );

            if( previousViolations != null && previousViolations.size( ) > 0 ) {

                for( int i = 0 ; i < previousViolations.size( ) ; i++ ) {
                    Violation currentViolation = previousViolations.get( i );
                    if( violationCodeList.contains( currentViolation.getViolationCode( ) ) ) {
                        Gson gson = new Gson( );
                        String json;
                        // A violation not yet on the server (hosViolationId 0) is sent in full;
                        // otherwise its server id alone identifies it.
                        if( currentViolation.getHosViolationId( ) == 0 ) {
                            json = gson.toJson( currentViolation );
                        } else {
                            ViolationResponse violationResponse = new ViolationResponse( );
                            violationResponse.setHosViolationId( currentViolation.getHosViolationId( ) );
                            json = gson.toJson( violationResponse );
                        }
                        Transfer transfer = new Transfer( );
                        transfer.setData( json );
                        transfer.setHosDriverId( driver.getHosDriverId( ) );
                        transfer.setMotive( Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal( ) );
                        TransferBL.AddTransferToTransfer( transfer );

                        ViolationBL.DeleteViolationsByLocalId( currentViolation.getLocalViolationId( ) );


                    }

                }
            }

            if( removeList.size( ) > 0 ) {
                // The limit depends on the rule set and on whether adverse conditions are enabled
                // for event.
                int wTHs = EventManagerUtil.getOnDutyShiftHoursAmount( driver.getRuleSet( ), 0, EventManagerUtil.isAdverseConditionEnable( driver.getRuleSet( ), event.getAdverseConditions( ) ) );

                if( driverAcum.getDrvShiftAcum( ) > 8 || wTHs < driverAcum.getOnShiftAcum( ) ) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange( driver, driverAcum, resultViolations, timestamp );
                }
            }
        } catch( Exception ignored ) { }

    }

    /**
     * Moves lastBreakTimestamp to event when the time before event counts as a break, and clears
     * the break flag. Nothing changes if event already is the last break, or if previousEvent has
     * event type 1 and code 3. If previousEvent was the last break, the mark simply advances to
     * event.
     */
    private static void setLast30BreakTimestamp( Event event, Event previousEvent, DriverAcum driverAcum, List<Event> events ) {
        if( event.getTimestamp( ) == driverAcum.getLastBreakTimestamp( ) )
            return;
        if( previousEvent.getEventType( ) == 1 && previousEvent.getEventCode( ) == 3 )
            return;

        if( previousEvent.getTimestamp( ) == driverAcum.getLastBreakTimestamp( ) ) {
            driverAcum.setLastBreakTimestamp( event.getTimestamp( ) );
            return;
        }


        // A break counts when the period just ended or the running off time reaches half an hour.
        // Otherwise the event found by getNextToFirstPreviousDriving within this shift must lie at
        // least 0.5 hours back. For example, 20 minutes ON gives 0.33, but a found event 40
        // minutes back (0.67) still qualifies.
        if( !( event.getDurationTime( ) >= 0.5 ) && !( event.getOffAcumUSA( ) >= 0.5 ) ) {
            Event event1stDrivingBeforeTimestamp = EventBL.getNextToFirstPreviousDriving( events, driverAcum.getShiftStartTimestamp( ), event.getTimestamp( ) );
            if( event1stDrivingBeforeTimestamp == null )
                return;
            double hAux = ( (double) ( event.getTimestamp( ) - event1stDrivingBeforeTimestamp.getTimestamp( ) ) / 3600.0 );
            if( !( hAux >= 0.5 ) )
                return;
        }
        driverAcum.setLastBreakTimestamp( event.getTimestamp( ) );
        driverAcum.setVioBreak( 0 );
    }

    /**
     * Recomputes event from the already final previousEvent and rolls the same hours into
     * driverAcum. The branch is chosen by the status in effect from previousEvent to event,
     * because that interval is what gets counted. Cycle and shift resets end the step early, and
     * unknown statuses add nothing. Any failure is swallowed, leaving event partly computed.
     */
    private static void updateValuesForNewDutyStatusChange( Event event, Event previousEvent, Event olderEvent, Driver driver, DriverAcum driverAcum, List<Event> events, List<Violation> violations ) {
        try {

            // Must come first, since every later step adds to these fields.
            resetAccums( event );

            if( previousEvent != null ) {
                // For example, previousEvent at 0 s and event at 5,400 s give dt 1.5.
                double dt = ( event.getTimestamp( ) - previousEvent.getTimestamp( ) ) / 3600.0;

                event.setDurationTime( dt );

                String oldStatus = EventBL.GetNewDutyStatus( previousEvent );

                switch( oldStatus ) {
                    // Off-like periods extend the consecutive off time in offAcumUSA, which the
                    // cycle and shift resets test.
                    case "OFF":
                    case "PU":
                    case "ON-WT": {
                        event.setOffAcumUSA( previousEvent.getOffAcumUSA( ) + dt );

                        // Enough consecutive off time resets the cycle: event becomes resetType 2
                        // with zero running hours, and no split, break or home-base handling
                        // follows.
                        if( event.getOffAcumUSA( ) >= EventManagerUtil.getCycleResetHours( driver.getRuleSet( ), driverAcum ) ) {
                            CycleReset( driver, driverAcum, event, previousEvent );

                            UpdateEventAcum( event, 0, 0, 2, dt, 0 );

                            return;
                        }

                        event.setOffAcum( dt );
                        event.setOffDuty( dt );
                        // At 10 consecutive off hours ShiftReset marks event resetType 1, and
                        // nothing more is added.
                        ShiftReset( driverAcum, event, previousEvent );

                        if( event.getResetType( ) == 1 )
                            return;

                        double wTAcum = previousEvent.getOnAcum( );
                        double dAcum = previousEvent.getdAcum( );

                        // OFF and ON-WT time still runs the shift window, PU time does not; none
                        // of them adds driving or cycle hours.
                        if( !"PU".equals( oldStatus ) ) {
                            wTAcum += dt;
                            driverAcum.setOnShiftAcum( driverAcum.getOnShiftAcum( ) + dt );

                        }

                        // Two or more consecutive off hours can be the short half of a split.
                        // sbStart is where the off run began; for example, 3 off hours before an
                        // event at E gives E minus 10,800 s.
                        if( event.getOffAcumUSA( ) >= 2 ) {
                            driverAcum.setOffSplit( 1 );
                            driverAcum.setOffSplitTimestamp( event.getTimestamp( ) );

                            Event findEventOfShitReset = EventBL.findEventOfShitReset( driverAcum, events );
                            // The search may reach back before the current shift by the off hours
                            // of the event that reset it.
                            long shiftBeforeStartTimestamp = findEventOfShitReset == null ? driverAcum.getShiftStartTimestamp( ) : driverAcum.getShiftStartTimestamp( ) - (long) ( findEventOfShitReset.getOffAcumUSA( ) * 3600 );

                            long sbStartTimestamp = event.getTimestamp( ) - (long) ( event.getOffAcumUSA( ) * 3600 );
                            Event eSbSplit = SplitManagerBL.checkSBEventForSplitDynamic( shiftBeforeStartTimestamp, sbStartTimestamp, event.getOffAcumUSA(), events );
                            if( eSbSplit != null ) {
                                // This applies only on the interval that first carries the off run
                                // past 2 hours. Hours before the pairing event leave the shift
                                // totals, the shift restarts at that event, and the old shift's
                                // violations are reset.
                                if( previousEvent.getOffAcumUSA( ) < 2  ) {
                                    double tmp;
                                    // If the pairing event lies inside the current shift, its
                                    // running on and driving hours plus the earlier off hours come
                                    // off; otherwise only the earlier off hours do.
                                    if (eSbSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                        tmp = eSbSplit.getOnAcum() + previousEvent.getOffAcumUSA();
                                        wTAcum -= tmp;
                                        dAcum -= eSbSplit.getdAcum();
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - tmp);
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eSbSplit.getdAcum());
                                    } else {
                                        tmp = previousEvent.getOffAcumUSA();

                                        wTAcum -= tmp;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - tmp);
                                    }

                                    driverAcum.setShiftStartTimestamp(eSbSplit.getTimestamp());
                                    driverAcum.setSb8H(0);
                                    driverAcum.setSbSplitTimestamp(0);
                                    driverAcum.setSbSplitDuration(0);
                                    resetViolations(event, driverAcum, violations, driver, sbStartTimestamp);
                                }

                                // With a pairing event found, the OFF interval itself also stops
                                // counting toward the shift window.
                                if( "OFF".equals( oldStatus ) ) {
                                    wTAcum -= dt;
                                    driverAcum.setOnShiftAcum( driverAcum.getOnShiftAcum( ) - dt );
                                }
                            }
                        }

                        UpdateEventAcum( event, wTAcum, dAcum, 0, dt, 0 );
                        // Driving after off time may close a break and may trip a limit.
                        if( EventBL.GetNewDutyStatus( event ).equals( "D" ) ) {
                            setLast30BreakTimestamp( event, previousEvent, driverAcum, events );
                            CheckViolations( event, previousEvent, driverAcum, driver, events, violations );
                        }
                    }
                    break;
                    case "YM":
                    case "D":
                    case "ON": {
                        // On-duty statuses count toward the shift window and the cycle; only D
                        // also counts as driving.
                        double wTAux = previousEvent.getOnAcum( ) + dt;
                        double dAucAux = previousEvent.getdAcum( );

                        if( oldStatus.equals( "D" ) ) {
                            dAucAux = previousEvent.getdAcum( ) + dt;

                            driverAcum.setDrvShiftAcum( driverAcum.getDrvShiftAcum( ) + dt );

                        }

                        driverAcum.setOnShiftAcum( driverAcum.getOnShiftAcum( ) + dt );
                        driverAcum.setOnCycleAcum( driverAcum.getOnCycleAcum( ) + dt );

                        UpdateEventAcum( event, wTAux, dAucAux, 0, 0, dt );
                        // Entering D from another status may close a break, and any step that
                        // leaves, stays in or enters D is checked against the limits.
                        if( !oldStatus.equals( "D" ) && EventBL.GetNewDutyStatus( event ).equals( "D" ) )
                            setLast30BreakTimestamp( event, previousEvent, driverAcum, events );
                        if( oldStatus.equals( "D" ) || EventBL.GetNewDutyStatus( event ).equals( "D" ) ) {
                            CheckViolations( event, previousEvent, driverAcum, driver, events, violations );
                        }
                    }
                    break;
                    case "PS": {
                        // following a sleeper period of at least 8 hours, up to 2 hours of this time count as off duty
                        if( EventBL.GetNewDutyStatus( olderEvent ).equals( "SB" ) && previousEvent.getDurationTime( ) >= 8 ) {
                            // The allowance is at most 2 hours, shared with a PS period just
                            // before the same sleeper period; olderEvent.rightOffDuty holds what
                            // the SB branch already granted. For example, dt 3 with nothing
                            // granted gives offTmp 2 and onTmp 1.
                            double offTmp = 2 - olderEvent.getRightOffDuty( ) > dt ? dt : 2 - olderEvent.getRightOffDuty( );
                            double onTmp = dt - offTmp;

                            // The off run continues only when the whole period converted to off
                            // time; otherwise it restarts at 0.
                            event.setOffAcumUSA( onTmp == 0 ? previousEvent.getOffAcumUSA( ) + offTmp : 0 );

                            // Running on and driving hours restart from onTmp and 0 instead of
                            // adding to previousEvent's values.
                            UpdateEventAcum( event, onTmp, 0, 0, offTmp, onTmp );
                            driverAcum.setOnCycleAcum( driverAcum.getOnCycleAcum( ) + onTmp );
                            driverAcum.setOnShiftAcum( driverAcum.getOnShiftAcum( ) + onTmp );
                        } else {
                            UpdateEventAcum( event, previousEvent.getOnAcum( ) + dt, previousEvent.getdAcum( ), 0, 0, dt );
                            driverAcum.setOnShiftAcum( driverAcum.getOnShiftAcum( ) + dt );
                            driverAcum.setOnCycleAcum( driverAcum.getOnCycleAcum( ) + dt );
                        }

                        // The PS branch returns without break, violation or home-base checks.
                        if( event.getOffAcumUSA( ) >= EventManagerUtil.getCycleResetHours( driver.getRuleSet( ), driverAcum ) ) {
                            CycleReset( driver, driverAcum, event, previousEvent );
                            UpdateEventAcum( event, 0, 0, 2, dt, 0 );
                            return;
                        }

                        ShiftReset( driverAcum, event, previousEvent );
                        return;
                    }
                    case "SB": {
                        // A PS period followed by at least 8 sleeper hours has up to 2 of its on
                        // hours turned into off time after the fact. previousEvent, which ended
                        // the PS period, loses them from onDuty, records them as rightOffDuty and
                        // has its running on hours cleared. The cycle hours drop by the same
                        // amount, not below 0. For example, 1.5 PS hours before 9 sleeper hours
                        // converts all 1.5.
                        if( dt >= 8 && EventBL.GetNewDutyStatus( olderEvent ).equals( "PS" ) && ( previousEvent.getOnDuty( ) > 0 ) ) {
                            double sbTmp = previousEvent.getOnDuty( ) > 2 ? 2 : previousEvent.getOnDuty( );
                            previousEvent.setOnDuty( previousEvent.getOnDuty( ) - sbTmp );
                            previousEvent.setOnAcum( 0 );

                            previousEvent.setRightOffDuty( sbTmp );

                            // If all PS time was converted, the off run continues through it from
                            // olderEvent; otherwise the run starts with the converted hours.
                            previousEvent.setOffAcumUSA( previousEvent.getOnDuty( ) == 0 ? ( olderEvent.getOffAcumUSA( ) + previousEvent.getDurationTime( ) ) : sbTmp );

                            driverAcum.setOnCycleAcum( sbTmp > driverAcum.getOnCycleAcum( ) ? 0 : driverAcum.getOnCycleAcum( ) - sbTmp );


                        }

                        event.setOffAcumUSA( previousEvent.getOffAcumUSA( ) + dt );
                        event.setOffAcum( dt );
                        event.setOffDuty( dt );

                        if( event.getOffAcumUSA( ) >= EventManagerUtil.getCycleResetHours( driver.getRuleSet( ), driverAcum ) ) {
                            CycleReset( driver, driverAcum, event, previousEvent );
                            UpdateEventAcum( event, 0, 0, 2, dt, 0 );
                            return;
                        }

                        ShiftReset( driverAcum, event, previousEvent );

                        if( event.getResetType( ) != 1 ) {

                            double wTAcum = previousEvent.getOnAcum( );
                            double dAcum = previousEvent.getdAcum( );

                            Event eSbSplit = null;

                            // Seven or more sleeper hours is the long half of a split. A pairing
                            // event found by SplitManagerBL becomes the new shift start, its hours
                            // leave the shift totals, and the old shift's violations are reset.
                            // The sleeper period is recorded in sb8H, duration and timestamp
                            // whether or not a pairing event was found.
                            if( dt >= 7 ) {

                                eSbSplit = SplitManagerBL.checkOffTimeEventForSplitDynamic(driverAcum.getShiftStartTimestamp(), previousEvent.getTimestamp(), dt, events);
                                if( eSbSplit != null ) {

                                    if (eSbSplit.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                        driverAcum.setShiftStartTimestamp(eSbSplit.getTimestamp());

                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - eSbSplit.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eSbSplit.getdAcum());

                                        wTAcum -= eSbSplit.getOnAcum();
                                        dAcum -= eSbSplit.getdAcum();
                                        resetViolations(event, driverAcum, violations, driver, previousEvent.getTimestamp());
                                    }
                                }

                                driverAcum.setSb8H( 1 );
                                driverAcum.setSbSplitDuration( dt );
                                driverAcum.setSbSplitTimestamp( event.getTimestamp( ) );

                            } else if( event.getOffAcumUSA( ) >= 2 ) {
                                // Shorter sleeper time with at least 2 consecutive off hours is
                                // treated like the OFF branch's short split half.
                                driverAcum.setOffSplit( 1 );
                                driverAcum.setOffSplitTimestamp( event.getTimestamp( ) );

                                Event findEventOfShitReset = EventBL.findEventOfShitReset( driverAcum, events );

                                long shiftBeforeStartTimestamp = findEventOfShitReset == null ? driverAcum.getShiftStartTimestamp( ) : driverAcum.getShiftStartTimestamp() - (long) (findEventOfShitReset.getOffAcumUSA() * 3600);

                                long sbStartTimestamp = event.getTimestamp( ) - (long) ( event.getOffAcumUSA( ) * 3600 );
                                eSbSplit = SplitManagerBL.checkSBEventForSplitDynamic( shiftBeforeStartTimestamp, sbStartTimestamp, event.getOffAcumUSA( ), events );

                                if( eSbSplit != null ) {
                                    if( previousEvent.getOffAcumUSA( ) < 2 ) {
                                        double tmp;
                                        if (eSbSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            tmp = eSbSplit.getOnAcum() + previousEvent.getOffAcumUSA();
                                            wTAcum -= tmp;
                                            dAcum -= eSbSplit.getdAcum();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - tmp);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eSbSplit.getdAcum());
                                        } else {
                                            tmp = previousEvent.getOffAcumUSA();

                                            wTAcum -= tmp;
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - tmp);
                                        }

                                        driverAcum.setShiftStartTimestamp(eSbSplit.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);

                                        resetViolations(event, driverAcum, violations, driver, sbStartTimestamp);
                                    }

                                }

                            }

                            // Sleeper time under 7 hours with no pairing event counts toward the
                            // shift window; 7 hours or more does not.
                            if( eSbSplit == null && dt < 7 ) {
                                wTAcum += dt;

                                driverAcum.setOnShiftAcum( driverAcum.getOnShiftAcum( ) + dt );
                            }

                            UpdateEventAcum( event, wTAcum, dAcum, 0, dt, 0 );
                            checkInHomeBaseViolation( driver, driverAcum, event, events, violations );
                        }

                        // The break and violation checks still run after a shift reset.
                        setLast30BreakTimestamp( event, previousEvent, driverAcum, events );

                        if( EventBL.GetNewDutyStatus( event ).equals( "D" ) ) {

                            CheckViolations( event, previousEvent, driverAcum, driver, events, violations );

                        }

                        return;
                    }
                    // Other statuses keep only the cleared accumulators and the duration, and skip
                    // the home-base check.
                    default:
                        return;
                }

                // Reached only from the off-like and on-duty branches.
                checkInHomeBaseViolation( driver, driverAcum, event, events, violations );
            }

        } catch( Exception ignored ) { }
    }
}
