/*
 * Turns an ELDDataFile into two exports of a driver's records. The first is a PDF that covers each
 * day from the file's start date up to its end date with a header table, a chart image and event
 * tables, followed by the same per-day layout for unidentified-driver records. The second is a CSV
 * whose sections (header segment, user list, CMV list and several event lists) each end every line
 * with a hex check value; these are summed into a closing file check value. CreateELDRecordsPDF
 * stores the data file in a field. Then, for each day, it calls ExportBL to fill that day's report
 * data and calls detailLogData, which copies the driver, font and formats into fields before the
 * private table builders read them, so those builders only work after that call. The single shared
 * instance keeps these fields from one export to the next, while CreateELDRecordsCSV works only
 * from its parameter and local buffers.
 */
package apollo.hos.export;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.HeaderBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ELDInformation;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.EventAnnotationData;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookHeaderUnidentified;
import modelClasses.export.LogbookRemark;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.LogbookChart;
import utilsGraph.TimeFormatter;

public class ExportDataManagerCanada {

	private final static String TAG = ExportDataManagerCanada.class.getSimpleName();
	/**
	 * Lazily created shared instance returned by getInstance; because it is reused, every field
	 * below keeps its value from the previous export until a later call overwrites it.
	 */
	private static ExportDataManagerCanada exportDataManagerCanada;
	
	/**
	 * Scratch cell reassigned before each use by every table builder; it carries no meaning
	 * between calls, and a builder must create a new PdfPCell before changing colours or spans or
	 * it would restyle a cell already added.
	 */
	private PdfPCell cell;
	/**
	 * Title font, recreated as 14 point bold just before the "Driver Profile" and "Unidentified
	 * Driver Profile" headings are written.
	 */
	private Font bigHeader;
	/**
	 * 7 point body font built in CreateELDRecordsPDF and stored here by detailLogData; every table
	 * builder reads this field rather than a parameter, so the builders depend on that store
	 * having happened first.
	 */
	private Font small;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private Calendar cal;
	/**
	 * Start and end of the day being printed, in seconds (calendar milliseconds divided by 1000),
	 * as stored by detailLogData and detailLogDataForUnidentified.
	 */
	private long startDate;
	private long endDate;
	private Image myImg;
	private Date recordDate;
	private DriverAcum driverAcum;
	/**
	 * Driver whose time zone the event tables use to format times; detailLogData sets it to the
	 * file's driver, and detailLogDataForUnidentified later replaces it with the unidentified
	 * driver, so the unidentified tables print in that driver's zone.
	 */
	private Driver drv;
	private String fileComment;
	private Document document;
	/**
	 * Driven miles taken from the last LogbookChart built; when CreateELDRecordsPDF uses an
	 * already painted chart, no chart object is built and the value from an earlier day or export
	 * is what gets passed on.
	 */
	private double drivenMiles;

