package com.garmin.android.fleet.api;

/**
 * A listener used to monitor the fleet service connection status.
 */
public interface IConnectionListener<T extends BaseProvider<T>> {

    /**
     * Called when the mobile application has established a link to the fleet service.
     * @param provider
     *      Fleet service interface.
     */
    public void onServiceConnected(T provider);

    /**
     * Called when the mobile application is no longer linked to the fleet service.
     * @param provider
     *      Fleet service interface.
     */
    public void onServiceDisconnected(T provider);
}
