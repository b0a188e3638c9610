/*
 * Predicts when a driver under the California rule set will next exceed a break, shift or cycle
 * hours limit, in epoch seconds measured from the current event and the clock. Each public method
 * first decides whether the new duty status is off-like (OFF, PU, SB) and whether the off time has
 * met the shift and cycle reset hours from EventManagerUtil. It then calls private builders that
 * each convert one DriverAcum total into a deadline. getNextViolation keeps the earliest,
 * getNextViolations returns all that lie ahead, and caller-supplied thresholds set the shift
 * on-duty, shift driving and cycle limits.
 */
package bussinessLogic.violations;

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

public class CaliforniaViolationManager implements ViolationManager {
    /**
     * Returns the earliest upcoming deadline, or null. The strict less-than comparison keeps the
     * earlier-built candidate on a tie, in the order break, shift on-duty, shift driving, on-duty
     * cycle.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event currentEvent, DriverAcum currentDriverAcum, int ruleSetId, int shiftDriving, int shiftDuty, int cycleDuty, int shortHaulDriving, int shortHaulDuty) {
        String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        // Hours already spent in the current event; 2700 s elapsed gives 0.75.
        double hoursOfEvent = ((double) (currentTimestamp - currentEvent.getTimestamp())) / 3600.0d;
        boolean isDriverOnOff = false;
        boolean isDriverOnShiftOff = false;
        boolean isDriverOnCycleOff = false;
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB")) {
            isDriverOnOff = true;
        }
        if (isDriverOnOff) {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleSetId);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleSetId, currentDriverAcum);
            // Off hours from before this event plus those in it, compared against both reset
            // thresholds below.
            double offDutyHours = EventManagerUtil.getOffDutyDuration(ruleSetId, currentEvent) + hoursOfEvent;
            if (offDutyHours >= shiftReset) {
                isDriverOnShiftOff = true;
            }
            if (offDutyHours >= cycleReset) {
                isDriverOnCycleOff = true;
            }
        }
        Violation nextViolation = null;
        // Once the off time meets the shift reset, no shift-level candidate is built; because that
        // only happens while off-like, the cycle check is skipped too and the result is null.
        if (!isDriverOnShiftOff) {
            if (newDutyStatus.equals("D")) {
                Violation nextBreakViolation = buildNextBreakViolation(currentEvent, currentDriverAcum, newDutyStatus, hoursOfEvent, currentTimestamp, ruleSetId);
                if (nextBreakViolation != null) {
                    nextViolation = nextBreakViolation;
                }
            }
            // The on-duty shift threshold is the caller's shiftDuty.
            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(currentEvent, currentDriverAcum, currentTimestamp, shiftDuty, ruleSetId);
            if (nextShiftOnDutyViolation != null && (nextViolation == null || nextShiftOnDutyViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextShiftOnDutyViolation;
            }
            // Driving time only grows in status D, so the driving deadline is skipped for every
            // other status.
            if (newDutyStatus.equals("D")) {
                Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(currentDriverAcum, newDutyStatus, hoursOfEvent, currentTimestamp, shiftDriving, ruleSetId);
                if (nextShiftDrivingViolation != null && (nextViolation == null || nextShiftDrivingViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = nextShiftDrivingViolation;
                }
            }
        }
        // Off-like statuses skip the cycle deadline entirely, so for them the result can only come
        // from the shift checks.
        if (!isDriverOnCycleOff && !isDriverOnOff) {
            Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(currentDriverAcum, newDutyStatus, currentEvent.getTimestamp(), currentTimestamp, cycleDuty, ruleSetId);
            if (nextOnDutyCycleViolation != null && (nextViolation == null || nextOnDutyCycleViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                nextViolation = nextOnDutyCycleViolation;
            }
        }
        return nextViolation;
    }

    /**
     * Uses the same classification, but appends every non-null deadline in the order break, shift
     * on-duty, shift driving, on-duty cycle; the list is empty when none lies ahead.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event currentEvent, DriverAcum currentDriverAcum, int ruleSetId, int shiftDriving, int shiftDuty, int cycleDuty, int shortHaulDriving, int shortHaulDuty) {
        List<Violation> violationList = new ArrayList<>();
        String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        double hoursOfEvent = ((double) (currentTimestamp - currentEvent.getTimestamp())) / 3600.0d;
        boolean isDriverOnOff = false;
        boolean isDriverOnShiftOff = false;
        boolean isDriverOnCycleOff = false;
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB")) {
            isDriverOnOff = true;
        }
        if (isDriverOnOff) {
            int shiftReset = EventManagerUtil.getShiftResetHours(ruleSetId);
            int cycleReset = EventManagerUtil.getCycleResetHours(ruleSetId, currentDriverAcum);
            double offDutyHours = EventManagerUtil.getOffDutyDuration(ruleSetId, currentEvent) + hoursOfEvent;
            if (offDutyHours >= ((double) shiftReset)) {
                isDriverOnShiftOff = true;
            }
            if (offDutyHours >= ((double) cycleReset)) {
                isDriverOnCycleOff = true;
            }
        }
        if (!isDriverOnShiftOff) {
            Violation nextViolation;
            // The builder runs only for status D, because && short-circuits before the assignment.
            if (newDutyStatus.equals("D") && (nextViolation = buildNextBreakViolation(currentEvent, currentDriverAcum, newDutyStatus, hoursOfEvent, currentTimestamp, ruleSetId)) != null) {
                violationList.add(nextViolation);
            }
            final Violation shiftOnDutyViolation = buildNextShiftOnDutyViolation(currentEvent, currentDriverAcum, currentTimestamp, shiftDuty, ruleSetId);
            if (shiftOnDutyViolation != null) {
                violationList.add(shiftOnDutyViolation);
            }
            if (newDutyStatus.equals("D")) {
                final Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(currentDriverAcum, newDutyStatus, hoursOfEvent, currentTimestamp, shiftDriving, ruleSetId);
                if (nextShiftDrivingViolation != null) {
                    violationList.add(nextShiftDrivingViolation);
                }
            }
        }
        if (!isDriverOnCycleOff && !isDriverOnOff) {
            final Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(currentDriverAcum, newDutyStatus, currentEvent.getTimestamp(), currentTimestamp, cycleDuty, ruleSetId);
            if (nextOnDutyCycleViolation != null) {
                violationList.add(nextOnDutyCycleViolation);
            }
        }
        return violationList;
    }

    /**
     * The deadline is the event start + (threshold − onCycleAcum) × 3600; for example, 80 − 78
     * gives 7200 s after the event start. It is null when that time is not after now, which
     * includes a total already over the threshold.
     */
    private Violation buildNextOnDutyCycleViolation(final DriverAcum currentDriverAcum, final String currentUpdatedEventStatus, final long timestamp, final long currentTimestamp, final int violationThreshold, final int rulesetId) {
        Violation onDutyCycleViolation = null;

        long violationTimestamp = timestamp + (long) ((violationThreshold - currentDriverAcum.getOnCycleAcum()) * 3600.0d);
        if (violationTimestamp > currentTimestamp) {
            final int violationId = EventManagerUtil.getOnDutyCycleViolationCode(rulesetId);
            final String messageViolation = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, new Object[]{Integer.valueOf(violationThreshold)});
            onDutyCycleViolation = new Violation(currentDriverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationId, messageViolation);
        }

