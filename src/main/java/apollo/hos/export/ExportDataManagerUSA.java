/*
 * Builds a driver's ELD records for a date range as a CSV file and as a PDF report, both written
 * to the HOS album storage directory. The static CSV builder puts together a header segment, a
 * user list, a CMV list and the event, comment, certification, diagnostic, login and engine
 * sections. Each line ends in a check value, and those values are summed as hex to produce the
 * closing file check value. The PDF builder walks the range one day at a time, renders a chart
 * image for each day and hands it to detailLogData, which adds that day's summary table, chart and
 * event table to one shared iText Document. Both builders read the co-driver, vehicle profile and
 * mobile id from MySingleton, and the ELDDataFile overloads unpack a request object and delegate
 * to them.
 */
package apollo.hos.export;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ELDInformation;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.LogbookChart;

/**
 * Keeps one lazily created instance for the ELDDataFile entry points; the field-based CSV builder
 * is static, while the PDF builder and its page helper are instance methods.
 */
public class ExportDataManagerUSA {

    /**
     * Set on the first call to getInstance and returned on every later call.
     */
    private static ExportDataManagerUSA exportDataManagerUsa;
    /**
     * Used as the prefix of log messages written through Utils.CreateLogFile.
     */
    private static final String TAG = ExportDataManagerUSA.class.getSimpleName();

    /**
     * Returns the written CSV file, or null when external storage is unavailable or read-only,
     * when no driver can be resolved, when the driver has no DriverAcum record, or when any
     * exception is thrown (the exception message is logged). pStartDate and pEndDate are converted
     * to epoch seconds for every query below.
     */
    public static File CreateELDRecordsCSV(HosClient hosClient, Driver pDriver, String pFileComment, Date pStartDate, Date pEndDate) {
        try {
            // Checked before anything else, so no queries run and no file is created when storage
            // cannot be written.
            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly())
                return null;

            Driver driver;
            String shipment;
            String carrierName = "";
            String carrierId = "";
            String carrierAddress = "";
            int hosClientId = 0;

            // With no driver passed, the singleton's active driver is exported instead; if that is
            // also null the method returns null.
            if (pDriver == null)
                driver = MySingleton.getInstance().getActiveDriver();
            else
                driver = pDriver;

            if (driver == null) {
                return null;
            }

            // The accumulator supplies the cycle start timestamp written on the carrier line, so
            // the export stops when it is absent.
            DriverAcum da = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

            if (da == null)
                return null;

            // Carrier fields default to empty strings, so the carrier line still has all its
            // commas when no client is given.
            if (hosClient != null) {
                carrierName = hosClient.getCarrierName();
                carrierId = hosClient.getCarrierId();
                carrierAddress = hosClient.getCarrierAddress();
            }

            // The client id scopes the later DriverBL.GetDriversByCMV lookup of other drivers who
            // used the same vehicle.
            if (driver != null) {
                hosClientId = driver.getHosClientId();
            } else if (hosClient != null) {
                hosClientId = hosClient.getHosClientId();
            }

            // The mobile id is passed to the event query, and it also keeps only those code 1 and
            // 2 diagnostics that were raised on this device.
            String albumName = MySingleton.getInstance().getMobileId();
            // Every date and time in the file is formatted in the driver's time zone, with dates
            // as MMddyy and times as HHmmss.
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            Date nowUTC = Calendar.getInstance().getTime();
            // The MMddyy format is reused for the file name date, the timestamp line and every
            // event date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyy", Locale.US);
            dateFormat.setTimeZone(tz);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
            timeFormat.setTimeZone(tz);

            // The file name is built from the first five characters of the last name (names
            // shorter than five go through Utils.RightPad with '_'), then the last two license
            // characters, then the numeric part of the license, then today's MMddyy date, then a
            // fixed "-000000000" tail.
            String name = "";
            if (driver.getLastName().length() < 5) {
                name = Utils.RightPad(driver.getLastName(), 5, '_');

            } else {
                name = driver.getLastName().substring(0, 5);
            }
            String suffix = "";
            String license = driver.getLicenseNumber();
            // Pads the license to at least two characters so that the substring below always has a
            // valid start: "7" becomes "07" and "" becomes "00".
            if (license.length() == 1) {
                license = "0" + license;
            } else if (license.length() == 0) {
                license = "00";
            }

            // Dashes are removed before the last two characters are taken, so "AB-12-34" gives
            // suffix "34". The cleaned value is also the one written on the header line.
            license = license.replace("-", "");
            int licenseLength = license.length();
            suffix = license.substring(licenseLength - 2, licenseLength);
            name += suffix;

            // Computed from the raw license number, not from the padded and dash-free copy above.
            String neg = Utils.GetNumericDigitsOfDriverLicense(driver.getLicenseNumber());
            name += neg;

            name += dateFormat.format(nowUTC);
            name += "-000000000";
            // Writing the same driver's export twice on one day resolves to the same path.
            String filePath = Utils.getAlbumStorageDirHOS().toString() + "/" + name + ".csv";

            File file = new File(filePath);
            // An earlier file with the same name is deleted because the writer below opens in
            // append mode and would otherwise add to the old content.
            if (file.exists()) {
                file.delete();
                file = new File(filePath);
            }

            FileWriter fileWriter;
            // The whole content is built in memory and appended in one call at the end.
            fileWriter = new FileWriter(filePath, true);
            // Every line's check value, parsed as hex, is added to this running sum, and the sum
            // is turned into the End of File check value. A line that is written without being
            // added here would make the file value disagree with its lines.
            int endPreviousLinePosition = 0;
            String line = null;
            // records holds the header segment lines. lineNumber numbers the user list entries
            // starting from 1.
            String records = "";
            int lineNumber = 1;
            String lineCheckValue = null;

            //ELD File Header Segment
            line = Utils.cleanString(driver.getLastName()) + ",";
            // The header segment starts with the driver line: last name, first name, user name,
            // license state and license, each passed through Utils.cleanString.
            line += Utils.cleanString(driver.getFirstName()) + ",";
            line += Utils.cleanString(driver.getHosUserName()) + ",";
            line += Utils.cleanString(driver.getLicenseState()) + ",";
            line += Utils.cleanString(license) + ",";
            // The check value covers the line text including its trailing comma and is then
            // appended to it. The driver's value is kept for the authentication value computed
            // further down.
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            String driverLineCheckValue = lineCheckValue;
            line += lineCheckValue + Utils.endLine;
            records = line;
            // The check value must be a hex string. Anything else makes Integer.valueOf throw, and
            // the outer catch then returns null for the whole export.
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            //Get co-driver
            Driver codriver = MySingleton.getInstance().getCoDriver();
            // Without a co-driver the line is three empty fields followed by the check value of
            // ",,,".
            String codriverLastName = "";
            String codriverFirstName = "";
            String codriverUserName = "";

            if (codriver != null) {
                // Co-driver names are cleaned the same way as the driver's so that both lines
                // follow the same field rules.
                codriverLastName = Utils.cleanString(codriver.getLastName());
                codriverFirstName = Utils.cleanString(codriver.getFirstName());
                codriverUserName = Utils.cleanString(codriver.getHosUserName());
            }
            line = codriverLastName + ",";
            line += codriverFirstName + ",";
            line += codriverUserName + ",";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            line += lineCheckValue + Utils.endLine;
            records += line;
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            //Tractor and Trailer
            String vehicleProfileTractorNumber = "";
            // These tractor number and VIN values are reused later to find other drivers of the
            // same CMV, so empty values are passed on when there is no profile.
            String vehicleProfileTractorVin = "";
            String vehicleProfileTrailerNumber = "";
            // The vehicle profile comes from the singleton and is also passed to EventBL.GetCMVs
            // when the CMV list is built.
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            if (vehicleProfile != null) {
                vehicleProfileTractorNumber = Utils.cleanString(vehicleProfile.getTractorNumber());
                vehicleProfileTractorVin = Utils.cleanString(vehicleProfile.getTractorVin());
                vehicleProfileTrailerNumber = Utils.cleanString(vehicleProfile.getTrailerNumber());

                // Extra trailers are joined with spaces inside the single trailer field, so
                // trailers "T1", "T2" and "T3" become "T1 T2 T3".
                if (vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                    vehicleProfileTrailerNumber += " " + Utils.cleanString(vehicleProfile.getTrailerNumber2());
                }
                if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                    vehicleProfileTrailerNumber += " " + Utils.cleanString(vehicleProfile.getTrailerNumber3());
                }
            }
            line = vehicleProfileTractorNumber + ",";
            line += vehicleProfileTractorVin + ",";
            line += vehicleProfileTrailerNumber + ",";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            line += lineCheckValue + Utils.endLine;
            records += line;

            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            // Carrier line fields: carrier id, carrier name, the cycle day count from
            // EventManagerUtil.getDaysCycle, the cycle start time and the zone offset in hours.
            // Its check value is kept for the authentication value.
            line = Utils.cleanString(carrierId) + ",";
            line += Utils.cleanString(carrierName) + ",";

