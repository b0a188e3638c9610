/*
 * Asks the Play services fused location client for high-accuracy fixes every second and passes
 * each fix to the GPSService given at construction, which is also the Context used to get the
 * client. Results arrive on the main looper. Stopping removes the same callback object, which is
 * why it is held in a field.
 */
package services.providers;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import services.GPSService;

import utils.Utils;

/**
 * Location fixes from Google Play services' fused location provider, handed to the GPS service.
 */
public class GoogleLocationProvider implements IDelegateLocationProvider {

    private static final String TAG = GoogleLocationProvider.class.getSimpleName();
    private static final long INTERVAL_MILLIS = 1000L;

    private final FusedLocationProviderClient fusedLocationClient;
    private final IDelegateLocationResult delegate;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (delegate != null) {
                // One result can carry several locations; each is forwarded separately in the
                // list's order, so the delegate may be called more than once per callback.
                for (Location location : locationResult.getLocations()) {
                    delegate.onLocationResult(location);
                }
            }
        }
    };

    public GoogleLocationProvider(GPSService service) {
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(service);
        this.delegate = service;
    }

    @Override
    public void startLocationUpdates() {
        try {
            // The second argument is the desired update interval in milliseconds (1000, one
            // second).
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INTERVAL_MILLIS).build();
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            // A missing location permission is logged, and no updates are registered.
            Utils.CreateLogFile(TAG + ".startLocationUpdates: location permission missing: " + e.getMessage());
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".startLocationUpdates: " + e.getMessage());
        }
    }

    @Override
    public void removeLocationUpdates() {
        try {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".removeLocationUpdates: " + e.getMessage());
        }
    }
}
