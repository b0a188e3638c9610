package bussinessLogic.schedules;

// Off duty, personal use, sleeper berth and waiting time stop the Alaska shift and cycle counters
// (AlaskaViolationManager), so no alert is scheduled while the driver is in one of them
public class AlaskaScheduleManager extends DutyStatusScheduleManager {
}
