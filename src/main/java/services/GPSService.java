/*
 * Runs a sticky Android service that takes location fixes from two providers and turns them into a
 * shared position record. The platform provider is always started, and a Google provider is added
 * when Play services is present. Each fix is handled on its own thread in onLocationResult. That
 * step updates the static gpsLocation, adds GPS distance to the distance manager, and feeds the
 * jurisdiction and home-base checks. It asks for a reverse geocode when the city is unknown or the
 * last geocoded point is more than 8 km away. Geocode results from the Garmin broadcast, the
 * platform Geocoder or the signed HTTP task all run the same fill step, which can queue an IFTA
 * mileage transfer when the state changes. The static getters return null or stale values until
 * the service has started and handled fixes, and a DVIR configuration turns off the distance,
 * IFTA, diagnostic and jurisdiction work.
 */
package services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.TransferBL;

import com.garmin.android.fleet.api.NavigationSearchResultCode;
import com.google.gson.Gson;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;

import ecm.data.ECMDoubleValue;

import interfaces.IDelegateGetGeoCodeTaskControl;
import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.IFTAMileage;
import modelClasses.MovementProcess;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.geolocation.GeoLocation;

import services.providers.AndroidLocationProvider;
import services.providers.GoogleLocationProvider;

import tasks.GetGeocodeTaskController;

import utils.ATSEncoderURL;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Fixes from both providers come back through onLocationResult. Results from the HTTP geocode task
 * come back through the two onTaskGetGeoCode callbacks.
 */
public class GPSService extends Service implements IDelegateGetGeoCodeTaskControl, IDelegateLocationResult {

    /**
     * Keeps startService from creating second providers or a second wake lock when start commands
     * repeat. It is cleared only in onDestroy.
     */
    private static boolean isRunning = false;
    /**
     * Holds the last fix with reported accuracy under 100 m. It is the origin for distance
     * segments, the time-gap test, the 8 km re-geocode test and the home-base range test.
     */
    private static Location lastGPSLocation;
    private PowerManager.WakeLock wakeLock;
    /**
     * Position record shared through getGpsLocation. It is created on the first processed fix, so
     * it is null before that.
     */
    private static GPSLocation gpsLocation;
    /**
     * Replaced on every getAddressFromGoogleDVIR call. Its fields read "Unknown" until that call's
     * background thread fills them.
     */
    private static GPSLocation gpsLocationDVIR;
    /**
     * Whole miles between the previously stored gpsLocation and the new fix, capped at 6.
     */
    private int distanceLastCoordinates = 0;
    /**
     * GPS miles held back until the running total reaches 0.1 and can be reported.
     */
    private double pendingGpsDistance = 0;
    /**
     * Copy of the location at the last IFTA check that passed. A new transfer is built only when
     * the current state differs from this copy's state.
     */
    private GPSLocation lastIftaLocation = null;
    /**
     * Set to zero with an epoch date on start, then replaced on each processed fix by the
     * Bluetooth odometer value.
     */
    private static ECMDoubleValue lastReadOdometer;
    /**
     * Reference places loaded on start. They are used to build the nearest-place description for
     * Canadian positions.
     */
    private static List<GeoLocation> geoLocationList;
    /**
     * Coordinates at which a locality was last resolved, used by findCityAndState. Resetting them
     * to zero makes the next fix more than 8 km from (0, 0) start a new lookup.
     */
    private double latitudeAddress = 0;
    private double longitudeAddress = 0;
    /**
     * "1" once the ELD connection has been reported. The value is persisted under
     * ECM_CONNECTION_REPORTED, so the report is not repeated after a restart.
     */
    private static String ecmConnectionReported = "0";

    /**
     * Null when Play services is unavailable. Whether it is null decides which provider's fixes
     * onLocationResult processes.
     */
    private IDelegateLocationProvider locationProviderGoogle;
    private IDelegateLocationProvider locationProviderAndroid;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public GPSService() {
        super();
    }

