/*
 * Recalculates a driver's hours-of-service totals by replaying stored duty-status events in time
 * order, rewriting each event's accumulated values, rebuilding the driver's accumulator and
 * producing limit violations. UpdateValuesForDutyStatusChange is the entry point: it finds the
 * cycle start, runs a throwaway replay (findFirstShiftLaterThanCycleReset) to pick where the real
 * replay begins, sums the earlier on-duty hours with getOnDutyCycle, then replays cloned events
 * through updateValuesForNewDutyStatusChange. That method adds the period between the previous
 * event and the new one according to the previous status, and from there calls the reset helpers,
 * split detection, break tracking and the two driving checks. Changed events, the accumulator, a
 * dashboard and the violations are then stored and queued for transfer. The static
 * isAdverseConditionsStarted flag is shared by every call and read whenever shift and driving
 * limits are looked up.
 */
package bussinessLogic.rulesets.oilfield;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Date;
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
 * Holds no instance state: every member is static, so all callers share the adverse-conditions
 * flag below.
 */
public class EventManagerDynamicOilfieldBL {

    /**
     * Prefix for every log line written by the catch blocks.
     */
    private static final String TAG = EventManagerDynamicOilfieldBL.class.getSimpleName();
    /**
     * Shared by all recalculations because it is static. It is set to false at the start of
     * UpdateValuesForDutyStatusChange and by resetAdverseConditions, and is passed to the shift
     * and driving hour lookups in both violation checks.
     */
    private static boolean isAdverseConditionsStarted = false;

