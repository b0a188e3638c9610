/*
 * Recomputes a driver's driving and on-duty hour accumulators, and detects limit violations, each
 * time a duty status change is recorded. UpdateValuesForDutyStatusChange is the main entry. It
 * loads the stored DriverAcum into the shared static driverAcum and credits the interval between
 * the previous and the new event to the previous status. It then applies cycle resets, shift
 * resets and split-sleeper adjustments, and stores the event, its violations and the accumulators.
 * The private helpers all read and write that static field, so they only work after an entry point
 * has assigned it. ActivatePersonalUse reuses the violation checks as a trial run to decide
 * whether personal use may start; the other public methods are bit helpers, a day-boundary finder
 * and on-duty cycle summation.
 */
package bussinessLogic.rulesets.usa;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.responses.ViolationResponse;

import utils.Core;
import utils.Utils;

/**
 * All methods are static; the per-driver state lives in the static driverAcum field, which each
 * entry point replaces before calling the private helpers.
 */
public class EventManagerUSA  {

    /**
     * Prefix for the log entries written by each method's catch block.
     */
    private final static String TAG = EventManagerUSA.class.getSimpleName();

    /**
     * Accumulator record of the driver being processed. It holds shift and cycle on-duty hours,
     * driving hours, shift and cycle start timestamps, split markers, the last-break timestamp and
     * the once-per-period violation flags. The private helpers read and mutate it after an entry
     * point assigns it.
     */
    private static DriverAcum driverAcum;

