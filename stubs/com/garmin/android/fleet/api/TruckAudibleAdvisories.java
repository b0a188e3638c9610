// Stand-in for the fleet navigation API's audible advisory kinds
// (com.garmin.android.fleet.api.TruckAudibleAdvisories): VehicleProfile keeps the enabled kinds as
// bits by ordinal. The individual advisory kinds of the navigation software are not named in this
// repository; only the "all advisories" switch that VehicleProfile uses is listed.
package com.garmin.android.fleet.api;

public enum TruckAudibleAdvisories {
    AUDIBLE_ADVISORIES_ALL
}
