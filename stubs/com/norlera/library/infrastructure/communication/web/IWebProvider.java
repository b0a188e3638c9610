// Stand-in for the USB library's web provider interface
// (com.norlera.library.infrastructure.communication.web.IWebProvider): the calls StConnection makes
// to the firmware update service - check for an update, download the firmware file, report the
// update result.
package com.norlera.library.infrastructure.communication.web;

import com.norlera.library.infrastructure.models.DeviceInfo;
import com.norlera.library.infrastructure.models.UpdateCheckRequest;
import com.norlera.library.infrastructure.models.UpdateCheckResponse;

import java.io.IOException;

import okhttp3.Response;

public interface IWebProvider {
    UpdateCheckResponse checkForUpdate(UpdateCheckRequest request);

    byte[] downloadUpdateFile(String fileUrl) throws IOException;

    Response sendUpdateResult(Integer result, DeviceInfo deviceInfo, String log) throws IOException;
}
