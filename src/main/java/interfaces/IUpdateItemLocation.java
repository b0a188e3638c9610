package interfaces;

import modelClasses.geolocation.GeoLocation;

/**
 * Listener of the location list: a location was picked.
 */
public interface IUpdateItemLocation {

    void OnChangedItemLocation(GeoLocation geoLocation);
}
