/*
 * Recalculates a driver's hours-of-service totals, reset markers and violations under the Oilfield
 * Canada ruleset by replaying stored duty-status events. The public entry point loads the stored
 * accumulators and refreshes their 24-hour off marks. It replays the events from cycle start up to
 * the first shift reset, then replays every event from that shift start through
 * updateValuesForNewDutyStatusChange. That method classifies each interval by the previous event's
 * status and hands off to the on, driving, off or sleeper helpers, which update the accumulators
 * and then call the day-level manager. Afterwards it stores changed events, the driver,
 * accumulators, dashboard and violations, queuing each for transfer. The limit fields, the
 * adverse-conditions flag and lastPSEvent are static, so they are shared by every call in the
 * process.
 */
package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.Violation;

import org.json.JSONObject;

import utils.Core;
import utils.Utils;

/**
 * Has only static members; callers use the public methods directly and never create an instance.
 */
public class EventDynamicManagerOilfieldCanadaBL {

    /* ------------------------------------------------------------------------------------------------
                                                ATTRIBUTES
    ------------------------------------------------------------------------------------------------ */
    private static final String TAG = EventDynamicManagerOilfieldCanadaBL.class.getSimpleName();

    /**
     * Limits in hours, refreshed by UpdateAllowedValues at the start of every shift check and read
     * only by checkViolationsShift; a value of 0 switches off the matching check because each
     * check requires the limit to be above 0.
     */
    private static int allowedDailyDriving;
    private static int allowedShiftDriving;
    private static int allowedShiftOnDuty;
    private static int allowedShiftFrame;
    private static int allowedCycleOnDuty;

    /**
     * Turns true at the first driving event with adverse conditions enabled and stays true for the
     * rest of the replay; the public entry point sets it back to false at the start of every
     * recalculation.
     */
    private static boolean isAdverseConditionsStarted = false; // Used only for Oilfield Canada
    /**
     * Previous event of the first PS stretch that has not yet been resolved by driving or by a
     * long off period; cleared by ResetPS and passed to the day-level manager on every step.
     */
    private static Event lastPSEvent;

    /* ------------------------------------------------------------------------------------------------
                                                PRIVATE METHODS
    ------------------------------------------------------------------------------------------------ */
    private static boolean IsTeamDriver(Event event) {
        // A team driver needs a positive co-driver id that differs from the driver id, so
        // co-driver 0, or co-driver 5 on driver 5, gives false; any exception is logged and also
        // yields false.
        boolean teamDriver = false;
        try {
            if (event.getHosCoDriverId() > 0 && event.getHosDriverId() != event.getHosCoDriverId()) {
                teamDriver = true;
            }
        } catch (Exception ex) { Utils.CreateLogFile(TAG + ".IsTeamDriver: " + ex.getMessage()); }
        return teamDriver;
    }

    /**
     * Looks for a deferral event inside the accumulator's current day, from day start to day start
     * + 86399 s, which covers one full 24-hour day inclusive; failures are swallowed and leave da
     * unchanged.
     */
    private static void LoadDeferralInformation(DriverAcum da, Driver driver) {
        try {
            long startTimestamp = da.getDayStartTimestamp();
            long endTimestamp = da.getDayStartTimestamp() + 86400L - 1;
            Event deferralEvent = EventBL.existDeferralEvent(driver.getHosDriverId(), startTimestamp, endTimestamp);
            // A zero event code carries no deferral, so the stored deferral fields are left as
            // they were.
            if (deferralEvent != null && deferralEvent.getEventCode() != 0) {
                da.setDeferralDay(deferralEvent.getEventCode());
                // The deferral timestamp is the start of the day that contains the deferral event,
                // not the event time itself.
                da.setDeferralTimestamp(DayEventManagerOilfieldCanada.GetDayStartTime(da.getDayStartTimestamp(), deferralEvent.getTimestamp()));
                da.setOffDutyTimeDeferred(deferralEvent.getOffDutyTimeDeferred());
            }
        } catch (Exception ex) {}
    }

