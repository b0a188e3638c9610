/*
 * Predicts when a driver will next break a Canadian hours-of-service limit, counting from the
 * driver's latest duty-status event and the running totals in DriverAcum. Both public methods
 * first measure the hours spent in the current status. If that status is OFF, PU or SB, they add
 * those hours to the off-duty totals and decide whether the shift or cycle is already reset. They
 * then ask a series of private builders for candidate violations. getNextViolation keeps the
 * earliest candidate, while getNextViolations returns every one found. Timestamps are Unix seconds
 * and accumulators are hours.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.MyApplication;

/**
 * Holds no fields; every call reads the clock and its arguments afresh, so results depend on when
 * the call is made.
 */
public class CanadaViolationManager implements ViolationManager {

    /**
     * Returns the earliest projected violation, or null if no builder yields one. On equal
     * timestamps the candidate checked first wins, because a later candidate replaces the current
     * choice only when strictly earlier.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event event, DriverAcum driverAcum, int rulesetId, int maxDrvHoursShift,
                                      int maxOnHoursShift, int maxHoursCycle, int maxDrivingDaily, int maxOnDailyHours) {

        // Get time elapsed since event record recording
        String newDriverStatus = EventBL.GetNewDutyStatus(event);
        // Seconds, the same unit as event timestamps, so the difference below divided by 3600
        // gives hours.
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        // Fractional hours in the current status; an event 5400 seconds old gives 1.5.
        double timeElapseFromStatusChange = (double) (currentTimestamp - event.getTimestamp()) / 3600;
        // Starting totals from stored data; for an off-duty status both are grown below by the
        // time spent in it so far.
        double offDuration = EventManagerUtil.getOffDutyDuration(rulesetId, event);
        double drvOffDailyAcum = driverAcum.getOffDailyAcum();

        // OFF, PU and SB all count as off duty here; the same three-way test gates most builders.
        boolean offStatus = newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB");
        boolean resetShift = false;
        boolean resetCycle = false;
        if (offStatus) {
            offDuration += timeElapseFromStatusChange;
            drvOffDailyAcum += timeElapseFromStatusChange;

            double shiftResetHours = EventManagerUtil.getShiftResetHours(rulesetId);
            // An off stretch at least as long as the ruleset's shift reset skips the shift
            // builders below; the cycle reset works the same way with its own threshold, which
            // also depends on the accumulators.
            resetShift = (offDuration >= shiftResetHours);

            double cycleResetHours = EventManagerUtil.getCycleResetHours(rulesetId, driverAcum);
            resetCycle = (offDuration >= cycleResetHours);
        }

        Violation nextViolation = null;

        // The daily driving limit is checked first and seeds the running minimum.
        Violation nextDrivingDaily = buildNextDailyDrivingViolation(driverAcum, newDriverStatus, event.getTimestamp(), timeElapseFromStatusChange, currentTimestamp, maxDrivingDaily, rulesetId, driver.getJurisdictionCode());
        if (nextDrivingDaily != null) {
            nextViolation = nextDrivingDaily;
        }

        Violation nextDailyOnDuty = buildNextOnDutyDailyViolation(driverAcum, newDriverStatus, event.getTimestamp(), timeElapseFromStatusChange, currentTimestamp, maxOnDailyHours, rulesetId);
        if (nextDailyOnDuty != null) {
            // Each later candidate replaces the current choice only if its timestamp is strictly
            // earlier.
            if (nextViolation == null || (nextDailyOnDuty.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextDailyOnDuty;
            }
        }

        if (!resetShift) {
            Violation nextShiftDriving = buildNextShiftDrivingViolation(driverAcum, newDriverStatus, timeElapseFromStatusChange, currentTimestamp, maxDrvHoursShift, rulesetId);
            if (nextShiftDriving != null) {
                if (nextViolation == null || (nextShiftDriving.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextShiftDriving;
                }
            }

            Violation nextShiftOnDuty = buildNextShiftOnDutyViolation(driverAcum, newDriverStatus, timeElapseFromStatusChange, currentTimestamp, maxOnHoursShift, rulesetId);
            if (nextShiftOnDuty != null) {
                if (nextViolation == null || (nextShiftOnDuty.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextShiftOnDuty;
                }
            }

            Violation nextShift = buildNextShiftViolation(event, driverAcum, currentTimestamp, rulesetId, newDriverStatus, driver);
            if (nextShift != null) {
                if (nextViolation == null || (nextShift.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextShift;
                }
            }
        }

        // The no-break rule is checked only under ruleset 6, and only while the event's off
        // accumulation plus the hours since the event stays under 24.
        if (rulesetId == 6 && event.getOffAcum() + timeElapseFromStatusChange < 24.0) {
            Violation nextOnDutyWithoutBreak = buildNextOnDutyViolationWithoutBreak(driverAcum,
                    currentTimestamp,
                    newDriverStatus,
                    timeElapseFromStatusChange);
            if (nextOnDutyWithoutBreak != null) {
                if (nextViolation == null || (nextOnDutyWithoutBreak.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextOnDutyWithoutBreak;
                }
            }
        }

        // The cycle limit is skipped once off time has reached the cycle reset threshold.
        if (!resetCycle) {
            Violation nextCycleDrivingViolation = buildNextOnDutyCycleViolation(driverAcum, event.getTimestamp(), currentTimestamp, maxHoursCycle, rulesetId, newDriverStatus);
            if (nextCycleDrivingViolation != null) {
                if (nextViolation == null || (nextCycleDrivingViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextCycleDrivingViolation;
                }
            }
        }

        // Uses the off daily total that already includes time in the current off status.
        Violation nextOffDailyViolation = buildNextOffDailyTimeViolation(driverAcum, event, timeElapseFromStatusChange, currentTimestamp, drvOffDailyAcum, driver);
        if (nextOffDailyViolation != null) {
            if (nextViolation == null || (nextOffDailyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextOffDailyViolation;
            }
        }

        // The deferral day 2 check runs only while working, with off10HDaily at zero and some
        // deferred off time pending.
        if (driverAcum.getDeferralDay() == 2 && !offStatus && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {
            Violation nextDeferralTimeViolation = buildDeferralTimeViolation(driverAcum, event, timeElapseFromStatusChange, currentTimestamp, drvOffDailyAcum, driver);
            if (nextDeferralTimeViolation != null) {
                if (nextViolation == null || (nextDeferralTimeViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextDeferralTimeViolation;
                }
            }
        }

        // The 14-day check needs a recorded 24-hour off timestamp and runs only while vio24Off is
        // zero.
        if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0) {
            Violation nextOff24HOffDailyTimeViolation = buildNext24HOffDailyTimeViolation(driverAcum, currentTimestamp, offDuration, driver);
            if (nextOff24HOffDailyTimeViolation != null) {
                if (nextViolation == null || (nextOff24HOffDailyTimeViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextOff24HOffDailyTimeViolation;
                }
            }
        }
        return nextViolation;
    }

    /**
     * Runs the same checks under the same guards as getNextViolation, but collects every non-null
     * candidate in check order, unsorted. An empty list means no rule produced a future violation.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event event, DriverAcum driverAcum, int rulesetId, int maxDrvHoursShift,
                                             int maxOnHoursShift, int maxHoursCycle, int maxDrivingDaily, int maxOnDailyHours) {

        List<Violation> violations = new ArrayList<>();
        // Get time elapsed since event record recording
        String newDriverStatus = EventBL.GetNewDutyStatus(event);
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        double timeElapseFromStatusChange = (double) (currentTimestamp - event.getTimestamp()) / 3600;
        double offDuration = EventManagerUtil.getOffDutyDuration(rulesetId, event);
        double drvOffDailyAcum = driverAcum.getOffDailyAcum();

        boolean resetShift = false;
        boolean resetCycle = false;
        if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")) {
            offDuration += timeElapseFromStatusChange;
            drvOffDailyAcum += timeElapseFromStatusChange;

            double shiftResetHours = EventManagerUtil.getShiftResetHours(rulesetId);
            resetShift = (offDuration >= shiftResetHours);

            double cycleResetHours = EventManagerUtil.getCycleResetHours(rulesetId, driverAcum);
            resetCycle = (offDuration >= cycleResetHours);
        }

        Violation nextDrivingDaily = buildNextDailyDrivingViolation(driverAcum, newDriverStatus, event.getTimestamp(), timeElapseFromStatusChange, currentTimestamp, maxDrivingDaily, rulesetId, driver.getJurisdictionCode());
        if (nextDrivingDaily != null) {
            violations.add(nextDrivingDaily);
        }

        Violation nextDailyOnDuty = buildNextOnDutyDailyViolation(driverAcum, newDriverStatus, event.getTimestamp(), timeElapseFromStatusChange, currentTimestamp, maxOnDailyHours, rulesetId);
        if (nextDailyOnDuty != null) {
            violations.add(nextDailyOnDuty);
        }

        if (!resetShift) {
            Violation nextShiftDriving = buildNextShiftDrivingViolation(driverAcum, newDriverStatus, timeElapseFromStatusChange, currentTimestamp, maxDrvHoursShift, rulesetId);
            if (nextShiftDriving != null) {
                violations.add(nextShiftDriving);
            }

            Violation nextShiftOnDuty = buildNextShiftOnDutyViolation(driverAcum, newDriverStatus, timeElapseFromStatusChange, currentTimestamp, maxOnHoursShift, rulesetId);
            if (nextShiftOnDuty != null) {
                violations.add(nextShiftOnDuty);
            }

            Violation nextShift = buildNextShiftViolation(event, driverAcum, currentTimestamp, rulesetId, newDriverStatus, driver);
            if (nextShift != null) {
                violations.add(nextShift);
            }
        }

        // Same 24-hour threshold that getNextViolation writes as the literal 24.0.
        final int HOURS_OF_OIL_RULE = 24;

        if (rulesetId == 6 && event.getOffAcum() + timeElapseFromStatusChange < HOURS_OF_OIL_RULE) {
            Violation nextOnDutyWithoutBreak = buildNextOnDutyViolationWithoutBreak(driverAcum,
                    currentTimestamp,
                    newDriverStatus,
                    timeElapseFromStatusChange);
            if (nextOnDutyWithoutBreak != null) {
                violations.add(nextOnDutyWithoutBreak);
            }
        }

        if (!resetCycle) {
            Violation nextCycleDrivingViolation = buildNextOnDutyCycleViolation(driverAcum, event.getTimestamp(), currentTimestamp, maxHoursCycle, rulesetId, newDriverStatus);
            if (nextCycleDrivingViolation != null) {
                violations.add(nextCycleDrivingViolation);
            }
        }

        Violation nextOffDailyViolation = buildNextOffDailyTimeViolation(driverAcum, event, timeElapseFromStatusChange, currentTimestamp, drvOffDailyAcum, driver);
        if (nextOffDailyViolation != null) {
            violations.add(nextOffDailyViolation);
        }

        // Computed here only for the deferral guard; same test as the off-status branch above.
        boolean offStatus = newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB");
        if (driverAcum.getDeferralDay() == 2 && !offStatus && driverAcum.getOff10HDaily() == 0 && driverAcum.getOffDutyTimeDeferred() > 0) {
            Violation nextDeferralTimeViolation = buildDeferralTimeViolation(driverAcum, event, timeElapseFromStatusChange, currentTimestamp, drvOffDailyAcum, driver);
            if (nextDeferralTimeViolation != null) {
                violations.add(nextDeferralTimeViolation);
            }
        }

        if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0) {
            Violation nextOff24HOffDailyTimeViolation = buildNext24HOffDailyTimeViolation(driverAcum, currentTimestamp, offDuration, driver);
            if (nextOff24HOffDailyTimeViolation != null) {
                violations.add(nextOff24HOffDailyTimeViolation);
            }
        }

        return violations;
    }

    /**
     * Projects when the daily driving hours run out. It applies only while driving, and never on
     * deferral day 1.
     */
    private Violation buildNextDailyDrivingViolation(DriverAcum driverAcum,
                                                     String newDriverStatus,
                                                     long startTimestamp,
                                                     double intervalHours,
                                                     long currentTimestamp,
                                                     int maxHours,
                                                     int rulesetId, int jurisdictionCode) {
        int deferralDay = driverAcum.getDeferralDay();
        if (deferralDay == 1 || !newDriverStatus.equals("D")) {
            return null;
        }

        // Day start is derived by EventManagerCanada from the stored day start and the current
        // time.
        long dayStartTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTimestamp);
        long violationTimestamp;
        boolean statusInsideStartDay = EventManagerCanada.GetStartDayInsideStatus(dayStartTime, startTimestamp, currentTimestamp) > 0;
        // When GetStartDayInsideStatus is positive, the hours used are counted from the day start
        // instead of taken from the accumulator. For example, with maxHours 13 and a day start 4
        // hours ago, the violation falls 9 hours from now.
        if (statusInsideStartDay) {
            double consumedDrivingHours = (double)(currentTimestamp - dayStartTime) / 3600L;
            violationTimestamp = (long)(currentTimestamp + ((double)maxHours - consumedDrivingHours) * 3600);
        } else {
            // Otherwise the stored daily driving total plus the time in the current status is
            // used: 13 - 6 - 2 puts the violation 5 hours from now.
            violationTimestamp = (long) (currentTimestamp + ((double)maxHours - driverAcum.getDrvDailyAcum() - intervalHours) * 3600);
        }