    public void onCreate() {
        super.onCreate();
        // Loads the persisted flag before any geocode callback can test it.
        ecmConnectionReported = Utils.GetValue("ECM_CONNECTION_REPORTED");

        // From API 26 a service started from the background must promptly enter the foreground, or
        // the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ServiceNotificationCreator.getNotificationId(), ServiceNotificationCreator.getNotification(this));
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. Exceptions are
     * swallowed so a start command cannot crash the process.
     */
    @SuppressWarnings("unused")
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Repeated start commands do nothing extra, because startService skips setup while
            // isRunning is true.
            startService();
        } catch (Exception ignore) {
        }
        return START_STICKY;
    }

    public void onDestroy() {
        // Clears the static fix so a later start computes no distance from a stale point.
        // gpsLocation and the other statics keep their values.
        isRunning = false;
        lastGPSLocation = null;
        try {
            // Releasing a lock that is not held would throw, so release only when it is held.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ignore) {
        }

        // Stops updates from both providers so no more fixes reach onLocationResult after
        // destruction.
        if (locationProviderGoogle != null){
            locationProviderGoogle.removeLocationUpdates();
        }

        if (locationProviderAndroid != null){
            locationProviderAndroid.removeLocationUpdates();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }

        super.onDestroy();
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Starts the providers, resets the per-run state and acquires the wake lock, all once per run.
     * If a failure comes after isRunning is set, it is only logged, and later start commands skip
     * setup.
     */
    private void startService() {
        try {
            if (!isRunning) {
                // Always use android provider
                if (Utils.isGooglePlayServicesAvailable()) {
                    locationProviderGoogle = new GoogleLocationProvider(this);
                    locationProviderGoogle.startLocationUpdates();
                }

                locationProviderAndroid = new AndroidLocationProvider(this);
                locationProviderAndroid.startLocationUpdates();

                // Per-run state is reset here, so the first fix of a run starts no distance
                // segment.
                distanceLastCoordinates = 0;
                isRunning = true;
                lastGPSLocation = null;
                lastIftaLocation = null;
                // Placeholder of zero miles at the epoch until the first processed fix reads the
                // Bluetooth odometer.
                lastReadOdometer = new ECMDoubleValue(0.0, new Date(0));
                PowerManager pm = (PowerManager) MyApplication.GetAppContext().getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running with the screen off so fixes keep
                // coming. It is acquired without a timeout and held until onDestroy.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                //notify user if GPS is disabled
                if (!Utils.IsGPSProviderEnabled()) {
                    // Only informs the user; the providers stay registered and start delivering
                    // once GPS is turned on.
                    Toast.makeText(MyApplication.GetAppContext(), MyApplication.GetAppContext().getString(R.string.gps_provider_disabled), Toast.LENGTH_LONG).show();
                }
                // Fill geolocation list.
                geoLocationList = GeoLocationBL.GetGeoLocations();
            }
        } catch (Exception e) {
            Utils.CreateLogFile("GPSService.startService: " + e.getMessage());
        }
    }

    /**
     * Returns null until startService has loaded the list or a caller has set it.
     */
    public static List<GeoLocation> getGeoLocationList() {
        return geoLocationList;
    }

    /**
     * Replaces the reference list that the next Canadian description lookup will use.
     */
    public static void setGeoLocationList(List<GeoLocation> geoLocationList) {
        GPSService.geoLocationList = geoLocationList;
    }

    public static Location getLastGPSLocation() {
        return lastGPSLocation;
    }

    public static ECMDoubleValue getLastReadOdometer() {
        return lastReadOdometer;
    }

    /**
     * Finds the nearest reference place to the last accurate fix and writes a "<km> km <bearing>
     * <name> <province>" description. The place's distance is converted from miles to km and
     * printed unrounded, so 10 miles appears as about 16.09 km. Nothing changes when there is no
     * last fix or no place is found.
     */
    public static void getAddressFromCanada() {
        try {
            if (lastGPSLocation != null) {
                // Only latitude and longitude are copied, since the nearest-place search and the
                // bearing use nothing else.
                Location newLocation = new Location("gps");
                newLocation.setLatitude(lastGPSLocation.getLatitude());
                newLocation.setLongitude(lastGPSLocation.getLongitude());

                GeoLocation nearGeoLocation = GeoLocationBL.GetNearGeolocation(newLocation, geoLocationList);
                if (nearGeoLocation != null) {
                    double distanceKm = Utils.ConvertMilesToKm(nearGeoLocation.getDistance());
                    // The reference place comes first and the current position second, so the
                    // bearing is taken from the place toward the vehicle.
                    String bearing = GeoLocationBL.GetBearing(nearGeoLocation.getLatitude()
                            , nearGeoLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude());
                    String geoLocationDescription = String.format("%s km %s %s %s"
                            , String.valueOf(distanceKm), bearing, nearGeoLocation.getGeoGraphicalName(), nearGeoLocation.getProvince());
                    gpsLocation.setGeoLocationDescription(geoLocationDescription);
                    gpsLocation.setGeoLocation(nearGeoLocation);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("GPSService.getAddressFromCanada: " + e.getMessage());
        }
    }

    /**
     * Returns at once after installing an all-"Unknown" record. A background thread then geocodes
     * loc and fills that record, so readers see "Unknown" until the lookup finishes.
     */
    public static void getAddressFromGoogleDVIR(final Location loc) {
        gpsLocationDVIR = new GPSLocation("Unknown", "Unknown", "Unknown", "Unknown", 0.0, 0.0, 0, 0.0, 5, "Unknown");
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Offline, or with a zero latitude or longitude, no lookup is made and the
                        // record stays "Unknown".
                        if (Utils.IsOnline() && loc.getLatitude() != 0 && loc.getLongitude() != 0) {
                            List<Address> gpsAddressList = getAddressFromLocation(loc.getLatitude(), loc.getLongitude());

                            if (gpsAddressList != null && gpsAddressList.size() > 0) {
                                // getAddressFromLocation asks for at most one result, so the first
                                // address is the only one.
                                Address googleAddress = gpsAddressList.get(0);
                                String state = "Unknown";
                                if (googleAddress.getAdminArea() != null && googleAddress.getAdminArea().length() > 0) {
                                    state = googleAddress.getAdminArea();
                                }
                                String city = "Unknown";
                                if (googleAddress.getLocality() != null && googleAddress.getLocality().length() > 0) {
                                    city = googleAddress.getLocality();
                                }

                                String country = googleAddress.getCountryName() != null && googleAddress.getCountryName().length() > 0 ? googleAddress.getCountryName() : "Unknown";
                                String countryCode = googleAddress.getCountryCode() != null && googleAddress.getCountryCode().length() > 0 ? googleAddress.getCountryCode() : "Unknown";

                                gpsLocationDVIR.setCity(city);
                                gpsLocationDVIR.setState(state);
                                gpsLocationDVIR.setCountry(country);
                                gpsLocationDVIR.setCountryCode(countryCode);

                                // Both city and state are needed for a description. For example,
                                // "City , State" keeps the space before the comma from the format.
                                if ("Unknown".equals(city) || "Unknown".equals(state)) {
                                    gpsLocationDVIR.setGeoLocationDescription("Unknown");
                                } else {
                                    gpsLocationDVIR.setGeoLocationDescription(String.format("%s , %s", city, state));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure during the lookup resets every field to "Unknown".
                        gpsLocationDVIR.setCity("Unknown");
                        gpsLocationDVIR.setState("Unknown");
                        gpsLocationDVIR.setCountry("Unknown");
                        gpsLocationDVIR.setCountryCode("Unknown");
                        gpsLocationDVIR.setGeoLocationDescription("Unknown");
                        Utils.CreateLogFile("GPSService.getAddressFromGoogleDVIR: " + e.getMessage());
                    }
                }
            }).start();
        } catch (Exception e) {
            Utils.CreateLogFile("GPSService.getAddressFromGoogleDVIR: " + e.getMessage());
        }
    }

    /**
     * Reverse-geocodes the current gpsLocation on a background thread with the platform Geocoder.
     * Found fields are written back, and outside DVIR mode the IFTA and missing-data checks run.
     */
    private void getAddressFromGoogle() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Utils.IsOnline() && gpsLocation.getLatitude() != 0 && gpsLocation.getLongitude() != 0) {
                            List<Address> gpsAddressList = getAddressFromLocation(gpsLocation.getLatitude(), gpsLocation.getLongitude());

                            if (gpsAddressList != null && gpsAddressList.size() > 0) {
                                Address googleAddress = gpsAddressList.get(0);
                                String state = "Unknown";
                                if (googleAddress.getAdminArea() != null && googleAddress.getAdminArea().length() > 0) {
                                    state = googleAddress.getAdminArea();
                                }
                                String city = "Unknown";
                                if (googleAddress.getLocality() != null && googleAddress.getLocality().length() > 0) {
                                    city = googleAddress.getLocality();
                                    // The anchor moves only when a locality is found. Otherwise
                                    // city stays "Unknown", so findCityAndState retries on the
                                    // next fix.
                                    latitudeAddress = gpsLocation.getLatitude();
                                    longitudeAddress = gpsLocation.getLongitude();
                                }

                                String country = googleAddress.getCountryName() != null && googleAddress.getCountryName().length() > 0 ? googleAddress.getCountryName() : "Unknown";
                                String countryCode = googleAddress.getCountryCode() != null && googleAddress.getCountryCode().length() > 0 ? googleAddress.getCountryCode() : "Unknown";

                                gpsLocation.setCity(city);
                                gpsLocation.setState(state);
                                gpsLocation.setCountry(country);
                                gpsLocation.setCountryCode(countryCode);

                                if ("Unknown".equals(city) || "Unknown".equals(state)) {
                                    gpsLocation.setGeoLocationDescription("Unknown");
                                } else {
                                    gpsLocation.setGeoLocationDescription(String.format("%s , %s", city, state));
                                }

                                // The IFTA check needs a known state. The missing-data diagnostic
                                // runs after any non-empty result.
                                if (!Utils.isDVIRConfig()) {
                                    if (!"Unknown".equals(state)) {
                                        checkIftaState();
                                    }
                                    EventBL.checkMissingDataDiagnostic();
                                }
                            }
                        }
                    } catch (Exception e) {
                        gpsLocation.setCity("Unknown");
                        gpsLocation.setState("Unknown");
                        gpsLocation.setCountry("Unknown");
                        gpsLocation.setCountryCode("Unknown");
                        gpsLocation.setGeoLocationDescription("Unknown");
                        // A zeroed anchor makes the distance test in findCityAndState start a new
                        // lookup.
                        latitudeAddress = 0.0;
                        longitudeAddress = 0.0;
                        Utils.CreateLogFile("GPSService.GPSLocationListener.GetAddressTask: " + e.getMessage());
                    }
                }
            }).start();
        } catch (Exception e) {
            Utils.CreateLogFile("GPSService.getAddress: " + e.getMessage());
        }
    }

    /**
     * Blocking lookup, and both callers run it on background threads. It yields an empty list when
     * no Geocoder backend is present or the lookup throws. Locale.ENGLISH makes the address names
     * come back in English whatever the device language.
     */
    public static List<Address> getAddressFromLocation(double latitude, double longitude) {
        List<Address> addresses = new ArrayList<>();

        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(MyApplication.GetAppContext(), Locale.ENGLISH);
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            }
        } catch (Exception e) {
            // Logging is itself wrapped in a try, so a failure while logging cannot escape this
            // method.
            try {
                Utils.CreateLogFile("GPSService.getAddressFromLocationUsingGeocoder: " + e.getMessage());
            } catch (Exception e2) {
                Utils.CreateLogFile("GPSService.getAddressFromLocation: " + e2.getMessage());
            }
        }

        return addresses;
    }

    /**
     * Builds a reverse-geocode request from the current gpsLocation and the mobile id, signs it
     * and runs it asynchronously. The result arrives in onTaskGetGeoCodeSuccess or
     * onTaskGetGeoCodeFailure on this instance. gpsLocation must already exist.
     */
    public void getAddressFromATSService() {
        try {
            String devId = MySingleton.getInstance().getMobileId();
            String url = String.format("http://rg.geo.cx:8080/proxyrg/rg?client=%s&gp=%s,%s&mv=0&d=%s", "", String.valueOf(gpsLocation.getLatitude()), String.valueOf(gpsLocation.getLongitude()), devId);
            ATSEncoderURL encoderURL = new ATSEncoderURL("");
            url = encoderURL.signURL(url);
            GetGeocodeTaskController asyncTask = new GetGeocodeTaskController();
            asyncTask.setListener(this);
            asyncTask.execute(url);
        } catch (Exception e) {
            Utils.CreateLogFile("GPSService.getAddressFromATSService: " + e.getMessage());
        }
    }

    /**
     * Asks the Garmin fleet navigation searcher for the nearest address by ordered broadcast. The
     * reply is read by MyBroadcastReceiver, which runs after every other receiver and sees the
     * result code and extras they set.
     */
    private void getAddressFromGarmin() {
        Intent intent = new Intent("com.garmin.android.fleet.intent.action.NAVSEARCHER_REQUEST_NEAREST_ADDRESS");
        intent.putExtra("com.garmin.android.fleet.intent.extra.LATITUDE", gpsLocation.getLatitude());
        intent.putExtra("com.garmin.android.fleet.intent.extra.LONGITUDE", gpsLocation.getLongitude());
        intent.putExtra("com.garmin.android.fleet.intent.extra.NAVSEARCHER_REQUEST_COUNT", 200);

        try {
            sendOrderedBroadcast(intent, null, new MyBroadcastReceiver(), null, 200, null, null);
        } catch (SecurityException e) {
            // Failures are shown as short toasts from the service context and are not logged.
            Toast.makeText(this, "SecurityException:\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Exception:\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * BroadcastReceiver that gets launched when the nearest address search is complete.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * On an error or not-found code nothing is written. The fields keep the "Unknown" values
         * findCityAndState set before the request, so the next fix asks again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResultCode() == NavigationSearchResultCode.RESULT_ERROR.getValue() || getResultCode() == NavigationSearchResultCode.RESULT_NOT_FOUND.getValue()) {
            } else {
                // Passing false returns null rather than an empty bundle when no receiver set
                // extras.
                Bundle extras = getResultExtras(false);
                if (extras != null) {
                    Address address = extras.getParcelable("com.garmin.android.fleet.intent.extra.NAVSEARCHER_RESULT_ADDRESS");
                    if (address != null) {
                        String state = "Unknown";
                        if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                            state = address.getAdminArea();
                        }

                        String city = "Unknown";
                        if (address.getLocality() != null && address.getLocality().length() > 0) {
                            city = address.getLocality();
                            // The anchor moves only when a locality is resolved, as in the
                            // Geocoder path.
                            latitudeAddress = gpsLocation.getLatitude();
                            longitudeAddress = gpsLocation.getLongitude();
                        }

                        String country = address.getCountryName() != null && address.getCountryName().length() > 0 ? address.getCountryName() : "Unknown";
                        String countryCode = address.getCountryCode() != null && address.getCountryCode().length() > 0 ? address.getCountryCode() : "Unknown";

                        gpsLocation.setCity(city);
                        gpsLocation.setState(state);
                        gpsLocation.setCountry(country);
                        gpsLocation.setCountryCode(countryCode);

                        if ("Unknown".equals(city) || "Unknown".equals(state)) {
                            gpsLocation.setGeoLocationDescription("Unknown");
                        } else {
                            gpsLocation.setGeoLocationDescription(String.format("%s , %s", city, state));
                        }

                        // Same follow-up as the Geocoder path: the IFTA check for a known state,
                        // then the missing-data diagnostic.
                        if (!Utils.isDVIRConfig()) {
                            if (!"Unknown".equals(state)) {
                                checkIftaState();
                            }
                            EventBL.checkMissingDataDiagnostic();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a lookup when the city is "Unknown" or the last accurate fix is more than 8000 m from
     * the anchor (&& binds before ||). The fields are cleared to "Unknown" first, so every fix
     * that arrives before a reply also starts a lookup.
     */
    public void findCityAndState() {
        try {
            Location latLastAddressLoc = new Location("lastGPSAddress");
            latLastAddressLoc.setLatitude(latitudeAddress);
            latLastAddressLoc.setLongitude(longitudeAddress);
            if (gpsLocation.getCity() != null && gpsLocation.getCity().equals("Unknown")
                    || lastGPSLocation != null && lastGPSLocation.distanceTo(latLastAddressLoc) > 8000) {

                gpsLocation.setCity("Unknown");
                gpsLocation.setState("Unknown");
                gpsLocation.setCountry("Unknown");
                gpsLocation.setCountryCode("Unknown");
                gpsLocation.setGeoLocationDescription("Unknown");

                // Garmin configurations use the broadcast search and all others use the platform
                // Geocoder. The HTTP path is not chosen here.
                if (Utils.isGarminConfig()) {
                    getAddressFromGarmin();
                } else {
                    getAddressFromGoogle();
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("GPSService.GPSLocationListener.onLocationChanged.GettingAddress: " + e.getMessage());
        }
    }

    /**
     * On a background thread, queues an IFTA mileage transfer when the state differs from the last
     * one sent. A profile, an odometer above zero and a mobile id are required. For example, Texas
     * after Oklahoma queues one, and Texas again queues nothing. The first known state after a
     * start always qualifies, because lastIftaLocation starts as null.
     */
    private void checkIftaState() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                        double lastOdometer = Utils.GetLastReadOdometer();

                        if (vehicleProfile != null && lastOdometer > 0
                                && !MySingleton.getInstance().getMobileId().isEmpty()
                                && gpsLocation != null && gpsLocation.getState().length() > 0
                                && (lastIftaLocation == null || !gpsLocation.getState().equals(lastIftaLocation.getState()))) {
                            // The new record is a field-by-field copy, so later changes to
                            // gpsLocation do not move the comparison base. It is updated even when
                            // no driver is active, so that state change is not sent later.
                            lastIftaLocation = new GPSLocation(gpsLocation.getCity(), gpsLocation.getState(), gpsLocation.getCountry(), gpsLocation.getCountryCode(),
                                    gpsLocation.getLatitude(), gpsLocation.getLongitude(), gpsLocation.getDatetime(), gpsLocation.getSpeed(),
                                    gpsLocation.getDistanceLastCoordinates(), gpsLocation.getGeoLocationDescription());

                            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                            if (activeDriver != null) {
                                Driver coDriver = MySingleton.getInstance().getCoDriver();

                                int activeDriverId = activeDriver.getHosDriverId();
                                // Zero stands for no co-driver.
                                int coDriverId = coDriver == null ? 0 : coDriver.getHosDriverId();
                                int clientId = activeDriver.getHosClientId();
                                String tractorNumber = vehicleProfile.getTractorNumber();
                                String tractorVin = vehicleProfile.getTractorVin();

                                IFTAMileage iftaMileage = new IFTAMileage(MySingleton.getInstance().getMobileId(), lastIftaLocation.getDatetime()
                                        , clientId, activeDriverId, coDriverId, tractorNumber, tractorVin, lastIftaLocation.getState(), lastIftaLocation.getLatitude(), lastIftaLocation.getLongitude(), lastOdometer);

                                // Add transfer.
                                Transfer transfer = new Transfer();
                                // The mileage is sent as Gson JSON, with the motive stored as the
                                // IFTA_MILEAGE ordinal, and is queued through TransferBL.
                                transfer.setData(new Gson().toJson(iftaMileage));
                                transfer.setHosDriverId(activeDriverId);
                                transfer.setMotive(Core.TransferMotive.IFTA_MILEAGE.ordinal());

                                TransferBL.AddTransferToTransfer(transfer);
                            }
                        }
                    } catch (Exception e) {
                        Utils.CreateLogFile("GPSService.GPSLocationListener.CheckStateTask: " + e.getMessage());
                    }
                }
            }).start();
        } catch (Exception e) {
            Utils.CreateLogFile("GPSService.checkIftaState: " + e.getMessage());
        }
    }

    /**
     * True only when the driver has a home base whose address is not the empty string and a last
     * accurate fix exists beyond the range. A null address still passes the empty-string test. For
     * example, a fix 160 km away gives true, and no fix yet gives false.
     */
    private boolean isOutsideHomeBaseRange(Driver activeDriver) {
        boolean result = false;
        // Check if driver has set haul long range home base.
        if ((activeDriver.getHomeBase() != null) && (!"".equals(activeDriver.getHomeBase().getHomeBaseAddress()))) {
            Location location = new Location("newLocation");

            location.setLatitude(activeDriver.getHomeBase().getHomeBaseLatitude());
            location.setLongitude(activeDriver.getHomeBase().getHomeBaseLongitude());

            // Farther than 150 km from the home base.
            if ((lastGPSLocation != null) && (lastGPSLocation.distanceTo(location) > 150000.0F)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * For the active driver and the co-driver, each under an Asphalt rule set and out of range,
     * saves the fix timestamp in seconds as the long-haul timestamp. It runs on every accurate
     * fix, so the stored value tracks the latest fix outside the range.
     */
    private void checkOutsideHomeBaseRange(final long timestamp) {
        // Check if active has a long range haul home base.
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if ((activeDriver != null) && Utils.isAsphalt(activeDriver.getRuleSet()) && isOutsideHomeBaseRange(activeDriver)) {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                driverAcum.setLongHaulTimestamp(timestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        }

        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null && Utils.isAsphalt(coDriver.getRuleSet()) && isOutsideHomeBaseRange(coDriver)) {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId());

            if (driverAcum != null) {
                driverAcum.setLongHaulTimestamp(timestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        }
    }

    /**
     * Runs the diagnostic off the location thread. Both arguments are in seconds: the fix's own
     * time and the device clock when it was handled.
     */
    private void checkTimingMalfunction(final long atsGPSTimestamp, final long atsVehicleTimestamp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventBL.checkTimingMalfunction(atsGPSTimestamp, atsVehicleTimestamp);
            }
        }).start();
    }

    /**
     * Resets the fields and zeroes the anchor so the next fix starts a new lookup.
     */
    private void setUnknownLocation() {
        gpsLocation.setCity("Unknown");
        gpsLocation.setState("Unknown");
        gpsLocation.setCountry("Unknown");
        gpsLocation.setCountryCode("Unknown");
        gpsLocation.setGeoLocationDescription("Unknown");
        latitudeAddress = 0;
        longitudeAddress = 0;
    }

    /**
     * The value is overwritten on the next processed fix from BluetoothService.
     */
    public static void setLastReadOdometer(ECMDoubleValue odometer) {
        lastReadOdometer = odometer;
    }

    public static GPSLocation getGpsLocation() {
        return gpsLocation;
    }

    public static GPSLocation getGpsLocationDVIR() {
        return gpsLocationDVIR;
    }

    /**
     * Checks only the GPS provider, and gives false when no LocationManager is available.
     */
    public static boolean isProviderEnabled() {
        LocationManager locm = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
        return (locm != null && locm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    /**
     * Fills gpsLocation from the HTTP geocode result, and a null address resets it to "Unknown".
     * The first result with an active driver, while the persisted flag is not "1", reports the ELD
     * connection once. The flag is set before the report, so later results skip it even across
     * restarts.
     */
    @Override
    public void onTaskGetGeoCodeSuccess(Address address) {
        try {
            if (address != null) {
                if (MySingleton.getInstance().getActiveDriver() != null && !"1".equals(ecmConnectionReported)) {
                    setEcmConnectionReported("1");

                    EldBL.updateEldConnection(MySingleton.getInstance().getActiveDriver().getHosDriverId()
                            , MySingleton.getInstance().getActiveDriver().getHosClientId()
                            , MySingleton.getInstance().getMobileId()
                            , Core.BTDeviceType.VT7.name(), "MOV");

                }

                String missingValue = "Unknown";

                String stateAddress = missingValue;
                if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                    stateAddress = address.getAdminArea();
                }
                String city = missingValue;
                if (address.getLocality() != null && address.getLocality().length() > 0) {
                    city = address.getLocality();
                    // The anchor moves only when a locality is found, as in the other geocode
                    // paths.
                    latitudeAddress = gpsLocation.getLatitude();
                    longitudeAddress = gpsLocation.getLongitude();
                }

                String country = address.getCountryName() != null && address.getCountryName().length() > 0 ? address.getCountryName() : "Unknown";
                String countryCode = address.getCountryCode() != null && address.getCountryCode().length() > 0 ? address.getCountryCode() : "Unknown";

                gpsLocation.setCity(city);
                gpsLocation.setState(stateAddress);
                gpsLocation.setCountry(country);
                gpsLocation.setCountryCode(countryCode);

                // Same description rule as the other paths: both parts are required, or the
                // description is "Unknown".
                if (missingValue.equals(city) || missingValue.equals(stateAddress)) {
                    gpsLocation.setGeoLocationDescription(missingValue);
                } else {
                    gpsLocation.setGeoLocationDescription(String.format("%s , %s", city, stateAddress));
                }

                // The IFTA check needs a known state, and the missing-data diagnostic runs after
                // every non-null result.
                if (!Utils.isDVIRConfig()) {
                    if (!missingValue.equals(stateAddress)) {
                        checkIftaState();
                    }
                    EventBL.checkMissingDataDiagnostic();
                }
            } else {
                setUnknownLocation();
            }

        } catch (Exception e) {
            setUnknownLocation();
            Utils.CreateLogFile("GPSService.onTaskGetGeoCodeSuccess: " + e.getMessage());
        }
    }

    /**
     * The location becomes "Unknown" and the anchor is zeroed, so the next fix asks again.
     */
    @Override
    public void onTaskGetGeoCodeFailure(Throwable e) {
        setUnknownLocation();
        Utils.CreateLogFile("GPSService.onTaskGetGeoCodeFailure: " + e.getMessage());
    }

    /**
     * Persists the value before updating the static copy, so onCreate restores the same value
     * after a restart.
     */
    public static void setEcmConnectionReported(String report) {
        Utils.SaveKey("ECM_CONNECTION_REPORTED", report);
        ecmConnectionReported = report;
    }

    /**
     * Handles each fix on a new thread. Fixes that are null or have a zero latitude or longitude
     * are dropped. With a Google provider present, only fixes from providers other than GPS update
     * the state. Without one, only GPS-provider fixes do. GPS-provider fixes still reach the
     * timing check either way.
     */
    @Override
    public void onLocationResult(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                        // Device clock in seconds, not the fix's own time. It becomes the stored
                        // datetime and the home-base timestamp.
                        long gpsTimestamp = System.currentTimeMillis() / 1000;

                        boolean providerGPS = location.getProvider().equals(LocationManager.GPS_PROVIDER);

                        // Seconds since the last accurate fix, and zero when there is none.
                        long timeDifferenceSeconds = 0;
                        if (lastGPSLocation != null) {
                            timeDifferenceSeconds = (location.getTime() - lastGPSLocation.getTime()) / 1000;
                        }

                        if ((locationProviderGoogle != null && !providerGPS) || (locationProviderGoogle == null && providerGPS)) {
                            // Only fixes under 100 m accuracy move lastGPSLocation or add
                            // distance. Less accurate fixes still update gpsLocation below.
                            if (location.hasAccuracy() && location.getAccuracy() < 100) {
                                // Don't add unexpected distance values.
                                if (!Utils.isDVIRConfig() && lastGPSLocation != null && timeDifferenceSeconds <= 180) {
                                    // distanceTo is in meters; convert to km, then to miles
                                    double dist = lastGPSLocation.distanceTo(location) / 1000.0;
                                    dist = Utils.ConvertKmToMiles(dist);
                                    // Segments are counted only for a gap of 180 s or less. A
                                    // longer gap is never counted, because lastGPSLocation still
                                    // moves. For example, 0.04 pending plus 0.07 new reports 0.11
                                    // and clears the pending total, while 0.04 plus 0.03 keeps
                                    // 0.07 pending.
                                    DistanceDoubleValue distanceDoubleValue = new DistanceDoubleValue(pendingGpsDistance + dist, Core.DistanceProvider.GPS.ordinal());
                                    if (distanceDoubleValue.getValue() >= 0.1) {
                                        DistanceDataManager.getInstance().onDistanceResultByLocation(distanceDoubleValue);
                                        pendingGpsDistance = 0;
                                    } else {
                                        pendingGpsDistance += dist;
                                    }
                                }

                                // Updated after the distance step so the next segment is measured
                                // from this fix.
                                lastGPSLocation = location;
                                MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                                // The movement and idle anchors are only set when empty and are
                                // never overwritten here.
                                if (movementProcess != null) {
                                    if (movementProcess.getLastMovementKnownLocation() == null) {
                                        movementProcess.setLastMovementKnownLocation(location);
                                    }

                                    if (movementProcess.getLastIdleKnownLocation() == null) {
                                        movementProcess.setLastIdleKnownLocation(location);
                                    }
                                }
                            }

                            distanceLastCoordinates = 0;
                            // Snapshot of the Bluetooth odometer taken on each processed fix.
                            lastReadOdometer = BluetoothService.getLastOdometerValue();

                            if (gpsLocation != null) {
                                Location distanceFromLast = new Location("Provider");
                                distanceFromLast.setLatitude(gpsLocation.getLatitude());
                                distanceFromLast.setLongitude(gpsLocation.getLongitude());
                                // meters to km, then km to miles
                                distanceLastCoordinates = (int) Utils.ConvertKmToMiles(distanceFromLast.distanceTo(location) / 1000.0);
                                // The value is truncated to whole miles and capped. For example,
                                // 2.5 km is about 1.55 mi and gives 1, and 20 km is about 12.4 mi
                                // and gives 6.
                                if (distanceLastCoordinates > 6) {
                                    distanceLastCoordinates = 6;
                                }

                            } else {
                                // The first processed fix creates the record with every text field
                                // "Unknown".
                                gpsLocation = new GPSLocation();
                                gpsLocation.setCity("Unknown");
                                gpsLocation.setState("Unknown");
                                gpsLocation.setCountry("Unknown");
                                gpsLocation.setCountryCode("Unknown");
                                gpsLocation.setGeoLocationDescription("Unknown");
                            }

                            gpsLocation.setLongitude(location.getLongitude());
                            gpsLocation.setLatitude(location.getLatitude());
                            gpsLocation.setDatetime(gpsTimestamp);
                            gpsLocation.setSpeed(location.getSpeed() * 2.237); // m/s to mph
                            gpsLocation.setDistanceLastCoordinates(distanceLastCoordinates);

                            // This may start an asynchronous lookup, and its result writes
                            // gpsLocation later from another thread.
                            findCityAndState();

                            // The home-base and jurisdiction checks run only for accurate fixes
                            // outside DVIR mode.
                            if (location.hasAccuracy() && location.getAccuracy() < 100 && !Utils.isDVIRConfig()) {
                                checkOutsideHomeBaseRange(gpsTimestamp);
                                JurisdictionDataManager.getInstance().onJurisdictionResultByGPS(gpsLocation);
                            }

                            boolean canadaJurisdiction = false;
                            if (!Utils.isDVIRConfig()) {
                                Core.JurisdictionCoordinates canadaJurisdictionCoordinates = JurisdictionDataManager.getInstance().getJurisdictionByCoordinates(gpsLocation);
                                canadaJurisdiction = Core.JurisdictionCoordinates.CANADA_NORTH == canadaJurisdictionCoordinates
                                        || Core.JurisdictionCoordinates.CANADA_SOUTH == canadaJurisdictionCoordinates;
                            }

                            // Under a Canadian rule set or on Canadian coordinates, the
                            // description comes from the nearest reference place. Otherwise it is
                            // rebuilt as "City , State", or as an empty string when either part is
                            // "Unknown", unlike the "Unknown" the geocode paths write.
                            if (Utils.isRuleSetCanada() || canadaJurisdiction) {
                                getAddressFromCanada();

                            } else {
                                String address = "";
                                if (!"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState())) {
                                    address = String.format("%s , %s", gpsLocation.getCity(), gpsLocation.getState());
                                }

                                gpsLocation.setGeoLocationDescription(address);
                            }
                        }

                        // Uses a non-short-circuit &, so both sides are evaluated. It runs for
                        // every GPS-provider fix, including fixes the provider filter above
                        // skipped.
                        if (providerGPS & !Utils.isDVIRConfig()) {
                            checkTimingMalfunction(location.getTime() / 1000, gpsTimestamp);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling a fix is logged with its message only, and the
                    // fix is dropped.
                    Utils.CreateLogFile(e.getMessage());
                }
            }
        }).start();
    }
}
