package bussinessLogic;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.ListEventInDay;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {


    public static Event GetEventByFields(int hosDriverId, long timestamp, int EventCode, String eventRecordStatus, int controlNumber){
        Event event = null;
        try {
            MySQLClass mySQLObj = MySQLClass.getInstance(MyApplication.GetAppContext());
            event = mySQLObj.GetEventByFields(hosDriverId, timestamp, EventCode, eventRecordStatus, controlNumber);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventByFields: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetEventByHeaderId(int headerId){
        Event event = null;
        MySQLClass mySQLObj;
        try {
            mySQLObj = MySQLClass.getInstance(MyApplication.GetAppContext());
            event = mySQLObj.GetEventByHeaderId(headerId);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventByHeaderId: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetEventByHosEventId(int hosEventId){
        Event event = null;
        MySQLClass mySQLObj;
        try {
            mySQLObj = MySQLClass.getInstance(MyApplication.GetAppContext());
            event = mySQLObj.GetEventByHosEventId(hosEventId);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventByHosEventId: " + ex.getMessage());
        }
        return event;
    }
    //Get the PS event found after the newest D status in the range (null if D comes first)
    public static Event GetEventPS(int driverId, long startTime, long endTime){
        Event eventPS = null;
        try {
            List<Event> events;
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            String eventStatus = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", startTime, endTime, eventStatus, null, codeFilter, null, null, null, "DESC", 0);
            if(events != null && events.size() > 0) {
                for (Event e : events) {
                    // Events are newest first; stop at D and return the PS found so far
                    if("D".equals(EventBL.GetNewDutyStatus(e))) {
                        break;
                    }else if ("PS".equals(EventBL.GetNewDutyStatus(e))) {
                        eventPS = e;
                        continue;// keep the last PS visited
                    }
                }
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventPSDriving: " + ex.getMessage());
        }
        return eventPS;
    }

    public static int GetEventSequenceId(String unidentifiedDriverId){
        ELD eld = MySingleton.getInstance().getEld();
        int eldId = 0;
        try {
            if(eld != null) eldId = eld.getLastSequenceId();
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventSequenceId: " + ex.getMessage());
            eldId ++;
            eld.setLastSequenceId(eldId);
            EldBL.AddEld(eld);
            return eldId;
        }

        if(eldId >= 65535)
            eldId = 0;
        eldId ++;

        eld.setLastSequenceId(eldId);
        EldBL.AddEld(eld);
        return eldId;
    }

    @Deprecated
    public static int GetEventSequenceIdOld(String unidentifiedDriverId){
        MySQLClass mySQLObj;
        int eldId = 0;
        try {
            mySQLObj = MySQLClass.getInstance(MyApplication.GetAppContext());
            eldId = mySQLObj.GetLastEventSequenceId(unidentifiedDriverId, null);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventSequenceId: " + ex.getMessage());
        }

        if(eldId >= 65535)
            eldId = 0;

        eldId ++;
        return eldId;
    }

    public static List<Event> GetEventsAllByTimestamps(int employeeId, long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(employeeId, "", beginValue, endValue, null, null, codeFilter, null, null, null, "ASC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsByTimestamps: " + ex.getMessage());
        }
        return events;
    }

    public static List<Event> GetEventsByCMVForExportELDData(CMV cmv, long beginValue, long endValue){
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByCMVForExportELDData(cmv, beginValue, endValue);
        return events;
    }

    public static List<Event> GetEventsByDriverAndELDForExportELDData(int employeeId, String unidentifiedDriverId, long beginValue, long endValue){
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByDriverAndELDForExportELDData(employeeId, unidentifiedDriverId, beginValue, endValue);
        return events;
    }

    public static List<Event> GetEventsByTimestamps(int hosDriverId, long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            String eventStatus = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", beginValue, endValue, eventStatus, null, codeFilter, null, null, null, "ASC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsByTimestamps: " + ex.getMessage());
        }
        return events;
    }

    public static List<Event> GetEventsDeferralCycleJurisdictionByTimestamps(int employeeId, long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {

            String codeDutyChange = "'" + Core.EventType.DEFERRAL.getCode() + "'";
            String codeFilter = codeDutyChange + ",'" + Core.EventType.CYCLE.getCode() + "'";
            codeFilter += ",'" + Core.EventType.JURISDICTION.getCode() + "'";

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(employeeId, "", beginValue, endValue, null, null, codeFilter, null, null, null, "ASC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsDeferralCycleJurisdictionByTimestamps: " + ex.getMessage());
        }
        return events;
    }

    public static List<Event> GetEventsDutyAllowIntermediateByTimestamps(int hosDriverId, long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            codeDutyChange = codeDutyChange + ",'" + String.valueOf(Core.EventType.INTERMEDIATE_LOG.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", beginValue, endValue, null, null, codeFilter, null, null, null, "ASC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsDutyAllowIntermediateByTimestamps: " + ex.getMessage());
        }
        return events;
    }

    public static List<Event> GetEventsForCertifiying(int hosDriverId, long beginValue, long endValue){
        List<Event> auxEvent = new ArrayList<>();
        try {
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            String eventStatus = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", beginValue, endValue, eventStatus, null, codeFilter, null, null, null, "ASC", 0);
            for(Event e : events){
                if(e.getVerifiedTime() == 0 ){//logs to be verified
                        auxEvent.add(e);
                }
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsForCerifiying: " + ex.getMessage());
        }
        return auxEvent;
    }

    public static List<Event> GetEventsForCertifiying2(int hosDriverId, long beginValue, long endValue, DriverAcum driverAcum ){
        List<Event> auxEvent = new ArrayList<>();
        if(driverAcum == null){
            return auxEvent;
        }
        try {

            if(endValue == 0) {
                Date cycleDate = new Date(driverAcum.getCycleStartTimestamp() * 1000L);
                Calendar cycleCalendar = Calendar.getInstance();
                cycleCalendar.setTime(cycleDate);

                Calendar startCalendar = Calendar.getInstance();
                Date currentDT = startCalendar.getTime();
                startCalendar.set(Calendar.HOUR_OF_DAY, cycleCalendar.get(Calendar.HOUR_OF_DAY));
                startCalendar.set(Calendar.MINUTE, cycleCalendar.get(Calendar.MINUTE));
                startCalendar.set(Calendar.SECOND, cycleCalendar.get(Calendar.SECOND));
                Date resetDT = startCalendar.getTime();
                if (!resetDT.before(currentDT)) {
                    startCalendar.add(Calendar.DATE, 1);
                    resetDT = startCalendar.getTime();
                }
                endValue = (resetDT.getTime() / 1000);
            }

            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            String eventStatus = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", beginValue, endValue, eventStatus, null, codeFilter, null, null, null, "ASC", 0);
            for(Event e : events){
                if(e.getVerifiedTime() == 0 ){
                    auxEvent.add(e);
                }
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsForCerifiying: " + ex.getMessage());
        }
        return auxEvent;
    }

    public static List<Event> GetEventsForReport(long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, "", beginValue, endValue, null, null, null, null, null, null, "DESC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsForReport: " + ex.getMessage());
        }
        return events;
    }

    public static ListEventInDay GetEventsInDay(int employeeId, long beginValue, long endValue){
        ListEventInDay listEvents = new ListEventInDay();
        List<Event> events = null;

        try {
            events = GetEventsByTimestamps(employeeId, beginValue, endValue);

            Event beforeEvent = GetBefore(employeeId, beginValue);
            if (beforeEvent == null) {//means we dont have any previous event, so set OFF

                beforeEvent = new Event();
                beforeEvent.setNewDriverStatus("OFF");
                beforeEvent.setHosHeaderId(0);
                beforeEvent.setTimestamp(0);
            }
            listEvents.setBeforeDay(beforeEvent);

            Event afterEvent = GetAfter(employeeId, endValue);
            if(afterEvent != null)
                listEvents.setAfterDay(afterEvent);
            listEvents.setEventList(events);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsOff: " + ex.getMessage());
        }
        return listEvents;
    }

    public static List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV cmv, long beginValue, long endValue){
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsUnidentifiedByCMVForExportELDData(cmv, beginValue, endValue);
        return events;
    }

    public static List<Event> GetEventsWithRemark(int hosDriverId){
        List<Event> auxEvent = new ArrayList<>();
        try {
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            String eventStatus = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, eventStatus, null, codeFilter, null, null, null, "DESC", 0);
            for(Event e : events){
                if(e.getRemark() != null && e.getRemark().length() > 0 ){
                    auxEvent.add(e);
                }
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEvents: " + ex.getMessage());
        }
        return auxEvent;
    }

    public static List<Event> GetIgnitionsByTimestamps(int hosDriverId, long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {
            String codeFilter = "'" + String.valueOf(Core.EventType.ENGINE_ON_OFF.ordinal()) + "'";
            String eventStatus = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", beginValue, endValue, eventStatus, null, codeFilter, null, null, null, "ASC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetIgnitionsByTimestamps: " + ex.getMessage());
        }
        return events;
    }

    public static List<Event> GetIntermediateEventsByTimestamps(int hosDriverId, long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {
            String codeFilter = "'" + String.valueOf(Core.EventType.INTERMEDIATE_LOG.ordinal()) + "'";
            String eventStatus = "'" + String.valueOf(Core.EventStatus.ACTIVE.ordinal()) + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", beginValue, endValue, eventStatus, null, codeFilter, null, null, null, "ASC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetIntermediateEventsByTimestamps: " + ex.getMessage());
        }
        return events;
    }

    public static Event GetLastActiveDutyStatus(Driver driver, boolean bDriverDuty){
        Event event;
        try {
            event = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            if(event == null){
                event = new Event();
                event.setNewDriverStatus("OFF");
                event.setClientData1(0);
                event.setHosHeaderId(0);
                event.setTimestamp(0);
            }

            //Finally event should be never null
            if (bDriverDuty)
                MySingleton.getInstance().setLastDutyDriver(event);
            else
                MySingleton.getInstance().setLastDutyCoDriver(event);
        } catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
            event = null;
        }
        return event;
    }

    //Get last active Duty Status
    public static Event GetLastActiveDutyStatusChangeUnidentified(String ELDNumber, String CMV){
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastUnidentifiedByCMV(ELDNumber ,  CMV);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastActiveDutyStatusChangeUnidentified: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetLastActiveDutyStatusChangeWithDriver(int hosDriverId){
        Event event = null;
        try {
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(hosDriverId, "", codeFilter, "DESC");
            if(event == null){
                event = new Event();
                event.setNewDriverStatus("OFF");
                event.setClientData1(0);
                event.setHosHeaderId(0);
                event.setTimestamp(0);
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastActiveDutyStatusChange: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetLastActiveDutyStatusWithDriver(int hosDriverId){
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastActiveDutyStatusWithDriver(hosDriverId);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastActiveDutyStatusWithDriver: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetLastDutyStatusChange(int hosDriverId){
        Event event = null;
        try {
            String codeDutyChange = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            String codeFilter = codeDutyChange + ",'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, null, null, codeFilter, null, null, null, "DESC", 1);
            if(events != null && events.size() > 0){
                event = events.get(0);
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastDutyStatusChange: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetLastIgnOnEvent(String ELDNumber, String CMV, long beginValue, long endValue, String unidentifiedDriverId){
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(ELDNumber, CMV, beginValue, endValue, unidentifiedDriverId);
    }

    public static Event GetLastIgnition(String ELDNumber, String CMV){
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnition(ELDNumber, CMV);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastIgnition: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetLastMalFunctionDiagnostic(String ELDNumber, String filterCode){
        Event event = null;
        try {
            String codeFilter = "'" + String.valueOf(Core.EventType.DIAGNOSTIC.ordinal()) + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, ELDNumber, 0, 0, null, null, codeFilter, null, filterCode, null, "DESC", 1);
            if(events != null && events.size() > 0){
                event = events.get(0);
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastMalFunctionDiagnostic: " + ex.getMessage());
        }
        return event;
    }

    public static Event GetLastMalFunctionDiagnosticForDriver(String ELDNumber, String filterCode, int driverId){
        Event event = null;
        try {
            String codeFilter = "'" + String.valueOf(Core.EventType.DIAGNOSTIC.ordinal()) + "'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, ELDNumber, 0, 0, null, null, codeFilter, null, filterCode, null, "DESC", 1);
            if(events != null && events.size() > 0){
                event = events.get(0);
            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastMalFunctionDiagnostic: " + ex.getMessage());
        }
        return event;
    }

    //Get the last "N" for CertificationEvent event
    public static int GetLastNCertification(int DriverId, long beginValue, long endValue){
        int lastN = 0;
        try {
            lastN = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastNCertification(DriverId, beginValue, endValue);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastNCertification: " + ex.getMessage());
        }
        return lastN;
    }

    public static List<Event> GetMalFunctionDiagnostic(String ELDNumber, long beginValue, long endValue){
        List<Event> events = null;
        try {
            String codeFilter = "'" + String.valueOf(Core.EventType.DIAGNOSTIC.ordinal()) + "'";
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, ELDNumber, beginValue, endValue, null, null, codeFilter, null, null, null, "ASC", -1);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetMalFunctionDiagnostic: " + ex.getMessage());
        }
        return events;
    }

    public static List<Core.MalfunctionCode> GetMalfunctionsLogged(String ELDNumber){
        List<Core.MalfunctionCode> malLogged = new ArrayList<>();
        try {

            int lengthArray = Core.MalfunctionCode.values().length - 1;
            //The last malfunction code is skipped
            for (int i = 0; i < lengthArray; i++) {
                Core.MalfunctionCode md = Core.MalfunctionCode.values()[i];
                Event e = EventBL.GetLastMalFunctionDiagnostic(ELDNumber, "'" + md.getCode() + "'");
                if(e != null){
                    if(e.getEventCode() == 1){//active
                        malLogged.add(md);
                    }
                }

            }
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetDiagnosticLogged: " + ex.getMessage());
        }
        return malLogged;
    }

}
