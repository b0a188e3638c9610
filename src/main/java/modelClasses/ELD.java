/*
 * Plain holder of this tablet's ELD settings, with a getter and a setter for each of its 13 fields
 * and no conversion or validation logic. The constructor sets every int and long to 0 and every
 * string to empty, except language, which starts as "en". All fields are primitives or strings, so
 * Java serialization writes every one of them.
 */
package modelClasses;

import java.io.Serializable;

/**
 * Configuration of this tablet as an ELD (the single row of table eld): operating mode,
 * configured flag, language, mobile id, paired ECM device, app version bookkeeping and the last
 * event sequence id.
 */
public class ELD implements Serializable {

    private int operatingMode;
    /**
     * configured, logEcmData, automaticLocation and forceECMLinkConnection are ints, and any value
     * is accepted, not only 0 and 1.
     */
    private int configured;
    private String language;
    private String mobileId;
    private int odometerDelta;
    private String deviceAddress;
    private String deviceName;
    private int logEcmData;
    private int automaticLocation;
    private int appVersion;
    private long timestampVersion;
    private int forceECMLinkConnection;
    /**
     * lastSequenceId changes only through setLastSequenceId; the caller must compute the next
     * value, because nothing here increments it.
     */
    private int lastSequenceId;

    public ELD() {
        operatingMode = 0;
        configured = 0;
        // language is the only field with a non-empty default, so a new instance reports "en"
        // before any stored setting is applied.
        language = "en";
        mobileId = "";
        odometerDelta = 0;
        deviceAddress = "";
        deviceName = "";
        logEcmData = 0;
        automaticLocation = 0;
        appVersion = 0;
        timestampVersion = 0;
        forceECMLinkConnection = 0;
        lastSequenceId = 0;
    }

    public int getOperatingMode() {
        return operatingMode;
    }

    public void setOperatingMode(int operatingMode) {
        this.operatingMode = operatingMode;
    }

    public int getConfigured() {
        return configured;
    }

    public void setConfigured(int configured) {
        this.configured = configured;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Setters accept null, which replaces the constructor's default and is then returned by the
     * matching getter.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public int getOdometerDelta() {
        return odometerDelta;
    }

    public void setOdometerDelta(int odometerDelta) {
        this.odometerDelta = odometerDelta;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getLogEcmData() {
        return logEcmData;
    }

    public void setLogEcmData(int logEcmData) {
        this.logEcmData = logEcmData;
    }

    public int getAutomaticLocation() {
        return automaticLocation;
    }

    public void setAutomaticLocation(int automaticLocation) {
        this.automaticLocation = automaticLocation;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public long getTimestampVersion() {
        return timestampVersion;
    }

    public void setTimestampVersion(long timestampVersion) {
        this.timestampVersion = timestampVersion;
    }

    public int getForceECMLinkConnection() {
        return forceECMLinkConnection;
    }

    public void setForceECMLinkConnection(int forceECMLinkConnection) {
        this.forceECMLinkConnection = forceECMLinkConnection;
    }

    public int getLastSequenceId() {
        return lastSequenceId;
    }

    public void setLastSequenceId(int lastSequenceId) {
        this.lastSequenceId = lastSequenceId;
    }
}
