package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import bussinessLogic.DriverBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;
import server.BackendServer;
import tasks.LoginTaskController;
import testsupport.AppTestSupport;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoginTaskResponse runLoginTask(int action, String user, String password) throws InterruptedException {
        final LoginTaskResponse[] result = new LoginTaskResponse[1];
        LoginTaskController task = new LoginTaskController();
        task.setListener(r -> result[0] = r);
        task.execute(new LoginRequest(action, user, password));
        waitFor(() -> result[0] != null);
        return result[0];
    }

    static void login(String user, String password) throws InterruptedException {
        assertTrue(runLoginTask(3, "", "").getSuccessful());
        LoginTaskResponse r = runLoginTask(2, user, password);
        assertTrue(r.getMessage(), r.getSuccessful());
        VehicleProfile profile = new VehicleProfile();
        profile.setTractorNumber("T100");
        profile.setTractorVin("1HGCM82633A004352");
        profile.setHosClientId(1);
        VehicleProfileBL.AddVehicleProfile(profile);
    }

    @Test
    public void alarmServicePassRestartsServicesAndRunsDueSchedules() throws Exception {
        login("driver1", "Pass101");
        Application app = RuntimeEnvironment.getApplication();
        Utils.StartAlarmService();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis() / 1000;
        waitFor(() -> {
            List<Schedule> s = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
            return s.size() == 1 && s.get(0).getOccurrenceTime() >= now + 3000;
        });
        System.out.println("ACTIVE " + MySingleton.getInstance().getActiveDriver());
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) System.out.println("STARTED " + next.getComponent());
    }
}
