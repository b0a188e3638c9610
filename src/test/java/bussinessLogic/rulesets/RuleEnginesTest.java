package bussinessLogic.rulesets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.requests.AdjusterTaskParams;
import tasks.AdjusterTaskController;
import testsupport.AppTestSupport;
import utils.Core;
import utils.MySingleton;

/**
 * A driver's day of duty statuses through each ruleset, recomputed the way the app does it after a
 * login, an edit or an app update (LoginActivity.runDynamicAlgorithm, MyPackageUpdatedReceiver):
 * AdjusterTaskController from the cycle window start, which stores the DriverAcum and violations.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEnginesTest {

    private static final int DRIVER_ID = 101;
    private static final double H = 1e-6;
    /** Midnight two days ago in the driver's zone (time zone "7": US/Arizona, no daylight saving time); hours are relative to it. */
    private long base;
    private String lastStatus = "OFF";

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("US/Arizona"));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -2);
        base = day.getTimeInMillis() / 1000;
    }

    private Driver driver(int ruleSet) {
        Driver driver = new Driver();
        driver.setHosDriverId(DRIVER_ID);
        driver.setHosClientId(1);
        driver.setHosUserName("driver1");
        driver.setHosPassword("Pass101");
        driver.setRuleSet(ruleSet);
        driver.setTimeZone("7");
        driver.setActive(1);
        driver.setLogged(1);
        DriverBL.AddDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);
        // the accumulator the login stored
        DriverAcum acum = new DriverAcum();
        acum.setHosDriverId(DRIVER_ID);
        acum.setShiftStartTimestamp(base - 86400);
        acum.setCycleStartTimestamp(base - 86400);
        acum.setDayStartTimestamp(base - 86400);
        DriverAcumBL.AddDriverAcum(acum);
        return driver;
    }

    private Event event(double hour, String status) {
        Event event = new Event();
        event.setMobileId("M1");
        event.setHosClientId(1);
        event.setHosDriverId(DRIVER_ID);
        event.setTimestamp(at(hour));
        event.setLatitude("0");
        event.setLongitude("0");
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setEventType(Core.EventType.DUTY_STATUS.getCode());
        event.setEventCode("OFF".equals(status) ? 1 : "SB".equals(status) ? 2 : "D".equals(status) ? 3 : 4);
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        event.setOldDriverStatus(lastStatus);
        event.setNewDriverStatus(status);
        lastStatus = status;
        return event;
    }

    private long at(double hour) {
        return base + Math.round(hour * 3600);
    }

    /** Stored duty statuses: hour, status, hour, status... */
    private void events(Object... hourStatus) {
        for (int i = 0; i < hourStatus.length; i += 2) {
            EventBL.AddEvent(event(((Number) hourStatus[i]).doubleValue(), (String) hourStatus[i + 1]));
        }
    }

    /** Off duty since noon the day before, 30 min on duty from 06:00, driving, 30 min on duty, off. */
    private DriverAcum day(int ruleSet, double drivingHours) throws Exception {
        Driver driver = driver(ruleSet);
        events(-12, "OFF", 6, "ON", 6.5, "D", 6.5 + drivingHours, "ON", 7 + drivingHours, "OFF");
        return adjust(driver);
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

    /** Stored violations: code to hours after base of the violation. */
    private Map<Integer, Double> violations() {
        Map<Integer, Double> found = new TreeMap<>();
        for (Violation v : ViolationBL.GetViolationsByTimestamp(DRIVER_ID, 0)) {
            found.put(v.getViolationCode(), (v.getViolationTimestamp() - base) / 3600.0);
        }
        return found;
    }

    private void assertViolation(int code, double hour) {
        Double found = violations().get(code);
        assertTrue("violation " + code + " in " + violations(), found != null);
        assertEquals("hour of violation " + code, hour, found, 0.01);
    }

    @Test
    public void usaElevenHoursDrivingAndBreak() throws Exception {
        DriverAcum acum = day(1, 12);
        assertEquals(12, acum.getDrvShiftAcum(), H);
        assertEquals(13, acum.getOnShiftAcum(), H);
        assertEquals(13, acum.getOnCycleAcum(), H);
        assertViolation(3, 6.5 + 11);
        assertViolation(4, 6.5 + 8);
        assertEquals(2, violations().size());
        // queued for the backend
        assertEquals(2, TransferBL.GetTransfersByMotive(Core.TransferMotive.ADD_VIOLATION.ordinal()).size());
        List<Transfer> acums = TransferBL.GetTransfersByMotive(Core.TransferMotive.ADD_DRIVER_ACUM.ordinal());
        assertEquals(12, new Gson().fromJson(acums.get(acums.size() - 1).getData(), DriverAcum.class).getDrvShiftAcum(), H);
    }

    @Test
    public void canadaThirteenHoursDrivingAndFourteenOnDuty() throws Exception {
        DriverAcum acum = day(5, 14);
        assertEquals(14, acum.getDrvShiftAcum(), H);
        assertEquals(14, acum.getDrvDailyAcum(), H);
        assertEquals(15, acum.getOnDailyAcum(), H);
        assertEquals(15, acum.getOnCycleAcum(), H);
        assertEquals(base, acum.getDayStartTimestamp());
        assertViolation(8, 6.5 + 13);
        assertViolation(6, 6.5 + 13);
        assertViolation(9, 6 + 14);
        assertViolation(30, 6 + 14);
        assertEquals(4, violations().size());
    }

    @Test
    public void alaskaFifteenHoursDriving() throws Exception {
        DriverAcum acum = day(17, 16);
        assertEquals(16, acum.getDrvShiftAcum(), H);
        assertViolation(27, 6.5 + 15);
        assertEquals(1, violations().size());
    }

    @Test
    public void californiaTwelveHoursDriving() throws Exception {
        DriverAcum acum = day(2, 13);
        assertEquals(13, acum.getDrvShiftAcum(), H);
        assertViolation(18, 6.5 + 12);
        assertViolation(4, 6.5 + 8);
        assertEquals(2, violations().size());
    }

    @Test
    public void texasTwelveHoursDriving() throws Exception {
        DriverAcum acum = day(7, 13);
        assertEquals(13, acum.getDrvShiftAcum(), H);
        assertEquals(14, acum.getOnShiftAcum(), H);
        assertViolation(18, 6.5 + 12);
        assertEquals(1, violations().size());
    }

    @Test
    public void mexicoFourteenHoursDrivingAndFiveHoursBreak() throws Exception {
        DriverAcum acum = day(8, 15);
        assertEquals(15, acum.getDrvShiftAcum(), H);
        assertTrue(violations().toString(), violations().containsKey(22));
        assertViolation(4, 6.5 + 5);
    }

    @Test
    public void oilfieldElevenHoursDriving() throws Exception {
        DriverAcum acum = day(3, 12);
        assertEquals(12, acum.getDrvShiftAcum(), H);
        assertEquals(13, acum.getOnShiftAcum(), H);
        assertViolation(3, 6.5 + 11);
    }

    @Test
    public void oilfieldCycleStartsAtTheDriversMidnightOnADeviceInAnotherDay() throws Exception {
        // Honolulu is still on the day before when it is midnight for the driver in Arizona
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try {
            DriverAcum acum = day(3, 1);
            // the 7-day cycle starts at the driver's midnight six days before today (base is two days ago)
            assertEquals(base - 4 * 86400, acum.getCycleStartTimestamp());

            // the unidentified-driving export's window: Kiritimati is a day or two ahead of GMT-12
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            long daysBack = EventManagerUtil.getDaysCycle(3) * 86400L;
            long dayStart = EventManagerUtil.GetDaysCycleTimestampForUnidentified(3, "Etc/GMT+12") + daysBack;
            long now = System.currentTimeMillis() / 1000;
            assertEquals(0, (dayStart - 12 * 3600) % 86400);
            assertTrue("day start " + dayStart + ", now " + now, dayStart <= now && now < dayStart + 86400);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void oilfieldCanadaThirteenHoursDriving() throws Exception {
        DriverAcum acum = day(19, 14);
        assertEquals(14, acum.getDrvShiftAcum(), H);
        assertEquals(14, acum.getDrvDailyAcum(), H);
        assertViolation(8, 6.5 + 13);
        assertViolation(6, 6.5 + 13);
    }

    @Test
    public void passengerTenHoursDriving() throws Exception {
        DriverAcum acum = day(9, 11);
        assertEquals(11, acum.getDrvShiftAcum(), H);
        assertViolation(25, 6.5 + 10);
        assertEquals(1, violations().size());
    }

    @Test
    public void asphaltElevenHoursDriving() throws Exception {
        DriverAcum acum = day(13, 12);
        assertEquals(12, acum.getDrvShiftAcum(), H);
        assertViolation(3, 6.5 + 11);
    }

    @Test
    public void asphaltDrivingAfterFourteenHoursOnDuty() throws Exception {
        // 15 h on duty without driving, then driving: the 14-hour limit is broken when driving starts
        Driver driver = driver(13);
        events(-12, "OFF", 0, "ON", 15, "D", 16, "OFF");
        adjust(driver);
        assertViolation(2, 15);
        assertEquals(violations().toString(), 1, violations().size());
    }

    @Test
    public void tenHoursOffResetsTheUsaShift() throws Exception {
        Driver driver = driver(1);
        events(-12, "OFF", 0, "D", 6, "OFF", 16, "D", 22, "OFF");
        DriverAcum acum = adjust(driver);
        assertEquals(6, acum.getDrvShiftAcum(), H);
        assertEquals(12, acum.getOnCycleAcum(), H);
        assertEquals(at(16), acum.getShiftStartTimestamp());
        assertTrue(violations().toString(), violations().isEmpty());
    }

    @Test
    public void usaSevenThreeSplitSleeperCountsNeitherPeriod() throws Exception {
        // 7 h sleeper berth and 3 h off pair up: the shift counts from the end of the sleeper period
        Driver driver = driver(1);
        events(-12, "OFF", 0, "D", 5, "SB", 12, "D", 17, "OFF", 20, "D", 25, "OFF");
        DriverAcum acum = adjust(driver);
        assertEquals(10, acum.getDrvShiftAcum(), H);
        assertEquals(at(12), acum.getShiftStartTimestamp());
        assertTrue(violations().toString(), violations().isEmpty());
    }

    @Test
    public void canadaDailyDrivingCountsAcrossShifts() throws Exception {
        // 8 h off end the Canadian shift but not the day: 6 h + 7.5 h of driving in the day
        Driver driver = driver(5);
        events(-12, "OFF", 0, "D", 6, "OFF", 14, "D", 21.5, "OFF");
        DriverAcum acum = adjust(driver);
        assertEquals(7.5, acum.getDrvShiftAcum(), H);
        assertEquals(13.5, acum.getDrvDailyAcum(), H);
        assertViolation(6, 14 + 7);
        assertEquals(1, violations().size());
    }

    @Test
    public void canadaFinishedDayWithoutTenHoursOffInHalfHourBlocks() throws Exception {
        // off 00:00-04:00, 11:00-11:20 and 18:15-24:00: 10 h 05 min, of which the 20 min block does not count
        Driver driver = driver(5);
        events(-12, "OFF", 4, "ON", 4.5, "D", 11, "OFF", 11 + 1 / 3.0, "D", 17.5, "ON", 18.25, "OFF", 30, "ON");
        adjust(driver);
        assertViolation(15, 24 - 0.25);
        assertEquals(1, violations().size());
    }

    /** Whether a schedule of the type is stored for a violation at the given hour (to the second the clock moved
     * on), to be shown the given seconds after it. */
    private boolean scheduled(Core.ScheduleType type, double hour, long showAfterSeconds) {
        for (Schedule schedule : ScheduleBL.GetSchedulesByType(type.ordinal())) {
            if (Math.abs(schedule.getTimestamp() - at(hour)) <= 2
                    && schedule.getOccurrenceTime() - schedule.getTimestamp() == showAfterSeconds) {
                return true;
            }
        }
        return false;
    }

    /** A recomputation while the driver has been driving for the given hours, up to now (hour 20). */
    private void drivingUntilNow(int ruleSet, double drivenHours) throws Exception {
        Driver driver = driver(ruleSet);
        base = System.currentTimeMillis() / 1000 - 20 * 3600;
        events(0, "OFF", 19.5 - drivenHours, "ON", 20 - drivenHours, "D");
        adjust(driver);
    }

    @Test
    public void nextViolationIsScheduledWhileDriving() throws Exception {
        // driving for the last 10 hours: the 11-hour limit comes in one hour
        drivingUntilNow(1, 10);
        assertTrue(scheduled(Core.ScheduleType.VIOLATION, 21, 60));
        assertTrue(scheduled(Core.ScheduleType.POSSIBLE_VIOLATION, 21, -1800));
    }

    @Test
    public void remainingTimesWhileDriving() throws Exception {
        // the summary AlarmService refreshes for the widget and the floating view
        drivingUntilNow(1, 10);
        CurrentStatusManager.UpdateRemainingTimes();
        WidgetStatus status = MySingleton.getInstance().getWidgetStatus();
        assertEquals(10, status.getCurrentAmountDriving(), 0.01);
        assertEquals(10.5, status.getCurrentAmountCycle(), 0.01);
        assertEquals(11, status.getDrivingShiftHoursAmount());
        assertTrue(status.getNextViolation(), status.getNextViolation().endsWith("11 hours driving limit"));
    }

    @Test
    public void oilfieldCanadaNextViolationCountsTheTimeInTheCurrentStatus() throws Exception {
        // driving for the last 12 hours: the 13-hour shift driving limit comes in one hour
        drivingUntilNow(19, 12);
        assertTrue(scheduled(Core.ScheduleType.VIOLATION, 21, 60));
    }
}
