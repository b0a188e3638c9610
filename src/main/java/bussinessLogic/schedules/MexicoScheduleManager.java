package bussinessLogic.schedules;

public class MexicoScheduleManager extends DutyStatusScheduleManager {

    // The Mexican limits (shift driving, break and driving every 24 hours) only run while driving
    // (MexicoViolationManager), so alerts are scheduled only for the driving status
    @Override
    protected boolean isAccruingStatus(String dutyStatus) {
        return "D".equals(dutyStatus);
    }
}
