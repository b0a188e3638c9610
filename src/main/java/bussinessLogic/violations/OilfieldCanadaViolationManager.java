/*
 * Predicts when a driver under the Canadian oilfield rules will next break an hours-of-service
 * limit, using the driver's current event, the accumulated totals in DriverAcum and the current
 * clock. Both public methods first derive the same inputs: the new duty status, the current time
 * in epoch seconds, the hours spent in the current status, and off-duty totals that grow by those
 * hours while the status is OFF, PU, SB or ON-WT. They also decide whether off time has already
 * reset the shift; if it has, the three shift checks are skipped. Each private builder returns a
 * Violation stamped at the predicted moment, or null when the limit does not apply or that moment
 * is not after now. getNextViolation keeps the earliest candidate, and getNextViolations keeps all
 * of them.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.oilfieldCanada.DayEventDynamicManagerOilfieldCanada;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.MyApplication;

public class OilfieldCanadaViolationManager implements ViolationManager {

    /**
     * Zeroes every daily accumulator so the totals can be rebuilt from a new day start. Its one
     * call here is on a clone, so the caller's DriverAcum keeps its totals.
     */
    private static void ResetDay(DriverAcum driverAcum){
        driverAcum.setDrvDailyAcum(0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum(0);
        driverAcum.setOffDailyAcum(0);
        driverAcum.setOnDailyAcum(0);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setSb8HDaily(0);
        driverAcum.setSbDailyAcum(0);
        driverAcum.setOff2HDailyAcum(0);
    }

    /**
     * Predicts a violation 14 days after the start of the day that holds getOff24HTimestamp(),
     * unless offTotal already reaches 24 hours or no driver is given. The day is found by
     * truncating that timestamp to midnight in the driver's time zone and passing the result
     * through GetDayStartTime. 24 * 3600 * 14 is 1,209,600 seconds. The code 11 violation is
     * returned only if it lies after timestamp.
     */
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum driverAcum, long timestamp, double offTotal, Driver driver) {
        String comment = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        if (offTotal >= 24){
            return null;
        }
        if (driver != null) {
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            GregorianCalendar gc = new GregorianCalendar(tz);
            gc.setTimeZone(tz);
            // getOff24HTimestamp() holds epoch seconds, so it is multiplied into milliseconds for
            // Date.
            gc.setTime(new Date(driverAcum.getOff24HTimestamp() * 1000));
            gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
            gc.set(GregorianCalendar.MINUTE, 0);
            gc.set(GregorianCalendar.SECOND, 0);

            long day = EventManagerOilfieldCanada.GetDayStartTime(gc.getTimeInMillis() / 1000, driverAcum.getOff24HTimestamp());
            long time = day + 24 * 3600 * 14;

            if (time > timestamp)
                return new Violation(driver.getHosDriverId(), time, time, 11, comment);
            else
                return null;
        }
        return null;
    }

    /**
     * Places the 72-hour off-duty violation 23 days after getOff24HTimestamp3(): 2,073,600 seconds
     * (24 days) minus 86,400 (one day) gives 1,987,200 seconds. The violation code comes from the
     * rule set. Nothing is returned once that moment is not after timestamp, which the caller
     * passes as the current time.
     */
    private Violation buildNext72HOffDailyTimeViolation(DriverAcum driverAcum, long timestamp, double offTotal, Driver driver) {
        int violationCode = EventManagerUtil.get72hOFFDailyViolationCode(driver.getRuleSet());
        String comment;

        comment = MyApplication.GetAppContext().getString(R.string.text_violation_72h_off_daily_time);

        long time = driverAcum.getOff24HTimestamp3() - 3600 * 24 + 3600 * 24 * 24;
        if (time > timestamp)
            return new Violation(driver.getHosDriverId(), time, time, violationCode, comment);

        return null;
    }

    /**
     * Daily driving limit, checked only while driving and never on deferral day 1. When
     * GetStartDayInsideStatus(dayStart, event time, now) is positive, only the hours from dayStart
     * to now count against the limit. Otherwise the stored daily driving total plus the hours in
     * the current status count. Example: limit 13, 5 h already driven and 2 h in this status gives
     * now + 6 h, which is now + 21,600 s.
     */
    private Violation buildNextDailyDrivingViolation(DriverAcum driverAcum, String status, long timestamp, double elapsedTime, long currentTime, int drivingDailyHours, int ruleSet, int jurisdictionCode) {
        Violation resultViolation = null;
        if (driverAcum.getDeferralDay() == 1){
            return null;
        }
        if (status.equals("D")) {
            long dayStart = EventManagerOilfieldCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTime);
            long violationDuration = currentTime;

            if (EventManagerOilfieldCanada.GetStartDayInsideStatus(dayStart, timestamp, currentTime) > 0)
                violationDuration += (drivingDailyHours - ((currentTime - dayStart) / 3600.0)) * 3600;
            else violationDuration += (drivingDailyHours - driverAcum.getDrvDailyAcum() - elapsedTime) * 3600;

            // A used-up allowance leaves the time at or before now, so no future violation is
            // reported.
            if (violationDuration > currentTime) {
                int violationType = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, driverAcum.getDeferralDay(), jurisdictionCode);
                String comment = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, drivingDailyHours);

                resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
            }
        }
        return resultViolation;
    }

    /**
     * Predicts when too little off-duty time will be left in the current day; the result sits
     * needHoursOff hours before the day's end. The required hours are 10 (code 15), 8 on deferral
     * day 1 (code 16) or 20 on deferral day 2 (code 17). Example: 10 required with 6 already off
     * gives dayEnd - 4 h, which is dayEnd - 14,400 s. It is returned only if that time is still
     * after now.
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum driverAcum, Event currentEvent, double elapsedTime, long currentMillis, double off24hTotal, Driver driver) {
        String comment = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        int requiredOffDailyHours = 10;
        int violationCode = 15;
        Violation resultViolation;
        if (driverAcum.getDeferralDay() == 1) {
            comment = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            violationCode = 16;
            requiredOffDailyHours = 8;
        } else if (driverAcum.getDeferralDay() == 2){
            comment = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            violationCode = 17;
            requiredOffDailyHours = 20;
        }

        long dayStart = EventManagerOilfieldCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentMillis);

        long dayEnd = dayStart + 24 * 3600;

        boolean dayInside = EventManagerOilfieldCanada.GetStartDayInsideStatus(dayStart, currentEvent.getTimestamp(), currentMillis) > 0;

        double needHoursOff = 0;

        // For off-type statuses where GetStartDayInsideStatus is positive, the off time is
        // recomputed for the new day alone. Every other case uses the off total passed in.
        if (currentEvent.getNewDriverStatus().equals("OFF") || currentEvent.getNewDriverStatus().equals("PU") || currentEvent.getNewDriverStatus().equals("SB") || currentEvent.getNewDriverStatus().equals("ON-WT")) {
            if (dayInside) {
                // The accumulators are rebuilt on the clone, so the reset and recomputation below
                // leave the caller's driverAcum alone.
                DriverAcum driverAcum2 = (DriverAcum) driverAcum.clone();
                driverAcum2.setDayStartTimestamp(dayStart);

                if (currentMillis >= driverAcum2.getDayStartTimestamp()) {
                    // Splits the hours of the current status at dayStart. Example: 5 h elapsed
                    // with dayStart 3 h ago gives 3 h inside the day and 2 h outside it.
                    double hoursInsideDay = ((currentMillis - driverAcum2.getDayStartTimestamp()) / 3600.0);
                    double hoursOutsideDay = elapsedTime - hoursInsideDay;

                    ResetDay(driverAcum2);

                    DayEventDynamicManagerOilfieldCanada.updateOffVariablesInsideStartDay(currentEvent, driverAcum2, hoursOutsideDay, hoursInsideDay);

                    if (driverAcum2.getOffDailyAcum() < requiredOffDailyHours)
                        needHoursOff = requiredOffDailyHours - driverAcum2.getOffDailyAcum();
                    else needHoursOff = 0;
                } else
                    needHoursOff = 0;
            } else {
                if (off24hTotal < requiredOffDailyHours)
                    needHoursOff = requiredOffDailyHours - off24hTotal;
                else needHoursOff = 0;
            }
        } else {
            if (off24hTotal < requiredOffDailyHours)
                needHoursOff = requiredOffDailyHours - off24hTotal;
            else needHoursOff = 0;
        }

        // needHoursOff is set to exactly 0 whenever enough off time is already recorded, so this
        // test drops the violation in those cases.
        if (needHoursOff == 0)
            return null;

        long time = dayEnd - (long)(needHoursOff * 3600);
        if (time > currentMillis)
            resultViolation = new Violation(driver.getHosDriverId(), time, time, violationCode, comment);
        else
            resultViolation = null;

        return resultViolation;
    }

    /**
     * Daily on-duty limit, computed like the daily driving limit but with getOnDailyAcum(). It
     * applies to every status other than OFF, PU, SB and ON-WT, and only when the deferral day is
     * 0.
     */
    private Violation buildNextOnDutyDailyViolation(DriverAcum driverAcum, String status, long timestamp, double elapsedTime, long currentTime, int onDutyDailyHours, int ruleSet) {
        Violation resultViolation = null;
        if (!status.equals("OFF") && !status.equals("PU") && !status.equals("SB") && !status.equals("ON-WT")) {
            if (driverAcum.getDeferralDay() == 0) {
                long dayStart = EventManagerOilfieldCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTime);
                long violationDuration = currentTime;

                if (EventManagerOilfieldCanada.GetStartDayInsideStatus(dayStart, timestamp, currentTime) > 0)
                    violationDuration += (onDutyDailyHours - ((currentTime - dayStart) / 3600.0)) * 3600;
                else
                    violationDuration += (onDutyDailyHours - driverAcum.getOnDailyAcum() - elapsedTime) * 3600;

                if (violationDuration > currentTime) {
                    int violationType = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
                    String comment = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, onDutyDailyHours);

                    resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
                }
            }
        }
        return resultViolation;
    }

    /**
     * Shift driving limit while driving: now plus the hours left after the stored shift driving
     * total and the hours of the current status. Example: limit 13, 10 h stored and 1 h in this
     * status gives now + 2 h. Here timestamp is the caller's current time.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String status, double elapsedTime, long timestamp, int shiftDrivingHours, int ruleSet) {
        Violation resultViolation = null;
        if (status.equals("D")) {
            long violationDuration = (long) (timestamp + (shiftDrivingHours - driverAcum.getDrvShiftAcum() - elapsedTime) * 3600);
            if (violationDuration > timestamp) {
                int violationType = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
                String comment = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDrivingHours);

                resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
            }
        }
        return resultViolation;
    }

    /**
     * Same calculation against the stored shift on-duty total, applied to every status other than
     * OFF, PU, SB and ON-WT.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum, String status, double elapsedTime, long timestamp, int shiftOnDutyHours, int ruleSet) {
        Violation resultViolation = null;
        if (!status.equals("OFF") && !status.equals("PU") && !status.equals("SB") && !status.equals("ON-WT")) {
            long violationDuration = (long) (timestamp + (shiftOnDutyHours - driverAcum.getOnShiftAcum() - elapsedTime) * 3600);
            if (violationDuration > timestamp) {
                int violationType = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);
                String comment = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftOnDutyHours);

                resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
            }
        }
        return resultViolation;
    }

    /**
     * Shift length limit: the allowed shift hours plus the off time taken since the shift started,
     * minus the hours since the shift started, added to now. EventBL computes the off time from
     * the events between getShiftStartTimestamp() and the current event. Example: 16 h allowed, 2
     * h off and 10 h since the shift started gives now + 8 h.
     */
    private Violation buildNextShiftViolation(Event currentEvent, DriverAcum driverAcum, long timestamp, int ruleSet, String status, Driver driver) {
        Violation resultViolation = null;
        if (!status.equals("OFF") && !status.equals("PU") && !status.equals("SB") && !status.equals("ON-WT")) {
            int shiftAmount = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());
            long violationDuration = (long) (timestamp + (shiftAmount +
                    EventBL.GetOffTimeFromStartShift(driver, driverAcum, currentEvent, events) - ((timestamp - driverAcum.getShiftStartTimestamp()) / 3600.0)) * 3600);
            if (violationDuration > timestamp) {
                int violationType = EventManagerUtil.getShiftViolationCode(ruleSet);
                String comment = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftAmount);

                resultViolation = new Violation(driverAcum.getHosDriverId(), violationDuration, violationDuration, violationType, comment);
            }
        }
        return resultViolation;
    }


    @Override
    public Violation getNextViolation(Driver driver, Event currentEvent, DriverAcum driverAcum, int ruleSet, int shiftDrivingLimit, int onDutyShiftLimit, int onDutyCycleLimit, int drivingDailyHours, int onDutyDailyHours) {
        Violation violation = null, tmpViolation;

        // currentTime is in epoch seconds and elapsedTime is hours in the current status; every
        // builder takes these units.
        String status = EventBL.GetNewDutyStatus(currentEvent);
        long currentTime = System.currentTimeMillis() / 1000L;
        double elapsedTime = (currentTime - currentEvent.getTimestamp()) / 3600.0;
        double elapsedTimeHours = elapsedTime;
        double off24hTotal = EventManagerUtil.getOffDutyDuration(ruleSet, currentEvent);
        double offTotal = driverAcum.getOffDailyAcum();

        boolean resetShift = false;

        // In off-type statuses, the running stretch counts as off time on top of both stored
        // totals.
        if (status.equals("OFF") || status.equals("PU") || status.equals("SB") || status.equals("ON-WT")) {//off status
            off24hTotal += elapsedTimeHours;
            offTotal += elapsedTimeHours;

            // ON-WT adds to the off totals but never resets the shift. A single stretch that
            // reaches the reset hours resets the shift without looking at earlier events.
            if (!status.equals("ON-WT")) {
                if (elapsedTime >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    resetShift = true;
                } else if (off24hTotal >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    // the accumulated off time only resets the shift if at least 8 hours of it are not waiting time
                    Event eventPrev = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                    if (eventPrev != null) {
                        double shiftReset = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(eventPrev, elapsedTime, driver);
                        if (shiftReset >= 8.0) {
                            resetShift = true;
                        }
                    }
                }
            }
        }

        // A candidate replaces the current pick only when it is strictly earlier, so on a tie the
        // one evaluated first wins. A null candidate never displaces an existing pick.
        tmpViolation = buildNextDailyDrivingViolation(driverAcum, status, currentEvent.getTimestamp(), elapsedTimeHours, currentTime, drivingDailyHours, ruleSet, driver.getJurisdictionCode());
        if ((violation == null) || ((tmpViolation != null) && (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp()))) {
            violation = tmpViolation;
        }

        tmpViolation = buildNextOnDutyDailyViolation(driverAcum, status, currentEvent.getTimestamp(), elapsedTimeHours, currentTime, onDutyDailyHours, ruleSet);
        if ((violation == null) || ((tmpViolation != null) && (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp()))) {
            violation = tmpViolation;
        }

        // After a shift reset the shift totals no longer apply, so the three shift-based checks
        // are skipped.
        if (!resetShift) {
            tmpViolation = buildNextShiftDrivingViolation(driverAcum, status, elapsedTimeHours, currentTime, shiftDrivingLimit, ruleSet);
            if ((violation == null) || ((tmpViolation != null) && (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp()))) {
                violation = tmpViolation;
            }

            tmpViolation = buildNextShiftOnDutyViolation(driverAcum, status, elapsedTimeHours, currentTime, onDutyShiftLimit, ruleSet);
            if ((violation == null) || ((tmpViolation != null) && (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp()))) {
                violation = tmpViolation;
            }

            tmpViolation = buildNextShiftViolation(currentEvent, driverAcum, currentTime, ruleSet, status, driver);
            if ((violation == null) || ((tmpViolation != null) && (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp()))) {
                violation = tmpViolation;
            }
        }

        // offTotal, the daily off total plus any current off stretch, is what the builder receives
        // as its off24hTotal argument.
        tmpViolation = buildNextOffDailyTimeViolation(driverAcum, currentEvent, elapsedTimeHours, currentTime, offTotal, driver);

        if ((violation == null) || ((tmpViolation != null) && (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp()))) {
            violation = tmpViolation;
        }

        // The 72-hour check runs only when getVio72Off() is 0 and an off24HTimestamp3 has been
        // recorded.
        if (driverAcum.getVio72Off() == 0 && driverAcum.getOff24HTimestamp3() > 0) {
            tmpViolation = buildNext72HOffDailyTimeViolation(driverAcum, currentTime, off24hTotal, driver);
            if ((violation == null) || ((tmpViolation != null) && (tmpViolation.getViolationTimestamp() < violation.getViolationTimestamp()))) {
                violation = tmpViolation;
            }
        }
        return violation;
    }

    /**
     * Builds the same candidates from the same inputs as getNextViolation, but returns every
     * non-null one, unsorted, in evaluation order. The list is empty when none applies.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event currentEvent, DriverAcum driverAcum, int ruleSet, int shiftDrivingLimit, int onDutyShiftLimit, int onDutyCycleLimit, int drivingDailyHours, int onDutyDailyHours) {
        List<Violation> violations = new ArrayList<>();
        Violation tmpViolation;

        String status = EventBL.GetNewDutyStatus(currentEvent);
        long currentTime = System.currentTimeMillis() / 1000L;
        double elapsedTime = (currentTime - currentEvent.getTimestamp()) / 3600.0;
        double elapsedTimeHours = elapsedTime;
        double off24hTotal = EventManagerUtil.getOffDutyDuration(ruleSet, currentEvent);
        double offTotal = driverAcum.getOffDailyAcum();

        boolean resetShift = false;

        if (status.equals("OFF") || status.equals("PU") || status.equals("SB") || status.equals("ON-WT")) {//off status
            off24hTotal += elapsedTimeHours;
            offTotal += elapsedTimeHours;

            if (!status.equals("ON-WT")) {
                if (elapsedTime >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    resetShift = true;
                } else if (off24hTotal >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                    // the accumulated off time only resets the shift if at least 8 hours of it are not waiting time
                    Event eventPrev = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                    if (eventPrev != null) {
                        double shiftReset = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(eventPrev, elapsedTime, driver);
                        if (shiftReset >= 8.0) {
                            resetShift = true;
                        }
                    }
                }
            }
        }

        tmpViolation = buildNextDailyDrivingViolation(driverAcum, status, currentEvent.getTimestamp(), elapsedTimeHours, currentTime, drivingDailyHours, ruleSet, driver.getJurisdictionCode());
        if (tmpViolation != null)
            violations.add(tmpViolation);

        tmpViolation = buildNextOnDutyDailyViolation(driverAcum, status, currentEvent.getTimestamp(), elapsedTimeHours, currentTime, onDutyDailyHours, ruleSet);
        if (tmpViolation != null)
            violations.add(tmpViolation);

        // Shift checks are skipped after a shift reset, as in getNextViolation.
        if (!resetShift) {
            tmpViolation = buildNextShiftDrivingViolation(driverAcum, status, elapsedTimeHours, currentTime, shiftDrivingLimit, ruleSet);
            if (tmpViolation != null)
                violations.add(tmpViolation);
            tmpViolation = buildNextShiftOnDutyViolation(driverAcum, status, elapsedTimeHours, currentTime, onDutyShiftLimit, ruleSet);
            if (tmpViolation != null)
                violations.add(tmpViolation);
            tmpViolation = buildNextShiftViolation(currentEvent, driverAcum, currentTime, ruleSet, status, driver);
            if (tmpViolation != null)
                violations.add(tmpViolation);
        }

        tmpViolation = buildNextOffDailyTimeViolation(driverAcum, currentEvent, elapsedTimeHours, currentTime, offTotal, driver);
        if (tmpViolation != null)
            violations.add(tmpViolation);

        if (driverAcum.getVio72Off() == 0 && driverAcum.getOff24HTimestamp3() > 0) {
            tmpViolation = buildNext72HOffDailyTimeViolation(driverAcum, currentTime, off24hTotal, driver);
            if (tmpViolation != null)
                violations.add(tmpViolation);
        }

        return violations;
    }
}
