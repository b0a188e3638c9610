/*
 * Works out live hours-of-service totals for the active driver. It takes the accumulators returned
 * by DriverAcumBL and adds the time elapsed since the last duty status event, then applies
 * ruleset-specific reset and split-sleeper rules. GetOnDutyShift, GetOnDutyCycle, GetDrivingShift
 * and GetHoursSinceBreak each return hours as a double. UpdateRemainingTimes calls them together
 * with a ViolationManager and the adverse-condition check, writes the results into the widget
 * status held by MySingleton, and broadcasts "updateServiceView" when the floating view service is
 * running. All time arithmetic uses epoch seconds read from the system clock, divided by 3600 to
 * get hours.
 */
package bussinessLogic.currentStatus;

import android.content.Intent;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.split.SplitManagerBL;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;

import services.FloatingSmallViewService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds no state; every method is static and reads the clock itself, so two calls a moment apart
 * can return slightly different hours.
 */
public class CurrentStatusManager {

    // Function to calculate accumulated on duty shift hours
    public static double GetOnDutyShift(DriverAcum driverAcum, Event lastEvent, int ruleSet, Driver activeDriver) {
        // A null accumulator or a null last event yields 0 hours rather than an error.
        double result = 0;
        if (driverAcum == null || lastEvent == null)
            return result;

        // Starts from the stored on-shift total; the time spent in the current status is added at
        // the end only when the ruleset branch allows it.
        result = driverAcum.getOnShiftAcum();
        String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
        long todayTimestamp = System.currentTimeMillis() / 1000L;
        // Hours spent in the current status; for example, an event 9000 seconds ago gives 9000 /
        // 3600 = 2.5.
        double currentTimeSlot = (todayTimestamp - lastEvent.getTimestamp()) / 3600.0;

        // Stays 0 for working statuses, so the USA branch's offDuration >= 2 test can only pass
        // for off statuses.
        double offDuration = 0.0;
        if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB") || newDutyStatus.equals("ON-WT")) {
            // Total off time is the off time already logged before this event plus the time
            // elapsed in it.
            offDuration = EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
            offDuration += currentTimeSlot;
            // For oilfield Canada, ON-WT never resets the shift here. Other off statuses reset it
            // when the current slot alone reaches the reset hours, or when the combined off time
            // does and the off count excluding waiting time also does.
            if (Utils.isOilfieldCanada(ruleSet)) {
                if (!newDutyStatus.equals("ON-WT")) {
                    if (currentTimeSlot >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                        result = 0.0;
                        return result;
                    }
                    if (offDuration >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                        // activeDriver is dereferenced on this path, so it must be non-null for
                        // oilfield Canada rulesets.
                        Event prevEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), lastEvent.getTimestamp());
                        double offAccum = 0.0;
                        if (prevEvent != null) {
                            offAccum = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(prevEvent, currentTimeSlot, activeDriver);
                            if (offAccum >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                                result = 0.0;
                                return result;
                            }
                        }
                    }
                }
            } else if (offDuration >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                result = 0.0;
                return result;
            }
        }

        // USA, Florida, Alaska, California and Asphalt rulesets share the split-sleeper handling
        // below.
        boolean isRuleSetUSA = Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isAlaska(ruleSet) || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet);
        if (isRuleSetUSA) {
            boolean isOff = newDutyStatus.equals("SB") || newDutyStatus.equals("OFF");
            isOff = isOff || newDutyStatus.equals("PU") || newDutyStatus.equals("ON-WT");
            // The current slot is excluded for PU and for sleeper periods of 7 hours or more. For
            // example, SB at 7.2 hours adds nothing, SB at 6.5 adds 6.5, and OFF or ON-WT always
            // adds.
            boolean canBeAdded = !(newDutyStatus.equals("SB") && (currentTimeSlot >= 7));
            canBeAdded = canBeAdded && !(newDutyStatus.equals("PU"));

            // When a 7-hour sleeper is running and the offSplit flag is 1, it looks for an earlier
            // off period in this shift that pairs with it. It then removes that event's on-duty
            // accumulation, unless the match is the current event or the shift-start event.
            if (newDutyStatus.equals("SB") && (currentTimeSlot >= 7) && driverAcum.getOffSplit() == 1) {
                List<Event> eventList = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), todayTimestamp);
                if (eventList.size() > 0) {
                    Event offSplitEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), currentTimeSlot, eventList);
                    if (offSplitEvent != null) {
                        if (offSplitEvent.getTimestamp() != lastEvent.getTimestamp() && offSplitEvent.getTimestamp() != driverAcum.getShiftStartTimestamp())
                            result -= offSplitEvent.getOnAcum();
                    }
                }
            } else if (isOff && (offDuration >= 2)) {
                long rangeStartTimestamp;
                Event shiftStartEvent = EventBL.GetEvent(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                // Moves the range start back by the shift-start event's off accumulation; for
                // example, 1.5 hours moves it 5400 seconds earlier.
                if (shiftStartEvent != null)
                    rangeStartTimestamp = driverAcum.getShiftStartTimestamp() - (long) (shiftStartEvent.getOffAcumUSA()*3600);
                else
                    rangeStartTimestamp = driverAcum.getShiftStartTimestamp();
                // The current off period began its own off accumulation before this event. For
                // example, 0.5 hours gives a window end 1800 seconds before the event timestamp.
                long offStartTimestamp = lastEvent.getTimestamp() - (long) (lastEvent.getOffAcumUSA()*3600);
                List<Event> filteredEvents = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), rangeStartTimestamp, offStartTimestamp);
                Event usaSbEvent = SplitManagerBL.checkSBEventForSplit(offDuration, filteredEvents);
                if (usaSbEvent != null) {
                    // With a split sleeper period the current time slot is not added
                    canBeAdded = false;
                    // The adjustment applies only when the off time logged before this event is
                    // under 2 hours.
                    if (lastEvent.getOffAcumUSA() < 2) {
                        // A sleeper event inside the shift removes its on-duty accumulation plus
                        // the prior off hours. One at or before the shift start removes only the
                        // prior off hours.
                        if (usaSbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                            result -= usaSbEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                        } else
                            result -= lastEvent.getOffAcumUSA();
                    }
                }
            }
            // Zeroing the slot keeps a single addition point for every USA case.
            if (!canBeAdded)
                currentTimeSlot = 0.0;
            result += currentTimeSlot;
        } else if (Utils.isCanada(ruleSet)) {
            // Canada resets the shift on a long enough sleeper split. A team driver needs 4 hours
            // in the current sleeper slot and a solo driver needs 2.
            boolean isTeamDriver = EventManagerCanada.IsTeamDriver(lastEvent);
            if (newDutyStatus.equals("SB") && ((currentTimeSlot >= 4 && isTeamDriver) || (currentTimeSlot >= 2 && !isTeamDriver))) {
                double threshold = 8;
                // Only solo drivers in the CANADA_SOUTH jurisdiction get a 10-hour threshold; team
                // drivers stay at 8.
                if(currentTimeSlot >= 2 && !isTeamDriver) {
                    if(lastEvent.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                        // 2 hours + 8 hours
                        threshold = 10;
                    }
                }
                // For example, a solo south driver with 7 split hours and 3 hours in the current
                // sleeper reaches 10, so the shift reads 0.
                if (driverAcum.getSbSplitDuration() + currentTimeSlot >= threshold) {
                    result = 0.0;
                    return result;
                }
            }
            // Only D, PS, ON and YM add the current slot; off statuses, including a short sleeper,
            // add nothing.
            if (newDutyStatus.equals("D") || newDutyStatus.equals("PS") || newDutyStatus.equals("ON") || newDutyStatus.equals("YM"))
                result += currentTimeSlot;
        } else {
            // Oilfield: OFF counts fully while under 2 hours and drops to nothing from 2 hours on.
            // For example, 1.5 hours adds 1.5 and 2.1 hours adds 0; SB, PU and ON-WT never add.
            if ((Utils.isOilfield(ruleSet))) {
                //On-site, ON-duty not driving or Waiting time
                if (newDutyStatus.equals("SB") ||
                        (newDutyStatus.equals("OFF") && (currentTimeSlot >= 2)) ||
                        newDutyStatus.equals("PU") || newDutyStatus.equals("ON-WT"))
                    currentTimeSlot = 0.0;
            } else {
                // Remaining rulesets add the slot only for D, ON and YM; PS is not counted here,
                // unlike in Canada.
                if (!newDutyStatus.equals("D") && !newDutyStatus.equals("ON") && !newDutyStatus.equals("YM"))
                    currentTimeSlot = 0.0;
            }
            result += currentTimeSlot;
        }
        return result;
    }

    // Function to calculate accumulated on duty cycle hours
    public static double GetOnDutyCycle(DriverAcum driverAcum, Event lastEvent, int ruleSet) {
        // A null accumulator or a null last event gives 0 cycle hours.
        double result = 0;
        if (driverAcum == null || lastEvent == null)
            return result;

        result = driverAcum.getOnCycleAcum();
        String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
        long todayTimestamp = System.currentTimeMillis() / 1000L;
        double currentTimeSlot = (todayTimestamp - lastEvent.getTimestamp()) / 3600.0;

        // Only working statuses extend the cycle; off statuses leave the stored total unchanged
        // unless it resets.
        if (newDutyStatus.equals("D") || newDutyStatus.equals("ON") || newDutyStatus.equals("YM"))
            result += currentTimeSlot;
        else {
            // The reset hours can depend on the accumulator; a value of 0 or less disables the
            // reset. For example, with 36 reset hours, 30 prior off hours plus 6.5 elapsed gives
            // 36.5, so the cycle reads 0.
            int resetCycle = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
            double offDuration = EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
            offDuration += currentTimeSlot;
            if(resetCycle > 0) {
                if (offDuration >= resetCycle)
                    result = 0.0;
            }
        }

        return result;
    }

    // Function to calculate accumulated driving shift hours
    public static double GetDrivingShift(DriverAcum driverAcum, Event lastEvent, int ruleSet, Driver activeDriver) {
        // A null accumulator or a null last event gives 0 driving hours.
        double result = 0.0;
        if (driverAcum == null || lastEvent == null)
            return result;

        String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
        long todayTimestamp = System.currentTimeMillis() / 1000L;
        double currentTimeSlot = (todayTimestamp - lastEvent.getTimestamp()) / 3600.0;

        // Starts from the stored driving total; only an ongoing D status adds elapsed time.
        result = driverAcum.getDrvShiftAcum();

        double offDuration = 0.0;
        // ON, PS, YM and other working statuses fall through both branches, adding nothing and
        // skipping the reset checks.
        boolean isOff = newDutyStatus.equals("SB") || newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("ON-WT");
        if (newDutyStatus.equals("D")) {
            // Only driving time of the current status is added
            result += currentTimeSlot;
        } else if (isOff) {
            // Reset checks mirror GetOnDutyShift, using off time before this event plus the
            // elapsed slot.
            offDuration = EventManagerUtil.getOffDutyDuration(ruleSet, lastEvent);
            offDuration += currentTimeSlot;

            // Oilfield Canada ignores ON-WT for resets and checks the off count excluding waiting
            // time once the combined off time qualifies.
            if (Utils.isOilfieldCanada(ruleSet)) {
                if (!newDutyStatus.equals("ON-WT")) {
                    if (currentTimeSlot >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                        result = 0.0;
                        return result;
                    }
                    if (offDuration >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                        // activeDriver must be non-null here, as in GetOnDutyShift.
                        Event prevEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), lastEvent.getTimestamp());
                        double offAccum = 0.0;
                        if (prevEvent != null) {
                            offAccum = EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(prevEvent, currentTimeSlot, activeDriver);
                            if (offAccum >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                                result = 0.0;
                                return result;
                            }
                        }
                    }
                }
            } else if (offDuration >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                result = 0.0;
                return result;
            }

            // The USA split handling matches GetOnDutyShift but removes the matched event's
            // driving accumulation; off statuses never add the current slot.
            boolean isRuleSetUSA = Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isAlaska(ruleSet) || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet);
            if (isRuleSetUSA) {
                // A 7-hour sleeper with offSplit 1 pairs with an earlier off period in the shift
                // and removes that event's driving hours. The current event and the shift-start
                // event are excluded.
                if (newDutyStatus.equals("SB") && (currentTimeSlot >= 7) && driverAcum.getOffSplit() == 1) {
                    List<Event> eventList = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), todayTimestamp);
                    if (eventList.size() > 0) {
                        Event offSplitEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), currentTimeSlot, eventList);
                        if (offSplitEvent != null) {
                            if (offSplitEvent.getTimestamp() != lastEvent.getTimestamp() && offSplitEvent.getTimestamp() != driverAcum.getShiftStartTimestamp())
                                result -= offSplitEvent.getdAcum();
                        }
                    }
                }
                else {
                    // Looks for a sleeper partner for the current off period once it reaches 2
                    // hours; the search window is built the same way as in GetOnDutyShift.
                    if (offDuration >= 2) {
                        long rangeStartTimestamp;
                        Event shiftStartEvent = EventBL.GetEvent(lastEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                        if (shiftStartEvent != null)
                            rangeStartTimestamp = driverAcum.getShiftStartTimestamp() - (long) (shiftStartEvent.getOffAcumUSA()*3600);
                        else
                            rangeStartTimestamp = driverAcum.getShiftStartTimestamp();
                        long offStartTimestamp = lastEvent.getTimestamp() - (long) (lastEvent.getOffAcumUSA()*3600);
                        List<Event> filteredEvents = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(), rangeStartTimestamp, offStartTimestamp);
                        Event usaSbEvent = SplitManagerBL.checkSBEventForSplit(offDuration, filteredEvents);
                        if (usaSbEvent != null) {
                            // Driving hours are removed only when the matched sleeper lies after
                            // the shift start and the prior off time is under 2 hours; otherwise
                            // nothing is removed.
                            if (lastEvent.getOffAcumUSA() < 2) {
                                if (usaSbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp())
                                    result -= usaSbEvent.getdAcum();
                            }
                        }
                    }
                }
            } else if (Utils.isCanada(ruleSet)) {
                // Canada uses the same sleeper thresholds as the on-duty shift: 4 hours for a team
                // and 2 for solo, with a 10-hour total for solo CANADA_SOUTH and 8 otherwise.
                boolean isTeamDriver = EventManagerCanada.IsTeamDriver(lastEvent);
                if (newDutyStatus.equals("SB") && ((currentTimeSlot >= 4 && isTeamDriver) || (currentTimeSlot >= 2 && !isTeamDriver))) {
                    double threshold = 8;
                    if(currentTimeSlot >= 2 && !isTeamDriver) {
                        if(lastEvent.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                            // 2 hours + 8 hours
                            threshold = 10;
                        }
                    }
                    if (driverAcum.getSbSplitDuration() + currentTimeSlot >= threshold) {
                        result = 0.0;
                        return result;
                    }
                }
            }
        }
        return result;
    }

    // Function to calculate hours since break (Mexico)
    public static double GetHoursSinceBreak(Driver activeDriver, DriverAcum driverAcum, Event lastDutyStatus) {
        double result = 0.0;
        // activeDriver is dereferenced below without a check, so callers must supply it.
        if (driverAcum == null || lastDutyStatus == null)
            return result;

        String newDutyStatus = EventBL.GetNewDutyStatus(lastDutyStatus);
        // Get break from DB
        List<Event> events = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), driverAcum.getLastBreakTimestamp(), 0L);

        double totalHoursSinceBreak = 0;
        // Driving hours logged since the last recorded break, computed from the events fetched
        // from that break onward.
        totalHoursSinceBreak = EventManagerMexico.getDrivingHoursSince(events, driverAcum.getLastBreakTimestamp(), activeDriver.getHosDriverId());
        long todayTimestamp = System.currentTimeMillis() / 1000L;
        // Elapsed hours in the current status, computed the same way as in the shift methods.
        double currentTimeSlot = (todayTimestamp - lastDutyStatus.getTimestamp()) / 3600.0;

        // Add current shift hours if user is currently driving
        if (newDutyStatus.equals("D"))
            totalHoursSinceBreak = totalHoursSinceBreak + currentTimeSlot;
        else if (newDutyStatus.equals("OFF") || newDutyStatus.equals("SB") || newDutyStatus.equals("PU")) {
            // Looks back 5.5 hours (19800 seconds) for an accumulated break
            long activeTime = EventManagerMexico.getLast30BreakAccumulated(driverAcum.getLastBreakTimestamp(), todayTimestamp - 19800L, lastDutyStatus, activeDriver.getHosDriverId(), todayTimestamp);
            // A positive accumulated break time found in the look-back window counts as a fresh
            // break, so the total drops to 0. ON and other statuses leave it unchanged.
            if (activeTime > 0)
                totalHoursSinceBreak = 0;
        }
        result = totalHoursSinceBreak;

        return result;
    }

    // Refreshes remaining hours in the widget status
    public static void UpdateRemainingTimes() {
        // Any exception is only logged to Crashlytics, so a failure partway leaves some widget
        // fields updated and others stale.
        try {
            // Nothing is refreshed while the widget status reports isPrincipalActivityShow as
            // true.
            if (MySingleton.getInstance().getWidgetStatus().isPrincipalActivityShow()) return;
            long todayTimestamp = System.currentTimeMillis() / 1000L;
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            // ECM and Bluetooth connection flags are refreshed even when no driver is active.
            MySingleton.getInstance().getWidgetStatus().setActiveECM(ECMDataManager.getInstance().isECMConnected());
            MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(ConnectionManager.getInstance().isDeviceConnected());

            if (activeDriver != null) {
                Event lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                int ruleSet = activeDriver.getRuleSet();
                // Adverse-condition limits are requested only when the ruleset supports them and
                // the driver's adverseConditions flag equals 1.
                boolean isEnabledAdverseCondition = EventManagerUtil.useAdveverseCondition(activeDriver.getRuleSet());
                int cycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, activeDriver.getJurisdictionCode());
                // The shift limits come from the ruleset and the driver's jurisdiction.
                int onDutyHours = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), isEnabledAdverseCondition? (activeDriver.getAdverseConditions() == 1? true: false): false);
                int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), isEnabledAdverseCondition? (activeDriver.getAdverseConditions() == 1? true: false): false);

                if (driverAcum != null && lastEvent != null) {
                    String dutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                    // The daily limits pass the driver's adverse flag without the ruleset check
                    // used for the shift limits; the driving limit also depends on the deferral
                    // day.
                    int drivingDailyHours = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), activeDriver.getAdverseConditions() == 1? true: false);
                    int onDutyDailyHours = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), activeDriver.getAdverseConditions() == 1? true: false);

                    // Under normal conditions the limits without adverse conditions apply
                    if(checkAdverseConditionStatus(ruleSet, activeDriver.getJurisdictionCode(), dutyStatus, lastEvent, driverAcum).equals("NORMAL_COND")) {
                        // All four limits are recomputed without adverse conditions;
                        // ENABLE_ADV_COND, DISABLE_ADV_COND or "" keep the values computed above.
                        drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);
                        onDutyHours = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);
                        drivingDailyHours =  EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(),false);
                        onDutyDailyHours = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);
                    }

                    // Compute possible violation
                    String nextViolationText = "";
                    // The factory may return null for a ruleset, in which case the violation text
                    // stays empty.
                    ViolationManager viManager = ViolationFactory.MakeViolationManager(ruleSet);

                    if (viManager != null) {
                        Violation nextViolation = viManager.getNextViolation(
                                activeDriver, lastEvent, driverAcum, ruleSet, drivingHours, onDutyHours, cycleHours, drivingDailyHours, onDutyDailyHours
                        );

                        // Only violations still in the future are shown; past or missing ones
                        // leave the text empty.
                        if (nextViolation != null && nextViolation.getViolationTimestamp() > todayTimestamp) {
                            String violationTimeText = "";
                            // A violation under 86400 seconds (one day) away is formatted in hours
                            // and minutes. One 90000 seconds away uses the day format instead; the
                            // violation name goes on a new line.
                            if(Math.abs(nextViolation.getViolationTimestamp() - todayTimestamp) < 86400 )
                                violationTimeText = Utils.FormatDateToString(nextViolation.getViolationTimestamp(), todayTimestamp, "h ", "m") + System.lineSeparator() + nextViolation.getViolation();
                            else
                                violationTimeText = Utils.FormatDateWithDaysToString(nextViolation.getViolationTimestamp(), todayTimestamp, "d", "h", "m") + System.lineSeparator() + nextViolation.getViolation();
                            // Violation code -1 marks a reset
                            if (nextViolation.getViolationCode() == -1)
                                nextViolationText = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.reset_in) + " " + violationTimeText;
                            else
                                nextViolationText = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.possible_violation_in) + " " + violationTimeText;
                        }
                    }

                    // Compute driving shift hours
                    double currentShiftHours = GetDrivingShift(driverAcum, lastEvent, ruleSet, activeDriver);

                    // Mexico has a different operation
                    if (Utils.isMexico(ruleSet)) {
                        // Calculate Mexico specific values
                        double currentShiftMexico = GetHoursSinceBreak(activeDriver, driverAcum, lastEvent);

                        // Set these hours
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentShiftHours);
                        // For Mexico the shift slot shows hours since the last break rather than
                        // on-duty hours, and both cycle fields are zeroed.
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentShiftMexico);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0.0);

                        // Set max hours
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingHours);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyHours);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else {
                        // Oilfield Canada sets driving and shift values only, so the cycle fields
                        // keep whatever values they held before.
                        if (Utils.isOilfieldCanada(ruleSet)) {
                            double onDutyShift = GetOnDutyShift(driverAcum, lastEvent, ruleSet, activeDriver);

                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentShiftHours);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShift);

                            MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingHours);
                            MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyHours);
                        } else {
                            // Common behavior for other countries
                            double onDutyShift = GetOnDutyShift(driverAcum, lastEvent, ruleSet, activeDriver);
                            // Every other ruleset fills driving, shift and cycle values together
                            // with their limits.
                            double onDutyCycle = GetOnDutyCycle(driverAcum, lastEvent, ruleSet);

                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentShiftHours);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(onDutyShift);
                            MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(onDutyCycle);

                            MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingHours);
                            MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyHours);
                            MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(cycleHours);
                        }
                    }

                    // Elapsed time in the current status
                    long statusStartTimestamp = lastEvent.getTimestamp();
                    // Holds the elapsed hours in the current status, compared against 400000
                    // below.
                    double diffPercent = (double)(todayTimestamp-statusStartTimestamp)/(double)3600;
                    String timeStatus = "";
                    // The elapsed text is produced only below 400000 hours; otherwise the widget
                    // shows an empty time.
                    if(diffPercent < 400000) {
                        timeStatus = Utils.FormatSecondToString(todayTimestamp - statusStartTimestamp);
                    }

                    // Set final values
                    MySingleton.getInstance().getWidgetStatus().setNextViolation(nextViolationText);
                    MySingleton.getInstance().getWidgetStatus().setTimeStatus(timeStatus);
                    // The user name is written on every successful refresh, after the hour fields.
                    MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());

                    // Reload service layout
                    if (FloatingSmallViewService.isRunning()) {
                        // The floating view redraws in response to this "updateServiceView"
                        // broadcast; nothing is sent while that service is not running.
                        Intent intent = new Intent("updateServiceView");
                        MyApplication.GetAppContext().sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged; the widget keeps its earlier values.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Maps the ruleset's adverse-condition status to one of three known strings. Any other status,
     * or a ruleset without a manager, gives "".
     */
    public static String checkAdverseConditionStatus(int ruleSet, int province, String dutyStatus, Event event, DriverAcum driverAcum) {

        AdverseConditionsManager acManager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSet);
        if (acManager != null) {
            String acStatus = acManager.getAdverseConditionStatus(ruleSet, driverAcum, province, event);
            // Each recognised status is returned as the same literal, so callers compare against
            // fixed strings such as "NORMAL_COND".
            switch (acStatus) {
                case "ENABLE_ADV_COND":
                    return "ENABLE_ADV_COND";
                case "DISABLE_ADV_COND":
                    return "DISABLE_ADV_COND";
                case "NORMAL_COND":
                    return "NORMAL_COND";
            }
        }
        return "";
    }

}
