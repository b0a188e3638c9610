package interfaces;

import modelClasses.geolocation.GeoLocation;

/**
 * Told which location the driver picked in the location search dialog.
 */
public interface IUpdateLocationSelected {

    void OnLocationSelected(GeoLocation geoLocation);
}
