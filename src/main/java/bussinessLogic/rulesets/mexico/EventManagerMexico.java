/*
 * Records a new duty-status event for a driver under the Mexico rules and updates the stored
 * per-driver accumulators and violations. UpdateValuesForDutyStatusChange measures how long the
 * previous status lasted and files that time under the previous status. It may reset the shift
 * through resetShift, look back for an accumulated break through getLast30BreakAccumulated, or
 * call checkViolations for driving time. It then saves the event, the accumulator and the
 * deduplicated violations, with transfer copies. The static hosDriverId is set at the start of
 * each update and read by the helpers it calls, so the helpers depend on that call having run
 * first.
 */
package bussinessLogic.rulesets.mexico;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

/**
 * All the utility methods to manage events
 * for the Mexico rule set
 */
public class EventManagerMexico {
    /**
     * Driver id of the update in progress; shared static state that checkViolations reads when
     * building violations.
     */
    private static int hosDriverId;

    /*
    * Resets the accumulators of an existing
    * driver account that has no events yet
    */
    private static void UpdateDriverAcum(DriverAcum driverAcum, long shiftStartTimestamp, long sbtimestamp,
            long offSplitTimestamp, long breaktimestamp) {
        // Any exception from a setter is only logged, so the account can be left partly reset.
        try {
        	driverAcum.setDrvShiftAcum(0.0);
        	driverAcum.setOnShiftAcum(0.0);
        	driverAcum.setOnCycleAcum(0.0);
        	driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
        	// Unlike the other timestamps, the cycle start is cleared to zero rather than set to
        	// the new event's time.
        	driverAcum.setCycleStartTimestamp(0L);

        	driverAcum.setVioDrvShift(0);
        	driverAcum.setVioOnShift(0);
        	driverAcum.setVioOnCycle(0);

        	driverAcum.setSb8H(0);
        	driverAcum.setSbSplitDuration(0.0);
        	driverAcum.setSbSplitTimestamp(sbtimestamp);
        	driverAcum.setOffSplit(0);
        	driverAcum.setOffSplitTimestamp(offSplitTimestamp);
        	driverAcum.setVioBreak(0);
        	driverAcum.setLastBreakTimestamp(breaktimestamp);
        } catch (Exception e) {
            Utils.CreateLogFile(".UpdateDriverAcum: " + e.getMessage());
        }
    }

