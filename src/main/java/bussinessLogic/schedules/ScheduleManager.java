/*
 * Contract for turning a rule set's predicted violations for an event into notification schedules.
 */
package bussinessLogic.schedules;

import java.util.List;

import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Violation;

public interface ScheduleManager {

    List<Schedule> getSchedules(List<Violation> dbViolations, Event event);


}