    /**
     * Runs when the new event itself starts driving, so it tests whether limits were already
     * reached at that moment. Each kind of violation is added at most once until its vio flag on
     * the accumulator is cleared by a reset or a break. A null accumulator adds nothing.
     */
    private static void CheckViolationsForNewStatusDriving(Event newEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        try {
            if (driverAcum != null) {
                // Timestamps are in seconds, so this is the hours since the last qualifying break;
                // e.g. a break at 36000 and a new event at 66600 give 8.5.
                double pastTime = (newEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
                // Uses >= here, while the old-status check uses >, so reaching the break limit
                // exactly when driving starts is already flagged.
                if (driverAcum.getVioBreak() == 0 && pastTime >= EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet())) {
                    // Code 4 is the break violation in both checks; here it starts and ends at the
                    // new event's timestamp.
                    Violation vio = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violations.add(vio);
                }

                // Limits come per rule set; a returned hours value or violation code of 0 turns
                // the matching check off below.
                int cycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int shiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
                int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

                // The driving-shift violation spans from the previous event to the start of this
                // driving.
                if (drivingShiftViolationCode > 0 && drivingHours > 0 && driverAcum.getDrvShiftAcum() >= drivingHours && driverAcum.getVioDrvShift() == 0) {
                    Violation vio = new Violation(newEvent.getHosDriverId(), previousEvent.getTimestamp(), newEvent.getTimestamp(), drivingShiftViolationCode, String.valueOf(drivingHours) + "-Hours Limit");
                    driverAcum.setVioDrvShift(1);
                    violations.add(vio);
                }

                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (onDutyShiftViolationCode > 0 && shiftHours > 0 && driverAcum.getOnShiftAcum() >= shiftHours && driverAcum.getVioOnShift() == 0) {
                    // The on-duty shift violation is recorded as a single point at the new event's
                    // timestamp.
                    Violation vio = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), onDutyShiftViolationCode, String.valueOf(shiftHours) + "-Hours Limit");
                    driverAcum.setVioOnShift(1);
                    violations.add(vio);
                }

                int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (onDutyCycleViolationCode > 0 && cycleHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= cycleHours) {
                    Violation vio = new Violation(newEvent.getHosDriverId(), previousEvent.getTimestamp(), newEvent.getTimestamp(), onDutyCycleViolationCode, String.valueOf(cycleHours) + "-Hours Limit");
                    driverAcum.setVioOnCycle(1);
                    violations.add(vio);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + e.getMessage());
        }
    }

    /**
     * Runs after a driving period ending at newEvent has been added to the accumulator, and works
     * out where inside that period each limit was crossed so the violation can end there. Unlike
     * the new-status check it does not test driverAcum for null; any exception is only logged.
     */
    private static void CheckViolationsForOldStatusDriving(Event newEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        try {
            double pastTime = (newEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
            int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
            if (pastTime > breakHours && driverAcum.getVioBreak() == 0) {
                // Verify between which timestamps it was the violation
                long timestamp = driverAcum.getLastBreakTimestamp() + breakHours * 3600;
                // The break is only flagged when the moment the break limit ran out lies strictly
                // inside this driving period; e.g. last break 0, 8 break hours gives 28800, and
                // with driving from 25000 to 30000 the violation spans 25000 to 28800. A crossing
                // before the previous event is left for the new-status check.
                if (driverAcum.getLastBreakTimestamp() + breakHours * 3600 > previousEvent.getTimestamp() && driverAcum.getLastBreakTimestamp() + breakHours * 3600 < newEvent.getTimestamp()) {
                    Violation vio = new Violation(newEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violations.add(vio);
                }
            }

            int cycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int shiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            if (drivingShiftViolationCode > 0 && drivingHours > 0 && driverAcum.getVioDrvShift() == 0) {
                if (driverAcum.getDrvShiftAcum() > drivingHours) {
                    // The hours over the limit are stepped back from the new event; e.g. 11.5
                    // driving hours against 11 gives newTimestamp - 1800 as the end of the
                    // violation.
                    double time = newEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - drivingHours) * 3600);
                    long timestamp = (long) time;
                    Violation vio = new Violation(newEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, drivingShiftViolationCode, String.valueOf(drivingHours) + "-Hours Limit");
                    driverAcum.setVioDrvShift(1);
                    violations.add(vio);
                }
            }

            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (onDutyShiftViolationCode > 0 && shiftHours > 0 && driverAcum.getVioOnShift() == 0) {
                if (driverAcum.getOnShiftAcum() > shiftHours) {
                    // Same back-step for on-duty shift hours, but it only counts if the crossing
                    // falls within this driving period; otherwise vioOnShift stays 0 and a later
                    // period can still flag it.
                    long timestamp = newEvent.getTimestamp() - (long) ((driverAcum.getOnShiftAcum() - shiftHours) * 3600);
                    if (timestamp >= previousEvent.getTimestamp() && timestamp <= newEvent.getTimestamp()) {
                        Violation vio = new Violation(newEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, onDutyShiftViolationCode, String.valueOf(shiftHours) + "-Hours Limit");
                        driverAcum.setVioOnShift(1);
                        violations.add(vio);
                    }
                }
            }

            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (onDutyCycleViolationCode > 0 && cycleHours > 0 && driverAcum.getVioOnCycle() == 0) {
                // Cycle overrun uses the same back-step as driving and carries its own message
                // text.
                if (driverAcum.getOnCycleAcum() > cycleHours) {
                    double time = newEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - cycleHours) * 3600);
                    long timestamp = (long) time;

                    Violation vio = new Violation(newEvent.getHosDriverId(), previousEvent.getTimestamp(), timestamp, onDutyCycleViolationCode, String.valueOf(cycleHours) + " Hours On-Duty Limit");
                    driverAcum.setVioOnCycle(1);
                    violations.add(vio);
                }
            }

        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + e.getMessage());
        }
    }

    /**
     * Starts a new cycle at newEvent: shift and cycle totals become 0, shift start and last break
     * move to newEvent, and the cycle start comes from EventManagerUtil for that timestamp.
     * Callers then mark newEvent with reset type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event newEvent, Event previousEvent) {
        try {

            UpdateDriverAcum(driverAcum, 0, 0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), newEvent.getTimestamp());

            // Strips the reset mark from the previous event while keeping its other values; since
            // UpdateEventAcum writes the off value to both off fields, its offAcum becomes its
            // offDuty.
            if (previousEvent.getResetType() != 0) {
                UpdateEventAcum(previousEvent, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0, previousEvent.getOffDuty(), previousEvent.getOnDuty(), previousEvent.getOnDuty24H());
            }
            // A reset also ends adverse conditions on the driver.
            resetAdverseConditions(driver);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CycleReset: " + e.getMessage());
        }
    }

    /**
     * Scans from the end of the list and returns the last event with exactly this timestamp, or
     * null when none matches or the list cannot be read.
     */
    private static Event GetEvent(long timestamp, List<Event> events) {
        try {
            for (int i = (events.size() - 1); i >= 0; i--) {
                Event event = events.get(i);
                if (event.getTimestamp() == timestamp) {
                    return event;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".GetEvent: " + e.getMessage());
        }
        return null;
    }

    /**
     * Finds the daily boundary, the clock time of the cycle start placed on the calendar day of
     * timestamp, or failing that on the day of newTimestamp, and returns the hours from it to
     * newTimestamp. It returns 0 when neither boundary lies strictly between the two times.
     * Example with no adverse hours: cycle start at 06:00 and a period 04:00 to 09:00 on one day
     * give 3.0; a period 07:00 to 09:00 gives 0. Every caller here passes 0 for adverseConditions.
     */
    private static double GetOnDuty24HBetweenStatus(long timestamp, long newTimestamp, long cycleStartTimestamp, double adverseConditions) {
        try {
            // For 24hours check last cycleStartTimestamp time.
            Date date = new Date(timestamp * 1000L);
            Date newDate = new Date(newTimestamp * 1000L);
            Date resetTimestamp = new Date(cycleStartTimestamp * 1000L);
            Date reset24Timestamp = new Date(date.getTime());
            // The deprecated Date setters work in the JVM default time zone, so the boundary moves
            // with that zone.
            reset24Timestamp.setHours(resetTimestamp.getHours());
            reset24Timestamp.setMinutes(resetTimestamp.getMinutes());
            reset24Timestamp.setSeconds(resetTimestamp.getSeconds());

            Date reset24TimestampAlt = new Date(newDate.getTime());
            reset24TimestampAlt.setHours(resetTimestamp.getHours());
            reset24TimestampAlt.setMinutes(resetTimestamp.getMinutes());
            reset24TimestampAlt.setSeconds(resetTimestamp.getSeconds());

            // Only boundaries on the two endpoint days are tried, so a period longer than a day
            // can miss boundaries in between.
            if (!(date.before(reset24Timestamp) && newDate.after(reset24Timestamp))) {
                if (date.before(reset24TimestampAlt) && newDate.after(reset24TimestampAlt)) {
                    reset24Timestamp = reset24TimestampAlt;
                } else {
                    reset24Timestamp = null;
                }
            }

            if (reset24Timestamp != null) {
                if (adverseConditions == 0) {
                    long t = reset24Timestamp.getTime();
                    return (newTimestamp - (t / 1000L)) / 3600.0;
                } else if (adverseConditions > 0) {
                    // With positive adverse hours the count starts at the later of the boundary
                    // and timestamp plus those hours.
                    if (reset24Timestamp.getTime() < date.getTime() + (3600000.0 * adverseConditions)) {
                        return (newTimestamp - (timestamp + (adverseConditions * 3600.0))) / 3600.0;
                    } else {
                        long t = reset24Timestamp.getTime();
                        return (newTimestamp - (t / 1000L)) / 3600.0;
                    }
                } else {
                    // With negative adverse hours the end is pulled back by them, and a boundary
                    // past that end yields 0.
                    if (reset24Timestamp.getTime() < newDate.getTime() + (3600000.0 * adverseConditions)) {
                        return (newTimestamp + (adverseConditions * 3600.0) - (reset24Timestamp.getTime() / 1000L)) / 3600.0;
                    } else {
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".GetOnDuty24HBetweenStatus: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Starts a new shift when the off time gathered up to newEvent reaches the rule set's
     * shift-reset hours. The cycle total and cycle start are kept, and newEvent gets reset type 1.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event newEvent, Event previousEvent, Driver driver) {
        try {
            if (newEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {

                // Only the latest event in a run of qualifying off time keeps the shift-reset
                // mark.
                if (previousEvent.getResetType() == 1) {
                    previousEvent.setResetType(0);
                }

                long newTimestamp = newEvent.getTimestamp();
                double adverseHours = 0;

                // An event with both off and on hours (personal conveyance partly counted as on
                // duty) starts the shift that many hours earlier and carries them in; e.g. 0.5 on
                // hours at T give a shift start of T-1800 with 0.5 on-shift hours.
                if (newEvent.getOffDuty() > 0 && newEvent.getOnDuty() > 0) {
                    newTimestamp = (long) (newTimestamp - (newEvent.getOnDuty() * 3600));
                    adverseHours = newEvent.getOnDuty();
                }

                UpdateDriverAcum(driverAcum, adverseHours, driverAcum.getOnCycleAcum(), newTimestamp, driverAcum.getCycleStartTimestamp(), newTimestamp);
                newEvent.setResetType(1); // ShiftReset
                resetAdverseConditions(driver);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".DailyClean: " + e.getMessage());
        }
    }

    /**
     * Shared by both resets. Driving shift hours are set to 0 and every violation flag, including
     * the break flag, is cleared; split fields are zeroed as well.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long lastBreakTimestamp) {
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
            driverAcum.setSbSplitTimestamp(0);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(0);

            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + e.getMessage());
        }
    }

    /**
     * The off argument is written to both offAcum and offDuty; offAcumUSA, the driving fields and
     * offDuty24H are left as they are.
     */
    private static void UpdateEventAcum(Event newEvent, double onAcum, double dAcum, int reset, double off, double onDuty, double onDuty24H) {
        try {
            newEvent.setOnAcum(onAcum);
            newEvent.setdAcum(dAcum);
            newEvent.setResetType(reset);
            newEvent.setOffAcum(off);
            newEvent.setOffDuty(off);
            newEvent.setOnDuty(onDuty);
            newEvent.setOnDuty24H(onDuty24H);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateEventAcum: " + e.getMessage());
        }
    }

    /**
     * Public entry. timestamp is only used to find the cycle start; everything else is recomputed
     * from stored events. Nothing happens when the driver has no stored accumulator.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long timestamp) {
        try {
            isAdverseConditionsStarted = false;
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

            if (driverAcum != null) {
                long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);

                // Find the first shift reset after the cycle start
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0);
                // The throwaway replay returns the end of the first reset found after the cycle
                // start, or the cycle start itself, so the real replay can start at a known reset.
                long processTimestamp = findFirstShiftLaterThanCycleReset(driver, events, cycleStartTimestamp);

                // On-duty hours between the cycle start and the replay start seed the new cycle
                // total, so a replay that starts after the cycle start keeps counting toward the
                // cycle limit.
                double cycleAcum = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, processTimestamp);

                // The events are loaded again because the throwaway replay changed the objects it
                // was given.
                events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), processTimestamp, 0);

                if (events != null && events.size() > 0) {
                    // Fresh accumulator for the replay, built from cycleAcum, processTimestamp and
                    // cycleStartTimestamp with the other arguments zero; it replaces the stored
                    // accumulator at the end.
                    DriverAcum backupDriverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, cycleAcum, processTimestamp, cycleStartTimestamp, 0, 0, 0, 0, 0.0, processTimestamp, 0, processTimestamp, 0, processTimestamp, 0, processTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, processTimestamp, processTimestamp, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);
                    List<Violation> violations = new ArrayList<>();
                    List<Event> byDutyStatusList = new ArrayList<>();

                    for (int i = 0; i < events.size(); i++) {
                        // Works on clones so the loaded events stay untouched for the change
                        // comparison further down.
                        Event newEvent = (Event) events.get(i).clone();
                        Event previousEvent = null;

                        if (i != 0 && byDutyStatusList.size() > 0) {
                            // After the first step the previous event is the last replayed clone,
                            // so the values just computed feed the next step.
                            previousEvent = byDutyStatusList.get(byDutyStatusList.size() - 1);
                        }

                        Event prePreviousEvent = null;
                        if (i > 1 && byDutyStatusList.size() > 1) {
                            prePreviousEvent = byDutyStatusList.get(byDutyStatusList.size() - 2);
                        }

                        if (previousEvent == null) {
                            // For the first event the stored event before it is used. If there is
                            // none, a synthetic OFF at timestamp 0 is used, which makes the first
                            // duration equal to the whole timestamp in hours.
                            previousEvent = EventBL.GetBefore(driver.getHosDriverId(), newEvent.getTimestamp());
                            if (previousEvent == null) {
                                previousEvent = new Event();
                                previousEvent.setNewDriverStatus("OFF");
                                previousEvent.setHosHeaderId(0);
                                previousEvent.setTimestamp(0);
                            }
                        }

                        if (prePreviousEvent == null) {
                            prePreviousEvent = new Event();
                            // The synthetic pre-previous event only matters for the PS and SB
                            // rules, which look at its status.
                            prePreviousEvent.setNewDriverStatus("OFF");
                        }

                        // Can also change previousEvent: the SB rule rewrites its values and the
                        // resets clear its reset type.
                        updateValuesForNewDutyStatusChange(newEvent, previousEvent, prePreviousEvent, driver, backupDriverAcum, byDutyStatusList, violations);

                        if (byDutyStatusList.size() > 0) {
                            byDutyStatusList.set(byDutyStatusList.size() - 1, previousEvent);
                        }
                        // Stays index-aligned with events, which the comparison loop relies on.
                        byDutyStatusList.add(newEvent);
                    }

                    int index = 0;
                    for (Event byDutyStatus : byDutyStatusList) {

                        // Only events whose recomputed values differ from the stored ones are
                        // saved and queued with the ADD_EVENT motive.
                        if (!byDutyStatus.isEqual(events.get(index))) {

                            EventBL.UpdateEvent(byDutyStatus);
                            EventBL.AddEventToTransfer(byDutyStatus, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                        }
                        index++;
                    }

                    // The driver is saved because a reset may have cleared its adverse conditions.
                    DriverBL.UpdateDriver(driver);
                    DriverAcumBL.UpdateDriverAcum(backupDriverAcum);

                    // The last replayed event sets the current status for the schedule and the
                    // dashboard; the list is not empty here because events was not.
                    Event event = byDutyStatusList.get(byDutyStatusList.size() - 1);
                    Dashboard dashboard = null;

                    if(event != null) {
                        boolean adverse = EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions());
                        ScheduleBL.UpdateChangeStatusSchedule(event, driver, adverse);
                        String newDutyStatus = EventBL.GetNewDutyStatus(event);
                        dashboard = new Dashboard(backupDriverAcum.getHosDriverId(), backupDriverAcum.getOnShiftAcum(), backupDriverAcum.getDrvShiftAcum(), backupDriverAcum.getOnCycleAcum(), backupDriverAcum.getLastBreakTimestamp(), newDutyStatus, event.getTimestamp(), event.getLocation());
                        // Get timestamp for Next30MIN
                        if (newDutyStatus.equals("D")) {
                            int breaksTime = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            // When the driver is currently driving, the next break is due break
                            // hours after the last break; e.g. a last break at 36000 with 8 hours
                            // gives 64800.
                            dashboard.setNext30Break(backupDriverAcum.getLastBreakTimestamp() + (breaksTime * 3600));
                        }
                    }

                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(backupDriverAcum, dashboard);

                    } else {
                        // Reached only when the last event is null, so no dashboard could be
                        // built.
                        DriverAcumBL.AddDriverAcumToTransfer(backupDriverAcum);
                    }

                    // Check if there are violations after recalculate them all
                    if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), processTimestamp) > 0) {
                        // Stored violations after processTimestamp are replaced by the recomputed
                        // ones; the transfer carries that timestamp so the receiving side can
                        // delete the same range.
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("timestamp", processTimestamp);
                        Transfer transfer = new Transfer();
                        transfer.setData(jsonData.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }

                    // Duplicates are removed first; each remaining violation is stored, given its
                    // local id and queued.
                    violations = ViolationBL.RemoveTwiceViolations(violations);
                    for (Violation violation : violations) {
                        int violationId = ViolationBL.AddViolation(violation);
                        violation.setLocalViolationId(violationId);
                        ViolationBL.AddViolationToTransfer(violation);

                    }
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + e.getMessage());
        }
    }

    /**
     * Looks back within the current shift for an earlier SB or OFF period of at least 2 hours
     * that, together with the current rest of timeLapse hours, makes at least 10 hours. It returns
     * the event that ended that earlier rest, or null. The last list element is the start of the
     * current rest, so the scan starts one before it. Example: an earlier 3-hour sleeper plus a
     * current 7-hour rest give 10, so the event after the sleeper is returned.
     */
    private static Event checkEventForSplit(DriverAcum driverAcum, double timeLapse, List<Event> eventsList) {
        try {
            for (int i = (eventsList.size() - 2); i >= 0; i--) {
                Event tempEvent = eventsList.get(i);

                // The list is in time order, so reaching an event before the shift start ends the
                // search.
                if (tempEvent.getTimestamp() < driverAcum.getShiftStartTimestamp()) {
                    return null;
                }

                if (EventBL.GetNewDutyStatus(tempEvent).equals("SB") || EventBL.GetNewDutyStatus(tempEvent).equals("OFF")) {
                    Event nextEvent = eventsList.get(i + 1);

                    // A status begins at its event and lasts until the next one, so this is the
                    // earlier rest's length in hours.
                    double difference = (nextEvent.getTimestamp() - tempEvent.getTimestamp()) / 3600.0;

                    if (difference >= 2.0 && (difference + timeLapse) >= 10) {
                        return nextEvent;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replays the events once with a throwaway accumulator to learn where resets fall. It returns
     * the timestamp of the last event in the first unbroken run of reset-marked events at or after
     * the cycle start. If no reset is found, or the list ends inside that run, or events is null,
     * cycleStartTimestamp is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long cycleStartTimestamp) {
        if (events != null) {
            List<Violation> violations = new ArrayList<>();
            List<Event> eventByStatusList = new ArrayList<>();

            // Its values and the violations gathered here are discarded.
            DriverAcum backupDriverAcum = new DriverAcum();

            long minor = 0;
            for (int i = 0; i < events.size(); i++) {
                // The loaded objects are changed in place rather than cloned, which is why the
                // caller loads the events again.
                Event newEvent = events.get(i);
                Event previousEvent = null;

                if (i > 0) {
                    previousEvent = events.get(i - 1);
                }

                Event prePreviousEvent = null;
                if (i > 1) {
                    prePreviousEvent = events.get(i - 2);
                }

                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }

                if (prePreviousEvent == null) {
                    prePreviousEvent = new Event();
                    prePreviousEvent.setNewDriverStatus("OFF");
                }

                // eventByStatusList is never filled, so split detection finds nothing during this
                // pass.
                updateValuesForNewDutyStatusChange(newEvent, previousEvent, prePreviousEvent, driver, backupDriverAcum, eventByStatusList, violations);

                // Reset types are read after the replay, so they reflect the recalculated values;
                // a shift reset clears the mark of the event before it, leaving the latest event
                // of a run marked.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= cycleStartTimestamp) {
                    minor = events.get(i).getTimestamp();
                } else if (minor != 0) {
                    return minor;
                }
            }
        }
        return cycleStartTimestamp;
    }

    /**
     * Sums the hours spent in ON, D or YM between the cycle start and newTimestamp. Each event
     * after the cycle start closes the period begun by the event before it, and that period counts
     * when its status is on duty, clipped at the cycle start. Example: cycle start 1000, ON at
     * 1000 and OFF at 8200 give 2.0. It returns 0 unless 0 < cycleStartTimestamp < newTimestamp;
     * an exception leaves the sum gathered so far.
     */
    public static double getOnDutyCycle(int hosDriverId, long cycleStartTimestamp, long newTimestamp) {
        double onDuty = 0;
        if (cycleStartTimestamp > 0 && cycleStartTimestamp < newTimestamp) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, cycleStartTimestamp, newTimestamp);

                Event previousEvent = null;
                for (Event tempEvent : events) {
                    if (tempEvent.getTimestamp() > cycleStartTimestamp) {
                        long ts;
                        if (previousEvent == null) {
                            // When the first loaded event is already after the cycle start, the
                            // status before it comes from the store; with none, a synthetic OFF
                            // adds nothing.
                            previousEvent = EventBL.GetBefore(hosDriverId, tempEvent.getTimestamp());
                        }

                        if (previousEvent == null) {
                            previousEvent = new Event();
                            previousEvent.setNewDriverStatus("OFF");
                        }
                        String newStatus = EventBL.GetNewDutyStatus(previousEvent);

                        if ("ON".equals(newStatus) || "D".equals(newStatus) || "YM".equals(newStatus)) {
                            if (previousEvent.getTimestamp() >= cycleStartTimestamp) {
                                ts = tempEvent.getTimestamp() - previousEvent.getTimestamp();
                                onDuty += (((double) ts) / 3600.0);
                            } else if (previousEvent.getTimestamp() < cycleStartTimestamp) {
                                // A period that began before the cycle start only counts from the
                                // cycle start onward.
                                ts = tempEvent.getTimestamp() - cycleStartTimestamp;
                                onDuty += (((double) ts) / 3600.0);
                            }
                        }
                    }
                    // Events at or before the cycle start are only kept as the status that runs
                    // into the next event.
                    previousEvent = tempEvent;
                }
            } catch (Exception ignored) {
            }
        }
        return onDuty;
    }

    /**
     * The change on the driver is stored by the DriverBL.UpdateDriver call in the entry method.
     */
    private static void resetAdverseConditions(Driver driver) {
        isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Decides whether the last qualifying break moves to newEvent. It returns early when it is
     * already there or when the previous event has event type 1 with code 3. If the previous event
     * was the break point, the point moves to newEvent without clearing vioBreak. Otherwise it
     * moves, and vioBreak is cleared, when the period just ended lasted at least 0.5 hours, the
     * off time gathered reaches 0.5, or at least 0.5 hours have passed since the event returned by
     * getNextToFirstPreviousDriving.
     */
    private static void setLast30BreakTimestamp(Event newEvent, Event previousEvent, DriverAcum backupDriverAcum, List<Event> byDutyStatusList) {

        if (newEvent.getTimestamp() == backupDriverAcum.getLastBreakTimestamp())
            return;

        if (previousEvent.getEventType() == 1 && previousEvent.getEventCode() == 3)
            return;

        if (previousEvent.getTimestamp() == backupDriverAcum.getLastBreakTimestamp())
            backupDriverAcum.setLastBreakTimestamp(newEvent.getTimestamp());

        else if (
                newEvent.getDurationTime() >= 0.5 ||
                        newEvent.getOffAcumUSA() >= 0.5 ||
                        (EventBL.getNextToFirstPreviousDriving(byDutyStatusList, backupDriverAcum.getShiftStartTimestamp(), newEvent.getTimestamp()) != null &&
                                (((double) newEvent.getTimestamp() - EventBL.getNextToFirstPreviousDriving(byDutyStatusList, backupDriverAcum.getShiftStartTimestamp(), newEvent.getTimestamp()).getTimestamp()) / 3600.0) >= 0.5)
        ) {
            backupDriverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
            backupDriverAcum.setVioBreak(0);
        }
    }

    /**
     * One replay step. It fills newEvent's values from previousEvent, treating the time between
     * them as spent in the previous status, and adds that time to driverAcum. Then it updates the
     * break point and, when driving starts at newEvent, checks the limits. The fields are cleared
     * first so stored values from an earlier run cannot leak into the result.
     */
    private static void updateValuesForNewDutyStatusChange(Event newEvent, Event previousEvent, Event prePreviousEvent, Driver driver, DriverAcum driverAcum, List<Event> byDutyStatusList, List<Violation> violations) {
        try {

            // Set empty values
            newEvent.setResetType(0);
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);
            newEvent.setOnDuty(0);
            newEvent.setOffAcum(0);
            newEvent.setOnDuty24H(0);
            newEvent.setOffDuty(0);
            newEvent.setOffDuty24H(0);
            newEvent.setDriving(0);
            newEvent.setDriving24H(0);
            newEvent.setOffAcumUSA(0);
            newEvent.setRightOffDuty(0);

            if (previousEvent != null) {

                // Calculate the new event duration time for the new timestamp of the event.
                double timeLapseNewPreviousEvent = (newEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;

                // Hours since the previous event; e.g. 08:00 to 10:30 gives 2.5.
                newEvent.setDurationTime(timeLapseNewPreviousEvent);

                String previousStatus = EventBL.GetNewDutyStatus(previousEvent);
                switch (previousStatus) {
                    // On-duty statuses add the period to the event's on total and to the shift and
                    // cycle totals, while the driving total is carried over unchanged.
                    case "ON":
                    case "YM": {
                        double onDuty24 = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        UpdateEventAcum(newEvent, previousEvent.getOnAcum() + timeLapseNewPreviousEvent, previousEvent.getdAcum(), 0, 0, timeLapseNewPreviousEvent, onDuty24);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeLapseNewPreviousEvent);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeLapseNewPreviousEvent);
                        break;
                    }
                    // Driving adds to the driving total as well, then checks which limits were
                    // crossed during this period.
                    case "D": {
                        double onDuty24 = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        UpdateEventAcum(newEvent, previousEvent.getOnAcum() + timeLapseNewPreviousEvent, previousEvent.getdAcum() + timeLapseNewPreviousEvent, 0, 0, timeLapseNewPreviousEvent, onDuty24);

                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeLapseNewPreviousEvent);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + timeLapseNewPreviousEvent);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeLapseNewPreviousEvent);

                        CheckViolationsForOldStatusDriving(newEvent, previousEvent, driverAcum, driver, violations);
                        break;
                    }
                    case "PS": {
                        // Right after a sleeper of 8+ hours, up to 2 hours of personal conveyance count as off duty
                        if (EventBL.GetNewDutyStatus(prePreviousEvent).equals("SB") && previousEvent.getDurationTime() >= 8.0) {
                            double offDuty;
                            // The 2-hour allowance is reduced by the off hours already granted on
                            // the pre-previous event; e.g. a full allowance and 3 hours of
                            // conveyance give 2 off and 1 on.
                            if (2.0 - prePreviousEvent.getRightOffDuty() > timeLapseNewPreviousEvent) {
                                offDuty = timeLapseNewPreviousEvent;
                            } else {
                                offDuty = 2.0 - prePreviousEvent.getRightOffDuty();
                            }
                            double onDuty = timeLapseNewPreviousEvent - offDuty;
                            newEvent.setOnDuty(onDuty);
                            // Unlike other statuses, the on total here restarts from this period's
                            // on hours instead of adding to the previous event's.
                            newEvent.setOnAcum(onDuty);
                            newEvent.setOffAcum(offDuty);
                            newEvent.setOffDuty(offDuty);
                            // Off time keeps building only when the whole period counted as off;
                            // any on-duty part restarts it at 0.
                            if (onDuty == 0) {
                                newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + offDuty);
                            } else {
                                newEvent.setOffAcumUSA(0);
                            }
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDuty);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDuty);
                        } else {
                            // Without a long sleeper just before it, personal conveyance is
                            // counted like on duty.
                            double onDuty24 = GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateEventAcum(newEvent, previousEvent.getOnAcum() + timeLapseNewPreviousEvent, previousEvent.getdAcum(), 0, 0, timeLapseNewPreviousEvent, onDuty24);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeLapseNewPreviousEvent);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeLapseNewPreviousEvent);
                        }

                        // Enough off time starts a new cycle and marks newEvent with reset type 2;
                        // otherwise a shift reset is checked.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, previousEvent);
                            UpdateEventAcum(newEvent, 0, 0, 2, timeLapseNewPreviousEvent, 0, 0);
                        } else {
                            ShiftReset(driverAcum, newEvent, previousEvent, driver);
                        }
                        break;
                    }
                    case "PU":
                    case "ON-WT":
                    case "OFF":
                        // Off-type statuses extend the run of off time carried on the previous
                        // event.
                        newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + timeLapseNewPreviousEvent);

                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, previousEvent);
                            UpdateEventAcum(newEvent, 0, 0, 2, timeLapseNewPreviousEvent, 0, 0);

                        } else {

                            // A shift reset, if it happens, overwrites these values through
                            // UpdateDriverAcum and sets reset type 1, so the block below runs only
                            // without it.
                            newEvent.setOffAcum(timeLapseNewPreviousEvent);
                            newEvent.setOffDuty(timeLapseNewPreviousEvent);

                            ShiftReset(driverAcum, newEvent, previousEvent, driver);

                            if (newEvent.getResetType() != 1) {

                                double onAcum = previousEvent.getOnAcum();
                                double driveAcum = previousEvent.getdAcum();

                                // Half an hour of off time counts as a break and clears the break
                                // flag.
                                if (newEvent.getOffAcumUSA() >= 0.5) {

                                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                                    driverAcum.setVioBreak(0);
                                }

                                // Only a period that was OFF (not PU or ON-WT) adds its hours to
                                // the event's on total and to the shift total, unless it completes
                                // a split rest.
                                if ("OFF".equals(previousStatus)) {
                                    if (timeLapseNewPreviousEvent >= 2) {
                                        Event splitEvent = checkEventForSplit(driverAcum, timeLapseNewPreviousEvent, byDutyStatusList);
                                        if (splitEvent != null) {
                                            driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                            // A split moves the shift start to the end of the
                                            // earlier rest and removes the hours gathered up to
                                            // then; e.g. 9 shift hours less 5 on that event leave
                                            // 4.
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - splitEvent.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());

                                            onAcum = onAcum - splitEvent.getOnAcum();
                                            driveAcum = driveAcum - splitEvent.getdAcum();
                                            UpdateEventAcum(newEvent, onAcum, driveAcum, 0, timeLapseNewPreviousEvent, 0, 0);
                                        } else {
                                            onAcum = onAcum + timeLapseNewPreviousEvent;

                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeLapseNewPreviousEvent);
                                        }
                                    } else {
                                        onAcum = onAcum + timeLapseNewPreviousEvent;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeLapseNewPreviousEvent);
                                    }
                                }
                                UpdateEventAcum(newEvent, onAcum, driveAcum, 0, timeLapseNewPreviousEvent, 0, 0);
                            }
                        }
                        break;
                    case "SB": {
                        // A sleeper of 8+ hours after personal conveyance turns up to 2 hours of its on duty into off duty
                        if (timeLapseNewPreviousEvent >= 8.0 && EventBL.GetNewDutyStatus(prePreviousEvent).equals("PS") && previousEvent.getOnDuty() > 0) {
                            double offDuty;
                            // Up to 2 hours of the conveyance counted as on duty are reclassified
                            // as off on the previous event, which clears its on total and records
                            // the granted amount in rightOffDuty.
                            if (previousEvent.getOnDuty() > 2.0) {
                                offDuty = 2.0;
                            } else {
                                offDuty = previousEvent.getOnDuty();
                            }
                            double onDuty = previousEvent.getOnDuty() - offDuty;
                            previousEvent.setOnDuty(onDuty);
                            previousEvent.setOnAcum(0);
                            previousEvent.setRightOffDuty(offDuty);
                            if (onDuty == 0) {
                                // When no on duty remains, the previous event's off run extends
                                // that of the event before it by the full conveyance time.
                                previousEvent.setOffAcumUSA(prePreviousEvent.getOffAcumUSA() + previousEvent.getDurationTime());
                            } else {
                                previousEvent.setOffAcumUSA(offDuty);
                            }
                            // The cycle total is only lowered when it holds at least the
                            // reclassified hours, so it cannot go below 0.
                            if (offDuty <= driverAcum.getOnCycleAcum()) {
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offDuty);
                            }
                        }

                        // Reads the previous event's off run after the adjustment above, so
                        // reclassified time counts toward the resets.
                        newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + timeLapseNewPreviousEvent);
                        newEvent.setOffAcum(timeLapseNewPreviousEvent);
                        newEvent.setOffDuty(timeLapseNewPreviousEvent);

                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, previousEvent);
                            UpdateEventAcum(newEvent, 0, 0, 2, timeLapseNewPreviousEvent, 0, 0);
                        } else {
                            ShiftReset(driverAcum, newEvent, previousEvent, driver);

                            if (newEvent.getResetType() != 1) {
                                double onAcum = previousEvent.getOnAcum();
                                double driveAcum = previousEvent.getdAcum();

                                if (newEvent.getOffAcumUSA() >= 0.5) {
                                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                                    driverAcum.setVioBreak(0);
                                }

                                // For a sleeper, unlike OFF, the split search runs whenever the
                                // rest reaches 2 hours; with no split, or a shorter sleeper, its
                                // hours join the on and shift totals.
                                if (timeLapseNewPreviousEvent >= 2) {
                                    Event splitEvent = checkEventForSplit(driverAcum, timeLapseNewPreviousEvent, byDutyStatusList);
                                    if (splitEvent != null) {
                                        driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - splitEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());

                                        onAcum = onAcum - splitEvent.getOnAcum();
                                        driveAcum = driveAcum - splitEvent.getdAcum();
                                    } else {
                                        onAcum = onAcum + timeLapseNewPreviousEvent;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeLapseNewPreviousEvent);
                                    }
                                } else {
                                    onAcum = onAcum + timeLapseNewPreviousEvent;
                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeLapseNewPreviousEvent);
                                }
                                UpdateEventAcum(newEvent, onAcum, driveAcum, 0, timeLapseNewPreviousEvent, 0, 0);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Runs for every status, after the switch, so it sees this step's off time and
                // durations.
                setLast30BreakTimestamp(newEvent, previousEvent, driverAcum, byDutyStatusList);

                if (EventBL.GetNewDutyStatus(newEvent).equals("D")) {
                    // Driving that starts at newEvent is checked against limits that were already
                    // reached.
                    CheckViolationsForNewStatusDriving(newEvent, previousEvent, driverAcum, driver, violations);
                }
            }

        } catch (Exception e) {
            Utils.CreateLogFile("Utils.UpdateValuesForNewDutyStatusChange: " + e.getMessage());
        }
    }
}
