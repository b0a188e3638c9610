package bussinessLogic;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;

import services.AlarmService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public static Event buildNewEvent(Event editedEvent, Event event, long newTimestamp, String newDriverStatus, boolean keepLocation, boolean keepValues, String driverLocationDesc, String remark) {

        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        Event before;
        if (editedEvent == null) {
            before = GetBefore(driver.getHosDriverId(), newTimestamp);
        } else {
            before = event;
        }

        /* Assign values */
        Event neweditedEvent = new Event();
        neweditedEvent.setTimestamp(newTimestamp);
        neweditedEvent.setNewDriverStatus(newDriverStatus);
        if (newDriverStatus.equals("PS")) {
            neweditedEvent.setNewDriverStatus("ON");
            neweditedEvent.setClientData1(2);
        } else if (newDriverStatus.equals("ON-WT")) {
            neweditedEvent.setNewDriverStatus("ON");
            neweditedEvent.setClientData1(1);
        }
        SetTypeCodeToEvent(neweditedEvent);


        if (before != null) {
            neweditedEvent.setOldDriverStatus(before.getNewDriverStatus());
            neweditedEvent.setClientData0(before.getClientData1());
        } else {
            neweditedEvent.setOldDriverStatus("OFF");
        }

        String latitude, longitude;
        if (editedEvent != null && editedEvent.getCity().length() > 0 && !keepLocation) {
            neweditedEvent.setCity(editedEvent.getCity());
            neweditedEvent.setState(editedEvent.getState());
            neweditedEvent.setDriverLocationDesc(editedEvent.getDriverLocationDesc());
            neweditedEvent.setLatitude(editedEvent.getLatitude());
            neweditedEvent.setLongitude(editedEvent.getLongitude());
        } else {
            neweditedEvent.setCity("");
            neweditedEvent.setState("");
            neweditedEvent.setDriverLocationDesc(driverLocationDesc);
            neweditedEvent.setLatitude(latitude = "M");
            neweditedEvent.setLongitude(longitude = "M");
        }

        neweditedEvent.setHosHeaderId(0);
        neweditedEvent.setMobileId(MySingleton.getInstance().getMobileId());
        neweditedEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        neweditedEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());

        int eventOrigin;
        if (editedEvent != null &&
                ((newDriverStatus.equals("D") || newDriverStatus.equals("PU")) &&
                        (editedEvent.getEventOrigin() == 1 || neweditedEvent.getEventOrigin() == 4))) {
            eventOrigin = Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
        } else if (editedEvent != null && editedEvent.getEventOrigin() == Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) {
            eventOrigin = editedEvent.getEventOrigin();
        } else {
            eventOrigin = Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
        }

        neweditedEvent.setEventOrigin(eventOrigin);
        neweditedEvent.setType(Core.HeaderType.EVENT.ordinal());
        neweditedEvent.setRemark(remark);

        if (editedEvent != null) {
            neweditedEvent.setHosClientId(editedEvent.getHosClientId());
            neweditedEvent.setHosDriverId(editedEvent.getHosDriverId());
            neweditedEvent.setHosCoDriverId(editedEvent.getHosCoDriverId());
            neweditedEvent.setHosRuleSetId(editedEvent.getHosRuleSetId());
            neweditedEvent.setJurisdictionCode(editedEvent.getJurisdictionCode());
            neweditedEvent.setHosEventReferenceId(editedEvent.getHosEventReferenceId());
            neweditedEvent.setAdditionalData(editedEvent.getAdditionalData());
        } else {
            neweditedEvent.setHosClientId(driver == null ? 0 : driver.getHosClientId());
            neweditedEvent.setHosDriverId(driver.getHosDriverId());
            neweditedEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            neweditedEvent.setHosRuleSetId(driver.getRuleSet());
            neweditedEvent.setJurisdictionCode(driver.getJurisdictionCode());
            neweditedEvent.setHosEventReferenceId(0);
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null) {
                neweditedEvent.setAdditionalData(GetAdditionalData(driver, driverAcum, neweditedEvent, before));
            }
        }

        if (before != null && editedEvent == null) {
            SetVehicleProfileInfo(neweditedEvent, before);
        } else {
            SetVehicleProfileInfo(neweditedEvent, false);
        }

        neweditedEvent.setVehicleMiles(0);
        neweditedEvent.setElapsedEngineHours(0);
        if (editedEvent != null && !keepValues) {
            neweditedEvent.setVehicleMiles(editedEvent.getVehicleMiles());
            neweditedEvent.setVisualVehicleMiles(editedEvent.getVisualVehicleMiles());
            neweditedEvent.setOffsetVehicleMiles(editedEvent.getOffsetVehicleMiles());
            neweditedEvent.setElapsedEngineHours(editedEvent.getElapsedEngineHours());
        } else if (before != null) {
            neweditedEvent.setVehicleMiles(before.getVehicleMiles());
            neweditedEvent.setVisualVehicleMiles(before.getVisualVehicleMiles());
            neweditedEvent.setOffsetVehicleMiles(before.getOffsetVehicleMiles());
            neweditedEvent.setElapsedEngineHours(before.getElapsedEngineHours());
            if ("D".equals(before.getNewDriverStatus())) {
                List<Event> events = GetIntermediateEventsByTimestamps(driver.getHosDriverId(), before.getTimestamp(), neweditedEvent.getTimestamp());
                if (events != null && events.size() > 0) {
                    Event lastEvent = events.get(events.size() - 1);
                    neweditedEvent.setVehicleMiles(lastEvent.getVehicleMiles());
                    neweditedEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
                    neweditedEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
                    neweditedEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());
                }
            }
        }

        neweditedEvent.setDataCheckValue(Utils.CalculateDataCheckValue(neweditedEvent, driver));
        neweditedEvent.setExemption(driver.getExemption());

        if (neweditedEvent.getVehicleMiles() > 0 && before != null && before.getVehicleMiles() > 0
                && before.getNewDriverStatus().equals("D"))
            neweditedEvent.setDrivenMiles(neweditedEvent.getVehicleMiles() - before.getVehicleMiles());

        if (editedEvent != null) {
            neweditedEvent.setDiagnosticIndicator(editedEvent.getDiagnosticIndicator());
            neweditedEvent.setMalFunctionIndicator(editedEvent.getMalFunctionIndicator());
            neweditedEvent.setAdverseConditions(editedEvent.getAdverseConditions());
        } else {
            if (event == null) {
                neweditedEvent.setDiagnosticIndicator(0);
                neweditedEvent.setMalFunctionIndicator(0);
            } else {
                neweditedEvent.setDiagnosticIndicator(event.getDiagnosticIndicator());
                neweditedEvent.setMalFunctionIndicator(event.getMalFunctionIndicator());
                neweditedEvent.setAdverseConditions(event.getAdverseConditions());
            }
        }
        if (editedEvent != null && !keepValues) {
            neweditedEvent.setDurationTime(editedEvent.getDurationTime());
            neweditedEvent.setOnDuty(editedEvent.getOnDuty());
            neweditedEvent.setOnDuty24H(editedEvent.getOnDuty24H());
            neweditedEvent.setOffDuty(editedEvent.getOffDuty());
            neweditedEvent.setOffDuty24H(editedEvent.getOffDuty24H());
            neweditedEvent.setOffAcum(editedEvent.getOffAcum());
            neweditedEvent.setOffAcumUSA(editedEvent.getOffAcumUSA());
            neweditedEvent.setOnAcum(editedEvent.getOnAcum());
            neweditedEvent.setdAcum(editedEvent.getdAcum());
            neweditedEvent.setResetType(editedEvent.getResetType());
            neweditedEvent.setDriving(editedEvent.getDriving());
            neweditedEvent.setDriving24H(editedEvent.getDriving24H());
            neweditedEvent.setRightOffDuty(editedEvent.getRightOffDuty());
        }

        return neweditedEvent;
    }

    public static Event buildNewEventForDraw(Event neweditedEvent, Event before, String driverLocationDesc, String remark) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        String newDriverStatus = neweditedEvent.getNewDriverStatus();

        if (before != null) {
            neweditedEvent.setOldDriverStatus(before.getNewDriverStatus());
            neweditedEvent.setClientData0(before.getClientData1());
            neweditedEvent.setCity(before.getCity());
            neweditedEvent.setState(before.getState());
            neweditedEvent.setDriverLocationDesc(before.getDriverLocationDesc());
            neweditedEvent.setLatitude(before.getLatitude());
            neweditedEvent.setLongitude(before.getLongitude());
            SetVehicleProfileInfo(neweditedEvent, before);
        } else {
            neweditedEvent.setOldDriverStatus("OFF");
            neweditedEvent.setCity("");
            neweditedEvent.setState("");
            neweditedEvent.setDriverLocationDesc(driverLocationDesc);
            neweditedEvent.setLatitude("M");
            neweditedEvent.setLongitude("M");
            SetVehicleProfileInfo(neweditedEvent, false);
        }

        neweditedEvent.setHosHeaderId(0);
        neweditedEvent.setMobileId(MySingleton.getInstance().getMobileId());
        neweditedEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        neweditedEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());

        int eventOrigin = 0;
        if ("D".equals(newDriverStatus) || "PU".equals(newDriverStatus)) {
            if (neweditedEvent.getEventOrigin() == 1 || neweditedEvent.getEventOrigin() == 4) {
                eventOrigin = Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
            } else {
                eventOrigin = Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();

            }
        } else {
            eventOrigin = Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
        }

        neweditedEvent.setEventOrigin(eventOrigin);
        neweditedEvent.setType(Core.HeaderType.EVENT.ordinal());

        if (neweditedEvent.getRemark() == null || neweditedEvent.getRemark().length() == 0) {
            neweditedEvent.setRemark(remark);
        }


        neweditedEvent.setHosClientId(driver == null ? 0 : driver.getHosClientId());
        neweditedEvent.setHosDriverId(driver.getHosDriverId());
        neweditedEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
        neweditedEvent.setHosRuleSetId(driver.getRuleSet());
        neweditedEvent.setJurisdictionCode(driver.getJurisdictionCode());
        neweditedEvent.setHosEventReferenceId(0);
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if (driverAcum != null) {
            neweditedEvent.setAdditionalData(GetAdditionalData(driver, driverAcum, neweditedEvent, before));
        }


        neweditedEvent.setVehicleMiles(0);
        neweditedEvent.setElapsedEngineHours(0);
        if (before != null) {
            neweditedEvent.setVehicleMiles(before.getVehicleMiles());
            neweditedEvent.setVisualVehicleMiles(before.getVisualVehicleMiles());
            neweditedEvent.setOffsetVehicleMiles(before.getOffsetVehicleMiles());
            neweditedEvent.setElapsedEngineHours(before.getElapsedEngineHours());
            if ("D".equals(before.getNewDriverStatus())) {
                List<Event> events = GetIntermediateEventsByTimestamps(driver.getHosDriverId(), before.getTimestamp(), neweditedEvent.getTimestamp());
                if (events != null && events.size() > 0) {
                    Event lastEvent = events.get(events.size() - 1);
                    neweditedEvent.setVehicleMiles(lastEvent.getVehicleMiles());
                    neweditedEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
                    neweditedEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
                    neweditedEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());
                }
            }
        }

        neweditedEvent.setDataCheckValue(Utils.CalculateDataCheckValue(neweditedEvent, driver));
        neweditedEvent.setExemption(driver.getExemption());

        if (neweditedEvent.getVehicleMiles() > 0 && before != null && before.getVehicleMiles() > 0
                && before.getNewDriverStatus().equals("D"))
            neweditedEvent.setDrivenMiles(neweditedEvent.getVehicleMiles() - before.getVehicleMiles());

        if (before != null) {
            neweditedEvent.setDiagnosticIndicator(before.getDiagnosticIndicator());
            neweditedEvent.setMalFunctionIndicator(before.getMalFunctionIndicator());
            neweditedEvent.setAdverseConditions(before.getAdverseConditions());
        } else {
            neweditedEvent.setDiagnosticIndicator(0);
            neweditedEvent.setMalFunctionIndicator(0);
        }

        return neweditedEvent;
    }

    public static void buildOnDutyAutomatic(Driver activeDriver, Driver coDriver, Event currentEvent, int eventOrigin,
                                            EventInformation infoEvent) {
        try {
            if (MySingleton.getInstance().isFlagCreateOnDutyAutomatic()) {
                MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
                String mobileId = MySingleton.getInstance().getMobileId();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                VehicleProfile vProfile = MySingleton.getInstance().getVehicleProfile();
                int hosClientId = 0;
                int jurisdictionCode = 1;

                if (activeDriver != null) {
                    hosClientId = activeDriver.getHosClientId();
                } else {
                    if (hosAppClient != null) {
                        hosClientId = hosAppClient.getHosClientId();
                    }
                }

                if (activeDriver == null) {
                    Core.JurisdictionCoordinates jurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    if (jurisdiction != null) {
                        jurisdictionCode = jurisdiction.getCode();
                    }
                } else {
                    jurisdictionCode = activeDriver.getJurisdictionCode();
                }

                if (vProfile != null && currentEvent != null) {
                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);

                    //date time
                    long currentTime = (System.currentTimeMillis() / 1000);
                    long timeByMovements = 0;
                    MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                    if (movementProcess != null)
                        if (movementProcess.isECMValid() && movementProcess.getFirstStopped() != null &&
                                movementProcess.getFirstStopped().getTimestamp() > 0) {

                            timeByMovements = movementProcess.getFirstStopped().getTimestamp() / 1000;

                        } else if (movementProcess.getLastIdleKnownLocation() != null &&
                                movementProcess.getLastIdleKnownTimestamp() > 0) {

                            timeByMovements = movementProcess.getLastIdleKnownTimestamp() / 1000;

                        }
                    if (timeByMovements >= currentEvent.getTimestamp() && timeByMovements <= currentTime) {
                        event.setTimestamp(timeByMovements);
                    } else {
                        event.setTimestamp(currentTime);
                    }

                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

                    //vehicle info
                    SetVehicleProfileInfo(event, true);

                    //location
                    GPSLocation gpsLocation = Utils.GetGPSLocation();
                    SetLocationInfoAutomatic(event, mobileId, gpsLocation);
                    event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());

                    //misc
                    event.setVehicleMiles(Utils.GetLastReadOdometer());
                    event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus(currentEvent.getNewDriverStatus());
                    event.setNewDriverStatus("ON");
                    event.setVerifiedTime(0L);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(jurisdictionCode);
                    event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(eventOrigin);
                    event.setEventType(Core.EventType.DUTY_STATUS.ordinal());

                    event.setEventCode(4);
                    // Duration in hours since the current event
                    event.setDurationTime((event.getTimestamp() - currentEvent.getTimestamp()) / 3600.0);
                    event.setDrivenMiles(0);
                    if (event.getVehicleMiles() > 0 && currentEvent.getVehicleMiles() > 0)
                        if (event.getVehicleMiles() > currentEvent.getVehicleMiles())
                            event.setDrivenMiles(event.getVehicleMiles() - currentEvent.getVehicleMiles());

                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(activeDriver == null ? 0 : activeDriver.getExemption());
                    CheckDiagnosticForEvent(event, activeDriver, coDriver);

                    boolean isDiagnostic = IsDiagnostic(mobileId, event.getHosDriverId());
                    event.setDiagnosticIndicator(isDiagnostic ? 1 : 0);

                    boolean isMalfunction = IsMalFunction(mobileId);
                    event.setMalFunctionIndicator(isMalfunction ? 1 : 0);
                    event.setEventSequenceId(GetEventSequenceId(event.getMobileId()));

                    if (activeDriver != null) {
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                        if (driverAcum != null) {
                            event.setAdditionalData(GetAdditionalData(activeDriver, driverAcum, event, currentEvent));
                        }

                        driverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(event, currentEvent, activeDriver,
                                new ArrayList<>(), infoEvent != null ? infoEvent.getMotive() :
                                        Core.TransferMotive.ADD_EVENT.ordinal(), infoEvent);
                        boolean properFreeInterval = EventManagerUtil.isAdverseConditionEnable(activeDriver.getRuleSet(),
                                event.getAdverseConditions());
                        ScheduleBL.UpdateChangeStatusSchedule(event, activeDriver, properFreeInterval);
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum,
                                new Dashboard(activeDriver.getHosDriverId(), driverAcum.getOnShiftAcum(),
                                        driverAcum.getDrvShiftAcum(),
                                        driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(),
                                        "ON", event.getTimestamp(), gpsLocation.getCity() + "," + gpsLocation.getState()));
                    } else {
                        int idEvent = AddEvent(event);

                        if (idEvent > 0)
                            AddEventToTransfer(event, infoEvent != null ? infoEvent.getMotive() :
                                    Core.TransferMotive.ADD_EVENT.ordinal(), infoEvent);
                    }

                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;

                    if (activeDriver != null) {
                        refreshPrincipalView(activeDriver.getHosDriverId(), "ON");
                    }

                    List<Schedule> scheduleList = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                    if (scheduleList != null && scheduleList.size() > 0) {
                        for (Schedule s : scheduleList) {
                            ScheduleBL.DeleteSchedule(s.getId());
                        }
                    }
                }

            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
            Utils.CreateLogFile("AlertDialogClass.buildOnDutyAutomatic: " + ex.getMessage());
        }
        MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
    }

}
