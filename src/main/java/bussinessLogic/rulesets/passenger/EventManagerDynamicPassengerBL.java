/*
 * Rebuilds a driver's hours-of-service totals by replaying duty-status events in ascending
 * timestamp order; each event's duration is the gap to the event before it.
 * UpdateValuesForDutyStatusChange finds the cycle start and uses findFirstShiftLaterThanCycleReset
 * to find the current shift start. It sums the on-duty hours between the two with getOnDutyCycle,
 * then feeds each event of the shift through updateValuesForNewDutyStatusChange into a fresh
 * DriverAcum. That step carries totals forward from the previous event, applies off-time resets
 * through ShiftReset and sleeper-split moves through findCloserEventToSplit and moveDCP, and
 * collects violations through checkViolations. One DriverAcum and one violations list are shared
 * mutable state across all steps; changed events, the accumulator, a dashboard and violations are
 * then saved and queued for transfer.
 */
package bussinessLogic.rulesets.passenger;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Collections;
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

public class EventManagerDynamicPassengerBL
{
    /**
     * Prefix for every log line written by the catch blocks in this class.
     */
    private static final String TAG = EventManagerDynamicPassengerBL.class.getSimpleName();

    /**
     * Starts a new shift at currentEvent: shift on-duty, driving, violation flags and
     * split-sleeper data are zeroed, while the cycle total and cycle start are kept. Clearing the
     * previous event's flag first means that across a run of consecutive qualifying off events
     * only the latest keeps resetType 1, which findFirstShiftLaterThanCycleReset reads right after
     * each step.
     */
    private static void ShiftReset(DriverAcum acum, Event currentEvent, Event lastEvent)
    {
        //Clear the reset flag of the previous event
        if (lastEvent.getResetType() == 1) lastEvent.setResetType(0);

        //Update DriverAcum record
        UpdateDriverAcum(acum,
            0, //on_shift_acum
            acum.getOnCycleAcum(), //on_cycle_acum
            currentEvent.getTimestamp(), //shift_start_timestamp
            acum.getCycleStartTimestamp(), //cycle_start_timestamp
            currentEvent.getTimestamp(), //sb_timestamp
            currentEvent.getTimestamp(), //off_split_timestamp
            currentEvent.getTimestamp() //last_break_timestamp
        );

        //Mark the current event as a shift reset
        currentEvent.setResetType(1);
    }

