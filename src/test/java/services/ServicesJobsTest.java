/*
 * Exercises the background services (the AlarmService scheduler, GPSService, TransferService,
 * BluetoothService, ECM input and MyFirebaseMessagingService) against a local BackendServer and a
 * shadowed Geocoder. Most tests log a driver in, start services through Utils.Start… and
 * ServicesSupport.startRequested, then poll with ServicesSupport.waitFor. They advance the
 * main-looper clock with idleFor to reach timed work. Results are read from the app's transfer
 * queue by motive, from schedules, events and notifications, and from the records the server
 * keeps. setUp clears the geocoder answer before resetting the app, and tearDown stops services
 * and the server.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.ShipmentActivity;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.TransferBL;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import dataAccess.MySQLClass;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import modelClasses.ELD;
import modelClasses.Event;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import server.BackendServer;
import testsupport.AppTestSupport;
import testsupport.ServicesSupport;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Installs FixedGeocoder in place of the platform Geocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesJobsTest.FixedGeocoder.class)
/**
 * Jobs 38-44: the AlarmService scheduler, automatic driving, GPSService (geocoding, IFTA), the
 * TransferService sync with the backend stand-in, IFTA fuel, push messages and log upload.
 */
public class ServicesJobsTest {

    /** The platform geocoder (a Google service) answers with the address a test sets. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so the shadow the app's Geocoder gets reads what the test set. Null yields an
         * empty list. setUp resets it so an address never carries into the next test.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return address != null ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        FixedGeocoder.address = null;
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

    /**
     * Transfers are looked up by the motive's ordinal, so the enum order has to match what the app
     * stored.
     */
    private static List<Transfer> transfers(Core.TransferMotive motive) {
        return TransferBL.GetTransfersByMotive(motive.ordinal());
    }

