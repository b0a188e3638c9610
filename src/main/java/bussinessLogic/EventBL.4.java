package bussinessLogic;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class EventBL {

    public static String GetNewDutyStatus(Event event) {

        String newDutyStatus = "";

        try {

            if (event != null) {

                if (event.getNewDriverStatus() != null) {

                    if (event.getNewDriverStatus().equals("ON")
                            && event.getClientData1() == 2) {

                        newDutyStatus = "PS";

                    } else if (event.getNewDriverStatus().equals("ON")
                            && event.getClientData1() == 1) {

                        Driver localDriver = DriverBL.GetDriver(event.getHosDriverId());

                        // Waiting time only applies to oilfield and asphalt rulesets
                        newDutyStatus = localDriver != null && (Utils.isOilfield(localDriver.getRuleSet()) || Utils.isAsphalt(localDriver.getRuleSet())
                                || Utils.isOilfieldCanada(localDriver.getRuleSet()))
                                ? "ON-WT" : event.getNewDriverStatus();
                    } else {
                        newDutyStatus = event.getNewDriverStatus();
                    }
                }
            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.GetNewDutyStatus: " + p_Ex.getMessage());
        }

        return newDutyStatus;
    }

    public static double GetOffTimeFromStartShift(Driver driver, DriverAcum lastDriverAcum, Event event, List<Event> list) {

        double offTime = 0;
        try {

            for (int index = 0; index < list.size(); index++) {

                Event currentEvent = list.get(index);

                double minTeamBreak = DayEventManagerCanada.IsTeamDriver(currentEvent) ? 4 : 2;

                //Calculate total of eligible sleeper berth time within the current shift
                if (currentEvent.getTimestamp() >= lastDriverAcum.getShiftStartTimestamp() && currentEvent.getTimestamp() < event.getTimestamp()) {

                    Event nextEvent = null;

                    if (index < list.size() - 1) {
                        nextEvent = list.get(index + 1);
                    }

                    if ("SB".equals(EventBL.GetNewDutyStatus(currentEvent))) {

                        double offSBMinute = ((nextEvent != null ? nextEvent.getTimestamp() : event.getTimestamp()) - currentEvent.getTimestamp()) / (double) 3600;
                        if (offSBMinute >= minTeamBreak) {
                            offTime += offSBMinute;
                        }
                    }
                }
            }
        } catch (Exception p_ex) {
        }

        return offTime;
    }

    public static Event GetOldActiveDutyStatusChangeWithDriver(int p_HosDriver) {

        Event oldEvent = null;

        try {


            String eventTypes = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            oldEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(p_HosDriver, "", eventTypes, "ASC");


            if (oldEvent == null) {
                oldEvent = new Event();
                oldEvent.setNewDriverStatus("OFF");
                oldEvent.setClientData1(0);
                oldEvent.setHosHeaderId(0);
                oldEvent.setTimestamp(0L);
            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.GetOldActiveDutyStatusChangeWithDriver: " + p_Ex.getMessage());
        }

        return oldEvent;

    }

    public static Event GetOriginalActiveForCarrierEdit(int driverId, long timestamp) {

        Event result = null;

        try {
            String eventTypes = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String eventStatusCode = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", timestamp, timestamp, eventStatusCode, null,
                    eventTypes, null, null, null, "ASC", 0);

            if (events.size() > 0) {
                result = events.get(0);
            }

        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.GetOriginalActiveForCarrierEdit: " + ex.getMessage());
        }

        return result;
    }

    public static Event GetTypeCodeToEventStatus(String p_TypeCode) {

        try {

            Event p_Event = new Event();

            if (p_TypeCode != null && p_TypeCode.length() > 0) {

                switch (p_TypeCode) {
                    case "ON":
                        p_Event.setEventType(1);
                        p_Event.setEventCode(4);
                        break;
                    case "D":
                        p_Event.setEventType(1);
                        p_Event.setEventCode(3);
                        break;
                    case "SB":
                        p_Event.setEventType(1);
                        p_Event.setEventCode(2);
                        break;
                    case "OFF":
                        p_Event.setEventType(1);
                        p_Event.setEventCode(1);
                        break;
                    case "YM":
                        p_Event.setEventType(3);
                        p_Event.setEventCode(2);
                        break;
                    case "PU":
                        p_Event.setEventType(3);
                        p_Event.setEventCode(1);
                        break;
                    case "MOV":
                        p_Event.setEventType(2);
                        p_Event.setEventCode(1);
                        break;
                }

                return p_Event;

            } else {
                return p_Event;
            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.GetTypeCodeToEventStatus: " + p_Ex.getMessage());
        }

        return null;
    }

    public static List<Event> GetUnidentifiedEvents(int hosDriverId) {

        List<Event> events = new ArrayList<Event>();

        try {

            String eventTypes = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + Core.EventType.INTERMEDIATE_LOG.ordinal() + "'";

            Event oldEvent = GetOldActiveDutyStatusChangeWithDriver(hosDriverId);

            long fromTimestamp = oldEvent != null ? oldEvent.getTimestamp() + 1 : 0;
            long toTimestamp = System.currentTimeMillis() / 1000;

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, "", fromTimestamp, toTimestamp, null, null, eventTypes, null, null, null, "ASC", 0);

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.GetUnidentifiedEvents: " + p_Ex.getMessage());
        }

        return events;
    }

    public static List<Event> GetUnidentifiedEventsByTimestampsForReport(String userName, long fromTimestamp, long toTimestamp) {

        List<Event> events = new ArrayList<Event>();

        try {

            String eventTypes = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";

            String eventStatusCode = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, userName, fromTimestamp, toTimestamp, eventStatusCode, null, eventTypes,
                    "'3','4'", null, null, "DESC", 0);

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.GetUnidentifiedEventsByTimestamps: " + p_Ex.getMessage());
        }

        return events;
    }

    public static List<Event> GetUnidentifiedEventsForReport(int hosDriverId) {

        List<Event> events = new ArrayList<Event>();

        try {

            String eventTypes = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + Core.EventType.INTERMEDIATE_LOG.ordinal() + "'";

            Event oldEvent = GetOldActiveDutyStatusChangeWithDriver(hosDriverId);

            long fromTimestamp = oldEvent != null ? oldEvent.getTimestamp() + 1 : 0;
            long toTimestamp = System.currentTimeMillis() / 1000;

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, "", fromTimestamp, toTimestamp, null, null, eventTypes, null, null, null, "ASC", 0);

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.GetUnidentifiedEvents: " + p_Ex.getMessage());
        }

        return events;
    }

    public static boolean IsDataRecordingMalfunction(String p_Username) {

        try {
            Event p_Event = GetLastMalFunctionDiagnostic(p_Username, "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");

            // Event code 1: malfunction logged
            if (p_Event != null && p_Event.getEventCode() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsDataRecordingMalfunction: " + p_Ex.getMessage());
        }

        return false;
    }

    public static boolean IsDataTransferMalfunction(String p_Username) {

        try {
            Event p_Event = GetLastMalFunctionDiagnostic(p_Username, "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");

            if (p_Event != null && p_Event.getEventCode() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsDataTransferMalfunction: " + p_Ex.getMessage());
        }

        return false;
    }

    public static boolean IsDiagnostic(String p_Username, int p_HosDriverId) {

        try {

            int lengthDiagnostic = Core.DiagnosticCode.values().length;

            for (int currentDiagnostic = 0; currentDiagnostic < lengthDiagnostic - 1; currentDiagnostic++) {

                Event diagnostic = GetLastMalFunctionDiagnostic(p_Username, "'" + Core.DiagnosticCode.values()[currentDiagnostic].getCode() + "'");

                // Event code 3: diagnostic logged
                if (diagnostic != null &&
                        diagnostic.getEventCode() == 3 &&
                        (diagnostic.getHosDriverId() == p_HosDriverId || diagnostic.getHosCoDriverId() == p_HosDriverId)) {
                    return true;
                }

                if (diagnostic != null &&
                        diagnostic.getEventCode() == 3 &&
                        diagnostic.getHosDriverId() == 0 && diagnostic.getMalFunctionDiagnosticCode().equals("5")) {
                    return true;
                }

            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsDiagnostic: " + p_Ex.getMessage());
        }

        return false;
    }

    public static boolean IsEngineSynchronizationMalfunction(String p_Username) {

        double totalDrivingTime = 0;


        try {

            Calendar toTimestampCalendar = Calendar.getInstance();
            long toTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;
            toTimestampCalendar.add(Calendar.DATE, -1);
            long fromTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;

            String eventTypes = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";

            String eventStatusCode = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            String diagnosticCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";

            List<Event> diagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, fromTimestamp, toTimestamp, eventStatusCode, null, eventTypes,
                    "'3','4'",
                    diagnosticCode, null, "ASC", 0);

            if (diagnostics.size() > 0) {

                int startAt = 0;

                // Event code 4: diagnostic cleared, so it was active since the start of the window
                if (diagnostics.get(0).getEventCode() == 4) {
                    totalDrivingTime += diagnostics.get(0).getTimestamp() - fromTimestamp;
                    startAt = 1;
                }

                for (int i = startAt; i < diagnostics.size(); i++) {

                    if (diagnostics.get(i).getEventCode() == 3) {

                        long lastTimestamp = toTimestamp;

                        if (i == diagnostics.size() - 1) {
                            lastTimestamp = toTimestamp;
                        } else {
                            for (int j = i + 1; j < diagnostics.size(); j++) {
                                if (diagnostics.get(j).getEventCode() == 4) {
                                    lastTimestamp = diagnostics.get(j).getTimestamp();
                                    break;
                                }
                            }
                        }

                        totalDrivingTime += lastTimestamp - diagnostics.get(i).getTimestamp();
                    }
                }

                totalDrivingTime = totalDrivingTime / (double) 3600;


            } else {

                List<Event> engineSynchronizationPreviousToFrom = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, 0, fromTimestamp, eventStatusCode, null, eventTypes,
                        "'3','4'",
                        diagnosticCode, null, "DESC", 1);

                if (engineSynchronizationPreviousToFrom.size() > 0 && engineSynchronizationPreviousToFrom.get(0).getEventCode() == 3) {

                    totalDrivingTime = 24;

                }

            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsEngineSynchronizationMalfunction: " + p_Ex.getMessage());
        }

        return totalDrivingTime >= 0.5;
    }

    public static boolean IsEngineSynchronizationMalfunctionOld(String p_Username) {

        double totalDrivingTime = 0;

        try {

            Calendar toTimestampCalendar = Calendar.getInstance();
            long toTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;
            toTimestampCalendar.add(Calendar.DATE, -1);
            long fromTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;

            String eventTypes = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";

            String eventStatusCode = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            String diagnosticCode = "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'";

            List<Event> diagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, fromTimestamp, toTimestamp, eventStatusCode, null, eventTypes,
                    "'3','4'",
                    diagnosticCode, null, "ASC", 0);

            if (diagnostics.size() > 0) {

                int startAt = 0;


                if (diagnostics.get(0).getEventCode() == 4) {
                    totalDrivingTime += diagnostics.get(0).getTimestamp() - fromTimestamp;
                    startAt = 1;
                }

                for (int i = startAt; i < diagnostics.size(); i++) {

                    if (diagnostics.get(i).getEventCode() == 3) {

                        long lastTimestamp = 0;

                        if (i == diagnostics.size() - 1) {
                            lastTimestamp = toTimestamp;
                        } else {
                            lastTimestamp = diagnostics.get(i + 1).getTimestamp();
                        }

                        totalDrivingTime += lastTimestamp - diagnostics.get(i).getTimestamp();
                    }
                }

                totalDrivingTime = totalDrivingTime / (double) 3600;


            } else {

                List<Event> engineSynchronizationPreviousToFrom = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, 0, fromTimestamp, eventStatusCode, null, eventTypes,
                        "'3','4'",
                        diagnosticCode, null, "DESC", 1);

                if (engineSynchronizationPreviousToFrom.size() > 0 && engineSynchronizationPreviousToFrom.get(0).getEventCode() == 3) {

                    totalDrivingTime = 24;

                }

            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsEngineSynchronizationMalfunction: " + p_Ex.getMessage());
        }

        return totalDrivingTime >= 0.5;
    }

    public static boolean IsEventAutomatic(Event p_Event) {
        boolean isAutomatic = false;

        try {
            if (p_Event != null) {

                boolean newStatusD_PU = false;

                if ("D".equals(GetNewDutyStatus(p_Event)) ||
                        "PU".equals(GetNewDutyStatus(p_Event))) {
                    newStatusD_PU = true;
                }

                // Origins 1 and 4 are recorded automatically
                boolean IGNITION = false;
                if (p_Event.getEventOrigin() == 1 ||
                        p_Event.getEventOrigin() == 4) {
                    IGNITION = true;
                }

                if (newStatusD_PU && IGNITION) {
                    isAutomatic = true;
                }

            }
        } catch (Exception p_Ex) {
        }
        return isAutomatic;
    }

    public static boolean IsMalFunction(String p_Username) {

        boolean isMalfunction = false;

        try {

            if (IsEngineSynchronizationMalfunction(p_Username)) {
                return true;
            }

            if (IsPowerMalfunction(p_Username)) {
                return true;
            }

            if (IsPowerMalfunctionByOdometer(p_Username)) {
                return true;
            }

            if (IsTimingMalfunction(p_Username)) {
                return true;
            }

            if (IsPositioningMalfunction(p_Username)) {
                return true;
            }

            if (IsDataRecordingMalfunction(p_Username)) {
                return true;
            }

            if (IsDataTransferMalfunction(p_Username)) {
                return true;
            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsMalFunction: " + p_Ex.getMessage());
        }

        return isMalfunction;
    }

    public static boolean IsMissingDataMalfunction(String p_Username) {

        double totalDrivingTime = 0;

        try {

            Calendar toTimestampCalendar = Calendar.getInstance();
            long toTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;
            toTimestampCalendar.add(Calendar.DATE, -1);
            long fromTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;

            String eventTypes = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";

            String eventStatusCode = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            String diagnosticCode = "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'";

            List<Event> diagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, fromTimestamp, toTimestamp, eventStatusCode, null, eventTypes,
                    "'3','4'",
                    diagnosticCode, null, "ASC", 0);

            if (diagnostics.size() > 0) {

                int startAt = 0;


                if (diagnostics.get(0).getEventCode() == 4) {
                    totalDrivingTime += diagnostics.get(0).getTimestamp() - fromTimestamp;
                    startAt = 1;
                }

                for (int i = startAt; i < diagnostics.size(); i++) {

                    if (diagnostics.get(i).getEventCode() == 3) {

                        long lastTimestamp = toTimestamp;

                        if (i == diagnostics.size() - 1) {
                            lastTimestamp = toTimestamp;
                        } else {
                            for (int j = i + 1; j < diagnostics.size(); j++) {
                                if (diagnostics.get(j).getEventCode() == 4) {
                                    lastTimestamp = diagnostics.get(j).getTimestamp();
                                    break;
                                }
                            }
                        }

                        totalDrivingTime += lastTimestamp - diagnostics.get(i).getTimestamp();
                    }
                }

                totalDrivingTime = totalDrivingTime / (double) 3600;


            } else {

                List<Event> engineSynchronizationPreviousToFrom = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, 0, fromTimestamp, eventStatusCode, null, eventTypes,
                        "'3','4'",
                        diagnosticCode, null, "DESC", 1);

                if (engineSynchronizationPreviousToFrom.size() > 0 && engineSynchronizationPreviousToFrom.get(0).getEventCode() == 3) {

                    totalDrivingTime = 24;

                }

            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsEngineSynchronizationMalfunction: " + p_Ex.getMessage());
        }

        return totalDrivingTime >= 1;
    }

    public static boolean IsPositioningMalfunction(String p_Username) {

        try {
            Event p_Event = GetLastMalFunctionDiagnostic(p_Username, "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");

            if (p_Event != null && p_Event.getEventCode() == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsPositioningMalfunction: " + p_Ex.getMessage());
        }

        return false;
    }

    public static boolean IsPowerMalfunction(String p_Username) {

        double totalDrivingTime = 0;

        try {

            Calendar toTimestampCalendar = Calendar.getInstance();
            long toTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;
            toTimestampCalendar.add(Calendar.DATE, -1);
            long fromTimestamp = toTimestampCalendar.getTimeInMillis() / 1000;

            String eventTypes = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";

            String dataStatusCode = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            String diagnosticCode = "'" + Core.DiagnosticCode.POWER.getCode() + "'";

            List<Event> diagnostics = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, fromTimestamp, toTimestamp, dataStatusCode, null, eventTypes,
                    "'3','4'",
                    diagnosticCode, null, "ASC", 0);

            if (diagnostics.size() > 0) {

                int startAt = 0;


                if (diagnostics.get(0).getEventCode() == 4) {
                    totalDrivingTime += CalculateDrivingTime(-1, p_Username, fromTimestamp, diagnostics.get(0).getTimestamp());
                    startAt = 1;
                }

                for (int i = startAt; i < diagnostics.size(); i++) {

                    if (diagnostics.get(i).getEventCode() == 3) {

                        long lastTimestamp = toTimestamp;

                        if (i == diagnostics.size() - 1) {
                            lastTimestamp = toTimestamp;
                        } else {
                            for (int j = i + 1; j < diagnostics.size(); j++) {
                                if (diagnostics.get(j).getEventCode() == 4) {
                                    lastTimestamp = diagnostics.get(j).getTimestamp();
                                    break;
                                }
                            }
                        }

                        totalDrivingTime += CalculateDrivingTime(-1, p_Username, diagnostics.get(i).getTimestamp(), lastTimestamp);
                    }
                }

            } else {

                List<Event> engineSynchronizationPreviousToFrom = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, 0, fromTimestamp, dataStatusCode, null, eventTypes,
                        "'3','4'",
                        diagnosticCode, null, "DESC", 1);

                if (engineSynchronizationPreviousToFrom.size() > 0 && engineSynchronizationPreviousToFrom.get(0).getEventCode() == 3) {

                    totalDrivingTime = CalculateDrivingTime(-1, p_Username, fromTimestamp, toTimestamp);
                }

            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsPowerMalfunction: " + p_Ex.getMessage());
        }

        return totalDrivingTime >= 0.5;
    }

}