    /*
    * This method is responsible for updating, creating,deleting
    * all the extra information when an event is inserted, modified
    * or deleted
    */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event event, Event lastEvent, Driver driver,
            List<Violation> violations, int transferType, EventInformation information) {
        // A null list is replaced so that checkViolations can always append to it, even though the
        // caller then cannot see what was added.
        if (violations == null) {
            violations = new ArrayList<>();
        }
        DriverAcum acum = null;
        try {
            // Must be set before checkViolations runs, because that method reads the static field
            // rather than the event.
            hosDriverId = driver.getHosDriverId();
            // Clear any previous reset
            event.setResetType(0);
            // initialize on acum
            event.setOnAcum(0.0);

            event.setdAcum(0.0);

            // Get the acum information
            acum = DriverAcumBL.GetDriverAcum(event.getHosDriverId());

            // The previous event is resolved before the accumulator branch, so a driver with a
            // stored accumulator but no earlier event gets a reset account.
            Event prev = (lastEvent == null) ? EventBL.GetLastActiveDutyStatusChangeWithDriver(event.getHosDriverId())
                    : lastEvent;
            // A missing accumulator is created with zeroed counters and timestamps set to this
            // event's time; processing then continues with prev even if one exists.
            if (acum == null) {
                // new driver
                acum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, event.getTimestamp(), 0L, 0, 0, 0, 0, 0.0,
                        event.getTimestamp(), 0, event.getTimestamp(), 0, event.getTimestamp(), 0, event.getTimestamp(),
                        0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, event.getTimestamp(), event.getTimestamp(), 0, 0, 0, 0, 0, 0,
                        0.0, 0, 0.0, 0L);
                // Save the driveracum
                DriverAcumBL.AddDriverAcum(acum);
            } else if (prev == null) {
                // This event is a add on a driver that does not register any events yet
                UpdateDriverAcum(acum, event.getTimestamp(), event.getTimestamp(), event.getTimestamp(),
                        event.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(acum);
            }

            // With no previous event the new event carries no duration, and only the reset flags
            // and zeroed accumulators are saved.
            if (prev != null) {
                String prevColumn = EventBL.GetNewDutyStatus(prev);
                // Each event stores the time spent in the previous status, ending at this event;
                // for example, 5400 seconds between events gives 1.5 hours.
                double duration = (event.getTimestamp() - prev.getTimestamp()) / 3600.0;
                event.setDurationTime(duration);
                // start of the range (5.5 hours back) searched for an accumulated break
                long dayStartTimestamp = 0;
                // The duration is credited to the status that was active before this event, not to
                // the new one.
                switch (prevColumn) {
                case "OFF":
                case "SB":
                case "PU":
                    // Routine for off duty status
                    event.setOffDuty(duration);
                    // Consecutive off-type periods build on the previous event's total; an ON or
                    // driving event leaves its own total unset, which starts a new count.
                    event.setOffAcumUSA(prev.getOffAcumUSA() + duration);
                    // Reaching the rule set's reset hours of continuous rest restarts the shift
                    // before the break bookkeeping below.
                    if (event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                        resetShift(acum, event, prev);
                    }

                    // 0.5 hours of uninterrupted rest counts as the 30-minute break, and this
                    // event's time becomes the last break.
                    if (event.getOffAcumUSA() >= 0.5) {
                        acum.setLastBreakTimestamp(event.getTimestamp());
                    } else {
                        // 19800 seconds is 5.5 hours; shorter rests in that window may still add
                        // up to a break.
                        dayStartTimestamp = event.getTimestamp() - 19800L;

                        long lastBreakTemp = getLast30BreakAccumulated(acum.getLastBreakTimestamp(), dayStartTimestamp,
                                event, hosDriverId, event.getTimestamp());
                        if (lastBreakTemp > 0) {
                            acum.setLastBreakTimestamp(lastBreakTemp);
                        } else {
                            // This break exits the switch, so when no break is found the
                            // break-violation flag stays set and no new 30-minute violation is
                            // raised.
                            break;
                        }
                    }

                    // Clearing the flag allows a new 30-minute break violation after the next long
                    // driving stretch.
                    acum.setVioBreak(0);
                    break;

                case "ON":
                case "PS":
                case "YM":
                    // Routine for on duty
                    event.setOnAcum(prev.getOnAcum() + duration);
                    event.setOnDuty(duration);
                    break;
                case "D":
                    event.setDriving(duration);
                    // dAcum holds only this driving segment, while the shift total accumulates on
                    // the driver account.
                    event.setdAcum(duration);
                    // Routine for driving duty
                    acum.setDrvShiftAcum(acum.getDrvShiftAcum() + duration);

                    // Check for violation
                    checkViolations(event, prev, driver, acum, violations);
                    break;
                }
            }

                // Save to the local database
                event.setHosHeaderId(EventBL.AddEvent(event));
                // Save to the transfer table
                EventBL.AddEventToTransfer(event, transferType, information);
                DriverAcumBL.UpdateDriverAcum(acum);
                // Duplicate violations are dropped before each survivor is saved locally and
                // queued for transfer with its new local id.
                List<Violation> violations2 = ViolationBL.RemoveTwiceViolations(violations);
                // add any violation
                for (Violation violation : violations2) {
                    // Save violations to local database
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    // Save to transfer table
                    ViolationBL.AddViolationToTransfer(violation);
                }
        } catch (Exception e) {
            // Any failure lands here after logging, possibly before the event was saved, and the
            // accumulator loaded so far is still returned.
            Utils.CreateLogFile(".UpdateValuesForDutyStatusChange: " + e.getMessage());
        }
        return acum;
    }

    /*
    * Collect the violations that are triggered by a
    * driving event
    */
    private static void checkViolations(Event lastEvent, Event previousEvent, Driver driver, DriverAcum acum,
            List<Violation> violations) {
        try {
            if (acum == null) {
                return;
            }

            // Create events lists and calculate
            // accums in order to evaluate the
            // different rules
            long previousBreak = acum.getLastBreakTimestamp();
            // Stays zero unless the previous status was driving; it is reused by the 24-hour check
            // below.
            double lastEventDuration = 0;
            // Driving hours since the last break
            double lastMinutesDriving = getDrivingHoursSince(
                    EventBL.GetEventsByTimestamps(driver.getHosDriverId(), previousBreak, 0), previousBreak,
                    driver.getHosDriverId());

            // The current event is not saved yet, so its driving duration is added by hand when
            // the status it closes was driving.
            if ("D".equals(EventBL.GetNewDutyStatus(previousEvent))) {
                lastEventDuration = lastEvent.getDurationTime();
                lastMinutesDriving += lastEventDuration;
            }

            int pause30MinimumHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());

            // The violation is raised once per break period: the flag blocks repeats until a break
            // or shift reset clears it.
            if (acum.getVioBreak() == 0 && lastMinutesDriving >= pause30MinimumHours) {
                // The start is moved back by the excess over the limit; for example, with a limit
                // of 5 hours and 5.5 hours driven, the start is 1800 seconds before this event.
                long startTimestampDriving = lastEvent.getTimestamp()
                        - (long) ((lastMinutesDriving - pause30MinimumHours) * 3600.0);

                Violation violation30 = new Violation(hosDriverId, previousEvent.getTimestamp(), startTimestampDriving,
                        4, "30 Minutes break");

                acum.setVioBreak(1);
                violations.add(violation30);

            }

            int lastHoursDrivingThreshold = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),
                    0, false);
            int vioCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            // A zero code or threshold from the rule set turns this check off.
            if ((vioCode > 0 && lastHoursDrivingThreshold > 0) && acum.getDrvShiftAcum() >= lastHoursDrivingThreshold
                    && acum.getVioDrvShift() == 0) {

                // The same excess arithmetic as the break check, applied to the shift driving
                // total.
                long startTimestampDriving = lastEvent.getTimestamp()
                        - (long) ((acum.getDrvShiftAcum() - lastHoursDrivingThreshold) * 3600.0);

                Violation violation14 = new Violation(hosDriverId, previousEvent.getTimestamp(), startTimestampDriving,
                        vioCode, String.valueOf(lastHoursDrivingThreshold) + "-Hours Limit");
                acum.setVioDrvShift(1);
                violations.add(violation14);

            }
            

            // Driving hours in the last 24 hours
            long startTimestamp = lastEvent.getTimestamp() - 86400L;
            double dayDrivingHours = getDrivingHoursSince(
                    EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, 0), startTimestamp, hosDriverId);

            // The strict test means exactly 14.0 hours is allowed; the flag is cleared only by
            // resetShift.
            if (dayDrivingHours + lastEventDuration > 14.0 && acum.getVioDrvDaily() == 0) {
                Violation violation11 = new Violation(hosDriverId, previousEvent.getTimestamp(),
                        lastEvent.getTimestamp(), 23, "More than 14 hours driving in 24 Hours");

                acum.setVioDrvDaily(1);
                violations.add(violation11);

            }

        } catch (Exception e) {
        }
    }

    /*
    * Get the driving hours list
    * based on a events hours
    */
    public static double getDrivingHoursSince(List<Event> events, long previousBreak, int hosDriverId) {
        // Sums driving hours after previousBreak from events ordered by time, where each event's
        // driving field covers the stretch that ends at that event.
        double lastMinutesDriving = 0;
        if (events != null && events.size() > 0) {
            Event lasbreakfirstevent = events.get(0);
            // The first event's driving crosses the break boundary, so only the part after the
            // break is counted, and only when the status before the break was driving; for
            // example, with the break at B and the first event at B+3600, one hour is added.
            if (lasbreakfirstevent.getTimestamp() > previousBreak) {
                // Last break started from an status driving
                Event beforeEvent = EventBL.GetBefore(hosDriverId, previousBreak);
                Event firtsEventAfterLastBreak;
                if (beforeEvent != null && "D".equals(beforeEvent.getNewDriverStatus())) {
                    // Get the diffence
                    firtsEventAfterLastBreak = events.get(0);

                    // do the difference to get the seconds that are out
                    lastMinutesDriving += (firtsEventAfterLastBreak.getTimestamp() - previousBreak) / 3600.0;
                }
            }
            // Add all the driving events from the last break
            for (Event previousBreakEvent : events) {
                // The first event is skipped because the partial amount above replaces it; the
                // rest are counted only when they are after the break.
                if (events.indexOf(previousBreakEvent) != 0 && previousBreakEvent.getTimestamp() > previousBreak) {
                    lastMinutesDriving += previousBreakEvent.getDriving();
                }
            }
        }
        return lastMinutesDriving;
    }

    /*
    * Calculate the las 30 minutes break
    * based on the events of off duty in certain time range
    */
    public static long getLast30BreakAccumulated(long acumLastBreak, long thirdLastBreak, Event lastEvent,
            int hosDriverId,
            long timestamp) {
        double breakOffDuties = 0;
        long breakOffDutiesLatTimestamp = 0;
        // Window events from thirdLastBreak, the window start (5.5 hours back in the caller), are
        // scanned for off-duty time after the last recorded break.
        List<Event> offDutiesAfterLastBreak = EventBL.GetEventsByTimestamps(hosDriverId, thirdLastBreak, 0);

        if (offDutiesAfterLastBreak != null && offDutiesAfterLastBreak.size() > 0) {
            Event firstOffDuty = offDutiesAfterLastBreak.get(0);
            // The first event's off time may start before the window, so only the part from the
            // window start is counted, and only if some event precedes the window.
            if (firstOffDuty.getOffDuty() > 0.0 && firstOffDuty.getTimestamp() > acumLastBreak
                    && EventBL.GetBefore(hosDriverId, thirdLastBreak) != null) {

                breakOffDuties = (firstOffDuty.getTimestamp() - thirdLastBreak) / 3600.0;
                breakOffDutiesLatTimestamp = firstOffDuty.getTimestamp();
            }

            // Off-duty time is summed for events after the last break, and the timestamp of the
            // latest counted one is kept as the candidate break time.
            for (Event offDuty : offDutiesAfterLastBreak) {
                if (offDutiesAfterLastBreak.indexOf(offDuty) != 0) {
                    if (offDuty.getTimestamp() > acumLastBreak && offDuty.getOffDuty() > 0) {
                        breakOffDuties += offDuty.getOffDuty();
                        breakOffDutiesLatTimestamp = offDuty.getTimestamp();
                    }
                }
            }
        }

        // The current event is not saved yet, so its own off time is added here.
        if (lastEvent.getTimestamp() > acumLastBreak) {

            if (lastEvent.getOffDuty() > 0.0) {
                breakOffDuties += lastEvent.getOffDuty();
                breakOffDutiesLatTimestamp = lastEvent.getTimestamp();
            }

            // Time from the current event to timestamp is counted while it is off-type; the caller
            // passes the event's own time, so this adds zero there.
            if ("OFF".equals(lastEvent.getNewDriverStatus())
                    || "SB".equals(lastEvent.getNewDriverStatus())
                    || "PU".equals(lastEvent.getNewDriverStatus())) {
                // Add the difference for the lastEvent
                breakOffDuties += (timestamp - lastEvent.getTimestamp()) / 3600.0;
                breakOffDutiesLatTimestamp = timestamp;

            }
        }
        // The test is strictly greater than half an hour; for example, 0.25 plus 0.3 hours gives
        // 0.55 and returns the later timestamp, while 0 means no break was found.
        if (breakOffDuties > 0.5) {
            return breakOffDutiesLatTimestamp;
        }
        return 0;
    }

    /*
    * Reset the shift accumulators
    * and set the reset type by this event
    */
    private static void resetShift(DriverAcum driverAcum, Event currentEvent, Event lastEvent) {
        // The shift driving total and all shift-related violation flags are cleared so their
        // limits are counted again from this event.
        driverAcum.setDrvShiftAcum(0.0);

        driverAcum.setShiftStartTimestamp(currentEvent.getTimestamp());

        driverAcum.setVioDrvShift(0);
        driverAcum.setVioDrvDaily(0);

        driverAcum.setVioShift(0);
        driverAcum.setVioBreak(0);
        currentEvent.setdAcum(0.0);

        // Only the latest event in a run of rest keeps reset type 1: the earlier marker is
        // cleared, saved and sent again for transfer.
        if (lastEvent.getResetType() == 1) {
            lastEvent.setResetType(0);
            EventBL.UpdateEvent(lastEvent);

            EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        currentEvent.setResetType(1);

    }

}
