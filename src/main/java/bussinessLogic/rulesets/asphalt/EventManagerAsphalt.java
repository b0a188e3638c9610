/*
 * Computes a driver's hours-of-service counters and limit violations each time a duty status event
 * is recorded. UpdateValuesForDutyStatusChange clears the new event's counters and loads or
 * creates the driver's DriverAcum into the static driverAcum field. It then charges the hours
 * since the previous event to on-duty, driving or off-duty totals according to the previous
 * status, applying shift resets, cycle resets and split-rest pairing along the way. Afterwards it
 * updates the break mark, runs the limit checks, and stores the event, the new violations and the
 * accumulator, queuing each for transfer. The private helpers all read and write the shared
 * driverAcum, so it must be set before they run; ActivatePersonalUse swaps it in briefly so it can
 * reuse checkViolations on another accumulator.
 */
package bussinessLogic.rulesets.asphalt;

import android.location.Location;

import bussinessLogic.DriverAcumBL;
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
 * Every member is static, and the three static fields keep their values between calls, so one call
 * can affect the next.
 */
public class EventManagerAsphalt {

    private static final String TAG = EventManagerAsphalt.class.getSimpleName( );
    /**
     * Selects the shift on-duty limit used by the home-base and on-shift checks: 14 hours when
     * true, 12 when false.
     */
    private static boolean underShortHaul = true;
    /**
     * Shift start timestamp in seconds, saved by ShiftReset just before it moves the shift start;
     * checkInHomeBaseViolation skips events before it and measures its first span from it. It
     * stays 0 until a shift reset has run.
     */
    private static long shiftBeforeActual = 0;
    /**
     * Working accumulator for the driver being processed; UpdateValuesForDutyStatusChange loads or
     * creates it, the private helpers change it, and it is saved at the end.
     */
    private static DriverAcum driverAcum;

