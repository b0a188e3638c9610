/*
 * Keeps a driver's hours-of-service totals up to date each time the duty status changes.
 * UpdateValuesForDutyStatusChange takes the hours since the previous status and adds them to the
 * event and to the shared DriverAcum, based on the previous status. It applies a shift or cycle
 * reset once enough off-duty time has built up, and checks shift and cycle limits. It then stores
 * the event, its violations and the DriverAcum. The private helpers change the DriverAcum in
 * place. Timestamps are epoch seconds and durations are hours (seconds / 3600). Most methods catch
 * exceptions, so a failure can leave updates half applied.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

public class EventManagerTexas {
    private static final String TAG = EventManagerTexas.class.getSimpleName();

    /**
     * Returns false when there is no driver or its personal-use flag is 0. Returns true when there
     * is no DriverAcum or event to check against. Otherwise, if the event or the one before it is
     * driving, the limit checks run into a scratch list, and the answer is true only if that list
     * stays empty. checkViolations can set violation flags on driverAcum in memory; this method
     * does not store them.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event event)
    {
        boolean returnValue = false;
        try
        {
            if (driver == null || driver.getPersonalUse() == 0)
            {
                return false;
            }
            if (driverAcum == null || event == null) {
                return true;
            }

            Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
            List<Violation> violationList = new ArrayList<Violation>();
            // Limits are checked only when driving is involved on one side of the interval;
            // otherwise the empty list allows activation.
            if ("D".equals(EventBL.GetNewDutyStatus(event)) || "D".equals(EventBL.GetNewDutyStatus(eventBefore)))
            {
                EventManagerTexas.checkViolations(event, eventBefore, driverAcum, driver, violationList);
            }
            if (violationList.size() == 0)
            {
                returnValue = true;
            }
            return returnValue;
        }
        catch (Exception ex)
        {
            // returnValue is still false here, so any exception denies activation.
            Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + ex.getMessage());
        }
        return returnValue;
    }

    /**
     * Starts a new cycle at the event: the on-cycle total becomes 0, and the shift start and
     * split/break timestamps move to the event. The cycle start comes from EventManagerUtil. The
     * result is stored at once. The caller runs this only with a non-null previous event and then
     * marks the event with reset type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event event, Event previous)
    {
        try
        {
            EventManagerTexas.UpdateDriverAcum(driverAcum,0
                    ,event.getTimestamp()
                    , EventManagerUtil.GetStartingCycleTimestamp(driver,event.getTimestamp())
                    ,event.getTimestamp()
                    ,event.getTimestamp()
                    ,event.getTimestamp());

            DriverAcumBL.UpdateDriverAcum(driverAcum);
            // Clears any reset marker on the previous event, then stores and re-queues that event
            // so the change is transferred too.
            if (previous.getResetType() != 0)
            {
                previous.setResetType(0);
                EventBL.UpdateEvent(previous);
                EventBL.AddEventToTransfer(previous, Core.TransferMotive.ADD_EVENT.ordinal(),null);
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".CycleReset: " + ex.getMessage());
        }
    }

    /**
     * Returns the hours of the interval that fall after the cycle-aligned day boundary inside it,
     * or 0 if no boundary lies strictly inside. Example with d = 0: the cycle starts at 06:00 and
     * the status runs 04:00 to 09:00, so the boundary is 06:00 and the result is 3.0. A positive d
     * moves the counted start d hours later; a negative d moves the end |d| hours earlier.
     */
    private static double GetOnDuty24HBetweenStatus(long startTimestamp, long endTimestamp, long cycleStartTimestamp, double d)
    {
        double returnValue = 0.0d;
        try
        {
            long startOnDutyPeriodTimestamp = EventManagerTexas.GetStartDayInsideStatus(cycleStartTimestamp, startTimestamp, endTimestamp);
            if (startOnDutyPeriodTimestamp > 0)
            {
                if (d != 0)
                {
                    if (d > 0)
                    {
                        // With a positive d, the later of the boundary and start + d hours is used
                        // as the counting start.
                        if (startOnDutyPeriodTimestamp < startTimestamp + (d * 3600))
                        {
                            returnValue = ((endTimestamp) - (startTimestamp + (d * 3600))) / 3600;
                        }
                        else
                        {
                            returnValue = ((endTimestamp) - (startOnDutyPeriodTimestamp)) / 3600.0;
                        }
                    }
                    else
                    {
                        // With a negative d, the end is pulled back by |d| hours; if the boundary
                        // is not before that point, the result stays 0.
                        if (startOnDutyPeriodTimestamp < (endTimestamp + (d * 3600)))
                        {
                            returnValue = ((endTimestamp + (d * 3600)) - (startOnDutyPeriodTimestamp)) / 3600;
                        }
                    }
                }
                else
                {
                    returnValue = ((endTimestamp) - (startOnDutyPeriodTimestamp)) / 3600.0;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("Utils.GetOnDuty24HBetweenStatus: " + ex.getMessage());
        }
        return returnValue;
    }

    // Returns the cycle-aligned day start (in seconds) that falls inside the status interval, or 0 if none does.
    public static long GetStartDayInsideStatus(long cycleStartTimeStamp, long currentStatusTimestamp, long previousStatusTimestamp)
    {
        long returnValue = 0;

        try
        {
            Date cycleDate = new Date(cycleStartTimeStamp * 1000);
            Calendar cicleCal = Calendar.getInstance();
            cicleCal.setTime(cycleDate);

            Date startStatusDate = new Date(currentStatusTimestamp * 1000);
            Calendar dayStartCal = Calendar.getInstance();
            dayStartCal.setTime(startStatusDate);
            dayStartCal.set(Calendar.HOUR_OF_DAY, cicleCal.get(Calendar.HOUR_OF_DAY));
            dayStartCal.set(Calendar.MINUTE, cicleCal.get(Calendar.MINUTE));
            dayStartCal.set(Calendar.SECOND, cicleCal.get(Calendar.SECOND));

            Date endStatusDate = new Date(previousStatusTimestamp * 1000);
            Calendar dayEndCal = Calendar.getInstance();
            dayEndCal.setTime(endStatusDate);
            dayEndCal.set(Calendar.HOUR_OF_DAY, cicleCal.get(Calendar.HOUR_OF_DAY));
            dayEndCal.set(Calendar.MINUTE, cicleCal.get(Calendar.MINUTE));
            dayEndCal.set(Calendar.SECOND, cicleCal.get(Calendar.SECOND));

            // Both comparisons are strict, so a status that starts or ends exactly on the boundary
            // does not match it.
            if (startStatusDate.before(dayStartCal.getTime()) && endStatusDate.after(dayStartCal.getTime()))
            {
                returnValue = dayStartCal.getTimeInMillis() / 1000;
            }
            else if(startStatusDate.before(dayEndCal.getTime()) && endStatusDate.after(dayEndCal.getTime()))
            {
                returnValue = dayEndCal.getTimeInMillis() / 1000;
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".GetStartDayInsideStatus: " + ex.getMessage());
        }

        return returnValue;
    }

    /**
     * Starts a new shift when the off-duty hours chained into event.getOffAcumUSA() reach the
     * ruleset's shift-reset hours. The on-cycle total and cycle start are kept; the shift
     * counters, split values and violation flags are cleared. The event is then marked with reset
     * type 1, which the caller checks to decide whether to add the off interval to the shift.
     */
    private static void ShiftReset(Driver driver, DriverAcum driverAcum, Event event, Event previous)
    {
        try
        {
            double offAcum = 0;

            offAcum = event.getOffAcumUSA();

            // Example: the previous event carried 6.5 off hours and this interval adds 2.0, so 8.5
            // is compared with the threshold. The offAcum > 0 guard stops a reset on zero off time
            // even if the threshold is 0.
            if (offAcum > 0 && offAcum >= EventManagerUtil.getShiftResetHours(driver.getRuleSet()))
            {
                // Only a shift-reset marker (1) on the previous event is cleared and re-sent, so
                // the marker sits on the latest event of an unbroken off period.
                if (previous.getResetType() == 1)
                {
                    previous.setResetType(0);
                    EventBL.UpdateEvent(previous);
                    EventBL.AddEventToTransfer(previous, Core.TransferMotive.ADD_EVENT.ordinal(),null);
                }
                EventManagerTexas.UpdateDriverAcum(driverAcum, driverAcum.getOnCycleAcum(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                event.setResetType(1);
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".ShiftReset: " + ex.getMessage());
        }
    }

    /**
     * Writes the per-event totals in one call. offAcum is written to both the off accumulator and
     * the off-duty duration.
     */
    private static void UpdateAcum(Event event, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double on24Hours)
    {
        try
        {
            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offAcum);
            event.setOffDuty(offAcum);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(on24Hours);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".UpdateAcum: " + ex.getMessage());
        }
    }

    /**
     * Used by both resets. It always zeroes the driving and on-duty shift totals, the split
     * durations and all violation flags, so limit checks can fire again after a reset. It changes
     * the object only; callers must store it through DriverAcumBL.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp)
    {
        try
        {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(0);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);

        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * Main entry for a new duty status. It clears the event's totals, loads or creates the
     * driver's DriverAcum, and finds the previous status if none was given. It adds the elapsed
     * interval according to that previous status. It then stores the event, queues it for
     * transfer, stores the de-duplicated violations and stores the DriverAcum. It returns that
     * DriverAcum, which may be null or half updated if an exception was logged.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event event, Event previousEvent, Driver driver, List<Violation> videoViolationList, int transferMotive, EventInformation eventInfo)
    {
        if (videoViolationList == null) {
            videoViolationList = new ArrayList<Violation>();
        }

        DriverAcum driverAcum = null;
        try
        {
            // Totals are recomputed from the previous event, so stale values on a reused event
            // object must not carry over.
            event.setResetType(0);
            event.setOnAcum(0);
            event.setdAcum(0);
            event.setOffAcumUSA(0.0d);

            driverAcum = DriverAcumBL.GetDriverAcum(event.getHosDriverId());
            if (previousEvent == null)
            {
                previousEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(event.getHosDriverId());
            }

            // A driver with no stored totals gets a new record with zero totals and every shift,
            // split and break timestamp set to this event.
            if (driverAcum == null)
            {
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0,
                        event.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver,event.getTimestamp()),
                        0,0,0,0,0.0,event.getTimestamp(),0,event.getTimestamp(),0,event.getTimestamp(),0,event.getTimestamp(),0.0,0.0,0.0,0.0,0,0.0,0,event.getTimestamp(),event.getTimestamp(),0,0,0,0,0,0,0.0,0,0.0,0L);

                DriverAcumBL.AddDriverAcum(driverAcum);
            }
            else if (previousEvent == null)
            {
                EventManagerTexas.UpdateDriverAcum(driverAcum,0
                        ,event.getTimestamp()
                        , EventManagerUtil.GetStartingCycleTimestamp(driver,event.getTimestamp())
                        ,event.getTimestamp()
                        ,event.getTimestamp()
                        ,event.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
            if (previousEvent != null)
            {
                String newDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                String eventNewDutyStatus = EventBL.GetNewDutyStatus(event);
                // The interval just ended, in hours; for example 1800 seconds between events gives
                // 0.5.
                double value = (event.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;
                event.setDurationTime(value);
                double on24Hours;

                // The switch is on the previous status because the elapsed interval was spent in
                // that status. Any status not listed leaves the event's totals at the zeros set
                // above.
                switch (newDutyStatus)
                {
                    case "ON":
                    case "ON-WT":
                    case "PS":
                    case "YM":
                        on24Hours = EventManagerTexas.GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(),0.0d);
                        EventManagerTexas.UpdateAcum(event, previousEvent.getOnAcum() + value, previousEvent.getdAcum(), 0, 0.0d, value, on24Hours);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + value);
                        // adjustCycle recounts the on-cycle total from stored events, then this
                        // interval is added on top; this method stores the current event only
                        // later, at AddEvent.
                        driverAcum = EventManagerTexas.adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + value);
                        break;
                    case "D":
                        on24Hours = EventManagerTexas.GetOnDuty24HBetweenStatus(previousEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(),0.0d);
                        EventManagerTexas.UpdateAcum(event, previousEvent.getOnAcum() + value, previousEvent.getdAcum() + value, 0, 0.0d, value, on24Hours);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + value);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + value);
                        driverAcum = EventManagerTexas.adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + value);
                        // Checks limits for time spent driving. If the new status is also driving,
                        // the check runs again below. The violation flags and
                        // RemoveTwiceViolations keep the same limit from being recorded twice.
                        EventManagerTexas.checkViolations(event, previousEvent, driverAcum, driver, videoViolationList);
                        break;
                    case "OFF":
                    case "SB":
                    case "PU":
                        // Off-duty, sleeper and personal-use hours chain across consecutive events
                        // until a non-off status breaks the run.
                        event.setOffAcumUSA(previousEvent.getOffAcumUSA() + value);
                        if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            EventManagerTexas.CycleReset(driver, driverAcum, event, previousEvent);
                            // After a cycle reset the event keeps only this interval as off time,
                            // with zero on and driving totals and reset type 2.
                            EventManagerTexas.UpdateAcum(event, 0.0d, 0.0d, 2, value, 0.0d, 0.0d);
                        }
                        else
                        {
                            driverAcum = EventManagerTexas.adjustCycle(driverAcum, driver);
                            event.setOffAcum(value);
                            event.setOffDuty(value);
                            EventManagerTexas.ShiftReset(driver, driverAcum, event, previousEvent);
                            // Without a shift reset, the off interval still counts toward the
                            // on-shift total and the event's on total, though not toward driving
                            // or the cycle.
                            if (event.getResetType() != 1)
                            {
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + value);
                                EventManagerTexas.UpdateAcum(event, previousEvent.getOnAcum() + value, previousEvent.getdAcum(), 0, value, 0.0d, 0.0d);
                            }
                        }
                        break;
                }
                // A change into driving is checked, so that a driver already over a limit gets a
                // violation stamped at this event.
                if (eventNewDutyStatus.equals("D"))
                {
                    EventManagerTexas.checkViolations(event, previousEvent, driverAcum, driver, videoViolationList);
                }
            }
            // The stored event's id becomes its header id before it is queued for transfer.
            event.setHosHeaderId(EventBL.AddEvent(event));
            EventBL.AddEventToTransfer(event, transferMotive,eventInfo);

            // Duplicates are removed before storage; each violation gets its local id and is then
            // queued.
            videoViolationList = ViolationBL.RemoveTwiceViolations(videoViolationList);
            for (Violation violation : videoViolationList)
            {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            // Stored last, so the violation flags set by checkViolations are saved together with
            // the totals.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".UpdateValuesForNewDutyStatusChange: " + ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * Moves the cycle start forward to the rolling start from EventManagerUtil, never back. It
     * always recounts the on-cycle total from stored events since that start and stores the
     * DriverAcum. Exceptions are dropped without logging, and the same object is returned.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver)
    {
        if(driverAcum != null && driver != null)
        {
            try
            {
                long newCycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum,driver.getRuleSet());
                long currentCycleStartTimestamp = driverAcum.getCycleStartTimestamp();

                if (newCycleStartTimestamp > currentCycleStartTimestamp){
                    driverAcum.setCycleStartTimestamp(newCycleStartTimestamp);
                    currentCycleStartTimestamp = newCycleStartTimestamp;
                }

                double acum = getOnDutyCycle(driver.getHosDriverId(), currentCycleStartTimestamp, 0);
                driverAcum.setOnCycleAcum(acum);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
            catch (Exception ex){}
        }
        return driverAcum;
    }

    /**
     * Same forward-only move as adjustCycle, but it recounts and stores only when the cycle start
     * actually advances.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver){
        if(driverAcum != null && driver != null)
        {
            try
            {
                long newCycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum,driver.getRuleSet());
                if( newCycleStartTimestamp > driverAcum.getCycleStartTimestamp() ){
                    double acum = getOnDutyCycle(driver.getHosDriverId(), newCycleStartTimestamp, 0);
                    driverAcum.setOnCycleAcum(acum);
                    driverAcum.setCycleStartTimestamp(newCycleStartTimestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }
            catch (Exception ex){}
        }
    }

    /**
     * Runs three checks in the same way: driving per shift, on-duty per shift, and on-duty per
     * cycle. A check runs only when its violation code and hour limit are both positive and its
     * flag is still 0, and setting the flag allows one violation per limit until a reset clears
     * it. If the previous status was driving, the time the limit was crossed is worked back from
     * the overage. Otherwise a new drive start that is already over the limit gets a violation at
     * the event time.
     */
    private static void checkViolations(Event event, Event previous, DriverAcum driverAcum, Driver driver, List<Violation> videoViolationList) {
        if(event != null && previous != null && driverAcum != null && driver != null && videoViolationList != null)
        {
            try
            {
                String newDutyStatus = EventBL.GetNewDutyStatus(previous);
                String eventNewDutyStatus = EventBL.GetNewDutyStatus(event);

                int vioDriving = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                int driverShiftAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),0,false);

                if (vioDriving > 0 && driverShiftAmount > 0 && driverAcum.getVioDrvShift() == 0)
                {
                    if (driverAcum.getDrvShiftAcum() > driverShiftAmount)
                    {
                        Violation violationDriving = null;
                        if (newDutyStatus.equals("D"))
                        {
                            // Example: limit 12, total 12.5, event at T, so the crossing is at T -
                            // 1800. A violation is made only if the crossing falls inside this
                            // interval; an earlier crossing yields none here.
                            long tmpTimestamp = (long)(event.getTimestamp() - (driverAcum.getDrvShiftAcum() - driverShiftAmount) * 3600.0);
                            if (tmpTimestamp > previous.getTimestamp() && tmpTimestamp <= event.getTimestamp())
                            {
                                violationDriving = new Violation(event.getHosDriverId(), previous.getTimestamp(),
                                        tmpTimestamp,vioDriving,String.valueOf(driverShiftAmount) + "-Hours Limit");
                            }
                        }
                        else if (eventNewDutyStatus.equals("D"))
                        {
                            violationDriving = new Violation(event.getHosDriverId(), event.getTimestamp(),
                                    event.getTimestamp(),vioDriving,String.valueOf(driverShiftAmount)+"-Hours Limit");
                        }
                        if (violationDriving != null)
                        {
                            driverAcum.setVioDrvShift(1);
                            videoViolationList.add(violationDriving);
                        }
                    }
                }

                int onDutyShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),0,false);
                int vioOnDuty = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                if (vioOnDuty > 0 && onDutyShiftAmount > 0 && driverAcum.getVioOnShift() == 0)
                {
                    if (driverAcum.getOnShiftAcum() > onDutyShiftAmount)
                    {
                        Violation violationOnDuty = null;
                        if (newDutyStatus.equals("D"))
                        {
                            // Same back-calculation against the on-duty shift total and its limit.
                            long tmpTimestamp = (long)(event.getTimestamp() - (driverAcum.getOnShiftAcum() - onDutyShiftAmount) * 3600.0);
                            if (tmpTimestamp > previous.getTimestamp() && tmpTimestamp <= event.getTimestamp())
                            {
                                violationOnDuty = new Violation(event.getHosDriverId(), previous.getTimestamp(),
                                        tmpTimestamp, vioOnDuty,String.valueOf(onDutyShiftAmount)+"-Hours Limit");
                            }
                        }
                        else if (eventNewDutyStatus.equals("D"))
                        {
                            violationOnDuty = new Violation(event.getHosDriverId(), event.getTimestamp(),
                                    event.getTimestamp(), vioOnDuty,String.valueOf(onDutyShiftAmount)+"-Hours Limit");
                        }
                        if (violationOnDuty != null)
                        {
                            driverAcum.setVioOnShift(1);
                            videoViolationList.add(violationOnDuty);
                        }
                    }
                }

                int onDutyCycleAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(),0);
                int vioOnDutyCycle = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

                if (vioOnDutyCycle > 0 && onDutyCycleAmount > 0 && driverAcum.getVioOnCycle() == 0)
                {
                    if (driverAcum.getOnCycleAcum() > onDutyCycleAmount)
                    {
                        Violation violationOnDuty = null;
                        if (newDutyStatus.equals("D"))
                        {
                            // Same back-calculation against the on-cycle total, which adjustCycle
                            // has just recounted.
                            long tmpTimestamp = (long)(event.getTimestamp() - (driverAcum.getOnCycleAcum() - onDutyCycleAmount) * 3600.0);
                            if (tmpTimestamp > previous.getTimestamp() && tmpTimestamp <= event.getTimestamp())
                            {
                                violationOnDuty = new Violation(event.getHosDriverId(), previous.getTimestamp(),
                                        tmpTimestamp, vioOnDutyCycle,String.valueOf(onDutyCycleAmount)+" Hours On-Duty Limit");
                            }
                        }
                        else if (eventNewDutyStatus.equals("D"))
                        {
                            violationOnDuty = new Violation(event.getHosDriverId(), event.getTimestamp(),
                                    event.getTimestamp(), vioOnDutyCycle,String.valueOf(onDutyCycleAmount)+" Hours On-Duty Limit");
                        }
                        if (violationOnDuty != null)
                        {
                            driverAcum.setVioOnCycle(1);
                            videoViolationList.add(violationOnDuty);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage());
            }
        }
    }

    /**
     * Adds up on-duty hours (ON, ON-WT, D, YM, PS) after start_timestamp, using the gap between
     * each event and the one before it. Returns 0 when start is not positive, or when a nonzero
     * finish is not after start. Time after the last returned event is not counted.
     */
    public static double getOnDutyCycle(int driver_id, long start_timestamp, long finish_timestamp){
        double onDutyCycle = 0;
        if(start_timestamp <= 0 || (finish_timestamp != 0 && start_timestamp >= finish_timestamp)) {
            return onDutyCycle;
        }
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(driver_id, start_timestamp, finish_timestamp);
            Event prevEvent = null;
            for (Event event : events) {
                // Events at or before the start add nothing but still become prevEvent, so the
                // next gap is measured from them.
                if (event.getTimestamp() > start_timestamp) {
                    if (prevEvent == null) {
                        // For the first event after the start, the status in force comes from the
                        // event stored just before it; with none, it is treated as OFF and adds
                        // nothing.
                        prevEvent = EventBL.GetBefore(driver_id, event.getTimestamp());
                    }
                    if(prevEvent == null) {
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus("OFF");
                    }
                    String prevDuty = EventBL.GetNewDutyStatus(prevEvent);
                    if("ON".equals(prevDuty) || "ON-WT".equals(prevDuty) || "D".equals(prevDuty) || "YM".equals(prevDuty) || "PS".equals(prevDuty)){
                        // A gap that began before the start is cut at the start. Example: start
                        // 08:00, driving from 07:00, next event at 10:00, giving 2.0 hours.
                        if(prevEvent.getTimestamp() >= start_timestamp) {
                            onDutyCycle += (event.getTimestamp() - prevEvent.getTimestamp()) / 3600.0;
                        } else if(prevEvent.getTimestamp() < start_timestamp){
                            onDutyCycle += (event.getTimestamp() - start_timestamp) / 3600.0;
                        }
                    }
                }
                prevEvent = event;
            }
        } catch (Exception ex){}
        return onDutyCycle;
    }
}
