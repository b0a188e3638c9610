/*
 * Turns each predicted violation into up to three notification schedules for the driver of the
 * given event. One fires 60 seconds after the violation, one an hour before it and one thirty
 * minutes before it, and each is kept only if its time is still in the future. getSchedules loops
 * over the violations and concatenates what getNextSchedules builds, and buildSchedule packs the
 * fields into a Schedule. No schedules are made when the event's new status is OFF, PU or SB.
 */
package bussinessLogic.schedules;

import apollo.hos.R;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Violation;

import utils.Core;
import utils.MyApplication;

public class USAScheduleManager implements ScheduleManager {

    private List<Schedule> getNextSchedules(Violation violation, Event event) {
        List<Schedule> schedules = new ArrayList<>();
        String newDriverStatus = event.getNewDriverStatus();
        // Resting statuses get no reminders at all, so this returns an empty list rather than
        // null.
        if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")) {
            return schedules;
        }
        // The current time is in seconds, so it can be compared with violation timestamps, which
        // the offsets below also treat as seconds.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        int idDriver = event.getHosDriverId();
        String title = "";
        String text;
        // Driving and non-driving on-duty statuses differ only in how the title and text are
        // worded. Both use the same time and the same VIOLATION type.
        boolean isDriving = "D".equals(event.getNewDriverStatus());
        Schedule schedule;
        long violationTimestamp = violation.getViolationTimestamp();
        // The violation notice fires one minute after the violation itself. For example, a
        // violation at 10000 is notified at 10060.
        long notifyViolationTimestamp = violationTimestamp + 60;
        if (isDriving) {
            if (notifyViolationTimestamp > currentTimestamp) {
                title = MyApplication.GetAppContext().getString(R.string.violation);
                text = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_violated);
                schedule = buildSchedule(title, text, Core.ScheduleType.VIOLATION.ordinal(), idDriver, notifyViolationTimestamp, violationTimestamp);
                schedules.add(schedule);
            }
        } else {
            if (notifyViolationTimestamp > currentTimestamp) {
                title = violation.getViolation();
                text = MyApplication.GetAppContext().getString(R.string.next_violation_violated_not_driving);
                schedule = buildSchedule(title, text, Core.ScheduleType.VIOLATION.ordinal(), idDriver, notifyViolationTimestamp, violationTimestamp);
                schedules.add(schedule);
            }
        }

        // For example, with a violation at 10000 and now at 5000, the one-hour reminder at 6400
        // and the thirty-minute reminder at 8200 are both added. With now at 7000, only the
        // reminder at 8200 is kept.
        long violation1HourBeforeTimestamp = violationTimestamp - 3600;
        if (violation1HourBeforeTimestamp > currentTimestamp) {
            title = MyApplication.GetAppContext().getString(R.string.possible_violation);
            text = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_1_hour);
            int type = Core.ScheduleType.POSSIBLE_VIOLATION.ordinal();
            schedule = buildSchedule(title, text, type, idDriver, violation1HourBeforeTimestamp, violationTimestamp);
            schedules.add(schedule);
        }

        long violation30MinutesBeforeTimestamp = violationTimestamp - 1800;
        if (violation30MinutesBeforeTimestamp > currentTimestamp) {
            title = MyApplication.GetAppContext().getString(R.string.possible_violation);
            text = violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_30_minutes);
            int type = Core.ScheduleType.POSSIBLE_VIOLATION.ordinal();
            schedule = buildSchedule(title, text, type, idDriver, violation30MinutesBeforeTimestamp, violationTimestamp);
            schedules.add(schedule);
        }

        return schedules;
    }
    @Override
    public List<Schedule> getSchedules(List<Violation> violations, Event event) {
        List<Schedule> schedules = new ArrayList<>();
        // A null event yields an empty list. Otherwise the output keeps the order of the
        // violations, and within each violation the order is: the violation notice, then the
        // one-hour reminder, then the thirty-minute reminder.
        if (event != null) {
            for (Violation violation : violations) {
                List<Schedule> aux = getNextSchedules(violation, event);
                schedules.addAll(aux);
            }
        }
        return schedules;
    }

    /**
     * The argument order differs from the Schedule constructor order. Here the type is reordered
     * to the front and the title and text move to the end.
     */
    private Schedule buildSchedule(String title, String text, int type, int idDriver, long timestamp, long violationTimestamp) {
        return new Schedule(type, idDriver, timestamp, violationTimestamp, title, text);
    }

}