    /**
     * Decides whether personal use may be activated for the event. It returns false when the
     * driver is null or personal use is 0, and true when no accumulator or event is given.
     * Otherwise, if the event or the one before it is driving, checkViolations runs against
     * driverAcumLcl, and true comes back only if nothing was found. Any violation flags set during
     * the check stay on driverAcumLcl, and an exception returns false.
     */
    public static boolean ActivatePersonalUse( Driver driver,DriverAcum driverAcumLcl, Event event){
        boolean save = false;
        try {
            if ( driver != null && driver.getPersonalUse() !=0 ){
                if ( driverAcumLcl != null && event!= null){

                Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                List<Violation> Violations = new ArrayList<>();

                // The previous event is looked up by the driver's id and the new event's
                // timestamp. When neither side of the span is driving, no check runs and the list
                // stays empty.
                if ( "D".equals(EventBL.GetNewDutyStatus(event)) || "D".equals(EventBL.GetNewDutyStatus(lastEvent))){
                    // checkViolations reads only the shared field, so the caller's accumulator is
                    // put there for the check. It catches its own exceptions, so the saved
                    // accumulator is always restored.
                    DriverAcum savedAcum = driverAcum;
                    driverAcum = driverAcumLcl;
                    checkViolations(event, lastEvent, driver, Violations);
                    driverAcum = savedAcum;
                }

                // Personal use is allowed only when the check raised no violation.
                if ( Violations.size() == 0 ) save=true;
                }else {
                    // With no accumulator or event to check against, personal use is allowed
                    // without a check.
                    save = true;
                }
            } } catch (Exception error) {
                Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + error.getMessage());
            }
            return save;
        }

    /**
     * Restarts both shift and cycle at the event. Shift and cycle totals and the violation flags
     * are zeroed, and the shift, split and break marks are set to the event time. The cycle start
     * comes from GetStartingCycleTimestamp, and the long-haul timestamp is cleared through the
     * last argument 0.
     */
    private static void CycleReset(Driver driver, Event event, Event lastEvent){
        try {
            UpdateDriverAcum(0, 0, event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
                    event.getTimestamp(), event.getTimestamp(),event.getTimestamp(),0);
            // Any reset marker on the previous event is cleared, saved and queued. The caller then
            // gives the current event reset type 2, so the marker moves forward to the newest
            // event.
            if (lastEvent.getResetType() != 0){

                lastEvent.setResetType(0);
                EventBL.UpdateEvent(lastEvent);
                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

            }
        } catch (Exception error){
            Utils.CreateLogFile(TAG + ".CycleReset: " + error.getMessage());
        }
    }

    /**
     * Takes the time of day of statusTimeStamp and puts it on the calendar day of the start and
     * then of the end. It returns the first of these candidates that lies strictly between start
     * and end, in seconds, or 0 when neither does.
     */
    public static long GetStartDayInsideStatus( long statusTimeStamp, long startDayTimeStamp, long endDayTimeStamp ) {
        long date = 0;
        try {
            // Timestamps are in seconds, hence the factor 1000 for Date. Calendar.getInstance uses
            // the default time zone, so the hour of day follows the device zone.
            Date distributionDate = new Date(statusTimeStamp * 1000);
            Calendar distributionCal = Calendar.getInstance();
            distributionCal.setTime(distributionDate);

            Date location_date = new Date(startDayTimeStamp * 1000);
            Calendar location_cal = Calendar.getInstance();
            location_cal.setTime(location_date);
            location_cal.set(Calendar.HOUR_OF_DAY, distributionCal.get(Calendar.HOUR_OF_DAY ));
            location_cal.set(Calendar.MINUTE, distributionCal.get(Calendar.MINUTE ));
            location_cal.set(Calendar.SECOND, distributionCal.get(Calendar.SECOND ));

            Date end_date = new Date(endDayTimeStamp * 1000);
            Calendar end_cal = Calendar.getInstance();
            end_cal.setTime(end_date);
            end_cal.set(Calendar.HOUR_OF_DAY, distributionCal.get(Calendar.HOUR_OF_DAY ));
            end_cal.set(Calendar.MINUTE, distributionCal.get(Calendar.MINUTE ));
            end_cal.set(Calendar.SECOND, distributionCal.get(Calendar.SECOND ));


            // The start-day candidate wins when both qualify. Example: start at 22:00 on day one,
            // end at 06:00 on day two, status at 03:00. The candidate 03:00 on day one is before
            // the start, so 03:00 on day two is returned.
            if ( location_date.before(location_cal.getTime()) && end_date.after(location_cal.getTime())){
                date = location_cal.getTimeInMillis()/1000;
            } else if ( location_date.before(end_cal.getTime()) && end_date.after(end_cal.getTime()) ){
                date = end_cal.getTimeInMillis()/1000;
            }
        } catch ( Exception error ){
            Utils.CreateLogFile(TAG + ".GetStartDayInsideStatus: " + error.getMessage());
        }
        return date;
    }

    /**
     * Restarts the shift when the continuous off total is long enough, keeping the cycle running.
     */
    private static void ShiftReset(Event event, Event lastEvent) {
        try {
            // Only a continuous off total of at least 10 hours starts a new shift; shorter rests
            // leave the shift running.
            if (event.getOffAcumUSA() >= 10) {

                // Reset type 1 on the previous event is cleared, saved and queued, so within a run
                // of long rest events only the newest one carries it.
                if (lastEvent.getResetType() == 1) {
                    lastEvent.setResetType(0);
                    EventBL.UpdateEvent(lastEvent);
                    EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                long offDutyTimestamp = event.getTimestamp();
                double onShiftAcum = 0;

                // When the event holds both an off part and an on part, the on part is taken as
                // following the rest. The shift therefore starts that many hours before the event,
                // beginning with that on time. Example: onDuty 0.5 moves the start 1800 seconds
                // back and sets the shift on total to 0.5.
                if (event.getOffDuty() > 0 && event.getOnDuty() > 0) {
                    offDutyTimestamp = (long) (offDutyTimestamp - (event.getOnDuty() * 3600));
                    onShiftAcum = event.getOnDuty();
                }

                // The old shift start is kept for checkInHomeBaseViolation before UpdateDriverAcum
                // overwrites it. The cycle total, cycle start and long-haul timestamp carry over
                // unchanged.
                shiftBeforeActual = driverAcum.getShiftStartTimestamp();
                UpdateDriverAcum(onShiftAcum, driverAcum.getOnCycleAcum(), offDutyTimestamp,
                        driverAcum.getCycleStartTimestamp(), offDutyTimestamp, offDutyTimestamp, offDutyTimestamp, driverAcum.getLongHaulTimestamp());
                // Reset type 1 tells the caller the shift has restarted, so the caller skips
                // adding this span to the shift counters.
                event.setResetType(1);
            }
        } catch (Exception error) {
            Utils.CreateLogFile(TAG + ".DailyClean: " + error.getMessage());
        }

    }

    /**
     * Writes computed counters onto the event. rightOffDuty goes into both OffAcum and OffDuty,
     * while RightOffDuty is left alone. Callers pass running totals for on and drive time, but
     * only the span's own hours for off and on duty.
     */
    private static void UpdateAcum(Event event, double onAcum, double driveAcum, int resetType, double rightOffDuty, double onDuty) {
        try {
            event.setOnAcum(onAcum);
            event.setdAcum(driveAcum);
            event.setResetType(resetType);
            event.setOffAcum(rightOffDuty);
            event.setOffDuty(rightOffDuty);
            event.setOnDuty(onDuty);
        } catch (Exception error) {
            Utils.CreateLogFile(TAG + ".UpdateAcum: " + error.getMessage());
        }
    }

    /**
     * Rewrites the shared accumulator for a fresh shift. The drive total, the drive, on-shift,
     * on-cycle and break violation flags, and the sleeper-split and off-split state are zeroed,
     * and the given totals and timestamps are set. vioHomeBase is not touched. If driverAcum is
     * null, the call fails inside the try and is only logged.
     */
    private static void UpdateDriverAcum(double onAcum, double onCycle, long startTimeStamp, long cycleStartTimestamp,
                                         long sb8hTimestamp, long offSpiltTimestamp, long breakTimestamp, long longHaulTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onAcum);
            driverAcum.setOnCycleAcum(onCycle);
            driverAcum.setShiftStartTimestamp(startTimeStamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sb8hTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSpiltTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(breakTimestamp);
            driverAcum.setLongHaulTimestamp(longHaulTimestamp);
        } catch (Exception error) {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + error.getMessage());
        }
    }

    /**
     * transferMotive and eventInformation go only into the event's transfer entry. Violations
     * found here are added to the given list, and the returned accumulator is the same object left
     * in driverAcum.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event event, Event lastEvent, Driver driver, List<Violation> violations, int transferMotive,  EventInformation eventInformation) {

        try {
            // A null list is replaced by a local one, so violations are still saved but the caller
            // does not see them.
            if (violations == null)
                violations = new ArrayList<>();
            // Counters on the event are cleared first, so every value below is built from the
            // previous event rather than from what the object already held.
            resetAccums(event);

            driverAcum = DriverAcumBL.GetDriverAcum(event.getHosDriverId());

            // Without a given previous event, the last active duty status change is looked up. If
            // there is none, this event is treated as the driver's first.
            if ( lastEvent == null )
                lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(event.getHosDriverId());

            // A missing accumulator is created at zero, with its timestamps at the event time and
            // its cycle start from GetStartingCycleTimestamp, and is stored at once.
            if ( driverAcum == null ){
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, event.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()), 0, 0, 0, 0,
                        0, event.getTimestamp(), 0, event.getTimestamp(), 0,
                        event.getTimestamp(), 0, event.getTimestamp(),
                        0, 0, 0, 0, 0,
                        0, 0, event.getTimestamp(),
                        event.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else {
                // An existing accumulator with no previous event starts over from this event,
                // keeping only its long-haul timestamp.
                if ( lastEvent == null ){
                    UpdateDriverAcum(0, 0, event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
                            event.getTimestamp(), event.getTimestamp(), event.getTimestamp(), driverAcum.getLongHaulTimestamp());
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }

            // Counters are computed only when there is a span to measure; a first event is simply
            // stored.
            if (lastEvent != null) {

                String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currentStatus = EventBL.GetNewDutyStatus(event);
                // Hours between the two events, kept as the event's duration; 5400 seconds gives
                // 1.5. The event must be later than the previous one, or the span comes out
                // negative.
                double elapsedTime = ((double) (event.getTimestamp() - lastEvent.getTimestamp()) / 3600L);
                event.setDurationTime(elapsedTime);
                // The span belongs to the previous status, so that status picks the branch. A
                // status not listed here charges nothing.
                switch (lastStatus) {
                    case "YM":
                    case "ON":
                    case "D":
                        // A driving span adds to both the on and drive totals. adjustCycle
                        // rebuilds the cycle total from stored events, and the span is added
                        // afterwards because the current event is stored only at the end of this
                        // method, so getOnDutyCycle cannot count it yet.
                        if (lastStatus.equals("D")) {
                            UpdateAcum(event, lastEvent.getOnAcum()+elapsedTime, lastEvent.getdAcum()+elapsedTime, 0, 0, elapsedTime);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum()+elapsedTime);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum()+elapsedTime);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum()+elapsedTime);

                            // Limits are checked right after a driving span, while lastEvent still
                            // marks its start. The check may run again below when the new status
                            // is driving; the violation flags and RemoveTwiceViolations keep
                            // duplicates out.
                            checkViolations(event, lastEvent, driver, violations);

                        } else {
                            // Other on-duty statuses add to the on totals only, leaving the drive
                            // total as it was.
                            UpdateAcum(event, lastEvent.getOnAcum()+elapsedTime, lastEvent.getdAcum(), 0, 0, elapsedTime);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum()+elapsedTime);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum()+elapsedTime);
                        }
                        checkInHomeBaseViolation(driver, event, violations);
                        break;
                    case "PS": {

                        // lastEvent's duration is the span that ended at it, so this asks whether
                        // the PS span follows a sleeper berth span of at least 8 hours.
                        Event beforeEvent = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                        if (EventBL.GetNewDutyStatus(beforeEvent).equals("SB") && lastEvent.getDurationTime() >= 8) {
                            // Up to 2 hours of this status count as off-duty after a sleeper berth period
                            double maxSBTime;

                            // maxSBTime is the smaller of the span and what remains of the 2-hour
                            // allowance after beforeEvent's RightOffDuty. Example: RightOffDuty
                            // 0.5 with a 3-hour span gives 1.5 off and 1.5 on; a 1-hour span gives
                            // 1 off and 0 on.
                            if (2 - beforeEvent.getRightOffDuty() > elapsedTime){
                               maxSBTime = elapsedTime;

                            } else {
                                maxSBTime = 2 - beforeEvent.getRightOffDuty();
                            }

                            double onDuty = elapsedTime - maxSBTime;

                            // Only a span fully absorbed as off time extends the continuous off
                            // total; any on remainder breaks it.
                            if ( onDuty == 0 ){
                                event.setOffAcumUSA( lastEvent.getOffAcumUSA()+maxSBTime);
                            } else {
                                event.setOffAcumUSA(0);
                            }

                            // The on total restarts from the remainder instead of adding to
                            // lastEvent's total, and the drive total is 0.
                            UpdateAcum(event, onDuty, 0, 0, maxSBTime, onDuty);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum()+onDuty);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum()+onDuty);

                        } else {

                            // Otherwise the span counts as ordinary on-duty time.
                            UpdateAcum(event, lastEvent.getOnAcum() + elapsedTime, lastEvent.getdAcum(), 0, 0, elapsedTime);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum()+elapsedTime);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum()+elapsedTime);
                        }

                        // A continuous off total reaching the rule set's cycle reset hours
                        // restarts the cycle and marks this event with reset type 2. Otherwise
                        // ShiftReset decides whether the shift restarts.
                        if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, event, lastEvent);
                            UpdateAcum(event, 0, 0, 2, elapsedTime, 0);
                        } else {
                            ShiftReset(event, lastEvent);
                        }
                        break;
                    }
                    case "OFF":
                    case "PU":
                    case "ON-WT":

                        // Off-type spans extend the continuous off total carried from the previous
                        // event.
                        event.setOffAcumUSA(lastEvent.getOffAcumUSA() + elapsedTime);

                        // After a cycle reset, the event keeps only its own span as off time, with
                        // zero on and drive totals and reset type 2.
                        if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, event, lastEvent);
                            UpdateAcum(event, 0, 0, 2, elapsedTime, 0);
                        } else {
                            driverAcum = adjustCycle(driver);
                            event.setOffAcum(elapsedTime);
                            event.setOffDuty(elapsedTime);
                            // ShiftReset sets reset type 1 once the off total reaches 10 hours.
                            // Only when it does not are the shift counters carried forward.
                            ShiftReset(event, lastEvent);
                            if (event.getResetType() != 1) {

                                double onAcum = lastEvent.getOnAcum();
                                double driveAcum = lastEvent.getdAcum();

                                // The shift on total measures elapsed shift time, so OFF and ON-WT
                                // spans also advance it, while PU spans do not.
                                if (!"PU".equals(lastStatus)) {
                                    onAcum = onAcum + elapsedTime;
                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum()+elapsedTime);
                                }

                                // Two or more continuous off hours make this rest a possible split
                                // period, so it is recorded and a pairing rest is searched for.
                                if (event.getOffAcumUSA() >= 2) {

                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(event.getTimestamp());


                                    Event pevent;

                                    long shiftStartTimestamp;
                                    // The search window starts before the current shift start by
                                    // the off total of the event stored at that timestamp, if
                                    // there is one. Example: an off total of 8 there moves the
                                    // window back 28800 seconds.
                                    pevent = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                                    if ( pevent != null ){
                                        shiftStartTimestamp = driverAcum.getShiftStartTimestamp() -
                                                ((long) (pevent.getOffAcumUSA() * 3600));
                                    }else {
                                        shiftStartTimestamp = driverAcum.getShiftStartTimestamp() ;
                                    }

                                    // The window ends where the current rest began; an off total
                                    // of 2.5 puts that point 9000 seconds before the event.
                                    long shiftEndTimestamp = event.getTimestamp() - ((long) (event.getOffAcumUSA() * 3600));

                                    List<Event> eventList = EventBL.GetEventsByTimestamps(event.getHosDriverId(), shiftStartTimestamp, shiftEndTimestamp);
                                    Event checkEvent = SplitManagerBL.checkSBEventForSplit(event.getOffAcumUSA(), eventList);
                                    if (checkEvent != null) {
                                        // A previous off total below 2 means this event is the one
                                        // crossing the 2-hour mark, so the split is applied only
                                        // once per rest.
                                        if (lastEvent.getOffAcumUSA() < 2) {

                                            // A pairing event after the shift start means its on
                                            // and drive totals belong to the part of the shift
                                            // before the pair. They are subtracted along with the
                                            // off hours before lastEvent; otherwise only those off
                                            // hours are removed. Either way the shift then
                                            // restarts at the pairing event, the sleeper state is
                                            // cleared, and violations of the old window are
                                            // withdrawn.
                                            if (checkEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {

                                                double splitOnAcum = checkEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                                onAcum = onAcum - splitOnAcum;
                                                driveAcum = driveAcum - checkEvent.getdAcum();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - splitOnAcum);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - checkEvent.getdAcum());
                                            } else {
                                                onAcum = onAcum - lastEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - lastEvent.getOffAcumUSA());
                                            }

                                            driverAcum.setShiftStartTimestamp(checkEvent.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            resetViolations(event, violations, driver, shiftEndTimestamp);
                                        }
                                        // For an OFF span, the hours added above are taken back,
                                        // so the rest is not charged to the shift once a pair
                                        // exists. This applies even when the 2-hour mark was
                                        // crossed earlier.
                                        if ("OFF".equals(lastStatus)) {
                                            onAcum = onAcum - elapsedTime;
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - elapsedTime);
                                        }
                                    }
                                }

                                // The event stores its own span as off time and zero on time for
                                // this span.
                                UpdateAcum(event, onAcum, driveAcum, 0, elapsedTime, 0);
                                checkInHomeBaseViolation(driver, event, violations);
                            }
                        }

                        break;
                    case "SB": {
                        // After at least 8 sleeper hours, a PS span just before them can be partly
                        // turned into off time. lastEvent's onDuty holds that PS span, because
                        // each event stores the span that ended at it.
                        if ( elapsedTime >= 8 ){
                            Event prevEvent = EventBL.GetBefore( driver.getHosDriverId(), lastEvent.getTimestamp());
                            if ( EventBL.GetNewDutyStatus(prevEvent).equals("PS") && lastEvent.getOnDuty() > 0 ){

                                double newOffDuty;

                                // At most 2 hours move to off time. Example: onDuty 3 gives 2 off
                                // and 1 on, with an off total of 2. onDuty 1.5 gives 1.5 off and 0
                                // on, so the off total continues from prevEvent plus lastEvent's
                                // duration.
                                if (lastEvent.getOnDuty() > 2){
                                    newOffDuty = 2;
                                }else{
                                    newOffDuty = lastEvent.getOnDuty();
                                }

                                double newOnDuty = lastEvent.getOnDuty() - newOffDuty;

                                lastEvent.setOnDuty(newOnDuty);
                                lastEvent.setOnAcum(0);
                                lastEvent.setRightOffDuty(newOffDuty);

                                if ( newOnDuty == 0 ){
                                    lastEvent.setOffAcumUSA( prevEvent.getOffAcumUSA()+ lastEvent.getDurationTime() );
                                } else {
                                    lastEvent.setOffAcumUSA(newOffDuty);
                                }

                                // The rewritten previous event is saved and queued again for
                                // transfer.
                                EventBL.UpdateEvent(lastEvent);
                                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                                // The cycle total drops by the moved hours only when it holds at
                                // least that many, so it cannot go negative.
                                if ( newOffDuty <= driverAcum.getOnCycleAcum())
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum()- newOffDuty );
                            }
                        }

                        // The sleeper span extends the continuous off total and counts as the
                        // event's own off time.
                        event.setOffAcumUSA(lastEvent.getOffAcumUSA() + elapsedTime);
                        event.setOffAcum(elapsedTime);
                        event.setOffDuty(elapsedTime);

                        // The same cycle reset rule applies as for off-type spans.
                        if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, event, lastEvent);
                            UpdateAcum(event, 0, 0, 2, elapsedTime, 0);
                        } else {
                            driverAcum = adjustCycle(driver);
                            ShiftReset(event, lastEvent);
                            if (event.getResetType() != 1) {

                                double onAcum = lastEvent.getOnAcum();
                                double driveAcum = lastEvent.getdAcum();

                                Event checkEvent = null;
                                // A sleeper span of 7 hours or more is a possible long split
                                // period. The pairing search covers events from the shift start to
                                // the span's start.
                                if (elapsedTime >= 7) {

                                    List<Event> eventList = EventBL.GetEventsByTimestamps(event.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastEvent.getTimestamp());

                                    checkEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), elapsedTime, eventList);

                                    // A pairing event other than the current shift start moves the
                                    // shift start to it and removes its on and drive totals from
                                    // the shift. The old shift's violations are then withdrawn.
                                    if (checkEvent != null && checkEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                        driverAcum.setShiftStartTimestamp(checkEvent.getTimestamp());
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - checkEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - checkEvent.getdAcum());
                                        onAcum = onAcum - checkEvent.getOnAcum();
                                        driveAcum = driveAcum - checkEvent.getdAcum();
                                        resetViolations(event, violations, driver, lastEvent.getTimestamp());
                                    }

                                    // The long sleeper period is recorded whether or not a pair
                                    // was found.
                                    driverAcum.setSb8H(1);
                                    driverAcum.setSbSplitDuration(elapsedTime);
                                    driverAcum.setSbSplitTimestamp(event.getTimestamp());
                                } else if (event.getOffAcumUSA() >= 2) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(event.getTimestamp());

                                    Event pevent;
                                    long offShiftStartTimestamp;
                                    pevent = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                                    if ( pevent != null ){
                                        offShiftStartTimestamp = driverAcum.getShiftStartTimestamp() -
                                                ((long) (pevent.getOffAcumUSA() * 3600));
                                    }else {
                                        offShiftStartTimestamp = driverAcum.getShiftStartTimestamp();
                                    }

                                    long offShiftEndTimestamp = event.getTimestamp() - ((long) (event.getOffAcumUSA() * 3600));

                                    List<Event> eventList = EventBL.GetEventsByTimestamps(event.getHosDriverId(), offShiftStartTimestamp, offShiftEndTimestamp);
                                    checkEvent = SplitManagerBL.checkSBEventForSplit(event.getOffAcumUSA(), eventList);
                                    if (checkEvent != null && lastEvent.getOffAcumUSA() < 2) {

                                        if (checkEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {

                                            double splitOnAcum = checkEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                            onAcum = onAcum - splitOnAcum;
                                            driveAcum = driveAcum - checkEvent.getdAcum();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - splitOnAcum);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - checkEvent.getdAcum());
                                        } else {
                                            onAcum = onAcum - lastEvent.getOffAcumUSA();
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - lastEvent.getOffAcumUSA());
                                        }

                                        driverAcum.setShiftStartTimestamp(checkEvent.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);
                                        resetViolations(event, violations, driver, offShiftEndTimestamp);
                                    }
                                }

                                // A sleeper span counts toward shift time only when it is under 7
                                // hours and no pair was found. A pair found when the previous off
                                // total was already 2 or more still blocks the addition.
                                if (checkEvent == null && elapsedTime < 7) {
                                    onAcum = onAcum + elapsedTime;
                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + elapsedTime);
                                }

                                UpdateAcum(event, onAcum, driveAcum, 0, elapsedTime, 0);
                                checkInHomeBaseViolation(driver, event, violations);
                            }
                        }

                        break;
                    }
                }
                // The break mark is updated after all branches, so it sees the event's final off
                // total and duration.
                setLast30BreakTimestamp(event, lastEvent);
                // A new driving status is checked against limits that were already reached before
                // driving started.
                if ( currentStatus.equals("D"))
                    checkViolations(event, lastEvent, driver, violations);
            }

            // The event is stored only now, once every counter is set, and the returned id becomes
            // its header id before it is queued.
            event.setHosHeaderId(EventBL.AddEvent(event));
            EventBL.AddEventToTransfer(event, transferMotive, eventInformation);

            // Duplicates are dropped before each violation gets a local id and is queued for
            // transfer.
            violations = ViolationBL.RemoveTwiceViolations(violations);
            for (Violation violation : violations) {
                int localViolationId = ViolationBL.AddViolation(violation);
                    violation.setLocalViolationId(localViolationId);
                    ViolationBL.AddViolationToTransfer(violation);
            }

            // The accumulator is saved last, so it holds every change made above.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (
        Exception error) {
            // Any failure is only logged, and the steps after it, including storing the event, are
            // skipped.
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + error.getMessage());
        }

        // Returns the shared accumulator object itself, not a copy made here.
        return driverAcum;
    }

    /**
     * Moves the cycle start forward to the rolling start from GetDaysCycleTimestamp when that is
     * later. It then recomputes the cycle on-duty total from stored events since the cycle start
     * and saves. Failures are ignored silently, and the field, which may be null, is returned.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try{
            if (driverAcum != null && driver != null){
                long cycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long cycleStartTimestamp = driverAcum.getCycleStartTimestamp();
                if (cycleTimestamp > cycleStartTimestamp){
                    cycleStartTimestamp = cycleTimestamp;
                    driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
                }
                driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, 0));
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        } catch (Exception error) {
        }
        return driverAcum;
    }

    /**
     * Works on the given accumulator rather than the shared field. Only when the rolling cycle
     * start has moved past the stored one does it recompute the cycle total, adopt the new start,
     * clear a long-haul timestamp older than that start, and save.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver){
        if ( driverAcum!=null && driver!= null ){
            try {
                long StartingCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if ( StartingCycleTimestamp > driverAcum.getCycleStartTimestamp()){
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), StartingCycleTimestamp, 0));
                    driverAcum.setCycleStartTimestamp(StartingCycleTimestamp);
                    if ( driverAcum.getLongHaulTimestamp() < StartingCycleTimestamp ){
                        driverAcum.setLongHaulTimestamp(0);
                    }
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception error) {
            }
        }
    }

    /**
     * Raises a home-base violation when on-duty time in the current shift exceeds 14 hours (12
     * without underShortHaul) and the event is not near the home base. The sum comes from stored
     * events, and the current event is stored only after this runs.
     */
    private static void checkInHomeBaseViolation(Driver driver, Event currentEvent, List<Violation> violations){

        Event offEvent = new Event();
        offEvent.setNewDriverStatus("OFF");
        long lastRecord;
        int timeRestriction;
        if (underShortHaul){
            timeRestriction = 14;
        } else {
            timeRestriction = 12;
        }
        List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), 0);
        if (eventList != null){
            double onDuty = 0;
            lastRecord = 0;
            for (Event stageEvent : eventList) {
                // Events before the previous shift start saved by ShiftReset are skipped; while
                // that value is 0, nothing is skipped.
                if (stageEvent.getTimestamp() < shiftBeforeActual) continue;
                    // Example: a first event 3 hours after shiftBeforeActual adds 3, whatever its
                    // own onDuty. lastRecord is set by every event reached, whether or not it was
                    // counted.
                    if (stageEvent.getOnDuty() > 0) {
                        // The first event counts the time elapsed since the previous shift start
                        onDuty += (lastRecord == 0 && shiftBeforeActual > 0) ? (((double) (stageEvent.getTimestamp() - shiftBeforeActual) / 3600L)) : stageEvent.getOnDuty();
                        // vioHomeBase limits this to one violation while the flag stays set. The
                        // location check runs only once the limit is exceeded, and a violation
                        // code of 0 or less raises nothing.
                        if ( onDuty > timeRestriction && driverAcum.getVioHomeBase() == 0 && !isDriverInHomeBase(driver, currentEvent)) {
                                int cycleUSA8 = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                                if (cycleUSA8 > 0) {
                                    Violation homeBaseViolation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(),
                                            cycleUSA8, timeRestriction+"-Hours ON without return to home base");
                                    driverAcum.setVioHomeBase(1);
                                    violations.add(homeBaseViolation);
                                }
                        }
                    }
                    lastRecord = stageEvent.getTimestamp();
            }
        }

    }

    /**
     * Runs four limit checks against the shared accumulator (break, driving, on-shift and
     * on-cycle), each raising at most one violation while its flag is clear. Violations are dated
     * inside the driving span when the previous status was driving. The on-shift and on-cycle
     * checks also fire at the event time when driving starts already over the limit.
     */
    private static void checkViolations(Event event, Event lastEvent, Driver driver, List<Violation> violations){

        try{

        String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
        String currentStatus = EventBL.GetNewDutyStatus(event);

        double breakIn30;
        // Break check: the hours since the last break mark must reach the rule set's break amount.
        // Drive hours since the break are the difference from the event stored at the mark. Over 8
        // of them, the violation ends when 8 were reached; example: 9 drive hours put the end 3600
        // seconds before the event.
        if ((breakIn30 = (((double) (event.getTimestamp() - driverAcum.getLastBreakTimestamp())) / 3600L)) >= EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) &&
                driverAcum.getVioBreak() == 0) {

            Violation USA30Violation = null;
            if (lastStatus.equals("D")) {
                Event break30Event = EventBL.GetEvent(event.getHosDriverId(),driverAcum.getLastBreakTimestamp());
                if ( break30Event != null ){
                    double breakWOBreak = event.getdAcum()-break30Event.getdAcum();
                    if ( breakWOBreak > 8){
                        USA30Violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(),
                                (event.getTimestamp() - ((long) ((breakWOBreak-8) * 3600))),
                                4, "30 Minutes break");
                    }
                }
            }

            if (USA30Violation != null) {
                driverAcum.setVioBreak(1);
                violations.add(USA30Violation);
            }

        }

        // The driving limit is checked only when both the amount and the code are positive.
        int drivingAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
        int drivingViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

        if (drivingViolationCode > 0 && drivingAmount > 0 && driverAcum.getVioDrvShift() == 0) {

            if (driverAcum.getDrvShiftAcum() >= drivingAmount) {

                Violation USAViolation = null;
                if (lastStatus.equals("D")) {
                    // The violation is dated when the drive total reached the limit. Example: a
                    // limit of 10 with a total of 10.5 dates it 1800 seconds before the event.
                    long violationTimestamp = (long) (event.getTimestamp() - (driverAcum.getDrvShiftAcum()-drivingAmount) * 3600);
                    USAViolation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(),
                            violationTimestamp, drivingViolationCode, drivingAmount + "-Hours Limit");
                }
                if (USAViolation != null) {
                    driverAcum.setVioDrvShift(1);
                    violations.add(USAViolation);
                }
            }

        }

        // The on-shift limit is 14 hours with underShortHaul, 12 without.
        int timeRestriction;
        if (underShortHaul){
            timeRestriction = 14;
        }else {
            timeRestriction = 12;
        }

        int onShiftAmount = timeRestriction;
        int onShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
        if (onShiftViolationCode > 0 && driverAcum.getVioOnShift() == 0) {
            if (driverAcum.getOnShiftAcum() >= onShiftAmount) {
                Violation cycleUSAViolation = null;
                long violationTimestamp;
                if (lastStatus.equals("D")) {
                    violationTimestamp = (long) (event.getTimestamp() - (driverAcum.getOnShiftAcum()-onShiftAmount) * 3600);
                    // Only a limit crossed during this driving span is reported here; a crossing
                    // dated earlier gives nothing.
                    if (violationTimestamp > lastEvent.getTimestamp() && violationTimestamp <= event.getTimestamp())
                        cycleUSAViolation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(),
                            violationTimestamp, onShiftViolationCode, onShiftAmount + "-Hours Limit");
                } else if (currentStatus.equals("D")) {
                    // Starting to drive when already over the limit dates the violation at the
                    // event itself.
                    cycleUSAViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(),
                            onShiftViolationCode, onShiftAmount + "-Hours Limit");
                }

                if (cycleUSAViolation != null) {
                    driverAcum.setVioOnShift(1);
                    violations.add(cycleUSAViolation);
                }
            }
        }

        // The cycle check follows the same pattern, using the rule set's cycle hours amount and
        // requiring a positive amount and code.
        int onCycleAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
        int onCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
        if (onCycleViolationCode > 0 && onCycleAmount > 0 && driverAcum.getVioOnCycle() == 0) {

            if ( driverAcum.getOnCycleAcum() >= onCycleAmount ){

                Violation USAViolation = null;
                if (lastStatus.equals("D")) {

                    long violationTimestamp = (long) (event.getTimestamp() - (driverAcum.getOnCycleAcum()-onCycleAmount) * 3600);

                    if (violationTimestamp > lastEvent.getTimestamp() && violationTimestamp <= event.getTimestamp())
                        USAViolation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(),
                            violationTimestamp, onCycleViolationCode, onCycleAmount + " Hours On-Duty Limit");

                } else if (currentStatus.equals("D")) {
                    USAViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(),
                            onCycleViolationCode, onCycleAmount + " Hours On-Duty Limit");
                }

                if(USAViolation != null){
                    driverAcum.setVioOnCycle(1);
                    violations.add(USAViolation);
                }

            }

        }


        } catch (Exception error){
            Utils.CreateLogFile(TAG  + ".CheckViolationsForOldStatusDriving: " + error.getMessage());
        }

    }

    /**
     * Adds up the hours between consecutive stored events where the earlier status is ON, D or YM,
     * from startTimeStamp to stopTimeStamp, with 0 meaning no end. A zero start, or a stop not
     * after the start, returns 0; a failure returns the sum so far.
     */
    public static double getOnDutyCycle( int driverId , long startTimeStamp, long stopTimeStamp ){

        double onDutyCycle = 0;

        if (startTimeStamp > 0 && (stopTimeStamp == 0 || startTimeStamp < stopTimeStamp)) {

            try {
                List<Event> eventList = EventBL.GetEventsByTimestamps(driverId, startTimeStamp, stopTimeStamp);
                Event lastEvent = null;
                for (Event event : eventList) {
                    // Events at or before the start add nothing, but each still becomes the
                    // previous event for the next one.
                    if (event.getTimestamp() > startTimeStamp) {
                        if ( lastEvent ==null){
                            // For the first event inside the range, the status in force before it
                            // is looked up; if there is none, it is taken as OFF.
                            lastEvent = EventBL.GetBefore(driverId, event.getTimestamp() );
                        }
                        if ( lastEvent == null ){
                            lastEvent = new Event();
                            lastEvent.setNewDriverStatus("OFF");
                        }
                        String lastStatus = EventBL.GetNewDutyStatus(lastEvent);
                        if ( "ON".equals(lastStatus) || "D".equals(lastStatus) || "YM".equals(lastStatus)) {

                            double elapsedTime = 0;

                            // Spans that began before the range are clipped at the start. Example:
                            // ON at one hour before the start, with the next event two hours after
                            // it, adds 2.
                            if ( lastEvent.getTimestamp() >= startTimeStamp ){

                                elapsedTime = ((double) (event.getTimestamp() - lastEvent.getTimestamp()) / 3600L);
                                onDutyCycle+=elapsedTime;

                            } else if (lastEvent.getTimestamp() < startTimeStamp) {

                                elapsedTime = ((double) (event.getTimestamp() - startTimeStamp) / 3600L);
                                onDutyCycle+=elapsedTime;

                            }

                        }
                    }
                    // Each event closes the span of the one before it, so time after the last
                    // event is not counted.
                    lastEvent = event;
                }
            } catch (Exception error) {
            }

        }

        return onDutyCycle;
    }

    /**
     * Reports whether the event lies within 150000 meters of the driver's home base, using
     * Location.distanceTo, which measures in meters. With no home base, an empty latitude, or
     * coordinates that fail to parse, the driver counts as being at home base.
     */
    public static boolean isDriverInHomeBase(Driver driver, Event event) {

        boolean isInHomeBase = true;

        if (driver.getHomeBase() != null) {
            Location newLocation = new Location("newLocation");

            newLocation.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
            newLocation.setLongitude(driver.getHomeBase().getHomeBaseLongitude());


            Location eventLocation = new Location("eventLocation");

            if (event.getLatitude().length() > 0) {
                try {

                    Double latitude = Double.parseDouble(event.getLatitude());
                    Double longitude = Double.parseDouble(event.getLongitude());
                    eventLocation.setLatitude(latitude);
                    eventLocation.setLongitude(longitude);
                    isInHomeBase = eventLocation.distanceTo(newLocation) <= 150000;
                } catch (Exception error) {
                }
            }

        }
        return isInHomeBase;
    }

    /**
     * Zeroes the event's counters before they are recomputed; timestamps, status and duration are
     * left as they were.
     */
    private static void resetAccums(Event event) {

        event.setResetType(0);
        event.setOnAcum(0);
        event.setdAcum(0);
        event.setOnDuty(0);
        event.setOffAcum(0);
        event.setOnDuty24H(0);
        event.setOffDuty(0);
        event.setOffDuty24H(0);
        event.setDriving(0);
        event.setDriving24H(0);
        event.setOffAcumUSA(0);
        event.setRightOffDuty(0);

    }

    /**
     * Withdraws break, driving and on-shift violations after the shift start has moved to a split
     * pair; cycle violations are kept.
     */
    private static void resetViolations(Event event, List<Violation> violations, Driver driver, long lastEventTimestamp) {
        try{

            List<Integer> violationCodes = new ArrayList<>();
            violationCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));// Break
            violationCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));// Driving
            violationCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));// ON Shift

            boolean processed = false;
            List<Violation> violationsToDelete = new ArrayList<>();
            // In-memory violations with those codes, dated at or after the new shift start, are
            // dropped. Only this step marks the call as processed.
            if (violations != null && violations.size() != 0){
                for ( int i = 0; i < violations.size(); i++){
                    Violation violation = violations.get(i);
                    if (violationCodes.contains(violation.getViolationCode()) &&
                            violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp() ) {
                        violationsToDelete.add(violations.get(i));
                        processed = true;
                    }
                }
                violations.removeAll(violationsToDelete);
            }
            // Stored violations with those codes from the new shift start onward are deleted
            // locally, each queuing a delete transfer. The transfer carries the full violation
            // when it has no server id (0), otherwise just that id.
            List<Violation> prelviolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (prelviolations != null && prelviolations.size() > 0) {

                for ( int i = 0; i < prelviolations.size(); i++){
                    Violation violation = prelviolations.get(i);
                    if (violationCodes.contains(violation.getViolationCode()) ) {

                        Gson gson = new Gson();
                        String json;
                        if ( violation.getHosViolationId() == 0 )
                            json = gson.toJson(violation);
                        else {
                            ViolationResponse violationResponse = new ViolationResponse();
                            violationResponse.setHosViolationId(violation.getHosViolationId());
                            json = gson.toJson(violationResponse);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(json);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId( violation.getLocalViolationId() );

                    }
                }

            }

            // After pending violations were dropped, events up to lastEventTimestamp are
            // recomputed through UpdateEventsForDutyStatusChange. This happens only while the
            // shift still has over 8 drive hours or more on-shift hours than the rule set allows,
            // adverse conditions considered.
            if ( processed ){

                int maxOnDutyAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions()));

                if (driverAcum.getDrvShiftAcum() > 8 || maxOnDutyAmount < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, lastEventTimestamp);

                }
            }
        } catch (Exception error) {
        }

    }

    /**
     * Decides whether this event becomes the last-break mark used by the break check.
     */
    private static void setLast30BreakTimestamp(Event event, Event lastEvent) {
        // The event is already the mark.
        if (event.getTimestamp() == driverAcum.getLastBreakTimestamp()) return;

        // A previous event with event type 1 and event code 3 leaves the mark untouched.
        if (lastEvent.getEventType() == 1 && lastEvent.getEventCode() == 3) return;

        // When the previous event was the mark, the mark moves forward to this event and the break
        // flag is left as it is.
        if (lastEvent.getTimestamp() == driverAcum.getLastBreakTimestamp())
            driverAcum.setLastBreakTimestamp(event.getTimestamp());
        else {
            // A span or continuous off total of at least half an hour counts as a break: the mark
            // moves here and the break flag clears.
            if (event.getDurationTime() >= 0.5 || event.getOffAcumUSA() >= 0.5) {
                driverAcum.setLastBreakTimestamp(event.getTimestamp());
                driverAcum.setVioBreak(0);
            } else {
                // Otherwise, half an hour or more since an event returned by
                // getNextToFirstPreviousDriving within the shift still moves the mark.
                Event previousDriving = EventBL.getNextToFirstPreviousDriving(event.getHosDriverId(), driverAcum.getShiftStartTimestamp(), event.getTimestamp());
                if (previousDriving != null) {
                    double breakHours = (((double) (event.getTimestamp() - previousDriving.getTimestamp())) / 3600L);
                    if (breakHours >= 0.5) {
                        driverAcum.setLastBreakTimestamp(event.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }

}
