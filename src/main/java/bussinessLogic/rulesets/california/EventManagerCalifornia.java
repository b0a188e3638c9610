/*
 * Keeps a driver's hours-of-service accumulators (DriverAcum) current as duty-status events
 * arrive, and records violations of shift, driving, break and cycle limits.
 * UpdateValuesForDutyStatusChange is the main path: it loads the driver's stored accumulators,
 * measures the period that just ended, and counts it as on-duty, driving or off-duty time
 * according to the status of that period. Enough off-duty time triggers a cycle or shift reset or
 * sleeper-split handling; then limits are checked, and the event, violations and accumulators are
 * stored and queued for transfer. All private helpers read and write the single static driverAcum
 * field, so it must be set before they run. ActivatePersonalUse swaps that field in for a trial
 * check and restores it afterwards.
 */
package bussinessLogic.rulesets.california;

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
 * All members are static and share the driverAcum field, so no instance is ever created.
 */
public class EventManagerCalifornia {

    /**
     * Working accumulator record that every private helper reads and mutates.
     * UpdateValuesForDutyStatusChange replaces it with the stored record for the event's driver.
     * ActivatePersonalUse points it at its argument for the length of one call.
     */
    private static DriverAcum driverAcum;
    private static final String TAG = EventManagerCalifornia.class.getSimpleName();

    /**
     * Returns false when the driver is null, has personal use 0, or an exception occurs. Returns
     * true when the accumulator or event is missing. Otherwise it runs the driving-limit checks
     * and returns true only if none of them produces a violation. The violations found here are
     * never stored.
     */
    public static boolean ActivatePersonalUse(Driver currentDriver, DriverAcum driverAcum, Event currentEvent) {
        // The previous static value is saved so the finally block can put it back, leaving any
        // accumulator in use by the caller untouched.
        DriverAcum previousDriverAcum = EventManagerCalifornia.driverAcum;
        try {
            if (currentDriver != null && currentDriver.getPersonalUse() != 0) {
                if (driverAcum != null && currentEvent != null) {

                    // The event immediately before the current one marks the start of the period
                    // being tested.
                    Event eventBefore = EventBL.GetBefore(currentDriver.getHosDriverId(), currentEvent.getTimestamp());
                    String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);

                    List<Violation> violations = new ArrayList<>();
                    EventManagerCalifornia.driverAcum = driverAcum;
                    // The violation flags are captured before the checks, because the checks set
                    // flags to 1 as they find limits exceeded.
                    int[] violationFlags = EventManagerUtil.getViolationFlags(driverAcum);

                    // The check depends on the statuses. A new driving status tests limits already
                    // reached, and a driving period that just ended tests limits crossed within
                    // it. Any other pair runs no check and yields true.
                    if ("D".equals(newDutyStatus)) {
                        CheckViolationsForNewStatusDriving(currentEvent, eventBefore, currentDriver, violations);
                    } else if ("D".equals(EventBL.GetNewDutyStatus(eventBefore))) {
                        CheckViolationsForOldStatusDriving(currentEvent, eventBefore, currentDriver, violations);
                    }
                    // After a violation is found, the flags captured earlier are written back and
                    // the record saved, so this trial check does not leave flags raised.
                    if (violations.size() > 0) {
                        EventManagerUtil.setViolationFlags(driverAcum, violationFlags);
                        DriverAcumBL.UpdateDriverAcum(driverAcum);
                    }
                    return violations.size() == 0;
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + ex.getMessage());
            return false;
        } finally {
            // Runs on every exit path, including returns and exceptions, so the shared field never
            // keeps this method's accumulator.
            EventManagerCalifornia.driverAcum = previousDriverAcum;
        }
    }

