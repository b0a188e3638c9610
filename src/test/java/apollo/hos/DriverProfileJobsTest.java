/*
 * Exercises the driver profile screen under Robolectric against a backend server started for each
 * test, checking what a save writes to the local database, the in-memory active driver and the
 * transfer queue. Each test logs a driver in through the app, opens DriverProfileActivity from an
 * intent, changes spinners, boxes or fields, and then confirms the save dialog or checks why the
 * save is refused. The helpers share the main looper: each UI step is followed by idling it, so
 * posted listener work and dialogs have run before anything is read.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.TransferBL;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.Transfer;
import receivers.NotificationReceiver;
import server.BackendServer;
import testsupport.AppTestSupport;
import testsupport.VehicleSupport;
import utils.Core;
import utils.KeyValueSpinner;
import utils.MySingleton;

@RunWith(RobolectricTestRunner.class)
public class DriverProfileJobsTest {

    /**
     * Backend the app talks to during login and saves; one test also seeds duty statuses on it
     * before logging in.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset app, which the count assertions (one transfer, the first
        // jurisdiction event) depend on.
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next setUp can start its own server.
        server.stop();
    }

    private static void login(String user, String password) throws Exception {
        // A null result from loginThroughApp fails the test here, with "login failed", before any
        // screen is opened.
        assertNotNull("login failed", VehicleSupport.loginThroughApp(user, password));
    }

    private static DriverProfileActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards runs the
        // work the screen posted while starting, such as spinner callbacks.
        DriverProfileActivity profile = Robolectric.buildActivity(DriverProfileActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    /** The drawer's DriverProfileMenu starts the screen with a plain intent. */
    private static DriverProfileActivity openFromDrawer() {
        // The intent carries no extras, so the screen opens as it does from the drawer menu.
        return open(new Intent(RuntimeEnvironment.getApplication(), DriverProfileActivity.class));
    }

    private static String text(DriverProfileActivity profile, int id) {
        // Casts the view to TextView, so the id must name one.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Items are matched by their id through KeyValueSpinner, not by position: select(spinner, 5)
     * selects whatever position holds id 5. A negative index means no such id and fails with that
     * id in the message.
     */
    private static void select(Spinner spinner, int id) {
        int index = ((KeyValueSpinner) spinner.getAdapter()).getIndexById(id);
        assertTrue("no item " + id, index >= 0);
        spinner.setSelection(index);
        // Spinner selection callbacks are posted, so idling lets the screen react, for example by
        // showing the jurisdiction row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks save, then the save of the confirmation dialog (with a location when it asks one). */
    private static void saveAndConfirm(DriverProfileActivity profile) throws Exception {
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog appears only after the click has been processed, so it is read
        // after idling as the latest AlertDialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        EditText location = confirm.findViewById(R.id.etLocation);
        // The dialog's layout picks the branch: a visible search icon means the place is picked
        // from a list, a visible location field alone means free text, and with neither the save
        // is confirmed directly.
        if (confirm.findViewById(R.id.ivSearchLocation).getVisibility() == View.VISIBLE) {
            // a Canadian ruleset: the place is chosen from the shipped place names
            confirm.findViewById(R.id.ivSearchLocation).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            // The picker's views are found by class, not by id. Typing the name filters the list,
            // and the next assertion requires exactly one remaining place.
            find(picker.getWindow().getDecorView(), EditText.class).setText("Regina");
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView places = find(picker.getWindow().getDecorView(), RecyclerView.class);
            assertEquals(1, places.getAdapter().getItemCount());
            // Row 0 is the single match; clicking its container selects it, and the positive
            // button then writes it into etLocation.
            places.getChildAt(0).findViewById(R.id.item_container).performClick();
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The picked place is written as name, space, comma, space, province.
            assertEquals("Regina , SK", location.getText().toString());
        } else if (location.getVisibility() == View.VISIBLE) {
            location.setText("Springfield, IL");
        }
        confirm.findViewById(R.id.btnSave).performClick();
        // Polls until the screen finishes, which is how a completed save ends.
        assertTrue(VehicleSupport.waitFor(profile::isFinishing));
    }

    /**
     * Depth-first search that checks the root first, returns the first view of the type, and
     * returns null when no view matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Event> jurisdictionEvents(int hosDriverId) {
        List<Event> found = new ArrayList<>();
        // The upper bound is now plus 60 seconds, in epoch seconds, so events stamped during the
        // test fall inside the range; only JURISDICTION events are kept from what the query
        // returns.
        for (Event event : EventBL.GetEventsDeferralCycleJurisdictionByTimestamps(hosDriverId, 0, System.currentTimeMillis() / 1000 + 60)) {
            if (event.getEventType() == Core.EventType.JURISDICTION.getCode()) {
                found.add(event);
            }
        }
        return found;
    }

    // Job 37: the driver changes his ruleset to 60 h / 7 days and saves
    @Test
    public void rulesetChangeIsStoredAndSentToTheServer() throws Exception {
        login("driver1", "Pass101");
        DriverProfileActivity profile = openFromDrawer();
        // Header values are those stored for driver1 at login.
        assertEquals("John Smith", text(profile, R.id.tvName));
        assertEquals("Test Freight Lines", text(profile, R.id.tvCarrierName));
        // Six fields are joined with "|" so one assertion reports all of them at once.
        assertEquals("driver1|Springfield terminal|Central|IL|S5301234567|ELD", text(profile, R.id.tvHOSId) + "|"
                + text(profile, R.id.tvHomeBaseName) + "|" + text(profile, R.id.tvTimeZone) + "|" + text(profile, R.id.tvLicenseState)
                + "|" + text(profile, R.id.tvLicenseNumber) + "|" + text(profile, R.id.tvOperatingMode));

        // Ruleset id 0 is selected through the spinner's id lookup.
        select(profile.findViewById(R.id.spinRuleSet), 0);
        saveAndConfirm(profile);

        // 101 is the driver id these tests use for driver1.
        assertEquals(0, DriverBL.GetDriver(101).getRuleSet());
        List<Transfer> update = TransferBL.GetTransfersByMotive(Core.TransferMotive.UPDATE_DRIVER_NEW.ordinal());
        // Exactly one UPDATE_DRIVER_NEW transfer is queued for the save.
        assertEquals(1, update.size());
        // Parses the queued JSON, so the value sent and not only the stored one is checked.
        assertEquals(0, JsonParser.parseString(update.get(0).getData()).getAsJsonObject().get("d5").getAsInt()); // ruleSet
    }

    // Job 37: Back in the confirmation dialog cancels the change: the shared driver keeps its stored ruleset
    @Test
    public void backInConfirmationKeepsTheStoredRuleset() throws Exception {
        login("driver1", "Pass101");
        DriverProfileActivity profile = openFromDrawer();
        // Read before any change, so both asserts compare against the value that login stored.
        int stored = DriverBL.GetDriver(101).getRuleSet();
        select(profile.findViewById(R.id.spinRuleSet), 0);
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back, not Save, in the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(stored, DriverBL.GetDriver(101).getRuleSet());
        // Both the stored row and the in-memory active driver must keep the old value after Back.
        assertEquals(stored, MySingleton.getInstance().getActiveDriver().getRuleSet());
    }

    // Job 37: a driver of a carrier that has not used Canada picks a Canadian ruleset: driver and carrier get Canada enabled
    @Test
    public void canadianRulesetEnablesCanadaForDriverAndCarrier() throws Exception {
        login("driver1", "Pass101");
        DriverProfileActivity profile = openFromDrawer();
        select(profile.findViewById(R.id.spinRuleSet), 5);
        // The jurisdiction row appears once ruleset 5 is chosen, before anything is saved.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llJurisdiction).getVisibility());
        saveAndConfirm(profile);

        Driver stored = DriverBL.GetDriver(101);
        assertEquals(5, stored.getRuleSet());
        // canadaEnabled is an Integer, so it is cast to choose the int overload of assertEquals.
        assertEquals(1, (int) stored.getCanadaEnabled());
        assertEquals(1, (int) HosClientBL.GetHosClientById(1).getCanadaEnabled());
        // Enabling Canada for the carrier (client 1) queues one UPDATE_HOS_CLIENT transfer.
        assertEquals(1, TransferBL.GetTransfersByMotive(Core.TransferMotive.UPDATE_HOS_CLIENT.ordinal()).size());
        // The first jurisdiction event recorded for the driver carries the CANADA_SOUTH code.
        assertEquals(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), jurisdictionEvents(101).get(0).getEventCode());
    }

    // Job 37 started by the jurisdiction notification: the new jurisdiction is recorded and the dashboard follows
    @Test
    public void jurisdictionNotificationLeadsToJurisdictionEvent() throws Exception {
        login("driver3", "Pass201");
        Application app = RuntimeEnvironment.getApplication();
        // Sends the broadcast that NotificationReceiver handles; after idling, the activity it
        // started is recorded by the shadow application.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction("ACTION_JURISDICTION_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverProfileActivity.class.getName(), started.getComponent().getClassName());

        // Opens the screen with the exact intent the receiver started, so any extras it set reach
        // the screen.
        DriverProfileActivity profile = open(started);
        // The jurisdiction spinner is keyed by jurisdiction code, so the code itself is selected.
        select(profile.findViewById(R.id.spinJurisdiction), Core.JurisdictionCoordinates.CANADA_NORTH.getCode());
        saveAndConfirm(profile);

        assertEquals(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), DriverBL.GetDriver(201).getJurisdictionCode());
        assertEquals(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), jurisdictionEvents(201).get(0).getEventCode());
        // After the save, the next started activity is PrincipalActivity.
        assertEquals(PrincipalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 37 rule: between Canadian cycles the change needs the cycle reset off-duty time first
    @Test
    public void canadianCycleChangeIsRefusedWithoutCycleReset() throws Exception {
        // Two duty statuses, ON then OFF, are put on the server for driver 201 before login, so
        // the history synced at login is one without the cycle reset off-duty time.
        VehicleSupport.serverDutyStatus(server, 201, 2, 5, "ON", 30, "N300");
        VehicleSupport.serverDutyStatus(server, 201, 2, 5, "OFF", 2, "N300");
        login("driver3", "Pass201");
        DriverProfileActivity profile = openFromDrawer();
        // The stored ruleset is 5 (asserted below), and 6 is selected.
        select(profile.findViewById(R.id.spinRuleSet), 6);
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal is an AlertDialog showing text_change_cycle_error; the screen stays open,
        // the ruleset stays 5, and no transfer is queued.
        assertEquals(profile.getString(R.string.text_change_cycle_error), shadowOf(refused).getMessage().toString());
        assertFalse(profile.isFinishing());
        assertEquals(5, DriverBL.GetDriver(201).getRuleSet());
        assertTrue(TransferBL.GetTransfersByMotive(Core.TransferMotive.UPDATE_DRIVER_NEW.ordinal()).isEmpty());
    }

    // Job 37 rule: a driver allowed to choose the exemption must give its reason
    @Test
    public void exemptionIsSavedOnlyWithItsReason() throws Exception {
        login("driver2", "Pass102");
        DriverProfileActivity profile = openFromDrawer();
        ((CheckBox) profile.findViewById(R.id.cbAllowDriverExemption)).setChecked(true);
        // Captured before the click, so assertSame proves that no new dialog was shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText reason = profile.findViewById(R.id.etReasonExemption);
        // String.valueOf turns a null error into "null", so a missing error fails as a mismatch
        // and not with a NullPointerException.
        assertEquals(profile.getString(R.string.field_required), String.valueOf(reason.getError()));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // no confirmation

        // Once a reason is entered, the same save goes through the confirmation.
        reason.setText("Short-haul 150 air-mile");
        saveAndConfirm(profile);
        Driver stored = DriverBL.GetDriver(102);
        // The checked exemption is stored as 1, together with the typed reason.
        assertEquals(1, stored.getExemption());
        assertEquals("Short-haul 150 air-mile", stored.getReasonExemption());
        assertEquals(1, TransferBL.GetTransfersByMotive(Core.TransferMotive.UPDATE_DRIVER_NEW.ordinal()).size());
    }

    /**
     * Checks the box and then types a reason, without clicking, and expects btnSave to stay
     * visible.
     */
    @Test
    public void reasonTypedForANewExemptionKeepsSaveShown() throws Exception {
        login("driver2", "Pass102");
        DriverProfileActivity profile = openFromDrawer();
        ((CheckBox) profile.findViewById(R.id.cbAllowDriverExemption)).setChecked(true);
        ((EditText) profile.findViewById(R.id.etReasonExemption)).setText("Short-haul 150 air-mile");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnSave).getVisibility());
    }
}
