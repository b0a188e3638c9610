// Stand-in for the tracker SDK's callbacks (com.pt.sdk.TrackerManagerCallbacks): on top of the BLE
// connection callbacks, what a TrackerManager reports to the app - requests the tracker sends on
// its own (events), the tracker's responses to the app's requests, and the firmware update progress.
package com.pt.sdk;

import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.ws.TrackerInfo;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface TrackerManagerCallbacks extends BleManagerCallbacks {
    // Requests from the tracker
    void onRequest(String address, TelemetryEventRequest request);

    void onRequest(String address, SPNEventRequest request);

    void onRequest(String address, StoredTelemetryEventRequest request);

    // Responses to the app's requests
    void onResponse(String address, GetSystemVarResponse response);

    void onResponse(String address, SetSystemVarResponse response);

    void onResponse(String address, GetTrackerInfoResponse response);

    void onResponse(String address, GetVehicleInfoResponse response);

    void onResponse(String address, GetStoredEventsCountResponse response);

    void onResponse(String address, RetrieveStoredEventsResponse response);

    void onResponse(String address, ClearStoredEventsResponse response);

    void onResponse(String address, GetDiagTroubleCodesResponse response);

    void onResponse(String address, ClearDiagTroubleCodesResponse response);

    void onResponse(String address, ConfigureSPNEventResponse response);

    // Firmware update
    void onFileUpdateStarted(String address, String fileName);

    void onFileUpdateProgress(String address, int percentage);

    void onFileUpdateCompleted(String address);

    void onFileUpdateFailed(String address, TSError error);

    void onFwUpdated(String address, TrackerInfo trackerInfo);

    void onFwUptodate(String address);
}