            String ruleSetName = EventManagerUtil.getDaysCycle(driver.getRuleSet()) + "";

            line += ruleSetName + ",";
            // The accumulator timestamp is in seconds. Multiplying by 1000L makes the arithmetic
            // long, so the millisecond value does not overflow int.
            line += timeFormat.format(new Date(da.getCycleStartTimestamp() * 1000L)) + ",";

            // The raw offset ignores daylight saving. Integer division truncates, so -5:00 gives
            // -5 and a -3:30 zone gives -3. Math.abs then drops the sign, writing 5 or 3.
            long timeOffSet = tz.getRawOffset();
            long hours = timeOffSet / (60 * 60 * 1000);

            line += Math.abs(hours) + ",";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            String carrierLineCheckValue = lineCheckValue;
            line += lineCheckValue + Utils.endLine;
            records += line;
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            // Start of the end day in the driver's time zone
            GregorianCalendar endDateTime = new GregorianCalendar(tz);

            endDateTime.setTime(pEndDate);
            endDateTime.set(Calendar.HOUR_OF_DAY, 0);
            endDateTime.set(Calendar.MINUTE, 0);
            endDateTime.set(Calendar.SECOND, 0);

            // Get shipments
            List<Shipment> shipments = ShipmentBL.GetShipmentsForADay(driver.getHosDriverId(), "DESC", pStartDate.getTime() / 1000, pEndDate.getTime() / 1000);
            // Shipment numbers are joined with "-" in the DESC order returned, stopping at the
            // first number that would take the text past 40 characters. The +1 counts the dash
            // even for the first number: with "A123" (4 chars) already present, a 36-character
            // number gives 4+36+1=41 and stops the loop. A single first number longer than 39
            // characters is never added.
            shipment = "";
            for (Shipment s : shipments) {
                if (s.getShipmentNumber() != null) {
                    if (shipment.length() + s.getShipmentNumber().length() + 1 > 40) {
                        break;
                    }
                    if (shipment.length() > 0)
                        shipment += "-";
                    shipment += s.getShipmentNumber();
                }
            }
            line = Utils.cleanString(shipment) + ",";
            // The exemption field is "0" when the driver's exemption value is 0 and "E" for any
            // other value.
            line += (driver.getExemption() == 0 ? "0" : "E") + ",";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            line += lineCheckValue + Utils.endLine;
            records += line;
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            // The timestamp line records the moment of export with the current GPS position, the
            // last read odometer and the elapsed engine hours, each passed through its Validate
            // helper.
            line = dateFormat.format(nowUTC) + ",";
            line += timeFormat.format(nowUTC) + ",";
            GPSLocation location = Utils.GetGPSLocation();
            line += location.getLatitude() + ",";
            line += location.getLongitude() + ",";
            line += Utils.ValidateVehicleMiles(Utils.GetLastReadOdometer().doubleValue()) + ",";
            line += Utils.ValidateEngineHours(Utils.GetElapsedEngineHours()) + ",";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            line += lineCheckValue + Utils.endLine;
            records += line;
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            // The ELD information supplies the registration and model identifiers. The
            // authentication value combines the user name with the saved driver and carrier check
            // values, so it depends on the two lines built above.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driver);

