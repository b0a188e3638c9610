package apollo.hos.jurisdiction;

import bussinessLogic.DriverBL;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Works out the jurisdiction (Canada south or north of latitude 60N, USA, Alaska) of the vehicle's
 * GPS position and keeps the last one found. When the position enters another jurisdiction, each
 * logged driver whose profile has another jurisdiction is asked to change it (notification).
 */
public class JurisdictionDataManager {

    private static final String TAG = JurisdictionDataManager.class.getSimpleName();

    // Canada North is the part of Canada north of latitude 60N.
    private static final double LATITUDE_CANADA_NORTH = 60.0;
    // North of 60N the 141st meridian is the border between Alaska and Canada.
    private static final double LONGITUDE_ALASKA_BORDER = -141.0;

    private static JurisdictionDataManager jurisdictionDataManager;

    private Core.JurisdictionCoordinates lastJurisdiction;

    public static synchronized JurisdictionDataManager getInstance() {
        if (jurisdictionDataManager == null) {
            jurisdictionDataManager = new JurisdictionDataManager();
        }
        return jurisdictionDataManager;
    }

    public synchronized Core.JurisdictionCoordinates getLastJurisdiction() {
        return lastJurisdiction;
    }

    public synchronized void setLastJurisdiction(Core.JurisdictionCoordinates lastJurisdiction) {
        this.lastJurisdiction = lastJurisdiction;
    }

    /**
     * Jurisdiction of the position: the country (and state) found by the geocoder decides, and the
     * latitude splits Canada; without a known country only a position north of 60N can be told
     * (Alaska west of the 141st meridian, else Canada North). Null when it cannot be told.
     */
    public Core.JurisdictionCoordinates getJurisdictionByCoordinates(GPSLocation gpsLocation) {
        if (gpsLocation == null || (gpsLocation.getLatitude() == 0 && gpsLocation.getLongitude() == 0)) {
            return null;
        }
        double latitude = gpsLocation.getLatitude();
        double longitude = gpsLocation.getLongitude();
        String countryCode = gpsLocation.getCountryCode();
        String country = gpsLocation.getCountry();
        String state = gpsLocation.getState();

        if ("CA".equalsIgnoreCase(countryCode) || "Canada".equalsIgnoreCase(country)) {
            return latitude >= LATITUDE_CANADA_NORTH ? Core.JurisdictionCoordinates.CANADA_NORTH : Core.JurisdictionCoordinates.CANADA_SOUTH;
        }
        if ("US".equalsIgnoreCase(countryCode) || "United States".equalsIgnoreCase(country)) {
            if ("Alaska".equalsIgnoreCase(state) || "AK".equalsIgnoreCase(state)) {
                return Core.JurisdictionCoordinates.ALASKA;
            }
            return Core.JurisdictionCoordinates.USA;
        }
        if (latitude >= LATITUDE_CANADA_NORTH) {
            return longitude <= LONGITUDE_ALASKA_BORDER ? Core.JurisdictionCoordinates.ALASKA : Core.JurisdictionCoordinates.CANADA_NORTH;
        }
        return null;
    }

    /**
     * A new GPS position: when its jurisdiction differs from the last one, it becomes the last one
     * and the logged drivers with another jurisdiction in their profile are notified.
     */
    public void onJurisdictionResultByGPS(GPSLocation gpsLocation) {
        try {
            Core.JurisdictionCoordinates jurisdiction = getJurisdictionByCoordinates(gpsLocation);
            if (jurisdiction == null) {
                return;
            }
            synchronized (this) {
                if (jurisdiction == lastJurisdiction) {
                    return;
                }
                lastJurisdiction = jurisdiction;
            }

            notifyDriver(MySingleton.getInstance().getActiveDriver(), jurisdiction);
            notifyDriver(MySingleton.getInstance().getCoDriver(), jurisdiction);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".onJurisdictionResultByGPS: " + e.getMessage());
        }
    }

    private void notifyDriver(Driver driver, Core.JurisdictionCoordinates jurisdiction) {
        if (driver != null && driver.getJurisdictionCode() != jurisdiction.getCode()) {
            DriverBL.showChangeJurisdictionNotification(driver, jurisdiction);
        }
    }
}
