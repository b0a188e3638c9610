package com.garmin.android.fleet.api;

/**
 * Result codes relating to address / intersection searching
 */
public enum NavigationSearchResultCode {

    /** The search produced a result. */
    RESULT_OK(-1),

    /** The search was cancelled. */
    RESULT_CANCELED(0),

    /** The search did not produce a result. */
    RESULT_NOT_FOUND(1),

    /** The search did not proceed for an internal error. */
    RESULT_ERROR(2);

    private int value = 0;

    private NavigationSearchResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
