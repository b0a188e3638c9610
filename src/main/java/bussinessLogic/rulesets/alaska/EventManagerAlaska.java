/*
 * Keeps a driver's running hours-of-service totals up to date under one rule set each time a duty
 * status change is recorded, and raises violations when limits are passed.
 * UpdateValuesForDutyStatusChange is the entry point: it loads or creates the DriverAcum into a
 * static field that every private helper reads and writes, then branches on the status that just
 * ended. The branches add on-duty or driving time, apply shift or cycle resets, and pair
 * sleeper-berth or off-duty split periods, which can move the shift start and withdraw violations.
 * At the end the event, the new violations and the totals are stored and queued for transfer.
 * ActivatePersonalUse, checkAdjustCycle, getOnDutyCycle and GetStartDayInsideStatus work on their
 * arguments and can be called on their own.
 */
package bussinessLogic.rulesets.alaska;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.responses.ViolationResponse;

import utils.Core;
import utils.Utils;

/**
 * Every member is static, and the working totals live in one static field, so each call of
 * UpdateValuesForDutyStatusChange replaces the totals that all private helpers see.
 */
public class EventManagerAlaska {
    /**
     * Assigned at the start of UpdateValuesForDutyStatusChange, changed in place by the private
     * helpers and saved at its end; ActivatePersonalUse and checkAdjustCycle take a parameter with
     * the same name, which hides this field inside them.
     */
    private static DriverAcum driverAcum;
    private static final String TAG = EventManagerAlaska.class.getSimpleName();

    /**
     * Decides whether personal use may be turned on. The result is false when the driver is null
     * or its personal-use value is 0, and true when the driver has no totals yet. Otherwise two
     * checks must both pass. The shift check needs either no shift violations or enough off time
     * to reset a shift. The cycle check needs either no cycle violation or enough off time to
     * reset the cycle. Any exception gives false.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event previousEvent) {
        boolean result = false;

        try {
            if (driver != null && driver.getPersonalUse() != 0) {
                if (driverAcum == null) {
                    return true;
                }

                // Starts from the off-duty hours that EventManagerUtil reads from the previous
                // event for this rule set.
                double offDutyDuration = EventManagerUtil.getOffDutyDuration(driver.getRuleSet(), previousEvent);
                String dutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                // While the driver is still off duty or in the sleeper berth, the open period up
                // to now counts as well; a previous event 5400 s ago adds 1.5 h. A null status
                // would throw here, and the catch would return false.
                if (dutyStatus.equals("OFF") || dutyStatus.equals("SB")) {
                    offDutyDuration += ((double)(System.currentTimeMillis() / 1000) - (double) previousEvent.getTimestamp()) / 3600.0;
                }
                // Example: with a shift violation flag set and a reset length of 10 h, 9.5 h of
                // off time fails this check and 10 h passes it.
                boolean shiftAllowed = (driverAcum.getVioOnShift() == 0 && driverAcum.getVioDrvShift() == 0)
                        || offDutyDuration >= EventManagerUtil.getShiftResetHours(driver.getRuleSet());
                if (!shiftAllowed) {
                    return false;
                }
                // An open cycle violation blocks personal use unless the off time reaches the
                // cycle reset length for these totals.
                if (driverAcum.getVioOnCycle() != 0
                        && !(offDutyDuration >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))) {
                    // result is still false at this point, so this returns false.
                    return result;
                }
                result = true;
            }
        } catch (Exception ignored) {}

        return result;
    }

    /**
     * Called when the new status is driving. It checks whether the on-duty shift or cycle total
     * has already reached its limit, using the totals as they stand before the new driving period.
     * Each violation is stamped at the current event's time, and its flag is set so that it is
     * raised only once until a reset clears the flags. The totals are saved later by the entry
     * point, not here.
     */
    private static void CheckViolationsForNewStatusDriving(Event currentEvent, Event previousEvent, Driver driver,
                                                           List<Violation> listViolations) {
        try {
            if (currentEvent == null || previousEvent == null ||
                    EventManagerAlaska.driverAcum == null || driver == null || listViolations == null) {
                return;
            }

            // The adverse-conditions choice comes from the driver's own flag here, while the
            // old-status check reads it from the event.
            int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                    driver.getAdverseConditions() == 1);

            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // The test uses >=, so a total exactly at the limit counts. Example: a limit of 15 and
            // a total of 15.0 raise the violation here, while the old-status check, which uses >,
            // would not.
            if (onDutyShiftViolationCode > 0 && onDutyShiftHoursAmount > 0 &&
                    driverAcum.getOnShiftAcum() >= (double)onDutyShiftHoursAmount &&
                    driverAcum.getVioOnShift() == 0)
            {
                Violation onDutyShiftViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(),
                        currentEvent.getTimestamp(), onDutyShiftViolationCode, String.valueOf((long) onDutyShiftHoursAmount) + "-Hours Limit");

                driverAcum.setVioOnShift(1);
                listViolations.add(onDutyShiftViolation);
            }

