package bussinessLogic.schedules;

// Off duty, personal use, sleeper berth and waiting time stop the oilfield counters
// (OilfieldViolationManager), so no alert is scheduled while the driver is in one of them
public class OilfieldScheduleManager extends DutyStatusScheduleManager {
}
