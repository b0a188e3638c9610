// Stand-in for the USB library's device description (com.norlera.library.infrastructure.models.DeviceInfo):
// what StConnection knows of the connected device (ESN, VIN, firmware version, IMEI of the phone)
// and of the app (company, version, library version), sent along with update checks and results.
package com.norlera.library.infrastructure.models;

public class DeviceInfo {
    private String mEsn = "";
    private String mVin = "";
    private int mCurrentFirmwareVersion = 0;
    private String mImei = "";
    private String mEldAppCompany = "";
    private String mEldAppVersion = "";
    private String mStApiVersion = "";

    /**
     * Forgets what was learnt from the device (ESN, VIN, firmware version); the app's data stays.
     */
    public void clear() {
        mEsn = "";
        mVin = "";
        mCurrentFirmwareVersion = 0;
    }

    public String getEsn() {
        return mEsn;
    }

    public void setEsn(String esn) {
        mEsn = (esn != null) ? esn : "";
    }

    public String getVin() {
        return mVin;
    }

    public void setVin(String vin) {
        mVin = (vin != null) ? vin : "";
    }

    public int getCurrentFirmwareVersion() {
        return mCurrentFirmwareVersion;
    }

    public void setCurrentFirmwareVersion(int version) {
        mCurrentFirmwareVersion = version;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = (imei != null) ? imei : "";
    }

    public String getEldAppCompany() {
        return mEldAppCompany;
    }

    public void setEldAppCompany(String company) {
        mEldAppCompany = (company != null) ? company : "";
    }

    public String getEldAppVersion() {
        return mEldAppVersion;
    }

    public void setEldAppVersion(String version) {
        mEldAppVersion = (version != null) ? version : "";
    }

    public String getStApiVersion() {
        return mStApiVersion;
    }

    public void setStApiVersion(String version) {
        mStApiVersion = (version != null) ? version : "";
    }

    @Override
    public String toString() {
        return "esn=" + mEsn + ", vin=" + mVin + ", fw=" + mCurrentFirmwareVersion + ", imei=" + mImei
                + ", app=" + mEldAppCompany + " " + mEldAppVersion + ", api=" + mStApiVersion;
    }
}
