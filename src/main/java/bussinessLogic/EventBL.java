/*
 * Keeps the device's hours-of-service event log: static methods build, query, chain, disable and
 * merge Event records through the MySQLClass singleton, the header table and the transfer queue. A
 * typical write fills an Event from the active driver, co-driver, vehicle profile, GPS position
 * and odometer held in MySingleton, runs CheckDiagnosticForEvent, takes the next sequence number,
 * then calls AddEvent (header first, then event row) and AddEventToTransfer (a Gson copy queued
 * for upload). Queries pass type and status filters to GetEvents as quoted, comma-separated
 * strings. Diagnostic and malfunction state is read back from the latest diagnostic event stored
 * for each code.
 */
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
import java.util.TimeZone;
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
import bussinessLogic.rulesets.EventManagerUtil;
import ecm.data.ECMDataManager;
import modelClasses.CMV;
import modelClasses.DriverAcum;
import modelClasses.EventAdditionalData;
import modelClasses.EventAnnotationData;
import services.BluetoothService;
import java.util.Date;
import modelClasses.ELD;
import modelClasses.ListEventInDay;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import modelClasses.GPSLocation;
import modelClasses.Header;
import modelClasses.MovementProcess;
import modelClasses.HosClient;
import modelClasses.Dashboard;
import modelClasses.DriverCMV;
import modelClasses.IFTAFuel;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import apollo.hos.widget.AppWidget;
import bussinessLogic.currentStatus.CurrentStatusManager;
import modelClasses.WidgetStatus;

public class EventBL {

