package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import bussinessLogic.VehicleProfileBL;
import apollo.hos.notification.LocalNotificationManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import modelClasses.VehicleProfile;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;
import services.AlarmService;
import services.BluetoothService;
import services.GPSService;
import services.TransferService;
import tasks.LoginTaskController;
import utils.Utils;

/**
 * Helpers of the background-service and receiver tests: log in through the login task, run the
 * services the app asked to start, wait for background threads, and forget the services' static
 * state between tests.
 */
public final class ServicesSupport {

    private static final List<ServiceController<? extends Service>> started = new ArrayList<>();

    private ServicesSupport() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the login task as LoginActivity does (configure the ELD, then log in). */
    public static LoginTaskResponse runLoginTask(int action, String user, String password) throws InterruptedException {
        final LoginTaskResponse[] result = new LoginTaskResponse[1];
        LoginTaskController task = new LoginTaskController();
        task.setListener(response -> result[0] = response);
        task.execute(new LoginRequest(action, user, password));
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Configures the ELD, logs the driver in and saves a vehicle profile as the vehicle screen does. */
    public static void login(String user, String password, int hosClientId) throws InterruptedException {
        assertTrue(runLoginTask(3, "", "").getSuccessful());
        LoginTaskResponse response = runLoginTask(2, user, password);
        assertTrue(response.getMessage(), response.getSuccessful());
        VehicleProfile profile = new VehicleProfile();
        profile.setTractorNumber("T100");
        profile.setTractorVin("1HGCM82633A004352");
        profile.setHosClientId(hosClientId);
        profile.setVisualVehicleMile(1000.0);
        VehicleProfileBL.AddVehicleProfile(profile);
    }

    /**
     * Logs the Canadian driver in (automatic duty status changes), runs the watchdog and the ECM
     * service, and has the ECM report highway speed until the driving status is shown.
     */
    public static void driveWithEcm() throws InterruptedException {
        login("driver3", "Pass201", 2);
        Utils.StartAlarmService();
        startRequested(AlarmService.class);
        startRequested(BluetoothService.class);
        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(55.0, new Date()));
        waitFor(() -> statusBroadcast("D"));
    }

    /** True once the main screen was told that the status changed to the given one. */
    public static boolean statusBroadcast(String status) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("refreshPrincipalView".equals(intent.getAction()) && status.equals(intent.getStringExtra("status"))) {
                return true;
            }
        }
        return false;
    }

    /** Creates and starts, with the intent the app used, the service of that class the app asked for. */
    public static <T extends Service> T startRequested(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> others = new ArrayList<>();
        T service = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<T> controller = Robolectric.buildService(type, intent);
                started.add(controller);
                service = controller.create().startCommand(0, 1).get();
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) {
            app.startService(other);
        }
        if (service == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Destroys the services started here and forgets the static state the services keep. */
    public static void stopServices() throws Exception {
        // let a sync that is under way end first, so that it cannot change the state of the next test
        for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
            quiet = TransferService.isIsSendingData() || TransferService.isIsDownloadingData() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        for (ServiceController<? extends Service> controller : started) {
            controller.destroy();
        }
        started.clear();
        BluetoothService.ResetECMVariables();
        setStatic(ECMDataManager.class, "ecmDataManager", null);
        setStatic(GPSService.class, "gpsLocation", null);
        setStatic(GPSService.class, "lastReadOdometer", null);
        setStatic(AlarmService.class, "driver", null);
        AlarmService.lockedDriver = null;
        setStatic(LocalNotificationManager.class, "localNotificationManager", null);
        TransferService.transferServiceTime = 0;
        TransferService.countTransferFail = -1;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