            int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // The cycle check works the same way, and it is skipped once the cycle violation flag
            // is set.
            if (onDutyCycleViolationCode > 0 && onDutyCycleHoursAmount > 0 && driverAcum.getVioOnCycle() == 0
                    && driverAcum.getOnCycleAcum() >= (double)onDutyCycleHoursAmount) {

                Violation onDutyCycleViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(),
                        currentEvent.getTimestamp(), onDutyCycleViolationCode, String.valueOf((long)onDutyCycleHoursAmount) + "-Hours Limit");
                driverAcum.setVioOnCycle(1);
                listViolations.add(onDutyCycleViolation);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + e.getMessage());
        }
    }

    /**
     * Called after a driving period has ended, meaning the previous status was driving. For each
     * limit passed during that period, it works out the moment within the period when the total
     * crossed the limit and dates the violation back to that moment. A crossing moment later than
     * the device clock is dropped. The totals are saved only when at least one violation was
     * added.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event previousEvent, Driver driver, List<Violation> listViolations) {
        Violation violation;
        boolean flag = false;
        double onShiftLimitHours;

        try {
            if (event == null || previousEvent == null || EventManagerAlaska.driverAcum == null || driver == null
                    || listViolations == null) {
                return;
            }

            // Current time in epoch seconds, which is the same unit as event timestamps.
            long currentTime = System.currentTimeMillis() / 1000;

            {

                // The driving limit can be extended when the current event carries the
                // adverse-conditions mark for this rule set.
                int drvShiftLimitHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(),
                                event.getAdverseConditions()));
                int drvShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

                if (drvShiftViolationCode > 0 && drvShiftLimitHours > 0 && driverAcum.getVioDrvShift() == 0
                        && driverAcum.getDrvShiftAcum() > (double) drvShiftLimitHours) {

                    // Goes back from the event by the hours above the limit. Example: event at T,
                    // a driving total of 12.5 h and a limit of 12 h give T - 0.5 * 3600 = T -
                    // 1800.
                    long violTimestamp = (long) ((double) event.getTimestamp() - ((driverAcum.getDrvShiftAcum()
                            - (double) drvShiftLimitHours)) * 3600.0);

                    if (violTimestamp <= currentTime) {
                        // The violation spans from the start of the driving period, the previous
                        // event, to the crossing moment.
                        violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
                                violTimestamp, drvShiftViolationCode, String.valueOf((long)drvShiftLimitHours) + "-Hours Limit");
                        driverAcum.setVioDrvShift(1);
                        listViolations.add(violation);
                        flag = true;
                    }
                }
                int onShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions()));

                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                if (onDutyShiftViolationCode > 0 && onShiftHoursAmount > 0
                        && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > (double)onShiftHoursAmount) {

                    // The limit is converted to seconds and measured from the shift start. While
                    // sb8H is set, the recorded sleeper-berth split hours are added. Example: 14 h
                    // is 50400 s, and with an 8 h split it becomes 79200 s.
                    onShiftLimitHours = (double)onShiftHoursAmount * 3600.0;
                    if (driverAcum.getSb8H() == 1) {
                        onShiftLimitHours+=(driverAcum.getSbSplitDuration() * 3600.0);
                    }

                    // The violation is raised only when the limit moment lies strictly inside this
                    // driving period, after the previous event and before the current one.
                    if (((double)driverAcum.getShiftStartTimestamp()) + onShiftLimitHours > (double)previousEvent.getTimestamp() &&
                            ((double)driverAcum.getShiftStartTimestamp()) + onShiftLimitHours < (double)event.getTimestamp()) {

                        // The variable now holds the seconds driven past the limit. Subtracting
                        // them from the event time gives the limit moment again. Example: shift
                        // start S, limit 50400 s and event at S + 54000 give an excess of 3600, so
                        // the violation falls at S + 50400.
                        onShiftLimitHours = ((double)event.getTimestamp()) - ((double)driverAcum.getShiftStartTimestamp()) -
                                onShiftLimitHours;

                        long onShiftLimitLong = (long) (event.getTimestamp() - onShiftLimitHours);
                        if (onShiftLimitLong <= currentTime)
                        {
                            violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
                                    onShiftLimitLong, onDutyShiftViolationCode, String.valueOf((long)onShiftHoursAmount) + "-Hours Limit");
                            driverAcum.setVioOnShift(1);
                            listViolations.add(violation);
                            flag = true;
                        }
                    }
                }
            }

            int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            if (onDutyCycleViolationCode > 0 && onDutyCycleHoursAmount > 0
                    && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > (double)onDutyCycleHoursAmount) {

                // The cycle crossing is found the same way as the driving crossing. Example: a
                // total of 71 h against a 70 h limit puts it 3600 s before the event.
                long violTimestamp = (long) ((double) event.getTimestamp() - ((driverAcum.getOnCycleAcum()
                        - (double) onDutyCycleHoursAmount)) * 3600.0);

                if (violTimestamp <= currentTime) {
                    violation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(),
                            violTimestamp, onDutyCycleViolationCode, String.valueOf((long)onDutyCycleHoursAmount) + " Hours On-Duty Limit");
                    driverAcum.setVioOnCycle(1);
                    listViolations.add(violation);
                    flag = true;
                }
            }

            // The store is written only when a violation changed the flags.
            if (flag) {
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + e.getMessage());
        }
    }

    /**
     * Starts a new cycle and a new shift at the current event. It zeroes the shift and cycle
     * totals, clears all violation and split flags, and sets the cycle start from
     * GetStartingCycleTimestamp, then saves. The caller marks the current event with reset type 2
     * afterwards. If the previous event carried a reset mark, that mark is cleared and the event
     * is stored and queued again. The driver's adverse-conditions flag is also cleared here, and
     * the driver is saved by the entry point.
     */
    private static void CycleReset(Driver driver, Event currentEvent, Event previousEvent) {
        try {
            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());
            UpdateDriverAcum(0.0, 0.0, currentEvent.getTimestamp(), cycleStartTimestamp,
                    currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());

            DriverAcumBL.UpdateDriverAcum(driverAcum);

            if (previousEvent.getResetType() != 0) {
                // The previous event keeps its totals; it passes OffDuty as the duration, so its
                // OffAcum takes the OffDuty value too.
                UpdateAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0,
                        previousEvent.getOffDuty(), previousEvent.getOnDuty(), previousEvent.getOnDuty24H());

                EventBL.UpdateEvent(previousEvent);
                EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            if (driver.getAdverseConditions() == 1) {
                driver.setAdverseConditions(0);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CycleReset: " + e.getMessage());
        }
    }

    /**
     * Returns the hours of a status period that lie after the daily boundary found by
     * GetStartDayInsideStatus, or 0 when no boundary falls inside the period. Example: a period
     * from 08:00 to 12:00 with a 10:00 boundary gives 2.0. A positive offDutyDuration first skips
     * that many hours from the start, and a negative one cuts them from the end; every caller in
     * this class passes 0.0.
     */
    private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp, long acumCycleStartTimestamp, double offDutyDuration) {
        double duration = 0.0;

        try {
            long startDayTimestamp = GetStartDayInsideStatus(acumCycleStartTimestamp,
                    startTimestamp, endTimestamp);

            if (startDayTimestamp > 0) {
                if (offDutyDuration == 0.0) {
                    duration = (endTimestamp - startDayTimestamp) / 3600.0;
                } else if (offDutyDuration > 0.0) {
                    // num is the moment the skipped off time ends. When the boundary comes earlier
                    // than num, counting starts from num instead of from the boundary.
                    double num = startTimestamp + (offDutyDuration * 3600.0);
                    if (startDayTimestamp < num) {
                        duration = (endTimestamp - num) / 3600.0;
                    } else {
                        duration = (endTimestamp - startDayTimestamp) / 3600.0;
                    }
                } else if (startDayTimestamp < (endTimestamp + (offDutyDuration * 3600.0))) {
                    double num = endTimestamp + (offDutyDuration * 3600.0);
                    duration = (num - startDayTimestamp) / 3600.0;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("Utils.GetOnDuty24HBetweenStatus: " + e.getMessage());
        }

        return duration;
    }

    /**
     * Uses the time of day of the cycle start, taken in the default time zone, as a daily
     * boundary. It places that boundary on the calendar day of the start and on the calendar day
     * of the end. The first of the two that lies strictly between start and end is returned in
     * epoch seconds, or 0 if neither does. Example: with a cycle start at 07:00, a status from
     * 05:00 to 09:00 yields 07:00 that day.
     */
    public static long GetStartDayInsideStatus(long acumCycleStartTimestamp, long startTimestamp, long endTimestamp) {
        long startDayTimestamp = 0;
        try {
            Date cycleStartDate = new Date(acumCycleStartTimestamp * 1000);
            Calendar cycleStartCal = Calendar.getInstance();
            cycleStartCal.setTime(cycleStartDate);

            Date startDate = new Date(startTimestamp * 1000);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            startCal.set(Calendar.HOUR_OF_DAY, cycleStartCal.get(Calendar.HOUR_OF_DAY));
            startCal.set(Calendar.MINUTE, cycleStartCal.get(Calendar.MINUTE));
            startCal.set(Calendar.SECOND, cycleStartCal.get(Calendar.SECOND));

            Date endDate = new Date(endTimestamp * 1000);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);

            endCal.set(Calendar.HOUR_OF_DAY, cycleStartCal.get(Calendar.HOUR_OF_DAY));
            endCal.set(Calendar.MINUTE, cycleStartCal.get(Calendar.MINUTE));
            endCal.set(Calendar.SECOND, cycleStartCal.get(Calendar.SECOND));

            if (startDate.before(startCal.getTime()) && endDate.after(startCal.getTime())) {
                startDayTimestamp = startCal.getTimeInMillis() / 1000;
            } else if (startDate.before(endCal.getTime()) && endDate.after(endCal.getTime())) {

                startDayTimestamp = endCal.getTimeInMillis() / 1000;
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".GetStartDayInsideStatus: " + e.getMessage());
        }
        return startDayTimestamp;
    }

    /**
     * Starts a new shift, keeping the cycle, when the event's off streak (OffAcumUSA) reaches the
     * shift reset hours for the rule set. The event gets reset type 1, which the callers check to
     * skip further accumulation. A type 1 mark on the previous event moves to this one, so the
     * previous event is cleared and queued again. This method saves the totals; the event is saved
     * by the entry point.
     */
    private static void ShiftReset(Event event, Event previousEvent, Driver driver) {
        try {
            if (event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {

                if (previousEvent.getResetType() == 1) {
                    previousEvent.setResetType(0);
                    EventBL.UpdateEvent(previousEvent);
                    EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                long shiftStartTimestamp = event.getTimestamp();
                double onShiftAcum = 0.0;

                // When part of the event's period counted as on duty, as in the PS handling, the
                // shift starts that many hours earlier with those hours already used. Example:
                // OnDuty 1.5 puts the start at T - 5400 with an on-shift total of 1.5.
                if (event.getOffDuty() > 0.0 && event.getOnDuty() > 0.0) {
                    shiftStartTimestamp = (long) ((double) shiftStartTimestamp - (event.getOnDuty() * 3600.0));
                    onShiftAcum = event.getOnDuty();
                }

                UpdateDriverAcum(onShiftAcum, driverAcum.getOnCycleAcum(), shiftStartTimestamp,
                        driverAcum.getCycleStartTimestamp(), event.getTimestamp(),
                        event.getTimestamp(), event.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum);

                event.setResetType(1);
                if (driver.getAdverseConditions() == 1) {
                    driver.setAdverseConditions(0);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".ShiftReset: " + e.getMessage());
        }
    }

    /**
     * Writes the accumulated values onto an event without saving it; callers save it. The single
     * duration argument fills both OffAcum and OffDuty.
     */
    private static void UpdateAcum(Event event, double newOnAcum, double newDAcum, int resetType, double duration,
                                   double newOnDuty, double newOnDuty24H) {
        try {
            event.setOnAcum(newOnAcum);
            event.setdAcum(newDAcum);
            event.setResetType(resetType);
            event.setOffAcum(duration);
            event.setOffDuty(duration);
            event.setOnDuty(newOnDuty);
            event.setOnDuty24H(newOnDuty24H);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateAcum: " + e.getMessage());
        }
    }

    /**
     * Resets the shared totals for a new shift or cycle. The driving total, all violation flags,
     * the sleeper-berth state and the off-split state are cleared, and the on-shift total,
     * on-cycle total and timestamps are taken from the arguments. It does not save; callers follow
     * it with DriverAcumBL.UpdateDriverAcum. The static driverAcum must already be set.
     */
    private static void UpdateDriverAcum(double newOnShiftAcum, double newOnCycleAcum, long shiftStartTimestamp,
                                         long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp,
                                         long lastBreakTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(newOnShiftAcum);
            driverAcum.setOnCycleAcum(newOnCycleAcum);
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
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + e.getMessage());
        }
    }

    /**
     * Entry point for a new duty status event. The elapsed time since the previous event belongs
     * to the previous status, so the switch branches on that status and updates the event and the
     * shared totals. It then updates break and adverse-condition state, checks limits when the new
     * status is driving, and stores the event, the violations and the totals. Exceptions are
     * logged, not thrown, and the return value is the static totals, which can be null if loading
     * failed.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event previousEvent, Driver driver,
                                                      List<Violation> listViolations, int transferIndex,
                                                      EventInformation eventInfo) {
        try {

            // A local list replaces a null argument so that the helpers can add to it; the
            // caller's reference is unchanged.
            if (listViolations == null) {
                listViolations = new ArrayList<>();
            }

            // These fields start cleared, so a status not handled by the switch leaves zero totals
            // on the event.
            currentEvent.setResetType(0);
            currentEvent.setOnAcum(0.0);
            currentEvent.setdAcum(0.0);
            EventManagerAlaska.driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());

            // Without a previous event from the caller, the last active status change is looked
            // up. It can still be null for a driver's first event.
            if (previousEvent == null) {
                previousEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(currentEvent.getHosDriverId());
            }

            // The first event for a driver creates zeroed totals with shift, split and break times
            // at this event and the cycle start from GetStartingCycleTimestamp, and inserts them.
            if (EventManagerAlaska.driverAcum == null) {
                long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());

                EventManagerAlaska.driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0,
                        currentEvent.getTimestamp(), cycleStartTimestamp, 0, 0, 0, 0, 0.0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(),
                        0.0, 0.0, 0.0, 0.0, 0, 0.0, 0,
                        currentEvent.getTimestamp(), currentEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                DriverAcumBL.AddDriverAcum(EventManagerAlaska.driverAcum);
            } else if (previousEvent == null) {
                long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());

                UpdateDriverAcum(0.0, 0.0, currentEvent.getTimestamp(), cycleStartTimestamp,
                        currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(EventManagerAlaska.driverAcum);
            }

            // With no previous event there is no elapsed period, so nothing is accumulated and the
            // event is only stored.
            if (previousEvent != null) {
                String eventDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

                // Hours spent in the previous status. Example: a previous event at 1000 and this
                // one at 8200 give 2.0.
                double currentEventDuration = ((double) (currentEvent.getTimestamp()) -
                        (double) previousEvent.getTimestamp()) / 3600.0;
                currentEvent.setDurationTime(currentEventDuration);

                switch (eventDutyStatus) {

                    case "ON":
                    case "YM":
                    {

                        // On-duty time that is not driving adds to the on-shift and on-cycle
                        // totals but not to the driving totals.
                        double newEventOnDuty24H =
                                GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), currentEvent.getTimestamp(),
                                        EventManagerAlaska.driverAcum.getCycleStartTimestamp(), 0.0);

                        // Any on-duty period ends the off streak.
                        currentEvent.setOffAcumUSA(0.0);
                        UpdateAcum(currentEvent, previousEvent.getOnAcum() + currentEventDuration,
                                previousEvent.getdAcum(), 0, 0.0, currentEventDuration, newEventOnDuty24H);

                        EventManagerAlaska.driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + currentEventDuration);

                        // adjustCycle rebuilds the cycle total from stored events. The period that
                        // ends at this not-yet-stored event is missing from that sum, so it is
                        // added just after.
                        EventManagerAlaska.driverAcum = adjustCycle(driver);

                        EventManagerAlaska.driverAcum.setOnCycleAcum(EventManagerAlaska.driverAcum.getOnCycleAcum() + currentEventDuration);
                        break;
                    }
                    case "D":
                    {
                        double newEventOnDuty24H =
                                GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), currentEvent.getTimestamp(),
                                        EventManagerAlaska.driverAcum.getCycleStartTimestamp(), 0.0);

                        currentEvent.setOffAcumUSA(0.0);
                        // Driving adds to both the on-duty and the driving totals on the event and
                        // on the shift.
                        UpdateAcum(currentEvent, previousEvent.getOnAcum() + currentEventDuration,
                                previousEvent.getdAcum() + currentEventDuration, 0, 0.0, currentEventDuration,
                                newEventOnDuty24H);

                        EventManagerAlaska.driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + currentEventDuration);
                        EventManagerAlaska.driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + currentEventDuration);

                        EventManagerAlaska.driverAcum = adjustCycle(driver);

                        EventManagerAlaska.driverAcum.setOnCycleAcum(EventManagerAlaska.driverAcum.getOnCycleAcum() + currentEventDuration);
                        // The adverse mark is set before the limit check because
                        // CheckViolationsForOldStatusDriving reads it from this event to pick the
                        // extended limits.
                        setAdverseConditions(currentEvent, previousEvent, driver);

                        CheckViolationsForOldStatusDriving(currentEvent, previousEvent, driver, listViolations);
                        break;
                    }
                    // These three statuses extend the off streak used for resets. Only plain OFF
                    // also adds to the on-shift totals further down.
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                    {
                        currentEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() +
                                currentEventDuration);

                        // An off streak at the cycle reset length resets both cycle and shift, and
                        // the event is marked with reset type 2 and zeroed totals.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(
                                driver.getRuleSet(), EventManagerAlaska.driverAcum)) {

                            CycleReset(driver, currentEvent, previousEvent);
                            UpdateAcum(currentEvent, 0.0, 0.0, 2, currentEventDuration, 0.0, 0.0);
                        } else {

                            EventManagerAlaska.driverAcum = adjustCycle(driver);

                            // OffDuty is set before ShiftReset, which reads it to decide where the
                            // new shift starts.
                            currentEvent.setOffAcum(currentEventDuration);
                            currentEvent.setOffDuty(currentEventDuration);

                            ShiftReset(currentEvent, previousEvent, driver);

                            // When the shift did not reset, the previous event's totals carry
                            // forward onto this one.
                            if (currentEvent.getResetType() != 1) {
                                double onAcum = previousEvent.getOnAcum();
                                double dAcum = previousEvent.getdAcum();
                                // Plain off-duty time that does not reset the shift still runs the
                                // shift clock, so it is added to the event and shift totals.
                                if ("OFF".equals(eventDutyStatus)) {
                                    onAcum += currentEventDuration;
                                    EventManagerAlaska.driverAcum.setOnShiftAcum(EventManagerAlaska.driverAcum.getOnShiftAcum() +
                                            currentEventDuration);
                                }

                                // Once the off streak reaches 2 hours it is marked as an off
                                // split. The code then looks for a sleeper-berth period to pair
                                // with it, between a point before the shift start and the start of
                                // this off streak.
                                if (currentEvent.getOffAcumUSA() >= 2.0) {
                                    EventManagerAlaska.driverAcum.setOffSplit(1);
                                    EventManagerAlaska.driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

                                    Event event = EventBL.GetEvent(currentEvent.getHosDriverId(),
                                            EventManagerAlaska.driverAcum.getShiftStartTimestamp());

                                    long startSplitDate;
                                    if (event != null) {
                                        // The window starts before the shift start by the off
                                        // streak recorded on the event at the shift start.
                                        // Example: shift start S and an off streak of 10 h there
                                        // give S - 36000.
                                        startSplitDate = EventManagerAlaska.driverAcum.getShiftStartTimestamp() -
                                                (long) (event.getOffAcumUSA() * 3600.0);
                                    } else {
                                        startSplitDate = EventManagerAlaska.driverAcum.getShiftStartTimestamp();
                                    }

                                    // The window ends where this off streak began. Example: an
                                    // event at T with a 3 h streak gives T - 10800.
                                    long endSplitDate = currentEvent.getTimestamp() -
                                            ((long) (currentEvent.getOffAcumUSA() * 3600.0));

                                    List<Event> listSplit =
                                            EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(),
                                                    startSplitDate, endSplitDate);

                                    Event lastSBEventInSplitPeriod =
                                            SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), listSplit);

                                    if (lastSBEventInSplitPeriod != null) {
                                        // The pairing runs only when the streak crosses 2 hours at
                                        // this event, since the previous streak was still below 2.
                                        // It is therefore applied once per streak.
                                        if (previousEvent.getOffAcumUSA() < 2.0) {
                                            // When the sleeper-berth event lies inside the current
                                            // shift, the hours accumulated up to it and the
                                            // previous streak are taken off the on-shift total.
                                            // Its driving hours are taken off the driving total.
                                            if (lastSBEventInSplitPeriod.getTimestamp() > EventManagerAlaska.driverAcum.getShiftStartTimestamp()) {
                                                double d = lastSBEventInSplitPeriod.getOnAcum() + previousEvent.getOffAcumUSA();
                                                onAcum -= d;
                                                dAcum -= lastSBEventInSplitPeriod.getdAcum();

                                                EventManagerAlaska.driverAcum.setOnShiftAcum(EventManagerAlaska.driverAcum.getOnShiftAcum() - d);
                                                EventManagerAlaska.driverAcum.setDrvShiftAcum(EventManagerAlaska.driverAcum.getDrvShiftAcum() -
                                                        lastSBEventInSplitPeriod.getdAcum());
                                            } else {
                                                // A sleeper-berth event at or before the shift start
                                                // removes only the previous off streak from the
                                                // shift.
                                                double d = previousEvent.getOffAcumUSA();
                                                onAcum -= d;
                                                EventManagerAlaska.driverAcum.setOnShiftAcum(EventManagerAlaska.driverAcum.getOnShiftAcum() - d);
                                            }

                                            // The shift is now counted from the sleeper-berth
                                            // event, and any pending sleeper-berth extension is
                                            // dropped.
                                            EventManagerAlaska.driverAcum.setShiftStartTimestamp(lastSBEventInSplitPeriod.getTimestamp());
                                            EventManagerAlaska.driverAcum.setSb8H(0);
                                            EventManagerAlaska.driverAcum.setSbSplitTimestamp(0);
                                            EventManagerAlaska.driverAcum.setSbSplitDuration(0.0);

                                            // Violations dated from the new shift start on may no
                                            // longer hold, so they are removed and rechecked up to
                                            // the start of this off streak.
                                            resetViolations(
                                                    currentEvent,
                                                    listViolations,
                                                    driver,
                                                    endSplitDate);
                                        }

                                        // The plain off-duty hours added above are taken back,
                                        // because this qualifying off period does not count toward
                                        // the shift.
                                        if ("OFF".equals(eventDutyStatus)) {
                                            onAcum -= currentEventDuration;
                                            EventManagerAlaska.driverAcum.setOnShiftAcum(EventManagerAlaska.driverAcum.getOnShiftAcum() -
                                                    currentEventDuration);
                                        }
                                    }
                                }
                                // Stores the resulting totals, with this period as the event's off
                                // duration.
                                UpdateAcum(currentEvent, onAcum, dAcum, 0, currentEventDuration, 0.0, 0.0);
                            }
                        }
                        break;
                    }
                    // The previous status was PS. The previous event's DurationTime is the length
                    // of the status before it, so this branch applies when the PS followed a
                    // period of at least 8 hours.
                    case "PS": {
                        if (previousEvent.getDurationTime() >= 8.0) {
                            Event prevPrevEvent =
                                    EventBL.GetBefore(driver.getHosDriverId(), previousEvent.getTimestamp());

                            String prevPrevEventDutyStatus = EventBL.GetNewDutyStatus(prevPrevEvent);

                            if (prevPrevEventDutyStatus.equals("SB")) {

                                double duration2;

                                // Up to 2 hours of the PS count as off duty, less any already
                                // given through RightOffDuty. Example: RightOffDuty 0.5 and a 3 h
                                // PS give 1.5 h off and 1.5 h on; a 1 h PS gives 1 h off and 0 on.
                                if (2.0 - prevPrevEvent.getRightOffDuty() > currentEventDuration) {
                                    duration2 = currentEventDuration;
                                } else {
                                    duration2 = 2.0 - prevPrevEvent.getRightOffDuty();
                                }

                                double newOnDuty = currentEventDuration - duration2;

                                currentEvent.setOnDuty(newOnDuty);
                                // OnAcum restarts from the on-duty part alone instead of adding to
                                // the previous event's OnAcum.
                                currentEvent.setOnAcum(newOnDuty);
                                currentEvent.setOffAcum(duration2);
                                currentEvent.setOffDuty(duration2);
                                // The streak continues only when the whole PS counted as off;
                                // otherwise it restarts at 0.
                                if (newOnDuty == 0.0) {
                                    currentEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + duration2);
                                } else {
                                    currentEvent.setOffAcumUSA(0.0);
                                }

                                // Only the on-duty part of the PS adds to the cycle and shift
                                // totals.
                                EventManagerAlaska.driverAcum = adjustCycle(driver);
                                EventManagerAlaska.driverAcum.setOnCycleAcum(EventManagerAlaska.driverAcum.getOnCycleAcum() + newOnDuty);

                                EventManagerAlaska.driverAcum.setOnShiftAcum(EventManagerAlaska.driverAcum.getOnShiftAcum() + newOnDuty);

                            } else {
                                // Otherwise the PS counts entirely as on duty, in the same way as
                                // ON.
                                double newDuty1 =
                                        GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(),
                                                currentEvent.getTimestamp(), EventManagerAlaska.driverAcum.getCycleStartTimestamp(),
                                                0.0);

                                UpdateAcum(currentEvent, previousEvent.getOnAcum() + currentEventDuration,
                                        previousEvent.getdAcum(), 0, 0.0, currentEventDuration, newDuty1);

                                EventManagerAlaska.driverAcum.setOnShiftAcum(EventManagerAlaska.driverAcum.getOnShiftAcum() + currentEventDuration);

                                EventManagerAlaska.driverAcum = adjustCycle(driver);
                                EventManagerAlaska.driverAcum.setOnCycleAcum(EventManagerAlaska.driverAcum.getOnCycleAcum() + currentEventDuration);
                            }
                        }
                        else {

                            double newDuty1 =
                                    GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(),
                                            currentEvent.getTimestamp(), EventManagerAlaska.driverAcum.getCycleStartTimestamp(),
                                            0.0);
                            UpdateAcum(currentEvent, previousEvent.getOnAcum() + currentEventDuration,
                                    previousEvent.getdAcum(), 0, 0.0, currentEventDuration, newDuty1);

                            EventManagerAlaska.driverAcum.setOnShiftAcum(EventManagerAlaska.driverAcum.getOnShiftAcum() + currentEventDuration);

                            EventManagerAlaska.driverAcum = adjustCycle(driver);
                            EventManagerAlaska.driverAcum.setOnCycleAcum(EventManagerAlaska.driverAcum.getOnCycleAcum() + currentEventDuration);
                        }

                        // After a PS, the off streak decides between a cycle reset and a
                        // shift-reset check.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(),
                                EventManagerAlaska.driverAcum)) {
                            CycleReset(driver, currentEvent, previousEvent);
                            UpdateAcum(currentEvent, 0.0, 0.0, 2, currentEventDuration, 0.0, 0.0);
                        } else {
                            ShiftReset(currentEvent, previousEvent, driver);
                        }
                        break;
                    }
                    // The previous status was sleeper berth. A period of at least 8 hours that
                    // followed a PS with on-duty time turns up to 2 hours of that PS into off duty
                    // afterwards.
                    case "SB": {
                        if (currentEventDuration >= 8.0) {
                            Event prevPrevEvent =
                                    EventBL.GetBefore(driver.getHosDriverId(), previousEvent.getTimestamp());

                            if (EventBL.GetNewDutyStatus(prevPrevEvent).equals("PS") && previousEvent.getOnDuty() > 0.0) {
                                // Up to 2 hours of the previous on-duty time are counted as off-duty
                                double rightOffDuty = previousEvent.getOnDuty() > 2.0 ? 2.0 : previousEvent.getOnDuty();
                                // Example: previous OnDuty 3.0 gives RightOffDuty 2.0 and a new
                                // OnDuty of 1.0; OnDuty 1.2 gives 1.2 and 0.0.
                                double newOnDuty = previousEvent.getOnDuty() - rightOffDuty;

                                previousEvent.setOnDuty(newOnDuty);
                                previousEvent.setOnAcum(0.0);
                                previousEvent.setRightOffDuty(rightOffDuty);
                                if (newOnDuty == 0.0) {
                                    // When no on-duty time remains, the PS joins the off streak,
                                    // measured from the event before it.
                                    previousEvent.setOffAcumUSA(prevPrevEvent.getOffAcumUSA() + previousEvent.getDurationTime());
                                } else {
                                    previousEvent.setOffAcumUSA(rightOffDuty);
                                }

                                // The earlier event's stored values changed, so it is saved and
                                // queued again.
                                EventBL.UpdateEvent(previousEvent);
                                EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                                // The cycle total is reduced only when it can cover the amount,
                                // which keeps it from going below zero.
                                if (rightOffDuty <= EventManagerAlaska.driverAcum.getOnCycleAcum()) {
                                    EventManagerAlaska.driverAcum.setOnCycleAcum(EventManagerAlaska.driverAcum.getOnCycleAcum() - rightOffDuty);
                                }
                            }
                        }

                        // Sleeper-berth time extends the off streak.
                        currentEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + currentEventDuration);

                        currentEvent.setOffAcum(currentEventDuration);
                        currentEvent.setOffDuty(currentEventDuration);
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(),
                                EventManagerAlaska.driverAcum)) {

                            CycleReset(driver, currentEvent, previousEvent);
                            UpdateAcum(currentEvent, 0.0, 0.0, 2, currentEventDuration, 0.0, 0.0);
                        } else {
                            EventManagerAlaska.driverAcum = adjustCycle(driver);

                            ShiftReset(currentEvent, previousEvent, driver);
                            // When no shift reset happened, normalSB accumulates this
                            // sleeper-berth period and checks it for a split.
                            if (currentEvent.getResetType() != 1) {

                                normalSB(currentEvent, previousEvent, EventManagerAlaska.driverAcum, currentEventDuration,
                                        currentEvent.getOffAcumUSA(), driver, listViolations);
                            }
                        }
                        break;
                    }
                }

                // These run for every previous status, after the switch has set this event's
                // totals and duration.
                setLast30BreakTimestamp(currentEvent, previousEvent);
                setAdverseConditions(currentEvent, previousEvent, driver);
                // A new driving status is checked against limits already reached at its start.
                if (currentDutyStatus.equals("D")) {

                    CheckViolationsForNewStatusDriving(currentEvent, previousEvent, driver, listViolations);
                }
            }

            // The driver is saved because the resets and other steps above can change its
            // adverse-conditions flag.
            DriverBL.UpdateDriver(driver);

            // AddEvent returns the header id, which is set on the event before it is queued, so
            // the transfer carries that id.
            currentEvent.setHosHeaderId(EventBL.AddEvent(currentEvent));
            EventBL.AddEventToTransfer(currentEvent, transferIndex, eventInfo);

            // The list goes through ViolationBL.RemoveTwiceViolations. Each remaining violation is
            // stored, gets its local id, and is queued.
            for (Violation viol : ViolationBL.RemoveTwiceViolations(listViolations)) {
                viol.setLocalViolationId(ViolationBL.AddViolation(viol));
                ViolationBL.AddViolationToTransfer(viol);
            }

            DriverAcumBL.UpdateDriverAcum(EventManagerAlaska.driverAcum);

        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForNewDutyStatusChange: " + e.getMessage());
        }

        return EventManagerAlaska.driverAcum;
    }

    /**
     * Moves the cycle start forward to GetDaysCycleTimestamp when that is later, and otherwise
     * keeps it. It then rebuilds the cycle total from stored events since the start and saves the
     * totals. The end argument 0 makes getOnDutyCycle skip its end check. Callers add the open
     * period themselves.
     */
    private static DriverAcum adjustCycle(Driver driver) {

        try {
            if (EventManagerAlaska.driverAcum != null && driver != null) {
                long newStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(EventManagerAlaska.driverAcum, driver.getRuleSet());

                if (newStartTimestamp > EventManagerAlaska.driverAcum.getCycleStartTimestamp()) {
                    EventManagerAlaska.driverAcum.setCycleStartTimestamp(newStartTimestamp);
                } else {
                    newStartTimestamp = EventManagerAlaska.driverAcum.getCycleStartTimestamp();
                }

                double newOnCycle = getOnDutyCycle(driver.getHosDriverId(), newStartTimestamp, 0);
                EventManagerAlaska.driverAcum.setOnCycleAcum(newOnCycle);
                DriverAcumBL.UpdateDriverAcum(EventManagerAlaska.driverAcum);
            }
        } catch (Exception ignored) { }

        return EventManagerAlaska.driverAcum;
    }

    /**
     * Does the same for a given totals object, but acts only when the cycle start moves forward;
     * otherwise the totals are left as they are. Exceptions are ignored.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long newStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (newStartTimestamp > driverAcum.getCycleStartTimestamp()) {

                    double newOnCycle = getOnDutyCycle(driver.getHosDriverId(), newStartTimestamp, 0);
                    driverAcum.setOnCycleAcum(newOnCycle);
                    driverAcum.setCycleStartTimestamp(newStartTimestamp);

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sums the hours spent in ON, D or YM from startTimestamp on. Each listed event after the
     * start closes the period of the event before it. That earlier event is fetched with GetBefore
     * for the first listed event, and taken as OFF when there is none. The period after the last
     * listed event is not counted. The result is 0 when startTimestamp is not positive, when it is
     * not before a nonzero timestamp, or on any exception.
     */
    public static double getOnDutyCycle(int driverId, long startTimestamp, long timestamp) {
        double acum = 0.0;
        if (startTimestamp > 0 && (timestamp == 0 || startTimestamp < timestamp)) {
            try {
                List<Event> listEvents =
                        EventBL.GetEventsByTimestamps(driverId, startTimestamp, timestamp);

                Event tempEvent = null;

                for (Event currentEvent : listEvents) {

                    // Events at or before the start add nothing, but they become the preceding
                    // event for the next one.
                    if (currentEvent.getTimestamp() > startTimestamp) {

                        if (tempEvent == null) {
                            tempEvent = EventBL.GetBefore(driverId, currentEvent.getTimestamp());
                        }

                        if (tempEvent == null) {
                            tempEvent = new Event();
                            tempEvent.setNewDriverStatus("OFF");
                        }

                        String eventDutyStatus = EventBL.GetNewDutyStatus(tempEvent);

                        if ("ON".equals(eventDutyStatus) || "D".equals(eventDutyStatus)
                                || "YM".equals(eventDutyStatus)) {

                            long elapsedSeconds = 0L;

                            if (tempEvent.getTimestamp() >= startTimestamp) {
                                elapsedSeconds = currentEvent.getTimestamp() - tempEvent.getTimestamp();
                                double elapsedHours = elapsedSeconds / 3600.0;
                                acum += elapsedHours;
                            } else if (tempEvent.getTimestamp() < startTimestamp) {

                                elapsedSeconds = currentEvent.getTimestamp() - startTimestamp;
                                double elapsedHours = elapsedSeconds / 3600.0;
                                acum += elapsedHours;
                            }
                        }
                    }

                    tempEvent = currentEvent;
                }
            } catch (Exception e) {
            }
        }

        return acum;
    }

    /**
     * Handles a sleeper-berth period that did not reset the shift. A period of 7 hours or more
     * looks in the current shift for an earlier off period to pair with, and records the
     * sleeper-berth extension used by the on-shift limit check. A shorter period is treated like
     * an off-duty streak of at least 2 hours and looks for an earlier sleeper-berth period.
     * Unpaired short periods run the shift clock.
     */
    private static void normalSB(Event currentEvent, Event previousEvent, DriverAcum driverAcum,
                                 double duration, double offAcumUSA, Driver driver, List<Violation> violList) {

        Event searchSbEvent = null;
        double onAcum = previousEvent.getOnAcum();
        double onDutyAcum = previousEvent.getdAcum();

        // For periods of 7 hours or more, checkOffTimeEventForSplit scans the events from the
        // shift start to the previous event.
        if (duration >= 7.0) {

            List<Event> listSplit =
                    EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(),
                            previousEvent.getTimestamp());

            searchSbEvent =
                    SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(),
                            duration, listSplit);

            // A match other than the current shift start moves the shift to it and removes the
            // hours accumulated up to it from the totals.
            if (searchSbEvent != null && searchSbEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                driverAcum.setShiftStartTimestamp(searchSbEvent.getTimestamp());
                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - searchSbEvent.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - searchSbEvent.getdAcum());
                onAcum -= searchSbEvent.getOnAcum();
                onDutyAcum -= searchSbEvent.getdAcum();
                resetViolations(currentEvent, violList, driver, previousEvent.getTimestamp());
            }

            // The extension is recorded for every period of at least 7 hours, whether or not a
            // pair was found.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(duration);
            driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());

        } else {
            if (currentEvent.getOffAcumUSA() >= 2.0) {
                driverAcum.setOffSplit(1);
                driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());
                // The window is built as in the off-duty branch of the entry point, from before
                // the shift start to the start of this off streak.
                Event firstOffEventBeforeShiftStart = EventBL.GetEvent(currentEvent.getHosDriverId(),
                        driverAcum.getShiftStartTimestamp());

                long startSplitDate;
                if (firstOffEventBeforeShiftStart != null) {
                    startSplitDate = driverAcum.getShiftStartTimestamp() -
                            (long) (firstOffEventBeforeShiftStart.getOffAcumUSA() * 3600.0);
                } else {
                    // No off event before shift start
                    startSplitDate = driverAcum.getShiftStartTimestamp();
                }

                long endSplitDate = currentEvent.getTimestamp() -
                        ((long) (currentEvent.getOffAcumUSA() * 3600.0));

                List<Event> listSplit =
                        EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(),
                                startSplitDate, endSplitDate);

                searchSbEvent =
                        SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), listSplit);

                // The pairing runs only on the event where the off streak first reaches 2 hours.
                if (searchSbEvent != null && previousEvent.getOffAcumUSA() < 2.0) {
                    if (searchSbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                        double d = searchSbEvent.getOnAcum() + previousEvent.getOffAcumUSA();
                        onAcum -= d;
                        onDutyAcum -= searchSbEvent.getdAcum();
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - d);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() -
                                searchSbEvent.getdAcum());
                    }else {
                        double d = previousEvent.getOffAcumUSA();
                        onAcum -= d;
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - d);
                    }

                    driverAcum.setShiftStartTimestamp(searchSbEvent.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0.0);

                    resetViolations(
                            currentEvent,
                            violList,
                            driver,
                            endSplitDate);
                }
            }
        }

        // Only a short, unpaired sleeper-berth period adds to OnAcum and the shift; a period of 7
        // hours or more never does.
        if (searchSbEvent == null && duration < 7.0){
            onAcum += duration;
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
        }

        UpdateAcum(currentEvent, onAcum, onDutyAcum, 0, duration, 0.0, 0.0);
    }

    /**
     * Withdraws the break, driving-shift and on-duty-shift violations that the moved shift start
     * may make invalid. Pending ones in the list dated at or after the new shift start are
     * removed. Stored ones from the shift start on are deleted locally, and a delete transfer is
     * queued for each. If pending ones were removed and the totals still exceed a limit,
     * EventManagerUtil recomputes up to endSplitDate. Exceptions are ignored.
     */
    private static void resetViolations(Event event, List<Violation> listViolations, Driver driver, long endSplitDate) {
        try {
            List<Integer> listViolationCodes = new ArrayList<>();
            listViolationCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            listViolationCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            listViolationCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List<Violation> violationsToDelete = new ArrayList<>();

            if (listViolations != null && listViolations.size() != 0) {
                for (int x = 0; x < listViolations.size(); x++) {
                    Violation currentViolation = listViolations.get(x);
                    if (listViolationCodes.contains(currentViolation.getViolationCode()) &&
                            currentViolation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {

                        violationsToDelete.add(listViolations.get(x));
                    }
                }

                listViolations.removeAll(violationsToDelete);
            }

            List<Violation> violations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(),
                    driverAcum.getShiftStartTimestamp());

            if (violations != null && violations.size() > 0) {
                for (int i=0; i<violations.size(); i++) {
                    Violation violation = violations.get(i);
                    if (listViolationCodes.contains(violation.getViolationCode())) {
                        String data;
                        Gson serializer = new Gson();

                        // A violation with a HOS violation id of 0 is sent in full; otherwise only
                        // its id is sent, inside a ViolationResponse.
                        if (violation.getHosViolationId() == 0) {
                            data = serializer.toJson(violation);
                        } else {
                            ViolationResponse violRes = new ViolationResponse();
                            violRes.setHosViolationId(violation.getHosViolationId());
                            data = serializer.toJson(violRes);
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

            if (violationsToDelete.size() > 0) {
                int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions()));

                // The recheck runs only when the driving total is above 8 hours or the on-shift
                // total is above the on-duty shift limit.
                if (driverAcum.getDrvShiftAcum() > 8
                        || onDutyShiftHoursAmount < driverAcum.getOnShiftAcum()) {

                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, listViolations, endSplitDate);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Applies only while the driver has adverse conditions on. Once the driving total reaches the
     * normal limit, computed without the extension, the current event is marked. The previous
     * event is marked too if it was not already, and is then saved and queued. The current event
     * is saved later by the entry point.
     */
    private static void setAdverseConditions(Event currentEvent, Event previousEvent, Driver driver) {
        if (driver.getAdverseConditions() == 1) {
            double drvShiftAcum = driverAcum.getDrvShiftAcum();

            if (drvShiftAcum >= EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false)) {
                currentEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(),
                        currentEvent.getAdverseConditions()));

                if (!EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), previousEvent.getAdverseConditions())) {
                    previousEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(),
                            previousEvent.getAdverseConditions()));

                    EventBL.UpdateEvent(previousEvent);
                    EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        }
    }

    /**
     * Tracks the time of the last break in the totals. Nothing changes if the marker is already at
     * this event, or if the previous event has type 1 and code 3. When the previous event holds
     * the marker, the marker moves forward to this event. Otherwise a period or off streak of at
     * least half an hour, 0.5, counts as a break and clears the break violation flag.
     */
    private static void setLast30BreakTimestamp(Event currentEvent, Event previousEvent) {

        if (currentEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            return;
        }

        if (previousEvent.getEventType() == 1 && previousEvent.getEventCode() == 3) {
            return;
        }

        if (previousEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
        } else {
            if (currentEvent.getDurationTime() >= 0.5 || currentEvent.getOffAcumUSA() >= 0.5) {
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                driverAcum.setVioBreak(0);
            } else {
                // For shorter periods the break is measured from the event returned by
                // EventBL.getNextToFirstPreviousDriving within the current shift, up to this
                // event.
                Event prevEvent = EventBL.getNextToFirstPreviousDriving(
                        currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());

                if (prevEvent != null) {
                    // Example: an event 1800 s earlier gives 0.5 hours, which counts as a break.
                    double hoursSinceDriving = (((double) currentEvent.getTimestamp()) - ((double) prevEvent.getTimestamp())) / 3600.0;

                    if (hoursSinceDriving >= 0.5) {
                        driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }
}
