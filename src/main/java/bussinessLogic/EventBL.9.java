package bussinessLogic;
import com.google.gson.Gson;

import dataAccess.MySQLClass;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.IFTAFuel;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public static void checkMissingDataDiagnostic(){
        try
        {
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            long timeStamp = System.currentTimeMillis() / 1000L;
            if (vp != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event event = GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                if (event != null && event.getEventCode() == 3 && event.getTimestamp() <= timeStamp) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    double vehicleMiles = Utils.GetLastReadOdometer();
                    double engineHours = Utils.GetElapsedEngineHours();
                    int clientId = (activeDriver != null) ? activeDriver.getHosClientId() : ((hosClient != null) ? hosClient.getHosClientId() : 0);
                    Event eventSend = new Event();
                    eventSend.setMobileId(mobileId);
                    eventSend.setHosClientId(clientId);
                    eventSend.setTimestamp(timeStamp);
                    eventSend.setHosDriverId((activeDriver == null) ? 0 : activeDriver.getHosDriverId());
                    eventSend.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());
                    eventSend.setHosRuleSetId((activeDriver == null) ? 0 : activeDriver.getRuleSet());
                    eventSend.setJurisdictionCode((activeDriver == null) ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(eventSend, true);
                    eventSend.setCity("");
                    eventSend.setState("");
                    eventSend.setLatitude("");
                    eventSend.setLongitude("");
                    eventSend.setDistanceLastCoordinates(0);
                    eventSend.setVehicleMiles(vehicleMiles);
                    eventSend.setElapsedEngineHours(engineHours);
                    eventSend.setType(Core.HeaderType.EVENT.ordinal());
                    eventSend.setOldDriverStatus("");
                    eventSend.setNewDriverStatus("DIAG");
                    eventSend.setVerifiedTime(0);
                    eventSend.setClientData0(0);
                    eventSend.setClientData1(0);
                    eventSend.setEventSequenceId(GetEventSequenceId(mobileId));
                    eventSend.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    eventSend.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    eventSend.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    eventSend.setEventCode(4);
                    eventSend.setDriverLocationDesc("");
                    eventSend.setDrivenMiles(0);
                    eventSend.setDiagnosticIndicator(0);
                    eventSend.setMalFunctionIndicator(0);
                    eventSend.setMalFunctionDiagnosticCode("3");
                    eventSend.setDataCheckValue(Utils.CalculateDataCheckValue(eventSend, activeDriver));
                    eventSend.setExemption((activeDriver != null) ? activeDriver.getExemption() : 0);
                    if (AddEvent(eventSend) > 0) AddEventToTransfer(eventSend, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception ex){}
    }

    public static void checkPositioningMalfunction(long timeStamp){
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event lastPositioningMalfunction = GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
                boolean isMissingData = IsMissingDataMalfunction(mobileId);
                int newEventCode;
                if (lastPositioningMalfunction != null && lastPositioningMalfunction.getTimestamp() >= timeStamp) return;
                if (isMissingData) {
                    if (lastPositioningMalfunction == null || lastPositioningMalfunction.getEventCode() == 2) {
                        newEventCode = 1;
                    } else {
                        return;
                    }
                } else {
                    if (lastPositioningMalfunction != null && lastPositioningMalfunction.getEventCode() == 1) {
                        newEventCode = 2;
                    } else {
                        return;
                    }
                }
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                double vehicleMiles = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();
                int clientId = (activeDriver != null) ? activeDriver.getHosClientId() : ((hosClient != null) ? hosClient.getHosClientId() : 0);
                Event eventSend = new Event();
                eventSend.setMobileId(mobileId);
                eventSend.setHosClientId(clientId);
                eventSend.setTimestamp(timeStamp);
                eventSend.setHosDriverId((activeDriver == null) ? 0 : activeDriver.getHosDriverId());
                eventSend.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());
                eventSend.setHosRuleSetId((activeDriver == null) ? 0 : activeDriver.getRuleSet());
                eventSend.setJurisdictionCode((activeDriver == null) ? 0 : activeDriver.getJurisdictionCode());
                SetVehicleProfileInfo(eventSend, true);
                eventSend.setCity("");
                eventSend.setState("");
                eventSend.setLatitude("");
                eventSend.setLongitude("");
                eventSend.setDistanceLastCoordinates(0);
                eventSend.setVehicleMiles(vehicleMiles);
                eventSend.setElapsedEngineHours(engineHours);
                eventSend.setType(Core.HeaderType.EVENT.ordinal());
                eventSend.setOldDriverStatus("");
                eventSend.setNewDriverStatus("DIAG");
                eventSend.setVerifiedTime(0);
                eventSend.setClientData0(0);
                eventSend.setClientData1(0);
                eventSend.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                eventSend.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                eventSend.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                eventSend.setEventCode(newEventCode);
                eventSend.setDriverLocationDesc("");
                eventSend.setDrivenMiles(0);
                eventSend.setMalFunctionDiagnosticCode("L");
                eventSend.setDataCheckValue(Utils.CalculateDataCheckValue(eventSend, activeDriver));
                eventSend.setExemption((activeDriver != null) ? activeDriver.getExemption() : 0);
                CheckDiagnosticForEvent(eventSend, activeDriver, coDriver);
                eventSend.setEventSequenceId(GetEventSequenceId(mobileId));
                if (AddEvent(eventSend) > 0) AddEventToTransfer(eventSend, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                if (newEventCode == 2)
                {
                    List<Schedule> malfunctionSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                    for (Schedule sc : malfunctionSchedules) {
                        ScheduleBL.DeleteSchedule(sc.getId());
                    }
                }
            }
        } catch (Exception ex){}
    }

    public static void checkTimingMalfunction(long phonetime, long ecmtime){
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event event = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.TIMING.getCode() + "'");
                long difference = ecmtime - phonetime;
                long mdifference = Math.abs(difference);
                int newEventCode;
                if (mdifference > 10 * 60 && mobileId.length() > 0) {
                    if (event == null || event.getEventCode() == 2 && event.getTimestamp() <= phonetime) {
                        newEventCode = 1;
                    } else {
                        return;
                    }
                } else {
                    if (Math.abs(difference) <= 10 * 60 && mobileId.length() > 0 &&
                            (event == null || event.getTimestamp() <= phonetime) && event != null && event.getEventCode() == 1) {
                        newEventCode = 2;
                    } else {
                        return;
                    }
                }
                Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                double vehicleMiles = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();
                int clientId = (activeDriver != null) ? activeDriver.getHosClientId() : ((hosClient != null) ? hosClient.getHosClientId() : 0);
                Event eventSend = new Event();
                eventSend.setMobileId(mobileId);
                eventSend.setHosClientId(clientId);
                eventSend.setTimestamp(phonetime);
                eventSend.setHosDriverId((activeDriver == null) ? 0 : activeDriver.getHosDriverId());
                eventSend.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());
                eventSend.setHosRuleSetId((activeDriver == null) ? 0 : activeDriver.getRuleSet());
                eventSend.setJurisdictionCode((activeDriver == null) ? 0 : activeDriver.getJurisdictionCode());
                SetVehicleProfileInfo(eventSend, true);
                eventSend.setCity("");
                eventSend.setState("");
                eventSend.setLatitude("");
                eventSend.setLongitude("");
                eventSend.setDistanceLastCoordinates(0);
                eventSend.setVehicleMiles(vehicleMiles);
                eventSend.setElapsedEngineHours(engineHours);
                eventSend.setType(Core.HeaderType.EVENT.ordinal());
                eventSend.setOldDriverStatus("");
                eventSend.setNewDriverStatus("DIAG");
                eventSend.setVerifiedTime(0);
                eventSend.setClientData0(0);
                eventSend.setClientData1(0);
                eventSend.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                eventSend.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                eventSend.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                eventSend.setEventCode(newEventCode);
                eventSend.setDriverLocationDesc("");
                eventSend.setDrivenMiles(0);
                eventSend.setMalFunctionDiagnosticCode("T");
                eventSend.setDataCheckValue(Utils.CalculateDataCheckValue(eventSend, activeDriver));
                eventSend.setExemption((activeDriver != null) ? activeDriver.getExemption() : 0);
                CheckDiagnosticForEvent(eventSend, activeDriver, coDriver);
                eventSend.setEventSequenceId(GetEventSequenceId(mobileId));
                if (AddEvent(eventSend) > 0) AddEventToTransfer(eventSend, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }
        } catch (Exception ex){}
    }


    public static void confirmUpdateEvent(Event event, Event lastDriverStatusEvent, Event updateEvent, Event newEvent, boolean isChangeStatus, boolean isNewEvent) {
        Event newDriverStatusEvent = event;
        AddEvent(newDriverStatusEvent);
        AddEventToTransfer(newDriverStatusEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        if(updateEvent != null){
            updateEvent.setOldDriverStatus(newDriverStatusEvent.getNewDriverStatus());
            updateEvent.setClientData0(newDriverStatusEvent.getClientData1());
            UpdateEvent(updateEvent);
            AddEventToTransfer(updateEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
        }
    }

    public static void createDeferralEvent(int hosClientId, int hosDriverId, String timeZoneId, long timeStamp, int hosRuleSetId) {
        try {
            Event deferralEvent = buildDeferralEvent(hosClientId, hosDriverId, timeZoneId, timeStamp, hosRuleSetId);
            if (deferralEvent != null) {
                AddEventToTransfer(deferralEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                AddEvent(deferralEvent);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.createDeferralEvent: " + ex.getMessage());
        }
    }

    public static Event existDeferralEvent(int hosClientId, long startDate, long endDate) {
        try {
            String eventType = "'" + Core.EventType.DEFERRAL.getCode() + "'";
            String eventStatus = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";
            List<Event> deferralEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosClientId, "", startDate, endDate, eventStatus, null,
                    eventType, null, null, null, "DESC", 1);
            if (deferralEvents.size() > 0) return deferralEvents.get(0);
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.existDeferralEvent: " + ex.getMessage());
        }
        return null;
    }

    public static void createIftaFuel(Event fuelEvent, double newIftaFuel) {
        double latitude = 0.0, longitude = 0.0;
        String state = "";
        try {
            latitude = Double.parseDouble(fuelEvent.getLatitude());
            longitude = Double.parseDouble(fuelEvent.getLongitude());
            state = fuelEvent.getState();
        } catch (Exception e) {
            // fall back to the current GPS location when the event has no usable position
            try {
                GPSLocation location = Utils.GetGPSLocation();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                state = location.getState();
            } catch (Exception ex) {
                Utils.CreateLogFile("PrincipalActivity.IFTAFuelUsingGPSLocation: " + ex.getMessage());
            }
        }
        if (latitude != 0.0 && longitude != 0.0) {
            IFTAFuel data = new IFTAFuel(fuelEvent.getMobileId(), fuelEvent.getTimestamp(), fuelEvent.getHosClientId(), fuelEvent.getHosDriverId(),
                    fuelEvent.getHosCoDriverId(), fuelEvent.getTractorNumber(), fuelEvent.getTractorVin(), state, latitude, longitude, newIftaFuel);
            Transfer iftaFuel = new Transfer();
            iftaFuel.setData(new Gson().toJson(data));
            iftaFuel.setHosDriverId(fuelEvent.getHosDriverId());
            iftaFuel.setMotive(Core.TransferMotive.IFTA_FUEL.ordinal());
            TransferBL.AddTransferToTransfer(iftaFuel);
        }
    }

    public static boolean dayMustBeCertified(Integer hosDriverId, long startDate, long endDate) {
        if (GetLastNCertification(hosDriverId, startDate, endDate) == 0) return true;
        return GetEventsForCertifiying(hosDriverId, startDate, endDate).size() > 0;
    }

    public static void disableEvent(Event event){
        event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
        event.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
        UpdateEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    private static Event existEventInList(Event event, List<Event> eventList) {
        Event findEvent = null;
        for(Event e : eventList){
            if(e.getEventType() == event.getEventType() && e.getTimestamp() == event.getTimestamp()
                    && e.getHosDriverId() == event.getHosDriverId() && e.getMobileId().equals(event.getMobileId())
                    && e.getEventSequenceId() == event.getEventSequenceId()) {
                findEvent = e;
                break;
            }
        }
        return findEvent;
    }
}
