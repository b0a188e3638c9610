/*
 * Decides whether a driver may claim adverse driving conditions under the Canadian rules by
 * checking daily driving hours and daily on-duty hours against their limits. The elapsed time of
 * the current event is always counted, but the stored daily total is added only when
 * EventManagerCanada reports that the event falls in the current day. Enabling also requires at
 * least 8 hours in the driver's daily off-duty total, while disabling needs only a total over the
 * limit. The public method merges both results, with a disabling result taking priority.
 */
package bussinessLogic.adverseConditions;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import modelClasses.DriverAcum;
import modelClasses.Event;

public class CanadaAdverseConditionsManager implements AdverseConditionsManager {

    /**
     * A null driverAcum skips the whole check and always yields NORMAL_COND, unlike the USA and
     * Alaska versions, which still count the current event.
     */
    private String getAdverseConditionStatusForDriving(int ruleset, DriverAcum driverAcum, int options, Event event){
        double curAcumPoint = 0.0;
        if(driverAcum != null){
            // Integer division gives whole seconds; the later division by 3600.0 still produces
            // fractional hours.
            long curTime = System.currentTimeMillis() / 1000;
            //if the status = driving, add time interval between current time and event creation to the piker
            if ("D".equals(EventBL.GetNewDutyStatus(event))) {
                curAcumPoint = curAcumPoint + (curTime - event.getTimestamp()) / 3600.0;
            }

            //we need add current daily amount only if we are in the same day
            long insideStatus = EventManagerCanada.GetStartDayInsideStatus(EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), curTime), event.getTimestamp(), curTime);
            if (insideStatus == 0) {
                curAcumPoint += driverAcum.getDrvDailyAcum();
            }

            // The driving limit also depends on the driver's deferral day, which the on-duty limit
            // below does not take.
            double limit = EventManagerUtil.getDrivingDailyHoursAmount(ruleset, options, driverAcum.getDeferralDay(), false);

            // Enabling needs all four conditions: same day, at least 8 hours in the off-duty
            // total, and a total within the half-hour band. The disabling branch has no day or
            // rest check, so a large elapsed time alone can disable it.
            if(insideStatus == 0 && driverAcum.getOff8HDailyAcum() >= 8 && curAcumPoint >= limit - .5 && curAcumPoint <= limit){
                return AdverseConditionFactory.ENABLE_ADV_COND;
            } else if (curAcumPoint > limit){
                return AdverseConditionFactory.DISABLE_ADV_COND;
            }
        }

        return AdverseConditionFactory.NORMAL_COND;
    }

    private String getAdverseConditionStatusForON(int ruleset, DriverAcum driverAcum, int options, Event event){
        double curAcumPoint = 0.0;
        if(driverAcum != null){
            long curTime = System.currentTimeMillis() / 1000;
            //if the status = on duty, add time interval between current time and event creation to the piker
            if ("ON".equals(EventBL.GetNewDutyStatus(event))) {
                curAcumPoint = curAcumPoint + (curTime - event.getTimestamp()) / 3600.0;
            }

            //we need add current daily amount only if we are in the same day
            long insideStatus = EventManagerCanada.GetStartDayInsideStatus(EventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), curTime), event.getTimestamp(), curTime);
            if (insideStatus == 0) {
                curAcumPoint += driverAcum.getOnDailyAcum();
            }

            // For example, with a limit of 14, a stored total of 13.0 and a 0.7-hour on-duty event
            // on the same day give 13.7, which enables only if the off-duty total is at least 8.
            double limit = EventManagerUtil.getOnDutyDailyHoursAmount(ruleset, options, false);

            if(insideStatus == 0 && driverAcum.getOff8HDailyAcum() >= 8 && curAcumPoint >= limit - .5 && curAcumPoint <= limit){
                return AdverseConditionFactory.ENABLE_ADV_COND;
            } else if (curAcumPoint > limit){
                return AdverseConditionFactory.DISABLE_ADV_COND;
            }
        }

        return AdverseConditionFactory.NORMAL_COND;
    }

    @Override
    public String getAdverseConditionStatus(int ruleset, DriverAcum driverAcum, int options, Event event) {
        String drivingStatus = getAdverseConditionStatusForDriving(ruleset, driverAcum, options, event);
        String onStatus = getAdverseConditionStatusForON(ruleset, driverAcum, options, event);

        // Disabling wins over enabling, and NORMAL_COND results only when neither check enables or
        // disables.
        if(drivingStatus.equals(AdverseConditionFactory.DISABLE_ADV_COND) || onStatus.equals(AdverseConditionFactory.DISABLE_ADV_COND)){
            return AdverseConditionFactory.DISABLE_ADV_COND;
        } else if(drivingStatus.equals(AdverseConditionFactory.ENABLE_ADV_COND) || onStatus.equals(AdverseConditionFactory.ENABLE_ADV_COND)){
            return AdverseConditionFactory.ENABLE_ADV_COND;
        } else {
            return AdverseConditionFactory.NORMAL_COND;
        }

    }
}
