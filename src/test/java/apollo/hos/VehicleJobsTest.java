/*
 * Robolectric tests drive the vehicle profile screens end to end against a backend server started
 * fresh for each test. A driver logs in through the app, and the test builds the profile activity
 * from the intent the login would start. Helpers click a field that opens a tractor or trailer
 * selection screen for a result, act on that screen, and hand its result back to the profile. The
 * tests then check the stored profile and the transfers queued by motive. Some also run the
 * transfer service so the queued data reaches the server and its answers come back.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bussinessLogic.AssetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import ecm.connection.BluetoothConnectionManager;
import dataAccess.MySQLClass;
import modelClasses.Asset;
import modelClasses.DriverCMV;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import server.BackendServer;
import testsupport.AppTestSupport;
import testsupport.VehicleSupport;
import utils.Core;

@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    private static final String NEW_VIN = "1XTST0060PA000900";

    /**
     * A new server is started in setUp for every test and stopped in tearDown, so no server state
     * carries over between tests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The app is reset before the server starts, so each test begins with no saved profile and
        // no queued transfers.
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns a profile that is already created and resumed. setup() runs the lifecycle up to
     * resume with the login's intent, so extras such as the origin are seen as in real use.
     */
    private static VehicleProfileActivity openVehicleProfile() throws Exception {
        Intent intent = VehicleSupport.loginThroughApp("driver1", "Pass101");
        // loginThroughApp gives null when the login did not lead to the vehicle profile. The test
        // then fails here and not later with a null pointer.
        assertNotNull("login did not open the vehicle profile", intent);
        return Robolectric.buildActivity(VehicleProfileActivity.class, intent).setup().get();
    }

    /** Opens the selection screen the view starts for a result, as the profile does. */
    private static <T extends Activity> T openSelection(VehicleProfileActivity profile, int viewId, Class<T> type, String action) {
        profile.findViewById(viewId).performClick();
        // Pops the next activity the profile started for a result. If the click started nothing,
        // started is null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // The class and action checks make a click on the wrong view fail at once. They stop the
        // test from going on with an unexpected screen.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(action, started.intent.getAction());
        // The selection is built with the very intent the profile sent. returnResult later passes
        // selection.getIntent(), which Robolectric matches to the pending request to find its
        // request code.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the selection screen's result back to the profile. */
    private static void returnResult(VehicleProfileActivity profile, Activity selection) {
        ShadowActivity shadow = shadowOf(selection);
        // The selection must already have finished itself, whether through its save button or the
        // add-asset dialog, and set result code 300. Only then does the profile get the result.
        assertTrue(selection.isFinishing());
        assertEquals(300, shadow.getResultCode());
        shadowOf(profile).receiveResult(selection.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Clicks the row of the list whose number is the given one. */
    private static void clickRow(RecyclerView list, String number) {
        // Rows exist only after measure and layout. The 1000 by 4000 pixel area is large enough
        // that every row these tests look for is laid out as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching on the ": " plus number suffix keeps a label ending ": T100" from matching
            // a search for "T10".
            if (((TextView) row.findViewById(R.id.tvNumber)).getText().toString().endsWith(": " + number)) {
                row.findViewById(R.id.item_container).performClick();
                return;
            }
        }
        // Reached when no laid-out row carries the number, so a missing asset fails the test with
        // its number.
        throw new AssertionError("no row " + number);
    }

    private static void pickCarrierTractor(VehicleProfileActivity profile, String number) {
        // Follows the profile's own flow: open the tractor list, tap the row, save, then deliver
        // the selection to the profile.
        SelectTractorActivity tractors = openSelection(profile, R.id.llSelectTractor, SelectTractorActivity.class, "action_select_tractor");
        clickRow(tractors.findViewById(R.id.rvTractorList), number);
        tractors.findViewById(R.id.btnSave).performClick();
        returnResult(profile, tractors);
    }

    /** Fills and confirms the add-asset dialog of a selection screen (menu action_add_asset). */
    private static AlertDialog addAsset(Activity selection, String number, String vin, String plate) {
        shadowOf(selection).clickMenuItem(R.id.action_add_asset);
        // Idling the main looper lets the menu action show its dialog, so getLatestAlertDialog
        // returns this dialog and not an older one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etTractorNumber)).setText(number);
        ((EditText) dialog.findViewById(R.id.etTractorVIN)).setText(vin);
        ((EditText) dialog.findViewById(R.id.etTractorPlate)).setText(plate);
        ((Spinner) dialog.findViewById(R.id.spTractorState)).setSelection(Core.RegistrationStateCode.IL.ordinal());
        // The dialog is returned even when validation keeps it open, so callers can read field
        // errors from it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void saveWithOdometer(VehicleProfileActivity profile, String odometer, String confirmation) {
        ((EditText) profile.findViewById(R.id.etVisualOdometer)).setText(odometer);
        ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).setText(confirmation);
        // Both odometer fields are set before save. A test that passes different values (100 and
        // 101) or zero checks the profile's validation.
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Transfer> transfers(Core.TransferMotive motive) {
        // Transfers are kept under the ordinal of their motive, so the enum's order decides which
        // rows this reads.
        return TransferBL.GetTransfersByMotive(motive.ordinal());
    }

    // Jobs 10 and 11: after login the driver picks the carrier's tractor T100, enters the odometer and saves
    @Test
    public void vehicleProfileWithCarrierTractorIsSavedAfterLogin() throws Exception {
        // The server data set up here is why driver 102 is the only CMV driver expected after the
        // transfer service runs.
        VehicleSupport.serverDutyStatus(server, 102, 1, 1, "D", 3, "T100"); // driver2 drove T100 on another tablet
        VehicleProfileActivity profile = openVehicleProfile();
        pickCarrierTractor(profile, "T100");
        saveWithOdometer(profile, "12345", "12345");

        VehicleProfile saved = VehicleProfileBL.GetVehicleProfile();
        assertEquals("T100", saved.getTractorNumber());
        assertEquals("-1XTST0007PA000100", saved.getTractorVin()); // not confirmed by the ECM
        assertEquals(1, (int) saved.getHosAssetId());
        assertEquals(12345.0, saved.getVisualVehicleMile(), 0.01);
        // The first queued CMV download carries the tractor number as a JSON field. The check
        // looks for it as a plain substring.
        assertTrue(transfers(Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV).get(0).getData().contains("\"tractorNumber\":\"T100\""));
        assertEquals(1, transfers(Core.TransferMotive.ADD_NEW_VIN).size());
        // T100 comes from the carrier's list, so nothing is queued to add an asset.
        assertTrue(transfers(Core.TransferMotive.ADD_ASSETS).isEmpty());
        // A save from the login flow goes on to the device list and tags it with origin
        // "vehicle_profile".
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vehicle_profile", next.getStringExtra("origin"));

        // the download of the drivers of this CMV brings driver2
        assertTrue(VehicleSupport.runTransferService());
        // Collects ids from the CMV drivers stored after the transfer service ran. The list must
        // equal exactly [102].
        List<Integer> cmvDrivers = new ArrayList<>();
        for (DriverCMV driver : MySQLClass.getInstance(RuntimeEnvironment.getApplication()).GetAllDriversCMV()) {
            cmvDrivers.add(driver.getHosDriverId());
        }
        assertEquals(Arrays.asList(102), cmvDrivers);
    }

    // Jobs 11 and 10: a tractor the carrier does not know is added, sent to the server and gets its id
    @Test
    public void newTractorIsSentToTheCarrierAndGetsItsServerId() throws Exception {
        VehicleProfileActivity profile = openVehicleProfile();
        SelectTractorActivity tractors = openSelection(profile, R.id.llSelectTractor, SelectTractorActivity.class, "action_select_tractor");
        // No save click is needed: confirming the add-asset dialog closes the selection screen
        // with its result, which returnResult then checks.
        addAsset(tractors, "T900", NEW_VIN, "P900");
        returnResult(profile, tractors);
        saveWithOdometer(profile, "500", "500");

        List<Transfer> added = transfers(Core.TransferMotive.ADD_ASSETS);
        assertEquals(1, added.size());
        assertTrue(added.get(0).getData().contains(NEW_VIN));

        assertTrue(VehicleSupport.runTransferService());
        // serverId stays 0 if the sync brought no T900 asset back, and the assertion below then
        // fails.
        int serverId = 0;
        for (Asset asset : AssetBL.GetAssets(1)) {
            if ("T900".equals(asset.getNumber())) {
                serverId = asset.getAssetId();
            }
        }
        assertTrue(serverId > 0);
        // After the sync the saved profile points at the id the server gave T900, not at a local
        // one.
        assertEquals(serverId, (int) VehicleProfileBL.GetVehicleProfile().getHosAssetId());
    }

    // Job 12: a carrier trailer picked from the list and a trailer added by hand are both saved
    @Test
    public void selectedTrailersAreSavedInTheProfile() throws Exception {
        VehicleProfileActivity profile = openVehicleProfile();
        pickCarrierTractor(profile, "T100");

        SelectTrailerActivity trailers = openSelection(profile, R.id.llSelectTrailer, SelectTrailerActivity.class, "action_select_trailer");
        // TR200 is picked from the carrier's trailer list, while TR9 is added by hand below and
        // becomes the second trailer.
        clickRow(trailers.findViewById(R.id.rvTrailerList), "TR200");
        trailers.findViewById(R.id.btnSave).performClick();
        returnResult(profile, trailers);

        trailers = openSelection(profile, R.id.llSelectTrailer, SelectTrailerActivity.class, "action_select_trailer");
        addAsset(trailers, "TR9", "TRAILERVIN9", "R9");
        returnResult(profile, trailers);
        // the trailer added by hand is corrected from its card
        profile.findViewById(R.id.cvTrailerCollapse2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the second trailer's card opens an edit dialog. The number is changed from TR9
        // to TR10 while its VIN stays TRAILERVIN9.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.etTractorNumber)).setText("TR10");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveWithOdometer(profile, "12345", "12345");

        VehicleProfile saved = VehicleProfileBL.GetVehicleProfile();
        assertEquals("TR200", saved.getTrailerNumber());
        assertEquals("TR10", saved.getTrailerNumber2());
        assertEquals("TRAILERVIN9", saved.getTrailerVin2());
        List<Transfer> added = transfers(Core.TransferMotive.ADD_ASSETS);
        // Only the hand-added trailer is queued as an asset, under its edited number. The
        // carrier's TR200 is not sent.
        assertEquals(1, added.size());
        assertTrue(added.get(0).getData().contains("TR10"));
        assertFalse(added.get(0).getData().contains("TR200"));
    }

    // Job 10 rules: no tractor, a confirmation that differs or a zero odometer save nothing
    @Test
    public void profileIsNotSavedWithoutTractorOrWithWrongOdometer() throws Exception {
        VehicleProfileActivity profile = openVehicleProfile();
        // With no tractor chosen, save sets an error on the tractor field, even though the
        // odometer values are valid.
        saveWithOdometer(profile, "100", "100");
        assertNotNull(((TextInputLayout) profile.findViewById(R.id.tfTractorNumber)).getError());

        pickCarrierTractor(profile, "T100");
        saveWithOdometer(profile, "100", "101");
        assertEquals(profile.getString(R.string.error_not_valid_odometer_confirmation),
                ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).getError().toString());
        saveWithOdometer(profile, "0", "0");
        assertEquals(profile.getString(R.string.error_not_valid_odometer),
                ((EditText) profile.findViewById(R.id.etVisualOdometer)).getError().toString());

        // None of the three failed saves stored a profile, and the screen stays open so the driver
        // can correct the input.
        assertNull(VehicleProfileBL.GetVehicleProfile());
        assertFalse(profile.isFinishing());
    }

    // Job 11 rules: a VIN that is not 17 characters is refused; a number the carrier has returns the carrier's tractor
    @Test
    public void addTractorDialogRefusesShortVinAndReturnsTheCarrierTractor() throws Exception {
        VehicleProfileActivity profile = openVehicleProfile();
        SelectTractorActivity tractors = openSelection(profile, R.id.llSelectTractor, SelectTractorActivity.class, "action_select_tractor");

        // Dropping the first character gives a 16-character VIN. The dialog stays open with its
        // error and the screen does not finish.
        AlertDialog dialog = addAsset(tractors, "T900", NEW_VIN.substring(1), "P900");
        assertEquals(tractors.getString(R.string.vin_length_required),
                ((EditText) dialog.findViewById(R.id.etTractorVIN)).getError().toString());
        assertFalse(tractors.isFinishing());
        // Dismissed so the next getLatestAlertDialog returns the dialog opened by the second
        // attempt.
        dialog.dismiss();

        // T101 is a number the carrier already has. Adding it shows a message, and confirming
        // returns the carrier's asset with id 2 instead of a new one.
        addAsset(tractors, "T101", NEW_VIN, "P900");
        AlertDialog byCarrier = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tractors.getString(R.string.text_tractor_by_carrier), shadowOf(byCarrier).getMessage().toString());
        byCarrier.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Asset returned = (Asset) shadowOf(tractors).getResultIntent().getSerializableExtra("tractor_selected");
        assertEquals(2, (int) returned.getAssetId());
        assertTrue(returned.isByCarrier());
    }

    // Job 10 rule: saving the same tractor again from the drawer queues no new VIN nor CMV download
    @Test
    public void sameTractorSavedFromDrawerQueuesNoNewCmvDownload() throws Exception {
        VehicleProfileActivity profile = openVehicleProfile();
        pickCarrierTractor(profile, "T100");
        saveWithOdometer(profile, "12345", "12345");

        // Origin "principal" opens the profile as from the drawer. The saved tractor's card is
        // then shown already filled.
        Intent drawer = new Intent(profile, VehicleProfileActivity.class).putExtra("origin", "principal");
        VehicleProfileActivity again = Robolectric.buildActivity(VehicleProfileActivity.class, drawer).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cvTractorCollapse).getVisibility());
        saveWithOdometer(again, "12400", "12400");

        assertEquals(12400.0, VehicleProfileBL.GetVehicleProfile().getVisualVehicleMile(), 0.01);
        // The two download motives are added together, so the check holds whichever one the first
        // save queued. A sum of 1 means the second save queued none.
        assertEquals(1, transfers(Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV).size()
                + transfers(Core.TransferMotive.DOWNLOAD_DRIVERS_CMV).size());
        assertEquals(1, transfers(Core.TransferMotive.ADD_NEW_VIN).size());
        // From the drawer, saving closes the profile instead of going on to the device list.
        assertTrue(again.isFinishing());
    }

    // Job 10 rule, units set in the driver profile (job 37): an odometer entered in kilometres is stored in miles
    @Test
    public void odometerInKilometresIsStoredInMiles() throws Exception {
        Intent afterLogin = VehicleSupport.loginThroughApp("driver1", "Pass101");
        DriverProfileActivity driverProfile = Robolectric.buildActivity(DriverProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverProfileActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) driverProfile.findViewById(R.id.spinUnitsSet)).setSelection(1); // kilometres/litres
        driverProfile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) confirm.findViewById(R.id.etLocation)).setText("Springfield, IL");
        confirm.findViewById(R.id.btnSave).performClick();
        assertTrue(VehicleSupport.waitFor(driverProfile::isFinishing));

        // The profile is built with the intent the login returned before the units changed, so it
        // reads the new units when it is created.
        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, afterLogin).setup().get();
        assertEquals(profile.getString(R.string.visual_odometer, profile.getString(R.string.kilometers)),
                String.valueOf(((TextInputLayout) profile.findViewById(R.id.textView5)).getHint()));
        pickCarrierTractor(profile, "T100");
        saveWithOdometer(profile, "1000", "1000");
        // 1000 entered in kilometres is stored as 621 miles, about 0.621 miles per kilometre.
        assertEquals(621.0, VehicleProfileBL.GetVehicleProfile().getVisualVehicleMile(), 0.01);
    }

    // Job 11: "Nearby" lists the carrier tractor whose ECM device the Bluetooth scan finds
    @Test
    public void nearbyListsTheTractorWhoseEcmDeviceTheScanFinds() throws Exception {
        VehicleProfileActivity profile = openVehicleProfile();
        SelectTractorActivity tractors = openSelection(profile, R.id.llSelectTractor, SelectTractorActivity.class, "action_select_tractor");
        // Nearby starts a scan. The test then feeds the scanner's receiver a discovery start and
        // one found device directly, in the order a real scan sends them.
        tractors.findViewById(R.id.btnNearby).performClick();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        shadowOf(device).setName("AX-1234");
        BroadcastReceiver scan = BluetoothConnectionManager.getInstance().bluetoothListenerReceiver;
        scan.onReceive(tractors, new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        scan.onReceive(tractors, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = tractors.findViewById(R.id.rvTractorList);
        // The single listed row is T101, the carrier tractor matched to the found device.
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(list, "T101");
        tractors.findViewById(R.id.btnSave).performClick();
        assertEquals("T101", ((Asset) shadowOf(tractors).getResultIntent().getSerializableExtra("tractor_selected")).getNumber());
    }
}
