// Stand-in for the USB library's web provider (com.norlera.library.infrastructure.communication.web.ScutiWebProvider)
// for the device maker's firmware update service, in its test or production environment
// (Configs.Protocol.Environment). The service's addresses are not held in this repository, so the
// service is not reachable here: checkForUpdate() answers null (StConnection: CHECK_FAILED) and
// sendUpdateResult() fails with an IOException. downloadUpdateFile() fetches the file URL it is
// given (as an update check would return it) over HTTP.
package com.norlera.library.infrastructure.communication.web;

import android.util.Log;

import com.norlera.library.infrastructure.models.DeviceInfo;
import com.norlera.library.infrastructure.models.UpdateCheckRequest;
import com.norlera.library.infrastructure.models.UpdateCheckResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ScutiWebProvider implements IWebProvider {
    private static final String TAG = ScutiWebProvider.class.getSimpleName();
    private static final int TIMEOUT_SECONDS = 30;

    private final int mEnvironment;
    private final OkHttpClient mClient;

    public ScutiWebProvider(int environment) {
        mEnvironment = environment;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public UpdateCheckResponse checkForUpdate(UpdateCheckRequest request) {
        Log.w(TAG, "Update service (environment " + mEnvironment + ") not reachable: no address configured. Request: " + request);
        return null;
    }

    @Override
    public byte[] downloadUpdateFile(String fileUrl) throws IOException {
        if (fileUrl == null || fileUrl.isEmpty()) {
            throw new IOException("No firmware file URL");
        }

        Request request = new Request.Builder().url(fileUrl).get().build();
        Response response = mClient.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.e(TAG, "Firmware download failed, HTTP " + response.code() + ": " + fileUrl);
                return null;
            }
            return body.bytes();
        } finally {
            response.close();
        }
    }

    @Override
    public Response sendUpdateResult(Integer result, DeviceInfo deviceInfo, String log) throws IOException {
        throw new IOException("Update service (environment " + mEnvironment + ") not reachable: no address configured"
                + " (result " + result + " for " + deviceInfo + ")");
    }
}
