package com.garmin.android.fleet.api;

/**
 * Denotes odometer types for resetting.
 * Must be supported by the device (trip computer is always supported, but resettable trips
 * depend on the device).  Determine further support by checking position data values or calling
 * specific odometer methods for the provider.
 */
public enum OdometerType {

    /** For use by the first resettable trip (resets TripDistance and TripTime). */
    TRIP_A,

    /** For use by the second resettable trip (resets TripDistanceTwo and TripTimeTwo). */
    TRIP_B,

    /** For use by the third resettable trip (resets TripDistanceThree and TripTimeThree). */
    TRIP_C,

    /** For use by the truck profile trip (resets TripDistanceTruckProfile and TripTimeTruckProfile). */
    TRUCK_PROFILE

}