        return onDutyCycleViolation;
    }

    /**
     * Measures driving since the last break from the dAcum of the event found at
     * getLastBreakTimestamp, and returns null when no event is found there. Example: a break
     * amount of 8 h, 7 h between the two events and 0.25 h into this one leave 0.75 h, so the
     * deadline is now + 2700 s. It uses the fixed code 4.
     */
    private Violation buildNextBreakViolation(final Event currentEvent, final DriverAcum currentDriverAcum, final String currentUpdatedEventStatus, final double hoursOfEvent, final long currentTimestamp, final int rulesetId) {
        Violation nextBreakViolation = null;

        Event eventAtLastBreakTime = EventBL.GetEvent(currentEvent.getHosDriverId(), currentDriverAcum.getLastBreakTimestamp());
        if (eventAtLastBreakTime != null) {
            double dAcumSinceLastBreak = currentEvent.getdAcum() - eventAtLastBreakTime.getdAcum();
            double dAcumForViolation = EventManagerUtil.GetShiftBreakHoursAmount(rulesetId) - dAcumSinceLastBreak - hoursOfEvent;
            long timestampViolation = (long) (currentTimestamp + dAcumForViolation * 3600.0d);
            if (timestampViolation > currentTimestamp) {
                int violationId = 4;
                String breakTime = MyApplication.GetAppContext().getString(R.string.break_minutes);
                nextBreakViolation = new Violation(currentDriverAcum.getHosDriverId(), timestampViolation, timestampViolation, violationId, breakTime);
            }
        }

        return nextBreakViolation;
    }

    /**
     * Builds the on-duty shift deadline from the event start. For the listed rule sets and
     * statuses SB, OFF, PU or ON-WT, it may discount on-duty hours up to a split partner found
     * through SplitManagerBL or EventManagerUtil.VerifyExistSplit, and add back elapsed hours so
     * qualifying off time pushes the deadline later as the clock runs. Example with no split,
     * status ON, threshold 14 and onShiftAcum 12.5: 1.5 h, so the event start + 5400 s.
     */
    private Violation buildNextShiftOnDutyViolation(final Event currentEvent, final DriverAcum currentDriverAcum, final long currentTimestamp, final int violationThreshold, final int rulesetId) {
        Violation shiftOnDutyViolation = null;

        double updatedCurrentEventHoursBetweenEvents = ((double) (currentTimestamp - currentEvent.getTimestamp())) / 3600.0d;
        Event shiftSplitEvent = null;
        double shiftSinceSplitStartOnAcum = 0.0d;
        double shiftSplitEventHoursOfEvent = 0.0d;

        double hoursOfEvent = updatedCurrentEventHoursBetweenEvents;
        boolean isAvailable = false;
        if (Utils.isUSA(rulesetId) || Utils.isFlorida(rulesetId) || Utils.isAlaska(rulesetId) || Utils.isCalifornia(rulesetId) || Utils.isAsphalt(rulesetId)) {
            isAvailable = true;
        }
        String newEventDutyStatus = currentEvent.getNewDriverStatus();
        boolean isSBAvailable = true;
        // Constant-first equals makes a null status fail this test, so the .equals calls on
        // newEventDutyStatus further down only run on a non-null value.
        if (!("SB".equals(newEventDutyStatus) || "OFF".equals(newEventDutyStatus) || "PU".equals(newEventDutyStatus) || "ON-WT".equals(newEventDutyStatus))) {
            isSBAvailable = false;
        }
        if (isAvailable && isSBAvailable) {
            double nextEventHoursAmount = 0.0d;
            if (newEventDutyStatus.equals("OFF") || newEventDutyStatus.equals("PU") || newEventDutyStatus.equals("SB")) {
                nextEventHoursAmount = updatedCurrentEventHoursBetweenEvents + EventManagerUtil.getOffDutyDuration(rulesetId, currentEvent);
            }
            // The sleeper split path needs at least 7 h in this event and offSplit equal to 1; its
            // search covers the events from the shift start to now.
            if (newEventDutyStatus.equals("SB") && updatedCurrentEventHoursBetweenEvents >= 7 && currentDriverAcum.getOffSplit() == 1) {
                List<Event> events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), currentDriverAcum.getShiftStartTimestamp(), currentTimestamp);
                if (events.size() > 0) {
                    shiftSplitEvent = SplitManagerBL.checkOffTimeEventForSplit(currentDriverAcum.getShiftStartTimestamp(), updatedCurrentEventHoursBetweenEvents, events);
                    // A match on the current event itself is ignored, which leaves the no-split
                    // handling below in charge.
                    if (shiftSplitEvent != null && shiftSplitEvent.getTimestamp() != currentEvent.getTimestamp()) {
                        shiftSinceSplitStartOnAcum = shiftSplitEvent.getTimestamp() > currentDriverAcum.getShiftStartTimestamp() ? shiftSplitEvent.getOnAcum() + currentEvent.getOffAcumUSA() : currentEvent.getOffAcumUSA();
                        shiftSplitEventHoursOfEvent = 0.0d + updatedCurrentEventHoursBetweenEvents;
                    }
                }
            } else if (nextEventHoursAmount >= 2.0d) {
                shiftSplitEvent = EventManagerUtil.VerifyExistSplit(currentEvent, currentDriverAcum, nextEventHoursAmount);
                if (shiftSplitEvent != null) {
                    // Under 2 h of offAcumUSA, the on-duty hours before the split are discounted;
                    // at 2 h or more, only the elapsed hours are added.
                    if (currentEvent.getOffAcumUSA() < 2.0d) {
                        shiftSinceSplitStartOnAcum = shiftSplitEvent.getTimestamp() > currentDriverAcum.getShiftStartTimestamp() ?
                                shiftSplitEvent.getOnAcum() + currentEvent.getOffAcumUSA() : currentEvent.getOffAcumUSA();
                    }
                    shiftSplitEventHoursOfEvent = hoursOfEvent + 0.0d;
                }
            }
            if (shiftSplitEvent == null) {
                // With no split, SB of 7 h or more and any PU keep the deadline a fixed distance
                // from now by adding the elapsed hours; for example, PU 0.5 h in with 3 h left
                // gives the event start + 3.5 h.
                if (((newEventDutyStatus.equals("SB") && updatedCurrentEventHoursBetweenEvents >= 7.0d) || newEventDutyStatus.equals("PU"))) {
                    shiftSplitEventHoursOfEvent += hoursOfEvent;
                }
            }
        }

        double rulesetIdAcum = currentDriverAcum.getOnShiftAcum() - shiftSinceSplitStartOnAcum;
        double durationToViolation = shiftSplitEventHoursOfEvent + (violationThreshold - rulesetIdAcum);
        // The cast to long drops any fraction of a second from the deadline.
        long timestampForViolation = currentEvent.getTimestamp() + (long) (durationToViolation * 3600.0d);

        if (timestampForViolation > currentTimestamp) {
            final int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(rulesetId);
            final String messageViolation = MyApplication.GetAppContext().getString(R.string.hours_onDuty, new Object[]{Integer.valueOf(violationThreshold)});
            shiftOnDutyViolation = new Violation(currentDriverAcum.getHosDriverId(), timestampForViolation, timestampForViolation, violationCode, messageViolation);
        }

        return shiftOnDutyViolation;
    }

    /**
     * Counts the driving deadline from now as threshold − drvShiftAcum − hoursOfEvent; for
     * example, 11 − 9 − 0.5 = 1.5 h gives now + 5400 s. It is null when no driving time remains.
     */
    private Violation buildNextShiftDrivingViolation(final DriverAcum currentDriverAcum, final String currentUpdatedEventStatus, final double hoursOfEvent, final long currentTimestamp, final int violationThreshold, final int rulesetId) {
        Violation shiftDrivingViolation = null;
        double rulesetDurationToViolation = violationThreshold - currentDriverAcum.getDrvShiftAcum() - hoursOfEvent;
        long timestampForViolation = currentTimestamp + (long) (rulesetDurationToViolation * 3600.0d);

        if (timestampForViolation > currentTimestamp) {
            final int violationId = EventManagerUtil.getDrivingShiftViolationCode(rulesetId);
            final String messageViolation = MyApplication.GetAppContext().getString(R.string.hours_driving, new Object[]{Integer.valueOf(violationThreshold)});
            shiftDrivingViolation = new Violation(currentDriverAcum.getHosDriverId(), timestampForViolation, timestampForViolation, violationId, messageViolation);
        }

        return shiftDrivingViolation;
    }
}
