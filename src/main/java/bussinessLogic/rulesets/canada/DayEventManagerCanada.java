package bussinessLogic.rulesets.canada;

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
import utils.Utils;

/**
 * Daily accumulators of the Canadian rulesets. A day is the 24-hour period that starts at the
 * driver's day start timestamp. For every duty status change it works out, from the duty status
 * line of the day, the driving, on-duty, off-duty and sleeper berth time of the day, adds the
 * on-duty time to the cycle, and records the daily violations: more than 13 hours of driving
 * (26 over the two days of a deferral) or driving after 14 hours on duty in the day, and less
 * than 10 hours off duty in a finished day, 2 of them outside the 8 consecutive hours (8 hours on
 * the first day of a deferral, 20 over its two days). Off-duty periods shorter than 30 minutes do
 * not count, and waiting time (oilfield) counts as off-duty time but never as consecutive off-duty
 * time.
 */
public class DayEventManagerCanada {

    private static final String TAG = DayEventManagerCanada.class.getSimpleName();

    private static final long DAY_SECONDS = 86400L;
    private static final int MAX_FINISHED_DAYS_CHECKED = 14;

    private static final double MIN_OFF_BLOCK_HOURS = 0.5;
    private static final double CONSECUTIVE_OFF_HOURS = 8.0;
    private static final double DAILY_OFF_HOURS = 10.0;
    private static final double DAILY_OTHER_OFF_HOURS = 2.0;
    private static final double DEFERRAL_DAY_1_OFF_HOURS = 8.0;
    private static final double DEFERRAL_TWO_DAYS_OFF_HOURS = 20.0;
    private static final double SLEEPER_MIN_HOURS = 2.0;
    private static final double SLEEPER_MIN_HOURS_TEAM = 4.0;

    private static final int OFF_DAILY_VIOLATION_CODE = 15;
    private static final int DEFERRAL_DAY_1_VIOLATION_CODE = 16;
    private static final int DEFERRAL_DAY_2_VIOLATION_CODE = 17;

    private static final int KIND_DRIVING = 0;
    private static final int KIND_ON_DUTY = 1;
    private static final int KIND_OFF_DUTY = 2;
    private static final int KIND_SLEEPER = 3;
    private static final int KIND_WAITING = 4;
    private static final int KIND_PASSENGER = 5;

    // A stretch of the duty status line with one status
    private static class Segment {
        long start;
        long end;
        int kind;
        boolean team;

        Segment(long start, long end, int kind, boolean team) {
            this.start = start;
            this.end = end;
            this.kind = kind;
            this.team = team;
        }
    }

    // Hours of one day (consecutiveOff: the longest consecutive off-duty time inside the day)
    private static class DayValues {
        double driving;
        double onDuty;
        double offDuty;
        double consecutiveOff;
        double otherOff;
        double sleeper;
        boolean sleeper8H;
    }

    public static long GetDayStartTime(long dayStartTimestamp, long timestamp) {
        return (long) (dayStartTimestamp + ((int) ((timestamp - dayStartTimestamp) / 3600.0 / 24) * 24 * 3600.0));
    }

