package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import bussinessLogic.TransferBL;
import modelClasses.Event;
import server.BackendServer;
import services.TransferService;
import utils.Core;

/** Vehicle and driver profile tests: a driver logged in through the app's own login screen. */
public final class VehicleSupport {

    private VehicleSupport() {
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Configures the ELD and logs the user in on LoginActivity as a driver does; returns the intent
     * the login screen starts next (the vehicle profile with origin=login), or null.
     */
    public static Intent loginThroughApp(String user, String password) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowSettings.setCanDrawOverlays(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog configure = ShadowAlertDialog.getLatestAlertDialog();
        if (configure != null && configure.isShowing()) {
            configure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> {
                Dialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != configure && !(latest instanceof ProgressDialog);
            });
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().endsWith("VehicleProfileActivity")) {
                next[0] = started;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * Runs TransferService, started as the app starts it, until every queued transfer is sent or
     * downloaded and its threads are done; then stops it. False when that takes more than 10 s.
     */
    public static boolean runTransferService() throws InterruptedException {
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class).create().startCommand(0, 1);
        try {
            return waitFor(() -> TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal()).isEmpty()
                    && TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal()).isEmpty()
                    && !TransferService.isIsSendingData() && !TransferService.isIsDownloadingData());
        } finally {
            service.destroy();
        }
    }

    /**
     * Puts a duty-status event (OFF, SB, D or ON) of the driver, started hours ago on the tractor,
     * among the events the server stand-in holds; a login downloads them.
     */
    @SuppressWarnings("unchecked")
    public static void serverDutyStatus(BackendServer server, int hosDriverId, int hosClientId, int ruleSet, String status,
                                        int hoursAgo, String tractorNumber) throws ReflectiveOperationException {
        Field dataField = BackendServer.class.getDeclaredField("data");
        dataField.setAccessible(true);
        Object data = dataField.get(server);
        Field eventsField = data.getClass().getDeclaredField("events");
        eventsField.setAccessible(true);
        List<Event> events = (List<Event>) eventsField.get(data);
        Event event = new Event();
        event.setMobileId("OTHER-TABLET");
        event.setHosClientId(hosClientId);
        event.setHosDriverId(hosDriverId);
        event.setTimestamp(System.currentTimeMillis() / 1000 - hoursAgo * 3600L);
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
        event.setEventCode(Arrays.asList("OFF", "SB", "D", "ON").indexOf(status) + 1);
        event.setNewDriverStatus(status);
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        event.setHosRuleSetId(ruleSet);
        event.setEventSequenceId(events.size() + 1);
        event.setTractorNumber(tractorNumber);
        events.add(event);
    }
}
