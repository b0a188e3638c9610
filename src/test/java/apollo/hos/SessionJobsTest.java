/*
 * Drives the app's session flows against a local BackendServer: launcher routing, ELD
 * configuration, driver, support and co-driver login, language choice, logout, a forced logout and
 * a partner app's HOS-link broadcasts. Helpers take the parts a real system would play.
 * nextActivity and startTransferService take the intents the app started from Robolectric's queues
 * and build those screens or the service. configureEld and runLogout answer dialogs, and waitFor
 * idles the main looper until a condition holds. The started-activity queue is shared and
 * nextActivity discards the intents it passes over, so a test cannot ask for an earlier screen
 * after a later one. loginToPrincipal chains the helpers from an empty database to the dashboard.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import dataAccess.MySQLClass;
import dataAccess.WebServiceControl;
import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.Transfer;
import modelClasses.requests.AppLoginRequest;
import server.BackendServer;
import services.AlarmService;
import services.TransferService;
import testsupport.AppTestSupport;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;

/** Jobs 1-9: start-up and routing, ELD configuration, driver, support and co-driver login, language, logout, forced logout, HOS link. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Package of the partner app: sendToHosLink names it in the packageName extra, and
     * partnerReply looks for broadcasts addressed to it.
     */
    private static final String PARTNER = "com.partner.edash";

    private BackendServer server;
    private Application app;
    /**
     * Set only by tests that start TransferService, and destroyed in tearDown when set.
     */
    private ServiceController<TransferService> transferService;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Robolectric reports permissions as denied until granted, so Bluetooth and location
        // permissions, and the overlay setting below, are granted before any screen checks them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (transferService != null) transferService.destroy();
        if (server != null) server.stop();
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls for up to ten seconds of wall time. Each round runs the main looper's due work,
        // then sleeps 20 ms so background threads can progress. After the deadline it idles once
        // more, checks again and fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** Waits for the app to start the given activity; earlier started activities are passed over. */
    private Intent nextActivity(Class<?> type) throws InterruptedException {
        // One-element array because the lambda can only capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains the queue: intents for other screens are removed and lost. The first match
            // ends the wait and leaves any later intents queued.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Starts the service the app asked for, as the system would. */
    private void startTransferService() {
        Intent i;
        Intent asked = null;
        // Drains every queued service start, keeps the last one for TransferService, then builds
        // the service from it with onCreate and one onStartCommand using start id 1.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (TransferService.class.getName().equals(i.getComponent().getClassName())) asked = i;
        }
        transferService = Robolectric.buildService(TransferService.class, asked).create().startCommand(0, 1);
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog has been shown, so callers can compare with
        // equals; a dialog without a message gives "null".
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private Intent partnerReply(String action) {
        Intent found = null;
        // Keeps the last matching broadcast, so the newest reply to the action wins; null if none
        // matched.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction()) && PARTNER.equals(i.getPackage())) found = i;
        }
        return found;
    }

    private void sendToHosLink(Intent intent) {
        // Addressed to the app's own package, with the partner named in packageName for the reply;
        // the idle runs the receiver.
        app.sendBroadcast(intent.setPackage(app.getPackageName()).putExtra("packageName", PARTNER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity launch() {
        // A launcher intent, like the one a tap on the home icon sends.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Answers the ELD configuration dialog that an empty database shows, and waits for its result. */
    private void configureEld() throws InterruptedException {
        AlertDialog configure = ShadowAlertDialog.getLatestAlertDialog();
        // On an empty database the launcher shows eld_not_configured. Confirming starts the
        // configuration, which ends in an eld_configured dialog that is then dismissed.
        assertEquals(app.getString(R.string.eld_not_configured), dialogMessage());
        configure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.eld_configured).equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the user and password into a login screen and presses its Login button. */
    private static void typeLogin(android.app.Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        // Works for LoginActivity, LoginSupportActivity and CoDriverActivity, which use the same
        // field and button ids.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Vehicle profile: tractor T100 as SelectTractorActivity answers it, odometer, Save; returns the screen the app opens next. */
    private VehicleProfileActivity saveVehicleProfile(Intent profileIntent, int hosClientId) throws InterruptedException {
        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, profileIntent).setup().get();
        Asset tractor = null;
        // Looks the tractor up among hosClientId's stored assets; the last one numbered T100 wins,
        // and none fails the test.
        for (Asset asset : AssetBL.GetAssets(hosClientId)) {
            if ("T100".equals(asset.getNumber())) tractor = asset;
        }
        assertNotNull(tractor);
        profile.findViewById(R.id.llSelectTractor).performClick();
        // The click starts SelectTractorActivity. Instead of running it, its result is delivered
        // to the profile with result code 300 and the chosen asset as tractor_selected.
        Intent select = nextActivity(SelectTractorActivity.class);
        shadowOf(profile).receiveResult(select, 300, new Intent("action_select_tractor").putExtra("tractor_selected", tractor));
        ((EditText) profile.findViewById(R.id.etVisualOdometer)).setText("1000");
        ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).setText("1000");
        // Save with matching odometer entries. The profile itself is returned; the screen the app
        // opens next stays on the started-activity queue for the caller.
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    /** From the device list the app opens after the vehicle profile, Continue; returns the next intent of the given screen. */
    private Intent continueFromDeviceList(Class<?> next) throws InterruptedException {
        // The device list is built from the intent the profile started. Continue leads to next,
        // whose intent is returned without building it.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, nextActivity(DeviceListActivity.class)).setup().get();
        list.findViewById(R.id.btnContinue).performClick();
        return nextActivity(next);
    }

    private PrincipalActivity openPrincipal(Intent intent) {
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Empty database, launcher, ELD configured, the driver logs in, vehicle profile, device list: the HOS dashboard. */
    private PrincipalActivity loginToPrincipal(String user, String password) throws InterruptedException {
        // The steps must run in this order, each waiting for the intent the step before it
        // started.
        LoginActivity login = launch();
        configureEld();
        typeLogin(login, user, password);
        saveVehicleProfile(nextActivity(VehicleProfileActivity.class), 1);
        return openPrincipal(continueFromDeviceList(PrincipalActivity.class));
    }

    private static void selectDrawerItem(PrincipalActivity principal, int id) {
        NavigationView nav = principal.findViewById(R.id.nav_view);
        // Calls the activity's listener directly with the drawer's menu item, as a tap on the item
        // would.
        principal.onNavigationItemSelected(nav.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the logout the dashboard started until the app opens the login screen (certifying nothing). */
    private Intent awaitLogoutToLogin() throws InterruptedException {
        final Intent[] login = new Intent[1];
        // Each round takes all started activities off the queue until one is LoginActivity; the
        // other intents are dropped.
        runLogout(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) login[0] = next;
            }
            return login[0] != null;
        });
        return login[0];
    }

    /** Runs the logout the dashboard started (its wait for pending data, certifying nothing) until done. */
    private void runLogout(BooleanSupplier done) throws InterruptedException {
        // Up to 40 rounds. Each round declines a showing certify-log dialog with the negative
        // button, checks done, then moves the main looper's clock 5 s ahead. That is about 200 s
        // of looper time before the AssertionError.
        for (int i = 0; i < 40; i++) {
            if (app.getString(R.string.certify_log_message).equals(dialogMessage()) && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(100);
        }
        throw new AssertionError("the logout did not end");
    }

    /**
     * README start path and job 3: on an empty database the launcher configures the ELD and driver1 logs in to the HOS
     * dashboard; the login stored the driver, his data and a LOG_IN event queued for the server.
     */
    @Test
    public void startPathLogsDriver1InToPrincipal() throws Exception {
        PrincipalActivity principal = loginToPrincipal("driver1", "Pass101");
        assertNotNull(principal.findViewById(R.id.btnOff));
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertTrue(server.isLoggedIn(101, MySingleton.getInstance().getMobileId()));

        Driver driver = DriverBL.GetActiveDriver();
        assertEquals(101, driver.getHosDriverId());
        assertEquals("Pass101", driver.getHosPassword());
        assertNotNull(DriverAcumBL.GetDriverAcum(101));
        assertEquals(3, AssetBL.GetAssets(1).size());
        // The LOG_IN event is the one LOG_IN_OUT event with code 1 in the range up to a minute
        // past now.
        List<Event> logIn = EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(101, 0, System.currentTimeMillis() / 1000 + 60);
        assertEquals(1, logIn.size());
        assertEquals(Core.EventType.LOG_IN_OUT.ordinal(), logIn.get(0).getEventType());
        assertEquals(1, logIn.get(0).getEventCode());
        boolean addEvent = false, deleteViolations = false;
        // Both an ADD_EVENT and a DELETE_VIOLATIONS transfer must be queued for driver 101.
        for (Transfer t : TransferBL.GetTransfersFromTransfer(101)) {
            addEvent |= t.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal();
            deleteViolations |= t.getMotive() == Core.TransferMotive.DELETE_VIOLATIONS.ordinal();
        }
        assertTrue(addEvent && deleteViolations);
        // Login set exactly one UPDATE_APP_VERSION schedule.
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal()).size());
    }

    /** Job 1: once a driver and a vehicle are stored, the launcher starts the alarm service and routes straight to the dashboard. */
    @Test
    public void launcherRoutesStoredDriverToPrincipal() throws Exception {
        loginToPrincipal("driver1", "Pass101");
        shadowOf(app).clearNextStartedActivities();
        // Empties both queues so only what the second launch starts is checked. The loop has no
        // body because each getNextStartedService call removes one intent.
        while (shadowOf(app).getNextStartedService() != null) { }
        AppTestSupport.resetApp();
        // A second launch after resetApp must route to PrincipalActivity and start AlarmService.
        launch();
        assertNotNull(nextActivity(PrincipalActivity.class));
        Intent service;
        boolean alarm = false;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            alarm |= AlarmService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(alarm);
    }

    /** Job 2: configuring the ELD fails without the server; on a fresh install it marks the ELD configured and restores the tablet's events. */
    @Test
    public void configureEldRestoresDeviceEvents() throws Exception {
        // With the server stopped, confirming the configuration fails and the eld_not_configured
        // dialog shows again.
        server.stop();
        LoginActivity login = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.eld_not_configured).equals(dialogMessage()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(EldBL.isELDConfigured());

        // the server comes back; the driver logs in and the LOG_IN event reaches the server
        server = AppTestSupport.startServer();
        configureEld();
        typeLogin(login, "driver1", "Pass101");
        nextActivity(VehicleProfileActivity.class);
        // The transfer service sends the queued LOG_IN event; the wait ends when the server holds
        // an event for driver 101.
        startTransferService();
        waitFor(() -> server.getEvents(101).size() > 0);

        // the app is installed again on the same tablet
        MySQLClass.getInstance(app).close();
        // Closing the database, resetting the app and deleting hosCompliance.db make the next
        // launch look like a fresh install on the same tablet.
        AppTestSupport.resetApp();
        app.deleteDatabase("hosCompliance.db");
        assertFalse(EldBL.isELDConfigured());
        launch();
        configureEld();
        assertTrue(EldBL.isELDConfigured());
        // Configuration restored the LOG_IN event from the server: one event, carrying the
        // server's timestamp.
        List<Event> restored = EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(101, 0, System.currentTimeMillis() / 1000 + 60);
        assertEquals(1, restored.size());
        assertEquals(server.getEvents(101).get(0).getTimestamp(), restored.get(0).getTimestamp());
    }

    /** Job 3 refusals: a wrong password shows the server's message and stores nothing; a too old app version asks for the update. */
    @Test
    public void loginRefusesWrongPasswordAndOldVersion() throws Exception {
        LoginActivity login = launch();
        configureEld();
        typeLogin(login, "driver1", "wrong");
        TextView error = login.findViewById(R.id.tvLoginError);
        // The error text comes from the server's answer, which arrives asynchronously.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Wrong user name or password.", error.getText().toString());
        assertEquals(0, DriverBL.GetDrivers().size());
        assertNull(MySingleton.getInstance().getActiveDriver());

        server.stop();
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // The seed is copied with minimum raised from 200 to 300. The server reads it through the
        // hos.server.seed property, which is cleared in finally so later servers use the default
        // seed.
        String json = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
        Files.write(seed.toPath(), json.replace("\"minimum\": 200", "\"minimum\": 300").getBytes(StandardCharsets.UTF_8));
        System.setProperty("hos.server.seed", seed.getPath());
        try {
            server = AppTestSupport.startServer();
        } finally {
            System.clearProperty("hos.server.seed");
        }
        typeLogin(login, "driver1", "Pass101");
        // The refused login shows the update dialog and stores no driver.
        waitFor(() -> dialogMessage().startsWith("Version 212 is no longer supported"));
        assertEquals(0, DriverBL.GetDrivers().size());
    }

    /** Job 4: a support technician logs in and sets the vehicle up without a driver, then the app returns to the login screen. */
    @Test
    public void supportLoginSetsUpVehicleWithoutDriver() throws Exception {
        LoginActivity login = launch();
        configureEld();
        login.findViewById(R.id.btnSupport).performClick();
        // The support button opens LoginSupportActivity, built here from the intent the app
        // started.
        LoginSupportActivity support = Robolectric.buildActivity(LoginSupportActivity.class, nextActivity(LoginSupportActivity.class)).setup().get();
        typeLogin(support, "support1", "Support1");
        Intent profile = nextActivity(VehicleProfileActivity.class);
        // The profile opens with origin support, and the session is flagged as a support login.
        assertEquals("support", profile.getStringExtra("origin"));
        assertTrue(MySingleton.getInstance().isLoginSupport());

        saveVehicleProfile(profile, 1);
        assertEquals("T100", MySingleton.getInstance().getVehicleProfile().getTractorNumber());
        // Saving stores tractor T100 with no active driver. The device list's Continue then leads
        // back to login and clears the support flag.
        assertNull(MySingleton.getInstance().getActiveDriver());
        continueFromDeviceList(LoginActivity.class);
        assertFalse(MySingleton.getInstance().isLoginSupport());
    }

    /** Job 5: the language chosen on the login screen is the app's: login, dashboard, drawer, logbook; English brings English back. */
    @Test
    public void languageSpinnerShowsTheAppInTheChosenLanguage() throws Exception {
        LoginActivity login = launch();
        configureEld();
        ((Spinner) login.findViewById(R.id.lenguages_spinner)).setSelection(LocaleManager.getLenOption().indexOf("es"));
        // The Spinner selection above picks Spanish by its position in LocaleManager's option
        // list. Idling applies it, and the login screen is then rebuilt from a new intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("es", LocaleManager.getLanguage());
        LoginActivity spanish = Robolectric.buildActivity(LoginActivity.class, nextActivity(LoginActivity.class)).setup().get();
        assertEquals("Iniciar sesión", ((Button) spanish.findViewById(R.id.btnLogin)).getText().toString());
        assertEquals("Nombre de usuario", ((EditText) spanish.findViewById(R.id.etUser)).getHint().toString());

        typeLogin(spanish, "driver1", "Pass101");
        saveVehicleProfile(nextActivity(VehicleProfileActivity.class), 1);
        PrincipalActivity principal = openPrincipal(continueFromDeviceList(PrincipalActivity.class));
        AlertDialog summary = null; // the login summary of driver1, whose exemption is 0
        // The login summary is told apart from other shown dialogs by its ivPuCheck view; the last
        // such dialog is kept.
        for (android.app.Dialog shown : ShadowAlertDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.ivPuCheck) != null) summary = (AlertDialog) shown;
        }
        assertEquals("Modo de exención, uso personal y movimiento en patio", String.valueOf(shadowOf(summary).getTitle()));
        assertEquals("Condiciones adversas", ((TextView) principal.findViewById(R.id.bt_adverse_conditions)).getText().toString());
        NavigationView drawer = principal.findViewById(R.id.nav_view);
        assertEquals("Bitácora", drawer.getMenu().findItem(R.id.LogbookMenu).getTitle().toString());
        selectDrawerItem(principal, R.id.LogbookMenu);
        LogbookTabActivity logbook = Robolectric.buildActivity(LogbookTabActivity.class, nextActivity(LogbookTabActivity.class)).setup().get();
        assertEquals("Registros", ((TabLayout) logbook.findViewById(R.id.tabs)).getTabAt(1).getText().toString());

        // A fresh launch lets English be chosen again, and the rebuilt login button reads Login.
        LoginActivity again = launch();
        ((Spinner) again.findViewById(R.id.lenguages_spinner)).setSelection(LocaleManager.getLenOption().indexOf("en"));
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity english = Robolectric.buildActivity(LoginActivity.class, nextActivity(LoginActivity.class)).setup().get();
        assertEquals("Login", ((Button) english.findViewById(R.id.btnLogin)).getText().toString());
    }

    /** Job 6: a co-driver logs in from the drawer next to the driver, and the driver button swaps them. */
    @Test
    public void coDriverLogsInAndDriverButtonSwaps() throws Exception {
        PrincipalActivity principal = loginToPrincipal("driver1", "Pass101");
        selectDrawerItem(principal, R.id.coDriverLoginMenu);
        CoDriverActivity coDriver = Robolectric.buildActivity(CoDriverActivity.class, nextActivity(CoDriverActivity.class)).setup().get();
        typeLogin(coDriver, "driver2", "Pass102");
        // The co-driver logs in through the drawer's CoDriverActivity, which leads to a new
        // PrincipalActivity.
        PrincipalActivity after = openPrincipal(nextActivity(PrincipalActivity.class));

        assertEquals(2, DriverBL.GetDrivers().size());
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(102, MySingleton.getInstance().getCoDriver().getHosDriverId());
        assertEquals(102, DriverBL.GetCoDriver().getHosDriverId());
        assertTrue(server.isLoggedIn(102, MySingleton.getInstance().getMobileId()));

        // btnDriver swaps the two: 102 becomes the active driver and 101 the co-driver, both in
        // the singleton and in the database.
        after.findViewById(R.id.btnDriver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(101, DriverBL.GetCoDriver().getHosDriverId());
    }

    /** Job 7: logout from the drawer sends the pending data, logs the driver out, opens the login screen and tells the server. */
    @Test
    public void logoutFromDrawerEndsSessionOnServer() throws Exception {
        PrincipalActivity principal = loginToPrincipal("driver1", "Pass101");
        String mobileId = MySingleton.getInstance().getMobileId();
        selectDrawerItem(principal, R.id.LogoutMenu);
        // The logout waits for pending data, so the transfer service the app asked for is started
        // here.
        startTransferService();
        awaitLogoutToLogin();

        // Logout leaves no active driver and no stored drivers.
        assertNull(MySingleton.getInstance().getActiveDriver());
        assertEquals(0, DriverBL.GetDrivers().size());
        // Moves the looper clock a minute ahead before waiting for the server to mark driver 101
        // logged out on this tablet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> !server.isLoggedIn(101, mobileId));
    }

    /** Job 8: when the server answers that the account is in use on another device, the driver is logged out and told so. */
    @Test
    public void serverForcedLogoutShowsAccountLocked() throws Exception {
        LoginActivity login = launch();
        configureEld();
        typeLogin(login, "driver1", "Pass101");
        nextActivity(VehicleProfileActivity.class);

        // A second login of driver1 from another mobile id, sent straight to the server, puts the
        // account in use elsewhere.
        AppLoginRequest other = new AppLoginRequest();
        other.setHOSUserName("driver1");
        other.setPassword("Pass101");
        other.setMobileId("OTHER-TABLET");
        other.setAppVersion(212);
        WebServiceControl.LogInCanada(other);

        // The transfer service's exchange with the server learns of it: the app opens login with
        // origin transfer and removes the stored drivers.
        transferService = Robolectric.buildService(TransferService.class).create().startCommand(0, 1);
        Intent locked = nextActivity(LoginActivity.class);
        assertEquals("transfer", locked.getStringExtra("origin"));
        assertEquals(0, DriverBL.GetDrivers().size());
        Robolectric.buildActivity(LoginActivity.class, locked).setup();
        // The login screen built from that intent shows driver_logged_different_device.
        waitFor(() -> app.getString(R.string.driver_logged_different_device).equals(dialogMessage()));
    }

    /** Job 9: a partner app logs a driver in on an unconfigured tablet and gets the answer by broadcast. */
    @Test
    public void hosLinkLoginConfiguresAndRepliesSuccess() throws Exception {
        // Sent to an unconfigured tablet. The app opens LoginActivity under the broadcast's
        // action, and building it logs driver1 in without typing.
        sendToHosLink(new Intent("ACTION_LOGIN_DRIVER").putExtra("user", "driver1").putExtra("password", "Pass101"));
        Intent open = nextActivity(LoginActivity.class);
        assertEquals("ACTION_LOGIN_DRIVER", open.getAction());
        Robolectric.buildActivity(LoginActivity.class, open).setup();
        nextActivity(VehicleProfileActivity.class);
        // The ELD was configured on the way, and the partner receives ACTION_ELD_RESPONSE with
        // code 1.
        assertTrue(EldBL.isELDConfigured());
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        Intent reply = partnerReply("ACTION_ELD_RESPONSE");
        assertEquals(1, reply.getIntExtra("code", 0));
    }

    /** Job 9: the partner app logs a co-driver in, asks which drivers are in the ELD, and logs the co-driver out. */
    @Test
    public void hosLinkLogsCoDriverInListsDriversAndLogsHimOut() throws Exception {
        loginToPrincipal("driver1", "Pass101");
        // The coDriver extra set to 1 routes the login to CoDriverActivity under
        // ACTION_LOGIN_CO_DRIVER.
        sendToHosLink(new Intent("ACTION_LOGIN_DRIVER").putExtra("user", "driver2").putExtra("password", "Pass102").putExtra("coDriver", 1));
        Intent open = nextActivity(CoDriverActivity.class);
        assertEquals("ACTION_LOGIN_CO_DRIVER", open.getAction());
        Robolectric.buildActivity(CoDriverActivity.class, open).setup();
        nextActivity(PrincipalActivity.class);
        assertEquals(1, partnerReply("ACTION_ELD_RESPONSE").getIntExtra("code", 0));

        sendToHosLink(new Intent("ACTION_DRIVERS_IN_ELD_REQUEST"));
        // The reply lists the drivers' user names in an ArrayList, compared through its toString
        // form.
        assertEquals("[driver1, driver2]", String.valueOf(partnerReply("ACTION_DRIVERS_IN_ELD_RESPONSE").getStringArrayListExtra("drivers")));

        sendToHosLink(new Intent("ACTION_LOGOUT_DRIVER").putExtra("user", "driver2"));
        // Logging driver2 out reopens PrincipalActivity with ACTION_LOGOUT_DRIVER.
        Intent logout = nextActivity(PrincipalActivity.class);
        assertEquals("ACTION_LOGOUT_DRIVER", logout.getAction());
        openPrincipal(logout);
        // runLogout runs the logout until the co-driver is gone, leaving driver1 active, one
        // stored driver and a code 1 reply.
        runLogout(() -> MySingleton.getInstance().getCoDriver() == null);
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(1, DriverBL.GetDrivers().size());
        assertEquals(1, partnerReply("ACTION_LOGOUT_DRIVER").getIntExtra("code", 0));
    }
}
