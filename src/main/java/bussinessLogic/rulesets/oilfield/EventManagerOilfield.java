/*
 * Tracks a driver's hours-of-service totals under a rule set as duty-status events arrive, and
 * raises violations when limits are crossed. UpdateValuesForDutyStatusChange is the main path. It
 * loads or creates the driver's DriverAcum and measures how long the previous status lasted. It
 * adds that time to the event's own totals and to the shared DriverAcum, according to what the
 * previous status was. It then applies shift and cycle resets, split-break pairing and 30-minute
 * break tracking, checks violations, and saves the event, the violations and the acum.
 * ActivatePersonalUse runs the same violation checks only as a probe and restores the flags they
 * set. Timestamps are epoch seconds and accumulated amounts are hours.
 */
package bussinessLogic.rulesets.oilfield;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

/**
 * Holds only static methods. All state lives in the Event, Driver and DriverAcum objects passed
 * in, and is saved through EventBL, DriverBL, DriverAcumBL and ViolationBL.
 */
public class EventManagerOilfield {

    /**
     * Prefix for every log line written by this class, so a logged failure names the method that
     * caught it.
     */
    private static final String TAG = EventManagerOilfield.class.getSimpleName();

    /**
     * Check whether Personal Use can be activated, that is, no violation would be raised.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event newEvent) {
        // Stays false when there is no driver, when personal use is 0 on the driver, when a check
        // finds a violation, or when an exception is caught.
        boolean result = false;
        try {
            // A personal-use value of 0 on the driver means the request is refused without running
            // any check.
            if (driver != null && driver.getPersonalUse() != 0) {
                if (driverAcum != null && newEvent != null) {
                    List<Violation> violationList = new ArrayList<>();
                    // The event just before newEvent's timestamp supplies the start of the
                    // interval being judged. If it is null, both check methods skip their work
                    // because of their null guards, the list stays empty, and the method returns
                    // true.
                    Event lastEvent =
                            EventBL.GetBefore(driver.getHosDriverId(), newEvent.getTimestamp());
                    // The flags are copied before checking because both check methods set a
                    // violation flag to 1 when they raise one. Restoring the copy keeps a probe
                    // from leaving the driver marked as already in violation.
                    int[] violationFlags = EventManagerUtil.getViolationFlags(driverAcum);
                    // Starting to drive is judged by the totals as they stand now. Ending a
                    // driving period is judged by when, inside that period, a limit was passed.
                    boolean newStatusDriving = "D".equals(EventBL.GetNewDutyStatus(newEvent));
                    if (newStatusDriving) {
                        CheckViolationsForNewStatusDriving(newEvent, lastEvent, driverAcum, driver,
                                violationList);
                    } else {
                        // Only a driving interval that ends at newEvent can add driving time, so
                        // no other previous status is checked.
                        if ("D".equals(EventBL.GetNewDutyStatus(lastEvent))) {
                            CheckViolationsForOldStatusDriving(newEvent, lastEvent, driverAcum, driver,
                                    violationList);
                        }
                    }
                    // The flags are restored only when some check set one. The old-status check
                    // has already saved the acum with the flags raised, so it is saved again to
                    // undo that. The new-status check never saves, so restoring in memory is
                    // enough.
                    if (violationList.size() > 0) {
                        EventManagerUtil.setViolationFlags(driverAcum, violationFlags);
                        if (!newStatusDriving) {
                            DriverAcumBL.UpdateDriverAcum(driverAcum);
                        }
                    }
                    // No violation means personal use can start.
                    if (violationList.size() == 0) {
                        return true;
                    }
                }else{
                    // A missing acum or a missing event allows personal use without any check.
                    return true;
                }
            }
        }catch (Exception e){
            // An exception falls through and returns false, which refuses personal use.
            Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + e.getMessage());
        }
        return result;
    }

    /**
     * Judges the moment driving starts at newEvent, using totals that already include everything
     * up to that moment. Each violation starts and ends at newEvent's timestamp. A violation is
     * raised only while its flag is 0, and raising it sets the flag, so it cannot repeat until
     * UpdateDriverAcum clears the flags on a reset. The acum is changed in memory only; callers
     * save it.
     */
    private static void CheckViolationsForNewStatusDriving(Event newEvent, Event lastEvent,
                                                           DriverAcum driverAcum, Driver driver,
                                                           List<Violation> violationList) {
        if (newEvent != null && lastEvent != null && driverAcum != null && driver != null
                && violationList != null) {
            try {
                // Hours since the last qualifying break. For example, newEvent 36000 s after the
                // last break gives 10.0.
                double hoursWithNoBreak =
                        (newEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
                // Eight or more hours without a break raises code 4, but only if no break
                // violation is already flagged.
                if (driverAcum.getVioBreak() == 0 && hoursWithNoBreak >= 8) {
                    Violation vioBreak = new Violation(newEvent.getHosDriverId(),
                            newEvent.getTimestamp(), newEvent.getTimestamp(), 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violationList.add(vioBreak);
                }
                // Limits come from the driver's rule set. The adverse-conditions value 1 on the
                // driver is passed as true.
                int onCycleHoursLimit = EventManagerUtil
                        .getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int onShiftHoursLimit = EventManagerUtil
                        .getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                                driver.getAdverseConditions() == 1);
                int drivingHoursLimit = EventManagerUtil
                        .getDrivingShiftHoursAmount(driver.getRuleSet(), 0,
                                driver.getAdverseConditions() == 1);
                int violationCode =
                        EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // A code or limit of 0 or less means the rule set has no such rule. The test is >=
                // because starting to drive when the total already equals the limit goes past it.
                if (violationCode > 0 && drivingHoursLimit > 0
                        && driverAcum.getDrvShiftAcum() >= drivingHoursLimit
                        && driverAcum.getVioDrvShift() == 0) {
                    Violation vioDriving =
                            new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(),
                                    newEvent.getTimestamp(), violationCode,
                                    String.valueOf(drivingHoursLimit) + "-Hours Limit");
                    driverAcum.setVioDrvShift(1);
                    violationList.add(vioDriving);
                }
                // Same pattern for the on-duty shift total, using its own code and flag.
                violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (violationCode > 0 && onShiftHoursLimit > 0 && driverAcum.getOnShiftAcum() >= onShiftHoursLimit
                        && driverAcum.getVioOnShift() == 0) {
                    Violation vioOnShift =
                            new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(),
                                    newEvent.getTimestamp(), violationCode,
                                    String.valueOf(onShiftHoursLimit) + "-Hours Limit");
                    driverAcum.setVioOnShift(1);
                    violationList.add(vioOnShift);
                }
                // Same pattern for the on-duty cycle total.
                violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (violationCode > 0 && onCycleHoursLimit > 0 && driverAcum.getVioOnCycle() == 0
                        && driverAcum.getOnCycleAcum() >= onCycleHoursLimit) {
                    Violation vioOnCycle =
                            new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(),
                                    newEvent.getTimestamp(), violationCode,
                                    String.valueOf(onCycleHoursLimit) + "-Hours Limit");
                    driverAcum.setVioOnCycle(1);
                    violationList.add(vioOnCycle);
                }
            }catch (Exception e){
                // A failure part way through leaves any violations added so far in the list, with
                // their flags already set.
                Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + e.getMessage());
            }
        }
    }

    /**
     * Judges a driving interval from oldEvent to newEvent that has just ended. The caller is
     * expected to have added that interval to the acum already. Each crossing moment is then found
     * by working back from newEvent by the excess over the limit. Every violation starts at
     * oldEvent's timestamp and ends at its crossing moment. The acum is saved only when something
     * is raised.
     */
    private static void CheckViolationsForOldStatusDriving(Event newEvent, Event oldEvent,
                                                           DriverAcum driverAcum, Driver driver,
                                                           List<Violation> violationList) {
        if (newEvent != null && oldEvent != null && driverAcum != null && driver != null
                && violationList != null) {
            try {
                // Wall-clock now in seconds. A crossing moment later than now is not reported.
                long nowTimestamp = System.currentTimeMillis() / 1000;
                boolean newViolation = false;
                // Raises a break violation only if more than 8 hours passed without a break, no
                // break flag is set, and the 8-hour mark (last break + 28800 s) falls strictly
                // inside the interval. For example, last break 0, oldEvent 25000 and newEvent
                // 30000 give a violation ending at 28800.
                if ((newEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0 > 8
                        && driverAcum.getVioBreak() == 0 && driverAcum.getLastBreakTimestamp() + 28800
                        > oldEvent.getTimestamp() && driverAcum.getLastBreakTimestamp() + 28800
                        < newEvent.getTimestamp()) {
                    Violation vioBreak =
                            new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(),
                                    driverAcum.getLastBreakTimestamp() + 28800, 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violationList.add(vioBreak);
                    newViolation = true;
                }
                int onCycleHoursLimit = EventManagerUtil
                        .getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                // On this path, adverse conditions come from newEvent's own value through
                // isAdverseConditionEnable. The new-status path uses the driver's flag instead.
                int onShiftHoursLimit = EventManagerUtil
                        .getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                                EventManagerUtil
                                        .isAdverseConditionEnable(driver.getRuleSet(),
                                                newEvent.getAdverseConditions()));
                int drivingHoursLimit = EventManagerUtil
                        .getDrivingShiftHoursAmount(driver.getRuleSet(),
                                0, EventManagerUtil
                                        .isAdverseConditionEnable(driver.getRuleSet(),
                                                newEvent.getAdverseConditions()));
                int violationCode =
                        EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                if (violationCode > 0 && drivingHoursLimit > 0
                        && driverAcum.getVioDrvShift() == 0) {
                    // The test is > rather than >=. Ending exactly at the limit is not a
                    // violation, because the driving stopped there.
                    if (driverAcum.getDrvShiftAcum() > drivingHoursLimit) {
                        // Moment at which the accumulated driving passed the limit
                        long timestamp = (long) (newEvent.getTimestamp()
                                - (driverAcum.getDrvShiftAcum() - drivingHoursLimit) * 3600d);
                        // For example, a limit of 13, a total of 14.5 and newEvent at T give a
                        // crossing at T − 5400. That is reported only if it is not later than now.
                        if (timestamp <= nowTimestamp) {
                            Violation vioDriving =
                                    new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(),
                                            timestamp, violationCode,
                                            String.valueOf(drivingHoursLimit) + "-Hours Limit");
                            driverAcum.setVioDrvShift(1);
                            violationList.add(vioDriving);
                            newViolation = true;
                        }
                    }
                }
                violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (violationCode > 0 && onShiftHoursLimit > 0 && driverAcum.getVioOnShift() == 0) {
                    if (driverAcum.getOnShiftAcum() > onShiftHoursLimit) {
                        // Here the excess hours are cast to long seconds before the subtraction.
                        // The driving and cycle cases cast the whole result instead.
                        long timestamp = newEvent.getTimestamp() - (long) ((driverAcum.getOnShiftAcum()
                                - onShiftHoursLimit) * 3600d);
                        // The shift crossing must also lie inside [oldEvent, newEvent]. A shift
                        // limit already passed before this driving began is not reported on this
                        // path.
                        if (timestamp >= oldEvent.getTimestamp()
                                && timestamp <= newEvent.getTimestamp() && timestamp <= nowTimestamp) {
                            Violation vioOnShift =
                                    new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(),
                                            timestamp, violationCode,
                                            String.valueOf(onShiftHoursLimit) + "-Hours Limit");
                            driverAcum.setVioOnShift(1);
                            violationList.add(vioOnShift);
                            newViolation = true;
                        }
                    }
                }
                violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (violationCode > 0 && onCycleHoursLimit > 0 && driverAcum.getVioOnCycle() == 0) {
                    if (driverAcum.getOnCycleAcum() > onCycleHoursLimit) {
                        // Same back-calculation as the driving case. The message text reads "
                        // Hours On-Duty Limit" instead of "-Hours Limit".
                        long timestamp = (long) (newEvent.getTimestamp()
                                - (driverAcum.getOnCycleAcum() - onCycleHoursLimit) * 3600d);
                        if (timestamp <= nowTimestamp) {
                            Violation vioOnCycle =
                                    new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(),
                                            timestamp, violationCode,
                                            String.valueOf(onCycleHoursLimit) + " Hours On-Duty Limit");
                            driverAcum.setVioOnCycle(1);
                            violationList.add(vioOnCycle);
                            newViolation = true;
                        }
                    }
                }
                // The acum is saved once for all violations raised here. ActivatePersonalUse
                // relies on this when it restores and saves the flags again.
                if (newViolation) {
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }catch (Exception e){
                Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + e.getMessage());
            }
        }
    }

    /**
     * Starts a new cycle. Shift and cycle totals go to 0, the shift start and last break move to
     * newEvent, the cycle start comes from GetStartingCycleTimestamp, and every violation and
     * split field is cleared. Requires both events to be non-null; otherwise the exception is
     * logged and nothing further changes.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event newEvent, Event oldEvent) {
        try {
            UpdateDriverAcum(driverAcum, 0, 0, newEvent.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), newEvent.getTimestamp());
            // Saved straight away because the caller goes on to change newEvent and may later save
            // the acum again with further changes.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            // A non-zero reset type on the previous event is cleared: UpdateAcum rewrites it with
            // its own values and reset type 0, it is saved, and it is queued for transfer.
            // UpdateAcum also copies its offDuty into offAcum.
            if (oldEvent.getResetType() != 0) {
                UpdateAcum(oldEvent, oldEvent.getOnAcum(), oldEvent.getdAcum(), 0,
                        oldEvent.getOffDuty(), oldEvent.getOnDuty(), oldEvent.getOnDuty24H());
                EventBL.UpdateEvent(oldEvent);
                EventBL.AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EVENT.ordinal(),
                        null);
            }
            // Clears adverse conditions only in memory. UpdateValuesForDutyStatusChange saves the
            // driver afterwards.
            if (driver != null && driver.getAdverseConditions() == 1) {
                driver.setAdverseConditions(0);
            }
        }catch (Exception e){
            Utils.CreateLogFile(TAG + ".CycleReset: " + e.getMessage());
        }
    }


    /**
     * Returns the hours of the status interval that come after a daily boundary falling inside it.
     * The boundary takes its time of day from ruleSetStartTimestamp. If no boundary lies inside,
     * the result is 0. For example, a start at 22:00, an end at 02:00 the next day and a boundary
     * time of 00:00 give midnight as the boundary and 2.0 hours. Every caller in this class passes
     * 0 for restartDifference.
     */
    private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp,
                                                    long ruleSetStartTimestamp,
                                                    double restartDifference) {
        double onDuty24H = 0;
        try {
            long startHuDayTimestamp =
                    GetStartDayInsideStatus(ruleSetStartTimestamp, startTimestamp, endTimestamp);
            if (startHuDayTimestamp > 0) {
                // restartDifference is in hours. A positive value moves the counted start later; a
                // negative value moves the counted end earlier.
                if (restartDifference != 0) {
                    if (restartDifference > 0) {
                        // With a positive value, only time after both the boundary and the shifted
                        // start counts. Whichever is later becomes the start of the count.
                        double restartTimestamp = startTimestamp + restartDifference * 3600;
                        if (startHuDayTimestamp < restartTimestamp) {
                            onDuty24H = (endTimestamp - restartTimestamp) / 3600.0;
                        } else {
                            onDuty24H = (endTimestamp - startHuDayTimestamp) / 3600.0;
                        }
                    } else {
                        // With a negative value, the end is pulled back. If the boundary is not
                        // before the new end, the result stays 0.
                        if (startHuDayTimestamp < endTimestamp + restartDifference * 3600) {
                            onDuty24H = (endTimestamp + restartDifference * 3600
                                    - startHuDayTimestamp) / 3600.0;
                        }
                    }
                } else {
                    onDuty24H = (endTimestamp - startHuDayTimestamp) / 3600.0;
                }
            }
        }catch (Exception e){
            Utils.CreateLogFile("Utils.GetOnDuty24HBetweenStatus: " + e.getMessage());
        }
        return onDuty24H;
    }

    /***
     * Get the day timestamp that is between the status times
     * @param huDayTimestamp The timestamp to get the hours by day
     * @param statusStarts Status start timestamp
     * @param statusEnds   Status end timestamp
     * @return The day timestamp that is between the statuses or 0 if there isn't match.
     */
    public static long GetStartDayInsideStatus(long huDayTimestamp, long statusStarts,
                                               long statusEnds) {
        long result = 0;
        try {
            // Inputs are epoch seconds and Date needs milliseconds. Calendar.getInstance() uses
            // the device's default time zone, so boundaries follow local clock time.
            Date huDate = new Date(huDayTimestamp * 1000);
            Calendar huDateCalendar = Calendar.getInstance();
            huDateCalendar.setTime(huDate);
            Date statusStartDate = new Date(statusStarts * 1000);
            Calendar statusStartsCalendar = Calendar.getInstance();
            statusStartsCalendar.setTime(statusStartDate);
            // Puts the boundary's time of day onto the calendar day on which the status starts.
            statusStartsCalendar.set(Calendar.HOUR_OF_DAY, huDateCalendar.get(Calendar.HOUR_OF_DAY));
            statusStartsCalendar.set(Calendar.MINUTE, huDateCalendar.get(Calendar.MINUTE));
            statusStartsCalendar.set(Calendar.SECOND, huDateCalendar.get(Calendar.SECOND));
            Date statusEndDate = new Date(statusEnds * 1000);
            Calendar statusEndsCalendar = Calendar.getInstance();
            statusEndsCalendar.setTime(statusEndDate);
            // Puts the same time of day onto the calendar day on which the status ends.
            statusEndsCalendar.set(Calendar.HOUR_OF_DAY, huDateCalendar.get(Calendar.HOUR_OF_DAY));
            statusEndsCalendar.set(Calendar.MINUTE, huDateCalendar.get(Calendar.MINUTE));
            statusEndsCalendar.set(Calendar.SECOND, huDateCalendar.get(Calendar.SECOND));
            // Both comparisons are strict, so a boundary exactly at the start or the end does not
            // count. Only the start-day candidate and then the end-day candidate are tried. For
            // 22:00 to 02:00 with a 00:00 boundary, the start-day midnight is before the start, so
            // the end-day midnight is returned.
            if (statusStartDate.before(statusStartsCalendar.getTime())
                    && statusEndDate.after(statusStartsCalendar.getTime())) {
                result = statusStartsCalendar.getTimeInMillis();
            } else if (statusStartDate.before(statusEndsCalendar.getTime())
                    && statusEndDate.after(statusEndsCalendar.getTime())) {
                result = statusEndsCalendar.getTimeInMillis();
            }
            // Converts back to seconds; a result of 0 (no match) stays 0.
            result = result / 1000;
        }catch (Exception e){
            Utils.CreateLogFile(TAG + ".GetStartDayInsideStatus: " + e.getMessage());
        }
        return result;
    }

    /**
     * Starts a new shift when the event's consecutive off-duty hours reach the rule set's
     * shift-reset amount. The cycle total and cycle start are kept. The shift-level totals,
     * violation flags and last break start over from newEvent.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event newEvent, Event oldEvent, Driver driver) {
        try {
            // Nothing happens below the threshold. Callers then read the event's reset type to see
            // whether a reset happened.
            if (newEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Only the newest event in an unbroken off period keeps reset type 1. The previous
                // event's mark is cleared, saved and sent again.
                if (oldEvent.getResetType() == 1) {
                    oldEvent.setResetType(0);
                    EventBL.UpdateEvent(oldEvent);
                    EventBL.AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                long startTimestamp = newEvent.getTimestamp();
                double onAcum = 0;
                // Both values are positive only after the PS split split-off, where part of the
                // interval stayed on duty. The shift start is then set back by that on-duty time,
                // which carries into the new shift. For example, onDuty 1.5 at T gives a start at
                // T − 5400 and an on-shift total of 1.5.
                if (newEvent.getOffDuty() > 0 && newEvent.getOnDuty() > 0) {
                    startTimestamp = (long) (newEvent.getTimestamp() - (newEvent.getOnDuty() * 3600));
                    onAcum = newEvent.getOnDuty();
                }
                UpdateDriverAcum(driverAcum, onAcum, driverAcum.getOnCycleAcum(), startTimestamp,
                        driverAcum.getCycleStartTimestamp(), newEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                // Reset type 1 marks a shift reset. It tells callers to skip the normal per-event
                // accumulation.
                newEvent.setResetType(1);
                // Clears adverse conditions in memory; the driver is saved later by the caller.
                if (driver.getAdverseConditions() == 1) {
                    driver.setAdverseConditions(0);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".ShiftReset: " + e.getMessage());
        }
    }

    /**
     * Writes a set of totals onto an event. The offDuty argument goes into both offAcum and
     * offDuty. In this class, reset type 1 is set by ShiftReset and 2 is passed right after
     * CycleReset.
     */
    private static void UpdateAcum(Event newEvent, double onAcum, double dAcum, int resetType,
                                   double offDuty, double onDuty, double onDuty24H) {
        try {
            newEvent.setOnAcum(onAcum);
            newEvent.setdAcum(dAcum);
            newEvent.setResetType(resetType);
            newEvent.setOffAcum(offDuty);
            newEvent.setOffDuty(offDuty);
            newEvent.setOnDuty(onDuty);
            newEvent.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateAcum: " + e.getMessage());
        }
    }

    /**
     * Shared reset of shift-level state. The driving total, all violation flags, the 8-hour
     * sleeper value and the split fields go to 0. The caller supplies the on-shift and cycle
     * totals and the three timestamps. Nothing is saved here, so every caller saves the acum
     * afterwards.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onShiftAcum,
                                         double onCycleAcum, long shiftTimestamp,
                                         long cycleTimestamp, long breakTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShiftAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftTimestamp);
            driverAcum.setCycleStartTimestamp(cycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(0);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(0);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(breakTimestamp);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + e.getMessage());
        }
    }

    /**
     * Update the accumulated values for a duty status change and save the new event.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event newEvent, Event lastEvent,
                                                             Driver driver, List<Violation> violationList, int transferMotive,
                                                             EventInformation eventInformation) {
        // A null list is replaced so violations found here are still saved below.
        if (violationList == null) {
            violationList = new ArrayList<Violation>();
        }
        DriverAcum driverAcum = null;
        try{
            // The event's totals start at zero, and the branch for the previous status fills them
            // in. An event's values describe the status interval that ends at it.
            newEvent.setResetType(0);
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);
            // There is one acum per driver, keyed by the HOS driver id.
            driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());
            if (lastEvent == null) {
                // If the caller gives no previous event, the driver's last active duty-status
                // change is looked up.
                lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(newEvent.getHosDriverId());
            }
            // The first event for a driver creates a zeroed acum whose timestamps all point at
            // newEvent. It is added right away.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, newEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), 0,
                        0, 0, 0, 0.0, newEvent.getTimestamp(),
                        0, newEvent.getTimestamp(), 0,
                        newEvent.getTimestamp(), 0, newEvent.getTimestamp(),
                        0.0, 0.0, 0.0, 0.0, 0,
                        0.0, 0, newEvent.getTimestamp(), newEvent.getTimestamp(),
                        0, 0, 0, 0,
                        0, 0, 0.0, 0, 0.0, 0L);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else {
                // An existing acum with no previous event is reset as if starting fresh, with zero
                // totals and a recalculated cycle start.
                if (lastEvent == null) {
                    UpdateDriverAcum(driverAcum, 0, 0, newEvent.getTimestamp(),
                            EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()),
                            newEvent.getTimestamp());
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }
            // Without a previous event there is no interval to measure, so only saving happens
            // below.
            if (lastEvent != null) {
                String oldDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                String newDutyStatus = EventBL.GetNewDutyStatus(newEvent);
                // Length in hours of the status that ends at newEvent; for example, 5400 s gives
                // 1.5. It is stored on the event, so later calls can read it from their previous
                // event.
                double duration = (newEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;
                newEvent.setDurationTime(duration);
                // The previous status decides how the interval counts: on duty, driving, PS
                // handling, off-type or sleeper. Any other status adds nothing.
                switch (oldDutyStatus) {
                    case "ON":
                    case "YM":
                        // On-duty time ends any unbroken off period, so the consecutive off-duty
                        // hours drop to 0. The on-duty total grows and the driving total is
                        // carried over unchanged.
                        double on24HAmount =
                                GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(),
                                        driverAcum.getCycleStartTimestamp(), 0);
                        newEvent.setOffAcumUSA(0);
                        UpdateAcum(newEvent, lastEvent.getOnAcum() + duration, lastEvent.getdAcum(), 0, 0,
                                duration, on24HAmount);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                        // adjustCycle rebuilds the cycle total from stored events and overwrites
                        // it. The duration must therefore be added after that call, not before.
                        // newEvent is only added at the end of this method, so the stored events
                        // cannot include this interval.
                        driverAcum = adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        break;
                    case "D":
                        on24HAmount =
                                GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(),
                                        driverAcum.getCycleStartTimestamp(), 0);
                        newEvent.setOffAcumUSA(0);
                        // Driving adds the duration to the event's on-duty and driving totals, and
                        // to both shift totals in the acum.
                        UpdateAcum(newEvent, lastEvent.getOnAcum() + duration, lastEvent.getdAcum() + duration, 0, 0,
                                duration, on24HAmount);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + duration);
                        driverAcum = adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        /***************** Violations ****************/
                        CheckViolationsForOldStatusDriving(newEvent, lastEvent, driverAcum, driver, violationList);
                        break;
                    case "PS":
                        // lastEvent's stored duration is the length of the status before PS.
                        // Together with the check below, this covers a PS that follows a sleeper
                        // period of 8 hours or more.
                        if (lastEvent.getDurationTime() >= 8) {
                            Event previousEvent =
                                    EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                            if (EventBL.GetNewDutyStatus(previousEvent).equals("SB")) {
                                // Part of the time, up to 2 hours, counts as off duty
                                double offDiff = 2.0 - previousEvent.getRightOffDuty() > duration ? duration
                                        : 2.0 - previousEvent.getRightOffDuty();
                                double adjustedOnDuty = duration - offDiff;
                                newEvent.setOnDuty(adjustedOnDuty);
                                newEvent.setOnAcum(adjustedOnDuty);
                                newEvent.setOffAcum(offDiff);
                                newEvent.setOffDuty(offDiff);
                                // If the whole interval became off duty, the off period continues
                                // from lastEvent. Otherwise it is broken.
                                if (adjustedOnDuty == 0) {
                                    newEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + offDiff);
                                } else {
                                    newEvent.setOffAcumUSA(0);
                                }
                                driverAcum = adjustCycle(driverAcum, driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + adjustedOnDuty);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + adjustedOnDuty);
                            } else {
                                on24HAmount =
                                        GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(),
                                                driverAcum.getCycleStartTimestamp(), 0);
                                UpdateAcum(newEvent, lastEvent.getOnAcum() + duration, lastEvent.getdAcum(), 0, 0,
                                        duration, on24HAmount);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                driverAcum = adjustCycle(driverAcum, driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                            }
                        } else {
                            on24HAmount =
                                    GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(),
                                            driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(newEvent, lastEvent.getOnAcum() + duration, lastEvent.getdAcum(), 0, 0,
                                    duration, on24HAmount);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                            driverAcum = adjustCycle(driverAcum, driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        }
                        // After the PS interval is counted, a cycle reset is checked first. If it
                        // does not apply, ShiftReset decides whether the shift starts over.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(),
                                driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, lastEvent);
                            // After a cycle reset, the event records the whole interval as off
                            // duty, zero on-duty and driving totals, and reset type 2.
                            UpdateAcum(newEvent, 0, 0, 2, duration, 0, 0);
                            break;
                        }
                        ShiftReset(driverAcum, newEvent, lastEvent, driver);
                        break;
                    // These statuses count as off duty, so the consecutive off-duty hours grow by
                    // the interval.
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        newEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + duration);
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(),
                                driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, lastEvent);
                            UpdateAcum(newEvent, 0, 0, 2, duration, 0, 0);
                            break;
                        } else {
                            // The cycle start is kept current, but no time is added to the cycle,
                            // since this interval was off duty.
                            driverAcum = adjustCycle(driverAcum, driver);
                            newEvent.setOffAcum(duration);
                            newEvent.setOffDuty(duration);
                            // If ShiftReset set reset type 1, the branch below is skipped. The
                            // event's on-duty and driving totals then stay at the zero set at the
                            // start.
                            ShiftReset(driverAcum, newEvent, lastEvent, driver);
                            if (newEvent.getResetType() != 1) {
                                double onAcum = lastEvent.getOnAcum();
                                double dAcum = lastEvent.getdAcum();
                                // Thirty minutes of unbroken off duty counts as a break, so the
                                // break clock restarts and its flag clears.
                                if (newEvent.getOffAcumUSA() >= 0.5) {
                                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                                    driverAcum.setVioBreak(0);
                                }
                                // Only OFF is tried for a split. Otherwise OFF time, unlike PU and
                                // ON-WT time, is added to the on-duty and on-shift totals.
                                if ("OFF".equals(oldDutyStatus)) {
                                    if (newEvent.getOffAcumUSA() >= 2) {
                                        // Two or more off-duty hours may pair with an earlier
                                        // break in this shift. If they do, the shift restarts at
                                        // the event that ended that break, and the totals up to
                                        // that event are taken off both the acum and the event.
                                        Event splitEvent = checkEventForSplit(newEvent, lastEvent, driverAcum, duration);
                                        if (splitEvent != null) {
                                            driverAcum
                                                    .setShiftStartTimestamp(splitEvent.getTimestamp());
                                            driverAcum.setOnShiftAcum(
                                                    driverAcum.getOnShiftAcum() - splitEvent.getOnAcum());
                                            driverAcum
                                                    .setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                                            onAcum -= splitEvent.getOnAcum();
                                            dAcum -= splitEvent.getdAcum();
                                        } else {
                                            onAcum += duration;
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                        }
                                    } else{
                                        onAcum += duration;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                    }
                                }
                                // Records the interval as off duty with no on-duty time, keeping
                                // the on-duty and driving totals worked out above.
                                UpdateAcum(newEvent, onAcum, dAcum, 0, duration, 0, 0);
                            }
                        }
                        break;
                    case "SB":
                        // A sleeper period of 8 hours or more that follows a PS with on-duty time
                        // gives up to 2 hours of that PS on-duty back as off duty. For example,
                        // on-duty 3 gives 2 moved and 1 left, with 2 off hours. On-duty 1.5 moves
                        // all of it, and the off hours continue from the event before.
                        if (duration >= 8) {
                            Event splitEvent =
                                    EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                            if (EventBL.GetNewDutyStatus(splitEvent)
                                    .equals("PS")
                                    && lastEvent.getOnDuty() > 0) {
                                double notDrivingDiff =
                                        lastEvent.getOnDuty() > 2.0 ? 2.0
                                                : lastEvent.getOnDuty();
                                double adjustedOnDuty = lastEvent.getOnDuty() - notDrivingDiff;
                                lastEvent.setOnDuty(adjustedOnDuty);
                                lastEvent.setOnAcum(0);
                                lastEvent.setRightOffDuty(notDrivingDiff);
                                if (adjustedOnDuty == 0) {
                                    lastEvent.setOffAcumUSA(
                                            splitEvent.getOffAcumUSA() + lastEvent.getDurationTime());
                                } else {
                                    lastEvent.setOffAcumUSA(notDrivingDiff);
                                }
                                // lastEvent has just been rewritten, so it is saved and queued for
                                // transfer again.
                                EventBL.UpdateEvent(lastEvent);
                                EventBL.AddEventToTransfer(lastEvent,
                                        Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                // The moved hours come off the cycle total only when they do not
                                // push it below zero.
                                if (notDrivingDiff <= driverAcum.getOnCycleAcum()) {
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - notDrivingDiff);
                                }
                            }
                        }
                        // Must follow the PS rewrite, because it builds on lastEvent's possibly
                        // updated consecutive off-duty hours.
                        newEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + duration);
                        newEvent.setOffAcum(duration);
                        newEvent.setOffDuty(duration);
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(),
                                driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, lastEvent);
                            UpdateAcum(newEvent, 0, 0, 2, duration, 0, 0);
                            break;
                        } else {
                            driverAcum = adjustCycle(driverAcum, driver);
                            ShiftReset(driverAcum, newEvent, lastEvent, driver);
                            if (newEvent.getResetType() != 1) {
                                double onAcum = lastEvent.getOnAcum();
                                double dAcum = lastEvent.getdAcum();
                                if (newEvent.getOffAcumUSA() >= 0.5) {
                                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                                    driverAcum.setVioBreak(0);
                                }
                                // A sleeper period of 2 hours or more is tried for a split, the
                                // same way as OFF. Shorter ones add their time to the on-duty and
                                // on-shift totals.
                                if (duration >= 2) {
                                    Event splitEvent = checkEventForSplit(newEvent, lastEvent, driverAcum, duration);
                                    if (splitEvent != null) {
                                        driverAcum
                                                .setShiftStartTimestamp(splitEvent.getTimestamp());
                                        driverAcum.setOnShiftAcum(
                                                driverAcum.getOnShiftAcum() - splitEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(
                                                driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                                        onAcum -= splitEvent.getOnAcum();
                                        dAcum -= splitEvent.getdAcum();
                                    } else {
                                        onAcum += duration;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                    }
                                } else {
                                    onAcum += duration;
                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                }
                                UpdateAcum(newEvent, onAcum, dAcum, 0, duration, 0, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Break tracking runs after all totals are updated, so it sees this event's final
                // duration and off-duty hours.
                setLast30BreakTimestamp(newEvent, lastEvent, driverAcum);
                // new status = DRIVING
                if (newDutyStatus.equals("D")) {
                    // If newEvent starts driving, the limits are checked against the totals just
                    // updated.
                    CheckViolationsForNewStatusDriving(newEvent, lastEvent, driverAcum, driver, violationList);
                }
            }
            // Saves the driver because the resets above may have cleared adverse conditions.
            DriverBL.UpdateDriver(driver);
            // The id from adding the event is stored on it before it is queued, so the transfer
            // carries that id.
            newEvent.setHosHeaderId(EventBL.AddEvent(newEvent));
            EventBL.AddEventToTransfer(newEvent, transferMotive, eventInformation);
            // Duplicates are removed before saving. Each saved violation takes its local id before
            // being queued for transfer.
            for (Violation violation : ViolationBL.RemoveTwiceViolations(violationList)) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            // Final save covering the changes made after any earlier save in this call.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        }catch (Exception e){
            // Returns whatever acum state was reached. That is null if the failure happened before
            // the acum was loaded or created.
            Utils.CreateLogFile(TAG + ".UpdateValuesForNewDutyStatusChange: " + e.getMessage());
        }
        return driverAcum;
    }

    /**
     * Moves the cycle start forward to the rule set's day-based start when that is later; it is
     * never moved back. It then rebuilds the cycle total from stored events after the start, with
     * no end limit, and saves the acum. Exceptions are ignored without logging. The same object is
     * returned.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long cycleStart = driverAcum.getCycleStartTimestamp();
                if (daysCycleTimestamp > cycleStart) {
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                } else {
                    daysCycleTimestamp = cycleStart;
                }
                driverAcum.setOnCycleAcum(
                        getOnDutyCycle(driver.getHosDriverId(), daysCycleTimestamp, 0));
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            } catch (Exception e) {
            }
        }
        return driverAcum;
    }

    /**
     * Move the driver cycle start forward when the cycle days allow it and recalculate the cycle
     * On-Duty time.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        // Unlike adjustCycle, this changes and saves the acum only when the day-based start is
        // later than the current cycle start. Otherwise it leaves the totals as they are.
        if (driverAcum != null && driver != null) {
            try {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(
                            getOnDutyCycle(driver.getHosDriverId(), daysCycleTimestamp, 0));
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Check if there is an event inside the current shift that could be a valid SPLIT
     * break.
     *
     * @param newEvent      The new event.
     * @param previousEvent The previous event to the new event.
     * @param driverAcum    Driver's driver acum model.
     * @param currDriving   The duration of the current break.
     * @return The event that follows the matching break, or null if there is none.
     */
    private static Event checkEventForSplit(Event newEvent, Event previousEvent,
                                            DriverAcum driverAcum, double currDriving) {
        try {
            // Events from the shift start up to the previous event are the candidates for an
            // earlier break.
            List<Event> events =
                    EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(),
                            driverAcum.getShiftStartTimestamp(), previousEvent.getTimestamp());
            // Starts one before the end so that each candidate has a following event in the list.
            // It walks backwards and returns the newest match. With fewer than two events, the
            // loop never runs and the result is null.
            for (int i = events.size() - 2; i >= 0; i--) {
                Event event = events.get(i);
                if (EventBL.GetNewDutyStatus(event).equals("SB")
                        || EventBL.GetNewDutyStatus(event).equals("OFF")) {
                    Event nextEvent = events.get(i + 1);
                    double breakDuration =
                            (nextEvent.getTimestamp() - event.getTimestamp()) / 3600.0;
                    // The earlier break must last at least 2 hours and, together with the current
                    // break, add up to at least 10. For example, 8 + 2 qualifies, but 7 + 2.5 =
                    // 9.5 does not.
                    if (breakDuration >= 2 && (breakDuration + currDriving) >= 10) {
                        return nextEvent;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Get the On-Duty time from the events between two timestamps
     *
     * @return The On-duty time
     */
    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        double onDuty = 0;
        // An endTimestamp of 0 means no upper bound. A start of 0 or less, or a start not before
        // the end, returns 0.
        if (startTimestamp > 0 && (endTimestamp == 0 || startTimestamp < endTimestamp)) {
            try {
                List<Event> eventList =
                        EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
                Event oldEvent = null;
                for (Event newEvent : eventList) {
                    // Events at or before the start are only remembered as the opening status for
                    // the next event.
                    if (newEvent.getTimestamp() > startTimestamp) {
                        // If the first event after the start has no earlier event in the list, the
                        // event before it is looked up. If there is none, the time is treated as
                        // OFF, so nothing is counted.
                        if (oldEvent == null) {
                            oldEvent = EventBL.GetBefore(driverId, newEvent.getTimestamp());
                        }
                        if (oldEvent == null) {
                            oldEvent = new Event();
                            oldEvent.setNewDriverStatus("OFF");
                        }
                        String oldDutyStatus = EventBL.GetNewDutyStatus(oldEvent);
                        // Only ON, D and YM intervals count. The time after the last listed event
                        // is never counted.
                        if ("ON".equals(oldDutyStatus)
                                || "D".equals(oldDutyStatus)
                                || "YM".equals(oldDutyStatus)) {
                            if (oldEvent.getTimestamp() >= startTimestamp) {
                                onDuty += ((double) (newEvent.getTimestamp() - oldEvent.getTimestamp())) / 3600;
                            } else {
                                // An interval that began before the start is cut at the start. For
                                // example, a start of 1000, ON at 400 and the next event at 4600
                                // count (4600 − 1000) / 3600 = 1.0 hour.
                                if (oldEvent.getTimestamp() < startTimestamp) {
                                    onDuty += ((double) (newEvent.getTimestamp() - startTimestamp)) / 3600;
                                }
                            }
                        }
                    }
                    // Always moves forward, so events before the start still supply the opening
                    // status.
                    oldEvent = newEvent;
                }
            } catch (Exception e) {
            }
        }
        return onDuty;
    }

    /**
     * Set the last break timestamp
     */
    private static void setLast30BreakTimestamp(Event newEvent, Event oldEvent, DriverAcum driverAcum) {
        // Nothing changes when the last break is already at newEvent.
        if (newEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            return;
        }
        // A previous event of type 1 with code 3 leaves the break clock untouched.
        if (oldEvent.getEventType() == 1
                && oldEvent.getEventCode() == 3) {
            return;
        }
        // A break clock that sits at the previous event moves forward to newEvent, without
        // clearing the break flag.
        if (oldEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
        } else if (newEvent.getDurationTime() >= 0.5
                || newEvent.getOffAcumUSA() >= 0.5) {
            driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
            driverAcum.setVioBreak(0);
        } else {
            // Otherwise, the event returned from within the current shift is used. If at least 30
            // minutes passed from it to newEvent, that also counts as a break.
            Event firstEvent =
                    EventBL.getNextToFirstPreviousDriving(newEvent.getHosDriverId(),
                            driverAcum.getShiftStartTimestamp(), newEvent.getTimestamp());
            if (firstEvent != null) {
                double currentDuration =
                        (newEvent.getTimestamp() - firstEvent.getTimestamp()) / 3600.0;
                if (currentDuration >= 0.5) {
                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                    driverAcum.setVioBreak(0);
                }
            }
        }
    }
}
