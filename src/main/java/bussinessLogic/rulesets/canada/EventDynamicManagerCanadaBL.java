/*
 * Recomputes a driver's hours-of-service accumulators, per-event totals, reset markers and
 * violations under the Canadian rulesets by replaying stored duty-status events in time order.
 * UpdateValuesForDutyStatusChange first replays the span from the cycle start up to the first
 * shift reset after it. It then replays each event from that point through
 * updateValuesForNewDutyStatusChange, which charges the time since the previous event to the
 * previous event's status, dispatches to the off, sleeper, driving or on-duty handler and then
 * checks shift and cycle limits. Beyond the arguments, state lives in static fields (the
 * remembered PS event, the adverse-conditions flag and the allowed-hours limits), so every call
 * shares and changes it. Results are written back through EventBL, DriverBL, DriverAcumBL and
 * ViolationBL and queued for transfer.
 */
package bussinessLogic.rulesets.canada;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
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

/**
 * Holds only static members, so every caller of the facade method shares the fields below.
 */
public class EventDynamicManagerCanadaBL {

    private static final String TAG = EventDynamicManagerCanadaBL.class.getSimpleName();

    /**
     * First PS event of a run that isPSConsideredOffTime rated as followed neither by driving nor
     * by an 8-hour off period. It is handed to DayEventDynamicManagerCanada on each status change
     * and cleared by ResetPS on driving, on a shift reset, or when a later PS event is followed by
     * driving.
     */
    private static Event lastPSEvent = null;

    /**
     * Hour limits refreshed from EventManagerUtil by UpdateAllowedValues before each shift and
     * cycle check. For the four shift and cycle limits, a value of 0 turns the matching check off.
     * The daily driving limit also depends on the deferral day and the adverse-conditions flag.
     */
    private static int allowedDailyDriving = 0;
    private static int allowedShiftDriving = 0;
    private static int allowedShiftOnDuty = 0;
    private static int allowedShiftFrame = 0;
    private static int allowedCycleOnDuty = 0;

    /**
     * Set once the first driving event with adverse conditions enabled is replayed, and reset to
     * false at the start of each full recompute. While it is set, every replayed event gets
     * adverse conditions enabled.
     */
    private static boolean isAdverseConditionsStarted = false;