            line = eldInformation.getRegistrationId() + ",";
            line += eldInformation.getModelIdentifier() + ",";
            String idAuthentication = Utils.GetELDAuthenticationValue(driver.getHosUserName(), driverLineCheckValue, carrierLineCheckValue);
            line += idAuthentication + ",";
            line += Utils.cleanString(pFileComment) + ",";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            line += lineCheckValue + Utils.endLine;
            records += line;
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            //User List
            String userList = "";
            // Post-increment gives the driver number 1. A co-driver, if present, takes 2, then
            // comes the fixed entry for unidentified records, then any other drivers of the same
            // CMV.
            int userNumber = lineNumber++;
            line = String.valueOf(userNumber) + ",";
            line += "D,";
            line += Utils.cleanString(driver.getLastName()) + ",";
            line += Utils.cleanString(driver.getFirstName()) + ",";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            line += lineCheckValue + Utils.endLine;
            userList += line;
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            if (codriver != null) {
                userNumber = lineNumber++;
                line = String.valueOf(userNumber) + ",";
                line += "D,";
                line += Utils.cleanString(codriver.getLastName()) + ",";
                line += Utils.cleanString(codriver.getFirstName()) + ",";
                lineCheckValue = Utils.CalculateLineCheckValue(line);
                line += lineCheckValue + Utils.endLine;
                userList += line;
                endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
            }
            // This entry is written whether or not a co-driver exists, so its number is 2 or 3.
            userNumber = lineNumber++;
            line = String.valueOf(userNumber) + ",";
            line += "D,";
            line += "Driver,";
            line += "Unidentifier,";
            lineCheckValue = Utils.CalculateLineCheckValue(line);
            line += lineCheckValue + Utils.endLine;
            userList += line;
            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);

            //Other drivers of the same CMV
            List<DriverCMV> driverCMVs = DriverBL.GetDriversByCMV(hosClientId, vehicleProfileTractorNumber, vehicleProfileTractorVin, pStartDate.getTime() / 1000, pEndDate.getTime() / 1000);

            // The driver and the co-driver are skipped so they are not listed twice. Other drivers
            // are written once per element of driverCMVs, so an id that repeats in that list is
            // listed again.
            for (DriverCMV c : driverCMVs) {
                if (c.getHosDriverId() == driver.getHosDriverId())
                    continue;
                if (codriver != null && codriver.getHosDriverId() == c.getHosDriverId())
                    continue;
                userNumber = lineNumber++;
                line = String.valueOf(userNumber) + ",";
                line += "D,";
                line += Utils.cleanString(c.getLastName()) + ",";
                line += Utils.cleanString(c.getFirstName()) + ",";
                lineCheckValue = Utils.CalculateLineCheckValue(line);
                line += lineCheckValue + Utils.endLine;
                userList += line;
                endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
            }

            // Header - Events
            List<Event> events = EventBL.GetEventsByDriverAndELDForExportELDData(driver.getHosDriverId(), albumName, pStartDate.getTime() / 1000, pEndDate.getTime() / 1000);

            // Avoid data from Canada
            if (!Utils.isCanada(driver.getRuleSet())) {
                // For rule sets that are not Canadian, RemoveEventFromCanada filters the events
                // list in place before anything else reads it.
                Utils.RemoveEventFromCanada(events);
            }

            // When the range has no events, or its first element starts after pStartDate, the last
            // event before the start is put in front so the period opens with a known status. If
            // none exists, a synthetic OFF event with header id 0 stamped at the start is used.
            // The returned list must accept add at index 0.
            if (events.size() == 0 || events.get(0).getTimestamp() > pStartDate.getTime() / 1000) {
                Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), pStartDate.getTime() / 1000);

                if (lastEvent == null) {
                    lastEvent = new Event();
                    // Fake an off duty status
                    lastEvent.setNewDriverStatus("OFF");
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(pStartDate.getTime() / 1000);
                }
                events.add(0, lastEvent);
            }

            // Section buffers: line1 CMV list, line2 diagnostics, line4 engine power, line5
            // unidentified records, line6 event list, line7 login/logout, line8 comments, line9
            // certifications.
            String line1 = "";
            String line2 = "";
            String line4 = "";
            String line5 = "";
            String line6 = "";
            String line7 = "";
            String line8 = "";
            String line9 = "";

            if (events.size() > 0) {
                // The order of cmvs after the reverse defines each vehicle's number: the CMV list
                // writes sequence 1, 2, 3…, and event lines write HeaderBL.GetPosition + 1. Both
                // must come from this same list for the numbers to agree.
                List<CMV> cmvs = EventBL.GetCMVs(driver.getHosDriverId(), events, vehicleProfile);
                Collections.reverse(cmvs);
                //CMV List
                int sequenceId = 1;
                line1 = "";
                for (CMV cmv : cmvs) {
                    line = sequenceId + ",";
                    line += Utils.cleanString(cmv.getTractorNumber()) + ",";
                    line += Utils.cleanString(cmv.getTractorVin()) + ",";
                    lineCheckValue = Utils.CalculateLineCheckValue(line);
                    line += lineCheckValue + Utils.endLine;
                    line1 += line;
                    endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                    sequenceId++;
                }

                // For each CMV this collects its events in the range. When
                // getIgnitionOnBeforeEvents finds no ignition, it also adds one from
                // getEarlierIgnitionByCMV, which gives the accumulated miles and hours of early
                // events a base ignition to measure from.
                List<Event> cmvEvents = new ArrayList<>();
                for (CMV cmv : cmvs) {
                    List<Event> cmvEvents1 = EventBL.GetEventsByCMVForExportELDData(cmv, pStartDate.getTime() / 1000, pEndDate.getTime() / 1000);
                    cmvEvents.addAll(cmvEvents1);
                    Event ignition = EventBL.getIgnitionOnBeforeEvents(cmv, cmvEvents1, events);

                    if (ignition == null) {
                        ignition = EventBL.getEarlierIgnitionByCMV(cmv, pStartDate.getTime() / 1000);
                        if (ignition != null)
                            cmvEvents.add(ignition);
                    }
                }

                // Sorted ascending by timestamp, so getPreviousIgnitionOn searches a chronological
                // list.
                Collections.sort(cmvEvents, new Comparator<Event>() {
                    public int compare(modelClasses.Event p1, modelClasses.Event p2) {
                        return Long.valueOf(p1.getTimestamp()).compareTo(p2.getTimestamp());
                    }
                });

                // Lines are built oldest first but prepended (line4 = line + line4), so each
                // section ends up listed newest first.
                line4 = "";
                line5 = "";
                Event previousIgnition = null;
                for (modelClasses.Event curEvent : cmvEvents) {
                    Date dateEvent = new Date(curEvent.getTimestamp() * 1000);

                    // Engine power-up and shutdown line: hex sequence id, code, date, time,
                    // vehicle miles, engine hours, position, tractor, VIN, trailer and shipments.
                    if (curEvent.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal()) {
                        line = Utils.DecToHex(curEvent.getEventSequenceId()) + ",";
                        line += curEvent.getEventCode() + ",";
                        line += dateFormat.format(dateEvent) + ",";
                        line += timeFormat.format(dateEvent) + ",";
                        line += Utils.ValidateVehicleMiles(curEvent.getVehicleMiles()) + ",";
                        line += Utils.ValidateEngineHours(curEvent.getElapsedEngineHours()) + ",";
                        line += curEvent.getLatitude() + ",";
                        line += curEvent.getLongitude() + ",";
                        line += Utils.cleanString(curEvent.getTractorNumber()) + ",";
                        line += Utils.cleanString(curEvent.getTractorVin()) + ",";
                        line += Utils.cleanString(curEvent.getTrailerNumber()) + ",";

                        String eventShipment = "";
                        // Shipments are looked up only for events with a driver id above zero.
                        // They are picked from the list already loaded for the range and follow
                        // the same 40-character "-" joining rule.
                        if (curEvent.getHosDriverId() > 0) {
                            List<Shipment> eventShipments = ShipmentBL.GetShipmentsForEvent(shipments, curEvent.getTimestamp());

                            for (Shipment s : eventShipments) {
                                if (s.getShipmentNumber() != null) {
                                    if (eventShipment.length() + s.getShipmentNumber().length() + 1 > 40) {
                                        break;
                                    }
                                    if (eventShipment.length() > 0)
                                        eventShipment += "-";
                                    eventShipment += s.getShipmentNumber();
                                }
                            }
                        }
                        line += Utils.cleanString(eventShipment) + ",";
                        lineCheckValue = Utils.CalculateLineCheckValue(line);
                        line += lineCheckValue + Utils.endLine;
                        line4 = line + line4;
                        endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                    } else if (curEvent.getHosDriverId() == 0 && curEvent.getEventType() == Core.EventType.DUTY_STATUS.ordinal()) {
                        int position = HeaderBL.GetPosition(cmvs, curEvent.getTractorNumber(), curEvent.getTractorVin());

                        if (position > -1) {
                            // Accumulated miles and hours are measured from the preceding ignition
                            // of the same tractor and VIN in cmvEvents. The miles value is cast to
                            // int, so its fraction is truncated.
                            previousIgnition = EventBL.getPreviousIgnitionOn(cmvEvents, curEvent.getTimestamp(), curEvent.getTractorNumber(), curEvent.getTractorVin());
                            line = Utils.DecToHex(curEvent.getEventSequenceId()) + ",";
                            line += curEvent.getEventStatus() + ",";
                            line += curEvent.getEventOrigin() + ",";
                            line += curEvent.getEventType() + ",";
                            line += curEvent.getEventCode() + ",";
                            line += dateFormat.format(dateEvent) + ",";
                            line += timeFormat.format(dateEvent) + ",";
                            line += (int) Utils.ValidateAccumulatedVehicleMiles(previousIgnition, curEvent) + ",";
                            line += Utils.ValidateAccumulatedEngineHours(previousIgnition, curEvent) + ",";
                            line += curEvent.getLatitude() + ",";
                            line += curEvent.getLongitude() + ",";
                            line += curEvent.getDistanceLastCoordinates() + ",";
                            // position + 1 matches the sequence number this vehicle received in
                            // the CMV list.
                            line += (position + 1) + ",";
                            line += curEvent.getMalFunctionIndicator() + ",";
                            line += curEvent.getDataCheckValue() + ",";
                            lineCheckValue = Utils.CalculateLineCheckValue(line);
                            line += lineCheckValue + Utils.endLine;
                            line5 = line + line5;
                            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                        }
                    }
                }

                // Only events of the current driver are exported here, except diagnostics
                line6 = "";
                line7 = "";
                line8 = "";
                line9 = "";
                // Each qualifying event below sets previousIgnition again before reading it, so no
                // value carries over from the loop above.
                previousIgnition = null;
                // This loop walks the driver's own events, including any prepended earlier or
                // synthetic event, rather than the CMV events.
                for (modelClasses.Event curEvent : events) {
                    Date dateEvent = new Date(curEvent.getTimestamp() * 1000);

                    // Duty status, intermediate log and allowed-condition events of this driver go
                    // to the event list. Compared with the unidentified lines, they carry a fixed
                    // "1" after the CMV number and add the diagnostic indicator.
                    if ((curEvent.getHosDriverId() == driver.getHosDriverId()) && (curEvent.getEventType() == Core.EventType.DUTY_STATUS.ordinal() || curEvent.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal() || curEvent.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal())) {
                        int position = HeaderBL.GetPosition(cmvs, curEvent.getTractorNumber(), curEvent.getTractorVin());

                        if (position > -1) {
                            previousIgnition = EventBL.getPreviousIgnitionOn(cmvEvents, curEvent.getTimestamp(), curEvent.getTractorNumber(), curEvent.getTractorVin());
                            line = Utils.DecToHex(curEvent.getEventSequenceId()) + ",";
                            line += curEvent.getEventStatus() + ",";
                            line += curEvent.getEventOrigin() + ",";
                            line += curEvent.getEventType() + ",";
                            line += curEvent.getEventCode() + ",";
                            line += dateFormat.format(dateEvent) + ",";
                            line += timeFormat.format(dateEvent) + ",";
                            line += (int) Utils.ValidateAccumulatedVehicleMiles(previousIgnition, curEvent) + ",";
                            line += Utils.ValidateAccumulatedEngineHours(previousIgnition, curEvent) + ",";
                            line += curEvent.getLatitude() + ",";
                            line += curEvent.getLongitude() + ",";
                            line += curEvent.getDistanceLastCoordinates() + ",";
                            line += (position + 1) + ",";
                            line += "1,";
                            line += curEvent.getMalFunctionIndicator() + ",";
                            line += curEvent.getDiagnosticIndicator() + ",";
                            line += curEvent.getDataCheckValue() + ",";
                            lineCheckValue = Utils.CalculateLineCheckValue(line);
                            line += lineCheckValue + Utils.endLine;
                            line6 = line + line6;
                            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                            // A remark adds an annotation line that reuses the event's hex
                            // sequence id, which ties the comment to its event, along with the
                            // driver's user name and location description.
                            if (curEvent.getRemark() != null && curEvent.getRemark().length() > 0) {
                                line = Utils.DecToHex(curEvent.getEventSequenceId()) + ",";
                                line += Utils.cleanString(driver.getHosUserName()) + ",";
                                line += Utils.cleanString(curEvent.getRemark()) + ",";
                                line += dateFormat.format(dateEvent) + ",";
                                line += timeFormat.format(dateEvent) + ",";
                                line += Utils.cleanString(curEvent.getDriverLocationDesc()) + ",";
                                lineCheckValue = Utils.CalculateLineCheckValue(line);
                                line += lineCheckValue + Utils.endLine;
                                line8 = line + line8;
                                endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                            }
                        }
                    } else if ((curEvent.getHosDriverId() == driver.getHosDriverId()) && (curEvent.getEventType() == Core.EventType.CERTIFICATION.ordinal())) {
                        // A certification is written only when its vehicle is in cmvs. The
                        // certified day comes from getVerifiedTime in seconds, multiplied by
                        // 1000L.
                        int position = HeaderBL.GetPosition(cmvs, curEvent.getTractorNumber(), curEvent.getTractorVin());

                        if (position > -1) {
                            line = Utils.DecToHex(curEvent.getEventSequenceId()) + ",";
                            line += curEvent.getEventCode() + ",";
                            line += dateFormat.format(dateEvent) + ",";
                            line += timeFormat.format(dateEvent) + ",";
                            Date certificationDate = new Date(curEvent.getVerifiedTime() * 1000L);
                            line += dateFormat.format(certificationDate) + ",";
                            line += (position + 1) + ",";
                            lineCheckValue = Utils.CalculateLineCheckValue(line);
                            line += lineCheckValue + Utils.endLine;
                            line9 = line + line9;
                            endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                        }
                    } else if (curEvent.getEventType() == Core.EventType.DIAGNOSTIC.ordinal()) {
                        //Diagnostics and malfunctions
                        //Codes 1 and 2 only from this device, codes 3 and 4 only for the current driver
                        if (((curEvent.getEventCode() == 1 || curEvent.getEventCode() == 2) && curEvent.getMobileId().equals(albumName)) || ((curEvent.getEventCode() == 3 || curEvent.getEventCode() == 4) && curEvent.getHosDriverId() == driver.getHosDriverId())) {
                            // Only diagnostics that pass the device or driver filter and whose
                            // vehicle is in the CMV list are written. For codes 1 and 2 the
                            // event's mobile id is compared with equals, so a null mobile id there
                            // throws and the export returns null.
                            int position = HeaderBL.GetPosition(cmvs, curEvent.getTractorNumber(), curEvent.getTractorVin());

                            if (position > -1) {
                                line = Utils.DecToHex(curEvent.getEventSequenceId()) + ",";
                                line += curEvent.getEventCode() + ",";
                                line += curEvent.getMalFunctionDiagnosticCode() + ",";
                                line += dateFormat.format(dateEvent) + ",";
                                line += timeFormat.format(dateEvent) + ",";
                                line += Utils.ValidateVehicleMiles(curEvent.getVehicleMiles()) + ",";
                                line += Utils.ValidateEngineHours(curEvent.getElapsedEngineHours()) + ",";
                                line += (position + 1) + ",";
                                lineCheckValue = Utils.CalculateLineCheckValue(line);
                                line += lineCheckValue + Utils.endLine;
                                line2 = line + line2;
                                endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                            }
                        }
                    } else if ((curEvent.getHosDriverId() == driver.getHosDriverId()) && (curEvent.getEventType() == Core.EventType.LOG_IN_OUT.ordinal())) {
                        // Login/logout lines need no CMV position, so they are written even when
                        // the event's vehicle is not in the CMV list.
                        line = Utils.DecToHex(curEvent.getEventSequenceId()) + ",";
                        line += curEvent.getEventCode() + ",";
                        line += Utils.cleanString(driver.getHosUserName()) + ",";
                        line += dateFormat.format(dateEvent) + ",";
                        line += timeFormat.format(dateEvent) + ",";
                        line += Utils.ValidateVehicleMiles(curEvent.getVehicleMiles()) + ",";
                        line += Utils.ValidateEngineHours(curEvent.getElapsedEngineHours()) + ",";
                        lineCheckValue = Utils.CalculateLineCheckValue(line);
                        line += lineCheckValue + Utils.endLine;
                        line7 = line + line7;
                        endPreviousLinePosition += Integer.valueOf(lineCheckValue, 16);
                    }
                }
            }

            // Sections are joined in a fixed order that differs from the order they were built in,
            // each preceded by its title line. Only the line check values, not the titles, enter
            // the running sum.
            String fileContent = "ELD File Header Segment:" + Utils.endLine + records;
            fileContent += "User List:" + Utils.endLine + userList;
            fileContent += "CMV List:" + Utils.endLine + line1;
            fileContent += "ELD Event List:" + Utils.endLine + line6;
            fileContent += "ELD Event Annotations or Comments:" + Utils.endLine + line8;
            fileContent += "Driver's Certification/Recertification Actions:" + Utils.endLine + line9;
            fileContent += "Malfunctions and Data Diagnostic Events:" + Utils.endLine + line2;
            fileContent += "ELD Login/Logout Report:" + Utils.endLine + line7;
            fileContent += "CMV Engine Power-Up and Shut Down Activity:" + Utils.endLine + line4;
            fileContent += "Unidentified Driver Profile Records:" + Utils.endLine + line5;
            // The file check value is derived from the sum of every line check value added above.
            fileContent += "End of File:" + Utils.endLine + Utils.CalculateFileCheckValue(endPreviousLinePosition) + Utils.endLine;

            // The whole content is written in one append and the writer is closed before the file
            // is returned.
            fileWriter.append(fileContent);
            fileWriter.close();

            return file;
        } catch (Exception e) {
            // Any failure in the steps above, such as a null from a lookup or a non-hex check
            // value, is logged and reported as null.
            Utils.CreateLogFile("ExportDataManagerUSA.CreateCSV: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes one PDF page per day from pStartDate up to pEndDate and returns the file, or null
     * when storage, driver, accumulator or storage directory is unavailable, or when any exception
     * occurs. The finally block closes the document on every path.
     */
    private File CreateELDRecordsPDF(LineChart mChart,
                                     double pDrivenMiles,
                                     Date pStartDate,
                                     Date pEndDate,
                                     String fileComment,
                                     HosClient hosClient,
                                     Driver pDriver,
                                     boolean pChartIsPainted) {

        // Captured once, so the file name date and every page's print date show the same moment.
        Calendar nowCalendar = Calendar.getInstance();

        // The A4 document is created outside the try so the finally block can close it.
        Document document = new Document(PageSize.A4);

        try {
            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly())
                return null;

            // Unlike the CSV builder, there is no fallback to the active driver here, so a null
            // driver ends the export.
            if (pDriver == null)
                return null;

            DriverAcum da = DriverAcumBL.GetDriverAcum(pDriver.getHosDriverId());

            if (da == null)
                return null;

            // A single 8-point Times Roman font is used for every table cell.
            Font f = new Font(Font.FontFamily.TIMES_ROMAN, 8.0f, Font.NORMAL);
            TimeZone tz = TimeZone.getTimeZone(pDriver.TimeZone());
            // This MMddyy format names the file and is also what detailLogData receives as its
            // sdf_logbook, so the report's record date and date rows print as MMddyy.
            SimpleDateFormat sdf_fileName = new SimpleDateFormat("MMddyy", Locale.US);
            sdf_fileName.setTimeZone(tz);
            SimpleDateFormat sdf_logbook = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf_logbook.setTimeZone(tz);
            SimpleDateFormat sdf_time_24 = new SimpleDateFormat("HH:mm", Locale.US);
            sdf_time_24.setTimeZone(TimeZone.getTimeZone(pDriver.TimeZone()));
            // The calendar is in the driver's zone. Adding one DAY_OF_MONTH keeps the local clock
            // time, so a day that crosses a daylight-saving change spans 23 or 25 hours.
            GregorianCalendar calendar = new GregorianCalendar(tz);

            // The file name is built the same way as the CSV name. The license is not padded here,
            // so a license with fewer than two characters after dash removal makes substring
            // throw, and the catch returns null.
            String name = "";
            if (pDriver.getLastName().length() < 5) {
                name = Utils.RightPad(pDriver.getLastName(), 5, '_');

            } else {
                name = pDriver.getLastName().substring(0, 5);
            }
            String suffix = "";
            String license = pDriver.getLicenseNumber();
            license = license.replace("-", "");
            int licenseLength = license.length();
            suffix = license.substring(licenseLength - 2, licenseLength);
            name += suffix;

            String neg = Utils.GetNumericDigitsOfDriverLicense(pDriver.getLicenseNumber());
            name += neg;

            name += sdf_fileName.format(nowCalendar.getTime());
            name += "-000000000";
            // A null storage directory skips the writing and reaches the final return of null.
            File f1 = Utils.getAlbumStorageDirHOS();

            if (f1 != null) {
                String filePath = f1.toString() + "/" + name + ".pdf";

                File file = new File(filePath);

                if (file.exists())
                    file.delete();

                file.createNewFile();

                // The writer ties the document to the file stream, and the document must be opened
                // before any content is added.
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
                document.open();

                // Each pass sets the calendar to the current start, records its start seconds,
                // adds one day and records the end seconds. The update step then reads
                // calendar.getTime(), so the next day begins where this one ended. For example, a
                // start at midnight of day 1 and an end at midnight of day 3 give two pages.
                for (Date startDate = pStartDate; startDate.getTime() < pEndDate.getTime(); startDate = calendar.getTime()) {

                    calendar.setTime(startDate);
                    long startTimestamp = calendar.getTimeInMillis() / 1000;
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    long endTimestamp = calendar.getTimeInMillis() / 1000;
                    Image graph = null;

                    // Two attempts to draw the chart
                    if (pChartIsPainted) {
                        // When the chart is already painted, mChart is rendered as-is and
                        // pDrivenMiles keeps the caller's value on every page. After a failure the
                        // error is logged and rendering is tried once more. If that also fails,
                        // the first error is logged and graph stays null, so the page has no
                        // chart. If logging itself throws, the export returns null.
                        try {
                            graph = Utils.startGraph(mChart);
                        } catch (Exception e1) {
                            try {
                                FirebaseCrashlytics.getInstance().log(e1.getMessage());
                                Utils.CreateLogFile(e1.getMessage());
                            } catch (Exception e2) {
                                return null;
                            }

                            try {
                                graph = Utils.startGraph(mChart);
                            } catch (Exception e3) {
                                try {
                                    FirebaseCrashlytics.getInstance().log(e1.getMessage());
                                    Utils.CreateLogFile(e1.getMessage());
                                } catch (Exception e4) {
                                    return null;
                                }
                            }
                        }
                    } else {
                        try {
                            // Builds that day's chart for the driver and takes its driven miles.
                            // These replace pDrivenMiles for this page, and the value stays
                            // replaced until a later successful build.
                            LogbookChart chart2 = new LogbookChart(mChart, pDriver, startDate);
                            LineChart lineChart = chart2.getGraph();
                            pDrivenMiles = chart2.getDrivenMiles();
                            graph = Utils.startGraph(lineChart);
                        } catch (Exception e1) {
                            try {
                                FirebaseCrashlytics.getInstance().log(e1.getMessage());
                                Utils.CreateLogFile(e1.getMessage());
                            } catch (Exception e2) {
                                return null;
                            }

                            try {
                                // The retry repeats the same build. If it fails too, graph stays
                                // null and pDrivenMiles keeps whatever value it last held.
                                LogbookChart chart2 = new LogbookChart(mChart, pDriver, startDate);
                                LineChart lineChart = chart2.getGraph();
                                pDrivenMiles = chart2.getDrivenMiles();
                                graph = Utils.startGraph(lineChart);
                            } catch (Exception e3) {
                                try {
                                    FirebaseCrashlytics.getInstance().log(e1.getMessage());
                                    Utils.CreateLogFile(e1.getMessage());
                                } catch (Exception e4) {
                                    return null;
                                }
                            }
                        }
                    }

                    // Passes sdf_fileName in the sdf_logbook position and the day's start and end
                    // seconds, so everything on the page is limited to that day.
                    detailLogData(startDate, fileComment, document, hosClient, pDriver, da, f, nowCalendar, sdf_fileName, sdf_time_24, startTimestamp, endTimestamp, graph, pDrivenMiles);
                    // A new page is started only when another day will follow, which keeps a blank
                    // page off the end.
                    if (calendar.getTime().getTime() < pEndDate.getTime()) {
                        document.newPage();
                    }
                }

                document.close();

                return file;
            }

            return null;
        } catch (NullPointerException npex) {
            return null;
        } catch (IOException ioex) {
            return null;
        } catch (DocumentException dex) {
            return null;
        } catch (Exception exc) {
            return null;
        } finally {
            // Runs after the normal close at the end of the try as well as after every early
            // return.
            document.close();
        }
    }

    /**
     * Adds one day's page to the open document. It first reads the day's events, filling the event
     * table and collecting odometer, engine hours, vehicle and indicator values as it goes. It
     * then builds the six-column summary table from those values and the header data, and adds the
     * summary, the chart and the event table in that order.
     */
    private void detailLogData(Date pStartDate, String fileComment, Document document, HosClient hosClient, Driver pDriver,
                              DriverAcum da, Font f, Calendar nowCalendar, SimpleDateFormat sdf_logbook,
                              SimpleDateFormat sdf_time_24, long startTimestamp, long endTimestamp, Image chart, double pDrivenMiles) throws DocumentException {

        int hosClientId = 0;
        // Remembers the date of the previous event row, so a date row is inserted only when the
        // day changes.
        String lastDate = "";

        if (pDriver != null)
            hosClientId = pDriver.getHosClientId();
        else if (hosClient != null)
            hosClientId = hosClient.getHosClientId();

        // Carrier name, id and address default to empty strings when no client is given.
        String carrierName = hosClient == null ? "" : hosClient.getCarrierName();
        String carrierId = hosClient == null ? "" : hosClient.getCarrierId();
        String carrierAddress = hosClient == null ? "" : hosClient.getCarrierAddress();
        // A unit code of 2 switches the odometer column and distance to kilometers; any other code
        // shows miles.
        int unitOfMeasurement = pDriver.getDistanceUnitCode();

        // The event table has six columns. Each row must add exactly six cells in the same order
        // as these headers, or the cells shift into the wrong columns.
        PdfPTable table4 = new PdfPTable(6);
        table4.setWidthPercentage(100);

        PdfPCell headerTime = new PdfPCell(new Phrase("Time", f));
        headerTime.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table4.addCell(headerTime);

        PdfPCell headerLocation = new PdfPCell(new Phrase("Location", f));
        headerLocation.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table4.addCell(headerLocation);

        PdfPCell headerOdometer;
        if (unitOfMeasurement == 2) {
            headerOdometer = new PdfPCell(new Phrase("Odometer (Km)", f));
        } else {
            headerOdometer = new PdfPCell(new Phrase("Odometer", f));
        }
        headerOdometer.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table4.addCell(headerOdometer);

        PdfPCell headerEngineHours = new PdfPCell(new Phrase("Eng Hours", f));
        headerEngineHours.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table4.addCell(headerEngineHours);

        PdfPCell headerEventType = new PdfPCell(new Phrase("Event Type/Status", f));
        headerEventType.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table4.addCell(headerEventType);

        PdfPCell headerOrigin = new PdfPCell(new Phrase("Origin", f));
        headerOrigin.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table4.addCell(headerOrigin);

        // Loads the driver's active events for this day's start and end seconds.
        List<Event> events = EventBL.GetActiveEventsByTimestamp(pDriver.getHosDriverId(), startTimestamp, endTimestamp);

        boolean foundEarlier = false;

        // When the day has events, the last duty status, allowed condition or login/logout event
        // before the first one is put in front. The search types are passed as a quoted,
        // comma-separated list of ordinals. foundEarlier records whether this happened, because it
        // shifts which row holds the start values.
        if (events != null && events.size() > 0) {
            String eventTypeSearch = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            eventTypeSearch += ",'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            eventTypeSearch += ",'" + Core.EventType.LOG_IN_OUT.ordinal() + "'";
            Event lastEvent = EventBL.GetBefore(pDriver.getHosDriverId(), "", eventTypeSearch, events.get(0).getTimestamp());
            if (lastEvent != null) {
                events.add(0, lastEvent);
                foundEarlier = true;
            }
        }
        List<String> trailer = new ArrayList<>();
        List<String> trailerPlate = new ArrayList<>();
        String tractorPlate = "";
        String tractorVin = "";
        String trailerCol = "";
        String trailerPlateCol = "";
        String diagnosticsInd = "No";
        String malfunctionInd = "No";
        String assumedDriver = "No";
        double endEngineHours = 0;
        double endOdometer = 0;
        double startEngineHours = 0;
        double startOdometer = 0;
        String tractorNumber = "";

        // The first event of the day gives the start values; it is the second one when an earlier event was added
        int no = 0;
        for (Event r : events) {
            no++;

            // The condition is false only for the start row: row 1 without an earlier event, or
            // row 2 with one. With foundEarlier true, row 1 gives
            // (false||true)&&(true||false)=true and is treated as a later row, while row 2 gives
            // true&&false=false and becomes the start row. Later rows raise the end values to
            // their maximum, and the start row resets them to its own values.
            if ((no != 1 || foundEarlier) && (no != 2 || !foundEarlier)) {
                if (r.getVehicleMiles() > endOdometer)
                    endOdometer = r.getVehicleMiles();

                if (r.getElapsedEngineHours() > endEngineHours)
                    endEngineHours = r.getElapsedEngineHours();
            } else {
                startOdometer = r.getVehicleMiles();
                startEngineHours = r.getElapsedEngineHours();
                endOdometer = r.getVehicleMiles();
                endEngineHours = r.getElapsedEngineHours();
            }

            // Canadian rule sets collect tractor plates, VINs and trailer plates, while other rule
            // sets collect tractor numbers and trailers. Tractor values are de-duplicated with
            // String.contains on the joined text, so "T1" is skipped once "T10" is already listed.
            if (Utils.isCanada(pDriver.getRuleSet())) {
                if (r.getTractorPlate().length() > 0 && !tractorPlate.contains(r.getTractorPlate())) {
                    if (tractorPlate.length() > 0)
                        tractorPlate += ",";
                    tractorPlate += r.getTractorPlate();
                }
                if (r.getTractorVin().length() > 0 && !tractorVin.contains(r.getTractorVin())) {
                    if (tractorVin.length() > 0)
                        tractorVin += ",";
                    tractorVin += r.getTractorVin();
                }
                // Trailer plates are kept in a list and matched exactly. The second trailer field
                // is read only when the first plate is new, split on "&", trimmed, and each token
                // is added once.
                String temp = r.getTrailerPlate();
                if (temp.length() > 0 && !trailerPlate.contains(temp)) {
                    trailerPlate.add(temp);
                    if (trailerPlateCol.length() > 0)
                        trailerPlateCol += ",";
                    trailerPlateCol += temp;
                    temp = r.getTrailer2Plate();
                    if (temp.length() > 0) {
                        String[] tempA = temp.trim().split("&");
                        for (String token : tempA) {
                            token = token.trim();
                            if (!trailerPlate.contains(token)) {
                                trailerPlate.add(token);
                                if (trailerPlateCol.length() > 0)
                                    trailerPlateCol += ",";
                                trailerPlateCol += token;
                            }
                        }
                    }
                }
            } else {
                // Tractor numbers and VINs are appended together, so the two comma-separated lists
                // stay aligned position by position.
                if (r.getTractorNumber().length() > 0 && !tractorNumber.contains(r.getTractorNumber())) {
                    if (tractorNumber.length() > 0) {
                        tractorNumber += ",";
                        tractorVin += ",";
                    }
                    tractorNumber += r.getTractorNumber();
                    tractorVin += r.getTractorVin();
                }

                // Trailer numbers follow the same rule as plates: exact list matching, and the
                // second field is split on "&" only when the first trailer is new.
                String temp = r.getTrailerNumber();

                if (temp.length() > 0 && !trailer.contains(temp)) {
                    trailer.add(temp);
                    if (trailerCol.length() > 0)
                        trailerCol += ",";
                    trailerCol += temp;
                    temp = r.getTrailer2Number();
                    if (temp.length() > 0) {
                        String[] tempA = temp.trim().split("&");
                        for (String token : tempA) {
                            token = token.trim();
                            if (!trailer.contains(token)) {
                                trailer.add(token);
                                if (trailerCol.length() > 0)
                                    trailerCol += ",";
                                trailerCol += token;
                            }
                        }
                    }
                }
            }

            // Each indicator turns "Yes" as soon as any event of the day sets it, and is never
            // reset for the rest of the page.
            if (r.getExemption() == 1) {
                assumedDriver = "Yes";
            }

            if (r.getMalFunctionIndicator() == 1) {
                malfunctionInd = "Yes";
            }

            if (r.getDiagnosticIndicator() == 1) {
                diagnosticsInd = "Yes";
            }

            // Event timestamps are in seconds. A change of formatted date inserts a row holding
            // the date plus five empty cells, which keeps the six-column layout.
            Date date = new Date(r.getTimestamp() * 1000);
            String dateCell = sdf_logbook.format(date);
            if (!dateCell.equals(lastDate)) {
                PdfPCell cell1 = new PdfPCell(new Phrase(dateCell, f));
                table4.addCell(cell1);
                PdfPCell cell2 = new PdfPCell();
                table4.addCell(cell2);
                PdfPCell cell4 = new PdfPCell();
                table4.addCell(cell4);
                PdfPCell cell5 = new PdfPCell();
                table4.addCell(cell5);
                PdfPCell cell6 = new PdfPCell();
                table4.addCell(cell6);
                PdfPCell cell7 = new PdfPCell();
                table4.addCell(cell7);

                lastDate = dateCell;
            }

            // Row times use the HH:mm format in the driver's zone.
            String timeTableCell = sdf_time_24.format(date);
            PdfPCell cellTime = new PdfPCell(new Phrase(timeTableCell, f));
            table4.addCell(cellTime);

            PdfPCell cellLocation = new PdfPCell(new Phrase(r.getLocation(), f));
            table4.addCell(cellLocation);

            // The odometer is converted to kilometers when the unit code is 2, then truncated by
            // the int cast; engine hours are shown unrounded.
            double odometer = r.getVehicleMiles();
            if (unitOfMeasurement == 2) {
                odometer = Utils.ConvertMilesToKm(odometer);
            }

            PdfPCell cellOdometer = new PdfPCell(new Phrase(String.valueOf((int) odometer), f));
            table4.addCell(cellOdometer);

            PdfPCell cellEngineHours = new PdfPCell(new Phrase(String.valueOf(r.getElapsedEngineHours()), f));
            table4.addCell(cellEngineHours);

            // Labels follow event type and code. Unknown duty codes show "Off Duty",
            // allowed-condition codes other than 1 show "Yard Move", and diagnostics show the
            // event's own description. Any other type leaves the cell empty.
            String eventTypeNamePdf = "";
            if (r.getEventType() == Core.EventType.DUTY_STATUS.ordinal()) {
                switch (r.getEventCode()) {
                    case 1:
                        eventTypeNamePdf = "Off Duty";
                        break;
                    case 2:
                        eventTypeNamePdf = "Sleeper Berth";
                        break;
                    case 3:
                        eventTypeNamePdf = "Driving";
                        break;
                    case 4:
                        eventTypeNamePdf = "ODND";
                        break;
                    default:
                        eventTypeNamePdf = "Off Duty";
                        break;
                }
            } else if (r.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal()) {
                eventTypeNamePdf = "IntLocation";
            } else if (r.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()) {
                switch (r.getEventCode()) {
                    case 1:
                        eventTypeNamePdf = "Personal Use";
                        break;
                    default:
                        eventTypeNamePdf = "Yard Move";
                        break;
                }
            } else if (r.getEventType() == Core.EventType.CERTIFICATION.ordinal()) {
                eventTypeNamePdf = "Cert";
            } else if (r.getEventType() == Core.EventType.LOG_IN_OUT.ordinal()) {
                switch (r.getEventCode()) {
                    case 1:
                        eventTypeNamePdf = "Login";
                        break;
                    default:
                        eventTypeNamePdf = "Logout";
                        break;
                }
            } else if (r.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal()) {
                switch (r.getEventCode()) {
                    case 1:
                        eventTypeNamePdf = "PowerOn";
                        break;
                    default:
                        eventTypeNamePdf = "PowerDown";
                        break;
                }
            } else if (r.getEventType() == Core.EventType.DIAGNOSTIC.ordinal()) {
                eventTypeNamePdf = r.getMalFunctionDiagnosticDescription();
            }

            PdfPCell cellEventType = new PdfPCell(new Phrase(eventTypeNamePdf, f));
            table4.addCell(cellEventType);

            // Origin
            String eventOrigin = "";
            // Origin codes 1 to 4 map to labels; any other code leaves an empty cell so the row
            // still has six cells.
            switch (r.getEventOrigin()) {
                case 1:
                    eventOrigin = "Auto";
                    break;
                case 2:
                    eventOrigin = "Driver";
                    break;
                case 3:
                    eventOrigin = "Requested";
                    break;
                case 4:
                    eventOrigin = "Assumed";
                    break;
            }
            PdfPCell cellEventOrigin = new PdfPCell(new Phrase(eventOrigin, f));
            table4.addCell(cellEventOrigin);
        }


        // In the summary table each row of six gray header cells is followed by its row of six
        // value cells. The order of the addCell calls alone places every value under its header.
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(100);

        PdfPCell cell1c1 = new PdfPCell(new Phrase("Record Date", f));
        cell1c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c1);

        PdfPCell cell1c2 = new PdfPCell(new Phrase("USDOT #", f));
        cell1c2.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c2);

        PdfPCell cell1c3 = new PdfPCell(new Phrase("Driver License Number", f));
        cell1c3.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c3);

        PdfPCell cell1c4 = new PdfPCell(new Phrase("Driver License State", f));
        cell1c4.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c4);

        PdfPCell cell1c5 = new PdfPCell(new Phrase("ELD ID", f));
        cell1c5.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c5);

        PdfPCell cell1c6;
        // The column is titled as plates when the rule set is 5 or 6, while the value cell below
        // chooses plates or trailer ids through Utils.isCanada.
        if (pDriver.getRuleSet() == 5 || pDriver.getRuleSet() == 6) {
            cell1c6 = new PdfPCell(new Phrase("Trailer Plate", f));
        } else {
            cell1c6 = new PdfPCell(new Phrase("Trailer ID", f));
        }

        cell1c6.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c6);

        // Shows the day being reported, formatted with the MMddyy format handed in as sdf_logbook.
        PdfPCell cell2c1 = new PdfPCell(new Phrase(sdf_logbook.format(pStartDate), f));
        table.addCell(cell2c1);

        PdfPCell cell2c2 = new PdfPCell(new Phrase(carrierId, f));
        table.addCell(cell2c2);

        PdfPCell cell2c3 = new PdfPCell(new Phrase(pDriver.getLicenseNumber(), f));
        table.addCell(cell2c3);

        PdfPCell cell2c4 = new PdfPCell(new Phrase(pDriver.getLicenseState(), f));
        table.addCell(cell2c4);

        // The ELD information supplies the registration id here and the model identifier shown
        // under ELD Manufacturer.
        ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(pDriver);
        PdfPCell cell2c5 = new PdfPCell(new Phrase(eldInformation.getRegistrationId(), f));
        table.addCell(cell2c5);

        PdfPCell cell2c6;
        if (Utils.isCanada(pDriver.getRuleSet())) {
            cell2c6 = new PdfPCell(new Phrase(trailerPlateCol, f));
        } else {
            cell2c6 = new PdfPCell(new Phrase(trailerCol, f));
        }
        table.addCell(cell2c6);

        // The co-driver comes from the current session singleton, not from the reported driver,
        // and is shown as "Last, First".
        Driver codriver = MySingleton.getInstance().getCoDriver();
        String codriverName = "";
        String codriverId = "";

        if (codriver != null) {
            codriverName = codriver.getLastName() + ", " + codriver.getFirstName();
            codriverId = codriver.getHosUserName();
        }

        // Shipments for the day are joined with ", " with no length limit, unlike the 40-character
        // rule in the CSV; a null shipment number appears as "null".
        List<Shipment> shipments = ShipmentBL.GetShipmentsForADay(pDriver.getHosDriverId(), "DESC", startTimestamp, endTimestamp);
        String shipment = "";
        for (Shipment s : shipments) {
            if (shipment.length() > 0)
                shipment += ", ";
            shipment += s.getShipmentNumber();
        }

        PdfPCell cell1c7 = new PdfPCell(new Phrase("Time Zone", f));
        cell1c7.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c7);

        PdfPCell cell1c8 = new PdfPCell(new Phrase("Driver Name", f));
        cell1c8.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c8);

        PdfPCell cell1c9 = new PdfPCell(new Phrase("Co-Driver Name", f));
        cell1c9.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c9);

        PdfPCell cell1c10 = new PdfPCell(new Phrase("ELD Manufacturer", f));
        cell1c10.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c10);

        PdfPCell cell1c11 = new PdfPCell(new Phrase("Shipping ID", f));
        cell1c11.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c11);

        PdfPCell cell1c12 = new PdfPCell(new Phrase("Data Diagnostic Indicators", f));
        cell1c12.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell1c12);

        PdfPCell cell2c7 = new PdfPCell(new Phrase(pDriver.TimeZoneName(), f));
        table.addCell(cell2c7);

        PdfPCell cell2c8 = new PdfPCell(new Phrase(pDriver.getLastName() + ", " + pDriver.getFirstName(), f));
        table.addCell(cell2c8);

        PdfPCell cell2c9 = new PdfPCell(new Phrase(codriverName, f));
        table.addCell(cell2c9);

        PdfPCell cell2c10 = new PdfPCell(new Phrase(eldInformation.getModelIdentifier(), f));
        table.addCell(cell2c10);

        PdfPCell cell2c11 = new PdfPCell(new Phrase(shipment, f));
        table.addCell(cell2c11);

        PdfPCell cell2c12 = new PdfPCell(new Phrase(diagnosticsInd, f));
        table.addCell(cell2c12);

        // The period starting time is the cycle start from DriverAcum, shown as HH:mm in the
        // driver's zone.
        PdfPCell cell3c1 = new PdfPCell(new Phrase("24 Period Starting Time", f));
        cell3c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell3c1);

        PdfPCell cell3c2 = new PdfPCell(new Phrase("Driver ID", f));
        cell3c2.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell3c2);

        PdfPCell cell3c3 = new PdfPCell(new Phrase("Co-Driver ID", f));
        cell3c3.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell3c3);

        PdfPCell cell3c4;

        if (pDriver.getRuleSet() == 5 || pDriver.getRuleSet() == 6) {
            cell3c4 = new PdfPCell(new Phrase("Truck Tractor Plate", f));
        } else {
            cell3c4 = new PdfPCell(new Phrase("Truck Tractor ID", f));
        }
        cell3c4.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell3c4);

        PdfPCell cell3c5 = new PdfPCell(new Phrase("Unidentified Driver Records", f));
        cell3c5.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell3c5);

        PdfPCell cell3c6 = new PdfPCell(new Phrase("ELD Malfuntion Indicators", f));
        cell3c6.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell3c6);

        PdfPCell cell4c1 = new PdfPCell(new Phrase(sdf_time_24.format(new Date(da.getCycleStartTimestamp() * 1000L)), f));
        table.addCell(cell4c1);

        PdfPCell cell4c2 = new PdfPCell(new Phrase(pDriver.getHosUserName(), f));
        table.addCell(cell4c2);

        PdfPCell cell4c3 = new PdfPCell(new Phrase(codriverId, f));
        table.addCell(cell4c3);

        PdfPCell cell4c4;
        if (Utils.isCanada(pDriver.getRuleSet())) {
            cell4c4 = new PdfPCell(new Phrase(tractorPlate, f));
        } else {
            cell4c4 = new PdfPCell(new Phrase(tractorNumber, f));
        }
        table.addCell(cell4c4);

        // The indicator reads "Yes" when this device has any unidentified event within the day's
        // seconds.
        List<Event> unidentifiedEvents = EventBL.GetUnidentifiedEventsByTimestampsForReport(MySingleton.getInstance().getMobileId(), startTimestamp, endTimestamp);
        String noUnidentifiedEvents = "No";
        if (unidentifiedEvents.size() > 0) {
            noUnidentifiedEvents = "Yes";
        }

        PdfPCell cell4c5 = new PdfPCell(new Phrase(noUnidentifiedEvents, f));
        table.addCell(cell4c5);

        PdfPCell cell4c6 = new PdfPCell(new Phrase(malfunctionInd, f));
        table.addCell(cell4c6);

        PdfPCell cell5c1 = new PdfPCell(new Phrase("Carrier", f));
        cell5c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell5c1);

        PdfPCell cell5c2 = new PdfPCell(new Phrase("Start End Odometer", f));
        cell5c2.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell5c2);

        PdfPCell cell5c3 = new PdfPCell(new Phrase("Distance traveled", f));
        cell5c3.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell5c3);

        PdfPCell cell5c4 = new PdfPCell(new Phrase("Truck Tractor VIN", f));
        cell5c4.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell5c4);

        PdfPCell cell5c5 = new PdfPCell(new Phrase("Exempt Driver Status", f));
        cell5c5.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell5c5);

        PdfPCell cell5c6 = new PdfPCell(new Phrase("Start End Engine Hours", f));
        cell5c6.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell5c6);

        PdfPCell cell6c1 = new PdfPCell(new Phrase(carrierName, f));
        table.addCell(cell6c1);

        // When no row after the start row raised the end odometer, it falls back to the start
        // value so the range does not read as ending at 0.
        if (endOdometer == 0) {
            endOdometer = startOdometer;
        }

        // Conversion runs after the fallback, so start, end and driven distance all use the same
        // unit; the int casts below truncate each value.
        if (unitOfMeasurement == 2) {
            endOdometer = Utils.ConvertMilesToKm(endOdometer);
            startOdometer = Utils.ConvertMilesToKm(startOdometer);
            pDrivenMiles = Utils.ConvertMilesToKm(pDrivenMiles);
        }

        PdfPCell cell6c2 = new PdfPCell(new Phrase(String.valueOf((int) startOdometer) + " - " + String.valueOf((int) endOdometer), f));
        table.addCell(cell6c2);

        String distanceTravel = String.valueOf((int) pDrivenMiles);
        if (unitOfMeasurement == 2) {
            distanceTravel += " Km";
        } else {
            distanceTravel += " miles";
        }

        PdfPCell cell6c3 = new PdfPCell(new Phrase(distanceTravel, f));
        table.addCell(cell6c3);

        PdfPCell cell6c4 = new PdfPCell(new Phrase(tractorVin, f));
        table.addCell(cell6c4);

        PdfPCell cell6c5 = new PdfPCell(new Phrase(assumedDriver, f));
        table.addCell(cell6c5);

        // Engine hours are printed as raw doubles, with start and end separated by " - ".
        PdfPCell cell6c6 = new PdfPCell(new Phrase(String.valueOf(startEngineHours) + " - " + String.valueOf(endEngineHours), f));
        table.addCell(cell6c6);

        PdfPCell cell7c1 = new PdfPCell(new Phrase("Current Location", f));
        cell7c1.setColspan(2);
        cell7c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell7c1);

        PdfPCell cell7c2 = new PdfPCell(new Phrase("File Comment", f));
        cell7c2.setColspan(2);
        cell7c2.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell7c2);

        PdfPCell cell7c3 = new PdfPCell(new Phrase("Print/Display Date", f));
        cell7c3.setColspan(2);
        cell7c3.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell7c3);

        // Current location and print date reflect the moment of export, not the day being
        // reported, so they are the same on every page.
        GPSLocation location = Utils.GetGPSLocation();
        String currentDate = sdf_logbook.format(nowCalendar.getTime());

        PdfPCell cell8c1 = new PdfPCell(new Phrase(location.getCity() + ", " + location.getState(), f));
        cell8c1.setColspan(2);
        table.addCell(cell8c1);

        PdfPCell cell8c2 = new PdfPCell(new Phrase(fileComment, f));
        cell8c2.setColspan(2);
        table.addCell(cell8c2);

        PdfPCell cell8c3 = new PdfPCell(new Phrase(currentDate, f));
        cell8c3.setColspan(2);
        table.addCell(cell8c3);

        PdfPCell cell9c1 = new PdfPCell(new Phrase("Tractor Registration State/Province", f));
        cell9c1.setColspan(2);
        cell9c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell9c1);

        PdfPCell cell9c2 = new PdfPCell(new Phrase("Trailer Registration State/Province", f));
        cell9c2.setColspan(2);
        cell9c2.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell9c2);

        PdfPCell cell9c3 = new PdfPCell(new Phrase("Rule Set Name", f));
        cell9c3.setColspan(2);
        cell9c3.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell9c3);

        // Registration values come from the current vehicle profile, not from the day's events.
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        PdfPCell cell10c1 = new PdfPCell(new Phrase(vehicleProfile.getTractorRegistration(), f));
        cell10c1.setColspan(2);
        table.addCell(cell10c1);

        // The second trailer registration is appended only when it is non-empty and differs from
        // the first. The third is considered only after that, and must also differ from the second
        // and from the joined text. For example, "TX","TX","OK" stops at the second value and
        // shows just "TX".
        String trailerRegistration = vehicleProfile.getTrailerRegistration();

        if (trailerRegistration.length() > 0
                && vehicleProfile.getTrailerRegistration2().length() > 0
                && !trailerRegistration.equals(vehicleProfile.getTrailerRegistration2())) {
            trailerRegistration += ",";
            trailerRegistration += vehicleProfile.getTrailerRegistration2();

            if (vehicleProfile.getTrailerRegistration3().length() > 0
                    && !trailerRegistration.equals(vehicleProfile.getTrailerRegistration3())
                    && !vehicleProfile.getTrailerRegistration2().equals(vehicleProfile.getTrailerRegistration3())) {
                trailerRegistration += ",";
                trailerRegistration += vehicleProfile.getTrailerRegistration3();
            }
        }

        PdfPCell cell10c2 = new PdfPCell(new Phrase(trailerRegistration, f));
        cell10c2.setColspan(2);
        table.addCell(cell10c2);

        PdfPCell cell10c3 = new PdfPCell(new Phrase(pDriver.getRuleSetName(), f));
        cell10c3.setColspan(2);
        table.addCell(cell10c3);

        PdfPCell cell11c1 = new PdfPCell(new Phrase("Carrier Address", f));
        cell11c1.setColspan(3);
        cell11c1.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell11c1);

        PdfPCell cell11c2 = new PdfPCell(new Phrase("Home Base Address", f));
        cell11c2.setColspan(3);
        cell11c2.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cell11c2);

        PdfPCell cell12c1 = new PdfPCell(new Phrase(carrierAddress, f));
        cell12c1.setColspan(3);
        table.addCell(cell12c1);

        // The home base address stays empty when the driver has no home base.
        String homeBaseAddress = "";
        if (pDriver.getHomeBase() != null)
            homeBaseAddress = pDriver.getHomeBase().getHomeBaseAddress();

        PdfPCell cell12c2 = new PdfPCell(new Phrase(homeBaseAddress, f));
        cell12c2.setColspan(3);
        table.addCell(cell12c2);

        // The page layout is: summary table, blank line, chart when one was rendered, blank line,
        // event table.
        document.add(table);
        document.add(new Paragraph(Chunk.NEWLINE));

        if (chart != null) {
            document.add(chart);
        }

        document.add(new Paragraph(Chunk.NEWLINE));
        document.add(table4);
    }

    /**
     * Creates the instance on the first call. If construction throws, the error is logged and the
     * current field value, possibly null, is returned.
     */
    public static ExportDataManagerUSA getInstance() {
        try {
            if (exportDataManagerUsa == null) {
                exportDataManagerUsa = new ExportDataManagerUSA();
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + e.getMessage());
        }

        return exportDataManagerUsa;
    }

    /**
     * Unpacks the request and delegates to the static builder. Any exception, for example from a
     * null request, is logged and becomes null.
     */
    public File CreateELDRecordsCSV(ELDDataFile eldDataFile) {

        try {
            File file = null;
            return file = CreateELDRecordsCSV(eldDataFile.getHosClient(), eldDataFile.getDriver(), eldDataFile.getFileComment(), eldDataFile.getStartDate(), eldDataFile.getEndDate());
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CreateELDRecordsCSV: " + e.getMessage());
        }

        return null;
    }

    /**
     * Passes the chart, driven miles, range, comment, client, driver and painted flag on to the
     * private PDF builder. Any exception is logged and becomes null.
     */
    public File CreateELDRecordsPDF(ELDDataFile eldDataFile) {
        try {
            File file = null;
            return file = CreateELDRecordsPDF(eldDataFile.getmChart(), eldDataFile.getDrivenMiles(), eldDataFile.getStartDate(), eldDataFile.getEndDate(), eldDataFile.getFileComment(), eldDataFile.getHosClient(), eldDataFile.getDriver(), eldDataFile.isChartPainted());
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".CreateELDRecordsPDF: " + e.getMessage());
        }

        return null;
    }
}
