package bussinessLogic;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;

import services.AlarmService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public static void buildToDrivingAutomatic(Driver driver, Driver codriver, Event firstEvent, int origin, EventInformation eventInformation) {
        try {
            Event lastEvent = GetLastActiveDutyStatus(driver, true);
            if (MySingleton.getInstance().isFlagCreateDrivingAutomatic() && !"D".equals(GetNewDutyStatus(lastEvent))) {
                MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = driver != null ? driver.getHosClientId() : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
                int jurisdiction;
                if (driver == null) {
                    Core.JurisdictionCoordinates lastJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    jurisdiction = lastJurisdiction != null ? lastJurisdiction.getCode() : 1;
                } else {
                    jurisdiction = driver.getJurisdictionCode();
                }
                if (vehicleProfile != null) {
                    String mobileId = MySingleton.getInstance().getMobileId();
                    Event modelDrivingEvent = new Event();
                    modelDrivingEvent.setMobileId(mobileId);
                    modelDrivingEvent.setHosClientId(hosClientId);
                    long currentTimestamp = System.currentTimeMillis() / 1000L;
                    modelDrivingEvent.setTimestamp(currentTimestamp);
                    modelDrivingEvent.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    modelDrivingEvent.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());
                    modelDrivingEvent.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    modelDrivingEvent.setJurisdictionCode(jurisdiction);
                    SetVehicleProfileInfo(modelDrivingEvent, true);
                    GPSLocation gpsLocation = Utils.GetGPSLocation();
                    SetLocationInfoAutomatic(modelDrivingEvent, mobileId, gpsLocation);
                    modelDrivingEvent.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                    modelDrivingEvent.setVehicleMiles(Utils.GetLastReadOdometer());
                    modelDrivingEvent.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                    modelDrivingEvent.setType(Core.HeaderType.EVENT.ordinal());
                    modelDrivingEvent.setOldDriverStatus((firstEvent == null) ? "OFF" : firstEvent.getNewDriverStatus());
                    modelDrivingEvent.setNewDriverStatus("D");
                    modelDrivingEvent.setVerifiedTime(0L);
                    modelDrivingEvent.setClientData0((driver == null || firstEvent == null) ? 0 : firstEvent.getClientData1());
                    modelDrivingEvent.setClientData1(0);
                    modelDrivingEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    modelDrivingEvent.setEventOrigin(origin);
                    modelDrivingEvent.setEventType(Core.EventType.DUTY_STATUS.ordinal());
                    modelDrivingEvent.setEventCode(3);
                    modelDrivingEvent.setDrivenMiles(0.0);
                    modelDrivingEvent.setDataCheckValue(Utils.CalculateDataCheckValue(modelDrivingEvent, driver));
                    modelDrivingEvent.setExemption(driver == null ? 0 : driver.getExemption());
                    CheckDiagnosticForEvent(modelDrivingEvent, driver, codriver);
                    modelDrivingEvent.setEventSequenceId(GetEventSequenceId(modelDrivingEvent.getMobileId()));
                    boolean isDiagnostic = IsDiagnostic(mobileId, modelDrivingEvent.getHosDriverId());
                    modelDrivingEvent.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
                    boolean isMalfunction = IsMalFunction(mobileId);
                    modelDrivingEvent.setMalFunctionIndicator(isMalfunction ? 1 : 0);
                    DriverAcum driverAcum = null;
                    if (driver != null) {
                        driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                        if (driverAcum != null) {
                            modelDrivingEvent.setAdditionalData(GetAdditionalData(driver, driverAcum, modelDrivingEvent, firstEvent));
                        }
                        driverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(modelDrivingEvent, firstEvent, driver, new ArrayList<>(), (eventInformation != null ? eventInformation.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal()), eventInformation);
                        ScheduleBL.UpdateChangeStatusSchedule(modelDrivingEvent, driver, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), modelDrivingEvent.getAdverseConditions()));
                        String dutyStatus = GetNewDutyStatus(modelDrivingEvent);
                        Dashboard dashboard = new Dashboard(driver.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), dutyStatus, modelDrivingEvent.getTimestamp(), modelDrivingEvent.getLocation());
                        dashboard.setNext30Break(driverAcum.getLastBreakTimestamp() + (8 * 3600L));
                        if (firstEvent == null || firstEvent.getHosHeaderId() == 0 || firstEvent.getResetType() == 2) {
                            DriverBL.SetCycleStartTimestampByStarting24hTime(driver, driverAcum, modelDrivingEvent.getTimestamp());
                        }
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
                        DriverCMV driverCMV = new DriverCMV();
                        driverCMV.setFirstName(driver.getFirstName());
                        driverCMV.setLastName(driver.getLastName());
                        driverCMV.setHosDriverId(driver.getHosDriverId());
                        driverCMV.setLastDrivingTime(currentTimestamp);
                        DriverCMVBL.AddDriver(driverCMV);
                    } else {
                        int addEvent = AddEvent(modelDrivingEvent);
                        if (addEvent > 0) {
                            AddEventToTransfer(modelDrivingEvent, (eventInformation != null ? eventInformation.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal()), eventInformation);
                        }
                        List<Schedule> filtered = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal());
                        if (filtered != null && filtered.size() > 0) {
                            for (Schedule schedule : filtered) {
                                ScheduleBL.DeleteSchedule(schedule.getId());
                            }
                        } else {
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, currentTimestamp, 0L, "", ""));
                        }
                        List<Schedule> filtered2 = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                        if (filtered2 != null && filtered2.size() > 0) {
                            for (Schedule schedule : filtered2) {
                                ScheduleBL.DeleteSchedule(schedule.getId());
                            }
                        } else {
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), 0, currentTimestamp + 3600L, 0L, "", ""));
                        }
                    }
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    if (driver != null) {
                        refreshPrincipalView(driver.getHosDriverId(), "D");
                    }
                    if (driver != null) {
                        HOSNotificationBL.ValidateDrivingDVIRNotification(driver, modelDrivingEvent, driverAcum, vehicleProfile);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            Utils.CreateLogFile("AlertDialogClass.buildToDrivingAutomatic: " + e.getMessage());
        }
        MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
    }

    public static void checkDataTransferDiagnostic(long timestamp, boolean isAdd) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event diag = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (isAdd) {
                    if (diag == null || diag.getEventCode() == 4) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        double lastOdometer = Utils.GetLastReadOdometer();
                        double lastEngineHours = Utils.GetElapsedEngineHours();
                        int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
                        Event model = new Event();
                        model.setMobileId(mobileId);
                        model.setHosClientId(hosClientId);
                        model.setTimestamp(timestamp);
                        model.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        model.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        model.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        model.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(model, true);
                        model.setCity("");
                        model.setState("");
                        model.setLatitude("");
                        model.setLongitude("");
                        model.setDistanceLastCoordinates(0);
                        model.setVehicleMiles(lastOdometer);
                        model.setElapsedEngineHours(lastEngineHours);
                        model.setType(Core.HeaderType.EVENT.ordinal());
                        model.setOldDriverStatus("");
                        model.setNewDriverStatus("DIAG");
                        model.setVerifiedTime(0L);
                        model.setClientData0(0);
                        model.setClientData1(0);
                        model.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                        model.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        model.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                        model.setEventCode(3);
                        model.setDriverLocationDesc("");
                        model.setDrivenMiles(0.0);
                        model.setMalFunctionDiagnosticCode("4");
                        model.setDataCheckValue(Utils.CalculateDataCheckValue(model, activeDriver));
                        model.setExemption(activeDriver != null ? activeDriver.getExemption() : 0);
                        CheckDiagnosticForEvent(model, activeDriver, coDriver);
                        model.setEventSequenceId(GetEventSequenceId(mobileId));
                        int addEvent = AddEvent(model);
                        if (addEvent > 0) {
                            AddEventToTransfer(model, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                } else if (diag != null && diag.getEventCode() == 3) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                    double lastOdometer = Utils.GetLastReadOdometer();
                    double lastEngineHours = Utils.GetElapsedEngineHours();
                    int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
                    Event model = new Event();
                    model.setMobileId(mobileId);
                    model.setHosClientId(hosClientId);
                    model.setTimestamp(timestamp);
                    model.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    model.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    model.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    model.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(model, true);
                    model.setCity("");
                    model.setState("");
                    model.setLatitude("");
                    model.setLongitude("");
                    model.setDistanceLastCoordinates(0);
                    model.setVehicleMiles(lastOdometer);
                    model.setElapsedEngineHours(lastEngineHours);
                    model.setType(Core.HeaderType.EVENT.ordinal());
                    model.setOldDriverStatus("");
                    model.setNewDriverStatus("DIAG");
                    model.setVerifiedTime(0L);
                    model.setClientData0(0);
                    model.setClientData1(0);
                    model.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    model.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    model.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                    model.setEventCode(4);
                    model.setDriverLocationDesc("");
                    model.setDrivenMiles(0.0);
                    model.setMalFunctionDiagnosticCode("4");
                    model.setDataCheckValue(Utils.CalculateDataCheckValue(model, activeDriver));
                    model.setExemption(activeDriver != null ? activeDriver.getExemption() : 0);
                    CheckDiagnosticForEvent(model, activeDriver, coDriver);
                    model.setEventSequenceId(GetEventSequenceId(mobileId));
                    int addEvent = AddEvent(model);
                    if (addEvent > 0) {
                        AddEventToTransfer(model, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
                checkDataTransferMalfunction(timestamp);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void checkDataTransferMalfunction(long timestamp) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event diag = GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (diag != null && diag.getEventCode() == 3 && (timestamp - diag.getTimestamp() >= 3 * 86400)) {
                    Event malfunction = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                    if (malfunction == null || malfunction.getEventCode() == 2) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        double lastOdometer = Utils.GetLastReadOdometer();
                        double lastEngineHours = Utils.GetElapsedEngineHours();
                        int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
                        Event model = new Event();
                        model.setMobileId(mobileId);
                        model.setHosClientId(hosClientId);
                        model.setTimestamp(timestamp);
                        model.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        model.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        model.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        model.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(model, true);
                        model.setCity("");
                        model.setState("");
                        model.setLatitude("");
                        model.setLongitude("");
                        model.setDistanceLastCoordinates(0);
                        model.setVehicleMiles(lastOdometer);
                        model.setElapsedEngineHours(lastEngineHours);
                        model.setType(Core.HeaderType.EVENT.ordinal());
                        model.setOldDriverStatus("");
                        model.setNewDriverStatus("DIAG");
                        model.setVerifiedTime(0L);
                        model.setClientData0(0);
                        model.setClientData1(0);
                        model.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                        model.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        model.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                        model.setEventCode(1);
                        model.setDriverLocationDesc("");
                        model.setDrivenMiles(0.0);
                        model.setMalFunctionDiagnosticCode("S");
                        model.setDataCheckValue(Utils.CalculateDataCheckValue(model, activeDriver));
                        model.setExemption(activeDriver != null ? activeDriver.getExemption() : 0);
                        CheckDiagnosticForEvent(model, activeDriver, coDriver);
                        model.setEventSequenceId(GetEventSequenceId(mobileId));
                        int addEvent = AddEvent(model);
                        if (addEvent > 0) {
                            AddEventToTransfer(model, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                } else if (diag != null && diag.getEventCode() == 4 && (timestamp - diag.getTimestamp() < 3 * 86400)) {
                    Event malfunction = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                    if (malfunction != null && malfunction.getEventCode() == 1) {
                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        double lastOdometer = Utils.GetLastReadOdometer();
                        double lastEngineHours = Utils.GetElapsedEngineHours();
                        int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
                        Event model = new Event();
                        model.setMobileId(mobileId);
                        model.setHosClientId(hosClientId);
                        model.setTimestamp(timestamp);
                        model.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                        model.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                        model.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        model.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                        SetVehicleProfileInfo(model, true);
                        model.setCity("");
                        model.setState("");
                        model.setLatitude("");
                        model.setLongitude("");
                        model.setDistanceLastCoordinates(0);
                        model.setVehicleMiles(lastOdometer);
                        model.setElapsedEngineHours(lastEngineHours);
                        model.setType(Core.HeaderType.EVENT.ordinal());
                        model.setOldDriverStatus("");
                        model.setNewDriverStatus("DIAG");
                        model.setVerifiedTime(0L);
                        model.setClientData0(0);
                        model.setClientData1(0);
                        model.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                        model.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        model.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                        model.setEventCode(2);
                        model.setDriverLocationDesc("");
                        model.setDrivenMiles(0.0);
                        model.setMalFunctionDiagnosticCode("S");
                        model.setDataCheckValue(Utils.CalculateDataCheckValue(model, activeDriver));
                        model.setExemption(activeDriver != null ? activeDriver.getExemption() : 0);
                        CheckDiagnosticForEvent(model, activeDriver, coDriver);
                        model.setEventSequenceId(GetEventSequenceId(mobileId));
                        int addEvent = AddEvent(model);
                        if (addEvent > 0) {
                            AddEventToTransfer(model, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