    /**
     * Returns true when the driver's personal-use flag is set and either no accumulator or event
     * was given, or the checks below find no violation at eventBefore. Returns false when the
     * driver is null, personal use is 0, a violation is found or an exception is caught. Found
     * violations are never stored; they only decide the answer.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event eventBefore) {

        try{

            if(driver!=null) {

                if (driver.getPersonalUse() != 0) {

                    if (driverAcum != null && eventBefore != null) {

                        EventManagerUSA.driverAcum = driverAcum;

                        // eventBefore plays the role of the new event here, and beforeEvent is the
                        // status preceding it, matching the argument order the check helpers
                        // expect.
                        Event beforeEvent = EventBL.GetBefore(driver.getHosDriverId(), eventBefore.getTimestamp());

                        List<Violation> mViolations = new ArrayList<>();
                        // Snapshot taken before the checks, which set vio flags to 1 as they add
                        // violations; restoring it below undoes those side effects when the answer
                        // is no.
                        int[] violationFlags = EventManagerUtil.getViolationFlags(driverAcum);

                        // Only one check runs: new-status checks when eventBefore itself is
                        // driving, otherwise old-status checks when the preceding status was
                        // driving; with neither, the list stays empty and the result is true.
                        if ("D".equals(EventBL.GetNewDutyStatus(eventBefore))) {

                            CheckViolationsForNewStatusDriving(eventBefore, beforeEvent, driver, mViolations);

                        } else if ("D".equals(EventBL.GetNewDutyStatus(beforeEvent))) {

                            CheckViolationsForOldStatusDriving(eventBefore, beforeEvent, driver, mViolations);
                        }

                        if (mViolations.size() == 0) {

                            return true;
                        }

                        // CheckViolationsForOldStatusDriving may already have saved the raised
                        // flags, so the restored snapshot is written back to storage too.
                        EventManagerUtil.setViolationFlags(driverAcum, violationFlags);
                        DriverAcumBL.UpdateDriverAcum(driverAcum);

                    } else {

                        // With no accumulator or event nothing can be checked, so personal use is
                        // allowed.
                        return true;
                    }

                }
            }

        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + e.getMessage());
        }

        return false;

    }

    /**
     * Runs when the new status is driving. It raises a violation at the moment driving resumes if
     * the on-duty shift limit or the cycle limit has already been reached (>=). Each vio flag
     * allows one such violation per shift or cycle until UpdateDriverAcum clears it. Here the
     * adverse extension is read from the driver record, not from the event.
     */
    private static void CheckViolationsForNewStatusDriving(Event nEvent, Event beforeEvent, Driver driver, List<Violation> mViolations){

        try{
            if(nEvent!=null && beforeEvent!=null && driverAcum!=null && driver!=null && mViolations!=null){

                // Limits come from the rule set; a zero amount or zero code disables that check,
                // which is why both are tested before comparing.
                int maxCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);

                int maxDrvHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                            driver.getAdverseConditions() == 1);

                int maxHoursViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                if(maxHoursViolationCode > 0 && maxDrvHoursAmount > 0) {

                    if (driverAcum.getOnShiftAcum() >= maxDrvHoursAmount && driverAcum.getVioOnShift() == 0) {

                        // Start and end are both the new event's time, since the limit was already
                        // reached before driving began; with an amount of 14 the label reads
                        // 14-Hours Limit.
                        Violation violation = new Violation(nEvent.getHosDriverId(), nEvent.getTimestamp(), nEvent.getTimestamp(), maxHoursViolationCode, maxDrvHoursAmount + "-Hours Limit");

                        driverAcum.setVioOnShift(1);
                        mViolations.add(violation);
                    }

                }

                int maxHoursCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

                if(maxHoursCycleViolationCode > 0 && maxCycleHoursAmount > 0) {

                    if (driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= maxCycleHoursAmount) {

                        Violation violation = new Violation(nEvent.getHosDriverId(), nEvent.getTimestamp(), nEvent.getTimestamp(), maxHoursCycleViolationCode, maxCycleHoursAmount + "-Hours Limit");

                        driverAcum.setVioOnCycle(1);

                        mViolations.add(violation);
                    }

                }


            }
        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".CheckViolationsForNewStatusDriving: " + e.getMessage());
        }

    }

    /**
     * Runs after a driving status ended at nEvent, with beforeEvent as that driving event. The
     * accumulators already include the just-finished driving. Each violation time is
     * back-calculated to the moment inside that driving when the limit was crossed. Raised flags
     * are saved only if at least one violation was added.
     */
    private static void CheckViolationsForOldStatusDriving(Event nEvent, Event beforeEvent, Driver driver, List<Violation> mViolations){

        try{

            if(nEvent != null && beforeEvent != null && driverAcum!=null && driver!=null && mViolations!=null){

                // Current time in epoch seconds; back-calculated violation times later than this
                // are dropped.
                long currentTimestamp = System.currentTimeMillis()/1000L;

                boolean update = false;

//                Break Violation
                if(driverAcum.getVioBreak()==0 && (nEvent.getTimestamp()-driverAcum.getLastBreakTimestamp())/3600.0 > 8){

                    // More than 8 hours have passed since the last break point; the event stored
                    // at that timestamp gives the running driving total (dAcum) at the break.
                    Event last30event = EventBL.GetEvent(nEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());

                    if(last30event!=null) {

                        // Driving hours since the break, as the difference of the running driving
                        // totals, so only more than 8 hours of actual driving triggers a
                        // violation.
                        double breakDuration = nEvent.getdAcum() - last30event.getdAcum();

                        if(breakDuration > 8){

                            // Back-dates the violation to when the eighth driving hour ended: 9.5
                            // hours of driving since the break puts it 1.5 hours (5400 s) before
                            // nEvent.
                            long vioBreakTimestamp = (nEvent.getTimestamp()-(long)((breakDuration-8) * 3600.0 ));

                            // Kept only if that moment falls strictly inside the driving just
                            // ended; otherwise the limit was crossed in an earlier driving period
                            // and nothing is raised here.
                            if(vioBreakTimestamp > beforeEvent.getTimestamp() && vioBreakTimestamp < nEvent.getTimestamp()) {

                                // Violation code 4 is fixed here rather than taken from the rule
                                // set.
                                Violation violation = new Violation(nEvent.getHosDriverId(), beforeEvent.getTimestamp(), vioBreakTimestamp, 4, "30 Minutes break");
                                driverAcum.setVioBreak(1);
                                mViolations.add(violation);
                                update = true;

                            }
                        }

                    }
                }

                int maxCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);

                // Unlike the new-status check, adverse conditions come from the event's own flag
                // through the rule set helper, so the extended limit applies only once it is set
                // on nEvent.
                int maxDrvHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),
                        0, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), nEvent.getAdverseConditions()));

                int maxDrvHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),
                        0, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), nEvent.getAdverseConditions()));

                int drvVioCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

                // Driving-hours limit: only when the rule set enables it and it was not already
                // flagged this shift.
                if(drvVioCode > 0 && maxDrvHours > 0 && driverAcum.getVioDrvShift() == 0){

                    if(driverAcum.getDrvShiftAcum() > maxDrvHours){

//              Supose the driving started maxDrvHours before
                        long vioDrvTimestamp = (long)(nEvent.getTimestamp()-((driverAcum.getDrvShiftAcum() - maxDrvHours)*3600.0));

                        // Driving is taken as continuous up to nEvent, so excess hours are
                        // subtracted from its time: limit 11 with 11.25 accumulated gives 900 s
                        // before nEvent. A result later than now is discarded.
                        if(vioDrvTimestamp <= currentTimestamp) {

                            //              Hours of Driving Limit
                            Violation violation = new Violation(nEvent.getHosDriverId(), beforeEvent.getTimestamp(), vioDrvTimestamp, drvVioCode, maxDrvHours + "-Hours Limit");
                            driverAcum.setVioDrvShift(1);
                            mViolations.add(violation);
                            update = true;
                        }
                    }
                }

                int maxHoursViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                if(maxHoursViolationCode > 0 && maxDrvHoursAmount > 0 && driverAcum.getVioOnShift() == 0){

                    if(driverAcum.getOnShiftAcum() > maxDrvHoursAmount){

                        // The last argument is the limit in seconds (14 h gives 50400), which the
                        // helper adds to the shift start to find the crossing moment.
                        update = addViolationShiftOnDuty(nEvent, beforeEvent, mViolations, currentTimestamp, update, maxHoursViolationCode, maxDrvHoursAmount, maxDrvHoursAmount*3600.0);
                    }
                }


                int maxHoursCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

                if(maxHoursCycleViolationCode > 0 && maxCycleHoursAmount > 0 && driverAcum.getVioOnCycle() == 0){

                    if(driverAcum.getOnCycleAcum() > maxCycleHoursAmount){

                        // Same back-dating for the cycle: a 60-hour limit with 61 hours
                        // accumulated places the violation one hour before nEvent.
                        long vioCycleTimestamp = (long) (nEvent.getTimestamp() - ((driverAcum.getOnCycleAcum()-maxCycleHoursAmount) * 3600.0));

                        if(vioCycleTimestamp <= currentTimestamp) {

                            //              Hours of On-Duty Limit
                            Violation violation = new Violation(nEvent.getHosDriverId(), beforeEvent.getTimestamp(), vioCycleTimestamp, maxHoursCycleViolationCode, maxCycleHoursAmount + " Hours On-Duty Limit");
                            driverAcum.setVioOnCycle(1);
                            mViolations.add(violation);
                            update = true;
                        }
                    }

                }

                // Saved only when something changed; UpdateValuesForDutyStatusChange also writes
                // driverAcum at its end.
                if(update) {

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }

        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".CheckViolationsForOldStatusDriving: " + e.getMessage());
        }

    }

    /**
     * Starts a new cycle at nEvent. It clears shift and cycle totals and all flags, and
     * recalculates the cycle start from the driver's rule. A reset marker on beforeEvent is
     * cleared, keeping its other values, and resent. The caller then marks nEvent with reset type
     * 2.
     */
    private static void CycleReset(Driver driver, Event nEvent, Event beforeEvent){
        try {
            UpdateDriverAcum(0, 0,
                    nEvent.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, nEvent.getTimestamp()),
                    nEvent.getTimestamp(),
                    nEvent.getTimestamp(),
                    nEvent.getTimestamp());

            DriverAcumBL.UpdateDriverAcum(driverAcum);

            if (beforeEvent.getResetType() != 0) {

                UpdateAcum(beforeEvent, beforeEvent.getOnAcum(), beforeEvent.getdAcum(), 0, beforeEvent.getOffDuty(), beforeEvent.getOnDuty(), beforeEvent.getOnDuty24H());

                EventBL.UpdateEvent(beforeEvent);
                EventBL.AddEventToTransfer(beforeEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            // The adverse flag does not carry into the new cycle; the change is stored later by
            // DriverBL.UpdateDriver in the main entry.
            if (driver != null) {

                if (driver.getAdverseConditions() == 1) {
                    driver.setAdverseConditions(0);
                }
            }
        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".CycleReset: " + e.getMessage());
        }
    }

    /**
     * Clears bit 0 with mask 254 (binary 11111110): 3 becomes 2, 1 becomes 0.
     */
    public static int DisableAdverseCondition(int adverseConditions) {
        return adverseConditions & 254;
    }

    /**
     * Sets bit 0: 2 becomes 3; a value with bit 0 already set is unchanged.
     */
    public static int EnableAdverseCondition(int adverseConditions) {
        return adverseConditions | 1;
    }

    /**
     * Returns the hours of the status interval that fall after the daily boundary found by
     * GetStartDayInsideStatus. It returns 0 when no boundary lies inside the interval or on an
     * exception. A positive diffHours moves the status start forward and a negative one moves the
     * end back before measuring; every call in this class passes 0.
     */
    private static double GetOnDuty24HBetweenStatus(long startStatusTimestamp, long endStatusTimestamp, long cycleStartTimestamp, double diffHours){

        double onDuty24HBetweenStatus = 0;

        try {

            long startDayTimestamp = GetStartDayInsideStatus(cycleStartTimestamp, startStatusTimestamp, endStatusTimestamp);

            if(startDayTimestamp > 0){

                if(diffHours!=0){

                    if(diffHours > 0) {

                        if(startDayTimestamp>startStatusTimestamp + diffHours*3600.0) {

                            onDuty24HBetweenStatus = (endStatusTimestamp - startDayTimestamp) / 3600.0;

                        }else {

                            onDuty24HBetweenStatus = (endStatusTimestamp - (startStatusTimestamp + diffHours * 3600.0)) / 3600.0;

                        }

                    }else {

                        if(startDayTimestamp < (endStatusTimestamp + diffHours*3600.0)) {

                            onDuty24HBetweenStatus = ((endStatusTimestamp + diffHours * 3600.0) - startDayTimestamp) / 3600.0;

                        }
                    }

                }else {

                    // Example: boundary at 06:00 and a status from 04:00 to 09:00 gives 3.0 hours.
                    onDuty24HBetweenStatus = (endStatusTimestamp - startDayTimestamp) / 3600.0;
                }

            }

        } catch (Exception e) {

            Utils.CreateLogFile("Utils.GetOnDuty24HBetweenStatus: " + e.getMessage());
        }

        return onDuty24HBetweenStatus;
    }

    /**
     * Projects the cycle start's time of day onto the status start date, then onto its end date.
     * It returns the first of these that lies strictly inside the status, in epoch seconds, or 0
     * if neither does; the default Calendar time zone is used. Example: cycle started at 06:00,
     * status from 22:00 to 07:00 next day; 06:00 on the start date is before the status, so 06:00
     * on the end date is returned.
     */
    public static long GetStartDayInsideStatus(long startCycleTimestamp, long startStatusTimestamp, long endStatusTimestamp){

        long startDayInsideStatus = 0;

        try{

            Date startCycleDate = new Date(startCycleTimestamp * 1000L);

            Calendar comparingCycleStart = Calendar.getInstance();
            comparingCycleStart.setTime(startCycleDate);

            Date startStatusDate = new Date(startStatusTimestamp * 1000L);

            Calendar comparingStartStatus = Calendar.getInstance();
            comparingStartStatus.setTime(startStatusDate);

            // Only hour, minute and second are copied; the date stays that of the status start.
            comparingStartStatus.set(Calendar.HOUR_OF_DAY, comparingCycleStart.get(Calendar.HOUR_OF_DAY));
            comparingStartStatus.set(Calendar.MINUTE, comparingCycleStart.get(Calendar.MINUTE));
            comparingStartStatus.set(Calendar.SECOND, comparingCycleStart.get(Calendar.SECOND));

            Date endStatusDate = new Date(endStatusTimestamp * 1000L);

            Calendar comparingEndStatus = Calendar.getInstance();
            comparingEndStatus.setTime(endStatusDate);

            comparingEndStatus.set(Calendar.HOUR_OF_DAY, comparingCycleStart.get(Calendar.HOUR_OF_DAY));
            comparingEndStatus.set(Calendar.MINUTE, comparingCycleStart.get(Calendar.MINUTE));
            comparingEndStatus.set(Calendar.SECOND, comparingCycleStart.get(Calendar.SECOND));

            if(startStatusDate.before(comparingStartStatus.getTime()) && endStatusDate.after(comparingStartStatus.getTime())){

                startDayInsideStatus = comparingStartStatus.getTimeInMillis()/1000L;

            }else if(startStatusDate.before(comparingEndStatus.getTime()) && endStatusDate.after(comparingEndStatus.getTime())) {

                startDayInsideStatus = comparingEndStatus.getTimeInMillis()/1000L;
            }

        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".GetStartDayInsideStatus: " + e.getMessage());
        }

        return startDayInsideStatus;
    }

    /**
     * True when bit 0 is set, whatever the higher bits hold: 3 and 1 give true, 2 gives false.
     */
    public static boolean IsAdverseConditionEnable(int adverseConditions) {
        return (adverseConditions & 1) == 1;
    }

    /**
     * Applies a shift reset when consecutive off-duty hours (offAcumUSA) reach the rule set's
     * reset threshold. Shift totals and flags are cleared while cycle hours and cycle start are
     * kept. Callers test nEvent's reset type afterwards to skip the normal off-duty accounting.
     */
    private static void ShiftReset(Event nEvent, Event beforeEvent, Driver driver){
        try {
            if (nEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {

                // The shift reset marker (1) moves from beforeEvent to nEvent, so only the newest
                // event in an off run carries it.
                if(beforeEvent.getResetType() == 1) {

                    beforeEvent.setResetType(0);

                    EventBL.UpdateEvent(beforeEvent);
                    EventBL.AddEventToTransfer(beforeEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                long shiftStartTime = nEvent.getTimestamp();
                double onDutyAcum = 0;

                // When nEvent carries both off and on duty hours, as the PS branch sets them, the
                // on-duty part belongs to the new shift: 1.5 on-duty hours back-dates the start by
                // 5400 s and seeds the shift total with 1.5.
                if(nEvent.getOffDuty()>0 && nEvent.getOnDuty()>0){

                    shiftStartTime = (long)(nEvent.getTimestamp()-nEvent.getOnDuty()*3600.0);
                    onDutyAcum = nEvent.getOnDuty();

                }

                UpdateDriverAcum(
                        onDutyAcum,
                        driverAcum.getOnCycleAcum(),
                        shiftStartTime,
                        driverAcum.getCycleStartTimestamp(),
                        nEvent.getTimestamp(),
                        nEvent.getTimestamp(),
                        nEvent.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum);

                // Signals to the caller that a new shift began at nEvent.
                nEvent.setResetType(1);

                if (driver.getAdverseConditions() == 1) {
                    driver.setAdverseConditions(0);
                }

            }
        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".ShiftReset: " + e.getMessage());
        }
    }


    /**
     * Writes an event's accumulator fields in one call. By position, onAcum, dAcum and resetType
     * go to their fields, and the fifth argument goes to both offAcum and offDuty. The sixth goes
     * to onDuty and the seventh to onDuty24H; a 2-hour ON interval is written as (…, 0, 0, 2,
     * h24).
     */
    private static void UpdateAcum(Event event, double onAcum, double dAcum, int resetType, double offAcum, double offDuty, double onDuty){

        try {

            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(offAcum);
            event.setOffDuty(offAcum);
            event.setOnDuty(offDuty);
            event.setOnDuty24H(onDuty);

        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".UpdateAcum: " + e.getMessage());
        }

    }

    /**
     * Resets driverAcum for a new shift or cycle. Driving and split totals and all four violation
     * flags go to 0, while the arguments seed the shift and cycle totals and the reference
     * timestamps. Callers save it afterwards.
     */
    private static void UpdateDriverAcum(double onShiftAcum,
                                        double onCycleAcum,
                                        long shiftStartTimestamp,
                                        long cycleStartTimestamp,
                                        long sbSplitTimestamp,
                                        long offSplitTimestamp,
                                        long lastBreakTimestamp){
        try {

            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShiftAcum);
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

        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + e.getMessage());
        }
    }

    /**
     * Main entry for a new duty status event. The hours since beforeEvent are credited to
     * beforeEvent's status and written into nEvent and driverAcum; resets and split adjustments
     * follow, and violations collect in mViolations. Then the driver, the event (receiving its
     * stored id), its transfer, the deduplicated violations and the accumulators are saved in that
     * order. Returns driverAcum, which may be partly updated or null after a caught exception.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event nEvent, Event beforeEvent, Driver driver, List<Violation> mViolations, int addEventMotive, EventInformation eventInformation) {

        try{

            if(mViolations == null){
                mViolations = new ArrayList<>();
            }

            // nEvent's accumulators are rebuilt by the branches below, so values it came in with
            // are cleared first.
            nEvent.setResetType(0);
            nEvent.setOnAcum(0);
            nEvent.setdAcum(0);

            driverAcum = DriverAcumBL.GetDriverAcum(nEvent.getHosDriverId());

            // With no previous event given, the driver's last active duty status change in storage
            // is used.
            if (beforeEvent == null) {
                beforeEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(nEvent.getHosDriverId());
            }

            // First event for this driver: a fresh accumulator starts its shift and reference
            // timestamps at nEvent, with the cycle start derived from the rule set.
            if (driverAcum == null) {

                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, nEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, nEvent.getTimestamp()), 0, 0, 0,
                        0, 0, nEvent.getTimestamp(), 0, nEvent.getTimestamp(), 0, nEvent.getTimestamp(),
                        0, nEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, nEvent.getTimestamp(),
                        nEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

                DriverAcumBL.AddDriverAcum(driverAcum);

            } else if (beforeEvent == null) {

                // Accumulator exists but there is no previous status, so shift and cycle start
                // over at nEvent.
                UpdateDriverAcum(
                        0,
                        0,
                        nEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, nEvent.getTimestamp()),
                        nEvent.getTimestamp(),
                        nEvent.getTimestamp(),
                        nEvent.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum);

            }

            // Without a previous event there is no interval to credit; only the event itself is
            // stored below.
            if (beforeEvent != null) {

                String dutyStatusBeforeEvent = EventBL.GetNewDutyStatus(beforeEvent);
                String dutyStatusNewEvent = EventBL.GetNewDutyStatus(nEvent);

                // Length of the status that just ended, in hours: events 2 h 15 m apart give 2.25.
                double durationTime = (nEvent.getTimestamp() - beforeEvent.getTimestamp()) / 3600.0;

                nEvent.setDurationTime(durationTime);

                // Branches on the status that just ended, since the interval belongs to it rather
                // than to the new status.
                switch (dutyStatusBeforeEvent) {

                    case "ON":
                    case "YM": {

                        // On-duty interval: adds to the running on-duty total carried on events
                        // and to the shift total, and ends the consecutive off run.
                        double onDuty24hour = GetOnDuty24HBetweenStatus(beforeEvent.getTimestamp(), nEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                        nEvent.setOffAcumUSA(0);
                        UpdateAcum(nEvent, beforeEvent.getOnAcum() + durationTime, beforeEvent.getdAcum(), 0, 0, durationTime, onDuty24hour);

                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);

                        // adjustCycle recomputes onCycleAcum from stored events, and nEvent is
                        // only stored later at AddEvent, so this interval is not among them and is
                        // added right after. The shift total is updated first because adjustCycle
                        // leaves it alone.
                        driverAcum = adjustCycle(driver);

                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);

                        break;
                    }
                    // Driving interval: counts toward on-duty and driving totals. The adverse
                    // extension is set before the old-status check because that check reads
                    // nEvent's adverse flag and needs totals that include this driving.
                    case "D": {

                        double onDuty24hour = GetOnDuty24HBetweenStatus(beforeEvent.getTimestamp(), nEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                        nEvent.setOffAcumUSA(0);
                        UpdateAcum(nEvent, beforeEvent.getOnAcum() + durationTime, beforeEvent.getdAcum() + durationTime, 0, 0, durationTime, onDuty24hour);

                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationTime);

                        driverAcum = adjustCycle(driver);

                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);

                        setAdverseConditions(nEvent, beforeEvent, driver);

                        CheckViolationsForOldStatusDriving(nEvent, beforeEvent, driver, mViolations);

                        break;
                    }
                    case "PS": {

                        // beforeEvent's durationTime is the length of the status before PS, so
                        // this asks whether PS followed a status of at least 8 hours; only if that
                        // status was SB is part of PS treated as off duty.
                        if (beforeEvent.getDurationTime() >= 8) {

                            Event anteriorDuty = EventBL.GetBefore(driver.getHosDriverId(), beforeEvent.getTimestamp());

                            if (EventBL.GetNewDutyStatus(anteriorDuty).equals("SB")) {

                                // Up to 2 hours in total of PS after the sleeper count as off
                                // duty, minus what rightOffDuty already credited. With
                                // rightOffDuty 0.5 and 3 hours of PS, 1.5 are off and 1.5 on; with
                                // 1 hour of PS, all of it is off.
                                double usableOffTime = 2 - anteriorDuty.getRightOffDuty() <= durationTime ? 2 - anteriorDuty.getRightOffDuty() : durationTime;

                                double onDuty = durationTime - usableOffTime;

                                nEvent.setOnDuty(onDuty);
                                nEvent.setOnAcum(onDuty);
                                nEvent.setOffAcum(usableOffTime);
                                nEvent.setOffDuty(usableOffTime);

                                // The off run stays consecutive only when none of the PS time
                                // remained on duty.
                                if (onDuty == 0) {
                                    nEvent.setOffAcumUSA(beforeEvent.getOffAcumUSA() + usableOffTime);
                                } else {
                                    nEvent.setOffAcumUSA(0);
                                }

                                driverAcum = adjustCycle(driver);

                                // Only the on-duty remainder is added to the cycle and shift
                                // totals.
                                driverAcum.setOnCycleAcum(onDuty + driverAcum.getOnCycleAcum());

                                driverAcum.setOnShiftAcum(onDuty + driverAcum.getOnShiftAcum());

                            } else {

                                // The status before PS was not SB, so the whole interval is on
                                // duty, as in the ON branch.
                                double onDuty24hour = GetOnDuty24HBetweenStatus(beforeEvent.getTimestamp(), nEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                                UpdateAcum(nEvent, beforeEvent.getOnAcum() + durationTime, beforeEvent.getdAcum(), 0, 0, durationTime, onDuty24hour);

                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);

                                driverAcum = adjustCycle(driver);

                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                            }

                        } else {

                            // The status before PS lasted under 8 hours, so the whole PS interval
                            // is on duty.
                            double onDuty24hour = GetOnDuty24HBetweenStatus(beforeEvent.getTimestamp(), nEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                            UpdateAcum(nEvent, beforeEvent.getOnAcum() + durationTime, beforeEvent.getdAcum(), 0, 0, durationTime, onDuty24hour);

                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);

                            driverAcum = adjustCycle(driver);

                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                        }

                        // Enough consecutive off hours trigger a cycle reset, which takes the
                        // place of the shift reset; otherwise ShiftReset decides.
                        if (nEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {

                            CycleReset(driver, nEvent, beforeEvent);

                            UpdateAcum(nEvent, 0, 0, 2, durationTime, 0, 0);

                            break;
                        }

                        ShiftReset(nEvent, beforeEvent, driver);

                        break;
                    }
                    // Off-type interval: extends the consecutive off hours carried from
                    // beforeEvent.
                    case "OFF":
                    case "PU":
                    case "ON-WT": {

                        nEvent.setOffAcumUSA(beforeEvent.getOffAcumUSA() + durationTime);

                        // Cycle reset is tested first; when it applies, everything is zeroed and
                        // nEvent is rewritten with reset type 2 and this interval as its off
                        // hours.
                        if (nEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {

                            CycleReset(driver, nEvent, beforeEvent);

                            UpdateAcum(nEvent, 0, 0, 2, durationTime, 0, 0);

                            break;
                        }

                        driverAcum = adjustCycle(driver);

                        nEvent.setOffAcum(durationTime);
                        nEvent.setOffDuty(durationTime);

                        ShiftReset(nEvent, beforeEvent, driver);

                        // Reset type 1 means ShiftReset already started a new shift at nEvent, so
                        // the running totals are not carried over.
                        if (nEvent.getResetType() != 1) {

                            double onAcum, drvAcum;
                            onAcum = beforeEvent.getOnAcum();
                            drvAcum = beforeEvent.getdAcum();

                            // Only OFF time is added to the running on-duty total and the shift
                            // total, so it counts against the on-duty shift limit; PU and ON-WT
                            // are not added.
                            if ("OFF".equals(dutyStatusBeforeEvent)) {

                                onAcum += durationTime;
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                            }

                            //////////// Split Event Checker ///////////

                            if (nEvent.getOffAcumUSA() >= 2) {

                                // At least 2 consecutive off hours can pair with an earlier SB
                                // period as a split, so the off split is recorded at nEvent.
                                driverAcum.setOffSplit(1);
                                driverAcum.setOffSplitTimestamp(nEvent.getTimestamp());

                                Event evStart = EventBL.GetEvent(nEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                                long shiftStartTimestamp;

                                // The search window starts earlier than the shift start by the off
                                // hours recorded on the event at the shift start, so an off run
                                // leading into the shift is included.
                                if (evStart != null)
                                    shiftStartTimestamp = driverAcum.getShiftStartTimestamp() - (long) (evStart.getOffAcumUSA() * 3600.0);
                                else
                                    shiftStartTimestamp = driverAcum.getShiftStartTimestamp();

                                long dateTimestamp = nEvent.getTimestamp();
                                // The window ends where the current off run began: 3 off hours
                                // ending at nEvent end it 10800 s before nEvent.
                                long endShiftEventTimestamp = dateTimestamp - (long) (3600.0 * nEvent.getOffAcumUSA());

                                List<Event> listEvents = EventBL.GetEventsByTimestamps(nEvent.getHosDriverId(), shiftStartTimestamp, endShiftEventTimestamp);

                                // A non-null result is the SB event in the window that pairs with
                                // this off run; null means no split.
                                Event sbEvent = SplitManagerBL.checkSBEventForSplit(nEvent.getOffAcumUSA(), listEvents);

                                if (sbEvent != null) {

                                    // Applied only when this event first brings the run to 2 off
                                    // hours; if beforeEvent already had 2 or more, the split was
                                    // handled at an earlier event.
                                    if (beforeEvent.getOffAcumUSA() < 2) {

                                        // The shift restarts at the SB event, so the hours
                                        // accumulated up to it (its onAcum and dAcum) plus the off
                                        // hours carried before this interval leave the totals.
                                        if (sbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {

                                            onAcum -= sbEvent.getOnAcum() + beforeEvent.getOffAcumUSA();
                                            drvAcum -= sbEvent.getdAcum();

                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - (sbEvent.getOnAcum() + beforeEvent.getOffAcumUSA()));
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent.getdAcum());

                                        } else {

                                            // SB at or before the shift start: only the off hours
                                            // carried before this interval are removed.
                                            onAcum -= beforeEvent.getOffAcumUSA();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - beforeEvent.getOffAcumUSA());
                                        }

                                        driverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);

                                        // Limit violations made obsolete by the shorter shift are
                                        // withdrawn and, if totals still exceed a limit,
                                        // re-evaluated from endShiftEventTimestamp.
                                        resetViolations(nEvent, mViolations, driver, endShiftEventTimestamp);
                                    }

                                    // The OFF interval added above is taken back out when a split
                                    // SB was found.
                                    if ("OFF".equals(dutyStatusBeforeEvent)) {

                                        onAcum -= durationTime;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - durationTime);
                                    }
                                }

                                //////////// Split Event Checker ///////////
                            }

                            // By position, durationTime lands in offAcum and offDuty, with on-duty
                            // and 24-hour values 0.
                            UpdateAcum(nEvent, onAcum, drvAcum, 0, durationTime, 0, 0);
                        }

                        break;
                    }
                    case "SB": {

                        // An SB of 8 or more hours directly after PS: beforeEvent, the SB event,
                        // holds the PS interval's on-duty hours, and up to 2 of them are
                        // reclassified as off, so 3 hours gives 2 off and 1 on.
                        if (durationTime >= 8) {

                            Event anteriorDuty = EventBL.GetBefore(driver.getHosDriverId(), beforeEvent.getTimestamp());

                            if (EventBL.GetNewDutyStatus(anteriorDuty).equals("PS") && beforeEvent.getOnDuty() > 0) {

                                double offDuty = beforeEvent.getOnDuty() > 2 ? 2 : beforeEvent.getOnDuty();

                                double onDuty = beforeEvent.getOnDuty() - offDuty;

                                beforeEvent.setOnDuty(onDuty);
                                beforeEvent.setOnAcum(0);
                                beforeEvent.setRightOffDuty(offDuty);

                                // If all of PS became off duty, the off run continues from before
                                // PS: anteriorDuty's off hours plus beforeEvent's durationTime,
                                // which is the PS length.
                                if (onDuty == 0) {
                                    beforeEvent.setOffAcumUSA(anteriorDuty.getOffAcumUSA() + beforeEvent.getDurationTime());
                                } else {
                                    beforeEvent.setOffAcumUSA(offDuty);
                                }

                                EventBL.UpdateEvent(beforeEvent);

                                EventBL.AddEventToTransfer(beforeEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                                // The reclassified hours leave the cycle total unless that would
                                // take it below zero.
                                if (offDuty <= driverAcum.getOnCycleAcum()) {

                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offDuty);
                                }
                            }
                        }

                        // SB extends the consecutive off run and is recorded as this event's off
                        // time.
                        nEvent.setOffAcumUSA(beforeEvent.getOffAcumUSA() + durationTime);
                        nEvent.setOffAcum(durationTime);
                        nEvent.setOffDuty(durationTime);

                        if (nEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {

                            CycleReset(driver, nEvent, beforeEvent);

                            UpdateAcum(nEvent, 0, 0, 2, durationTime, 0, 0);

                            break;
                        }

                        driverAcum = adjustCycle(driver);

                        ShiftReset(nEvent, beforeEvent, driver);

                        // No shift reset happened, so split sleeper handling and the remaining
                        // totals are handled in normalSB.
                        if (nEvent.getResetType() != 1) {

                            normalSB(nEvent, beforeEvent, durationTime, nEvent.getOffAcumUSA(), driver, mViolations);
                        }

                        break;
                    }
                    default:
                        break;
                }

                // After any branch: update the break point and the adverse extension, and for a
                // new driving status check limits already reached.
                setLast30BreakTimestamp(nEvent, beforeEvent);

                setAdverseConditions(nEvent, beforeEvent, driver);

                if (dutyStatusNewEvent.equals("D")) {

                    CheckViolationsForNewStatusDriving(nEvent, beforeEvent, driver, mViolations);
                }

            }

            // The driver is saved for adverse flag changes, then the event, so its stored id is
            // set before its transfer is queued.
            DriverBL.UpdateDriver(driver);

            nEvent.setHosHeaderId(EventBL.AddEvent(nEvent));

            EventBL.AddEventToTransfer(nEvent, addEventMotive, eventInformation);

//            Remove twice violations
            mViolations = ViolationBL.RemoveTwiceViolations(mViolations);

            // Each violation takes its local id from storage before being queued for transfer.
            for (Violation violation : mViolations) {

                violation.setLocalViolationId(ViolationBL.AddViolation(violation));

                ViolationBL.AddViolationToTransfer(violation);
            }

            // Final save of the accumulators; several helpers already saved intermediate states.
            DriverAcumBL.UpdateDriverAcum(driverAcum);

        }catch (Exception e){

            Utils.CreateLogFile(TAG + ".UpdateValuesForNewDutyStatusChange: " + e.getMessage());
        }

        // After a caught exception, driverAcum is returned in whatever state it reached.
        return driverAcum;
    }

    /**
     * Adds the on-duty shift violation when shift start plus the offset lies strictly inside the
     * just-ended driving; the offset grows by the SB split duration when sb8H is 1. The last
     * parameter is an offset in seconds, so shift start T with a 14 h limit gives T+50400, or
     * T+86400 with a 10-hour split. Returns update, set to true when a violation is added.
     */
    private static boolean addViolationShiftOnDuty(Event nEvent, Event beforeEvent, List<Violation> mViolations, long currentTimestamp, boolean update, int maxHoursViolationCode, int maxDrvHoursAmount, double shiftStartTimestamp) {
        if(driverAcum.getSb8H()==1){

            shiftStartTimestamp += driverAcum.getSbSplitDuration()*3600.0;
        }

        if(driverAcum.getShiftStartTimestamp() + shiftStartTimestamp > beforeEvent.getTimestamp() && driverAcum.getShiftStartTimestamp() + shiftStartTimestamp < nEvent.getTimestamp()) {

            // hoursAdjust is in seconds; subtracting it from nEvent's time gives exactly shift
            // start plus offset.
            double hoursAdjust = (nEvent.getTimestamp()-driverAcum.getShiftStartTimestamp()-shiftStartTimestamp);

            long vioDrvOnTimestamp = (long) (nEvent.getTimestamp() - hoursAdjust);

            if(vioDrvOnTimestamp <= currentTimestamp) {

                Violation violation = new Violation(nEvent.getHosDriverId(), beforeEvent.getTimestamp(), vioDrvOnTimestamp, maxHoursViolationCode, maxDrvHoursAmount + "-Hours Limit");
                driverAcum.setVioOnShift(1);
                mViolations.add(violation);
                update = true;
            }
        }
        return update;
    }

    /**
     * Moves the cycle start forward to the rule-set boundary when that is later, never backward.
     * It recomputes onCycleAcum as on-duty hours from the cycle start over all later stored
     * events, and saves. Exceptions are swallowed and the shared field is returned as it stands.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try{

            if(driverAcum !=null && driver!=null) {

                long timestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                if (timestamp > driverAcum.getCycleStartTimestamp()) {

                    driverAcum.setCycleStartTimestamp(timestamp);

                } else {

                    timestamp = driverAcum.getCycleStartTimestamp();
                }

                double onDutyCycle = getOnDutyCycle(driver.getHosDriverId(), timestamp, 0);

                driverAcum.setOnCycleAcum(onDutyCycle);

                DriverAcumBL.UpdateDriverAcum(driverAcum);

            }
        }catch (Exception ignored){
        }
        return driverAcum;
    }

    /**
     * Public variant for a caller-held accumulator: only when the cycle start must move forward
     * are cycle hours recomputed and saved; otherwise nothing is written. The shared field is not
     * used.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {

        if(driverAcum!=null && driver!=null) {

            try {

                long timestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

                if (timestamp > driverAcum.getCycleStartTimestamp()) {

                    double onDutyCycle = EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), timestamp, 0);
                    driverAcum.setOnCycleAcum(onDutyCycle);
                    driverAcum.setCycleStartTimestamp(timestamp);

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }

            } catch (Exception ignored) {
            }
        }
    }

    private static boolean existVioBreak(Event nEvent) {

        try {

            if (driverAcum.getVioBreak() == 0 && (nEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0 > 8) {

                Event last30event = EventBL.GetEvent(nEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());

                if (last30event != null) {

                    double breakDuration = nEvent.getdAcum() - last30event.getdAcum();

                    if (breakDuration > 8) {

                        return true;
                    }
                }

            }

        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Sums hours in ON, D or YM from stored events between startTimestamp and endTimestamp (0
     * means no upper bound). Each interval belongs to the status that began it, is counted when
     * the next event closes it, and is clipped at startTimestamp. Returns 0 for startTimestamp 0
     * or less, an empty range or an exception. Example: ON from before start, D 2 h after start,
     * OFF 3 h after start gives 2 + 1 = 3 hours.
     */
    public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {

        double onDutyCycle = 0;

        if ((startTimestamp > 0) && (endTimestamp == 0 || startTimestamp < endTimestamp)) {

            try {

                List<Event> listEvents = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);

                long startDate, endDate;

                Event tempEvent = null;

                for (Event event : listEvents) {

                    // Events at or before startTimestamp add nothing but still become tempEvent,
                    // so the next interval is measured from them.
                    if (event.getTimestamp() > startTimestamp) {

                        // The status in force at the first counted event is looked up once; with
                        // none found it is taken as OFF.
                        if (tempEvent == null) {

                            tempEvent = EventBL.GetBefore(driverId, event.getTimestamp());
                        }

                        if (tempEvent == null) {

                            tempEvent = new Event();
                            tempEvent.setNewDriverStatus("OFF");
                        }

                        String before = EventBL.GetNewDutyStatus(tempEvent);

                        if ("ON".equals(before) || "D".equals(before) || "YM".equals(before)) {

                            if (tempEvent.getTimestamp() >= startTimestamp) {

                                startDate = tempEvent.getTimestamp();
                                endDate = event.getTimestamp();

                                long difference = endDate - startDate;

                                onDutyCycle += difference / 3600.0;

                            } else if (tempEvent.getTimestamp() < startTimestamp) {

                                startDate = startTimestamp;
                                endDate = event.getTimestamp();

                                long difference = endDate - startDate;

                                onDutyCycle += difference / 3600.0;
                            }
                        }
                    }

                    tempEvent = event;
                }

            } catch (Exception ignored) {
            }

        }

        return onDutyCycle;
    }

    /**
     * Handles an SB interval that did not reset the shift. An SB of 7 or more hours can pair with
     * an earlier off period, which moves the shift start and removes that period's hours; sb8H
     * then extends the on-duty shift check. A shorter SB with at least 2 consecutive off hours is
     * paired with an earlier SB as in the OFF branch.
     */
    private static void normalSB(Event event, Event beforeEvent, double durationTime, double sbAcum, Driver driver, List<Violation> mViolations) {

        Event eventSplit = null;

        double onAcum = beforeEvent.getOnAcum();
        double drvAcum = beforeEvent.getdAcum();

        if (durationTime >= 7) {

            List<Event> listEvents = EventBL.GetEventsByTimestamps(event.getHosDriverId(), driverAcum.getShiftStartTimestamp(), beforeEvent.getTimestamp());

            // The search covers the current shift up to the start of this SB.
            eventSplit = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), durationTime, listEvents);

            // A split found at the current shift start changes nothing; otherwise the shift
            // restarts there and the hours accumulated up to it are removed.
            if (eventSplit != null && eventSplit.getTimestamp() != driverAcum.getShiftStartTimestamp()) {

                driverAcum.setShiftStartTimestamp(eventSplit.getTimestamp());
                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - eventSplit.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eventSplit.getdAcum());

                onAcum -= eventSplit.getOnAcum();
                drvAcum -= eventSplit.getdAcum();

                resetViolations(event, mViolations, driver, beforeEvent.getTimestamp());
            }

            // Recorded even without a pairing period, so addViolationShiftOnDuty extends the
            // on-duty limit by this SB's duration.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(durationTime);
            driverAcum.setSbSplitTimestamp(event.getTimestamp());

        } else if(event.getOffAcumUSA() >= 2){

            driverAcum.setOffSplit(1);
            driverAcum.setOffSplitTimestamp(event.getTimestamp());

            Event evStart = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getShiftStartTimestamp());

            long shiftStartTimestamp;

            if(evStart!=null)
                shiftStartTimestamp = driverAcum.getShiftStartTimestamp() - (long) (evStart.getOffAcumUSA() * 3600.0);
            else
                shiftStartTimestamp = driverAcum.getShiftStartTimestamp();

            long dateTimestamp = event.getTimestamp();
            long endShiftEventTimestamp = dateTimestamp - (long) (3600.0*event.getOffAcumUSA());

            List<Event> listEvents = EventBL.GetEventsByTimestamps(event.getHosDriverId(), shiftStartTimestamp, endShiftEventTimestamp);

            eventSplit = SplitManagerBL.checkSBEventForSplit(event.getOffAcumUSA(), listEvents);

            if(eventSplit!=null){

                // As in the OFF branch, applied only when this interval first brings the off run
                // to 2 hours.
                if (beforeEvent.getOffAcumUSA() < 2) {

                    if (eventSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {

                        double onAcumCropped = eventSplit.getOnAcum() + beforeEvent.getOffAcumUSA();
                        double driveAcumCropped = eventSplit.getdAcum();

                        onAcum -= onAcumCropped;
                        drvAcum -= driveAcumCropped;

                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onAcumCropped);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - driveAcumCropped);

                    }else {

                        double offShiftCropped = beforeEvent.getOffAcumUSA();

                        onAcum -= offShiftCropped;
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - offShiftCropped);
                    }

                    driverAcum.setShiftStartTimestamp(eventSplit.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);

                    resetViolations(event, mViolations, driver, endShiftEventTimestamp);
                }
            }
        }

        // An SB of 7 or more hours never counts as on duty; a shorter one counts unless it formed
        // a split.
        if(eventSplit==null && durationTime < 7) {

            onAcum += durationTime;
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
        }

        UpdateAcum(event, onAcum, drvAcum, 0, durationTime, 0, 0);

    }

    /**
     * Withdraws break, driving and on-duty shift violations made obsolete by a moved shift start.
     * Pending ones in mViolations timed at or after the new start are removed. Stored ones from
     * that start are deleted, each with a deletion transfer queued. If any pending one was removed
     * and totals still exceed a limit, events are re-evaluated from startShiftTimestamp.
     * Exceptions are swallowed.
     */
    private static void resetViolations(Event nEvent, List<Violation> mViolations, Driver driver, long startShiftTimestamp) {
        try{

            List<Integer> vioCodes = new ArrayList<>();
            vioCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            vioCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            vioCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            List<Violation> tempViolations = new ArrayList<>();

            if(mViolations!=null && mViolations.size()!=0) {

                for(int i=0; i<mViolations.size();i++){

                    Violation violation = mViolations.get(i);

                    if(vioCodes.contains(violation.getViolationCode())) {

                        if(violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp())
                            tempViolations.add(mViolations.get(i));
                    }
                }

                mViolations.removeAll(tempViolations);
            }

            List<Violation> violations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());

            if(violations!=null && violations.size()>0){

                for(int i=0; i<violations.size(); i++){

                    Violation violation = violations.get(i);

                    if(vioCodes.contains(violation.getViolationCode())) {

                        Gson gson = new Gson();
                        String data;

                        // Without a hos id the whole violation is sent as JSON; otherwise a
                        // response object carrying only that id.
                        if(violation.getHosViolationId() == 0){
                            data = gson.toJson(violation);
                        }else {
                            ViolationResponse violationResponse = new ViolationResponse();
                            violationResponse.setHosViolationId(violation.getHosViolationId());
                            data = gson.toJson(violationResponse);
                        }

                        Transfer transfer = new Transfer();

                        transfer.setData(data);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());

                        TransferBL.AddTransferToTransfer(transfer);

                        // The local copy is deleted right after its deletion transfer is queued.
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }

            if(tempViolations.size()>0) {

                int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                            EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), nEvent.getAdverseConditions()));

                // Re-evaluation runs only for more than 8 driving hours or on-duty hours above the
                // shift limit.
                if(driverAcum.getDrvShiftAcum() > 8 || onDutyShiftHours < driverAcum.getOnShiftAcum()) {

                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, mViolations, startShiftTimestamp);
                }
            }

        }catch (Exception e){
        }
    }

    /**
     * For USA and Florida rule sets, once a driver flagged for adverse conditions reaches the
     * normal driving limit, computed without the extension, the adverse bit is set on nEvent. It
     * is also set on beforeEvent if missing, which is then saved and resent.
     */
    private static void setAdverseConditions(Event nEvent, Event beforeEvent, Driver driver) {
        if(Utils.isUSA(driver.getRuleSet()) || Utils.isFlorida(driver.getRuleSet())){

            if(driver.getAdverseConditions() == 1) {

                double realDrvShiftAcum = driverAcum.getDrvShiftAcum();

                if (realDrvShiftAcum >= EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false)) {

                    nEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), nEvent.getAdverseConditions()));

                    if(!EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), beforeEvent.getAdverseConditions())) {

                        beforeEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), beforeEvent.getAdverseConditions()));

                        EventBL.UpdateEvent(beforeEvent);

                        EventBL.AddEventToTransfer(beforeEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            }
        }
    }

    /**
     * Keeps lastBreakTimestamp at the latest point where a break of half an hour or more ended,
     * clearing vioBreak when a new break is found; the checks run in order and the first match
     * wins.
     */
    private static void setLast30BreakTimestamp(Event nEvent, Event beforeEvent) {

        if (nEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {

            return;
        }
        else if(beforeEvent.getEventType() == 1 && beforeEvent.getEventCode() == 3) {

            return;
        }
        else if(beforeEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {

            // The break point was the previous event, so it slides forward to nEvent without
            // touching vioBreak.
            driverAcum.setLastBreakTimestamp(nEvent.getTimestamp());
        }
        else if(nEvent.getDurationTime() >= 0.5 ||
                nEvent.getOffAcumUSA() >= 0.5){

            // The status just ended lasted 0.5 hours or more, or 0.5 consecutive off hours have
            // built up, so a new break ends here.
            driverAcum.setLastBreakTimestamp(nEvent.getTimestamp());
            driverAcum.setVioBreak(0);

        }else {

            // Otherwise measure from the driving event EventBL finds within the shift; 30 minutes
            // or more since it also counts as a break.
            Event drvBefore = EventBL.getNextToFirstPreviousDriving(nEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), nEvent.getTimestamp());

            if(drvBefore!=null && ((nEvent.getTimestamp() - drvBefore.getTimestamp())/3600.0) >= 0.5 ){

                driverAcum.setLastBreakTimestamp(nEvent.getTimestamp());
                driverAcum.setVioBreak(0);
            }
        }
    }

}