    /**
     * Called when a driving status starts. It flags the on-duty shift and cycle limits when they
     * are already reached (>=) at that moment, so the violation starts and ends at the event's own
     * timestamp. Each flag is set to 1 so the same limit is raised once, until UpdateDriverAcum
     * clears the flags on a reset. The caller persists the record.
     */
    private static void CheckViolationsForNewStatusDriving(Event currentEvent, Event eventBefore, Driver currentDriver, List<Violation> violations) {
        try {
            // Returns quietly if any input, or the shared accumulator, is missing.
            if (currentEvent == null || eventBefore == null || driverAcum == null || currentDriver == null || violations == null) {
                return;
            }

            int violationCode;

            // The cycle limit is fetched with 0 as the second argument, the same value every
            // caller in this class passes.
            int violationDaysLimit = EventManagerUtil.getOnDutyCycleHoursAmount(currentDriver.getRuleSet(), 0);

            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(currentDriver.getRuleSet());
            // Here adverse conditions come from the driver record (flag equal to 1), while the
            // old-status check derives them from the event.
            int dutyShiftViolationDaysLimit = EventManagerUtil.getOnDutyShiftHoursAmount(currentDriver.getRuleSet(), 0, currentDriver.getAdverseConditions() == 1);
            // A rule set that gives code 0 or limit 0 disables the check. Example: limit 12 and
            // onShiftAcum 12.0 produce a violation, because the test is >=.
            if (violationCode > 0 && dutyShiftViolationDaysLimit > 0 && driverAcum.getOnShiftAcum() >= dutyShiftViolationDaysLimit && driverAcum.getVioOnShift() == 0) {
                Violation violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, String.valueOf(dutyShiftViolationDaysLimit) + "-Hours Limit");
                driverAcum.setVioOnShift(1);
                violations.add(violation);
            }

            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(currentDriver.getRuleSet());
            if (violationCode > 0 && violationDaysLimit > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= violationDaysLimit) {
                Violation violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, String.valueOf(violationDaysLimit) + "-Hours Limit");
                driverAcum.setVioOnCycle(1);
                violations.add(violation);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + ex.getMessage());
        }
    }

    /**
     * Called when a driving period ends at currentEvent. For each limit it works out the moment
     * within the period when the limit was crossed. Each violation spans from eventBefore's
     * timestamp to that moment. Tests use strict > rather than the >= of the new-driving check,
     * and the record is saved here whenever at least one violation is added.
     */
    private static void CheckViolationsForOldStatusDriving(Event currentEvent, Event eventBefore, Driver currentDriver, List<Violation> violations) {
        try {
            if (currentEvent == null || eventBefore == null || driverAcum == null || currentDriver == null || violations == null) {
                return;
            }

            // Wall-clock time in seconds. A computed crossing moment later than now is not
            // recorded.
            long currentTimestamp = System.currentTimeMillis() / 1000;
            int violationDaysLimit;
            int violationCode;
            boolean updateDriverAcum = false;

            // The break-rule code is taken without the > 0 gate used for the other limits.
            violationCode = EventManagerUtil.getShiftBreakViolationCode(currentDriver.getRuleSet());

            // The break check only runs when no break violation is pending and more than 8 hours
            // have passed since lastBreakTimestamp.
            if (driverAcum.getVioBreak() == 0 && ((currentEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8.0) {
                Event eventWithLastBreakTimestamp = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                if (eventWithLastBreakTimestamp != null) {
                    // Driving since the break is the difference between the running driving totals
                    // on the two events. Example: 1.0 at the break event and 9.5 now gives 8.5
                    // hours.
                    double drivingAcumFromLastTimestamp = currentEvent.getdAcum() - eventWithLastBreakTimestamp.getdAcum();
                    if (drivingAcumFromLastTimestamp > 8.0) {
                        // Continuing the example, the excess 0.5 hours places the crossing 1800
                        // seconds before the current event.
                        long violationTimestamp = (long) (currentEvent.getTimestamp() - ((drivingAcumFromLastTimestamp - 8.0) * 3600.0));
                        // The crossing must fall strictly inside the period being closed,
                        // otherwise it belongs to an earlier period and is skipped.
                        if (violationTimestamp > eventBefore.getTimestamp() && violationTimestamp < currentEvent.getTimestamp()) {
                            Violation violation = new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), violationTimestamp, violationCode, "30 Minutes break");
                            driverAcum.setVioBreak(1);
                            violations.add(violation);
                            updateDriverAcum = true;
                        }
                    }
                }
            }

            violationDaysLimit = EventManagerUtil.getOnDutyCycleHoursAmount(currentDriver.getRuleSet(), 0);

            // Both shift limits use adverse conditions derived from the event through the rule
            // set, not from the driver record.
            int dutyShiftViolationDaysLimit = EventManagerUtil.getOnDutyShiftHoursAmount(currentDriver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnable(currentDriver.getRuleSet(), currentEvent.getAdverseConditions()));
            int drivingShiftViolationDaysLimit = EventManagerUtil.getDrivingShiftHoursAmount(currentDriver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnable(currentDriver.getRuleSet(), currentEvent.getAdverseConditions()));

            violationCode = EventManagerUtil.getDrivingShiftViolationCode(currentDriver.getRuleSet());
            // Both the drive-limit test and its timestamp rely on drvShiftAcum, which already
            // includes the period being closed.
            if (violationCode > 0 && drivingShiftViolationDaysLimit > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > drivingShiftViolationDaysLimit) {
                // Example: limit 11 and drvShiftAcum 11.75 put the crossing at the event timestamp
                // minus 0.75 h, that is 2700 seconds earlier.
                long violationTimestamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - drivingShiftViolationDaysLimit) * 3600.0));
                if (violationTimestamp <= currentTimestamp) {
                    Violation violation = new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), violationTimestamp, violationCode, String.valueOf(drivingShiftViolationDaysLimit) + "-Hours Limit");
                    driverAcum.setVioDrvShift(1);
                    violations.add(violation);
                    updateDriverAcum = true;
                }
            }

            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(currentDriver.getRuleSet());
            if (violationCode > 0 && dutyShiftViolationDaysLimit > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > dutyShiftViolationDaysLimit) {
                // The on-duty shift limit is a wall-clock window from shift start, not an
                // accumulator difference, so the limit is passed in seconds. Example: 14 h becomes
                // 50400.
                updateDriverAcum = addViolationShiftOnDuty(currentEvent, eventBefore, violations, currentTimestamp, updateDriverAcum, violationCode, dutyShiftViolationDaysLimit, (dutyShiftViolationDaysLimit * 3600.0));
            }

            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(currentDriver.getRuleSet());
            if (violationCode > 0 && violationDaysLimit > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > violationDaysLimit) {
                // Same scheme as the driving limit. An accumulator 0.5 h over the cycle limit
                // places the crossing 1800 seconds before the event.
                long violationTimestamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - violationDaysLimit) * 3600.0));
                if (violationTimestamp <= currentTimestamp) {
                    Violation violation = new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), violationTimestamp, violationCode, String.valueOf(violationDaysLimit) + " Hours On-Duty Limit");
                    driverAcum.setVioOnCycle(1);
                    violations.add(violation);
                    updateDriverAcum = true;
                }
            }

            // The record is written only when a flag changed.
            if (updateDriverAcum) {
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + ex.getMessage());
        }
    }

    /**
     * Starts a new cycle at currentEvent. The shift and cycle totals become zero and the shift
     * starts now. The cycle start comes from EventManagerUtil, and all violation flags and split
     * fields are cleared, then the record is saved. eventBefore is dereferenced without a null
     * test, so callers must pass a real event.
     */
    private static void CycleReset(Driver currentDriver, Event currentEvent, Event eventBefore) {
        try {
            // Every timestamp argument after the cycle start is the current event time. This puts
            // the split and last-break markers at the reset point.
            UpdateDriverAcum(0, 0, currentEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(currentDriver, currentEvent.getTimestamp()), currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum);

            // A reset type left on the previous event is cleared. Its totals are rewritten
            // unchanged, and it is queued again so the corrected event is sent.
            if (eventBefore.getResetType() != 0) {
                UpdateAcum(eventBefore, eventBefore.getOnAcum(), eventBefore.getdAcum(), 0, eventBefore.getOffDuty(), eventBefore.getOnDuty(), eventBefore.getOnDuty24H());
                EventBL.UpdateEvent(eventBefore);
                // Nota: Es para indicar que el eventBefore se tiene que enviar.
                EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            // Adverse conditions end with the cycle. The driver is saved later by
            // UpdateValuesForDutyStatusChange.
            if (currentDriver != null && currentDriver.getAdverseConditions() == 1) {
                currentDriver.setAdverseConditions(0);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CycleReset: " + ex.getMessage());
        }
    }

    /**
     * Returns the hours from a day boundary inside the period to the period's end, or 0 when no
     * boundary falls inside it. The boundary is at the cycle start's time of day. Example:
     * boundary 06:00 and a period from 04:00 to 09:00 give 3.0. Every caller in this class passes
     * drivingLastBreak 0, so only the final computation runs for them.
     */
    private static double GetOnDuty24HBetweenStatus(long previousTimestamp, long currentTimestamp, long daysCycleTimestamp, double drivingLastBreak) {
        try {
            // A 0 from the helper means no boundary lies strictly inside the period, and the
            // method then returns 0.
            long timestampStartDay = GetStartDayInsideStatus(daysCycleTimestamp, previousTimestamp, currentTimestamp);
            if (timestampStartDay > 0) {
                // A positive value shifts the period's start forward by that many hours, and a
                // negative value pulls its end back. A boundary after the shortened end yields 0.
                if (drivingLastBreak != 0) {
                    if (drivingLastBreak > 0) {
                        if (timestampStartDay < (previousTimestamp + (drivingLastBreak * 3600.0))) {
                            return (currentTimestamp - (previousTimestamp + (drivingLastBreak * 3600.0))) / 3600.0;
                        }
                    } else if (timestampStartDay < (currentTimestamp + (drivingLastBreak * 3600.0))) {
                        return ((currentTimestamp + (drivingLastBreak * 3600.0)) - timestampStartDay) / 3600.0;
                    } else {
                        return 0;
                    }
                }
                // Example: with a boundary of day2 06:00 and a period ending day2 07:30, the
                // result is 1.5 hours.
                return ((currentTimestamp - timestampStartDay) / 3600.0);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("Utils.GetOnDuty24HBetweenStatus: " + ex.getMessage());
        }
        return 0;
    }

    /**
     * Takes the hour, minute and second of the cycle start, applies them to the calendar day of
     * each endpoint, and returns the first of those two instants lying strictly between the
     * endpoints. It returns 0 when neither does. Example: cycle start 06:00, period day1 22:00 to
     * day2 07:00. Day1 06:00 is outside and day2 06:00 is inside, so day2 06:00 is returned. Only
     * these two days are tried.
     */
    public static long GetStartDayInsideStatus(long startingCycleTimestamp, long previousTimestamp, long currentTimestamp) {
        long timestampStartDay = 0;
        try {
            // Timestamps are in seconds and Date needs milliseconds, hence the factor 1000.
            // Calendar.getInstance uses the default time zone, which decides where each day falls.
            Date startingCycleDate = new Date(startingCycleTimestamp * 1000);
            Calendar startingCycleCalendar = Calendar.getInstance();
            startingCycleCalendar.setTime(startingCycleDate);

            Date currentStartingDayDate = new Date(previousTimestamp * 1000);
            Calendar currentStartingDayCalendar = Calendar.getInstance();
            currentStartingDayCalendar.setTime(currentStartingDayDate);
            // Only the time of day is overwritten, so the date stays that of previousTimestamp.
            currentStartingDayCalendar.set(Calendar.HOUR_OF_DAY, startingCycleCalendar.get(Calendar.HOUR_OF_DAY));
            currentStartingDayCalendar.set(Calendar.MINUTE, startingCycleCalendar.get(Calendar.MINUTE));
            currentStartingDayCalendar.set(Calendar.SECOND, startingCycleCalendar.get(Calendar.SECOND));

            Date currentEndingDayDate = new Date(currentTimestamp * 1000);
            Calendar currentEndingCalendar = Calendar.getInstance();
            currentEndingCalendar.setTime(currentEndingDayDate);
            currentEndingCalendar.set(Calendar.HOUR_OF_DAY, startingCycleCalendar.get(Calendar.HOUR_OF_DAY));
            currentEndingCalendar.set(Calendar.MINUTE, startingCycleCalendar.get(Calendar.MINUTE));
            currentEndingCalendar.set(Calendar.SECOND, startingCycleCalendar.get(Calendar.SECOND));

            // Si el rango incluye la hora de completar un ciclo entonces se toma el timestamp (en segundos)
            // de ese ciclo.
            if (previousTimestamp < currentStartingDayCalendar.getTime().getTime() / 1000 && currentTimestamp > currentStartingDayCalendar.getTime().getTime() / 1000) {
                // The boundary on the starting day takes precedence when both fall inside the
                // period.
                timestampStartDay = currentStartingDayCalendar.getTime().getTime() / 1000;
            } else if (previousTimestamp < currentEndingCalendar.getTime().getTime() / 1000 && currentTimestamp > currentEndingCalendar.getTime().getTime() / 1000) {
                timestampStartDay = currentEndingCalendar.getTime().getTime() / 1000;
            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".GetStartDayInsideStatus: " + ex.getMessage());
        }

        return timestampStartDay;
    }

    /**
     * Starts a new shift once the off-duty streak (offAcumUSA) reaches the rule set's shift reset
     * hours. The cycle total and cycle start are kept, and everything else is reset through
     * UpdateDriverAcum. currentEvent gets reset type 1, which callers test to skip normal
     * accumulation.
     */
    private static void ShiftReset(Event currentEvent, Event eventBefore, Driver currentDriver) {
        try {
            // Below the threshold nothing changes, and the caller falls back to normal
            // accumulation because the reset type stays 0.
            if (currentEvent.getOffAcumUSA() < EventManagerUtil.getShiftResetHours(currentDriver.getRuleSet())) {
                return;
            }

            // A shift reset recorded on the previous event moves to this one. The previous event
            // is cleared, saved and queued to be sent again.
            if (eventBefore.getResetType() == 1) {
                // Se restaura los valores del evento del anteriro.
                eventBefore.setResetType(0);
                EventBL.UpdateEvent(eventBefore);

                EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            // By default the new shift begins at this event with no on-duty time.
            long shiftStartTimestamp = currentEvent.getTimestamp();
            double shiftAcum = 0;

            // When the event carries on-duty hours, the shift start is moved back to include them.
            // Example: onDuty 1.5 at time T gives shift start T−5400 and shiftAcum 1.5.
            if (currentEvent.getOffDuty() > 0 && (currentEvent.getOnDuty() > 0)) {
                shiftStartTimestamp = (long) (shiftStartTimestamp - (currentEvent.getOnDuty() * 3600.0));
                shiftAcum = currentEvent.getOnDuty();
            }

            // The cycle total and cycle start are passed through unchanged. The split and break
            // markers move to this event.
            UpdateDriverAcum(shiftAcum, driverAcum.getOnCycleAcum(), shiftStartTimestamp, driverAcum.getCycleStartTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum);

            // Set after the record is saved. Callers read it right after this method returns.
            currentEvent.setResetType(1);

            if (currentDriver.getAdverseConditions() == 1) {
                currentDriver.setAdverseConditions(0);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ShiftReset: " + ex.getMessage());
        }
    }

    /**
     * Argument order, despite the parameter names: running on-duty total, running driving total,
     * reset type, off-duty hours (written to both OffAcum and OffDuty), on-duty hours for the
     * period, and the 24-hour on-duty value.
     */
    private static void UpdateAcum(Event currentEvent, double offAcum, double oaAcum, int resetType, double offDuty, double onDuty, double oaDuty24H) {
        try {
            currentEvent.setOnAcum(offAcum);
            currentEvent.setdAcum(oaAcum);
            currentEvent.setResetType(resetType);
            currentEvent.setOffAcum(offDuty);
            currentEvent.setOffDuty(offDuty);
            currentEvent.setOnDuty(onDuty);
            currentEvent.setOnDuty24H(oaDuty24H);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateAcum: " + ex.getMessage());
        }
    }

    /**
     * Rewrites the shared accumulator without saving it, so callers follow with
     * DriverAcumBL.UpdateDriverAcum. The driving shift total is zeroed, the on-duty shift and
     * cycle totals and the timestamps come from the arguments, and all violation flags and
     * sleeper/off split state are cleared.
     */
    private static void UpdateDriverAcum(double shiftAcum, double cycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long sBSplit, long offSplitTimestamp, long lastBreakTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(shiftAcum);
            driverAcum.setOnCycleAcum(cycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sBSplit);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * Main entry for a new duty-status event. The switch below chooses a path by the status of the
     * period that just ended. On any exception the error is logged and the current driverAcum is
     * returned. In that case the event may not have been stored.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event newEvent, Event eventBefore, Driver currentDriver, List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        try {
            // A null list is replaced so the checks can add to it. Those violations are still
            // stored below, but the caller cannot see them.
            if (violations == null) {
                violations = new ArrayList<>();
            }

            // The new event's running totals start at zero. The branches below fill them from
            // eventBefore.
            newEvent.setResetType(0);
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);

            // The shared field now holds this driver's stored record, and every helper below works
            // on it.
            driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());

            // With no previous event, the new event is the first one. Nothing is accumulated and
            // the event is only stored.
            if (eventBefore == null) {
                eventBefore = EventBL.GetLastActiveDutyStatusChangeWithDriver(newEvent.getHosDriverId());
            }

            // First event for this driver: a fresh record is created with its shift and marker
            // timestamps at the event time and the cycle start from EventManagerUtil.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(currentDriver.getHosDriverId(), 0, 0, 0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(currentDriver, newEvent.getTimestamp()), 0, 0, 0, 0, 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, newEvent.getTimestamp(), newEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (eventBefore == null) {
                // A stored record exists but no previous event does, so the record is reset as at
                // a new cycle.
                UpdateDriverAcum(0, 0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(currentDriver, newEvent.getTimestamp()), newEvent.getTimestamp(), newEvent.getTimestamp(), newEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

            // Only this block accumulates time. It depends on a previous event to measure from.
            if (eventBefore != null) {
                // newDutyStatusTo holds the status of eventBefore, the period now ending.
                // newDutyStatusFrom holds the status of the new event.
                String newDutyStatusTo = EventBL.GetNewDutyStatus(eventBefore);
                String newDutyStatusFrom = EventBL.GetNewDutyStatus(newEvent);

                // Period length in hours. Example: 5400 seconds gives 1.5.
                double durationTime = (newEvent.getTimestamp() - eventBefore.getTimestamp()) / 3600.0;
                newEvent.setDurationTime(durationTime);

                // A status not listed adds no time, but the break and new-driving steps after the
                // switch still run.
                switch (newDutyStatusTo) {
                    // The off-duty streak is broken, so offAcumUSA restarts at 0.
                    case "ON":
                    case "YM":
                        double defaultDrivingLastbreak = 0;
                        double onDuty24HBetweenStatus = GetOnDuty24HBetweenStatus(eventBefore.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), defaultDrivingLastbreak);
                        newEvent.setOffAcumUSA(0);
                        UpdateAcum(newEvent, eventBefore.getOnAcum() + durationTime, eventBefore.getdAcum(), 0, 0, durationTime, onDuty24HBetweenStatus);

                        // The new event is stored only at the end of this method, so adjustCycle's
                        // recount cannot include the period it closes. That period is added on top
                        // of the recomputed cycle total.
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                        driverAcum = adjustCycle(currentDriver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                        break;
                    // Driving counts toward both the on-duty and driving totals. The limit checks
                    // then look for crossings inside the driving period just closed.
                    case "D":
                        defaultDrivingLastbreak = 0;
                        onDuty24HBetweenStatus = GetOnDuty24HBetweenStatus(eventBefore.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), defaultDrivingLastbreak);
                        newEvent.setOffAcumUSA(0);
                        UpdateAcum(newEvent, eventBefore.getOnAcum() + durationTime, eventBefore.getdAcum() + durationTime, 0, 0, durationTime, onDuty24HBetweenStatus);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationTime);
                        driverAcum = adjustCycle(currentDriver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                        // Must follow the accumulator updates above, because the crossing moments
                        // are derived from the new totals.
                        CheckViolationsForOldStatusDriving(newEvent, eventBefore, currentDriver, violations);
                        break;
                    // ON-WT, OFF and PU all extend the off-duty streak. They differ only in
                    // whether the time also counts in the running on-duty total.
                    case "ON-WT":
                    case "OFF":
                    case "PU":
                        // The streak is the previous event's streak plus this period. Example: 9.0
                        // + 1.5 gives 10.5.
                        newEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + durationTime);
                        // Reaching the rule set's cycle reset hours restarts the cycle, and the
                        // event gets reset type 2 with zeroed running totals.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(currentDriver.getRuleSet(), driverAcum)) {
                            CycleReset(currentDriver, newEvent, eventBefore);
                            UpdateAcum(newEvent, 0, 0, 2, durationTime, 0.00, 0.00);
                        } else {
                            // The cycle start is moved forward first, so the shift-reset and split
                            // logic work from the current cycle.
                            driverAcum = adjustCycle(currentDriver);
                            newEvent.setOffAcum(durationTime);
                            newEvent.setOffDuty(durationTime);
                            ShiftReset(newEvent, eventBefore, currentDriver);
                            // Only when no shift reset happened are the previous event's totals
                            // carried forward and adjusted.
                            if (newEvent.getResetType() != 1) {
                                double acum1 = eventBefore.getdAcum();
                                double acum2 = eventBefore.getOnAcum();
                                // Only OFF time, not ON-WT or PU, is added to the running on-duty
                                // and shift totals.
                                if ("OFF".equals(newDutyStatusTo)) {
                                    acum2 += durationTime;
                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                                }

                                // An off-duty streak of 2 hours or more marks an off split. The
                                // code then looks for a sleeper-berth event that SplitManagerBL
                                // accepts as its pair.
                                if (newEvent.getOffAcumUSA() >= 2.0) {

                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());
                                    Event shiftStartEvent = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                                    // The search starts before the shift start by the off streak
                                    // of the shift-start event. Example: shift start S and a
                                    // streak of 10.0 give S−36000.
                                    long beginningTimestamp = 0;
                                    if (shiftStartEvent != null) {
                                        beginningTimestamp = driverAcum.getShiftStartTimestamp() - ((long) (shiftStartEvent.getOffAcumUSA() * 3600));
                                    } else {
                                        beginningTimestamp = driverAcum.getShiftStartTimestamp();
                                    }

                                    // The search ends where the current off streak began. Example:
                                    // a streak of 2.5 at time T gives T−9000.
                                    long endingTimestamp = newEvent.getTimestamp() - ((long) (newEvent.getOffAcumUSA() * 3600));

                                    List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), beginningTimestamp, endingTimestamp);

                                    Event sbEventForSplit = SplitManagerBL.checkSBEventForSplit(newEvent.getOffAcumUSA(), events);

                                    // A qualifying sleeper event is required before anything is
                                    // removed from the totals.
                                    if (sbEventForSplit != null) {
                                        // The split is applied only while the previous event's
                                        // streak was still under 2 hours. This happens when the
                                        // streak first crosses 2 hours, so a long streak is not
                                        // split twice.
                                        if (eventBefore.getOffAcumUSA() < 2.0) {
                                            // SplitEvent
                                            if (sbEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                // With a sleeper event after the shift start, the
                                                // on-duty time before it and the off time already
                                                // counted are removed from the shift totals. Its
                                                // driving total is removed from the driving totals.
                                                double onDraSplit = sbEventForSplit.getOnAcum() + eventBefore.getOffAcumUSA();
                                                acum2 -= onDraSplit;
                                                acum1 -= sbEventForSplit.getdAcum();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onDraSplit);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                                            } else {
                                                double secondAcum = eventBefore.getOffAcumUSA();
                                                acum2 -= secondAcum;
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - secondAcum);
                                            }
                                            // The shift is re-based at the sleeper event, and the
                                            // sleeper split state is cleared since this pair is
                                            // used up.
                                            driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);

                                            // Shift-type violations dated at or after the new
                                            // shift start no longer apply. They are dropped up to
                                            // the start of the off streak.
                                            resetViolations(newEvent, violations, currentDriver, endingTimestamp);
                                        }

                                        // The OFF time added at the top of this branch is taken
                                        // back once the split applies, so the qualifying off time
                                        // is not counted as on-duty.
                                        if ("OFF".equals(newDutyStatusTo)) {
                                            acum2 -= durationTime;
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - durationTime);
                                        }
                                    }
                                }
                                // The event stores the adjusted running totals, with the whole
                                // period as off-duty hours.
                                UpdateAcum(newEvent, acum2, acum1, 0, durationTime, 0, 0);
                            }
                        }
                        break;
                    // For a sleeper period of 8 hours or more that followed a PS period, up to 2
                    // hours of the PS on-duty time is credited as off duty (rightOffDuty).
                    case "SB":
                        if (durationTime >= 8.0) {
                            Event eventBeforeBreakBefore = EventBL.GetBefore(currentDriver.getHosDriverId(), eventBefore.getTimestamp());
                            String eventBeforeDutyStatus = EventBL.GetNewDutyStatus(eventBeforeBreakBefore);
                            // eventBefore here starts the sleeper period, and its onDuty holds the
                            // PS time carried into it.
                            if (eventBeforeDutyStatus.equals("PS") && (eventBefore.getOnDuty() > 0)) {
                                double rightOffDuty = 0;
                                // Example: onDuty 3.0 gives a credit of 2.0 and leaves 1.0. onDuty
                                // 1.5 gives a credit of 1.5 and leaves 0.
                                if (eventBefore.getOnDuty() > 2.0) {
                                    rightOffDuty = 2.0;
                                } else {
                                    rightOffDuty = eventBefore.getOnDuty();
                                }
                                double remainingOnDuty = eventBefore.getOnDuty() - rightOffDuty;
                                eventBefore.setOnDuty(remainingOnDuty);
                                eventBefore.setOnAcum(0);

                                eventBefore.setRightOffDuty(rightOffDuty);
                                // When all the PS time is credited, the off streak runs back
                                // through it. Otherwise the streak on that event is just the
                                // credited hours.
                                if (remainingOnDuty == 0) {
                                    eventBefore.setOffAcumUSA(eventBeforeBreakBefore.getOffAcumUSA() + eventBefore.getDurationTime());
                                } else {
                                    eventBefore.setOffAcumUSA(rightOffDuty);
                                }

                                EventBL.UpdateEvent(eventBefore);
                                // Nota: Es para indicar que el eventBefore se tiene que enviar.
                                EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                // The credit is subtracted from the cycle total only when the
                                // total covers it, which keeps the total from going negative.
                                if (rightOffDuty <= driverAcum.getOnCycleAcum()) {
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - rightOffDuty);
                                }
                            }
                        }
                        // The sleeper period extends the off streak like any off-duty period.
                        newEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + durationTime);
                        newEvent.setOffAcum(durationTime);
                        newEvent.setOffDuty(durationTime);
                        // Same cycle-reset rule as the off-duty branch.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(currentDriver.getRuleSet(), driverAcum)) {
                            CycleReset(currentDriver, newEvent, eventBefore);
                            UpdateAcum(newEvent, 0, 0, 2, durationTime, 0.00, 0.00);
                        } else {
                            driverAcum = adjustCycle(currentDriver);
                            ShiftReset(newEvent, eventBefore, currentDriver);
                            if (newEvent.getResetType() != 1) {
                                // normalSB handles split-sleeper pairing and the running totals
                                // when no reset occurred.
                                normalSB(newEvent, eventBefore, driverAcum, durationTime, newEvent.getOffAcumUSA(), currentDriver, violations);
                            }
                        }
                        break;
                    // A PS period right after a sleeper period of 8 hours or more can take the
                    // rest of that sleeper's 2-hour off-duty credit.
                    case "PS":
                        // eventBefore's duration is the length of the period that ended at it. The
                        // status test below confirms that period was sleeper.
                        if (eventBefore.getDurationTime() >= 8.0) {
                            Event eventBeforeBreakBeforePS = EventBL.GetBefore(currentDriver.getHosDriverId(), eventBefore.getTimestamp());
                            String eventBeforeDutyStatusPS = EventBL.GetNewDutyStatus(eventBeforeBreakBeforePS);
                            if (eventBeforeDutyStatusPS.equals("SB")) {
                                double rightOffDuty = 0;
                                // The credit left is 2.0 minus what the sleeper event already
                                // took. Example: 0.5 taken and a 3.0 h PS period give a credit of
                                // 1.5 and 1.5 on-duty. 0.5 taken and a 1.0 h PS period give a
                                // credit of 1.0 and 0 on-duty.
                                if (2.0 - eventBeforeBreakBeforePS.getRightOffDuty() > durationTime) {
                                    rightOffDuty = durationTime;
                                } else {
                                    rightOffDuty = 2.0 - eventBeforeBreakBeforePS.getRightOffDuty();
                                }
                                double onDutyDrift = durationTime - rightOffDuty;
                                newEvent.setOnDuty(onDutyDrift);
                                newEvent.setOnAcum(onDutyDrift);
                                newEvent.setOffAcum(rightOffDuty);
                                newEvent.setOffDuty(rightOffDuty);
                                // A PS period fully credited as off duty continues the off streak,
                                // while any on-duty remainder breaks it.
                                if (onDutyDrift == 0) {
                                    newEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + rightOffDuty);
                                } else {
                                    newEvent.setOffAcumUSA(0);
                                }
                                // Only the uncredited on-duty part counts toward the cycle and
                                // shift totals.
                                driverAcum = adjustCycle(currentDriver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyDrift);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyDrift);
                            } else {
                                // A PS period not following sleeper is plain on-duty time, handled
                                // like ON.
                                defaultDrivingLastbreak = 0;
                                onDuty24HBetweenStatus = GetOnDuty24HBetweenStatus(eventBefore.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), defaultDrivingLastbreak);
                                UpdateAcum(newEvent, eventBefore.getOnAcum() + durationTime, eventBefore.getdAcum(), 0, 0, durationTime, onDuty24HBetweenStatus);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                                driverAcum = adjustCycle(currentDriver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                            }
                        } else {
                            // Short preceding period: PS time counts in full as on-duty.
                            defaultDrivingLastbreak = 0;
                            onDuty24HBetweenStatus = GetOnDuty24HBetweenStatus(eventBefore.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), defaultDrivingLastbreak);
                            UpdateAcum(newEvent, eventBefore.getOnAcum() + durationTime, eventBefore.getdAcum(), 0, 0, durationTime, onDuty24HBetweenStatus);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                            driverAcum = adjustCycle(currentDriver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                        }
                        // The streak checked here is the one set in the credited path; the other
                        // paths do not set it in this branch.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(currentDriver.getRuleSet(), driverAcum)) {
                            CycleReset(currentDriver, newEvent, eventBefore);
                            UpdateAcum(newEvent, 0, 0, 2, durationTime, 0.00, 0.00);
                        } else {
                            ShiftReset(newEvent, eventBefore, currentDriver);
                        }
                        break;
                }

                // Must run after the switch, since it reads the duration and off streak just set
                // on the new event.
                setLast30BreakTimestamp(newEvent, eventBefore);

                // A new driving status is tested for limits already reached at its start, after
                // the closing period has been added.
                if (newDutyStatusFrom.equals("D")) {
                    CheckViolationsForNewStatusDriving(newEvent, eventBefore, currentDriver, violations);
                }
            }

            // The driver is saved, since a reset may have cleared adverse conditions. AddEvent
            // returns the id stored on the event before the event is queued for transfer.
            DriverBL.UpdateDriver(currentDriver);
            // Nota: Al agregar el evento se le agrega el id al objeto newEvent
            newEvent.setHosHeaderId(EventBL.AddEvent(newEvent));
            EventBL.AddEventToTransfer(newEvent, transferMotive, eventInformation);
            // Violations are stored only after this pass through RemoveTwiceViolations.
            violations = ViolationBL.RemoveTwiceViolations(violations);
            // Nota: Al agregar el violation se le agrega el id al objeto violation.
            for (Violation violation : violations) {
                // Each violation gets its local id from storage before it is queued.
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            // The accumulator is saved last, so it reflects every change made above.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForNewDutyStatusChange: " + ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * The on-duty window ends at shift start plus the limit in seconds. It is extended by the
     * sleeper split duration when a sleeper split is recorded. A violation is added only when that
     * end falls strictly inside the closing period and is not in the future. The updateDriverAcum
     * flag is returned unchanged when no violation is added.
     */
    private static boolean addViolationShiftOnDuty(Event currentEvent, Event eventBefore, List<Violation> violations, long currentTimestamp, boolean updateDriverAcum, int violationCode, int violationDaysLimit, double reference) {
        // Example: a 14 h limit gives 50400 seconds, and a recorded 8.0 h sleeper split extends
        // that to 79200.
        if (driverAcum.getSb8H() == 1) {
            reference += (driverAcum.getSbSplitDuration() * 3600.00);
        }
        if ((driverAcum.getShiftStartTimestamp() + reference) > eventBefore.getTimestamp() && (driverAcum.getShiftStartTimestamp() + reference) < currentEvent.getTimestamp()) {
            // Hours worked past the window, in seconds. Subtracting them from the event time gives
            // shift start plus reference, truncated to whole seconds.
            double onExceded = (currentEvent.getTimestamp() - driverAcum.getShiftStartTimestamp()) - reference;
            long violationTimestamp = (long) (currentEvent.getTimestamp() - onExceded);
            if (violationTimestamp <= currentTimestamp) {
                Violation violation = new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), violationTimestamp, violationCode, String.valueOf(violationDaysLimit) + "-Hours Limit");
                driverAcum.setVioOnShift(1);
                violations.add(violation);
                updateDriverAcum = true;
            }
        }
        return updateDriverAcum;
    }

    /**
     * Moves the cycle start forward when EventManagerUtil computes a later one, and never moves it
     * back. It then recounts the cycle total from stored events, saves the record and returns the
     * shared field. Exceptions are ignored, which leaves the record as it was at the failure.
     */
    private static DriverAcum adjustCycle(Driver currentDriver) {
        try {
            if (driverAcum != null && currentDriver != null) {

                long cycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, currentDriver.getRuleSet());
                // When the computed start is not later, the recount uses the existing start.
                if (cycleStartTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
                } else {
                    cycleStartTimestamp = driverAcum.getCycleStartTimestamp();
                }
                // The recount stands in for the running total, so any earlier cycle additions are
                // replaced.
                double cycleAcum = getOnDutyCycle(currentDriver.getHosDriverId(), cycleStartTimestamp, 0);
                driverAcum.setOnCycleAcum(cycleAcum);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        } catch (Exception ex) {
        }
        return driverAcum;
    }

    /**
     * Public form of adjustCycle acting on the record passed in, not the shared field. It recounts
     * and saves only when the cycle start actually moves forward. Exceptions are ignored.
     */
    public static void checkAdjustCycle(Driver driver, DriverAcum driverAcum) {
        try {
            if (driverAcum != null && driver != null) {

                long cycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (cycleStartTimestamp > driverAcum.getCycleStartTimestamp()) {
                    double onDutyDuration = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, 0);
                    driverAcum.setOnCycleAcum(onDutyDuration);
                    driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sums the hours of ON, D and YM periods after the cycle start. Each period runs from an event
     * to the next stored one, and a period straddling the cycle start is clipped to it. The period
     * after the last stored event is not counted. A start of 0 or less, or one not before a
     * non-zero uTimestamp, returns 0. An exception ends the loop and returns the sum so far.
     */
    public static double getOnDutyCycle(int hosDriverId, long cycleStartingTimestamp, long uTimestamp) {
        double durationOnDriving = 0;

        // uTimestamp 0 skips the upper-bound comparison.
        if (cycleStartingTimestamp > 0 && (uTimestamp == 0 || cycleStartingTimestamp < uTimestamp)) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, cycleStartingTimestamp, uTimestamp);
                Event eventBefore = null;
                for (Event event : events) {
                    // Events at or before the cycle start only seed eventBefore for the next
                    // iteration.
                    if (event.getTimestamp() > cycleStartingTimestamp) {
                        // The first event inside the range needs its predecessor from storage, so
                        // the period crossing the cycle start can be counted.
                        if (eventBefore == null) {
                            eventBefore = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                        }
                        // With no predecessor at all, the earlier time is treated as off duty and
                        // adds nothing.
                        if (eventBefore == null) {
                            eventBefore = new Event();
                            eventBefore.setNewDriverStatus("OFF");
                        }
                        String newChartDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
                        if ("ON".equals(newChartDutyStatus)
                                || "D".equals(newChartDutyStatus)
                                || "YM".equals(newChartDutyStatus)) {
                            // Example: cycle start 1000, a previous ON event at 400 and the next
                            // event at 4600. Only 4600−1000 seconds count, which is 1.0 hour.
                            if (eventBefore.getTimestamp() >= cycleStartingTimestamp) {
                                durationOnDriving += (event.getTimestamp() - eventBefore.getTimestamp()) / 3600.00;
                            } else if (eventBefore.getTimestamp() < cycleStartingTimestamp) {
                                durationOnDriving += (event.getTimestamp() - cycleStartingTimestamp) / 3600.00;
                            }
                        }
                    }
                    // Each event becomes the start of the next period.
                    eventBefore = event;
                }
            } catch (Exception ex) {
            }
        }
        return durationOnDriving;
    }

    /**
     * Accumulates a sleeper period that caused no reset. Periods of 7 hours or more may pair with
     * an earlier off period and re-base the shift. They also record the sleeper split that widens
     * the on-duty window in addViolationShiftOnDuty. Shorter periods follow the 2-hour off-split
     * search of the off-duty branch. The event ends with the adjusted running totals.
     */
    private static void normalSB(Event currentEvent, Event eventBefore, DriverAcum driverAcum, double durationTime, double offAcumUSA, Driver currentDriver, List<Violation> violations) {
        double acum = eventBefore.getOnAcum();
        double acum1 = eventBefore.getdAcum();

        // Only sleeper periods of 7 hours or more are treated as the long half of a split.
        if (durationTime >= 7.0) {

            // The candidates are the events between the current shift start and the start of this
            // sleeper period.
            List<Event> events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), eventBefore.getTimestamp());
            Event sbEventForSplit = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), durationTime, events);
            // Pairing with the event that already starts the shift changes nothing, so that case
            // is skipped.
            if (sbEventForSplit != null && sbEventForSplit.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - sbEventForSplit.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                acum -= sbEventForSplit.getOnAcum();
                acum1 -= sbEventForSplit.getdAcum();
                resetViolations(currentEvent, violations, currentDriver, eventBefore.getTimestamp());
            }

            // Recorded whether or not a pair was found. This extends the on-duty window by
            // durationTime hours.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(durationTime);
            driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
        } else {
            // A shorter sleeper period matters only once the off streak reaches 2 hours. Otherwise
            // the totals stay as carried from eventBefore.
            if (currentEvent.getOffAcumUSA() >= 2.0) {

                driverAcum.setOffSplit(1);
                driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());
                Event shiftStartEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                long beginningTimestamp = 0;
                if (shiftStartEvent != null) {
                    beginningTimestamp = driverAcum.getShiftStartTimestamp() - ((long) (shiftStartEvent.getOffAcumUSA() * 3600));
                } else {
                    beginningTimestamp = driverAcum.getShiftStartTimestamp();
                }

                // Example: a streak of 3.0 ending at time T means the search stops at T−10800.
                long endingTimestamp = currentEvent.getTimestamp() - ((long) (currentEvent.getOffAcumUSA() * 3600));

                List<Event> events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), beginningTimestamp, endingTimestamp);

                Event sbEventForSplit = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), events);
                // As in the off-duty branch, the split applies only when this event brings the
                // streak across 2 hours.
                if (sbEventForSplit != null && eventBefore.getOffAcumUSA() < 2.0) {
                    // SplitEvent
                    if (sbEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                        // The on-duty time before the paired sleeper event and the off time
                        // already counted are removed. That event's driving total is removed from
                        // the driving totals.
                        double onDraSplit = sbEventForSplit.getOnAcum() + eventBefore.getOffAcumUSA();
                        acum -= onDraSplit;
                        acum1 -= sbEventForSplit.getdAcum();
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onDraSplit);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                    } else {
                        double previousOffAcumUSA = eventBefore.getOffAcumUSA();
                        acum -= previousOffAcumUSA;
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - previousOffAcumUSA);
                    }
                    driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);

                    resetViolations(currentEvent, violations, currentDriver, endingTimestamp);
                }

                // An unpaired short sleeper period is added to the running on-duty and shift
                // totals.
                if (sbEventForSplit == null && durationTime < 7.0) {
                    acum += durationTime;
                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                }
            }
        }
        // The sleeper period's full length is stored as off-duty hours, with on-duty 0.
        UpdateAcum(currentEvent, acum, acum1, 0, durationTime, 0, 0);
    }

    /**
     * Runs after the shift start has moved. It drops break, driving-shift and on-duty-shift
     * violations from the pending list and from storage when they are dated at or after the new
     * shift start. Each stored deletion is also queued for the backend. Exceptions are ignored.
     */
    private static void resetViolations(Event newEvent, List<Violation> violations, Driver currentDriver, long limitTimestamp) {
        try {
            // Se obtienen los códigos a evaluar.
            List<Integer> codes = new ArrayList<>();
            // The codes depend on the driver's rule set and are compared against each violation's
            // code.
            codes.add(EventManagerUtil.getShiftBreakViolationCode(currentDriver.getRuleSet()));
            codes.add(EventManagerUtil.getDrivingShiftViolationCode(currentDriver.getRuleSet()));
            codes.add(EventManagerUtil.getOnDutyShiftViolationCode(currentDriver.getRuleSet()));

            List<Violation> deletedViolations = new ArrayList<>();
            if (violations != null && violations.size() != 0) {
                // Se eliminan las violations de la lista local.
                for (int x = 0; x < violations.size(); x++) {
                    Violation violation = violations.get(x);
                    // Pending violations are matched by timestamp against the re-based shift
                    // start.
                    if (codes.contains(violation.getViolationCode()) && violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        deletedViolations.add(violations.get(x));
                    }
                }
                violations.removeAll(deletedViolations);
            }

            // Stored violations are fetched from the new shift start onward, and only their codes
            // are checked below.
            List<Violation> dbViolations = ViolationBL.GetViolationsByTimestamp(currentDriver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (dbViolations != null && dbViolations.size() > 0) {
                String data = "";
                Gson gson;
                // Se deben de borrar los violations que ya se encuentren en el Backend.
                for (int x = 0; x < dbViolations.size(); x++) {
                    Violation violation = dbViolations.get(x);
                    if (codes.contains(violation.getViolationCode())) {
                        gson = new Gson();
                        // A violation with no backend id is sent whole. One with a backend id is
                        // sent as that id alone.
                        if (violation.getHosViolationId() == 0) {
                            data = gson.toJson(violation);
                        } else {
                            // Como un solo parametro para eliminar, se utiliza el HosViolationId.
                            ViolationResponse jviolation = new ViolationResponse();
                            jviolation.setHosViolationId(violation.getHosViolationId());
                            data = gson.toJson(jviolation);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(data);
                        transfer.setHosDriverId(currentDriver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);

                        // The local copy is deleted right after its transfer is queued.
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }

            // Cuando se haya borrado algún violation se evalúa el driveAcum y se actualiza la información.
            if (deletedViolations.size() > 0) {
                // Re-evaluation happens only when pending violations were removed and the totals
                // still exceed 8 driving hours or the on-duty shift limit. It covers events up to
                // limitTimestamp.
                int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(currentDriver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnable(currentDriver.getRuleSet(), newEvent.getAdverseConditions()));
                if (driverAcum.getDrvShiftAcum() > 8.0 || onDutyShiftHoursAmount < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(currentDriver, driverAcum, violations, limitTimestamp);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Maintains lastBreakTimestamp, the reference point that CheckViolationsForOldStatusDriving
     * measures the 8-hour driving span from. A qualifying break also clears the break violation
     * flag.
     */
    private static void setLast30BreakTimestamp(Event newEvent, Event eventBefore) {
        // The timestamp is already at this event, so there is nothing to move.
        if (newEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            return;
        }
        // A previous event with event type 1 and event code 3 leaves the break timestamp
        // unchanged.
        if (eventBefore.getEventType() == 1 && eventBefore.getEventCode() == 3) {
            return;
        }
        // When the break timestamp sits on the previous event, it slides forward to this event
        // without clearing the flag.
        if (eventBefore.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
        } else if (newEvent.getDurationTime() >= 0.5
                || newEvent.getOffAcumUSA() >= 0.5) {
            // A period or off streak of at least half an hour counts as a break.
            driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
            driverAcum.setVioBreak(0);
        } else {
            // Otherwise the event that EventBL.getNextToFirstPreviousDriving returns within the
            // current shift is used to measure the gap.
            Event eventBefore30Minutes = EventBL.getNextToFirstPreviousDriving(newEvent.getHosDriverId(),
                    driverAcum.getShiftStartTimestamp(), newEvent.getTimestamp());
            if (eventBefore30Minutes != null) {
                // Example: an event found 2400 seconds earlier gives about 0.67 hours, which is at
                // least 0.5, so the break timestamp moves here.
                double calcTimestamp = (newEvent.getTimestamp() - eventBefore30Minutes.getTimestamp()) / 3600.0;
                if (calcTimestamp >= 0.5) {
                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                    driverAcum.setVioBreak(0);
                }
            }
        }
    }
}
