package bussinessLogic.rulesets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Violation;
import modelClasses.requests.AdjusterTaskParams;
import tasks.AdjusterTaskController;
import testsupport.AppTestSupport;
import utils.Core;
import utils.MySingleton;

/**
 * One driver's day of duty statuses through each ruleset, recomputed the way the app does after a
 * login (LoginActivity.runDynamicAlgorithm): AdjusterTaskController from the cycle window start.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEnginesTest {

    private static final int DRIVER_ID = 101;
    private long base;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        base = (System.currentTimeMillis() / 1000 / 3600) * 3600 - 40 * 3600;
    }

    @org.junit.After
    public void dumpLog() throws Exception {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "logs/log_hos.txt");
        if (f.exists()) System.out.println("LOG:\n" + new String(java.nio.file.Files.readAllBytes(f.toPath())));
    }

    private Driver driver(int ruleSet) {
        Driver driver = new Driver();
        driver.setHosDriverId(DRIVER_ID);
        driver.setHosClientId(1);
        driver.setHosUserName("driver1");
        driver.setHosPassword("Pass101");
        driver.setRuleSet(ruleSet);
        driver.setTimeZone("0");
        driver.setActive(1);
        driver.setLogged(1);
        DriverBL.AddDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);
        DriverAcum acum = new DriverAcum();
        acum.setHosDriverId(DRIVER_ID);
        acum.setShiftStartTimestamp(base);
        acum.setCycleStartTimestamp(base);
        acum.setDayStartTimestamp(base);
        DriverAcumBL.AddDriverAcum(acum);
        return driver;
    }

    private void event(double hour, String status) {
        Event event = new Event();
        event.setMobileId("M1");
        event.setHosClientId(1);
        event.setHosDriverId(DRIVER_ID);
        event.setTimestamp(base + (long) (hour * 3600));
        event.setLatitude("0");
        event.setLongitude("0");
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setEventType(Core.EventType.DUTY_STATUS.getCode());
        event.setEventCode(codeOf(status));
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        event.setNewDriverStatus(status);
        EventBL.AddEvent(event);
    }

    private static int codeOf(String status) {
        switch (status) {
            case "OFF": return 1;
            case "SB": return 2;
            case "D": return 3;
            default: return 4;
        }
    }

    /** OFF, 1 h on duty, then the given hours of driving, then off duty. */
    private void day(double drivingHours) {
        event(0, "OFF");
        event(1, "ON");
        event(1.5, "D");
        event(1.5 + drivingHours, "ON");
        event(2 + drivingHours, "OFF");
    }

    private DriverAcum adjust(Driver driver) throws Exception {
        AdjusterTaskController task = new AdjusterTaskController();
        boolean[] done = {false};
        task.setListener(() -> done[0] = true);
        task.execute(new AdjusterTaskParams(driver,
                EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(DRIVER_ID), driver.getRuleSet())));
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("adjuster finished", done[0]);
        return DriverAcumBL.GetDriverAcum(DRIVER_ID);
    }

    private List<Integer> violationCodes() {
        List<Integer> codes = new ArrayList<>();
        for (Violation v : ViolationBL.GetViolationsByTimestamp(DRIVER_ID, 0)) {
            codes.add(v.getViolationCode());
        }
        return codes;
    }

    @Test
    public void usa() throws Exception {
        Driver driver = driver(1);
        day(12);
        DriverAcum acum = adjust(driver);
        System.out.println("ACUM " + new com.google.gson.Gson().toJson(acum) + " VIOL " + violationCodes());
        assertEquals(12.0, acum.getDrvShiftAcum(), 0.01);
        assertTrue(violationCodes().contains(3));
    }
}
