package bussinessLogic;

import apollo.hos.R;
import bussinessLogic.rulesets.EventManagerUtil;
import com.google.gson.Gson;

import dataAccess.MySQLClass;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.EventAnnotationData;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.Header;
import modelClasses.MovementProcess;
import modelClasses.VehicleProfile;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {
    
    // =====================================================================
    // Diagnosticos CMV
    // =====================================================================
    
    /**
     * Verifica si hay una malfunction de power en el vehiculo
     *
     * @param vehicleId ID del Vehiculo
     * @return TRUE si hay power malfunction
     */
    public static boolean IsPowerMalfunctionByOdometer(String vehicleId) {
        double totalDrivingTime = 0;
        double diagnosticTime = 0.5;
        long today;
        long yesterday;
        
        try {
            Calendar c = Calendar.getInstance();
            today = c.getTimeInMillis() / 1000;
            c.add(Calendar.DATE, -1);
            yesterday = c.getTimeInMillis() / 1000;
            
            String eventType = String.valueOf(Core.EventType.DIAGNOSTIC.ordinal());
            String eventStatus = String.valueOf(Core.EventStatus.ACTIVE.ordinal());
            String eventCode = Core.DiagnosticCode.POWER.getCode();
            
            eventType = "'" + eventType + "'";
            eventStatus = "'" + eventStatus + "'";
            eventCode = "'" + eventCode + "'";
            
            List<Event> Events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleId, yesterday, today, eventStatus, null, eventType, "'3','4'", eventCode, null, "ASC", 0);
            
            Event engineOn = null;
            for(int i = 0; i < Events.size(); i++) {
                Event event = Events.get(i);
                if (event.getEventCode() == 3) {
                    engineOn = event;
                }
                
                if (engineOn != null && event.getEventCode() == 4) {
                    List<Event> betweenEvents = GetEventsByTimestamps(-1, engineOn.getTimestamp(), event.getTimestamp());
                    
                    double drivingTime = ((double)(event.getTimestamp() - engineOn.getTimestamp()) / 3600);                           //seconds to hours
                    double vehicleMiles = event.getVehicleMiles() - engineOn.getVehicleMiles();
                    if (betweenEvents.size() == 0 && vehicleMiles >= 5.0) {
                        totalDrivingTime = totalDrivingTime + drivingTime;
                    }
                    
                    engineOn = null;
                    if (totalDrivingTime >= diagnosticTime) {
                        return true;
                    }
                }
            }
            
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.IsPowerMalfunctionByOdometer: " + ex.getMessage());
        }
        
        return false;
    }
    
    /**
     * Verifica si hay una malfunction de power en el vehiculo
     * @param vehicleId ID del Vehiculo
     * @return          TRUE si hay power malfunction
     */
    public static boolean IsPowerMalfunctionOld(String vehicleId) {
        double diagnosticTime = 0.5;
        long today;
        long yesterday;
        double totalDrivingTime = 0;
        
        try {
            Calendar c = Calendar.getInstance();
            today = c.getTimeInMillis() / 1000;
            c.add(Calendar.DATE, -1);
            yesterday = c.getTimeInMillis() / 1000;
            
            String eventType = String.valueOf(Core.EventType.DIAGNOSTIC.ordinal());
            String eventStatus = String.valueOf(Core.EventStatus.ACTIVE.ordinal());
            String eventCode = Core.DiagnosticCode.POWER.getCode();
            
            eventType = "'" + eventType + "'";
            eventStatus = "'" + eventStatus + "'";
            eventCode = "'" + eventCode + "'";
            
            List<Event> Events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleId, yesterday, today, eventStatus, null, eventType, "'3','4'", eventCode, null, "ASC", 0);
            
            if (Events.size() > 0) {
                int i = 0;
                if (Events.get(0).getEventCode() == 4) {
                    totalDrivingTime += CalculateDrivingTime(-1, vehicleId, yesterday, Events.get(0).getTimestamp());
                    i = 1;
                }
                
                for (; i < Events.size(); i++) {
                    if (Events.get(i).getEventCode() == 3) {
                        long nextTimestamp;
                        
                        if (i == (Events.size() - 1)) {
                            nextTimestamp = today;
                        } else {
                            nextTimestamp = Events.get(i + 1).getTimestamp();
                        }
                        
                        totalDrivingTime += CalculateDrivingTime(-1, vehicleId, Events.get(i).getTimestamp(), nextTimestamp);
                    }
                }
            } else {
                
                List<Event> engineOnEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, vehicleId, 0, yesterday, eventStatus, null, eventType, "'3','4'", eventCode, null, "DESC", 1);
                
                if (engineOnEvent.size() > 0) {
                    if (engineOnEvent.get(0).getEventCode() == 3) {
                        totalDrivingTime += CalculateDrivingTime(-1, vehicleId, yesterday, today);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.IsPowerMalfunction: " + ex.getMessage());
        }
        
        return totalDrivingTime >= diagnosticTime;
    }
    
    /**
     * Verifica el diagnostico de timing malfunction
     * @param vehicleId ID del Vehiculo
     * @return          TRUE si hay timing malfunction
     */
    private static boolean IsTimingMalfunction(String vehicleId) {
        boolean resultado = false;
        
        try {
            String malfunctionCode = Core.MalfunctionCode.TIMING.getCode();
            
            malfunctionCode = "'" + malfunctionCode + "'";
            
            Event event = GetLastMalFunctionDiagnostic(vehicleId, malfunctionCode);
            int diagnosticStatus = 2;
            if (event != null) {
                diagnosticStatus = event.getEventCode();
            }
            
            if (diagnosticStatus == 1) {               //Diagnostico activo
                resultado = true;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.IsTimingMalfunction: " + ex.getMessage());
        }
        
        return resultado;
    }
    
    // =====================================================================
    // Aceptacion / Rechazo de Carrier LOG
    // =====================================================================

    /**
     * Rechaza un evento para la transferencia
     * @param ev Evento a rechazar
     * @param preEvent Evento anterior
     */
    public static void RejectCarrierLog(Event ev, Event preEvent) {
        try {
            ev.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            UpdateEvent(ev);
            EventBL.AddEventToTransfer(ev, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);

            if (preEvent != null) {
                preEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                UpdateEvent(preEvent);
                EventBL.AddEventToTransfer(preEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.RejectCarrierLog: " + ex.getMessage());
        }
    }
    
    // =====================================================================
    // Aceptacion / Rechazo de Cambio de Ciclo
    // =====================================================================
    
    public static void RejectChangeCycle(Driver driver, DriverConfig temp, boolean active) {
        try {
            driver.setRuleSet(temp.getOldRuleSet());
            DriverBL.UpdateDriver(driver);
            DriverBL.AddDriverToTransfer(driver);
            if (active) {
                MySingleton.getInstance().setActiveDriver(driver);
            } else if (MySingleton.getInstance().getCoDriver().getHosDriverId() == driver.getHosDriverId()) {
                MySingleton.getInstance().setCoDriver(driver);
            } else {
                MySingleton.getInstance().setActiveDriver(driver);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.RejectChangeCycle: " + ex.getMessage());
        }
    }
    
    // =====================================================================
    // Eliminar Eventos
    // =====================================================================

    /**
     * Elimina el evento y retorna rango a su estado anterior
     * @param ev  Evento a eliminar
     * @return V/F
     */
    public static boolean RemoveEvent(Event ev) {
        try {
            Event evAfter = GetAfter(ev.getHosDriverId(), ev.getTimestamp());
            Event evBefore = GetBefore(ev.getHosDriverId(), ev.getTimestamp());

            String previousStatus = "OFF";

            if (evBefore != null) {
                previousStatus = GetNewDutyStatus(evBefore);
            }

            boolean flagDriving = (evBefore != null && "D".equals(previousStatus));
            boolean flagPersonalUse = (evBefore != null && "PU".equals(previousStatus));
            boolean flag = true;

            // se verifica los drivings efectivos
            if (flagDriving) {
                flag = (evAfter == null || !("D".equals(GetNewDutyStatus(evAfter))));
                if ((evAfter != null) && ("D".equals(GetNewDutyStatus(evAfter)))) {
                    flag = (evAfter.getEventOrigin() == 1 || evAfter.getEventOrigin() == 4);
                    flag = !flag;
                }
            } else if (flagPersonalUse) {
                flag = (evAfter == null || !("PU".equals(GetNewDutyStatus(evAfter))));
                if ((evAfter != null) && ("PU".equals(GetNewDutyStatus(evAfter)))) {
                    flag = (evAfter.getEventOrigin() == 1 || evAfter.getEventOrigin() == 4);
                    flag = flag ? false : true;
                }
            }
            if (evAfter != null && flag == true) {
                if (GetNewDutyStatus(evAfter).equals(previousStatus)) {
                    disableEvent(evAfter);
                } else {
                    if (evBefore != null) {
                        evAfter.setOldDriverStatus(evBefore.getNewDriverStatus());
                        evAfter.setClientData0(evBefore.getClientData1());
                    } else {
                        evAfter.setOldDriverStatus("OFF");
                        evAfter.setClientData0(0);
                    }

                    UpdateEvent(evAfter);
                    AddEventToTransfer(evAfter, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
            if (flag) {
                disableEvent(ev);
                return true;
            }

        } catch (IndexOutOfBoundsException e) {

        }
        return false;
    }

    /**
     * Desactiva el registro y lo añade a lista de transferencia solo para CARRIER LOG
     * @param ev    Evento a eliminar
     * @param transferList Lista de Eventos para transferir
     * @return      V/F
     *
     */
    public static boolean RemoveEventFromCarrierLog(Event ev, List<Event> transferList) {
        try {
            Event evAfter = GetAfter(ev.getHosDriverId(), ev.getTimestamp());
            Event evBefore = GetBefore(ev.getHosDriverId(), ev.getTimestamp());
            
            String previousStatus = "OFF";
            
            if(evBefore != null) {
                previousStatus = GetNewDutyStatus(evBefore);
            }
            
            boolean flagDriving = (evBefore != null && "D".equals(previousStatus));
            boolean flagPersonalUse = (evBefore != null && "PU".equals(previousStatus));
            boolean flag = true;
            
            //se verifica los eventos de driver
            if (flagDriving) {
                flag = (evAfter == null || !("D".equals(GetNewDutyStatus(evAfter))));
                if ((evAfter != null) && ("D".equals(GetNewDutyStatus(evAfter)))) {
                    flag = (evAfter.getEventOrigin() == 1 || evAfter.getEventOrigin() == 4);
                    flag = !flag;
                }
            } else if (flagPersonalUse) {
                flag = (evAfter == null || !("PU".equals(GetNewDutyStatus(evAfter))));
                if ((evAfter != null) && ("PU".equals(GetNewDutyStatus(evAfter)))) {
                    flag = (evAfter.getEventOrigin() == 1 || evAfter.getEventOrigin() == 4);
                    flag = !flag;
                }
            }
            
            if (evAfter != null && flag == true) {
                if (GetNewDutyStatus(evAfter).equals(previousStatus)) { 
                    // Elimina el evento After
                    disableEvent(evAfter);
                } else {
                    if(evBefore != null) {
                        evAfter.setOldDriverStatus(evBefore.getNewDriverStatus());
                        evAfter.setClientData0(evBefore.getClientData1());
                    } else {
                        evAfter.setOldDriverStatus("OFF");
                        evAfter.setClientData0(0);
                    }
                    
                    UpdateEvent(evAfter);
                    transferList.add(evAfter);
                }
            }
            if (flag) {
                ev.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                ev.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
                UpdateEvent(ev);
                
                transferList.add(ev);
                
                return true;
            }
            
        } catch (IndexOutOfBoundsException e) {
            
        }
        
        return false;
    }
    
    // =====================================================================
    // Actualiza la UBICACION para status del driver
    // =====================================================================

    /**
     * Actualiza la ubicacion de un evento
     * @param srcEvent  Evento
     * @param vehicleId ID del vehiculo
     * @param gpsLoc    Ubicacion
     * @param location  Localizacion
     */
    public static void SetLocationInfo(Header srcEvent, String vehicleId, GPSLocation gpsLoc, String location) {

        if (gpsLoc.getGeoLocationDescription().length() > 0 && !"Unknown".equals(gpsLoc.getGeoLocationDescription())) {
            srcEvent.setCity(gpsLoc.getCity());
            srcEvent.setState(gpsLoc.getState());
            srcEvent.setLatitude(String.valueOf(gpsLoc.getLatitude()));
            srcEvent.setLongitude(String.valueOf(gpsLoc.getLongitude()));
            ((Event) srcEvent).setDriverLocationDesc(gpsLoc.getGeoLocationDescription());
        } else {
            String city = "";

            if (IsPositioningMalfunction(vehicleId)) {
                city = "E";
            } else if (gpsLoc.getGeoLocationDescription().length() == 0 || "Unknown".equals(gpsLoc.getGeoLocationDescription())) {
                city = "M";
            }

            srcEvent.setLatitude(city);
            srcEvent.setLongitude(city);
            srcEvent.setCity("");
            srcEvent.setState("");
            ((Event) srcEvent).setDriverLocationDesc(location);
        }
        
        EventAdditionalData eventAdditionalData = new EventAdditionalData();

        Gson gson = new Gson();
        String json = gson.toJson(eventAdditionalData);
        ((Event) srcEvent).setAdditionalData(json);
    }
    
    /**
     * Actualiza la ubicacion para eventos que se automatizan
     * @param srcEvent  Evento
     * @param vehicleId ID del Vehiculo
     * @param gpsLoc    Ubicacion
     */
    public static void SetLocationInfoAutomatic(Event srcEvent, String vehicleId, GPSLocation gpsLoc) {
        if (gpsLoc.getGeoLocationDescription().length() > 0 && !"Unknown".equals(gpsLoc.getGeoLocationDescription())) {
            srcEvent.setCity(gpsLoc.getCity());
            srcEvent.setState(gpsLoc.getState());
            srcEvent.setLatitude(String.valueOf(gpsLoc.getLatitude()));
            srcEvent.setLongitude(String.valueOf(gpsLoc.getLongitude()));
            srcEvent.setDriverLocationDesc(gpsLoc.getGeoLocationDescription());
        } else {
            String city = "";
            
            if (IsPositioningMalfunction(vehicleId)) {
                city = "E";
            } else if (gpsLoc.getGeoLocationDescription().length() == 0 || "Unknown".equals(gpsLoc.getGeoLocationDescription())) {
                city = "X";
            }
            
            srcEvent.setLatitude(city);
            srcEvent.setLongitude(city);
                srcEvent.setCity("");
                srcEvent.setState("");
                srcEvent.setDriverLocationDesc("");
        }
        
        EventAdditionalData eventAdditionalData = new EventAdditionalData();
        
        Gson gson = new Gson();
        String json = gson.toJson(eventAdditionalData);
        srcEvent.setAdditionalData(json);
    }
    
    // =====================================================================
    // Actualiza el tipo y codigo del evento en base al estado del conductor
    // =====================================================================
    
    /**
     * Actualiza el tipo de codificacion de un evento
     * @param ev Evento
     */
    public static void SetTypeCodeToEvent(Event ev) {
        try {
            if (ev != null && ev.getNewDriverStatus() != null && ev.getNewDriverStatus().length() > 0) {

                String originalText = ev.getNewDriverStatus();

                switch (originalText) {
                    case "ON":
                        ev.setEventType(1);
                        ev.setEventCode(4);
                        break;
                    case "D":
                        ev.setEventType(1);
                        ev.setEventCode(3);
                        break;
                    case "SB":
                        ev.setEventType(1);
                        ev.setEventCode(2);
                        break;
                    case "OFF":
                        ev.setEventType(1);
                        ev.setEventCode(1);
                        break;
                    case "YM":
                        ev.setEventType(3);
                        ev.setEventCode(2);
                        break;
                    case "PU":
                        ev.setEventType(3);
                        ev.setEventCode(1);
                        break;
                    case "MOV":
                        ev.setEventType(2);
                        ev.setEventCode(1);
                        break;
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.SetTypeCodeToEvent: " + ex.getMessage());
        }
    }
    
    // =====================================================================
    // Actualiza los campos de CMV
    // =====================================================================
    
    /**
     * Actualiza los campos del CMV
     * @param srcEvent  Header para actualizar
     * @param singleCMV Actualizar Millaje: SI/NO
     */
    public static void SetVehicleProfileInfo(Header srcEvent, Boolean singleCMV) {
        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();

        if (profile != null) {
            srcEvent.setTractorNumber(profile.getTractorNumber());
            srcEvent.setTractorVin(profile.getTractorVin());
            srcEvent.setTractorPlate(profile.getTractorLicensePlate());
            srcEvent.setTrailerNumber(profile.getTrailerNumber());
            srcEvent.setTrailerPlate(profile.getTrailerLicensePlate());
            srcEvent.setTrailer2Number(profile.getTrailerNumber2());
            srcEvent.setTrailer2Plate(profile.getTrailerLicensePlate2());
            srcEvent.setHosAssetId(profile.getHosAssetId());

            if (profile.getTrailerNumber3() != null && profile.getTrailerNumber3().length() > 0) {
                srcEvent.setTrailer2Number(srcEvent.getTrailer2Number() + "&" + profile.getTrailerNumber3());
                srcEvent.setTrailer2Plate(srcEvent.getTrailer2Plate() + "&" + profile.getTrailerLicensePlate3());
            }

            if (singleCMV) {
                srcEvent.setVisualVehicleMiles(profile.getVisualVehicleMile());
                srcEvent.setOffsetVehicleMiles(profile.getOffsetVehicleMile());
            }
        }
    }

    /**
     * Actualiza el perfil del vehiculo CMV
     * @param srcEvent  CMV
     * @param evAux     CMV nuevo para actualizar
     */
    public static void SetVehicleProfileInfo(Header srcEvent, Header evAux) {
        srcEvent.setTractorNumber(evAux.getTractorNumber());
        srcEvent.setTractorVin(evAux.getTractorVin());
        srcEvent.setTractorPlate(evAux.getTractorPlate());
        srcEvent.setTrailerNumber(evAux.getTrailerNumber());
        srcEvent.setTrailerPlate(evAux.getTrailerPlate());
        srcEvent.setTrailer2Number(evAux.getTrailer2Number());
        srcEvent.setTrailer2Plate(evAux.getTrailer2Plate());
        srcEvent.setHosAssetId(evAux.getHosAssetId());
    }
    
    // =====================================================================
    // Actualiza el additional data del evento
    // =====================================================================
    
    /**
     * Actualiza el AdditionalData con la referencia al evento nuevo
     * @param body      Evento nuevo (mas reciente)
     * @param oldEvent  Evento anterior
     */
    public static void UpdateAdditionalDataForEdit(Event body, Event oldEvent){
        try{
            EventAdditionalData eventAdditionalData;
            EventAnnotationData eventAnnotationData;
            
            Gson gson = new Gson();
            eventAdditionalData = gson.fromJson(oldEvent.getAdditionalData(), EventAdditionalData.class);
            if (eventAdditionalData != null) {
                eventAnnotationData = new EventAnnotationData();
                eventAnnotationData.setEpochTimestamp(body.getTimestamp());
                eventAnnotationData.setEventSequenceId(body.getEventSequenceId());
            } else {
                eventAdditionalData = new EventAdditionalData();
                eventAnnotationData = new EventAnnotationData();
                eventAnnotationData.setEpochTimestamp(body.getTimestamp());
                eventAnnotationData.setEventSequenceId(body.getEventSequenceId());
            }

            eventAdditionalData.setEventAnnotationData(eventAnnotationData);
            oldEvent.setAdditionalData(gson.toJson(eventAdditionalData));
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.UpdateAdditionalDataForEdit: " + ex.getMessage());
        }
    }
    
    // =====================================================================
    // Actualiza Eventos
    // =====================================================================
    
    /**
     * Actualiza un evento en la base de datos
     * @param ev Evento a actualizar
     */
    public static void UpdateEvent(Event ev) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateEvent(ev);
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.UpdateDutyStatus: " + ex.getMessage());
        }
    }
    
    // =====================================================================
    // RULE SETS
    // =====================================================================
    
    /**
     * Valida el cambio de ciclo
     * @param d         Driver Active
     * @param temp      Configuracion con el ruleset anterior y el nuevo
     * @param isActive  Conductor activo: SI/NO
     * @param lastEvent  Ultimo evento de un conductor
     * @param vehicleId ID del vehiculo
     * @return V/F
     */
    public static boolean ValidateChangeCycle(Driver d, DriverConfig temp, boolean isActive, Event lastEvent, String vehicleId) {
        try {
            
            if (lastEvent != null) {
                if (Utils.isCanada(temp.getOldRuleSet()) && Utils.isCanada(temp.getNewRuleSet())) {
                    long current = (System.currentTimeMillis() / 1000);
                    int cycleReset;
                    cycleReset = EventManagerUtil.getCycleResetHours(temp.getOldRuleSet(), null);
                    double newOff = 0;
                    if (newStatusIsOffTime(lastEvent)) {
                        newOff = (double) (current - (long) lastEvent.getTimestamp()) / 3600;
                    }
                    
                    if ((lastEvent.getOffAcum() >= cycleReset) || (lastEvent.getOffAcum() + newOff >= cycleReset)) {
                        int cycle;
                        // Nuevo Ciclo.
                        if (temp.getOldRuleSet() == 6) {
                            cycle = 2;
                        } else {
                            cycle = 1;
                        }
                        Event cycleEvent = buildCycleEvent(cycle, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), MyApplication.GetAppContext().getString(R.string.text_remark_cycle, String.valueOf(cycle)), (System.currentTimeMillis() / 1000), temp.getOldRuleSet(), vehicleId);
                        if (cycleEvent != null) {
                            EventBL.AddEventToTransfer(cycleEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            EventBL.AddEvent(cycleEvent);
                            return true;
                        }
                    }
                }
            }
            
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.ValidateChangeCycle: " + ex.getMessage());
        }
        return false;
    }
    
    /**
     * Valida si el conductor en driving debe pasar a ON DUTY automatico segun el movimiento registrado
     * @param d         Driver Active
     * @param codriver  Driver Codriver
     */
    public static void ValidateDriving(Driver d, Driver codriver) {
        try { 
            Event lastEvent = GetLastActiveDutyStatus(d, true);
            boolean is_any_status_off_duty = "D".equals(lastEvent.getNewDriverStatus());
            boolean has_power_movement = false;
            
            MovementProcess mp = MySingleton.getInstance().getMovementProcess();
            EventInformation evEngine = MovementSnapshotBL.shouldGoToOnDutyByECM(mp);
            EventInformation evGPS = MovementSnapshotBL.shouldGoToOnDutyByGPS(mp);

            has_power_movement = (evEngine != null || evGPS != null);
            if (is_any_status_off_duty == true && has_power_movement == true) {
                buildOnDutyAutomatic(d, codriver, lastEvent, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.ValidateDriving: " + ex.getMessage());
        }
    }
    
    /**
     * Verifica si ambos conductores tienen datos en el CMV
     * @param driverId      Driver Active
     * @param codriverId    Driver Codriver
     * @param notLike       Filtro de exclusion
     * @param driverType    Tipo de conductor
     * @return TRUE si existen datos de los conductores en el CMV
     */
    public static Boolean VerifyDriversInCurrentCMV(int driverId, int codriverId, String notLike, String driverType) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).getExistDriversInCurrentCMV(driverId, codriverId, notLike, driverType);
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.VerifyDriversInCurrentCMV: " + ex.getMessage());
        }
        return false;
    }
}
