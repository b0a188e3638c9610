package com.garmin.android.fleet.api;

/**
 * Defines constants for use by the {@link IGarminNavigationFleet#setLocationMode(LocationMode)}
 * method.
 * <p>
 * The following methods depend on and must be called after the mode has been successfully set:
 * <ul>
 * <li>{@link IGarminNavigationFleet#getLocationModeLatitudeAt(int)}
 * <li>{@link IGarminNavigationFleet#getLocationModeLongitudeAt(int)}
 * <li>{@link IGarminNavigationFleet#getLocationModeBearing()}
 * <li>{@link IGarminNavigationFleet#getLocationModeSpeedInMPS()}
 * </ul>
 */
public enum LocationMode {

    /** The location is updated with individual GPS positions regardless of the road network. */
    OFF_ROAD,

    /**
     * The GPS position is quantized to the nearest road.  This mapped location is provided via the
     * <code>setOnLocationChangeListener</code> along with a heading of the moving location.
     *
     * If the current GPS position is in a location unsuitable for calculating a mapped location,
     * the location is updated with individual GPS positions.  This locations include parking
     * lots or off road.
     */
    MAP_MATCHED
}
