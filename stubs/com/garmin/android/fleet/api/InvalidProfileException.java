// Stand-in for the fleet navigation API's InvalidProfileException
// (com.garmin.android.fleet.api.InvalidProfileException): thrown by VehicleProfile, Weight and
// VehicleDimension validation when a vehicle profile value is missing or out of range.
package com.garmin.android.fleet.api;

public class InvalidProfileException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidProfileException(String message) {
        super(message);
    }
}
