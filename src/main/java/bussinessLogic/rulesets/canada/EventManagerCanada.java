package bussinessLogic.rulesets.canada;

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

public class EventManagerCanada {
    private static final String TAG = EventManagerCanada.class.getSimpleName();

    private static int allowedShiftDriving = 0;
    private static int allowedShiftOnDuty = 0;
    private static int allowedShiftFrame = 0;
    private static int allowedCycleOnDuty = 0;
    private static long lastShiftStartTimestamp = 0;

    private static Event lastPSEvent;

    public static boolean ActivatePersonalUse(Driver driver, Driver driverCoDriver, DriverAcum da, Event e) {
        try {
            if (driver != null && driver.getPersonalUse() != 0 && ConnectionManager.getInstance().isDeviceConnected()) {
                // Check Codriver, if it is YM, Driving or PU then not Activate
                if (driverCoDriver != null) {
                    String coDriverStatus = DriverBL.GetNewDutyStatus(driverCoDriver.getHosDriverId());
                    if ("YM".equals(coDriverStatus) ||
                            "D".equals(coDriverStatus) ||
                            "PU".equals(coDriverStatus)) {
                        return false;
                    }
                }
                // Check if the daily personal use distance is over the limit
                if (da != null && da.getPuDailyAcum() >= 46.6028) {
                    return false;
                }

                // check Shift and Cycle Acum
                if (da != null) {
                    Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), e.getTimestamp());
                    // If has violation does NOT active
                    List<Violation> violations = new ArrayList<>();
                    checkViolations(e, eventBefore, da, driver, violations);
                    return violations.size() == 0;
                }
                return true;
            }
        } catch (Exception _e) {
            return false;
        }
        return false;
    }

    public static int DisableAdverseCondition(int puAdverseCondition) {
        return puAdverseCondition &(0xFD);
    }

    public static int EnableAdverseCondition(int puAdverseCondition) {
        return puAdverseCondition |(0x02);
    }

    public static long GetDayStartTime(long CycleStartTimestamp, long lStatusDate) {
        return (long) (CycleStartTimestamp + ((int)((lStatusDate - CycleStartTimestamp) / 3600.0 / 24) * 24 * 3600.0));
    }

    public static long GetStartDayInsideStatus(long timestamp, long startShiftTimestamp, long endShiftTimestamp) {
        // timestamp is before shiftStartTimestamp, or timestamp >= ShiftEnd
        if(startShiftTimestamp > timestamp || timestamp >= endShiftTimestamp)
            return 0;
        // timestamp >= startShiftTimestamp and timestamp < shiftEndTimestamp
        return timestamp;
    }

    public static boolean IsAdverseConditionEnable(int puAdverseCondition) {
        return (puAdverseCondition &(0x02)) == (0x02);
    }

    public static boolean IsTeamDriver(Event event) {
        try {
            return event.getHosCoDriverId() > 0 && event.getHosDriverId() != event.getHosCoDriverId() ;
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".IsTeamDriver: " + ex.getMessage());
        }
        return false;
    }

    private static void LoadDeferralInformation(DriverAcum da, Driver d) {
        try {
            // Last second of the day
            long MaxTimestamp = da.getDayStartTimestamp() + 86400L - 1;
            Event event = EventBL.existDeferralEvent(d.getHosDriverId(), da.getDayStartTimestamp(), MaxTimestamp);
            if (event != null && event.getEventCode() != 0) {
                da.setDeferralDay(event.getEventCode());
                da.setDeferralTimestamp(DayEventManagerCanada.GetDayStartTime(da.getDayStartTimestamp(), event.getTimestamp()));
                da.setOffDutyTimeDeferred(event.getOffDutyTimeDeferred());
            }
        } catch (Exception ex) {
        }
    }

    private static void ResetCycle(Driver d, DriverAcum da, Event e, Event eventBefore) {
        da.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp( d,  e.getTimestamp()));
        da.setDayStartTimestamp(da.getCycleStartTimestamp());
        da.setOff24HTimestamp(da.getCycleStartTimestamp());
        da.setOnCycleAcum(0);

        da.setVio24HCycle2(0);
        da.setVio24Off(0);
        da.setVioOnCycle(0);

        if (eventBefore.getResetType() != 0) {
            eventBefore.setResetType(0);
            EventBL.UpdateEvent(eventBefore);
            EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        e.setResetType(2);
    }

    private static void ResetShift(DriverAcum da, Event e, Event eventBefore) {
        // Reset all values for shift
        da.setDrvShiftAcum(0);
        da.setOnShiftAcum(0);
        setLastShiftStartTimestamp(da.getShiftStartTimestamp());
        da.setShiftStartTimestamp(e.getTimestamp());
        da.setVioDrvShift(0);
        da.setVioOnShift(0);
        da.setVioShift(0);
        da.setSbSplitDuration(0);
        da.setSbSplitTimestamp(0);
        // Off time count is not reset.
        // Reset event accumulations
        e.setOnAcum(0);
        e.setdAcum(0);

        // Clear the shift reset type on the previous event
        if (eventBefore.getResetType() == 1) {
            eventBefore.setResetType(0);
            EventBL.UpdateEvent(eventBefore);
            EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        e.setResetType(1);
    }

    private static void UpdateAcumOfEvents(Event e, Event eventBefore, DriverAcum da, Driver d, double eventOffDutyTime) {
        try {
            if (lastPSEvent != null) {
                // Update other Events Acum
                Event ebPS = lastPSEvent;
                List<Event> LombardEvents = EventBL.GetEventsByTimestamps(d.getHosDriverId(), ebPS.getTimestamp() , e.getTimestamp());
                if (LombardEvents.size() > 0) {
                    // Remove the First event PS
                    LombardEvents.remove(0);
                    for (Event eUpdate : LombardEvents) {
                        String statusToCheck = EventBL.GetNewDutyStatus(ebPS);
                        double eventTime = (eUpdate.getTimestamp() - ebPS.getTimestamp()) / 3600.0;
                        switch (statusToCheck) {
                            case "ON":
                            case "YM":
                            case "D":
                                eUpdate.setOnDuty(eventTime);
                                eUpdate.setOnAcum(ebPS.getOnAcum() + eventTime);
                                // Update driver Acum for Shift
                                da.setOnShiftAcum(da.getOnShiftAcum() + eventTime);
                                break;
                            case "OFF":
                            case "PU":
                            case "SB":
                            case "PS":
                                eUpdate.setOnDuty(0);
                                eUpdate.setOffDuty(eventTime);
                                eUpdate.setOffAcum(ebPS.getOffAcum() + eventTime);
                                eUpdate.setOnAcum(ebPS.getOnAcum());
                                if ("PS".equals(statusToCheck)) {
                                    // Update Driver Acumulate Daily, and Cycle
                                    // Must NOT discount the time on shift because acum for Shift was already reset it
                                    if (eUpdate.getTimestamp() > da.getDayStartTimestamp()) {
                                        da.setOnDailyAcum(da.getOnDailyAcum() - eventTime);
                                    }
                                    if (eUpdate.getTimestamp() > da.getCycleStartTimestamp()) {
                                        da.setOnCycleAcum(da.getOnCycleAcum() - eventTime);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        EventBL.UpdateEvent(eUpdate);
                        EventBL.AddEventToTransfer(eUpdate, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        DriverAcumBL.UpdateDriverAcum(da);
                        ebPS = eUpdate;
                    }
                }

                // Update previous event
                eventBefore.setOffDuty(ebPS.getOffDuty());
                eventBefore.setOffAcum(ebPS.getOffAcum());
                eventBefore.setOnDuty(ebPS.getOnDuty());
                eventBefore.setOnAcum(ebPS.getOnAcum());

                // Current Event
                e.setOffDuty(eventOffDutyTime);
                e.setOffAcum(eventBefore.getOffAcum() + eventOffDutyTime);
                e.setOnAcum(eventBefore.getOnAcum());
            }
        } catch (Exception ex) {
        }
    }

    /**
     *
     * @param e The Current Event
     * @param da The Driver Acumulated Values
     * @param d The Driver
     */
    private static void UpdateAllowedValues(Event e, DriverAcum da, Driver d) {
        try {
            String defMX = "";
            if (Utils.isCanada(d.getRuleSet())) {
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                if (gpsLocation != null && gpsLocation.getLatitude() != 0) {
                    defMX = String.valueOf(gpsLocation.getLatitude());
                } else if (e != null) {
                    try {
                        Double.parseDouble(e.getLatitude());
                        defMX = e.getLatitude();
                    } catch (Exception ex) {
                    }
                }
            }
            allowedShiftDriving =  EventManagerUtil.getDrivingShiftHoursAmount(d.getRuleSet(), d.getJurisdictionCode(), false);
            allowedShiftOnDuty =  EventManagerUtil.getOnDutyShiftHoursAmount(d.getRuleSet(), d.getJurisdictionCode(), false);
            allowedShiftFrame =  EventManagerUtil.getShiftHoursAmount(d.getRuleSet(), d.getJurisdictionCode());
            allowedCycleOnDuty =  EventManagerUtil.getOnDutyCycleHoursAmount(d.getRuleSet(), d.getJurisdictionCode());

        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateAllowedValues: " + ex.getMessage());
        }
    }

    public static DriverAcum UpdateValuesForDutyStatusChange(Event e, Event eventBefore, Driver d, List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        if(violations == null) {
            violations = new ArrayList<>();
        }
        DriverAcum da = null;
        try {
            da = DriverAcumBL.GetDriverAcum(e.getHosDriverId());
            long startingCycles = EventManagerUtil.GetStartingCycleTimestamp(d, e.getTimestamp());
            if(da == null) {
                // If da is null, create new da
                da = new DriverAcum(e.getHosDriverId(), 0, 0, 0, e.getTimestamp(),
                        startingCycles, 0, 0, 0,
                        0, 0, e.getTimestamp(),
                        0, e.getTimestamp(),
                        0, e.getTimestamp(),
                        0, e.getTimestamp(),
                        0, 0,
                        0, 0,
                        0, 0, 0,
                        startingCycles, startingCycles, 0,0, 0,
                        0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(da);
            } else {
                // da exists
                if (eventBefore == null) {
                    // First Event, Reset DA for the HoS Drive
                    da = new DriverAcum(e.getHosDriverId(), 0, 0, 0, e.getTimestamp(),
                            startingCycles, 0, 0, 0,
                            0, 0, e.getTimestamp(),
                            0, e.getTimestamp(),
                            0, e.getTimestamp(),
                            0, e.getTimestamp(),
                            0, 0,
                            0, 0,
                            0, 0, 0,
                            startingCycles, startingCycles, 0,0, 0,
                            0, 0, 0, 0, 0, 0, 0);
                    DriverAcumBL.UpdateDriverAcum(da);
                }
            }

            // Load or Update Deferral day information;
            LoadDeferralInformation(da, d);

            // Update day start timestamp
            da.setDayStartTimestamp(GetDayStartTime(da.getDayStartTimestamp(), e.getTimestamp()));
            // Save shif start;
            setLastShiftStartTimestamp(da.getShiftStartTimestamp());

            if (eventBefore != null) {

                String StatusBefore = EventBL.GetNewDutyStatus(eventBefore);
                String StatusNow = EventBL.GetNewDutyStatus(e);
                double eventTime = (e.getTimestamp() - eventBefore.getTimestamp()) / 3600.0;
                e.setDurationTime(eventTime);

                // Get the last PS event between the last shift start and the previous event
                lastPSEvent = EventBL.GetEventPS(d.getHosDriverId(), getLastShiftStartTimestamp(), eventBefore.getTimestamp());

                switch (StatusBefore) {
                    case "PS": // OnDuty PS ON YM
                    case "ON":
                    case "YM":
                        onDutyTime(e, eventBefore, d, da, violations, eventTime);
                        break;
                    case "D": // Driving
                        drivingDutyTime(e, eventBefore, d, da, violations,  transferMotive, eventTime);
                        break;
                    case "SB": // Off Duty SB
                        sbDutyTime(e, eventBefore, e.getDurationTime(), d, da, violations);
                        break;
                    case "OFF": // Off Duty OFF PU
                    case "PU":
                        offDutyTime(e, eventBefore, e.getDurationTime(), d, da, violations);
                        break;
                    default:
                        break;
                }
                // Check Violations
                if (StatusNow.equals("D") || StatusBefore.equals("D")) {
                    checkViolations(e, eventBefore, da, d, violations);
                }
            }
            // Add event
            e.setHosHeaderId(EventBL.AddEvent(e));
            EventBL.AddEventToTransfer(e, transferMotive, eventInformation);

            // Save Deferral Information
            LoadDeferralInformation(da, d);

            // Update da so data is saved for next event
            DriverAcumBL.UpdateDriverAcum(da);

            // remove twice violations
            violations = ViolationBL.RemoveTwiceViolations(violations);
            // Add violations | Add to Transfer
            for (Violation v : violations) {
                v.setLocalViolationId(ViolationBL.AddViolation(v));
                ViolationBL.AddViolationToTransfer(v);
            }
            EventEndPoint.ProcessEndPoint(e, eventBefore, d, da);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
        }
        return da;
    }

    public static void checkAdjustCycle(DriverAcum da, Driver d) {
        if(da == null || d == null) return;
        try {
            long newStartCycle = EventManagerUtil.GetDaysCycleTimestamp(da, d.getRuleSet());
            if(newStartCycle > da.getCycleStartTimestamp()) {
                da.setOnCycleAcum(getOnDutyCycle(d.getHosDriverId(), newStartCycle , 0));
                da.setCycleStartTimestamp(newStartCycle);
                DriverAcumBL.UpdateDriverAcum(da);
            }
        } catch (Exception ex) {}
    }

    private static void checkViolations(Event Current, Event Previous, DriverAcum da, Driver d, List<Violation> violations) {
        if (Current == null || Previous == null || da == null || d == null || violations == null) return;
        try {
            // Verify Violations
            checkViolationsShift(Current, Previous, da, d, violations);
            checkViolationsCycle(Current, Previous, da, d, violations);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage());
        }
    }

    private static void checkViolationsCycle(Event Current, Event Previous, DriverAcum da, Driver d, List<Violation> violations) {
        if (Current == null || Previous == null || da == null || d == null || violations == null) return;
        try {
            // Only check cycle violations if previous or Current Status is DRIVING
            String StatusBefore = EventBL.GetNewDutyStatus(Previous);
            String StatusNow = EventBL.GetNewDutyStatus(Current);

            // Load allowed values
            UpdateAllowedValues(Current, da, d);

            // X Hours OnDuty Limit (Cycle 1)
            int vioOnCycle = EventManagerUtil.getOnDutyCycleViolationCode(d.getRuleSet());
            if (vioOnCycle > 0 && allowedCycleOnDuty > 0) {
                if (da.getVioOnCycle() == 0 && (StatusNow.equals("D") || StatusBefore.equals("D"))) {
                    // Define Violation Message
                    String vioMsg = String.valueOf(allowedCycleOnDuty) + " Hours OnDuty Limit (Cycle 1)";
                    if (StatusNow.equals("D") && da.getOnCycleAcum() >= allowedCycleOnDuty) {
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), Current.getTimestamp(), vioOnCycle, vioMsg);
                        // Update Flag
                        da.setVioOnCycle(1);
                        violations.add(v);
                    } else if (StatusBefore.equals("D") && da.getOnCycleAcum() > allowedCycleOnDuty) {
                        long vioBegin = (long) (Current.getTimestamp() - (da.getOnCycleAcum() - allowedCycleOnDuty) * 3600.0);
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), vioBegin, vioOnCycle, vioMsg);
                        // Update Flag
                        da.setVioOnCycle(1);
                        violations.add(v);
                    }
                }
            }

            // 24 Hours Off On Cycle 2 (Canada Only)
            if (da.getVio24HCycle2() == 0 && d.getRuleSet() == 6 && da.getOnCycleAcum() >= 70.0) {
                // Apply if is in Cycle 2, the Onduty in te cycle is over than 70, and Status is Driving or 24 Hour OFF time is not complied for the current cycle
                if((StatusNow.equals("D") || StatusBefore.equals("D")) &&
                        (da.getOff24HTimestamp() - 86400L) <= da.getCycleStartTimestamp()) { // 24 Hour Off time not stisfied
                    long vioBegin = (long) (Current.getTimestamp() - (da.getOnCycleAcum() - 70.0) * 3600.0);
                    Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), vioBegin, 14, "24 Hours Off On Cycle 2");
                    da.setVio24HCycle2(1);
                    violations.add(v);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".checkViolationsCycle: " + ex.getMessage());
        }
    }

    private static void checkViolationsShift(Event Current, Event Previous, DriverAcum da, Driver d, List<Violation> violations) {
        if (Current == null || Previous == null || da == null || d == null || violations == null) return;
        try {
            // Only check shift violations if previous or Current Status is DRIVING
            String StatusBefore = EventBL.GetNewDutyStatus(Previous);
            String StatusNow = EventBL.GetNewDutyStatus(Current);

            // Load allowed values
            UpdateAllowedValues(Current, da, d);

            // X Hours Shift Driving Limit
            int vioDrvShift = EventManagerUtil.getDrivingShiftViolationCode(d.getRuleSet());
            if (vioDrvShift > 0 && allowedShiftDriving > 0) {
                if (da.getVioDrvShift() == 0) {
                    if (StatusNow.equals("D") && da.getDrvShiftAcum() >= allowedShiftDriving) {
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), Current.getTimestamp(), vioDrvShift, String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");
                        // Update Flag
                        da.setVioDrvShift(1);
                        violations.add(v);
                    }
                    if (StatusBefore.equals("D") && da.getDrvShiftAcum() > allowedShiftDriving) {
                        long vioBegin = (long) (Current.getTimestamp() - (da.getDrvShiftAcum() - allowedShiftDriving) * 3600.0);
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), vioBegin, vioDrvShift, String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");
                        // Update Flag
                        da.setVioDrvShift(1);
                        violations.add(v);
                    }
                }
            }
            // X Hours Shift OnDuty Limit
            int vioOnShift = EventManagerUtil.getOnDutyShiftViolationCode(d.getRuleSet());
            if (vioOnShift > 0 && allowedShiftOnDuty > 0) {
                if (da.getVioOnShift() == 0) {
                    if (StatusNow.equals("D") && da.getOnShiftAcum() >= allowedShiftOnDuty) {
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), Current.getTimestamp(), vioOnShift, String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");
                        // Update Flag
                        da.setVioOnShift(1);
                        violations.add(v);
                    }
                    if (StatusBefore.equals("D") && da.getOnShiftAcum() > allowedShiftOnDuty) {
                        long vioBegin = (long) (Current.getTimestamp() - (da.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0);
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), vioBegin, vioOnShift, String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");
                        // Update Flag
                        da.setVioOnShift(1);
                        violations.add(v);
                    }
                }
            }

            // X Hours Shift Limit
            int vioShift = EventManagerUtil.getShiftViolationCode(d.getRuleSet());
            List<Event> currentShiftEvents = EventBL.GetEventsByTimestamps(d.getHosDriverId(), da.getShiftStartTimestamp(), Current.getTimestamp());
            double dOff = EventBL.GetOffTimeFromStartShift(d, da, Current, currentShiftEvents);

            if (vioShift > 0 && allowedShiftFrame > 0) {
                if (da.getVioShift() == 0) {
                    // Off time taken since the shift start extends the shift limit
                    if (StatusNow.equals("D") && (da.getShiftStartTimestamp() + (allowedShiftFrame + dOff) * 3600.0 <= Current.getTimestamp())) {
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), Current.getTimestamp(), vioShift, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
                        // Update Flag
                        da.setVioShift(1);
                        violations.add(v);
                    }
                    if (StatusBefore.equals("D") && (da.getShiftStartTimestamp() + (allowedShiftFrame + dOff) * 3600.0 < Current.getTimestamp())) {
                        long vioBegin = (long) (da.getShiftStartTimestamp() + (allowedShiftFrame + dOff) * 3600.0);
                        Violation v = new Violation(Current.getHosDriverId(), Previous.getTimestamp(), vioBegin, vioShift, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
                        // Update Flag
                        da.setVioShift(1);
                        violations.add(v);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".checkViolationsShift: " + ex.getMessage());
        }
    }

    private static void drivingDutyTime(Event e, Event eventBefore, Driver d, DriverAcum da, List<Violation> violations, int transferMotive, double eventTime) {
        try {
            // Any OnDuty event type set the onAcum on the event and update new daily and cycle value.
            e.setOnDuty(eventTime);
            e.setDriving(eventTime);
            e.setOnAcum(eventBefore.getOnAcum() + eventTime);
            e.setdAcum(eventBefore.getdAcum() + eventTime);
            // Update driver Acum for Shift
            da.setOnShiftAcum(da.getOnShiftAcum() + eventTime);
            da.setDrvShiftAcum(da.getDrvShiftAcum() + eventTime);

            DayEventManagerCanada.UpdateValuesForDutyStatusChange(e, eventBefore, d, da, violations, transferMotive, lastPSEvent);
        } catch (Exception e1) {
        }
    }

    public static long getLastShiftStartTimestamp() {
        return lastShiftStartTimestamp;
    }

    /**
     * Calculate OnDuty Cycle for unprocessed data from StartTimestamp To EndTimestamp
     * @param driverId the Driver Id Check
     * @param lStartTimestamp the Start Timestamp
     * @param lEndTimestamp the End Timestamp
     * @return the OnDuty cycle hours, including YM
     */
    public static double getOnDutyCycle(int driverId, long lStartTimestamp, long lEndTimestamp) {
        double onDutyCycle = 0;
        // if the lStartTimestamp is zero nothing to calculate
        if (lStartTimestamp <= 0 || (lEndTimestamp != 0 && lStartTimestamp >= lEndTimestamp)) return onDutyCycle;
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(driverId, lStartTimestamp, lEndTimestamp);
            String statusToCheck ;
            Event eBefore = null;
            for (Event e : events) {
                if (e.getTimestamp() > lStartTimestamp) {
                    if (eBefore == null) {
                        // if started in the middle of a period (such as In Duty), eBefore = null, get the previous event before e
                        eBefore = EventBL.GetBefore(driverId, e.getTimestamp());
                    }
                    if (eBefore == null) {
                        eBefore = new Event();
                        eBefore.setNewDriverStatus("OFF");
                    }
                    statusToCheck = EventBL.GetNewDutyStatus(eBefore);
                    // Yard Moves count towards OnDuty Cycle
                    if ("ON".equals(statusToCheck) ||
                            "D".equals(statusToCheck) ||
                            "YM".equals(statusToCheck)) {
                        if (eBefore.getTimestamp() >= lStartTimestamp) {
                            onDutyCycle += (e.getTimestamp() - eBefore.getTimestamp()) / 3600.0;
                        } else if (eBefore.getTimestamp() < lStartTimestamp) {
                            // previous event started before the start timestamp, count only from the start
                            onDutyCycle += (e.getTimestamp() - lStartTimestamp) / 3600.0;
                        }

                    }
                }
                eBefore = e;
            }
        } catch (Exception e1) {
        }
        return onDutyCycle;
    }

    /**
     * Called on OFF and PU
     * @param e The new event created
     * @param eventBefore The event moment before insert
     * @param eventTime The diff time of of both events
     * @param d Driver information
     * @param da driver Acum
     * @param violations Uncommitted Violations
     */
    private static void offDutyTime(Event e, Event eventBefore, double eventTime, Driver d, DriverAcum da, List<Violation> violations) {
        try {
            // Set the off duty time and carry over the accumulated values
            e.setOffDuty(eventTime);
            e.setOffAcum(eventBefore.getOffAcum() + eventTime);
            e.setOnAcum(eventBefore.getOnAcum());
            e.setdAcum(eventBefore.getdAcum());
            // Reset shift Values
            // 8 or more Hours Reset Shift
            if (e.getOffAcum() >= 8.0) {
                ResetShift(da, e, eventBefore);
            }
            // Check if it is a reset shift, so Update all events
            if (e.getResetType() == 1) {
                // Udpate Events and Acumulated
                UpdateAcumOfEvents(e, eventBefore, da, d, eventTime);
            }

            // Reset Cycle values
            if (e.getOffAcum() >= 24.0) {
                da.setOff24HTimestamp(e.getTimestamp());
            }
            if (e.getOffAcum() >= EventManagerUtil.getCycleResetHours(d.getRuleSet(), da) ) {
                ResetCycle(d, da, e, eventBefore);
            }

            DayEventManagerCanada.UpdateValuesForDutyStatusChange(e, eventBefore, d, da, violations, -1, lastPSEvent);
        } catch (Exception e1) {
        }
    }
    /**
     * Called on PS, YM and On Duty
     * @param e The new event created
     * @param eventBefore The event moment before insert
     * @param eventTime The diff time of of both events
     * @param d Driver information
     * @param da driver Acum
     * @param violations Uncommitted Violations
     */
    private static void onDutyTime(Event e, Event eventBefore, Driver d, DriverAcum da, List<Violation> violations, double eventTime) {
        try {
            // Any OnDuty event type set the onAcum on the event and update new daily and cycle value.
            e.setOnDuty(eventTime);
            e.setOnAcum(eventBefore.getOnAcum() + eventTime);
            e.setdAcum(eventBefore.getdAcum());
            // Update driver Acum for Shift
            da.setOnShiftAcum(da.getOnShiftAcum() + eventTime);

            e.setOffAcum(0);
            DayEventManagerCanada.UpdateValuesForDutyStatusChange(e, eventBefore, d, da, violations, -1, lastPSEvent);
        } catch (Exception e1) {
        }
    }

    /**
     * Called on SB Event
     * @param e The new event created
     * @param eventBefore The event moment before insert
     * @param eventTime The diff time of of both events
     * @param d Driver information
     * @param da driver Acum
     * @param violations Uncommitted Violations
     */
    private static void sbDutyTime(Event e, Event eventBefore, double eventTime, Driver d, DriverAcum da, List<Violation> violations) {
        try {
            // Set the off duty time and carry over the accumulated values
            boolean isTeam = IsTeamDriver(e);
            e.setOffDuty(eventTime);
            e.setOffAcum(eventBefore.getOffAcum() + eventTime);
            e.setOnAcum(eventBefore.getOnAcum());
            e.setdAcum(eventBefore.getdAcum());

            // Reset shift Values
            // 8 or more Hours Reset, otherwise Split Sleeper Berth or Team Driving
            if (e.getOffAcum() >= 8.0) {
                // Do Reset Shift
                ResetShift(da, e, eventBefore);
            } else {
                if (e.getDurationTime() >= 4 && isTeam || (e.getDurationTime() >= 2 && !isTeam)) {
                    // Canada South (Def CA South)
                    boolean isCanadaSouth = (e.getDurationTime() >= 2 && !isTeam && (d.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()));
                    // 10h for a single driver in Canada South, otherwise 8h
                    double maxHoursWithSleepAmount = ((isCanadaSouth) ? 10.0 : 8.0);
                    if ((da.getSbSplitDuration() + e.getDurationTime()) < maxHoursWithSleepAmount) {
                        da.setSbSplitDuration(e.getDurationTime());
                        da.setSbSplitTimestamp(e.getTimestamp());
                    } else {
                        // Do Reset Shift
                        ResetShift(da, e, eventBefore);
                    }
                } else {
                    da.setSbSplitDuration(0);
                    da.setSbSplitTimestamp(0);
                }
            }
            // Check if it is a reset shift, so Update all events
            if (e.getResetType() == 1) {
                // Udpate Events and Acumulated
                UpdateAcumOfEvents(e, eventBefore, da, d, eventTime);
            }

            // Reset Cycle values
            if (e.getOffAcum() >= 24.0) {
                da.setOff24HTimestamp(e.getTimestamp());
            }
            if (e.getOffAcum() >= EventManagerUtil.getCycleResetHours(d.getRuleSet(), da)) {
                ResetCycle(d, da, e, eventBefore);
            }

            DayEventManagerCanada.UpdateValuesForDutyStatusChange(e, eventBefore, d, da, violations, -1, lastPSEvent);
        } catch (Exception e1) {
        }
    }

    /**
     * Set the Shift start timestamp for calculations
     * @param lastShiftStartTimestamp = the date to set
     */
    public static void setLastShiftStartTimestamp(long lastShiftStartTimestamp) {
        EventManagerCanada.lastShiftStartTimestamp = lastShiftStartTimestamp;
    }
}
