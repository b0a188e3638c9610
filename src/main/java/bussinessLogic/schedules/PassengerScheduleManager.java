package bussinessLogic.schedules;

public class PassengerScheduleManager extends DutyStatusScheduleManager {

    // Off duty, personal use and sleeper berth stop the passenger-carrier counters
    // (PassengerViolationManager), so no alert is scheduled while the driver is in one of them
    @Override
    protected boolean isAccruingStatus(String dutyStatus) {
        return !("OFF".equals(dutyStatus) || "PU".equals(dutyStatus) || "SB".equals(dutyStatus));
    }
}
