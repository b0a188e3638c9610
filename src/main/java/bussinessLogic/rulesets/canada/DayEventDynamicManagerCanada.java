package bussinessLogic.rulesets.canada;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

/**
 * Daily accumulators of the Canadian rulesets while EventDynamicManagerCanadaBL recalculates the
 * events of the cycle; the daily rules are those of DayEventManagerCanada.
 */
public class DayEventDynamicManagerCanada {

    /**
     * Daily values for the change from lastEvent to currentEvent.
     *
     * @param isAdverseConditionsStarted adverse driving conditions extend the daily limits
     * @param isPs                       the passenger seat time from lastEvent is off-duty time
     */
    public static void UpdateValuesForDutyStatusChange(Event currentEvent, Event lastEvent, Driver driver, DriverAcum originalAcum,
                                                       List<Event> updatedOffShiftEvents, List<Event> models, List<Violation> dailyViolations,
                                                       Event lastPSEvent, boolean isAdverseConditionsStarted, boolean isPs) {
        DayEventManagerCanada.UpdateDayValues(currentEvent, lastEvent, driver, originalAcum, dailyViolations, lastPSEvent,
                isAdverseConditionsStarted, isPs);
    }

    /**
     * Off-duty and sleeper berth values of the day for the off-duty time (offTime hours) that ends
     * at currentEvent; lastEvent is the status before it and models the off-duty events up to it.
     */
    public static void updateOffAndSBVariablesInsideDay(ArrayList<Event> models, Event currentEvent, Event lastEvent, Driver driver,
                                                        ArrayList<Event> updatedOffShiftEvents, DriverAcum originalAcum, double offTime,
                                                        double offTimeUsa, boolean isExceptionnedAdverseConditions, boolean isTeamDriver) {
        DayEventManagerCanada.UpdateOffVariablesFromEvents(models, currentEvent, lastEvent, originalAcum, offTime, isTeamDriver);
    }

    public static void updateOffVariablesInsideStartDay(Event event, DriverAcum driverAcum, double outDayHours, double inDayHours) {
        DayEventManagerCanada.UpdateOffVariablesInsideStartDay(event, driverAcum, outDayHours, inDayHours);
    }
}
