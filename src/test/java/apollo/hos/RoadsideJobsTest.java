/*
 * Exercises the roadside inspection screen against a local BackendServer: the ELD CSV export to
 * the device, to the FMCSA web service, by email and to a USB drive, plus the PDF print of the
 * logs. Each test logs a driver in, records a day of duty changes, opens RoadInspectionActivity
 * and presses its buttons through choose. It then reads the result: the file the app opens through
 * its FileProvider (viewed), the submissions and mails the backend stored, or a shadowed USB
 * volume. checkedLines recomputes a CSV's line and file check values apart from the app, and
 * segment cuts one named segment out of its lines.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.LogsSupport.dayStart;
import static testsupport.LogsSupport.latestAlert;
import static testsupport.LogsSupport.login;
import static testsupport.LogsSupport.recordDay;
import static testsupport.LogsSupport.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import server.BackendServer;
import services.TransferService;
import testsupport.AppTestSupport;
import testsupport.LogsSupport;
import utils.Core;
import utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class RoadsideJobsTest {

    /**
     * Local backend started for each test; tests read back the submissions, mails and transfer
     * records it received.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
        // viewed looks for exported files under Utils.getAlbumStorageDirHOS(), on the external
        // storage reported as mounted here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        LogsSupport.forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        // Queued async tasks are run to the end before the server stops, so none is left working
        // against a stopped server.
        LogsSupport.drainAsyncTasks();
        server.stop();
    }

    /**
     * Records four duty changes for the driver's plain day (OFF at hour 0, ON at 6, D at 8, OFF at
     * 12), then opens the inspection screen. setup() creates, starts and resumes it, so the screen
     * sees that day.
     */
    private RoadInspectionActivity openInspection(Driver driver) {
        recordDay(driver, dayStart(driver, LogsSupport.plainDay(driver)), "OFF@0", "ON@6", "D@8", "OFF@12");
        return Robolectric.buildActivity(RoadInspectionActivity.class, new Intent(app, RoadInspectionActivity.class)).setup().get();
    }

    /** Chooses the output (btnExportData or btnPrintDisplay, then one of its targets) and its comment, then generates. */
    private static void choose(RoadInspectionActivity inspection, int kind, int panel, int target, String comment) {
        // kind picks export or print. The target is looked up inside panel because the same id,
        // btnExportLocal, is used in both the export panel and the print panel.
        inspection.findViewById(kind).performClick();
        inspection.findViewById(panel).findViewById(target).performClick();
        ((EditText) inspection.findViewById(R.id.tvFileComment)).setText(comment);
        inspection.findViewById(R.id.btnGenerate).performClick();
        // Runs what the Generate click posted to the main looper; callers that face a confirmation
        // dialog answer it after this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file the started ACTION_VIEW shows, through the app's FileProvider. */
    private File viewed(String type) throws Exception {
        // Waits until the app has started an activity. getNextStartedActivity then removes that
        // intent from the queue, so a second call would see a later one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        Uri uri = view.getData();
        assertEquals("fileprovider", uri.getAuthority());
        // Only the last path segment of the content URI is used: the file must sit directly under
        // the album storage directory with that name.
        File file = new File(Utils.getAlbumStorageDirHOS(), uri.getLastPathSegment());
        assertTrue(file.getPath(), file.exists());
        return file;
    }

    // FMCSA ELD output file check values (49 CFR 395 subpart B, appendix, 4.4.5), computed apart from the app
    private static int mappedSum(String text) {
        // Adds up the letters and digits of text, each counted as its character code minus 48:
        // '0'..'9' give 0..9, 'A' gives 17 and 'a' gives 49. Commas and all other characters add
        // nothing. Example: "A1," gives 17 + 1 = 18.
        int sum = 0;
        for (char c : text.toCharArray()) {
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                sum += c - 48;
            }
        }
        return sum;
    }

    /**
     * Rotates the low 8 bits left by three places; higher bits are dropped first. Example: 18
     * (00010010) shifted left by 3 gives 144 and shifted right by 5 gives 0, so the result is 144
     * (0x90). XOR 0x96 then gives 0x06, the check value "06" of the body "A1,".
     */
    private static int rotate3(int oneByte) {
        oneByte &= 0xFF;
        return ((oneByte << 3) | (oneByte >> 5)) & 0xFF;
    }

    /** Checks the line data check value of every line and the file data check value; returns the lines. */
    private static List<String> checkedLines(File csv, List<String> segments) throws Exception {
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // Every line break must be CR LF: the text needs at least one CR LF, and no bare LF may
        // remain once they are removed.
        assertTrue("lines end with CR LF", text.contains("\r\n") && !text.replace("\r\n", "").contains("\n"));
        // split drops trailing empty strings, so a final CR LF adds no empty line.
        List<String> lines = Arrays.asList(text.split("\r\n"));
        List<String> found = new ArrayList<>();
        int sum = 0;
        // Lines ending in ':' are segment headers. The line after "End of File:" is the file check
        // value. Any other line is data whose last comma field is its own check value. A
        // non-header line reads lines.get(i - 1), so the first line must be a header.
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.endsWith(":")) {
                found.add(line);
            } else if ("End of File:".equals(lines.get(i - 1))) {
                // Takes the running sum of line check values, rotates its second byte and its low
                // byte separately, joins them back as high and low byte, and XORs 0x969C; sum bits
                // above 16 are lost. Example: sum 0x0106 gives rotate3(0x01) = 0x08 and
                // rotate3(0x06) = 0x30. Then 0x0830 XOR 0x969C = 0x9EAC, expected as "9EAC".
                int fileValue = ((rotate3(sum >> 8) << 8) | rotate3(sum)) ^ 0x969C;
                assertEquals(String.format("%04X", fileValue & 0xFFFF), line);
            } else {
                // The body keeps the comma before the check value; mappedSum ignores commas, so
                // this does not change the sum.
                String body = line.substring(0, line.lastIndexOf(',') + 1);
                // Line check value: rotate3 of the mapped sum, XOR 0x96, as two upper-case hex
                // digits; a failure reports the whole line.
                assertEquals(line, String.format("%02X", rotate3(mappedSum(body)) ^ 0x96), line.substring(body.length()));
                // The line's check value, parsed as hex, feeds the file check value.
                sum += Integer.parseInt(line.substring(body.length()), 16);
            }
        }
        // Headers must appear exactly in the given order and number.
        assertEquals(segments, found);
        return lines;
    }

    /** Lines of the segment, up to the next one. */
    private static List<String> segment(List<String> lines, String name) {
        // If name is absent, indexOf gives -1 and the slice starts at the first line. The scan
        // stops at the next header, so a later one such as "End of File:" must exist. The result
        // is a subList view of lines.
        int start = lines.indexOf(name) + 1;
        int end = start;
        while (!lines.get(end).endsWith(":")) end++;
        return lines.subList(start, end);
    }

    /**
     * Segment headers of a US driver's ELD file, in file order. The Canadian file in job28 renames
     * several of them and adds three more.
     */
    private static final List<String> USA_SEGMENTS = Arrays.asList("ELD File Header Segment:", "User List:", "CMV List:",
            "ELD Event List:", "ELD Event Annotations or Comments:", "Driver's Certification/Recertification Actions:",
            "Malfunctions and Data Diagnostic Events:", "ELD Login/Logout Report:", "CMV Engine Power-Up and Shut Down Activity:",
            "Unidentified Driver Profile Records:", "End of File:");

    @Test
    public void job27_roadsideExportShowsTheEldFileAndLeavingAsksThePassword() throws Exception {
        Driver driver = login("driver1", "Pass101");
        RoadInspectionActivity inspection = openInspection(driver);
        choose(inspection, R.id.btnExportData, R.id.viewTypeFileExport, R.id.btnExportLocal, "Roadside check");

        // The CSV is opened with ACTION_VIEW as text/csv. Its check values and segment order are
        // verified before any field is read.
        File csv = viewed("text/csv");
        List<String> lines = checkedLines(csv, USA_SEGMENTS);
        assertTrue(csv.getName(), csv.getName().matches("Smith67\\d{8}-000000000\\.csv"));
        // lines.get(1) is the first data line of the header segment.
        assertTrue(lines.get(1).startsWith("Smith,John,driver1,IL,S5301234567,"));
        // lines.get(7) must end with the comment typed in choose, followed by its own
        // two-character check value, taken from the line's last two characters.
        assertTrue(lines.get(7).endsWith(",Roadside check," + lines.get(7).substring(lines.get(7).length() - 2)));
        List<String> events = segment(lines, "ELD Event List:");
        assertEquals(4, events.size()); // the day's OFF, ON, D, OFF, newest first
        // Events are newest first, so index 3 is the OFF at hour 0 and index 2 is the ON at hour
        // 6; their fields at positions 3 and 4 are compared.
        assertEquals("1,1", events.get(3).split(",")[3] + "," + events.get(3).split(",")[4]);
        assertEquals("1,4", events.get(2).split(",")[3] + "," + events.get(2).split(",")[4]);

        // leaving the inspection mode asks for the driver's password
        inspection.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back press opens a password dialog. A wrong password keeps the screen open and shows the
        // wrong_password toast; the driver's own password finishes the screen.
        AlertDialog ask = latestAlert();
        ((TextView) ask.findViewById(R.id.tvPassword)).setText("Pass999");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(inspection.isFinishing());
        assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        inspection.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ask = latestAlert();
        ((TextView) ask.findViewById(R.id.tvPassword)).setText("Pass101");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inspection.isFinishing());
    }

    @Test
    public void job28_canadianDriverGetsTheCanadianEldFileAfterConfirmingNoEcm() throws Exception {
        Driver driver = login("driver3", "Pass201");
        RoadInspectionActivity inspection = openInspection(driver);
        choose(inspection, R.id.btnExportData, R.id.viewTypeFileExport, R.id.btnExportLocal, "Roadside check");
        // For driver3 the app first asks to confirm an export without ECM data, and only the
        // positive answer goes on to write the file.
        AlertDialog noEcm = latestAlert();
        assertEquals(app.getString(R.string.confirm_export_without_ecm), shadowOf(noEcm).getMessage().toString());
        noEcm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The Canadian file has fourteen segments, several named differently from the US ones, and
        // must still pass the same check values.
        List<String> lines = checkedLines(viewed("text/csv"), Arrays.asList("ELD File Header Segment:", "User List:", "CMV List:",
                "ELD Event List:", "ELD Event Annotations or Comments:", "Driver's Certification/Recertification Events:",
                "Malfunctions and Data Diagnostic Events:", "ELD Login/Logout Events:", "CMV's Engine Power-Up and Shut Down Events:",
                "Unidentified Driver Profile Events:", "Off-Duty Time Deferral Events:", "Change in Driver's Cycle Events:",
                "Change in Operating Zone Events:", "End of File:"));
        assertTrue(lines.get(1).startsWith("Martin,Paul,driver3,MN,"));
        // The day's four duty changes appear both in the event list and in the annotations
        // segment.
        assertEquals(4, segment(lines, "ELD Event List:").size());
        assertEquals(4, segment(lines, "ELD Event Annotations or Comments:").size());
    }

    @Test
    public void job29_eldFileSentToTheFmcsaAndItsAnswerToTheBackend() throws Exception {
        Driver driver = login("driver1", "Pass101");
        RoadInspectionActivity inspection = openInspection(driver);
        choose(inspection, R.id.btnExportData, R.id.viewTypeFileExport, R.id.btnExportWS, "Roadside check");
        // Waits for the backend to store a submission and for the result dialog, not the progress
        // dialog, to be showing.
        waitFor(() -> !server.getSubmissions().isEmpty() && latestAlert().isShowing()
                && !(latestAlert() instanceof android.app.ProgressDialog));

        BackendServer.FmcsaSubmission submission = server.getSubmissions().get(0);
        assertEquals("Accepted", submission.getStatus());
        assertEquals(new ArrayList<String>(), submission.getErrors());
        assertEquals("Roadside check", submission.getComment());
        assertFalse(submission.isTest());
        assertTrue(submission.getFileName().matches("Smith67\\d{8}-000000000\\.csv"));
        // The dialog shown to the driver quotes the submission id.
        assertTrue(shadowOf(latestAlert()).getMessage().toString().contains(submission.getSubmissionId()));

        // sendData pushes the queued transfers. The FMCSA answer reaches the backend as one
        // ADD_FMCSA_RESPONSE record whose fm1 field holds the submission id.
        TransferService.sendData();
        assertEquals(1, server.getRecords(Core.TransferMotive.ADD_FMCSA_RESPONSE.name()).size());
        assertEquals(submission.getSubmissionId(), server.getRecords(Core.TransferMotive.ADD_FMCSA_RESPONSE.name()).get(0)
                .getAsJsonObject().get("fm1").getAsString());
    }

    @Test
    public void job30_logsPrintedAsAPdfOfOneDayAPage() throws Exception {
        Driver driver = login("driver1", "Pass101");
        RoadInspectionActivity inspection = openInspection(driver);
        // Printing uses the same btnExportLocal target, found this time in the print panel.
        choose(inspection, R.id.btnPrintDisplay, R.id.viewTypeFilePrintDisplay, R.id.btnExportLocal, "Roadside check");

        File pdf = viewed("application/pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(8, reader.getNumberOfPages()); // the 7 days before today and today, a day a page
        // The raw page content is read as ISO-8859-1 so each byte maps to one char. Literal
        // strings in a PDF content stream sit in parentheses, hence "(06:00)".
        String yesterday = new String(reader.getPageContent(8 - LogsSupport.plainDay(driver)), StandardCharsets.ISO_8859_1);
        for (String text : new String[]{"(Smith, John)", "(Test Freight Lines)", "(06:00)", "(ODND)", "(08:00)", "(Driving)", "(12:00)"}) {
            assertTrue(text, yesterday.contains(text));
        }
        // Text extraction of today's last page finds the word Login.
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(8).contains("Login"));
    }

    @Test
    public void eldFileEmailedThroughTheBackendToTheGivenAddress() throws Exception {
        Driver driver = login("driver1", "Pass101");
        RoadInspectionActivity inspection = openInspection(driver);
        inspection.findViewById(R.id.btnExportData).performClick();
        inspection.findViewById(R.id.viewTypeFileExport).findViewById(R.id.btnExportEmail).performClick();
        ((EditText) inspection.findViewById(R.id.tvFileComment)).setText("Roadside check");
        inspection.findViewById(R.id.btnGenerate).performClick();
        // Without an address, Generate only sets field_required on tvEmail; the first mail the
        // backend stores is the later one, sent to the given address.
        assertEquals(app.getString(R.string.field_required), ((EditText) inspection.findViewById(R.id.tvEmail)).getError().toString());

        ((EditText) inspection.findViewById(R.id.tvEmail)).setText("officer@example.org");
        inspection.findViewById(R.id.btnGenerate).performClick();
        // Waits until the backend holds a mail and the latest alert is no longer a progress
        // dialog.
        waitFor(() -> !server.getMails().isEmpty() && !(latestAlert() instanceof android.app.ProgressDialog));
        assertEquals(app.getString(R.string.email_sent), shadowOf(latestAlert()).getMessage().toString());
        BackendServer.Mail mail = server.getMails().get(0);
        assertEquals(Arrays.asList("officer@example.org"), mail.getDestinations());
        assertEquals(1, mail.getAttachments().size());
        // The one attachment is the CSV text, starting with its first segment header.
        assertTrue(new String(mail.getAttachments().get(0).getContent(), StandardCharsets.UTF_8).startsWith("ELD File Header Segment:"));
    }

    @Test
    public void canadianLogsPrintedAndEmailedToAnAgent() throws Exception {
        Driver driver = login("driver3", "Pass201");
        RoadInspectionActivity inspection = openInspection(driver);
        choose(inspection, R.id.btnPrintDisplay, R.id.viewTypeFilePrintDisplay, R.id.btnExportLocal, "Roadside check");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // export without ECM data
        PdfReader reader = new PdfReader(viewed("application/pdf").getPath());
        StringBuilder text = new StringBuilder();
        // The text of all pages is joined, so the checks do not depend on which page shows the
        // day.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(p));
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        // The day's date is formatted in the driver's time zone, not the device's; dayStart is in
        // seconds, hence the * 1000.
        String day = format.format(new Date(dayStart(driver, LogsSupport.plainDay(driver)) * 1000));
        assertTrue(text.toString().contains(day));
        assertTrue(text.toString().contains("06:00:00 ON Springfield, IL"));
        assertTrue(text.toString().contains("08:00:00 D Springfield, IL"));
        assertTrue(text.toString().contains("Martin, Paul"));

        inspection.findViewById(R.id.btnExportData).performClick();
        inspection.findViewById(R.id.viewTypeFileExport).findViewById(R.id.btnExportEmailAgent).performClick();
        ((EditText) inspection.findViewById(R.id.tvFileComment)).setText("Roadside check");
        ((EditText) inspection.findViewById(R.id.tvEmail)).setText("officer@example.org");
        inspection.findViewById(R.id.btnGenerate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The agent email also asks to confirm the export without ECM data.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.getMails().isEmpty());
        BackendServer.Mail mail = server.getMails().get(0);
        // The backend records the method that sent the mail. The agent path uses
        // SendEldExportEmailToCanada2 and attaches the Canadian file, recognised by its
        // operating-zone segment.
        assertEquals("SendEldExportEmailToCanada2", mail.getMethod());
        assertEquals(Arrays.asList("officer@example.org"), mail.getDestinations());
        assertTrue(new String(mail.getAttachments().get(0).getContent(), StandardCharsets.UTF_8).contains("Change in Operating Zone Events:"));
    }

    // The header of a past day gives the totals at that day's last duty change, not at a later one
    @Test
    public void canadianPdfGivesAPastDaysTotalsAtItsEnd() throws Exception {
        Driver driver = login("driver3", "Pass201");
        int day = LogsSupport.plainDay(driver);
        recordDay(driver, dayStart(driver, day), "OFF@0", "ON@20"); // 4 hours on duty at the day's end
        // The day before is all off duty, so no earlier hours feed the totals.
        recordDay(driver, dayStart(driver, day - 1), "OFF@0");
        // Opened directly rather than through openInspection, which would record the plain day
        // again with other duty changes.
        RoadInspectionActivity inspection = Robolectric.buildActivity(RoadInspectionActivity.class, new Intent(app, RoadInspectionActivity.class)).setup().get();
        choose(inspection, R.id.btnPrintDisplay, R.id.viewTypeFilePrintDisplay, R.id.btnExportLocal, "Roadside check");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // export without ECM data
        PdfReader reader = new PdfReader(viewed("application/pdf").getPath());
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        // The day's pages are found by its start time, "MM-dd-yy 00:00:00" in the driver's zone,
        // and the loop keeps the last match. The 4 hours ON from hour 20 give 04:00 for workshift
        // and cycle, leaving 66:00.
        String start = format.format(new Date(dayStart(driver, day) * 1000)) + " 00:00:00";
        String header = null;
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            String text = new PdfTextExtractor(reader).getTextFromPage(p);
            if (text.contains(start)) {
                header = text;
            }
        }
        assertTrue(header, header.contains("04:00 04:00 66:00")); // workshift, cycle, remaining in cycle
    }

    @Test
    public void canadianPdfGivesTheCurrentTimeInTheDriversZone() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati")); // a device far from the driver
        try {
            Driver driver = login("driver3", "Pass201");
            RoadInspectionActivity inspection = openInspection(driver);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            // before and after bracket the generation, so the check holds even if the minute turns
            // while the PDF is built. Both are in the driver's zone, which the PDF must use
            // despite the device default.
            String before = format.format(new Date());
            choose(inspection, R.id.btnPrintDisplay, R.id.viewTypeFilePrintDisplay, R.id.btnExportLocal, "Roadside check");
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // export without ECM data
            PdfReader reader = new PdfReader(viewed("application/pdf").getPath());
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            String after = format.format(new Date());
            assertTrue(text, text.contains(before) || text.contains(after));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(deviceZone);
        }
    }

    /** A device with a second storage volume: a removable drive labelled FMCSA, plugged for the test. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowContextWithUsbDrive extends ShadowContextImpl {
        /**
         * Static so the test can set it before the shadowed context exists; null means no drive
         * and the normal directories.
         */
        static File usbAppDir;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // With a drive plugged in, returns the primary app directory first and the drive's app
            // directory second.
            return usbAppDir == null ? super.getExternalFilesDirs(type) : new File[]{getExternalFilesDir(type), usbAppDir};
        }
    }

    @Test
    @Config(shadows = ShadowContextWithUsbDrive.class)
    public void eldFileCopiedToTheFmcsaUsbDrive() throws Exception {
        File usb = Files.createTempDirectory("fmcsa-usb").toFile();
        // Mirrors the app-specific directory layout under the volume root, for the package
        // apollo.hos.
        ShadowContextWithUsbDrive.usbAppDir = new File(usb, "Android/data/apollo.hos/files");
        assertTrue(ShadowContextWithUsbDrive.usbAppDir.mkdirs());
        // Registers the temp directory as a mounted, removable volume labelled "FMCSA drive" for
        // the current user.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("usb", usb, "FMCSA drive",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        try {
            Driver driver = login("driver1", "Pass101");
            // Utils.getFMCSAUSBDir must pick the drive's app directory out of the two returned.
            assertEquals(ShadowContextWithUsbDrive.usbAppDir.getAbsolutePath(), Utils.getFMCSAUSBDir());
            RoadInspectionActivity inspection = openInspection(driver);
            choose(inspection, R.id.btnExportData, R.id.viewTypeFileExport, R.id.btnExportUSB, "Roadside check");

            File csv = viewed("text/csv");
            File copy = new File(ShadowContextWithUsbDrive.usbAppDir, csv.getName());
            assertTrue(copy.getPath(), copy.exists());
            assertEquals(csv.length(), copy.length());
        } finally {
            // Cleared in finally because the static field outlives the test and the shadow would
            // otherwise keep reporting the drive.
            ShadowContextWithUsbDrive.usbAppDir = null;
        }
    }
}
