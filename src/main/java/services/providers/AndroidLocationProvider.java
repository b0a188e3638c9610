/*
 * Registers for GPS fixes with the platform LocationManager on startLocationUpdates and forwards
 * each fix to the GPSService it was built with, which serves both as the Context for the system
 * service and as the result delegate. Updates arrive on the main looper, so onLocationChanged runs
 * on the main thread. removeLocationUpdates unregisters the same listener instance, and does
 * nothing unless a start call obtained the LocationManager first.
 */
package services.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import services.GPSService;

import utils.Utils;

/**
 * Location fixes from the platform's LocationManager GPS provider, handed to the GPS service.
 */
public class AndroidLocationProvider implements IDelegateLocationProvider {

    private static final String TAG = AndroidLocationProvider.class.getSimpleName();
    /**
     * At most one fix per second is asked for; with a minimum distance of 0 a fix is delivered
     * even when the vehicle has not moved.
     */
    private static final long MIN_TIME_MILLIS = 1000L;
    private static final float MIN_DISTANCE_METERS = 0f;

    private final Context context;
    private final IDelegateLocationResult delegate;
    private LocationManager locationManager;

    /**
     * Kept in a field so that removeUpdates gets the exact object that was registered; the status
     * and provider callbacks are empty, so a disabled GPS is not reported to the delegate.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (delegate != null) {
                delegate.onLocationResult(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AndroidLocationProvider(GPSService service) {
        this.context = service;
        this.delegate = service;
    }

    @Override
    public void startLocationUpdates() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // When the device has no GPS provider nothing is registered and no error is logged.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, MIN_DISTANCE_METERS,
                        locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Utils.CreateLogFile(TAG + ".startLocationUpdates: location permission missing: " + e.getMessage());
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".startLocationUpdates: " + e.getMessage());
        }
    }

    @Override
    public void removeLocationUpdates() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".removeLocationUpdates: " + e.getMessage());
        }
    }
}
