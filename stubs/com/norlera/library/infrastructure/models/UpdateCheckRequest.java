// Stand-in for the USB library's update check request (com.norlera.library.infrastructure.models.UpdateCheckRequest):
// what is sent to the firmware update service to ask whether the device needs a new firmware.
package com.norlera.library.infrastructure.models;

/**
 * Keeps the nine constructor values exactly as given, nulls included, and exposes them only
 * through toString(), which ScutiWebProvider writes into its warning log.
 */
public class UpdateCheckRequest {
    private final String mEsn;
    private final String mImei;
    private final int mCurrentFirmwareVersion;
    private final long mLastUpdatedTimestamp;
    private final String mVin;
    private final long mTimestamp;
    private final String mEldAppCompany;
    private final String mEldAppVersion;
    private final String mStApiVersion;

    public UpdateCheckRequest(String esn, String imei, int currentFirmwareVersion, long lastUpdatedTimestamp,
                              String vin, long timestamp, String eldAppCompany, String eldAppVersion,
                              String stApiVersion) {
        mEsn = esn;
        mImei = imei;
        mCurrentFirmwareVersion = currentFirmwareVersion;
        mLastUpdatedTimestamp = lastUpdatedTimestamp;
        mVin = vin;
        mTimestamp = timestamp;
        mEldAppCompany = eldAppCompany;
        mEldAppVersion = eldAppVersion;
        mStApiVersion = stApiVersion;
    }

    @Override
    public String toString() {
        return "esn=" + mEsn + ", imei=" + mImei + ", fw=" + mCurrentFirmwareVersion + ", lastUpdated="
                + mLastUpdatedTimestamp + ", vin=" + mVin + ", at=" + mTimestamp + ", app=" + mEldAppCompany
                + " " + mEldAppVersion + ", api=" + mStApiVersion;
    }
}
