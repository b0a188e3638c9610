package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

/**
 * Daily accumulators of the oilfield Canada ruleset while EventDynamicManagerOilfieldCanadaBL
 * recalculates the events of the cycle; the daily rules are those of DayEventManagerOilfieldCanada.
 */
public class DayEventDynamicManagerOilfieldCanada {

    /**
     * Daily values for the change from prevEvent to currentEvent.
     *
     * @param isAdverseConditionsStarted adverse driving conditions extend the daily limits
     * @param isPS                       the passenger seat time from prevEvent is off-duty time
     */
    public static void UpdateValuesForDutyStatusChange(Event currentEvent, Event prevEvent, Driver driver, DriverAcum driverAcum,
                                                       List<Event> newEvents, List<Event> evts, List<Violation> violations,
                                                       Event lastPSEvent, boolean isAdverseConditionsStarted, boolean isPS) {
        DayEventManagerCanada.UpdateDayValues(currentEvent, prevEvent, driver, driverAcum, violations, lastPSEvent,
                isAdverseConditionsStarted, isPS);
    }

    /**
     * Off-duty and sleeper berth values of the day for the off-duty time (offAcum hours) that ends
     * at currentEvent; prevEvent is the status before it and offEvents the off-duty events up to it.
     */
    public static void updateOffAndSBVariablesInsideDay(ArrayList<Event> offEvents, Event currentEvent, Event prevEvent, Driver driver,
                                                        ArrayList<Event> newEvents, DriverAcum driverAcum, double offAcum,
                                                        double offAcumUsa, boolean isAdverseConditions, boolean isTeamDriver) {
        DayEventManagerCanada.UpdateOffVariablesFromEvents(offEvents, currentEvent, prevEvent, driverAcum, offAcum, isTeamDriver);
    }

    public static void updateOffVariablesInsideStartDay(Event event, DriverAcum driverAcum, double outDayHours, double inDayHours) {
        DayEventManagerCanada.UpdateOffVariablesInsideStartDay(event, driverAcum, outDayHours, inDayHours);
    }
}
