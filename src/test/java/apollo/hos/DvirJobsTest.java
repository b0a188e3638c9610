/*
 * Runs the DVIR flavor of the app end to end under Robolectric. Each test logs in through
 * LoginActivity, saves a vehicle profile and, from the dashboard, walks inspections, signatures
 * and pictures to a saved report; it then checks the PDF text, the local report rows and what the
 * backend server received or sends back. Activities are built by hand from the intents the
 * previous screen started, popped one at a time with getNextStartedActivity, and results are fed
 * back with receiveResult, so the order of clicks and queue reads matters. Background work is
 * awaited by waitFor, which idles the main looper while polling.
 */
package apollo.hos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ReportBL;
import dataAccess.WebServiceControl;
import modelClasses.Asset;
import modelClasses.ReportService;
import modelClasses.VehicleCondition;
import modelClasses.dvir.UploadDVIRReportRequest;
import server.BackendServer;
import services.ReportTransferService;
import testsupport.AppTestSupport;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * DVIR build (app_flavor=dvir): dashboard, inspection and its PDF, signatures, pictures, upload of
 * the reports and their download, from the login through LogInForDVIR on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DvirJobsTest {

    /**
     * Started in setUp; one test stops it and sets it to null, which tearDown checks for.
     */
    private BackendServer server;
    /**
     * The application Robolectric provides; it holds the queues of started activities and services
     * that the helpers read.
     */
    private Application app;
    /**
     * Set only by startReportService; it stays null in tests that never start the service, which
     * is why tearDown checks it.
     */
    private ServiceController<ReportTransferService> reportService;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flavor is in preferences before LoginActivity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("app_flavor", "dvir").commit();
        // Granted on the shadow application, so permission checks for these report them granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Makes the overlay permission check report true.
        ShadowSettings.setCanDrawOverlays(true);
        // Makes hasSystemFeature(FEATURE_CAMERA) true for the picture flow.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // FileProvider keeps the folders of the first test's sandbox in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        if (reportService != null) {
            // Destroys the service built by startReportService.
            reportService.destroy();
        }
        if (server != null) {
            // Skipped when a test has already stopped the server and cleared the field.
            server.stop();
        }
    }

    //region helpers

    private static void idle() {
        // Runs every task due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds of real time. The condition is checked before each idle, so a
     * condition already met returns at once; the 20 ms sleep lets background threads progress. met
     * keeps the last result, so an expired wait fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", met);
    }

    private static String message(AlertDialog dialog) {
        // Returns null for a missing dialog; a dialog without a message gives the string "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String title(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private Intent nextActivity() {
        // Each call pops one intent, so a second call returns the next activity started or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Configures the DVIR device and logs the user in on LoginActivity; returns the intent of the next screen. */
    private Intent login(String user, String password) throws Exception {
        // A launcher intent, as the home screen sends, for the screen's first run.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        idle();
        // The first dialog's positive button starts configuring the device; its end is detected by
        // a dialog with the dvir_configured message, which is then dismissed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String configured = app.getString(R.string.dvir_configured);
        waitFor(() -> configured.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // One-element array, so the lambda can hand back the intent it popped.
        Intent[] next = new Intent[1];
        // Waits until the login, which runs in the background, starts the next screen.
        waitFor(() -> (next[0] = nextActivity()) != null);
        return next[0];
    }

    /** Logs driver1 in and saves the vehicle profile (tractor T100, trailer TR200); returns the intent that follows. */
    private Intent loginWithVehicle() throws Exception {
        Intent toProfile = login("driver1", "Pass101");
        // Without a saved vehicle, login leads to VehicleProfileActivity.
        assertEquals(VehicleProfileActivity.class.getName(), toProfile.getComponent().getClassName());
        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, toProfile).setup().get();
        Asset tractor = null;
        Asset trailer = null;
        // Looks the assets up by number among the carrier's assets; an unmatched number leaves
        // null.
        for (Asset asset : AssetBL.GetAssets(MySingleton.getInstance().getActiveDriver().getHosClientId())) {
            if ("T100".equals(asset.getNumber())) tractor = asset;
            if ("TR200".equals(asset.getNumber())) trailer = asset;
        }
        profile.findViewById(R.id.llSelectTractor).performClick();
        // The click starts a picker, popped here; its result, with request code 300 and the chosen
        // tractor, is delivered as the picker would return it.
        shadowOf(profile).receiveResult(nextActivity(), 300, new Intent("action_select_tractor").putExtra("tractor_selected", tractor));
        profile.findViewById(R.id.llSelectTrailer).performClick();
        // The trailer comes back as an ArrayList holding one asset, under trailer_selected.
        shadowOf(profile).receiveResult(nextActivity(), 300, new Intent("action_select_trailer")
                .putExtra("trailer_selected", new ArrayList<>(Collections.singletonList(trailer))));
        ((EditText) profile.findViewById(R.id.etVisualOdometer)).setText("1500");
        ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).setText("1500");
        // Odometer and confirmation match (1500 in both) before the save.
        profile.findViewById(R.id.btnSave).performClick();
        idle();
        // Returns whatever the save started; callers check that it is the dashboard.
        return nextActivity();
    }

    private DashboardDVIRActivity dashboard() throws Exception {
        Intent toDashboard = loginWithVehicle();
        assertEquals(DashboardDVIRActivity.class.getName(), toDashboard.getComponent().getClassName());
        // Built from the intent the vehicle profile started, then idled so posted startup work
        // runs.
        DashboardDVIRActivity dashboard = Robolectric.buildActivity(DashboardDVIRActivity.class, toDashboard).setup().get();
        idle();
        return dashboard;
    }

    /** FAB of the dashboard, the report type chosen in its dialog; returns the inspection started. */
    private ActivityController<InspectionActivity> startInspection(DashboardDVIRActivity dashboard, int typeButton) {
        // The FAB opens the report type dialog; a radio button is chosen and confirmed with its
        // positive button.
        dashboard.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        types.findViewById(typeButton).performClick();
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toInspection = nextActivity();
        assertEquals(InspectionActivity.class.getName(), toInspection.getComponent().getClassName());
        // The controller is returned so that tests can recreate the inspection or pause and resume
        // it.
        ActivityController<InspectionActivity> inspection = Robolectric.buildActivity(InspectionActivity.class, toInspection).setup();
        idle();
        return inspection;
    }

    /** Pages forward (button_next) to the remarks page. */
    private static void toRemarks(InspectionActivity inspection) {
        String remark = inspection.getString(R.string.remark);
        // Pages at most five times and stops as soon as the subtitle reads remark; the assertion
        // fails if it was never reached.
        for (int i = 0; i < 5 && !remark.contentEquals(((TextView) inspection.findViewById(R.id.inspection_subtitle)).getText()); i++) {
            inspection.findViewById(R.id.button_next).performClick();
            idle();
        }
        assertEquals(remark, ((TextView) inspection.findViewById(R.id.inspection_subtitle)).getText().toString());
    }

    private static void draw(View pad, float shift) {
        long t = SystemClock.uptimeMillis();
        // One stroke at t, t+50 and t+100 ms, from (10+shift, 10) through (60+shift, 40) to
        // (120+shift, 80); a shift of 20 moves a later signer's stroke right.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10 + shift, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60 + shift, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120 + shift, 80, 0));
    }

    /** Opens the action menu of the signature screen; true when the button is there to press. */
    private static boolean offered(SignatureActivity signature, int button) {
        ((FloatingActionMenu) signature.findViewById(R.id.btn_menu)).open(false);
        // Idling the looper for one second lets the menu's posted opening work run before the
        // button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = signature.findViewById(button);
        // Offered means visible and enabled.
        return view.getVisibility() == View.VISIBLE && view.isEnabled();
    }

    /**
     * Signatures button of the remarks page: SignaturesActivity, its FAB, SignatureActivity signed by
     * the driver then by the named persons, back to the inspection. Returns the signatures screen.
     */
    private SignaturesActivity sign(ActivityController<InspectionActivity> inspection, String... names) {
        inspection.get().findViewById(R.id.button_signs).performClick();
        Intent toSignatures = nextActivity();
        assertEquals(SignaturesActivity.class.getName(), toSignatures.getComponent().getClassName());
        SignaturesActivity signatures = Robolectric.buildActivity(SignaturesActivity.class, toSignatures).setup().get();
        signatures.findViewById(R.id.fab).performClick();
        Intent toSignature = nextActivity();
        // visible() attaches the activity to a window before touches are dispatched to the pad.
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class, toSignature).setup().visible().get();
        View pad = signature.findViewById(R.id.signature_pad);
        // The first stroke, with no name typed, is the driver's.
        draw(pad, 0);
        // For each name, save and continue stores the current signature, then the name is typed
        // and a new stroke drawn for that person.
        for (String name : names) {
            assertTrue(offered(signature, R.id.fab_save_and_continue));
            signature.findViewById(R.id.fab_save_and_continue).performClick();
            ((EditText) signature.findViewById(R.id.edit_name)).setText(name);
            draw(pad, 20);
        }
        // The last signature is saved with save and finish when offered; otherwise it is saved
        // with save and continue and the screen is left with the home button.
        if (offered(signature, R.id.fab_save_and_finish)) {
            signature.findViewById(R.id.fab_save_and_finish).performClick();
        } else {
            // only "save and continue" is offered: save, then leave by the home button
            assertTrue(offered(signature, R.id.fab_save_and_continue));
            signature.findViewById(R.id.fab_save_and_continue).performClick();
            shadowOf(signature).clickMenuItem(android.R.id.home);
        }
        assertTrue(signature.isFinishing());
        // Passes the signature screen's result code, with no data, back to the signatures screen.
        shadowOf(signatures).receiveResult(toSignature, shadowOf(signature).getResultCode(), null);
        // Home on the signatures screen must end it with RESULT_OK.
        shadowOf(signatures).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(signatures).getResultCode());
        // Pausing and resuming the inspection, as on return from another screen, applies what
        // those callbacks refresh before the test goes on.
        inspection.pause().resume();
        idle();
        return signatures;
    }

    /** Camera button of the remarks page: opens PicturesActivity. */
    private PicturesActivity openPictures(InspectionActivity inspection) {
        inspection.findViewById(R.id.button_camera).performClick();
        // The camera button starts PicturesActivity, popped from the queue here.
        Intent toPictures = nextActivity();
        assertEquals(PicturesActivity.class.getName(), toPictures.getComponent().getClassName());
        return Robolectric.buildActivity(PicturesActivity.class, toPictures).setup().get();
    }

    /** FAB of PicturesActivity: the camera app, which writes a JPEG where it is told and returns OK. */
    private void shoot(PicturesActivity pictures) throws Exception {
        // the picture file is named by the time in milliseconds
        Thread.sleep(2);
        // Moves the looper's clock by the same 2 ms as the real sleep, so two shots in a row get
        // different names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        pictures.findViewById(R.id.fabTakePicture).performClick();
        Intent camera = nextActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file is put in the album folder under the last path segment of EXTRA_OUTPUT, where
        // the screen expects the camera to write.
        File picture = new File(Utils.getAlbumStorageDirHOS(), camera.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment());
        // A 64×48 solid blue bitmap, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with no data, as a camera app does once it has written the file.
        shadowOf(pictures).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Back from PicturesActivity to the inspection. */
    private static void leave(PicturesActivity pictures, ActivityController<InspectionActivity> inspection) {
        // Back press must set RESULT_OK; the inspection is then paused and resumed to take in the
        // pictures.
        pictures.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
        inspection.pause().resume();
        idle();
    }

    private void takePicture(ActivityController<InspectionActivity> inspection) throws Exception {
        PicturesActivity pictures = openPictures(inspection.get());
        shoot(pictures);
        leave(pictures, inspection);
    }

    /** Location and upload button of the remarks page; OK on "report saved". */
    private void saveReport(InspectionActivity inspection) throws Exception {
        ((EditText) inspection.findViewById(R.id.edit_location)).setText("Springfield, IL");
        inspection.findViewById(R.id.button_upload).performClick();
        // The upload runs in the background; the wait ends when a dialog titled upload_file_title
        // is shown, and its OK is then pressed.
        String saved = inspection.getString(R.string.upload_file_title);
        waitFor(() -> saved.equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The report service as Utils.StartReportService started it at login. */
    private void startReportService() {
        Intent started;
        // Pops started services until the report service; the empty loop body skips the others,
        // and a null at the end means it was never started.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !ReportTransferService.class.getName().equals(started.getComponent().getClassName())) {
            // other services
        }
        assertNotNull(started);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        reportService = Robolectric.buildService(ReportTransferService.class, started).create().startCommand(0, 1);
    }

    private static String pdfText(File pdf) throws Exception {
        // Pages are numbered from 1; the reader is closed in finally, even when extraction fails.
        PdfReader reader = new PdfReader(pdf.getPath());
        try {
            StringBuilder text = new StringBuilder();
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(extractor.getTextFromPage(page)).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }

    private static ReportService onlyReport() {
        // Fails unless exactly one report is stored for driver 101.
        List<ReportService> reports = ReportBL.getItems(101);
        assertEquals(1, reports.size());
        return reports.get(0);
    }
    //endregion

    // Job 31: the vehicle profile opens the DVIR dashboard; its cards open the reports and the
    // vehicle profile, its FAB the inspection of the type chosen
    @Test
    public void dashboardOpensInspectionOfChosenType() throws Exception {
        DashboardDVIRActivity dashboard = dashboard();

        // As asserted, cv_info's button leads to ReportsActivity and cv_reports's button to
        // VehicleProfileActivity.
        dashboard.findViewById(R.id.cv_info).findViewById(R.id.button).performClick();
        assertEquals(ReportsActivity.class.getName(), nextActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.cv_reports).findViewById(R.id.button).performClick();
        assertEquals(VehicleProfileActivity.class.getName(), nextActivity().getComponent().getClassName());

        ActivityController<InspectionActivity> inspection = startInspection(dashboard, R.id.rb_dvir_canada_shcedule_2);
        // The chosen type reaches the inspection as the string extra TypeOfReport.
        assertEquals("CANADA_SCHEDULE_2", inspection.getIntent().getStringExtra("TypeOfReport"));
        assertTrue(inspection.get().getTitle().toString().contains("Canada (schedule 2)"));
        toRemarks(inspection.get());
    }

    // The inspection's title names the DVIR type in the language chosen at the launcher
    @Test
    public void inspectionTitleIsInTheChosenLanguage() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        ((Spinner) launcher.findViewById(R.id.lenguages_spinner)).setSelection(LocaleManager.getLenOption().indexOf("fr"));
        idle();
        // Drains every start that the language change caused; each one must be LoginActivity.
        for (Intent restart; (restart = nextActivity()) != null; ) { // the launcher restarts itself in French
            assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        }

        InspectionActivity inspection = startInspection(dashboard(), R.id.rb_dvir_eu).get();
        // The title is in French, the language chosen at the launcher.
        assertEquals("Nouvelle inspection (États-Unis)", inspection.getTitle().toString());
    }

    private static ReportService pendingReport(String fileName) throws Exception {
        // Writes a small file starting with "%PDF-1.4 " so the report has a file on disk to send;
        // the row has a timestamp in seconds and an empty full file name, so there is no large
        // PDF.
        Files.write(new File(Utils.getAlbumStorageDirHOS(), fileName).toPath(), ("%PDF-1.4 " + fileName).getBytes());
        ReportService pending = new ReportService();
        pending.setHosDriverId(101);
        pending.setTimestamp(System.currentTimeMillis() / 1000);
        pending.setFileName(fileName);
        pending.setFileNameFull("");
        return ReportBL.addDVIRReport(pending);
    }

    // Job 31, logout from the dashboard menu: a pending report is sent first (the running report
    // service is run at once), then the driver is logged out and LoginActivity opens
    @Test
    public void dashboardLogoutSendsPendingReportsFirst() throws Exception {
        DashboardDVIRActivity dashboard = dashboard();
        pendingReport("report_normal_first_101.pdf");
        // The service is started after the first report exists, so its first pass has something to
        // send.
        startReportService();
        // the service's first pass sends that report
        waitFor(() -> ReportBL.GetPendingReports().isEmpty() && !ReportTransferService.isIsSendingData());
        // Added after that pass, so only the logout can send it.
        pendingReport("report_normal_second_101.pdf");

        shadowOf(dashboard).clickMenuItem(R.id.LogoutMenu);
        idle();
        waitFor(() -> ReportBL.GetPendingReports().isEmpty() && !ReportTransferService.isIsSendingData());
        // Both reports have reached the server, and LoginActivity has not opened yet.
        assertEquals(2, server.getDvirReports(101).size());
        assertNull(nextActivity());

        // Moves the looper clock by five seconds, so the delayed start of LoginActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(MySingleton.getInstance().getActiveDriver());
        // Logout clears the active driver and stores the driver as logged out.
        assertEquals(0, DriverBL.GetDriver(101).getLogged());
    }

    // Job 32 (with job 33's driver signature): inspection with a defect on the tractor, PDF made,
    // report queued for upload (status 0) and the PDF shown
    @Test
    public void inspectionWithDefectMakesPdfAndQueuesReport() throws Exception {
        DashboardDVIRActivity dashboard = dashboard();
        ActivityController<InspectionActivity> controller = startInspection(dashboard, R.id.rb_dvir_eu);
        InspectionActivity inspection = controller.get();
        RecyclerView elements = inspection.findViewById(R.id.recycler_view);
        // The first inspection point of the first element; ll_minor marks a minor defect, and 100
        // ms of looper time lets the remark icon appear.
        RecyclerView points = elements.getChildAt(0).findViewById(R.id.rvInspectionPoints);
        points.getChildAt(0).findViewById(R.id.ll_minor).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View remarkButton = points.getChildAt(0).findViewById(R.id.ivAddRemarkMinor);
        assertEquals(View.VISIBLE, remarkButton.getVisibility());
        remarkButton.performClick();
        idle();
        // The remark dialog is an appcompat AlertDialog, which ShadowAlertDialog does not track,
        // so it is read through ShadowDialog.
        androidx.appcompat.app.AlertDialog remark = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.etReasonTextArea)).setText("Left tank dented");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        toRemarks(inspection);
        ((EditText) inspection.findViewById(R.id.edit_remarks)).setText("Checked at the yard");
        sign(controller);

        saveReport(inspection);

        ReportService report = onlyReport();
        // A saved report waits for upload with status 0.
        assertEquals(0, report.getStatus());
        assertEquals("T100", report.getTractorNumber());
        assertEquals("TR200", report.getTrailerNumber());
        assertEquals(VehicleCondition.getValue(VehicleCondition.DEFECTS_NOT_CORRECTED), report.getCondition());
        // With no pictures there is no large PDF, so the full file name stays empty.
        assertEquals("", report.getFileNameFull());
        File pdf = new File(Utils.getAlbumStorageDirHOS(), report.getFileName());
        String text = pdfText(pdf);
        assertTrue(text, text.contains("T100"));
        assertTrue(text, text.contains("TR200"));
        // The PDF and the report join the page remark and the defect remark with ", ".
        assertTrue(text, text.contains("Checked at the yard, Left tank dented"));
        assertEquals("Checked at the yard, Left tank dented", report.getRemark());
        assertTrue(text, text.contains("Springfield, IL"));
        Intent view = nextActivity();
        // Saving opens the PDF in a viewer through an ACTION_VIEW intent of type application/pdf.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(inspection.isFinishing());
        assertFalse("the signature is deleted once in the PDF", new File(Utils.getAlbumStorageDirHOS(), "SIGN_101.jpg").exists());
    }

    // Job 32: the system recreates the inspection (a rotation) while a trailer page is shown
    @Test
    public void inspectionOnTrailerPageIsRecreated() throws Exception {
        ActivityController<InspectionActivity> controller = startInspection(dashboard(), R.id.rb_dvir_eu);
        controller.get().findViewById(R.id.button_next).performClick();
        idle();
        // One press of next shows the trailer page, which names the trailer number.
        assertEquals("Trailer information (TR200)", ((TextView) controller.get().findViewById(R.id.inspection_subtitle)).getText().toString());

        // Destroys the inspection and builds it again from its saved state, as the system does on
        // rotation.
        controller.recreate();
        idle();
        assertFalse(controller.get().isFinishing());
        assertNotNull(controller.get().findViewById(R.id.recycler_view));
    }

    // Job 32: the upload button needs a location, the driver's signature, and the mechanic's when
    // the defects were corrected
    @Test
    public void reportNeedsLocationAndSignatures() throws Exception {
        ActivityController<InspectionActivity> controller = startInspection(dashboard(), R.id.rb_dvir_eu);
        InspectionActivity inspection = controller.get();
        toRemarks(inspection);
        ((EditText) inspection.findViewById(R.id.edit_location)).setText("");
        // An empty location puts an error on the field.
        inspection.findViewById(R.id.button_upload).performClick();
        assertNotNull(((EditText) inspection.findViewById(R.id.edit_location)).getError());

        ((EditText) inspection.findViewById(R.id.edit_location)).setText("Springfield, IL");
        inspection.findViewById(R.id.button_upload).performClick();
        idle();
        // With a location but no signature, the upload is stopped by a dialog titled
        // error_driver_signature_empty_title.
        assertEquals(inspection.getString(R.string.error_driver_signature_empty_title), title(ShadowAlertDialog.getLatestAlertDialog()));

        // Choosing defects corrected also requires a mechanic's signature, so the driver's alone
        // is refused.
        inspection.findViewById(R.id.ll_condition_defects_corrected).performClick();
        sign(controller);
        inspection.findViewById(R.id.button_upload).performClick();
        idle();
        assertEquals(inspection.getString(R.string.error_mechanic_signature_empty_title), title(ShadowAlertDialog.getLatestAlertDialog()));
        // No report was stored by any of the refused uploads.
        assertTrue(ReportBL.getItems(101).isEmpty());
    }

    // Job 33: driver and mechanic sign (defects corrected); both JPEGs are on the report, listed on
    // the signatures screen, in the PDF; a deleted signature is gone from the report
    @Test
    public void driverAndMechanicSignaturesGoIntoThePdf() throws Exception {
        DashboardDVIRActivity dashboard = dashboard();
        ActivityController<InspectionActivity> controller = startInspection(dashboard, R.id.rb_dvir_eu);
        InspectionActivity inspection = controller.get();
        toRemarks(inspection);
        inspection.findViewById(R.id.ll_condition_defects_corrected).performClick();

        SignaturesActivity signatures = sign(controller, "Bob Wrench");
        File driver = new File(Utils.getAlbumStorageDirHOS(), "SIGN_101.jpg");
        // The mechanic's file is named after the typed name, space included; the driver's after
        // the driver id.
        File mechanic = new File(Utils.getAlbumStorageDirHOS(), "SIGN_Bob Wrench.jpg");
        // The signatures are read from the inspection's static report.
        assertEquals(driver, InspectionActivity.report.getDriverSignature());
        assertEquals(mechanic, InspectionActivity.report.getMechanicSignature());
        assertEquals("Bob Wrench", InspectionActivity.report.getMechanicName());
        assertTrue(driver.length() > 0 && mechanic.length() > 0);
        android.widget.GridView shown = signatures.findViewById(R.id.gridview);
        // The grid lists both signatures.
        assertEquals(2, shown.getAdapter().getCount());
        // Glide decodes each signature off the main thread, then shows it in its cell
        waitFor(() -> shown.getChildCount() == 2
                && ((ImageView) shown.getChildAt(0).findViewById(R.id.image_thumbnail)).getDrawable() != null
                && ((ImageView) shown.getChildAt(1).findViewById(R.id.image_thumbnail)).getDrawable() != null);

        saveReport(inspection);
        String text = pdfText(new File(Utils.getAlbumStorageDirHOS(), onlyReport().getFileName()));
        assertTrue(text, text.contains("Bob Wrench"));
        assertEquals(VehicleCondition.getValue(VehicleCondition.DEFECTS_CORRECTED), onlyReport().getCondition());

        // a second inspection: the mechanic's signature deleted on the signatures screen
        controller = startInspection(dashboard, R.id.rb_dvir_eu);
        toRemarks(controller.get());
        controller.get().findViewById(R.id.ll_condition_defects_corrected).performClick();
        signatures = sign(controller, "Bob Wrench");
        android.widget.GridView grid = signatures.findViewById(R.id.gridview);
        // Builds cell 1, the mechanic's, straight from the adapter; its remove button deletes the
        // file and clears the report's mechanic signature, while the driver's stays.
        View item = grid.getAdapter().getView(1, null, grid);
        item.findViewById(R.id.ivRemove).performClick();
        assertNull(InspectionActivity.report.getMechanicSignature());
        assertFalse(mechanic.exists());
        assertEquals(driver, InspectionActivity.report.getDriverSignature());
    }

    // Job 34: a picture taken from the remarks page goes into a second, large PDF named on the report
    @Test
    public void pictureMakesLargePdf() throws Exception {
        ActivityController<InspectionActivity> controller = startInspection(dashboard(), R.id.rb_dvir_eu);
        InspectionActivity inspection = controller.get();
        toRemarks(inspection);
        PicturesActivity pictures = openPictures(inspection);
        shoot(pictures);
        // Two shots; the first is deleted through its cell and the positive button of the
        // confirmation dialog.
        shoot(pictures);
        File deleted = InspectionActivity.report.getPictures().get(0).getFile();
        android.widget.GridView grid = pictures.findViewById(R.id.gvPictures);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One picture remains, and the deleted one's file is gone.
        assertEquals(1, InspectionActivity.report.getPictures().size());
        assertFalse(deleted.exists());
        leave(pictures, controller);
        sign(controller);

        saveReport(inspection);

        ReportService report = onlyReport();
        // The large PDF's name starts with report_big_.
        assertTrue(report.getFileNameFull().startsWith("report_big_"));
        File large = new File(Utils.getAlbumStorageDirHOS(), report.getFileNameFull());
        File normal = new File(Utils.getAlbumStorageDirHOS(), report.getFileName());
        assertTrue(large.length() > 0 && normal.length() > 0);
        // Only the large PDF has the pictures heading, in upper case.
        assertTrue(pdfText(large).contains(inspection.getString(R.string.text_pictures).toUpperCase()));
        assertFalse(pdfText(normal).contains(inspection.getString(R.string.text_pictures).toUpperCase()));
        Intent view = nextActivity();
        // The viewer opens the large PDF.
        assertTrue(view.getData().toString().endsWith(report.getFileNameFull()));
    }

    // Job 35: the report service sends the report with its PDF (UploadDVIRReportWithDefects2), then
    // on its next pass the large PDF (UploadFullDVIRReport); the report ends in status 2
    @Test
    public void reportServiceUploadsReportThenLargePdf() throws Exception {
        ActivityController<InspectionActivity> controller = startInspection(dashboard(), R.id.rb_dvir_eu);
        toRemarks(controller.get());
        takePicture(controller);
        sign(controller);
        saveReport(controller.get());
        ReportService saved = onlyReport();

        startReportService();
        // Status 1 follows the first pass, which sent the report and its normal PDF.
        waitFor(() -> onlyReport().getStatus() == 1 && !ReportTransferService.isIsSendingData());
        List<UploadDVIRReportRequest> received = server.getDvirReports(101);
        assertEquals(1, received.size());
        assertEquals(saved.getFileName(), received.get(0).getFileName());
        assertEquals(saved.getFileNameFull(), received.get(0).getFileNameFull());
        // Client 1 and the asset ids 1 and 3 are those stored for T100 and TR200.
        assertEquals(1, received.get(0).getHosClientId());
        assertEquals("John", received.get(0).getDriverName());
        assertEquals(2, received.get(0).getAssetList().size());
        assertEquals("T100", received.get(0).getAssetList().get(0).getAssetNumber());
        assertEquals(1, received.get(0).getAssetList().get(0).getHosAssetId());
        assertEquals("TR200", received.get(0).getAssetList().get(1).getAssetNumber());
        assertEquals(3, received.get(0).getAssetList().get(1).getHosAssetId());
        assertArrayEquals(Files.readAllBytes(new File(Utils.getAlbumStorageDirHOS(), saved.getFileName()).toPath()),
                server.getDvirFile(saved.getFileName()));
        // The large PDF has not been sent yet.
        assertNull(server.getDvirFile(saved.getFileNameFull()));

        // One minute of looper time lets the service's next pass run, which sends the large PDF
        // and sets status 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> onlyReport().getStatus() == 2);
        assertArrayEquals(Files.readAllBytes(new File(Utils.getAlbumStorageDirHOS(), saved.getFileNameFull()).toPath()),
                server.getDvirFile(saved.getFileNameFull()));
    }

    // Job 35: a report the server cannot take stays pending; one whose PDF is gone is dropped
    @Test
    public void reportServiceKeepsUnsentReportsAndDropsThoseWithoutFile() throws Exception {
        dashboard();
        pendingReport("report_normal_kept_101.pdf");
        ReportService lost = pendingReport("report_normal_lost_101.pdf");
        // Deleting this report's file leaves it with nothing to send.
        assertTrue(new File(Utils.getAlbumStorageDirHOS(), lost.getFileName()).delete());
        // Nulled so tearDown skips stopping it again; sends now fail.
        server.stop();
        server = null;

        startReportService();
        // Waits until only one report remains, the one whose file still exists, kept with status
        // 0.
        waitFor(() -> ReportBL.getItems(101).size() == 1 && !ReportTransferService.isIsSendingData());
        assertEquals("report_normal_kept_101.pdf", onlyReport().getFileName());
        assertEquals(0, onlyReport().getStatus());
    }

    // Job 36: the reports known to the server are listed after login (GetDVIRReportsForDriver); a
    // row's button downloads the PDF (DownloadDVIRReportFile), with or without pictures as chosen,
    // and shows it; a file the server lacks shows nothing
    @Test
    public void reportsListedAtLoginAreDownloadedAndShown() throws Exception {
        byte[] content = "%PDF-1.4 from the server".getBytes();
        byte[] contentFull = "%PDF-1.4 from the server, with pictures".getBytes();
        ReportService earlier = new ReportService();
        earlier.setHosDriverId(101);
        earlier.setTimestamp(System.currentTimeMillis() / 1000 - 7200);
        earlier.setFileName("report_normal_earlier_101.pdf");
        earlier.setFileNameFull("report_big_earlier_101.pdf");
        // Puts two reports on the server before login; the second has no bytes, so download finds
        // nothing to show.
        assertTrue(WebServiceControl.UploadDVIRReportWithDefectsSoup(content, earlier) > 0);
        assertTrue(WebServiceControl.UploadFullFile(contentFull, earlier));
        ReportService missing = new ReportService();
        missing.setHosDriverId(101);
        missing.setTimestamp(System.currentTimeMillis() / 1000 - 3600);
        missing.setFileName("report_normal_missing_101.pdf");
        missing.setFileNameFull("");
        assertTrue(WebServiceControl.UploadDVIRReportWithDefectsSoup(new byte[0], missing) > 0);

        DashboardDVIRActivity dashboard = dashboard();
        // Login stores both reports listed by the server.
        assertEquals(2, ReportBL.getItems(101).size());
        dashboard.findViewById(R.id.cv_info).findViewById(R.id.button).performClick();
        // visible() lays out the RecyclerView so that its rows exist as children.
        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class, nextActivity()).setup().visible().get();
        idle();
        RecyclerView list = reports.findViewById(R.id.rvReports);
        assertEquals(2, list.getAdapter().getItemCount());

        // the newest first: its file is not on the server
        View download = list.getChildAt(0).findViewById(R.id.iv_download_report);
        download.performClick();
        // The icon shows again when the download ends; no viewer opens and no file is written.
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertNull(nextActivity());
        assertFalse(new File(Utils.getAlbumStorageDirHOS(), "report_normal_missing_101.pdf").exists());

        // the report with pictures: the driver chooses the PDF with them
        list.getChildAt(1).findViewById(R.id.iv_download_report).performClick();
        idle();
        // The negative button picks the PDF with pictures, and only that file is downloaded and
        // shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = nextActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertTrue(view[0].getData().toString().endsWith("report_big_earlier_101.pdf"));
        assertArrayEquals(contentFull, Files.readAllBytes(new File(Utils.getAlbumStorageDirHOS(), "report_big_earlier_101.pdf").toPath()));
        assertFalse(new File(Utils.getAlbumStorageDirHOS(), "report_normal_earlier_101.pdf").exists());
    }

    // Job 32, Canada DVIR: the report language is asked before the PDF is made; the PDF has the
    // Canadian layout (licence plate) and declaration
    @Test
    public void canadaInspectionAsksLanguageAndMakesCanadianPdf() throws Exception {
        ActivityController<InspectionActivity> controller = startInspection(dashboard(), R.id.rb_dvir_canada1);
        InspectionActivity inspection = controller.get();
        toRemarks(inspection);
        // The location used for this report is Winnipeg, MB.
        sign(controller);
        ((EditText) inspection.findViewById(R.id.edit_location)).setText("Winnipeg, MB");
        inspection.findViewById(R.id.button_upload).performClick();
        idle();
        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        // The language dialog comes before any report is stored.
        assertEquals(inspection.getString(R.string.list_dvir_language_title), title(language));
        assertTrue(ReportBL.getItems(101).isEmpty());
        String saved = inspection.getString(R.string.upload_file_title); // the app's language, not the report's
        // French is chosen for the report, then confirmed.
        language.findViewById(R.id.rb_french).performClick();
        language.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> saved.equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        String text = pdfText(new File(Utils.getAlbumStorageDirHOS(), onlyReport().getFileName()));
        // The Canadian layout shows the licence plate P100, and the declaration in French.
        assertTrue(text, text.contains("P100"));
        assertTrue(text, text.contains("Je soussigné(e), John Smith, déclare"));
    }
}
