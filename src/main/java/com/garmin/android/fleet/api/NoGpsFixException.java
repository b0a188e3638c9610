/*
 * Checked exception with no message, cause or fields; only its type conveys the failure.
 */
package com.garmin.android.fleet.api;

public class NoGpsFixException extends Exception {

    private static final long serialVersionUID = 5685625874984622327L;

}
