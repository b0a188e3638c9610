/*
 * Turns each predicted violation into up to three alerts for the driver of the event: one minute
 * after the violation, one hour before it and thirty minutes before it. Only alert times still in
 * the future are kept. No alerts are made when the event's new duty status does not accrue toward
 * the ruleset's limits. Subclasses change only isAccruingStatus, and all times are epoch seconds.
 */
package bussinessLogic.schedules;

import apollo.hos.R;

import bussinessLogic.EventBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Violation;

import utils.Core;
import utils.MyApplication;

/**
 * Schedules the violation alerts of a ruleset whose counters stop in some duty statuses: the shared
 * body of the ruleset schedule managers that ScheduleFactory creates.
 */
public abstract class DutyStatusScheduleManager implements ScheduleManager {

    // Off duty, personal use, sleeper berth and waiting time stop the ruleset's counters, so no alert
    // is scheduled while the driver is in one of them
    protected boolean isAccruingStatus(String dutyStatus) {
        // Every other status, such as D or ON, accrues. The Canada and passenger managers override
        // this so that ON-WT accrues too, and the Mexico manager lets only D accrue.
        return !("OFF".equals(dutyStatus) || "PU".equals(dutyStatus) || "SB".equals(dutyStatus)
                || "ON-WT".equals(dutyStatus));
    }

    private List<Schedule> getNextSchedules(Violation violation, Event event) {
        List<Schedule> schedules = new ArrayList<>();
        String newDriverStatus = EventBL.GetNewDutyStatus(event);
        // In a non-accruing status the counters are stopped, so the violation time is not reached
        // and nothing is scheduled.
        if (!isAccruingStatus(newDriverStatus)) {
            return schedules;
        }
        long currentTimestamp = System.currentTimeMillis() / 1000;
        int idDriver = event.getHosDriverId();
        String title;
        String text;
        boolean isDriving = "D".equals(newDriverStatus);
        Schedule schedule;
        long violationTimestamp = violation.getViolationTimestamp();
        // The violation alert is kept while one minute after the violation is still ahead.
        // Example: violation at 1000 and now 1030 give a notify time of 1060, which is after 1030,
        // so it is scheduled.
        long notifyViolationTimestamp = violationTimestamp + 60;
        if (notifyViolationTimestamp > currentTimestamp) {
            // While driving the title is generic and the violation name leads the text; otherwise
            // the violation name is the title.
            if (isDriving) {
                title = MyApplication.GetAppContext().getString(R.string.violation);
                text = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_violated);
            } else {
                title = violation.getViolation();
                text = MyApplication.GetAppContext().getString(R.string.next_violation_violated_not_driving);
            }
            schedule = buildSchedule(title, text, Core.ScheduleType.VIOLATION.ordinal(), idDriver, notifyViolationTimestamp, violationTimestamp);
            schedules.add(schedule);
        }

        // Example: violation at 10000 and now 7000 give a 1-hour alert at 6400, which is already
        // past and dropped. The 30-minute alert at 8200 is kept.
        long violation1HourBeforeTimestamp = violationTimestamp - 3600;
        if (violation1HourBeforeTimestamp > currentTimestamp) {
            title = MyApplication.GetAppContext().getString(R.string.possible_violation);
            text = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_1_hour);
            schedule = buildSchedule(title, text, Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), idDriver, violation1HourBeforeTimestamp, violationTimestamp);
            schedules.add(schedule);
        }

        long violation30MinutesBeforeTimestamp = violationTimestamp - 1800;
        if (violation30MinutesBeforeTimestamp > currentTimestamp) {
            title = MyApplication.GetAppContext().getString(R.string.possible_violation);
            text = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_30_minutes);
            schedule = buildSchedule(title, text, Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), idDriver, violation30MinutesBeforeTimestamp, violationTimestamp);
            schedules.add(schedule);
        }

        return schedules;
    }

    @Override
    public List<Schedule> getSchedules(List<Violation> violations, Event event) {
        List<Schedule> schedules = new ArrayList<>();
        // A null event or a null list gives an empty list. Each violation adds its alerts
        // independently, so the result holds up to three per violation.
        if (event != null && violations != null) {
            for (Violation violation : violations) {
                schedules.addAll(getNextSchedules(violation, event));
            }
        }
        return schedules;
    }

    private Schedule buildSchedule(String title, String text, int type, int idDriver, long timestamp, long violationTimestamp) {
        // The Schedule constructor takes the type and driver first and the texts last.
        return new Schedule(type, idDriver, timestamp, violationTimestamp, title, text);
    }
}
