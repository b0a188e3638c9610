/*
 * Carries the parameters of the login calls. Each field is private and has a matching getter and
 * setter, and unlike the Gson request classes beside it, no field has a SerializedName key.
 * Strings start as "" and numbers as 0, so a field that is never set reads back as empty or zero
 * rather than null, unless a setter was given null.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Parameters of the LogIn, LogInForDVIR and LogInForSupport SOAP calls.
 */
public class AppLoginRequest implements Serializable {

    private String hosUserName = "";
    private String password = "";
    private String mobileId = "";
    /**
     * Stored exactly as given; this class does not check it against the running platform.
     */
    private int androidSDKVersion;
    /**
     * Two client ids are kept: this one and hosClientIdAsset, which is paired below with the asset
     * timestamp. Nothing here requires the two to be equal.
     */
    private int hosClientId;
    private String deviceToken = "";
    private String firebaseSenderId = "";
    private int hosClientIdAsset;
    /**
     * Stays 0 when it is never set. No unit or range is enforced.
     */
    private long lastModifiedAssetTimestamp;
    private String packageName = "";
    /**
     * The app version is an int and the language a free string; neither is validated here.
     */
    private int appVersion;
    private String language = "";

    public String getHOSUserName() {
        return hosUserName;
    }

    public void setHOSUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public int getAndroidSDKVersion() {
        return androidSDKVersion;
    }

    public void setAndroidSDKVersion(int androidSDKVersion) {
        this.androidSDKVersion = androidSDKVersion;
    }

    public int getHOSClientId() {
        return hosClientId;
    }

    public void setHOSClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFirebaseSenderId() {
        return firebaseSenderId;
    }

    public void setFirebaseSenderId(String firebaseSenderId) {
        this.firebaseSenderId = firebaseSenderId;
    }

    public int getHOSClientIdAsset() {
        return hosClientIdAsset;
    }

    public void setHOSClientIdAsset(int hosClientIdAsset) {
        this.hosClientIdAsset = hosClientIdAsset;
    }

    public long getLastModifiedAssetTimestamp() {
        return lastModifiedAssetTimestamp;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
