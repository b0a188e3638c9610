/*
 * Exercises the HOS dashboard, PrincipalActivity, under Robolectric against a BackendServer that
 * setUp starts fresh for each test. A test first shapes the server's data, with restartServer for
 * seed changes and serverHistory for duty-status history. Only then does it log in, because the
 * login downloads that data. It then opens the dashboard and answers its dialogs through
 * changeStatus, positive and location. It checks the local stores, the queued transfers and, after
 * TransferService.sendData, what the server holds. The static helpers share Robolectric's main
 * looper, so each helper idles it after a click so that posted dialogs and screens exist before
 * the next step.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.ViolationBL;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.requests.CheckAppVersionRequest;
import server.BackendServer;
import services.TransferService;
import testsupport.AppTestSupport;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

/** Jobs 13-21: the main HOS dashboard (PrincipalActivity). */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    /**
     * Robolectric system property. setUp sets it and tearDown clears it, so the setting does not
     * carry over into other test classes run in the same JVM.
     */
    private static final String EXPORT_FLAGS = "robolectric.validateReceiverExportFlags";

    /**
     * Replaced by restartServer during a test, so tearDown stops whichever server is current at
     * the end.
     */
    protected BackendServer server;
    protected Application app;
    /**
     * The JVM-wide default zone as it was before the test, kept because middayTimeZone replaces
     * it.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        // Resets the app before a server is started, so each test begins from AppTestSupport's
        // reset state and not from the previous test's logins and stored data.
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Captured before any test can call middayTimeZone, so tearDown restores the zone that was
        // in force before the test.
        timeZone = TimeZone.getDefault();
        // Grants the location and Bluetooth permissions to the application up front, so the
        // permission checks pass for the screens under test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Makes Robolectric report that the app may draw overlays.
        ShadowSettings.setCanDrawOverlays(true);
        // As on a device with targetSdk 34: runtime receivers must say whether they are exported.
        System.setProperty(EXPORT_FLAGS, "true");
    }

    @After
    public void tearDown() {
        // Undoes setUp's property so the next test class starts without it.
        System.clearProperty(EXPORT_FLAGS);
        // TimeZone.setDefault changes the whole JVM, so without this a test that called
        // middayTimeZone would shift the day boundaries of every later test.
        TimeZone.setDefault(timeZone);
        // Stops the current server, which may be a replacement that restartServer started.
        server.stop();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void job13_clocksShowTheTimeLeftFromTheDriversHistory() throws Exception {
        // OFF 30 h ago, then driving since 10.7 h ago under rule set 1. Against the 11 hour limit
        // that leaves 0.3 h, which is 18 minutes. The history must be on the server before login
        // downloads it.
        serverHistory(101, 1, 1, "OFF", 30, "D", 10.7);
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();
        // The counter is empty until the background computation has drawn it, so the checks below
        // wait for that.
        waitUntil(() -> text(activity, R.id.tvStatusCounter).length() > 0); // worked out on a background thread

        WidgetStatus clocks = MySingleton.getInstance().getWidgetStatus();
        assertTrue(clocks.isD());
        // Under the history's rule set the limits are 11 h driving, 14 h on duty and a 70 h cycle.
        assertEquals(11, clocks.getDrivingShiftHoursAmount());
        assertEquals(14, clocks.getOnDutyShiftHoursAmount());
        assertEquals(70, clocks.getCycleHoursAmount());
        assertEquals(10.7, clocks.getCurrentAmountDriving(), 0.05);
        assertEquals(10.7, clocks.getCurrentAmountCycle(), 0.05);
        String next = text(activity, R.id.tvUntilHOSViolation); // 18 minutes left, less the time the test takes
        // The two parts of the notice are separated by whitespace. Minutes from 15 to 18 leave up
        // to three minutes for the test to run.
        assertTrue(next, next.matches("(?s)Possible violation in 0h 1[5-8]m\\s+11 hours driving limit"));
        // 10.7 h is 10 h 42 min, since 0.7 × 60 = 42. The range 42 to 45 allows for the minutes
        // that pass while the test runs.
        assertTrue(text(activity, R.id.tvStatusCounter).matches("10:4[2-5]"));
        PieChart driving = activity.findViewById(R.id.chartDriving); // the donut, in the shipped typefaces
        // The value of the first entry of the driving chart's data set, which the test expects to
        // be the hours driven.
        assertEquals(10.7, driving.getData().getDataSet().getYVals().get(0).getVal(), 0.05);
        assertEquals(View.GONE, activity.findViewById(R.id.llBlueStartDials).getVisibility()); // Blue START build only
    }

    @Test
    public void job13_refreshBroadcastRedrawsTheScreen() throws Exception {
        // No history is seeded, so the dashboard opens in OFF, as the next assertion checks.
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();
        assertTrue(activity.findViewById(R.id.btnOff).isSelected());

        // the movement detection records driving and broadcasts refreshPrincipalView
        EventBL.buildToDrivingAutomatic(MySingleton.getInstance().getActiveDriver(), null,
                EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true),
                Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
        // Gives the broadcast and the redraw it triggers time to reach the activity before the
        // buttons are checked.
        settle();

        assertTrue(activity.findViewById(R.id.btnD).isSelected());
        assertTrue(MySingleton.getInstance().getWidgetStatus().isD());
        waitUntil(() -> text(activity, R.id.tvUntilHOSViolation).contains("30 minute break required")); // after 8 h of driving
    }

    @Test
    public void job14_dutyStatusChangeIsStoredQueuedAndSent() throws Exception {
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();

        // Answers the confirmation, the remark and the location dialogs, entering the location
        // "Springfield, IL" that is checked below.
        changeStatus(activity, R.id.btnOn);

        Event on = EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
        assertEquals("ON", on.getNewDriverStatus());
        assertEquals("Springfield, IL", on.getDriverLocationDesc());
        assertTrue(activity.findViewById(R.id.btnOn).isSelected());
        // After the change to ON, the last alert the test expects is the DVIR reminder.
        assertEquals(getString(R.string.require_dvir), shadowOf(latestAlert()).getMessage().toString());
        // Checks that the transfer was queued before sending. serverHas then requires the exact
        // local timestamp, so the server must hold this same event and not another ON.
        assertTrue(queued(101, Core.TransferMotive.ADD_EVENT, "ON"));
        TransferService.sendData();
        assertTrue(serverHas(101, "ON", on.getTimestamp()));
    }

    @Test
    public void job15_crossingTheBorderChangesTheRuleSet() throws Exception {
        // driver3's account has hosDriverId 201, as the assertions below use.
        login("driver3", "Pass201");
        PrincipalActivity activity = openDashboard();

        // Drives the dialogs by hand, because changeStatus cannot tick the crossing-border box
        // inside the remark dialog.
        activity.findViewById(R.id.btnOn).performClick();
        positive(latestAlert());
        AlertDialog remark = latestAlert();
        ((CheckBox) remark.findViewById(R.id.cbCrossingBorder)).performClick();
        Spinner ruleSets = remark.findViewById(R.id.spCrossingBorderSpinner);
        // Spinner positions start at 0.
        ruleSets.setSelection(2); // 70 Hours/8 Days
        // Lets the spinner's selection handling run and show the rule-set confirmation that is
        // accepted next.
        settle();
        positive(latestAlert()); // confirm the rule-set change
        // The remark dialog is accepted only after the rule-set confirmation, and that opens the
        // location dialog.
        positive(remark);
        location(latestAlert(), "Windsor, ON");
        // Waits, up to waitUntil's limit, for the ON status to be stored before reading the
        // driver.
        waitUntil(() -> "ON".equals(lastStatus()));

        // The stored rule-set id the test expects for spinner position 2 is 1.
        assertEquals(1, DriverBL.GetDriver(201).getRuleSet());
        assertEquals(Core.JurisdictionCode.USA.getCode(), DriverBL.GetDriver(201).getJurisdictionCode());
        // With a null status, queued matches any UPDATE_DRIVER_NEW transfer without parsing its
        // data as an event.
        assertTrue(queued(201, Core.TransferMotive.UPDATE_DRIVER_NEW, null));
        TransferService.sendData();
        // Scans all of the driver's events on the server, because the position of the jurisdiction
        // event among them is not fixed.
        boolean jurisdiction = false;
        for (Event event : server.getEvents(201)) {
            jurisdiction |= event.getEventType() == Core.EventType.JURISDICTION.getCode();
        }
        assertTrue(jurisdiction);
    }

    @Test
    public void job16_adverseConditionsToggleExtendsTheDrivingLimit() throws Exception {
        // 10.75 h of driving is 15 minutes short of the 11 hour limit, so the adverse-conditions
        // toggle should become enabled.
        serverHistory(101, 1, 1, "OFF", 30, "D", 10.75);
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();
        View toggle = activity.findViewById(R.id.bt_adverse_conditions);
        // The toggle's isEnabled serves as the wait condition. The refresh that enables it runs
        // after the dashboard opens.
        waitUntil(toggle::isEnabled); // within half an hour of the 11 hour limit

        toggle.performClick();
        settle();

        assertEquals(1, DriverBL.GetDriver(101).getAdverseConditions());
        assertEquals(13, MySingleton.getInstance().getWidgetStatus().getDrivingShiftHoursAmount());
        assertTrue(text(activity, R.id.tvUntilHOSViolation).contains("13 hours driving limit"));
        List<String> violationNotices = new ArrayList<>();
        // Gathers the bodies of the scheduled violation notices. The extended limit must have
        // replaced the 11 hour notice, not been added beside it.
        for (Schedule schedule : ScheduleBL.GetSchedulesByType(Core.ScheduleType.VIOLATION.ordinal())) {
            violationNotices.add(schedule.getBody());
        }
        assertTrue(violationNotices.toString(), violationNotices.contains("13 hours driving limit has been exceeded."));
        assertFalse(violationNotices.toString(), violationNotices.contains("11 hours driving limit has been exceeded."));
    }

    @Test
    public void job17_canadaOffDutyDeferralIsRecorded() throws Exception {
        // The seed must change before login, because the login reads driver3's account from the
        // server.
        restartServer(seed -> seedDriver(seed, "driver3").addProperty("starting24hTime", 1)); // the day starts at the login
        login("driver3", "Pass201");
        PrincipalActivity activity = openDashboard();
        changeStatus(activity, R.id.btnOn);

        deferTwoHours(activity);

        DriverAcum acum = DriverAcumBL.GetDriverAcum(201);
        assertEquals(1, acum.getDeferralDay());
        // 2 hours deferred, stored as 120 minutes.
        assertEquals(120, acum.getOffDutyTimeDeferred());
        assertEquals(getString(R.string.deferral_day_1), ((CheckBox) activity.findViewById(R.id.cbDeferral)).getText().toString());
        TransferService.sendData();
        // serverEvent returns the first DEFERRAL event on the server, so this checks the first one
        // sent.
        assertEquals(Core.EventCodeDeferral.DAY_1.getCode(), serverEvent(201, Core.EventType.DEFERRAL).getEventCode());
    }

    @Test
    public void job18_automaticLocationToggleIsSaved() throws Exception {
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();

        activity.findViewById(R.id.bt_automatic_location).performClick();

        // The tap alone, with no dialog and no settle, is enough for the ELD record to hold the
        // setting.
        assertEquals(1, EldBL.GetELD().getAutomaticLocation());
    }

    @Test
    public void job19_loginOffersToCertifyTheDayBeforeTheCurrentStatus() throws Exception {
        // Sets a zone in which it is about midday before the server and the login compute day
        // starts, so no day boundary falls during the test.
        middayTimeZone();
        restartServer(seed -> seedDriver(seed, "driver1").addProperty("starting24hTime", 1)); // days start with the shift
        // the day starting with the shift 38 h ago ends 14 h ago, inside the current OFF status
        serverHistory(101, 1, 1, "OFF", 60, "ON", 38, "OFF", 35);
        // Taken before login so the windows below share roughly the same now as the history. Any
        // drift is covered by the tolerance below.
        long now = System.currentTimeMillis() / 1000;
        login("driver1", "Pass101");
        startDashboard();

        // Keeps the last showing dialog that has a btAction3 view, the certification prompt.
        Dialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btAction3) != null) {
                prompt = dialog;
            }
        }
        assertNotNull("no certification prompt", prompt);
        prompt.findViewById(R.id.btAction3).performClick();

        // From 39 h ago to 14 h ago covers the whole day that started 38 h ago. No events left to
        // certify there means the prompt certified that day.
        assertTrue(EventBL.GetEventsForCertifiying(101, now - 39 * 3600, now - 14 * 3600).isEmpty());
        TransferService.sendData();
        Event certification = serverEvent(101, Core.EventType.CERTIFICATION);
        assertEquals(1, certification.getEventCode());
        // The verified time should be the day's start, 38 × 3600 = 136800 s before now, within 120
        // s.
        assertEquals(now - 38 * 3600, certification.getVerifiedTime(), 120);
    }

    @Test
    public void job20_serverUpdateNoticeIsShown() throws Exception {
        login("driver1", "Pass101");
        openDashboard();
        // The restart comes after the dashboard opens, so the login saw no update. The notice
        // below comes only from the queued check.
        restartServer(seed -> seed.getAsJsonObject("appVersion").addProperty("latest", 213));

        // the daily UPDATE_APP_VERSION schedule of AlarmService queues this request
        CheckAppVersionRequest request = new CheckAppVersionRequest();
        request.setHosClientId(1);
        request.setHosDriverId(101);
        Transfer transfer = new Transfer();
        transfer.setData(new Gson().toJson(request));
        transfer.setHosDriverId(101);
        // Queued as a DOWNLOAD task with the CHECK_UPDATE_APP motive, which downloadData then
        // processes.
        transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
        transfer.setMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
        TransferBL.AddTransferToTransfer(transfer);
        TransferService.downloadData();
        // Lets the downloaded result reach the dashboard and show its alert.
        settle();

        AlertDialog notice = latestAlert();
        assertTrue(notice.isShowing());
        assertEquals("Version 213 of the app is available.", shadowOf(notice).getMessage().toString());
        // The stored update data is emptied once the notice has been shown.
        assertEquals("", Utils.GetValue("UpdateAppData")); // shown once
    }

    @Test
    public void job21_drawerActionBarAndButtonsOpenTheirScreens() throws Exception {
        login("driver1", "Pass101");
        Event edit = new Event(); // a carrier's edit waiting on the server, for the inbox
        edit.setEventType(Core.EventTypeAction.ADD_DUTY_STATUS.toValue());
        edit.setEventCode(4);
        edit.setNewDriverStatus("ON");
        edit.setTimestamp(System.currentTimeMillis() / 1000 - 3600);
        edit.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
        edit.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
        edit.setHosDriverId(101);
        edit.setMobileId("CARRIER");
        edit.setDriverLocationDesc("Springfield, IL");
        // The event goes to the server wrapped as a JSON object under the key "te1", as a transfer
        // for driver 101.
        server.addServerTransfer(101, Core.TransferType.ADD_HOS_EVENT.getCode(), "{\"te1\":" + new Gson().toJson(edit) + "}");
        // Sends pending data and then downloads, so the carrier edit is stored locally before the
        // dashboard opens and the inbox has it.
        TransferService.sendData();
        TransferService.downloadData();
        PrincipalActivity activity = openDashboard();
        activity.findViewById(R.id.ivInbox).performClick();
        // nextScreen consumes the started intent, so each later check sees only the screen its own
        // click opened.
        assertEquals(CarrierEditListActivity.class.getName(), nextScreen());
        NavigationView drawerMenu = activity.findViewById(R.id.nav_view);
        // Pairs of a drawer menu id and the activity it should start.
        Object[][] items = {
                {R.id.LogbookMenu, LogbookTabActivity.class}, {R.id.ViolationMenu, ViolationListActivity.class},
                {R.id.CertifyLogMenu, CertifyRecordListActivity.class}, {R.id.CarrierEditsMenu, CarrierEditListActivity.class},
                {R.id.ShipmensMenu, ShipmentListActivity.class}, {R.id.InspectionDVIR, ReportsActivity.class},
                {R.id.AnnotationsMenu, AnnotationListActivity.class}, {R.id.NotificationsMenu, NotificationListActivity.class},
                {R.id.DTCCodeMenu, DTCCodesActivity.class}, {R.id.FirmwareUpgradeMenu, FirmwareUpgradeActivity.class},
                {R.id.DriverProfileMenu, DriverProfileActivity.class}, {R.id.coDriverLoginMenu, CoDriverActivity.class},
                {R.id.CertificationMenu, CertificationActivity.class}, {R.id.AboutEld, AboutEldActivity.class},
                {R.id.helpAndSupport, HelpAndSupportActivity.class}, {R.id.DevicesMenu, DeviceListActivity.class},
                {R.id.DiagnosticMenu, DiagnosticDashboardActivity.class}, {R.id.VehicleProfileMenu, VehicleProfileActivity.class}};
        for (Object[] item : items) {
            // performIdentifierAction returns true only if the menu handled the id.
            assertTrue(drawerMenu.getMenu().performIdentifierAction((Integer) item[0], 0));
            // Consuming each intent in turn keeps one item's screen from being mistaken for the
            // next item's.
            assertEquals(((Class<?>) item[1]).getName(), nextScreen());
        }
        activity.findViewById(R.id.ibInspection).performClick();
        assertEquals(RoadInspectionActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.bt_dvir_inspection).performClick();
        assertEquals(ReportsActivity.class.getName(), nextScreen());
        // Calls the handler directly with a RoboMenuItem carrying the DashCam id, in place of
        // tapping the action bar.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.DashCam)); // action bar
        assertEquals(DashCamActivity.class.getName(), nextScreen());

        drawerMenu.getHeaderView(0).findViewById(R.id.switchScreenMode).performClick();
        // The drawer header switch stores its mode under the key ScreenConfig.
        assertEquals("OFF", Utils.GetValue("ScreenConfig"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void job14_changeIsRefusedUntilRemarkLocationAndOdometerAreValid() throws Exception {
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();
        activity.findViewById(R.id.btnOn).performClick();
        positive(latestAlert());

        AlertDialog remark = latestAlert();
        ((EditText) remark.findViewById(R.id.etOther)).setText("ab");
        positive(remark);
        assertTrue(remark.isShowing()); // a remark needs 4 to 60 characters
        assertEquals(View.VISIBLE, remark.findViewById(R.id.tvError).getVisibility());
        ((EditText) remark.findViewById(R.id.etOther)).setText("Waiting at the dock");
        positive(remark);

        AlertDialog location = latestAlert();
        // "Here" has 4 characters, one fewer than the 5 a location needs.
        location(location, "Here");
        assertTrue(location.isShowing()); // a location needs 5 to 60 characters
        ((EditText) location.findViewById(R.id.etOdometerConfirmation)).setText("1001");
        location(location, "Springfield, IL");
        assertTrue(location.isShowing()); // the odometer and its confirmation differ
        // None of the refused attempts may have stored a status.
        assertEquals("OFF", lastStatus());

        ((EditText) location.findViewById(R.id.etOdometerConfirmation)).setText(
                ((EditText) location.findViewById(R.id.etOdometer)).getText().toString());
        positive(location);
        settle();
        assertEquals("ON", lastStatus());
        assertEquals("Waiting at the dock", EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true).getRemark());
    }

    @Test
    public void job14_oilfieldSleeperPeriodsCountInTheShift() throws Exception {
        // 2 h on duty, 3 h sleeper, 2 h on duty, 3 h sleeper until now: neither sleeper period pairs with a rest
        // for a split, so both count in the 14-hour window, the first in the login's recomputation, the second here
        restartServer(seed -> seedDriver(seed, "driver1").addProperty("ruleSet", 3)); // Oilfield
        // The events run ON at 10 h ago, SB at 8 h, ON at 5 h and SB at 3 h, giving 2 h ON, 3 h
        // SB, 2 h ON and 3 h SB up to now.
        serverHistory(101, 1, 3, "OFF", 40, "ON", 10, "SB", 8, "ON", 5, "SB", 3);
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();

        changeStatus(activity, R.id.btnOn);

        // 2 + 3 + 2 + 3 = 10 h since the shift began, so both sleeper periods are counted in the
        // shift.
        assertEquals(10, DriverAcumBL.GetDriverAcum(101).getOnShiftAcum(), 0.05);
    }

    @Test
    public void job14_mexicoFourteenHoursDrivingIn24HoursIsOneViolation() throws Exception {
        // 14.5 h of driving, then two short driving periods: the login's recomputation ends two driving periods
        // past the limit and this change the third
        restartServer(seed -> seedDriver(seed, "driver1").addProperty("ruleSet", 8)); // Mexico
        // Driving from 17 h ago to 2.5 h ago is 14.5 h. The driving periods after it last 0.5 h,
        // from 2 h to 1.5 h ago, and 1 h, from 1 h ago to now.
        serverHistory(101, 1, 8, "OFF", 40, "D", 17, "ON", 2.5, "D", 2, "ON", 1.5, "D", 1);
        login("driver1", "Pass101");
        PrincipalActivity activity = openDashboard();

        changeStatus(activity, R.id.btnOn);

        List<Long> found = new ArrayList<>();
        for (Violation violation : ViolationBL.GetViolationsByTimestamp(101, 0)) {
            // Collects the timestamps of every code 23 violation stored, so that duplicates from
            // recomputing again would show in the count.
            if (violation.getViolationCode() == 23) { // more than 14 hours driving in 24 hours
                found.add(violation.getViolationTimestamp());
            }
        }
        // The expected count is 1, however many driving periods go past the limit. The list is
        // shown on failure.
        assertEquals(found.toString(), 1, found.size());
    }

    @Test
    public void job14_widgetButtonAsksForTheSameChange() throws Exception {
        login("driver1", "Pass101");
        // AppWidget starts the dashboard with the button's EventTypeWidget name as the action
        Intent widget = new Intent(app, PrincipalActivity.class).setAction(Core.EventTypeWidget.SB.name())
                .putExtra("Launcher_Widget", true);
        // setup takes the activity through create, start and resume, so the widget action is
        // handled before the dialog is read.
        Robolectric.buildActivity(PrincipalActivity.class, widget).setup();

        AlertDialog confirmation = latestAlert();
        // The confirmation is the change_status string formatted with "SB".
        assertEquals(app.getString(R.string.change_status, "SB"), shadowOf(confirmation).getMessage().toString());
        positive(confirmation);
        location(latestAlert(), "Springfield, IL");
        assertEquals("SB", lastStatus());
    }

    @Test
    public void job20_updateOfferedAtLoginIsShownOnTheDashboard() throws Exception {
        // The seed offers version 213 before login, so the offer arrives with the login and is
        // shown when the dashboard opens.
        restartServer(seed -> seed.getAsJsonObject("appVersion").addProperty("latest", 213));
        login("driver1", "Pass101");

        startDashboard();

        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog.isShowing() && dialog instanceof AlertDialog
                    && "Version 213 of the app is available.".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(shown);
        // The server message is emptied after it has been shown.
        assertEquals("", MySingleton.getInstance().getMessageFromServer()); // shown once
    }

    @Test
    public void job17_uncheckingADay1DeferralCancelsIt() throws Exception {
        restartServer(seed -> seedDriver(seed, "driver3").addProperty("starting24hTime", 1));
        login("driver3", "Pass201");
        PrincipalActivity activity = openDashboard();
        changeStatus(activity, R.id.btnOn);
        deferTwoHours(activity);

        // The second tap on the already checked box unchecks it.
        activity.findViewById(R.id.cbDeferral).performClick();
        settle();

        DriverAcum acum = DriverAcumBL.GetDriverAcum(201);
        assertEquals(0, acum.getDeferralDay());
        assertEquals(0L, acum.getDeferralTimestamp());
        TransferService.sendData();
        List<Integer> codes = new ArrayList<>();
        for (Event event : server.getEvents(201)) {
            if (event.getEventType() == Core.EventType.DEFERRAL.getCode()) {
                codes.add(event.getEventCode());
            }
        }
        // The server should receive exactly two deferral events, DAY_1 followed by NONE, in that
        // order.
        assertEquals(Arrays.asList(Core.EventCodeDeferral.DAY_1.getCode(), Core.EventCodeDeferral.NONE.getCode()), codes);
    }

    // ---------------------------------------------------------------- helpers

    /** Configures the ELD and logs in through the login screen, then saves the vehicle profile. */
    protected void login(String user, String password) throws Exception {
        // Started with a launcher intent, the way the home screen opens the app.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset in setUp the ELD may not be configured. Then login accepts the first
        // alert, waits for the configuration and its progress dialog to finish, and accepts the
        // alert that follows.
        if (!EldBL.isELDConfigured()) {
            positive(latestAlert());
            // Checks both conditions, so the second positive is not pressed on the progress
            // dialog.
            waitUntil(() -> EldBL.isELDConfigured() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            positive(latestAlert());
        }
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // getNextStartedActivity removes each intent it returns, so the loop drains earlier
        // intents until the vehicle profile screen's intent appears.
        waitUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && VehicleProfileActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Saves the profile directly instead of driving the vehicle profile screen. The assertion
        // stops the test if it was not stored.
        VehicleProfile profile = new VehicleProfile();
        profile.setTractorNumber("T100");
        profile.setTractorVin("1XTST0007PA000100");
        profile.setVisualVehicleMile(1000.0);
        profile.setHosClientId(1);
        profile.setHosAssetId(1);
        assertTrue(VehicleProfileBL.AddVehicleProfile(profile));
    }

    /** Restarts the backend stand-in with its seed data changed by change. */
    protected void restartServer(Consumer<JsonObject> change) throws Exception {
        // Stops the current server before starting another with the changed seed.
        server.stop();
        // The seed file is read from a path relative to the working directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        // The changed seed goes into a temporary file that is deleted when the JVM exits.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Set only while startServer runs and cleared in finally, even if the start throws, so
        // later starts do not see it.
        System.setProperty("hos.server.seed", file.getPath());
        try {
            server = AppTestSupport.startServer();
        } finally {
            System.clearProperty("hos.server.seed");
        }
    }

    /** The seed's account of the user. */
    protected static JsonObject seedDriver(JsonObject seed, String user) {
        // Matches on userName. An unknown user throws IllegalArgumentException carrying the name.
        for (JsonElement driver : seed.getAsJsonArray("drivers")) {
            if (user.equals(driver.getAsJsonObject().get("userName").getAsString())) {
                return driver.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(user);
    }

    /**
     * Gives the driver a duty-status history on the server, which the login downloads: pairs of a
     * status (OFF, SB, D, ON) and the hours ago it started, oldest first.
     */
    @SuppressWarnings("unchecked")
    protected void serverHistory(int hosDriverId, int hosClientId, int ruleSet, Object... statusAndHoursAgo) throws Exception {
        // Reaches the server's private data and its events list by reflection and appends to the
        // live list. It must follow any restartServer, because it edits the server held in the
        // field at that moment.
        Field dataField = BackendServer.class.getDeclaredField("data");
        dataField.setAccessible(true);
        Object data = dataField.get(server);
        Field eventsField = data.getClass().getDeclaredField("events");
        eventsField.setAccessible(true);
        List<Event> events = (List<Event>) eventsField.get(data);
        // Seconds, the unit of the event timestamps.
        long now = System.currentTimeMillis() / 1000;
        // The first event's old status is OFF, and each later event takes the previous status as
        // its old one.
        String previous = "OFF";
        for (int i = 0; i < statusAndHoursAgo.length; i += 2) {
            String status = (String) statusAndHoursAgo[i];
            Event event = new Event();
            event.setMobileId("OTHER-TABLET");
            event.setHosClientId(hosClientId);
            event.setHosDriverId(hosDriverId);
            // Hours ago become seconds before now, truncated: 10.7 h gives 38520 s.
            event.setTimestamp(now - (long) (((Number) statusAndHoursAgo[i + 1]).doubleValue() * 3600));
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
            // OFF maps to code 1, SB to 2, D to 3 and ON to 4. An unknown status gives 0.
            event.setEventCode(Arrays.asList("OFF", "SB", "D", "ON").indexOf(status) + 1);
            event.setOldDriverStatus(previous);
            event.setNewDriverStatus(status);
            event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            event.setHosRuleSetId(ruleSet);
            // i steps by 2, so the sequence ids are 1, 2, 3 and so on.
            event.setEventSequenceId(i / 2 + 1);
            event.setDriverLocationDesc("Springfield, IL");
            event.setTractorNumber("T100");
            event.setTractorVin("1XTST0007PA000100");
            events.add(event);
            previous = status;
        }
    }

    /** A fixed-offset default time zone in which it is now about midday, so no day starts during the test. */
    private static void middayTimeZone() {
        // The current UTC hour, from 0 to 23.
        long utcHour = System.currentTimeMillis() / 3600000L % 24;
        // An offset of 12 minus the UTC hour puts local time between 12:00 and 12:59. For example,
        // at 20 UTC the offset is −8 h. Offsets range from −11 h to +12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 - utcHour) * 3600000L), "Midday"));
    }

    /** Opens the dashboard as the vehicle profile screen does. */
    protected PrincipalActivity startDashboard() throws Exception {
        // The origin extra marks the dashboard as opened from the vehicle profile screen, as after
        // a login.
        Intent intent = new Intent(app, PrincipalActivity.class).putExtra("origin", "vehicle_profile");
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class, intent).setup().get();
        // Lets the work started when the dashboard opens run before the caller checks anything.
        settle();
        return activity;
    }

    /** Opens the dashboard and closes the notices shown at the first opening after the login. */
    protected PrincipalActivity openDashboard() throws Exception {
        PrincipalActivity activity = startDashboard();
        // Dismisses every dialog shown so far, not only the notices of this opening, then idles so
        // the dismissals are processed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a duty-status button and answers its dialogs: OK, an empty remark, then the location. */
    protected void changeStatus(PrincipalActivity activity, int buttonId) throws Exception {
        activity.findViewById(buttonId).performClick();
        // Idles so the confirmation posted by the click exists before it is accepted.
        shadowOf(Looper.getMainLooper()).idle();
        positive(latestAlert());
        AlertDialog dialog = latestAlert();
        // A dialog without a location field is the remark dialog, which is accepted empty.
        // Otherwise the remark step is skipped.
        if (dialog.findViewById(R.id.etLocation) == null) {
            positive(dialog);
            dialog = latestAlert();
        }
        location(dialog, "Springfield, IL");
        settle();
    }

    /** Checks the deferral box and defers the 2 hours the picker offers. */
    private void deferTwoHours(PrincipalActivity activity) throws Exception {
        // Ticking the box opens two alerts in turn, and both are accepted, the second one keeping
        // the picker's 2 hour default.
        activity.findViewById(R.id.cbDeferral).performClick();
        positive(latestAlert());
        positive(latestAlert());
        settle();
    }

    private static void location(AlertDialog dialog, String location) {
        ((EditText) dialog.findViewById(R.id.etLocation)).setText(location);
        // The text is set before the positive button is pressed, so the dialog validates this
        // location.
        positive(dialog);
    }

    private static String lastStatus() {
        // The duty status of the active driver's last active duty-status event.
        return EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true));
    }

    /** True when a transfer of the motive is queued, and for events, one with the new status. */
    private static boolean queued(int hosDriverId, Core.TransferMotive motive, String status) {
        // Only this driver's queued transfers are checked. When a status is given, the transfer's
        // data is parsed as an Event to compare statuses.
        for (Transfer transfer : TransferBL.GetTransfersFromTransfer(hosDriverId)) {
            if (transfer.getMotive() == motive.ordinal() && (status == null
                    || status.equals(new Gson().fromJson(transfer.getData(), Event.class).getNewDriverStatus()))) {
                return true;
            }
        }
        return false;
    }

    private boolean serverHas(int hosDriverId, String status, long timestamp) {
        for (Event event : server.getEvents(hosDriverId)) {
            // Requires exact timestamp equality, in seconds, with the server's copy.
            if (status.equals(event.getNewDriverStatus()) && event.getTimestamp() == timestamp) {
                return true;
            }
        }
        return false;
    }

    private Event serverEvent(int hosDriverId, Core.EventType type) {
        for (Event event : server.getEvents(hosDriverId)) {
            if (event.getEventType() == type.getCode()) {
                return event;
            }
        }
        // Throws AssertionError so a missing event shows up as a test failure and not as an error.
        throw new AssertionError("the server has no event of type " + type);
    }

    private String nextScreen() {
        // Idles first so any pending start of an activity has run. Returns null when no activity
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private String getString(int id) {
        return app.getString(id);
    }

    private static String text(PrincipalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog latestAlert() {
        // Idles so a dialog posted to the main looper is shown before it is read. The cast fails
        // if the latest dialog is not an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void positive(AlertDialog dialog) {
        // Fails with a NullPointerException if the dialog has no positive button. The idle
        // afterwards lets the click's follow-up dialogs appear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the screen's background refresh threads run. */
    protected static void settle() throws InterruptedException {
        // Ten rounds of idling with 20 ms sleeps, about 200 ms, give the background threads time
        // to post their results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 10 s deadline. The condition is tested before each wait, so one already true returns
        // at once, and a late one fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void job14_dutyStatusChangesWithoutAStoredAccumulator() throws Exception {
        login("driver1", "Pass101");
        // Removes the accumulator stored by the login before the dashboard opens, so the change
        // must work without one.
        DriverAcumBL.DeleteDriverAcum(101);
        PrincipalActivity activity = openDashboard();

        changeStatus(activity, R.id.btnOn);

        assertEquals("ON", lastStatus());
    }
}
