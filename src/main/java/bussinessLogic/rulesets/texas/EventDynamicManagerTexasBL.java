/*
 * Rebuilds a driver's hours-of-service totals for the Texas rule set by replaying stored
 * duty-status events in time order. UpdateValuesForDutyStatusChange finds the current cycle start
 * and the first shift reset after it, and sums the on-duty cycle hours before that shift. It then
 * replays each later event through updateValuesForNewDutyStatusChange, which fills per-event
 * totals, updates a running DriverAcum, marks shift or cycle resets and calls checkViolations. The
 * changed events, the running totals, a dashboard snapshot and the new violations are then saved
 * and queued for transfer.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.Violation;

import org.json.JSONObject;

import utils.Core;
import utils.Utils;

/**
 * Holds only static methods; the running totals pass between them through one DriverAcum instance
 * and one violation list that the caller supplies.
 */
public class EventDynamicManagerTexasBL {

    /**
     * Prefix for the log lines that each catch block writes, so every method logs and swallows its
     * own exceptions instead of throwing.
     */
    private static final String TAG = EventDynamicManagerTexasBL.class.getSimpleName();

    /**
     * Starts a new cycle at statusEvent: cycle hours go to zero and every shift, split and break
     * timestamp moves to this event.
     */
    private static void CycleReset(Driver currentUser, DriverAcum driverAcum, Event statusEvent, Event lastStatus){
        try{
            // The new cycle start is computed from the reset event's own timestamp, so later
            // 24-hour windows are measured from this point.
            UpdateDriverAcum(driverAcum, 0, statusEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(currentUser, statusEvent.getTimestamp()),
                    statusEvent.getTimestamp(), statusEvent.getTimestamp(), statusEvent.getTimestamp());
            // A reset marker on the previous event is cleared, so a run of off-duty events ends
            // with only the latest one marked; its off-duty value is also copied into its offAcum.
            if(lastStatus.getResetType() != 0){
                UpdateEventAcum(lastStatus, lastStatus.getOnAcum(), lastStatus.getdAcum(), 0, lastStatus.getOffDuty(), lastStatus.getOnDuty(), lastStatus.getOnDuty24H());
            }
        }catch(Exception ex){
            Utils.CreateLogFile(TAG + ".CycleReset: " + ex.getMessage());
        }
    }

