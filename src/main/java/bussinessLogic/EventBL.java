package bussinessLogic;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;

import services.AlarmService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public static int AddEvent(Event objective) {
        int result = 0;
        try {
            result = HeaderBL.AddHeader(objective);
            if (result > 0) {
                objective.setHosHeaderId(result);
                MySQLClass.getInstance(MyApplication.GetAppContext())
                        .AddEvent(objective);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.AddDutyStatus: " + ex.getMessage());
        }
        return result;
    }

    public static void AddEventToTransfer(Event event, int motive, EventInformation eventInformation) {
        try {
            Gson gson = new Gson();
            String data = gson.toJson(event);
            Transfer transfer = new Transfer();
            transfer.setData(data);
            transfer.setHosDriverId(event.getHosDriverId());
            transfer.setMotive(motive);
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.AddDriverToTransfer: " + ex.getMessage());
        }
    }

    public static void AssignEventToCoDriver(int idDriver, Event trailerEvent, Driver driver, Driver coDriver, String remark) {
        try {
            Event event = (Event) trailerEvent.clone();
            List<Event> eventList = new ArrayList<>();

            event.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
            event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
            event.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
            event.setHosEventId(0);
            event.setHosEventReferenceId(trailerEvent.getHosEventId());
            event.setHosDriverId(trailerEvent.getHosCoDriverId());
            event.setHosCoDriverId(trailerEvent.getHosDriverId());
            event.setRemark(remark);
            event.setDataCheckValue("00");

            eventList.add(event);

            boolean enterInTransfer = true;

            String eventTypeStr = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            eventTypeStr = eventTypeStr + (",") + "'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            Event currentEvent = EventBL.GetAfterEventWithOutStatus(driver.getHosDriverId(), eventTypeStr, null, null, trailerEvent.getTimestamp());

            if (currentEvent != null) {
                currentEvent.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                currentEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                currentEvent.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                currentEvent.setHosEventReferenceId(currentEvent.getHosEventId());
                currentEvent.setHosEventId(0);
            } else {
                currentEvent = new Event();
                currentEvent.setNewDriverStatus("OFF");
                currentEvent.setHosEventId(0);
                currentEvent.setTimestamp((long) (System.currentTimeMillis() / 1000.0));
                currentEvent.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                currentEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                currentEvent.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                currentEvent.setHosEventReferenceId(0);
                currentEvent.setRemark(remark);
            }

            currentEvent.setHosDriverId(trailerEvent.getHosCoDriverId());
            currentEvent.setHosCoDriverId(trailerEvent.getHosDriverId());
            currentEvent.setDataCheckValue("00");

            eventList.add(currentEvent);

            int idLogin = DriverBL.isDriverLoggedInThisELD(trailerEvent.getHosCoDriverId(), -1);
            if (idLogin > 0) {
                // Co-driver is logged in on this ELD: store the events locally instead of transferring them
                event.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                event.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                event.setHosEventReferenceId(trailerEvent.getHosHeaderId());
                EventBL.AddEvent(event);
                currentEvent.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                currentEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                currentEvent.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                currentEvent.setHosEventReferenceId(currentEvent.getHosHeaderId());
                EventBL.AddEvent(currentEvent);
                enterInTransfer = false;
            }

            if (enterInTransfer) {
                Gson gson = new Gson();
                HOSTransfer result3 = new HOSTransfer<>();
                result3.setHosDriverId(coDriver.getHosDriverId());
                result3.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());
                result3.setStatus(Core.TransferStatus.UNKNOWN.ordinal());
                TransferEventType4 transferData4 = new TransferEventType4();
                transferData4.setEventList(eventList);
                result3.setData(gson.toJson(transferData4));

                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(result3));
                transfer.setHosDriverId(driver.getHosDriverId());
                transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    public static double CalculateDrivingTime(int hosDriverId, String MobileID, long timestamp, long dateEnd) {
        double result = 0;
        String eventTypeStr = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
        String eventStatusStr = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";

        List<Event> list;
        list = MySQLClass.getInstance(MyApplication.GetAppContext()).
                GetEvents(hosDriverId, MobileID, timestamp, dateEnd, eventStatusStr, null, eventTypeStr,
                        null, null, null, "ASC", 0);

        if (list != null && list.size() > 0) {
            result = sumDrivingBetweenTimestamps(list, timestamp, dateEnd);
        } else {
            Event currentEvent = EventBL.GetBefore(hosDriverId, MobileID, eventTypeStr, timestamp);
            if (currentEvent != null) {
                String newDriverState = EventBL.GetNewDutyStatus(currentEvent);
                if ("D".equals(newDriverState)) {
                    long seconds = (dateEnd - timestamp);
                    double hours = (double) seconds / 3600;
                    result += hours;
                }
            }
        }
        return result;
    }

    public static boolean ChangeJurisdiction(Driver driver, Event event) {
        boolean bResult = false;
        try {
            if (event != null) {
                if (event.getJurisdictionCode() != driver.getJurisdictionCode()) {
                    bResult = true;
                }
            }
        } catch (Exception e) {
            bResult = false;
            Utils.CreateLogFile("EventBL.ChangeJurisdiction: " + e.getMessage());
        }
        return bResult;
    }

    public static void CheckDiagnosticForEvent(Event event, Driver driver, Driver coDriver) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                if (event.getEventStatus() == Core.EventStatus.ACTIVE.ordinal() && event.getEventType()!= Core.EventType.CERTIFICATION.ordinal()) {

                    if (!event.getMalFunctionDiagnosticCode().equals("2") && !event.getMalFunctionDiagnosticCode().equals("E")) {
                        AlarmService.doEngineSynchronizationDiagnosticSchedule(event.getTimestamp(), driver, coDriver, event.getMobileId(), event.getVehicleMiles(), event.getElapsedEngineHours());
                    }

                    boolean isMovement = false;
                    Event diagnostic = EventBL.GetLastMalFunctionDiagnostic(event.getMobileId(), "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                    boolean isHourOver = (event.getEventType() == Core.EventType.DUTY_STATUS.ordinal() || event.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal());

                    if (Utils.GetLastSpeed().intValue() >= Core.VELOCITY_IN_MOTION.intValue()) {
                        isMovement = true;
                    }

                    if (isMovement && isHourOver &&
                            (((driver != null && driver.getExemption() != 1) || (event.getHosDriverId() == 0)))) {
                        if (Utils.isMissingData(event) && (diagnostic == null || diagnostic.getEventCode() == 4)) {
                            Event homeTerminalDiagnosticEvent = new Event();

                            homeTerminalDiagnosticEvent.setMobileId(event.getMobileId());
                            homeTerminalDiagnosticEvent.setHosClientId(event.getHosClientId());
                            homeTerminalDiagnosticEvent.setTimestamp(event.getTimestamp());
                            homeTerminalDiagnosticEvent.setHosDriverId(event.getHosDriverId());
                            homeTerminalDiagnosticEvent.setHosCoDriverId(event.getHosCoDriverId());
                            homeTerminalDiagnosticEvent.setHosRuleSetId(event.getHosRuleSetId());
                            homeTerminalDiagnosticEvent.setJurisdictionCode(event.getJurisdictionCode());
                            EventBL.SetVehicleProfileInfo(homeTerminalDiagnosticEvent, event);
                            homeTerminalDiagnosticEvent.setCity("");
                            homeTerminalDiagnosticEvent.setState("");
                            homeTerminalDiagnosticEvent.setLatitude("");
                            homeTerminalDiagnosticEvent.setLongitude("");
                            homeTerminalDiagnosticEvent.setDistanceLastCoordinates(0);
                            homeTerminalDiagnosticEvent.setVehicleMiles(event.getVehicleMiles());
                            homeTerminalDiagnosticEvent.setElapsedEngineHours(event.getElapsedEngineHours());
                            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                            if (vehicleProfile != null) {
                                homeTerminalDiagnosticEvent.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                                homeTerminalDiagnosticEvent.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
                            }
                            homeTerminalDiagnosticEvent.setType(Core.HeaderType.EVENT.ordinal());
                            homeTerminalDiagnosticEvent.setOldDriverStatus("");
                            homeTerminalDiagnosticEvent.setNewDriverStatus("DIAG");
                            homeTerminalDiagnosticEvent.setVerifiedTime(0L);
                            homeTerminalDiagnosticEvent.setClientData0(0);
                            homeTerminalDiagnosticEvent.setClientData1(0);
                            homeTerminalDiagnosticEvent.setEventSequenceId(EventBL.GetEventSequenceId(event.getMobileId()));
                            homeTerminalDiagnosticEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                            homeTerminalDiagnosticEvent.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            homeTerminalDiagnosticEvent.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                            homeTerminalDiagnosticEvent.setEventCode(3);
                            homeTerminalDiagnosticEvent.setDriverLocationDesc("");
                            homeTerminalDiagnosticEvent.setDrivenMiles(0.0);
                            homeTerminalDiagnosticEvent.setDiagnosticIndicator(0);
                            homeTerminalDiagnosticEvent.setMalFunctionIndicator(0);
                            homeTerminalDiagnosticEvent.setMalFunctionDiagnosticCode("3");

                            String dataCheckValue = Utils.CalculateDataCheckValue(homeTerminalDiagnosticEvent, driver);
                            homeTerminalDiagnosticEvent.setDataCheckValue(dataCheckValue);

                            homeTerminalDiagnosticEvent.setExemption(event.getExemption());
                            int idEvent = AddEvent(homeTerminalDiagnosticEvent);
                            if (idEvent > 0) {
                                EventBL.AddEventToTransfer(homeTerminalDiagnosticEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                List<Schedule> list = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                                if (list == null || list.size() == 0) {
                                    ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal(), 0, event.getTimestamp() + 60L, 0L, "", ""));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void ConfirmAddEvent(Event objective) {
        Driver driver = MySingleton.getInstance().getActiveDriver();

        Driver coDriver = MySingleton.getInstance().getCoDriver();

        CheckDiagnosticForEvent(objective, driver, coDriver);

        Event previousEvent = GetAfter(driver.getHosDriverId(), objective.getTimestamp());
        if (previousEvent != null) {
            previousEvent.setOldDriverStatus(objective.getNewDriverStatus());
            previousEvent.setClientData0(objective.getClientData1());
            EventBL.UpdateEvent(previousEvent);

            EventBL.AddEventToTransfer(previousEvent,
                    Core.TransferMotive.ADD_EDITED_EVENT.ordinal(),
                    null);
        }
        EventBL.AddEvent(objective);

        EventBL.AddEventToTransfer(objective,
                Core.TransferMotive.ADD_EVENT.ordinal(),
                null);
    }

    public static void ConfirmAddEvent(Event objective, Event previousEvent) {

        if (previousEvent != null) {
            previousEvent.setOldDriverStatus(objective.getNewDriverStatus());
            previousEvent.setClientData0(objective.getClientData1());
            EventBL.UpdateEvent(previousEvent);

            EventBL.AddEventToTransfer(previousEvent,
                    Core.TransferMotive.ADD_EVENT.ordinal(),
                    null);

        }

        EventBL.AddEvent(objective);

        EventBL.AddEventToTransfer(objective,
                Core.TransferMotive.ADD_EVENT.ordinal(),
                null);

    }

    public static void ConfirmAddEventOld(Event objective, Event previousEvent) {

        if (previousEvent != null) {
            previousEvent.setOldDriverStatus(objective.getNewDriverStatus());
            previousEvent.setClientData0(objective.getClientData1());
            EventBL.UpdateEvent(previousEvent);
            EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

        }
        EventBL.AddEvent(objective);
        EventBL.AddEventToTransfer(objective, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    public static void CreateChangeJurisdiction(DriverConfig objective, String mobileId) {
        try {
            if (Utils.isCanada(objective.getOldRuleSet()) || Utils.isCanada(objective.getNewRuleSet())) {
                Event jurisdictionEvent = EventBL.buildJurisdictionEvent(objective.getNewJurisdiction(),
                        Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                        MyApplication.GetAppContext().getString(R.string.text_remark_jurisdiction, String.valueOf(objective.getNewJurisdiction())),
                        (System.currentTimeMillis() / 1000),
                        objective.getNewRuleSet(),
                        mobileId
                );
                if (jurisdictionEvent != null) {
                    EventBL.AddEventToTransfer(jurisdictionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    EventBL.AddEvent(jurisdictionEvent);
                }
                LocalNotificationManager.getInstance().removeNotifications(7);
                JurisdictionDataManager.getInstance().setLastJurisdiction(null);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.ValidateChangeCycleAndJurisdiction: " + ex.getMessage());
        }
    }

    private static int DeleteEvent(int idEvent) {
        int result = 0;
        try {
            result = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteEvent(idEvent);
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.DeleteEvent: " + ex.getMessage());
        }
        return result;
    }

    public static void DeleteEventByHosHeaderId(int idHeader) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteEventByHosHeaderId(idHeader);
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.DeleteEventByHosHeaderId: " + ex.getMessage());
        }
    }

    public static void DeleteAllEvents() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllEvents();
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.DeleteAllEvents: " + ex.getMessage());
        }
    }

    public static void DeleteDriverEvents(int iDriverId) {
        List<Event> list = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDelete(iDriverId);
        for (Event event : list) {
            int resultDelete = DeleteEvent(event.getHosHeaderId());
            if (resultDelete > 0) {
                HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }
    }

    public static void DeleteDriverEventsInLogin() {
        List<Event> list = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDeleteInLogin();
        for (Event event : list) {
            int resultDelete = DeleteEvent(event.getHosHeaderId());
            if (resultDelete > 0) {
                HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }
    }

    public static void DeleteELDEventsInLogin() {
        Calendar newDate = Calendar.getInstance();
        newDate.add(Calendar.DATE, -15);

        long newDateTimeStamp = newDate.getTimeInMillis() / 1000;

        List<Event> list = MySQLClass.getInstance(MyApplication.GetAppContext()).getELDEventsToDeleteInLogin(newDateTimeStamp);
        for (Event event : list) {
            int resultDelete = DeleteEvent(event.getHosHeaderId());
            if (resultDelete > 0) {
                HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }
    }

    public static void DeleteOldEvents() {
        try {
            Calendar newDate = Calendar.getInstance();
            newDate.add(Calendar.DATE, -15);

            long newDateTimeStamp = newDate.getTimeInMillis() / 1000;

            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).
                    GetEvents(-1, "", 0, newDateTimeStamp, null, null, null,
                            null, null, null, "ASC", 0);

            for (Event event : events) {
                int resultDelete = DeleteEvent(event.getHosHeaderId());
                if (resultDelete > 0) {
                    HeaderBL.DeleteHeader(event.getHosHeaderId());
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.DeleteOldEvents: " + ex.getMessage());
        }
    }

    public static boolean DriverChangeCycle(Driver driver, Event event) {
        boolean bResult = false;
        try {
            if (event != null) {

                boolean cycleChanged = false;
                if (event.getHosRuleSetId() != driver.getRuleSet()) {
                    cycleChanged = true;
                }
                if (cycleChanged) {
                    int oldRuleSet = event.getHosRuleSetId();
                    int newRuleSet = driver.getRuleSet();
                    if (Utils.isCanada(oldRuleSet) && Utils.isCanada(newRuleSet)) {
                        bResult = true;
                    }
                }

            }
        } catch (Exception e) {
            Utils.CreateLogFile("EventBL.DriverChangeCycle: " + e.getMessage());
        }
        return bResult;
    }

}
