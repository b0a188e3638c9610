/*
 * Geographic helpers built on Android's Location.distanceBetween, plus a read of the stored
 * places. GetBearing turns the initial bearing between two points into one of eight compass
 * labels. GetNearGeolocation scans a place list, usually the one GetGeoLocations returns, for the
 * nearest entry.
 */
package bussinessLogic;

import android.location.Location;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.geolocation.GeoLocation;

import utils.MyApplication;
import utils.Utils;

public class GeoLocationBL {

    /**
     * The order matters: index i stands for i × 45 degrees clockwise from north.
     */
    private static final String[] COMPASS_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    // Compass direction (8 points) from the first position to the second one
    public static String GetBearing(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        float[] results = new float[2];
        // A two-element array makes distanceBetween also fill results[1] with the initial bearing
        // in degrees, which can be negative (range -180 to 180).
        Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
        // Shifts a negative bearing into 0–360, for example -100 becomes 260.
        double bearing = (results[1] + 360.0) % 360.0;
        // Rounds to the nearest 45-degree sector; 260/45 = 5.78 rounds to 6, "W", and 350/45 =
        // 7.78 rounds to 8, which the modulo wraps to 0, "N".
        int index = (int) Math.round(bearing / 45.0) % COMPASS_POINTS.length;
        return COMPASS_POINTS[index];
    }

    /**
     * Returns an empty list, not null, when the read throws.
     */
    public static List<GeoLocation> GetGeoLocations() {
        List<GeoLocation> geoLocations = new ArrayList<>();
        try {
            geoLocations = MySQLClass.getInstance(MyApplication.GetAppContext()).GetGeoLocations();
        } catch (Exception e) {
            Utils.CreateLogFile("GeoLocationBL.GetGeoLocations: " + e.getMessage());
        }
        return geoLocations;
    }

    // The place of the list closest to the location, with its distance set in miles
    public static GeoLocation GetNearGeolocation(Location location, List<GeoLocation> geoLocations) {
        GeoLocation nearest = null;
        try {
            // A null location or list, or an empty list, returns null.
            if (location != null && geoLocations != null) {
                float nearestMeters = Float.MAX_VALUE;
                float[] results = new float[1];
                for (GeoLocation geoLocation : geoLocations) {
                    Location.distanceBetween(geoLocation.getLatitude(), geoLocation.getLongitude(),
                            location.getLatitude(), location.getLongitude(), results);
                    // The strict comparison keeps the first of two equally distant places.
                    if (results[0] < nearestMeters) {
                        nearestMeters = results[0];
                        nearest = geoLocation;
                    }
                }
                if (nearest != null) {
                    // The distance is written into the list element itself; meters become miles,
                    // so 3218.688 m is stored as 2.0.
                    nearest.setDistance(nearestMeters / 1609.344);
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("GeoLocationBL.GetNearGeolocation: " + e.getMessage());
        }
        return nearest;
    }
}
