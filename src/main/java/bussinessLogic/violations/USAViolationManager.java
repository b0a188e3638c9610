/*
 * Projects the next hours-of-service violation for the rulesets the factory maps to this class (0,
 * 1, 7, 11, 12 and 16). It reads the last duty event and accumulated totals, and uses the current
 * time in epoch seconds. For off statuses it first checks whether the accumulated off time already
 * reaches the ruleset's shift reset; if it does, the shift checks are skipped. Otherwise private
 * builders project the break, on-duty shift and driving deadlines, and a cycle deadline for
 * on-duty statuses. Each builder returns null when its deadline is not after now. Both public
 * methods apply the same gating; one keeps the earliest result and the other lists them all.
 */
package bussinessLogic.violations;

import android.content.Context;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.MyApplication;
import utils.Utils;

public class USAViolationManager implements ViolationManager {
    /**
     * Looks up the event at the last break timestamp and measures the driving done since then as
     * the difference in the two events' driving accumulators. For example, a break threshold of 8
     * with 5 hours driven since the break and 1 hour elapsed leaves 2 hours, so the deadline is
     * now plus 7200 seconds. The method returns null if no such event is found.
     */
    private Violation buildNextBreakViolation(Event lastEvent, DriverAcum lastAcum, String lastStatus, double hours, long now, int ruleset) {
        Event breakEvent = EventBL.GetEvent(lastEvent.getHosDriverId(), lastAcum.getLastBreakTimestamp());
        if (breakEvent != null) {
            long nextViolationTimestamp = (long) (now + (EventManagerUtil.GetShiftBreakHoursAmount(ruleset) -
                    (lastEvent.getdAcum() - breakEvent.getdAcum()) - hours) * 3600);
            if (nextViolationTimestamp > now) {
                final Context context = MyApplication.GetAppContext();
                String nextViolationComment = context.getString(R.string.break_minutes);
                // The violation code here is a fixed 4, not looked up from the ruleset as the
                // other builders do.
                return new Violation(lastAcum.getHosDriverId(), nextViolationTimestamp, nextViolationTimestamp,
                        4, nextViolationComment);
            }
        }
        return null;
    }

