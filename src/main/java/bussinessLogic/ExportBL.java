/*
 * Builds the one-day logbook export for a driver, and a separate one for unidentified-driver
 * records of the current vehicle, then attaches the result to the ELDDataFile it was given. The
 * two entry points turn the selected date into a window of epoch seconds, timestampI to
 * timestampF, in the driver's time zone, load events through EventBL, and fill the report section
 * by section through the private Create helpers in a fixed order. The helpers keep no fields of
 * their own; they share data only through the report object, the window bounds and MySingleton's
 * mobile id and vehicle profile. Each Create helper catches and logs its own exceptions, so a
 * failing section stays unset while the sections after it are still built. Distances, odometers
 * and accumulated hours come from comparing the vehicle miles and timestamps of events around
 * ignition, allowed-condition and driving events.
 */
package bussinessLogic;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.EventAnnotationData;
import modelClasses.GPSLocation;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookHeaderUnidentified;
import modelClasses.export.LogbookRemark;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * Holds only static methods and keeps no state between calls, so any number of exports can run
 * through it without setup.
 */
public class ExportBL {

    /**
     * Fills the report's remarks from the day's events that were already loaded, one LogbookRemark
     * for each event with a non-empty remark. The "original" timestamp and sequence id point to
     * the annotated event when the event's JSON additional data carries an annotation, and
     * otherwise repeat the event's own values. The date and time formatters here are built but the
     * remark values are stored as raw epoch seconds and hex ids.
     */
    private static void CreateCommentRemarksAnnotations(ELDDataFile oELDDataFile, LogbookReport logbookReport, Date selectedDate, Driver oDriver,
                                                        List<Event> events, long timestampI, long timestampF) {
        try {
            List<LogbookRemark> list = new ArrayList<>();

            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());

            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            Gson gson = new Gson();

            // Only events with a remark produce an entry, so a day with no remarks still gets an
            // empty list rather than null.
            for (Event evDut : events) {
                if (evDut.getRemark() != null && evDut.getRemark().length() > 0) {
                    LogbookRemark logEvent = new LogbookRemark();
                    logEvent.setEpochTimestamp(evDut.getTimestamp());
                    logEvent.setEventSequenceId(Utils.DecToHex(evDut.getEventSequenceId()));
                    logEvent.setRemark(evDut.getRemark());
                    logEvent.setUserName(oDriver.getHosUserName());

                    // Malformed JSON makes Gson throw, which ends the loop in the catch below and
                    // leaves the report's remarks unset for the whole day.
                    EventAdditionalData additionalData = gson.fromJson(evDut.getAdditionalData(), EventAdditionalData.class);
                    // An annotation whose epoch timestamp is 0 is treated the same as having no
                    // annotation, so the remark then refers to itself.
                    if (additionalData != null && additionalData.getEventAnnotationData() != null && additionalData.getEventAnnotationData().getEpochTimestamp() != 0) {
                        EventAnnotationData eventAnnotationData = additionalData.getEventAnnotationData();
                        logEvent.setEpochTimestampOriginal(eventAnnotationData.getEpochTimestamp());
                        logEvent.setEventSequenceIdOriginal(Utils.DecToHex(eventAnnotationData.getEventSequenceId()));
                    } else {
                        logEvent.setEpochTimestampOriginal(evDut.getTimestamp());
                        logEvent.setEventSequenceIdOriginal(Utils.DecToHex(evDut.getEventSequenceId()));
                    }

                    list.add(logEvent);
                }
            }

            // The list is stored only after every event has been processed; a failure part-way
            // through stores nothing.
            logbookReport.setRemarks(list);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateCommentRemarksAnnotations: " + ex.getMessage());
        }
    }

    /**
     * Lists the driver's ignition events inside the day window. Each entry carries a description
     * from SetDescriptionAndAdditionalInfoToEvent, the location, and the total vehicle miles and
     * engine hours read at that event. Engine events whose code that method does not map keep no
     * description but are still listed.
     */
    private static void CreateEnginePowerUpShutDown(ELDDataFile oELDDataFile, LogbookReport logbookReport, Date selectedDate, Driver oDriver,
                                                    long timestampI, long timestampF) {
        List<LogbookEvent> list = new ArrayList<>();

        try {
            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());
            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            String strInfo = "HH:mm";
            SimpleDateFormat sdfInfo = new SimpleDateFormat(strInfo, Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            String strDateMinSec = "MM-dd-yy HH:mm:ss";
            SimpleDateFormat sdfDateMinSec = new SimpleDateFormat(strDateMinSec, Locale.US);
            sdfDate.setTimeZone(timeZone);

            // The query is bounded by the same window as every other section, so the power-up and
            // shut-down rows line up with the duty rows of the day.
            List<Event> events = EventBL.GetIgnitionsByTimestamps(oDriver.getHosDriverId(), timestampI, timestampF);

            for (Event evDut : events) {
                LogbookEvent logEvent = new LogbookEvent();
                logEvent.setEpochTimestamp(evDut.getTimestamp());
                SetDescriptionAndAdditionalInfoToEvent(evDut, logEvent, oDriver);
                logEvent.setGeoLocation(evDut.getDriverLocationDesc());
                logEvent.setLatitude(evDut.getLatitude());
                logEvent.setLongitude(evDut.getLongitude());
                logEvent.setDistanceLastCoordinates(evDut.getDistanceLastCoordinates());

                logEvent.setTractorNumber(evDut.getTractorNumber());
                logEvent.setTotalDistance(evDut.getVehicleMiles());
                logEvent.setTotalHours(evDut.getElapsedEngineHours());
                logEvent.setEventSequenceId(Utils.DecToHex(evDut.getEventSequenceId()));

                list.add(logEvent);
            }

            // Assumes the report's events container already exists; if getEvents() returned null,
            // the NullPointerException would be logged and this section left empty.
            logbookReport.getEvents().setEnginePowerUpShutDownEvents(list);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateEnginePowerUpShutDown: " + ex.getMessage());
        }
    }

    /**
     * Lists the deferral, cycle and jurisdiction events of the day, adding status and origin but
     * no mileage or engine-hour totals, since these rows describe rule changes rather than vehicle
     * activity.
     */
    private static void CreateEventDetailDeferralCycleJurisdiction(ELDDataFile oELDDataFile, LogbookReport logbookReport, Date selectedDate, Driver oDriver,
                                                                   long timestampI, long timestampF) {
        try {
            List<LogbookEvent> list = new ArrayList<>();

            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());

            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            // Descriptions for these events come from the DEFERRAL, CYCLE and JURISDICTION
            // branches of SetDescriptionAndAdditionalInfoToEvent; codes outside those branches
            // keep no description.
            List<Event> events = EventBL.GetEventsDeferralCycleJurisdictionByTimestamps(oDriver.getHosDriverId(), timestampI, timestampF);

            for (Event evDut : events) {
                LogbookEvent logEvent = new LogbookEvent();
                logEvent.setEpochTimestamp(evDut.getTimestamp());
                SetDescriptionAndAdditionalInfoToEvent(evDut, logEvent, oDriver);
                logEvent.setGeoLocation(evDut.getDriverLocationDesc());
                logEvent.setLatitude(evDut.getLatitude());
                logEvent.setLongitude(evDut.getLongitude());
                logEvent.setDistanceLastCoordinates(evDut.getDistanceLastCoordinates());

                logEvent.setTractorNumber(evDut.getTractorNumber());
                logEvent.setEventStatus(evDut.getEventStatus());
                logEvent.setEventOrigin(evDut.getEventOrigin());
                logEvent.setEventSequenceId(Utils.DecToHex(evDut.getEventSequenceId()));

                list.add(logEvent);
            }

            // Stored even when the list is empty, so the exported section exists for days without
            // such events.
            logbookReport.getEvents().setDeferralCycleJurisdictionEvents(list);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateEventDetailDeferralCycleJurisdiction: " + ex.getMessage());
        }
    }

    /**
     * Lists the day's duty, allowed-condition and intermediate events. For each row, distanceAccum
     * is the distance since the last ignition-on of that vehicle minus the distance covered in
     * allowed-condition segments, and hoursAccum is the engine hours since that ignition-on. The
     * ignition-on reference starts from the first event of the day and moves forward whenever a
     * later event belongs to a new ignition cycle or another vehicle.
     */
    private static void CreateEventDetailDutyStatus(ELDDataFile oELDDataFile, LogbookReport logbookReport, Date selectedDate, Driver oDriver,
                                                    long timestampI, long timestampF) {
        List<LogbookEvent> list = new ArrayList<>();

        try {
            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());

            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            // With no events, the block is skipped and an empty duty list is still stored below.
            List<Event> events = EventBL.GetEventsDutyAllowIntermediateByTimestamps(oDriver.getHosDriverId(), timestampI, timestampF);
            if (events != null && events.size() > 0) {
                double distanceInPU = 0;

                // The first event of the day is the reference point; allowed-condition distance is
                // only summed from events that come before it in time.
                Event evDut0 = events.get(0);

                // Looks up the ignition-on that precedes the first event of the day on the same
                // tractor, VIN and mobile id.
                Event evLastIgnOn = EventBL.GetLastIgnOnEvent(evDut0.getTractorNumber(), evDut0.getTractorVin(), 0, evDut0.getTimestamp(), evDut0.getMobileId());

                if (evLastIgnOn != null) {
                    // When the ignition cycle started before the day, events from that ignition up
                    // to the day start are placed in front of the day's events, so
                    // allowed-condition segments driven before midnight in the same ignition cycle
                    // are subtracted from the first row.
                    if (evLastIgnOn.getTimestamp() < timestampI) {
                        List<Event> eventsPreDTrip = EventBL.GetEventsDutyAllowIntermediateByTimestamps(oDriver.getHosDriverId(), evLastIgnOn.getTimestamp(), timestampI);

                        List<Event> eventsDDay = new ArrayList<>();

                        eventsDDay.addAll(eventsPreDTrip);
                        eventsDDay.addAll(events);

                        // Get distance on allow for day.
                        distanceInPU = GetDistanceInPU(eventsDDay, timestampI, timestampF, evLastIgnOn, evDut0);
                    } else {
                        // When the ignition is inside the day, the first element of events is
                        // evDut0 itself, so GetDistanceInPU stops at once and returns 0.
                        distanceInPU = GetDistanceInPU(events, timestampI, timestampF, evLastIgnOn, evDut0);
                    }
                }

                // Rows keep the order of the query, and the index matters: row 0 uses the distance
                // computed above, while later rows recompute it.
                for (int i = 0; i < events.size(); i++) {
                    Event evDut = events.get(i);

                    LogbookEvent logEvent = new LogbookEvent();
                    logEvent.setEpochTimestamp(evDut.getTimestamp());
                    SetDescriptionAndAdditionalInfoToEvent(evDut, logEvent, oDriver);
                    logEvent.setGeoLocation(evDut.getDriverLocationDesc());
                    logEvent.setLatitude(evDut.getLatitude());
                    logEvent.setLongitude(evDut.getLongitude());
                    logEvent.setDistanceLastCoordinates(evDut.getDistanceLastCoordinates());

                    logEvent.setTractorNumber(evDut.getTractorNumber());

                    // If no ignition-on was found for the first event, each row retries with its
                    // own vehicle and timestamp, so a day that starts without a known ignition can
                    // still pick one up later.
                    if (evLastIgnOn == null) {
                        evLastIgnOn = EventBL.GetLastIgnOnEvent(evDut.getTractorNumber(), evDut.getTractorVin(), 0, evDut.getTimestamp(), evDut.getMobileId());
                    }
                    if (evLastIgnOn != null) {
                        // For later rows, a newer ignition-on with a different header id replaces
                        // the reference; if none is found and the row is on another vehicle, the
                        // reference is dropped because the old ignition cannot apply to it.
                        if (i != 0) {
                            Event evI = EventBL.GetLastIgnOnEvent(evDut.getTractorNumber(), evDut.getTractorVin(), 0, evDut.getTimestamp(), evDut.getMobileId());
                            if (evI != null) {
                                if (evI.getHosHeaderId() != evLastIgnOn.getHosHeaderId()) {
                                    evLastIgnOn = evI;
                                }
                            } else if (EventBL.isSameVehicleProfileCMV(evLastIgnOn.getTractorNumber(), evLastIgnOn.getTractorVin(), evDut.getTractorNumber(), evDut.getTractorVin()) == false) {
                                evI = null;
                                evLastIgnOn = null;
                            }

                            // From the second row on, the allowed-condition distance is recomputed
                            // over the day's events before this row only, so segments from before
                            // the day are no longer included.
                            distanceInPU = GetDistanceInPU(events, timestampI, timestampF, evLastIgnOn, evDut);
                        }

                        // The raw distance for the row is measured from the ignition-on reference
                        // to this event, before the allowed-condition part is taken off.
                        double distance = Utils.ValidateAccumulatedVehicleMiles(evLastIgnOn, evDut);

                        // An allowed-condition end that directly follows its start takes its
                        // distance from the start event, so the miles driven inside that segment
                        // are not counted on the end row either.
                        if (evDut.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal() && evDut.getEventCode() == 0) {
                            if (i > 0) {
                                Event evNI = events.get(i - 1);

                                if (evNI.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal() && evNI.getEventCode() == 1) {
                                    distance = Utils.ValidateAccumulatedVehicleMiles(evLastIgnOn, evNI);
                                }
                            }
                        }

                        // The result is clamped at zero; for example, 25 miles with 10 in allowed
                        // conditions gives 15, while 8 miles with 10 in allowed conditions gives
                        // 0.0.
                        logEvent.setDistanceAccum(distance >= distanceInPU ? distance - distanceInPU : 0.0);

                        // Engine hours are not reduced by allowed-condition time; only distance
                        // is.
                        logEvent.setHoursAccum(Utils.ValidateAccumulatedEngineHours(evLastIgnOn, evDut));
                    }

                    logEvent.setTotalDistance(evDut.getVehicleMiles());

                    logEvent.setEventStatus(evDut.getEventStatus());
                    logEvent.setEventOrigin(evDut.getEventOrigin());
                    logEvent.setEventSequenceId(Utils.DecToHex(evDut.getEventSequenceId()));

                    list.add(logEvent);
                }
            }

            // Stored even if the event list was empty or null, so the section always exists unless
            // an exception occurs.
            logbookReport.getEvents().setDutyStatusEvents(list);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateEventDetailDutyStatus: " + ex.getMessage());
        }
    }

    /**
     * Builds the report header for the driver's day: record date and day start, UTC offset,
     * current GPS position, driver and co-driver identity, tractors and trailers, carrier and home
     * base, operating zone and cycle, shift and cycle hours, deferral, malfunction and diagnostic
     * status, the unidentified-records flag and ELD identification. The events passed in are the
     * day's events and are used for the co-driver and the CMV lists. The header is attached to the
     * report only after all of this succeeds.
     */
    public static void CreateLogbookHeaderData(ELDDataFile oELDDataFile, LogbookReport logbookReport, Date selectedDate, Driver oDriver,
                                               List<Event> events, long timestampI, long timestampF) {
        LogbookHeader logbookHeader = new LogbookHeader();

        try {
            // The mobile id scopes the malfunction, diagnostic and unidentified-event queries to
            // this device rather than to the driver.
            String myMobileId = MySingleton.getInstance().getMobileId();

            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());

            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            TimeFormatter timeFormatter = new TimeFormatter();

            String strDateMinSec = "MM-dd-yy HH:mm:ss";
            SimpleDateFormat sdfDateMinSec = new SimpleDateFormat(strDateMinSec, Locale.US);
            sdfDateMinSec.setTimeZone(timeZone);

            // The record date is printed in the driver's time zone, so selectedDate must be the
            // instant that begins the day there.
            logbookHeader.setRecordDate(sdfDate.format(selectedDate));
            // The stored day start is in epoch seconds and is scaled to milliseconds for
            // formatting.
            logbookHeader.setDayStartingTime(sdfTime.format(DriverAcumBL.GetDriverAcum(oDriver.getHosDriverId()).getDayStartTimestamp() * 1000L));

            // Uses the raw offset in whole hours, ignoring daylight saving: -18000000 ms becomes
            // -5 and is printed as 5, and a half-hour zone such as -12600000 ms truncates to -3.
            int utcCorrection = timeZone.getRawOffset() / 1000 / 3600;
            logbookHeader.setUtcTimeZoneOffset(timeFormatter.getFormattedValue(Math.abs(utcCorrection)));

            // The location is the device's current reading at export time, not a position recorded
            // during the selected day.
            GPSLocation oGPSLocation = Utils.GetGPSLocation();
            logbookHeader.setCurrentLocation(oGPSLocation.getGeoLocationDescription());
            logbookHeader.setLatitude(String.valueOf(oGPSLocation.getLatitude()));
            logbookHeader.setLongitude(String.valueOf(oGPSLocation.getLongitude()));

            logbookHeader.setFileComment(oELDDataFile.getFileComment());

            logbookHeader.setCurrentDatetime(sdfDateMinSec.format(new Date(System.currentTimeMillis())));

            logbookHeader.setDriverName(oDriver.getFirstName());
            logbookHeader.setDriverLastName(oDriver.getLastName());
            logbookHeader.setDriverUserName(oDriver.getHosUserName());
            logbookHeader.setDriverLicenceNumber(oDriver.getLicenseNumber());
            logbookHeader.setDriverLicenceJurisdiction(oDriver.getLicenseState());
            // Any exemption value other than 1 is exported as "0".
            logbookHeader.setExemptDriverStatus(oDriver.getExemption() == 1 ? "E" : "0");

            // The co-driver comes from the last event of the day that names one.
            Driver myCoDriver = ExportBL.GetCoDriverForCurrentDay(events);

            if (myCoDriver != null) {
                logbookHeader.setCoDriverName(myCoDriver.getFirstName());
                logbookHeader.setCoDriverLastName(myCoDriver.getLastName());
                logbookHeader.setCoDriverUserName(myCoDriver.getHosUserName());
            }

            VehicleProfile myVehicleProfile = MySingleton.getInstance().getVehicleProfile();

            List<LogbookCMV> ltractors = new ArrayList<>();
            List<LogbookCMV> lTrailers = new ArrayList<>();

            // GetCMVs fills both lists in place: tractors get odometer and daily distance figures,
            // trailers only numbers.
            GetCMVs(oDriver.getHosDriverId(), events, myVehicleProfile, ltractors, lTrailers, timestampI, timestampF);

            logbookHeader.setTractors(ltractors);
            logbookHeader.setTrailerNumber(lTrailers);

            String carrierName = "";
            String carrierAddress = "";

            // Without a client record, both carrier fields are exported as empty strings.
            carrierName = oELDDataFile.getHosClient() == null ? "" : oELDDataFile.getHosClient().getCarrierName();
            carrierAddress = oELDDataFile.getHosClient() == null ? "" : oELDDataFile.getHosClient().getCarrierAddress();

            logbookHeader.setCarrierName(carrierName);

            // A driver without a home base exports an empty address.
            String homeBaseAddress = oDriver.getHomeBase() != null ? oDriver.getHomeBase().getHomeBaseAddress() : "";

            logbookHeader.setHomeBaseAddress(homeBaseAddress);
            logbookHeader.setCarrierAddress(carrierAddress);

            Event lastEventPreDTrip = null;

            boolean hasChange = true;

            // Operating zone and cycle prefer the last event before the end of the day if it falls
            // inside the day window, so a change made during the day is reported.
            if (events != null && events.size() > 0) {
                // Last event before the end of the day.
                lastEventPreDTrip = EventBL.GetBefore(oDriver.getHosDriverId(), timestampF);

                // An event before timestampF that is older than timestampI belongs to an earlier
                // day and falls through to the fallback below.
                if (lastEventPreDTrip != null && lastEventPreDTrip.getTimestamp() >= timestampI && lastEventPreDTrip.getTimestamp() <= timestampF) {
                    logbookHeader.setOperatingZone(lastEventPreDTrip.getJurisdictionCode());

                    // Cycle
                    logbookHeader.setCycle(EventManagerUtil.getDaysCycle(lastEventPreDTrip.getHosRuleSetId()));

                    hasChange = false;
                } else {
                    hasChange = true;
                }
            }

            // Fallback order: the last event before the day start, and, with none, the driver's
            // own jurisdiction and rule set.
            if (hasChange) {
                lastEventPreDTrip = EventBL.GetBefore(oDriver.getHosDriverId(), timestampI);

                int daysCycle = 0;

                // On this path the cycle comes from the earlier event's rule set, which is the
                // state the driver carried into the day.
                if (lastEventPreDTrip != null) {
                    logbookHeader.setOperatingZone(lastEventPreDTrip.getJurisdictionCode());
                    daysCycle = EventManagerUtil.getDaysCycle(lastEventPreDTrip.getHosRuleSetId());
                } else {
                    logbookHeader.setOperatingZone(oDriver.getJurisdictionCode());
                    // Cycle
                    daysCycle = EventManagerUtil.getDaysCycle(oDriver.getRuleSet());
                }
                logbookHeader.setCycle(daysCycle);
            }

            // Set Current Accumulated Hours
            SetShiftAndCycleInfo(logbookHeader, oDriver, timestampI, timestampF, timeFormatter);

            // Off Duty Time Deferred
            String offDutTimeDeferred = "0 (none)";

            // The deferral search ends one second before timestampF so that it stays inside the
            // day.
            Event defEvent = EventBL.existDeferralEvent(oDriver.getHosDriverId(), timestampI, timestampF - 1);
            if (defEvent != null) {
                // The deferred amount is divided by 60 before formatting; 120, for example,
                // becomes 2.0.
                float time = (float) (defEvent.getOffDutyTimeDeferred() / (double) 60);

                String strTime = timeFormatter.getFormattedValue(time);
                // Produces "code (time)", for example "1 (2:00)" if TimeFormatter renders 2.0 that
                // way; with no deferral event the text stays "0 (none)".
                offDutTimeDeferred = String.format("%s (%s)", String.valueOf(defEvent.getEventCode()), strTime);
            }
            logbookHeader.setOffDutyTimeDeferral(offDutTimeDeferred);

            // The maps are keyed by code, so when a code appears more than once the last event in
            // list order decides its status; a diagnostic started and then cleared ends with
            // status 0.
            Map<String, Core.DiagnosticCode> diagnosticCodes = new HashMap<>();
            Map<String, Core.MalfunctionCode> malfunctionCodes = new HashMap<>();

            List<Event> listMalFunctionDiag = EventBL.GetMalFunctionDiagnostic(myMobileId, timestampI, timestampF);

            if (listMalFunctionDiag != null && listMalFunctionDiag.size() > 0) {
                // Only event type 7 is read; codes 1 and 2 set malfunction status to 1 and 0,
                // codes 3 and 4 set diagnostic status to 1 and 0, and codes that Core cannot
                // resolve are skipped.
                for (Event ev : listMalFunctionDiag) {
                    if (ev.getEventType() == 7) {
                        switch (ev.getEventCode()) {
                            case 4: //- Stop Diagnostic
                                Core.DiagnosticCode diagStop = Core.DiagnosticCode.getDiagnosticCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (diagStop != null) {
                                    diagStop.setStatus(0);
                                    diagnosticCodes.put(diagStop.getCode(), diagStop);
                                }
                                break;
                            case 1: //- Start Malfunction
                                Core.MalfunctionCode mftCode = Core.MalfunctionCode.getMalfunctionCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (mftCode != null) {
                                    mftCode.setStatus(1);
                                    malfunctionCodes.put(mftCode.getCode(), mftCode);
                                }
                                break;
                            case 3: //- Start Diagnostic
                                Core.DiagnosticCode diagStart = Core.DiagnosticCode.getDiagnosticCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (diagStart != null) {
                                    diagStart.setStatus(1);
                                    diagnosticCodes.put(diagStart.getCode(), diagStart);
                                }
                                break;
                            case 2: //- Stop Malfunction
                                Core.MalfunctionCode mftCodeStop = Core.MalfunctionCode.getMalfunctionCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (mftCodeStop != null) {
                                    mftCodeStop.setStatus(0);
                                    malfunctionCodes.put(mftCodeStop.getCode(), mftCodeStop);
                                }
                                break;
                        }
                    }
                }
            }

            logbookHeader.setDataDiagnosticStatus(diagnosticCodes);
            logbookHeader.setDataMalfunctionStatus(malfunctionCodes);
            // The flag is 1 if this device has any unidentified events in the window, whichever
            // driver is exporting.
            logbookHeader.setUnidentifiedDrivingRecords(EventBL.GetUnidentifiedEventsByTimestampsForReport(myMobileId, timestampI, timestampF).size() > 0 ? 1 : 0);

            // ELD Data
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(oDriver);

            // ELD identity is resolved for the exporting driver through EldDataManager's shared
            // instance.
            logbookHeader.setEldIdentifier(eldInformation.getEldIdentifier());
            logbookHeader.setEldProvider(eldInformation.getEldProvider());
            logbookHeader.setEldCertificationId(eldInformation.getEldCertification());
            logbookHeader.setEldAuthenticationValue(eldInformation.getEldAuthentication());

            // Reached only when every step above succeeded; any exception leaves the report
            // without a header.
            logbookReport.setHeader(logbookHeader);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateLogbookHeader: " + ex.getMessage());
        }
    }

    /**
     * Entry point for a driver's daily report. The driver comes from the ELDDataFile, the window
     * spans one calendar day in the driver's time zone, and the sections are built in order before
     * the report is attached to the file. reportType is accepted but not read here.
     */
    public static void CreateLogbookReportData(ELDDataFile oELDDataFile, Date selectedDate, Core.ReportType reportType) {
        LogbookReport oLogbookReport = new LogbookReport();

        try {
            Driver oDriver = oELDDataFile.getDriver();

            String myMobileId = MySingleton.getInstance().getMobileId();

            TimeZone tz = TimeZone.getTimeZone(oDriver.TimeZone());

            // The calendar is set to the driver's time zone so that adding a day follows that
            // zone's calendar, including daylight-saving changes.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(tz);

            // The time is not cleared to midnight, so timestampI is selectedDate's own instant in
            // seconds.
            cal.setTime(selectedDate);

            // Seconds, not milliseconds, are the unit used by every event timestamp query below.
            long timestampI = cal.getTimeInMillis() / 1000L;
            // Adding one calendar day keeps the wall-clock time, so across a daylight-saving
            // change the window is 23 or 25 hours instead of 24.
            cal.add(Calendar.DATE, 1);
            long timestampF = cal.getTimeInMillis() / 1000L;

            // This single list is shared by the header, for the co-driver and CMVs, and by the
            // remarks section; the other sections run their own queries.
            List<Event> events = EventBL.GetAllEventsByDriverForExportELDDataCanada(oDriver.getHosDriverId(), myMobileId, timestampI, timestampF);

            // The header goes first, but the sections do not depend on each other's output; each
            // writes its own part of the report.
            CreateLogbookHeaderData(oELDDataFile, oLogbookReport, selectedDate, oDriver, events, timestampI, timestampF);

            // Duty Status
            CreateEventDetailDutyStatus(oELDDataFile, oLogbookReport, selectedDate, oDriver, timestampI, timestampF);

            // (In-Out) Certification DTC (Diagnostic Trouble Codes) MFE (Malfunction Events)
            CreateLoginCertificationDiagnosticMalfunctions(oELDDataFile, oLogbookReport, selectedDate, oDriver, timestampI, timestampF);

            // Deferral, Cycle, Jurisdiction
            CreateEventDetailDeferralCycleJurisdiction(oELDDataFile, oLogbookReport, selectedDate, oDriver, timestampI, timestampF);

            // Events Remarks
            CreateCommentRemarksAnnotations(oELDDataFile, oLogbookReport, selectedDate, oDriver, events, timestampI, timestampF);

            // Engine Power Up/Down
            CreateEnginePowerUpShutDown(oELDDataFile, oLogbookReport, selectedDate, oDriver, timestampI, timestampF);

            // Set only if nothing above threw, since each helper catches its own failures and the
            // outer catch covers only this method's own steps.
            oELDDataFile.setLogbookReport(oLogbookReport);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateLogbookHeader: " + ex.getMessage());
        }
    }

    /**
     * Lists certification, login and logout, malfunction and diagnostic events of the day. It
     * walks the list from the end and inserts each kept row at the front, which keeps the original
     * order while keeping only the last ten malfunction events (codes 1 and 2) and the last ten
     * diagnostic events (codes 3 and 4) in list order. With twelve malfunction events, for
     * example, the first two in the list are dropped; other event types are never limited.
     */
    private static void CreateLoginCertificationDiagnosticMalfunctions(ELDDataFile oELDDataFile, LogbookReport logbookReport, Date selectedDate, Driver oDriver,
                                                                       long timestampI, long timestampF) {
        List<LogbookEvent> list = new ArrayList<>();

        try {
            // Certification, Login/Logout of Logs, Diagnostic Trouble Codes DTC and Malfunction Events MFE
            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());

            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            List<Event> listTemp = EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(oDriver.getHosDriverId(), timestampI, timestampF);

            boolean addItem;
            // Separate budgets of ten, counted down as rows are kept from the end of the list.
            int dtcCount = 10;
            int mfeCount = 10;

            // Walking backwards is what makes the budgets keep the latest rows in list order
            // rather than the earliest.
            for (int i = listTemp.size() - 1; i >= 0; i--) {
                Event evDut = listTemp.get(i);

                addItem = true;

                // Only DIAGNOSTIC events use the budgets; any other event type is always added.
                if (evDut.getEventType() == Core.EventType.DIAGNOSTIC.ordinal()) {
                    switch (evDut.getEventCode()) {
                        case 1:
                        case 2:
                            if (mfeCount == 0) {
                                addItem = false;
                            } else {
                                mfeCount--;
                            }
                            break;
                        case 3:
                        case 4:
                            if (dtcCount == 0) {
                                addItem = false;
                            } else {
                                dtcCount--;
                            }
                            break;
                    }
                }

                if (addItem) {
                    LogbookEvent logEvent = new LogbookEvent();

                    logEvent.setEpochTimestamp(evDut.getTimestamp());

                    SetDescriptionAndAdditionalInfoToEvent(evDut, logEvent, oDriver);

                    logEvent.setTractorNumber(evDut.getTractorNumber());
                    logEvent.setTotalDistance(evDut.getVehicleMiles());
                    logEvent.setTotalHours(evDut.getElapsedEngineHours());
                    logEvent.setEventSequenceId(Utils.DecToHex(evDut.getEventSequenceId()));
                    // Inserting at index 0 undoes the reverse walk, so the stored list has the
                    // query's order.
                    list.add(0, logEvent);
                }
            }

            // Stored even when empty, so the section always exists unless an exception occurs.
            logbookReport.getEvents().setLoginCertificationDiagnosticMalfunctionEvents(list);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateLoginCertificationDiagnosticMalfunctions: " + ex.getMessage());
        }
    }

    /**
     * Lists the duty events recorded without a driver on the tractor of the current vehicle
     * profile. Each row's accumulated distance and engine hours run from that row's own last
     * ignition-on, with no allowed-condition distance taken off, unlike the identified-driver
     * version.
     */
    private static void CreateUnidentifiedEventDetailDutyStatus(ELDDataFile oELDDataFile, LogbookReportUnidentified logbookReport, Date selectedDate, Driver oDriver,
                                                                long timestampI, long timestampF) {
        List<LogbookEvent> list = new ArrayList<>();

        try {
            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());

            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            VehicleProfile myVehicleProfile = MySingleton.getInstance().getVehicleProfile();

            // The CMV identifies the vehicle by tractor number and VIN; without a vehicle profile
            // both are empty strings.
            CMV myCMV = new CMV();

            myCMV.setTractorNumber(myVehicleProfile != null ? myVehicleProfile.getTractorNumber() : "");
            // Dashes are stripped from the VIN so that it matches the form used by the event
            // query.
            myCMV.setTractorVin(myVehicleProfile != null ? myVehicleProfile.getTractorVin().replace("-", "") : "");

            // Unidentified events are looked up by vehicle rather than by driver, so oDriver only
            // supplies the time zone and the description context.
            List<Event> events = EventBL.GetEventsUnidentifiedByCMVForExportELDData(myCMV, timestampI, timestampF);

            for (Event evDut : events) {
                LogbookEvent logEvent = new LogbookEvent();
                logEvent.setEpochTimestamp(evDut.getTimestamp());
                SetDescriptionAndAdditionalInfoToEvent(evDut, logEvent, oDriver);
                logEvent.setGeoLocation(evDut.getDriverLocationDesc());
                logEvent.setLatitude(evDut.getLatitude());
                logEvent.setLongitude(evDut.getLongitude());
                logEvent.setDistanceLastCoordinates(evDut.getDistanceLastCoordinates());

                logEvent.setTractorNumber(evDut.getTractorNumber());

                // Each row looks up its own ignition-on, so a row with no preceding ignition
                // leaves both accumulators unset.
                Event evLastIgnOn = EventBL.GetLastIgnOnEvent(evDut.getTractorNumber(), evDut.getTractorVin(), 0, evDut.getTimestamp(), evDut.getMobileId());
                if (evLastIgnOn != null) {
                    logEvent.setDistanceAccum(Utils.ValidateAccumulatedVehicleMiles(evLastIgnOn, evDut));

                    logEvent.setHoursAccum(Utils.ValidateAccumulatedEngineHours(evLastIgnOn, evDut));
                }

                logEvent.setTotalDistance(evDut.getVehicleMiles());

                logEvent.setEventStatus(evDut.getEventStatus());
                logEvent.setEventOrigin(evDut.getEventOrigin());
                logEvent.setEventSequenceId(Utils.DecToHex(evDut.getEventSequenceId()));

                list.add(logEvent);
            }

            // The rows go into the unidentified report's own events container, which must already
            // exist.
            logbookReport.getEvents().setDutyStatusEvents(list);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateUnidentifiedEventDetailDutyStatus: " + ex.getMessage());
        }
    }

    /**
     * Builds the header for the unidentified-records report. Two drivers are involved: oDriver,
     * the unidentified driver passed in, supplies time zone, names, rule set and the event
     * queries, while the file's own driver supplies day start, home base, the shift and cycle
     * limits and the ELD identity. Shift and cycle hours are recomputed from the vehicle's
     * unidentified events instead of from stored accumulators.
     */
    public static void CreateUnidentifiedLogbookHeaderData(ELDDataFile oELDDataFile, LogbookReportUnidentified logbookReport, Date selectedDate, Driver oDriver,
                                                           List<Event> events, long timestampI, long timestampF, CMV oCMV) {
        LogbookHeaderUnidentified logbookHeader = new LogbookHeaderUnidentified();

        try {
            String myMobileId = MySingleton.getInstance().getMobileId();

            TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());

            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdfDate.setTimeZone(timeZone);

            SimpleDateFormat sdfDate2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdfDate2.setTimeZone(timeZone);

            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdfTime.setTimeZone(TimeZone.getTimeZone(oDriver.TimeZone()));

            TimeFormatter timeFormatter = new TimeFormatter();

            String strDateMinSec = "MM-dd-yy HH:mm:ss";
            SimpleDateFormat sdfDateMinSec = new SimpleDateFormat(strDateMinSec, Locale.US);
            sdfDateMinSec.setTimeZone(timeZone);

            logbookHeader.setRecordDate(sdfDate.format(selectedDate));
            // A new DriverAcum serves as a default when the file has no logged-in driver.
            DriverAcum myDriverAcum = new DriverAcum();

            // A driver id of 0 or less, or no driver at all, is treated as having no stored
            // accumulators; the day start then falls back to the start of the window.
            if (oELDDataFile.getDriver() != null && oELDDataFile.getDriver().getHosDriverId() > 0) {
                myDriverAcum = DriverAcumBL.GetDriverAcum(oELDDataFile.getDriver().getHosDriverId());
            } else {
                myDriverAcum.setDayStartTimestamp(timestampI);
            }

            // The day start is in epoch seconds and is scaled to milliseconds for formatting, as
            // in the driver header.
            logbookHeader.setDayStartingTime(sdfTime.format(myDriverAcum.getDayStartTimestamp() * 1000L));

            int utcCorrection = timeZone.getRawOffset() / 1000 / 3600;
            logbookHeader.setUtcTimeZoneOffset(timeFormatter.getFormattedValue(Math.abs(utcCorrection)));

            GPSLocation oGPSLocation = Utils.GetGPSLocation();
            logbookHeader.setCurrentLocation(oGPSLocation.getGeoLocationDescription());
            logbookHeader.setLatitude(String.valueOf(oGPSLocation.getLatitude()));
            logbookHeader.setLongitude(String.valueOf(oGPSLocation.getLongitude()));

            logbookHeader.setFileComment(oELDDataFile.getFileComment());

            logbookHeader.setCurrentDatetime(sdfDateMinSec.format(new Date(System.currentTimeMillis())));

            logbookHeader.setDriverName(oDriver.getFirstName());
            logbookHeader.setDriverLastName(oDriver.getLastName());
            logbookHeader.setDriverUserName(oDriver.getHosUserName());
            logbookHeader.setDriverLicenceNumber(oDriver.getLicenseNumber());
            logbookHeader.setDriverLicenceJurisdiction(oDriver.getLicenseState());
            logbookHeader.setExemptDriverStatus(oDriver.getExemption() == 1 ? "E" : "0");

            // The co-driver is looked for in the vehicle's unidentified events for the day.
            Driver myCoDriver = ExportBL.GetCoDriverForCurrentDay(events);

            if (myCoDriver != null) {
                logbookHeader.setCoDriverName(myCoDriver.getFirstName());
                logbookHeader.setCoDriverLastName(myCoDriver.getLastName());
                logbookHeader.setCoDriverUserName(myCoDriver.getHosUserName());
            }

            VehicleProfile myVehicleProfile = MySingleton.getInstance().getVehicleProfile();

            List<LogbookCMV> ltractors = new ArrayList<>();
            List<LogbookCMV> lTrailers = new ArrayList<>();

            // CMVs are collected with the unidentified driver's id, so only tractor events
            // carrying that id are listed, while trailers and the current vehicle are added as in
            // the driver header.
            GetCMVs(oDriver.getHosDriverId(), events, myVehicleProfile, ltractors, lTrailers, timestampI, timestampF);

            logbookHeader.setTractors(ltractors);
            logbookHeader.setTrailerNumber(lTrailers);

            String carrierName = "";
            String carrierAddress = "";

            carrierName = oELDDataFile.getHosClient() == null ? "" : oELDDataFile.getHosClient().getCarrierName();
            carrierAddress = oELDDataFile.getHosClient() == null ? "" : oELDDataFile.getHosClient().getCarrierAddress();

            logbookHeader.setCarrierName(carrierName);
            // Home base comes from the file's driver, not the unidentified one, and is empty when
            // either is missing.
            logbookHeader.setHomeBaseAddress(oELDDataFile.getDriver() != null && oELDDataFile.getDriver().getHomeBase() != null ? oELDDataFile.getDriver().getHomeBase().getHomeBaseAddress() : "");
            logbookHeader.setCarrierAddress(carrierAddress);

            Event lastEventPreDTrip = null;

            boolean hasChange = true;

            // Same operating-zone and cycle choice as the driver header, but for the unidentified
            // driver's own events.
            if (events != null && events.size() > 0) {
                // Last event before the end of the day.
                lastEventPreDTrip = EventBL.GetBefore(oDriver.getHosDriverId(), timestampF);

                if (lastEventPreDTrip != null && lastEventPreDTrip.getTimestamp() >= timestampI && lastEventPreDTrip.getTimestamp() <= timestampF) {
                    logbookHeader.setOperatingZone(lastEventPreDTrip.getJurisdictionCode());

                    // Cycle
                    logbookHeader.setCycle(EventManagerUtil.getDaysCycle(lastEventPreDTrip.getHosRuleSetId()));

                    hasChange = false;
                } else {
                    hasChange = true;
                }
            }

            // The fallback again tries the last event before the day start and then the
            // unidentified driver's own jurisdiction and rule set.
            if (hasChange) {
                lastEventPreDTrip = EventBL.GetBefore(oDriver.getHosDriverId(), timestampI);

                int daysCycle = 0;

                if (lastEventPreDTrip != null) {
                    logbookHeader.setOperatingZone(lastEventPreDTrip.getJurisdictionCode());
                    daysCycle = EventManagerUtil.getDaysCycle(lastEventPreDTrip.getHosRuleSetId());
                } else {
                    logbookHeader.setOperatingZone(oDriver.getJurisdictionCode());
                    // Cycle
                    daysCycle = EventManagerUtil.getDaysCycle(oDriver.getRuleSet());
                }
                logbookHeader.setCycle(daysCycle);
            }

            // Set Current Accumulated Hours
            SetShiftAndCycleInfoUnidentified(logbookHeader, oDriver, oELDDataFile.getDriver(), timestampI, timestampF, timeFormatter, oCMV);

            // Off Duty Time Deferred
            String offDutTimeDeferred = "0 (none)";

            // Deferral is looked up with the unidentified driver's id, within the same day bounds
            // as the driver header.
            Event defEvent = EventBL.existDeferralEvent(oDriver.getHosDriverId(), timestampI, timestampF - 1);
            if (defEvent != null) {
                float time = (float) (defEvent.getOffDutyTimeDeferred() / (double) 60);

                String strTime = timeFormatter.getFormattedValue(time);
                offDutTimeDeferred = String.format("%s (%s)", String.valueOf(defEvent.getEventCode()), strTime);
            }
            logbookHeader.setOffDutyTimeDeferral(offDutTimeDeferred);

            Map<String, Core.DiagnosticCode> diagnosticCodes = new HashMap<>();

            Map<String, Core.MalfunctionCode> malfunctionCodes = new HashMap<>();

            // Malfunction and diagnostic status is scoped to the device, so it matches what the
            // driver header reports for the same day.
            List<Event> listMalFunctionDiag = EventBL.GetMalFunctionDiagnostic(myMobileId, timestampI, timestampF);

            // Malfunction or Diagnostic
            if (listMalFunctionDiag != null && listMalFunctionDiag.size() > 0) {
                for (Event ev : listMalFunctionDiag) {
                    if (ev.getEventType() == 7) {
                        switch (ev.getEventCode()) {
                            case 4: //- Stop Diagnostic
                                Core.DiagnosticCode diagStop = Core.DiagnosticCode.getDiagnosticCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (diagStop != null) {
                                    diagStop.setStatus(0);
                                    diagnosticCodes.put(diagStop.getCode(), diagStop);
                                }
                                break;
                            case 1: //- Start Malfunction
                                Core.MalfunctionCode mftCode = Core.MalfunctionCode.getMalfunctionCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (mftCode != null) {
                                    mftCode.setStatus(1);
                                    malfunctionCodes.put(mftCode.getCode(), mftCode);
                                }
                                break;
                            case 3: //- Start Diagnostic
                                Core.DiagnosticCode diagStart = Core.DiagnosticCode.getDiagnosticCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (diagStart != null) {
                                    diagStart.setStatus(1);
                                    diagnosticCodes.put(diagStart.getCode(), diagStart);
                                }
                                break;
                            case 2: //- Stop Malfunction
                                Core.MalfunctionCode mftCodeStop = Core.MalfunctionCode.getMalfunctionCodeByCode(ev.getMalFunctionDiagnosticCode());

                                if (mftCodeStop != null) {
                                    mftCodeStop.setStatus(0);
                                    malfunctionCodes.put(mftCodeStop.getCode(), mftCodeStop);
                                }
                                break;
                        }
                    }
                }
            }

            logbookHeader.setDataDiagnosticStatus(diagnosticCodes);
            logbookHeader.setDataMalfunctionStatus(malfunctionCodes);
            // Set to 1 if this device has any unidentified events in the window.
            logbookHeader.setUnidentifiedDrivingRecords(EventBL.GetUnidentifiedEventsByTimestampsForReport(myMobileId, timestampI, timestampF).size() > 0 ? 1 : 0);

            // ELD Data
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(oELDDataFile.getDriver());

            // ELD identity comes from the file's logged-in driver, not from the unidentified
            // driver.
            logbookHeader.setEldIdentifier(eldInformation.getEldIdentifier());
            logbookHeader.setEldProvider(eldInformation.getEldProvider());
            logbookHeader.setEldCertificationId(eldInformation.getEldCertification());
            logbookHeader.setEldAuthenticationValue(eldInformation.getEldAuthentication());

            // Attached only if every step above succeeded.
            logbookReport.setHeader(logbookHeader);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateUnidentifiedLogbookHeaderData: " + ex.getMessage());
        }
    }

    /**
     * Entry point for the unidentified-records report: it uses the file's unidentified driver for
     * the time zone, builds the one-day window the same way as CreateLogbookReportData, and loads
     * the unidentified events of the current vehicle before filling the header and the duty list.
     * reportType is not read here.
     */
    public static void CreateUnidentifiedLogbookReportData(ELDDataFile oELDDataFile, Date selectedDate, Core.ReportType reportType) {
        LogbookReportUnidentified oLogbookReport = new LogbookReportUnidentified();

        try {
            // The time zone of this placeholder driver sets the day boundaries.
            Driver oDriver = oELDDataFile.getDriverUnidentified();

            TimeZone tz = TimeZone.getTimeZone(oDriver.TimeZone());

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(tz);

            cal.setTime(selectedDate);

            // As in the driver report, selectedDate must already be the start of the day, and the
            // end lies one calendar day later.
            long timestampI = cal.getTimeInMillis() / 1000L;
            cal.add(Calendar.DATE, 1);
            long timestampF = cal.getTimeInMillis() / 1000L;

            // The vehicle comes from the current profile in MySingleton, so the report covers
            // whatever vehicle the device is set to at export time.
            VehicleProfile myVehicleProfile = MySingleton.getInstance().getVehicleProfile();

            CMV myCMV = new CMV();

            myCMV.setTractorNumber(myVehicleProfile != null ? myVehicleProfile.getTractorNumber() : "");
            myCMV.setTractorVin(myVehicleProfile != null ? myVehicleProfile.getTractorVin().replace("-", "") : "");

            // These events feed the header's co-driver and CMV lists; the duty section runs its
            // own identical query.
            List<Event> events = EventBL.GetEventsUnidentifiedByCMVForExportELDData(myCMV, timestampI, timestampF);

            // The CMV is passed so the shift and cycle totals can be recomputed from the same
            // vehicle's events.
            CreateUnidentifiedLogbookHeaderData(oELDDataFile, oLogbookReport, selectedDate, oDriver, events, timestampI, timestampF, myCMV);

            // Duty Status
            CreateUnidentifiedEventDetailDutyStatus(oELDDataFile, oLogbookReport, selectedDate, oDriver, timestampI, timestampF);

            // Stored on a separate field of the file, so it sits beside any driver report rather
            // than replacing it.
            oELDDataFile.setLogbookReportUnidentified(oLogbookReport);
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.CreateUnidentifiedLogbookReportData: " + ex.getMessage());
        }
    }

    /**
     * Linear search by exact, case-sensitive number; it returns false for an empty list and never
     * returns null.
     */
    public static Boolean ExistTrailerInList(String number, List<LogbookCMV> list)
        {
            boolean exists = false;
            for (LogbookCMV item : list) {
                // Compares against each item's number, so trailers and tractors can both be
                // searched, though only trailers are passed here.
                if (item.getNumber().equals(number)) {
                    exists = true;
                    break;
                }
            }
            return exists;
        }

    /**
     * Tells whether the event's tractor already appears in the list, matching on number and VIN
     * through EventBL.isSameVehicleProfileCMV rather than plain equality.
     */
    public static Boolean ExistVehicleProfileCMV(Event evPar, List<LogbookCMV> logbookCMVList) {
        boolean exists = false;
        for (LogbookCMV logbookCMV : logbookCMVList) {
            // The first match ends the search; duplicates in the list do not change the result.
            if (EventBL.isSameVehicleProfileCMV(logbookCMV.getNumber(), logbookCMV.getVin(), evPar.getTractorNumber(), evPar.getTractorVin())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Fills the tractor and trailer lists for a day's header, in place. Tractors other than the
     * current profile's are taken from this driver's events of types 1 to 3 that carry both number
     * and VIN, each listed once, with start and end odometer and distance today. Trailers are
     * taken from every event, whatever its driver. The current tractor is added last with live
     * odometer and engine hours; both lists are then reversed, and the profile's trailers are put
     * at the front. With tractors A then B found and current tractor C, the list [A, B, C] becomes
     * [C, B, A].
     */
    public static void GetCMVs(int hosDriverId, List<Event> events, VehicleProfile myVehicleProfile, List<LogbookCMV> ltractors, List<LogbookCMV> lTrailers, long timestampI, long timestampF) {
        try {
            for (Event ev : events) {
                // Only this driver's events can add a tractor; the trailer check below ignores the
                // driver id.
                if (ev.getHosDriverId() == hosDriverId) {
                    // Events without a tractor number or VIN are skipped as tractors but can still
                    // add trailers.
                    if (ev.getTractorNumber().length() > 0 && ev.getTractorVin().length() > 0) {
                        // The profile's own tractor is excluded here because it is appended once,
                        // with live readings, after the loop.
                        if (EventBL.isSameVehicleProfileCMV(myVehicleProfile.getTractorNumber(), myVehicleProfile.getTractorVin(), ev.getTractorNumber(), ev.getTractorVin()) == false) {
                            if (ExistVehicleProfileCMV(ev, ltractors) == false) {
                                // Only event types 1 to 3 introduce a tractor, so an event of
                                // another type cannot add a vehicle to the list.
                                if (ev.getEventType() > 0 && ev.getEventType() < 4) {
                                    LogbookCMV oNewCMV = new LogbookCMV();
                                    oNewCMV.setNumber(ev.getTractorNumber());
                                    oNewCMV.setVin(ev.getTractorVin());

                                    // Both figures are computed over the whole day's events for
                                    // this tractor, not only from the event that found it.
                                    SetOdometerInformation(events, oNewCMV, timestampI, timestampF, hosDriverId);
                                    SetDistanceTodayInformation(events, oNewCMV, timestampI, timestampF, hosDriverId);

                                    ltractors.add(oNewCMV);
                                }
                            }
                        }
                    }
                }
                // A trailer is listed once, and not when it matches the profile's first trailer,
                // which is inserted at the front later.
                if (ev.getTrailerNumber() != null && ev.getTrailerNumber().length() > 0 && ExistTrailerInList(ev.getTrailerNumber(), lTrailers) == false
                        && ev.getTrailerNumber().equals(myVehicleProfile.getTrailerNumber()) == false) {
                    LogbookCMV oLogbookCMV = new LogbookCMV();
                    oLogbookCMV.setNumber(ev.getTrailerNumber());
                    lTrailers.add(oLogbookCMV);

                    // The second trailer field can hold several numbers joined by "&"; "T2 & T3"
                    // is split and trimmed to T2 and T3.
                    String[] trailers2 = ev.getTrailer2Number() != null ? ev.getTrailer2Number().trim().split("&") : new String[0];
                    for (String noTrailer2 : trailers2) {
                        // Each split number is skipped when blank, already listed, or equal to the
                        // profile's second trailer.
                        if (noTrailer2.trim().length() > 0 && ExistTrailerInList(noTrailer2.trim(), lTrailers) == false && noTrailer2.trim().equals(myVehicleProfile.getTrailerNumber2()) == false) {
                            LogbookCMV oLogbookCMV2 = new LogbookCMV();
                            oLogbookCMV2.setNumber(noTrailer2.trim());
                            lTrailers.add(oLogbookCMV2);
                        }
                    }
                }
            }

            // The current tractor is always listed, even when it had no events on the day.
            LogbookCMV oNewCMV = new LogbookCMV();
            oNewCMV.setNumber(myVehicleProfile.getTractorNumber());
            oNewCMV.setVin(myVehicleProfile.getTractorVin());
            SetOdometerInformation(events, oNewCMV, timestampI, timestampF, hosDriverId);
            SetDistanceTodayInformation(events, oNewCMV, timestampI, timestampF, hosDriverId);
            // Total distance and engine hours for the current tractor are live readings at export
            // time, not values from the day's events.
            oNewCMV.setCurrentTotalDistance(Utils.ValidateVehicleMiles(Utils.GetLastReadOdometerValueByTime().getValue()));
            oNewCMV.setTotalEngineHours(Utils.ValidateEngineHours(Utils.GetElapsedEngineHours()));
            ltractors.add(oNewCMV);

            // Reversing puts the current tractor first and lists the other tractors and trailers
            // from the last found to the first.
            Collections.reverse(ltractors);
            Collections.reverse(lTrailers);
            // The profile's trailers are added at the front only when its first trailer is not
            // already in the list; the second and third are only looked at in that case.
            if (myVehicleProfile.getTrailerNumber() != null && myVehicleProfile.getTrailerNumber().length() > 0 && ExistTrailerInList(myVehicleProfile.getTrailerNumber(), lTrailers) == false) {
                LogbookCMV oLogbookCMV = new LogbookCMV();
                oLogbookCMV.setNumber(myVehicleProfile.getTrailerNumber());
                lTrailers.add(0, oLogbookCMV);

                // The second trailer goes right after the first at index 1.
                if (myVehicleProfile.getTrailerNumber2() != null && myVehicleProfile.getTrailerNumber2().length() > 0 && ExistTrailerInList(myVehicleProfile.getTrailerNumber2(), lTrailers) == false) {
                    LogbookCMV oLogbookCMV2 = new LogbookCMV();
                    oLogbookCMV2.setNumber(myVehicleProfile.getTrailerNumber2());
                    lTrailers.add(1, oLogbookCMV2);
                }
                // The third trailer is placed at index 2, after the first two.
                if (myVehicleProfile.getTrailerNumber3() != null && myVehicleProfile.getTrailerNumber3().length() > 0 && ExistTrailerInList(myVehicleProfile.getTrailerNumber3(), lTrailers) == false) {
                    LogbookCMV oLogbookCMV3 = new LogbookCMV();
                    oLogbookCMV3.setNumber(myVehicleProfile.getTrailerNumber3());
                    lTrailers.add(2, oLogbookCMV3);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile("ExportBL.GetCMVs: " + ex.getMessage());
        }
    }

    /**
     * Returns the co-driver named by the last event in the list with a non-zero co-driver id,
     * built from the CoDriverBL record with id, user name and names only. It returns null when no
     * event names a co-driver, when the lookup finds nothing, or when an exception is caught and
     * logged.
     */
    private static Driver GetCoDriverForCurrentDay(List<Event> events)
    {
       Driver myCoDriver = null;

        try
        {
            int coDriverId = 0;

            // The loop does not stop at the first match, so a later co-driver replaces an earlier
            // one; with ids 5 and then 9 during the day, 9 is used.
            for (Event currEvent : events)
            {
                if (currEvent.getHosCoDriverId() != 0)
                {
                    coDriverId = currEvent.getHosCoDriverId();
                }
            }

            // An id of 0 means no co-driver, so no lookup is made.
            if (coDriverId != 0)
            {
                CoDriverReport currCoDriver = CoDriverBL.GetCoDriverById(coDriverId);
                if (currCoDriver != null)
                {
                    // Only identity fields are copied; license and other driver fields stay at
                    // their defaults.
                    myCoDriver = new Driver();
                    myCoDriver.setHosDriverId(currCoDriver.getHosDriverId());
                    myCoDriver.setHosUserName(currCoDriver.getHosUserName());
                    myCoDriver.setFirstName(currCoDriver.getFirstName());
                    myCoDriver.setLastName(currCoDriver.getLastName());
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("ExportBL.GetCoDriverForCurrentDay: " + ex.getMessage());
        }

        return myCoDriver;
    }

    /**
     * Sums the distance driven in allowed-condition segments among the events that come strictly
     * before evDut0's timestamp. A start (code 1) opens a segment; an end (code 0) adds end miles
     * minus start miles, or minus the ignition-on miles when no start was seen; any event that is
     * not an allowed condition closes an open segment at its own miles. Negative differences count
     * as 0, and allowed-condition code 2 neither opens nor closes a segment. Example: a start at
     * 1000 and end at 1012 add 12, then a start at 1050 followed by a duty event at 1053 adds 3,
     * giving 15.
     */
    private static double GetDistanceInPU(List<Event> events, long timestampI, long timestampF, Event evLastIgnOn, Event evDut0)
    {
        double myDistance = 0;
        try
        {
            // Holds the open segment's start event, or null when no segment is open.
            Event evLastAllow = null;

            for (Event evDut : events)
            {
                // Assumes the events are in time order: the first one at or after evDut0 ends the
                // scan.
                if (evDut.getTimestamp() >= evDut0.getTimestamp())
                {
                    break;
                }

                double distance = 0.0;

                // Allowed-condition events open and close segments; every other event type can
                // only close one.
                if (evDut.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal())
                {
                    if (evDut.getEventCode() == 1)
                    {
                        evLastAllow = evDut;
                    }
                    else if (evDut.getEventCode() == 0)
                    {
                        // An end with no start in the list is measured from the ignition-on, so a
                        // segment that began before the first listed event still counts; for
                        // example, ignition at 990 and an end at 1000 give 10.
                        if (evLastAllow != null)
                        {
                            distance = evDut.getVehicleMiles() - evLastAllow.getVehicleMiles();
                            if (distance < 0)
                            {
                                distance = 0;
                            }
                        }
                        else
                        {
                            // Needs evLastIgnOn; if it were null, the exception would be logged
                            // and the total so far returned.
                            distance = evDut.getVehicleMiles() - evLastIgnOn.getVehicleMiles();
                            if (distance < 0)
                            {
                                distance = 0;
                            }
                        }
                        myDistance += distance;
                        evLastAllow = null;
                    }
                }
                else
                {
                    // A non-allowed-condition event after a start closes the segment at that
                    // event's miles.
                    if (evLastAllow != null)
                    {
                        distance = evDut.getVehicleMiles() - evLastAllow.getVehicleMiles();
                        if (distance < 0)
                        {
                            distance = 0;
                        }
                        myDistance += distance;
                        evLastAllow = null;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("ExportBL.GetDistanceInPU: " + ex.getMessage());
        }

        return myDistance;
    }

    /**
     * Returns the event whose timestamp is nearest to currTimestampI among evI, the given events
     * and evF, preferring events with positive vehicle miles. The caller's list is copied, so it
     * is not modified. evI is the default, and a candidate with zero miles is replaced by the next
     * one whatever its distance. Example with target 1000: evI at 900 with 0 miles is replaced by
     * an event at 1200 with 50 miles, which is replaced by one at 1050 with 60 miles, since 50 is
     * less than 200; the result is the event at 1050.
     */
    public static Event GetNearEventTimestamp(List<Event> events, long currTimestampI, Event evI, Event evF)   
    {
        Event currEvent = evI;

        long diff = 0, diffCalc;

        try
        {
            // The copy lets evI and evF be added without changing the caller's list.
            events = new ArrayList<>(events);
            // evI goes first so that it is the starting candidate; if evI is null, reading its
            // timestamp throws, the error is swallowed and null is returned.
            events.add(0, evI);

            if (evF != null)
            {
                events.add(evF);
            }

            if (events.size() > 0)
            {
                diff = Math.abs(currTimestampI - events.get(0).getTimestamp());

                currEvent = events.get(0);

                for (int i = 1; i < events.size(); i++)
                {
                    Event ev = events.get(i);

                    diffCalc = Math.abs(currTimestampI - ev.getTimestamp());

                    // The second clause means a zero-mile best is always replaced, so the result
                    // has zero miles only if every later candidate also has zero.
                    if ((diffCalc < diff && ev.getVehicleMiles() > 0) || currEvent.getVehicleMiles() == 0)
                    {
                        diff = diffCalc;
                        currEvent = ev;
                    }
                }   
            }   
        }
        catch (Exception ex)
        {
        }   

        // On any swallowed exception this returns the best found so far, or evI if the scan never
        // started.
        return currEvent;
    }

    /**
     * Sets the event description, and for some types the additional info, from the event's type
     * and code. Duty, intermediate, allowed-condition, login, engine, deferral, cycle and
     * jurisdiction events get a description only; certification events also get the time zone, and
     * diagnostic events also get the malfunction or diagnostic code with its text. Any type or
     * code not handled returns early and leaves the LogbookEvent's description unset.
     */
    private static void SetDescriptionAndAdditionalInfoToEvent(Event evDut, LogbookEvent logEvent, Driver oDriver)
        {
            String description = "";

            String additionalInfo = "";

            try
            {
                // Duty codes 1 to 4 map to OFF, SB, D and ON.
                if (evDut.getEventType() == Core.EventType.DUTY_STATUS.ordinal())
                {
                    switch (evDut.getEventCode())
                    {
                        case 1:
                            description = "OFF";
                            break;
                        case 2:
                            description = "SB";
                            break;
                        case 3:
                            description = "D";
                            break;
                        case 4:
                            description = "ON";
                            break;
                        // An unknown duty code returns before the shared setter at the end, so no
                        // description is set.
                        default:
                            return;
                    }
                }
                else if (evDut.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal())
                {
                    description = "INT";
                }
                else if (evDut.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal())
                {
                    switch (evDut.getEventCode())
                    {
                        case 0:
                            // clientData1 equal to 1 marks the end as the end of personal
                            // conveyance; any other value is reported as the end of yard moves.
                            description = evDut.getClientData1() == 1 ? "PC END" : "YM END";
                            break;
                        case 1:
                            description = "PC START";
                            break;
                        case 2:
                            description = "YM START";
                            break;
                        default:
                            return;
                    }
                }
                else if (evDut.getEventType() == Core.EventType.CERTIFICATION.ordinal())
                {
                    // Code 1 is the first certification; any other code is shown as a
                    // re-certification with that code in brackets.
                    if (evDut.getEventCode() == 1)
                    {
                        description = "Certification of RODS";
                    }
                    else
                    {
                        description = String.format("Re-Certification of RODS (%s)", String.valueOf(evDut.getEventCode()));
                    }

                    logEvent.setEventDescription(description);

                    TimeZone timeZone = TimeZone.getTimeZone(oDriver.TimeZone());
                    // Prints the absolute raw offset in whole hours, ignoring daylight saving; for
                    // America/Toronto this gives "Time Zone: America/Toronto (UTC - 5)".
                    additionalInfo = String.format("Time Zone: %s (UTC - %s)", timeZone.getID(), String.valueOf(Math.abs(timeZone.getRawOffset() / 1000 / 3600)));
                    logEvent.setAdditionalInfo(additionalInfo);
                    return;
                }
                else if (evDut.getEventType() == Core.EventType.LOG_IN_OUT.ordinal())
                {
                    switch (evDut.getEventCode())
                    {
                        case 1:
                            description = "Login";
                            break;
                        case 2:
                            description = "Logout";
                            break;
                        default:
                            return;
                    }
                }
                else if (evDut.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal())
                {
                    switch (evDut.getEventCode())
                    {
                        case 1:
                            description = "Power Up";
                            break;
                        case 3:
                            description = "Shut Down";
                            break;
                        default:
                            return;
                    }
                }
                else if (evDut.getEventType() == Core.EventType.DIAGNOSTIC.ordinal())
                {
                    switch (evDut.getEventCode())
                    {
                        case 1:
                            description = "Malfunction (detected)";
                            additionalInfo = String.format("Code %s (%s)", evDut.getMalFunctionDiagnosticCode(), evDut.getMalFunctionDiagnosticDescription());
                            break;
                        case 2:
                            description = "Malfunction (cleared)";
                            additionalInfo = String.format("Code %s (%s)", evDut.getMalFunctionDiagnosticCode(), evDut.getMalFunctionDiagnosticDescription());
                            break;
                        case 3:
                            description = "Diagnostic (detected)";
                            additionalInfo = String.format("Code %s (%s)", evDut.getMalFunctionDiagnosticCode(), evDut.getMalFunctionDiagnosticDescription());
                            break;
                        case 4:
                            description = "Diagnostic (cleared)";
                            additionalInfo = String.format("Code %s (%s)", evDut.getMalFunctionDiagnosticCode(), evDut.getMalFunctionDiagnosticDescription());
                            break;
                        default:
                            return;
                    }

                    // Diagnostic events set both fields and return here, skipping the shared
                    // setter below.
                    logEvent.setEventDescription(description);
                    logEvent.setAdditionalInfo(additionalInfo);

                    return;
                }
                else if (evDut.getEventType() == Core.EventType.DEFERRAL.getCode())
                {
                    TimeFormatter timeFormatter = new TimeFormatter();

                    switch (evDut.getEventCode())
                    {
                        case 0:
                            description = "Off-Duty Time Deferral none";
                            break;
                        case 1:
                            // The deferred amount is divided by 60 before formatting, so 90
                            // becomes 1.5 hours.
                            description = String.format("Off-Duty Time Deferral Day 1 (%s)", timeFormatter.getFormattedValue((float) (evDut.getOffDutyTimeDeferred() / (double) 60)));
                            break;
                        case 2:
                            description = String.format("Off-Duty Time Deferral Day 2 (%s)", timeFormatter.getFormattedValue((float) (evDut.getOffDutyTimeDeferred() / (double) 60)));
                            break;
                        default:
                            return;
                    }
                }
                else if (evDut.getEventType() == Core.EventType.CYCLE.getCode())
                {
                    switch (evDut.getEventCode())
                    {
                        case 1:
                            description = "Cycle 1 (7 days)";
                            break;
                        case 2:
                            description = "Cycle 2 (14 days)";
                            break;
                        default:
                            return;
                    }
                }
                else if (evDut.getEventType() == Core.EventType.JURISDICTION.getCode())
                {
                    switch (evDut.getEventCode())
                    {
                        case 1:
                            description = "Operating Zone 1 (South of latitude 60 N in Canada)";
                            break;
                        case 2:
                            description = "Operating Zone 2 (North of latitude 60 N in Canada)";
                            break;
                        case 3:
                            description = "United States";
                            break;
                        default:
                            return;
                    }
                }
                else
                {
                    return;
                }

                // Shared exit for every branch that only needs a description; certification and
                // diagnostic branches have already returned.
                logEvent.setEventDescription(description);
            }
            catch (Exception ex)
            {
                Utils.CreateLogFile("ExportBL.SetDescriptionAndAdditionalInfoToEvent: " + ex.getMessage());
            }
    }

    /**
     * Computes the distance driven today in one CMV and stores it as distanceToday. Duty events
     * are this CMV's events of type 1, plus type 3 events with a non-zero code and status 1; MOV
     * events are its type-2 events with status 1. Driving carried in from the previous day is
     * counted from the reading nearest the day start, and each driving duty event adds the miles
     * up to the next duty event or, for the last one, up to the reading nearest the day end. Only
     * increases in miles are counted, and on any exception distanceToday is left unset.
     */
    public static void SetDistanceTodayInformation(List<Event> events, LogbookCMV oCMV, long timestampI, long timestampF, int hos_driver_id)
    {
        try
        {
            // The events just before and after the window tell whether driving crosses the day's
            // start or end.
            Event evPre = EventBL.GetBefore(hos_driver_id, timestampI);
            Event evPost = EventBL.GetAfter(hos_driver_id, timestampF);

            List<Event> listEventsDuty = new ArrayList<>();
            List<Event> listEventsMOV = new ArrayList<>();

            for (Event ev : events)
            {
                boolean isSame = EventBL.isSameVehicleProfileCMV(oCMV.getNumber(), oCMV.getVin(), ev.getTractorNumber(), ev.getTractorVin());
                // Events are kept in list order for this CMV only; the duty list decides where
                // driving starts and stops.
                if ((ev.getEventType() == 1 || (ev.getEventType() == 3 && ev.getEventCode() != 0 && ev.getEventStatus() == 1)) && isSame)
                {
                    listEventsDuty.add(ev);
                }
                // MOV events are the readings used to find mileage close to the day's edges.
                if (ev.getEventType() == 2 && ev.getEventStatus() == 1 && isSame)
                {
                    listEventsMOV.add(ev);
                }
            }

            double distance = 0;

            // Event PRE.
            if (evPre != null && "D".equals(evPre.getNewDriverStatus()) && EventBL.isSameVehicleProfileCMV(oCMV.getNumber(), oCMV.getVin(), evPre.getTractorNumber(), evPre.getTractorVin()))
            {
                // Driving carried into the day is measured from the reading nearest the day start,
                // up to the first duty event, when the first duty event has more miles.
                if (listEventsDuty.size() > 0)
                {
                    Event evDutyFirst = listEventsDuty.get(0);

                    // Searches evPre, the MOV events and the first duty event for the reading
                    // nearest timestampI.
                    Event evMOV = GetNearEventTimestamp(listEventsMOV, timestampI, evPre, evDutyFirst);
                    if (evMOV != null && evDutyFirst.getVehicleMiles() > evMOV.getVehicleMiles())
                    {
                        distance += evDutyFirst.getVehicleMiles() - evMOV.getVehicleMiles();
                    }
                }
                else if (evPost != null && EventBL.isSameVehicleProfileCMV(oCMV.getNumber(), oCMV.getVin(), evPost.getTractorNumber(), evPost.getTractorVin()))
                {
                    // With no duty change today and the same CMV after the day, the day was driven
                    // from start to end, so the distance is the difference between the readings
                    // nearest each end.
                    Event evMOVI = GetNearEventTimestamp(listEventsMOV, timestampI, evPre, null);
                    Event evMOVF = GetNearEventTimestamp(listEventsMOV, timestampF, evPost, null);

                    if (evMOVI != null && evMOVF != null && evMOVF.getVehicleMiles() > evMOVI.getVehicleMiles())
                    {
                        distance += evMOVF.getVehicleMiles() - evMOVI.getVehicleMiles();
                    }
                }
            }

            // Duties
            for (int i = 0; i < listEventsDuty.size(); i++)
            {
                Event evDut = listEventsDuty.get(i);

                Event evDutI = null;

                if (i < listEventsDuty.size() - 1)
                {
                    evDutI = listEventsDuty.get(i + 1);
                }

                // Only duty events whose new status is D add distance; other statuses only serve
                // as end points.
                if ("D".equals(evDut.getNewDriverStatus()))
                {
                    // The next duty event ends the driving segment; for example, driving at 1000
                    // and a next duty at 1045 add 45.
                    if (evDutI != null && evDutI.getVehicleMiles() > evDut.getVehicleMiles())
                    {
                        distance += evDutI.getVehicleMiles() - evDut.getVehicleMiles();
                    }
                    else if (evPost != null && EventBL.isSameVehicleProfileCMV(oCMV.getNumber(), oCMV.getVin(), evPost.getTractorNumber(), evPost.getTractorVin()))
                    {
                        // The last driving segment continues past the day, so it ends at the
                        // reading nearest the day end, with evPost as a candidate.
                        Event evMOVI = GetNearEventTimestamp(listEventsMOV, timestampF, evDut, evPost);
                        if (evMOVI != null && evMOVI.getVehicleMiles() > evDut.getVehicleMiles())
                        {
                            distance += evMOVI.getVehicleMiles() - evDut.getVehicleMiles();
                        }
                    }
                    else
                    {
                        // Without a matching next event, the segment ends at the reading nearest
                        // the day end among the MOV events and evDut itself.
                        Event evMOVI = GetNearEventTimestamp(listEventsMOV, timestampF, evDut, null);
                        if (evMOVI != null && evMOVI.getVehicleMiles() > evDut.getVehicleMiles())
                        {
                            distance += evMOVI.getVehicleMiles() - evDut.getVehicleMiles();
                        }
                    }
                }
            }

            // Set only if no exception occurred.
            oCMV.setDistanceToday(distance);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sets the start and end odometer of one CMV for the day. The start odometer is taken only
     * when the driver was already driving this CMV before the day, from the intermediate reading
     * nearest the day start, and otherwise stays 0. The end odometer is the highest miles among
     * this CMV's events, replaced by the reading nearest the day end when the last event of the
     * whole list belongs to this CMV and is a driving event. Nothing is set when events is null or
     * empty.
     */
    public static void SetOdometerInformation(List<Event> events, LogbookCMV oCMV, long timestampI, long timestampF, int hos_driver_id)
    {
        try
        {
            if (events != null && events.size() > 0)
            {
                double startOdometer = 0, endOdometer = 0;
                Event evI = null;
                Event evF = null;
                // evPre and evPost belong to the driver, not the CMV; each use below checks the
                // vehicle separately.
                Event evPre = EventBL.GetBefore(hos_driver_id, timestampI);
                Event evPost = EventBL.GetAfter(hos_driver_id, timestampF);
                for (int i = 0; i < events.size(); i++)
                {
                    Event ev = events.get(i);
                    if (EventBL.isSameVehicleProfileCMV(oCMV.getNumber(), oCMV.getVin(), ev.getTractorNumber(), ev.getTractorVin()))
                    {
                        // Only the first event of this CMV decides the start odometer.
                        if (evI == null)
                        {
                            // Carried-in driving requires the event before the day to be a D
                            // status on the same CMV.
                            if (evPre != null && "D".equals(evPre.getNewDriverStatus()) && EventBL.isSameVehicleProfileCMV(oCMV.getNumber(), oCMV.getVin(), evPre.getTractorNumber(), evPre.getTractorVin()))
                            {
                                // Intermediate events between that earlier event and the first
                                // event of the day supply the readings searched near the day
                                // start.
                                List<Event> listEventsMOV = EventBL.GetIntermediateEventsByTimestamps(hos_driver_id, evPre.getTimestamp(), ev.getTimestamp());
                                Event evMOV = GetNearEventTimestamp(listEventsMOV, timestampI, evPre, ev);
                                if (evMOV != null)
                                {
                                    startOdometer = evMOV.getVehicleMiles();
                                    evI = ev;
                                }
                                else
                                {
                                    evI = ev;
                                }
                            }
                            else
                            {
                                evI = ev;
                            }
                        }

                        // Keeps the maximum rather than the last value, so a lower later reading
                        // does not lower the end odometer.
                        if (ev.getVehicleMiles() > endOdometer)
                        {
                            endOdometer = ev.getVehicleMiles();
                        }
                        evF = ev;

                        // This compares with the last index of the whole list, so the end
                        // adjustment only happens when that last event belongs to this CMV.
                        if (i == events.size() - 1) // Last Event on the Day.
                        {
                            if ("D".equals(evF.getNewDriverStatus()))
                            {
                                long currTimestampI = 0;

                                if (evPost != null)
                                {
                                    currTimestampI = evPost.getTimestamp();
                                }
                                else
                                {
                                    currTimestampI = timestampF;
                                }

                                // The search window runs from the last event to the next event
                                // after the day, or to the day end when there is none.
                                List<Event> listEventsMOV2 = EventBL.GetIntermediateEventsByTimestamps(hos_driver_id, evF.getTimestamp(), currTimestampI);
                                Event evMOV2 = GetNearEventTimestamp(listEventsMOV2, timestampF, evF, evPost);

                                if (evMOV2 != null)
                                {
                                    endOdometer = evMOV2.getVehicleMiles();
                                }
                            }
                        }
                    }
                }
                // Both values are written even when no event matched this CMV, leaving 0 for each.
                oCMV.setStartOdometer(startOdometer);
                oCMV.setEndOdometer(endOdometer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Simpler odometer calculation: start is the miles of this CMV's first event in list order,
     * and end is the highest miles among its events, with no look at events before or after the
     * day.
     */
    public static void SetOdometerInformationOld(List<Event> events, LogbookCMV oCMV)
    {
        try
        {
            if (events != null && events.size() > 0)
            {
                double endOdometer = 0;

                Event evI = null;
                Event evF = null;

                // Every matching event updates the maximum; the first match alone sets the start.
                for (Event ev : events)
                {
                    if (EventBL.isSameVehicleProfileCMV(oCMV.getNumber(), oCMV.getVin(), ev.getTractorNumber(), ev.getTractorVin()))
                    {
                        if (evI == null)
                        {
                            evI = ev;
                        }

                        if (ev.getVehicleMiles() > endOdometer)
                        {
                            endOdometer = ev.getVehicleMiles();
                        }

                        evF = ev;
                    }
                }

                // Without any matching event, both odometer values are left as they were.
                if (evI != null)
                {
                    oCMV.setStartOdometer(evI.getVehicleMiles());
                }
                if (evF != null)
                {
                    oCMV.setEndOdometer(endOdometer);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sets the header's shift and cycle totals from the accumulators stored in the additional data
     * of the last event before the day end, brought forward by the time since that event, up to
     * now for the current day or up to the day end for a past day. In an accumulating status the
     * interval is added to shift and cycle, with cycle capped at the rule set's on-duty cycle
     * hours; otherwise 8 hours or more resets the shift and the rule set's reset hours or more
     * reset the cycle. Example: a cap of 70, 65 stored and a 7-hour interval give 70 with 0
     * remaining.
     */
    private static void SetShiftAndCycleInfo(LogbookHeader logbookHeader, Driver oDriver, long timestampI, long timestampF, TimeFormatter timeFormatter)
        {
            String remAcHoursC = "";

            try
            {
                // The last event before the day end carries the accumulator snapshot that the
                // totals are built from.
                Event lastDutyChange = EventBL.GetBefore(oDriver.getHosDriverId(), timestampF);

                // With no such event or no additional data, the totals are reported as zero.
                if (lastDutyChange != null && lastDutyChange.getAdditionalData()!= null && lastDutyChange.getAdditionalData().length() > 0)
                {
                    Gson gson = new Gson();
                    EventAdditionalData eventAdditionalData = gson.fromJson(lastDutyChange.getAdditionalData(), EventAdditionalData.class);
                    if (eventAdditionalData != null)
                    {
                        double currentIntervalHours = 0;

                        long timedGap = 0;

                        // For the current day the interval runs to now; for a past day it stops at
                        // the day end, so an export later in time does not change a past day's
                        // figures.
                        if (System.currentTimeMillis() / 1000 <= timestampF)
                        {
                            timedGap = (System.currentTimeMillis() / 1000) - lastDutyChange.getTimestamp();
                        }
                        else
                        {
                            timedGap = timestampF - lastDutyChange.getTimestamp();
                        }

                        // Seconds become fractional hours; 5400 seconds give 1.5.
                        currentIntervalHours = (double) timedGap / (double) 3600;

                        // This value, the on-duty cycle hours for the event's rule set and
                        // jurisdiction, is used both as the cap and as the full remaining amount.
                        int shiftMaxAllowedDrivingTime = EventManagerUtil.getOnDutyCycleHoursAmount(lastDutyChange.getHosRuleSetId(), lastDutyChange.getJurisdictionCode());

                        // PS, ON, YM and D accumulate time; other statuses are treated as rest.
                        if (isOnAcum(lastDutyChange))
                        {
                            eventAdditionalData.setOnAcumShift(eventAdditionalData.getOnAcumShift() + currentIntervalHours);

                            // The cycle is capped at the limit and the remaining time clamped to 0
                            // instead of going negative.
                            if (eventAdditionalData.getOnAcumCycle() + currentIntervalHours >= shiftMaxAllowedDrivingTime)
                            {
                                eventAdditionalData.setOnAcumCycle(shiftMaxAllowedDrivingTime);
                                eventAdditionalData.setRemainingOnAcumCycle(0);
                            }
                            else
                            {
                                eventAdditionalData.setOnAcumCycle(eventAdditionalData.getOnAcumCycle() + currentIntervalHours);
                                eventAdditionalData.setRemainingOnAcumCycle(shiftMaxAllowedDrivingTime - eventAdditionalData.getOnAcumCycle());
                            }
                        }
                        else
                        {
                            // A rest of 8 hours or more resets the shift; a shorter rest keeps the
                            // stored shift total.
                            if (currentIntervalHours >= 8.0)
                            {
                                eventAdditionalData.setOnAcumShift(0.0);
                            }

                            // The cycle resets only when the rest interval reaches the rule set's
                            // reset hours; otherwise the stored cycle and remaining values are
                            // reported unchanged.
                            double minimumCycleRestHours = EventManagerUtil.getCycleResetHours(lastDutyChange.getHosRuleSetId(), null);
                            if (currentIntervalHours >= minimumCycleRestHours)
                            {
                                eventAdditionalData.setOnAcumCycle(0.0);
                                eventAdditionalData.setRemainingOnAcumCycle(shiftMaxAllowedDrivingTime);
                            }
                        }

                        logbookHeader.setTotalHoursShift(timeFormatter.getFormattedValue((float) eventAdditionalData.getOnAcumShift()));
                        logbookHeader.setTotalHoursCycle(timeFormatter.getFormattedValue((float) eventAdditionalData.getOnAcumCycle()));
                        // Remaining Cycle Calculate
                        remAcHoursC = timeFormatter.getFormattedValue((float) eventAdditionalData.getRemainingOnAcumCycle());
                    }
                    else
                    {
                        // Leaves all three header fields unset when the JSON gives no object.
                        return;
                    }
                }
                else
                {
                    // With no snapshot available, zero is reported for shift, cycle and remaining.
                    logbookHeader.setTotalHoursShift(timeFormatter.getFormattedValue(0));
                    logbookHeader.setTotalHoursCycle(timeFormatter.getFormattedValue(0));
                    remAcHoursC = timeFormatter.getFormattedValue(0);
                }

                logbookHeader.setRemainingHoursCycle(remAcHoursC);
            }
            catch (Exception ex)
            {
                Utils.CreateLogFile("ExportBL.SetShiftAndCycleInfo: " + ex.getMessage());
            }
    }

    /**
     * Recomputes shift and cycle totals for the unidentified report from the vehicle's
     * unidentified events, from the start of the rule set's cycle period up to now. Each gap
     * between consecutive events is credited to the earlier event's status through onDutyTime, cut
     * at the day end; the last event, if it is an accumulating status before the day end, is
     * extended to now or the day end. Example: an ON event at 0 and a D event at 7200 with the day
     * ending at 10800 give 2 hours plus 1 hour, 3 hours in all, if no reset is reached.
     */
    private static void SetShiftAndCycleInfoUnidentified(LogbookHeaderUnidentified unidentified, Driver oEventDriver, Driver oDriver, long timestampI, long timestampF, TimeFormatter timeFormatter, CMV myCMV) {
        try {
            DriverAcum oDriverAcum = new DriverAcum();

            // Totals start at zero; nothing is read from stored accumulators.
            oDriverAcum.setOnShiftAcum(0.00);
            oDriverAcum.setOnCycleAcum(0.00);

            double remAcHoursC = 0;

            long timestampNow = System.currentTimeMillis() / 1000;
            // The cap comes from the file's driver's rule set and jurisdiction, not from the
            // unidentified driver.
            int onCycleTimeMaxFill = EventManagerUtil.getOnDutyCycleHoursAmount(oDriver.getRuleSet(), oDriver.getJurisdictionCode());

            // The lookback starts at the beginning of the cycle period for that rule set, so
            // earlier days of the cycle count toward the totals.
            long cycleTime = EventManagerUtil.GetDaysCycleTimestampForUnidentified(oDriver.getRuleSet(), oDriver.getTimeZone());

            // Events run up to now, not just up to the day end; the loop below cuts at timestampF.
            List<Event> events = EventBL.GetEventsUnidentifiedByCMVForExportELDData(myCMV, cycleTime, timestampNow);

            // Pairs of events are needed to measure gaps; a single event is handled in the branch
            // below.
            if (events.size() >= 2) {
                Event prevEvent = null;

                String driverStatus = "";
                Event currEvent;
                double timeD = 0.0;

                prevEvent = events.get(0);

                for (int i = 1; i < events.size(); i++) {
                    // Once the earlier event is past the day end, nothing more belongs to this
                    // day.
                    if (prevEvent.getTimestamp() > timestampF) {
                        break;
                    }

                    // The gap is credited to the status that was in effect during it, the earlier
                    // event's.
                    driverStatus = EventBL.GetNewDutyStatus(prevEvent);
                    currEvent = events.get(i);

                    // Seconds become hours; 7200 seconds give 2.0.
                    timeD = (currEvent.getTimestamp() - prevEvent.getTimestamp()) / (double) 3600;

                    // A gap that runs past the day end is cut at timestampF.
                    if (currEvent.getTimestamp() >= timestampF) {
                        timeD = (timestampF - prevEvent.getTimestamp()) / (double) 3600;
                    }

                    onDutyTime(oDriverAcum, timeD, oDriver, driverStatus);

                    // Detects the last event so that time after it, which no following event
                    // closes, is also counted.
                    if (events.indexOf(currEvent) == events.size() - 1) {
                        // Only an accumulating status that began before the day end is extended;
                        // rest after the last event adds nothing.
                        if (isOnAcum(currEvent) && currEvent.getTimestamp() < timestampF) {
                            if (timestampNow > timestampF) {
                                timestampNow = timestampF;
                            }

                            timeD = (timestampNow - currEvent.getTimestamp()) / (double) 3600;

                            onDutyTime(oDriverAcum, timeD, oDriver, EventBL.GetNewDutyStatus(currEvent));
                        }
                    }

                    prevEvent = currEvent;
                }
            } else if (events.size() == 1) {
                // A lone event counts from its own time to the day end if it is inside the range.
                Event ev = events.get(0);
                if (ev.getTimestamp() <= timestampF) {
                    double timeD = 0;

                    String ds = EventBL.GetNewDutyStatus(ev);

                    timeD = (timestampF - ev.getTimestamp()) / (double) 3600;

                    onDutyTime(oDriverAcum, timeD, oDriver, ds);
                }
            }

            // The cycle is capped at the limit and remaining time clamped to 0; for example, 72
            // against a cap of 70 reports 70 with 0 remaining.
            if (oDriverAcum.getOnCycleAcum() >= onCycleTimeMaxFill) {
                oDriverAcum.setOnCycleAcum(onCycleTimeMaxFill);
                remAcHoursC = 0;
            } else {
                remAcHoursC = onCycleTimeMaxFill - oDriverAcum.getOnCycleAcum();
            }

            unidentified.setTotalHoursShift(timeFormatter.getFormattedValue((float) oDriverAcum.getOnShiftAcum()));
            unidentified.setTotalHoursCycle(timeFormatter.getFormattedValue((float) oDriverAcum.getOnCycleAcum()));
            unidentified.setRemainingHoursCycle(timeFormatter.getFormattedValue((float) remAcHoursC));
        } catch (Exception exc) {
            Utils.CreateLogFile("ExportBL.SetShiftAndCycleInfoUnidentified: " + exc.getMessage());
        }
    }

    /**
     * Returns true when the event's new duty status is PS, ON, YM or D, and false for SB, OFF, PU
     * or any other value.
     */
    private static boolean isOnAcum(Event currEvent)
    {
        String dutyStatus = EventBL.GetNewDutyStatus(currEvent);

        int _case = -1;

        // The string is first mapped to a number so that the decision below can group statuses by
        // case.
        switch (dutyStatus)
        {
            case "PS":
                _case = 0;
                break;
            case "ON":
                _case = 1;
                break;
            case "YM":
                _case = 2;
                break;
            case "D":
                _case = 3;
                break;
            case "SB":
                _case = 4;
                break;
            case "OFF":
                _case = 5;
                break;
            case "PU":
                _case = 6;
                break;
            default:
                _case = -1;
                break;
        }

        // Cases 0 to 3 accumulate; every other value, including -1 for an unknown status, falls
        // through to false.
        switch (_case)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            case 4:
            case 5:
            case 6:
            case -1:
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Adds timeD hours to both the shift and cycle accumulators, whatever the status, then applies
     * resets only when the status is ON: a shift of 8 hours or more resets to 0, and a cycle at or
     * above the rule set's reset hours resets to 0. Example: a shift of 6.5 plus 2.0 with status
     * ON reaches 8.5 and is reset to 0.
     */
    private static void onDutyTime(DriverAcum oDriverAcum, Double timeD, Driver oDriver, String ds)
        {
            try
            {
                // The addition comes first, so the reset checks below see the totals after this
                // interval.
                oDriverAcum.setOnShiftAcum(oDriverAcum.getOnShiftAcum() + timeD);
                oDriverAcum.setOnCycleAcum(oDriverAcum.getOnCycleAcum() + timeD);

                int _case = -1;
                switch (ds)
                {
                    case "ON":
                        _case = 0;
                        break;
                    case "D":
                        _case = 1;
                        break;
                    default:
                        _case = -1;
                        break;
                }

                // Only ON runs the reset checks; D and every other status keep what they have
                // added.
                switch (_case)
                {
                    case 0:
                        // The reset compares the running shift total with 8 hours, not the length
                        // of this interval.
                        if (oDriverAcum.getOnShiftAcum() >= 8.0)
                        {
                            oDriverAcum.setOnShiftAcum(0.0);
                        }

                        double minimumCycleRestHours = EventManagerUtil.getCycleResetHours(oDriver.getRuleSet(), null);

                        // The reset hours come from the rule set of the driver passed in, with no
                        // jurisdiction given.
                        if (oDriverAcum.getOnCycleAcum() >= minimumCycleRestHours)
                        {
                            oDriverAcum.setOnCycleAcum(0.0);
                        }
                        break;
                }
            }
            catch (Exception ex)
            {
                Utils.CreateLogFile("ExportBL.onDutyTime: " + ex.getMessage());
            }
        }

}
