package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;
import testsupport.AppTestSupport;

/**
 * The rules Utils carries out: the FMCSA ELD check values (49 CFR 395 subpart B appendix 4.4.5),
 * worked by hand below, dates in the driver's zone, and the VIN check digit.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /** 2024-01-05 00:30:15 UTC: still 01/04/24 19:30:15 in the driver's zone (time zone "0", US/Eastern). */
    private static final long TIMESTAMP = 1704414615L;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    @Test
    public void lineAndFileCheckValues() {
        // "1,ab.Z-9": 1 + 49 + 50 + 42 + 9 = 151 = 0x97 -> rotated left 3 times 0xBC -> xor 0x96 = 0x2A
        assertEquals("2A", Utils.CalculateLineCheckValue("1,ab.Z-9"));
        // "zzzz": 4 x 74 = 296 = 0x128 -> lower byte 0x28 -> rotated 0x41 -> xor 0x96 = 0xD7
        assertEquals("D7", Utils.CalculateLineCheckValue("zzzz"));
        // "ABC": 17 + 18 + 19 = 54 = 0x36 -> rotated 0xB1 -> xor 0x96 = 0x27
        assertEquals("27", Utils.CalculateLineCheckValue("ABC"));
        // file: 0x2A + 0xD7 + 0x27 = 0x0128 -> bytes 0x01, 0x28 rotated 0x08, 0x41 -> 0x0841 xor 0x969C = 0x9EDD
        assertEquals("9EDD", Utils.CalculateFileCheckValue(0x2A + 0xD7 + 0x27));
    }

    @Test
    public void eventDataCheckValueUsesTheDriversDateAndTime() {
        Driver driver = new Driver();
        driver.setTimeZone("0");
        driver.setHosUserName("driver1");
        Event event = new Event();
        event.setEventType(1);
        event.setEventCode(3);
        event.setTimestamp(TIMESTAMP);
        event.setVehicleMiles(1234.4);
        event.setElapsedEngineHours(56.78);
        event.setLatitude("40.12");
        event.setLongitude("-75.45");
        event.setTractorNumber("T100");
        // "1" "3" "010424" "193015" "1234" "56.8" "40.12" "-75.45" "T100" "driver1":
        // 1 + 3 + 11 + 19 + 10 + 19 + 7 + 21 + 37 + 365 = 493 = 0x1ED -> 0xED rotated 0x6F -> xor 0xC3 = 0xAC
        assertEquals("AC", Utils.CalculateDataCheckValue(event, driver));

        TimeZone zone = TimeZone.getTimeZone(driver.TimeZone());
        assertEquals("01/04/2024", Utils.formatDate(new Date(TIMESTAMP * 1000), zone));
        // daylight saving time: 2024-07-01 03:30:00 UTC is 23:30 the day before in EDT
        assertEquals("20240630_233000", Utils.formatReport(new Date(1719804600000L), zone));
    }

    @Test
    public void vinCheckDigit() {
        assertTrue(Utils.validateVin("1M8GDM9AXKP042788"));
        assertTrue(Utils.validateVin("11111111111111111"));
        assertFalse(Utils.validateVin("1M8GDM9A1KP042788"));
        assertFalse(Utils.validateVin("1M8GDM9AXKP04278"));
        assertFalse(Utils.validateVin("1O8GDM9AXKP042788"));
    }
}
