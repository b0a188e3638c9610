package services.providers;

import interfaces.IDelegateLocationProvider;

import services.GPSService;

import utils.Utils;

/**
 * Location fixes from Google Play services' fused location provider. Play services location is not
 * part of this build, so this provider reports that it is unavailable and delivers no fixes;
 * GPSService works with AndroidLocationProvider (Utils.isGooglePlayServicesAvailable() must then
 * answer false, or GPSService would wait for fixes from this provider).
 */
public class GoogleLocationProvider implements IDelegateLocationProvider {

    private static final String TAG = GoogleLocationProvider.class.getSimpleName();

    public GoogleLocationProvider(GPSService service) {
    }

    @Override
    public void startLocationUpdates() {
        Utils.CreateLogFile(TAG + ".startLocationUpdates: Google Play services location is not available in this build");
    }

    @Override
    public void removeLocationUpdates() {
    }
}