	/**
	 * Source of every PDF table; CreateELDRecordsPDF assigns it before anything else runs, while
	 * CreateELDRecordsCSV uses its own parameter and leaves this field unchanged.
	 */
	private ELDDataFile eldDataFile;
    
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * exports share the fields above.
	 */
	public static ExportDataManagerCanada getInstance(){
        try {
        	if (exportDataManagerCanada == null)
        		exportDataManagerCanada = new ExportDataManagerCanada();
	        
		} catch (Exception e) {
			// On failure the message is logged and the method falls through to return the field,
			// which is still null if construction did not complete.
			Utils.CreateLogFile(TAG + ".getInstance(): " + e.getMessage());
		}

		return exportDataManagerCanada;
		
    }	
	/**
	 * Builds the eight-column day header from the driver report's header: a grey label row
	 * followed by a value row, repeated for the timing, driver, vehicle, carrier, cycle and ELD
	 * groups. iText fills a PdfPTable left to right and starts a new row once eight columns are
	 * used, so the colspans in every row must add up to 8 or all later cells shift. Any exception,
	 * such as a null header value, is logged and the whole table is left out, while the rest of
	 * the page still renders.
	 */
	private void CreateHeader(Document document) {
	    try {
	    	
	    	LogbookHeader logbookHeader = eldDataFile.getLogbookReport().getHeader();
	    	
			// a table with 8 columns
            PdfPTable table = new PdfPTable(8);
            // The table stretches across the full page width between the margins.
            table.setWidthPercentage(100);
	    	
	    	//Table Header
            cell = new PdfPCell(new Phrase("Date of RODS\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Day Starting Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("UTC Time Zone Offset\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Location\n(latitude, longitude)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Output File Comment", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Date and Time\n(MM-DD-YY HH:MM:SS)", small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(cell);

            //Table data
            cell = new PdfPCell(new Phrase(logbookHeader.getRecordDate(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            cell = new PdfPCell(new Phrase(logbookHeader.getDayStartingTime(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            cell = new PdfPCell(new Phrase(logbookHeader.getUtcTimeZoneOffset(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            String currentLocation = "";
            
        	// Shows the place name with its coordinates only when a real name exists; an empty
        	// name or the literal "Unknown" prints an empty line followed by "(M, M)". A null
        	// location makes length() throw, and the catch below then drops the header table.
        	if (logbookHeader.getCurrentLocation().length() != 0 && !"Unknown".equals(logbookHeader.getCurrentLocation()))
    			currentLocation = String.format("%s\n(%s, %s)", logbookHeader.getCurrentLocation(), String.valueOf(logbookHeader.getLatitude()), String.valueOf(logbookHeader.getLongitude()));
    		else
    			currentLocation = String.format("%s\n(%s, %s)", "", "M", "M");            

            cell = new PdfPCell(new Phrase(currentLocation, small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
            
            cell = new PdfPCell(new Phrase(logbookHeader.getFileComment(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            cell = new PdfPCell(new Phrase(logbookHeader.getCurrentDatetime(), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
                        
            // Driver label row: spans 1 + 1 + 1 + 2 + 1 + 2 = 8, with the licence and co-driver ID
            // cells two columns wide.
            cell = new PdfPCell(new Phrase("Driver Name\n(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver ID\n(UserName)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Exempt Driver Status\n(E:Exempt, 0:No)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver Licence\n(No and Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver Name(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver ID\n(Username)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
            // Prints "Last, First", for example a last name of Smith and a first name of Ana gives
            // "Smith, Ana".
            cell = new PdfPCell(new Phrase(String.format("%s, %s", logbookHeader.getDriverLastName(), logbookHeader.getDriverName()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeader.getDriverUserName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeader.getExemptDriverStatus(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(String.format("%s (%s)", logbookHeader.getDriverLicenceNumber(), logbookHeader.getDriverLicenceJurisdiction()), small));
			cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
        	// The co-driver name cell stays blank unless the co-driver first name is non-null and
        	// non-empty; the co-driver user name cell is filled from the header either way.
        	String coDriver = "";
        	
            if(logbookHeader.getCoDriverName() != null && logbookHeader.getCoDriverName().length() > 0)
            	coDriver = String.format("%s, %s", logbookHeader.getCoDriverLastName(), logbookHeader.getCoDriverName());

			cell = new PdfPCell(new Phrase(coDriver, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeader.getCoDriverUserName(), small));
			cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            // Vehicle label row: six single cells plus a two-column trailer cell, 6 + 2 = 8.
            cell = new PdfPCell(new Phrase("Power Unit Number\n(ID or Licence No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("VIN\n(Power Unit)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Vehicle Distance\n(Start - End of the Day)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Distance today\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Cur. Total Distance\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Cur. Total Engine Hours\n(hours)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Trailer Number\n(ID or Licence No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
			
			// Each tractor adds one numbered line to four parallel texts, so entry (2) in the VIN
			// cell belongs to entry (2) in the number and odometer cells. For example, two
			// tractors give "(1) A\n(2) B" in the number cell.
			Iterator<LogbookCMV> it = logbookHeader.getTractors().iterator();
			String tractorNumber = "";
			String vin = "";
			String startEndOdometer = "";
			String distanceToday = "";            
			int cont = 1;
            while (it.hasNext())
            {
            	LogbookCMV data = it.next();
            	tractorNumber += String.format("(%d) %s", cont, data.getNumber()) + "\n";
            	vin += String.format("(%d) %s", cont, data.getVin()) + "\n";
            	// Odometer readings are converted from miles to kilometres and rounded to whole
            	// numbers, so a converted 160.6 prints as 161; the start and end values are joined
            	// as "(n) start - end".
            	String odometerStartKm = String.valueOf(Math.round(Utils.ConvertMilesToKm(data.getStartOdometer())));
            	String odometerEndKm = String.valueOf(Math.round(Utils.ConvertMilesToKm(data.getEndOdometer())));
            	startEndOdometer += String.format("(%d) %s - %s", cont, odometerStartKm, odometerEndKm) + "\n";
            	distanceToday += String.format("(%d) %s", cont, String.valueOf(Math.round(Utils.ConvertMilesToKm(data.getDistanceToday())))) + "\n";
            	cont++;
            }
            
            // Trailer numbers are listed once each, one per line and unnumbered; a number is
            // skipped when its text already appears anywhere in the accumulated string.
            it = logbookHeader.getTrailerNumber().iterator();
			String trailerNumber = "";
			while (it.hasNext())
            {
            	LogbookCMV data = it.next();
            	if (!trailerNumber.contains(data.getNumber()))
            		trailerNumber += String.format("%s", data.getNumber()) + "\n";
            }
			
			String currentTotalDistance = "";
            String totalEngineHours = "";
            // Current total distance and engine hours come from the first tractor only; without
            // tractors both cells stay blank.
            if (logbookHeader.getTractors() != null && logbookHeader.getTractors().size() > 0)
            {
            	// A distance that rounds to 0 km or less, or engine hours of 0 or less, print as
            	// an empty cell instead of a number.
            	int roundedMiles = (int) Math.round(Utils.ConvertMilesToKm(logbookHeader.getTractors().get(0).getCurrentTotalDistance()));
            	currentTotalDistance =  roundedMiles > 0 ? String.valueOf(roundedMiles) : "";
            	
            	double tmpHours = logbookHeader.getTractors().get(0).getTotalEngineHours();
            	totalEngineHours = tmpHours > 0 ? String.valueOf(tmpHours) : "";
            }

            cell = new PdfPCell(new Phrase(tractorNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(vin, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(startEndOdometer, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(distanceToday, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(currentTotalDistance, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(totalEngineHours, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(trailerNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
						
            // Carrier label row: 1 + 2 + 2 = 5 columns of labels, and the blank grey cell spanning
            // 3 completes the row of 8.
            cell = new PdfPCell(new Phrase("Carrier Name", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Home Terminal\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Principal Place of Business\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeader.getCarrierName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeader.getHomeBaseAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeader.getCarrierAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
			table.addCell(cell);
			
            // Cycle label row: five single cells and the three-column deferral cell, 5 + 3 = 8.
            cell = new PdfPCell(new Phrase("Operating Zone\n(1, 2 or 3)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Cycle\n(7 or 14)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Hours\n(in Workshift)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Hours\n(in Cycle)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Remaining Hours\n(in Cycle)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Off-Duty Time Deferral (Status and time deferred)\n(0:none, 1: Day 1, 2: Day 2 -- Time deferred: HH:MM)", small));
            cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);
						
            cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getOperatingZone()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getCycle()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeader.getTotalHoursShift(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeader.getTotalHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeader.getRemainingHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeader.getOffDutyTimeDeferral(), small));
			cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            // ELD status label row: six single cells and the two-column authentication cell, 6 + 2
            // = 8.
            cell = new PdfPCell(new Phrase("Data Diagnostic Status\n(Status & Diagnostic Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Unidentified Driving Records\n(0:none, 1:active)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Malfunction Status\n(Status & Malfunction Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("ELD Identifier", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("ELD Provider", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("ELD Certification", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Authentication Value", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
			
			// With no diagnostics, a null or empty map, the cell shows "0". Otherwise it shows one
			// "status (Code c)" line per map entry in the map's iteration order, for example two
			// entries give two lines.
			Map<String, Core.DiagnosticCode> diagnosticCode = logbookHeader.getDataDiagnosticStatus();
			String stRet = "0";
			if (diagnosticCode != null && diagnosticCode.size() > 0)
			{	
				stRet = "";
				Map.Entry<String, Core.DiagnosticCode> entry;
				for (Iterator<Map.Entry<String, Core.DiagnosticCode>> iter = diagnosticCode.entrySet().iterator(); iter.hasNext();) 
				{
					entry = iter.next();
					stRet += String.format("%s (Code %s)", String.valueOf(entry.getValue().getStatus()), entry.getValue().getCode()) + "\n";
				}
			}
			
            cell = new PdfPCell(new Phrase(stRet, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            // The unidentified-records flag is printed as stored, using the legend in its label.
            cell = new PdfPCell(new Phrase(String.valueOf(logbookHeader.getUnidentifiedDrivingRecords()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			// Malfunctions follow the same rule as diagnostics: "0" when the map is null or empty,
			// otherwise one "status (Code c)" line per entry.
			Map<String, Core.MalfunctionCode> malfunctionCode = logbookHeader.getDataMalfunctionStatus();
			
			stRet = "0";
			if (malfunctionCode != null && malfunctionCode.size() > 0)
			{
				stRet = "";
				Map.Entry<String, Core.MalfunctionCode> entry;
				for (Iterator<Map.Entry<String, Core.MalfunctionCode>> iter = malfunctionCode.entrySet().iterator(); iter.hasNext();) 
				{
					entry = iter.next();
					stRet += String.format("%s (Code %s)", String.valueOf(entry.getValue().getStatus()), entry.getValue().getCode()) + "\n";
				}
				
			}
						
            cell = new PdfPCell(new Phrase(String.valueOf(stRet), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeader.getEldIdentifier(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeader.getEldProvider(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeader.getEldCertificationId(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeader.getEldAuthenticationValue(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
                        
            // The table is added before a blank paragraph, which leaves space above the chart
            // image that detailLogData adds next.
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
            
			
	    } catch (Exception e) {
	    	Utils.CreateLogFile(TAG + ".CreateHeader: " + e.getMessage());
		}
	}
	
	/**
	 * Builds the same eight-column header as CreateHeader, but from the unidentified report's
	 * header. There are three differences: the licence shows its jurisdiction in parentheses only
	 * when one is present, and current total distance and engine hours are printed even when zero.
	 * Exceptions are logged and drop this table only.
	 */
	private void CreateHeaderUnidentified(Document document) {
	    try {
	    	
	    	LogbookHeaderUnidentified logbookHeaderUnidentified = eldDataFile.getLogbookReportUnidentified().getHeader();
	    	
			// a table with 8 columns
            PdfPTable table = new PdfPTable(8);
            table.setWidthPercentage(100);
	    	
	    	//Table Header
            cell = new PdfPCell(new Phrase("Date of RODS\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Day Starting Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("UTC Time Zone Offset\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Location\n(latitude, longitude)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Output File Comment", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Current Date and Time\n(MM-DD-YY HH:MM:SS)", small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(cell);

            //Table data
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getRecordDate(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getDayStartingTime(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getUtcTimeZoneOffset(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            String currentLocation = "";
            
        	// An empty or "Unknown" location prints an empty line with "(M, M)", the same rule as
        	// the driver header.
        	if (logbookHeaderUnidentified.getCurrentLocation().length() != 0 && !"Unknown".equals(logbookHeaderUnidentified.getCurrentLocation()))
       			currentLocation = String.format("%s\n(%s, %s)", logbookHeaderUnidentified.getCurrentLocation(), String.valueOf(logbookHeaderUnidentified.getLatitude()), String.valueOf(logbookHeaderUnidentified.getLongitude()));
        	else
    			currentLocation = String.format("%s\n(%s, %s)", "", "M", "M");            

            cell = new PdfPCell(new Phrase(currentLocation, small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
            
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getFileComment(), small));
            table.addCell(cell);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getCurrentDatetime(), small));
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
                        
            cell = new PdfPCell(new Phrase("Driver Name\n(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver ID\n(UserName)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Exempt Driver Status\n(E:Exempt, 0:No)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Driver Licence\n(No and Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver Name(Last, First)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Co-Driver ID\n(Username)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(String.format("%s, %s", logbookHeaderUnidentified.getDriverLastName(), logbookHeaderUnidentified.getDriverName()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getDriverUserName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getExemptDriverStatus(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			// Builds "number (jurisdiction)" when the jurisdiction is non-null and non-empty, and
			// only the number otherwise, so a licence without a jurisdiction never shows empty
			// parentheses.
			String licenceAndJurisdiction = logbookHeaderUnidentified.getDriverLicenceJurisdiction() != null && logbookHeaderUnidentified.getDriverLicenceJurisdiction().length() > 0
				?
			String.format("%s (%s)", logbookHeaderUnidentified.getDriverLicenceNumber(), logbookHeaderUnidentified.getDriverLicenceJurisdiction())
				:  
			String.format("%s", logbookHeaderUnidentified.getDriverLicenceNumber());
			
            cell = new PdfPCell(new Phrase(licenceAndJurisdiction, small));
            cell.setColspan(2);	
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
        	String coDriver = "";
        	
            if(logbookHeaderUnidentified.getCoDriverName() != null && logbookHeaderUnidentified.getCoDriverName().length() > 0)
            	coDriver = String.format("%s, %s", logbookHeaderUnidentified.getCoDriverLastName(), logbookHeaderUnidentified.getCoDriverName());

			cell = new PdfPCell(new Phrase(coDriver, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getCoDriverUserName(), small));
			cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Power Unit Number\n(ID or Licence No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("VIN\n(Power Unit)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Vehicle Distance\n(Start - End of the Day)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Distance today\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Cur. Total Distance\n(km)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Cur. Total Engine Hours\n(hours)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Trailer Number\n(ID or Licence No. & Jurisdiction)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);	
			table.addCell(cell);
			
			// Same numbered per-tractor lines as in the driver header; the index n links entries
			// across the number, VIN, odometer and distance cells.
			Iterator<LogbookCMV> it = logbookHeaderUnidentified.getTractors().iterator();
			String tractorNumber = "";
			String vin = "";
			String startEndOdometer = "";
			String distanceToday = "";            
			int cont = 1;
            while (it.hasNext())
            {
            	LogbookCMV data = it.next();
            	tractorNumber += String.format("(%d) %s", cont, data.getNumber()) + "\n";
            	vin += String.format("(%d) %s", cont, data.getVin()) + "\n";
            	String odometerStartKm = String.valueOf(Math.round(Utils.ConvertMilesToKm(data.getStartOdometer())));
            	String odometerEndKm = String.valueOf(Math.round(Utils.ConvertMilesToKm(data.getEndOdometer())));
            	startEndOdometer += String.format("(%d) %s - %s", cont, odometerStartKm, odometerEndKm) + "\n";
            	distanceToday += String.format("(%d) %s", cont, String.valueOf(Math.round(Utils.ConvertMilesToKm(data.getDistanceToday())))) + "\n";
            	cont++;
            }
            
            // Trailer numbers are de-duplicated by checking whether the text built so far already
            // contains the number.
            it = logbookHeaderUnidentified.getTrailerNumber().iterator();
			String trailerNumber = "";
			while (it.hasNext())
            {
            	LogbookCMV data = it.next();
            	if (!trailerNumber.contains(data.getNumber()))
            		trailerNumber += String.format("%s", data.getNumber()) + "\n";
            }
			
			String currentTotalDistance = "";
            String totalEngineHours = "";
            // Unlike the driver header there is no blanking here, so a zero distance prints "0"
            // and zero engine hours print "0.0".
            if (logbookHeaderUnidentified.getTractors() != null && logbookHeaderUnidentified.getTractors().size() > 0)
            {
            	currentTotalDistance = String.valueOf(Math.round(Utils.ConvertMilesToKm(logbookHeaderUnidentified.getTractors().get(0).getCurrentTotalDistance())));
            	totalEngineHours = String.valueOf(logbookHeaderUnidentified.getTractors().get(0).getTotalEngineHours());
            }
            cell = new PdfPCell(new Phrase(tractorNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(vin, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(startEndOdometer, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(distanceToday, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(currentTotalDistance, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(totalEngineHours, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(trailerNumber, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
						
            cell = new PdfPCell(new Phrase("Carrier Name", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Home Terminal\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Principal Place of Business\n(Address)", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getCarrierName(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getHomeBaseAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getCarrierAddress(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("", small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(3);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Operating Zone\n(1, 2 or 3)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Cycle\n(7 or 14)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Hours\n(in Workshift)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Hours\n(in Cycle)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Remaining Hours\n(in Cycle)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Off-Duty Time Deferral (Status and time deferred)\n(0:none, 1: Day 1, 2: Day 2 -- Time deferred: HH:MM)", small));
            cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			table.addCell(cell);
						
            cell = new PdfPCell(new Phrase(String.valueOf(logbookHeaderUnidentified.getOperatingZone()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase(String.valueOf(logbookHeaderUnidentified.getCycle()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getTotalHoursShift(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getTotalHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getRemainingHoursCycle(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getOffDutyTimeDeferral(), small));
			cell.setColspan(3);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Data Diagnostic Status\n(Status & Diagnostic Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Unidentified Driving Records\n(0:none, 1:active)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Malfunction Status\n(Status & Malfunction Code)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("ELD Identifier", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("ELD Provider", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("ELD Certification", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("ELD Authentication Value", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
			
			// Diagnostic and malfunction cells show "0" for a null or empty map, otherwise one
			// "status (Code c)" line per entry.
			Map<String, Core.DiagnosticCode> diagnosticCode = logbookHeaderUnidentified.getDataDiagnosticStatus();
			String stRet = "0";
			if (diagnosticCode != null && diagnosticCode.size() > 0)
			{	
				stRet = "";
				Map.Entry<String, Core.DiagnosticCode> entry;
				for (Iterator<Map.Entry<String, Core.DiagnosticCode>> iter = diagnosticCode.entrySet().iterator(); iter.hasNext();) 
				{
					entry = iter.next();
					stRet += String.format("%s (Code %s)", String.valueOf(entry.getValue().getStatus()), entry.getValue().getCode()) + "\n";
				}
			}
			
            cell = new PdfPCell(new Phrase(stRet, small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(String.valueOf(logbookHeaderUnidentified.getUnidentifiedDrivingRecords()), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			Map<String, Core.MalfunctionCode> malfunctionCode = logbookHeaderUnidentified.getDataMalfunctionStatus();
			
			stRet = "0";
			if (malfunctionCode != null && malfunctionCode.size() > 0)
			{
				stRet = "";
				Map.Entry<String, Core.MalfunctionCode> entry;
				for (Iterator<Map.Entry<String, Core.MalfunctionCode>> iter = malfunctionCode.entrySet().iterator(); iter.hasNext();) 
				{
					entry = iter.next();
					stRet += String.format("%s (Code %s)", String.valueOf(entry.getValue().getStatus()), entry.getValue().getCode()) + "\n";
				}
				
			}
						
            cell = new PdfPCell(new Phrase(String.valueOf(stRet), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getEldIdentifier(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getEldProvider(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getEldCertificationId(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase(logbookHeaderUnidentified.getEldAuthenticationValue(), small));
            cell.setVerticalAlignment(Element.ALIGN_CENTER);
            cell.setColspan(2);
			table.addCell(cell);
                        
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
            
			
	    } catch (Exception e) {
	    	Utils.CreateLogFile(TAG + ".CreateHeaderUnidentified: " + e.getMessage());
		}
	}
	
	/**
	 * Writes the driver's duty-status events for the day as a 14-column table. A dark title row
	 * comes first, then a label row, then a row holding only the record date, then one shaded row
	 * per event from the driver report. Event times are formatted as HH:mm:ss in the time zone of
	 * the drv field, so detailLogData must have set that field. Exceptions are logged and only
	 * this table is lost.
	 */
	private void CreateEventDetailDutyStatus(Document document) {
		
		try {
			List<LogbookEvent> eventDataList = eldDataFile.getLogbookReport().getEvents().getDutyStatusEvents();
			
			// The time zone comes from the drv field, not from the data file, which is why the
			// field has to be current before this method runs.
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			timeformat.setTimeZone(timezone);
					
			// a table with 14 columns
			PdfPTable table = new PdfPTable(14);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			// White bold 8 point type on the dark grey title cell set just below.
			Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			titleFont.setStyle(Font.BOLD);
			titleFont.setColor(BaseColor.WHITE);
			
			//Header first section
	        cell = new PdfPCell(new Phrase("Changes in driver's Duty Status, Intermediate Logs and Special Driving Conditions (Personal Use & Yard Moves)", titleFont));
	        cell.setBackgroundColor(BaseColor.DARK_GRAY);
	        cell.setColspan(14);
	        table.addCell(cell);
			
	        cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
        	cell = new PdfPCell(new Phrase("Distance\nlast val\ncoord.", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
        	cell = new PdfPCell(new Phrase("CMV", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            // Distance Accum. Column
        	cell = new PdfPCell(new Phrase("Distance\n(Accum.).", small));                
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			//Hours Elapsed
			cell = new PdfPCell(new Phrase("Hours\n(Elapsed)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			//Distance Total
			cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
            
            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Seq.\nID.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			// The date row has the record date in one cell, then an empty event cell, an empty
			// two-column cell and ten single blanks: 1 + 1 + 2 + 10 = 14.
			cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
			cell.setBackgroundColor(BaseColor.WHITE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(BaseColor.WHITE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(BaseColor.WHITE);
			cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// Fill the rest of the date row with empty cells.
			for (int c = 0; c < 10; c++) {
				cell = new PdfPCell(new Phrase("", small));
				cell.setBackgroundColor(BaseColor.WHITE);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
			
            // Rows alternate shading by list index, so index 0 is light grey, index 1 white, index
            // 2 grey again; the shading follows list position, not time.
            for(int i=0; i < eventDataList.size(); i++)
            {
	        	BaseColor colour;

	        	LogbookEvent eventData = eventDataList.get(i);
	            
	            if(i % 2 == 0)
	            	colour = BaseColor.LIGHT_GRAY;
	            else
	            	colour = BaseColor.WHITE;
	            
	            cell = new PdfPCell(new Phrase(eventData.getTime(timeformat), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	            cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventDescription(), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	            cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getGeoLocation(), small));
		        cell.setColspan(2);
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        // Latitude and longitude each take one column, together filling the two-column
		        // "Latitude, Longitude" label above them.
		        cell = new PdfPCell(new Phrase(eventData.getLatitude(), small));
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getLongitude(), small));
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);

				// Distances are stored in miles and shown as whole kilometres after conversion and
				// rounding.
				cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getDistanceLastCoordinates()))), small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getTractorNumber(), small));
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);

        		cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getDistanceAccum()))), small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            // Elapsed hours go through roundTwoDecimals with the pattern "#.#"; the
	            // unidentified table prints the raw value instead.
	            cell = new PdfPCell(new Phrase(String.valueOf(Utils.roundTwoDecimals(eventData.getHoursAccum(), "#.#")), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
				//Total Distance
        		cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getTotalDistance()))), small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
	            
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getEventStatus()), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getEventOrigin()), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventSequenceId(), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
            }
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreateEventDetailDutyStatus: " + e.getMessage());
		}
	}
	

	/**
	 * Same 14-column layout as the driver duty-status table, but filled from the unidentified
	 * report's duty-status events with an unidentified title. Times use the time zone of the drv
	 * field, which detailLogDataForUnidentified has set to the unidentified driver. The date row
	 * takes its record date from the driver report's header.
	 */
	private void CreateEventDetailDutyStatusUnidentified(Document document) {
		
		try {
			List<LogbookEvent> eventDataList = eldDataFile.getLogbookReportUnidentified().getEvents().getDutyStatusEvents();
			
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			timeformat.setTimeZone(timezone);
					
			// a table with 14 columns
			PdfPTable table = new PdfPTable(14);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			titleFont.setStyle(Font.BOLD);
			titleFont.setColor(BaseColor.WHITE);
			
			//Header first section
	        cell = new PdfPCell(new Phrase("Changes in Unidentified Driver\u2019s Duty Status and Intermediate Logs", titleFont));
	        cell.setBackgroundColor(BaseColor.DARK_GRAY);
	        cell.setColspan(14);
	        table.addCell(cell);
			
	        cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
        	cell = new PdfPCell(new Phrase("Distance\nlast val\ncoord.", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
        	cell = new PdfPCell(new Phrase("CMV", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            // Distance Accum. Column
            cell = new PdfPCell(new Phrase("Distance\n(Accum.).", small));                
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			//Hours Elapsed
			cell = new PdfPCell(new Phrase("Hours\n(Elapsed)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			//Distance Total
			cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
            
            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Seq.\nID.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			// Date row: record date, an empty cell, an empty two-column cell and ten blanks, 1 + 1
			// + 2 + 10 = 14 columns.
			cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
			cell.setBackgroundColor(BaseColor.WHITE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(BaseColor.WHITE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(BaseColor.WHITE);
			cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// Fill the rest of the date row with empty cells.
			for (int c = 0; c < 10; c++) {
				cell = new PdfPCell(new Phrase("", small));
				cell.setBackgroundColor(BaseColor.WHITE);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
			
            // Event rows alternate light grey for even indexes and white for odd ones.
            for(int i=0; i < eventDataList.size(); i++)
            {
	        	BaseColor colour;

	        	LogbookEvent eventData = eventDataList.get(i);
	            
	            if(i % 2 == 0)
	            	colour = BaseColor.LIGHT_GRAY;
	            else
	            	colour = BaseColor.WHITE;
	            
	            cell = new PdfPCell(new Phrase(eventData.getTime(timeformat), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	            cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventDescription(), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	            cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getGeoLocation(), small));
		        cell.setColspan(2);
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getLatitude(), small));
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getLongitude(), small));
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getDistanceLastCoordinates()))), small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getTractorNumber(), small));
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);

            	cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getDistanceAccum()))), small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            // Elapsed hours are printed without rounding, so a value such as 1.25 shows all
	            // its digits.
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getHoursAccum()), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
				//Total Distance
            	cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getTotalDistance()))), small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
	            
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getEventStatus()), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getEventOrigin()), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventSequenceId(), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
            }
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreateEventDetailDutyStatusUnidentified: " + e.getMessage());
		}
	}
	
	/**
	 * Writes the login/logout, certification, diagnostic and malfunction events of the driver
	 * report as a 10-column table: title, labels, a date row, then one shaded row per event with
	 * additional info, CMV, total distance and hours. Exceptions are logged, under a different
	 * method name in the tag.
	 */
	private void CreateLoginCertificationDiagnosticMalfunctions(Document document) 
	{		
		try {
			List<LogbookEvent> eventDataList = eldDataFile.getLogbookReport().getEvents().getLoginCertificationDiagnosticMalfunctionEvents();
			
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			timeformat.setTimeZone(timezone);
		
			// a table with 10 columns
			PdfPTable table = new PdfPTable(10);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			titleFont.setStyle(Font.BOLD);
			titleFont.setColor(BaseColor.WHITE);
			
			//Header first section
	        cell = new PdfPCell(new Phrase("Login/Logout, Certification of RODS, Data Diagnostics and Malfunctions", titleFont));
	        cell.setBackgroundColor(BaseColor.DARK_GRAY);
	        cell.setColspan(10);
	        table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Event", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Additional Info", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Hour\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Seq.\nID.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
					
			BaseColor colour = BaseColor.WHITE;
			
			// Date row mirrors the label row's spans, 1 + 3 + 2 + 1 + 1 + 1 + 1 = 10, with only
			// the record date filled in.
			cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
				
            // Even indexes are light grey and odd ones white; the event cell spans 3 and the
            // additional info cell spans 2 so each row stays aligned with the labels.
            for(int i=0; i < eventDataList.size(); i++)
            {
	        	BaseColor colour1;

	        	LogbookEvent eventData = eventDataList.get(i);
	            
	            if(i % 2 == 0)
	            	colour1 = BaseColor.LIGHT_GRAY;
	            else
	            	colour1 = BaseColor.WHITE;
	            
	            cell = new PdfPCell(new Phrase(eventData.getTime(timeformat), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventDescription(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(3);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getAdditionalInfo(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(2);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getTractorNumber(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            // Total distance is converted from miles and rounded to whole kilometres; total
	            // hours below are printed unrounded.
	            cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getTotalDistance()))), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getTotalHours()), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventSequenceId(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
            }
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreateEventDetailELDEvents: " + e.getMessage());
		}
	}
	
	/**
	 * Writes the cycle change, operating zone change and off-duty deferral events of the driver
	 * report as a 13-column table with title, labels, a date row and one shaded row per event. It
	 * has no distance-accumulated or hours columns. Exceptions are logged under the duty-status
	 * method name in the tag.
	 */
	private void CreateEventDetailDeferralCycleJurisdiction(Document document) 
	{
		try {
			List<LogbookEvent> eventDataList = eldDataFile.getLogbookReport().getEvents().getDeferralCycleJurisdictionEvents();
			
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			timeformat.setTimeZone(timezone);
					
			// a table with 13 columns
			PdfPTable table = new PdfPTable(13);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			titleFont.setStyle(Font.BOLD);
			titleFont.setColor(BaseColor.WHITE);
			
			//Header first section
	        cell = new PdfPCell(new Phrase("Change in Driver's Cycle. Change in Operating Zone, Off-Duty Time Deferral", titleFont));
	        cell.setBackgroundColor(BaseColor.DARK_GRAY);
	        cell.setColspan(13);
	        table.addCell(cell);
			
	        cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase("Event", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
            
        	cell = new PdfPCell(new Phrase("Distance\nlast val\nCoord.", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
        	cell = new PdfPCell(new Phrase("CMV", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Seq.\nID", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			BaseColor colour = BaseColor.WHITE;
			
			// Date row: record date, three-column and two-column blanks, then seven single blanks,
			// 1 + 3 + 2 + 7 = 13.
			cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// Fill the rest of the date row with empty cells.
			for (int c = 0; c < 7; c++) {
				cell = new PdfPCell(new Phrase("", small));
				cell.setBackgroundColor(colour);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}

			// Each event row uses 1 + 3 + 2 + 1 + 1 + 1 + 1 + 1 + 1 + 1 = 13 columns, with
			// latitude and longitude splitting the two coordinate columns.
			for(int i=0; i < eventDataList.size(); i++)
            {
	        	BaseColor colour1;

	        	LogbookEvent eventData = eventDataList.get(i);
	            
	            if(i % 2 == 0)
	            	colour1 = BaseColor.LIGHT_GRAY;
	            else
	            	colour1 = BaseColor.WHITE;
	            
	            cell = new PdfPCell(new Phrase(eventData.getTime(timeformat), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventDescription(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(3);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getGeoLocation(), small));
	            cell.setColspan(2);
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
				cell = new PdfPCell(new Phrase(eventData.getLatitude(), small));
				cell.setBackgroundColor(colour1);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getLongitude(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
				//Distance from last valid coordinates
        		cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getDistanceLastCoordinates()))), small));
				cell.setBackgroundColor(colour1);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
	            
	            cell = new PdfPCell(new Phrase(eventData.getTractorNumber(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getEventStatus()), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getEventOrigin()), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventSequenceId(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
            }
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreateEventDetailDutyStatus: " + e.getMessage());
		}
	}
	
	/**
	 * Writes the driver report's remarks as a 9-column table: original date, time and sequence
	 * number, the remark across three columns, then the edit date, edit time and user name. Dates
	 * use MM-dd-yy and times HH:mm:ss, both in the drv field's time zone. There is no date row,
	 * and shading starts white here instead of grey.
	 */
	private void CreateCommentRemarksAnnotations(Document document) {
		
		try {
			List<LogbookRemark> eventDataList = eldDataFile.getLogbookReport().getRemarks();
			
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd-yy", Locale.US);
			sdfDate.setTimeZone(timezone);
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			timeformat.setTimeZone(timezone);
					
			// a table with 9 columns
			PdfPTable table = new PdfPTable(9);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			titleFont.setStyle(Font.BOLD);
			titleFont.setColor(BaseColor.WHITE);
			
			//Header first section
	        cell = new PdfPCell(new Phrase("Comments, Remarks and Annotations", titleFont));
	        cell.setBackgroundColor(BaseColor.DARK_GRAY);
	        cell.setColspan(9);
	        table.addCell(cell);
						
            cell = new PdfPCell(new Phrase("Date\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Seq.\nNo.", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Comment or Annotation", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Edit Date\n(MM-DD-YY)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Edit Time\n(HH:MM:SS)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Edit Username\n(originator)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
            
            for(int i=0; i < eventDataList.size(); i++)
            {
	        	BaseColor colour;

	        	LogbookRemark eventData = eventDataList.get(i);
	            
	            // Opposite shading to the event tables: even indexes are white and odd ones light
	            // grey.
	            if(i % 2 == 0)
	            	colour = BaseColor.WHITE;
	            else
	            	colour = BaseColor.LIGHT_GRAY;
	            
	            // The first three cells describe the record the remark belongs to; the last three
	            // describe the remark's own edit, formatted with the same date and time formats.
	            cell = new PdfPCell(new Phrase(eventData.getDateOriginal(sdfDate), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getTimeOriginal(timeformat), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventSequenceIdOriginal(), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
		        cell = new PdfPCell(new Phrase(eventData.getRemark(), small));
		        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(3);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getDate(sdfDate), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
				cell = new PdfPCell(new Phrase(eventData.getTime(timeformat), small));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(colour);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getUserName(), small));
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(colour);
				table.addCell(cell);
				
            }
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreateEventDetailDutyStatus: " + e.getMessage());
		}
	}
		
	/**
	 * Writes the driver report's engine power-up and shut-down events as a 13-column table with
	 * title, labels, a date row and one shaded row per event, including total distance and total
	 * hours. Exceptions are logged and only this table is lost.
	 */
	private void CreateEnginePowerUpShutDown(Document document) {
			
		try {
			List<LogbookEvent> eventDataList = eldDataFile.getLogbookReport().getEvents().getEnginePowerUpShutDownEvents();
			
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm:ss", Locale.US);
			timeformat.setTimeZone(timezone);
					
			// a table with 13 columns
			PdfPTable table = new PdfPTable(13);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			titleFont.setStyle(Font.BOLD);
			titleFont.setColor(BaseColor.WHITE);
			
			//Header first section
	        cell = new PdfPCell(new Phrase("Engine Power Up and Shut Down", titleFont));
	        cell.setBackgroundColor(BaseColor.DARK_GRAY);
	        cell.setColspan(13);
	        table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Date & Time", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Event", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Geo-Location", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(3);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Latitude, Longitude", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);
			
        	cell = new PdfPCell(new Phrase("Distance\nlast val\nCoord.", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
            
        	cell = new PdfPCell(new Phrase("CMV", small));
        	cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        	cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
            
            cell = new PdfPCell(new Phrase("Distance\n(Total)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			cell = new PdfPCell(new Phrase("Hours\n(Total)", small));
			cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
            
            cell = new PdfPCell(new Phrase("Seq.\nID", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
					
			BaseColor colour = BaseColor.WHITE;
			
			// Date row: record date, two-column and three-column blanks, then seven single blanks,
			// 1 + 2 + 3 + 7 = 13.
			cell = new PdfPCell(new Phrase(eldDataFile.getLogbookReport().getHeader().getRecordDate(), small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setColspan(2);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase("", small));
			cell.setBackgroundColor(colour);
			cell.setColspan(3);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);

			// Fill the rest of the date row with empty cells.
			for (int c = 0; c < 7; c++) {
				cell = new PdfPCell(new Phrase("", small));
				cell.setBackgroundColor(colour);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
			}
            	
            // Rows alternate light grey for even indexes and white for odd ones; the geo-location
            // cell spans 3 to sit under its label.
            for(int i=0; i < eventDataList.size(); i++)
            {
	        	BaseColor colour1;

	        	LogbookEvent eventData = eventDataList.get(i);
	            
	            if(i % 2 == 0)
	            	colour1 = BaseColor.LIGHT_GRAY;
	            else
	            	colour1 = BaseColor.WHITE;
	            
	            cell = new PdfPCell(new Phrase(eventData.getTime(timeformat), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventDescription(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(2);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getGeoLocation(), small));
	            cell.setColspan(3);
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
				cell = new PdfPCell(new Phrase(eventData.getLatitude(), small));
				cell.setBackgroundColor(colour1);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getLongitude(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);

				cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getDistanceLastCoordinates()))), small));
				cell.setBackgroundColor(colour1);
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
	            
	            cell = new PdfPCell(new Phrase(eventData.getTractorNumber(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            // Total distance is shown in whole kilometres after conversion from miles and
	            // rounding; hours are printed as stored.
	            cell = new PdfPCell(new Phrase(String.valueOf(Math.round(Utils.ConvertMilesToKm(eventData.getTotalDistance()))), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(String.valueOf(eventData.getTotalHours()), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
	            cell = new PdfPCell(new Phrase(eventData.getEventSequenceId(), small));
	            cell.setBackgroundColor(colour1);
	            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				table.addCell(cell);
				
            }
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreateEnginePowerUpShutDown: " + e.getMessage());
		}
	}
	
	/**
	 * Builds a 9-column "Additional Hours not recorded" table with title and labels, then ten rows
	 * filled from the fixed values array instead of report data. Exceptions are logged under the
	 * engine method name in the tag.
	 */
	private void CreateAdditionalHours(Document document) {
		
		try {
			// a table with 9 columns
			PdfPTable table = new PdfPTable(9);
			table.setWidthPercentage(100);
			table.setHorizontalAlignment(Element.ALIGN_CENTER);

			Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
			titleFont.setStyle(Font.BOLD);
			titleFont.setColor(BaseColor.WHITE);
			
			//Header first section
	        cell = new PdfPCell(new Phrase("Additional Hours not recorded", titleFont));
	        cell.setBackgroundColor(BaseColor.DARK_GRAY);
	        cell.setColspan(9);
	        table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Date", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Work shift\nStart\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Work shift\nEnd\n(HH:MM)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Hours\n(On-Duty)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Total Hours\n(Off-Duty)", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("CMV", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Record\nStatus", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Record\nOrigin", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
            cell = new PdfPCell(new Phrase("Seq.\nID", small));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			table.addCell(cell);
			
			// Placeholder rows
			String[] values = {"11-18-18", "Value 2", "Value 3", "Value 4", "Value 5", "Value 7", "Value 11", "Value 12", "Value 13"};
			
            // Each pass writes the nine array values into the nine columns, completing exactly one
            // row; shading is white for even rows and light grey for odd ones.
            for(int i=0; i < 10; i++)
            {
	        	BaseColor colour;
	            
	            if(i % 2 == 0)
	            	colour = BaseColor.WHITE;
	            else
	            	colour = BaseColor.LIGHT_GRAY;
	            
	            for (String value : values) {
		            cell = new PdfPCell(new Phrase(value, small));
		            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	                cell.setBackgroundColor(colour);
					table.addCell(cell);
	            }
            }
            document.add(table);
            document.add(new Paragraph(Chunk.NEWLINE));
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreateEnginePowerUpShutDown: " + e.getMessage());
		}
	}
	
	/**
	 * Appends the unidentified-driver section after the driver's days, starting on a new page with
	 * its own title. It walks the same day range as the driver section and, for each day, builds a
	 * chart from the unidentified chart data, asks ExportBL to fill that day's unidentified
	 * report, and hands everything to detailLogDataForUnidentified. Any exception ends the whole
	 * section without a log entry, while the PDF already written remains.
	 */
	private void CreateLogDetailForDriverUnidentified(Document document) {
		try {
			document.newPage();

			bigHeader = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);

			document.add(new Phrase("Unidentified Driver Profile", bigHeader));
			document.add(new Paragraph(Chunk.NEWLINE));

			// This local calendar shadows the field and is only passed on to be stored; the day
			// boundaries come from the GregorianCalendar below.
			Calendar cal = Calendar.getInstance();
			Date startDate = eldDataFile.getStartDate();
			
			HosClient client = MySingleton.getInstance().getHosAppClient();
			VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
			// The unidentified driver is looked up from the client, the vehicle profile and the
			// drv field, which at this point holds whatever driver detailLogData stored last.
			Driver drv = DriverBL.GetDriverUnidentified(client, this.drv, vehicle);
			
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyy", Locale.US);
			sdf.setTimeZone(timezone);

			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm", Locale.US);
			timeformat.setTimeZone(TimeZone.getTimeZone(drv.TimeZone()));

			// The calendar runs in the driver's time zone, so adding one day moves to the same
			// clock time on the next local day, even across a daylight-saving change where the day
			// is 23 or 25 hours long.
			GregorianCalendar calendar = new GregorianCalendar(timezone);

			// Days are processed while the day start is before the file's end date; a file whose
			// start is not before its end adds only the title.
			while (startDate.getTime() < eldDataFile.getEndDate().getTime()) 
			{
				LineChart lChart = null;

				calendar.setTime(startDate);
				// Day bounds are passed on in seconds: milliseconds divided by 1000, for example
				// 1,500,000 ms gives 1,500 s.
				long startDateLong = calendar.getTimeInMillis() / 1000;

				// add 1 day to calendar to get end date of 24th hour.
				calendar.add(Calendar.DATE, 1);
				long endDateLong = calendar.getTimeInMillis() / 1000;

				Image logbookChart = null;

					// The chart is attempted twice. If both tries fail, logbookChart stays null
					// and the day is written without an image, while drivenMiles keeps its earlier
					// value.
					try {
						
						LogbookChart logbookChartInstance = new LogbookChart(eldDataFile.getmChartUnidentified(), drv, startDate);
						lChart = logbookChartInstance.getGraph();
						drivenMiles = logbookChartInstance.getDrivenMiles();
						logbookChart = Utils.startGraph(lChart);

					} catch (Exception e) {
						FirebaseCrashlytics.getInstance().log(e.getMessage());
						Utils.CreateLogFile(e.getMessage());
						
						// Retry once
						try {
							LogbookChart logbookChartInstance = new LogbookChart(eldDataFile.getmChartUnidentified(), drv, startDate);
							lChart = logbookChartInstance.getGraph();
							drivenMiles = logbookChartInstance.getDrivenMiles();
							logbookChart = Utils.startGraph(lChart);
						} catch (Exception e1) {
							FirebaseCrashlytics.getInstance().log(e.getMessage());
							Utils.CreateLogFile(e.getMessage());
						}
					}

				// Report data for this day is prepared before the tables are written, since the
				// table builders read the unidentified report from eldDataFile.
				ExportBL.CreateUnidentifiedLogbookReportData(eldDataFile, startDate, Core.ReportType.PRINT_DISPLAY_LOGS);

				detailLogDataForUnidentified(startDate, fileComment, document,
						drv, driverAcum, small, cal, sdf, timeformat,
						startDateLong, endDateLong, logbookChart, drivenMiles);

				// The next day starts where this one ended, at the calendar's time after adding
				// one day.
				startDate = calendar.getTime();

				// A page break is added only when another day follows, so the last day does not
				// leave a trailing blank page.
				if (startDate.getTime() < eldDataFile.getEndDate().getTime())
					document.newPage();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stores every argument in the matching field, so the table builders see this day's font and
	 * the unidentified driver. It then writes the unidentified header, the chart (if any), a
	 * spacer and the duty-status table, but only when the unidentified report has at least one
	 * duty-status event. A day without such events writes nothing, yet the caller still inserts a
	 * page break after it.
	 */
	private void detailLogDataForUnidentified(Date recordDate,
			String fileComment, Document document, Driver drv,
			DriverAcum driverAccum2, Font small, Calendar cal,
			SimpleDateFormat format, SimpleDateFormat timeformat,
			long startDate, long endDate, Image logbookChart, double drivenMiles) 
	{
		try {
			this.recordDate = recordDate;
			this.fileComment = fileComment;
			this.document = document;
			this.drv = drv;
			this.driverAcum = driverAccum2;
			this.small = small;
			this.cal = cal;
			this.dateFormat = format;
			this.timeFormat = timeformat;
			this.startDate = startDate;
			this.endDate = endDate;
			this.myImg = logbookChart;
			this.drivenMiles = drivenMiles;

			// A day with zero unidentified duty-status events is skipped entirely, header
			// included.
			if(eldDataFile.getLogbookReportUnidentified().getEvents().getDutyStatusEvents().size() > 0){
				CreateHeaderUnidentified(document);
				
				if (logbookChart != null)
					document.add(logbookChart);
				
				document.add(new Paragraph(Chunk.NEWLINE));
				
				CreateEventDetailDutyStatusUnidentified(document);
			}

		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".detailLogDataForUnidentified: " + e.getMessage());
		}		
	}
	
	/**
	 * Stores the day's values in the fields the builders read, then writes the page in a fixed
	 * order: header, chart image when present, spacer, duty status,
	 * login/certification/diagnostics, cycle/zone/deferral, remarks, engine events. Each builder
	 * catches its own exceptions, so a failing section is left out and the later ones still
	 * appear.
	 */
	private void detailLogData(Date recordDate, String fileComment, Document document, Driver drv,
			DriverAcum driverAccum2, Font small, Calendar cal, SimpleDateFormat format, SimpleDateFormat timeformat, 
			long startDate, long endDate, Image logbookChart, double drivenMiles) 
	{
		try {
			this.recordDate = recordDate;
			this.fileComment = fileComment;
			this.document = document;
			this.drv = drv;
			this.driverAcum = driverAccum2;
			this.small = small;
			this.cal = cal;
			this.dateFormat = format;
			this.timeFormat = timeformat;
			this.startDate = startDate;
			this.endDate = endDate;
			this.myImg = logbookChart;
			this.drivenMiles = drivenMiles;
			
			CreateHeader(document);
			
			// A null chart means both chart attempts failed; the page then goes straight from the
			// header to the event tables.
			if (logbookChart != null)
				document.add(logbookChart);
			
			document.add(new Paragraph(Chunk.NEWLINE));
			
			CreateEventDetailDutyStatus(document);
			CreateLoginCertificationDiagnosticMalfunctions(document);
			CreateEventDetailDeferralCycleJurisdiction(document);
			CreateCommentRemarksAnnotations(document);
			CreateEnginePowerUpShutDown(document);
			
		} catch (Exception e) {
			Utils.CreateLogFile(TAG + ".CreatePrintDisplayLogs: " + e.getMessage());
		}		
	}
	
	/**
	 * Writes the full PDF for the data file and returns it, or returns null when storage is
	 * unavailable, the driver is missing, the driver's accumulator cannot be loaded, the album
	 * folder is missing, or anything throws. The order matters: the field is set, the file is
	 * created and bound to a PdfWriter, the document is opened, then each day is written, followed
	 * by the unidentified section and close().
	 */
	public File CreateELDRecordsPDF(ELDDataFile eldDataFile) {
				
		//Create a new PDF document.
		//document size of A4, 595 x 842 or 11.69 x 8.27 inches.
		Document document = new Document(PageSize.A4);
		// Captures the creation time once; its MMddyy form in the driver's time zone goes into the
		// file name.
		Calendar cal = Calendar.getInstance();
		this.eldDataFile = eldDataFile;
		
		try {
			// Without writable external storage there is nowhere to put the file, so the method
			// stops before creating anything.
			if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) 
                return null;
			
			// Validate parameters.
			Driver drv = eldDataFile.getDriver();
			if (drv == null)
				return null;
			
			// A driver id of 0 or less keeps an empty DriverAcum instead of querying one; for a
			// positive id, a null lookup aborts the export.
			DriverAcum driverAccum = new DriverAcum();
			if (drv.getHosDriverId() > 0) {
				driverAccum = DriverAcumBL.GetDriverAcum(drv.getHosDriverId());
				if (driverAccum == null)
					return null;
			}
			
			Font small = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL);
			
			// Every format and the day calendar use the driver's time zone, so day boundaries and
			// printed times follow the driver's local clock.
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			//install format for file name
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyy", Locale.US);
			sdf.setTimeZone(timezone);
			
			//install format for time header
			SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm", Locale.US);
			timeformat.setTimeZone(TimeZone.getTimeZone(drv.TimeZone()));
			
			GregorianCalendar calendar = new GregorianCalendar(timezone);

			// Se compone el nombre del archivo
			
			String lastName = "";
			
			// The file name starts with exactly five characters of the last name: "Li" is padded
			// with underscores to "Li___" and "Anderson" is cut to "Ander".
			if(drv.getLastName().length() < 5)
				lastName = Utils.RightPad(drv.getLastName(), 5, '_');
			else
				lastName = drv.getLastName().substring(0, 5);

			// Hyphens are removed before taking the last two characters, for example "AB-1234"
			// becomes "AB1234" and gives "34". A number shorter than two characters after this
			// makes substring throw, which ends in the null return below.
			String licenseNro = drv.getLicenseNumber();
			licenseNro = licenseNro.replace("-", "");
			int length = licenseNro.length();
			
			String licenseStr = licenseNro.substring(length-2, length);
			
			String licenseAndTimeZone = lastName + licenseStr;
			
			// Full name: five name characters, last two licence characters, the numeric digits of
			// the licence, the current date as MMddyy, then "-000000000", with ".pdf" appended
			// next.
			licenseAndTimeZone += Utils.GetNumericDigitsOfDriverLicense(drv.getLicenseNumber()) + sdf.format(cal.getTime()) + "-" + "000000000";
			
			String documentName = licenseAndTimeZone + ".pdf";
			
			// The storage folder may be unavailable; the method returns null before any file is
			// created.
			File albumFile = Utils.getAlbumStorageDirHOS();
			if(albumFile == null)
				return null;
			
			//file path to save
			String path = albumFile.toString() + "/" + documentName;
			
			File albumFilePath = new File(path);
			// An existing file with the same name is deleted and recreated, so the export replaces
			// it instead of failing.
			if (albumFilePath.exists()) 
				albumFilePath.delete();
			
			albumFilePath.createNewFile();
			
			// Binds the document to the output file; it must happen before open(), and nothing can
			// be added until open() runs.
			PdfWriter.getInstance(document, new FileOutputStream(path));

			//Open to write
			document.open();

			bigHeader = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);

			document.add(new Phrase("Driver Profile", bigHeader));
			document.add(new Paragraph(Chunk.NEWLINE));
			
			LineChart lChart = null;
			
			// Same day walk as the unidentified section: from the file's start date, one local
			// calendar day at a time, while the start is before the end date.
			Date startDate = eldDataFile.getStartDate();

			while (startDate.getTime() < eldDataFile.getEndDate().getTime()) {
				
				calendar.setTime(startDate);
				long startDateLong = calendar.getTimeInMillis() / 1000;

				// add 1 day to calendar to get end date of 24th hour.
				calendar.add(Calendar.DATE, 1);
				long endDateLong = calendar.getTimeInMillis() / 1000;

				Image logbookChart = null;

				// When the data file already holds a painted chart, that chart is turned into an
				// image as it is, so every day gets the same picture and drivenMiles is not
				// updated. Otherwise a LogbookChart is built for this day's start date.
				if (eldDataFile.isChartPainted()) 
				{
					try {
						// Converting the chart gets one retry; if both attempts fail, the day is
						// written without an image.
						logbookChart = Utils.startGraph(eldDataFile.getmChart());
					} catch (Exception e) {
						
						FirebaseCrashlytics.getInstance().log(e.getMessage());
						Utils.CreateLogFile(e.getMessage());

						// Retry once
						try {
							logbookChart = Utils.startGraph(eldDataFile.getmChart());
						} catch (Exception e1) {
							FirebaseCrashlytics.getInstance().log(e.getMessage());
							Utils.CreateLogFile(e.getMessage());
						}
					}
					
				} else 
				{
					try {

						// A fresh chart per day: it yields both the graph and the driven miles,
						// and the miles are stored in the field passed to detailLogData.
						LogbookChart logbookChartInstance = new LogbookChart(eldDataFile.getmChart(), drv, startDate);
						lChart = logbookChartInstance.getGraph();
						drivenMiles = logbookChartInstance.getDrivenMiles();
						logbookChart = Utils.startGraph(lChart);

					} catch (Exception e) {
						FirebaseCrashlytics.getInstance().log(e.getMessage());
						Utils.CreateLogFile(e.getMessage());
						
						// Retry once
						try {
							LogbookChart logbookChartInstance = new LogbookChart(eldDataFile.getmChart(), drv, startDate);
							lChart = logbookChartInstance.getGraph();
							drivenMiles = logbookChartInstance.getDrivenMiles();
							logbookChart = Utils.startGraph(lChart);
						} catch (Exception e1) {
							FirebaseCrashlytics.getInstance().log(e.getMessage());
							Utils.CreateLogFile(e.getMessage());
						}
					}
				}
				
				// The day's logbook report is rebuilt in eldDataFile before the page is written,
				// because every table builder reads the report from that shared field.
				ExportBL.CreateLogbookReportData(eldDataFile, startDate, Core.ReportType.PRINT_DISPLAY_LOGS);
				
				// The fileComment field is passed in and stored back unchanged; the header table
				// prints the comment from the logbook header instead.
				detailLogData(startDate, 
							fileComment, 
							document, 
							drv, 
							driverAccum, 
							small, 
							cal, 
							sdf, 
							timeformat, 
							startDateLong, 
							endDateLong, 
							logbookChart,
							drivenMiles);

				startDate = calendar.getTime();

				// A page break is inserted only when another day follows.
				if (startDate.getTime() < eldDataFile.getEndDate().getTime())
					document.newPage();
			}
			
			// The unidentified section always runs after the driver's days and starts by opening a
			// new page.
			CreateLogDetailForDriverUnidentified(document);
			
			// Closing the document finishes the PDF and releases the file before its handle is
			// returned.
			document.close();

            return albumFilePath;
		} catch (Exception e) {
			// On failure the document is closed and null is returned; the file created above is
			// not removed.
			document.close();
			Utils.CreateLogFile(TAG + ".CreateELDRecordsPDF: " + e.getMessage());
		}
		

		return null;
	}
	
	/**
	 * Writes the CSV export and returns its file, or null on missing storage, driver, accumulator
	 * or any exception. Lines are built in bufferLineaCalculo and each gets its hex check value,
	 * which is also added to checkValueTotal. Header and user-list lines are appended in order;
	 * the event sections are filled by prepending, and at the end all sections are written under
	 * fixed titles in a fixed order, followed by the file check value.
	 */
	public File CreateELDRecordsCSV(ELDDataFile eldDataFile) 
	{
		try
		{
			if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) 
                return null;
			
			// Validate parameters.
			Driver drv = eldDataFile.getDriver();
			if (drv == null)
				return null;

			// The accumulator is looked up for whatever id the driver has; a null result aborts
			// with null because row 4 needs its day start time.
			DriverAcum driverAccum = DriverAcumBL.GetDriverAcum(drv.getHosDriverId());
			if (driverAccum == null)
				return null;
			
			// A missing client gives empty carrier name and address rather than failing.
			String carrierName = eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierName();
			String carrierAddress = eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierAddress();
			// The device id is used both to load events and to keep only this device's malfunction
			// events.
			String mobileId = MySingleton.getInstance().getMobileId();
			
			TimeZone timezone = TimeZone.getTimeZone(drv.TimeZone());
			
			// A single instant is used for the file name and for row 6, so the date in the name
			// matches the date written in the file.
			Date today = Calendar.getInstance().getTime();
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMddyy", Locale.US);
			sdf.setTimeZone(timezone);
			
			// Date and time fields in event lines use compact MMddyy and HHmmss, while row 6 uses
			// MM-dd-yy and HH:mm:ss; all of them use the driver's time zone.
			SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss", Locale.US);
			sdfTime.setTimeZone(timezone);

			SimpleDateFormat sdfTimes = new SimpleDateFormat("MM-dd-yy", Locale.US);
			sdfTimes.setTimeZone(timezone);
			
			SimpleDateFormat sdfTime24Hs = new SimpleDateFormat("HH:mm:ss", Locale.US);
			sdfTime24Hs.setTimeZone(timezone);
			
			TimeFormatter timeFormatter = new TimeFormatter();
			
			// Se compone el nombre del archivo
			String lastName = drv.getLastName().length() < 5 ? Utils.RightPad(drv.getLastName(), 5, '_') : drv.getLastName().substring(0, 5);
		
			String licenseNro = drv.getLicenseNumber();
			
			// Short licence numbers are padded before the last two characters are taken: "7"
			// becomes "07" and "" becomes "00". Hyphens are removed only afterwards, and this
			// adjusted number is also what row 1 prints.
			if(licenseNro.length() == 1)
				licenseNro = "0" + licenseNro;
			else if(licenseNro.length() == 0)
				licenseNro = "00";
			
			licenseNro = licenseNro.replace("-", "");
			
			int length = licenseNro.length();
			
			String licenseStr = licenseNro.substring(length-2, length);
			
			String licenseAndTimeZone = lastName + licenseStr;
			
			// File name: five name characters, last two licence characters, licence digits and
			// today's MMddyy, then "-000000000.csv" on the next line.
			licenseAndTimeZone += Utils.GetNumericDigitsOfDriverLicense(drv.getLicenseNumber()) + sdf.format(today);
			
			String documentName = licenseAndTimeZone + "-" + "000000000" + ".csv";
			
			//file path to save
			String path = Utils.getAlbumStorageDirHOS().toString() + "/" + documentName;
			
			File albumFilePath = new File(path);
			// The old file is removed and a new File object made for the same path, so the
			// append-mode writer below starts from an empty file.
			if (albumFilePath.exists()) {
				albumFilePath.delete();
				albumFilePath = new File(path);
			}
			
			// Opened in append mode; since any old file was deleted, appending starts at an empty
			// file.
			FileWriter output = new FileWriter(path, true);

			// Every line carries its own check value; their sum gives the file check value.
			String bufferTotal = "";
			// bufferLineaCalculo holds one line without its check value, bufferLinea collects
			// finished lines of the current section, and bufferTotal the finished sections.
			String bufferLinea = "";
			String bufferLineaCalculo = "";
			
			// Running sum of every line check value taken as a number; it is only turned into the
			// file check value at the end.
			int checkValueTotal = 0;
			
			//Fila 1
			bufferLineaCalculo += Utils.cleanString(drv.getLastName()) + ",";
			bufferLineaCalculo += Utils.cleanString(drv.getFirstName()) + ",";
			bufferLineaCalculo += Utils.cleanString(drv.getHosUserName()) + ",";
			bufferLineaCalculo += Utils.cleanString(drv.getLicenseState()) + ",";
			bufferLineaCalculo += Utils.cleanString(licenseNro) + ",";
			
			// The check value covers the line text including its trailing comma, and the finished
			// line is that text, the hex value, then the line ending.
			String checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;

			// The hex value is parsed as base 16 before summing, for example "1F" adds 31 and "A3"
			// adds 163.
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			// The line buffer is cleared after each line; without it the next line would start
			// with the previous line's text and get a wrong check value.
			bufferLineaCalculo = "";

			//Fila 2
			Driver codriver = MySingleton.getInstance().getCoDriver();

			// With no co-driver all three fields stay empty, so row 2 is written as three commas
			// plus its check value.
			String codriverLastName = "";
			String codriverFirstName = "";
			String codriverUsername = "";
			
			if(codriver != null){
				codriverLastName = Utils.cleanString(codriver.getLastName());
				codriverFirstName = Utils.cleanString(codriver.getFirstName());
				codriverUsername = Utils.cleanString(codriver.getHosUserName());
			}
				
			bufferLineaCalculo += codriverLastName + "," + codriverFirstName + "," + codriverUsername + ",";
			
			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
		
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			bufferLineaCalculo = "";
			
			//Fila 3: current CMV
			String cmvNumber = "";
			String cmvVin = "";
			String cmvTrailerNumber = "";
			// Row 3 describes the vehicle from the current profile; with no profile it is three
			// empty fields.
			VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
			if(vehicle != null){
				cmvNumber = Utils.cleanString(vehicle.getTractorNumber());
				cmvVin = Utils.cleanString(vehicle.getTractorVin());
				cmvTrailerNumber = Utils.cleanString(vehicle.getTrailerNumber());
				
				// Second and third trailer numbers are appended to the first one, separated by
				// single spaces, only when present and non-empty.
				if(vehicle.getTrailerNumber2() != null && vehicle.getTrailerNumber2().length() > 0)
					cmvTrailerNumber += " " + Utils.cleanString(vehicle.getTrailerNumber2());
				
				if(vehicle.getTrailerNumber3() != null && vehicle.getTrailerNumber3().length() > 0)
					cmvTrailerNumber += " " + Utils.cleanString(vehicle.getTrailerNumber3());
			}
			
			bufferLineaCalculo += cmvNumber + "," + cmvVin + "," + cmvTrailerNumber + ",";

			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			bufferLineaCalculo = "";
			
			//Fila 4 
			bufferLineaCalculo += Utils.cleanString(carrierName) + ",";
			// A driver without a home base gives an empty home terminal field.
			bufferLineaCalculo += Utils.cleanString(drv.getHomeBase() != null ? drv.getHomeBase().getHomeBaseAddress() : "") + ",";
			bufferLineaCalculo += Utils.cleanString(carrierAddress) + ",";
			// The cycle length in days comes from the driver's rule set.
			bufferLineaCalculo += Utils.cleanString(String.valueOf(EventManagerUtil.getDaysCycle(drv.getRuleSet()))) + ",";
			// The day start is stored in seconds and multiplied by 1000 for the formatter, so
			// 3,600 seconds after midnight UTC formats as that instant in the driver's zone.
			bufferLineaCalculo += Utils.cleanString(sdfTime.format(driverAccum.getDayStartTimestamp() * 1000L)) + ",";
			// Integer hours of the raw offset, without sign or daylight saving: -18,000,000 ms
			// gives -5 and then 5, and a -3.5 hour zone gives -3 after truncation and then 3.
			int timezoneOffset = Math.abs(timezone.getRawOffset()/3600000);
			bufferLineaCalculo += Utils.cleanString(timeFormatter.getFormattedValue(timezoneOffset)) + ",";

			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			bufferLineaCalculo = "";

			//Fila 5 
			bufferLineaCalculo += Utils.cleanString(drv.getExemption() == 1 ? "E" : "0") + ",";

			// Row 5 holds only the exemption flag: "E" when getExemption() returns 1, "0" for any
			// other value.
			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			bufferLineaCalculo = "";
			
			//Fila 6: current date, time, location, odometer and engine hours
			GPSLocation location = Utils.GetGPSLocation();
            
			// Row 6 records the export moment and where the device is now: today's date and time
			// in the driver's zone, then the current GPS position.
			bufferLineaCalculo += sdfTimes.format(today) + ","; //Record Date(MM-DD-YY)
			bufferLineaCalculo += sdfTime24Hs.format(today) + ","; //Record Date(HH:MM:SS)
			bufferLineaCalculo += String.valueOf(location.getLatitude()) + ","; //Latitude
			bufferLineaCalculo += String.valueOf(location.getLongitude()) + ","; //Longitude
			// The last odometer reading is converted from miles to kilometres and passed through
			// ValidateVehicleKM before being written; engine hours go through ValidateEngineHours.
			bufferLineaCalculo += String.valueOf(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(Utils.GetLastReadOdometer().doubleValue()))) + ","; //Total Vehicle KM, last odometer
			bufferLineaCalculo += String.valueOf(Utils.ValidateEngineHours(Utils.GetElapsedEngineHours())) + ","; //Total Engine Hours

			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			bufferLineaCalculo = "";

			//Fila 7

			ELDInformation informacionElectronicEld = EldDataManager.getInstance().GetEldInformation(drv);
			
			// Row 7 holds the ELD certification, identifier and authentication value loaded for
			// this driver, plus the file comment, which is written without cleanString.
			String eldCertification = informacionElectronicEld.getEldCertification();
			
			bufferLineaCalculo += eldCertification + ","; //ELD Certification
			bufferLineaCalculo += informacionElectronicEld.getEldIdentifier() + ","; //ELD Identifier.
			bufferLineaCalculo += informacionElectronicEld.getEldAuthentication() + ","; //ELD Authentication
			bufferLineaCalculo += eldDataFile.getFileComment() + ","; //File Comment

			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			bufferLineaCalculo = "";

			// All seven header lines go out under the "ELD File Header Segment:" title;
			// bufferLinea is then cleared for the user list.
			bufferTotal += "ELD File Header Segment:" + Utils.endLine + bufferLinea;
			bufferLinea = "";
			
			// User list: D = driver, S = motor carrier support personnel.
			String recordType = "D";
			// User-list row number; the driver always gets 1, and later rows take the next free
			// number.
			int userRecord = 1;
			
			bufferLineaCalculo += String.valueOf(userRecord) + "," + recordType + ",";
			bufferLineaCalculo += Utils.cleanString(drv.getLastName()) + ",";
			bufferLineaCalculo += Utils.cleanString(drv.getFirstName()) + ",";
			
			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			userRecord++;
			
			bufferLineaCalculo = "";

			// A co-driver takes the next number: with a co-driver, driver = 1 and co-driver = 2,
			// otherwise the next row starts at 2.
			if(codriver != null){
				bufferLineaCalculo += String.valueOf(userRecord) + "," + recordType + ",";
				bufferLineaCalculo += Utils.cleanString(codriver.getLastName()) + ",";
				bufferLineaCalculo += Utils.cleanString(codriver.getFirstName()) + ",";

				checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
				
				bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
				
				checkValueTotal += Integer.valueOf(checkValueHex, 16); 
				userRecord++;
				
				bufferLineaCalculo = "";
			}
            
			//Fila Unidentified
			int unidentifiedRecord = userRecord;
			// The unidentified entry is numbered after the drivers, for example 3 with a co-driver
			// and 2 without; event lines refer back to this number.
			bufferLineaCalculo += String.valueOf(unidentifiedRecord) + "," + recordType + ",";
			bufferLineaCalculo += "Driver,";
			bufferLineaCalculo += "Unidentifier,";
			
			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			
			bufferLineaCalculo = "";
			
			//Fila motor carriers support personnel
			int supportRecord = unidentifiedRecord + 1;
			// Support personnel get the number after the unidentified entry and type "S", for
			// example 4 with a co-driver; event lines edited by another driver point here.
			bufferLineaCalculo += String.valueOf(supportRecord) + ",S,";
			bufferLineaCalculo += "Motor Carrier's,";
			bufferLineaCalculo += "Support Personnel,";

			checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
			
			bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
			
			checkValueTotal += Integer.valueOf(checkValueHex, 16); 
			// Further drivers continue numbering after the support row, for example from 5 when a
			// co-driver exists.
			userRecord = supportRecord + 1;

			bufferLineaCalculo = "";

			// Other drivers assigned to the current CMV in the period.
			int clientId = drv != null ? drv.getHosClientId() : eldDataFile.getHosClient() != null ? eldDataFile.getHosClient().getHosClientId() : 0;
				
			// The driver was null-checked above, so its client id is the one used; the period
			// bounds are passed in seconds.
			List<DriverCMV> listCmvsByDriver = DriverBL.GetDriversByCMV(clientId, cmvNumber, cmvVin, eldDataFile.getStartDate().getTime()/1000, eldDataFile.getEndDate().getTime()/1000);
		
			for(DriverCMV driverCMV : listCmvsByDriver)
			{
				// The export driver and the co-driver already have rows, so both are skipped, and
				// each other driver of the CMV gets the next number.
				if (drv.getHosDriverId() != driverCMV.getHosDriverId()) 
				{
					if (codriver != null && codriver.getHosDriverId() == driverCMV.getHosDriverId()) {
						continue;
					}
					
					//Fila DriverCmv
					bufferLineaCalculo += String.valueOf(userRecord) + "," + recordType + ",";
					bufferLineaCalculo += Utils.cleanString(driverCMV.getLastName()) + ",";
					bufferLineaCalculo += Utils.cleanString(driverCMV.getFirstName()) + ",";
					
					checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
					
					bufferLinea += bufferLineaCalculo + checkValueHex + Utils.endLine;
					
					checkValueTotal += Integer.valueOf(checkValueHex, 16); 
	
					userRecord++;
					bufferLineaCalculo = "";
				}
			}
			
			// Finishes the user list section; from here on event sections use their own buffers.
			bufferTotal += "User List:" + Utils.endLine + bufferLinea;
			bufferLinea = "";
			
			// Events to export (driver events; engine power up/shut down come per CMV).
			List<Event> listEvents = EventBL.GetAllEventsByDriverForExportELDDataCanada(drv.getHosDriverId(), mobileId, eldDataFile.getStartDate().getTime()/1000, eldDataFile.getEndDate().getTime()/1000);
            
            // For a rule set other than Canada the list is passed to RemoveEventFromCanada before
            // any line is built.
            if(!Utils.isCanada(drv.getRuleSet()))
            	Utils.RemoveEventFromCanada(listEvents);
            
			// When the period has no events, or its first event comes after the start, the status
			// in effect at the start is put first so the export opens with a known status.
			if(listEvents.size() == 0 || 
				  listEvents.get(0).getTimestamp() > eldDataFile.getStartDate().getTime()/1000) 
			{
				// Status in effect at the start of the period.
				Event firstEvent = EventBL.GetBefore(drv.getHosDriverId(), eldDataFile.getStartDate().getTime()/1000);
				
				// With no earlier event either, a synthetic OFF event at the period start with
				// header id 0 is used.
				if(firstEvent == null)
				{
					firstEvent = new Event();
					firstEvent.setNewDriverStatus("OFF");
					firstEvent.setHosHeaderId(0);
					firstEvent.setTimestamp(eldDataFile.getStartDate().getTime()/1000);
				}
				// Inserted at index 0 so it is handled before every loaded event.
				listEvents.add(0, firstEvent);
			}
			
			// Section buffers; lines are prepended.
			String bufferCmvList = "";
			// One buffer per output section; lines are added in front of the existing text, so
			// each section lists its lines in the reverse of the order they were visited.
			String bufferEventList = "";
			String bufferAnnotations = "";
			String bufferCertification = "";
			String bufferDiagnostics = "";
			String bufferLogin = "";
			String bufferEngine = "";
			String bufferUnidentified = "";
			String bufferDeferral = "";
			String bufferCycle = "";
			String bufferJurisdiction = "";
			
			// At this point the list holds at least one event, since an empty list took the branch
			// above and received one.
			if(listEvents.size() > 0)
			{
				// CMVs used by the driver in the events.
				List<CMV> listCmvByEvent = EventBL.GetCMVs(drv.getHosDriverId(), listEvents, vehicle);

				// The CMV list is reversed before numbering, and positions below are looked up in
				// this same reversed list, so position + 1 in an event line equals that CMV's
				// number in the CMV List.
				Collections.reverse(listCmvByEvent);
				
				// CMV numbers start at 1, matching position + 1 in the event lines.
				int indexHeader = 1;
				
				for(CMV tmpCmv : listCmvByEvent){
					
					//Fila listCmv
					bufferLineaCalculo += String.valueOf(indexHeader) + ",";
					bufferLineaCalculo += Utils.cleanString(tmpCmv.getTractorNumber()) + ",";
					bufferLineaCalculo += Utils.cleanString(tmpCmv.getTractorVin()) + ",";
					checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
					
					bufferCmvList += bufferLineaCalculo + checkValueHex + Utils.endLine;
					
					checkValueTotal += Integer.valueOf(checkValueHex, 16); 
					indexHeader++;
					
					bufferLineaCalculo = "";
				}
				
				// Ignition events per CMV.
				List<Event> listCmvIgnitionEvents = new ArrayList<Event>();
				
				// Ignition data comes per CMV over the period, and the same list also supplies the
				// unidentified duty-status events written below.
				for(CMV tmpCmv : listCmvByEvent) {
					List<Event> cmvEvents = EventBL.GetEventsByCMVForExportELDData(tmpCmv, eldDataFile.getStartDate().getTime()/1000, eldDataFile.getEndDate().getTime()/1000);
					listCmvIgnitionEvents.addAll(cmvEvents);
					
					// Add the earlier power up of the CMV when none precedes the driver's events.
					if (EventBL.getIgnitionOnBeforeEvents(tmpCmv, cmvEvents, listEvents) == null) {
						// When no power-up precedes the driver's events for this CMV, the last
						// power-up before the period start is added so accumulated distance and
						// hours have a reference point.
						Event earlierIgnition = EventBL.getEarlierIgnitionByCMV(tmpCmv, eldDataFile.getStartDate().getTime()/1000);
						if (earlierIgnition != null)
							listCmvIgnitionEvents.add(earlierIgnition);
					}
				}
				
				//Ordena los eventos por el timestamp.
				Collections.sort(listCmvIgnitionEvents, new Comparator<Event>() 
				{
	            	// Sorts the merged CMV events by timestamp, oldest first; because lines are
	            	// prepended, the written sections then list the newest event first.
	            	@Override
	            	public int compare(Event lhs, Event rhs) {
	            		return Long.valueOf(lhs.getTimestamp()).compareTo(Long.valueOf(rhs.getTimestamp()));
	            	}
	            });
	        	
	        	for(Event event : listCmvIgnitionEvents)
	        	{
					// Timestamps are in seconds and multiplied by 1000 for Date, for example 60
					// becomes 60,000 ms.
					Date eventDate = new Date(event.getTimestamp() * 1000L);
					
					// Engine events give one line each with odometer in kilometres, engine hours,
					// position and vehicle identity, and go to the power-up/shut-down section.
					if(event.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal())
					{		
						bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
						bufferLineaCalculo += String.valueOf(event.getEventType()) + ",";
						bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
						bufferLineaCalculo += sdf.format(eventDate) + ",";
						bufferLineaCalculo += sdfTime.format(eventDate) + ",";
						bufferLineaCalculo += String.valueOf(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(event.getVehicleMiles()))) + ",";
						bufferLineaCalculo += String.valueOf(Utils.ValidateEngineHours(event.getElapsedEngineHours())) + ",";
						bufferLineaCalculo += event.getLatitude() + ",";
						bufferLineaCalculo += event.getLongitude() + ",";
						bufferLineaCalculo += Utils.cleanString(event.getTractorNumber()) + ",";
						bufferLineaCalculo += Utils.cleanString(event.getTractorVin()) + ",";
						
						// Trailer fields are added only when a first trailer exists. The second
						// one is trimmed, "&" is replaced by spaces and a leading space is added,
						// so "T1 & T2" gives " T1   T2" before cleaning.
						if(event.getTrailerNumber() != null && event.getTrailerNumber().length() > 0){
							bufferLineaCalculo += Utils.cleanString(event.getTrailerNumber()) + ",";
							
				        	if(event.getTrailer2Number() != null && event.getTrailer2Number().trim().length() > 0)
				        		bufferLineaCalculo += Utils.cleanString(" " + event.getTrailer2Number().trim().replace("&", " ")) + ",";
				        }
						
						checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
						bufferEngine = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferEngine;
						checkValueTotal += Integer.valueOf(checkValueHex, 16); 
						bufferLineaCalculo = "";
					}
					else if(event.getHosDriverId() == 0 && event.getEventType() == Core.EventType.DUTY_STATUS.ordinal()) // Unidentified driver events
					{
						// Duty-status events with driver id 0 are unidentified records; they are
						// written only when their tractor number and VIN match a CMV in the list,
						// and are skipped otherwise.
						int position = HeaderBL.GetPosition(listCmvByEvent, event.getTractorNumber(), event.getTractorVin());
						
						if(position > -1)
						{
							// Accumulated distance and hours are measured from the last power-up
							// before this event on the same tractor, found in the sorted ignition
							// list.
							Event lastIgnitionEvent = EventBL.getPreviousIgnitionOn(listCmvIgnitionEvents, event.getTimestamp(), event.getTractorNumber(), event.getTractorVin());
							
							bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventStatus()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventOrigin()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventType()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
							bufferLineaCalculo += sdf.format(eventDate) + ",";
							bufferLineaCalculo += sdfTime.format(eventDate) + ",";
							bufferLineaCalculo += String.valueOf(Utils.ValidateAccumulatedVehicleKm(lastIgnitionEvent, event)) + ",";
							bufferLineaCalculo += String.valueOf(Utils.ValidateAccumulatedEngineHours(lastIgnitionEvent, event)) + ",";
							bufferLineaCalculo += event.getLatitude() + ",";
							bufferLineaCalculo += event.getLongitude() + ",";
							bufferLineaCalculo += String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()))) + ",";
							// position is a zero-based index into the CMV list, so adding 1 gives
							// the CMV number written in the CMV List section.
							bufferLineaCalculo += String.valueOf(position + 1) + ",";
							bufferLineaCalculo += String.valueOf(event.getMalFunctionIndicator()) + ",";
							bufferLineaCalculo += event.getDataCheckValue() + ",";
							
							checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
							bufferUnidentified = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferUnidentified;
							checkValueTotal += Integer.valueOf(checkValueHex, 16); 
							bufferLineaCalculo = "";
						}
		            }
	            }
				
	            // One Gson instance is reused to read each event's additional data.
	            Gson gson = new Gson();
	            
	            for(Event event : listEvents)
	            {
					Date eventDate = new Date(event.getTimestamp() * 1000L);
					
					// Only the export driver's duty-status, intermediate-log and allowed-condition
					// events enter the event list, and only when their CMV is found in the list.
					if((event.getHosDriverId() == drv.getHosDriverId()) && 
				               (event.getEventType() == Core.EventType.DUTY_STATUS.ordinal() ||
				            		event.getEventType() == Core.EventType.INTERMEDIATE_LOG.ordinal() ||
				            		event.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()))
					{
						int position = HeaderBL.GetPosition(listCmvByEvent, event.getTractorNumber(), event.getTractorVin());
						
						if(position > -1)
						{
							// The nearest earlier power-up of the same tractor is the base for the
							// accumulated distance and engine hours in this line.
							Event lastIgnitionEvent = EventBL.getPreviousIgnitionOn(listCmvIgnitionEvents, event.getTimestamp(), event.getTractorNumber(), event.getTractorVin());
							
			            	bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventStatus()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventOrigin()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventType()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
			            	bufferLineaCalculo += sdf.format(eventDate) + ",";
			            	bufferLineaCalculo += sdfTime.format(eventDate) + ",";
			            	bufferLineaCalculo += String.valueOf(Utils.ValidateAccumulatedVehicleKm(lastIgnitionEvent, event)) + ",";
			            	bufferLineaCalculo += String.valueOf(Utils.ValidateAccumulatedEngineHours(lastIgnitionEvent, event)) + ",";
			            	// After the accumulated values comes the total odometer in kilometres
			            	// at the event itself.
			            	bufferLineaCalculo += String.valueOf(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(event.getVehicleMiles()))) + ",";
			            	bufferLineaCalculo += event.getLatitude() + ",";
			            	bufferLineaCalculo += event.getLongitude() + ",";
			            	bufferLineaCalculo += String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()))) + ",";
			            	// The field after the CMV number is the user-list row that originated
			            	// the record: the unidentified row for records assumed from the
			            	// unidentified driver, the support row for edits requested by another
			            	// driver, and 1 (the export driver) for anything else.
			            	bufferLineaCalculo += String.valueOf(position + 1) + ",";
			            	
			            	// User list entry that originated the record.
			            	if(event.getEventOrigin() == Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal())
			            		bufferLineaCalculo += String.valueOf(unidentifiedRecord) + ",";
			            	else if(event.getEventOrigin() == Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal())
			            		bufferLineaCalculo += String.valueOf(supportRecord) + ",";
			            	else
			            		bufferLineaCalculo += String.valueOf(1) + ",";
			            	
			            	bufferLineaCalculo += String.valueOf(event.getMalFunctionIndicator()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getDiagnosticIndicator()) + ",";
			            	bufferLineaCalculo += event.getDataCheckValue() + ",";
			            	
							checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
							
							// Prepending puts this line before all lines written for earlier list
							// entries.
							bufferEventList = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferEventList;
							
							checkValueTotal += Integer.valueOf(checkValueHex, 16); 
							bufferLineaCalculo = "";
			            	
				            //*** Comments Remarks and Annotations ***//
				            if((event.getRemark() != null && event.getRemark().length() > 0) || 
				            		(!Utils.isNumeric(event.getLatitude()) && event.getDriverLocationDesc().length() > 0))
				            {
				            	// An annotation line is written when the event has a remark, or
				            	// when its latitude is not numeric and a location description
				            	// exists. The driver user name, remark, event date and time and
				            	// the location description are followed by the annotation's own
				            	// date and time.
				            	bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
				            	bufferLineaCalculo += Utils.cleanString(drv.getHosUserName()) + ",";
				            	bufferLineaCalculo += Utils.cleanString(event.getRemark()) + ",";
				            	bufferLineaCalculo += sdf.format(eventDate) + ",";
				            	bufferLineaCalculo += sdfTime.format(eventDate) + ",";
				            	bufferLineaCalculo += Utils.cleanString(event.getDriverLocationDesc()) + ",";
				            	
				            	// The annotation date and time default to the event's own.
				            	String defaultDate = sdf.format(eventDate) + ",";
				            	String defaultTime = sdfTime.format(eventDate) + ",";

				            	// The additional data is parsed as JSON; a non-zero epoch in its
				            	// annotation data replaces the defaults with the annotation time,
				            	// converted from seconds.
				            	if(event.getAdditionalData() != null){
				            		EventAdditionalData additionalData = gson.fromJson(event.getAdditionalData(), EventAdditionalData.class);
				            	
					            	if(additionalData != null && additionalData.getEventAnnotationData() != null && additionalData.getEventAnnotationData().getEpochTimestamp() != 0L){
					            		EventAnnotationData eventAnnotationData = additionalData.getEventAnnotationData();
					            		
					            		Date editAnnotationDate = new Date(eventAnnotationData.getEpochTimestamp() * 1000L);
			
					            		defaultDate = sdf.format(editAnnotationDate) + ",";
					            		defaultTime = sdfTime.format(editAnnotationDate) + ",";
					            	}
				            	}
				            	
				            	bufferLineaCalculo += defaultDate + defaultTime; 
				            	checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
								
				            	bufferAnnotations = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferAnnotations;
								checkValueTotal += Integer.valueOf(checkValueHex, 16); 
								bufferLineaCalculo = "";
				            }
						}
				     }
					else if((event.getHosDriverId() == drv.getHosDriverId()) && (event.getEventType() == Core.EventType.CERTIFICATION.ordinal()))
					{
						// Certification lines are written only for the driver's events whose CMV
						// is in the list; they include the certified day taken from the verified
						// time.
						int position = HeaderBL.GetPosition(listCmvByEvent, event.getTractorNumber(), event.getTractorVin());
						
						if(position > -1)
						{
							bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
							bufferLineaCalculo += sdf.format(eventDate) + ",";
							bufferLineaCalculo += sdfTime.format(eventDate) + ",";
							// The verified time is in seconds and only its date part, in MMddyy,
							// is written.
							bufferLineaCalculo += sdf.format(new Date(event.getVerifiedTime() * 1000L)) + ",";
							bufferLineaCalculo += String.valueOf(position + 1) + ",";
							
							checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
							
							bufferCertification = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferCertification;
							
							checkValueTotal += Integer.valueOf(checkValueHex, 16); 
							bufferLineaCalculo = "";
						}
					}
					else if(event.getEventType() == Core.EventType.DIAGNOSTIC.ordinal())
					{					
						// Diagnostic events can come from other drivers or devices, so they are
						// filtered by code before any line is built.
						int eventCode = event.getEventCode();
						
						// Malfunction indicators (1, 2) from this device, data diagnostics (3, 4) of this driver; skip anything else.
						boolean ownMalfunction = (eventCode == 1 || eventCode == 2) && event.getMobileId().equals(mobileId);
						// Codes 1 and 2 are kept only when the event's device id equals this
						// device's id, codes 3 and 4 only when the event belongs to this driver;
						// any other code is skipped.
						boolean ownDiagnostic = (eventCode == 3 || eventCode == 4) && event.getHosDriverId() == drv.getHosDriverId();
						
						if(!ownMalfunction && !ownDiagnostic)
						   continue;

						// Kept diagnostic events still need their CMV in the list, otherwise no
						// line is written.
						int position = HeaderBL.GetPosition(listCmvByEvent, event.getTractorNumber(), event.getTractorVin());
						
						if(position > -1)
						{
							bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
							bufferLineaCalculo += event.getMalFunctionDiagnosticCode() + ",";
							bufferLineaCalculo += sdf.format(eventDate) + ",";
							bufferLineaCalculo += sdfTime.format(eventDate) + ",";
							bufferLineaCalculo += String.valueOf(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(event.getVehicleMiles()))) + ",";
							bufferLineaCalculo += String.valueOf(Utils.ValidateEngineHours(event.getElapsedEngineHours())) + ",";
							bufferLineaCalculo += String.valueOf(position + 1) + ",";

							checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
							
            				bufferDiagnostics = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferDiagnostics;

							checkValueTotal += Integer.valueOf(checkValueHex, 16); 
							bufferLineaCalculo = "";
						}
					}
					else if((event.getHosDriverId() == drv.getHosDriverId()) && 
							            (event.getEventType() == Core.EventType.LOG_IN_OUT.ordinal()))
					{
						// Login and logout lines do not require a CMV match, so they are written
						// for every login/logout event of the driver, using the driver's user
						// name.
						bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
						bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
						bufferLineaCalculo += Utils.cleanString(drv.getHosUserName()) + ","; //username
						bufferLineaCalculo += sdf.format(eventDate) + ",";
						bufferLineaCalculo += sdfTime.format(eventDate) + ",";
						bufferLineaCalculo += String.valueOf(Utils.ValidateVehicleKM(Utils.ConvertMilesToKm(event.getVehicleMiles()))) + ",";
						bufferLineaCalculo += String.valueOf(Utils.ValidateEngineHours(event.getElapsedEngineHours())) + ",";
						
						checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
						
        				bufferLogin = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferLogin;
						checkValueTotal += Integer.valueOf(checkValueHex, 16); 
						bufferLineaCalculo = "";
					}
					else if((event.getHosDriverId() == drv.getHosDriverId()) && 
				            (event.getEventType() == Core.EventType.DEFERRAL.getCode()))
					{
						// Deferral lines are written only when the CMV is found; they end with the
						// constant 1, the event code repeated and the deferred time.
						int position = HeaderBL.GetPosition(listCmvByEvent, event.getTractorNumber(), event.getTractorVin());
						
						if(position > -1)
						{
							bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventStatus()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventOrigin()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventType()) + ",";
							bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
							bufferLineaCalculo += sdf.format(eventDate) + ",";
							bufferLineaCalculo += sdfTime.format(eventDate) + ",";
							bufferLineaCalculo += String.valueOf(position + 1) + ",";
							bufferLineaCalculo += String.valueOf(1) + ","; 
							bufferLineaCalculo += String.valueOf(event.getEventCode()) + ","; 
							// The stored deferral is divided by 60.0 before formatting, for
							// example 90 becomes 1.5; any colons in the formatted text are
							// removed.
							bufferLineaCalculo += timeFormatter.getFormattedValue((float) (event.getOffDutyTimeDeferred()/60.0)).replaceAll(":", "") + ","; 

							checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
							
							bufferDeferral = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferDeferral;

							checkValueTotal += Integer.valueOf(checkValueHex, 16); 
							bufferLineaCalculo = "";
						}
					}
					else if((event.getHosDriverId() == drv.getHosDriverId()) && 
				            (event.getEventType() == Core.EventType.CYCLE.getCode()))
					{
						// Cycle lines are written only when the CMV is found, and they end with
						// the cycle length in days of the event's own rule set, not the driver's
						// current one.
						int position = HeaderBL.GetPosition(listCmvByEvent, event.getTractorNumber(), event.getTractorVin());
						
						if(position > -1)
						{
			            	bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventStatus()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventOrigin()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventType()) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
			            	bufferLineaCalculo += sdf.format(eventDate) + ",";
			            	bufferLineaCalculo += sdfTime.format(eventDate) + ",";
			            	bufferLineaCalculo += String.valueOf(position + 1) + ",";
			            	bufferLineaCalculo += String.valueOf(1) + ",";
			            	bufferLineaCalculo += String.valueOf(EventManagerUtil.getDaysCycle(event.getHosRuleSetId())) + ",";

							checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
							
							bufferCycle = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferCycle;

							checkValueTotal += Integer.valueOf(checkValueHex, 16);
							bufferLineaCalculo = "";
						}
					}
					else if((event.getHosDriverId() == drv.getHosDriverId()) && 
			            (event.getEventType() == Core.EventType.JURISDICTION.getCode()))
					{
						// Operating zone lines carry the event position, distance from the last
						// valid coordinates in whole kilometres, the CMV number, the constant 1
						// and the event code repeated.
						int position = HeaderBL.GetPosition(listCmvByEvent, event.getTractorNumber(), event.getTractorVin());
						
						if(position > -1)
						{
		            		bufferLineaCalculo += Utils.DecToHex(event.getEventSequenceId()) + ",";
	    		            bufferLineaCalculo += String.valueOf(event.getEventStatus()) + ",";
	    		            bufferLineaCalculo += String.valueOf(event.getEventOrigin()) + ",";
	    		            bufferLineaCalculo += String.valueOf(event.getEventType()) + ",";
		            		bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";
		            		bufferLineaCalculo += sdf.format(eventDate) + ",";
		            		bufferLineaCalculo += sdfTime.format(eventDate) + ",";
		            		bufferLineaCalculo += event.getLatitude() + ",";
		            		bufferLineaCalculo += event.getLongitude() + ",";
		            		bufferLineaCalculo += String.valueOf(Math.round(Utils.ConvertMilesToKm(event.getDistanceLastCoordinates()))) + ",";
		            		bufferLineaCalculo += String.valueOf(position + 1) + ",";
		            		bufferLineaCalculo += String.valueOf(1) + ",";
			            	bufferLineaCalculo += String.valueOf(event.getEventCode()) + ",";

							checkValueHex = Utils.CalculateLineCheckValue(bufferLineaCalculo);
							
							bufferJurisdiction = bufferLineaCalculo + checkValueHex + Utils.endLine + bufferJurisdiction;
							
							checkValueTotal += Integer.valueOf(checkValueHex, 16); 
							bufferLineaCalculo = "";
						}
					}
	            }
			}
			
			// Sections are written in this fixed order under their titles; an empty section still
			// gets its title line.
			bufferTotal += "CMV List:" + Utils.endLine + bufferCmvList;
			bufferTotal += "ELD Event List:" + Utils.endLine + bufferEventList;
			bufferTotal += "ELD Event Annotations or Comments:" + Utils.endLine + bufferAnnotations;
			bufferTotal += "Driver's Certification/Recertification Events:" + Utils.endLine + bufferCertification;
			bufferTotal += "Malfunctions and Data Diagnostic Events:" + Utils.endLine + bufferDiagnostics;
			bufferTotal += "ELD Login/Logout Events:" + Utils.endLine + bufferLogin;
			bufferTotal += "CMV's Engine Power-Up and Shut Down Events:" + Utils.endLine + bufferEngine;
			bufferTotal += "Unidentified Driver Profile Events:" + Utils.endLine + bufferUnidentified;
			bufferTotal += "Off-Duty Time Deferral Events:" + Utils.endLine + bufferDeferral;
			bufferTotal += "Change in Driver's Cycle Events:" + Utils.endLine + bufferCycle;
			bufferTotal += "Change in Operating Zone Events:" + Utils.endLine + bufferJurisdiction;
			
			// All sections are written in one append after every check value has been added to the
			// total.
			output.append(bufferTotal);
			
			// The file check value is derived from the sum of all line check values and written
			// after the "End of File:" title.
			String check = Utils.CalculateFileCheckValue(checkValueTotal);
			output.append("End of File:" + Utils.endLine + check + Utils.endLine);

			// Closing the writer flushes the text to disk before the file is returned.
			output.close();
						
			return albumFilePath;
		}
		catch(Exception e)
		{
			// Any exception is logged and the method returns null instead of a file.
			Utils.CreateLogFile(TAG + ".CreateCSV: " + e.getMessage());
		}

		return null;
	}

}
