/*
 * Predicts the next hours-of-service violations for the oilfield rule sets: a rest break, the
 * shift on-duty and shift driving limits, and the cycle on-duty limit. Both public methods take
 * the new duty status, the current time in epoch seconds and the hours in the current status, and
 * they treat OFF, PU, SB and ON-WT as off. Off time is the current stretch plus the rule set's
 * off-duty duration for the event. Reaching the shift or cycle reset hours suppresses the matching
 * checks. getNextViolation keeps the earliest candidate, and getNextViolations keeps all of them.
 */
package bussinessLogic.violations;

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

public class OilfieldViolationManager implements ViolationManager {

    /**
     * Break due time: now plus what is left of the break interval since getLastBreakTimestamp().
     * Example: with an 8 h interval and the last break 5 h ago, the code 4 violation falls at now
     * + 3 h. If the interval has already passed, nothing is returned.
     */
    private Violation buildNextBreakViolation(DriverAcum driverAcum, String status, long currentTime, int ruleSet) {
        Violation resultViolation = null;
        long violationDuration = (long) (currentTime + (EventManagerUtil.GetShiftBreakHoursAmount(ruleSet) -
                (currentTime - driverAcum.getLastBreakTimestamp()) / 3600.0) * 3600);

        if (violationDuration > currentTime) {

            String comment = MyApplication.GetAppContext().getString(R.string.break_minutes);

            resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, 4, comment);
        }
        return resultViolation;
    }

    private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, String status, long timestamp, long currentTime, int cycleOnDutyHours, int ruleSet) {
        Violation resultViolation = null;
        // Anchored at the event timestamp rather than at now. Example: a 70 h cycle with 60 h
        // accumulated gives event time + 10 h, which is reported only while it is still ahead of
        // now.
        long violationDuration = timestamp + (long) ((cycleOnDutyHours - driverAcum.getOnCycleAcum()) * 3600);

        if (violationDuration > currentTime) {
            int violationType = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);
            String comment = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, cycleOnDutyHours);

            resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
        }
        return resultViolation;
    }

    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String status, double elapsedTime, long currentTime, int shiftDrivingHours, int ruleSet) {
        Violation resultViolation = null;
        // The hours are cast to long before they are added, which truncates partial seconds.
        // Example: limit 11, 8 h stored and 1.5 h in this status gives now + 5,400 s.
        long violationDuration = currentTime + (long) ((shiftDrivingHours - driverAcum.getDrvShiftAcum() - elapsedTime) * 3600);

        if (violationDuration > currentTime) {
            int violationType = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            String comment = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDrivingHours);

            resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
        }
        return resultViolation;
    }

    /**
     * Status and elapsed hours are recomputed from the event itself. Time in PU or ON-WT pushes
     * the deadline back by the hours spent there, while OFF or SB does so only once it lasts at
     * least 2 hours. Example: limit 14, 10 h on shift and 3 h in OFF gives event time + 7 h, which
     * is now + 4 h. After only 1 h in OFF it stays at event time + 4 h.
     */
    private Violation buildNextShiftOnDutyViolation(Event currentEvent, DriverAcum driverAcum, long currentTime, int shiftOnDutyHours, int ruleSet) {
        Violation resultViolation = null;

        String status = EventBL.GetNewDutyStatus(currentEvent);
        double elapsedTime = (currentTime - currentEvent.getTimestamp()) / 3600.0;

        double offTime = 0;
        if ("PU".equals(status) || "ON-WT".equals(status))
            offTime = elapsedTime;
        else if ((elapsedTime >= 2) && ("OFF".equals(status) || "SB".equals(status)))
            offTime = elapsedTime;

        long violationDuration = currentEvent.getTimestamp() + (long) ((offTime + shiftOnDutyHours -
                driverAcum.getOnShiftAcum()) * 3600);

        if (violationDuration > currentTime) {
            int violationType = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
            String comment = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftOnDutyHours);

            resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
        }
        return resultViolation;
    }

    @Override
    public Violation getNextViolation(Driver driver, Event currentEvent, DriverAcum driverAcum, int ruleSet, int shiftDrivingLimit, int onDutyShiftLimit, int onDutyCycleLimit, int drivingDailyHours, int onDutyDailyHours) {
        Violation tmpViolation;
        Violation violation = null;

        String status = EventBL.GetNewDutyStatus(currentEvent);
        long currentTime = (System.currentTimeMillis()) / 1000;
        double elapsedTime = (currentTime - currentEvent.getTimestamp()) / 3600.0;

        boolean offStatus = status.equals("OFF") || status.equals("PU") || status.equals("SB") || status.equals("ON-WT");
        boolean resetShift = false;
        boolean resetCycle = false;

        // The current off stretch plus the event's recorded off duration decides both resets, each
        // against its own threshold from the rule set.
        if (offStatus) {
            double offTotal = elapsedTime;
            offTotal += EventManagerUtil.getOffDutyDuration(ruleSet, currentEvent);
            if (offTotal >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                resetShift = true;
            }
            if (offTotal >= EventManagerUtil.getCycleResetHours(ruleSet, driverAcum)) {
                resetCycle = true;
            }
        }
        if (!resetShift) {
            // Breaks are predicted only for D and ON, and the shift driving limit only for D. The
            // break candidate is taken without comparison; later candidates replace the pick only
            // when strictly earlier, so ties keep the one evaluated first.
            if (status.equals("D") || status.equals("ON")) {
                tmpViolation = buildNextBreakViolation(driverAcum, status, currentTime, ruleSet);
                if (tmpViolation != null)
                    violation = tmpViolation;
            }
            tmpViolation = buildNextShiftOnDutyViolation(currentEvent, driverAcum, currentTime, onDutyShiftLimit, ruleSet);
            if ((tmpViolation != null) && ((violation == null) || (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp())))
                violation = tmpViolation;
            if (status.equals("D")) {
                tmpViolation = buildNextShiftDrivingViolation(driverAcum, status, elapsedTime, currentTime, shiftDrivingLimit, ruleSet);
                if ((tmpViolation != null) && ((violation == null) || (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp())))
                    violation = tmpViolation;
            }
        }
        // Cycle time is predicted only outside off statuses.
        if (!resetCycle && !offStatus) {
            tmpViolation = buildNextOnDutyCycleViolation(driverAcum, status, currentEvent.getTimestamp(), currentTime, onDutyCycleLimit, ruleSet);
            if ((tmpViolation != null) && ((violation == null) || (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp())))
                violation = tmpViolation;
        }
        return violation;
    }

    /**
     * Same candidates and conditions as getNextViolation, returned unsorted in evaluation order.
     * The list is empty when none applies.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event currentEvent, DriverAcum driverAcum, int ruleSet, int shiftDrivingLimit, int onDutyShiftLimit, int onDutyCycleLimit, int drivingDailyHours, int onDutyDailyHours) {
        List<Violation> violations = new ArrayList<>();
        Violation tmpViolation;

        String status = EventBL.GetNewDutyStatus(currentEvent);
        long currentTime = (System.currentTimeMillis()) / 1000;
        double elapsedTime = (currentTime - currentEvent.getTimestamp()) / 3600.0;

        boolean offStatus = status.equals("OFF") || status.equals("PU") || status.equals("SB") || status.equals("ON-WT");
        boolean resetShift = false;
        boolean resetCycle = false;

        if (offStatus) {
            double offTotal = elapsedTime;
            offTotal += EventManagerUtil.getOffDutyDuration(ruleSet, currentEvent);
            if (offTotal >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                resetShift = true;
            }
            if (offTotal >= EventManagerUtil.getCycleResetHours(ruleSet, driverAcum)) {
                resetCycle = true;
            }
        }
        if (!resetShift) {
            if (status.equals("D") || status.equals("ON")) {
                tmpViolation = buildNextBreakViolation(driverAcum, status, currentTime, ruleSet);
                if (tmpViolation != null)
                    violations.add(tmpViolation);
            }
            tmpViolation = buildNextShiftOnDutyViolation(currentEvent, driverAcum, currentTime, onDutyShiftLimit, ruleSet);
            if (tmpViolation != null)
                violations.add(tmpViolation);
            if (status.equals("D")) {
                tmpViolation = buildNextShiftDrivingViolation(driverAcum, status, elapsedTime, currentTime, shiftDrivingLimit, ruleSet);
                if (tmpViolation != null)
                    violations.add(tmpViolation);
            }
        }
        if (!resetCycle && !offStatus) {
            tmpViolation = buildNextOnDutyCycleViolation(driverAcum, status, currentEvent.getTimestamp(), currentTime, onDutyCycleLimit, ruleSet);
            if (tmpViolation != null)
                violations.add(tmpViolation);
        }
        return violations;
    }
}