    /**
     * Writes one event's accumulator fields in one step; offAcum receives the same value as
     * offDuty, so there is no separate argument for it. If a setter throws, the error is logged
     * and the setters after it do not run.
     */
    private static void UpdateAcum(
        Event event,
        double onAcumm,
        double dAcum,
        int resetType,
        double offDuty,
        double onDuty,
        double onDuty24H,
        double offAcumUSA)
    {
        try
        {
            event.setOnAcum(onAcumm);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffDuty(offDuty);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24H);
            event.setOffAcum(offDuty);
            event.setOffAcumUSA(offAcumUSA);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".UpdateAcum: " + ex.getMessage());
        }
    }

    /**
     * Overwrites a DriverAcum's shift-level state: driving total, the three violation flags, the
     * 8-hour sleeper flag, split duration and off-split flag are set to zero, and the totals and
     * timestamps come from the caller. ShiftReset is the only caller and passes zero for shift
     * on-duty.
     */
    private static void UpdateDriverAcum(
        DriverAcum acum,
        double onShiftAcum,
        double onCycleAcum,
        long shiftStartTimestamp,
        long cycleStartTimestamp,
        long sbSplitTimestamp,
        long offSplitTimestamp,
        long lastBreakTimestamp)
    {
        try
        {
            acum.setDrvShiftAcum(0);
            acum.setOnShiftAcum(onShiftAcum);
            acum.setOnCycleAcum(onCycleAcum);
            acum.setShiftStartTimestamp(shiftStartTimestamp);
            acum.setCycleStartTimestamp(cycleStartTimestamp);
            acum.setVioDrvShift(0);
            acum.setVioOnShift(0);
            acum.setVioOnCycle(0);
            acum.setSb8H(0);
            acum.setSbSplitDuration(0);
            acum.setSbSplitTimestamp(sbSplitTimestamp);
            acum.setOffSplit(0);
            acum.setOffSplitTimestamp(offSplitTimestamp);
            acum.setVioBreak(0);
            acum.setLastBreakTimestamp(lastBreakTimestamp);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".UpdateDriverAcum: " + ex.getMessage());
        }
    }

    /**
     * Rebuilds the driver's accumulator and event fields from the current shift start and persists
     * everything. Nothing happens if no DriverAcum is stored or no events exist from the shift
     * start on; any exception is logged and skips the remaining saves.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver)
    {
        try{
            DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if(acum != null){
                // The cycle window looks back getDaysCycle days from now in epoch seconds; for a
                // value of 7 that subtracts 7*24*3600 = 604800 seconds before
                // GetStartingCycleTimestamp picks the cycle start.
                long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, System.currentTimeMillis() / 1000L - (EventManagerUtil.getDaysCycle(driver.getRuleSet()) * 24 * 3600));
                // This replay modifies its events in place, which is why the shift's events are
                // fetched again separately below.
                long startShiftTimestamp = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0), cycleStartTimestamp);
                // On-duty hours between cycle start and shift start become the starting cycle
                // total, since the replay below only adds hours from the shift start onward.
                double onCycle = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, startShiftTimestamp);
                List<Event> events  = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startShiftTimestamp, 0);
                if(events != null && events.size() > 0){
                    // The fresh accumulator holds only the cycle total and the shift start; every
                    // shift-level total starts at zero and the replay rebuilds it, replacing the
                    // stored record's values.
                    acum = new DriverAcum(
                            driver.getHosDriverId(),      //hos_driver_id
                            0.0,      //drv_shift_acum
                            0.0,      //on_shift_acum
                            onCycle,                      //on_cycle_acum
                            startShiftTimestamp,                      //shift_start_timestamp
                            cycleStartTimestamp,                      //cycle_start_timestamp
                            0,      //vio_drv_shift
                            0,      //vio_on_shift
                            0,      //vio_on_cycle
                            0,      //sb_8H
                            0.0,             //sb_split_duration
                            startShiftTimestamp,                      //sb_split_timestamp
                            0,      //off_split
                            startShiftTimestamp,                      //off_split_timestamp
                            0,      //vio_break
                            startShiftTimestamp,                      //last_break_timestamp

                            0,
                            startShiftTimestamp,
                            0.0,
                            0.0,
                            0.0,
                            0.0,
                            0,
                            0.0,
                            0,
                            startShiftTimestamp,
                            startShiftTimestamp,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0.0,
                            0,
                            0.0,
                            0L
                    );
                    ArrayList<Violation> violations = new ArrayList<>();
                    Dashboard dashboard = null;
                    List<Event> eventsUpdated = new ArrayList<>();
                    for (int i = 0; i < events.size(); i++) {
                        // Work on a clone so the fetched list keeps the original values for the
                        // change comparison after the loop.
                        Event currentEvent = (Event) events.get(i).clone();
                        // The previous event is the last replayed clone, so its carried onAcum,
                        // dAcum and offAcumUSA feed this step; for the first event it is looked up
                        // with GetBefore.
                        Event lastEvent = i != 0 && eventsUpdated.size() > 0 ? eventsUpdated.get(eventsUpdated.size() - 1) : null;
                        if(lastEvent == null){
                            lastEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                            if(lastEvent == null){
                                // With no earlier event, a synthetic OFF at timestamp 0 makes the
                                // gap to the first event so long that offAcumUSA exceeds 8 hours,
                                // so the first event triggers a shift reset.
                                lastEvent = new Event();
                                lastEvent.setNewDriverStatus("OFF");
                                lastEvent.setHosHeaderId(0);
                                lastEvent.setTimestamp(0);
                            }
                        }
                        updateValuesForNewDutyStatusChange(currentEvent, lastEvent, driver, acum, eventsUpdated, violations);
                        // Store the previous event back because the step may have changed it, for
                        // example ShiftReset clearing its resetType.
                        if(eventsUpdated.size() > 0) {
                            eventsUpdated.set(eventsUpdated.size() - 1, lastEvent);
                        }
                        eventsUpdated.add(currentEvent);
                    }
                    // eventsUpdated and events line up by index because exactly one clone is added
                    // per fetched event; only events whose values differ from the original are
                    // saved and queued as ADD_EVENT transfers.
                    int count = 0;
                    for(Event nEvent : eventsUpdated){
                        if(!nEvent.isEqual(events.get(count))){
                            EventBL.UpdateEvent(nEvent);
                            EventBL.AddEventToTransfer(nEvent, (Core.TransferMotive.ADD_EVENT).ordinal(), null);
                        }
                        count++;
                    }
                    // The rebuilt accumulator is persisted before the dashboard is built from it.
                    DriverAcumBL.UpdateDriverAcum(acum);
                    // The latest replayed event supplies the current duty status for the schedule
                    // and the dashboard.
                    Event currentEvent = eventsUpdated.get(eventsUpdated.size() - 1);
                    if (currentEvent != null)
                    {
                        ScheduleBL.UpdateChangeStatusSchedule(currentEvent,
                                driver,
                                EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), currentEvent.getAdverseConditions())
                        );

                        String currentDS = EventBL.GetNewDutyStatus(currentEvent);
                        dashboard = new Dashboard(
                                acum.getHosDriverId(),
                                acum.getOnShiftAcum(),
                                acum.getDrvShiftAcum(),
                                acum.getOnCycleAcum(),
                                acum.getLastBreakTimestamp(),
                                currentDS,
                                currentEvent.getTimestamp(),
                                currentEvent.getLocation()
                        );

                        //next 30min break
                        if (currentDS.equals("D"))
                        {
                            // The next break time is the last break plus the rule set's break
                            // hours in seconds; a value of 8 adds 28800 seconds.
                            int next30min = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            dashboard.setNext30Break(acum.getLastBreakTimestamp() + (next30min * 3600));
                        }
                    }
                    // The accumulator is queued together with the dashboard when one was built,
                    // otherwise on its own.
                    if(dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(acum, dashboard);
                    }
                    else{
                        DriverAcumBL.AddDriverAcumToTransfer(acum);
                    }

                    // Stored violations from the shift start on are deleted because the replay
                    // recreates them; a DELETE_VIOLATIONS transfer carrying that timestamp is
                    // queued only when at least one was deleted.
                    int vioCount = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), startShiftTimestamp);
                    if(vioCount > 0){
                        JSONObject json = new JSONObject();
                        json.put("timestamp", startShiftTimestamp);
                        Transfer transfer = new Transfer();
                        transfer.setData(json.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }
                    // Each violation in the list returned by ViolationBL.RemoveTwiceViolations is
                    // stored, gets the local id that AddViolation returns, and is queued for
                    // transfer.
                    for(Violation nVio : ViolationBL.RemoveTwiceViolations(violations)) {
                        nVio.setLocalViolationId(ViolationBL.AddViolation(nVio));
                        ViolationBL.AddViolationToTransfer(nVio);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }

    /**
     * Allows moving the shift start on a sleeper split only while shift driving is at most 10
     * hours and shift on-duty at most 15 hours; at 10.5 driving hours the move is refused.
     */
    private static boolean canMoveDCP(DriverAcum acum){
        return acum.getDrvShiftAcum() <= 10 && acum.getOnShiftAcum() <= 15;
    }

    /**
     * Checks three limits in turn: shift driving, shift on-duty and cycle on-duty, each with the
     * rule set's hours and code. A check is skipped when its code or hours is 0 or less, or when
     * its flag on acum is already set, so each limit is reported once until a reset zeroes the
     * flags. Any null argument returns without effect.
     */
    private static void checkViolations(Event currentEvent, Event lastEvent, DriverAcum acum, Driver driver, List<Violation> violations){
        if(currentEvent == null || lastEvent == null || acum == null || driver == null || violations == null) return;
        try{
            String lastDS = EventBL.GetNewDutyStatus(lastEvent);
            String currentDS = EventBL.GetNewDutyStatus(currentEvent);
            int drivingCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            if(drivingCode > 0 && drivingHours > 0 && acum.getVioDrvShift() == 0 && acum.getDrvShiftAcum() > drivingHours){
                Violation vio = null;
                if(lastDS.equals("D")){
                    // The crossing moment is found by backing the excess hours off the current
                    // timestamp: with a limit of 10, a total of 10.5 and a current timestamp of
                    // 40000 it is 40000 - 1800 = 38200. It is recorded only if it falls after the
                    // previous event and not after the current one.
                    long timestamp = (long) (currentEvent.getTimestamp() - (3600*(acum.getDrvShiftAcum() - drivingHours)));
                    if(timestamp > lastEvent.getTimestamp() && timestamp <= currentEvent.getTimestamp()) {
                        vio = new Violation(
                                currentEvent.getHosDriverId(),
                                lastEvent.getTimestamp(),
                                timestamp,
                                drivingCode,
                                String.valueOf(drivingHours) + "-Hours Limit"
                        );
                    }
                }
                else if(currentDS.equals(("D"))){
                    // The previous period was not driving, but the driver starts driving while
                    // already over the limit, so the violation starts and ends at the current
                    // event.
                    vio = new Violation(
                            currentEvent.getHosDriverId(),
                            currentEvent.getTimestamp(),
                            currentEvent.getTimestamp(),
                            drivingCode,
                            String.valueOf(drivingHours) + "-Hours Limit"
                    );
                }
                // Setting the flag keeps the second checkViolations call for the same event, and
                // later events, from adding this violation again.
                if(vio != null) {
                    acum.setVioDrvShift(1);
                    violations.add(vio);
                }
            }
            // Shift on-duty uses the same pattern; a violation is recorded only when the previous
            // or current status is driving, even though ON, PS and YM time also counts toward this
            // total.
            int onDutyHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false);
            int onDutyCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if(onDutyCode > 0 && onDutyHours > 0 && acum.getVioOnShift() == 0 && acum.getOnShiftAcum() > onDutyHours) {
                Violation vio = null;
                if (lastDS.equals("D")) {
                    long timestamp = (long) (currentEvent.getTimestamp() - (3600*(acum.getOnShiftAcum() - onDutyHours)));
                    if(timestamp > lastEvent.getTimestamp() && timestamp <= currentEvent.getTimestamp()) {
                        vio = new Violation(
                                currentEvent.getHosDriverId(),
                                lastEvent.getTimestamp(),
                                timestamp,
                                onDutyCode,
                                String.valueOf(onDutyHours) + "-Hours Limit"
                        );
                    }
                }
                else if (currentDS.equals(("D"))) {
                    vio = new Violation(
                            currentEvent.getHosDriverId(),
                            currentEvent.getTimestamp(),
                            currentEvent.getTimestamp(),
                            onDutyCode,
                            String.valueOf(onDutyHours) + "-Hours Limit"
                    );
                }
                if(vio != null) {
                    acum.setVioOnShift(1);
                    violations.add(vio);
                }
            }
            // Cycle on-duty uses the same pattern against the cycle total that started from
            // getOnDutyCycle.
            int totalHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int totalCycleCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if(totalCycleCode > 0 && totalHours > 0 && acum.getVioOnCycle() == 0 && acum.getOnCycleAcum() > totalHours) {
                Violation vio = null;
                if (lastDS.equals("D")) {
                    long timestamp = (long) (currentEvent.getTimestamp() - (3600*(acum.getOnCycleAcum() - totalHours)));
                    if(timestamp > lastEvent.getTimestamp() && timestamp <= currentEvent.getTimestamp()) {
                        vio = new Violation(
                                currentEvent.getHosDriverId(),
                                lastEvent.getTimestamp(),
                                timestamp,
                                totalCycleCode,
                                String.valueOf(totalHours) + " Hours On-Duty Limit"
                        );
                    }
                }
                else if (currentDS.equals(("D"))) {
                    vio = new Violation(
                            currentEvent.getHosDriverId(),
                            currentEvent.getTimestamp(),
                            currentEvent.getTimestamp(),
                            totalCycleCode,
                            String.valueOf(totalHours) + " Hours On-Duty Limit"
                    );
                }
                if(vio != null) {
                    acum.setVioOnCycle(1);
                    violations.add(vio);
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage());
        }
    }

    /**
     * Walks the replayed events from newest to oldest, looking for an SB event inside [start, end]
     * whose sleeper period, paired with the current one, reaches 8 hours. An SB period's length is
     * stored as the duration of the event after it, so the result is last, the next-newer event
     * visited just before. Example: SB at t and next event at t+3h give that event a duration of
     * 3; with a current duration of 5 the sum is 8 and that event is returned. Returns null when
     * nothing qualifies.
     */
    private static Event findCloserEventToSplit(long start, long end, Event current, List<Event> events){
        List<Event> backEvents = new ArrayList<>(events);
        Collections.reverse(backEvents);
        Event last = null;
        for(Event nEvent : backEvents){
            if (nEvent.getTimestamp() >= start && nEvent.getTimestamp() <= end && "SB".equals(nEvent.getNewDriverStatus()) && last != null) {
                double totalDuration = last.getDurationTime() + current.getDurationTime();
                if(totalDuration >= 8){
                    return last;
                }
            }
            last = nEvent;
        }
        return null;
    }

    /**
     * Replays events from the cycle start with a throwaway DriverAcum and violations list. It
     * records each event at or after startCycleTimestamp that the replay flags as a reset, and
     * returns the latest one as soon as a non-reset event follows. Example: resets at A then B,
     * then an ordinary event, returns B. Because the first event's predecessor is a synthetic OFF
     * at timestamp 0, the first event is normally flagged. A null list, no reset, or a list ending
     * inside a run of resets returns startCycleTimestamp.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long startCycleTimestamp){
        if(events != null){
            ArrayList<Violation> violations = new ArrayList<>();
            long cycleTimestamp = 0;
            ArrayList<Event> eventsUpdated = new ArrayList<Event>();
            DriverAcum acum = new DriverAcum();
            for(int i = 0; i < events.size(); i++){
                Event lastEvent = null;
                if(i > 0) {
                    // The previous entry was already updated by the prior iteration, so carried
                    // totals flow forward as in the main replay.
                    lastEvent = events.get(i - 1);
                }
                if(lastEvent == null){
                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0);
                }
                updateValuesForNewDutyStatusChange(events.get(i), lastEvent, driver,acum, eventsUpdated, violations);
                if(events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= startCycleTimestamp){
                    cycleTimestamp = events.get(i).getTimestamp();
                }
                else if(cycleTimestamp != 0){
                    return cycleTimestamp;
                }
            }
        }
        return startCycleTimestamp;
    }

    /**
     * Sums, in hours, the time spent in ON, D, YM or PS: each event adds the gap since the
     * previous event when that previous event's status is on duty. Example: ON at 1000 then D at
     * 4600 adds (4600-1000)/3600 = 1.0. Time before the first event is not counted because its
     * predecessor is a synthetic OFF, and time after the last event is not counted either. Returns
     * 0 when start is not positive or not before end, and the partial total if an exception
     * occurs.
     */
    private static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp){
        if(startTimestamp <= 0 || startTimestamp >= endTimestamp) return 0.0;
        double total = 0.0;
        try
        {
            List<Event> events = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
            long lastDateTimestamp = 0;
            Event lastEvent = new Event();
            lastEvent.setNewDriverStatus("OFF");
            for (Event currentEvent : events) {
                // The event's position gives the previous list entry to use as its predecessor.
                int idx = events.indexOf(currentEvent);
                if(idx > 0){
                    lastEvent = events.get(idx - 1);
                }
                String lastEventDS = EventBL.GetNewDutyStatus(lastEvent);
                if ("ON".equals(lastEventDS) || "D".equals(lastEventDS) || "YM".equals(lastEventDS) || "PS".equals(lastEventDS))
                {
                    if (lastDateTimestamp == 0) {
                        total += (currentEvent.getTimestamp() - startTimestamp) / 3600.0;
                    } else {
                        total += (currentEvent.getTimestamp() - lastDateTimestamp) / 3600.0;
                    }
                }
                lastDateTimestamp = currentEvent.getTimestamp();
            }
            return total;
        }
        catch (Exception ex)
        {
            return total;
        }
    }

    /**
     * Moves the shift start to event e after a qualifying sleeper split: the on-duty and driving
     * hours carried on e are subtracted from the shift and cycle totals, and e's timestamp becomes
     * the shift start.
     */
    private static void moveDCP(DriverAcum acum, Event e){
        acum.setOnShiftAcum(acum.getOnShiftAcum() - e.getOnAcum());
        acum.setOnCycleAcum(acum.getOnCycleAcum() - e.getOnAcum());
        acum.setDrvShiftAcum(acum.getDrvShiftAcum() - e.getdAcum());
        acum.setShiftStartTimestamp(e.getTimestamp());
    }

    /**
     * Replays one status change. It clears currentEvent's derived fields, sets its duration to the
     * hours since lastEvent, and adds that duration to the totals for lastEvent's status, because
     * the time between the two events was spent in the previous status. Example: lastEvent ON at 0
     * and currentEvent at 5400 give a duration of 1.5, added to onAcum and to shift and cycle
     * on-duty. Called once per event, in order, with the same dAcum and lists.
     */
    private static void updateValuesForNewDutyStatusChange(Event currentEvent, Event lastEvent, Driver driver, DriverAcum dAcum, List<Event> eventsUpdated, List<Violation> violations)
    {
        try
        {
            // Zeroing first means fields the branch below does not set stay 0 instead of keeping
            // values from an earlier replay.
            currentEvent.setResetType(0);
            currentEvent.setOnAcum(0);
            currentEvent.setdAcum(0);
            currentEvent.setOnDuty(0);
            currentEvent.setOffAcum(0);
            currentEvent.setOnDuty24H(0);
            currentEvent.setOffDuty(0);
            currentEvent.setOffDuty24H(0);
            currentEvent.setDriving(0);
            currentEvent.setDriving24H(0);
            currentEvent.setOffAcumUSA(0);

            double duration;

            if (lastEvent != null)
            {
                duration = (currentEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.00;
                currentEvent.setDurationTime(duration);
                String lastEventDS = EventBL.GetNewDutyStatus(lastEvent);

                // A status not listed leaves the event's totals at zero and acum untouched; a null
                // status makes the string switch throw, and the error is logged.
                switch (lastEventDS)
                {
                    case "PS":
                    case "ON":
                    case "YM":
                        UpdateAcum(
                            currentEvent,
                            (lastEvent.getOnAcum() + duration),//onAcum
                            (lastEvent.getdAcum()),//dAcum
                            0,//resetType
                            0.00,//offDuty
                            duration,//onDuty
                            0,//onDuty24H
                            0//offAcumUSA
                        );

                        dAcum.setOnShiftAcum(dAcum.getOnShiftAcum() + duration);
                        dAcum.setOnCycleAcum(dAcum.getOnCycleAcum() + duration);
                        break;
                    // Off time chains in offAcumUSA across consecutive OFF, PU and SB periods, and
                    // any ON, D, YM or PS period sets it back to 0. Example: 5 hours OFF then 3
                    // hours SB give 5 then 8, and the second event resets the shift.
                    case "OFF":
                    case "PU":
                        UpdateAcum(
                            currentEvent,
                            (lastEvent.getOnAcum()),//onAcum
                            (lastEvent.getdAcum()),//dAcum
                            0,//resetType
                            duration,//offDuty
                            0.00,//onDuty
                            0.00,//onDuty24H
                            lastEvent.getOffAcumUSA() + duration //offAcumUSA
                        );
                        if(currentEvent.getOffAcumUSA() >= 8){
                            ShiftReset(dAcum, currentEvent, lastEvent);
                        }
                        break;
                    // Driving time counts toward shift driving, shift on-duty and cycle totals,
                    // then the limits are checked with the previous period known to be driving.
                    case "D":
                            UpdateAcum(
                                currentEvent,
                                (lastEvent.getOnAcum() + duration),//onAcum
                                (lastEvent.getdAcum() + duration),//dAcum
                                0,//resetType
                                0.00,//offDuty
                                duration,//onDuty
                                0.00,//onDuty24H
                                0
                            );

                        dAcum.setOnShiftAcum(dAcum.getOnShiftAcum() + duration);
                        dAcum.setDrvShiftAcum(dAcum.getDrvShiftAcum() + duration);
                        dAcum.setOnCycleAcum(dAcum.getOnCycleAcum() + duration);

                        checkViolations(currentEvent, lastEvent, dAcum, driver, violations);
                        break;
                    // Sleeper time extends the off-time chain; when it does not reach a full reset
                    // it feeds the split-sleeper logic instead.
                    case "SB":
                        dAcum.setOnCycleAcum(dAcum.getOnCycleAcum());
                        UpdateAcum(
                            currentEvent,
                            (lastEvent.getOnAcum()),//onAcum
                            (lastEvent.getdAcum()),//dAcum
                            0,//resetType
                            duration,//offDuty
                            0.00,//onDuty
                            0.00,//onDuty24H
                            lastEvent.getOffAcumUSA() + duration //offAcumUSA
                        );
                        if(currentEvent.getOffAcumUSA() >= 8){
                            //Reset All
                            ShiftReset(dAcum, currentEvent, lastEvent);
                        }
                        else {
                            double totalSplit = 0;
                            // Only sleeper periods of at least 2 hours count toward a split.
                            boolean validDuration = currentEvent.getDurationTime() >= 2;
                            if (validDuration)
                            {

                                // With no split pending, this period starts one unless this event
                                // is itself the shift start; in that case the break leaves the
                                // switch without storing a split duration.
                                if (dAcum.getSbSplitTimestamp() == 0)
                                {
                                    if(dAcum.getShiftStartTimestamp() == currentEvent.getTimestamp()){
                                        break;
                                    }
                                    dAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                    totalSplit = currentEvent.getDurationTime();
                                }
                                else
                                {
                                    // A split is pending, so it is combined with this period.
                                    totalSplit = dAcum.getSbSplitDuration() + currentEvent.getDurationTime();

                                    // When the pending and current periods reach 8 hours and the
                                    // shift limits allow it, the shift start moves to this event
                                    // and the pending split is cleared.
                                    if (totalSplit >= 8)
                                    {
                                        if(canMoveDCP(dAcum)) {
                                            moveDCP(dAcum, currentEvent);

                                            dAcum.setSbSplitTimestamp(0);
                                            dAcum.setSbSplitDuration(0);
                                        }
                                    }
                                    else
                                    {
                                        // Otherwise an earlier SB period between the shift start
                                        // and the pending split is searched for one that pairs
                                        // with this period to reach 8 hours; if one is found and
                                        // the limits allow it, the shift start moves there and the
                                        // pending split is cleared.
                                        Event lastSplitEvent = findCloserEventToSplit(dAcum.getShiftStartTimestamp(), dAcum.getSbSplitTimestamp(), currentEvent, eventsUpdated);
                                        if(lastSplitEvent != null && canMoveDCP(dAcum)){
                                            dAcum.setSbSplitTimestamp(lastSplitEvent.getTimestamp());
                                            dAcum.setSbSplitDuration(lastSplitEvent.getDurationTime());
                                            moveDCP(dAcum, lastSplitEvent);
                                            dAcum.setSbSplitTimestamp(0);
                                            dAcum.setSbSplitDuration(0);
                                        }
                                    }
                                    // If the shift start was just moved to this event, stop here;
                                    // otherwise this period becomes the new pending split,
                                    // replacing any earlier one.
                                    if(dAcum.getShiftStartTimestamp() == currentEvent.getTimestamp()){
                                        break;
                                    }
                                    dAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                                    totalSplit = currentEvent.getDurationTime();
                                }
                                // The stored duration is what the next qualifying SB period is
                                // paired with.
                                dAcum.setSbSplitDuration(totalSplit);
                            }
                        }

                        break;
                }

                // Starting to drive while already over a limit also needs a check; the flags set
                // in checkViolations keep this call from repeating a violation the D branch
                // already added.
                if(EventBL.GetNewDutyStatus(currentEvent).equals("D")){
                    checkViolations(currentEvent, lastEvent, dAcum, driver, violations);
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".updateValuesForNewDutyStatusChange: " + ex.getMessage());
        }
    }
}
