/*
 * Checks the local SQLite store under Robolectric: an empty database gets the whole schema at
 * version 43 with the DTC fault mode descriptions seeded, a database marked version 42 is upgraded
 * on the next open, and objects stored through the BL classes read back unchanged. Round trips are
 * compared as Gson JSON, so a column that drops or swaps a serialized field fails the test. The
 * fill helper gives fields distinct values, which makes such a swap visible.
 */
package dataAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.Header;
import modelClasses.Shipment;
import modelClasses.ShipmentWarehouse;
import modelClasses.Transfer;
import testsupport.AppTestSupport;

/** The local SQLite database: its schema on a fresh install, and what the BL stores it reads back. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        // Tests count stored rows, such as the single transfer read back, so each one starts from
        // a reset app.
        AppTestSupport.resetApp();
    }

    /** Gives every number and text field of the object (and of its superclasses up to stop) a distinct value. */
    private static <T> T fill(T object, Class<?> stop, int seed) throws Exception {
        // n runs on across superclasses, so values stay distinct over the whole hierarchy; with
        // seed 0 the first field gets 1, the second 2.
        int n = seed;
        // stop must be the object's class or one of its superclasses; with Object.class every
        // declared field of the hierarchy is filled.
        for (Class<?> type = object.getClass(); type != stop; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields are skipped, so constants keep their values and use up no number.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                // n grows for every instance field, including those of types left at their
                // default, such as boolean or object fields.
                n++;
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(object, n);
                } else if (t == long.class) {
                    // Only primitive long is set; with seed 0 the third field, if long, gets
                    // 1700000003.
                    field.set(object, 1700000000L + n);
                } else if (t == double.class) {
                    // The quarter fraction makes a double column stored as an integer lose its
                    // value and fail the comparison.
                    field.set(object, n + 0.25);
                } else if (t == String.class) {
                    field.set(object, "v" + n);
                }
            }
        }
        return object;
    }

    @Test
    public void emptyDatabaseGetsTheWholeSchema() {
        SQLiteDatabase db = MySQLClass.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(43, db.getVersion());
        List<String> tables = new ArrayList<>();
        // containsAll lets the schema hold tables beyond the listed ones.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("header", "event", "shipment", "driverAcum", "driver",
                "violation", "notification", "schedule", "transfer", "vehicleProfile", "eld", "ecmLinkUpgrade", "dvirReport",
                "dtcReport", "dtcCodeReport", "dtcFMI", "assets", "driverCMV", "coDriver", "hosTransfer", "hosClient")));
        // the fault mode indicators of the DTCs are seeded
        assertEquals("Data Drifted Low", MySQLClass.getInstance(RuntimeEnvironment.getApplication()).GetFMIDescription(21));
    }

    // A database of version 42 had no place names: the upgrade adds them
    @Test
    public void upgradeFromVersion42FillsThePlaceNames() {
        MySQLClass helper = MySQLClass.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Dropping the geolocation table and marking the database version 42, then closing the
        // helper, makes the next open after resetApp run the upgrade from version 42.
        db.execSQL("DROP TABLE " + MyConfig.table_Geolocation);
        db.setVersion(42);
        helper.close();
        AppTestSupport.resetApp();

        assertFalse(GeoLocationBL.GetGeoLocations().isEmpty());
    }

    @Test
    public void driverAcumReadsBackEqualAndUpdates() throws Exception {
        DriverAcum stored = fill(new DriverAcum(), Object.class, 0);
        DriverAcumBL.AddDriverAcum(stored);
        // The filled DriverAcum is read back by its driver id, which fill set to a distinct
        // number.
        assertEquals(gson.toJson(stored), gson.toJson(DriverAcumBL.GetDriverAcum(stored.getHosDriverId())));

        // Changed fields are written with UpdateDriverAcum, so the second comparison checks the
        // update, not the insert.
        stored.setOnCycleAcum(61.5);
        stored.setVio72Off(1);
        DriverAcumBL.UpdateDriverAcum(stored);
        assertEquals(gson.toJson(stored), gson.toJson(DriverAcumBL.GetDriverAcum(stored.getHosDriverId())));
    }

    @Test
    public void eventDriverAndTransferReadBackEqual() throws Exception {
        Event event = fill(new Event(), Object.class, 0);
        event.setHosDriverId(101);
        event.setEventType(1);
        event.setEventStatus(1);
        int headerId = EventBL.AddEvent(event);
        assertTrue(headerId > 0);
        // AddEvent both returns the new header id and sets it on the event, so the JSON comparison
        // includes it.
        assertEquals(headerId, event.getHosHeaderId());
        Event read = EventBL.GetEventByHeaderId(headerId);
        assertEquals(gson.toJson(event), gson.toJson(read));
        assertTrue(read.isEqual(event));

        Driver driver = fill(new Driver(), Object.class, 100);
        // fill leaves object fields unset, so the nested home base, which getHomeBase must already
        // return, is filled on its own from seed 200.
        driver.setHomeBase(fill(driver.getHomeBase(), Object.class, 200));
        DriverBL.AddDriver(driver);
        assertEquals(gson.toJson(driver), gson.toJson(DriverBL.GetDriver(driver.getHosDriverId())));

        Transfer transfer = new Transfer(0, 101, "M1", "{\"e1\":5}", 4, 1700000123L, 1);
        TransferBL.AddTransferToTransfer(transfer);
        List<Transfer> transfers = TransferBL.GetTransfersFromTransfer(101);
        assertEquals(1, transfers.size());
        // The transfer was built with id 0; copying the generated id lets the JSON comparison
        // cover every other field.
        transfer.setTransferId(transfers.get(0).getTransferId());
        assertTrue(transfer.getTransferId() > 0);
        assertEquals(gson.toJson(transfer), gson.toJson(transfers.get(0)));
    }

    @Test
    public void shipmentReadsBackItsMillisecondPickupAndDeliveryTimes() throws Exception {
        Shipment shipment = fill(new Shipment(), Object.class, 0);
        shipment.setPickup(fill(new ShipmentWarehouse(), Object.class, 100));
        // The sub-second parts 123 and 456 show that pickup and delivery times keep milliseconds
        // rather than being cut to seconds.
        shipment.getPickup().setTimestamp(1700000000123L);
        shipment.setDelivery(fill(new ShipmentWarehouse(), Object.class, 200));
        shipment.getDelivery().setTimestamp(1700003600456L);
        ShipmentBL.AddShipment(shipment);
        assertTrue(shipment.getHosHeaderId() > 0);
        // AddShipment set the header id used here for the read through MySQLClass.
        Shipment read = MySQLClass.getInstance(RuntimeEnvironment.getApplication()).GetShipmentByHosHeaderId(shipment.getHosHeaderId());
        assertEquals(1700000000123L, read.getPickup().getTimestamp());
        assertEquals(1700003600456L, read.getDelivery().getTimestamp());
    }
}
