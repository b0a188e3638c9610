package bussinessLogic.schedules;

// Off duty, personal use, sleeper berth and waiting time stop the California counters
// (CaliforniaViolationManager), so no alert is scheduled while the driver is in one of them
public class CaliforniaScheduleManager extends DutyStatusScheduleManager {
}
