/*
 * Keeps a driver's hours-of-service totals up to date under a passenger ruleset each time a new
 * duty status event is recorded. UpdateValuesForDutyStatusChange is the main path. It loads or
 * creates the driver's DriverAcum and finds the preceding status change. It then adds the elapsed
 * hours to the event and the accumulator according to that preceding status, applies off-duty
 * resets and the sleeper split, and checks the three limits. Finally it stores the event, its
 * violations and the accumulator, in that order. Cycle totals are rebuilt from stored events
 * through adjustCycle and getOnDutyCycle, and ActivatePersonalUse reuses checkViolations to decide
 * whether personal use may start.
 */
package bussinessLogic.rulesets.passenger;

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

public class EventManagerPassenger {

    /**
     * Prefix for every message this class writes through Utils.CreateLogFile.
     */
    private static final String TAG = EventManagerPassenger.class.getSimpleName();

    /**
     * Returns false for a null driver, for a driver whose personal-use setting is 0, or when an
     * exception is caught. It returns true when there is nothing to check against. Otherwise it
     * runs checkViolations over the span from the preceding event to newDutyStatus.
     * checkViolations does nothing without a preceding event, so a driver with no earlier events
     * is allowed. It can set violation flags on driverAcum in memory, but this method does not
     * persist them.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event newDutyStatus) {

        try {

            if (driver != null) {
                if (driver.getPersonalUse() == 0) {
                    return false;
                } else {

                    if (driverAcum == null) {
                        return true;
                    }

                    if (newDutyStatus == null) {
                        return true;
                    }

                    Event lastChange = null;

                    // get the duty status change immediately preceding the new one
                    lastChange = EventBL.GetBefore(driver.getHosDriverId(), newDutyStatus.getTimestamp());

                    List<Violation> violations = new ArrayList<Violation>();

                    // check for any accumulated violations up to the new duty status
                    checkViolations(newDutyStatus, lastChange, driverAcum, driver, violations);

                    // An empty list means none of the driving-shift, on-duty-shift or
                    // on-duty-cycle limits was crossed in the checked span.
                    if (violations.size() == 0) {
                        // if no violations, personal use can be activated
                        return true;

                    } else {
                        // personal use is not allowed while violations exist
                        return false;
                    }

                }
            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + ex.getMessage());
        }

        return false;
    }


    //region CRITERIA METHODS ACTIVITY
    public static long GetStartDayInsideStatus(long statusTime, long logStart, long logEnd) {
        try {

            java.util.Date selDate = new java.util.Date(statusTime * 1000L);
            java.util.Calendar selCalendar = java.util.Calendar.getInstance();
            selCalendar.setTime(selDate);

            java.util.Date startCalendarDate = new java.util.Date(logStart * 1000L);
            java.util.Calendar startCalendar = java.util.Calendar.getInstance();
            startCalendar.setTime(startCalendarDate);
            startCalendar.set(java.util.Calendar.HOUR_OF_DAY, selCalendar.get(java.util.Calendar.HOUR_OF_DAY));
            startCalendar.set(java.util.Calendar.MINUTE, selCalendar.get(java.util.Calendar.MINUTE));
            startCalendar.set(java.util.Calendar.SECOND, selCalendar.get(java.util.Calendar.SECOND));

            java.util.Date endCalendarDate = new java.util.Date(logEnd * 1000L);
            java.util.Calendar endCalendar = java.util.Calendar.getInstance();
            endCalendar.setTime(endCalendarDate);
            endCalendar.set(java.util.Calendar.HOUR_OF_DAY, selCalendar.get(java.util.Calendar.HOUR_OF_DAY));
            endCalendar.set(java.util.Calendar.MINUTE, selCalendar.get(java.util.Calendar.MINUTE));
            endCalendar.set(java.util.Calendar.SECOND, selCalendar.get(java.util.Calendar.SECOND));

            // Both comparisons are strict, so a candidate equal to logStart or logEnd is not
            // treated as inside the range.
            if (startCalendarDate.before(startCalendar.getTime()) && endCalendarDate.after(startCalendar.getTime())) {
                return startCalendar.getTimeInMillis() / 1000L;
            }

            if (startCalendarDate.before(endCalendar.getTime()) && endCalendarDate.after(endCalendar.getTime())) {
                return endCalendar.getTimeInMillis() / 1000L;
            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".GetStartDayInsideStatus: " + ex.getMessage());
        }

        return 0L;
    }


    /**
     * Precondition: lastChange is non-null. The reset mark moves to the new event. If lastChange
     * carried it, it is cleared, saved and queued for transfer, so the earlier event no longer
     * reads as the reset point. The shift then restarts at the event's timestamp with zero
     * on-shift hours, while the cycle total and the cycle start are kept. Neither drvAcum nor
     * event is saved here; the caller saves both later.
     */
    private static void ShiftReset(DriverAcum drvAcum, Event event, Event lastChange) {
        if (lastChange.getResetType() == 1) {
            lastChange.setResetType(0);
            EventBL.UpdateEvent(lastChange);
            EventBL.AddEventToTransfer(lastChange, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }

        UpdateDriverAcum(drvAcum, 0, drvAcum.getOnCycleAcum(),
                event.getTimestamp(), drvAcum.getCycleStartTimestamp(),
                event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
        event.setResetType(1);
    }

    /**
     * Writes the per-event totals onto statusEvent in memory only. offAcum is stored both as
     * offAcum and as offDuty. Nothing is saved until the caller calls EventBL.AddEvent.
     */
    private static void UpdateAcum(Event statusEvent, double onAcum,
                                   double dAcum, int resetType, double offAcum,
                                   double onDuty, double onDuty24H,
                                   double offAcumUSA) {
        try {
            statusEvent.setOnAcum(onAcum);
            statusEvent.setdAcum(dAcum);
            statusEvent.setResetType(resetType);
            statusEvent.setOffAcum(offAcum);
            statusEvent.setOffDuty(offAcum);
            statusEvent.setOffAcumUSA(offAcumUSA);
            statusEvent.setOnDuty(onDuty);
            statusEvent.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateAcum: " + e.getMessage());
        }
    }

    /**
     * Starts a new shift on the accumulator. It zeroes the driving-shift hours, all three
     * violation flags, the break flag and the split durations, and sets the given totals and
     * timestamps. Because the flags are cleared, every limit can be reported again. Nothing is
     * saved here.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp,
                                         long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp,
                                         long lastBreakTimestamp) {

        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShiftAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * Order matters: the totals are computed before EventBL.AddEvent, so the stored event already
     * carries them, and the accumulator is saved last, after any reset or split changes. Hours are
     * credited according to the previous event's status, because durationTime is the time spent in
     * that status. Violations go into the caller's list. When null is passed, a local list is used
     * instead, so the caller cannot see them. Returns the accumulator, or null if it could not be
     * loaded before an exception.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event statusEvent, Event lastChange,
                                                          Driver driver, List<Violation> violations,
                                                          int transferMotive, EventInformation eventInformation) {
        DriverAcum drvAcum = null;

        if (violations == null) {
            violations = new ArrayList<Violation>();
        }

        try {
            // by default, we set the reset type of this new change to no reset
            statusEvent.setResetType(0);

            // by default, we set the onAcum and dAcum of the new event to 0
            // we will update the correct values in the following section
            // if there is a last change
            statusEvent.setOnAcum(0);
            statusEvent.setdAcum(0);

            // get information for driver's accumulators
            drvAcum = DriverAcumBL.GetDriverAcum(statusEvent.getHosDriverId());

            // A caller may pass the preceding change directly, which is how an event whose
            // predecessor is not the latest active one can be processed.
            if (lastChange == null) {
                // there is no last status change passed as parameter
                // look for one with the current driver
                lastChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(statusEvent.getHosDriverId());
            }

            if (drvAcum != null) {

                // First event for an existing accumulator: the shift and the split timestamps
                // start at this event, and EventManagerUtil supplies the cycle start for the
                // driver's rules.
                if (lastChange == null) {
                    // if there's no previous status
                    // initialize accumulators
                    UpdateDriverAcum(drvAcum, 0, 0, statusEvent.getTimestamp(),
                            EventManagerUtil.GetStartingCycleTimestamp(driver, statusEvent.getTimestamp()),
                            statusEvent.getTimestamp(), statusEvent.getTimestamp(),
                            statusEvent.getTimestamp());
                    DriverAcumBL.UpdateDriverAcum(drvAcum);
                }

            } else {
                // there is no driverAcum information in the database
                // create it
                drvAcum = new DriverAcum(driver.getHosDriverId(),
                        0, 0, 0,
                        statusEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, statusEvent.getTimestamp()),
                        0, 0, 0, 0, 0, statusEvent.getTimestamp(),
                        0, statusEvent.getTimestamp(),
                        0, statusEvent.getTimestamp(),
                        0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        statusEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

                DriverAcumBL.AddDriverAcum(drvAcum);
            }

            // Codes for the previous status: 0 ON, 1 YM, 2 PS and 3 D count as on duty; 4 OFF and
            // 5 PU count as off duty; 6 is SB; -1 is anything else.
            int durationFlag = 0;

                if (lastChange != null) { // if there is a previous status...

                    String lastNewStatus = EventBL.GetNewDutyStatus(lastChange);

                    // calculate the driver's accumulators
                    double durationTime = (statusEvent.getTimestamp() - lastChange.getTimestamp()) / 3600D;
                    statusEvent.setDurationTime(durationTime);

                    switch (lastNewStatus) {
                        case "ON":
                            durationFlag = 0;
                            break;
                        case "D":
                            durationFlag = 3;
                            break;
                        case "YM":
                            durationFlag = 1;
                            break;
                        case "PS":
                            durationFlag = 2;
                            break;
                        case "PU":
                            durationFlag = 5;
                            break;
                        case "OFF":
                            durationFlag = 4;
                            break;
                        case "SB":
                            durationFlag = 6;
                            break;
                        default:
                            // An unrecognised status matches no case below, so the event is stored
                            // with zero totals and only its duration set.
                            durationFlag = -1;
                            break;
                    }

                    switch (durationFlag) {
                        // On duty but not driving: the time is added to the event's onAcum and to
                        // the shift total. adjustCycle rebuilds the cycle total from stored
                        // events, and statusEvent is stored only afterwards, so the interval
                        // ending at it is added here explicitly.
                        case 0:
                        case 1:
                        case 2:
                            UpdateAcum(statusEvent, lastChange.getOnAcum() + durationTime, lastChange.getdAcum(),
                                    0, 0, durationTime, 0, 0);
                            drvAcum.setOnShiftAcum(drvAcum.getOnShiftAcum() + durationTime);
                            drvAcum = adjustCycle(drvAcum, driver);
                            drvAcum.setOnCycleAcum(drvAcum.getOnCycleAcum() + durationTime);

                            break;
                        // Driving also raises dAcum and the driving-shift total. Violations are
                        // checked right away. If the new status is also D, the check after the
                        // switch runs again, but the flags set here stop the same limit from being
                        // added twice.
                        case 3:
                            UpdateAcum(statusEvent, lastChange.getOnAcum() + durationTime, lastChange.getdAcum() + durationTime,
                                    0, 0, durationTime, 0, 0);
                            drvAcum.setOnShiftAcum(drvAcum.getOnShiftAcum() + durationTime);
                            drvAcum.setDrvShiftAcum(drvAcum.getDrvShiftAcum() + durationTime);
                            drvAcum = adjustCycle(drvAcum, driver);
                            drvAcum.setOnCycleAcum(drvAcum.getOnCycleAcum() + durationTime);

                            checkViolations(statusEvent, lastChange, drvAcum, driver, violations);

                            break;
                        // Off duty and personal use carry the on-duty and driving totals forward
                        // unchanged. offAcumUSA keeps growing only across consecutive OFF, PU and
                        // SB periods, because every on-duty case writes 0. Example: 6 h carried
                        // plus a 2.5 h period gives 8.5, which triggers a shift reset.
                        case 4:
                        case 5:
                            drvAcum = adjustCycle(drvAcum, driver);
                            drvAcum.setOnCycleAcum(drvAcum.getOnCycleAcum());
                            UpdateAcum(statusEvent, lastChange.getOnAcum(), lastChange.getdAcum(),
                                    0, durationTime, 0, 0, lastChange.getOffAcumUSA() + durationTime);
                            if (statusEvent.getOffAcumUSA() >= 8) {
                                ShiftReset(drvAcum, statusEvent, lastChange);
                            }
                            break;
                        // Sleeper time counts toward the 8-hour reset like off duty. A sleeper
                        // period of at least 2 hours that falls short of that reset is a candidate
                        // for a split. A break inside this case only leaves the switch, so the
                        // driving check after it still runs.
                        case 6:
                            drvAcum = adjustCycle(drvAcum, driver);
                            drvAcum.setOnCycleAcum(drvAcum.getOnCycleAcum());
                            UpdateAcum(statusEvent, lastChange.getOnAcum(), lastChange.getdAcum(),
                                    0, durationTime, 0, 0, lastChange.getOffAcumUSA() + durationTime);
                            if (statusEvent.getOffAcumUSA() >= 8)
                                ShiftReset(drvAcum, statusEvent, lastChange);
                            else if (statusEvent.getDurationTime() >= 2) {

                                // No earlier split part is recorded yet. This period's end event
                                // and its length are remembered as the first part, unless the
                                // shift began at this very event.
                                if (drvAcum.getSbSplitTimestamp() == 0) {
                                    if (drvAcum.getShiftStartTimestamp() == statusEvent.getTimestamp()) {
                                        break;
                                    }
                                    drvAcum.setSbSplitTimestamp(statusEvent.getTimestamp());
                                    drvAcum.setSbSplitDuration(statusEvent.getDurationTime());
                                    break;
                                }

                                // the SB is 8 or more hours long...
                                if ((drvAcum.getSbSplitDuration() + statusEvent.getDurationTime()) >= 8) {
                                    // check if we can move DCP...
                                    if (canMoveDCP(drvAcum)) {
                                        moveDCP(drvAcum, statusEvent);
                                        drvAcum.setSbSplitTimestamp(0);
                                        drvAcum.setSbSplitDuration(0);
                                    }
                                } else {
                                    // get the closest SB that partially adds to the current SB to a split of 8 hours
                                    Event closeEvent = findCloserEventToSplit(drvAcum.getShiftStartTimestamp(),
                                            drvAcum.getSbSplitTimestamp(), statusEvent);
                                    if (closeEvent != null) {
                                        if (canMoveDCP(drvAcum)) {
                                            drvAcum.setSbSplitTimestamp(closeEvent.getTimestamp());
                                            drvAcum.setSbSplitDuration(closeEvent.getDurationTime());
                                            moveDCP(drvAcum, closeEvent);
                                            drvAcum.setSbSplitTimestamp(0);
                                            drvAcum.setSbSplitDuration(0);
                                        }
                                    }
                                }
                                // After moveDCP(statusEvent) the shift start equals this event's
                                // timestamp, so this exits and the cleared split stays cleared.
                                // After moving to closeEvent, or with no move at all, this period
                                // becomes the new recorded split part.
                                if (drvAcum.getShiftStartTimestamp() == statusEvent.getTimestamp()) {
                                    break;
                                }
                                drvAcum.setSbSplitTimestamp(statusEvent.getTimestamp());
                                drvAcum.setSbSplitDuration(statusEvent.getDurationTime());
                            }
                            break;
                    }

                    String newStatus = EventBL.GetNewDutyStatus(statusEvent);

                    if (newStatus.equals("D")) {
                        // check for violations
                        checkViolations(statusEvent, lastChange, drvAcum, driver, violations);
                    }
                }

            // The id returned by AddEvent becomes the event's header id before the event is queued
            // for transfer.
            statusEvent.setHosHeaderId(EventBL.AddEvent(statusEvent));
            EventBL.AddEventToTransfer(statusEvent, transferMotive, eventInformation);

            // Each violation in the list returned by RemoveTwiceViolations is saved, gets its
            // local id, and is queued for transfer.
            for (Violation violation : ViolationBL.RemoveTwiceViolations(violations)) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            DriverAcumBL.UpdateDriverAcum(drvAcum);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForNewDutyStatusChange: " + ex.getMessage());
        }

        return drvAcum;
    }

    /**
     * Moves the cycle start forward when the rule set's day window has passed it, then always
     * rebuilds onCycleAcum from stored events between the cycle start and an open end (0), and
     * saves the accumulator. Exceptions are ignored, and the same object is returned.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                }

                // re-calculate the onCycleAcum
                // don't use driverAcum.getOnCycleAcum() because the
                // cycleStartTimestamp is reset within this method
                long start = driverAcum.getCycleStartTimestamp();
                long end = 0;

                double cycleHourAcum = getOnDutyCycle(driver.getHosDriverId(), start, end);

                driverAcum.setOnCycleAcum(cycleHourAcum);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            } catch (Exception ex) {
            }
        }

        return driverAcum;
    }

    /**
     * Both bounds are inclusive. For example, 10.0 driving and 14 on-duty hours allow the move,
     * while 10.5 driving hours do not.
     */
    private static boolean canMoveDCP(DriverAcum driverAcum) {
        return driverAcum.getDrvShiftAcum() <= 10 && driverAcum.getOnShiftAcum() <= 15;
    }

    /**
     * Unlike adjustCycle, it recalculates and saves only when the cycle start would move forward;
     * otherwise the accumulator is left untouched.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {

        if (driverAcum != null && driver != null) {

            try {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    // re-calculate the onCycleAcum
                    // don't use driverAcum.getOnCycleAcum() because the
                    // cycleStartTimestamp is reset within this method
                    long start = daysCycleTimestamp;
                    long end = 0;
                    double cycleHourAcum = getOnDutyCycle(driver.getHosDriverId(), start, end);

                    driverAcum.setOnCycleAcum(cycleHourAcum);
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Checks three limits in turn: driving per shift, on duty per shift and on duty per cycle. A
     * limit is checked only when the rule set gives it a positive code and positive hours and its
     * flag on drvAcum is still 0. When any argument is null nothing is checked. New violations are
     * appended to violations, and their flags are set on drvAcum.
     */
    private static void checkViolations(Event statusEvent, Event lastChange, DriverAcum drvAcum,
                                        Driver driver, List<Violation> violations) {
        if (statusEvent != null && lastChange != null
                && drvAcum != null && driver != null && violations != null) {
            try {
                String lastDutyStatus = EventBL.GetNewDutyStatus(lastChange);
                String newDutyStatus = EventBL.GetNewDutyStatus(statusEvent);
                int ruleException = 0;
                int violationsCodeDrivingShift =
                        EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                int hoursDrivingShift =
                        EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), ruleException, false);

                // driver accumulator: (DUR/SHIFT HOURS)
                Violation violation = null;
                if (violationsCodeDrivingShift > 0 && hoursDrivingShift > 0 && drvAcum.getVioDrvShift() == 0) {
                    if (drvAcum.getDrvShiftAcum() > hoursDrivingShift) {
                        if (lastDutyStatus.equals("D")) {
                            // offTimestamp is the moment the limit was crossed: the excess hours
                            // are counted back from the status time. Example: limit 10, total
                            // 11.5, status at T gives T - 5400. The violation is recorded with
                            // lastChange's timestamp and offTimestamp.
                            long offTimestamp = (long) (statusEvent.getTimestamp() - (drvAcum.getDrvShiftAcum() - hoursDrivingShift) * 3600);
                            // A violation is recorded only when the crossing point lies inside the
                            // driving period that just ended.
                            if (offTimestamp > lastChange.getTimestamp() && offTimestamp <= statusEvent.getTimestamp()) {
                                violation = new Violation(statusEvent.getHosDriverId(), lastChange.getTimestamp(),
                                        offTimestamp, violationsCodeDrivingShift,
                                        hoursDrivingShift + "-Hours Limit");
                            }
                        } else if (newDutyStatus.equals("D")) {
                            violation = new Violation(statusEvent.getHosDriverId(),
                                    statusEvent.getTimestamp(), statusEvent.
                                    getTimestamp(), violationsCodeDrivingShift,
                                    hoursDrivingShift + "-Hours Limit");
                        }
                        // Once set, the flag keeps this limit from being reported again until
                        // UpdateDriverAcum clears the flags at a shift reset or a new start.
                        if (violation != null) {
                            drvAcum.setVioDrvShift(1);
                            violations.add(violation);
                        }
                    }
                }

                // driver accumulator: (OnD/SHIFT HOURS)
                violation = null;
                int hoursOnDutyShift =
                        EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), ruleException, false);
                int violationsCodeOnDutyShift =
                        EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                // Same rule as the driving limit, applied to the on-duty hours of the shift.
                if (violationsCodeOnDutyShift > 0 && hoursOnDutyShift > 0 && drvAcum.getVioOnShift() == 0) {
                    if (drvAcum.getOnShiftAcum() > hoursOnDutyShift) {
                        if (lastDutyStatus.equals("D")) {
                            long offTimestamp = (long) (statusEvent.getTimestamp() -
                                    (drvAcum.getOnShiftAcum() - hoursOnDutyShift) * 3600);
                            if (offTimestamp > lastChange.getTimestamp() &&
                                    offTimestamp <= statusEvent.getTimestamp()) {
                                violation = new Violation(statusEvent.getHosDriverId(),
                                        lastChange.getTimestamp(), offTimestamp,
                                        violationsCodeOnDutyShift,
                                        hoursOnDutyShift + "-Hours Limit");
                            }
                        } else if (newDutyStatus.equals("D")) {
                            violation = new Violation(statusEvent.getHosDriverId(),
                                    statusEvent.getTimestamp(), statusEvent.getTimestamp(),
                                    violationsCodeOnDutyShift,
                                    hoursOnDutyShift + "-Hours Limit");
                        }
                        if (violation != null) {
                            drvAcum.setVioOnShift(1);
                            violations.add(violation);
                        }
                    }
                }

                // driver accumulator: (OnD/CYCLE HOURS)
                violation = null;
                int hoursOnDutyCycle =
                        EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), ruleException);
                int violationsCodeOnDutyCycle =
                        EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                // Same rule again, applied to the on-duty hours of the cycle, with its own label
                // text.
                if (violationsCodeOnDutyCycle > 0 && hoursOnDutyCycle > 0 && drvAcum.getVioOnCycle() == 0) {
                    if (drvAcum.getOnCycleAcum() > hoursOnDutyCycle) {
                        if (lastDutyStatus.equals("D")) {
                            long offTimestamp = (long) (statusEvent.getTimestamp() -
                                    (drvAcum.getOnCycleAcum() - hoursOnDutyCycle) * 3600);
                            if (offTimestamp > lastChange.getTimestamp() &&
                                    offTimestamp <= statusEvent.getTimestamp()) {
                                violation =
                                        new Violation(statusEvent.getHosDriverId(),
                                                lastChange.getTimestamp(), offTimestamp,
                                                violationsCodeOnDutyCycle,
                                                hoursOnDutyCycle + " Hours On-Duty Limit");
                            }
                        } else if (newDutyStatus.equals("D")) {
                            violation =
                                    new Violation(statusEvent.getHosDriverId(),
                                            statusEvent.getTimestamp(), statusEvent.getTimestamp(),
                                            violationsCodeOnDutyCycle,
                                            hoursOnDutyCycle + " Hours On-Duty Limit");
                        }
                        if (violation != null) {
                            drvAcum.setVioOnCycle(1);
                            violations.add(violation);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.CreateLogFile(TAG + ".CheckViolations: " + e.getMessage());
            }
        }
    }
    /**
     * Returns the event that ends an older sleeper period which, together with newEvent's
     * duration, reaches 8 hours. An event's durationTime is the time since the previous event. So
     * when the walk meets an SB event, lastEvent (the next event in time) holds the length of that
     * sleeper period. The search runs newest first and returns the first match, or null if none
     * qualifies.
     */
    private static Event findCloserEventToSplit(long shiftStartTimestamp, long sbSplitTimestamp, Event newEvent) {

        List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), shiftStartTimestamp, sbSplitTimestamp);

        // events will be ordered by acending timestamp
        // it will be easier to work from the last change backwards
        java.util.Collections.reverse(events);
        Event lastEvent = null;
        for (Event event : events) {
            String newStatus = event.getNewDriverStatus();
            if ("SB".equals(newStatus)) {
                if (lastEvent != null) {
                    // if the last event seen plus the current sb is at least 8 hours
                    if ((lastEvent.getDurationTime() + newEvent.getDurationTime()) >= 8) {
                        return lastEvent;
                    }
                }
            }
            // update the last event change seen
            lastEvent = event;
        }
        return null;
    }

    /**
     * Sums the hours spent in ON, D, YM or PS from startTimestamp onward. Returns 0 when
     * startTimestamp is not positive, or when a non-zero end is not after it. Each stored event
     * closes the interval begun by the event before it, so the time after the last stored event is
     * not counted.
     */
    public static double getOnDutyCycle(int hosDriverId, long startTimestamp, long endTimestamp) {
        double cycleHourAcum = 0;
        if(startTimestamp > 0 && (endTimestamp == 0 || startTimestamp < endTimestamp)) {
            try {
            List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp);
            Event prevEvent = null;
             for(Event event: events) {
                    // An event exactly at startTimestamp closes no interval inside the range, but
                    // it still becomes prevEvent for the next one.
                    if(event.getTimestamp() > startTimestamp){
                        if(prevEvent == null) {
                            // For the first event in range, its predecessor is looked up so that a
                            // status already running at startTimestamp is included.
                            prevEvent = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                        }
                        if(prevEvent == null) {
                            // With no earlier event, the predecessor is treated as off duty, so
                            // nothing is added for that interval.
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");
                        }
                        String newStatus = EventBL.GetNewDutyStatus(prevEvent);
                         if ("ON".equals(newStatus) || "D".equals(newStatus) ||
                                "YM".equals(newStatus) ||	"PS".equals(newStatus)) {

                            if(prevEvent.getTimestamp() >= startTimestamp) {
                                cycleHourAcum += (event.getTimestamp() - prevEvent.getTimestamp()) / 3600D;
                            }
                            else if(prevEvent.getTimestamp() < startTimestamp) {
                                cycleHourAcum += (event.getTimestamp() - startTimestamp)/ 3600D;
                            }
                        }
                     }
                    prevEvent = event;
                }
            } catch (Exception ex) {
            }
        }
        return cycleHourAcum;
    }

    /**
     * The on-duty and driving totals stored on the sleeper-ending event are subtracted from the
     * shift and cycle totals. Only hours after that point remain, for example an on-shift total of
     * 12 with an event onAcum of 5 leaves 7. The shift start then moves to that event.
     */
    private static void moveDCP(DriverAcum driverAcum, Event sbEvent) {
        // start the shift at the sleeper event and move its accumulated hours accordingly
        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - sbEvent.getOnAcum());
        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - sbEvent.getOnAcum());
        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
        driverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
    }

}
