/*
 * Decides whether a driver may claim adverse driving conditions under the USA rules by checking
 * shift driving hours and shift on-duty hours against limits from EventManagerUtil. Each total
 * starts from the stored shift figure and adds the hours since the current event when that event
 * is the matching duty status. Within half an hour below a limit the extension is enabled; past
 * the limit it is disabled. The public method merges the two results, with a disabling result
 * taking priority.
 */
package bussinessLogic.adverseConditions;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.DriverAcum;
import modelClasses.Event;

public class USAAdverseConditionsManager implements AdverseConditionsManager {

    /**
     * A null driverAcum starts the total at zero, so only the current event's elapsed time is
     * counted.
     */
    private String getAdverseConditionStatusForDriving(int ruleset, DriverAcum driverAcum, int options, Event event){
        double curAcumPoint = 0.0;
        if(driverAcum != null){
            curAcumPoint = driverAcum.getDrvShiftAcum();
        }
        double currentTimestamp = System.currentTimeMillis() / 1000.0;

        //if the status = driving, add time interval between current time and event creation to the piker
        if ("D".equals(EventBL.GetNewDutyStatus(event))) {
            // Timestamps are in seconds, so dividing by 3600.0 gives hours; a driving event 5400
            // seconds old adds 1.5 hours.
            curAcumPoint = curAcumPoint + (currentTimestamp - event.getTimestamp()) / 3600.0;
        }

        double limit = EventManagerUtil.getDrivingShiftHoursAmount(ruleset, options, false);

        // With a limit of 11, a total of 10.7 enables, exactly 11.0 still enables, and 11.2
        // disables.
        if(curAcumPoint >= limit - .5 && curAcumPoint <= limit){
            return AdverseConditionFactory.ENABLE_ADV_COND;
        } else if (curAcumPoint > limit){
            return AdverseConditionFactory.DISABLE_ADV_COND;
        } else {
            return AdverseConditionFactory.NORMAL_COND;
        }
    }

    private String getAdverseConditionStatusForON(int ruleset, DriverAcum driverAcum, int options, Event event){
        double curAcumPoint = 0.0;
        if(driverAcum != null){
            curAcumPoint = driverAcum.getOnShiftAcum();
        }
        double currentTimestamp = System.currentTimeMillis() / 1000.0;

        //if the status = on duty, add time interval between current time and event creation to the piker
        if ("ON".equals(EventBL.GetNewDutyStatus(event))) {
            // Only an event whose new duty status is ON adds elapsed time here; driving time is
            // counted in the other check, not here.
            curAcumPoint = curAcumPoint + (currentTimestamp - event.getTimestamp()) / 3600.0;
        }

        double limit = EventManagerUtil.getOnDutyShiftHoursAmount(ruleset, options, false);

        // The same half-hour band applies: with a limit of 14, totals from 13.5 through 14.0
        // enable.
        if(curAcumPoint >= limit - .5 && curAcumPoint <= limit){
            return AdverseConditionFactory.ENABLE_ADV_COND;
        } else if (curAcumPoint > limit){
            return AdverseConditionFactory.DISABLE_ADV_COND;
        } else {
            return AdverseConditionFactory.NORMAL_COND;
        }
    }

    @Override
    public String getAdverseConditionStatus(int ruleset, DriverAcum driverAcum, int options, Event event) {
        String drivingStatus = getAdverseConditionStatusForDriving(ruleset, driverAcum, options, event);
        String onStatus = getAdverseConditionStatusForON(ruleset, driverAcum, options, event);

        // Disabling wins: a driving total past its limit disables even if the on-duty total is in
        // its enabling band.
        if(drivingStatus.equals(AdverseConditionFactory.DISABLE_ADV_COND) || onStatus.equals(AdverseConditionFactory.DISABLE_ADV_COND)){
            return AdverseConditionFactory.DISABLE_ADV_COND;
        } else if(drivingStatus.equals(AdverseConditionFactory.ENABLE_ADV_COND) || onStatus.equals(AdverseConditionFactory.ENABLE_ADV_COND)){
            return AdverseConditionFactory.ENABLE_ADV_COND;
        } else {
            return AdverseConditionFactory.NORMAL_COND;
        }

    }
}