    /**
     * Restarts the cycle from the starting-cycle timestamp for the event's time and pins the day
     * start and the 24-hour off mark to it; reset type 2 marks a cycle reset on the current event
     * and clears any mark on the previous one.
     */
    private static void ResetCycle(Driver driver, DriverAcum da, Event currentEvent, Event prevEvent) {
        da.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()));
        da.setDayStartTimestamp(da.getCycleStartTimestamp());
        da.setOff24HTimestamp(da.getCycleStartTimestamp());
        da.setOnCycleAcum(0.0);
        da.setVio24HCycle2(0);
        da.setVio24Off(0);
        da.setVioOnCycle(0);
        prevEvent.setResetType(0);
        currentEvent.setResetType(2);
    }

    /**
     * Drops the pending PS start so the next PS stretch records a fresh lastPSEvent.
     */
    private static void ResetPS() {
        if (lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new shift at the resetting event: zeroes the shift totals, the violation flags and
     * the split-sleeper state, and also zeroes the event's own running on-duty and driving totals.
     */
    private static void ResetShift(DriverAcum da, Event eventToReset, Event prevEvent) {
        da.setDrvShiftAcum(0.0);
        da.setOnShiftAcum(0.0);
        da.setShiftStartTimestamp(eventToReset.getTimestamp());
        da.setVioDrvShift(0);
        da.setVioOnShift(0);
        da.setVioShift(0);
        da.setSbSplitDuration(0.0);
        da.setSbSplitTimestamp(0);
        eventToReset.setOnAcum(0.0);
        eventToReset.setdAcum(0.0);
        // 1 marks a shift reset
        if (prevEvent.getResetType() == 1) {
            prevEvent.setResetType(0);
        }
        eventToReset.setResetType(1);
        // A shift reset also ends any pending PS stretch.
        ResetPS();
    }

    /**
     * Only the daily driving limit depends on the deferral day and the adverse flag; the shift
     * limits are always looked up with adverse conditions off. On failure the previous limit
     * values stay in place.
     */
    private static void UpdateAllowedValues(Event currentEvent, DriverAcum da, Driver driver) {
        try {
            allowedDailyDriving = EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), da.getDeferralDay(), isAdverseConditionsStarted);
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false);
            allowedShiftOnDuty  = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false);
            allowedShiftFrame   = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty  = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateAllowedValues: " + ex.getMessage());
        }
    }

    /**
     * Finds where the first shift after the cycle start begins and returns that timestamp, or the
     * cycle start when no later shift reset is found. When the shift starts later, the split,
     * off-split and break timestamps are pinned to it and the pre-shift events are folded into
     * driverAcum, either by replaying them into acc_evts or by passing the off hours before the
     * shift to the day manager.
     */
    private static long calculateVariablesBetweenCycleAndShift(Driver driver, long cycleStartTimestamp, DriverAcum driverAcum, List<Event> acc_evts, long startTimestamp) {
        //------- We will get first cycle event and then find next shift day
        long firstShiftStartTimestamp = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0), cycleStartTimestamp, startTimestamp);

        //------- Now whe will find all events between cycle and shift and update them
        if (firstShiftStartTimestamp > cycleStartTimestamp) {
            //------- We will create shift start today
            driverAcum.setShiftStartTimestamp(firstShiftStartTimestamp);
            driverAcum.setSbSplitTimestamp(firstShiftStartTimestamp);
            driverAcum.setOffSplitTimestamp(firstShiftStartTimestamp);
            driverAcum.setLastBreakTimestamp(firstShiftStartTimestamp);

            //------- We will get events inside cycle time and first shift timestamp
            List<Event> shiftEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, firstShiftStartTimestamp);
            // Taken only when at least one event lies before the shift start; the else branch
            // covers a first event at or after the shift start.
            if (shiftEvents != null && shiftEvents.size() > 0 && shiftEvents.get(0).getTimestamp() < firstShiftStartTimestamp) {
                //------- We will get the previous event from cycle timestamp
                Event eventBeforeCycle = EventBL.GetBefore(driver.getHosDriverId(), cycleStartTimestamp);
                // Puts the event before the cycle start at the front so that the first in-cycle
                // event has a status to measure its interval from.
                if (eventBeforeCycle != null) {shiftEvents.add(0, eventBeforeCycle);}

                //------- We will update data for each event using old events list
                List<Violation> violations = new ArrayList<>();
                for (int i = 0; i < shiftEvents.size(); i++) {
                    // On the first pass acc_evts is empty, so the update only zeroes the event and
                    // adds no totals; from then on each event is measured against the last
                    // accumulated one.
                    Event tempPrevEvent = null;
                    if (acc_evts.size() > 0) {tempPrevEvent = acc_evts.get(acc_evts.size() - 1);}

                    //------- Update event
                    Event tempCurrentEvent = (Event) shiftEvents.get(i).clone();
                    Event tempNextEvent = i < shiftEvents.size() - 1 ? shiftEvents.get(i + 1) : null;
                    updateValuesForNewDutyStatusChange(tempCurrentEvent, tempPrevEvent, tempNextEvent, driver, driverAcum, acc_evts, violations, shiftEvents, startTimestamp);
                    // Writes the previous event back so the list keeps whatever the update changed
                    // on it, such as a cleared reset mark.
                    if (acc_evts.size() > 0) {acc_evts.set(acc_evts.size() - 1, tempPrevEvent);}
                    acc_evts.add(tempCurrentEvent);
                }
                //------- Remove last event because we are going to manage it in the main UpdateValuesForDutyStatusChange method
                acc_evts.remove(acc_evts.size() - 1);
            } else if (shiftEvents != null && shiftEvents.size() > 0) {
                // Off hours from the cycle start to the shift start, e.g. cycle 00:00 and shift
                // 10:00 give 10.0; a cycle start of 0 gives 0.
                double preShiftOffAcum = cycleStartTimestamp > 0 ? (double)(firstShiftStartTimestamp - cycleStartTimestamp)/3600d : 0d;
                try {
                    Event eventBeforeCycle = EventBL.GetBefore(driver.getHosDriverId(), cycleStartTimestamp);
                    // With no earlier event, an OFF placeholder at timestamp 0 serves as the
                    // status before the cycle.
                    if (eventBeforeCycle == null) {
                        eventBeforeCycle = new Event();
                        eventBeforeCycle.setNewDriverStatus("OFF");
                        eventBeforeCycle.setHosHeaderId(0);
                        eventBeforeCycle.setTimestamp(0L);
                    }
                    Event firstCycleEvent = shiftEvents.get(0);
                    // Collects the trailing run of events that have off time, plus the first cycle
                    // event if it has off time, to give the day manager the off block before the
                    // shift.
                    ArrayList<Event> offEvents = getOffEventsFromEvents(shiftEvents, firstCycleEvent);
                    // Any failure here is swallowed, so the shift start is still returned even if
                    // the day off totals were not updated.
                    DayEventDynamicManagerOilfieldCanada.updateOffAndSBVariablesInsideDay(offEvents, firstCycleEvent, eventBeforeCycle, driver, new ArrayList<Event>(), driverAcum, preShiftOffAcum, 0d, false, false);
                } catch (Exception ex) {}
            }
        }
        // The caller reads events from this timestamp on, so it also decides where the main replay
        // starts.
        return firstShiftStartTimestamp;
    }

    /**
     * Skips the check when any argument other than evts is null, and logs failures instead of
     * propagating them.
     */
    private static void checkViolations(Event currentEvent, Event prevEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations, List<Event> evts) {
        if (currentEvent != null && prevEvent != null && driverAcum != null && driver != null && violations != null) {
            try {
                checkViolationsShift(currentEvent, prevEvent, driverAcum, driver, violations, evts);
            } catch (Exception ex) { Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage()); }
        }
    }

    /**
     * Checks the shift driving, shift on-duty and shift-frame limits; each one is raised at most
     * once per shift, because its flag is set when it fires and cleared only by ResetShift. A
     * violation opens at the previous event's time and closes either at the current event or at
     * the moment the limit was crossed.
     */
    private static void checkViolationsShift(Event currentEvent, Event prevEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations, List<Event> evts) {
        if (currentEvent != null && prevEvent != null && driverAcum != null && driver != null && violations != null) {
            try {
                String prevEventDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
                String currentEventDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

                // Limits are reloaded on every check because the deferral day and the adverse flag
                // can change during the replay.
                UpdateAllowedValues(currentEvent, driverAcum, driver);

                //------- Checking DRIVING Shift Violation
                int vio_code = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // Skipped when already flagged this shift, when the ruleset has no code for it, or
                // when the limit is 0.
                if (driverAcum.getVioDrvShift() == 0 && vio_code > 0 && allowedShiftDriving > 0) {
                    Violation vio;
                    // Starting to drive with the total already at or over the limit closes the
                    // violation at the current event.
                    if (currentEventDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                        vio = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), currentEvent.getTimestamp(), vio_code, String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");
                        driverAcum.setVioDrvShift(1);
                        violations.add(vio);
                    }
                    // The interval that just ended was driving and pushed the total past the
                    // limit.
                    if (prevEventDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                        // Moves back from the current event by the excess hours, e.g. a 13.5 h
                        // total against a 13 h limit at time T gives T - 1800.
                        long ts = (long) (currentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600d));
                        vio = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), ts, vio_code, String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");
                        driverAcum.setVioDrvShift(1);
                        violations.add(vio);
                    }
                }

                //------- Checking ON-DUTY Shift Violation
                vio_code = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (driverAcum.getVioOnShift() == 0 && vio_code > 0 && allowedShiftOnDuty > 0) {
                    Violation vio;
                    // Same pattern as the driving check, but against the on-duty total for the
                    // shift.
                    if (currentEventDutyStatus.equals("D") && driverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                        vio = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), currentEvent.getTimestamp(), vio_code, String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");
                        driverAcum.setVioOnShift(1);
                        violations.add(vio);
                    }
                    if (prevEventDutyStatus.equals("D") && driverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                        // The end is placed at the moment the on-duty limit was reached, e.g. a
                        // 14.25 h total against a 14 h limit ends 900 s before the current event.
                        long ts = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600d));
                        vio = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), ts, vio_code, String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");
                        driverAcum.setVioOnShift(1);
                        violations.add(vio);
                    }
                }

                //------- Checking Shift Violation
                vio_code = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
                // Off time taken since the shift start widens the shift frame, so the window end
                // is shift start + (frame + off hours) * 3600.
                double offDutyBetweenEvents = EventBL.GetOffTimeFromStartShift(driver, driverAcum, currentEvent, evts);
                if (driverAcum.getVioShift() == 0 && vio_code > 0 && allowedShiftFrame > 0) {
                    Violation vio;
                    // E.g. a shift start S, a 16 h frame and 2 h of off time make driving at or
                    // after S + 64800 a violation.
                    if (currentEventDutyStatus.equals("D") && driverAcum.getShiftStartTimestamp() +
                            ((allowedShiftFrame + offDutyBetweenEvents) * 3600d) <= currentEvent.getTimestamp()) {
                        vio = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), currentEvent.getTimestamp(), vio_code, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
                        driverAcum.setVioShift(1);
                        violations.add(vio);
                    }
                    if (prevEventDutyStatus.equals("D") && driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offDutyBetweenEvents) * 3600d) < currentEvent.getTimestamp()) {
                        // The violation ends at the window end, not at the current event.
                        long ts = (long) (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offDutyBetweenEvents)* 3600d));
                        vio = new Violation(currentEvent.getHosDriverId(), prevEvent.getTimestamp(), ts, vio_code, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
                        driverAcum.setVioShift(1);
                        violations.add(vio);
                    }
                }
            } catch (Exception ex) { Utils.CreateLogFile(TAG + ".checkViolationsShift: " + ex.getMessage()); }
        }
    }

    /**
     * Extends allOffDuty with the off intervals that run back from currentEvent without
     * interruption, walking backwards from newest to oldest and stopping at the first ON-WT event
     * or the first event that carries a reset mark. The search window is currentEvent's own off
     * total before it. E.g. allOffDuty 5 h plus an earlier OFF event 3 h before currentEvent gives
     * 8 h. On failure it returns whatever was summed so far.
     */
    private static double countOffAcumWithoutWaitingTime(Event currentEvent, double allOffDuty, Driver driver) {
        double sumatoria = allOffDuty;
        try {
            // An ON-WT event breaks the off run at once, so only the passed-in hours count.
            if (EventBL.GetNewDutyStatus(currentEvent).equals("ON-WT")) return sumatoria;
            // Window start is currentEvent's time minus its accumulated off hours, truncated to
            // whole seconds; the end stops one second before currentEvent so it is not picked up
            // again.
            long startOfWaitingTime = currentEvent.getTimestamp() - (long)(currentEvent.getOffAcum()*3600d);
            long endTimestamp = currentEvent.getTimestamp() - 1;
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startOfWaitingTime, endTimestamp);
            for (int i = events.size() -1; i >= 0; i--) {
                Event event = events.get(i);
                Event nextOne = null;
                // The newest event in the window is measured up to currentEvent; every other event
                // is measured up to the one after it.
                if (i == events.size() -1) {
                    nextOne = currentEvent;
                } else if (i + 1 <= events.size() -1){
                    nextOne = events.get(i+1);
                }
                if ("ON-WT".equals(EventBL.GetNewDutyStatus(event))) {
                    return sumatoria;
                }
                // An earlier reset already started a fresh off block, so older off time must not
                // be counted again.
                if (event.getResetType() >= 1) {
                    return sumatoria;
                }
                if (EventBL.newStatusIsOffTime(event) && nextOne != null) {
                    long offDurationSeconds = nextOne.getTimestamp() - event.getTimestamp();
                    Double offDuration = (double)offDurationSeconds / 3600d;
                    sumatoria += offDuration;
                }
            }
        } catch (Exception ex){}

        return sumatoria;
    }

    /**
     * A driving interval counts toward both on-duty and driving, on the event and on the shift
     * totals, before the day manager updates the daily and cycle totals.
     */
    private static void drivingDutyTime(Event currentEvent, Event prevEvent, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Event> evts, List<Violation> violations, double updateS) {
        try {
            currentEvent.setOnDuty(updateS);
            currentEvent.setDriving(updateS);
            currentEvent.setOnAcum(prevEvent.getOnAcum() + updateS);
            currentEvent.setdAcum(prevEvent.getdAcum() + updateS);
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + updateS);
            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + updateS);

            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, driver, driverAcum, newEvents, evts, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ex) {}
    }

    /**
     * Replays evts with a throwaway accumulator and returns the time of the last event in the
     * first run of consecutive reset events at or after acum_cycle_ts. It returns at the first
     * event without a reset mark that follows one, e.g. resets at 08:00 and 09:00 then none at
     * 10:00 give 09:00; otherwise it returns acum_cycle_ts. Replay writes reset marks and totals
     * straight into the listed event objects.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> evts, long acum_cycle_ts, long ts) {
        if (evts != null) {
            List<Violation> violations = new ArrayList<>();
            List<Event> acc_evts = new ArrayList<>();
            DriverAcum acum = new DriverAcum();
            long shift_restart_time = 0;
            for (int i = 0; i < evts.size(); i++) {
                Event prevEvent = null;
                if (i > 0) {prevEvent = evts.get(i - 1);}
                // The first event is measured from an OFF placeholder at timestamp 0.
                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                    prevEvent.setHosHeaderId(0);
                    prevEvent.setTimestamp(0L);
                }
                // Uses the raw list neighbour as the previous event, not an updated copy, and
                // passes no next event.
                updateValuesForNewDutyStatusChange(evts.get(i), prevEvent, null, driver, acum, acc_evts, violations, evts, ts);
                if (evts.get(i).getResetType() > 0 && evts.get(i).getTimestamp() >= acum_cycle_ts) {
                    shift_restart_time = evts.get(i).getTimestamp();
                } else if (shift_restart_time != 0) {
                    return shift_restart_time;
                }
            }
        }
        return acum_cycle_ts;
    }

    /**
     * Searches newest first and returns the last event with exactly that timestamp, or null when
     * none matches or the search fails.
     */
    private static Event getEvent(long ts, List<Event> evts) {
        try {
            for (int i = evts.size() - 1; i >= 0; i--) {
                Event event = evts.get(i);
                if (event.getTimestamp() == ts) {return event;}
            }
        } catch (Exception ex) { Utils.CreateLogFile(TAG + ".GetEvent: " + ex.getMessage()); }
        return null;
    }

    /**
     * Walks back from the end while events have positive off totals, restores chronological order,
     * then adds lastPreShiftEvent at the end if it has off time; e.g. off totals [0, 2, 5] yield
     * the events with 2 and 5. Any failure gives an empty list.
     */
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> events, Event lastPreShiftEvent) {
        try {
            ArrayList<Event> offEvents = new ArrayList<>();
            for (int i = events.size() -1; i >= 0; i--){
                Event event = events.get(i);
                if (event.getOffAcum() <= 0) {break;}
                offEvents.add(event);
            }
            Collections.reverse(offEvents);
            if (lastPreShiftEvent.getOffAcum() > 0) {offEvents.add(lastPreShiftEvent);}
            return offEvents;
        } catch (Exception e) {}
        return new ArrayList<>();
    }

    /**
     * Classifies a PS stretch by scanning forward from the event's position in pastEvents: 1 when
     * a driving event comes first, 2 when an off-status event lasting at least 8 h comes first,
     * and 3 when neither occurs, the event is null or not found, or the scan fails.
     */
    private static int isPSConsideredOffTime(Event event, List<Event> pastEvents) {
        if (event != null) {
            try {
                int index = EventBL.ExistEventBySequenceId(event, pastEvents);
                if (index != -1) {
                    for (int i = index; i < pastEvents.size(); i++) {
                        Event pastEvent = pastEvents.get(i);
                        // Driving is tested before the off duration, so a driving event at the
                        // starting index gives 1 even if an earlier test could have matched.
                        if ("D".equals(EventBL.GetNewDutyStatus(pastEvent))) {
                            return 1;
                        }
                        // The last event has no successor, so its duration cannot be measured and
                        // it can only count through the driving test.
                        if (i < pastEvents.size() - 1) {
                            long offDurationSeconds = pastEvents.get(i + 1).getTimestamp() - pastEvent.getTimestamp();
                            double offDuration = (double) offDurationSeconds / 3600d;
                            if (EventBL.newStatusIsOffTime(pastEvent) && offDuration >= 8) {
                                return 2;
                            }
                        }
                    }
                }
            } catch (Exception e) { }
        }
        return 3;
    }

    /**
     * Both bounds are exclusive, so a day start equal to the status start or end gives false.
     */
    private static boolean isStartDayInsideStatus(long dayStartTimestamp, long startTimestamp, long endTimestamp) {
        return  startTimestamp < dayStartTimestamp && dayStartTimestamp < endTimestamp;
    }

    /**
     * Adds the interval to the off totals while carrying the on-duty and driving totals forward
     * unchanged. When the interval did not follow waiting time, it resets the shift on 8 h of off
     * time, counting earlier uninterrupted off time when the interval alone is shorter. It records
     * the 24-hour off marks from 24 h on.
     */
    private static void offDutyTime(Event currentEvent, Event prevEvent, double updateS, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Event> evts, List<Violation> violations, boolean isPS) {
        try {
            String prevEventDS = EventBL.GetNewDutyStatus(prevEvent);
            currentEvent.setOffDuty(updateS);
            currentEvent.setOffAcum(prevEvent.getOffAcum() + updateS);
            currentEvent.setOnAcum(prevEvent.getOnAcum());
            currentEvent.setdAcum(prevEvent.getdAcum());

            // Off time after ON-WT never triggers a reset or a 24-hour mark here.
            if (!"ON-WT".equals(prevEventDS)) {
                if (updateS >= 8) {
                    ResetShift(driverAcum, currentEvent, prevEvent);
                    if (updateS >= 24) {
                        driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                        // Whole 24-hour blocks: 50 h gives 2 and sets the second mark one day
                        // earlier; 75 h gives 3 and also sets the third mark two days earlier.
                        int vio = (int) (updateS / 24);
                        if (vio == 2) {
                            driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                        } else if (vio >= 3) {
                            driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                            driverAcum.setOff24HTimestamp3(currentEvent.getTimestamp() - 172800L);
                        }
                    }
                } else {
                    // The off total is taken up to the previous event, so earlier off events in
                    // the same run count toward the 8 h and 24 h thresholds.
                    double offAcumWithoutWaitingTime = countOffAcumWithoutWaitingTime(prevEvent, updateS, driver);
                    if (offAcumWithoutWaitingTime >= 8) {
                        ResetShift(driverAcum, currentEvent, prevEvent);
                    }
                    if (offAcumWithoutWaitingTime >= 24) {
                        driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                        int vio = (int)(offAcumWithoutWaitingTime/24);
                        if (vio == 2) {
                            driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                        } else if (vio >= 3) {
                            driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                            driverAcum.setOff24HTimestamp3(currentEvent.getTimestamp() - 172800L);
                        }
                    }
                }
            }

            // isPS tells the day manager that this off time came from a PS stretch that was
            // treated as off duty.
            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, driver, driverAcum, newEvents, evts, violations, lastPSEvent, isAdverseConditionsStarted, isPS);
        } catch (Exception ex) {}
    }

    /**
     * On-duty time adds to the on totals only; the driving total is carried forward unchanged.
     */
    private static void onDutyTime(Event currentEvent, Event prevEvent, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Event> evts, List<Violation> violations, double updateS) {
        try {
            currentEvent.setOnDuty(updateS);
            currentEvent.setOnAcum(prevEvent.getOnAcum() + updateS);
            currentEvent.setdAcum(prevEvent.getdAcum());
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + updateS);
            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, driver, driverAcum, newEvents, evts, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ex) {}
    }

    /**
     * Sleeper time is counted as off time with the same 8 h and 24 h rules as offDutyTime, but
     * with no ON-WT exception. It then applies the split-sleeper rule when no reset happened.
     */
    private static void sbDutyTime(Event currentEvent, Event prevEvent, double updateS, Driver driver, DriverAcum driverAcum, List<Violation> violations, List<Event> newEvents, List<Event> evts) {
        try {
            boolean td = IsTeamDriver(currentEvent);
            currentEvent.setOffDuty(updateS);
            currentEvent.setOffAcum(prevEvent.getOffAcum() + updateS);
            currentEvent.setOnAcum(prevEvent.getOnAcum());
            currentEvent.setdAcum(prevEvent.getdAcum());

            if (updateS >= 8) {
                ResetShift(driverAcum, currentEvent, prevEvent);
                if (updateS >= 24) {
                    driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                    int vio = (int)(updateS/24);
                    if (vio == 2) {
                        driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                    } else if (vio >= 3){
                        driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                        driverAcum.setOff24HTimestamp3(currentEvent.getTimestamp() - 172800L);
                    }
                }
            } else {
                double offAcumWithoutWaitingTime = countOffAcumWithoutWaitingTime(prevEvent, updateS, driver);
                if (offAcumWithoutWaitingTime >= 8) {
                    ResetShift(driverAcum, currentEvent, prevEvent);
                }
                if (offAcumWithoutWaitingTime >= 24) {
                    driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                    int vio = (int)(offAcumWithoutWaitingTime / 24);
                    if (vio == 2) {
                        driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                    } else if (vio >= 3){
                        driverAcum.setOff24HTimestamp2(currentEvent.getTimestamp() - 86400L);
                        driverAcum.setOff24HTimestamp3(currentEvent.getTimestamp() - 172800L);
                    }
                }
            }

            // Split sleeper applies only when the code above did not reset the shift.
            if (currentEvent.getResetType() == 0) {
                // A qualifying split is at least 4 h for a team driver or at least 2 h for a solo
                // driver; a shorter sleeper period clears any stored split.
                if ((currentEvent.getDurationTime() >= 4.0d && td) || (currentEvent.getDurationTime() >= 2.0d && !td)) {
                    if ((currentEvent.getDurationTime() >= 4.0d && td) || (currentEvent.getDurationTime() >= 2.0d && !td)) {
                        // A solo driver in the CANADA_SOUTH jurisdiction needs 10 h of combined
                        // sleeper time; all other cases need 8 h. E.g. a solo south driver with a
                        // stored 3 h split and a 7 h period now reaches 10 and resets.
                        double hoursToReset = currentEvent.getDurationTime() >= 2.0d && !td && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode() ? 10.0d : 8.0d;
                        if (driverAcum.getSbSplitDuration() + currentEvent.getDurationTime() >= hoursToReset) {
                            ResetShift(driverAcum, currentEvent, prevEvent);
                        } else {
                            // Below the threshold, this period replaces the stored split rather
                            // than adding to it.
                            driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                            driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                        }
                    }
                } else {
                    driverAcum.setSbSplitDuration(0.0d);
                    driverAcum.setSbSplitTimestamp(0);
                }
            }

            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, driver, driverAcum, newEvents, evts, violations, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ex) {}
    }

    /**
     * True only on a move from a non-rest status into OFF, PU or SB; PS with off-duty time counts
     * as rest, so PS with off time followed by OFF gives false, while ON followed by OFF gives
     * true.
     */
    private static boolean shouldCheckDayStatus(Event event, String oldDutyStatus, String newDutyStatus) {
        boolean firstCondition = oldDutyStatus.equals("OFF")
                || oldDutyStatus.equals("PU")
                || oldDutyStatus.equals("SB");
        if (!firstCondition && event != null && oldDutyStatus.equals("PS") && event.getOffDuty() > 0) {
            firstCondition = true;
        }
        boolean secondCondition = newDutyStatus.equals("OFF")
                || newDutyStatus.equals("PU")
                || newDutyStatus.equals("SB");
        return !firstCondition && secondCondition;
    }

    /**
     * Once any driving event with adverse conditions enabled is seen, the driver is flagged and
     * every later event in the replay gets adverse conditions enabled; failures are ignored.
     */
    private static void updateAdverseConditions(Event event, Driver driver) {
        try {
            if (!isAdverseConditionsStarted
                    && EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions())
                    && EventBL.GetNewDutyStatus(event).equals("D")) {
                isAdverseConditionsStarted = true;
                driver.setAdverseConditions(1);
            }
            if (isAdverseConditionsStarted) {
                event.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), event.getAdverseConditions()));
            }
        } catch (Exception ex) { }
    }

    /**
     * Scans all stored events and, for each one whose off total (or USA off total) reaches 24 h,
     * recomputes the off block from the previous event without waiting time and sets the 24-hour
     * off marks. A later match overwrites an earlier one, so the marks end up at the latest
     * qualifying event.
     */
    private static void updateCurrentDriverAcumForCanada(DriverAcum driverAcum, Driver driver) {
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0L, 0L);
            for (int i = 0; i < events.size(); i ++) {
                Event tempEvent = events.get(i);
                if (tempEvent.getOffAcum() >= 24 || tempEvent.getOffAcumUSA() >= 24) {
                    int prevEventIndex = i - 1;
                    if (prevEventIndex >= 0) {
                        Event event = events.get(prevEventIndex);
                        if(EventBL.newStatusIsOffTime(event)) {
                            // Seconds between the two events as fractional hours, e.g. 90000 s
                            // gives 25.0.
                            double offDuration = (tempEvent.getTimestamp() - event.getTimestamp()) / 3600d;
                            double offAcumWithoutWaitingTime = countOffAcumWithoutWaitingTime(event, offDuration, driver);
                            if (offAcumWithoutWaitingTime >= 24) {
                                driverAcum.setOff24HTimestamp(tempEvent.getTimestamp());
                                int vio = (int)(offAcumWithoutWaitingTime/24);
                                if (vio == 2) {
                                    driverAcum.setOff24HTimestamp2(tempEvent.getTimestamp() - 86400L);
                                } else if (vio >= 3) {
                                    driverAcum.setOff24HTimestamp2(tempEvent.getTimestamp() - 86400L);
                                    driverAcum.setOff24HTimestamp3(tempEvent.getTimestamp() - 172800L);
                                }
                            }
                        }
                    } else {
                        // The first stored event has no predecessor to measure, so its own
                        // timestamp becomes the 24-hour off mark.
                        driverAcum.setOff24HTimestamp(tempEvent.getTimestamp());
                    }
                }
            }
        } catch (Exception ex) { Utils.CreateLogFile(TAG + ".updateCurrentDriverAcumForCanada: " + ex.getMessage()); 
        }
    }

    /* ------------------------------------------------------------------------------------------------
                                                PUBLIC METHODS
    ------------------------------------------------------------------------------------------------ */
    /**
     * Calculate the duty change
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long ts) {
        // Any failure is logged and stops the rest of the recalculation, so the stores after that
        // point are not written.
        try {
            isAdverseConditionsStarted = false;
            // Without stored accumulators for the driver nothing is recalculated.
            DriverAcum da = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (da != null) {
                //------------------------------------------------------------------------------------------------------------------------------------------------
                //------------------------------------------- USING STARTING CYCLE ITS OFF24H SHOULD BE SETTED ---------------------------------------------------
                //------------------------------------------------------------------------------------------------------------------------------------------------
                updateCurrentDriverAcumForCanada(da, driver);

                long acum_cycle_ts = EventManagerUtil.GetStartingCycleTimestamp(driver, ts);
                // Scratch accumulator with every timestamp slot set to the cycle start, filled in
                // while the pre-shift events are replayed.
                DriverAcum driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, acum_cycle_ts, acum_cycle_ts, 0, 0, 0, 0,
                        0.0, acum_cycle_ts, 0, acum_cycle_ts, 0, acum_cycle_ts, 0, acum_cycle_ts, 0.0, 0.0, 0.0, 0.0,
                        0, 0.0, 0, acum_cycle_ts, acum_cycle_ts, 0, 0, 0, 0, 0, 0,
                        0.0, 0, 0.0, 0L);

                //------- Update shift variables in case there is a shift reset between the cycle start and the first shift
                List<Event> acc_evts = new ArrayList<>();
                // acc_evts receives the replayed events between the cycle start and the shift
                // start.
                long calculatedShiftStartTimestamp = calculateVariablesBetweenCycleAndShift(driver, acum_cycle_ts, driverAcum, acc_evts, ts);

                List<Event> evts = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), calculatedShiftStartTimestamp, 0L);
                if (evts != null && evts.size() > 0) {
                    /* prevEvent acumulators start from a shift reset */
                    DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(),
                            0,
                            0,
                            driverAcum.getOnCycleAcum(),
                            calculatedShiftStartTimestamp,
                            acum_cycle_ts,
                            0, 0, 0, 0, 0,
                            calculatedShiftStartTimestamp,
                            0,  calculatedShiftStartTimestamp,
                            0,  calculatedShiftStartTimestamp,
                            0, calculatedShiftStartTimestamp,
                            driverAcum.getDrvDailyAcum(), // daily acumulators start from maximum of cycle or last daily reset inside all events
                            driverAcum.getOnDailyAcum(),
                            driverAcum.getOffDailyAcum(),
                            driverAcum.getSbDailyAcum(),
                            driverAcum.getSb10HDaily(),
                            driverAcum.getOff8HDailyAcum(),
                            driverAcum.getOff10HDaily(),
                            da.getOff24HTimestamp(),
                            acum_cycle_ts,
                            driverAcum.getVioDrvDaily(),
                            driverAcum.getVioOnDaily(),
                            0, 0, 0,
                            driverAcum.getSb8HDaily(),
                            driverAcum.getOff2HDailyAcum(),
                            driverAcum.getOffDutyTimeDeferred(),
                            da.getPuDailyAcum(),
                            da.getPu24HTimestamp());

                    // These two marks are not constructor arguments, so they are copied over
                    // separately.
                    newDriverAcum.setOff24HTimestamp2(da.getOff24HTimestamp2());
                    newDriverAcum.setOff24HTimestamp3(da.getOff24HTimestamp3());

                    List<Violation> violations = new ArrayList<>();

                    // Starts with the pre-shift events so the first replayed event uses the last
                    // of them as its previous event.
                    List<Event> newEvents = new ArrayList<>(acc_evts);
                    // A PS stretch from an earlier recalculation must not carry into this replay.
                    lastPSEvent = null;
                    for (int i = 0; i < evts.size(); i++) {
                        Event prevEvent = null;
                        if (newEvents.size() > 0) {
                            prevEvent = newEvents.get(newEvents.size() - 1);
                        }
                        // Clones the event so the original stays available for the change check
                        // below.
                        Event currentEvent = (Event) evts.get(i).clone();

                        if (prevEvent == null) {
                            // With no pre-shift events, the stored event just before this one
                            // supplies the starting status, or an OFF placeholder at timestamp 0
                            // when there is none.
                            prevEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                            if (prevEvent == null) {
                                prevEvent = new Event();
                                prevEvent.setNewDriverStatus("OFF");
                                prevEvent.setHosHeaderId(0);
                                prevEvent.setTimestamp(0);
                            }
                        }

                        // The next event comes from the original list, not from the updated
                        // copies.
                        Event nextEvent = i < evts.size() - 1 ? evts.get(i + 1) : null;

                        updateValuesForNewDutyStatusChange(currentEvent, prevEvent, nextEvent, driver, newDriverAcum, newEvents, violations, evts, ts);
                        if (newEvents.size() > 0) {newEvents.set(newEvents.size() - 1, prevEvent);}
                        // Additional data is built after the update so it reflects the new totals.
                        currentEvent.setAdditionalData(EventBL.GetAdditionalData(driver, newDriverAcum, currentEvent, prevEvent));
                        newEvents.add(currentEvent);
                    }

                    // The first oldOffset entries are pre-shift events and are always saved; the
                    // rest are saved only when they differ from the original at the shifted index,
                    // e.g. with oldOffset 3 the entry at i = 5 is compared with evts.get(2).
                    int oldOffset = acc_evts.size();
                    int i = 0;
                    for (Event event : newEvents) {
                        if (i < oldOffset) {
                            //-------- Update event and add it to transfer because is an event of this day
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        } else if (!event.isEqual(evts.get(i - oldOffset))) {
                            //-------- This might not be in transfer, so we add it to transfer queue
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        i++;
                    }

                    //-------- Update driver
                    LoadDeferralInformation(newDriverAcum, driver);
                    DriverBL.UpdateDriver(driver);

                    //-------- Update driver acums
                    DriverAcumBL.UpdateDriverAcum(newDriverAcum);
                    Dashboard todayDashboardRecord = null;
                    // evts held at least one event, so newEvents is never empty here.
                    Event lastEvent = newEvents.get(newEvents.size() - 1);

                    if (lastEvent != null) {
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), lastEvent.getAdverseConditions()));
                        String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                        todayDashboardRecord = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(),
                                newDriverAcum.getLastBreakTimestamp(), newDutyStatus, lastEvent.getTimestamp(), lastEvent.getLocation());
                        if (newDutyStatus.equals("D")) {
                            int hoursToBreak = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            // The next break is due hoursToBreak hours after the last break, e.g.
                            // 8 h gives last break + 28800.
                            todayDashboardRecord.setNext30Break(newDriverAcum.getLastBreakTimestamp() + (hoursToBreak * 3600));
                        }
                    }

                    //-------- Add new acums and dashboard to transfer
                    if (todayDashboardRecord != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, todayDashboardRecord);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    }

                    //-------- Delete violations after cycle reset timestamp and not shift timestamp, this forces to delete
                    // all violations in case some violation is in previous day or previous shift
                    int numViolationsDeleted = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), acum_cycle_ts);
                    if (numViolationsDeleted > 0) {
                        JSONObject data = new JSONObject();
                        data.put("timestamp", acum_cycle_ts);
                        Transfer transfer = new Transfer();
                        transfer.setData(data.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }

                    //-------- We will add all filtered violations
                    for (Violation violation: ViolationBL.RemoveTwiceViolations(violations)) {
                        violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                        ViolationBL.AddViolationToTransfer(violation);
                    }
                }
            }
        } catch (Exception ex) { Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage()); }
    }

    /**
     * Clears every computed field first so a replay never adds to totals left by an earlier run;
     * with a null previous event the method stops after this clearing.
     */
    public static void updateValuesForNewDutyStatusChange(Event currentEvent, Event prevEvent, Event nextEvent, Driver driver, DriverAcum driverAcum, List<Event> newEvents, List<Violation> violations, List<Event> evts, long startTimestamp) {
        currentEvent.setResetType(0); // Reset always the reset type
        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);
        currentEvent.setOffAcum(0);
        currentEvent.setOnDuty(0);
        currentEvent.setOnDuty24H(0);
        currentEvent.setOffDuty(0);
        currentEvent.setOffDuty24H(0);
        currentEvent.setDriving(0);
        currentEvent.setDriving24H(0);
        if (prevEvent != null) {
            try {
                String prevEventDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
                String currentEventDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

                // Deferral and day start are refreshed for every event because the replay can
                // cross into a new day.
                LoadDeferralInformation(driverAcum, driver);
                driverAcum.setDayStartTimestamp(EventBL.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentEvent.getTimestamp()));

                // Interval length in hours, e.g. a previous event at 08:00 and a current one at
                // 10:30 give 2.5.
                double updateS = (double) (currentEvent.getTimestamp() - prevEvent.getTimestamp()) / 3600.0d;
                currentEvent.setDurationTime(updateS);

                // The interval takes the previous event's status; statuses not listed here add no
                // time but still get the deferral, adverse and violation steps below.
                switch(prevEventDutyStatus) {
                    case "ON":
                    case "YM":
                        onDutyTime(currentEvent, prevEvent, driver, driverAcum, newEvents, evts, violations, updateS);
                        break;

                    case "D":
                        // Driving ends any pending PS stretch.
                        ResetPS();
                        drivingDutyTime(currentEvent, prevEvent, driver, driverAcum, newEvents, evts, violations, updateS);
                        break;

                    case "PU":
                    case "OFF":
                    case "ON-WT": {
                        offDutyTime(currentEvent, prevEvent, currentEvent.getDurationTime(), driver, driverAcum, newEvents, evts, violations, false);
                        break;
                    }

                    case "SB": {
                        sbDutyTime(currentEvent, prevEvent, currentEvent.getDurationTime(), driver, driverAcum, violations, newEvents, evts);
                        break;
                    }

                    case "PS": {
                        // PS time counts as off duty only when at least 8 h of off time follows
                        // before any driving; otherwise it is on duty.
                        int psConsideredOffDuty = isPSConsideredOffTime(currentEvent, evts);

                        if (psConsideredOffDuty == 2) {
                            offDutyTime(currentEvent, prevEvent, currentEvent.getDurationTime(), driver, driverAcum, newEvents, evts, violations, true);
                        } else {
                            if (psConsideredOffDuty == 1) {
                                ResetPS();
                            } else if (psConsideredOffDuty == 3 && lastPSEvent == null) {
                                lastPSEvent = prevEvent;
                            }
                            onDutyTime(currentEvent, prevEvent, driver, driverAcum, newEvents, evts, violations, updateS);
                        }
                        break;
                    }
                }

                // A first deferral day is cancelled once the day has an 8 h off block with at
                // least 2 h of off time, or 10 h of sleeper time.
                if (driverAcum.getDeferralDay() == 1
                        && ((driverAcum.getOff8HDailyAcum() >= 8 && driverAcum.getOffDailyAcum() >= 2) || driverAcum.getSbDailyAcum() >= 10)) {
                    driverAcum.setDeferralDay(0);
                    driverAcum.setDeferralTimestamp(0L);
                    driverAcum.setOffDutyTimeDeferred(0);
                }

                updateAdverseConditions(currentEvent, driver);

                // Shift limits are checked only when driving ends or starts at this event.
                if (currentEventDutyStatus.equals("D") || prevEventDutyStatus.equals("D")) {
                    checkViolations(currentEvent, prevEvent, driverAcum, driver, violations, evts);
                }
            } catch (Exception ex) { Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage()); }
        }
    }
}
