/*
 * Provides one process-wide SDK object that is created eagerly when the class loads and returned
 * by getInstance(). It holds an API key, a dev-mode flag, a logger and an initialized flag, none
 * of which are checked when set. setProp forwards key/value pairs into Configuration's static
 * string, boolean or integer maps, and Java picks the map from the compile-time type of the value.
 * initialize() only marks the object as initialized and logs the version constants.
 */
package com.pt.sdk;

import android.content.Context;

import com.pt.TLog;

/**
 * SDK singleton holding the API key, dev mode flag, logger and configuration properties.
 */
public class Sdk {
    public static final String API_VERSION_LABEL = "6.5.0";
    public static final int API_LEVEL = 18;

    /**
     * Built during class initialization, so getInstance() never returns null and always hands back
     * this same object.
     */
    private static Sdk ourInstance = new Sdk();

    protected boolean mIsInitialized;
    protected String  mApiKey;
    protected boolean mDevMode;

    /**
     * Starts null in the constructor and stays null until setLogger is called, so callers of
     * getLogger must handle null.
     */
    protected Logger logger;

    //---------------------------------------------------------------------------------------------
    public String getApiKey() {
        return mApiKey;
    }

    public Logger getLogger() {
        return logger;
    }

    //---------------------------------------------------------------------------------------------
    public int initialize(Context context) {
        // The context argument is not used; the flag is set and 0 is returned on every call,
        // including repeated calls.
        mIsInitialized = true;
        TLog.i("PT", "PT SDK version:" + API_VERSION_LABEL + "," + API_LEVEL);
        return 0;
    }

    // ~initialize
    //---------------------------------------------------------------------------------------------
    public boolean isDevMode() {
        return mDevMode;
    }

    //---------------------------------------------------------------------------------------------
    protected boolean isInitialized() {
        return mIsInitialized;
    }

    //---------------------------------------------------------------------------------------------
    public Sdk setApiKey(String apiKey) {
        mApiKey = apiKey;
        return this;
    }

    //---------------------------------------------------------------------------------------------
    public void setDevMode(boolean devMode) {
        mDevMode = devMode;
    }

    //---------------------------------------------------------------------------------------------
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    //---------------------------------------------------------------------------------------------
    public void setProp(String key, String val) {
        // The same key can be stored separately in each of the three maps, because each overload
        // writes only to the map for its value type.
        Configuration.mStringProps.put(key, val);
    }

    //---------------------------------------------------------------------------------------------
    public void setProp(String key, Boolean val) {
        Configuration.mBoolProps.put(key, val);
    }

    //---------------------------------------------------------------------------------------------
    public void setProp(String key, Integer val) {
        Configuration.mIntProps.put(key, val);
    }

    //---------------------------------------------------------------------------------------------
    private Sdk() {
        // The private constructor enforces the singleton; it leaves the API key null until
        // setApiKey is called.
        mIsInitialized = false;
        mDevMode = false;
        logger = null;
    }

    //---------------------------------------------------------------------------------------------
    public static Sdk getInstance() {
        return ourInstance;
    }

}