    /**
     * Writes the header first and inserts the event row only when the header insert returns a
     * positive id. That id becomes the event's HosHeaderId and is also the return value; 0 means
     * the header insert failed or threw. Callers such as the diagnostic creators test for a result
     * above 0 before queuing a transfer. The passed event is changed in place, so a caller that
     * serialised it before this call holds a copy without the header id.
     */
    public static int AddEvent(Event objective) {
        int result = 0;
        try {
            result = HeaderBL.AddHeader(objective);
            if (result > 0) {
                // Links the event row to its header; the delete methods in this class pass this
                // header id to both DeleteEvent and HeaderBL.DeleteHeader.
                objective.setHosHeaderId(result);
                MySQLClass.getInstance(MyApplication.GetAppContext())
                        .AddEvent(objective);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.AddDutyStatus: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Serialises the whole event with Gson and queues it as a Transfer tagged with the event's
     * driver id and the motive ordinal. Failures are only logged, so a failed queue leaves the
     * stored row with no upload copy and nothing retries it here. Because the JSON is taken at
     * call time, queuing before AddEvent sends the event without the header id AddEvent assigns.
     */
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

    /**
     * Builds a two-event request that hands a span of the driver's log to the co-driver: a copy of
     * trailerEvent, and the driver's next duty-status or allowed-condition event after it (or a
     * new OFF stamped now when none exists). Both are retyped as co-driver assignment requests
     * with driver and co-driver ids swapped. If the co-driver is logged in on this ELD both are
     * stored locally under the LOCAL action type; otherwise they are wrapped in a
     * TransferEventType4 inside an HOSTransfer addressed to the co-driver and queued under the
     * active driver.
     */
    public static void AssignEventToCoDriver(int idDriver, Event trailerEvent, Driver driver, Driver coDriver, String remark) {
        try {
            // Works on a clone so the caller's event keeps its id, status and type.
            Event event = (Event) trailerEvent.clone();
            List<Event> eventList = new ArrayList<>();

            event.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
            event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
            event.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
            // A zero id marks the copy as a new record, and the reference id keeps the link back
            // to the event being reassigned.
            event.setHosEventId(0);
            event.setHosEventReferenceId(trailerEvent.getHosEventId());
            // Driver and co-driver are swapped so the request belongs to the co-driver and names
            // the current driver as partner.
            event.setHosDriverId(trailerEvent.getHosCoDriverId());
            event.setHosCoDriverId(trailerEvent.getHosDriverId());
            event.setRemark(remark);
            // A fixed check value is set here instead of calling Utils.CalculateDataCheckValue.
            event.setDataCheckValue("00");

            eventList.add(event);

            boolean enterInTransfer = true;

            // Filter format shared by every query in this class: quoted ordinals joined by commas,
            // for example '1','3' when the two ordinals are 1 and 3.
            String eventTypeStr = "'" + String.valueOf(Core.EventType.DUTY_STATUS.ordinal()) + "'";
            eventTypeStr = eventTypeStr + (",") + "'" + String.valueOf(Core.EventType.ALLOWED_CONDITIONS.ordinal()) + "'";
            // Finds the driver's next event of those two types after the reassigned one, without
            // filtering by event status.
            Event currentEvent = EventBL.GetAfterEventWithOutStatus(driver.getHosDriverId(), eventTypeStr, null, null, trailerEvent.getTimestamp());

            if (currentEvent != null) {
                currentEvent.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                currentEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                currentEvent.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                // The reference id is copied before the id is zeroed; with the two lines swapped
                // the reference would become 0 and the link to the stored event would be lost.
                currentEvent.setHosEventReferenceId(currentEvent.getHosEventId());
                currentEvent.setHosEventId(0);
            } else {
                // With no later event, a new OFF stamped with the current time becomes the second
                // list entry and carries no reference id.
                currentEvent = new Event();
                currentEvent.setNewDriverStatus("OFF");
                currentEvent.setHosEventId(0);
                // Dividing milliseconds by 1000.0 and casting to long truncates to whole seconds,
                // e.g. 1700000000999 ms gives 1700000000.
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

            // A positive result is read as the co-driver being logged in on this ELD, which
            // selects local storage over the transfer queue.
            int idLogin = DriverBL.isDriverLoggedInThisELD(trailerEvent.getHosCoDriverId(), -1);
            if (idLogin > 0) {
                // Co-driver is logged in on this ELD: store the events locally instead of transferring them
                event.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                event.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                // The local copy references trailerEvent's header id, whereas the transfer copy
                // above references its event id.
                event.setHosEventReferenceId(trailerEvent.getHosHeaderId());
                EventBL.AddEvent(event);
                currentEvent.setEventType(Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                currentEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                currentEvent.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                // currentEvent's header id is read before AddEvent assigns a new one, so it still
                // holds the value loaded with the event; for the newly created OFF it was never
                // set.
                currentEvent.setHosEventReferenceId(currentEvent.getHosHeaderId());
                EventBL.AddEvent(currentEvent);
                // Prevents the same two events from also being queued for transfer.
                enterInTransfer = false;
            }

            if (enterInTransfer) {
                Gson gson = new Gson();
                // The inner HOSTransfer carries the event list as a JSON string, so the queued
                // Transfer holds JSON nested inside JSON.
                HOSTransfer result3 = new HOSTransfer<>();
                // The inner transfer is addressed to the co-driver, while the outer Transfer below
                // is queued under the active driver's id.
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
            // Errors go to Crashlytics only; any local inserts made before the exception stay in
            // place.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns driving hours between timestamp and dateEnd (epoch seconds) for one device. With
     * active duty-status events in the range, sumDrivingBetweenTimestamps adds each D span up to
     * the next event or dateEnd. With none, the status in force is taken from the last event
     * before timestamp, and the whole range counts when it is D: range 1000..8200 with a prior D
     * gives 7200 / 3600 = 2.0 hours. The power checks call it with driver -1 and the device id.
     */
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
                // GetNewDutyStatus turns ON variants into PS or ON-WT, so only a plain D status
                // counts as driving here.
                if ("D".equals(newDriverState)) {
                    long seconds = (dateEnd - timestamp);
                    double hours = (double) seconds / 3600;
                    result += hours;
                }
            }
        }
        return result;
    }

    /**
     * True only when the event exists and its jurisdiction code differs from the driver's current
     * one; a null event or any exception yields false.
     */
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

    /**
     * Runs diagnostic side checks for an active, non-certification event when a vehicle profile is
     * loaded. It schedules the engine-synchronisation check unless the event already carries
     * diagnostic code 2 or E. It then records a missing-data diagnostic when the vehicle is
     * moving, the event is a duty-status or allowed-condition change, the driver is not exempt or
     * the event is unidentified, Utils reports missing data, and no such diagnostic is open. A
     * stored diagnostic is queued and a positioning-malfunction schedule is added when none
     * exists. Every builder in this class calls this before taking its own sequence number.
     */
    public static void CheckDiagnosticForEvent(Event event, Driver driver, Driver coDriver) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                if (event.getEventStatus() == Core.EventStatus.ACTIVE.ordinal() && event.getEventType()!= Core.EventType.CERTIFICATION.ordinal()) {

                    // The event's diagnostic code must be non-null; a null throws, is logged, and
                    // skips every check below.
                    if (!event.getMalFunctionDiagnosticCode().equals("2") && !event.getMalFunctionDiagnosticCode().equals("E")) {
                        AlarmService.doEngineSynchronizationDiagnosticSchedule(event.getTimestamp(), driver, coDriver, event.getMobileId(), event.getVehicleMiles(), event.getElapsedEngineHours());
                    }

                    boolean isMovement = false;
                    // Latest missing-data diagnostic for this device; event code 4 marks it
                    // cleared and 3 marks it logged, as the comments in IsDiagnostic and
                    // IsEngineSynchronizationMalfunction state.
                    Event diagnostic = EventBL.GetLastMalFunctionDiagnostic(event.getMobileId(), "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                    // True only for duty-status and allowed-condition events.
                    boolean isHourOver = (event.getEventType() == Core.EventType.DUTY_STATUS.ordinal() || event.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal());

                    // Compares the last speed reading from Utils with the in-motion threshold,
                    // both as whole numbers.
                    if (Utils.GetLastSpeed().intValue() >= Core.VELOCITY_IN_MOTION.intValue()) {
                        isMovement = true;
                    }

                    if (isMovement && isHourOver &&
                            (((driver != null && driver.getExemption() != 1) || (event.getHosDriverId() == 0)))) {
                        // A new diagnostic is opened only when none was ever logged or the last
                        // one was cleared, so an open diagnostic is never duplicated.
                        if (Utils.isMissingData(event) && (diagnostic == null || diagnostic.getEventCode() == 4)) {
                            Event homeTerminalDiagnosticEvent = new Event();

                            homeTerminalDiagnosticEvent.setMobileId(event.getMobileId());
                            homeTerminalDiagnosticEvent.setHosClientId(event.getHosClientId());
                            homeTerminalDiagnosticEvent.setTimestamp(event.getTimestamp());
                            homeTerminalDiagnosticEvent.setHosDriverId(event.getHosDriverId());
                            homeTerminalDiagnosticEvent.setHosCoDriverId(event.getHosCoDriverId());
                            homeTerminalDiagnosticEvent.setHosRuleSetId(event.getHosRuleSetId());
                            homeTerminalDiagnosticEvent.setJurisdictionCode(event.getJurisdictionCode());
                            // Copies tractor, trailer and asset fields from the triggering event
                            // rather than from the current profile.
                            EventBL.SetVehicleProfileInfo(homeTerminalDiagnosticEvent, event);
                            // Location fields are left blank on diagnostic records.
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
                            // Consumes the next device sequence number, which GetEventSequenceId
                            // also saves in the ELD record.
                            homeTerminalDiagnosticEvent.setEventSequenceId(EventBL.GetEventSequenceId(event.getMobileId()));
                            homeTerminalDiagnosticEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                            homeTerminalDiagnosticEvent.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            homeTerminalDiagnosticEvent.setEventType(Core.EventType.DIAGNOSTIC.ordinal());
                            // Event code 3 marks the diagnostic as logged, the value IsDiagnostic
                            // and GetDiagnosticsLogged look for.
                            homeTerminalDiagnosticEvent.setEventCode(3);
                            homeTerminalDiagnosticEvent.setDriverLocationDesc("");
                            homeTerminalDiagnosticEvent.setDrivenMiles(0.0);
                            homeTerminalDiagnosticEvent.setDiagnosticIndicator(0);
                            homeTerminalDiagnosticEvent.setMalFunctionIndicator(0);
                            // Diagnostic code "3" is also written by checkMissingDataDiagnostic
                            // when it clears this diagnostic, so both records share one code.
                            homeTerminalDiagnosticEvent.setMalFunctionDiagnosticCode("3");

                            String dataCheckValue = Utils.CalculateDataCheckValue(homeTerminalDiagnosticEvent, driver);
                            homeTerminalDiagnosticEvent.setDataCheckValue(dataCheckValue);

                            homeTerminalDiagnosticEvent.setExemption(event.getExemption());
                            // Only a stored diagnostic is queued and starts the schedule; AddEvent
                            // returns 0 when the header insert fails.
                            int idEvent = AddEvent(homeTerminalDiagnosticEvent);
                            if (idEvent > 0) {
                                EventBL.AddEventToTransfer(homeTerminalDiagnosticEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                List<Schedule> list = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                                if (list == null || list.size() == 0) {
                                    // Due one minute after the triggering event; the existence
                                    // test above keeps a single pending positioning-malfunction
                                    // schedule.
                                    ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal(), 0, event.getTimestamp() + 60L, 0L, "", ""));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.CheckDiagnosticForEvent: " + ex.getMessage());
        }
    }

    /**
     * Inserts objective for the active driver and re-chains the event that follows it. The next
     * duty-status or allowed-condition event after objective's time takes objective's new status
     * as its old status and objective's client data 1 as its client data 0, is updated and queued
     * as an edited event. Then objective is stored and queued as a new event.
     * CheckDiagnosticForEvent runs first, so a missing-data diagnostic it creates is stored before
     * objective. The active driver must be set, since its id is read without a null check.
     */
    public static void ConfirmAddEvent(Event objective) {
        Driver driver = MySingleton.getInstance().getActiveDriver();

        Driver coDriver = MySingleton.getInstance().getCoDriver();

        CheckDiagnosticForEvent(objective, driver, coDriver);

        // Looks up the event that follows objective in time, read from storage.
        Event previousEvent = GetAfter(driver.getHosDriverId(), objective.getTimestamp());
        if (previousEvent != null) {
            previousEvent.setOldDriverStatus(objective.getNewDriverStatus());
            // Client data carries the PS and ON-WT markers (2 and 1, see GetNewDutyStatus), so the
            // follower's old status keeps the marker of its new predecessor.
            previousEvent.setClientData0(objective.getClientData1());
            EventBL.UpdateEvent(previousEvent);

            EventBL.AddEventToTransfer(previousEvent,
                    Core.TransferMotive.ADD_EDITED_EVENT.ordinal(),
                    null);
        }
        // The result of AddEvent is not checked, so the transfer below is queued even if the local
        // insert fails.
        EventBL.AddEvent(objective);

        EventBL.AddEventToTransfer(objective,
                Core.TransferMotive.ADD_EVENT.ordinal(),
                null);
    }

    /**
     * Same chaining as the one-argument form, but the follower is supplied by the caller and
     * queued under ADD_EVENT rather than ADD_EDITED_EVENT; no diagnostic check runs here.
     */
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

    /**
     * Same steps as the two-argument ConfirmAddEvent: update and queue the given follower, then
     * insert and queue objective.
     */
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

    /**
     * Acts only when the old or the new ruleset is Canadian. It builds an automatic jurisdiction
     * event stamped now, with a remark naming the new jurisdiction, queues it and stores it. It
     * then clears notifications with id 7 and resets the remembered last jurisdiction. The
     * transfer is serialised before AddEvent runs, so the queued copy lacks the header id.
     */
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
                // buildJurisdictionEvent returns null when building throws; the notification and
                // jurisdiction resets below still run.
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

    /**
     * Deletes the event row whose id is passed; every caller in this class passes a header id.
     * Returns the data layer's result, or 0 when it throws.
     */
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

    /**
     * Deletes each event the data layer selects for this driver, and its header only when the
     * event delete returns a positive result, so a failed event delete leaves its header in place.
     * The selection query is not wrapped in try/catch, so its exceptions reach the caller.
     */
    public static void DeleteDriverEvents(int iDriverId) {
        List<Event> list = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDelete(iDriverId);
        for (Event event : list) {
            int resultDelete = DeleteEvent(event.getHosHeaderId());
            if (resultDelete > 0) {
                HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }
    }

    /**
     * Same delete pair for the events the data layer selects at login.
     */
    public static void DeleteDriverEventsInLogin() {
        List<Event> list = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDeleteInLogin();
        for (Event event : list) {
            int resultDelete = DeleteEvent(event.getHosHeaderId());
            if (resultDelete > 0) {
                HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        }
    }

    /**
     * Cut-off is 15 calendar days before now at the same clock time, in epoch seconds; e.g. run at
     * 10:00 it passes the second of 10:00 fifteen days ago.
     */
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

    /**
     * Removes every event stamped from 0 up to the 15-day cut-off, using driver -1 and an empty
     * device id, then deletes each event and its header. Example: run at 10:00, an event from 15
     * days ago at 09:59 is removed, one from 10:01 that day is kept.
     */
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

    /**
     * True only when the event's ruleset differs from the driver's and both rulesets are Canadian;
     * a change between a US and a Canadian ruleset returns false.
     */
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

    // Guardar evento editado
    public static void EditEventCarrierEdit(Event eventEdit, Event manualEvent, Event previousEvent, List<Event> events)
    {
        // Applies a carrier edit and collects every changed record in events, in the order
        // written, for the caller to transfer. eventEdit is deactivated with the current edit
        // time, manualEvent is chained to previousEvent, and the following stored event is either
        // deactivated (same status as manualEvent) or re-chained to manualEvent. When eventEdit
        // was an automatic D or PU record, an inactive copy of manualEvent is also stored.
        // manualEvent ends active with a fresh sequence number, check value and eventEdit's
        // additional data, and is saved with UpdateEvent rather than inserted.
        Driver driver = MySingleton.getInstance().getActiveDriver();

        // One Calendar read gives eventEdit and a deactivated follower the same edit time.
        Calendar calendar = Calendar.getInstance();

        // Inactivar evento original
        eventEdit.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());

        eventEdit.setEditedTime(calendar.getTimeInMillis() / 1000);

        // Persistir evento actualizado en la DB
        UpdateEvent(eventEdit);

        // eventEdit is added after it is saved, so the list carries its inactive status.
        events.add(eventEdit);

        // Ajustar evento manual referente al evento anterior
        // Actualizar estado antiguo y compañía de transporte del evento manual
        if (previousEvent != null)
        {
            manualEvent.setOldDriverStatus(previousEvent.getNewDriverStatus());

            manualEvent.setClientData0(previousEvent.getClientData1());
        }

        // Ajustar evento posterior
        Event afterEvent = EventBL.GetAfter(eventEdit.getHosDriverId(), manualEvent.getTimestamp());

        if (afterEvent != null)
        {
            // Actualizar estado antiguo y compañía del evento posterior
            if (EventBL.GetNewDutyStatus(afterEvent).equals(EventBL.GetNewDutyStatus(manualEvent)))
            {
                // Inactivar evento posterior si el estado anterior es igual al actual
                afterEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                afterEvent.setEditedTime(calendar.getTimeInMillis() / 1000);
                UpdateEvent(afterEvent);

                events.add(afterEvent);
            }
            else if (!EventBL.GetNewDutyStatus(previousEvent).equals(EventBL.GetNewDutyStatus(manualEvent)))
            {
                // Actualizar estado antiguo si este es diferente al estado actual
                afterEvent.setOldDriverStatus(manualEvent.getNewDriverStatus());
                afterEvent.setClientData0(manualEvent.getClientData1());

                UpdateEvent(afterEvent);

                events.add(afterEvent);
            }
        }

        // Si el evento editado era de conducción o uso personal con origen automático, conservar una copia inactiva
        if (("D".equals(eventEdit.getNewDriverStatus()) || "PU".equals(eventEdit.getNewDriverStatus())) &&
                (eventEdit.getEventOrigin() == 1 || eventEdit.getEventOrigin() == 4))
        {
            // The clone keeps manualEvent's time and status but gets id 0, a new sequence number
            // and its own check value, so AddEvent stores it as a separate inactive record.
            Event eldMalFunction = (Event)manualEvent.clone();

            eldMalFunction.setHosEventId(0);
            eldMalFunction.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
            eldMalFunction.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
            eldMalFunction.setEditedTime(manualEvent.getEditedTime());
            eldMalFunction.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            eldMalFunction.setDataCheckValue(Utils.CalculateDataCheckValue(eldMalFunction, driver));
            eldMalFunction.setAdditionalData(eventEdit.getAdditionalData());
            // The inactive copy carries no remark; the remark stays on manualEvent.
            eldMalFunction.setRemark("");

            events.add(eldMalFunction);

            EventBL.AddEvent(eldMalFunction);

            // manualEvent takes eventEdit's automatic origin (1 or 4) after its copy was stamped
            // as edit-requested.
            manualEvent.setEventOrigin(eventEdit.getEventOrigin());
        }

        // Activar evento manual
        manualEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        // A sequence number is consumed on every activation, in addition to the one the copy above
        // may have taken.
        manualEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        // The check value is computed after the sequence number and origin are final.
        manualEvent.setDataCheckValue(Utils.CalculateDataCheckValue(manualEvent, driver));
        manualEvent.setAdditionalData(eventEdit.getAdditionalData());
        // The active record has edited time 0; only the deactivated records carry an edit time.
        manualEvent.setEditedTime(0);

        // Persistir evento actualizado en la DB
        EventBL.UpdateEvent(manualEvent);

        events.add(manualEvent);
    }

    /**
     * Inclusive on both ends: an event exactly at the day's first or last second counts as inside
     * the day.
     */
    public static boolean EventInsideOfDay(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice)
    {
        if (curEvent.getTimestamp() >= initialDayHourSelectedOnLocalDevice && curEvent.getTimestamp() <= finalDayHourSelectedOnLocalDevice)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // Determinar si un evento existe en la DB
    public static Event Exist(Event curEvent)
    {
        // Looks for a stored event of the same driver, device and type at exactly this timestamp
        // (start and end both set to it) whose sequence id matches, checked newest first. Returns
        // null when none matches or the query throws.
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            // The quoted event type is passed in the type-filter slot of GetEvents.
            String status = "'" + curEvent.getEventType() + "'";

            List<Event> events = mySQLClass.GetEvents(curEvent.getHosDriverId(), curEvent.getMobileId(), curEvent.getTimestamp(), curEvent.getTimestamp(), null, null, status, null, null, null, "DESC", 0);

            for (Event curEvent2 : events)
            {
                // Sequence ids restart after 65535 in GetEventSequenceId, so the driver, device,
                // type and timestamp filters narrow the candidates before this comparison.
                if (curEvent2.getEventSequenceId() == curEvent.getEventSequenceId())
                {
                    result = curEvent2;

                    break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.Exist: " + ex.getMessage());
        }

        return result;
    }

    // Buscar en la lista la posición del evento con el mismo número de secuencia
    public static int ExistEventBySequenceId(Event curEvent, List<Event> events)
    {
        // Returns the index of the first list entry with the same sequence id, or -1 when none
        // matches; a null list throws, is logged, and also returns -1. Timestamps and devices are
        // not compared.
        int result = -1;

        try
        {
            for(int i  = 0; i < events.size(); i++)
                if (curEvent.getEventSequenceId() == events.get(i).getEventSequenceId())
                {
                    result = i;

                    break;
                }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.ExistEventBySequenceId: " + ex.getMessage());
        }

        return result;
    }

    //Retorna verdadero si ya un evento ha sido agregado a la lista de vehiculos compatibles
    public static Boolean ExistVehicleProfileCMV(Event curEvent, List<CMV> cmvList)
    {
        // True when any CMV already collected has the same tractor number and the same VIN
        // ignoring dashes and case; GetCMVs uses it to keep each vehicle once.
        boolean result = false;

        for (CMV curCMV : cmvList)
        {
            if (isSameVehicleProfileCMV(curCMV.getTractorNumber(), curCMV.getTractorVin(), curEvent.getTractorNumber(), curEvent.getTractorVin()))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * For Canadian rulesets only, ends an active PU or YM status automatically. When the ECM speed
     * link is connected, the Bluetooth speed is at least 5.0 and the co-driver is not the one in
     * D, the driver moves to D; otherwise the driver moves to ON. Both builders receive the stored
     * last status as the event they follow.
     */
    public static void ExitOfPersonalUseYardMove(Driver driver, Driver coDriver)
    {
        try
        {
            if ( Utils.isCanada(driver.getRuleSet()) )
            {
                // Si el conductor tiene un estado activo de Uso Personal o Movimiento en el patio
                Event eventStatus = GetLastActiveDutyStatus(driver, true);

                boolean personalUse = "PU".equals(eventStatus.getNewDriverStatus());

                boolean yardMove = "YM".equals(eventStatus.getNewDriverStatus());

                if (personalUse  || yardMove)
                {
                    boolean allowToAutomaticRecord = true;

                    // Si tiene un codriver verificar si es el que conduce, sino permitir el registro
                    if (coDriver != null)
                    {
                        // false stores the result in the singleton as the co-driver's last status.
                        Event coDriverEventStatus = GetLastActiveDutyStatus(coDriver, false);

                        // A co-driver in D means this driver is not at the wheel, so driving is
                        // not recorded for them.
                        if (coDriverEventStatus != null && "D".equals(coDriverEventStatus.getNewDriverStatus()))
                        {
                            allowToAutomaticRecord = false;
                        }
                    }

                    // Speed comes from the Bluetooth service and is compared with 5.0; with the
                    // ECM speed link down the driver always goes to ON.
                    if (ECMDataManager.getInstance().isSpeedECMConnected() == true &&  BluetoothService.getLastSpeed().getValue() >= 5.0  && allowToAutomaticRecord == true)
                    {
                        // set driving
                        buildToDrivingAutomatic(driver, coDriver, eventStatus, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                    else
                    {
                        // set On Duty
                        buildOnDutyAutomatic(driver, coDriver, eventStatus, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Utils.CreateLogFile("EventBL.ExitOfPersonalUseYardMove: " + ex.getMessage());
        }
    }

    /**
     * True when curEvent is the last list entry or the next entry starts after the day's end;
     * false when the next entry is still inside the day or curEvent is not in the list. Example:
     * day end 86399, next entry at 86400 gives true, next entry at 86399 gives false.
     */
    public static boolean FinalEventOfDay(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex == events.size() - 1)
        {
            return true;
        }
        else if (actualEventIndex < events.size() - 1)
        {
            if ((events.get(actualEventIndex + 1).getTimestamp() > finalDayHourSelectedOnLocalDevice))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * True when curEvent is the first list entry or the previous entry starts before the day's
     * start; false when the previous entry is inside the day or curEvent is not in the list.
     */
    public static boolean FirstEventOfDay(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex == 0)
        {
            return true;
        }
        else if (actualEventIndex > 0)
        {
            if ((events.get(actualEventIndex - 1).getTimestamp() < initialDayHourSelectedOnLocalDevice))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // Obtener todos los eventos por un rango de tiempo
    public static List<Event> GetActiveEventsByTimestamp(int hosDriverId, long initialTimestamp, long finalTimestamp)
    {
        // Active events of any type for the driver within the range, oldest first; the initial
        // empty list is returned when the query throws.
        List<Event> result = new ArrayList<Event>();

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            result = mySQLClass.GetEvents(hosDriverId, "", initialTimestamp, finalTimestamp, status, null, null, null, null, null, "ASC", 0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetActiveEventsByTimestamp: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Builds the JSON stored in an event's additional data: on-shift and on-cycle accumulators
     * rounded to two decimals, the cycle hours left under the driver's ruleset and jurisdiction,
     * and an annotation pointing at currentEvent's sequence id and timestamp. When the last status
     * was an allowed-condition event, the odometer gain since it is added. Returns an empty string
     * when anything throws, e.g. a null driver. Example: onCycleAcum 61.236 rounds to 61.24; with
     * a 70-hour cycle the remaining value is 8.76.
     */
    public static String GetAdditionalData(Driver driverAcum, DriverAcum acum, Event currentEvent, Event lastStatus)
    {
        String result = "";

        try
        {
            Gson gson = new Gson();

            double maxOnCycleHoursAmount;
            // Math.round(x * 100) / 100 rounds half up to two decimals; the cast to double before
            // dividing keeps the fraction.
            double roundedOnShiftAcum = (double) Math.round(acum.getOnShiftAcum() * 100) / 100;
            double roundedOnCycleAcum = (double) Math.round(acum.getOnCycleAcum() * 100) / 100;

            maxOnCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driverAcum.getRuleSet(), driverAcum.getJurisdictionCode());

            // Becomes negative once the driver is past the cycle limit; nothing clamps it.
            double remainingOnAcumCycle = maxOnCycleHoursAmount - roundedOnCycleAcum;

            EventAdditionalData additionalData = new EventAdditionalData();
            additionalData.setOnAcumShift(roundedOnShiftAcum);
            additionalData.setOnAcumCycle(roundedOnCycleAcum);
            additionalData.setRemainingOnAcumCycle(remainingOnAcumCycle);

            EventAnnotationData eventAnnotationData = new EventAnnotationData();
            eventAnnotationData.setEventSequenceId(currentEvent.getEventSequenceId());
            eventAnnotationData.setEpochTimestamp(currentEvent.getTimestamp());

            additionalData.setEventAnnotationData(eventAnnotationData);

            // Actualizar delta acumulado para condiciones permitidas
            if (lastStatus != null && lastStatus.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal())
            {
                double deltaMiles = currentEvent.getVehicleMiles() - lastStatus.getVehicleMiles();

                // Only a forward odometer move is recorded; a zero or backward reading leaves the
                // field at its default.
                if (deltaMiles > 0)
                {
                    additionalData.setDeltaInAllowCondition(deltaMiles);
                }
            }

            result = gson.toJson(additionalData);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAdditionalData: " + ex.getMessage());
        }

        return result;
    }

    /**
     * First duty-status or allowed-condition event of the driver after final_time, as selected by
     * the data layer; null when none exists or the query throws.
     */
    public static Event GetAfter(int hosDriverId, long final_time)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String statusList = status_dutyStatus + "," + status_allowConditions;

            result = mySQLClass.GetAfterEvent(hosDriverId, statusList, final_time);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetBefore: " + ex.getMessage());
        }

        return result;
    }

    // Obtener el siguiente evento de borrado de estado o condición permitida del conductor
    public static Event GetAfter(int hosDriverId, long final_date, List<Event> events)
    {
        // Walks the list in its given order and returns the first delete-action event (duty status
        // or allowed conditions) of the driver strictly after final_date. The list must be sorted
        // by time for this to be the nearest one.
        Event result = null;

        try
        {
            for (Event curEvent : events)
            {
                    if (curEvent.getHosDriverId() == hosDriverId && curEvent.getTimestamp() > final_date &&
                            (curEvent.getEventType() == Core.EventTypeAction.DELETE_DUTY_STATUS.toValue() ||
                            curEvent.getEventType() == Core.EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()))
                    {
                        result = curEvent;
                        break;
                    }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfter: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Same lookup as the two-argument form, with the caller supplying the quoted type list.
     */
    public static Event GetAfter(int hosDriverId, String status, long final_date)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetAfterEvent(hosDriverId, status, final_date);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfter: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns the list entry right after curEvent, or null when curEvent is the last one; the
     * day-range arguments are not consulted.
     */
    public static Event GetAfterEvent(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex < events.size() - 1)
        {
            return events.get(actualEventIndex + 1);
        }
        else
        {
            return null;
        }
    }

    /**
     * Forwards every filter to the data layer's lookup that ignores event status; null when the
     * query throws.
     */
    public static Event GetAfterEventWithOutStatus(int hosDriverId, String status, String event, String logOutEvent, long final_time)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetAfterEventWithOutStatus(hosDriverId, status, event, logOutEvent, final_time);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfterEventWithOutStatus: " + ex.getMessage());
        }

        return result;
    }

    // Obtener el evento posterior sin filtrar por estado del evento
    public static Event GetAfterWithOutStatus(int hosDriverId, long final_time)
    {
        // Starts the range one second after final_time so an event exactly at final_time is
        // excluded, and asks for one row in ascending order. End 0 is the same value the
        // whole-history queries in this class pass.
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String typeList = status_dutyStatus + "," + status_allowConditions;

            List<Event> events = mySQLClass.GetEvents(hosDriverId, "", (final_time + 1), 0, null, null, typeList, null, null, null, "ASC", 1);

            if (events != null && events.size() > 0) result = events.get(0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfterWithOutStatus: " + ex.getMessage());
        }

        return result;
    }

    /**
     * No error handling: data-layer exceptions reach the caller.
     */
    public static List<Event> GetAllEventsByDriverForExportELDDataCanada(int hosDriverId, String mobileId, long initialTimestamp, long finalTimestamp) {

        MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

        return mySQLClass.GetAllEventsByDriverForExportELDDataCanada(hosDriverId, mobileId, initialTimestamp, finalTimestamp);

    }

    // Obtener todos los eventos por un rango de tiempo
    public static List<Event> GetAllEventsByTimestamps(int hosDriverId, long initialTimestamp, long finalTimestamp)
    {
        // Duty-status, engine on/off and diagnostic events of any status, oldest first.
        // adjustEventsForChangeCMV and adjustEventsForLogin call it with driver -1 and end 0.
        List<Event> result = new ArrayList<Event>();

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_engine = "'" + Core.EventType.ENGINE_ON_OFF.ordinal() + "'";
            String status_diagnostic = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";

            String statusList = status_dutyStatus + "," + status_engine  + "," + status_diagnostic;

            result = mySQLClass.GetEvents(hosDriverId, "", initialTimestamp, finalTimestamp, null, null, statusList, null, null, null, "ASC", 0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAllEventsByTimestamps: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Latest duty-status or allowed-condition event of the driver before final_time, with an empty
     * second filter; null when none exists or the query throws.
     */
    public static Event GetBefore(int hosDriverId, long final_time)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String statusList = status_dutyStatus + "," + status_allowConditions;

            result = mySQLClass.GetBeforeEvent(hosDriverId, "", statusList, final_time);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetBefore: " + ex.getMessage());
        }

        return result;
    }

    /**
     * status and event are forwarded unchanged into the data layer's second and third slots;
     * CalculateDrivingTime passes a device id and a type list here.
     */
    public static Event GetBefore(int hosDriverId, String status, String event, long final_date)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetBeforeEvent(hosDriverId, status, event, final_date);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetBefore: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns the list entry right before curEvent, or null when curEvent is first or not in the
     * list.
     */
    public static Event GetBeforeEvent(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex == 0)
        {
            return null;
        }
        else if (actualEventIndex > 0)
        {
            return events.get(actualEventIndex - 1);
        }
        else
        {
            return null;
        }
    }

    // Obtener todos los CMV usados por un conductor en una lista de eventos, más el vehículo actual
    public static List<CMV> GetCMVs(int hosDriverId, List<Event> events, VehicleProfile vehicleProfile)
    {
        // Collects the distinct vehicles the driver used in events of types 1 to 3 that carry both
        // tractor number and VIN, skipping the current profile's vehicle, then appends the current
        // vehicle last. VINs are stored without dashes. An exception, for example a null profile
        // or a null tractor number, returns whatever was collected so far, which then lacks the
        // current vehicle.
        List<CMV> result = new ArrayList<>();

        try
        {
            for (Event curEvent : events)
                if (curEvent.getHosDriverId() == hosDriverId && curEvent.getTractorNumber().length() > 0 && curEvent.getTractorVin().length() > 0
                    && !isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), curEvent.getTractorNumber(), curEvent.getTractorVin())
                    && !ExistVehicleProfileCMV(curEvent, result) && curEvent.getEventType() > 0 && curEvent.getEventType() < 4)
                {
                    CMV curCMV = new CMV();

                    curCMV.setTractorNumber(curEvent.getTractorNumber());
                    // Dashes are removed for storage; isSameVehicleProfileCMV also ignores dashes
                    // and case, so a VIN with and without dashes counts once.
                    curCMV.setTractorVin(curEvent.getTractorVin().replace("-", ""));

                    result.add(curCMV);
                }

            CMV curCMV = new CMV();

            curCMV.setTractorNumber(vehicleProfile.getTractorNumber());
            curCMV.setTractorVin(vehicleProfile.getTractorVin().replace("-", ""));

            result.add(curCMV);
        }
        catch (Exception ex)
        {

        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public static List<Event> GetCarrierEditEvents(int hosDriverId)
    {
        List<Event> result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetCarrierEditEvents(hosDriverId);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetCarrierEditEvents: " + ex.getMessage());
        }

        return result;
    }

    // Obtener los eventos activos de certificación de registros, log in log out y diagnóstico
    public static List<Event> GetCertificationLoginLogoutDiagnosticMalfunctions(int hosDriverId, long initialTimestamp, long finalTimestamp)
    {
        // Active certification, login/logout and diagnostic events within the range, oldest first;
        // the initial empty list is returned on error.
        List<Event> result = new ArrayList<Event>();

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_certification = "'" + Core.EventType.CERTIFICATION.ordinal() + "'";
            String status_logLogOut = "'" + Core.EventType.LOG_IN_OUT.ordinal() + "'";
            String status_diagnostic = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";
            String status_activeEvents = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            String statusList = status_certification + "," + status_logLogOut  + "," + status_diagnostic;

            result = mySQLClass.GetEvents(hosDriverId, "", initialTimestamp, finalTimestamp, status_activeEvents, null, statusList, null, null, null, "ASC", 0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetIgnitionsByTimestamps: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns the start of the 24-hour period, counted from the login time, that contains the
     * event. Example: login 1000, event 217000 (2.5 days later) gives days = 2 and 1000 + 172800 =
     * 173800. The int cast truncates toward zero, so an event less than one day before login maps
     * to the login time itself.
     */
    public static long GetDayStartTime(long driverLoggedOnUnixEpochTimestamp, long eventTimestamp)
    {
        int days = (int)((double)(eventTimestamp - driverLoggedOnUnixEpochTimestamp)/(60*60)/24);

        return (long)(driverLoggedOnUnixEpochTimestamp + (days * 24 * 3600.0));
    }

    // Obtener los últimos eventos de malfuncionamiento de cada tipo de diagnostico
    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int hosDriverId)
    {
        // For each diagnostic code except the last enum constant, reads the device's latest
        // diagnostic event and reports the code when that event is logged (code 3) and belongs to
        // this driver as driver or co-driver, or is unidentified (driver 0) with diagnostic code
        // "5". IsDiagnostic applies the same test but stops at the first match.
        List<Core.DiagnosticCode> result = new ArrayList<>();

        try
        {
            int diagnosticCodesLength = Core.DiagnosticCode.values().length;

            for(int i = 0; i < diagnosticCodesLength -1; i++)
            {
                Core.DiagnosticCode curDiagnosticCode = Core.DiagnosticCode.values()[i];

                Event lastMalfunctionLogged = GetLastMalFunctionDiagnostic(mobileId, "'" + curDiagnosticCode.getCode() + "'");

                if ((lastMalfunctionLogged != null && lastMalfunctionLogged.getEventCode() == 3 && (lastMalfunctionLogged.getHosDriverId() == hosDriverId  || lastMalfunctionLogged.getHosCoDriverId() == hosDriverId)) ||
                        (lastMalfunctionLogged != null && lastMalfunctionLogged.getEventCode() == 3 && lastMalfunctionLogged.getHosDriverId() == 0 && lastMalfunctionLogged.getMalFunctionDiagnosticCode().equals("5")  ))
                    result.add(curDiagnosticCode);
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetDiagnosticLogged: " + ex.getMessage());
        }

        return result;
    }

    // Adaptar el estado del conductor al permitido por la ley
    public static String GetDutyStatus(String status)
    {
        // Maps YM to ON and PU or ON-WT to OFF; every other value is returned unchanged, e.g. "PU"
        // gives "OFF" and "SB" stays "SB". A null status throws on length() and comes back as an
        // empty string after logging.
        try
        {
            if (status.length() > 0)
            {
                switch(status)
                {
                    case "YM":
                        status = "ON";
                        break;
                    case "PU": case "ON-WT":
                        status = "OFF";
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.Get4DutyStatus: " + ex.getMessage());
            status = "";
        }

        return status;
    }

    // Obtener el último evento de encendido del dispositivo actual hasta el evento dado
    public static Event GetEarlierIgnitionOn(int hosDriverId, Event ignitionOff)
    {
        // Returns ignitionOff itself when it is already an engine event of this device with code 1
        // or 2. Otherwise it scans the driver's duty, engine and diagnostic events up to that
        // timestamp from newest to oldest and returns the first such engine event. Null when
        // ignitionOff is null or nothing matches.
        if (ignitionOff != null)
        {
            // Si el evento dado ya es un encendido de este dispositivo, devolverlo
            if (ignitionOff.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal() && ignitionOff.getMobileId().equals(MySingleton.getInstance().getMobileId()) && (ignitionOff.getEventCode() == 1 || ignitionOff.getEventCode() == 2))
            {
                return ignitionOff;
            }

            // Buscar hacia atrás el evento de encendido más reciente de este dispositivo
            List<Event> events = EventBL.GetAllEventsByTimestamps(hosDriverId, 0, ignitionOff.getTimestamp());

            if (events != null)
                for(int i  = events.size() - 1; i >= 0; i--)
                    if (events.get(i).getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal() && events.get(i).getMobileId().equals(MySingleton.getInstance().getMobileId()) && (events.get(i).getEventCode() == 1 || events.get(i).getEventCode() == 2))
                        return events.get(i);
        }

        return null;
    }

    // Encontrar actividad en un tiempo establecido
    public static Event GetEvent(int hosDriverId, long timeSeek)
    {
        // Queries the range from timeSeek to timeSeek for active duty-status or allowed-condition
        // events, newest first, limited to one row; null when none is found or the query throws.
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String type = status_dutyStatus + "," + status_allowConditions;

            String active = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            List<Event> events = mySQLClass.GetEvents(hosDriverId, "", timeSeek, timeSeek, active, null, type, null, null, null, "DESC", 1);

            if (events != null && events.size() > 0) result = events.get(0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetEvent: " + ex.getMessage());
        }

        return result;
    }


    /**
     * Forwards the five match fields to the data layer; null when nothing matches or the query
     * throws.
     */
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

    /**
     * Null when no event has this header id or the query throws.
     */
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

    /**
     * Null when no event has this event id or the query throws.
     */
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
        // Walks active duty-status and allowed-condition events of the range newest first; every
        // PS met before the first D replaces the result, so it ends as the oldest PS newer than
        // the latest D. Example, newest first: PS@300, ON@200, PS@150, D@100 gives PS@150. With no
        // PS before the first D, or an empty range, the result is null.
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

    /**
     * Returns the next sequence number from the ELD record held in the singleton and saves it back
     * through EldBL.AddEld, so each call consumes one number whether or not the event is stored.
     * Values run from 1 to 65535. With no ELD loaded, 1 is returned and nothing is saved.
     */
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

        // Example: last value 65535 resets to 0 and 1 is returned; last value 41 returns 42.
        if(eldId >= 65535)
            eldId = 0;
        eldId ++;

        if (eld != null) {
            eld.setLastSequenceId(eldId);
            EldBL.AddEld(eld);
        }
        return eldId;
    }

    /**
     * Derives the next number from the last stored sequence id for the device instead of the ELD
     * record. Same 1..65535 range, but nothing is saved, so two calls before an insert return the
     * same value.
     */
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

    /**
     * Like GetEventsByTimestamps but without the active-status filter, so inactive and edited
     * records are included.
     */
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

    /**
     * No error handling: data-layer exceptions reach the caller.
     */
    public static List<Event> GetEventsByCMVForExportELDData(CMV cmv, long beginValue, long endValue){
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByCMVForExportELDData(cmv, beginValue, endValue);
        return events;
    }

    /**
     * No error handling: data-layer exceptions reach the caller.
     */
    public static List<Event> GetEventsByDriverAndELDForExportELDData(int employeeId, String unidentifiedDriverId, long beginValue, long endValue){
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByDriverAndELDForExportELDData(employeeId, unidentifiedDriverId, beginValue, endValue);
        return events;
    }

    /**
     * Active duty-status and allowed-condition events of the driver, oldest first; an empty list
     * when the query throws.
     */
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

    /**
     * Deferral, cycle and jurisdiction types are filtered by their getCode values, the same values
     * the builders store with setEventType.
     */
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

    /**
     * Adds intermediate-log events to the duty-status and allowed-condition filter, with no status
     * filter, oldest first.
     */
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

    /**
     * Active duty-status and allowed-condition events in the range whose verified time is still 0;
     * dayMustBeCertified treats a non-empty result as a day that needs certifying.
     */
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

    /**
     * Same filter as GetEventsForCertifiying. When endValue is 0 the end becomes today's clock
     * time of the cycle start, moved one day ahead when that moment is not earlier than now.
     * Example with a 06:00 cycle start: at 05:00 the end is tomorrow 06:00.
     */
    public static List<Event> GetEventsForCertifiying2(int hosDriverId, long beginValue, long endValue, DriverAcum driverAcum ){
        List<Event> auxEvent = new ArrayList<>();
        // A null accumulator yields an empty list without querying.
        if(driverAcum == null){
            return auxEvent;
        }
        try {

            if(endValue == 0) {
                // The cycle start is in seconds while Date takes milliseconds, hence the factor
                // 1000.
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
                // Converted back to epoch seconds for the query.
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

    /**
     * Every event within the range, newest first, with driver -1 and no type or status filter.
     */
    public static List<Event> GetEventsForReport(long beginValue, long endValue){
        List<Event> events = new ArrayList<>();
        try {
            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, "", beginValue, endValue, null, null, null, null, null, null, "DESC", 0);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetEventsForReport: " + ex.getMessage());
        }
        return events;
    }

    /**
     * Packages a day for display: the active duty events of the range, the status in force before
     * the day, and the first event after it. With no earlier event a new OFF at timestamp 0 with
     * header 0 is used, so the before-day slot is never empty. The after-day slot is left unset
     * when no later event exists. On error the partly filled object is returned.
     */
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

    /**
     * No error handling: data-layer exceptions reach the caller.
     */
    public static List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV cmv, long beginValue, long endValue){
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsUnidentifiedByCMVForExportELDData(cmv, beginValue, endValue);
        return events;
    }

    /**
     * Scans every active duty-status and allowed-condition event of the driver, newest first,
     * using start and end 0 as GetLastDutyStatusChange does, and keeps those with a non-empty
     * remark.
     */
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

    /**
     * Active engine on/off events in the range, oldest first; getEarlierIgnitionByCMV scans this
     * list backwards.
     */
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

    /**
     * Active intermediate-log events, oldest first; the new-event builders take the last one to
     * carry odometer and engine hours forward after a D status.
     */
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

    /**
     * Returns the driver's last duty-status or allowed-condition event, or an OFF event at
     * timestamp 0 when none exists, and stores it in the singleton as the driver's or co-driver's
     * last status depending on bDriverDuty. Returns null only when an exception occurs, for
     * example with a null driver, and then the singleton is left unchanged.
     */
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
        // Null when the vehicle has no such event or the query throws; moveToDriving and
        // moveToOnDuty call it with the profile's tractor number and VIN when nobody is logged in.
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastUnidentifiedByCMV(ELDNumber ,  CMV);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastActiveDutyStatusChangeUnidentified: " + ex.getMessage());
        }
        return event;
    }

    /**
     * Newest event of the two types through the data layer's descending lookup. When none exists
     * an OFF event with client data 1 = 0, header 0 and timestamp 0 is returned, so callers can
     * read a status without a null check; it is still null if the query throws.
     */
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

    /**
     * Passes the lookup to the data layer; null when it throws.
     */
    public static Event GetLastActiveDutyStatusWithDriver(int hosDriverId){
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastActiveDutyStatusWithDriver(hosDriverId);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastActiveDutyStatusWithDriver: " + ex.getMessage());
        }
        return event;
    }

    /**
     * Newest duty-status or allowed-condition event with no status filter, so an inactive edited
     * record can be returned; null when none exists.
     */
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

    /**
     * No error handling: data-layer exceptions reach the caller.
     */
    public static Event GetLastIgnOnEvent(String ELDNumber, String CMV, long beginValue, long endValue, String unidentifiedDriverId){
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(ELDNumber, CMV, beginValue, endValue, unidentifiedDriverId);
    }

    /**
     * Null when the vehicle has no ignition event or the query throws.
     */
    public static Event GetLastIgnition(String ELDNumber, String CMV){
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnition(ELDNumber, CMV);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastIgnition: " + ex.getMessage());
        }
        return event;
    }

    /**
     * Newest diagnostic-type event for the device (driver -1) whose diagnostic code is in
     * filterCode, a quoted list like the ones the Is*Malfunction methods build. Malfunctions and
     * diagnostics share this event type and are told apart by filterCode and the event code: 1
     * logged malfunction, 2 cleared malfunction, 3 logged diagnostic, 4 cleared diagnostic, as the
     * writers in this class use them.
     */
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

    /**
     * Same lookup restricted to one driver id.
     */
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
        // 0 when none is found or the query throws; dayMustBeCertified treats 0 as a day with no
        // certification yet.
        int lastN = 0;
        try {
            lastN = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastNCertification(DriverId, beginValue, endValue);
        } catch (Exception ex){
            Utils.CreateLogFile("EventBL.GetLastNCertification: " + ex.getMessage());
        }
        return lastN;
    }

    /**
     * All diagnostic-type events of the device within the range, oldest first; null when the query
     * throws.
     */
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

    /**
     * Reports each malfunction code whose latest event has code 1; codes whose last event is a
     * clear, or that were never recorded, are left out.
     */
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

    /**
     * Returns the status as shown to the user. ON with client data 2 becomes PS. ON with client
     * data 1 becomes ON-WT only when the event's driver is on an oilfield, asphalt or Canadian
     * oilfield ruleset, and stays ON otherwise. Anything else is returned as stored; a null event
     * or status gives an empty string. buildNewEvent performs the reverse mapping, storing PS as
     * ON/2 and ON-WT as ON/1. Each ON/1 call reads the driver table.
     */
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

    /**
     * Sums, in hours, every SB span that starts inside the current shift (from the shift start up
     * to event's time) and lasts at least 4 hours for a team event or 2 hours otherwise. A span
     * ends at the next list entry, or at event's time for the last entry. Example for a solo
     * driver: SB 08:00 to 11:00 adds 3.0, SB 08:00 to 09:30 adds nothing. The list must be in time
     * order; an exception returns the sum reached so far.
     */
    public static double GetOffTimeFromStartShift(Driver driver, DriverAcum lastDriverAcum, Event event, List<Event> list) {

        double offTime = 0;
        try {

            for (int index = 0; index < list.size(); index++) {

                Event currentEvent = list.get(index);

                // DayEventManagerCanada.IsTeamDriver decides the minimum qualifying span per
                // event.
                double minTeamBreak = DayEventManagerCanada.IsTeamDriver(currentEvent) ? 4 : 2;

                //Calculate total of eligible sleeper berth time within the current shift
                if (currentEvent.getTimestamp() >= lastDriverAcum.getShiftStartTimestamp() && currentEvent.getTimestamp() < event.getTimestamp()) {

                    Event nextEvent = null;

                    if (index < list.size() - 1) {
                        nextEvent = list.get(index + 1);
                    }

                    if ("SB".equals(EventBL.GetNewDutyStatus(currentEvent))) {

                        // Seconds divided by 3600 gives hours, e.g. 10800 s gives 3.0.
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

    /**
     * Oldest duty-status or allowed-condition event of the driver (ascending lookup), or an OFF
     * event at timestamp 0 when none exists; the unidentified-event queries start one second after
     * it.
     */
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

    /**
     * First active duty-status or allowed-condition event stamped exactly at this timestamp; null
     * when none exists, and a null query result throws and is logged.
     */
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

    /**
     * Returns a new Event carrying only the type and code for a status string, using the same
     * table as SetTypeCodeToEvent, e.g. D gives type 1 code 3 and PU gives type 3 code 1. Unknown,
     * null or empty strings give an event with neither value set; null is returned only if an
     * exception occurs.
     */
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

    /**
     * Unidentified (driver 0) duty-status and intermediate-log events from one second after the
     * driver's oldest duty event up to now, oldest first. With no driver history the OFF event at
     * timestamp 0 makes the range start at 1.
     */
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

    /**
     * Active unidentified duty-status events of one device within the range, newest first, with
     * the same extra "'3','4'" filter the diagnostic queries pass.
     */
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

    /**
     * Same query as GetUnidentifiedEvents, returning an empty list on error.
     */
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

    /**
     * Returns false when no data-recording malfunction was ever logged, when the latest one is a
     * clear, or on error.
     */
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

    /**
     * True only when the device's latest data-transfer malfunction event has code 1; false when
     * none exists, when it was cleared, or on error.
     */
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

    /**
     * Checks diagnostic codes in enum order, skipping the last constant, and returns true at the
     * first whose latest event is logged and belongs to this driver as driver or co-driver, or is
     * unidentified with diagnostic code "5". GetDiagnosticsLogged applies the same test and lists
     * every match.
     */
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

    /**
     * Measures how long the engine-sync diagnostic was open during the last day and reports a
     * malfunction at 0.5 hours or more. Active diagnostic events of this code in the window are
     * read oldest first: a leading clear (4) means it was open from the window start, and each
     * open (3) counts until the next clear after it or until now. With no events in the window the
     * last earlier event decides, and an open one counts as the full 24 hours. Example: opened two
     * hours ago and cleared 90 minutes ago gives 1800 s, 0.5 hours, true.
     */
    public static boolean IsEngineSynchronizationMalfunction(String p_Username) {

        double totalDrivingTime = 0;


        try {

            // Window runs from the same clock time yesterday to now, in epoch seconds; across a
            // daylight-saving change it spans 23 or 25 hours.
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

                        // Defaults to now, so an open event with no later clear counts to the end
                        // of the window.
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

                // Seconds to hours, so the 0.5 threshold below means 30 minutes.
                totalDrivingTime = totalDrivingTime / (double) 3600;


            } else {

                List<Event> engineSynchronizationPreviousToFrom = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, p_Username, 0, fromTimestamp, eventStatusCode, null, eventTypes,
                        "'3','4'",
                        diagnosticCode, null, "DESC", 1);

                // The 24 is already in hours and bypasses the division above.
                if (engineSynchronizationPreviousToFrom.size() > 0 && engineSynchronizationPreviousToFrom.get(0).getEventCode() == 3) {

                    totalDrivingTime = 24;

                }

            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsEngineSynchronizationMalfunction: " + p_Ex.getMessage());
        }

        return totalDrivingTime >= 0.5;
    }

    /**
     * Same window and threshold as IsEngineSynchronizationMalfunction, but each open event counts
     * only until the event right after it, whatever that event's code, or until now when it is
     * last.
     */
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

    /**
     * True when the shown status is D or PU and the origin is 1 or 4; a null event or any
     * exception gives false.
     */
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

    /**
     * Checks the malfunction kinds in a fixed order and returns true at the first hit, so later
     * checks, each of which queries the database, run only when the earlier ones are false. The
     * trailing return gives false when none is found or an exception stops the sequence.
     */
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

    /**
     * Same open-time scan as IsEngineSynchronizationMalfunction for the missing-data diagnostic,
     * but the threshold is 1 hour: 40 minutes open gives 0.67 hours and false.
     * checkPositioningMalfunction uses this result to raise or clear the positioning malfunction.
     */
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

    /**
     * True only when the device's latest positioning malfunction event has code 1; SetLocationInfo
     * and SetLocationInfoAutomatic then write "E" as the coordinates.
     */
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

    /**
     * Same open/clear scan for the power diagnostic, but each open span contributes only the
     * driving time inside it, from CalculateDrivingTime with driver -1 and this device. That value
     * is already in hours, so no division follows. A malfunction needs 0.5 driving hours: open for
     * three hours with 20 minutes of D gives 0.33 and false.
     */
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

                    // With the diagnostic open for the whole window, all driving in the last day
                    // counts.
                    totalDrivingTime = CalculateDrivingTime(-1, p_Username, fromTimestamp, toTimestamp);
                }

            }

        } catch (Exception p_Ex) {
            Utils.CreateLogFile("EventBL.IsPowerMalfunction: " + p_Ex.getMessage());
        }

        return totalDrivingTime >= 0.5;
    }
    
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
        // Pairs each open (3) with the next clear (4) within the last day. A pair adds its
        // duration only when no active duty-status or allowed-condition event falls between the
        // two (queried with driver -1) and the odometer advanced at least 5 between them. Returns
        // true as soon as the total reaches 0.5 hours. An open with no later clear in the window
        // adds nothing, and a second open before a clear replaces the first.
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
                    // Any recorded duty change inside the pair makes the pair count for nothing.
                    List<Event> betweenEvents = GetEventsByTimestamps(-1, engineOn.getTimestamp(), event.getTimestamp());
                    
                    // Example: open at 1000, clear at 2800, 12 miles apart and no events between
                    // gives 1800 / 3600 = 0.5 hours, so true is returned.
                    double drivingTime = ((double)(event.getTimestamp() - engineOn.getTimestamp()) / 3600);                           //seconds to hours
                    double vehicleMiles = event.getVehicleMiles() - engineOn.getVehicleMiles();
                    if (betweenEvents.size() == 0 && vehicleMiles >= 5.0) {
                        totalDrivingTime = totalDrivingTime + drivingTime;
                    }
                    
                    // Cleared so the next pair needs its own open event.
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
        // Driving-time scan like IsPowerMalfunction, but each open span runs only to the event
        // right after it, whatever its code, or to now when it is last.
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
        // True only when the latest timing malfunction event has code 1; with no event the default
        // 2 gives false.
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
        // Marks the rejected event, and the preceding one when given, as
        // inactive-changed-rejected, saving and queuing each as an edited event; errors are logged
        // only.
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
        // Reverts the driver's ruleset to temp's old one, saves and queues the driver, then writes
        // it back into the singleton: as active driver when active is true, as co-driver when its
        // id matches the current co-driver, and as active driver otherwise.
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
        // Disables ev and repairs its follower so the status chain stays continuous; the previous
        // status defaults to OFF. When the preceding status is D or PU and the follower repeats it
        // with an automatic origin (1 or 4), nothing changes and false is returned. Otherwise a
        // follower with the same status as the predecessor is disabled too, merging the two spans,
        // or else it is re-chained to the predecessor; then ev is disabled and true is returned.
        // Example: OFF, ev ON, follower OFF disables both ev and the follower, leaving one OFF
        // span.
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
                // Example: predecessor D, follower D entered manually gives true; follower D
                // recorded automatically gives false and ev is kept.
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
            // Runs only when ev will also be removed, so a refused removal leaves the follower
            // untouched.
            if (evAfter != null && flag == true) {
                if (GetNewDutyStatus(evAfter).equals(previousStatus)) {
                    disableEvent(evAfter);
                } else {
                    if (evBefore != null) {
                        evAfter.setOldDriverStatus(evBefore.getNewDriverStatus());
                        evAfter.setClientData0(evBefore.getClientData1());
                    } else {
                        // With no predecessor the follower starts from OFF with client data 0.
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
        // Reached when the removal is refused or an IndexOutOfBoundsException is caught; other
        // exceptions propagate.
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
        // Same decision rule as RemoveEvent, but ev is marked inactive here and the changed events
        // are appended to transferList for the caller to send. A merged follower still goes
        // through disableEvent, which queues it directly instead of adding it to the list.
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

        // With a usable geocoded description, copies city, state, coordinates and that description
        // from the GPS reading. Otherwise city and state are blanked, both coordinates become "E"
        // when the positioning malfunction is active or "M" otherwise, and the caller's location
        // text is used. Either way additional data is replaced by an empty EventAdditionalData, so
        // anything set earlier is lost; the builders set it again afterwards. srcEvent must be an
        // Event because of the casts.
        if (gpsLoc.getGeoLocationDescription().length() > 0 && !"Unknown".equals(gpsLoc.getGeoLocationDescription())) {
            srcEvent.setCity(gpsLoc.getCity());
            srcEvent.setState(gpsLoc.getState());
            srcEvent.setLatitude(String.valueOf(gpsLoc.getLatitude()));
            srcEvent.setLongitude(String.valueOf(gpsLoc.getLongitude()));
            ((Event) srcEvent).setDriverLocationDesc(gpsLoc.getGeoLocationDescription());
        } else {
            String city = "";

            // "E" takes priority over "M"; the else-if always holds in this branch, since the
            // description is empty or "Unknown" here.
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
        // Same as SetLocationInfo for automatic records, except that the no-position marker is "X"
        // instead of "M" and the location description is cleared rather than taken from the
        // caller.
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
        // Fills type and code from the stored status: ON, D, SB and OFF are type 1 with codes 4,
        // 3, 2 and 1; YM and PU are type 3 with codes 2 and 1; MOV is type 2 code 1. Other strings
        // leave type and code unchanged, which is why buildNewEvent rewrites PS and ON-WT to ON
        // before calling this.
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
        // Copies tractor, trailer, plate and asset fields from the singleton's vehicle profile. A
        // third trailer is appended to the second trailer's number and plate with "&", e.g. "T2"
        // and "T3" give "T2&T3". Visual miles and the mileage offset are copied only when
        // singleCMV is true. With no profile loaded srcEvent is left untouched.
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
        // Copies only identity fields from another header; visual miles, mileage offset and
        // odometer stay as they were.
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
        // Parses oldEvent's additional data, starting from a new object when it parses to null as
        // with empty input, and points its annotation at body's timestamp and sequence id while
        // keeping the other stored fields. oldEvent changes in memory only, so the caller must
        // save it. Malformed JSON throws, is logged, and leaves oldEvent unchanged.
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
        // Errors are only logged, so callers such as disableEvent still queue the transfer when
        // the update fails.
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
        // Applies only to a change between two Canadian rulesets when a last event is known. Off
        // time since lastEvent, counted when its status is OFF, SB or PU, is added to its
        // accumulated off hours; once the old ruleset's cycle-reset hours are reached an automatic
        // cycle event is recorded and true is returned. Cycle 2 is used when the old ruleset id is
        // 6, cycle 1 otherwise. Example: offAcum 30 h, last status OFF for 8 h, reset 36 h gives
        // 38 and a cycle event. Returns false otherwise, including when the event cannot be built.
        try {
            
            if (lastEvent != null) {
                if (Utils.isCanada(temp.getOldRuleSet()) && Utils.isCanada(temp.getNewRuleSet())) {
                    long current = (System.currentTimeMillis() / 1000);
                    int cycleReset;
                    cycleReset = EventManagerUtil.getCycleResetHours(temp.getOldRuleSet(), null);
                    double newOff = 0;
                    if (newStatusIsOffTime(lastEvent)) {
                        // Seconds since the last event, converted to hours.
                        newOff = (double) (current - lastEvent.getTimestamp()) / 3600;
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
                            // Queued before AddEvent, so the transfer copy lacks the header id
                            // AddEvent assigns.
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
        // Moves a driver whose last status is D to ON automatically when either the ECM or the GPS
        // movement snapshot returns an event saying the vehicle should go on duty.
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
        // Returns the data layer's answer, or false when it throws.
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).getExistDriversInCurrentCMV(driverId, codriverId, notLike, driverType);
        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.VerifyDriversInCurrentCMV: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Merges one incoming event: its additional data is tagged with eldIndicator as the transfer
     * reference, then the matching local record is updated in place, reusing its header id for
     * both header and event, or the event is inserted as new under this device's id. Errors go to
     * Crashlytics.
     */
    public  static void adjustEventsEditForServer (Event event, Driver driver, int eldIndicator) {
        try {

            Event eventAux = GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(), event.getMobileId(), event.getEventSequenceId());

            // Tagged before the update or insert so the stored record carries the reference.
            setAdditionalDataForHOSTransfer(event, eldIndicator);

            if (eventAux != null) { //Exist event
                event.setHosHeaderId(eventAux.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                UpdateEvent(event);

            } else { //New event
                // Only new records are re-assigned to this device; matched records keep their
                // device id.
                event.setMobileId(MySingleton.getInstance().getMobileId());
                AddEvent(event);
            }

        } catch (Exception e) {
            FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            mFirebaseCrashlytics.log(e.getMessage());
        }
    }

    /**
     * Loads local duty, engine and diagnostic events from the first incoming event's time onward
     * (driver -1, end 0). Each incoming event then updates a local twin that matches type,
     * timestamp, driver, device and sequence id, or is inserted. Each matched local event is
     * removed from the candidate list so it cannot match twice. Because the query starts at the
     * first incoming event, incoming events earlier than it can only be inserted.
     */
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

    /**
     * Same merge for login, with two additions. Every type-1 event updates the driver's
     * adverse-condition flag in memory, so the last one processed decides the value. Events of
     * type 6 or above, or of another driver, go through the match-or-insert merge, while the
     * driver's own events of lower types are inserted without a match check.
     */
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

    /**
     * Builds, but does not store, an active allowed-condition event for the current device,
     * vehicle, GPS position and odometer. driverStatuscode becomes the new status, symbolValue
     * goes into client data 1, and the old status is left empty. The driver may be null for an
     * unidentified record: ruleset and jurisdiction become 0 and the client id comes from the app
     * client. Returns null on any exception.
     */
    public static Event buildAllowConditionEvent(int eventCode, int eventOrigin, String driverStatuscode, String remark, long timestamp,
                                                 Driver driver, Driver coDriver, String source, int symbolValue, Event oldEvent) {

        try {

            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // A null driver looks up accumulators for id 0.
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
            // Must run before GetAdditionalData below, because SetLocationInfo replaces additional
            // data with an empty object.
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

            // May store a missing-data diagnostic before this event, taking a sequence number
            // first.
            CheckDiagnosticForEvent(event, driver, coDriver);
            // Indicators reflect the state after CheckDiagnosticForEvent may have just logged a
            // diagnostic.
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));

            if(driverAcum != null) {
                // oldEvent supplies the odometer baseline for the allowed-condition delta.
                event.setAdditionalData(GetAdditionalData(driver, driverAcum, event, oldEvent));
            }

            return event;

        } catch (Exception ex) {
            Utils.CreateLogFile("EventBL.buildAllowConditionEvent: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Builds, but does not store, an active cycle-change event (status CYC) for the active driver,
     * with eventCode as the cycle number and ruleSetId as given. Jurisdiction and exemption are
     * set only when a driver is logged in. Returns null on error.
     */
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

    /**
     * Builds, but does not store, an active deferral event (status DEF) carrying
     * offDutyTimeDeferred, with an empty location text and the active driver's ruleset and
     * jurisdiction, or 0 without a driver. Returns null on error.
     */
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

    /**
     * Builds, but does not store, an automatic intermediate-log event (status MOV, code 1) at the
     * current position. Without a driver the jurisdiction is the last detected one, or 1 when none
     * is known. Driven miles are the odometer gain since the last duty status when the current
     * odometer is positive. Returns null on error.
     */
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
            // Example: current odometer 1520 and last duty status at 1400 give 120 driven miles;
            // an odometer of 0 gives 0.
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

    /**
     * Builds, but does not store, an active jurisdiction-change event (status ZON) whose event
     * code and jurisdiction code are both eventCode. Returns null on error.
     */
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

    /**
     * Creates an edited or inserted duty-status event at newTimestamp; the result is not stored.
     * When editedEvent is null the predecessor is read from storage for the active driver;
     * otherwise event serves as predecessor. Location, ids, additional data, indicators and
     * accumulators come from editedEvent unless keepLocation or keepValues request fresh values;
     * for a new event they come from the active driver, its accumulators and the predecessor. The
     * active driver must be set, since several branches read it without a null check.
     */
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
        // Example: "PS" is stored as ON with client data 1 = 2, which GetNewDutyStatus turns back
        // into PS.
        if (newDriverStatus.equals("PS")) {
            neweditedEvent.setNewDriverStatus("ON");
            neweditedEvent.setClientData1(2);
        } else if (newDriverStatus.equals("ON-WT")) {
            neweditedEvent.setNewDriverStatus("ON");
            neweditedEvent.setClientData1(1);
        }
        // Runs after the PS and ON-WT rewrite, so both map to ON's type 1 and code 4.
        SetTypeCodeToEvent(neweditedEvent);


        if (before != null) {
            // Chains old status and client data 0 to the predecessor; without one the old status
            // is OFF and client data 0 keeps its default.
            neweditedEvent.setOldDriverStatus(before.getNewDriverStatus());
            neweditedEvent.setClientData0(before.getClientData1());
        } else {
            neweditedEvent.setOldDriverStatus("OFF");
        }

        String latitude, longitude;
        // Location is inherited only when editedEvent has a city and keepLocation is false;
        // otherwise both coordinates carry the manual marker "M".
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
        // A sequence number is consumed even if the caller discards the built event.
        neweditedEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        neweditedEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());

        int eventOrigin;
        // A D or PU edit of an automatic or assumed-unidentified record stays automatic, an edit
        // of an edit-requested record keeps that origin, and everything else counts as entered by
        // the driver.
        if (editedEvent != null &&
                ((newDriverStatus.equals("D") || newDriverStatus.equals("PU")) &&
                        (editedEvent.getEventOrigin() == Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal() || editedEvent.getEventOrigin() == Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()))) {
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

        // A new insert copies vehicle identity from its predecessor; an edit takes the current
        // profile without its mileage fields.
        if (before != null && editedEvent == null) {
            SetVehicleProfileInfo(neweditedEvent, before);
        } else {
            SetVehicleProfileInfo(neweditedEvent, false);
        }

        // Odometer and engine hours start at 0 and are then taken from editedEvent (unless
        // keepValues) or from the predecessor.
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
            // After a D predecessor the latest intermediate log before the new time supplies a
            // more recent odometer than the D event itself.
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

        // Driven miles are set only after a D predecessor with both odometers positive, e.g. 1250
        // - 1200 = 50.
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
        // Accumulator and duration fields are copied only for an edit without keepValues;
        // otherwise they keep their defaults.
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

    /**
     * Completes an event the caller prepared with its timestamp and status. It chains to before
     * and inherits before's location and vehicle identity, or uses OFF, the "M" marker and the
     * current profile when there is none. It assigns device, sequence number and active status,
     * keeps an automatic origin only for D or PU events already marked 1 or 4, fills driver fields
     * from the active driver, and carries odometer, engine hours and indicators from before. The
     * caller's remark is kept when present.
     */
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
        // Every status other than D and PU becomes driver-entered, whatever origin the caller set.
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
        // After a D predecessor the odometer is refreshed from the latest intermediate log before
        // this event, as in buildNewEvent.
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

        // Driven miles are set only after a D predecessor with both odometers positive.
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

    /**
     * Records an automatic ON status following currentEvent, guarded by the singleton's on-duty
     * flag, which is cleared on entry so a nested call does nothing. Needs a vehicle profile and a
     * currentEvent. With a driver, the event goes to
     * EventManagerUtil.UpdateValuesForDutyStatusChange instead of AddEvent, and the status
     * schedule, dashboard transfer and main view are updated. Without a driver the event is stored
     * and queued directly. Pending intermediate-log schedules are deleted and the movement process
     * is reset afterwards.
     */
    public static void buildOnDutyAutomatic(Driver activeDriver, Driver coDriver, Event currentEvent, int eventOrigin,
                                            EventInformation infoEvent) {
        try {
            if (MySingleton.getInstance().isFlagCreateOnDutyAutomatic()) {
                MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
                String mobileId = MySingleton.getInstance().getMobileId();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                VehicleProfile vProfile = MySingleton.getInstance().getVehicleProfile();
                int hosClientId = 0;
                // Default jurisdiction 1 is kept when no driver is logged in and no last
                // jurisdiction is known.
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
                    // The event is back-dated to when the vehicle stopped: the first stopped
                    // sample when ECM data is valid, otherwise the last idle location time; both
                    // values are in milliseconds.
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
                    // The back-dated time is used only between currentEvent and now. Example:
                    // current event at 1000, stop at 1300, now 1500 gives 1300; a stop at 900
                    // gives now.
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
                    // Driven miles are set only when both odometers are positive and the reading
                    // increased.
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

                        // For a logged-in driver this call handles the event rather than AddEvent;
                        // the accumulators it returns feed the dashboard transfer below.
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

                    // Clears the movement snapshot and the locked driver once the status is
                    // recorded.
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
        // Outside the try/catch, so the guard is released even when building fails.
        MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
    }

    /**
     * Records an automatic D status, guarded by the driving flag and skipped when the driver's
     * last status is already D. For a logged-in driver it updates accumulators, the status
     * schedule, the dashboard, the cycle start when needed, the vehicle's driver list and the DVIR
     * notification. Without a driver the event is stored and queued and two schedules are toggled.
     * The flag is restored at the end even on error.
     */
    public static void buildToDrivingAutomatic(Driver driver, Driver codriver, Event firstEvent, int origin, EventInformation eventInformation) {
        try {
            Event lastEvent = GetLastActiveDutyStatus(driver, true);
            // The flag is cleared before any work, so a nested call during building returns
            // without recording a second D.
            if (MySingleton.getInstance().isFlagCreateDrivingAutomatic() && !"D".equals(GetNewDutyStatus(lastEvent))) {
                MySingleton.getInstance().setFlagCreateDrivingAutomatic(false);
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
                    // Without a first event the previous status is OFF and client data 0 is 0.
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
                        // Handles the driver's event in place of AddEvent; its returned
                        // accumulators feed the dashboard below.
                        driverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(modelDrivingEvent, firstEvent, driver, new ArrayList<>(), (eventInformation != null ? eventInformation.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal()), eventInformation);
                        ScheduleBL.UpdateChangeStatusSchedule(modelDrivingEvent, driver, EventManagerUtil.isAdverseConditionEnable(driver.getRuleSet(), modelDrivingEvent.getAdverseConditions()));
                        String dutyStatus = GetNewDutyStatus(modelDrivingEvent);
                        Dashboard dashboard = new Dashboard(driver.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), dutyStatus, modelDrivingEvent.getTimestamp(), modelDrivingEvent.getLocation());
                        // Next break is due 8 hours after the last break, e.g. last break at 36000
                        // gives 36000 + 28800 = 64800.
                        dashboard.setNext30Break(driverAcum.getLastBreakTimestamp() + (8 * 3600L));
                        // The cycle start is set from the 24-hour rule when there is no previous
                        // event, the previous one has no header, or its reset type is 2.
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
                        // Unidentified driving toggles its schedule: existing ones are deleted,
                        // otherwise one is added for now; the intermediate-log schedule below is
                        // toggled the same way with a one-hour delay.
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
        MySingleton.getInstance().setFlagCreateDrivingAutomatic(true);
    }

    /**
     * Opens the data-transfer diagnostic (code 3) when isAdd is true and none is open, or clears
     * it (code 4) when isAdd is false and one is open, stamped at timestamp. The malfunction check
     * runs afterwards in both cases. Every error is swallowed.
     */
    public static void checkDataTransferDiagnostic(long timestamp, boolean isAdd) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event diag = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (isAdd) {
                    // An open diagnostic is not duplicated: only none or a cleared one (4) allows
                    // a new one.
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
                // Runs on every call with a profile, even when nothing was written, so the
                // malfunction can be raised or cleared from the current diagnostic state.
                checkDataTransferMalfunction(timestamp);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Raises the data-transfer malfunction (code 1) when the diagnostic has been open for at least
     * 3 days (3 × 86400 = 259200 s) and no malfunction is logged. Clears it (code 2) when the
     * diagnostic was cleared less than 3 days before timestamp and a malfunction is logged.
     * Example: diagnostic opened at 0 and timestamp 260000 gives a new malfunction.
     */
    public static void checkDataTransferMalfunction(long timestamp) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event diag = GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (diag != null && diag.getEventCode() == 3 && (timestamp - diag.getTimestamp() >= 3 * 86400)) {
                    Event malfunction = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                    // None, or code 2, means no malfunction is currently logged.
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
                    // Only a logged malfunction (1) is cleared, so repeated calls write a single
                    // clear.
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

    /**
     * Clears an open missing-data diagnostic by writing code 4 stamped now, when the last one has
     * code 3 and is not later than now. This creator does not call CheckDiagnosticForEvent, so
     * clearing cannot open a new diagnostic. Errors are swallowed.
     */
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

    /**
     * Sets or clears the positioning malfunction from the missing-data state. It logs the
     * malfunction (code 1) when the missing-data diagnostic passes its one-hour threshold and none
     * is logged, and clears it (code 2) when the threshold is not met and one is logged; otherwise
     * it returns without writing. A last malfunction event at or after timeStamp stops the method,
     * so repeated calls for one time write once. A clear also deletes pending
     * positioning-malfunction schedules.
     */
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

    /**
     * Compares ECM time with phone time in seconds. A gap over 600 s logs the timing malfunction
     * when there is no previous timing event or the last one is a clear (2) no later than
     * phonetime. A gap of 600 s or less clears it when the last event is logged (1) and no later
     * than phonetime. Otherwise nothing is written, and an empty device id never writes. Example:
     * ECM 10000 and phone 10700 give 700, above 600.
     */
    public static void checkTimingMalfunction(long phonetime, long ecmtime){
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event event = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.TIMING.getCode() + "'");
                long difference = ecmtime - phonetime;
                long absDifference = Math.abs(difference);
                int newEventCode;
                if (absDifference > 10 * 60 && mobileId.length() > 0) {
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
                // Stamped with phone time, not ECM time.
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


    /**
     * Stores and queues event as new, then re-chains updateEvent to it (old status and client data
     * 0) and queues that as an edited event.
     */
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

    /**
     * Builds the deferral event from the five values and, when it builds, queues it before storing
     * it, so the queued copy lacks the header id.
     */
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

    /**
     * Newest active deferral-type event within the range; null when none exists or the query
     * throws.
     */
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

    /**
     * Queues an IFTA fuel record for the event with the given fuel amount. Coordinates and state
     * come from the event; when the coordinates fail to parse, as with the "M", "E" or "X" markers
     * or null, the current GPS reading is used instead. Nothing is queued when either coordinate
     * ends up 0.0.
     */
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

    /**
     * A day needs certifying when it has no certification event (last N is 0) or still has
     * unverified active duty events. Example: certified once, but a later edit left verified time
     * 0, gives true.
     */
    public static boolean dayMustBeCertified(Integer hosDriverId, long startDate, long endDate) {
        if (GetLastNCertification(hosDriverId, startDate, endDate) == 0) return true;
        return GetEventsForCertifiying(hosDriverId, startDate, endDate).size() > 0;
    }

    /**
     * Marks the event inactive-changed with the current time as edit time, saves it, and queues it
     * under ADD_EVENT.
     */
    public static void disableEvent(Event event){
        event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
        event.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
        UpdateEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    /**
     * First list entry with equal type, timestamp, driver, device and sequence id; each entry's
     * device id must be non-null.
     */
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

    /**
     * Finds the active duty status (or allowed conditions) event that starts the driver's current shift.
     */
    public static Event findEventOfShitReset(DriverAcum driverAcum, List<Event> eventList) {
        // Matches the shift start exactly, so an event one second away from it is not found; null
        // when none matches.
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
        // Walks day by day in the driver's time zone from the cycle start given by
        // GetDaysCycleTimestamp up to now, adding each day start (in seconds) for which
        // dayMustBeCertified is true. Steps are calendar days, so a daylight-saving day spans 23
        // or 25 hours. Example: a cycle start three days ago at 00:00 checks four days, today
        // included.
        List<Long> dates = new ArrayList<>();
        Long cycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
        Date startDate = new Date(cycleStartTimestamp.longValue() * 1000L);
        Date dayStart = new Date(cycleStartTimestamp.longValue() * 1000L);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        calendar.setTime(startDate);
        Date now = Calendar.getInstance().getTime();
        Date dayEnd;
        // Each day starts where the previous one ended, so the days are contiguous.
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
        // Scans all active engine events up to untilTimestamp from newest to oldest (driver -1):
        // returns the newest power-up (code 1) of the vehicle, or, when there is none, the newest
        // shutdown (code 3) seen.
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
        // Returns eventData when it is last in the list or the next entry lies after
        // dayEndTimestamp; null when the next entry is still inside the day or eventData is not in
        // the list. Example: day end 86399 with the next entry at 86399 gives null.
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

    /**
     * Returns ignitionOnEvent when it is no later than the vehicle's first event in eventList with
     * a type below CERTIFICATION, or when the list holds no such event for the vehicle; null
     * otherwise. Only that first matching entry is compared.
     */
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

    /**
     * Walks the vehicle's entries in list order, skipping other vehicles, and returns the first
     * power-up (engine event, code 1) met before any unidentified duty-status event; reaching an
     * unidentified duty status first gives null.
     */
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

    /**
     * Chains the two helpers: the power-up must come before the first unidentified duty status and
     * also before the driver's first event on that vehicle.
     */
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

    /**
     * First entry strictly after timestamp in list order; the list must be ascending for this to
     * be the next event in time.
     */
    public static Event getNextEventFromList(List<Event> eventList, long timestamp) {
        for (Event eventData : eventList) {
            if (eventData.getTimestamp() > timestamp) {
                return eventData;
            }
        }
        return null;
    }

    /**
     * Works on the active duty-status and allowed-condition events of the range.
     */
    public static Event getNextToFirstPreviousDriving(int hosDriverId, long startTimestamp, long endTimestamp) {
        return getNextToFirstPreviousDriving(GetEventsByTimestamps(hosDriverId, startTimestamp, endTimestamp));
    }

    /**
     * Returns the event that follows the latest driving event of the list, or null.
     */
    private static Event getNextToFirstPreviousDriving(List<Event> eventList) {
        // Scans newest to oldest for a type-1 code-3 event (D in SetTypeCodeToEvent's table) that
        // is not the last entry, and returns the entry after it. A D in last position is passed
        // over and the scan continues to an earlier D. Example: [OFF, D, ON, D] gives ON.
        for (int index = eventList.size() - 1; index >= 0; index--) {
            Event eventData = eventList.get(index);
            if (eventData.getEventType() == 1 && eventData.getEventCode() == 3 && index != eventList.size() - 1) {
                return eventList.get(index + 1);
            }
        }
        return null;
    }

    /**
     * Keeps entries within the inclusive range, in list order, before the scan.
     */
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
        // Keeps the last matching power-up of the vehicle while walking the list and stops at the
        // first one later than timestamp, so the list must be oldest first for the result to be
        // the latest one at or before it.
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
        // False for a null driver or event; compares the shown status from GetNewDutyStatus.
        return driver != null && eventData != null && "PU".equals(GetNewDutyStatus(eventData));
    }

    public static boolean isDriverInYM(Event eventData, Driver driver) {
        // False for a null driver or event; compares the shown status from GetNewDutyStatus.
        return driver != null && eventData != null && "YM".equals(GetNewDutyStatus(eventData));
    }

    public static boolean isFirstDrivingAfterResetShift(Event eventData, DriverAcum driverAcum, Driver driver) {
        // True when no active event between the shift start and one second before eventData shows
        // D; also true when the lookup fails, since the error is only logged.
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
        // Example: ("12", "1A-2B") matches ("12", "1a2b"). A null first tractor number or either
        // VIN throws NullPointerException.
        return tractorNumber.equals(otherTractorNumber)
                && tractorVin.replace("-", "").toLowerCase().equals(otherTractorVin.replace("-", "").toLowerCase());
    }

    /**
     * Starts an automatic D status when the vehicle is really moving. With a vehicle profile, it
     * reads the last status of the driver, or the vehicle's last unidentified one, and cancels the
     * movement process when the ECM link reports a speed below the in-motion threshold. Otherwise
     * it calls buildToDrivingAutomatic unless the status is already D. Without an ECM link the
     * speed test is skipped.
     */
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

    /**
     * Handles the vehicle stopping. It picks who was driving, swapping roles when only the
     * co-driver is in D, and ignores a last status stamped at or after timestamp. A logged-in
     * driver then gets a go-on-duty notification when exitNotificationsForDriving returns -1; with
     * nobody logged in and an unidentified D, ON is recorded automatically.
     */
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
                // A status at or after timestamp is newer than the stop being reported, so nothing
                // is done.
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

    /**
     * OFF, SB and PU count as off time; PS and ON-WT do not, since GetNewDutyStatus keeps them
     * distinct from OFF.
     */
    public static boolean newStatusIsOffTime(Event eventData) {
        return "OFF".equals(GetNewDutyStatus(eventData)) || "SB".equals(GetNewDutyStatus(eventData))
                || "PU".equals(GetNewDutyStatus(eventData));
    }

    /**
     * Same as newStatusIsOffTime with PS also counted.
     */
    public static boolean newStatusIsOff_PSTime(Event eventData) {
        return "OFF".equals(GetNewDutyStatus(eventData)) || "SB".equals(GetNewDutyStatus(eventData))
                || "PU".equals(GetNewDutyStatus(eventData)) || "PS".equals(GetNewDutyStatus(eventData));
    }

    /**
     * Records an engine power-up event and reschedules the power diagnostic check.
     */
    public static void onStartEngine() {
        // Records a power-up (IGN_ON, code 1) for the current vehicle at now, after replacing any
        // pending power-diagnostic schedules with one due 60 seconds later that carries now as its
        // fourth value. When the driver or co-driver is on a Canadian ruleset, their status is
        // verified afterwards.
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
                // Runs before the sequence number is taken, so a diagnostic it stores gets the
                // earlier number.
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
        // Records a shutdown (IGN_OFF, code 3) with the same fields as onStartEngine, without
        // touching schedules.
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
        // Broadcasts the "refreshPrincipalView" action with driver id and status extras. When a
        // widget id is stored, it resets the widget state, lights the D button (and enables it) or
        // the ON button, saves the state, redraws the widget and refreshes remaining times. The
        // singleton's widget status must be non-null.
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

    /**
     * Parses the existing additional data, starting from a new object when it is empty or null,
     * sets the transfer reference id and writes it back as JSON, keeping the other fields.
     * Malformed JSON is logged to Crashlytics and leaves the event unchanged.
     */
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
        // Each D entry counts until the next entry, and the last one until endTimestamp. Example:
        // D@0, ON@3600, D@5400 with end 7200 gives 1.0 + 0.5 = 1.5 hours. The list must be
        // ascending.
        double drivingHours = 0.0;
        for (int index = 0; index < eventList.size(); index++) {
            if ("D".equals(GetNewDutyStatus(eventList.get(index)))) {
                drivingHours += (index <= eventList.size() - 2 ? eventList.get(index + 1).getTimestamp() - eventList.get(index).getTimestamp()
                        : endTimestamp - eventList.get(index).getTimestamp()) / 3600.0;
            }
        }
        return drivingHours;
    }
}