    /**
     * Returns the on-duty hours of the interval between the two timestamps (in seconds) that fall
     * after the daily boundary, which has the same clock time as the cycle start; it returns 0 if
     * the interval does not cross that boundary or an exception is logged.
     */
    private static double GetOnDuty24HBetweenStatus(long lastStatusTimestamp, long statusTimestamp, long cycleResetTimestamp){
        double result = 0;
        try{
            // Event timestamps are in seconds, while Date takes milliseconds.
            Date startDate = new Date(lastStatusTimestamp * 1000);
            Date endDate = new Date(statusTimestamp * 1000);
            Date startCycleDate = new Date(cycleResetTimestamp * 1000);
            Date nextStatus = new Date(startDate.getTime());
            // The cycle start's clock time is copied onto the start day and the end day, using the
            // default time zone, giving one possible boundary on each day.
            nextStatus.setHours(startCycleDate.getHours());
            nextStatus.setMinutes(startCycleDate.getMinutes());
            nextStatus.setSeconds(startCycleDate.getSeconds());
            Date current24h = new Date(endDate.getTime());
            current24h.setHours(startCycleDate.getHours());
            current24h.setMinutes(startCycleDate.getMinutes());
            current24h.setSeconds(startCycleDate.getSeconds());

            // The start-day boundary is used when it lies strictly inside the interval, otherwise
            // the end-day boundary; e.g. with a 06:00 cycle start, an interval from 04:00 to 09:00
            // the same day picks 06:00.
            if(startDate.before(nextStatus) && endDate.after(nextStatus)){
                nextStatus = nextStatus;
            }else if(startDate.before(current24h) && endDate.after(current24h)){
                nextStatus = current24h;
            }else{
                nextStatus = null;
            }
            if(nextStatus != null){
                // In the example, 09:00 minus 06:00 is 10800 s, which gives 3.0 hours.
                double duration = (statusTimestamp - (nextStatus.getTime() / 1000));
                result = duration/3600;
            }

        }catch(Exception ex){
            Utils.CreateLogFile(TAG + ".GetOnDuty24HBetweenStatus: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Marks statusEvent as a shift reset when the consecutive off-duty hours it carries reach the
     * rule set's shift-reset amount. The cycle hours and the cycle start are kept.
     */
    private static void ShiftReset(Driver currentUser, DriverAcum driverAcum, Event statusEvent, Event lastStatus, List<Event> statusDb){
        try{
            double cicleAcum = statusEvent.getOffAcumUSA();
            // The check for more than zero stops a zero threshold from treating an on-duty event,
            // whose off counter is zero, as a reset.
            if(cicleAcum > 0 && (cicleAcum >= EventManagerUtil.getShiftResetHours(currentUser.getRuleSet()))){
                // The previous event loses its shift marker, so in a long off-duty run only the
                // newest event stays marked as the reset point.
                if(lastStatus.getResetType() == 1){
                    lastStatus.setResetType(0);
                }
                // The new shift, splits and break timer all start at this event; the cycle
                // accumulator and cycle start pass through unchanged.
                UpdateDriverAcum(driverAcum, driverAcum.getOnCycleAcum(), statusEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(),
                        statusEvent.getTimestamp(), statusEvent.getTimestamp(), statusEvent.getTimestamp());
                statusEvent.setResetType(1);
            }
        }catch(Exception ex){
            Utils.CreateLogFile(TAG + ".DailyClean: " + ex.getMessage());
        }
    }

    /**
     * Zeroes the shift-level hours, the three violation flags, sleeper and split durations and the
     * break flag, and stores the given cycle hours and timestamps. Fields not named here keep
     * their values, and clearing the flags lets checkViolations report again in the new shift.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp,
                                         long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp){
        try{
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

        }catch(Exception ex){
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * Writes the computed totals onto an event; offAcum and offDuty both receive offDutyDuration.
     */
    private static void UpdateEventAcum(Event event, double onDutyAcum, double drivingAcum, int resetType,
                                        double offDutyDuration, double onDutyDuration, double onDuty24HDuration){
        try{

            event.setOnAcum(onDutyAcum);
            event.setdAcum(drivingAcum);
            event.setResetType(resetType);
            event.setOffAcum(offDutyDuration);
            event.setOffDuty(offDutyDuration);
            event.setOnDuty(onDutyDuration);
            event.setOnDuty24H(onDuty24HDuration);

        }catch(Exception ex){
            Utils.CreateLogFile(TAG + ".UpdateEventAcum: " + ex.getMessage());
        }
    }


    /**
     * Recomputes every event from the first shift reset after the cycle start up to the latest
     * event, then saves the changed events and the totals and replaces the violations. It returns
     * without changes if the driver has no stored DriverAcum or if no events follow that shift
     * start.
     */
    public static void UpdateValuesForDutyStatusChange(Driver currentUser, long startEventTimestamp){
        try{
            DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(currentUser.getHosDriverId());
            if(currentDriverAcum == null){
                return;
            }
            // A dry replay from the cycle start finds where the current shift began; events before
            // it are summed only as cycle hours and are not rewritten.
            long currentCycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(currentUser, startEventTimestamp);
            List<Event> tmpEvents = EventBL.GetEventsByTimestamps(currentUser.getHosDriverId(), currentCycleStartTimestamp, 0L);
            long firstShiftAfterCroneTimestamp = findFirstShiftLaterThanCycleReset(currentUser, tmpEvents, currentCycleStartTimestamp);

            // Gives 0 when the shift start is not after the cycle start, for example when no reset
            // was found and both timestamps are equal.
            double onCycleAcum = getOnDutyCycle(currentUser.getHosDriverId(),currentCycleStartTimestamp, firstShiftAfterCroneTimestamp);
            List<Event> currentStatusDB = EventBL.GetEventsByTimestamps(currentUser.getHosDriverId(), firstShiftAfterCroneTimestamp, 0L);
            if (currentStatusDB == null || currentStatusDB.size() <= 0)
                return;

            // A fresh DriverAcum is built here instead of reusing the stored one, so the replay
            // starts with zero shift totals and cleared flags, and with every split and break
            // timestamp set to the shift start.
            DriverAcum driverAcum = new DriverAcum(currentUser.getHosDriverId(), (double)0, (double)0, onCycleAcum, firstShiftAfterCroneTimestamp, currentCycleStartTimestamp,
                    0, 0, 0, 0, 0.0, firstShiftAfterCroneTimestamp,
                    0, firstShiftAfterCroneTimestamp, 0, firstShiftAfterCroneTimestamp, 0, firstShiftAfterCroneTimestamp, 0.0, 0.0,
                    0.0, 0.0, 0, 0.0, 0, firstShiftAfterCroneTimestamp, firstShiftAfterCroneTimestamp, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);

            List<Event> statusDb = new ArrayList<Event>();
            List<Violation> violationList = new ArrayList<Violation>();
            Dashboard dashboard = null;

            for (int i = 0; i < currentStatusDB.size(); i++) {
                Event lastStatus = null;
                // Each event is cloned so that currentStatusDB keeps the stored values for the
                // later comparison.
                Event currentStatus = (Event) currentStatusDB.get(i).clone();

                // After the first pass the previous event is the already replayed one, so its
                // totals chain into the next.
                if (i != 0 && statusDb.size() > 0) {
                    lastStatus = statusDb.get(statusDb.size() - 1);
                }

                if (lastStatus == null) {
                    // The first event takes the stored event just before it as its predecessor,
                    // because its totals build on that one.
                    lastStatus = EventBL.GetBefore(currentUser.getHosDriverId(), currentStatus.getTimestamp());
                    if (lastStatus == null) {
                        // With no earlier event, a synthetic OFF at timestamp 0 stands in, so the
                        // first duration covers every second since the epoch.
                        lastStatus = new Event();
                        lastStatus.setNewDriverStatus("OFF");
                        lastStatus.setHosHeaderId(0);
                        lastStatus.setTimestamp(0L);
                    }
                }

                // The replay can change lastStatus (its reset marker), and that object is written
                // back into its slot before the current event is appended.
                updateValuesForNewDutyStatusChange(currentStatus, lastStatus, currentUser, driverAcum, statusDb, violationList);
                if (statusDb.size() > 0) {
                    statusDb.set(statusDb.size() - 1, lastStatus);
                }
                statusDb.add(currentStatus);
            }

            int i = 0;
            // statusDb and currentStatusDB hold the same number of events in the same order, so
            // index i pairs each replayed event with its stored original; only events that differ
            // are saved and queued.
            for (Event status : statusDb) {
                if (!status.isEqual(currentStatusDB.get(i))) {
                    EventBL.UpdateEvent(status);
                    EventBL.AddEventToTransfer(status, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                i++;
            }

            // The totals are saved once more after the replay; in some off-duty cases they were
            // already saved during it.
            DriverAcumBL.UpdateDriverAcum(driverAcum);


            // statusDb is not empty here, because the early return guaranteed at least one event;
            // its last entry is the driver's current status.
            Event lastStatus = statusDb.get(statusDb.size()-1);
            if (lastStatus != null) {
                ScheduleBL.UpdateChangeStatusSchedule(lastStatus, currentUser, false);
                String dashboardStatus = EventBL.GetNewDutyStatus(lastStatus);
                dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(),
                        driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), dashboardStatus, lastStatus.getTimestamp(), lastStatus.getLocation());
            }
            if (dashboard != null) {
                DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
            } else {
                DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
            }


            // Every violation from the cycle start onward is deleted before the recomputed list is
            // added; when any are removed, a DELETE_VIOLATIONS transfer carries that cycle-start
            // timestamp.
            int deletedViolationCount = ViolationBL.DeleteViolationsAfterEventTimestamp(currentUser.getHosDriverId(), currentCycleStartTimestamp);
            if (deletedViolationCount > 0) {
                JSONObject data = new JSONObject();
                data.put("timestamp", currentCycleStartTimestamp);
                Transfer deleteViol = new Transfer();
                deleteViol.setData(data.toString());
                deleteViol.setHosDriverId(currentUser.getHosDriverId());
                deleteViol.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(deleteViol);
            }

            // Duplicates can arise because a driving interval followed by more driving runs
            // checkViolations twice for one event.
            violationList = ViolationBL.RemoveTwiceViolations(violationList);
            for (Violation violation : violationList) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }



        }catch(Exception ex){
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Checks three limits in turn: driving per shift, on-duty per shift and on-duty per cycle.
     * Each check runs only when the rule set gives a code and a limit above zero and the flag for
     * that limit is still 0. Each limit adds at most one violation until UpdateDriverAcum clears
     * the flags.
     */
    private static void checkViolations(Event currentStatus, Event lastStatus, DriverAcum driverAcum, Driver currentUser, List<Violation> violationList){
        if(currentStatus == null || lastStatus == null || driverAcum == null || currentUser == null || violationList == null)
            return;
        try{
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastStatus);
            String statusDutyStatus = EventBL.GetNewDutyStatus(currentStatus);
            Violation violationDrivingShift = null;
            Violation violationOnDutyShift = null;
            Violation violationOnDutyCycle = null;

            int violationDrivingShiftId = EventManagerUtil.getDrivingShiftViolationCode(currentUser.getRuleSet());
            int allDrivingShiftHoursLimit = EventManagerUtil.getDrivingShiftHoursAmount(currentUser.getRuleSet(), 0, false);
            // The hours passed are 0 and false, so the base limit is used.
            if(violationDrivingShiftId > 0 && allDrivingShiftHoursLimit > 0 && driverAcum.getVioDrvShift() == 0){
                if((driverAcum.getDrvShiftAcum()) > allDrivingShiftHoursLimit){
                    if(lastDutyStatus.equals("D")){
                        // When the previous status was driving, the moment the limit was crossed
                        // is found by removing the excess; e.g. a limit of 11 h, 12.5 h
                        // accumulated and a current time of T give T minus 5400.
                        long timestamp = (long)(currentStatus.getTimestamp() - ((driverAcum.getDrvShiftAcum() - allDrivingShiftHoursLimit) * 3600));
                        // A crossing time outside the driving interval means the limit was already
                        // passed earlier, and no violation is made from this interval.
                        if(timestamp > lastStatus.getTimestamp() && timestamp <= currentStatus.getTimestamp()){
                            violationDrivingShift = new Violation(currentStatus.getHosDriverId(), lastStatus.getTimestamp(), timestamp,
                                    violationDrivingShiftId, (String.valueOf(allDrivingShiftHoursLimit) + "-Hours Limit"));
                        }
                    }else if((statusDutyStatus.equals("D"))){
                        // When the driver starts driving while already over the limit, the
                        // violation starts and ends at the new event's timestamp.
                        violationDrivingShift = new Violation(currentStatus.getHosDriverId(), currentStatus.getTimestamp(), currentStatus.getTimestamp(),
                                violationDrivingShiftId, (String.valueOf(allDrivingShiftHoursLimit) + "-Hours Limit"));
                    }
                    if(violationDrivingShift != null){
                        // The flag is set only when a violation was made, so a crossing that fell
                        // outside the interval can still be reported by a later event.
                        driverAcum.setVioDrvShift(1);
                        violationList.add(violationDrivingShift);
                    }
                }
            }

            int allOnDutyShiftHoursLimit = EventManagerUtil.getOnDutyShiftHoursAmount(currentUser.getRuleSet(), 0, false);
            int violationOnDutyShiftId = EventManagerUtil.getOnDutyShiftViolationCode(currentUser.getRuleSet());
            if(violationOnDutyShiftId > 0 && allOnDutyShiftHoursLimit > 0 && driverAcum.getVioOnShift() == 0){
                if((driverAcum.getOnShiftAcum()) > allOnDutyShiftHoursLimit){
                    if(lastDutyStatus.equals("D")){
                        long timestamp = (long)(currentStatus.getTimestamp() - ((driverAcum.getOnShiftAcum() - allOnDutyShiftHoursLimit) * 3600));
                        if(timestamp > lastStatus.getTimestamp() && timestamp <= currentStatus.getTimestamp()){
                            violationOnDutyShift = new Violation(currentStatus.getHosDriverId(), lastStatus.getTimestamp(), timestamp,
                                    violationOnDutyShiftId, (String.valueOf(allOnDutyShiftHoursLimit) + "-Hours Limit"));
                        }
                    }else if((statusDutyStatus.equals("D"))){
                        violationOnDutyShift = new Violation(currentStatus.getHosDriverId(), currentStatus.getTimestamp(), currentStatus.getTimestamp(),
                                violationOnDutyShiftId, (String.valueOf(allOnDutyShiftHoursLimit) + "-Hours Limit"));
                    }
                    if(violationOnDutyShift != null){
                        driverAcum.setVioOnShift(1);
                        violationList.add(violationOnDutyShift);
                    }
                }
            }

            // The cycle limit uses the same crossing rule as the two shift limits; only its
            // description text is different.
            int allOnDutyCycleHoursLimit = EventManagerUtil.getOnDutyCycleHoursAmount(currentUser.getRuleSet(), 0);
            int violationOnDutyCycleId = EventManagerUtil.getOnDutyCycleViolationCode(currentUser.getRuleSet());
            if(violationOnDutyCycleId > 0 && allOnDutyCycleHoursLimit > 0 && driverAcum.getVioOnCycle() == 0){
                if((driverAcum.getOnCycleAcum()) > allOnDutyCycleHoursLimit){
                    if(lastDutyStatus.equals("D")){
                        long timestamp = (long)(currentStatus.getTimestamp() - ((driverAcum.getOnCycleAcum() - allOnDutyCycleHoursLimit) * 3600));
                        if(timestamp > lastStatus.getTimestamp() && timestamp <= currentStatus.getTimestamp()){
                            violationOnDutyCycle = new Violation(currentStatus.getHosDriverId(), lastStatus.getTimestamp(), timestamp,
                                    violationOnDutyCycleId, (String.valueOf(allOnDutyCycleHoursLimit) + " Hours On-Duty Limit"));
                        }
                    }else if((statusDutyStatus.equals("D"))){
                        violationOnDutyCycle = new Violation(currentStatus.getHosDriverId(), currentStatus.getTimestamp(), currentStatus.getTimestamp(),
                                violationOnDutyCycleId, (String.valueOf(allOnDutyCycleHoursLimit) + " Hours On-Duty Limit"));
                    }
                    if(violationOnDutyCycle != null){
                        driverAcum.setVioOnCycle(1);
                        violationList.add(violationOnDutyCycle);
                    }
                }
            }
        }catch(Exception ex){
            Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage());
        }
    }

    /**
     * Replays processList with a throwaway DriverAcum and violation list to find where the current
     * shift starts. It returns the timestamp of the newest reset event in the first run of reset
     * events at or after statusStartTimestamp. If no reset is found, or the list ends while a run
     * is still open, it returns statusStartTimestamp.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver currentUser, List<Event> processList, long statusStartTimestamp){
        if(processList != null){
            long dateToReturn = 0L;
            List<Violation> violationList = new ArrayList<Violation>();
            List<Event> processedList = new ArrayList<Event>();
            // The replay writes totals into the DriverAcum it is given, so a separate instance
            // keeps the caller's totals unchanged.
            DriverAcum ghostAcum = new DriverAcum();

            for (int index = 0; index < processList.size(); index++) {
                Event lastEvent = null;
                // The previous list entry is used without cloning, so its totals come from this
                // same loop; the events in processList are changed in place.
                if(index > 0){
                    lastEvent = processList.get(index-1);
                }
                if (lastEvent == null) {
                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0L);
                }

                // processedList stays empty, and the violations collected here are discarded.
                updateValuesForNewDutyStatusChange(processList.get(index), lastEvent, currentUser, ghostAcum,
                        processedList, violationList);

                // ShiftReset and CycleReset set resetType above 0, so consecutive off-duty events
                // past the threshold extend the run; the first event without a marker ends it.
                if ((processList.get(index).getResetType() > 0) && (processList.get(index).getTimestamp() >= statusStartTimestamp)) {
                    dateToReturn = processList.get(index).getTimestamp();
                }else{
                    if(dateToReturn != 0){
                        return dateToReturn;
                    }
                }

            }
        }
        return statusStartTimestamp;
    }

    /**
     * Sums, in hours, the intervals in which an on-duty kind (ON, D, YM, PS or ON-WT) was in
     * effect between cycleResetTimestamp and shiftResetTimestamp. An interval is counted only when
     * it ends at a fetched event. The result is 0 unless 0 < cycleResetTimestamp <
     * shiftResetTimestamp.
     */
    public static double getOnDutyCycle(int currentUserId, long cycleResetTimestamp, long shiftResetTimestamp){
        double result = 0.0;
        if (cycleResetTimestamp > 0 && cycleResetTimestamp < shiftResetTimestamp) {
            try {
                /* Get the ON duty status between the CycleReset timestamp to the current status */
                List<Event> allStatus = EventBL.GetEventsByTimestamps(currentUserId, cycleResetTimestamp, shiftResetTimestamp);
                Event lastStatus = null;
                for (Event status : allStatus) {
                    // Events at or before the cycle reset add nothing but still become the
                    // previous status for the next event.
                    if (status.getTimestamp() > cycleResetTimestamp) {
                        if (lastStatus == null) {
                            lastStatus = EventBL.GetBefore(currentUserId, status.getTimestamp());
                        }
                        if (lastStatus == null) {
                            lastStatus = new Event();
                            lastStatus.setNewDriverStatus("OFF");
                        }
                        String lastDS = EventBL.GetNewDutyStatus(lastStatus);
                        if ("ON".equals(lastDS) || "D".equals(lastDS) || "YM".equals(lastDS) || "PS".equals(lastDS) || "ON-WT".equals(lastDS)) {
                            long currentDuration;
                            /* If I found a duty status to be taken into account, i check if i need to use the start of the cycle as the start of the duration */
                            if (lastStatus.getTimestamp() >= cycleResetTimestamp) {
                                currentDuration = status.getTimestamp() - lastStatus.getTimestamp();
                                result += currentDuration / 3600.0;
                            } else if (lastStatus.getTimestamp() < cycleResetTimestamp) {
                                currentDuration = status.getTimestamp() - cycleResetTimestamp;
                                result += currentDuration / 3600.0;
                            }
                        }
                    }
                    // Each event becomes the status in effect until the next one.
                    lastStatus = status;
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".getOnDutyCycle: " + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Fills statusEvent's totals from the interval that ends at it. The duty status that applied
     * in that interval is lastStatus's, and it decides which accumulators grow. Each time the
     * resets, the running DriverAcum and violationList are updated as well.
     */
    private static void updateValuesForNewDutyStatusChange(Event statusEvent, Event lastStatus, Driver currentUser, DriverAcum driverAcum,
                                                           List<Event> statusDb, List<Violation> violationList){
        try{
            // All derived fields are cleared first. An on-duty interval therefore leaves
            // offAcumUSA at 0, which makes the off-duty counter restart with the next off-duty
            // run.
            statusEvent.setResetType(0);
            statusEvent.setOnAcum(0.0);
            statusEvent.setdAcum(0.0);
            statusEvent.setOnDuty(0.0);
            statusEvent.setOffAcum(0.0);
            statusEvent.setOnDuty24H(0.0);
            statusEvent.setOffDuty(0.0);
            statusEvent.setOffDuty24H(0.0);
            statusEvent.setDriving(0.0);
            statusEvent.setDriving24H(0.0);
            statusEvent.setOffAcumUSA(0.0);

            if (lastStatus != null) {
                // Timestamps are in seconds; e.g. a gap of 5400 s gives 1.5 hours.
                double duration = ((statusEvent.getTimestamp() - lastStatus.getTimestamp()) / 3600.0);
                double offDuration = 0;
                statusEvent.setDurationTime(duration);
                String currentDS = EventBL.GetNewDutyStatus(lastStatus);
                // Statuses not listed below leave every total at zero apart from the duration.
                switch (currentDS) {
                    case "ON":
                    case "YM":
                    case "PS":
                    case "ON-WT": {
                        /* If i have any of these duty status, from the start of the Cycle i evaluate how many ON-Duty hours i have */
                        double onDutyDuration24H = GetOnDuty24HBetweenStatus(lastStatus.getTimestamp(), statusEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                        UpdateEventAcum(statusEvent, lastStatus.getOnAcum() + duration, lastStatus.getdAcum(), 0, offDuration, duration, onDutyDuration24H);
                        driverAcum.setOnShiftAcum((driverAcum.getOnShiftAcum() + duration));
                        driverAcum.setOnCycleAcum((driverAcum.getOnCycleAcum() + duration));
                    }
                    break;
                    case "D": {
                        /* Driving adds to the ON-Duty and driving accumulators */
                        double onDutyDuration24H = GetOnDuty24HBetweenStatus(lastStatus.getTimestamp(), statusEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                        UpdateEventAcum(statusEvent, lastStatus.getOnAcum() + duration, lastStatus.getdAcum() + duration, 0, offDuration, duration, onDutyDuration24H);
                        driverAcum.setOnShiftAcum((driverAcum.getOnShiftAcum() + duration));
                        driverAcum.setDrvShiftAcum((driverAcum.getDrvShiftAcum() + duration));
                        driverAcum.setOnCycleAcum((driverAcum.getOnCycleAcum() + duration));
                        checkViolations(statusEvent, lastStatus, driverAcum, currentUser, violationList);
                    }
                    break;
                    case "OFF":
                    case "PU":
                    case "SB": {
                        /* If i have any of these duty status, from the start of the Cycle i evaluate how many Off-Duty hours i have */
                        statusEvent.setOffAcumUSA((lastStatus.getOffAcumUSA() + duration));
                        // A cycle reset has priority over a shift reset; resetType 2 marks it, and
                        // the event's on-duty and driving totals go back to zero.
                        if (statusEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(currentUser.getRuleSet(), driverAcum)){
                            offDuration = duration;
                            CycleReset(currentUser, driverAcum, statusEvent, lastStatus);
                            UpdateEventAcum(statusEvent, 0, 0, 2, offDuration, 0, 0);
                        } else {
                            offDuration = duration;
                            statusEvent.setOffAcum(offDuration);
                            statusEvent.setOffDuty(offDuration);
                            ShiftReset(currentUser, driverAcum, statusEvent, lastStatus, statusDb);
                            // Without a shift reset, off-duty time still counts in the shift's
                            // elapsed hours and in the event's onAcum, and the running totals are
                            // saved right away.
                            if (statusEvent.getResetType() != 1){
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                UpdateEventAcum(statusEvent, lastStatus.getOnAcum() + duration, lastStatus.getdAcum(), 0, offDuration, 0, 0);
                                DriverAcumBL.UpdateDriverAcum(driverAcum);
                            }
                        }
                    }
                    break;
                }
                // This check catches a driver who switches to driving while already over a limit.
                if (EventBL.GetNewDutyStatus(statusEvent).equals("D")) {
                    checkViolations(statusEvent, lastStatus, driverAcum, currentUser, violationList);
                }
            }
        }catch(Exception ex){
            Utils.CreateLogFile("Utils.UpdateValuesForNewDutyStatusChange: " + ex.getMessage());
        }
    }

}
