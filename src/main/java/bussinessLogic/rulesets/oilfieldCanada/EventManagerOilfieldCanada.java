/*
 * Keeps a driver's hours-of-service totals for the oilfield Canada rule set up to date as
 * duty-status events are recorded. UpdateValuesForDutyStatusChange loads or creates the driver's
 * DriverAcum and measures the time spent in the previous status. It hands that time to one handler
 * for on duty, driving, sleeper or off duty, which updates the event's totals, may reset the shift
 * and then calls DayEventManagerOilfieldCanada. It then runs the shift violation checks, stores
 * the event, the totals and any violations, and queues them for transfer. Static fields carry the
 * last PS event, the previous shift start and the allowed-hour limits between these steps, with
 * timestamps in seconds and durations in hours.
 */
package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventEndPoint;
import bussinessLogic.rulesets.EventManagerUtil;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.Violation;

import utils.Core;
import utils.Utils;

/**
 * Every member is static, so all callers, for any driver, read and write the same lastPSEvent,
 * limit and shift-start fields.
 */
public class EventManagerOilfieldCanada {

    /**
     * Prefix for the messages this class writes through Utils.CreateLogFile.
     */
    private static final String TAG = EventManagerOilfieldCanada.class.getSimpleName();

    /**
     * Set by UpdateValuesForDutyStatusChange from EventBL.GetEventPS, searching between the
     * previous shift start and the previous event, before any handler runs. It is read by
     * UpdateAcumOfEvents and passed to DayEventManagerOilfieldCanada, and keeps its old value when
     * a call has no previous event.
     */
    private static Event lastPSEvent;

    /**
     * Limits in hours, refreshed by UpdateAllowedValues from the driver's rule set and
     * jurisdiction. They stay 0 until the first refresh, and a limit of 0 switches off the
     * matching check in checkViolationsShift.
     */
    private static int allowedShiftDriving = 0;
    private static int allowedShiftOnDuty = 0;
    private static int allowedShiftFrame = 0;
    private static int allowedCycleOnDuty = 0;
    /**
     * Holds the shift start that was current before the latest update. It is written at the start
     * of each UpdateValuesForDutyStatusChange and again by ResetShift just before the shift start
     * moves, so after a reset it still names the shift that just ended.
     */
    private static long lastShiftStartTimestamp = 0;

