/*
 * Builds an A4 PDF inspection report from a Report, together with the active driver, carrier
 * client and vehicle profile held by MySingleton, and writes it to the HOS album directory.
 * CreatePDF runs one fixed sequence: a header with title, date and carrier and home-base lines; a
 * vehicle table; the vehicle checklist; then, for every type except crane, one page per trailer; a
 * remarks page with the overall condition checkboxes and the signature table; and, for the large
 * variant, a pictures page. The static resources field supplies every label string, so it must be
 * set before the call. Checklist rows put minor defects on the left and major defects on the
 * right, each with a checked or unchecked box. The method returns true once the document is
 * written and false when an IOException or DocumentException stops it.
 */
package bussinessLogic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import apollo.hos.R;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.PictureFile;
import modelClasses.Report;
import modelClasses.VehicleCondition;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Holds no per-call state of its own: all work happens in the single static CreatePDF call,
 * reading the two static fields and the shared singleton.
 */
public class PDFHandler {

    /**
     * Source of every label and heading string in the PDF. CreatePDF reads it directly, so it must
     * be assigned before the first call; otherwise the first getString throws a
     * NullPointerException, which is not one of the caught exceptions.
     */
    public static Resources resources;
    public static Context context;

    /**
     * Renders the report into a PDF file and returns true on success. large selects the report's
     * alternate file name, adds the pictures page and turns off merging of point remarks into the
     * report. dvirType selects the crane titles, the Canada plate column and the schedule-1
     * signature wording. Only IOException and DocumentException become false; other runtime
     * exceptions propagate, though the finally block still closes the document. In the small
     * variant the report's remarks text is changed as a side effect.
     */
    public static Boolean CreatePDF(boolean large, Report report, Core.DVIRType dvirType) {
        // A4 with iText's default 36-point margins leaves about 523 points of usable width out of
        // 595, which the 522-point locked condition rows near the end fit within.
        Document document = new Document(PageSize.A4);

        try {
            // An active driver is required, because its time zone and home base are read
            // unconditionally further down. The client may be absent.
            Driver mdriver = MySingleton.getInstance().getActiveDriver();
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            String carrier = "";
            String address = "";
            // Without a client, carrier and address stay empty strings, so the header prints those
            // labels with nothing after the colon.
            if(hosClient != null){
                carrier = hosClient.getCarrierName();
                address = hosClient.getCarrierAddress();
            }
            //Fonts
            Font fontBold = new Font(Font.FontFamily.TIMES_ROMAN, 10.0f, Font.BOLD);
            // All text is Times Roman: 12-point bold for the title, 10-point bold for headings,
            // 8-point for values and checklist labels, 8-point bold for remarks and signature
            // captions, 7-point for the subtitle and the date.
            Font fontTitle = new Font(Font.FontFamily.TIMES_ROMAN, 12.0f, Font.BOLD);
            Font font8 = new Font(Font.FontFamily.TIMES_ROMAN, 8.0f, Font.NORMAL);
            Font font81 = new Font(Font.FontFamily.TIMES_ROMAN, 8.0f, Font.BOLD);
            Font font7 = new Font(Font.FontFamily.TIMES_ROMAN, 7.0f, Font.NORMAL);
            Font fontTableHeader = new Font(Font.FontFamily.TIMES_ROMAN, 8.0f, Font.BOLD, BaseColor.BLACK);

            String filename;
            // The variant decides which of the report's two file names is used. Both paths sit in
            // the HOS album directory.
            if (large) {
                filename = Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge();
            } else {
                filename = Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename();
            }
            File file = new File(filename);
            // Any earlier PDF at this path is deleted and an empty file created. If the directory
            // does not exist, createNewFile throws IOException and the method returns false.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // The writer has to be attached before open(), and nothing can be added until open()
            // has run. From here on, each document.add writes content for this file.
            PdfWriter.getInstance(document, new FileOutputStream(filename));
            document.open();

            //TITTLE
            String dvirTitle = resources.getString(R.string.text_driver_vehicle_inspection).toUpperCase();
            // Crane reports swap in their own title. Every other type, including the Canada ones,
            // uses the general inspection title.
            if(dvirType.equals(Core.DVIRType.CRANE)){
                dvirTitle = resources.getString(R.string.crane_driver_vehicle_inspection).toUpperCase();
            }
            Paragraph paragraphTitle = new Paragraph(dvirTitle, fontTitle);
            paragraphTitle.setAlignment(Element.ALIGN_CENTER);
            // A blank line goes above the centred title, which is followed by the centred 7-point
            // "as required" note.
            document.add(new Paragraph(" "));
            Paragraph paperwork = new Paragraph(resources.getString(R.string.text_as_required).toUpperCase(), font7);
            paperwork.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraphTitle);
            document.add(paperwork);
            //DATE (RIGHT)
            document.add(new Paragraph(""));
            // The report timestamp is taken as epoch milliseconds and formatted in the driver's
            // own time zone. For example, a report made at 00:30 UTC falls on the previous
            // calendar day for a driver whose zone is five hours behind. An unrecognised zone ID
            // makes TimeZone.getTimeZone fall back to GMT.
            long localTimeStampDate = report.getTimestamp();
            Date localDate = new Date(localTimeStampDate);
            Paragraph paragraphDate = new Paragraph(resources.getString(R.string.text_date).toUpperCase() + ": " + Utils.formatDate(localDate, TimeZone.getTimeZone(mdriver.TimeZone())), font7);
            paragraphDate.setAlignment(Element.ALIGN_RIGHT);
            document.add(paragraphDate);
            document.add(new Paragraph(" "));

            //TABLE FORMAT
            PdfPCell cellNoBorder = new PdfPCell(new Phrase(""));
            // cellNoBorder is a template that is reconfigured with setPhrase and alignment before
            // each addCell. Any property set for one use stays in force for later uses until it is
            // overwritten, which is why later blocks repeat setBorder and setHorizontalAlignment.
            cellNoBorder.setBorder(PdfPCell.NO_BORDER);
            PdfPCell cellCenter = new PdfPCell(new Phrase(""));
            cellCenter.setBorder(PdfPCell.NO_BORDER);
            cellCenter.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Header template with a grey background, centred both ways and 5 points of padding.
            // It is reused for every column header of the vehicle and trailer tables.
            final  PdfPCell cellHeader = new PdfPCell(new Phrase(""));
            cellHeader.setBackgroundColor(BaseColor.LIGHT_GRAY);
            cellHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellHeader.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellHeader.setPadding(5f);

            // Value template, centred with 5 points of padding but default borders, so each value
            // is boxed beneath its grey header.
            final PdfPCell cellValue = new PdfPCell(new Phrase(""));
            cellValue.setPadding(5f);
            cellValue.setHorizontalAlignment(Element.ALIGN_CENTER);

            // Two columns of equal default width: carrier name on the left, location on the right.
            PdfPTable tableUser = new PdfPTable(2);
            //CARRIER NAME
            Paragraph paragraphCarrier = new Paragraph(resources.getString(R.string.text_carrier_name).toUpperCase() + ": " + carrier, fontBold);
            //LOCATION
            Paragraph paragraphLocation = new Paragraph(resources.getString(R.string.text_location).toUpperCase() + ": " + report.getLocation(), fontBold);
            cellNoBorder.setBorder(PdfPCell.NO_BORDER);
            cellNoBorder.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellNoBorder.setPhrase(paragraphCarrier);
            tableUser.addCell(cellNoBorder);
            cellNoBorder.setPhrase(paragraphLocation);
            // Alignment is switched to right before the location cell is added. The address block
            // below sets it back to left.
            cellNoBorder.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableUser.addCell(cellNoBorder);
            tableUser.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Only this first header table is stretched to the full width. The single-column
            // address and home-base tables keep iText's default 80 percent width, aligned left.
            tableUser.setWidthPercentage(100f);
            document.add(tableUser);

            //CARRIER ADDRESS
            PdfPTable tableAddress = new PdfPTable(1);
            // The carrier address gets its own row beneath the name and location.
            Paragraph paragraphAddress = new Paragraph(resources.getString(R.string.text_carrier_address).toUpperCase() + ": " + address, fontBold);
            cellNoBorder.setPhrase(paragraphAddress);
            cellNoBorder.setBorder(PdfPCell.NO_BORDER);
            cellNoBorder.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableAddress.addCell(cellNoBorder);
            tableAddress.setHorizontalAlignment(Element.ALIGN_LEFT);
            document.add(tableAddress);

            //HOMEBASE ADDRESS
            PdfPTable tableHomeBase = new PdfPTable(1);
            // getHomeBase() must return an object here. If it is null, a NullPointerException
            // escapes the catch.
            Paragraph paragraphHomeBase = new Paragraph(resources.getString(R.string.text_home_base_address).toUpperCase() + ": " + mdriver.getHomeBase().getHomeBaseAddress(), fontBold);
            cellNoBorder.setPhrase(paragraphHomeBase);
            cellNoBorder.setBorder(PdfPCell.NO_BORDER);
            cellNoBorder.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableHomeBase.addCell(cellNoBorder);
            tableHomeBase.setHorizontalAlignment(Element.ALIGN_LEFT);
            document.add(tableHomeBase);

            //Vehicle Information
            PdfPTable tableVehicleInfo = new PdfPTable(1);
            //Empty space
            document.add(new Paragraph(" "));
            //VEHICLE INFO
            String vehicleTitle = resources.getString(R.string.text_vehicle_information).toUpperCase();
            // Crane reports use a crane-specific heading for this block instead of the vehicle
            // one.
            if(dvirType.equals(Core.DVIRType.CRANE)){
                vehicleTitle = resources.getString(R.string.crane_information_upper).toUpperCase();
            }
            // The heading sits in a one-cell borderless table, centred, so it spans the same width
            // as the tables around it.
            Paragraph paragraphVehicle = new Paragraph(vehicleTitle, fontBold);
            cellNoBorder.setPhrase(paragraphVehicle);
            cellNoBorder.setBorder(PdfPCell.NO_BORDER);
            cellNoBorder.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableVehicleInfo.addCell(cellNoBorder);
            document.add(tableVehicleInfo);

            PdfPTable subTableVehicle;

            // Canada inspection types get a fifth column for the licence plate. Headers and values
            // below are added in the same order and under the same Canada check, so each header
            // sits over its value: number, VIN, plate (Canada only), registration, odometer.
            // Adding a cell on one side only would shift every later value into the wrong column.
            if (Utils.isCanadaDVIR(dvirType)) {
                subTableVehicle = new PdfPTable(5);
            } else {
                subTableVehicle = new PdfPTable(4);
            }

            subTableVehicle.setSpacingBefore(5f);
            subTableVehicle.setSpacingAfter(5f);
            subTableVehicle.setWidthPercentage(100f);

            cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_number).toUpperCase(), fontTableHeader));
            subTableVehicle.addCell(cellHeader);
            cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), fontTableHeader));
            subTableVehicle.addCell(cellHeader);
            if (Utils.isCanadaDVIR(dvirType)) {
                cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_plate).toUpperCase(), fontTableHeader));
                subTableVehicle.addCell(cellHeader);
            }
            cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), fontTableHeader));
            subTableVehicle.addCell(cellHeader);
            // Unit of distance (miles or kilometers), based on the driver's distance unit code
            String unit;
            // Distance unit code 1 selects miles; any other value, such as 0 or 2, selects
            // kilometres. The unit only labels the header, and the odometer is printed exactly as
            // the report stores it, with no conversion.
            if (MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 1){
                unit = resources.getString(R.string.text_miles);
            } else {
                unit = resources.getString(R.string.text_km);
            }
            cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_odometer).toUpperCase()+" "+unit.toUpperCase(), fontTableHeader));
            subTableVehicle.addCell(cellHeader);

            // Vehicle number, VIN, plate and registration are read from the singleton's vehicle
            // profile at the time of generation, not from the report. The odometer comes from the
            // report.
            Paragraph paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorNumber(), font8);
            cellValue.setPhrase(paragraphNumber);
            subTableVehicle.addCell(cellValue);

            String vin = MySingleton.getInstance().getVehicleProfile().getTractorVin();
            // Hyphens are stripped from the tractor VIN only, so "AB-12-CD" prints as "AB12CD";
            // trailer VINs are printed as stored. A null VIN throws a NullPointerException here.
            vin = vin.replace("-","");
            Paragraph paragraphVin = new Paragraph(vin, font8);
            cellValue.setPhrase(paragraphVin);
            subTableVehicle.addCell(cellValue);

            if (Utils.isCanadaDVIR(dvirType)) {
                Paragraph paragraphLicensePlate = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorLicensePlate(), font8);
                cellValue.setPhrase(paragraphLicensePlate);
                subTableVehicle.addCell(cellValue);
            }

            Paragraph paragraphRegister = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTractorRegistration(), font8);
            cellValue.setPhrase(paragraphRegister);
            subTableVehicle.addCell(cellValue);

            // The odometer is the last value and fills the last column in both the 4-column and
            // 5-column layouts.
            Paragraph paragraphOdometer = new Paragraph(report.getOdometer(), font8);
            cellValue.setPhrase(paragraphOdometer);
            subTableVehicle.addCell(cellValue);

            document.add(subTableVehicle);

            document.add(new Paragraph(" "));

            //INSPECTION
            List<InspectionElement> vehicleList = report.getVehicleInspectionDataElements();
            // Trailer checklists are fetched by index 0, 1 and 2. The second and third may be
            // null, which later skips their pages. The first is iterated without a check, so for
            // non-crane reports it must not be null.
            List<InspectionElement> trailerList = report.getTrailerInspectionDataElements(0);
            List<InspectionElement> trailer2List = report.getTrailerInspectionDataElements(1);
            List<InspectionElement> trailer3List = report.getTrailerInspectionDataElements(2);

            //Checkbox icons
            Drawable myIcon = ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.checkbox_checked);
            // Both checkbox drawables are encoded to PNG once and reused for every box below, and
            // each toByteArray call hands Image.getInstance its own fresh array. The casts require
            // bitmap drawables; any other drawable type throws ClassCastException, which is not
            // caught. PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap mIcon = ((BitmapDrawable) myIcon).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);

            Drawable myIcon2 = ContextCompat.getDrawable(MyApplication.GetAppContext(), R.drawable.checkbox_unchecked);
            Bitmap mIcon2 = ((BitmapDrawable) myIcon2).getBitmap();
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            mIcon2.compress(Bitmap.CompressFormat.PNG, 100, baos2);

            // Each vehicle checklist element becomes an optional heading followed by one
            // two-column row per index. A resource ID of -1 marks an element without a heading, so
            // its rows run straight on from the previous element's rows.
            for (InspectionElement element : vehicleList) {
                //If is not other title add
                if (element.getResourceId() != -1) {
                    document.add(new Paragraph("\n"));
                    Paragraph paragraphSection = new Paragraph(resources.getString(element.getResourceId()).toUpperCase());
                    document.add(paragraphSection);
                    document.add(new Paragraph(" "));
                }
                //We create a table to left minors, and right majors
                //Get the highest of the two
                int m = element.getMinorDefects().size();
                // Rows pair minor and major defects by index, so the row count is the longer of
                // the two lists. With 3 minor and 5 major defects there are 5 rows, and rows 3 and
                // 4 get a blank left cell.
                if (m < element.getMajorDefects().size()){
                    m = element.getMajorDefects().size();
                }
                for (int ii = 0; ii < m; ii++) {

                    //LEFT TABLE minor
                    PdfPTable nestedTable = new PdfPTable(2);

                    // Each row is its own full-width two-column table, added straight to the
                    // document, so the two halves split the page width equally.
                    nestedTable.setWidthPercentage(100);

                    if (ii < element.getMinorDefects().size()) {
                        InspectionPoint point = element.getMinorDefects().get(ii);
                        byte[] result;
                        // A selected point shows the checked box and an unselected one the empty
                        // box. The icon is drawn at 70 percent of its natural size.
                        if(point.isSelected()){
                            result = baos.toByteArray();
                        }else{
                            result = baos2.toByteArray();
                        }
                        final Image image = Image.getInstance(result);
                        image.scalePercent(70);

                        PdfPCell innerCell1 = new PdfPCell(image);
                        innerCell1.setBorder(0);
                        PdfPTable nestedTable2 = new PdfPTable(2);
                        // The inner table is locked at 246 points, 22 for the checkbox and 224 for
                        // the label. This keeps box and text aligned the same way in both halves
                        // of every row.
                        nestedTable2.setTotalWidth(new float[] {22F,224F});
                        nestedTable2.setLockedWidth(true);
                        nestedTable2.addCell(innerCell1);
                        // The label comes from the point's string resource, uppercased. An invalid
                        // resource ID makes getString throw Resources.NotFoundException, a runtime
                        // exception that is not caught.
                        Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                        PdfPCell innerCell2 = new PdfPCell(p);
                        innerCell2.setBorder(0);
                        nestedTable2.addCell(innerCell2);

                        PdfPCell leftCell = new PdfPCell(nestedTable2);
                        leftCell.setBorder(0);
                        leftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        nestedTable.addCell(leftCell);

                        //Add remarks
                        if (report.getRemarks() != null) {
                            // In the small variant only, each point with a remark has it appended
                            // to the report's remarks, comma-separated, whether or not the point
                            // is selected. The merged text is what the remarks page prints.
                            // Remarks "Low tire" plus a point remark "Mirror cracked" give "Low
                            // tire, Mirror cracked"; starting from an empty string the result is
                            // just "Mirror cracked". Nothing is merged when the report's remarks
                            // are null, and point remarks must be non-null.
                            if (point.getRemark().length() > 0 && !large) {
                                String remarks = report.getRemarks();
                                if (remarks.length() > 0) {
                                    remarks += ", ";
                                }
                                remarks += point.getRemark();
                                report.setRemarks(remarks);
                            }
                        }
                    } else {
                        // A row with no minor defect at this index still needs a left cell.
                        // Without it, the major defect would move into the left column. A blank
                        // paragraph keeps the pair complete.
                        PdfPCell innerCell1 = new PdfPCell(new Paragraph(" "));
                        innerCell1.setBorder(0);
                        nestedTable.addCell(innerCell1);
                    }

                    // The major defect is built the same way in the right column, including the
                    // remark merge. As a result, remarks are appended in row order, alternating
                    // minor and major: row 0 minor, row 0 major, row 1 minor, and so on.
                    if (ii < element.getMajorDefects().size()) {
                        InspectionPoint point = element.getMajorDefects().get(ii);
                        byte[] result;
                        if(point.isSelected()){
                            result = baos.toByteArray();
                        }else{
                            result = baos2.toByteArray();
                        }
                        final Image image = Image.getInstance(result);
                        image.scalePercent(70);
                        PdfPCell innerCell1 = new PdfPCell(image);
                        innerCell1.setBorder(0);

                        PdfPTable nestedTable2 = new PdfPTable(2);
                        nestedTable2.setTotalWidth(new float[] {22F,224F});
                        nestedTable2.setLockedWidth(true);
                        nestedTable2.addCell(innerCell1);
                        Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                        PdfPCell innerCell2 = new PdfPCell(p);
                        innerCell2.setBorder(0);
                        nestedTable2.addCell(innerCell2);

                        PdfPCell rightCell = new PdfPCell(nestedTable2);
                        rightCell.setBorder(0);
                        rightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        nestedTable.addCell(rightCell);
                        //Add remarks
                        if (report.getRemarks() != null) {
                            // The same merge rule as the minor side: only when the report's
                            // remarks are non-null and the large variant is off.
                            if (point.getRemark().length() > 0 && !large) {
                                String remarks = report.getRemarks();
                                if (remarks.length() > 0) {
                                    remarks += ", ";
                                }
                                remarks += point.getRemark();
                                report.setRemarks(remarks);
                            }
                        }
                    } else {
                        // A blank right cell finishes the row when the major list is shorter.
                        // iText does not render a table row left with only one of its two cells.
                        PdfPCell innerCell2 = new PdfPCell(new Paragraph(" "));
                        innerCell2.setBorder(0);
                        nestedTable.addCell(innerCell2);
                    }

                    document.add(nestedTable);
                }
            }
            // A spacer separates the vehicle checklist from what follows.
            document.add(new Paragraph(" "));

            // Crane reports have no trailer section, so the remarks page follows the vehicle
            // checklist directly.
            if(!dvirType.equals(Core.DVIRType.CRANE)){
                PdfPTable trailerTable = new PdfPTable(1);

                //Trailer Information
                document.newPage();
                // The first trailer always starts on a fresh page with its heading, even when its
                // checklist is empty.
                Paragraph trailerInformation = new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBold);
                cellNoBorder.setPhrase(trailerInformation);
                trailerTable.addCell(cellNoBorder);
                document.add(trailerTable);

                // Four columns in fixed order: number, VIN, registration, seal. Unlike the vehicle
                // table, there is no Canada plate column.
                PdfPTable subTableTrailer = new PdfPTable(4);

                subTableTrailer.setSpacingBefore(5f);
                subTableTrailer.setSpacingAfter(5f);
                subTableTrailer.setWidthPercentage(100f);

                cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), fontTableHeader));
                subTableTrailer.addCell(cellHeader);
                cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), fontTableHeader));
                subTableTrailer.addCell(cellHeader);
                cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), fontTableHeader));
                subTableTrailer.addCell(cellHeader);
                cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_seal_number).toUpperCase(), fontTableHeader));
                subTableTrailer.addCell(cellHeader);

                // paragraphNumber is reused for each trailer value. Number, VIN and registration
                // come from the vehicle profile, while the seal number comes from the report.
                paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerNumber(), font8);
                cellValue.setPhrase(paragraphNumber);
                subTableTrailer.addCell(cellValue);

                paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerVin(), font8);
                cellValue.setPhrase(paragraphNumber);
                subTableTrailer.addCell(cellValue);

                paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerRegistration(), font8);
                cellValue.setPhrase(paragraphNumber);
                subTableTrailer.addCell(cellValue);

                paragraphNumber = new Paragraph(report.getSealNumber(), font8);
                cellValue.setPhrase(paragraphNumber);

                subTableTrailer.addCell(cellValue);

                document.add(subTableTrailer);

                document.add(new Paragraph(" "));

                // Uses the same row layout as the vehicle checklist, but the cells are built into
                // leftCell and rightCell and each is added once. Trailer point remarks are not
                // merged into the report's remarks. A section heading is followed by a newline
                // instead of being preceded by one.
                for (InspectionElement element : trailerList) {
                    //If is not other title add
                    if (element.getResourceId() != -1) {
                        Paragraph paragraphTrailerSection = new Paragraph(resources.getString(element.getResourceId()).toUpperCase());
                        document.add(paragraphTrailerSection);
                        document.add(new Paragraph("\n"));
                    }
                    //We create a table to left minors, and right majors
                    //Get the highest of the two
                    int m = element.getMinorDefects().size();
                    // Again the longer of the two defect lists sets the row count, and the shorter
                    // side is padded with blank cells.
                    if (m < element.getMajorDefects().size()){
                        m = element.getMajorDefects().size();
                    }
                    for (int ii = 0; ii < m; ii++) {

                        //LEFT TABLE minor
                        PdfPTable nestedTable = new PdfPTable(2);
                        nestedTable.setWidthPercentage(100);

                        PdfPCell leftCell;
                        // Minor defect on the left when one exists at this index; otherwise a
                        // borderless blank cell holds the column.
                        if (ii < element.getMinorDefects().size()) {
                            InspectionPoint point = element.getMinorDefects().get(ii);
                            byte[] result;
                            if(point.isSelected()){
                                result = baos.toByteArray();
                            }else{
                                result = baos2.toByteArray();
                            }
                            final Image image = Image.getInstance(result);
                            image.scalePercent(70);
                            PdfPCell innerCell1 = new PdfPCell(image);
                            innerCell1.setBorder(0);

                            PdfPTable nestedTable2 = new PdfPTable(2);
                            nestedTable2.setTotalWidth(new float[] {22F,224F});
                            nestedTable2.setLockedWidth(true);
                            nestedTable2.addCell(innerCell1);
                            Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                            PdfPCell innerCell2 = new PdfPCell(p);
                            innerCell2.setBorder(0);
                            nestedTable2.addCell(innerCell2);

                            leftCell = new PdfPCell(nestedTable2);
                            leftCell.setBorder(0);
                            leftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        } else {
                            leftCell = new PdfPCell(new Paragraph(" "));
                            leftCell.setBorder(0);
                        }
                        nestedTable.addCell(leftCell);

                        //RIGHT ---> MAJOR DEFECTS
                        PdfPCell rightCell;
                        if (ii < element.getMajorDefects().size()) {
                            InspectionPoint point = element.getMajorDefects().get(ii);
                            byte[] result;
                            if(point.isSelected()){
                                result = baos.toByteArray();
                            }else{
                                result = baos2.toByteArray();
                            }
                            final Image image = Image.getInstance(result);
                            image.scalePercent(70);
                            PdfPCell innerCell1 = new PdfPCell(image);
                            innerCell1.setBorder(0);

                            PdfPTable nestedTable2 = new PdfPTable(2);
                            nestedTable2.setTotalWidth(new float[] {22F,224F});
                            nestedTable2.setLockedWidth(true);
                            nestedTable2.addCell(innerCell1);
                            Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                            PdfPCell innerCell2 = new PdfPCell(p);
                            innerCell2.setBorder(0);
                            nestedTable2.addCell(innerCell2);

                            rightCell = new PdfPCell(nestedTable2);
                            rightCell.setBorder(0);
                            rightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        } else {
                            rightCell = new PdfPCell(new Paragraph(" "));
                            rightCell.setBorder(0);
                        }
                        nestedTable.addCell(rightCell);
                        document.add(nestedTable);
                    }
                    // A spacer closes each trailer element, unlike the vehicle loop.
                    document.add(new Paragraph(" "));
                }

                //add trailer 2
                if(trailer2List != null){
                    // Trailers 2 and 3 get a page only when their checklist is non-null. An empty
                    // but non-null list still produces the page with its heading and table.
                    document.newPage();
                    PdfPTable trailerTable2 = new PdfPTable(1);
                    //Trailer Information
                    Paragraph paragraphTrailer2 = new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBold);
                    cellNoBorder.setPhrase(paragraphTrailer2);
                    trailerTable2.addCell(cellNoBorder);
                    document.add(trailerTable2);

                    PdfPTable subTableTrailer2 = new PdfPTable(4);

                    subTableTrailer2.setSpacingBefore(5f);
                    subTableTrailer2.setSpacingAfter(5f);
                    subTableTrailer2.setWidthPercentage(100f);

                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);
                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);
                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);
                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_seal_number).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);

                    // The value row is added only when the second trailer has a non-null,
                    // non-empty number; otherwise the table holds just the header row. VIN and
                    // registration are not checked separately. The seal cell repeats the report's
                    // single seal number, the same one shown for the first trailer.
                    if(MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null
                            && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()) {
                        //Trailer2
                        paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerNumber2(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);

                        paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerVin2(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);

                        paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerRegistration2(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);

                        paragraphNumber = new Paragraph(report.getSealNumber(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);
                    }

                    document.add(subTableTrailer2);

                    document.add(new Paragraph(" "));

                    // Same layout as the first trailer's checklist, driven by the second trailer's
                    // list.
                    for (InspectionElement element : trailer2List) {
                        //If is not other title add
                        if (element.getResourceId() != -1) {
                            Paragraph paragraphTrailerSection = new Paragraph(resources.getString(element.getResourceId()).toUpperCase());
                            document.add(paragraphTrailerSection);
                            document.add(new Paragraph("\n"));
                        }
                        //We create a table to left minors, and right majors
                        //Get the highest of the two
                        int m = element.getMinorDefects().size();
                        if (m < element.getMajorDefects().size()){
                            m = element.getMajorDefects().size();
                        }
                        for (int ii = 0; ii < m; ii++) {

                            //LEFT TABLE minor
                            PdfPTable nestedTable = new PdfPTable(2);

                            nestedTable.setWidthPercentage(100);

                            PdfPCell leftCell;
                            if (ii < element.getMinorDefects().size()) {
                                InspectionPoint point = element.getMinorDefects().get(ii);
                                byte[] result;
                                if(point.isSelected()){
                                    result = baos.toByteArray();
                                }else{
                                    result = baos2.toByteArray();
                                }
                                final Image image = Image.getInstance(result);
                                image.scalePercent(70);
                                PdfPCell innerCell1 = new PdfPCell(image);
                                innerCell1.setBorder(0);
                                PdfPTable nestedTable2 = new PdfPTable(2);
                                nestedTable2.setTotalWidth(new float[] {22F,224F});
                                nestedTable2.setLockedWidth(true);
                                nestedTable2.addCell(innerCell1);
                                Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                                PdfPCell innerCell2 = new PdfPCell(p);
                                innerCell2.setBorder(0);
                                nestedTable2.addCell(innerCell2);

                                leftCell = new PdfPCell(nestedTable2);
                                leftCell.setBorder(0);
                                leftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            } else {
                                leftCell = new PdfPCell(new Paragraph(" "));
                                leftCell.setBorder(0);
                            }
                            nestedTable.addCell(leftCell);

                            //RIGHT ---> MAJOR DEFECTS
                            PdfPCell rightCell;
                            if (ii < element.getMajorDefects().size()) {
                                InspectionPoint point = element.getMajorDefects().get(ii);
                                byte[] result;
                                if(point.isSelected()){
                                    result = baos.toByteArray();
                                }else{
                                    result = baos2.toByteArray();
                                }
                                final Image image = Image.getInstance(result);
                                image.scalePercent(70);
                                PdfPCell innerCell1 = new PdfPCell(image);
                                innerCell1.setBorder(0);

                                PdfPTable nestedTable2 = new PdfPTable(2);
                                nestedTable2.setTotalWidth(new float[] {22F,224F});
                                nestedTable2.setLockedWidth(true);
                                nestedTable2.addCell(innerCell1);
                                Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                                PdfPCell innerCell2 = new PdfPCell(p);
                                innerCell2.setBorder(0);
                                nestedTable2.addCell(innerCell2);

                                rightCell = new PdfPCell(nestedTable2);
                                rightCell.setBorder(0);
                                rightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            } else {
                                rightCell = new PdfPCell(new Paragraph(" "));
                                rightCell.setBorder(0);
                            }
                            nestedTable.addCell(rightCell);
                            document.add(nestedTable);
                        }
                        document.add(new Paragraph(" "));
                    }
                }

                //add trailer 3
                if(trailer3List != null){
                    // The third trailer repeats the second trailer's page, reading the profile's
                    // number-3 fields. The local names trailerTable2 and subTableTrailer2 are
                    // reused for this trailer's tables.
                    document.newPage();
                    PdfPTable trailerTable2 = new PdfPTable(1);
                    //Trailer Information
                    Paragraph paragraphTrailer2 = new Paragraph(resources.getString(R.string.text_trailer_information).toUpperCase(), fontBold);
                    cellNoBorder.setPhrase(paragraphTrailer2);
                    trailerTable2.addCell(cellNoBorder);
                    document.add(trailerTable2);

                    PdfPTable subTableTrailer2 = new PdfPTable(4);

                    subTableTrailer2.setSpacingBefore(5f);
                    subTableTrailer2.setSpacingAfter(5f);
                    subTableTrailer2.setWidthPercentage(100f);

                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_trailer_number).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);
                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_vin).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);
                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_vehicle_register).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);
                    cellHeader.setPhrase(new Paragraph(resources.getString(R.string.text_seal_number).toUpperCase(), fontTableHeader));
                    subTableTrailer2.addCell(cellHeader);

                    // As for trailer 2, values appear only when the third trailer's number is
                    // non-null and non-empty.
                    if(MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null
                            && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()) {
                        //Trailer3
                        paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerNumber3(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);

                        paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerVin3(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);

                        paragraphNumber = new Paragraph(MySingleton.getInstance().getVehicleProfile().getTrailerRegistration3(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);

                        paragraphNumber = new Paragraph(report.getSealNumber(), font8);
                        cellValue.setPhrase(paragraphNumber);
                        subTableTrailer2.addCell(cellValue);
                    }

                    document.add(subTableTrailer2);

                    document.add(new Paragraph(" "));

                    // Same row layout again, driven by the third trailer's checklist.
                    for (InspectionElement element : trailer3List) {
                        //If is not other title add
                        if (element.getResourceId() != -1) {
                            Paragraph paragraphTrailerSection = new Paragraph(resources.getString(element.getResourceId()).toUpperCase());
                            document.add(paragraphTrailerSection);
                            document.add(new Paragraph("\n"));
                        }
                        //We create a table to left minors, and right majors
                        //Get the highest of the two
                        int m = element.getMinorDefects().size();
                        if (m < element.getMajorDefects().size()){
                            m = element.getMajorDefects().size();
                        }
                        for (int ii = 0; ii < m; ii++) {

                            //LEFT TABLE minor
                            PdfPTable nestedTable = new PdfPTable(2);

                            nestedTable.setWidthPercentage(100);

                            PdfPCell leftCell;
                            if (ii < element.getMinorDefects().size()) {
                                InspectionPoint point = element.getMinorDefects().get(ii);
                                byte[] result;
                                if(point.isSelected()){
                                    result = baos.toByteArray();
                                }else{
                                    result = baos2.toByteArray();
                                }
                                final Image image = Image.getInstance(result);
                                image.scalePercent(70);
                                PdfPCell innerCell1 = new PdfPCell(image);
                                innerCell1.setBorder(0);

                                PdfPTable nestedTable2 = new PdfPTable(2);
                                nestedTable2.setTotalWidth(new float[] {22F,224F});
                                nestedTable2.setLockedWidth(true);
                                nestedTable2.addCell(innerCell1);
                                Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                                PdfPCell innerCell2 = new PdfPCell(p);
                                innerCell2.setBorder(0);
                                nestedTable2.addCell(innerCell2);

                                leftCell = new PdfPCell(nestedTable2);
                                leftCell.setBorder(0);
                                leftCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            } else {
                                leftCell = new PdfPCell(new Paragraph(" "));
                                leftCell.setBorder(0);
                            }
                            nestedTable.addCell(leftCell);

                            //RIGHT ---> MAJOR DEFECTS
                            PdfPCell rightCell;
                            if (ii < element.getMajorDefects().size()) {
                                InspectionPoint point = element.getMajorDefects().get(ii);
                                byte[] result;
                                if(point.isSelected()){
                                    result = baos.toByteArray();
                                }else{
                                    result = baos2.toByteArray();
                                }
                                final Image image = Image.getInstance(result);
                                image.scalePercent(70);
                                PdfPCell innerCell1 = new PdfPCell(image);
                                innerCell1.setBorder(0);

                                PdfPTable nestedTable2 = new PdfPTable(2);
                                nestedTable2.setTotalWidth(new float[] {22F,224F});
                                nestedTable2.setLockedWidth(true);
                                nestedTable2.addCell(innerCell1);
                                Paragraph p = new Paragraph(resources.getString(point.getResourceId()).toUpperCase(), font8);
                                PdfPCell innerCell2 = new PdfPCell(p);
                                innerCell2.setBorder(0);
                                nestedTable2.addCell(innerCell2);

                                rightCell = new PdfPCell(nestedTable2);
                                rightCell.setBorder(0);
                                rightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            } else {
                                rightCell = new PdfPCell(new Paragraph(" "));
                                rightCell.setBorder(0);
                            }
                            nestedTable.addCell(rightCell);
                            document.add(nestedTable);
                        }
                        document.add(new Paragraph(" "));
                    }
                }
            }

            //Add page remarks.
            document.newPage();

            // Remarks open a new page. Non-null remarks print as a bold label followed by the
            // text, which in the small variant includes the merged point remarks. Null remarks
            // skip the block entirely.
            if (report.getRemarks() != null) {
                Paragraph paragraphRemarks = new Paragraph(resources.getString(R.string.text_remarks) + " ", font81);
                document.add(paragraphRemarks);
                paragraphRemarks = new Paragraph(report.getRemarks(), font8);
                document.add(paragraphRemarks);
                document.add(new Paragraph(" "));
            }

            document.add(new Paragraph(" "));

            //Condition
            PdfPTable tableCondition = new PdfPTable(1);
            // One full-width column holds four stacked rows, one per condition. Each row is a
            // locked 522-point table of a 22-point checkbox and a 500-point label.
            tableCondition.setWidthPercentage(100);

            String condition = resources.getString(R.string.text_condition_vehicle).toUpperCase();
            // Each of the four rows is checked only when the report's condition is that row's enum
            // constant, compared by identity. For example, DEFECTS_CORRECTED checks only the
            // second row. A null or any other condition leaves all four boxes empty.
            Image image = Image.getInstance(report.getCondition() == VehicleCondition.SATISFACTORY ? baos.toByteArray() : baos2.toByteArray());
            image.scalePercent(70);
            PdfPCell rightCell = new PdfPCell(image);
            rightCell.setBorder(0);

            PdfPTable nestedTable1 = new PdfPTable(2);
            nestedTable1.setTotalWidth(new float[] {22F, 500F});
            nestedTable1.setLockedWidth(true);
            nestedTable1.addCell(rightCell);
            Paragraph p = new Paragraph(condition, font8);
            PdfPCell leftCell = new PdfPCell(p);
            leftCell.setBorder(0);
            nestedTable1.addCell(leftCell);

            // rightCell first holds the checkbox image and is then reassigned to the borderless
            // cell that wraps the whole nested row for the condition table.
            rightCell = new PdfPCell(nestedTable1);
            rightCell.setBorder(0);
            rightCell.setVerticalAlignment(Element.ALIGN_CENTER);
            tableCondition.addCell(rightCell);

            condition = resources.getString(R.string.text_defects_corrected).toUpperCase();
            // Second row, checked only for DEFECTS_CORRECTED.
            image = Image.getInstance(report.getCondition() == VehicleCondition.DEFECTS_CORRECTED ? baos.toByteArray() : baos2.toByteArray());
            image.scalePercent(70);
            rightCell = new PdfPCell(image);
            rightCell.setBorder(0);

            PdfPTable nestedTable2 = new PdfPTable(2);
            nestedTable2.setTotalWidth(new float[] {22F, 500F});
            nestedTable2.setLockedWidth(true);
            nestedTable2.addCell(rightCell);
            p = new Paragraph(condition, font8);
            leftCell = new PdfPCell(p);
            leftCell.setBorder(0);
            nestedTable2.addCell(leftCell);

            rightCell = new PdfPCell(nestedTable2);
            rightCell.setBorder(0);
            rightCell.setVerticalAlignment(Element.ALIGN_CENTER);
            tableCondition.addCell(rightCell);

            condition = resources.getString(R.string.text_defects_not_need_corrected).toUpperCase();
            // Third row, checked only for DEFECTS_NOT_CORRECTED.
            image = Image.getInstance(report.getCondition() == VehicleCondition.DEFECTS_NOT_CORRECTED ? baos.toByteArray() : baos2.toByteArray());
            image.scalePercent(70);
            rightCell = new PdfPCell(image);
            rightCell.setBorder(0);

            PdfPTable nestedTable3 = new PdfPTable(2);
            nestedTable3.setTotalWidth(new float[] {22F, 500F});
            nestedTable3.setLockedWidth(true);
            nestedTable3.addCell(rightCell);
            p = new Paragraph(condition, font8);
            leftCell = new PdfPCell(p);
            leftCell.setBorder(0);
            nestedTable3.addCell(leftCell);

            rightCell = new PdfPCell(nestedTable3);
            rightCell.setBorder(0);
            rightCell.setVerticalAlignment(Element.ALIGN_CENTER);
            tableCondition.addCell(rightCell);

            condition = resources.getString(R.string.text_defects_need_corrected).toUpperCase();
            // Fourth row, checked only for DEFECTS_NEED_BE_CORRECTED.
            image = Image.getInstance(report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED ? baos.toByteArray() : baos2.toByteArray());
            image.scalePercent(70);
            rightCell = new PdfPCell(image);
            rightCell.setBorder(0);

            PdfPTable nestedTable4 = new PdfPTable(2);
            nestedTable4.setTotalWidth(new float[] {22F, 500F});
            nestedTable4.setLockedWidth(true);
            nestedTable4.addCell(rightCell);
            p = new Paragraph(condition, font8);
            leftCell = new PdfPCell(p);
            leftCell.setBorder(0);
            nestedTable4.addCell(leftCell);

            rightCell = new PdfPCell(nestedTable4);
            rightCell.setBorder(0);
            rightCell.setVerticalAlignment(Element.ALIGN_CENTER);
            tableCondition.addCell(rightCell);

            document.add(tableCondition);

            //SIGNATURES
            PdfPTable tableSignatures = new PdfPTable(report.getSignatures());
            // The column count comes from report.getSignatures(). The blocks below add one cell
            // per signature file that exists, in the order driver, mechanic, carrier, so cells
            // fill the columns left to right in that order.
            tableSignatures.setSpacingBefore(5f);
            tableSignatures.setSpacingAfter(5f);
            tableSignatures.setWidthPercentage(100f);

            //Driver Signature
            PdfPTable subTableDriver = new PdfPTable(1);
            // The driver signature file itself must be non-null. A file that does not exist on
            // disk skips the whole driver block, caption included.
            File signatureDriver = report.getDriverSignature();
            if (signatureDriver.exists()) {
                Image driverImage = Image.getInstance(signatureDriver.getPath());
                // Each signature image is fitted inside 200 by 200 points with its aspect ratio
                // kept, then centred above its caption.
                driverImage.scaleToFit(200, 200);
                driverImage.setAlignment(Image.ALIGN_CENTER);
                driverImage.setBorder(0);
                PdfPCell cellSign = new PdfPCell(driverImage);
                cellSign.setBorder(PdfPCell.NO_BORDER);
                cellSign.setHorizontalAlignment(Element.ALIGN_CENTER);
                subTableDriver.addCell(cellSign);


                String descriptionSignature = resources.getString(R.string.text_driver_signature).toUpperCase();
                // For Canada schedule 1, the caption is always the inspector line plus a
                // declaration. Every other type shows the inspector line only when at least one
                // name is non-empty, and otherwise the uppercase driver-signature label. The
                // Canada captions are not uppercased. The names must be non-null for the length
                // checks.
                if (mdriver != null && dvirType == Core.DVIRType.CANADA_SCHEDULE_1) {
                    // Canada schedule 1 adds the inspector line and the declaration
                    String inspected = resources.getString(R.string.text_inspection_conducted) + " " + mdriver.getFirstName() + " " + mdriver.getLastName() + "\n";
                    // When both names are empty, the inspector line carries only spaces after its
                    // label and the generic declaration follows. Otherwise the declaration embeds
                    // the full name between its two parts.
                    if (mdriver.getFirstName().length() <= 0 && mdriver.getLastName().length() <= 0) {
                        descriptionSignature = inspected + resources.getString(R.string.text_declare);
                    } else {
                        descriptionSignature = inspected + resources.getString(R.string.text_declare1) + " " + mdriver.getFirstName() + " " + mdriver.getLastName() + resources.getString(R.string.text_declare2);
                    }
                } else if (mdriver != null && (mdriver.getFirstName().length() > 0 || mdriver.getLastName().length() > 0)) {
                    // The inspector line without a declaration, used by every type other than
                    // Canada schedule 1.
                    descriptionSignature = resources.getString(R.string.text_inspection_conducted) + " " + mdriver.getFirstName() + " " + mdriver.getLastName();
                }

                PdfPCell cellDescription = new PdfPCell(new Paragraph(descriptionSignature, font81));
                cellDescription.setVerticalAlignment(Element.ALIGN_TOP);
                cellDescription.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescription.setBorder(PdfPCell.NO_BORDER);
                subTableDriver.addCell(cellDescription);

                PdfPCell cellDriver = new PdfPCell(subTableDriver);
                cellDriver.setBorder(PdfPCell.NO_BORDER);
                tableSignatures.addCell(cellDriver);
            }

            //Mechanic Signature
            PdfPTable subTableMechanic = new PdfPTable(1);
            File signatureMechanic = report.getMechanicSignature();
            // Unlike the driver block, the mechanic and carrier blocks accept a null file and
            // simply add no cell.
            if (signatureMechanic != null && signatureMechanic.exists()) {
                Image mechanicImage = Image.getInstance(signatureMechanic.getPath());
                mechanicImage.scaleToFit(200, 200);
                mechanicImage.setAlignment(Image.ALIGN_CENTER);
                mechanicImage.setBorder(0);
                PdfPCell cellSign = new PdfPCell(mechanicImage);
                cellSign.setBorder(PdfPCell.NO_BORDER);
                cellSign.setHorizontalAlignment(Element.ALIGN_CENTER);
                subTableMechanic.addCell(cellSign);

                String descriptionSignature = resources.getString(R.string.text_mechanic_signature).toUpperCase();
                // A non-empty mechanic name replaces the uppercase label with "label: name". The
                // name must be non-null.
                if (report.getMechanicName().length() > 0) {
                    descriptionSignature = resources.getString(R.string.text_mechanic) + ": " + report.getMechanicName();
                }
                PdfPCell cellDescription = new PdfPCell(new Paragraph(descriptionSignature, font81));
                cellDescription.setVerticalAlignment(Element.ALIGN_TOP);
                cellDescription.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescription.setBorder(PdfPCell.NO_BORDER);
                subTableMechanic.addCell(cellDescription);

                PdfPCell cellMechanic = new PdfPCell(subTableMechanic);
                cellMechanic.setBorder(PdfPCell.NO_BORDER);
                tableSignatures.addCell(cellMechanic);
            }

            //Carrier signature
            PdfPTable subTableCarrier = new PdfPTable(1);
            File signatureCarrier = report.getCarrierSignature();
            if (signatureCarrier != null && signatureCarrier.exists()) {
                Image carrierImage = Image.getInstance(signatureCarrier.getPath());
                carrierImage.scaleToFit(200, 200);
                carrierImage.setAlignment(Image.ALIGN_CENTER);
                carrierImage.setBorder(0);
                PdfPCell cellSign = new PdfPCell(carrierImage);
                cellSign.setBorder(PdfPCell.NO_BORDER);
                cellSign.setHorizontalAlignment(Element.ALIGN_CENTER);
                subTableCarrier.addCell(cellSign);

                // Same rule for the carrier: a non-empty carrier name gives "label: name",
                // otherwise the uppercase carrier-signature label.
                String descriptionSignature = resources.getString(R.string.text_carrier_signature).toUpperCase();
                if (report.getCarrierName().length() > 0) {
                    descriptionSignature = resources.getString(R.string.text_carrier) + ": " + report.getCarrierName();
                }
                // The carrier caption uses the 8-point normal font, while the driver and mechanic
                // captions are bold.
                PdfPCell cellDescription = new PdfPCell(new Paragraph(descriptionSignature, font8));
                cellDescription.setVerticalAlignment(Element.ALIGN_TOP);
                cellDescription.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDescription.setBorder(PdfPCell.NO_BORDER);
                subTableCarrier.addCell(cellDescription);

                PdfPCell cellCarrier = new PdfPCell(subTableCarrier);
                cellCarrier.setBorder(PdfPCell.NO_BORDER);
                tableSignatures.addCell(cellCarrier);
            }

            // Added even when no signature file exists, in which case the table has no cells.
            document.add(tableSignatures);

            // getPictures() is only dereferenced when large is true, because the size check below
            // is short-circuited.
            List<PictureFile> pictures = report.getPictures();

            // The pictures page appears only for the large variant and only when at least one
            // picture exists.
            if (large && pictures.size() > 0) {
                document.newPage();
                Paragraph paragraphImages = new Paragraph(resources.getString(R.string.text_pictures).toUpperCase(), fontBold);
                paragraphImages.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraphImages);
                document.add(new Paragraph(" "));
                //our table with images
                PdfPTable imageTable = new PdfPTable(3);
                // Three columns at full width, filled row by row.
                imageTable.setWidthPercentage(100);
                //Up to 9 pictures, empty cells fill the rest
                for (int i = 0; i < 9; i++) {
                    // Always nine cells, so the first nine pictures fill the grid and any beyond
                    // them are dropped. With 4 pictures, cells 0 to 3 hold images and 4 to 8 hold
                    // blank spaces, which keeps all three rows complete so iText draws them.
                    PdfPCell cell;
                    if (i < pictures.size()) {
                        // Each picture is loaded from its file path. A file that cannot be read as
                        // an image throws IOException or an iText DocumentException subclass, and
                        // the method returns false.
                        Image img = Image.getInstance(pictures.get(i).getFile().getPath());
                        img.setBorder(0);
                        cell = new PdfPCell(img);
                    } else {
                        cell = new PdfPCell(new Phrase(" "));
                    }
                    cell.setPadding(5f);
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    imageTable.addCell(cell);
                }
                document.add(imageTable);
            }

        } catch (IOException | DocumentException e) {
            // Any I/O or iText failure returns false. The partly written file stays on disk.
            return false;
        } finally {
            // Runs on both the success and failure paths, so the document and its writer are
            // closed either way.
            document.close();
        }
        // Reached only when every step above completed without an exception.
        return true;
    }
}
