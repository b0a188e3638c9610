package com.garmin.android.fleet.api;

/**
 * Indicates the quality of information that drives position determination.
 */
public enum LocationFixType {
    /** Indicates that a location fix is not available. */
    NONE,

    /** Indicates that the position is consistent with the map navigation features. */
    NAV_QUALITY,

    /** Indicates poor positional fix quality.  This can occasionally occur within a given
     *  area (such as a forest or drive through tunnel) where navigation quality GPS signal is lost. */
    DEAD_RECKONING,

    /** Indicates the provided location is derived from a simulation */
    SIMULATION
}
