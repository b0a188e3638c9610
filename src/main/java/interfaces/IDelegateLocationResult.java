package interfaces;

import android.location.Location;

/**
 * Receives each location fix of an IDelegateLocationProvider.
 */
public interface IDelegateLocationResult {

    void onLocationResult(Location location);
}
