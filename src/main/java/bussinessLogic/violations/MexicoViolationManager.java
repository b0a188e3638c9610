/*
 * Predicts upcoming driving violations under a Mexican ruleset, from the driver's latest event and
 * DriverAcum totals. Only a current driving status (D) yields anything. Three builders project a
 * break deadline from driving since the last break, a shift driving limit, and a cap on driving in
 * a rolling window. The break and window checks read stored events through EventBL and total them
 * in getDrivingHoursSince. getNextViolation picks one candidate, while getNextViolations returns
 * all that are found.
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

public class MexicoViolationManager implements ViolationManager {

    @Override
    public Violation getNextViolation(Driver driver, Event event, DriverAcum driverAcum, int rulesetId, int maxDrvHoursShift,
                                      int maxOnHoursShift, int maxHoursCycle, int maxDrivingDaily, int maxOnDailyHours) {

        // Get time elapsed since event record recording
        String newDriverStatus = EventBL.GetNewDutyStatus(event);
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        double timeElapseFromStatusChange = (double) (currentTimestamp - event.getTimestamp()) / 3600;

        Violation nextViolation = null;
        // Any other status returns null.
        if ("D".equals(newDriverStatus)) {

            Violation nextBreakViolation = buildNextBreakViolation(driverAcum, currentTimestamp, timeElapseFromStatusChange);
            if (nextBreakViolation == null) {
                nextBreakViolation = null;
            }

            nextViolation = buildNextShiftDrivingViolation(driverAcum, timeElapseFromStatusChange, currentTimestamp, maxDrvHoursShift, rulesetId);
            // The break candidate takes over when shift driving gives none, or when shift driving
            // is not earlier than the break. If shift driving is null, the result is the break
            // candidate even if that is also null.
            if (nextViolation == null || nextBreakViolation != null && nextViolation.getViolationTimestamp() >= nextBreakViolation.getViolationTimestamp()) {
                nextViolation = nextBreakViolation;
            }

            // The rolling-window candidate then replaces the choice only if it is strictly
            // earlier.
            Violation drivingEvery24HoursViolation = buildNextDrivingEvery24HoursViolation(driverAcum, event.getTimestamp(), currentTimestamp);
            if (drivingEvery24HoursViolation != null) {
                if (nextViolation == null || (drivingEvery24HoursViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp())) {
                    nextViolation = drivingEvery24HoursViolation;
                }
            }
        }

        return nextViolation;
    }

    /**
     * Returns every non-null candidate in check order; for any status other than D the list is
     * empty.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event event, DriverAcum driverAcum, int rulesetId, int maxDrvHoursShift,
                                             int maxOnHoursShift, int maxHoursCycle, int maxDrivingDaily, int maxOnDailyHours) {

        List<Violation> violations = new ArrayList<Violation>();

        // Get time elapsed since event record recording
        String newDriverStatus = EventBL.GetNewDutyStatus(event);
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        double timeElapseFromStatusChange = (double) (currentTimestamp - event.getTimestamp()) / 3600;

        if ("D".equals(newDriverStatus)) {

            Violation nextBreakViolation = buildNextBreakViolation(driverAcum, currentTimestamp, timeElapseFromStatusChange);
            if (nextBreakViolation != null) {
                violations.add(nextBreakViolation);
            }

            Violation nextShiftDriving = buildNextShiftDrivingViolation(driverAcum, timeElapseFromStatusChange, currentTimestamp, maxDrvHoursShift, rulesetId);
            if (nextShiftDriving != null) {
                violations.add(nextShiftDriving);
            }

            Violation driving24HoursViolation = buildNextDrivingEvery24HoursViolation(driverAcum, event.getTimestamp(), currentTimestamp);
            if (driving24HoursViolation != null) {
                violations.add(driving24HoursViolation);
            }

        }

        return violations;
    }

    /**
     * Break deadline: driving since the last break plus time in the current status, measured
     * against the amount GetShiftBreakHoursAmount gives for 8. It uses code 4.
     */
    private Violation buildNextBreakViolation(DriverAcum driverAcum, long currentTimestamp, double timeElapseFromStatusChange) {
        // Get driving hours since the last break to now
        List<Event> drvEvents = EventBL.GetEventsByTimestamps(driverAcum.getHosDriverId(),
                driverAcum.getLastBreakTimestamp(), 0);
        double accumShiftBreak = getDrivingHoursSince(drvEvents, driverAcum.getLastBreakTimestamp(), driverAcum.getHosDriverId())
                + timeElapseFromStatusChange;
        double maxShiftBreakHours = EventManagerUtil.GetShiftBreakHoursAmount(8);
        // If that amount were 8 and 5.5 hours had been driven, the violation would be 2.5 hours
        // away.
        long violationTimestamp = (long) (currentTimestamp + (maxShiftBreakHours - accumShiftBreak) * 3600);

        if (violationTimestamp > currentTimestamp) {
            String violationMsg = MyApplication.GetAppContext().getString(R.string.break_minutes);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, 4, violationMsg);
        }

        return null;
    }

    /**
     * Caps driving at 14 hours inside a window that starts 24 hours back and moves forward by the
     * time in the current status. It uses code 23.
     */
    private Violation buildNextDrivingEvery24HoursViolation(DriverAcum driverAcum, long startEventTimestamp, long currentTimestamp) {
        final int hoursLimit = 14;
        double timeElapseFromStatusChange = (double) (currentTimestamp - startEventTimestamp) / 3600;
        // With 2 hours in status, the window starts 22 hours before now.
        long startTimeVerify = currentTimestamp - 24*3600 + (currentTimestamp - startEventTimestamp);

        List<Event> drvEvents = EventBL.GetEventsByTimestamps(driverAcum.getHosDriverId(),
                startTimeVerify, 0);
        double accumShiftBreak = getDrivingHoursSince(drvEvents, startTimeVerify, driverAcum.getHosDriverId()) + timeElapseFromStatusChange;

        // Returns a violation only while under 14 hours and while the hours left are fewer than
        // the hours already in the current status. For example, 12 accumulated after 3 hours in
        // status leaves 2, giving now plus 2 hours.
        if (accumShiftBreak < hoursLimit && (hoursLimit - accumShiftBreak < timeElapseFromStatusChange)) {
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_driving_every_24h);
            long violationTimestamp = currentTimestamp + (long)((hoursLimit - accumShiftBreak) * 3600);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, 23, violationMsg);
        }

        return null;
    }


    private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum,
                                                     double intervalHours,
                                                     long currentTimestamp,
                                                     int maxHours,
                                                     int rulesetId) {
        // Shift driving limit from stored shift driving plus the current status time; the code
        // comes from the ruleset.
        long violationTimestamp = currentTimestamp + (long) ((maxHours - driverAcum.getDrvShiftAcum() - intervalHours) * 3600);

        if (violationTimestamp > currentTimestamp) {
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(rulesetId);
            String violationMsg = MyApplication.GetAppContext().getString(R.string.hours_driving, maxHours);
            return new Violation(driverAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, violationMsg);
        }

        return null;
    }

    /**
     * Totals driving hours from events after sinceTimestamp; a null or empty list gives 0.
     */
    private double getDrivingHoursSince(final List<Event> events, long sinceTimestamp, int driverId) {
        double durationHours = 0;
        if (events != null && events.size() > 0) {
            Event firstEvent = events.get(0);
            // If the first event comes after sinceTimestamp and the event before that moment was
            // driving, the gap up to the first event counts as driving.
            if (firstEvent.getTimestamp() > sinceTimestamp) {
                Event prevEvent = EventBL.GetBefore(driverId, sinceTimestamp);
                if (prevEvent != null && "D".equals(prevEvent.getNewDriverStatus()) ) {
                    durationHours += (double) (firstEvent.getTimestamp() - sinceTimestamp) / 3600;
                }
            }

            // The first event adds nothing itself; each later event after sinceTimestamp adds its
            // getDriving hours.
            for (Event ev : events) {
                if (events.indexOf(ev) != 0 && ev.getTimestamp() > sinceTimestamp) {
                    durationHours += ev.getDriving();
                }
            }
        }

        return durationHours;
    }
}
