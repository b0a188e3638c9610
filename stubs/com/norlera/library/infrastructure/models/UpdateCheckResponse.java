// Stand-in for the USB library's update check answer (com.norlera.library.infrastructure.models.UpdateCheckResponse):
// the date of the firmware the service offers (0 when none is newer) and where to download it.
package com.norlera.library.infrastructure.models;

public class UpdateCheckResponse {
    private final String mFirmwareFileUrl;
    private final long mFirmwareUpdatedDate;

    public UpdateCheckResponse(String firmwareFileUrl, long firmwareUpdatedDate) {
        mFirmwareFileUrl = firmwareFileUrl;
        mFirmwareUpdatedDate = firmwareUpdatedDate;
    }

    public String getFirmwareFileUrl() {
        return mFirmwareFileUrl;
    }

    public long getFirmwareUpdatedDate() {
        return mFirmwareUpdatedDate;
    }
}
