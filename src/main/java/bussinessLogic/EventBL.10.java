package bussinessLogic;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;

import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import ecm.data.ECMDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;

import services.AlarmService;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Finds the active duty status (or allowed conditions) event that starts the driver's current shift.
     */
    public static Event findEventOfShitReset(DriverAcum driverAcum, List<Event> eventList) {
        for (Event eventData : eventList) {
            if (eventData.getEventStatus() == Core.EventStatus.ACTIVE.ordinal() && (eventData.getEventType()
                    == Core.EventType.DUTY_STATUS.ordinal()
                    || eventData.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal())
                    && eventData.getTimestamp() == driverAcum.getShiftStartTimestamp()) {
                return eventData;
            }
        }
        return null;
    }

    /**
     * Returns the day start timestamps (in seconds) since the cycle start that still must be certified.
     */
    public static List<Long> getDatesForCertifying(DriverAcum driverAcum, Driver driver) {
        List<Long> dates = new ArrayList<>();
        Long cycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
        Date startDate = new Date(cycleStartTimestamp.longValue() * 1000L);
        Date dayStart = new Date(cycleStartTimestamp.longValue() * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Date now = Calendar.getInstance().getTime();
        Date dayEnd;
        for (; dayStart.getTime() <= now.getTime(); dayStart = dayEnd) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dayEnd = calendar.getTime();
            if (dayMustBeCertified(driver.getHosDriverId(), dayStart.getTime() / 1000L, dayEnd.getTime() / 1000L)) {
                dates.add(Long.valueOf(dayStart.getTime() / 1000L));
            }
        }
        return dates;
    }

    /**
     * Searches backwards for the latest engine power-up of the given CMV; falls back to the latest shutdown.
     */
    public static Event getEarlierIgnitionByCMV(CMV cmv, long untilTimestamp) {
        List<Event> ignitionList = GetIgnitionsByTimestamps(-1, 0L, untilTimestamp);
        int index = ignitionList.size() - 1;
        Event shutdownEvent = null;
        for (; index >= 0; index--) {
            Event ignitionEvent = ignitionList.get(index);
            if (ignitionEvent.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal()
                    && isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), ignitionEvent.getTractorNumber(),
                    ignitionEvent.getTractorVin())) {
                if (ignitionEvent.getEventCode() == 1) {
                    return ignitionEvent;
                }
                if (ignitionEvent.getEventCode() == 3 && shutdownEvent == null) {
                    shutdownEvent = ignitionEvent;
                }
            }
        }
        return shutdownEvent;
    }

    /**
     * Returns the event if it is the last one in effect before the end of the day, otherwise null.
     */
    public static Event getFinalEventOfDay(Event eventData, long dayStartTimestamp, long dayEndTimestamp, List<Event> eventList) {
        int index = eventList.indexOf(eventData);
        if (index == eventList.size() - 1) {
            return eventData;
        }
        if (index < eventList.size() - 1) {
            index++;
            return eventList.get(index).getTimestamp() <= dayEndTimestamp ? null : eventData;
        }
        return null;
    }

    private static Event getFirstIgnitionOnPreviousFirstDuty(CMV cmv, List<Event> eventList, Event ignitionOnEvent) {
        if (ignitionOnEvent == null) {
            return null;
        }
        for (Event eventData : eventList) {
            if (eventData.getEventType() < Core.EventType.CERTIFICATION.ordinal()
                    && isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), eventData.getTractorNumber(),
                    eventData.getTractorVin())) {
                if (ignitionOnEvent.getTimestamp() <= eventData.getTimestamp()) {
                    return ignitionOnEvent;
                }
                return null;
            }
        }
        return ignitionOnEvent;
    }

    private static Event getFirstIgnitionOnPreviousUnidentifiedEvent(CMV cmv, List<Event> eventList) {
        for (Event eventData : eventList) {
            if (!isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), eventData.getTractorNumber(),
                    eventData.getTractorVin())) {
                continue;
            }
            if (eventData.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal() && eventData.getEventCode() == 1) {
                return eventData;
            }
            if (eventData.getEventType() == Core.EventType.DUTY_STATUS.ordinal() && eventData.getHosDriverId() == 0) {
                break;
            }
        }
        return null;
    }

    public static Event getIgnitionOnBeforeEvents(CMV cmv, List<Event> unidentifiedEventList, List<Event> driverEventList) {
        Event firstIgnitionOnPreviousUnidentifiedEvent = getFirstIgnitionOnPreviousUnidentifiedEvent(cmv, unidentifiedEventList);
        if (firstIgnitionOnPreviousUnidentifiedEvent != null) {
            Event firstIgnitionOnPreviousFirstDuty = getFirstIgnitionOnPreviousFirstDuty(cmv, driverEventList,
                    firstIgnitionOnPreviousUnidentifiedEvent);
            if (firstIgnitionOnPreviousFirstDuty != null) {
                return firstIgnitionOnPreviousFirstDuty;
            }
        }
        return null;
    }

    public static Event getNextEventFromList(List<Event> eventList, long timestamp) {
        for (Event eventData : eventList) {
            if (eventData.getTimestamp() > timestamp) {
                return eventData;
            }
        }
        return null;
    }

    public static Event getNextToFirstPreviousDriving(int hosDriverId, long startTimestamp, long endTimestamp) {
        return getNextToFirstPreviousDriving(GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp));
    }

    /**
     * Returns the event that follows the latest driving event of the list, or null.
     */
    private static Event getNextToFirstPreviousDriving(List<Event> eventList) {
        for (int index = eventList.size() - 1; index >= 0; index--) {
            Event eventData = eventList.get(index);
            if (eventData.getEventType() == 1 && eventData.getEventCode() == 3 && index != eventList.size() - 1) {
                return eventList.get(index + 1);
            }
        }
        return null;
    }

    public static Event getNextToFirstPreviousDriving(List<Event> eventList, long startTimestamp, long endTimestamp) {
        List<Event> filteredList = new ArrayList<>();
        for (Event eventData : eventList) {
            if (eventData.getTimestamp() >= startTimestamp && eventData.getTimestamp() <= endTimestamp) {
                filteredList.add(eventData);
            }
        }
        return getNextToFirstPreviousDriving(filteredList);
    }

    /**
     * Returns the last engine power-up of the given vehicle at or before the timestamp.
     */
    public static Event getPreviousIgnitionOn(List<Event> eventList, long timestamp, String tractorNumber, String tractorVin) {
        Event ignitionOnEvent = null;
        for (Event eventData : eventList) {
            if (eventData.getEventType() != Core.EventType.ENGINE_ON_OFF.ordinal() || eventData.getEventCode() != 1
                    || !isSameVehicleProfileCMV(tractorNumber, tractorVin, eventData.getTractorNumber(), eventData.getTractorVin())) {
                continue;
            }
            if (eventData.getTimestamp() > timestamp) {
                break;
            }
            ignitionOnEvent = eventData;
        }
        return ignitionOnEvent;
    }

    public static boolean isDriverInPU(Event eventData, Driver driver) {
        return driver != null && eventData != null && "PU".equals(GetNewDutyStatus(eventData));
    }

    public static boolean isDriverInYM(Event eventData, Driver driver) {
        return driver != null && eventData != null && "YM".equals(GetNewDutyStatus(eventData));
    }

    public static boolean isFirstDrivingAfterResetShift(Event eventData, DriverAcum driverAcum, Driver driver) {
        try {
            for (Event previousEvent : GetActiveEventsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(),
                    eventData.getTimestamp() - 1L)) {
                if ("D".equals(GetNewDutyStatus(previousEvent))) {
                    return false;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.isFirstDrivingAfterResetShift: " + ex.getMessage());
        }
        return true;
    }

    /**
     * Compares tractor numbers exactly and VINs ignoring dashes and case.
     */
    public static Boolean isSameVehicleProfileCMV(String tractorNumber, String tractorVin, String otherTractorNumber, String otherTractorVin) {
        return tractorNumber.equals(otherTractorNumber)
                && tractorVin.replace("-", "").toLowerCase().equals(otherTractorVin.replace("-", "").toLowerCase());
    }

    public static void moveToDriving(Driver driver, Driver coDriver, EventInformation information) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                Event lastDutyStatusEvent;
                if (driver != null) {
                    lastDutyStatusEvent = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                } else {
                    lastDutyStatusEvent = GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(),
                            vehicleProfile.getTractorVin());
                }
                // The vehicle is not really moving: cancel the movement process
                if (ECMDataManager.getInstance().isSpeedECMConnected()
                        && BluetoothService.getLastSpeed().getValue() < Core.VELOCITY_IN_MOTION.intValue()) {
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    return;
                }
                if (!"D".equals(GetNewDutyStatus(lastDutyStatusEvent))) {
                    buildToDrivingAutomatic(driver, coDriver, lastDutyStatusEvent, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                            information);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
            Utils.CreateLogFile("AlertDialogClass.MoveToDriving: " + ex.getMessage());
        }
    }

    public static void moveToOnDuty(EventInformation information, long timestamp) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                MySingleton.getInstance().getMobileId();
                Event lastDutyStatusEvent;
                if (activeDriver != null) {
                    lastDutyStatusEvent = GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                } else {
                    lastDutyStatusEvent = GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(),
                            vehicleProfile.getTractorVin());
                }
                // Ignore unidentified events that belong to another vehicle
                if (lastDutyStatusEvent != null && lastDutyStatusEvent.getHosDriverId() == 0
                        && !isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(),
                        lastDutyStatusEvent.getTractorNumber(), lastDutyStatusEvent.getTractorVin())) {
                    lastDutyStatusEvent = null;
                }
                // If the co-driver is the one driving, swap the roles
                if (!"D".equals(GetNewDutyStatus(lastDutyStatusEvent)) && activeDriver != null && coDriver != null) {
                    lastDutyStatusEvent = GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId());
                    if ("D".equals(GetNewDutyStatus(lastDutyStatusEvent))) {
                        activeDriver = MySingleton.getInstance().getCoDriver();
                        coDriver = MySingleton.getInstance().getActiveDriver();
                    }
                }
                if (lastDutyStatusEvent != null && lastDutyStatusEvent.getTimestamp() >= timestamp) {
                    return;
                }
                if (activeDriver != null
                        && LocalNotificationManager.getInstance().exitNotificationsForDriving(activeDriver) == -1) {
                    DriverBL.ShowNotificationGoToOnDuty(activeDriver);
                } else if (activeDriver == null && coDriver == null && "D".equals(GetNewDutyStatus(lastDutyStatusEvent))) {
                    buildOnDutyAutomatic(null, null, lastDutyStatusEvent, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                            information);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
            Utils.CreateLogFile("AlertDialogClass.MoveToOnDuty: " + ex.getMessage());
        }
    }

    public static boolean newStatusIsOffTime(Event eventData) {
        return "OFF".equals(GetNewDutyStatus(eventData)) || "SB".equals(GetNewDutyStatus(eventData))
                || "PU".equals(GetNewDutyStatus(eventData));
    }

    public static boolean newStatusIsOff_PSTime(Event eventData) {
        return "OFF".equals(GetNewDutyStatus(eventData)) || "SB".equals(GetNewDutyStatus(eventData))
                || "PU".equals(GetNewDutyStatus(eventData)) || "PS".equals(GetNewDutyStatus(eventData));
    }

    /**
     * Records an engine power-up event and reschedules the power diagnostic check.
     */
    public static void onStartEngine() {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                long timestamp = System.currentTimeMillis() / 1000L;
                for (Schedule schedule : ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal())) {
                    ScheduleBL.DeleteSchedule(schedule.getId());
                }
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, timestamp + 60L, timestamp, "", ""));
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                String mobileId = MySingleton.getInstance().getMobileId();
                int defaultJurisdictionCode = 0;
                int hosClientId = activeDriver != null ? activeDriver.getHosClientId()
                        : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();
                Event eventData = new Event();
                eventData.setMobileId(mobileId);
                eventData.setHosClientId(hosClientId);
                eventData.setTimestamp(timestamp);
                eventData.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                eventData.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                SetVehicleProfileInfo(eventData, Boolean.valueOf(true));
                SetLocationInfoAutomatic(eventData, mobileId, location);
                eventData.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
                eventData.setVehicleMiles(odometer);
                eventData.setElapsedEngineHours(engineHours);
                eventData.setType(Core.HeaderType.EVENT.ordinal());
                eventData.setOldDriverStatus("");
                eventData.setNewDriverStatus("IGN_ON");
                eventData.setVerifiedTime(0L);
                eventData.setClientData0(0);
                eventData.setClientData1(0);
                eventData.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                eventData.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                eventData.setEventType(Core.EventType.ENGINE_ON_OFF.ordinal());
                eventData.setEventCode(1);
                eventData.setDrivenMiles(0.0);
                eventData.setDataCheckValue(Utils.CalculateDataCheckValue(eventData, activeDriver));
                eventData.setExemption(activeDriver == null ? 0 : activeDriver.getExemption());
                eventData.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                eventData.setJurisdictionCode(activeDriver != null ? activeDriver.getJurisdictionCode() : defaultJurisdictionCode);
                CheckDiagnosticForEvent(eventData, activeDriver, coDriver);
                eventData.setEventSequenceId(GetEventSequenceId(mobileId));
                if (AddEvent(eventData) > 0) {
                    AddEventToTransfer(eventData, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())
                        || coDriver != null && Utils.isCanada(coDriver.getRuleSet())) {
                    DriverBL.VerifyDriverStatus();
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.OnStartEngine: " + ex.getMessage());
        }
    }

    /**
     * Records an engine shutdown event.
     */
    public static void onStopEngine() {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                String mobileId = MySingleton.getInstance().getMobileId();
                int defaultJurisdictionCode = 0;
                int hosClientId = activeDriver != null ? activeDriver.getHosClientId()
                        : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
                long timestamp = System.currentTimeMillis() / 1000L;
                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();
                Event eventData = new Event();
                eventData.setMobileId(mobileId);
                eventData.setHosClientId(hosClientId);
                eventData.setTimestamp(timestamp);
                eventData.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                eventData.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                SetVehicleProfileInfo(eventData, Boolean.valueOf(true));
                SetLocationInfoAutomatic(eventData, mobileId, location);
                eventData.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
                eventData.setVehicleMiles(odometer);
                eventData.setElapsedEngineHours(engineHours);
                eventData.setType(Core.HeaderType.EVENT.ordinal());
                eventData.setOldDriverStatus("");
                eventData.setNewDriverStatus("IGN_OFF");
                eventData.setVerifiedTime(0L);
                eventData.setClientData0(0);
                eventData.setClientData1(0);
                eventData.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                eventData.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                eventData.setEventType(Core.EventType.ENGINE_ON_OFF.ordinal());
                eventData.setEventCode(3);
                eventData.setDrivenMiles(0.0);
                eventData.setDataCheckValue(Utils.CalculateDataCheckValue(eventData, activeDriver));
                eventData.setExemption(activeDriver == null ? 0 : activeDriver.getExemption());
                eventData.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                eventData.setJurisdictionCode(activeDriver != null ? activeDriver.getJurisdictionCode() : defaultJurisdictionCode);
                CheckDiagnosticForEvent(eventData, activeDriver, coDriver);
                eventData.setEventSequenceId(GetEventSequenceId(mobileId));
                if (AddEvent(eventData) > 0) {
                    AddEventToTransfer(eventData, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.OnStopEngine: " + ex.getMessage());
        }
    }

    /**
     * Broadcasts the new status to the main view and updates the home screen widget if present.
     */
    private static void refreshPrincipalView(int hosDriverId, String status) {
        Intent intent = new Intent();
        intent.setAction("refreshPrincipalView");
        intent.putExtra("hosDriverId", hosDriverId);
        intent.putExtra("status", status);
        MyApplication.GetAppContext().sendBroadcast(intent);
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            widgetStatus.resetStatus();
            if (status.equals("D")) {
                widgetStatus.setEnableD(true);
                widgetStatus.setD(true);
            } else if (status.equals("ON")) {
                widgetStatus.setON(true);
            }
            MySingleton.getInstance().setWidgetStatus(widgetStatus);
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            CurrentStatusManager.UpdateRemainingTimes();
        }
    }

    public static void setAdditionalDataForHOSTransfer(Event eventData, int transferReferenceId) {
        try {
            Gson gson = new Gson();
            EventAdditionalData additionalData = gson.fromJson(eventData.getAdditionalData(), EventAdditionalData.class);
            if (additionalData == null) {
                additionalData = new EventAdditionalData();
            }
            additionalData.setTransferReferenceId(transferReferenceId);
            eventData.setAdditionalData(gson.toJson(additionalData));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Sums the driving time, in hours, of the events between the given timestamps.
     */
    private static double sumDrivingBetweenTimestamps(List<Event> eventList, long startTimestamp, long endTimestamp) {
        double drivingHours = 0.0;
        for (int index = 0; index < eventList.size(); index++) {
            if ("D".equals(GetNewDutyStatus(eventList.get(index)))) {
                drivingHours += (index == 0 ? eventList.get(index).getTimestamp() - startTimestamp
                        : index <= eventList.size() - 2 ? eventList.get(index + 1).getTimestamp() - eventList.get(index).getTimestamp()
                        : endTimestamp - eventList.get(index).getTimestamp()) / 3600.0;
            }
        }
        return drivingHours;
    }
}
