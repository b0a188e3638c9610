package bussinessLogic.schedules;

// Off duty, personal use, sleeper berth and waiting time stop the asphalt counters
// (AsphaltViolationManager), so no alert is scheduled while the driver is in one of them
public class AsphaltScheduleManager extends DutyStatusScheduleManager {
}
