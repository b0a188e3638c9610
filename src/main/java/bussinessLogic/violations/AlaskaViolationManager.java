/*
 * Predicts the next hours-of-service limit a driver will hit, using the last non-pole event and
 * the real-time accumulators. It covers the on-duty shift limit, the driving shift limit and the
 * on-duty cycle limit. getNextViolation returns only the earliest candidate, and getNextViolations
 * returns all of them. Both check shift limits only when the current rest has not reached the
 * shift reset and the driver has no adverse conditions. Both check the cycle limit only in
 * statuses other than OFF, PU or SB. Each builder turns the remaining hours into a timestamp in
 * seconds and returns null once that time is not after now.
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

public class AlaskaViolationManager implements ViolationManager {

    private Violation buildNextOnDutyCycleViolation(DriverAcum realTimeAcum, String newDriverStatus, long eventTimestamp, long currentTimestamp, int onDutyCycleTotalHours, int idRuleSet) {
        double onDutyCycleAcum = realTimeAcum.getOnCycleAcum();
        // The remaining cycle hours are counted from the event time. For example, a 70-hour cycle
        // with 68.5 hours accumulated and the event at T gives T + 5400.
        long violationTimestamp = (long) (3600 * (onDutyCycleTotalHours - onDutyCycleAcum)) + eventTimestamp;
        if (violationTimestamp > currentTimestamp) {
            int cycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(idRuleSet);
            String violationComment = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty,onDutyCycleTotalHours);
            return new Violation(realTimeAcum.getHosDriverId(), violationTimestamp, violationTimestamp, cycleViolationCode, violationComment);
        }else{
            return null;
        }
    }

    private Violation buildNextShiftDrivingViolation(DriverAcum realTimeDriverAcum, String newDriverStatus, double shiftSegmentDuration, long currentTimestamp, int drivingShiftTotalHours, int idRuleSet) {
        // The deadline is counted from now, after subtracting the hours driven since the event.
        // For example, an 11-hour limit with 9 hours accumulated and a 0.5-hour segment gives now
        // + 5400.
        long violationTimestamp = (long) (3600 * (drivingShiftTotalHours - realTimeDriverAcum.getDrvShiftAcum() - shiftSegmentDuration)) + currentTimestamp;
        if (violationTimestamp > currentTimestamp) {
            int shiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(idRuleSet);
            String violationComment = MyApplication.GetAppContext().getString(R.string.hours_driving,drivingShiftTotalHours);

            return new Violation(realTimeDriverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, shiftViolationCode, violationComment);
        }else{
            return null;
        }
    }

    private Violation buildNextShiftOnDutyViolation(Event lastNoPoleEvent, DriverAcum realTimeAcum, long currentTimestamp, int onDutyShiftTotalHours, int idRuleSet) {
        // Hours elapsed since the last non-pole event.
        double shiftSegmentDuration = (currentTimestamp - lastNoPoleEvent.getTimestamp()) * 1.0 / 3600;
        double resetShiftAcum = 0.0;
        double effectiveTimeWithoutDriving = 0;
        // Split handling applies only to these rule-set families. Any other rule set skips to the
        // else branch, so the limit becomes the event time plus the total hours minus onShiftAcum.
        boolean aplySplitRules = Utils.isUSA(idRuleSet) || Utils.isFlorida(idRuleSet) || Utils.isAlaska(idRuleSet) || Utils.isCalifornia(idRuleSet) || Utils.isAsphalt(idRuleSet);

        String newDriverStatus = lastNoPoleEvent.getNewDriverStatus();
        // ON-WT enters the block, but the time without driving stays 0 for it, so none of the
        // three adjustments below can apply to it.
        boolean isSbOrOffDutyOrPU = "SB".equals(newDriverStatus) || "OFF".equals(newDriverStatus) || "PU".equals(newDriverStatus) || "ON-WT".equals(newDriverStatus);


        // On-duty time already covered by a split, discounted from the shift accumulator
        double alternativeOnDutyTime = 0;
        if (aplySplitRules && isSbOrOffDutyOrPU) {
            effectiveTimeWithoutDriving = 0;
            if      (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB"))
                effectiveTimeWithoutDriving += shiftSegmentDuration + EventManagerUtil.getOffDutyDuration(idRuleSet,lastNoPoleEvent);
            Event splitEvent = null;
            // A sleeper segment of at least 7 hours, with the offSplit flag at 1, searches the
            // events since shift start for an earlier off period that pairs with it.
            if ("SB".equals(newDriverStatus) && shiftSegmentDuration >= 7 && realTimeAcum.getOffSplit() == 1) {

                List<Event> onOffEventsBetween = EventBL.GetEventsByTimestamps(lastNoPoleEvent.getHosDriverId(), realTimeAcum.getShiftStartTimestamp(), currentTimestamp);

                if (onOffEventsBetween.size() > 0) {
                    splitEvent = SplitManagerBL.checkOffTimeEventForSplit(realTimeAcum.getShiftStartTimestamp(), shiftSegmentDuration, onOffEventsBetween);
                    // A match on the last event itself is ignored, so only an earlier period can
                    // form the split.
                    if (splitEvent != null && splitEvent.getTimestamp() != lastNoPoleEvent.getTimestamp()) {
                        if (splitEvent.getTimestamp() > realTimeAcum.getShiftStartTimestamp()) {
                            // alternativeOnDutyTime is subtracted from onShiftAcum in the final
                            // formula, which gives back shift time. When the split lies after the
                            // shift start, the on-duty time accumulated at the split event is also
                            // returned.
                            alternativeOnDutyTime = splitEvent.getOnAcum() + lastNoPoleEvent.getOffAcumUSA();
                        } else {
                            alternativeOnDutyTime = lastNoPoleEvent.getOffAcumUSA();
                        }
                        // The current rest segment also pushes the deadline out by its own length,
                        // so the shift clock is effectively paused while resting.
                        resetShiftAcum += shiftSegmentDuration;
                    }
                }

            } else if (effectiveTimeWithoutDriving >= 2) {
                // Other rests of at least 2 hours go to VerifyExistSplit. On-duty time is given
                // back only when the last event's own offAcumUSA is below 2.
                Event splitEvent2 = EventManagerUtil.VerifyExistSplit(lastNoPoleEvent, realTimeAcum, effectiveTimeWithoutDriving);
                if (splitEvent2 != null) {
                    if (lastNoPoleEvent.getOffAcumUSA() < 2) {
                        if (splitEvent2.getTimestamp() > realTimeAcum.getShiftStartTimestamp()) {
                            alternativeOnDutyTime = splitEvent2.getOnAcum() + lastNoPoleEvent.getOffAcumUSA();
                        } else {
                            alternativeOnDutyTime = lastNoPoleEvent.getOffAcumUSA();
                        }
                    }
                    resetShiftAcum += shiftSegmentDuration;
                    splitEvent = splitEvent2;
                }
            }

            // Without a split, a sleeper segment of at least 7 hours or any PU segment still
            // pauses the shift clock.
            if (splitEvent == null && (("SB".equals(lastNoPoleEvent.getNewDriverStatus()) && shiftSegmentDuration >= 7) || "PU".equals(lastNoPoleEvent.getNewDriverStatus()))) {
                // No hay split y tiene SB>=7,  PU
                resetShiftAcum += shiftSegmentDuration; // agregar el tiempo de SB o PU al onDuty efectivo
            }

        }else{
            resetShiftAcum = 0;
        }

        // Worked example: event at T, a 14-hour limit, onShiftAcum 10, no alternative time and a
        // 1-hour PU segment. The result is T + 3600 * (1 + 4) = T + 18000.
        long violationTimestamp = lastNoPoleEvent.getTimestamp() + (long) (3600 * (resetShiftAcum + (onDutyShiftTotalHours - (realTimeAcum.getOnShiftAcum() - alternativeOnDutyTime))));
        if (violationTimestamp > currentTimestamp) {
            int shiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(idRuleSet);
            String violationComment = MyApplication.GetAppContext().getString(R.string.hours_onDuty,onDutyShiftTotalHours);
            return new Violation(realTimeAcum.getHosDriverId(), violationTimestamp, violationTimestamp, shiftViolationCode, violationComment);
        }else{
            return null;
        }

    }

    @Override
    public Violation getNextViolation(Driver driver, Event lastNoPoleEvent, DriverAcum realTimeAcum, int idRuleSet, int drivingShiftTotalHours, int onDutyShiftTotalHours, int onDutyCycleTotalHours, int restartTime, int idDriver) {
        String newDutyStatus = EventBL.GetNewDutyStatus(lastNoPoleEvent);

        long currentTimestamp = System.currentTimeMillis() / 1000;
        // Hours elapsed since the last event, measured up to now.
        double shiftSegmentDuration = ((currentTimestamp) - lastNoPoleEvent.getTimestamp()) * 1.0 / 3600;

        boolean isSbOrOffDutyOrPU = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");


        int resetShiftTime = 0;
        int resetCycleTime = 0;

        // Rest time is the current segment plus the off-duty duration returned by
        // getOffDutyDuration. Reaching the shift or cycle reset hours turns off that check. If
        // both checks are skipped, the method returns null.
        if(isSbOrOffDutyOrPU) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(idRuleSet);
            int resetHours = EventManagerUtil.getCycleResetHours(idRuleSet, realTimeAcum);
            double timeWithoutDriving = 0;
            timeWithoutDriving += shiftSegmentDuration + EventManagerUtil.getOffDutyDuration(idRuleSet, lastNoPoleEvent);
            resetShiftTime = (timeWithoutDriving >= shiftResetHours)?1:0;
            resetCycleTime = (timeWithoutDriving >= resetHours)?1:0;
        }


        //region ------------- Check On Duty Shift Limit -----------------------------------------------------------------

        Violation violation = null;
        Violation auxViolation = null;
        // Any nonzero adverse-conditions value skips both shift checks.
        if(resetShiftTime == 0 && driver.getAdverseConditions() == 0) { //Check Rules
            auxViolation = buildNextShiftOnDutyViolation(lastNoPoleEvent, realTimeAcum, currentTimestamp, onDutyShiftTotalHours, idRuleSet);
            violation = (auxViolation != null)?auxViolation:violation;

            if(newDutyStatus.equals("D")) {
                auxViolation =
                buildNextShiftDrivingViolation(realTimeAcum, newDutyStatus, shiftSegmentDuration,currentTimestamp, drivingShiftTotalHours, idRuleSet);

                if (auxViolation != null) {
                    // The earlier timestamp wins. On a tie, the on-duty shift violation is kept.
                    if (violation != null && auxViolation.getViolationTimestamp()< violation.getViolationTimestamp()) {
                        violation = auxViolation;
                    }else if(violation == null){
                        violation = auxViolation;
                    }
                }
            }
        }
        //endregion

        //region ------------- Check On Duty Cycle Limit ---------------------------------------
        if(resetCycleTime ==0 && !isSbOrOffDutyOrPU){
            // resetCycleTime is set only in the rest branch above, so in practice this check runs
            // whenever the driver is not resting.
            auxViolation = buildNextOnDutyCycleViolation(realTimeAcum, newDutyStatus, lastNoPoleEvent.getTimestamp(), currentTimestamp, onDutyCycleTotalHours, idRuleSet);
            if(auxViolation != null){
                // The cycle violation replaces the current pick only if there is none yet or the
                // cycle violation is strictly earlier.
                violation =  (violation == null || auxViolation.getViolationTimestamp()< violation.getViolationTimestamp()) ? auxViolation : violation;
            }
        }
        //endregion

        return violation;
    }

    @Override
    public List<Violation> getNextViolations(Driver driver, Event lastNoPoleEvent, DriverAcum realTimeAcum, int idRuleSet, int drivingShiftTotalHours, int onDutyShiftTotalHours, int onDutyCycleTotalHours, int restartTime, int idDriver) {
        // This method applies the same gating as getNextViolation but keeps every candidate. The
        // list order is on-duty shift, then driving shift, then cycle.
        List<Violation> violations = new ArrayList<>();
        String newDutyStatus = EventBL.GetNewDutyStatus(lastNoPoleEvent);

        long currentTimestamp = System.currentTimeMillis() / 1000;
        double shiftSegmentDuration = ((currentTimestamp) - lastNoPoleEvent.getTimestamp()) * 1.0 / 3600;

        boolean isSbOrOffDutyOrPU = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");


        int resetShiftTime = 0;
        int resetCycleTime = 0;

        if(isSbOrOffDutyOrPU) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(idRuleSet);
            int resetHours = EventManagerUtil.getCycleResetHours(idRuleSet, realTimeAcum);
            double timeWithoutDriving = 0;
            timeWithoutDriving += shiftSegmentDuration + EventManagerUtil.getOffDutyDuration(idRuleSet, lastNoPoleEvent);
            resetShiftTime = (timeWithoutDriving >= shiftResetHours)?1:0;
            resetCycleTime = (timeWithoutDriving >= resetHours)?1:0;
        }

        //region ------------- Check Shift Limits -----------------------------------------------------------------

        Violation auxViolation = null;
        // Adverse conditions or a reached shift reset leave the list without any shift entries.
        if(resetShiftTime == 0 && driver.getAdverseConditions() == 0) { //Check Rules
            auxViolation = buildNextShiftOnDutyViolation(lastNoPoleEvent, realTimeAcum, currentTimestamp, onDutyShiftTotalHours, idRuleSet);
            if (auxViolation != null) {
                violations.add(auxViolation);
            }

            if(newDutyStatus.equals("D")) {
                auxViolation =
                buildNextShiftDrivingViolation(realTimeAcum, newDutyStatus, shiftSegmentDuration,currentTimestamp, drivingShiftTotalHours, idRuleSet);
                if (auxViolation != null) {
                    violations.add(auxViolation);
                }
            }
        }
        //endregion

        //region ------------- Check Cycle Limit ---------------------------------------
        if(resetCycleTime ==0 && !isSbOrOffDutyOrPU){
            // The cycle entry is appended last. It is absent whenever the driver is in OFF, PU or
            // SB.
            auxViolation = buildNextOnDutyCycleViolation(realTimeAcum, newDutyStatus, lastNoPoleEvent.getTimestamp(), currentTimestamp, onDutyCycleTotalHours, idRuleSet);
            if(auxViolation != null){
                violations.add(auxViolation);
            }
        }
        //endregion

        return violations;
    }
}
