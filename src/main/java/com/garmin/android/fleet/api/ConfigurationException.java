package com.garmin.android.fleet.api;

public class ConfigurationException extends Exception {

    /**
     * Message indicating a required configuration key was not provided.
     */
    public static final String MSG_MISSING_KEY = "Missing required key: ";
    /**
     * Message indicating a configuration value was not supported or not recognized.
     */
    public static final String MSG_VALUE_NOT_SUPPORTED = "Value not supported: ";
    /**
     * Message indicating a configuration value exceeded the maximum allowable length for a
     * configuration value.
     */
    public static final String MSG_VALUE_MAX_LENGTH_EXCEEDED = "Value exceeded maximum length of ";
    /**
     * Message indicating a configuration value was not within the valid range.
     */
    public static final String MSG_VALUE_OUT_OF_RANGE = "Value out of range: ";

    private static final long serialVersionUID = -3702872749180480211L;

    private String key = null;
    private String value = null;

    public ConfigurationException() {
        super();
    }

    /**
     * @param message
     *            Message describing the error
     */
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * @param message
     *            Message describing the error
     * @param key
     *            The key of the configuration setting
     */
    public ConfigurationException(String message, String key) {
        super(message + key);
        this.key = key;
        this.value = null;
    }

    /**
     * @param message
     *            Message describing the error
     * @param key
     *            The key of the configuration setting
     * @param value
     *            The value of the configuration setting
     */
    public ConfigurationException(String message, String key, String value) {
        super(message + value + " (" + key + ")");
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return (key);
    }

    public String getValue() {
        return (value);
    }

}
