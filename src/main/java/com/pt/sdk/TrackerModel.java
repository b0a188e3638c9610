/*
 * Defines constants shared by the tracker SDK (log tags, the 20-byte BLE NUS payload limit and the
 * broadcast action strings for connection, upload, sync and diagnostic-dump events) plus
 * per-device fields for the tracker info, sync flag and developer logging.
 * getTrackerEventsIntentFilter gathers twelve of the action strings into one IntentFilter, so a
 * receiver can subscribe to all of them with a single registration.
 */
package com.pt.sdk;

import android.content.IntentFilter;

import com.pt.ws.TrackerInfo;

/**
 * This class represent the TrackerBB model.
 *
 * It holds the tracker event notification constants and the intent filter for them.
 */
public class TrackerModel {
    public final static String TAG = "PT";  // Used for logging
    /**
     * Evaluates to "PT.MSG", a sub-tag under the main log tag.
     */
    public final static String TAG_MSG = TAG + ".MSG";

    // BLE NUS Max data length
    public static final int BLE_NUS_MAX_DATA_LEN = 20;

    // Device we are managing
    public TrackerInfo mDevInfo = null;
    /**
     * Boxed Boolean that starts as false, so it is never null unless something assigns null to it.
     */
    public Boolean isSynched =  false;

    protected boolean mDevMode = false;     // Developer logging mode

    protected Logger logger = null;     // Developer logger

    // Broadcast actions for tracker events
    public final static String ACTION_GATT_CONNECTED           = "com.pt.UART.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED        = "com.pt.UART.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.pt.UART.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART    = "com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART";
    public final static String ACTION_DATA_AVAILABLE           = "com.pt.UART.ACTION_DATA_AVAILABLE";
    /**
     * This is an intent extra key, not an action, so it is not added to the filter below.
     */
    public final static String EXTRA_DATA                      = "com.pt.UART.EXTRA_DATA";
    public final static String ACTION_UPLOAD_PROGRESS          = "com.pt.FUP.ACTION_UPLOAD_PROGRESS";
    public final static String ACTION_UPLOAD_FAILED            = "com.pt.FUP.ACTION_UPLOAD_FAILED";
    public final static String ACTION_UPLOAD_COMPLETED         = "com.pt.FUP.ACTION_UPLOAD_COMPLETED";
    public final static String ACTION_UPGRADE_NOT_REQUIRED     = "com.pt.FUP.ACTION_UPGRADE_NOT_REQUIRED";
    public final static String DEVICE_SYNC_OK                  = "com.pt.UART.DEVICE_SYNC_OK";
    public final static String DEVICE_SYNC_FAILURE             = "com.pt.UART.DEVICE_SYNC_FAIL";
    public final static String ACTION_DIAG_DUMP_COMPLETED      = "com.pt.FUP.ACTION_DIAG_DUMP_COMPLETED";
    public final static String ACTION_DIAG_DUMP_FAILED         = "com.pt.FUP.ACTION_DIAG_DUMP_FAILED";

    /**
     * Package-private, so only classes in com.pt.sdk can construct or subclass this model.
     */
    TrackerModel() {
    }

    /**
     * Create intent filter for the tracker event notifications
     */
    protected static IntentFilter getTrackerEventsIntentFilter() {
        // A new filter is built on each call, so callers may change their copy without affecting
        // others.
        final IntentFilter intentFilter = new IntentFilter();

        // ACTION_DATA_AVAILABLE is not among the actions added, so a receiver registered only with
        // this filter does not get it.
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(DEVICE_DOES_NOT_SUPPORT_UART);
        intentFilter.addAction(ACTION_UPLOAD_PROGRESS);
        intentFilter.addAction(ACTION_UPLOAD_FAILED);
        intentFilter.addAction(ACTION_UPLOAD_COMPLETED);
        intentFilter.addAction(ACTION_UPGRADE_NOT_REQUIRED);
        intentFilter.addAction(DEVICE_SYNC_OK);
        intentFilter.addAction(DEVICE_SYNC_FAILURE);
        intentFilter.addAction(ACTION_DIAG_DUMP_COMPLETED);
        intentFilter.addAction(ACTION_DIAG_DUMP_FAILED);

        return intentFilter;
    }

}