    /**
     * A co-driver counts only when its id is positive and differs from the driver's own id. For
     * example, driver 5 with co-driver 5 or 0 is solo. Any exception is logged and leaves the
     * result false.
     */
    private static boolean IsTeamDriver(Event e) {
        boolean isTeamDriver = false;
        try {
            if (e.getHosCoDriverId() > 0) {
                if (e.getHosDriverId() != e.getHosCoDriverId()) {
                    isTeamDriver = true;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".IsTeamDriver: " + ex.getMessage());
        }

        return isTeamDriver;
    }

    /**
     * Looks up a deferral event for the accumulator's current day and copies its code, day start
     * and deferred off-duty time into the accumulator. With no deferral, or a code of 0, the
     * accumulator keeps whatever deferral values it already had; within this class they are
     * cleared only by the deferral check in updateValuesForNewDutyStatusChange. Exceptions are
     * dropped silently.
     */
    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver)
    {
        try {
            long startDay = driverAcum.getDayStartTimestamp();
            // 86399 is 24 × 3600 − 1, so the window ends one second before the next day starts; a
            // day starting at 0 spans 0 to 86399.
            long finishDay = startDay + 86399;

            Event deferralDay = EventBL.existDeferralEvent(driver.getHosDriverId(), startDay, finishDay);

            if (deferralDay != null && deferralDay.getEventCode() != 0)
            {
                driverAcum.setDeferralDay(deferralDay.getEventCode());

                // The stored deferral timestamp is the start of the day that contains the deferral
                // event, not the raw event time.
                long deferralTimestamp = DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), deferralDay.getTimestamp());
                driverAcum.setDeferralTimestamp(deferralTimestamp);
                driverAcum.setOffDutyTimeDeferred(deferralDay.getOffDutyTimeDeferred());
            }
        }
        catch (Exception ex)
        {

        }
    }

    //region Ruleset Canada Helper Methods

    private static void ResetCycle(Driver driver, DriverAcum driverAcum, Event currentEvent, Event lastEvent)
    {
        // Starts a new cycle whose start EventManagerUtil derives from the current event's time.
        long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());

        driverAcum.setCycleStartTimestamp(startingCycleTimestamp);

        // The day start and the 24-hour off timestamp move to the new cycle start, so daily and
        // 24-hour-off checks count from there.
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());

        driverAcum.setOnCycleAcum(0);

        // Clearing the cycle violation flags lets checkViolationsCycle raise the cycle on-duty and
        // 24-hours-off violations again in the new cycle.
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);

        // Reset type 2 marks a cycle reset and overwrites a 1 that ResetShift may have set on this
        // event earlier in the same handler. Clearing the previous event's type leaves the marker
        // only on the latest event of a continuous off period.
        lastEvent.setResetType(0);
        currentEvent.setResetType(2);
    }

    /**
     * Forgets the remembered PS event. It is called when driving starts, when a shift resets and
     * when a PS event is followed by driving.
     */
    private static void ResetPS()
    {
        if(lastPSEvent != null)
            lastPSEvent = null;
    }

    /**
     * Starts a new shift at the current event. Shift driving and on-duty totals and the shift
     * violation flags return to zero, and the shift start becomes this event's time.
     */
    private static void ResetShift(DriverAcum driverAcum, Event currentEvent, Event lastEvent)
    {
        driverAcum.setDrvShiftAcum(0);
        driverAcum.setOnShiftAcum(0);

        driverAcum.setShiftStartTimestamp(currentEvent.getTimestamp());

        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);

        // Dropping the pending sleeper split means a split period taken before this reset can
        // never pair with one after it in sbDutyTime.
        driverAcum.setSbSplitDuration(0);
        driverAcum.setSbSplitTimestamp(0);

        // The off handlers copy the predecessor's on-duty and driving totals into the event before
        // calling here. Zeroing them makes the following events sum from a fresh shift.
        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);

        // Only a previous shift marker (1) is removed, so a consecutive off period keeps its
        // marker on its latest event. A cycle marker (2) on the previous event is left in place.
        if(lastEvent.getResetType() == 1)
        {
            lastEvent.setResetType(0);
        }

        currentEvent.setResetType(1);

        // A shift reset ends any PS run.
        ResetPS();
    }

    //endregion

    //region Facade Methods

    public static void UpdateValuesForDutyStatusChange(Driver driver, long endTimestamp) {
        // Recomputes everything from the current cycle's start for the driver. Nothing happens
        // unless a stored accumulator exists and the load from the readjust point returns at least
        // one event. Any exception is logged and stops the remaining steps, so event updates
        // written before it stay written.
        try
        {
            DriverAcum newDriverAcum;
            List<Event> updatedEvents;

            List<Violation> newViolations;

            List<Event> models;

            // Adverse conditions are worked out again during the replay, so the shared flag starts
            // false on every run.
            isAdverseConditionsStarted = false;

            DriverAcum dbDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

            if(dbDriverAcum != null)
            {
                // Moves the stored accumulator's 24-hour off timestamp to the latest qualifying
                // event; that value is later copied into the new accumulator.
                updateCurrentDriverAcumForCanada(dbDriverAcum, driver);

                // endTimestamp selects the cycle; both replays below start from this value.
                long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, endTimestamp);

                // Accumulator starting empty at the beginning of the current cycle
                DriverAcum cycleDriverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, startingCycleTimestamp, startingCycleTimestamp, 0, 0, 0, 0, 0.0, startingCycleTimestamp,
                        0, startingCycleTimestamp, 0, startingCycleTimestamp, 0, startingCycleTimestamp, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, startingCycleTimestamp, startingCycleTimestamp, 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                // calculateVariablesBetweenCycleAndShift fills this with recomputed events lying
                // before the first shift reset after the cycle start. These are always written
                // back below.
                List<Event> preShiftEvents = new ArrayList<Event>();

                // Returns the first shift-reset timestamp after the cycle start, or the cycle
                // start itself. cycleDriverAcum comes back holding the cycle and daily totals
                // built up before that point.
                long readjustAcumTimestamp = calculateVariablesBetweenCycleAndShift(driver, startingCycleTimestamp, cycleDriverAcum, preShiftEvents, endTimestamp);

                // The detailed replay starts at the readjust point, not at the cycle start. The
                // earlier span is covered by preShiftEvents and by the totals in cycleDriverAcum.
                models = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), readjustAcumTimestamp, 0);

                if (models != null && models.size() > 0) {

                    // Seeds the new accumulator with the cycle and daily totals from
                    // cycleDriverAcum. The 24-hour off timestamp and the PU values come from the
                    // stored accumulator, and several timestamps are set to the readjust point or
                    // the cycle start. The remaining counters and flags start at zero.
                    newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, cycleDriverAcum.getOnCycleAcum(),
                            readjustAcumTimestamp, startingCycleTimestamp, 0, 0, 0, 0, 0.0,
                            readjustAcumTimestamp, 0, readjustAcumTimestamp, 0,
                            readjustAcumTimestamp, 0, readjustAcumTimestamp,
                            cycleDriverAcum.getDrvDailyAcum(), cycleDriverAcum.getOnDailyAcum(), cycleDriverAcum.getOffDailyAcum(),
                            cycleDriverAcum.getSbDailyAcum(), cycleDriverAcum.getSb10HDaily(), cycleDriverAcum.getOff8HDailyAcum(),
                            cycleDriverAcum.getOff10HDaily(), dbDriverAcum.getOff24HTimestamp(), startingCycleTimestamp, cycleDriverAcum.getVioDrvDaily(),
                            cycleDriverAcum.getVioOnDaily(), 0, 0, 0, cycleDriverAcum.getSb8HDaily(), cycleDriverAcum.getOff2HDailyAcum(),
                            cycleDriverAcum.getOffDutyTimeDeferred(), dbDriverAcum.getPuDailyAcum(), dbDriverAcum.getPu24HTimestamp());

                    Event currentEvent;
                    Event lastEvent = null;

                    ArrayList<Violation> dailyViolations = new ArrayList<Violation>();

                    // Pre-shift events go first, so the first replayed model finds its predecessor
                    // at the end of this list.
                    updatedEvents = new ArrayList<>(preShiftEvents);

                    // The pre-shift replay may have set the PS run, so it is restarted here.
                    lastPSEvent = null;

                    for (int i = 0; i < models.size(); i++) {
                        // Each model is cloned, which leaves models holding the stored values for
                        // the change comparison after the loop.
                        currentEvent = (Event) models.get(i).clone();

                        if (updatedEvents.size() > 0) {
                            lastEvent = updatedEvents.get(updatedEvents.size() - 1);
                        } else {
                            lastEvent = null;
                        }

                        // With no replayed predecessor, the stored event before this one is used,
                        // or else a synthetic OFF event at timestamp 0. For example, a first event
                        // at 7200 behind the synthetic OFF is charged 2 hours of off time.
                        if (lastEvent == null) {
                            lastEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
                            if (lastEvent == null) {
                                lastEvent = new Event();
                                lastEvent.setNewDriverStatus("OFF");
                                lastEvent.setHosHeaderId(0);
                                lastEvent.setTimestamp(0);
                            }
                        }

                        // The next raw model, or null for the last one, goes in as nextEvent.
                        // models is the list that isPSConsideredOffTime searches and that
                        // checkViolations receives.
                        updateValuesForNewDutyStatusChange(currentEvent, lastEvent, ((i < (models.size() - 1)) ? models.get(i + 1) : null), driver, newDriverAcum, updatedEvents, dailyViolations, models, endTimestamp);

                        // The handlers may change lastEvent's reset type (ResetShift and
                        // ResetCycle clear it), so the reference is stored back in the last slot
                        // before the current event is appended.
                        if (updatedEvents.size() > 0) {
                            updatedEvents.set(updatedEvents.size() - 1, lastEvent);
                        }

                        // Additional data is built after the handlers, so it reflects the updated
                        // accumulator and both events' new values.
                        currentEvent.setAdditionalData(EventBL.GetAdditionalData(driver, newDriverAcum, currentEvent, lastEvent));

                        updatedEvents.add(currentEvent);
                    }

                    int eventsIndex = 0;
                    int preShiftCount = preShiftEvents.size();

                    // Pre-shift events are always written and queued. Replayed events are written
                    // only when they differ from the untouched model at the same position. That
                    // pairing relies on updatedEvents holding the pre-shift events followed by
                    // exactly one entry per model.
                    for (Event current : updatedEvents) {
                        if (eventsIndex < preShiftCount)
                        {
                            EventBL.UpdateEvent(current);
                            EventBL.AddEventToTransfer(current, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        else
                        {
                            Event model = models.get(eventsIndex - preShiftCount);
                            if (!current.isEqual(model))
                            {
                                EventBL.UpdateEvent(current);
                                EventBL.AddEventToTransfer(current, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                        eventsIndex++;
                    }

                    // The replay may have cleared the deferral, so it is loaded again for the
                    // final day before saving.
                    LoadDeferralInformation(newDriverAcum, driver);

                    // Saves the driver, which carries the adverse-conditions flag that
                    // updateAdverseConditions may have set.
                    DriverBL.UpdateDriver(driver);

                    DriverAcumBL.UpdateDriverAcum(newDriverAcum);

                    // models is non-empty here, so updatedEvents has at least one entry; its last
                    // entry gives the driver's current status for the schedule and dashboard.
                    Event lastEventCompute = updatedEvents.get(updatedEvents.size() - 1);
                    Dashboard dashboard = null;

                    if (lastEventCompute != null)
                    {
                        boolean isOniOne = EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), lastEventCompute.getAdverseConditions());

                        ScheduleBL.UpdateChangeStatusSchedule(lastEventCompute, driver, isOniOne);
                        String dutyStatus = EventBL.GetNewDutyStatus(lastEventCompute);
                        dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(), newDriverAcum.getLastBreakTimestamp(), dutyStatus, lastEventCompute.getTimestamp(), lastEventCompute.getLocation());
                        // While driving, the next break is due allowedBreakHours after the last
                        // break. For example, 8 hours and a last break at T give T + 28800.
                        if (dutyStatus.equals("D"))
                        {
                            int allowedBreakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            long nextBreakTimestamp = newDriverAcum.getLastBreakTimestamp() + (3600 * allowedBreakHours);
                            dashboard.setNext30Break(nextBreakTimestamp);
                        }
                    }

                    if (dashboard != null)
                    {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
                    }
                    else
                    {
                        DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    }

                    int deletedViolations;

                    // All violations after the cycle start are deleted and rebuilt from this
                    // replay. A DELETE_VIOLATIONS transfer carrying the cycle start is queued only
                    // when something was actually deleted.
                    deletedViolations = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), startingCycleTimestamp);

                    if(deletedViolations > 0)
                    {
                        JSONObject violationData = new JSONObject();
                        violationData.put("timestamp", startingCycleTimestamp);
                        Transfer transfer = new Transfer();
                        transfer.setData(violationData.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());

                        TransferBL.AddTransferToTransfer(transfer);
                    }

                    // Duplicates in the collected list are removed first. The local id returned by
                    // AddViolation is set on each violation before it is queued, so the transfer
                    // carries it.
                    newViolations = ViolationBL.RemoveTwiceViolations(dailyViolations);

                    for (Violation newViolation: newViolations)
                    {
                        newViolation.setLocalViolationId(ViolationBL.AddViolation(newViolation));
                        ViolationBL.AddViolationToTransfer(newViolation);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
    }

    //endregion

    //region Private Methods

    private static long calculateVariablesBetweenCycleAndShift(Driver driver, long originalCycleTimestamp, DriverAcum originalAcum, List<Event> updatedOffShiftEvents, long endTimestamp)
    {
        // Builds the state at the first shift reset after the cycle start: originalAcum receives
        // the totals for the span before it, and updatedOffShiftEvents receives the recomputed
        // events of that span. The return value is that reset's time, or originalCycleTimestamp
        // when none is found, in which case nothing else changes.
        List<Event> startingCycleBreakEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), originalCycleTimestamp, 0);

        long firstEventTimestamp = findFirstShiftLaterThanCycleReset(driver, startingCycleBreakEvents, originalCycleTimestamp, endTimestamp);

        // The shift, split and break timestamps move to the reset only when a later reset exists,
        // so the main replay starts its shift there.
        if(firstEventTimestamp > originalCycleTimestamp)
        {
            originalAcum.setShiftStartTimestamp(firstEventTimestamp);

            originalAcum.setSbSplitTimestamp(firstEventTimestamp);
            originalAcum.setOffSplitTimestamp(firstEventTimestamp);
            originalAcum.setLastBreakTimestamp(firstEventTimestamp);

            List<Event> preShiftEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), originalCycleTimestamp, firstEventTimestamp);

            // Taken when the span holds an event earlier than the reset. The span is replayed in
            // full, starting with the stored event before the cycle start so the first event in
            // the span has a predecessor.
            if(preShiftEvents != null && preShiftEvents.size() > 0 && preShiftEvents.get(0).getTimestamp() < firstEventTimestamp)
            {
                Event lastOriginalEvent = EventBL.GetBefore(driver.getHosDriverId(), originalCycleTimestamp);

                if(lastOriginalEvent != null)
                {
                    preShiftEvents.add(0, lastOriginalEvent);
                }

                ArrayList<Violation> dailyViolations = new ArrayList<Violation>();
                Event currentEvent, lastEvent;

                // On the first pass lastEvent is null, so the first event in the list only has its
                // derived fields zeroed and then serves as predecessor for the next one.
                for (int i = 0; i < preShiftEvents.size(); i++) {
                    lastEvent = null;

                    if(updatedOffShiftEvents.size() > 0)
                    {
                        lastEvent = updatedOffShiftEvents.get(updatedOffShiftEvents.size() - 1);
                    }

                    currentEvent = (Event)preShiftEvents.get(i).clone();

                    updateValuesForNewDutyStatusChange(currentEvent, lastEvent, ((i < (preShiftEvents.size() - 1)) ? preShiftEvents.get(i + 1) : null), driver, originalAcum, updatedOffShiftEvents, dailyViolations, preShiftEvents, endTimestamp);

                    if(updatedOffShiftEvents.size() > 0)
                    {
                        updatedOffShiftEvents.set(updatedOffShiftEvents.size() - 1, lastEvent);
                    }

                    updatedOffShiftEvents.add(currentEvent);
                }

                // The last replayed event is dropped. Only the events before it are returned, and
                // the caller writes them back unconditionally.
                updatedOffShiftEvents.remove(updatedOffShiftEvents.size() - 1);
            }
            else if (preShiftEvents != null && preShiftEvents.size() > 0)
            {
                // Here the span's first event is not earlier than the reset, so the gap from the
                // cycle start to the reset counts as off time. For example, a cycle start of 1000
                // and a reset at 37000 give 10 hours; a cycle start of 0 or less gives 0.
                double offTime = originalCycleTimestamp > 0 ? (double)(firstEventTimestamp - originalCycleTimestamp) / 3600.0 : 0;

                try
                {
                    Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), originalCycleTimestamp);

                    if (lastEvent == null)
                    {
                        lastEvent = new Event();
                        lastEvent.setNewDriverStatus("OFF");
                        lastEvent.setHosHeaderId(0);
                        lastEvent.setTimestamp(0);
                    }

                    Event currentEvent = preShiftEvents.get(0);

                    double offTimeUsa = 0;
                    boolean isExceptionnedAdverseConditions = false;
                    boolean isTeamDriver = false;

                    // Collects the trailing run of events with off time, plus the first event if
                    // it also has off time. The day manager then updates the off and sleeper daily
                    // totals with no USA off time and no adverse or team handling. Any failure is
                    // ignored.
                    ArrayList<Event> models = getOffEventsFromEvents(preShiftEvents, currentEvent);

                    DayEventDynamicManagerCanada.updateOffAndSBVariablesInsideDay(models, currentEvent, lastEvent, driver, new ArrayList<>(), originalAcum, offTime, offTimeUsa, isExceptionnedAdverseConditions, isTeamDriver);
                }
                catch (Exception ex)
                {

                }
            }
        }

        return firstEventTimestamp;
    }

    /**
     * Runs the shift checks and then the cycle checks; any null argument skips both. Only the
     * shift check receives the event list.
     */
    private static void checkViolations(Event currentEvent, Event lastEvent, DriverAcum originalAcum, Driver driver, List<Violation> dailyViolations, List<Event> updatedOffShiftEvents)
    {
        try
        {
            if (currentEvent == null || lastEvent == null || originalAcum == null || driver == null || dailyViolations == null)
            {
                return;
            }

            checkViolationsShift(currentEvent, lastEvent, originalAcum, driver, dailyViolations, updatedOffShiftEvents);
            checkViolationsCycle(currentEvent, lastEvent, originalAcum, driver, dailyViolations);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage());
        }
    }

    /**
     * Raises the cycle on-duty violation at most once per cycle, guarded by the VioOnCycle flag
     * that ResetCycle clears.
     */
    private static void checkViolationsCycle(Event currentEvent, Event lastEvent, DriverAcum originalAcum, Driver driver, List<Violation> dailyViolations)
    {
        try
        {
            if (currentEvent == null || lastEvent == null || originalAcum == null || driver == null || dailyViolations == null)
            {
                return;
            }

            String lastNewDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            String currentNewDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
            long violationTimestamp;
            // Refreshes the shared limits for this driver before they are read.
            UpdateAllowedValues(currentEvent, originalAcum, driver);
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (onDutyCycleViolationCode > 0 && allowedCycleOnDuty > 0 && originalAcum.getVioOnCycle() == 0)
            {
                if (currentNewDutyStatus.equals("D") || lastNewDutyStatus.equals("D"))
                {
                    String vioDescription = String.valueOf(allowedCycleOnDuty) + " Hours OnDuty Limit (Cycle 1)";
                    // If driving begins at the current event, the violation starts at its time
                    // once the cycle total has reached the limit. If driving just ended, the
                    // violation is backdated to the crossing; for example, limit 70, a total of
                    // 71.5 and current time T give T − 5400.
                    if (currentNewDutyStatus.equals("D") && originalAcum.getOnCycleAcum() >= allowedCycleOnDuty)
                    {
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), currentEvent.getTimestamp(), onDutyCycleViolationCode, vioDescription);
                        originalAcum.setVioOnCycle(1);
                        dailyViolations.add(vioDrvDly);
                    }
                    else if (lastNewDutyStatus.equals("D") && originalAcum.getOnCycleAcum() > allowedCycleOnDuty)
                    {
                        violationTimestamp = (long)(currentEvent.getTimestamp() - ((originalAcum.getOnCycleAcum() - allowedCycleOnDuty) * 3600));
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, onDutyCycleViolationCode, vioDescription);
                        originalAcum.setVioOnCycle(1);
                        dailyViolations.add(vioDrvDly);
                    }
                }
            }

            // Ruleset 6 raises code 14 once per cycle when 70 on-duty hours are reached with
            // driving involved and the 24-hour off timestamp is at most one day after the cycle
            // start. The time is backdated by the hours over 70, as above.
            if (originalAcum.getVio24HCycle2() == 0 && driver.getRuleSet() == 6)
            {
                if (originalAcum.getOnCycleAcum() >= 70 &&
                    (currentNewDutyStatus.equals("D") || lastNewDutyStatus.equals("D")) &&
                    originalAcum.getOff24HTimestamp() - 86400 <= originalAcum.getCycleStartTimestamp())
                {
                    violationTimestamp = (long)(currentEvent.getTimestamp() - ((originalAcum.getOnCycleAcum() - 70) * 3600));
                    Violation violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, 14, "24 Hours Off On Cycle 2");
                    originalAcum.setVio24HCycle2(1);
                    dailyViolations.add(violation);
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".checkViolationsCycle: " + ex.getMessage());
        }
    }

    /**
     * Each of the three shift limits is raised once per shift, guarded by a flag that ResetShift
     * clears. Driving at or past a limit at the current event yields a violation at that time, and
     * a driving period that ended past it yields one backdated to the crossing.
     */
    private static void checkViolationsShift(Event currentEvent, Event lastEvent, DriverAcum originalAcum, Driver driver, List<Violation> dailyViolations, List<Event> updatedOffShiftEvents)
    {
        try
        {
            if (currentEvent == null || lastEvent == null || originalAcum == null || driver == null || dailyViolations == null)
            {
                return;
            }

            String lastNewDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            String currentNewDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
            long violationTimestamp;

            UpdateAllowedValues(currentEvent, originalAcum, driver);
            int drivingViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if (originalAcum.getVioDrvShift() == 0)
            {
                if (drivingViolationCode > 0 && allowedShiftDriving > 0)
                {
                    if (currentNewDutyStatus.equals("D") && originalAcum.getDrvShiftAcum() >= allowedShiftDriving)
                    {
                        String vioDescription = String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit";
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), currentEvent.getTimestamp(), drivingViolationCode, vioDescription);
                        originalAcum.setVioDrvShift(1);
                        dailyViolations.add(vioDrvDly);
                    }
                    if (lastNewDutyStatus.equals("D") && originalAcum.getDrvShiftAcum() > allowedShiftDriving)
                    {
                        // Backdating example: limit 13, shift driving 14.25 and current time T
                        // give T − 4500.
                        violationTimestamp = (long)(currentEvent.getTimestamp() - ((originalAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600));
                        String vioDescription = String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit";
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, drivingViolationCode, vioDescription);
                        originalAcum.setVioDrvShift(1);
                        dailyViolations.add(vioDrvDly);
                    }
                }
            }

            int onDutyViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (originalAcum.getVioOnShift() == 0)
            {
                if (onDutyViolationCode > 0 && allowedShiftOnDuty > 0)
                {
                    if (currentNewDutyStatus.equals("D") && originalAcum.getOnShiftAcum() >= allowedShiftOnDuty)
                    {
                        String desc = String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit";
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), currentEvent.getTimestamp(), onDutyViolationCode, desc);
                        originalAcum.setVioOnShift(1);
                        dailyViolations.add(vioDrvDly);
                    }
                    if (lastNewDutyStatus.equals("D") && originalAcum.getOnShiftAcum() > allowedShiftOnDuty)
                    {
                        violationTimestamp = (long)(currentEvent.getTimestamp() - ((originalAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600));
                        String desc = String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit";
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, onDutyViolationCode, desc);
                        originalAcum.setVioOnShift(1);
                        dailyViolations.add(vioDrvDly);
                    }
                }
            }

            int shiftViolationCode = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
            // Off time since the shift start, in hours, widens the shift window, so the deadline
            // is shift start + (allowedShiftFrame + shiftAcum) × 3600. For example, a frame of 16
            // and 2 off hours put it 64800 seconds after the shift start.
            double shiftAcum = EventBL.GetOffTimeFromStartShift(driver, originalAcum, currentEvent, updatedOffShiftEvents);
            if (originalAcum.getVioShift() == 0)
            {
                if (shiftViolationCode > 0 && allowedShiftFrame > 0)
                {
                    if (currentNewDutyStatus.equals("D") && (originalAcum.getShiftStartTimestamp() + ((allowedShiftFrame + shiftAcum) * 3600)) <= currentEvent.getTimestamp())
                    {
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), currentEvent.getTimestamp(), shiftViolationCode, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
                        originalAcum.setVioShift(1);
                        dailyViolations.add(vioDrvDly);
                    }
                    if (lastNewDutyStatus.equals("D") && (originalAcum.getShiftStartTimestamp() + ((allowedShiftFrame + shiftAcum) * 3600)) < currentEvent.getTimestamp())
                    {
                        // The backdated time is the deadline itself, the moment the window closed
                        // during the driving period.
                        violationTimestamp = (long)(originalAcum.getShiftStartTimestamp() + ((allowedShiftFrame + shiftAcum) * 3600));
                        Violation vioDrvDly = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, shiftViolationCode, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
                        originalAcum.setVioShift(1);
                        dailyViolations.add(vioDrvDly);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".checkViolationsShift: " + ex.getMessage());
        }
    }

    /**
     * Charges the hours spent driving since lastEvent to the event's on-duty and driving figures
     * and chains its running totals from lastEvent. It adds them to the shift totals before the
     * day manager updates the daily figures. Exceptions are dropped silently.
     */
    private static void drivingDutyTime(Event currentEvent, Event lastEvent, Driver driver, DriverAcum originalAcum, List<Event> updatedOffShiftEvents, List<Event> models, List<Violation> dailyViolations, double elapsedTime)
    {
        try
        {
            currentEvent.setOnDuty(elapsedTime);
            currentEvent.setDriving(elapsedTime);

            currentEvent.setOnAcum(lastEvent.getOnAcum() + elapsedTime);
            currentEvent.setdAcum(lastEvent.getdAcum() + elapsedTime);

            originalAcum.setOnShiftAcum(originalAcum.getOnShiftAcum() + elapsedTime);
            originalAcum.setDrvShiftAcum(originalAcum.getDrvShiftAcum() + elapsedTime);

            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, lastEvent, driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, lastPSEvent, isAdverseConditionsStarted, false);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Replays modelEvents with a throwaway accumulator and lists, using each raw predecessor (or a
     * synthetic OFF for the first), to mark reset events. It returns the time of the last event in
     * the first run of resets at or after cycleTimestamp, once an event that does not extend the
     * run follows. For example, resets at A and B followed by a plain event C give B. A null list,
     * no run, or a run lasting to the end of the list returns cycleTimestamp.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> modelEvents, long cycleTimestamp, long endingTimestamp)
    {
        if (modelEvents != null)
        {
            ArrayList<Violation> tempViolations = new ArrayList<Violation>();
            ArrayList<Event> updatedEvents = new ArrayList<Event>();
            DriverAcum updatedAcum = new DriverAcum();

            long lastShiftResetTimestamp = 0;

            for (int i = 0; i < modelEvents.size(); i++)
            {
                Event lastEvent = null;
                if (i > 0)
                {
                    lastEvent = modelEvents.get(i -1);
                }

                if (lastEvent == null)
                {
                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0);
                }

                // These are the listed event objects themselves, not clones, so their derived
                // fields and reset types are changed in place.
                updateValuesForNewDutyStatusChange(modelEvents.get(i), lastEvent, null, driver, updatedAcum, updatedEvents, tempViolations, modelEvents, endingTimestamp);

                if (modelEvents.get(i).getResetType() > 0 && modelEvents.get(i).getTimestamp() >= cycleTimestamp)
                {
                    lastShiftResetTimestamp = modelEvents.get(i).getTimestamp();
                }
                else if (lastShiftResetTimestamp != 0)
                {
                    return lastShiftResetTimestamp;
                }
            }
        }
        return cycleTimestamp;
    }

    /**
     * Searches from the end, so the latest event with exactly this timestamp wins. Returns null
     * when nothing matches or when the list is null; in the null case the exception is logged.
     */
    private static Event getEvent(long timestamp, List<Event> eventsList)
    {
        Event item;
        try
        {
            for (int i = eventsList.size() - 1; i >= 0; i--)
            {
                item = eventsList.get(i);
                if (item.getTimestamp() == timestamp)
                {
                    return item;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".GetEvent: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Walks back from the end of modelEvents while events have off time, reverses that run into
     * time order and appends currentEvent if it has off time. For example, off values 0, 3 and 5
     * give the last two events. Any exception yields an empty list.
     */
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> modelEvents, Event currentEvent)
    {
        try
        {
            ArrayList<Event> models = new ArrayList<Event>();
            for (int i = modelEvents.size() - 1; i >= 0; i--)
            {
                if (modelEvents.get(i).getOffAcum() > 0 )
                {
                    models.add(modelEvents.get(i));
                }
                else
                {
                    break;
                }
            }
            Collections.reverse(models);
            if (currentEvent.getOffAcum() > 0)
            {
                models.add(currentEvent);
            }

            return models;
        }
        catch (Exception ex)
        {

        }

        return new ArrayList<>();
    }

    // 1: driving follows, 2: an off-time of at least 8 hours follows, 3: neither
    private static int isPSConsideredOffTime(Event currentEvent, List<Event> modelEvents)
    {
        double sleeperBerthDuration;
        // 3 is the default; it is also kept when the event is not found by sequence id, when
        // nothing qualifies, or on an exception.
        int psTypeForgivenness = 3;
        Event lastEvent;
        try
        {
            if (currentEvent != null)
            {

                int index = EventBL.ExistEventBySequenceId(currentEvent, modelEvents);
                if(index != -1)
                {
                    // The scan starts at the current event itself and stops at the first driving
                    // event (1) or the first off-time event lasting at least 8 hours until the
                    // next event (2). For example, PS, OFF for 9 h and then D gives 2, because the
                    // OFF is reached first. The list's last event can only yield 1.
                    for (int i = index; i < modelEvents.size(); i++)
                    {
                        lastEvent = modelEvents.get(i);

                        if ("D".equals(EventBL.GetNewDutyStatus(lastEvent)))
                        {
                            psTypeForgivenness = 1;
                            break;
                        }
                        else if (i < modelEvents.size() - 1)
                        {
                            sleeperBerthDuration = (double)(modelEvents.get(i + 1).getTimestamp() - lastEvent.getTimestamp()) / 3600.0;

                            if (EventBL.newStatusIsOffTime(lastEvent) && sleeperBerthDuration >= 8.0)
                            {
                                psTypeForgivenness = 2;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
        return psTypeForgivenness;
    }

    /**
     * True only when startDay lies strictly inside the interval. For example, a status from 100 to
     * 200 contains 150 but not 100 or 200.
     */
    private static boolean isStartDayInsideStatus(long startDay, long eventStartTimestamp, long eventEndTimestamp)
    {
        if (eventStartTimestamp < startDay && startDay < eventEndTimestamp)
            return true;

        return false;
    }

    /**
     * Within this class, only the two off handlers set offAcum after
     * updateValuesForNewDutyStatusChange zeroes it, so it chains across consecutive OFF, PU, SB
     * and off-rated PS time. For example, 5 h OFF followed by 4 h SB reaches 9 and resets the
     * shift.
     */
    private static void offDutyTime(Event currentEvent, Event lastEvent, double elapsedTime, Driver driver, DriverAcum originalAcum, List<Event> updatedOffShiftEvents, List<Event> models, List<Violation> dailyViolations, boolean isPs)
    {
        try
        {
            currentEvent.setOffDuty(elapsedTime);

            currentEvent.setOffAcum(lastEvent.getOffAcum() + elapsedTime);

            currentEvent.setOnAcum(lastEvent.getOnAcum());
            currentEvent.setdAcum(lastEvent.getdAcum());

            // 8 consecutive off hours start a new shift, 24 record the 24-hour off time, and the
            // ruleset's cycle-reset hours start a new cycle. The cycle reset runs last, so it sets
            // the final reset type.
            if (currentEvent.getOffAcum() >= 8)
            {
                ResetShift(originalAcum, currentEvent, lastEvent);
            }

            if (currentEvent.getOffAcum() >= 24)
            {
                originalAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }

            double cycleResetHours = EventManagerUtil.getCycleResetHours(driver.getRuleSet(), originalAcum);

            if (currentEvent.getOffAcum() >= cycleResetHours)
            {
                ResetCycle(driver, originalAcum, currentEvent, lastEvent);
            }

            // isPs is true only when this off time comes from a PS period followed by at least 8
            // off hours before any driving.
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, lastEvent, driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, lastPSEvent, isAdverseConditionsStarted, isPs);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * On-duty time adds to the event's and the shift's on-duty totals but not to driving; the
     * event's driving total is carried over unchanged.
     */
    private static void onDutyTime(Event currentEvent, Event lastEvent, Driver driver, DriverAcum originalAcum, List<Event> updatedOffShiftEvents, List<Event> models, List<Violation> dailyViolations, double elapsedTime)
    {
        try
        {
            currentEvent.setOnDuty(elapsedTime);

            currentEvent.setOnAcum(lastEvent.getOnAcum() + elapsedTime);
            currentEvent.setdAcum(lastEvent.getdAcum());

            originalAcum.setOnShiftAcum(originalAcum.getOnShiftAcum() + elapsedTime);

            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, lastEvent, driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, lastPSEvent, isAdverseConditionsStarted, false);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sleeper time counts as off time like offDutyTime does. Periods that don't reach 8
     * consecutive off hours go through split-sleeper pairing.
     */
    private static void sbDutyTime(Event currentEvent, Event lastEvent, double elapsedTime, Driver driver, DriverAcum originalAcum, List<Violation> dailyViolations, List<Event> updatedOffShiftEvents, List<Event> eventsFromFirst)
    {
        try
        {
            boolean isTeamDriver = IsTeamDriver(currentEvent);

            currentEvent.setOffDuty(elapsedTime);

            currentEvent.setOffAcum(lastEvent.getOffAcum() + elapsedTime);

            currentEvent.setOnAcum(lastEvent.getOnAcum());
            currentEvent.setdAcum(lastEvent.getdAcum());

            // 8 consecutive off hours reset the shift outright. Otherwise a sleeper period of at
            // least 2 hours (solo) or 4 hours (team) is a split candidate, and anything shorter
            // clears the pending split.
            if(currentEvent.getOffAcum() >= 8.0)
            {
                ResetShift(originalAcum, currentEvent, lastEvent);
            }
            else if ((currentEvent.getDurationTime() >= 4.0 && isTeamDriver) || (currentEvent.getDurationTime() >= 2.0 && !isTeamDriver) || (currentEvent.getDurationTime() >= 4.0 && isTeamDriver) || (currentEvent.getDurationTime() >= 2.0 && !isTeamDriver))
            {
                // A solo driver in the CANADA_SOUTH jurisdiction needs two periods summing to 10
                // hours; everyone else needs 8. For example, a southern solo driver with a pending
                // 3-hour split and a new 7-hour period reaches 10 and resets the shift. A new
                // 6-hour period gives 9 and instead replaces the pending split.
                double hoursRequired = ((currentEvent.getDurationTime() >= 2.0 && !isTeamDriver) && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) ? 10.0 : 8.0;

                if((originalAcum.getSbSplitDuration() + currentEvent.getDurationTime()) >= hoursRequired)
                {
                    ResetShift(originalAcum, currentEvent, lastEvent);
                }
                else
                {
                    originalAcum.setSbSplitDuration(currentEvent.getDurationTime());
                    originalAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                }
            }
            else
            {
                originalAcum.setSbSplitDuration(0);
                originalAcum.setSbSplitTimestamp(0);
            }

            if (currentEvent.getOffAcum() >= 24.0)
            {
                originalAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }

            double cycleResetHours = EventManagerUtil.getCycleResetHours(driver.getRuleSet(), originalAcum);

            if (currentEvent.getOffAcum() >= cycleResetHours)
            {
                ResetCycle(driver, originalAcum, currentEvent, lastEvent);
            }

            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, lastEvent, driver, originalAcum, updatedOffShiftEvents, eventsFromFirst, dailyViolations, lastPSEvent, isAdverseConditionsStarted, false);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * True when moving from a status that is not off time into OFF, PU or SB; a PS status counts
     * as already off once the current event has off-duty time. For example, ON to SB gives true
     * and SB to OFF gives false.
     */
    private static boolean shouldCheckDayStatus(Event currentEvent, String lastAdditionalStatus, String newAdditionalStatus)
    {
        boolean skip = lastAdditionalStatus.equals("OFF") || lastAdditionalStatus.equals("PU") || lastAdditionalStatus.equals("SB");
        skip = skip || (currentEvent != null && lastAdditionalStatus.equals("PS") && currentEvent.getOffDuty() > 0);

        boolean newIsOffTime = newAdditionalStatus.equals("OFF") || newAdditionalStatus.equals("PU") || newAdditionalStatus.equals("SB");
        return !skip && newIsOffTime;
    }

    /**
     * Once the first driving event with adverse conditions enabled is seen, the driver is marked
     * and every later event in the replay has adverse conditions enabled too. Failures are
     * ignored.
     */
    private static void updateAdverseConditions(Event currentEvent, Driver driver) {
        try
        {
            if (!isAdverseConditionsStarted && EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), currentEvent.getAdverseConditions()) && EventBL.GetNewDutyStatus(currentEvent).equals("D"))
            {
                isAdverseConditionsStarted = true;
                driver.setAdverseConditions(1);
            }

            if (isAdverseConditionsStarted)
            {
                currentEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), currentEvent.getAdverseConditions()));
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Scans all stored events and moves the 24-hour off timestamp to each event whose Canadian or
     * USA off total reached 24 and whose predecessor was off time lasting at least 24 hours up to
     * it. The very first event qualifies on its total alone. Later matches overwrite earlier ones,
     * so the latest one wins.
     */
    private static void updateCurrentDriverAcumForCanada(DriverAcum driverAcum, Driver driver)
    {
        try
        {
            List<Event> models = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, 0);
            Event currentEvent, lastEvent;

            for (int i = 0; i < models.size(); i++)
            {
                currentEvent = models.get(i);

                if (currentEvent.getOffAcum() >= 24 || currentEvent.getOffAcumUSA() >= 24)
                {
                    int eventIndex = i - 1;

                    if(eventIndex >= 0)
                    {
                        lastEvent = models.get(eventIndex);

                        if(EventBL.newStatusIsOffTime(lastEvent))
                        {
                            double duration = (double)(currentEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;

                            if(duration >= 24)
                            {
                                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                            }
                        }
                    }
                    else
                    {
                        driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".updateCurrentDriverAcumForCanada: " + ex.getMessage());
        }
    }

    /**
     * Recomputes one event from its predecessor. Derived fields are zeroed first, so with a null
     * lastEvent the event ends with zero totals and nothing else happens. The hours since
     * lastEvent are charged to lastEvent's status, since that status held until currentEvent; a
     * status that matches no case adds nothing.
     */
    public static void updateValuesForNewDutyStatusChange(Event currentEvent, Event lastEvent, Event nextEvent, Driver driver, DriverAcum originalAcum, List<Event> updatedOffShiftEvents, List<Violation> dailyViolations, List<Event> models, long endingTimestamp)
    {
        currentEvent.setResetType(0);

        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);
        currentEvent.setOffAcum(0);

        currentEvent.setOnDuty(0);
        currentEvent.setOnDuty24H(0);

        currentEvent.setOffDuty(0);
        currentEvent.setOffDuty24H(0);

        currentEvent.setDriving(0);
        currentEvent.setDriving24H(0);

        if(lastEvent != null)
        {
            try
            {
                String lastAdditionalStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currentAdditionalStatus = EventBL.GetNewDutyStatus(currentEvent);

                // Deferral is reloaded for each event, and the day start is recomputed from the
                // current day start and this event's time, before the handlers run.
                LoadDeferralInformation(originalAcum, driver);

                long dayStartTimestamp = EventBL.GetDayStartTime(originalAcum.getDayStartTimestamp(), currentEvent.getTimestamp());

                originalAcum.setDayStartTimestamp(dayStartTimestamp);

                // For example, events at 3600 and 12600 give 2.5 hours.
                double hours = (double)(currentEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;

                currentEvent.setDurationTime(hours);

                switch(lastAdditionalStatus)
                {
                    case "OFF":
                    {
                        offDutyTime(currentEvent, lastEvent, currentEvent.getDurationTime(), driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, false);
                        break;
                    }
                    case "SB":
                    {
                        sbDutyTime(currentEvent, lastEvent, currentEvent.getDurationTime(), driver, originalAcum, dailyViolations, updatedOffShiftEvents, models);
                        break;
                    }
                    case "D":
                    {
                        ResetPS();
                        drivingDutyTime(currentEvent, lastEvent, driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, hours);
                        break;
                    }
                    case "ON":
                    case "YM":
                    {
                        onDutyTime(currentEvent, lastEvent, driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, hours);
                        break;
                    }
                    case "PS":
                    {
                        // A PS period followed by 8 off hours before any driving is charged as off
                        // time; otherwise it is charged as on-duty time. When neither driving nor
                        // such a rest follows, its predecessor is remembered as the start of the
                        // PS run, unless one is already remembered.
                        int sendPsOffTime = isPSConsideredOffTime(currentEvent, models);

                        if (sendPsOffTime == 2)
                        {
                            offDutyTime(currentEvent, lastEvent, currentEvent.getDurationTime(), driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, true);
                        }
                        else
                        {
                            if (sendPsOffTime == 1)
                            {
                                ResetPS();
                            }
                            else if (sendPsOffTime == 3)
                            {
                                if(lastPSEvent == null)
                                    lastPSEvent = lastEvent;
                            }

                            onDutyTime(currentEvent, lastEvent, driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, hours);
                        }
                        break;
                    }
                    case "PU":
                    {
                        offDutyTime(currentEvent, lastEvent, currentEvent.getDurationTime(), driver, originalAcum, updatedOffShiftEvents, models, dailyViolations, false);
                        break;
                    }
                }

                if(originalAcum.getDeferralDay() == 1)
                {
                    // && binds tighter than ||. The deferral is cancelled when off8HDailyAcum
                    // reaches 8 while offDailyAcum reaches 2, or when sbDailyAcum alone reaches
                    // 10.
                    if(originalAcum.getOff8HDailyAcum() >= 8 && originalAcum.getOffDailyAcum() >= 2 || originalAcum.getSbDailyAcum() >= 10)
                    {
                        originalAcum.setDeferralDay(0);
                        originalAcum.setDeferralTimestamp(0);
                        originalAcum.setOffDutyTimeDeferred(0);
                    }
                }

                // Runs after the handlers and before the checks, so UpdateAllowedValues sees the
                // flag as it stands after this event.
                updateAdverseConditions(currentEvent, driver);

                // Checks run only when driving starts or ends at this event. models goes in as the
                // event list that the shift check uses for off time since the shift start.
                if((currentAdditionalStatus.equals("D") || lastAdditionalStatus.equals("D")))
                {
                    checkViolations(currentEvent, lastEvent, originalAcum, driver, dailyViolations, models);
                }
            }
            catch (Exception ex)
            {
                Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
            }
        }
    }

    //endregion

    //region Ruleset Canada Variables Update

    private static void UpdateAllowedValues(Event currentEvent, DriverAcum originalAcum, Driver driver)
    {
        // Overwrites the shared limits. The shift limits are always requested with the adverse
        // flag false, while the daily driving limit uses the deferral day and the current adverse
        // flag.
        try
        {
            allowedDailyDriving = EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), originalAcum.getDeferralDay(), isAdverseConditionsStarted);

            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false);

            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false);

            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());

            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile(TAG + ".UpdateAllowedValues: " + ex.getMessage());
        }
    }

    //endregion
}
