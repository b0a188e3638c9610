/*
 * Gives the oilfield Canada ruleset its day start and its daily accumulator updates by handing
 * both to other managers. The only decision made here is whether adverse driving conditions apply
 * to a duty status change.
 */
package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import utils.Utils;

/**
 * Daily accumulators of the oilfield Canada ruleset: the Canadian daily rules
 * (DayEventManagerCanada), waiting time counting as off-duty time that is never part of the
 * consecutive off-duty time.
 */
public class DayEventManagerOilfieldCanada {

    private static final String TAG = DayEventManagerOilfieldCanada.class.getSimpleName();

    public static long GetDayStartTime(long dayStartTimestamp, long timestamp) {
        return EventManagerOilfieldCanada.GetDayStartTime(dayStartTimestamp, timestamp);
    }

    public static void UpdateValuesForDutyStatusChange(Event ac, Event lastAcElement, Driver driver, DriverAcum driverAcum,
                                                       List<Violation> vioDetected, int motive, Event lastPSEvent) {
        try {
            // Adverse conditions count when either the new event or the previous one has them
            // enabled under the driver's ruleset, so leaving an adverse-conditions status still
            // gets them.
            boolean adverseConditions = EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), ac.getAdverseConditions())
                    || EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), lastAcElement.getAdverseConditions());
            // Passes false for isPS, so passenger seat time ending at lastAcElement is not treated
            // as off-duty here.
            DayEventManagerCanada.UpdateDayValues(ac, lastAcElement, driver, driverAcum, vioDetected, lastPSEvent, adverseConditions, false);
        } catch (Exception ex) {
            // Any exception is logged and swallowed (for example a null driver or event), and the
            // caller is not told.
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }
}
