/*
 * Contract for ruleset-specific projection of a driver's upcoming hours-of-service violations,
 * based on the last duty event and the accumulated totals.
 */
package bussinessLogic.violations;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

public interface ViolationManager {
    /**
     * Returns the single earliest projected violation, or null when none lies ahead.
     */
    Violation getNextViolation(Driver driver, Event lastEvent,
                               DriverAcum lastAcum,
                               int ruleSetID,
                               int shiftRuleHours,
                               int drivingRuleHours,
                               int cycleRuleHours,
                               int multiDayRuleHours,
                               int splitHours);

    /**
     * Returns every projected violation as a list, which is empty rather than null when none lies
     * ahead.
     */
    List<Violation> getNextViolations(Driver driver, Event lastEvent,
                                      DriverAcum lastAcum,
                                      int ruleSetID,
                                      int shiftRuleHours,
                                      int drivingRuleHours,
                                      int cycleRuleHours,
                                      int multiDayRuleHours,
                                      int splitHours);
}
