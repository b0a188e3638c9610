package bussinessLogic.adverseConditions;

import modelClasses.DriverAcum;
import modelClasses.Event;

public interface AdverseConditionsManager {

    /**
     * @return AdverseConditionFactory.ENABLE_ADV_COND, DISABLE_ADV_COND or NORMAL_COND for the
     * driver's accumulated time and the last duty status event
     */
    String getAdverseConditionStatus(int ruleset, DriverAcum driverAcum, int options, Event event);
}
