/*
 * Rebuilds the Mexico rule set's per-event accumulators, the driver accumulator and the violations
 * by replaying stored events. UpdateValuesForDutyStatusChange picks a start point, moves it
 * forward to the end of the first run of shift resets, reloads events from there and replays each
 * against its predecessor with a fresh DriverAcum. updateValuesForNewDutyStatusChange charges each
 * gap to the previous status and calls checkViolations after driving segments. Changed events, the
 * accumulator, a dashboard and violations are then written locally and queued for transfer. The
 * helpers share the static hosDriverId, which is set before any replay begins.
 */
package bussinessLogic.rulesets.mexico;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.Violation;

import org.json.JSONObject;

import utils.Core;

public class EventDynamicManagerMexicoBL {

    /**
     * Shared by the helpers for EventBL.GetBefore lookups and for new Violation records; it holds
     * whichever driver UpdateValuesForDutyStatusChange last processed.
     */
    private static int hosDriverId = 0;
    /**
     * Runs after a driving segment has been charged, with events holding only the events replayed
     * before todayEvent. Each of the three checks fires at most once until its flag on driverAcum
     * is cleared, by resetShift or by a new break.
     */
    private static void checkViolations(Event todayEvent, Event prevDutyEvent, Driver activeDriver, DriverAcum driverAcum
            , List<Event> events, List<Violation> violations) {
        if (driverAcum != null) {
            try {
                // The current segment is added separately because todayEvent is not yet in events;
                // when called from the D case, the previous status is always D.
                double drivingTime24Accum = getDrivingHoursSince(events, driverAcum.getLastBreakTimestamp());
                double duration = 0;
                if ("D".equals(EventBL.GetNewDutyStatus(prevDutyEvent))) {
                    duration = todayEvent.getDurationTime();
                    drivingTime24Accum += duration;
                }

                int maxBreakTime = EventManagerUtil.GetShiftBreakHoursAmount(activeDriver.getRuleSet());
                if (driverAcum.getVioBreak() == 0 && drivingTime24Accum >= maxBreakTime) {
                    // Backdates the break violation to when the limit was crossed. With a 8-hour
                    // limit and 8.5 accumulated hours, the overshoot is 0.5 h, or 1800 s, before
                    // todayEvent.
                    long timeAtBreak = todayEvent.getTimestamp() - (long) ((drivingTime24Accum - maxBreakTime) * 3600);
                    Violation violation = new Violation(hosDriverId, prevDutyEvent.getTimestamp(), timeAtBreak, 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violations.add(violation);
                }

                int maxDrivingHours = EventManagerUtil.getDrivingShiftHoursAmount(activeDriver.getRuleSet(), 0, false);
                int violationType = EventManagerUtil.getDrivingShiftViolationCode(activeDriver.getRuleSet());
                // All four conditions are needed: a positive violation code and limit from the
                // rule set, the shift driving total at or over the limit, and no violation already
                // raised this shift.
                if (violationType > 0 && maxDrivingHours > 0 && driverAcum.getDrvShiftAcum() >= maxDrivingHours && driverAcum.getVioDrvShift() == 0) {
                    Violation violation = new Violation(hosDriverId, prevDutyEvent.getTimestamp(), todayEvent.getTimestamp(), violationType, String.valueOf(maxDrivingHours) + "-Hours Limit");
                    driverAcum.setVioDrvShift(1);
                    violations.add(violation);
                }

                // The window is the 24 hours before todayEvent; the current segment's duration is
                // added again because it is not in events yet. The 14-hour threshold is fixed here
                // and compared strictly.
                double drivingTimeCurrentDay = getDrivingHoursSince(events, (todayEvent.getTimestamp() - (24 * 3600)));
                if ((drivingTimeCurrentDay + duration) > 14 && driverAcum.getVioDrvDaily() == 0) {
                    Violation violation = new Violation(hosDriverId, prevDutyEvent.getTimestamp(), todayEvent.getTimestamp()
                            , 23, "More than 14 hours driving in 24 Hours");
                    driverAcum.setVioDrvDaily(1);
                    violations.add(violation);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replays the events with a scratch accumulator and discarded lists only to mark resets,
     * writing the results onto these event objects. It returns the timestamp of the last event in
     * the first consecutive run of resetting events at or after shiftStartTimestamp, or
     * shiftStartTimestamp when no such event exists.
     */
    private static long findFirstShiftLaterThatStartTimestamp(Driver selDriver, List<Event> events, long shiftStartTimestamp) {
        if (events != null) {
            List<Violation> violations = new ArrayList<>();
            List<Event> updatedEvents = new ArrayList<>();
            DriverAcum acum = new DriverAcum();
            long ret = 0;
            for (int i = 0; i < events.size(); i++) {
                Event prevTodayEvent = null;
                if (i > 0) {
                    prevTodayEvent = events.get(i - 1);
                }

                if (prevTodayEvent == null) {
                    prevTodayEvent = new Event();
                    prevTodayEvent.setNewDriverStatus("OFF");
                    prevTodayEvent.setHosHeaderId(0);
                    prevTodayEvent.setTimestamp(0L);
                }

                updateValuesForNewDutyStatusChange(events.get(i), prevTodayEvent, selDriver, acum, updatedEvents, violations);
                // With resetting events at 100 and 200 followed by a non-reset event at 300, and a
                // start of 50, ret becomes 100, then 200, and 200 is returned at 300. Resets
                // before the start leave ret at 0 and are passed over.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= shiftStartTimestamp) {
                    ret = events.get(i).getTimestamp();
                } else if (ret != 0) {
                    return ret;
                }
            }
            if (ret != 0) {
                return ret;
            }
        }

        return shiftStartTimestamp;
    }

    /**
     * Sums the driving hours recorded on the events after timestamp, skipping the first element.
     * When the first event starts after timestamp and the stored event before timestamp is D, it
     * adds that gap: a first event 1800 s after timestamp adds 0.5 h.
     */
    private static double getDrivingHoursSince(List<Event> events, long timestamp) {
        double ret = 0;
        if (events != null && events.size() > 0) {
            Event firstEvent = events.get(0);
            if (firstEvent.getTimestamp() > timestamp) {
                Event prevEvent = EventBL.GetBefore(hosDriverId, timestamp);
                if (prevEvent != null) {
                    if ("D".equals(prevEvent.getNewDriverStatus())) {
                        ret += (firstEvent.getTimestamp() - timestamp) / 3600.0;
                    }
                }
            }

            for (Event event : events) {
                if ((events.indexOf(event) != 0) && (event.getTimestamp() > timestamp)) {
                    ret += event.getDriving();
                }
            }
        }

        return ret;
    }

    /**
     * Totals the off-duty hours after lastBreakTimestamp across events and todayEvent, returning
     * the timestamp of the last contributing event when the total exceeds 0.5 h, or 0 otherwise.
     * For the first event, the gap from timeFrom is counted instead of its own off-duty value.
     */
    private static long getLast30BreakAccumulated(long lastBreakTimestamp, long timeFrom, Event todayEvent, List<Event> events) {
        if (events != null && events.size() > 0) {
            long tsDrivingRelax = 0;
            double durationTime = 0;
            Event firstEvent = events.get(0);
            if (firstEvent.getOffDuty() > 0 && firstEvent.getTimestamp() > lastBreakTimestamp) {
                Event prevEvent = EventBL.GetBefore(hosDriverId, timeFrom);
                if (prevEvent != null) {
                    durationTime += (firstEvent.getTimestamp() - timeFrom) / 3600.0;
                    tsDrivingRelax = firstEvent.getTimestamp();
                }
            }

            for (Event event : events) {
                if ((events.indexOf(event) != 0) && (event.getTimestamp() > lastBreakTimestamp) && (event.getOffDuty() > 0)) {
                    durationTime += event.getOffDuty();
                    tsDrivingRelax = event.getTimestamp();
                }
            }

            if (todayEvent.getTimestamp() > lastBreakTimestamp) {
                if (todayEvent.getOffDuty() > 0) {
                    durationTime += todayEvent.getOffDuty();
                    tsDrivingRelax = todayEvent.getTimestamp();
                }
            }

            if (durationTime > 0.5) {
                return tsDrivingRelax;
            }
        }

        return 0L;
    }

    /**
     * Builds an accumulator whose counters and flags are zero and whose timestamp fields all equal
     * the given start, so the replay begins from a clean shift.
     */
    private static DriverAcum getResetDriverAcum(Driver selDriver, long timestamp) {
        DriverAcum driverAcum = new DriverAcum(selDriver.getHosDriverId(), 0, 0, 0, timestamp, timestamp
                , 0, 0, 0, 0, 0.0, timestamp, 0, timestamp, 0
                , timestamp, 0, timestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0
                , timestamp, timestamp, 0, 0, 0, 0, 0, 0, 0.0, 0, 0, 0);
        return driverAcum;
    }

    /**
     * Clears shift driving and every violation flag so the checks can fire again, and makes
     * todayEvent the shift's reset marker.
     */
    private static void resetShift(DriverAcum driverAcum, Event todayEvent, Event prevEvent) {
        driverAcum.setDrvShiftAcum(0);
        driverAcum.setShiftStartTimestamp(todayEvent.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioDrvDaily(0);
        driverAcum.setVioShift(0);
        driverAcum.setVioBreak(0);

        todayEvent.setdAcum(0);
        // Only a type-1 marker is moved off the previous event; other positive reset types stay in
        // place.
        if (prevEvent.getResetType() == 1) {
            prevEvent.setResetType(0);
        }
        todayEvent.setResetType(1);
    }

    public static void UpdateValuesForDutyStatusChange(Driver selDriver) {
        try {
            DriverAcum topDriverAcum = DriverAcumBL.GetDriverAcum(selDriver.getHosDriverId());
            if (topDriverAcum != null) {
                long startTimestamp = System.currentTimeMillis() / 1000;
                // This goes back a whole cycle of days from now in seconds: a cycle of 7 days
                // gives 604800 s.
                long endTimestamp = startTimestamp - (3600 * 24 * EventManagerUtil.getDaysCycle(selDriver.getRuleSet()));
                long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(selDriver, endTimestamp);

                // When the cycle start falls before the rule set took effect, the start becomes
                // the rule set timestamp if that is at least 24 hours old, and otherwise the time
                // 24 hours ago.
                if (cycleStartTimestamp < selDriver.getRuleSetTimestamp()) {
                    cycleStartTimestamp = startTimestamp - 86400; //yesterday
                    if (cycleStartTimestamp >= selDriver.getRuleSetTimestamp())
                        cycleStartTimestamp = selDriver.getRuleSetTimestamp();
                }

                hosDriverId = selDriver.getHosDriverId();
                endTimestamp = 0;
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, cycleStartTimestamp, endTimestamp);
                // Called after hosDriverId is set, since its replay reaches GetBefore through the
                // helpers.
                cycleStartTimestamp = findFirstShiftLaterThatStartTimestamp(selDriver, events, cycleStartTimestamp);

                events = EventBL.GetEventsByTimestamps(hosDriverId, cycleStartTimestamp, endTimestamp);
                if (events != null && events.size() > 0) {
                    DriverAcum driverAcum = getResetDriverAcum(selDriver, cycleStartTimestamp);
                    List<Violation> violations = new ArrayList<Violation>();
                    List<Event> updatedEvents = new ArrayList<Event>();
                    for (int i = 0; i < events.size(); i++) {
                        // The replay works on clones so the loaded events stay intact for the
                        // change comparison below.
                        Event todayEvent = (Event) events.get(i).clone();

                        Event prevTodayEvent = null;
                        // From the second event on, the predecessor is the previous replayed
                        // clone, so running totals such as onAcum and offAcumUSA chain through
                        // recomputed values.
                        if (i != 0 && updatedEvents.size() > 0) {
                            prevTodayEvent = updatedEvents.get(updatedEvents.size() - 1);
                        }

                        if (prevTodayEvent == null) {
                            // The first event takes its predecessor from storage, and falls back
                            // to an OFF event at time 0 when there is none.
                            prevTodayEvent = EventBL.GetBefore(selDriver.getHosDriverId(), todayEvent.getTimestamp());
                            if (prevTodayEvent == null) {
                                prevTodayEvent = new Event();
                                prevTodayEvent.setNewDriverStatus("OFF");
                                prevTodayEvent.setHosHeaderId(0);
                                prevTodayEvent.setTimestamp(0L);
                            }
                        }

                        updateValuesForNewDutyStatusChange(todayEvent, prevTodayEvent, selDriver, driverAcum, updatedEvents, violations);

                        if (updatedEvents.size() > 0) {//Fix duration time
                            updatedEvents.set(updatedEvents.size() - 1, prevTodayEvent);
                        }

                        // The event is appended only after its replay, so the helpers see only the
                        // events that come before it.
                        updatedEvents.add(todayEvent);
                    }
                    //Update local db /bd/violations and log events for sending to server
                    int currentIndex = 0;
                    // updatedEvents lines up index by index with events; only events whose
                    // recomputed values differ are written and queued.
                    for (Event event : updatedEvents) {
                        if (event.isEqual(events.get(currentIndex)) == false) {
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        ++currentIndex;
                    }
                    //last Duty, //Duty shift, next 30 minutes
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                    Dashboard dashboard = null;
                    Event lastDutyEvent = updatedEvents.get(updatedEvents.size() - 1);
                    if (lastDutyEvent != null) {
                        ScheduleBL.UpdateChangeStatusSchedule(lastDutyEvent, selDriver, false);
                        String DutyStatus = EventBL.GetNewDutyStatus(lastDutyEvent);
                        dashboard = new Dashboard(selDriver.getHosDriverId(),
                                driverAcum.getOnShiftAcum(),
                                driverAcum.getDrvShiftAcum(),
                                driverAcum.getOnCycleAcum(),
                                driverAcum.getLastBreakTimestamp(),
                                DutyStatus, lastDutyEvent.getTimestamp(),
                                lastDutyEvent.getLocation());

                        if ("D".equals(DutyStatus)) {
                            int delayMinutes = EventManagerUtil.GetShiftBreakHoursAmount(selDriver.getRuleSet());
                            // The next break is due a shift-break amount of hours after the last
                            // break, despite the variable name: a 8-hour amount after a break at
                            // 36000 gives 64800.
                            long startNext30Break = driverAcum.getLastBreakTimestamp() + (delayMinutes * 3600);
                            dashboard.setNext30Break(startNext30Break);
                        }
                    }
                    //Add to transfer
                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                    }
                    //Verify delete violations
                    if (ViolationBL.DeleteViolationsAfterEventTimestamp(hosDriverId, cycleStartTimestamp) > 0) {
                        JSONObject jo = new JSONObject();
                        jo.put("timestamp", cycleStartTimestamp);
                        Transfer transfer = new Transfer();
                        transfer.setData(jo.toString());
                        transfer.setHosDriverId(selDriver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }
                    //Add Violations
                    violations = ViolationBL.RemoveTwiceViolations(violations);
                    for (Violation violation : violations) {
                        int newViolationId = ViolationBL.AddViolation(violation);
                        violation.setLocalViolationId(newViolationId);
                        ViolationBL.AddViolationToTransfer(violation);
                    }
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Zeroes every computed field on todayEvent, then charges the gap since prevDutyEvent to that
     * event's status. With the previous event D at 3600 and today at 9000, the gap is 1.5 h of
     * driving.
     */
    private static void updateValuesForNewDutyStatusChange(Event todayEvent, Event prevDutyEvent, Driver activeDriver, DriverAcum driverAcum, List<Event> events, List<Violation> violations) {
        double duration;
        todayEvent.setResetType(0);
        todayEvent.setOnAcum(0);
        todayEvent.setdAcum(0);
        todayEvent.setOnDuty(0);
        todayEvent.setOffAcum(0);
        todayEvent.setOnDuty24H(0);
        todayEvent.setOffDuty(0);
        todayEvent.setOffDuty24H(0);
        todayEvent.setDriving(0);
        todayEvent.setDriving24H(0);
        todayEvent.setOffAcumUSA(0);
        if (prevDutyEvent != null) {
            duration = (todayEvent.getTimestamp() - prevDutyEvent.getTimestamp()) / 3600.0;
            todayEvent.setDurationTime(duration);
            String eventStatus = EventBL.GetNewDutyStatus(prevDutyEvent);
            switch (eventStatus) {
                case "D":
                    todayEvent.setDriving(duration);
                    todayEvent.setdAcum(duration);
                    driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + duration);

                    checkViolations(todayEvent, prevDutyEvent, activeDriver, driverAcum, events, violations);
                    break;
                case "ON":
                case "PS":
                case "YM":
                    // On-duty time chains from the previous event, so consecutive ON, PS or YM
                    // segments accumulate.
                    todayEvent.setOnAcum(prevDutyEvent.getOnAcum() + duration);
                    todayEvent.setOnDuty(duration);
                    break;
                case "OFF":
                case "SB":
                case "PU":
                    todayEvent.setOffDuty(duration);
                    // Off time chains only across consecutive OFF, SB or PU segments; any other
                    // status leaves it zero, since it is cleared above.
                    todayEvent.setOffAcumUSA(prevDutyEvent.getOffAcumUSA() + duration);
                    // Reaching the rule set's reset hours of continuous off time starts a new
                    // shift and a new cycle at todayEvent.
                    if (todayEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(activeDriver.getRuleSet())) {
                        resetShift(driverAcum, todayEvent, prevDutyEvent);
                        driverAcum.setCycleStartTimestamp(todayEvent.getTimestamp());
                    }

                    long lastBreakTimestamp = 0;
                    // A continuous off period of at least half an hour counts as a break by
                    // itself; otherwise, shorter off periods in the look-back window may add up to
                    // one.
                    if (todayEvent.getOffAcumUSA() >= 0.5) {
                        lastBreakTimestamp = todayEvent.getTimestamp();
                    } else {
                        // look back 5.5 hours
                        long timeFrom = todayEvent.getTimestamp() - 19800L;
                        lastBreakTimestamp = getLast30BreakAccumulated(driverAcum.getLastBreakTimestamp(), timeFrom, todayEvent, events);
                    }
                    // The last break and its violation flag change only when a break was found.
                    if (lastBreakTimestamp > 0) {
                        driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
                        driverAcum.setVioBreak(0);
                    }
                    break;
            }
        }
    }
}
