package com.garmin.android.fleet.api;

/**
 * Denotes levels for treatment of potentially explosive cargo.
 */
public enum ExplosiveMasses {

	/** {@link IGarminNavigationFleet} will not route vehicles through areas classified as 1.4Compat
     * and 1.5 unless it is determined within a destination area */
    UNDER,

    /** {@link IGarminNavigationFleet} will allow the user to route vehicles through areas classified
     * as 1.4Compat and 1.5. */
    OVER

}