    public static boolean IsTeamDriver(Event event) {
        try {
            return event.getHosCoDriverId() > 0 && event.getHosDriverId() != event.getHosCoDriverId();
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".IsTeamDriver: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Daily values for the change from eventBefore to e (EventManagerCanada). The adverse driving
     * conditions of either event extend the daily limits.
     */
    public static void UpdateValuesForDutyStatusChange(Event e, Event eventBefore, Driver d, DriverAcum da, List<Violation> violations, int transferMotive, Event lastPSEvent) {
        try {
            boolean adverseConditions = EventManagerUtil.isAdverseConditionEnable(d.getRuleSet(), e.getAdverseConditions())
                    || EventManagerUtil.isAdverseConditionEnable(d.getRuleSet(), eventBefore.getAdverseConditions());
            UpdateDayValues(e, eventBefore, d, da, violations, lastPSEvent, adverseConditions, false);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Updates the daily values of da for the change from eventBefore to currentEvent, the day of
     * currentEvent being the current day.
     *
     * @param lastPSEvent     first passenger seat event of the shift still counted as on duty
     * @param psAsOffDuty     the passenger seat time from eventBefore is off-duty time
     */
    public static void UpdateDayValues(Event currentEvent, Event eventBefore, Driver driver, DriverAcum da, List<Violation> violations,
                                       Event lastPSEvent, boolean adverseConditions, boolean psAsOffDuty) {
        if (currentEvent == null || eventBefore == null || driver == null || da == null) {
            return;
        }
        try {
            long currentTimestamp = currentEvent.getTimestamp();
            long dayStart = GetDayStartTime(da.getDayStartTimestamp(), currentTimestamp);
            da.setDayStartTimestamp(dayStart);

            String statusBefore = EventBL.GetNewDutyStatus(eventBefore);
            String statusNow = EventBL.GetNewDutyStatus(currentEvent);
            boolean shiftReset = currentEvent.getResetType() > 0;

            // Days finished since the previous change
            if (eventBefore.getTimestamp() > 0 && eventBefore.getTimestamp() < dayStart) {
                checkFinishedDays(eventBefore, driver, da, violations, dayStart, lastPSEvent, shiftReset);
                da.setVioDrvDaily(0);
                da.setVioOnDaily(0);
                updateDeferralForNewDay(da, dayStart);
            }

            // On-duty time of the change counts for the cycle
            int kindBefore = getKind(statusBefore);
            if (kindBefore == KIND_DRIVING || kindBefore == KIND_ON_DUTY || (kindBefore == KIND_PASSENGER && !psAsOffDuty)) {
                long from = Math.max(eventBefore.getTimestamp(), da.getCycleStartTimestamp());
                if (currentTimestamp > from) {
                    da.setOnCycleAcum(da.getOnCycleAcum() + (currentTimestamp - from) / 3600.0);
                }
            }

            List<Segment> segments = buildSegments(driver.getHosDriverId(), dayStart - DAY_SECONDS, currentTimestamp,
                    eventBefore, psAsOffDuty, lastPSEvent, shiftReset);
            DayValues values = computeDayValues(segments, dayStart, currentTimestamp);
            double driving = values.driving;
            if (da.getDeferralDay() == 2) {
                // Day 2 of a deferral: the driving limit applies to both days
                driving += computeDayValues(segments, dayStart - DAY_SECONDS, dayStart).driving;
            }
            applyDayValues(da, values, driving);

            currentEvent.setDriving24H(driving);
            currentEvent.setOnDuty24H(values.onDuty);
            currentEvent.setOffDuty24H(values.offDuty);

            if ("D".equals(statusNow) || "D".equals(statusBefore)) {
                checkDailyViolations(currentEvent, eventBefore, driver, da, violations, adverseConditions, statusNow, statusBefore);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateDayValues: " + ex.getMessage());
        }
    }

    /**
     * Off-duty values of the first hours of a day (da holds the values of the day reset) when the
     * off-duty status of event started before the day start: outDayHours of it before the day
     * start and inDayHours after it.
     */
    public static void UpdateOffVariablesInsideStartDay(Event event, DriverAcum da, double outDayHours, double inDayHours) {
        if (event == null || da == null) {
            return;
        }
        try {
            long dayStart = da.getDayStartTimestamp();
            long end = dayStart + (long) (inDayHours * 3600);
            long statusStart = end - (long) ((outDayHours + inDayHours) * 3600);
            boolean team = IsTeamDriver(event);

            List<Segment> segments = new ArrayList<>();
            if (event.getOffAcum() > 0) {
                // off-duty time taken right before the status, part of the same consecutive period
                segments.add(new Segment(statusStart - (long) (event.getOffAcum() * 3600), statusStart, KIND_OFF_DUTY, team));
            }
            int kind = getKind(EventBL.GetNewDutyStatus(event));
            segments.add(new Segment(statusStart, end, kind == KIND_PASSENGER ? KIND_ON_DUTY : kind, team));

            DayValues values = computeDayValues(segments, dayStart, end);
            applyDayValues(da, values, values.driving);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateOffVariablesInsideStartDay: " + ex.getMessage());
        }
    }

    /**
     * Off-duty and sleeper berth values of the day up to currentEvent when the time before it is
     * off duty: lastEvent is the status before the off-duty events, offEvents the off-duty events
     * up to currentEvent. offTime is the off-duty time, in hours, used when no status is known.
     */
    public static void UpdateOffVariablesFromEvents(List<Event> offEvents, Event currentEvent, Event lastEvent, DriverAcum da,
                                                    double offTime, boolean teamDriver) {
        if (currentEvent == null || da == null) {
            return;
        }
        try {
            long end = currentEvent.getTimestamp();
            long dayStart = GetDayStartTime(da.getDayStartTimestamp(), end);
            da.setDayStartTimestamp(dayStart);
            long windowStart = dayStart - DAY_SECONDS;

            List<Event> timeline = new ArrayList<>();
            if (lastEvent != null && lastEvent.getTimestamp() < end) {
                timeline.add(lastEvent);
            }
            if (offEvents != null) {
                for (Event event : offEvents) {
                    long last = timeline.size() > 0 ? timeline.get(timeline.size() - 1).getTimestamp() : Long.MIN_VALUE;
                    if (event != currentEvent && event.getTimestamp() < end && event.getTimestamp() > last) {
                        timeline.add(event);
                    }
                }
            }

            List<Segment> segments = new ArrayList<>();
            for (int i = 0; i < timeline.size(); i++) {
                Event event = timeline.get(i);
                long start = Math.max(event.getTimestamp(), windowStart);
                long segmentEnd = i < timeline.size() - 1 ? timeline.get(i + 1).getTimestamp() : end;
                if (segmentEnd > start) {
                    int kind = getKind(EventBL.GetNewDutyStatus(event));
                    segments.add(new Segment(start, segmentEnd, kind == KIND_PASSENGER ? KIND_ON_DUTY : kind, teamDriver || IsTeamDriver(event)));
                }
            }
            if (segments.size() == 0 && offTime > 0) {
                segments.add(new Segment(end - (long) (offTime * 3600), end, KIND_OFF_DUTY, teamDriver));
            }

            DayValues values = computeDayValues(segments, dayStart, end);
            applyDayValues(da, values, values.driving);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateOffVariablesFromEvents: " + ex.getMessage());
        }
    }

    private static int getKind(String dutyStatus) {
        if (dutyStatus == null) {
            return KIND_OFF_DUTY;
        }
        switch (dutyStatus) {
            case "D":
                return KIND_DRIVING;
            case "ON":
            case "YM":
                return KIND_ON_DUTY;
            case "PS":
                return KIND_PASSENGER;
            case "SB":
                return KIND_SLEEPER;
            case "ON-WT":
                return KIND_WAITING;
            default:
                return KIND_OFF_DUTY;
        }
    }

    private static boolean isConsecutiveOff(int kind) {
        return kind == KIND_OFF_DUTY || kind == KIND_SLEEPER;
    }

    private static double overlapHours(long start, long end, long from, long to) {
        long overlap = Math.min(end, to) - Math.max(start, from);
        return overlap > 0 ? overlap / 3600.0 : 0.0;
    }

    /**
     * Duty status line from windowStart to endTimestamp: the stored changes up to eventBefore,
     * then eventBefore up to endTimestamp. Passenger seat time is off-duty time when it is
     * followed by 8 consecutive hours off duty before any driving, when the shift was reset after
     * lastPSEvent, or (psAsOffDuty) for the time from eventBefore; otherwise it is on duty.
     */
    private static List<Segment> buildSegments(int hosDriverId, long windowStart, long endTimestamp, Event eventBefore,
                                               boolean psAsOffDuty, Event lastPSEvent, boolean shiftReset) {
        List<Event> timeline = new ArrayList<>();
        if (eventBefore.getTimestamp() > windowStart) {
            Event prior = EventBL.GetBefore(hosDriverId, windowStart + 1);
            if (prior != null) {
                timeline.add(prior);
            }
            if (eventBefore.getTimestamp() - 1 > windowStart + 1) {
                for (Event event : EventBL.GetEventsByTimestamps(hosDriverId, windowStart + 1, eventBefore.getTimestamp() - 1)) {
                    if (timeline.size() == 0 || event.getTimestamp() > timeline.get(timeline.size() - 1).getTimestamp()) {
                        timeline.add(event);
                    }
                }
            }
        }
        timeline.add(eventBefore);

        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < timeline.size(); i++) {
            Event event = timeline.get(i);
            long start = Math.max(event.getTimestamp(), windowStart);
            long end = i < timeline.size() - 1 ? timeline.get(i + 1).getTimestamp() : endTimestamp;
            if (end > start) {
                Segment segment = new Segment(start, end, getKind(EventBL.GetNewDutyStatus(event)), IsTeamDriver(event));
                if (segment.kind == KIND_PASSENGER && event == eventBefore && psAsOffDuty) {
                    segment.kind = KIND_OFF_DUTY;
                }
                if (segment.kind == KIND_PASSENGER && shiftReset && lastPSEvent != null && event.getTimestamp() >= lastPSEvent.getTimestamp()) {
                    segment.kind = KIND_OFF_DUTY;
                }
                segments.add(segment);
            }
        }

        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (segment.kind == KIND_PASSENGER) {
                segment.kind = isFollowedByConsecutiveOff(segments, i) ? KIND_OFF_DUTY : KIND_ON_DUTY;
            }
        }
        return segments;
    }

    private static boolean isFollowedByConsecutiveOff(List<Segment> segments, int index) {
        double offHours = 0;
        for (int i = index + 1; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            if (segment.kind == KIND_DRIVING) {
                return false;
            }
            if (isConsecutiveOff(segment.kind)) {
                offHours += (segment.end - segment.start) / 3600.0;
                if (offHours >= CONSECUTIVE_OFF_HOURS) {
                    return true;
                }
            } else {
                offHours = 0;
            }
        }
        return false;
    }

    // Hours of the day [dayStart, dayEnd] on the duty status line
    private static DayValues computeDayValues(List<Segment> segments, long dayStart, long dayEnd) {
        DayValues values = new DayValues();
        boolean mandatoryTaken = false;
        int i = 0;
        while (i < segments.size()) {
            Segment segment = segments.get(i);
            if (segment.kind == KIND_DRIVING || segment.kind == KIND_ON_DUTY) {
                double hours = overlapHours(segment.start, segment.end, dayStart, dayEnd);
                values.onDuty += hours;
                if (segment.kind == KIND_DRIVING) {
                    values.driving += hours;
                }
                i++;
                continue;
            }

            // An off-duty period: consecutive off duty and sleeper berth, or waiting time alone
            boolean waiting = segment.kind == KIND_WAITING;
            long blockStart = segment.start;
            long blockEnd = segment.end;
            int j = i + 1;
            while (j < segments.size() && segments.get(j).start == blockEnd
                    && (waiting ? segments.get(j).kind == KIND_WAITING : isConsecutiveOff(segments.get(j).kind))) {
                blockEnd = segments.get(j).end;
                j++;
            }

            double blockHours = (blockEnd - blockStart) / 3600.0;
            double inDayHours = overlapHours(blockStart, blockEnd, dayStart, dayEnd);
            if (inDayHours > 0) {
                if (!waiting) {
                    values.consecutiveOff = Math.max(values.consecutiveOff, inDayHours);
                }
                if (blockHours >= MIN_OFF_BLOCK_HOURS) {
                    values.offDuty += inDayHours;
                    if (!waiting && !mandatoryTaken && blockHours >= CONSECUTIVE_OFF_HOURS) {
                        // the first 8 hours of the period are the mandatory consecutive off-duty time
                        mandatoryTaken = true;
                        double mandatoryInDay = overlapHours(blockStart, blockStart + (long) (CONSECUTIVE_OFF_HOURS * 3600), dayStart, dayEnd);
                        values.otherOff += inDayHours - mandatoryInDay;
                    } else {
                        values.otherOff += inDayHours;
                    }
                }
            }

            // Sleeper berth periods inside the off-duty period
            if (!waiting) {
                for (int k = i; k < j; k++) {
                    if (segments.get(k).kind != KIND_SLEEPER) {
                        continue;
                    }
                    long sleeperStart = segments.get(k).start;
                    boolean team = segments.get(k).team;
                    while (k + 1 < j && segments.get(k + 1).kind == KIND_SLEEPER) {
                        k++;
                    }
                    long sleeperEnd = segments.get(k).end;
                    double sleeperHours = (sleeperEnd - sleeperStart) / 3600.0;
                    double sleeperInDay = overlapHours(sleeperStart, sleeperEnd, dayStart, dayEnd);
                    if (sleeperInDay > 0 && sleeperHours >= (team ? SLEEPER_MIN_HOURS_TEAM : SLEEPER_MIN_HOURS)) {
                        values.sleeper += sleeperInDay;
                    }
                    if (sleeperInDay > 0 && sleeperHours >= CONSECUTIVE_OFF_HOURS) {
                        values.sleeper8H = true;
                    }
                }
            }
            i = j;
        }
        return values;
    }

    private static void applyDayValues(DriverAcum da, DayValues values, double driving) {
        da.setDrvDailyAcum(driving);
        da.setOnDailyAcum(values.onDuty);
        da.setOffDailyAcum(values.offDuty);
        da.setOff8HDailyAcum(values.consecutiveOff);
        da.setOff2HDailyAcum(values.otherOff);
        da.setSbDailyAcum(values.sleeper);
        da.setSb8HDaily(values.sleeper8H ? 1 : 0);
        da.setSb10HDaily(values.sleeper >= DAILY_OFF_HOURS ? 1 : 0);
        da.setOff10HDaily(values.offDuty >= DAILY_OFF_HOURS && values.otherOff >= DAILY_OTHER_OFF_HOURS ? 1 : 0);
    }

    // Driving over the daily driving limit, or after the daily on-duty limit
    private static void checkDailyViolations(Event currentEvent, Event eventBefore, Driver driver, DriverAcum da, List<Violation> violations,
                                             boolean adverseConditions, String statusNow, String statusBefore) {
        int ruleSet = driver.getRuleSet();
        int jurisdiction = driver.getJurisdictionCode();
        int deferralDay = da.getDeferralDay();

        if (deferralDay != 1 && da.getVioDrvDaily() == 0) {
            int limit = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, jurisdiction, deferralDay, adverseConditions);
            int code = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, deferralDay, jurisdiction);
            Violation violation = buildLimitViolation(currentEvent, eventBefore, da.getDrvDailyAcum(), limit, code,
                    MyApplication.GetAppContext().getString(R.string.hours_driving_daily, limit), statusNow, statusBefore);
            if (violation != null) {
                da.setVioDrvDaily(1);
                violations.add(violation);
            }
        }

        if (deferralDay == 0 && da.getVioOnDaily() == 0) {
            int limit = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, jurisdiction, adverseConditions);
            int code = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
            Violation violation = buildLimitViolation(currentEvent, eventBefore, da.getOnDailyAcum(), limit, code,
                    MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, limit), statusNow, statusBefore);
            if (violation != null) {
                da.setVioOnDaily(1);
                violations.add(violation);
            }
        }
    }

    private static Violation buildLimitViolation(Event currentEvent, Event eventBefore, double acum, int limit, int code, String description,
                                                 String statusNow, String statusBefore) {
        if (code <= 0 || limit <= 0) {
            return null;
        }
        if ("D".equals(statusNow) && acum >= limit) {
            return new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), currentEvent.getTimestamp(), code, description);
        }
        if ("D".equals(statusBefore) && acum > limit) {
            long violationTimestamp = (long) (currentEvent.getTimestamp() - (acum - limit) * 3600.0);
            return new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), violationTimestamp, code, description);
        }
        return null;
    }

    // Daily off-duty time of the days of the cycle finished between eventBefore and dayStart
    private static void checkFinishedDays(Event eventBefore, Driver driver, DriverAcum da, List<Violation> violations, long dayStart,
                                          Event lastPSEvent, boolean shiftReset) {
        long firstDay = dayStart - ((dayStart - eventBefore.getTimestamp() + DAY_SECONDS - 1) / DAY_SECONDS) * DAY_SECONDS;
        firstDay = Math.max(firstDay, dayStart - MAX_FINISHED_DAYS_CHECKED * DAY_SECONDS);

        for (long day = firstDay; day < dayStart; day += DAY_SECONDS) {
            if (day < da.getCycleStartTimestamp()) {
                continue;
            }
            long dayEnd = day + DAY_SECONDS;
            boolean deferralDay1 = da.getDeferralDay() == 1 && da.getDeferralTimestamp() == day;
            boolean deferralDay2 = da.getDeferralDay() == 2 && da.getDeferralTimestamp() == day;

            List<Segment> segments = buildSegments(driver.getHosDriverId(), day - (deferralDay2 ? 2 : 1) * DAY_SECONDS, dayEnd,
                    eventBefore, false, lastPSEvent, shiftReset);
            DayValues values = computeDayValues(segments, day, dayEnd);

            double missingHours;
            int code;
            int descriptionId;
            if (deferralDay1) {
                missingHours = DEFERRAL_DAY_1_OFF_HOURS - values.offDuty;
                code = DEFERRAL_DAY_1_VIOLATION_CODE;
                descriptionId = R.string.text_violation_deferral_day_1;
            } else if (deferralDay2) {
                double twoDaysOff = values.offDuty + computeDayValues(segments, day - DAY_SECONDS, day).offDuty;
                missingHours = DEFERRAL_TWO_DAYS_OFF_HOURS - twoDaysOff;
                code = DEFERRAL_DAY_2_VIOLATION_CODE;
                descriptionId = R.string.text_violation_deferral_day_2;
            } else {
                missingHours = Math.max(DAILY_OFF_HOURS - values.offDuty, DAILY_OTHER_OFF_HOURS - values.otherOff);
                code = OFF_DAILY_VIOLATION_CODE;
                descriptionId = R.string.text_violation_off_daily_time;
            }

            if (missingHours > 0.0) {
                // the moment after which the off-duty time of the day could no longer be completed
                long violationTimestamp = Math.max(day, dayEnd - (long) (missingHours * 3600));
                violations.add(new Violation(driver.getHosDriverId(), eventBefore.getTimestamp(), violationTimestamp, code,
                        MyApplication.GetAppContext().getString(descriptionId)));
            }
        }
    }

    // A deferral covers two days: it ends once the day after its second day starts
    private static void updateDeferralForNewDay(DriverAcum da, long dayStart) {
        boolean ended = (da.getDeferralDay() == 1 && dayStart >= da.getDeferralTimestamp() + 2 * DAY_SECONDS)
                || (da.getDeferralDay() == 2 && dayStart >= da.getDeferralTimestamp() + DAY_SECONDS);
        if (ended) {
            da.setDeferralDay(0);
            da.setDeferralTimestamp(0L);
            da.setOffDutyTimeDeferred(0);
        }
    }
}