    @Test
    public void alarmServicePassRestartsServicesAndRunsDueSchedules() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        // In seconds, like schedule times. The malfunction check must be queued once and at least
        // 3600 s later: started at second 1 000 000, it is due no earlier than 1 003 600.
        long now = System.currentTimeMillis() / 1000;
        Utils.StartAlarmService();
        ServicesSupport.startRequested(AlarmService.class);
        ServicesSupport.waitFor(() -> {
            List<Schedule> s = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
            return s.size() == 1 && s.get(0).getOccurrenceTime() >= now + 3600;
        });
        // Asserts that the scheduler pass asked for GPSService and TransferService to start.
        ServicesSupport.startRequested(GPSService.class);
        ServicesSupport.startRequested(TransferService.class);
    }

    @Test
    public void afterAnUpdateFromVersion196TheSchedulerDownloadsTheCarrierAndFinishesTheMigration() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        ELD eld = MySingleton.getInstance().getEld();
        // Marks the stored ELD as written by version 196, so the next scheduler pass treats the
        // app as updated from it.
        eld.setAppVersion(196);
        EldBL.AddEld(eld);
        Utils.StartAlarmService();
        ServicesSupport.startRequested(AlarmService.class);
        // The scheduler only queues the carrier download. The stored version must still read 196
        // until TransferService runs it.
        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION).size() == 1);
        assertEquals(196, MySingleton.getInstance().getEld().getAppVersion());

        ServicesSupport.startRequested(TransferService.class);
        // The migration advances in steps. It reaches 197 after the download, then 15 s of delayed
        // main-looper work takes it to 212, with no download transfer left queued.
        ServicesSupport.waitFor(() -> MySingleton.getInstance().getEld().getAppVersion() == 197);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ServicesSupport.waitFor(() -> MySingleton.getInstance().getEld().getAppVersion() == 212);
        assertTrue(transfers(Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION).isEmpty());
    }

    @Test
    public void ecmSpeedAndEnginePowerUpAreRecordedAutomatically() throws Exception {
        ServicesSupport.driveWithEcm();

        List<Event> duties = EventBL.GetEventsByTimestamps(201, 0, 0);
        // The newest duty event for driver 201 must be D, recorded through exactly one
        // ADD_EVENT_BY_ECM transfer for that driver.
        assertEquals("D", duties.get(duties.size() - 1).getNewDriverStatus());
        assertEquals(1, transfers(Core.TransferMotive.ADD_EVENT_BY_ECM).size());
        assertEquals(201, transfers(Core.TransferMotive.ADD_EVENT_BY_ECM).get(0).getHosDriverId());

        // the engine reported off, then on again: a power-up event and the power diagnostic check
        ECMDataManager.getInstance().OnEngineState(false);
        ECMDataManager.getInstance().OnEngineState(true);
        // The ignition event is looked up by tractor T100 and its VIN. It must read IGN_ON, and
        // exactly one power diagnostic schedule must exist.
        ServicesSupport.waitFor(() -> EventBL.GetLastIgnition("T100", "1HGCM82633A004352") != null);
        assertEquals("IGN_ON", EventBL.GetLastIgnition("T100", "1HGCM82633A004352").getNewDriverStatus());
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal()).size());
    }

    @Test
    public void gpsFixesAreGeocodedAndEachStateEntryQueuesIftaMileage() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        Utils.StartAlarmService();
        ServicesSupport.startRequested(AlarmService.class);
        ServicesSupport.startRequested(BluetoothService.class);
        ServicesSupport.startRequested(GPSService.class);
        // Gives the ECM an odometer reading before any fix arrives.
        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(12345.0, new Date()));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // Each fix is geocoded to the address set just before it. Going from Illinois to Indiana
        // must add one IFTA_MILEAGE transfer per state entered, each naming its state.
        FixedGeocoder.address = address("Springfield", "Illinois");
        shadowOf(locationManager).simulateLocation(fix(39.78, -89.65));
        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.IFTA_MILEAGE).size() == 1);
        // The expected text joins city and state with " , ", a space on each side of the comma.
        assertEquals("Springfield , Illinois", Utils.getGeoLocation());
        assertTrue(transfers(Core.TransferMotive.IFTA_MILEAGE).get(0).getData().contains("Illinois"));

        // 2 s of looper time pass before the geocoder answer and the position change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FixedGeocoder.address = address("Terre Haute", "Indiana");
        shadowOf(locationManager).simulateLocation(fix(39.47, -87.41));
        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.IFTA_MILEAGE).size() == 2);
        assertTrue(transfers(Core.TransferMotive.IFTA_MILEAGE).get(1).getData().contains("Indiana"));
    }

    @Test
    public void inCanadaTheLocationIsDescribedFromTheNearestShippedPlace() throws Exception {
        ServicesSupport.login("driver3", "Pass201", 2);
        Utils.StartAlarmService();
        ServicesSupport.startRequested(AlarmService.class);
        ServicesSupport.startRequested(GPSService.class);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        FixedGeocoder.address = address("Regina", "Saskatchewan");
        shadowOf(locationManager).simulateLocation(fix(50.54, -104.61)); // about 10 km north of Regina
        // the first fix is also geocoded, and that answer may come last; the next fix is described from the table
        ServicesSupport.waitFor(() -> GPSService.getGpsLocation() != null && "Regina".equals(GPSService.getGpsLocation().getCity())
                && !"Unknown".equals(GPSService.getGpsLocation().getGeoLocationDescription()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locationManager).simulateLocation(fix(50.54, -104.61));
        // A second fix at the same place must be described in the distance form, so the test waits
        // for " km ".
        ServicesSupport.waitFor(() -> GPSService.getGpsLocation().getGeoLocationDescription().contains(" km "));
        String description = GPSService.getGpsLocation().getGeoLocationDescription();
        // Accepts 9 or 10 whole kilometres with at least one decimal digit, direction N, place
        // Regina and province SK, e.g. "9.8 km N Regina SK".
        assertTrue(description, description.matches("(9|10)\\.\\d+ km N Regina SK"));
    }

    @Test
    public void transferServiceSendsQueuedEventsAndKeepsTheServerIds() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        assertTrue(transfers(Core.TransferMotive.ADD_EVENT).size() > 0);
        Utils.StartTransferService();
        ServicesSupport.startRequested(TransferService.class);

        // Done when driver 101 has no queued transfers and no send is running.
        ServicesSupport.waitFor(() -> TransferBL.GetTransfersFromTransfer(101).isEmpty() && !TransferService.isIsSendingData());
        List<Event> onServer = server.getEvents(101);
        // Exactly one event, the login, is expected on the server.
        assertEquals(1, onServer.size());
        // The local copy is found by the server's HosEventId, so that id was written back, and it
        // must keep the same timestamp.
        Event login = EventBL.GetEventByHosEventId(onServer.get(0).getHosEventId());
        assertNotNull(login);
        assertEquals(onServer.get(0).getTimestamp(), login.getTimestamp());
    }

    @Test
    public void carrierEditWaitingOnTheServerIsDownloadedAndConfirmed() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        // addServerTransfer returns the id of the waiting edit, whose payload is an empty tf1
        // list.
        int edit = server.addServerTransfer(101, Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode(), "{\"tf1\":[]}");
        Utils.StartTransferService();
        ServicesSupport.startRequested(TransferService.class);
        // After the first pass, one DOWNLOAD_TRANSFERS_BY_DRIVER transfer is queued and the send
        // that queued it has finished.
        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER).size() == 1
                && !TransferService.isIsSendingData());

        // Each 60 s idle moves the sync service on by a minute. First the edit is stored under the
        // server's id and the download transfer leaves the queue. Then the confirmation is sent,
        // and the edit must end with status DOWNLOAD_COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ServicesSupport.waitFor(() -> MySQLClass.getInstance(app).GetHOSTransfer(edit) != null
                && transfers(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW).isEmpty()
                && !TransferService.isIsSendingData());
        assertEquals(Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal(), MySQLClass.getInstance(app).GetHOSTransfer(edit).getStatus().intValue());
    }

    @Test
    public void twelveFailedSendsRaiseTheDataTransferDiagnosticAndASendClearsIt() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        String mobileId = MySingleton.getInstance().getMobileId();
        // The diagnostic code is wrapped in single quotes, the form the lookup takes it in.
        String dataTransfer = "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'";
        // Stopping the server before the first pass makes every send fail.
        server.stop();
        Utils.StartTransferService();
        ServicesSupport.startRequested(TransferService.class);
        // After the first failed send, transferServiceTime reads 5, the back-off in minutes.
        ServicesSupport.waitFor(() -> TransferService.transferServiceTime == 5 && !TransferService.isIsSendingData());

        // Allows up to 80 minutes. Twelve failed sends five minutes apart take about 55, so the
        // diagnostic must not appear before minute 50. Its event code must be 3, and the queued
        // events must still be waiting.
        int minutes = minutesUntil(() -> EventBL.GetLastMalFunctionDiagnostic(mobileId, dataTransfer) != null, 80);
        assertTrue("diagnostic after " + minutes + " minutes", minutes > 50); // retried every 5 minutes
        assertEquals(3, EventBL.GetLastMalFunctionDiagnostic(mobileId, dataTransfer).getEventCode());
        assertTrue(transfers(Core.TransferMotive.ADD_EVENT).size() > 0);

        Thread.sleep(1100); // the clearing event must come in a later second than the diagnostic
        server = AppTestSupport.startServer();
        // With the server back, a back-off plus a successful send fits in 7 minutes. The same
        // diagnostic must then carry event code 4.
        minutesUntil(() -> EventBL.GetLastMalFunctionDiagnostic(mobileId, dataTransfer).getEventCode() == 4, 7);
    }

    /** Lets the sync service's minutes pass until the condition holds; answers how many passed. */
    private static int minutesUntil(BooleanSupplier condition, int most) throws InterruptedException {
        // Counts whole minutes of main-looper time until the condition holds, and returns 0 if it
        // already does. The bound is checked before each minute, so with most set to 80 the 81st
        // minute fails the test.
        int minutes = 0;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in " + most + " minutes", minutes++ < most);
            // Read before the minute passes. A value of 1 or less means this minute's tick is the
            // one that sends.
            boolean sendsThisMinute = TransferService.transferServiceTime <= 1;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // After a sending minute the loop waits until the send has finished and the counter is
            // back at 5. It also stops waiting once the condition holds, which lets a successful
            // send end the wait.
            if (sendsThisMinute) { // a failed send backs off 5 minutes
                ServicesSupport.waitFor(() -> TransferService.transferServiceTime == 5 && !TransferService.isIsSendingData()
                        || condition.getAsBoolean());
            }
        }
        return minutes;
    }

    @Test
    public void serverCode2LogsTheDriverOutAndOpensLogin() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        // Logs driver1 in from OTHERDEVICE, and the next sync is expected to log the driver out on
        // this device.
        otherDeviceLogsIn("driver1", "Pass101");
        Utils.StartTransferService();
        ServicesSupport.startRequested(TransferService.class);

        ServicesSupport.waitFor(() -> MySingleton.getInstance().getActiveDriver() == null && !TransferService.isIsSendingData());
        Intent next = shadowOf(app).getNextStartedActivity();
        // LoginActivity must open with origin "transfer", and the local drivers table must be
        // empty.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("transfer", next.getStringExtra("origin"));
        assertTrue(DriverBL.GetDrivers().isEmpty());
    }

    private void otherDeviceLogsIn(String user, String password) throws Exception {
        // A SOAP 1.1 LogIn request for the same user, sent under a different mobile id.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<LogIn xmlns=\"http://tempuri.org/\"><HOSUserName>" + user + "</HOSUserName><Password>" + password + "</Password>"
                + "<MobileId>OTHERDEVICE</MobileId><AppVersion>212</AppVersion></LogIn></soap:Body></soap:Envelope>";
        // Posts to HOSWebService.asmx on the test server's port. The SOAPAction header names the
        // LogIn operation.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + server.getPort() + "/HOSWebService.asmx").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "http://tempuri.org/LogIn");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Needs HTTP 200, and the server must now see driver 101 logged in on OTHERDEVICE.
        assertEquals(200, c.getResponseCode());
        assertTrue(server.isLoggedIn(101, "OTHERDEVICE"));
    }

    @Test
    public void pushMessageQueuesTransferDownloadAndNotifiesTheDriver() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        // The same type-3 data is sent twice. The copy for 102 is expected to be ignored, so only
        // one download transfer, for 101, results, along with notification id 3 titled "Log edit".
        data.put("NotificationType", "3");
        data.put("HOSDriverId", "102"); // not logged in on this tablet: ignored
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Log edit", "Not for you")));
        data.put("HOSDriverId", "101");
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Log edit", "The carrier edited your log")));

        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER).size() == 1);
        assertEquals(101, transfers(Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER).get(0).getHosDriverId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServicesSupport.waitFor(() -> shadowOf(manager).getNotification(3) != null);
        assertEquals("Log edit", shadowOf(shadowOf(manager).getNotification(3)).getContentTitle());
    }

    @Test
    public void pushedShipmentIsStoredAndNotifiedWithItsScreen() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        long now = System.currentTimeMillis() / 1000;
        Map<String, String> data = new HashMap<>();
        // Every field a shipment push carries. The test looks the shipment up by driver 101 and
        // this Timestamp. EndTimeStamp and DeliveryTimestamp are 7200 s (two hours) later.
        String[][] fields = {{"NotificationType", "1"}, {"MobileId", ""}, {"HOSClientId", "1"}, {"Timestamp", "" + now},
                {"HOSDriverId", "101"}, {"HOSCoDriverId", "0"}, {"TractorNumber", "T100"}, {"TractorPlate", ""}, {"TrailerPlate", ""},
                {"TractorVin", ""}, {"TrailerNumber", ""}, {"City", "Springfield"}, {"State", "IL"}, {"Latitude", "39.78"},
                {"Longitude", "-89.65"}, {"VehicleMiles", "0"}, {"Type", "1"}, {"OriginalTimeStamp", "" + now},
                {"StartTimeStamp", "" + now}, {"EndTimeStamp", "" + (now + 7200)}, {"ShipperName", "ACME"},
                {"ShipmentNumber", "SH-42"}, {"Commodity", "Steel"}, {"Action", "0"}, {"Description", "Coils"},
                {"PickupTimestamp", "" + now}, {"PickupBay", "1"}, {"PickupParking", "A"}, {"PickupNotes", ""},
                {"DeliveryTimestamp", "" + (now + 7200)}, {"DeliveryBay", "2"}, {"DeliveryParking", "B"}, {"DeliveryNotes", ""}};
        for (String[] field : fields) {
            data.put(field[0], field[1]);
        }
        // A data-only message, with no notification part.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServicesSupport.waitFor(() -> shadowOf(manager).getNotification(3) != null);
        Shipment shipment = ShipmentBL.GetShipmentById(101, now);
        assertEquals("SH-42", shipment.getShipmentNumber());
        // The notification's content intent must open ShipmentActivity for the stored shipment's
        // HosHeaderId. The -1 default shows up if the extra is missing.
        Intent open = shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent();
        assertEquals(ShipmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(shipment.getHosHeaderId(), open.getIntExtra("shipment_hos_header_id", -1));
    }

    @Test
    public void newPushTokenIsKeptAndSentToTheServer() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        // The token must be in the TOKEN preferences under "token" straight away. The next
        // TransferService pass must send exactly one UPDATE_TOKEN record carrying it as
        // deviceToken.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-42");

        assertEquals("token-42", app.getSharedPreferences("TOKEN", Context.MODE_PRIVATE).getString("token", ""));
        Utils.StartTransferService();
        ServicesSupport.startRequested(TransferService.class);
        ServicesSupport.waitFor(() -> server.getRecords("UPDATE_TOKEN").size() == 1);
        assertEquals("token-42", server.getRecords("UPDATE_TOKEN").get(0).getAsJsonObject().get("deviceToken").getAsString());
    }

    @Test
    public void logUploadRequestedByPushIsSentByTheSchedulerAndTransferService() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        Utils.CreateLogFile("diagnostic line for the carrier");
        long now = System.currentTimeMillis() / 1000;
        // el3 is 10 s in the past and el5 is 600, and the rescheduled upload is expected at el3 +
        // el5. For now = 1 000 000 that is 999 990 + 600 = 1 000 590.
        String request = "{\"el1\":\"" + MySingleton.getInstance().getMobileId() + "\",\"el2\":1,\"el3\":" + (now - 10)
                + ",\"el4\":" + (now + 3600) + ",\"el5\":600,\"el6\":1}";
        Map<String, String> data = new HashMap<>();
        data.put("NotificationType", "5");
        data.put("Data", request);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The push only stores a SEND_LOG_APP_DATA schedule. The scheduler pass turns it into a
        // transfer, and TransferService sends that.
        ServicesSupport.waitFor(() -> ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal()).size() == 1);

        Utils.StartAlarmService();
        ServicesSupport.startRequested(AlarmService.class);
        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.SEND_APP_LOG_DATA).size() == 1);
        ServicesSupport.startRequested(TransferService.class);

        ServicesSupport.waitFor(() -> server.getRecords("SEND_APP_LOG_DATA").size() == 1);
        // The first entry of the sl1 list: fr1 is the file name and fr2 its content in Base64,
        // which must contain the line written at the start.
        JsonObject file = server.getRecords("SEND_APP_LOG_DATA").get(0).getAsJsonObject().getAsJsonArray("sl1").get(0).getAsJsonObject();
        assertEquals("temp_log_hos.txt", file.get("fr1").getAsString());
        assertTrue(new String(android.util.Base64.decode(file.get("fr2").getAsString(), android.util.Base64.DEFAULT), "UTF-8")
                .contains("diagnostic line for the carrier"));
        // After the send, exactly one upload schedule remains, moved to its next time.
        List<Schedule> next = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
        assertEquals(1, next.size());
        assertEquals(now - 10 + 600, next.get(0).getOccurrenceTime());
    }

    @Test
    public void fuelEnteredInTheOnDutyRemarkIsSentAsIftaFuel() throws Exception {
        ServicesSupport.login("driver1", "Pass101", 1);
        Utils.StartGPSService();
        ServicesSupport.startRequested(GPSService.class);
        // Geocoded before any status change so the fuel record can carry Illinois as its state.
        FixedGeocoder.address = address("Springfield", "Illinois");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(39.78, -89.65));
        ServicesSupport.waitFor(() -> "Springfield , Illinois".equals(Utils.getGeoLocation()));
        PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class,
                new Intent(app, PrincipalActivity.class).putExtra("origin", "vehicle_profile")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismisses the dialogs shown at startup so latestAlert only finds those the buttons open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }

        // ON flow: confirm the change, accept the remark dialog empty, answer the location prompt,
        // then wait until ON is recorded for driver 101.
        activity.findViewById(R.id.btnOn).performClick();
        positive(latestAlert());
        positive(latestAlert()); // no ON remark
        answerLocation();
        ServicesSupport.waitFor(() -> "ON".equals(EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(101))));
        // OFF flow: confirm, then enter 50 in the remark dialog's fuel field before accepting it.
        activity.findViewById(R.id.btnOff).performClick();
        positive(latestAlert());
        AlertDialog remark = latestAlert();
        ((EditText) remark.findViewById(R.id.etFuelPurchased)).setText("50");
        positive(remark);
        answerLocation();

        // The fuel must be queued as one IFTA_FUEL transfer and reach the server with if10 = 50.0,
        // if3 = 101 and if7 = Illinois.
        ServicesSupport.waitFor(() -> transfers(Core.TransferMotive.IFTA_FUEL).size() == 1);
        Utils.StartTransferService();
        ServicesSupport.startRequested(TransferService.class);
        ServicesSupport.waitFor(() -> server.getRecords("IFTA_FUEL").size() == 1);
        JsonObject fuel = server.getRecords("IFTA_FUEL").get(0).getAsJsonObject();
        assertEquals(50.0, fuel.get("if10").getAsDouble(), 0.001);
        assertEquals(101, fuel.get("if3").getAsInt());
        assertEquals("Illinois", fuel.get("if7").getAsString());
    }

    /**
     * Fills and accepts the location prompt only when the latest dialog has a location field and
     * is showing. Otherwise it does nothing.
     */
    private static void answerLocation() {
        AlertDialog dialog = latestAlert();
        if (dialog.findViewById(R.id.etLocation) != null && dialog.isShowing()) {
            ((EditText) dialog.findViewById(R.id.etLocation)).setText("Springfield, IL");
            positive(dialog);
        }
    }

    /**
     * Idles first so a dialog posted by the last click is already showing. The cast throws
     * ClassCastException if the latest dialog is not an AlertDialog.
     */
    private static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void positive(AlertDialog dialog) {
        // Idling after the click lets the button's handler, and any dialog it opens, run before
        // the caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The country is United States / US whatever city and state are passed.
     */
    private static Address address(String city, String state) {
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setCountryName("United States");
        address.setCountryCode("US");
        return address;
    }

    private static Location fix(double latitude, double longitude) {
        // Stamped with the current time when built, with 5 m accuracy.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }
}
