package interfaces;

/**
 * A source of location fixes for services.GPSService; fixes go to an IDelegateLocationResult.
 */
public interface IDelegateLocationProvider {

    void startLocationUpdates();

    void removeLocationUpdates();
}
