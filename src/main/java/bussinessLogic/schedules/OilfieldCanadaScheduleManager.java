package bussinessLogic.schedules;

// Off duty, personal use, sleeper berth and waiting time stop the oilfield Canada counters
// (OilfieldCanadaViolationManager), so no alert is scheduled while the driver is in one of them
public class OilfieldCanadaScheduleManager extends DutyStatusScheduleManager {
}
