package bussinessLogic.schedules;

public class CanadaScheduleManager extends DutyStatusScheduleManager {

    // Off duty, personal use and sleeper berth stop the Canadian driving and on-duty counters and add
    // to the daily off-duty time (CanadaViolationManager), so no alert is scheduled while in them
    @Override
    protected boolean isAccruingStatus(String dutyStatus) {
        return !("OFF".equals(dutyStatus) || "PU".equals(dutyStatus) || "SB".equals(dutyStatus));
    }
}
