/*
 * Drives the app's broadcast receivers, notification actions and home-screen widget under
 * Robolectric, against a local BackendServer started for each test. It checks the schedules,
 * started activities, duty statuses, driver locks and server logout each one leads to. setUp
 * resets the app, starts the server and grants location permissions, and tearDown stops the
 * services and the server, so every test begins with nobody logged in. System broadcasts go
 * through broadcast, which resolves the manifest's receiver. Widget tests create an AppWidget
 * through the shadow AppWidgetManager and click the views it renders.
 */
package receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.widget.AppWidget;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import modelClasses.DriverAcum;
import modelClasses.Schedule;
import modelClasses.WidgetStatus;
import server.BackendServer;
import services.AlarmService;
import services.GPSService;
import tasks.LogoutTaskController;
import testsupport.AppTestSupport;
import testsupport.ServicesSupport;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

@RunWith(RobolectricTestRunner.class)
/** Jobs 45-47: notification actions, system-event receivers and the home-screen widget. */
public class ReceiversJobsTest {

    /**
     * A fresh server for each test, stopped in tearDown. Tests ask it whether a driver is still
     * logged in.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        ServicesSupport.stopServices();
        server.stop();
    }

    /** Delivers the broadcast to the receiver the manifest declares for it, as the system does. */
    private void broadcast(Intent intent) {
        // Resolving through the package manager makes the test fail unless exactly one receiver is
        // declared for the action. Setting the class name makes the broadcast explicit so it
        // reaches that receiver. Idling the main looper afterwards runs onReceive before the
        // caller checks anything.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        app.sendBroadcast(new Intent(intent).setClassName(app, receivers.get(0).activityInfo.name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootOpensLoginAndSchedulesTheEngineSyncCheck() throws Exception {
        // just booted: the app is not in the foreground
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bootReceiver", next.getStringExtra("origin"));
        // Schedule times are in seconds, hence the division by 1000. The boot check must be queued
        // once and at least 50 s ahead: booted at second 1 000 000, it is due no earlier than 1
        // 000 050.
        List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal());
        assertEquals(1, schedules.size());
        assertTrue(schedules.get(0).getOccurrenceTime() >= System.currentTimeMillis() / 1000 + 50);
    }

    @Test
    public void shutdownSchedulesThePowerDiagnosticWithTheVehicleData() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        broadcast(new Intent(Intent.ACTION_SHUTDOWN));

        List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
        assertEquals(1, schedules.size());
        // The test only checks that the schedule body names the tractor T100.
        assertTrue(schedules.get(0).getBody(), schedules.get(0).getBody().contains("T100"));
    }

    @Test
    public void packageReplacedRecomputesTheLoggedDriversClocks() throws Exception {
        ServicesSupport.driveWithEcm();
        DriverAcum acum = DriverAcumBL.GetDriverAcum(201);
        // Plants a shift total of 99 that the package-replaced broadcast has to overwrite. waitFor
        // then expects the recomputed value to be below 1.
        acum.setOnShiftAcum(99);
        DriverAcumBL.UpdateDriverAcum(acum);

        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        ServicesSupport.waitFor(() -> DriverAcumBL.GetDriverAcum(201).getOnShiftAcum() < 1);
    }

    @Test
    public void packageRemovedSendsPendingLogoutAtOnce() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        String mobileId = MySingleton.getInstance().getMobileId();
        assertTrue(server.isLoggedIn(101, mobileId));
        // Logging out queues a LOGOUT transfer. Waiting for exactly one makes sure it is pending
        // before the broadcast, which must then get it to the server.
        new LogoutTaskController().execute(1);
        ServicesSupport.waitFor(() -> TransferBL.GetTransfersByMotive(Core.TransferMotive.LOGOUT.ordinal()).size() == 1);

        // The removed package belongs to a different app, so the receiver is expected to act on
        // that removal and not only on its own.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));

        ServicesSupport.waitFor(() -> !server.isLoggedIn(101, mobileId));
    }

    @Test
    public void widgetPlacedBeforeLoginChangesTheStatusOnTheMainScreen() throws Exception {
        // The widget exists before anyone logs in. After login and PrincipalActivity setup, its
        // user-name view is expected to show driver1.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
        ServicesSupport.login("driver1", "Pass101", 1);
        Robolectric.buildActivity(PrincipalActivity.class).setup();
        // Clears the activities started during setup, so the next getNextStartedActivity returns
        // the one the widget click launched.
        shadowOf(app).clearNextStartedActivities();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("driver1", ((TextView) widget.findViewById(R.id.tvUserName)).getText().toString());

        widget.findViewById(R.id.btnOn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The widget requests the change through PrincipalActivity, with the status name as the
        // intent action and the Launcher_Widget flag set.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PrincipalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Core.EventTypeWidget.ON.name(), next.getAction());
        assertTrue(next.getBooleanExtra("Launcher_Widget", false));

        Robolectric.buildActivity(PrincipalActivity.class, next).setup();
        // Keeps the last showing AlertDialog whose message equals change_status formatted with
        // "ON". If none matches, confirmation stays null and the click below throws.
        AlertDialog confirmation = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && app.getString(R.string.change_status, "ON")
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                confirmation = (AlertDialog) dialog;
            }
        }
        // After the confirmation comes a remark dialog, accepted as it is, and then a location
        // dialog that needs text. Idling after each click lets the next dialog show before
        // getLatestDialog reads it.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // remark
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) location.findViewById(R.id.etLocation)).setText("Springfield, IL");
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing means the active driver's last active duty status is now ON.
        assertEquals("ON", EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true)));
    }

    @Test
    public void widgetOpensTheLoginScreenWhenNobodyIsLoggedIn() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);

        // With nobody logged in, the D button is expected to open LoginActivity instead of
        // changing a status.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.btnD).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetShowsABluetoothChangeOnItsBluetoothImageAndAnEcmChangeOnItsEcmImage() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidget.class, R.layout.app_widget);
        ServicesSupport.login("driver1", "Pass101", 1);
        Robolectric.buildActivity(PrincipalActivity.class).setup();
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        WidgetStatus status = MySingleton.getInstance().getWidgetStatus();

        // Each image is read straight after its setter with no looper idle, so the test expects
        // the widget to show the change at once.
        status.setActiveBluetooth(true);
        assertEquals(R.drawable.ic_bluetooth_connected_green_24dp, imageOf(widget, R.id.ivBluetooth));
        status.setActiveECM(true);
        assertEquals(R.drawable.ic_ecm_enabled_green_24dp, imageOf(widget, R.id.ivECM));
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, as the Robolectric shadow
     * records it.
     */
    private static int imageOf(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockActionsChooseWhichTeamDriverTheMovingTruckRecordsAsDriving() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        // A second login task, with 2 as its first argument, makes driver2 (hosDriverId 102) the
        // co-driver next to driver1 (101).
        assertTrue(ServicesSupport.runLoginTask(2, "driver2", "Pass102").getSuccessful());
        assertEquals(102, MySingleton.getInstance().getCoDriver().getHosDriverId());

        // Addressed to NotificationReceiver by class and action. The choice is read back from the
        // static AlarmService.lockedDriver.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction("ACTION_LOCK_CODRIVER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, AlarmService.lockedDriver.getHosDriverId());

        app.sendBroadcast(new Intent(app, NotificationReceiver.class).setAction("ACTION_LOCK_DRIVER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, AlarmService.lockedDriver.getHosDriverId());
    }

    @Test
    public void drivingNotificationOnDutyActionRecordsOnDuty() throws Exception {
        ServicesSupport.driveWithEcm();
        Utils.StartGPSService();
        ServicesSupport.startRequested(GPSService.class);

        // parked a moment later (in a later second than the driving event), five minutes at one place
        Thread.sleep(1100);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();
        // The first fix is dated 400 000 ms (6 min 40 s) back, and the second is at now with the
        // same coordinates. Together they span more than five minutes without movement.
        shadowOf(locationManager).simulateLocation(fix(now - 400_000));
        ServicesSupport.waitFor(() -> GPSService.getLastGPSLocation() != null);
        // Advances the main looper 2 s so the work queued for the first fix runs before the second
        // fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locationManager).simulateLocation(fix(now));
        // Waits until GPSService has taken the second fix, recognised by its exact time.
        ServicesSupport.waitFor(() -> GPSService.getLastGPSLocation().getTime() == now);
        // Lets 15 s of delayed main-looper work run. The driving notification, id 8, is expected
        // to be posted by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServicesSupport.waitFor(() -> shadowOf(manager).getNotification(8) != null);
        Notification notification = shadowOf(manager).getNotification(8);
        // The notification's second action is expected to record ON for driver 201, the driver
        // that driveWithEcm sets driving.
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        ServicesSupport.waitFor(() -> "ON".equals(EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(201))));
    }

    /**
     * Every fix is at the same coordinates with 5 m accuracy. Only the wall-clock time comes from
     * the caller, and the elapsed-realtime stamp is taken when the fix is built.
     */
    private static Location fix(long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(46.78);
        location.setLongitude(-92.10);
        location.setAccuracy(5);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