    //=========================================================================================
    //Checks whether Personal Use can be activated
    public static boolean ActivatePersonalUse(Driver driver, Driver coDriver, DriverAcum driverAcum,
                                              Event acElement) {

        // The checks run in order and the first failing one returns false; any exception thrown
        // along the way also returns false.
        try {

            if (driver == null) {
                return false;
            }

            // A personal-use value of 0 on the driver means the mode is not allowed at all.
            if (driver.getPersonalUse() == 0) {
                return false;
            }

            if (!ConnectionManager.getInstance().isDeviceConnected()) {
                return false;
            }

            // A co-driver whose current status is yard move, driving or personal use blocks
            // personal use for this driver.
            if (coDriver != null) {
                String driverStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());

                if ("YM".equals(driverStatus) || "D".equals(driverStatus) || "PU".equals(driverStatus)) {
                    return false;
                }
            }

            // The limit is inclusive: a daily personal-use total equal to 46.6028 already refuses.
            if (driverAcum != null) {
                if (driverAcum.getPuDailyAcum() >= 46.6028) {
                    return false;
                }
            }

            // Runs the shift checks against the event before acElement, and any violation refuses
            // personal use. checkViolations can set the violation flags on driverAcum in memory,
            // although nothing here saves it. If there is no earlier event, checkViolations
            // returns without adding anything, so the answer is true.
            if (driverAcum != null) {
                Event lastAcElement = EventBL.GetBefore(driver.getHosDriverId(), acElement.getTimestamp());
                List<Violation> violationsList = new ArrayList<>();
                boolean canPU = true;

                EventManagerOilfieldCanada.checkViolations(acElement, lastAcElement, driverAcum, driver, violationsList);

                if (violationsList.size() != 0) {
                    canPU = false;
                }

                return canPU;
            }

            // With no accumulator the violation check is skipped and personal use is allowed.
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Clears the bit with value 2 and every bit above the low eight. For example, 11 becomes 9,
     * and 0x102 becomes 0.
     */
    public static int DisableAdverseCondition(int eventCode) {
        return (eventCode & 0xfd);
    }

    /**
     * Sets the bit with value 2 and leaves the others as they are, so 1 becomes 3 and 3 stays 3.
     */
    public static int EnableAdverseCondition(int eventCode) {
        return (eventCode | 2);
    }

    /**
     * Counts whole days since cycleStartTime, truncating, and returns the start of the day that
     * holds timestampToStart. For example, a cycle start of 1000 and a timestamp of 217000, which
     * is 2.5 days later, give 2 intervals and a result of 173800. Because the cast truncates
     * toward zero, a timestamp less than a day before the cycle start maps to the cycle start
     * itself.
     */
    public static long GetDayStartTime(long cycleStartTime, long timestampToStart) {

        long returnValue = 0;

        // The arithmetic is done in double, so the seconds-to-days division does not run into
        // integer overflow before the cast.
        int intervals = (int) ((timestampToStart - cycleStartTime) / 3600.0 / 24.0);
        returnValue = (long) (cycleStartTime + (intervals * 24 * 3600.0));

        return returnValue;
    }

    /**
     * Returns dayStartTime only when it lies strictly between atTime and statusTime, and 0
     * otherwise. For example, (1000, 500, 2000) gives 1000, while (1000, 1000, 2000) gives 0.
     */
    public static long GetStartDayInsideStatus(long dayStartTime, long atTime, long statusTime) {

        long returnValue = 0;

        if (atTime < dayStartTime && dayStartTime < statusTime) {
            returnValue = dayStartTime;
        }

        return returnValue;
    }

    /**
     * True when the bit with value 2 is set; for example, 3 gives true and 1 gives false.
     */
    public static boolean IsAdverseConditionEnable(int newEventCode) {
        return ((newEventCode & 2) == 2);
    }

    /**
     * A driver counts as a team driver when the event has a positive co-driver id that differs
     * from the driver id. If reading the event throws, for example on a null event, the error is
     * logged and the result is false.
     */
    public static boolean IsTeamDriver(Event ac) {

        boolean teamDriver = false;

        try {
            if (ac.getHosCoDriverId() > 0) {
                if (ac.getHosDriverId() != ac.getHosCoDriverId()) {
                    teamDriver = true;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".IsTeamDriver: " + ex.getMessage());
        }

        return teamDriver;
    }

    /**
     * Looks for a deferral event within the accumulator's current day. If one with a non-zero code
     * exists, it copies the code, the deferral day start and the deferred off-duty time into
     * driverAcum. With no event or a zero code the fields are left as they were, and an exception
     * stops the copy partway without any report.
     */
    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver) {

        try {

            // The day is closed at the last second before the next day starts; for example, a day
            // start of 1000 gives an end of 87399.
            long dayEndTimestamp = (driverAcum.getDayStartTimestamp() + 86400L) - 1;

            Event deferralEvent = EventBL.existDeferralEvent(driver.getHosDriverId(), driverAcum.getDayStartTimestamp(),
                    dayEndTimestamp);

            if (deferralEvent == null) {
                return;
            }

            if (deferralEvent.getEventCode() == 0) {
                return;
            }

            driverAcum.setDeferralDay(deferralEvent.getEventCode());
            // The deferral day start comes from DayEventManagerOilfieldCanada.GetDayStartTime,
            // using the current day start as the base and the deferral event's time.
            driverAcum.setDeferralTimestamp(DayEventManagerOilfieldCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), deferralEvent.getTimestamp()));
            driverAcum.setOffDutyTimeDeferred(deferralEvent.getOffDutyTimeDeferred());
        } catch (Exception ex) {

        }

    }

    /**
     * Restarts the cycle at the starting cycle timestamp for acElement. Day start and the
     * 24-hour-off mark move to that same point, and the cycle on-duty total and the cycle
     * violation flags are cleared. lastAcElement must not be null.
     */
    private static void ResetCycle(Driver driver, DriverAcum driverAcum, Event acElement, Event lastAcElement) {

        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, acElement.getTimestamp()));
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());

        driverAcum.setOnCycleAcum(0.0);

        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);

        // Any reset mark on the previous event, shift or cycle, is cleared, and the change is
        // saved and queued for transfer. After that the new event is marked with type 2.
        if (lastAcElement.getResetType() != 0) {
            lastAcElement.setResetType(0);
            EventBL.UpdateEvent(lastAcElement);
            EventBL.AddEventToTransfer(lastAcElement, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }

        acElement.setResetType(2);
    }

    /**
     * Starts a new shift at acElement. It zeroes the shift driving and on-duty totals, the shift
     * violation flags, the sleeper-split state and the event's on-duty and driving totals, then
     * marks the event with reset type 1.
     */
    private static void ResetShift(DriverAcum driverAcum, Event acElement, Event lastAcElement) {

        driverAcum.setDrvShiftAcum(0.0);
        driverAcum.setOnShiftAcum(0.0);

        // The old shift start has to be saved before it is overwritten on the next line, or the
        // previous shift start would be lost.
        EventManagerOilfieldCanada.setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());
        driverAcum.setShiftStartTimestamp(acElement.getTimestamp());

        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0.0);
        driverAcum.setSbSplitTimestamp(0L);

        acElement.setOnAcum(0.0);
        acElement.setdAcum(0.0);

        // Only a type 1 mark on the previous event is cleared and saved, so of two back-to-back
        // shift resets only the later keeps the mark. A type 2 cycle mark on the previous event is
        // kept.
        if (lastAcElement.getResetType() == 1) {
            lastAcElement.setResetType(0);
            EventBL.UpdateEvent(lastAcElement);
            EventBL.AddEventToTransfer(lastAcElement, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }

        acElement.setResetType(1);
    }

    /**
     * Called after a shift reset at acElement. It walks the stored events from lastPSEvent up to
     * acElement and recomputes each one's on- or off-duty time and running totals from the status
     * of the event before it, saving each one. It then copies the last walked values onto
     * lastAcElement and sets acElement's off-duty figures from offDutyHours. It does nothing when
     * lastPSEvent is null, and an exception ends the walk, though updates already saved remain.
     */
    private static void UpdateAcumOfEvents(Event acElement, Event lastAcElement, DriverAcum driverAcum,
                                           Driver driver, double offDutyHours) {

        try {

            if (lastPSEvent != null) {
                Event psElement = lastPSEvent;

                List<Event> eventsPSDiffList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                        psElement.getTimestamp(), acElement.getTimestamp());

                if (eventsPSDiffList.size() > 0) {

                    // The first returned event is dropped so that the walk starts from the event
                    // after the starting one. Each remaining event is timed from the one before
                    // it.
                    eventsPSDiffList.remove(0);

                    for (Event elementEventsPS : eventsPSDiffList) {

                        String statusCode = EventBL.GetNewDutyStatus(psElement);
                        // For example, a predecessor at 3600 and an event at 9000 give 1.5 hours.
                        double timeInHours = (elementEventsPS.getTimestamp() - psElement.getTimestamp()) / 3600.0;

                        // The predecessor's status decides how the gap is counted. A status not
                        // listed here leaves the event's values alone, but the event is still
                        // saved and queued.
                        switch (statusCode) {
                            case "ON":
                            case "YM":
                            case "D":

                                elementEventsPS.setOnDuty(timeInHours);
                                elementEventsPS.setOnAcum(psElement.getOnAcum() + timeInHours);

                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeInHours);

                                break;
                            case "OFF":
                            case "PU":
                            case "SB":
                            case "PS":
                            case "ON-WT":

                                elementEventsPS.setOnDuty(0);
                                elementEventsPS.setOffDuty(timeInHours);
                                elementEventsPS.setOffAcum(psElement.getOffAcum() + timeInHours);
                                elementEventsPS.setOnAcum(psElement.getOnAcum());

                                // Time spent in PS is taken back off the daily and cycle on-duty
                                // totals, but only for events after the day or cycle start. For
                                // example, 2 hours in PS ending after day start lowers a daily
                                // total of 9 to 7.
                                if ("PS".equals(statusCode)) {

                                    if (elementEventsPS.getTimestamp() > driverAcum.getDayStartTimestamp()) {
                                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() - timeInHours);
                                    }

                                    if (elementEventsPS.getTimestamp() > driverAcum.getCycleStartTimestamp()) {
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - timeInHours);
                                    }
                                }

                                break;
                        }

                        EventBL.UpdateEvent(elementEventsPS);
                        EventBL.AddEventToTransfer(elementEventsPS, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                        // The accumulator is saved after every event, so a failure partway keeps
                        // the totals up to the last processed event.
                        DriverAcumBL.UpdateDriverAcum(driverAcum);

                        // The event just updated becomes the predecessor for the next one.
                        psElement = elementEventsPS;
                    }
                }

                // If no events were found, psElement is still lastPSEvent, so lastAcElement takes
                // its values from that event.
                lastAcElement.setOffDuty(psElement.getOffDuty());
                lastAcElement.setOffAcum(psElement.getOffAcum());
                lastAcElement.setOnDuty(psElement.getOnDuty());
                lastAcElement.setOnAcum(psElement.getOnAcum());

                // The full gap counts as off duty. The on-duty total is carried over from
                // lastAcElement, replacing the zero that ResetShift wrote.
                acElement.setOffDuty(offDutyHours);
                acElement.setOffAcum(lastAcElement.getOffAcum() + offDutyHours);
                acElement.setOnAcum(lastAcElement.getOnAcum());
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Refreshes the four static limits from the driver's rule set and jurisdiction code. It must
     * run before any limit is compared. If a lookup throws, the error is logged and the limits not
     * yet assigned keep their earlier values.
     */
    private static void UpdateAllowedValues(Event ac, DriverAcum driverAcum, Driver driver) {

        try {

            if (Utils.isCanada(driver.getRuleSet())) {
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                String jurisdictionCoord;

                if (gpsLocation != null && gpsLocation.getLatitude() != 0) {
                    jurisdictionCoord = String.valueOf(gpsLocation.getLatitude());
                } else {

                    if (ac != null) {
                        try {
                            double latitude = Double.parseDouble(ac.getLatitude());
                            jurisdictionCoord = "" + ac.getLatitude();
                        } catch (Exception ex) {
                            jurisdictionCoord = "";
                        }
                    } else {
                        jurisdictionCoord = "";
                    }
                }
            }

            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false);
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateAllowedValues: " + ex.getMessage());
        }
    }

    /**
     * Processes one new duty-status event. It prepares the accumulator, times the previous status
     * and lets its handler update totals, then checks driving-related violations and stores and
     * queues the event, accumulator and violations before end-point processing. It returns the
     * accumulator, or null if loading it throws before one exists. Any exception is logged and
     * ends the remaining steps.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event event, Event lastEventNotDuplicate,
                                                             Driver driver,
                                                             List<Violation> vioDetected, int motive,
                                                             EventInformation ei) {

        // A null list is replaced with a local one so the handlers and checks can add to it.
        if (vioDetected == null) {
            vioDetected = new ArrayList<>();
        }

        DriverAcum driverAcum = null;

        try {

            driverAcum = DriverAcumBL.GetDriverAcum(event.getHosDriverId());

            long startCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp());

            // For a driver with no record, a fresh accumulator is created and added, with zero
            // totals and its timestamps set to the event time or the computed cycle start.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(event.getHosDriverId(), 0.0, 0.0, 0.0, event.getTimestamp(),
                        startCycleTimestamp, 0, 0, 0, 0, 0.0,
                        event.getTimestamp(), 0, event.getTimestamp(), 0,
                        event.getTimestamp(), 0, event.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0,
                        0.0, 0, startCycleTimestamp, startCycleTimestamp, 0, 0, 0, 0,
                        0, 0, 0.0, 0, 0.0, 0L);

                DriverAcumBL.AddDriverAcum(driverAcum);
            } else {

                // An existing record with no previous event is replaced by the same fresh values
                // and saved as an update rather than an add.
                if (lastEventNotDuplicate == null) {
                    driverAcum = new DriverAcum(event.getHosDriverId(), 0.0, 0.0, 0.0, event.getTimestamp(),
                            startCycleTimestamp, 0, 0, 0, 0, 0.0,
                            event.getTimestamp(), 0, event.getTimestamp(), 0,
                            event.getTimestamp(), 0, event.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0,
                            0.0, 0, startCycleTimestamp, startCycleTimestamp, 0,
                            0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }

            //Update DefferralInformation.
            LoadDeferralInformation(driverAcum, driver);

            // Moves day start forward to the day that holds the event. For example, a day start of
            // 0 and an event at 90000 give 86400.
            driverAcum.setDayStartTimestamp(GetDayStartTime(driverAcum.getDayStartTimestamp(), event.getTimestamp()));

            // Takes a snapshot of the shift start before any handler can reset it; the PS lookup
            // below uses this value.
            EventManagerOilfieldCanada.setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());

            if (lastEventNotDuplicate != null) {
                String lastStatus = EventBL.GetNewDutyStatus(lastEventNotDuplicate);
                String newStatus = EventBL.GetNewDutyStatus(event);

                // The gap in seconds becomes hours; for example, 5400 seconds is 1.5 hours, stored
                // as the event's duration.
                double timeInSeconds = (event.getTimestamp() - lastEventNotDuplicate.getTimestamp());
                double timeInHours = timeInSeconds / 3600.0;

                event.setDurationTime(timeInHours);

                // lastPSEvent must be set before the handlers run, because each of them passes it
                // on and UpdateAcumOfEvents reads it.
                EventManagerOilfieldCanada.lastPSEvent = EventBL.GetEventPS(driver.getHosDriverId(),
                        EventManagerOilfieldCanada.getLastShiftStartTimestamp(), lastEventNotDuplicate.getTimestamp());

                // The elapsed time belongs to the previous status, so that status chooses the
                // handler, and PS is counted like on duty here. Any other status runs no handler
                // and advances no totals.
                switch (lastStatus) {
                    case "PS":
                    case "ON":
                    case "YM":

                        EventManagerOilfieldCanada.onDutyTime(event, lastEventNotDuplicate, driver, driverAcum,
                                vioDetected, timeInHours);

                        break;
                    case "D":

                        EventManagerOilfieldCanada.drivingDutyTime(event, lastEventNotDuplicate, driver, driverAcum,
                                vioDetected, motive, timeInHours);

                        break;
                    case "SB":

                        EventManagerOilfieldCanada.sbDutyTime(event, lastEventNotDuplicate, event.getDurationTime(),
                                driver, driverAcum, vioDetected);

                        break;
                    case "OFF":
                    case "PU":
                    case "ON-WT":

                        EventManagerOilfieldCanada.offDutyTime(event, lastEventNotDuplicate, event.getDurationTime(),
                                driver, driverAcum, vioDetected, lastStatus);

                        break;
                }

                // Shift violations are checked only when driving starts, continues or ends.
                if (newStatus.equals("D") || lastStatus.equals("D")) {
                    checkViolations(event, lastEventNotDuplicate, driverAcum, driver, vioDetected);
                }
            }

            // The event is stored after the handlers have set its values, and the returned id is
            // written back onto it before it is queued.
            event.setHosHeaderId(EventBL.AddEvent(event));

            EventBL.AddEventToTransfer(event, motive, ei);

            // Deferral information is read again now that the event is stored, just before the
            // accumulator is saved.
            LoadDeferralInformation(driverAcum, driver);
            DriverAcumBL.UpdateDriverAcum(driverAcum);

            // Duplicates are removed first. Each remaining violation is stored, takes the returned
            // local id and is then queued for transfer.
            vioDetected = ViolationBL.RemoveTwiceViolations(vioDetected);
            for (Violation vioElement : vioDetected) {
                vioElement.setLocalViolationId(ViolationBL.AddViolation(vioElement));
                ViolationBL.AddViolationToTransfer(vioElement);
            }

            // End-point processing comes last and sees the final event and accumulator.
            EventEndPoint.ProcessEndPoint(event, lastEventNotDuplicate, driver, driverAcum);

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }

        return driverAcum;
    }

    /**
     * Asks for the earliest timestamp the rule set's cycle window allows. If that is later than
     * the stored cycle start, it recomputes the cycle on-duty total from that point, with 0 as the
     * end, moves the cycle start there and saves. Null inputs return at once, and an exception
     * leaves the record as it was in storage.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {

        if (driverAcum == null || driver == null) {
            return;
        }

        try {

            long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());

            if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                double onDutyCycle = getOnDutyCycle(driver.getHosDriverId(), daysCycleTimestamp, 0);
                driverAcum.setOnCycleAcum(onDutyCycle);
                driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Returns without action if any argument is null; it currently runs only the shift checks and
     * logs any failure.
     */
    private static void checkViolations(Event ac, Event lastAcElement, DriverAcum driverAcum,
                                        Driver driver, List<Violation> vioDetected) {

        if (ac == null || lastAcElement == null || driverAcum == null || driver == null || vioDetected == null) {
            return;
        }

        try {

            checkViolationsShift(ac, lastAcElement, driverAcum, driver, vioDetected);

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage());
        }

    }

    /**
     * Runs three limit checks: shift driving, shift on duty, and the elapsed shift frame. Each
     * adds at most one violation per shift because of its flag, which ResetShift clears. When the
     * current status is driving and the total is at or above the limit, the violation ends at the
     * current event. When the previous status was driving and the total is strictly above, the
     * violation ends at the computed crossing time.
     */
    private static void checkViolationsShift(Event ac, Event lastAcElement, DriverAcum driverAcum,
                                             Driver driver, List<Violation> vioDetected) {

        if (ac == null || lastAcElement == null || driverAcum == null || driver == null || vioDetected == null) {
            return;
        }

        try {

            String prevStatus = EventBL.GetNewDutyStatus(lastAcElement);
            String currentStatus = EventBL.GetNewDutyStatus(ac);

            // The limits must be refreshed here, because the comparisons below read the static
            // fields.
            UpdateAllowedValues(ac, driverAcum, driver);

            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

            if (violationCode > 0) {

                if (allowedShiftDriving > 0) {
                    // The flag is tested once before both branches, so when both statuses are
                    // driving each branch can add a violation in the same call.
                    if (driverAcum.getVioDrvShift() == 0) {
                        if (currentStatus.equals("D")) {
                            if (driverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                                Violation vioElement = new Violation(ac.getHosDriverId(), lastAcElement.getTimestamp(),
                                        ac.getTimestamp(), violationCode,
                                        String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");

                                driverAcum.setVioDrvShift(1);
                                vioDetected.add(vioElement);
                            }
                        }

                        if (prevStatus.equals("D")) {
                            if (driverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                                // The crossing time is worked back from the overrun. For example,
                                // a limit of 13, a total of 14.5 and an event at 100000 give
                                // 100000 − 1.5×3600 = 94600.
                                long timestamp = (long) (ac.getTimestamp() -
                                        (driverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600.0);

                                Violation vioElement = new Violation(ac.getHosDriverId(), lastAcElement.getTimestamp(),
                                        timestamp, violationCode,
                                        String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");

                                driverAcum.setVioDrvShift(1);
                                vioDetected.add(vioElement);
                            }
                        }

                    }
                }

            }

            // The on-duty check follows the same pattern as driving but compares the shift on-duty
            // total.
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

            if (violationCode > 0) {

                if (allowedShiftOnDuty > 0) {

                    if (driverAcum.getVioOnShift() == 0) {
                        if (currentStatus.equals("D")) {
                            if (driverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                                Violation vioElement = new Violation(ac.getHosDriverId(), lastAcElement.getTimestamp(),
                                        ac.getTimestamp(), violationCode,
                                        String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");

                                driverAcum.setVioOnShift(1);
                                vioDetected.add(vioElement);
                            }
                        }

                        if (prevStatus.equals("D")) {
                            if (driverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                                long timestamp = (long) (ac.getTimestamp() -
                                        (driverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0);

                                Violation vioElement = new Violation(ac.getHosDriverId(), lastAcElement.getTimestamp(),
                                        timestamp, violationCode,
                                        String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");

                                driverAcum.setVioOnShift(1);
                                vioDetected.add(vioElement);
                            }
                        }
                    }

                }

            }

            // For the shift frame, the allowed span is stretched by the off-duty time taken since
            // the shift start. For example, a shift start of 0, a frame of 16 and 2 hours off set
            // the deadline at 64800.
            violationCode = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());

            // The events since the shift start are passed to the off-time calculation.
            List<Event> offElements = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(),
                    ac.getTimestamp());

            double offAcum = EventBL.GetOffTimeFromStartShift(driver, driverAcum, ac, offElements);

            if (violationCode > 0 && allowedShiftFrame > 0) {

                if (driverAcum.getVioShift() == 0) {
                    if (currentStatus.equals("D")) {
                        if (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offAcum) * 3600.0) <= ac.getTimestamp()) {
                            Violation vioElement = new Violation(ac.getHosDriverId(), lastAcElement.getTimestamp(),
                                    ac.getTimestamp(), violationCode,
                                    String.valueOf(allowedShiftFrame) + " Hours Shift Limit");

                            driverAcum.setVioShift(1);
                            vioDetected.add(vioElement);
                        }
                    }

                    if (prevStatus.equals("D")) {
                        if (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offAcum) * 3600.0) < ac.getTimestamp()) {
                            // The violation ends at the deadline itself rather than at the current
                            // event.
                            long timestamp = (long) (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offAcum) * 3600.0));

                            Violation vioElement = new Violation(ac.getHosDriverId(), lastAcElement.getTimestamp(),
                                    timestamp, violationCode,
                                    String.valueOf(allowedShiftFrame) + " Hours Shift Limit");

                            driverAcum.setVioShift(1);
                            vioDetected.add(vioElement);
                        }
                    }

                }

            }

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".checkViolationsShift: " + ex.getMessage());
        }

    }

    //=========================================================================================
    //Adds the off-duty time before the given event, going back until a waiting-time or reset event.
    //=========================================================================================
    public static double countOffAcumWithoutWaitingTime(Event acElement, double offAcum, Driver driver) {

        // Examines the window from acElement's time minus its off-duty total up to one second
        // before it. It walks backward and adds, for each off-time event, the gap to the event
        // after it, with acElement following the last one. The offAcum passed in is the current
        // gap, so 3 hours passed in plus 5 hours found gives 8. An exception returns the sum
        // reached so far.
        try {

            String eventStatus = EventBL.GetNewDutyStatus(acElement);

            // If the event itself is waiting time, nothing is added.
            if (eventStatus.equals("ON-WT")) {
                return offAcum;
            }

            long leftRangeTimestamp = acElement.getTimestamp() - (long) (acElement.getOffAcum() * 3600.0);
            long rightRangeTimestamp = acElement.getTimestamp() - 1;

            List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), leftRangeTimestamp,
                    rightRangeTimestamp);

            for (int i = (eventList.size() - 1); i >= 0; i--) {
                Event event = eventList.get(i);
                Event nextEvent = null;

                // The newest event in the window is followed by acElement itself, and each earlier
                // one by its neighbor in the list.
                if (i == (eventList.size() - 1)) {
                    nextEvent = acElement;
                } else if ((i + 1) <= (eventList.size() - 1)) {
                    nextEvent = eventList.get(i + 1);
                }

                eventStatus = EventBL.GetNewDutyStatus(event);

                // The walk stops at waiting time or at any reset mark, so off time before those is
                // not counted.
                if (("ON-WT".equals(eventStatus)) || event.getResetType() >= 1) {
                    break;
                } else if (EventBL.newStatusIsOffTime(event)) {

                    if (nextEvent != null) {
                        double timeToAdd = ((nextEvent.getTimestamp() - event.getTimestamp())) / 3600.0;
                        offAcum += timeToAdd;
                    }
                }

            }


        } catch (Exception ex) {
        }

        return offAcum;
    }

    /**
     * Counts the driving gap as both on duty and driving, in the event's running totals and in the
     * shift totals. It then hands over to DayEventManagerOilfieldCanada with the caller's motive
     * and lastPSEvent. Exceptions are ignored.
     */
    private static void drivingDutyTime(Event ac, Event lastAcElement, Driver driver, DriverAcum driverAcum,
                                        List<Violation> vioDetected, int motive, double timeInHours) {
        try {

            ac.setOnDuty(timeInHours);
            ac.setDriving(timeInHours);
            ac.setOnAcum(lastAcElement.getOnAcum() + timeInHours);
            ac.setdAcum(lastAcElement.getdAcum() + timeInHours);

            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeInHours);
            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + timeInHours);

            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(ac, lastAcElement, driver, driverAcum, vioDetected,
                    motive, lastPSEvent);
        } catch (Exception ex) {
        }

    }

    public static long getLastShiftStartTimestamp() {
        return lastShiftStartTimestamp;
    }

    /**
     * Adds up the time spent in ON, D or YM between consecutive events from fromTimestamp on. Only
     * gaps that end at a listed event count, and they are clipped at fromTimestamp. A
     * fromTimestamp of 0 or less, or one not before a non-zero toTimestamp, returns 0. A
     * toTimestamp of 0 passes the guard and is passed on unchanged.
     */
    public static double getOnDutyCycle(int driverId, long fromTimestamp, long toTimestamp) {

        double total = 0.0;

        if (fromTimestamp > 0) {
            if (toTimestamp == 0 || fromTimestamp < toTimestamp) {
                try {
                    List<Event> eventsList = EventBL.GetEventsByTimestamps(driverId, fromTimestamp, toTimestamp);

                    // This local variable hides the static field of the same name, which this
                    // method never changes.
                    Event lastPSEvent = null;
                    long curTimeStamp;

                    for (Event itemEvent : eventsList) {

                        curTimeStamp = itemEvent.getTimestamp();

                        // Events at or before fromTimestamp only serve as the predecessor of the
                        // next one. The predecessor of the first counted event is fetched, and
                        // when none exists it is treated as OFF.
                        if (curTimeStamp > fromTimestamp) {

                            if (lastPSEvent == null) {
                                lastPSEvent = EventBL.GetBefore(driverId, curTimeStamp);
                            }

                            if (lastPSEvent == null) {
                                lastPSEvent = new Event();
                                lastPSEvent.setNewDriverStatus("OFF");
                            }

                            String status = EventBL.GetNewDutyStatus(lastPSEvent);

                            if ("ON".equals(status) || "D".equals(status) || "YM".equals(status)) {

                                long diff;

                                // A predecessor that started before fromTimestamp is clipped. For
                                // example, with from at 1000, ON at 400 and the next event at
                                // 4600, 3600 seconds, or 1 hour, are added.
                                if (lastPSEvent.getTimestamp() >= fromTimestamp) {
                                    diff = curTimeStamp - lastPSEvent.getTimestamp();
                                    total += (diff / 3600.0);
                                } else if (lastPSEvent.getTimestamp() < fromTimestamp) {
                                    diff = curTimeStamp - fromTimestamp;
                                    total += (diff / 3600.0);
                                }

                            }
                        }

                        lastPSEvent = itemEvent;
                    }

                } catch (Exception ex) {
                }

            }

        }

        return total;
    }

    /**
     * Counts the gap as off duty and carries the on-duty and driving totals forward. It resets the
     * shift when the off time reaches 8 hours and records the 24-hour-off marks, then re-times the
     * later events if a shift reset marked ac. Finally it calls DayEventManagerOilfieldCanada with
     * motive -1, and exceptions are ignored.
     */
    private static void offDutyTime(Event ac, Event lastAcElement, double timeInHours, Driver driver,
                                    DriverAcum driverAcum, List<Violation> vioDetected, String prevStatus) {
        try {

            ac.setOffDuty(timeInHours);
            ac.setOffAcum(lastAcElement.getOffAcum() + timeInHours);
            ac.setOnAcum(lastAcElement.getOnAcum());
            ac.setdAcum(lastAcElement.getdAcum());

            // After waiting time no shift reset or 24-hour mark is considered.
            if (!"ON-WT".equals(prevStatus)) {

                // A single gap of 8 hours or more resets the shift. At 24 hours or more the first
                // mark is set at ac. Two whole days also mark one day earlier, and three or more
                // mark one and two days earlier. For example, 50 hours gives 2 days and a second
                // mark at ac − 86400.
                if (timeInHours >= 8.0) {

                    ResetShift(driverAcum, ac, lastAcElement);

                    if (timeInHours >= 24.0) {
                        driverAcum.setOff24HTimestamp(ac.getTimestamp());

                        int offDuty24Qty = (int) (timeInHours / 24.0);
                        switch (offDuty24Qty) {
                            case 2:
                                driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                                break;
                            default:
                                if (offDuty24Qty >= 3) {
                                    driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                                    driverAcum.setOff24HTimestamp3(ac.getTimestamp() - 172800L);
                                }
                                break;
                        }

                    }

                } else {

                    // A shorter gap is added to the off time just before it, so for example 3
                    // hours now plus 5 earlier reaches 8 and resets the shift.
                    double offAcum = countOffAcumWithoutWaitingTime(lastAcElement, timeInHours, driver);

                    if (offAcum >= 8.0) {
                        ResetShift(driverAcum, ac, lastAcElement);
                    }

                    if (offAcum >= 24.0) {
                        driverAcum.setOff24HTimestamp(ac.getTimestamp());

                        int offDuty24Qty = (int) (offAcum / 24.0);
                        switch (offDuty24Qty) {
                            case 2:
                                driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                                break;
                            default:
                                if (offDuty24Qty >= 3) {
                                    driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                                    driverAcum.setOff24HTimestamp3(ac.getTimestamp() - 172800L);
                                }
                                break;
                        }

                    }
                }
            }

            // ResetShift marks ac with type 1, so this runs only when a reset happened at ac or ac
            // already carried that mark.
            if (ac.getResetType() == 1) {

                UpdateAcumOfEvents(ac, lastAcElement, driverAcum, driver, timeInHours);

            }

            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(ac, lastAcElement, driver, driverAcum,
                    vioDetected, -1, lastPSEvent);
        } catch (Exception ex) {
        }

    }

    /**
     * Adds the gap to the event and shift on-duty totals and keeps the driving total. It zeroes
     * the event's off-duty total so off time starts over after duty, then calls
     * DayEventManagerOilfieldCanada with motive -1, and exceptions are ignored.
     */
    private static void onDutyTime(Event ac, Event lastAcElement, Driver driver, DriverAcum driverAcum,
                                   List<Violation> vioDetected, double timeInHours) {
        try {

            ac.setOnDuty(timeInHours);
            ac.setOnAcum(lastAcElement.getOnAcum() + timeInHours);
            ac.setdAcum(lastAcElement.getdAcum());

            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeInHours);

            ac.setOffAcum(0.0);

            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(ac, lastAcElement, driver, driverAcum, vioDetected,
                    -1, lastPSEvent);

        } catch (Exception ex) {
        }

    }

    /**
     * Handles sleeper time like off time, but with no waiting-time exemption, and then applies the
     * sleeper split rule. Exceptions are ignored.
     */
    private static void sbDutyTime(Event ac, Event lastAcElement, double timeInHours, Driver driver,
                                   DriverAcum driverAcum, List<Violation> vioDetected) {
        try {

            boolean isTeamDriver = IsTeamDriver(ac);

            ac.setOffDuty(timeInHours);
            ac.setOffAcum(lastAcElement.getOffAcum() + timeInHours);
            ac.setOnAcum(lastAcElement.getOnAcum());
            ac.setdAcum(lastAcElement.getdAcum());

            if (timeInHours >= 8.0) {

                ResetShift(driverAcum, ac, lastAcElement);

                if (timeInHours >= 24.0) {
                    driverAcum.setOff24HTimestamp(ac.getTimestamp());

                    int offDuty24Qty = (int) (timeInHours / 24.0);
                    switch (offDuty24Qty) {
                        case 2:
                            driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                            break;
                        default:
                            if (offDuty24Qty >= 3) {
                                driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                                driverAcum.setOff24HTimestamp3(ac.getTimestamp() - 172800L);
                            }
                            break;
                    }

                }

            } else {

                double offAcum = countOffAcumWithoutWaitingTime(lastAcElement, timeInHours, driver);

                if (offAcum >= 8.0) {
                    ResetShift(driverAcum, ac, lastAcElement);
                }

                if (offAcum >= 24.0) {
                    driverAcum.setOff24HTimestamp(ac.getTimestamp());

                    int offDuty24Qty = (int) (offAcum / 24.0);
                    switch (offDuty24Qty) {
                        case 2:
                            driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                            break;
                        default:
                            if (offDuty24Qty >= 3) {
                                driverAcum.setOff24HTimestamp2(ac.getTimestamp() - 86400L);
                                driverAcum.setOff24HTimestamp3(ac.getTimestamp() - 172800L);
                            }
                            break;
                    }

                }

            }

            // Split sleeper is considered only when ac carries no reset mark, that is, when no
            // full reset happened above.
            if (ac.getResetType() == 0) {

                // A period qualifies at 4 hours or more for a team and 2 hours or more for a solo
                // driver. Solo drivers in the CANADA_SOUTH jurisdiction need a 10-hour combined
                // total, and everyone else needs 8. For example, a stored 6 hours plus 4 now gives
                // 10, which resets a solo driver in that jurisdiction. Otherwise this period
                // replaces the stored one instead of adding to it, and a non-qualifying period
                // clears the split state.
                if ((ac.getDurationTime() >= 4.0 && isTeamDriver) ||
                        ac.getDurationTime() >= 2.0 && !isTeamDriver) {

                    double sbSplitDurationRequired;

                    if (ac.getDurationTime() >= 2.0 && !isTeamDriver &&
                            driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                        sbSplitDurationRequired = 10.0;
                    } else {
                        sbSplitDurationRequired = 8.0;
                    }

                    if (driverAcum.getSbSplitDuration() + (ac.getDurationTime()) >= sbSplitDurationRequired) {
                        ResetShift(driverAcum, ac, lastAcElement);
                    } else {
                        driverAcum.setSbSplitDuration(ac.getDurationTime());
                        driverAcum.setSbSplitTimestamp(ac.getTimestamp());
                    }
                } else {
                    driverAcum.setSbSplitDuration(0.0);
                    driverAcum.setSbSplitTimestamp(0);
                }

            }

            // Checked again after the split rule, because a split reset also marks ac with type 1.
            if (ac.getResetType() == 1) {
                UpdateAcumOfEvents(ac, lastAcElement, driverAcum, driver, timeInHours);
            }

            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(ac, lastAcElement, driver, driverAcum,
                    vioDetected, -1, lastPSEvent);
        } catch (Exception ex) {
        }

    }

    /**
     * Written by UpdateValuesForDutyStatusChange and ResetShift, and read when looking up
     * lastPSEvent.
     */
    public static void setLastShiftStartTimestamp(long lastShiftStartTimestamp) {
        EventManagerOilfieldCanada.lastShiftStartTimestamp = lastShiftStartTimestamp;
    }

}
