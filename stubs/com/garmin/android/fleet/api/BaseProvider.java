// Stand-in for the fleet navigation API's service provider base
// (com.garmin.android.fleet.api.BaseProvider): the interface object to the fleet navigation service
// handed to IConnectionListener.onServiceConnected/onServiceDisconnected. T is the concrete
// provider type. The fleet service itself is not part of this repository.
package com.garmin.android.fleet.api;

public abstract class BaseProvider<T extends BaseProvider<T>> {
}
