package bussinessLogic;

import apollo.hos.jurisdiction.JurisdictionDataManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public  static void adjustEventsEditForServer (Event event, Driver driver, int eldIndicator) {
        try {

            Event eventAux = GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(), event.getMobileId(), event.getEventSequenceId());

            setAdditionalDataForHOSTransfer(event, eldIndicator);

            if (eventAux != null) { //Exist event
                event.setHosHeaderId(eventAux.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                UpdateEvent(event);

            } else { //New event
                event.setMobileId(MySingleton.getInstance().getMobileId());
                AddEvent(event);
            }

        } catch (Exception e) {
            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.log(e.getMessage());
        }
    }

    public static void adjustEventsForChangeCMV(List<Event> eventList) {
        try {

            if (eventList.size() > 0) {

                List<Event> eventaux = GetAllEventsByTimestamps (-1, eventList.get(0).getTimestamp(), 0);

                for (Event event : eventList) {
                    Event eventAux =  existEventInList(event, eventaux);

                    if (eventAux != null) { //Exist event
                        event.setHosHeaderId(eventAux.getHosHeaderId());
                        HeaderBL.UpdateHeader(event);
                        UpdateEvent(event);
                        eventaux.remove(eventAux);
                    }
                   else {  //New event
                         AddEvent(event);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.log(e.getMessage());
        }
    }

    public  static void adjustEventsForLogin(List<Event> eventList, Driver driver) {
        try {

            if (eventList.size() > 0) {

                List<Event> eventaux = GetAllEventsByTimestamps(-1, eventList.get(0).getTimestamp(), 0);

                for (Event event : eventList) {

                    //**********************
                    //*** ADVERSE EVENTS ***
                    //**********************
                    if(event.getEventType() == 1) {

                        boolean isOnTime = EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), event.getAdverseConditions());
                        driver.setAdverseConditions(isOnTime ? 1: 0); //Asignar el estado de la condición adversa al conductor (activa o desactiva)
                    }

                    //***********************
                    //*** MANUAL EVENTS   ***
                    //***********************
                   if (event.getEventType() >= 6 || event.getHosDriverId() != driver.getHosDriverId()) { //Si es manual o no tiene el mismo HosDriverId

                       Event eventAux = existEventInList(event, eventaux);

                       if (eventAux != null) { //Exist event
                               event.setHosHeaderId(eventAux.getHosHeaderId());
                               HeaderBL.UpdateHeader(event);
                               UpdateEvent(event);
                               eventaux.remove(eventAux);

                       }  else  { //New event
                                AddEvent(event);
                           }
                   } else { //New event Automatic
                        AddEvent(event);
                   }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.log(e.getMessage());
        }
    }



    public  static void adjustEventsForServer(Event event, Driver driver, int eldIndicator) {
        try {

                Event existingEvent = GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(),  event.getMobileId(),event.getEventSequenceId());

            setAdditionalDataForHOSTransfer(event, eldIndicator);

            if (existingEvent != null) { //Exist event
                event.setHosHeaderId(existingEvent.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                UpdateEvent(event);

            }  else  { //New event
                event.setMobileId(MySingleton.getInstance().getMobileId());
                AddEvent(event);
            }
        } catch (Exception e) {
            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.log(e.getMessage());
        }
    }

    public static Event buildAllowConditionEvent(int eventCode, int eventOrigin, String driverStatuscode, String remark, long timestamp,
                                                 Driver driver, Driver coDriver, String source, int symbolValue, Event oldEvent) {

        try {

            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver != null ? driver.getHosDriverId() : 0);
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            int hosClientId = 0;
            if(driver != null) {
                hosClientId = driver.getHosClientId();
            } else {
                if(hosClient != null) {
                    hosClientId = hosClient.getHosClientId();
                }

            }

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);

            event.setHosClientId(hosClientId);
            if(driver != null) {
                event.setHosDriverId(driver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, source);

            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }

            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());

            event.setType(Core.HeaderType.EVENT.ordinal());

            //Adverse Events
            event.setOldDriverStatus("");
            event.setNewDriverStatus(driverStatuscode);

            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(symbolValue);
            event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
            event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
            event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(Core.EventType.ALLOWED_CONDITIONS.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);

            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));

            if(driver != null) {
                event.setExemption(driver.getExemption());
            }

            CheckDiagnosticForEvent(event, driver, coDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));

            if(driverAcum != null) {
                event.setAdditionalData(GetAdditionalData(driver, driverAcum, event, oldEvent));
            }

            return event;

        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.buildAllowConditionEvent: " + ex.getMessage());
            return null;
        }
    }

    public static Event buildCycleEvent(int eventCode, int eventOrigin, String remark, long timestamp,int ruleSetId, String source) {

        try {

            Driver driver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            int hosClientId = 0;

            if(driver != null) {
                hosClientId = driver.getHosClientId();
            } else {
                if(hosClient != null) {
                    hosClientId = hosClient.getHosClientId();
                }

            }

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);

            event.setHosClientId(hosClientId);
            if(driver != null) {
                event.setHosDriverId(driver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, source);

            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }

            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());

            event.setType(Core.HeaderType.EVENT.ordinal());

            event.setOldDriverStatus("");
            event.setNewDriverStatus("CYC");

            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(Core.EventType.CYCLE.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSetId);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));

            if(driver != null) {
                event.setExemption(driver.getExemption());
                event.setJurisdictionCode(driver.getJurisdictionCode());
            }

            CheckDiagnosticForEvent(event, driver, coDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));

            return event;

        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.buildCycleEvent: " + ex.getMessage());
            return null;
        }
    }

    public  static Event buildDeferralEvent(int eventCode, int eventOrigin, String remark,
                                            long timestamp, int offDutyTimeDeferred) {
        try {


                Driver driver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();

                int hosClientId = 0;
                if(driver != null) {
                    hosClientId = driver.getHosClientId();
                } else {
                    if(hosClient != null) {
                        hosClientId = hosClient.getHosClientId();
                    }
                }

                String mobileId = MySingleton.getInstance().getMobileId();

                GPSLocation gpsLocation = Utils.GetGPSLocation();
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setRemark(remark);
                event.setHosClientId(hosClientId);
                if(driver != null) {
                    event.setHosDriverId(driver.getHosDriverId());
                }
                event.setTimestamp(timestamp);
                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                SetVehicleProfileInfo(event, true);
                SetLocationInfo(event, mobileId, gpsLocation, "");

                if (vehicleProfile != null) {
                    event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                    event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
                }

                event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                event.setVehicleMiles(Utils.GetLastOdometerByTime());
                event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());

                event.setOldDriverStatus("");
                event.setNewDriverStatus("DEF");

                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(eventOrigin);
                event.setEventType(Core.EventType.DEFERRAL.getCode());
                event.setEventCode(eventCode);
                event.setDrivenMiles(0);
                event.setOffDutyTimeDeferred(offDutyTimeDeferred);
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));

                if(driver != null) {
                    event.setExemption(driver.getExemption());
                }

                CheckDiagnosticForEvent(event, driver, coDriver);
                event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
                event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
                event.setEventSequenceId(GetEventSequenceId(mobileId));

                return event;

        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.buildDeferralEvent: " + ex.getMessage());
            return null;
        }
    }

    public static Event buildIntermediateLogEvent(Driver driver, Driver coDriver, long timestamp) {
        try {

            Event event = new Event();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            int driverID = driver == null ? 0 : driver.getHosDriverId();
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driverID);

            int jurisdictionCode = 0;

            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            int hosClientId = 0;
            if(driver != null) {
                hosClientId = driver.getHosClientId();
            } else {
                if(hosClient != null) {
                    hosClientId = hosClient.getHosClientId();
                }
            }

            if(driver == null) {
                Core.JurisdictionCoordinates jurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
                if(jurisdictionCoordinates != null) {
                    jurisdictionCode = jurisdictionCoordinates.getCode();
                }
                else {
                    jurisdictionCode = 1;
                }
            }
            else {
                jurisdictionCode = driver.getJurisdictionCode();
            }

            event.setMobileId(mobileId);
            event.setHosClientId(hosClientId);
            event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
            event.setJurisdictionCode(jurisdictionCode);
            SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), gpsLocation);
            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("MOV");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            event.setEventType(Core.EventType.INTERMEDIATE_LOG.ordinal());
            event.setEventCode(1);
            Event lastEvent = GetLastActiveDutyStatusChangeWithDriver(driver == null ? 0 : driver.getHosDriverId());
            event.setDrivenMiles(lastEvent != null && event.getVehicleMiles() > 0 ? (event.getVehicleMiles() - lastEvent.getVehicleMiles()) : 0);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));

            if(driver != null) {
                event.setExemption(driver.getExemption());
            }

            CheckDiagnosticForEvent(event, driver, coDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            if(driverAcum != null) {
                event.setAdditionalData(GetAdditionalData(driver, driverAcum, event, lastEvent));
            }

            return event;

        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.buildIntermediateLogEvent: " + ex.getMessage());
        }

        return null;
    }

    public static Event buildJurisdictionEvent(int eventCode, int eventOrigin, String remark, long timestamp,int ruleSetId, String source) {

        try {

            Driver driver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            int hosClientId = 0;
            if(driver != null) {
                hosClientId = driver.getHosClientId();
            } else {
                if(hosClient != null) {
                    hosClientId = hosClient.getHosClientId();
                }

            }

            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);

            event.setHosClientId(hosClientId);
            if(driver != null) {
                event.setHosDriverId(driver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, true);
            SetLocationInfo(event, mobileId, gpsLocation, source);

            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }

            event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());

            event.setType(Core.HeaderType.EVENT.ordinal());

            event.setOldDriverStatus("");
            event.setNewDriverStatus("ZON");

            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(Core.EventType.JURISDICTION.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSetId);
            event.setJurisdictionCode(eventCode);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
            if(driver != null) {
                event.setExemption(driver.getExemption());
            }

            CheckDiagnosticForEvent(event, driver, coDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;

        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.buildCycleEvent: " + ex.getMessage());
            return null;
        }
    }
}
