/*
 * Projects, from a driver's last duty event and accumulated totals, when the next hours limit will
 * be broken; the factory uses it for ruleset ids 9 and 10. Three private builders each project one
 * deadline in epoch seconds: on-duty shift, driving shift and on-duty cycle. Each returns null
 * unless that deadline is still after the current time. Both public methods read the clock and the
 * last status the same way and skip every check for OFF, PU and SB. One returns only the earliest
 * deadline; the other lists all of them.
 */
package bussinessLogic.violations;

import android.content.Context;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.MyApplication;

public class PassengerViolationManager implements ViolationManager {

    /**
     * The cycle deadline counts the remaining cycle hours from the last event's timestamp. For
     * example, a cycle of 70 with 65.5 accumulated gives 4.5 hours, so the deadline is that
     * timestamp plus 16200 seconds.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum lastAcum, long firstCycleTimestamp, long now, int cycle,
                                                    int ruleset) {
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

    /**
     * Counts forward from now, not from the last event, so the elapsed hours are subtracted from
     * the remaining driving allowance. For example, a limit of 10 with 6 accumulated and 1.5
     * elapsed leaves 2.5 hours, so the deadline is now plus 9000 seconds.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum lastAcum, String lastStatus, double hours, long now,
                                                     int shiftHours, int ruleset) {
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

    /**
     * The on-duty shift deadline is the last event's timestamp plus the hours still left under the
     * shift limit. With a shift of 14 and 10 accumulated, it falls 4 hours after that event.
     */
    private Violation buildNextShiftOnDutyViolation(Event lastEvent, DriverAcum lastAcum, long now, int shift,
                                                    int ruleset) {
        long nextViolationTimestamp = lastEvent.getTimestamp() + (long)((shift - lastAcum.getOnShiftAcum()) * 3600);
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
        // Time is kept in whole epoch seconds, matching the event timestamps and the deadlines the
        // builders return.
        long now = System.currentTimeMillis() / 1000;
        // Fractional hours since the last event, used only by the driving projection.
        double hours = (double)(now - lastEvent.getTimestamp()) / 3600;

        Violation onDutyShiftViolation = null, drivingShiftViolation = null, onDutyCycleViolation = null;
        // Off, personal-use and sleeper statuses produce no violation, so the method returns null
        // for them.
        if (!lastStatus.equals("OFF") && !lastStatus.equals("PU") && !lastStatus.equals("SB")) {
            onDutyShiftViolation = buildNextShiftOnDutyViolation(lastEvent, lastAcum, now, shift, ruleset);
            if (lastStatus.equals("D")) {
                drivingShiftViolation = buildNextShiftDrivingViolation(lastAcum, lastStatus, hours, now, driving, ruleset);
                // The variable serves as the running earliest candidate. The strict comparison
                // keeps the earlier candidate on a tie, so on-duty shift wins over driving at the
                // same second.
                if (drivingShiftViolation != null && (onDutyShiftViolation == null || drivingShiftViolation.getViolationTimestamp() < onDutyShiftViolation.getViolationTimestamp())) {
                    onDutyShiftViolation = drivingShiftViolation;
                }
            }

            onDutyCycleViolation = buildNextOnDutyCycleViolation(lastAcum, lastEvent.getTimestamp(), now, cycle, ruleset);
            // The cycle deadline replaces the current candidate only when it is strictly earlier,
            // or when there is no candidate yet.
            if (onDutyCycleViolation != null && (onDutyShiftViolation == null ||
                    onDutyCycleViolation.getViolationTimestamp() < onDutyShiftViolation.getViolationTimestamp()))
                onDutyShiftViolation = onDutyCycleViolation;
        }
        return onDutyShiftViolation;
    }

    @Override
    public List<Violation> getNextViolations(Driver lastDriver, Event lastEvent, DriverAcum lastAcum, int ruleset, int driving, int shift, int cycle, int multiDay, int split) {
        // The list is built in a fixed order of on-duty shift, driving, then cycle, and is not
        // sorted by time. It stays empty for off statuses or when no deadline lies ahead.
        List<Violation> result = new ArrayList<>();
        String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
        long now = System.currentTimeMillis() / 1000;
        double hours = (double)(now - lastEvent.getTimestamp()) / 3600;

        if (!lastStatus.equals("OFF") && !lastStatus.equals("PU") && !lastStatus.equals("SB")) {
            Violation onDutyShiftViolation = buildNextShiftOnDutyViolation(lastEvent, lastAcum, now, shift, ruleset);
            if (onDutyShiftViolation != null)
                result.add(onDutyShiftViolation);

            if (lastStatus.equals("D")) {
                Violation drivingShiftViolation = buildNextShiftDrivingViolation(lastAcum, lastStatus, hours, now, driving, ruleset);
                if (drivingShiftViolation != null)
                    result.add(drivingShiftViolation);
            }

            Violation onDutyCycleViolation = buildNextOnDutyCycleViolation(lastAcum, lastEvent.getTimestamp(), now, cycle, ruleset);
            if (onDutyCycleViolation != null)
                result.add(onDutyCycleViolation);
        }

        return result;
    }
}