        // A limit already reached gives a timestamp at or before now, and then no violation.
        if (violationTimestamp > currentTimestamp) {
            int violationCode = EventManagerUtil.getDrivingDailyViolationCode(rulesetId, deferralDay, jurisdictionCode);
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, maxHours);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMsg);
        }

        return null;
    }

    /**
     * Projects the daily on-duty limit, using the same two formulas as daily driving but with
     * onDailyAcum.
     */
    private Violation buildNextOnDutyDailyViolation(DriverAcum driverAcum,
                                                    String newDriverStatus,
                                                    long startTimestamp,
                                                    double intervalHours,
                                                    long currentTimestamp,
                                                    int maxHours,
                                                    int rulesetId) {
        // Applies only while working and only when the deferral day is 0.
        if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB") || driverAcum.getDeferralDay() != 0) {
            return null;
        }

        long violationTimestamp;
        long dayStartTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTimestamp);
        if (EventManagerCanada.GetStartDayInsideStatus(dayStartTime, startTimestamp, currentTimestamp) > 0) {
            double consumedDrivingHours = (double)(currentTimestamp - dayStartTime) / 3600L;
            violationTimestamp = (long)(currentTimestamp + ((double)maxHours - consumedDrivingHours) * 3600);
        } else {
            violationTimestamp = (long)(currentTimestamp + ((double)maxHours - driverAcum.getOnDailyAcum() - intervalHours) * 3600);
        }

        if (violationTimestamp > currentTimestamp) {
            int violationCode = EventManagerUtil.getOnDutyDailyViolationCode(rulesetId);
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, maxHours);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMsg);
        }

        return null;
    }

    /**
     * Projects the end of the shift window. Its length comes from the ruleset and jurisdiction,
     * and it is extended by off time taken since shift start. That off time is computed by EventBL
     * from the events between shift start and the current event.
     */
    private Violation buildNextShiftViolation(Event event, DriverAcum driverAcum, long currentTimestamp, int currentRulesetId, String newDriverStatus, Driver driver) {
        if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")) {
            return null;
        }

        int shiftHours = EventManagerUtil.getShiftHoursAmount(currentRulesetId, driver.getJurisdictionCode());
        List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), event.getTimestamp());
        double addHours = EventBL.GetOffTimeFromStartShift(
                driver,
                driverAcum,
                event,
                eventList);

        // Hours since shift start, measured to now rather than to the event.
        double elapsedHours = ((double)(currentTimestamp - driverAcum.getShiftStartTimestamp())) / 3600L;

        // With 16 shift hours, 2 off hours added and 10 hours elapsed, the violation lands 8 hours
        // from now.
        long violationTimestamp = (long) (currentTimestamp + ((double)shiftHours + addHours - elapsedHours) * 3600);

        if (violationTimestamp > currentTimestamp) {
            int violationCode = EventManagerUtil.getShiftViolationCode(currentRulesetId);
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftHours);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMsg);
        }

        return null;
    }

    /**
     * Projects the shift driving limit from stored shift driving plus time in the current status,
     * only while the status is D.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum,
                                                     String newDriverStatus,
                                                     double intervalHours,
                                                     long currentTimestamp,
                                                     int maxHours,
                                                     int rulesetId) {
        if (!newDriverStatus.equals("D")) {
            return null;
        }

        long violationTimestamp = (long) (currentTimestamp + ((double)maxHours - driverAcum.getDrvShiftAcum() - intervalHours) * 3600);

        if (violationTimestamp > currentTimestamp) {
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(rulesetId);
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_driving, maxHours);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMsg);
        }

        return null;
    }

    /**
     * Projects the shift on-duty limit; any status other than OFF, PU or SB counts, driving
     * included.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum,
                                                    String newDriverStatus,
                                                    double intervalHours,
                                                    long currentTimestamp,
                                                    int maxHours,
                                                    int rulesetId) {
        if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")) {
            return null;
        }

        // 14 allowed, 9 stored and 1 hour in status puts the violation 4 hours from now.
        long violationTimestamp = (long) (currentTimestamp + ((double)maxHours - driverAcum.getOnShiftAcum() - intervalHours) * 3600);

        if (violationTimestamp > currentTimestamp) {
            int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(rulesetId);
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_onDuty, maxHours);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMsg);
        }

        return null;
    }

    /**
     * Projects the 70-hour on-duty limit without a break, with fixed violation code 14.
     */
    private Violation buildNextOnDutyViolationWithoutBreak(
            DriverAcum driverAcum,
            long currentTimestamp,
            String newDriverStatus,
            double statusChangedDuration) {

        if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")) {
            return null;
        }

        final int HOURS_OF_OIL_RULE = 24;
        final double OIL_MAX_HOURS_WITHOUT_BREAK = 70.0D;

        // Skipped when the 24-hour off timestamp, moved back 24 hours, is still later than the
        // cycle start.
        if (driverAcum.getOff24HTimestamp() - HOURS_OF_OIL_RULE * 60 * 60 > driverAcum.getCycleStartTimestamp()) {
            return null;
        }

        // With onCycleAcum 60 and 4 hours in status the total is 64, so the violation is 6 hours
        // from now.
        double onToTimeApplyRule = driverAcum.getOnCycleAcum() + statusChangedDuration;
        if (onToTimeApplyRule < OIL_MAX_HOURS_WITHOUT_BREAK) {
            long violationTimestamp =(long) (currentTimestamp + (OIL_MAX_HOURS_WITHOUT_BREAK - onToTimeApplyRule) * 3600);
            if (violationTimestamp > currentTimestamp) {
                String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
                return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, 14, violationMsg);
            }
        }

        return null;
    }


    /**
     * Anchored at the event time rather than now, so the time in the current status is not
     * subtracted. For example, maxHours 70, onCycleAcum 65 and an event at T give T plus 5 hours;
     * a result at or before now yields null.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, long startTimestamp, long currentTimestamp, int maxHours, int rulesetId, String newDriverStatus) {
        if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")) {
            return null;
        }

        long violationTimestamp = (long) ((maxHours - driverAcum.getOnCycleAcum()) * 3600) + startTimestamp;
        if (violationTimestamp > currentTimestamp) {
            int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(rulesetId);
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, maxHours);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMsg);
        }
        return null;
    }

    /**
     * Zeroes every daily accumulator on the given object so the following update recalculates the
     * current day alone.
     */
    private static void ResetDay(DriverAcum clone) {
        clone.setDrvDailyAcum(0);
        clone.setOff10HDaily(0);
        clone.setOff8HDailyAcum(0);
        clone.setOffDailyAcum(0);
        clone.setOnDailyAcum(0);
        clone.setSb10HDaily(0);
        clone.setSb8H(0);
        clone.setSb8HDaily(0);
        clone.setSbDailyAcum(0);
        clone.setOff2HDailyAcum(0);
    }

    /**
     * Projects the latest moment by which enough off-duty time can no longer fit before the next
     * day starts.
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum driverAcum, Event event, double intervalHours, long currentTimestamp, double offDailyAcum, Driver driver) {
        String offDailyTimeViolationMsg = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);

        int offDutyHours;
        int violationCode;
        // Deferral day 1 needs 8 off hours (code 16) and day 2 needs 20 (code 17); otherwise 10
        // hours are needed (code 15).
        if (driverAcum.getDeferralDay() == 1) {
            offDailyTimeViolationMsg = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            violationCode = 16;
            offDutyHours = 8;
        } else if (driverAcum.getDeferralDay() == 2) {
            offDailyTimeViolationMsg = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            violationCode = 17;
            offDutyHours = 20;
        } else {
            violationCode = 15;
            offDutyHours = 10;
        }

        long dayStartTime = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTimestamp);
        // The next day begins 86400 seconds after the computed day start.
        long nextStartDayTimestamp = dayStartTime + 86400L;
        boolean statusInsideStartDay = EventManagerCanada.GetStartDayInsideStatus(dayStartTime, event.getTimestamp(), currentTimestamp) > 0;

        double addHours;
        // While working, the missing off hours are the required amount minus the off total so far,
        // or zero if it is already met.
        if (!(event.getNewDriverStatus().equals("OFF")) &&
                !(event.getNewDriverStatus().equals("PU")) &&
                !(event.getNewDriverStatus().equals("SB"))) {
            if (offDailyAcum < (double) offDutyHours) {
                addHours = offDutyHours - offDailyAcum;
            } else {
                addHours = 0;
            }
        } else if (statusInsideStartDay) {
            DriverAcum clone = (DriverAcum)driverAcum.clone();
            clone.setDayStartTimestamp(dayStartTime);
            if (currentTimestamp >= clone.getDayStartTimestamp()) {
                // Splits the status time. With 5 hours in status and the day started 2 hours ago,
                // 3 hours are passed as before the day start and 2 as inside it.
                double hoursOfDay = (double) (currentTimestamp - clone.getDayStartTimestamp()) / 3600;
                ResetDay(clone);
                DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(event, clone, intervalHours - hoursOfDay, hoursOfDay);
                if (clone.getOffDailyAcum() < (double) offDutyHours) {
                    addHours = offDutyHours - clone.getOffDailyAcum();
                } else {
                    addHours = 0;
                }
            } else {
                addHours = 0;
            }
        } else if (offDailyAcum < (double) offDutyHours) {
            addHours = offDutyHours - offDailyAcum;
        } else {
            addHours = 0;
        }

        // Zero means enough off time is already counted, so there is nothing to project.
        if (addHours == 0) {
            return null;
        }

        // With 10 hours required and 3 taken, addHours is 7, so the violation is 7 hours before
        // the next day start.
        long violationTimestamp = nextStartDayTimestamp - (long) (addHours * 3600);
        if (violationTimestamp > currentTimestamp) {
            return new Violation(driver.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, offDailyTimeViolationMsg);
        }

        return null;
    }

    /**
     * Projects when the time left in the day becomes too short for 8 hours off plus the deferred
     * off time. It uses violation code 0.
     */
    private Violation buildDeferralTimeViolation(DriverAcum driverAcum, Event event, double intervalHours, long currentTimestamp, double offDailyAcum, Driver driver) {
        // Deferred off time is held in minutes. For example, 120 becomes 2 hours, so 10 hours are
        // needed and the violation falls 10 hours before the day ends.
        double otDurationHours = (double) driverAcum.getOffDutyTimeDeferred() / 60;
        String offDailyTimeViolationMsg = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time_consecutive);
        double neededOffDutyHours = 8 + otDurationHours;
        long violationTimestamp = EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTimestamp) + 24 * 60 * 60 - (long) (neededOffDutyHours * 3600);
        if (violationTimestamp > currentTimestamp) {
            return new Violation(driver.getHosDriverId(), violationTimestamp, violationTimestamp, 0, offDailyTimeViolationMsg);
        }

        return null;
    }

    /**
     * Projects a deadline 14 days after the day of the 24-hour off timestamp, with code 11. It
     * runs only while the current off duration is under 24 hours and a driver is given.
     */
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum driverAcum, long currentTimestamp, double offDutyDuration, Driver driver) {
        String offDailyTimeViolationMsg = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        if (offDutyDuration < 24) {
            if (driver != null) {
                TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
                Calendar tmpCalendarValueDate = new GregorianCalendar(timeZone);
                tmpCalendarValueDate.setTimeZone(timeZone);
                // The stored timestamp is in seconds; Date needs milliseconds.
                tmpCalendarValueDate.setTime(new Date(driverAcum.getOff24HTimestamp() * 1000L));

                // Moves to midnight of that day in the driver's time zone; GetDayStartTime then
                // aligns it to a day start.
                tmpCalendarValueDate.set(Calendar.HOUR_OF_DAY, 0);
                tmpCalendarValueDate.set(Calendar.MINUTE, 0);
                tmpCalendarValueDate.set(Calendar.SECOND, 0);

                // Adds 14 days in seconds to that day start.
                long violationTimestamp = 14 * 24 * 60 * 60 + EventManagerCanada.GetDayStartTime(tmpCalendarValueDate.getTimeInMillis() / 1000L, driverAcum.getOff24HTimestamp());
                if (violationTimestamp > currentTimestamp) {
                    return new Violation(driver.getHosDriverId(), violationTimestamp, violationTimestamp, 11, offDailyTimeViolationMsg);
                }
            }
        }

        return null;
    }
}