    private Violation buildNextOnDutyCycleViolation(DriverAcum lastAcum, String lastStatus, long firstCycleTimestamp,
                                                    long now, int cycle, int ruleset) {

        // The deadline is anchored at the last event's timestamp and uses the remaining cycle
        // hours. For example, 70 minus 60 gives that timestamp plus 36000 seconds.
        long nextViolationTimestamp = firstCycleTimestamp + (long)((cycle - lastAcum.getOnCycleAcum()) * 3600);
        if (nextViolationTimestamp > now) {
            int nextViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleset);
            final Context context = MyApplication.GetAppContext();
            String nextViolationComment = context.getString(R.string.hours_cycle_onDuty, cycle);
            return new Violation(lastAcum.getHosDriverId(), nextViolationTimestamp, nextViolationTimestamp,
                    nextViolationCode, nextViolationComment);
        }
        return null;
    }

    private Violation buildNextShiftDrivingViolation(DriverAcum lastAcum, String lastStatus, double hours, long now,
                                                     int shiftHours, int ruleset) {

        // Counts from now, subtracting the hours elapsed since the last event from what remains of
        // the driving limit.
        long nextViolationTimestamp = (long) ((shiftHours - lastAcum.getDrvShiftAcum() - hours) * 3600) + now;
        if (nextViolationTimestamp > now) {
            int nextViolationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleset);
            final Context context = MyApplication.GetAppContext();
            String nextViolationComment = context.getString(R.string.hours_driving, shiftHours);
            return new Violation(lastAcum.getHosDriverId(), nextViolationTimestamp, nextViolationTimestamp,
                    nextViolationCode, nextViolationComment);
        }
        return null;
    }

    private Violation buildNextShiftOnDutyViolation(Event lastEvent, DriverAcum lastAcum, long now, int shift,
                                                    int ruleset) {

        double hours = (double)(now - lastEvent.getTimestamp()) / 3600;
        // The split and rest adjustments below apply only to these rulesets. For any other ruleset
        // both adjustments stay zero, and the deadline reduces to the last event's timestamp plus
        // the remaining shift hours.
        boolean multiday = Utils.isUSA(ruleset) || Utils.isFlorida(ruleset) || Utils.isAlaska(ruleset) || Utils.isCalifornia(ruleset) || Utils.isAsphalt(ruleset);
        String status = lastEvent.getNewDriverStatus();
        // ON-WT counts as a reset status here, but it gets zero off hours below, so it can only
        // trigger the split search or the fallback extension through the other conditions.
        boolean reset = "SB".equals(status) || "OFF".equals(status) || "PU".equals(status) || "ON-WT".equals(status);

        double multiDayFix = 0; // hours taken off the shift on-duty accumulator when a split is found
        double splitFix = 0;    // hours added to the shift on-duty limit
        if (multiday) {
            if (reset) {
                double offHours = status.equals("OFF") || status.equals("PU") || status.equals("SB") ? hours + EventManagerUtil.getOffDutyDuration(ruleset, lastEvent) : 0;
                Event splitEvent = null;
                // A sleeper period of at least 7 hours, with the split flag set to 1, triggers a
                // search of the current shift's events for an off-time period that pairs with it.
                if (("SB".equals(status)) && hours >= 7 && lastAcum.getOffSplit() == 1) {
                    // look for the split event within the current shift
                    List<Event> events = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), lastAcum.getShiftStartTimestamp(), now);
                    if (events.size() > 0) {
                        splitEvent = SplitManagerBL.checkOffTimeEventForSplit(lastAcum.getShiftStartTimestamp(), hours, events);
                        // A split event at the same timestamp as the last event is not counted, so
                        // the sleeper period cannot pair with itself.
                        if (splitEvent != null && splitEvent.getTimestamp() != lastEvent.getTimestamp()) {
                            multiDayFix = splitEvent.getTimestamp() > lastAcum.getShiftStartTimestamp() ? splitEvent.getOnAcum() + lastEvent.getOffAcumUSA() : lastEvent.getOffAcumUSA();
                            splitFix += hours;
                        }
                    }
                } else if (offHours >= 2) {
                    splitEvent = EventManagerUtil.VerifyExistSplit(lastEvent, lastAcum, offHours);
                    if (splitEvent != null) {
                        // If the last event already carries at least 2 off hours, nothing is taken
                        // off the on-duty accumulator. Otherwise the amount depends on whether the
                        // split event falls after the shift start.
                        multiDayFix = lastEvent.getOffAcumUSA() >= 2 ? 0 :
                                splitEvent.getTimestamp() > lastAcum.getShiftStartTimestamp() ? splitEvent.getOnAcum() + lastEvent.getOffAcumUSA() : lastEvent.getOffAcumUSA();
                        splitFix += hours;
                    }
                }
                // Because && binds tighter than ||, this reads as a sleeper period of at least 7
                // hours, or any personal-use period. In either case, when no split was found, the
                // elapsed time is added so that the deadline moves forward with the rest.
                if (splitEvent == null && ("SB".equals(lastEvent.getNewDriverStatus()) && hours >= 7 || "PU".equals(lastEvent.getNewDriverStatus()))) {
                    splitFix += hours;
                }
            }
        }

        // For example, with a shift of 14, 10 hours accumulated and no adjustments, the deadline
        // is 4 hours after the last event. If the last status is PU and 3 hours have elapsed,
        // splitFix is 3, giving 7 hours after the event, which is still 4 hours from now.
        long nextViolationTimestamp = lastEvent.getTimestamp() + (long)((splitFix + (shift - (lastAcum.getOnShiftAcum() - multiDayFix)))*3600);
        if (nextViolationTimestamp > now) {
            int nextViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleset);
            final Context context = MyApplication.GetAppContext();
            String nextViolationComment = context.getString(R.string.hours_onDuty, shift);
            return new Violation(lastAcum.getHosDriverId(), nextViolationTimestamp, nextViolationTimestamp,
                    nextViolationCode, nextViolationComment);
        }
        return null;
    }

    @Override
    public Violation getNextViolation(Driver lastDriver, Event lastEvent, DriverAcum lastAcum, int ruleset, int driving, int shift, int cycle, int multiDay, int split) {
        String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
        long now = System.currentTimeMillis() / 1000;
        double hours = (double)(now - lastEvent.getTimestamp()) / 3600;
        boolean isOffDuty = lastStatus.equals("OFF") || lastStatus.equals("PU") || lastStatus.equals("SB");

        int reset = 0;
        int doubleReset = 0;
        // Only off statuses can reset. The off time is the elapsed hours plus the duration the
        // ruleset reports for the off period. For example, a shift reset of 10 with 7 hours
        // already off and 4 elapsed gives 11, so reset is 1 and the method returns null.
        if (isOffDuty) {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleset);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleset, lastAcum);

            double offDurationHours = hours + EventManagerUtil.getOffDutyDuration(ruleset, lastEvent);
            reset = offDurationHours >= shiftReset ? 1 : 0;
            doubleReset = offDurationHours >= cycleReset ? 1 : 0;
        }

        Violation nextViolation = null;
        if (reset == 0) {
            // The break check applies only while driving and is skipped for ruleset ids 7 and 16.
            if (ruleset != 7 && ruleset != 16 && lastStatus.equals("D")) {
                Violation violation = buildNextBreakViolation(lastEvent, lastAcum, lastStatus, hours, now, ruleset);
                if (violation != null)
                    nextViolation = violation;
            }

            Violation violation = buildNextShiftOnDutyViolation(lastEvent, lastAcum, now, shift, ruleset);
            // Each later candidate replaces the current one only when it is strictly earlier, so
            // on a tie the earlier-checked violation is kept.
            if (violation != null && (nextViolation == null ||
                    violation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = violation;
            }

            if (lastStatus.equals("D")) {
                violation = buildNextShiftDrivingViolation(lastAcum, lastStatus, hours, now, driving, ruleset);
                if (violation != null && (nextViolation == null ||
                        violation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = violation;
                }
            }
        }
        // The cycle check runs only for on-duty statuses. Because doubleReset is set only for off
        // statuses, it is always 0 when this check runs.
        if (doubleReset == 0 && !isOffDuty) {
            Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(lastAcum, lastStatus,
                    lastEvent.getTimestamp(), now, cycle, ruleset);
            if (nextOnDutyCycleViolation != null && (nextViolation == null ||
                    nextOnDutyCycleViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
                nextViolation = nextOnDutyCycleViolation;
        }
        return nextViolation;
    }

    @Override
    public List<Violation> getNextViolations(Driver lastDriver, Event lastEvent, DriverAcum lastAcum, int ruleset, int driving, int shift, int cycle, int multiDay, int split) {
        // The list follows the check order of break, on-duty shift, driving, then cycle, and is
        // not sorted by deadline. It is empty when a shift reset has been reached and the status
        // is off.
        List<Violation> result = new ArrayList<>();
        String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
        long now = System.currentTimeMillis() / 1000;
        double hours = (double)(now - lastEvent.getTimestamp()) / 3600;
        boolean isOffDuty = lastStatus.equals("OFF") || lastStatus.equals("PU") || lastStatus.equals("SB");
      
        int reset = 0;
        int doubleReset = 0;
        if (isOffDuty) {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleset);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleset, lastAcum);

            double offDurationHours = hours + EventManagerUtil.getOffDutyDuration(ruleset, lastEvent);
            reset = offDurationHours >= shiftReset ? 1 : 0;
            doubleReset = offDurationHours >= cycleReset ? 1 : 0;
        }

        if (reset == 0) {
            if (ruleset != 7 && ruleset != 16 && lastStatus.equals("D")) {
                Violation breakViolation = buildNextBreakViolation(lastEvent, lastAcum, lastStatus, hours, now, ruleset);
                if (breakViolation != null)
                    result.add(breakViolation);
            }

            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(lastEvent, lastAcum, now, shift, ruleset);
            if (nextShiftOnDutyViolation != null)
                result.add(nextShiftOnDutyViolation);

            if (lastStatus.equals("D")) {
                Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(lastAcum, lastStatus, hours, now,
                        driving, ruleset);
                if (nextShiftDrivingViolation != null)
                    result.add(nextShiftDrivingViolation);
            }
        }
        if (doubleReset == 0 && !isOffDuty) {
            Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(lastAcum, lastStatus,
                    lastEvent.getTimestamp(), now, cycle, ruleset);
            if (nextOnDutyCycleViolation != null)
                result.add(nextOnDutyCycleViolation);
        }
        return result;
    }
}
