/*
 * Connects the app to a Bluetooth vehicle tracker through the tracker SDK and feeds what the
 * tracker reports into the app's ECM data and connection managers. One shared instance owns the
 * TrackerManager and registers itself for its callbacks, so requests sent here are answered in the
 * onResponse methods below. Once the link is ready, onDeviceReady asks for tracker info, and that
 * reply stores the serial and firmware and then leads to a VIN lookup. Live telemetry events are
 * range-checked, converted, passed to ECMDataManager, logged and acknowledged. Diagnostic code
 * replies and firmware update progress are forwarded to ConnectionManager.
 */
package ecm.processors.pt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.BaseResponse;
import com.pt.sdk.DTCParam;
import com.pt.sdk.DateTimeParam;
import com.pt.sdk.SystemVar;
import com.pt.sdk.TSError;
import com.pt.sdk.TrackerManager;
import com.pt.sdk.TrackerManagerCallbacks;
import com.pt.sdk.VehicleDiagTroubleCode;
import com.pt.sdk.request.GetDiagTroubleCodes;
import com.pt.sdk.request.GetSystemVar;
import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.GetVehicleInfo;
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
import com.pt.sdk.response.outbound.AckEvent;
import com.pt.sdk.response.outbound.AckSPNEvent;
import com.pt.ws.TrackerInfo;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.ArrayList;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import no.nordicsemi.android.ble.BleManagerCallbacks;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class PTSdkDriverOld implements TrackerManagerCallbacks, BleManagerCallbacks {
    /**
     * Created lazily by getInstance; every SDK and BLE callback reaches this same object because
     * it is registered as the tracker's GATT callbacks there.
     */
    private static PTSdkDriverOld instance;

    private Context context;
    private TrackerManager mTracker;
    private String TAG = "PTSdkDriver";

    /**
     * Both start as empty strings and are set only by a successful tracker info response, so the
     * getters return "" until the first sync succeeds.
     */
    private String serialNumber;
    private String firmwareVersion;

    /**
     * Builds the TrackerManager from the application context and registers the instance for
     * callbacks before returning it, so later calls and callbacks share one tracker connection.
     */
    public static PTSdkDriverOld getInstance() {
        if (instance == null) {
            instance = new PTSdkDriverOld();
            instance.context = MyApplication.GetAppContext();
            instance.mTracker = new TrackerManager(instance.context);
            instance.mTracker.setGattCallbacks(instance);

            instance.firmwareVersion = "";
            instance.serialNumber = "";
        }
        return instance;
    }

    /**
     * Sends the request without callbacks; the answer arrives in
     * onResponse(GetTrackerInfoResponse), which calls this again whenever the reply is null or has
     * a non-zero status.
     */
    void syncTracker() {
        Log.i(TAG, "Get Tracker info ...");
        GetTrackerInfo request = new GetTrackerInfo();
        mTracker.sendRequest(request, null, null);
    }

    /**
     * The answer arrives in onResponse(GetVehicleInfoResponse), which sends this request again on
     * every failed reply.
     */
    void SyncVehicleInfo() {
        GetVehicleInfo request = new GetVehicleInfo();
        mTracker.sendRequest(request, null, null);
    }

    /**
     * Only queues the connection and returns at once; success shows up later through
     * onDeviceReady, and an exception is written to the log file instead of being thrown to the
     * caller.
     */
    public void connectDevice(BluetoothDevice device) {
        try {
            mTracker.connect(device)
                    .useAutoConnect(false)   // whether to automatically reconnect
                    .retry(3, 100)      // retry count and delay between retries
                    .enqueue();
        } catch (Exception e) {
            Utils.CreateLogFile(e.getMessage());
        }
    }

    public void disconnectDevice() {
        try {
            mTracker.disconnect().enqueue();
        } catch (Exception e) {
            Utils.CreateLogFile(e.getMessage());
        }
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Results are not returned here; they arrive in onResponse(GetDiagTroubleCodesResponse), which
     * pushes them to ConnectionManager.
     */
    public void getDTCCodes() {
        GetDiagTroubleCodes request = new GetDiagTroubleCodes();
        mTracker.sendRequest(request, null, null);
    }

    /**
     * Reports false when the tracker call throws, so callers can't tell an error from a plain
     * disconnect.
     */
    public boolean isConnected() {
        try {
            return mTracker.isConnected();
        } catch (Exception e) {
            Utils.CreateLogFile(e.getMessage());
        }
        return false;
    }

    /**
     * Also reports false when the check throws, so an error looks the same as no update being
     * available.
     */
    public boolean isUpgradeFirmwareAvailable() {
        try {
            return mTracker.isUpdateAvailable(this.context);
        } catch (Exception e) {
            Utils.CreateLogFile(e.getMessage());
        }
        return false;
    }

    /**
     * Start, progress, completion and failure of the update are reported through the onFileUpdate
     * callbacks at the end of this class.
     */
    public void upgradeFirmware() {
        try {
            mTracker.update(this.context);
        } catch (Exception e) {
            Utils.CreateLogFile(e.getMessage());
        }
    }

    @Override
    public void onRequest(final String s, final TelemetryEventRequest event) {
        try {
            if (event.mType.equals(BaseRequest.Type.EVENT.value())) {
                String val = event.getValue(BaseRequest.Key.LIVE_EVENT);
                int liveEvent = 1;
                if ((val != null && val.isEmpty() == false)) {
                    liveEvent = Integer.valueOf(val);
                }

                if (liveEvent == 1) { // if event is a live event then send report
                    String report;

                    report = "ECM data:";

                    val = event.getValue(BaseRequest.Key.ENG_HOURS);
                    if (val != null && val.isEmpty() == false) {
                        double engineHours = Double.valueOf(val);
                        report += " ENG_HOURS = " + engineHours;

                        // The lower bound depends on OBD-II availability. Without OBD-II, 0 engine
                        // hours is rejected; with it, 0 is accepted. Both paths exclude 100000.
                        // For example, "0" is dropped on a tracker without OBD-II but published on
                        // one with it.
                        if (!event.mTm.obd2.isAvailable) {
                            if (engineHours >= 1 && engineHours < 100000) {
                                ECMDoubleValue eh = new ECMDoubleValue(engineHours);
                                ECMDataManager.getInstance().OnTotalEngineHours(eh);
                            }
                        } else {
                            if (engineHours >= 0 && engineHours < 100000) {
                                ECMDoubleValue eh = new ECMDoubleValue(engineHours);
                                ECMDataManager.getInstance().OnTotalEngineHours(eh);
                            }
                        }
                    }

                    val = event.getValue(BaseRequest.Key.ODO);
                    if (val != null && val.isEmpty() == false) {
                        double odo = Double.valueOf(val);
                        report += " ODO = " + odo;

                        // Accepts values up to but not including 10000000 before converting with
                        // ConvertKmToMiles. Without OBD-II the lower bound is 1 and the value goes
                        // to OnOdometer; with OBD-II, 0 is allowed and the value goes to
                        // OnOdometerWithVisual.
                        if (!event.mTm.obd2.isAvailable) {
                            if (odo >= 1 && odo < 10000000) {
                                ECMDoubleValue kmVal = new ECMDoubleValue(Utils.ConvertKmToMiles(odo));
                                ECMDataManager.getInstance().OnOdometer(kmVal);
                            }
                        } else {
                            if (odo >= 0 && odo < 10000000) {
                                ECMDoubleValue kmVal = new ECMDoubleValue(Utils.ConvertKmToMiles(odo));
                                ECMDataManager.getInstance().OnOdometerWithVisual(kmVal);
                            }
                        }
                    }

                    val = event.getValue(BaseRequest.Key.RPM);
                    if (val != null && val.isEmpty() == false) {
                        double rpm = Double.valueOf(val);
                        report += " RPM = " + rpm;

                        // The accepted range is 0 up to but not including 4000, so an rpm of
                        // exactly 4000 is logged in the report but never published.
                        if (rpm >= 0 && rpm < 4000) {
                            ECMDoubleValue rpmVal = new ECMDoubleValue(rpm);
                            ECMDataManager.getInstance().OnRPM(rpmVal, true);
                        }
                    }

                    val = event.getValue(BaseRequest.Key.VELO);
                    if (val != null && val.isEmpty() == false) {
                        double speed = Double.valueOf(val);
                        report += " SPEED = " + speed;

                        // The range check applies to the raw value before ConvertKmhToMPH. The
                        // converted speed is then cast to int, which cuts off the fraction instead
                        // of rounding it.
                        if (speed >= 0 && speed <= 255) {
                            ECMDoubleValue speedVal = new ECMDoubleValue((int) Utils.ConvertKmhToMPH(speed));
                            ECMDataManager.getInstance().OnSpeed(speedVal);
                        }
                    }

                    // The log line is written only if at least one of the four fields was present
                    // and appended.
                    if (!report.equals("ECM data:")) Utils.CreateECMLogFile(report);
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".requestEvents: " + ex.getMessage());
        }

        // Kept in its own try block so the acknowledgement, which echoes the event's SEQ and DATE
        // values with status 0, is still sent after a parsing failure above.
        try {
            DateTimeParam dtp = event.mTm.mDateTime;
            AckEvent response = new AckEvent(0, event.getValue(BaseRequest.Key.SEQ), event.getValue(BaseRequest.Key.DATE));
            mTracker.sendResponse(response, null, null);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".ackEvent: " + ex.getMessage());
        }
    }

    @Override
    public void onRequest(String s, SPNEventRequest spnEventRequest) {
        // Acknowledges the SPN event with status 0 by echoing its mSen value; the event's contents
        // are not used.
        AckSPNEvent response = new AckSPNEvent(0, spnEventRequest.mSen);
        mTracker.sendResponse(response, null, null);
    }

    @Override
    public void onRequest(String s, StoredTelemetryEventRequest storedTelemetryEventRequest) {
    }

    /**
     * Implementation of ResponseCallbacks methods
     */
    @Override
    public void onResponse(final String s, final GetSystemVarResponse getSystemVarResponse) {
    }

    @Override
    public void onResponse(final String s, final SetSystemVarResponse setSystemVarResponse) {
    }

    /**
     * Status 0 is treated as success here. A null reply or a non-zero status starts syncTracker
     * again, so a tracker that keeps failing is asked again each time.
     */
    @Override
    public void onResponse(final String s, final GetTrackerInfoResponse trackerStatus) {
        try {
            if (trackerStatus != null && trackerStatus.getStatus() == 0) {
                serialNumber = trackerStatus.mTi.SN;
                firmwareVersion = trackerStatus.mTi.mvi.text;

                // Trackers whose product string contains "30" carry the VIN in this reply. For
                // them the VIN is cleaned and published, and then a PERIODIC_EVENT_GAP system
                // variable is requested, whose reply handler does nothing. Other products fetch
                // the VIN through SyncVehicleInfo instead.
                if (trackerStatus.mTi.product.contains("30") == true) {
                    if (trackerStatus.containsKey(BaseResponse.Key.VIN)) {
                        String vin = trackerStatus.getValue(BaseResponse.Key.VIN);
                        if (!TextUtils.isEmpty(vin)) {
                            if (vin != null && vin.length() > 0)
                                vin = vin.replace('*',' ').trim();
                            ECMStringValue vinS = new ECMStringValue(vin);
                            ECMDataManager.getInstance().OnVIN(vinS);
                        }
                    }

                    GetSystemVar request = new GetSystemVar(SystemVar.PERIODIC_EVENT_GAP);
                    mTracker.sendRequest(request, null, null);
                } else {
                    SyncVehicleInfo();
                }
            } else {
                syncTracker();
            }
        } catch(Exception ex) {
            Utils.CreateLogFile(TAG + ".requestDeviceInfo: " + ex.getMessage());
        }
    }

    @Override
    public void onResponse(final String s, final GetVehicleInfoResponse getVehicleInfoResponse) {
        // Publishes the VIN with the same '*' cleanup as the tracker info path. A null reply or a
        // non-zero status sends the request again right away.
        if (getVehicleInfoResponse != null && getVehicleInfoResponse.getStatus() == 0) {
            String vin = getVehicleInfoResponse.mVi.VIN;
            if (!TextUtils.isEmpty(vin)) {
                if (vin != null && vin.length() > 0)
                    vin = vin.replace('*',' ').trim();
                ECMStringValue vinS = new ECMStringValue(vin);
                ECMDataManager.getInstance().OnVIN(vinS);
            }
        } else {
            SyncVehicleInfo();
        }
    }

    @Override
    public void onResponse(final String s, final GetStoredEventsCountResponse getStoredEventsCountResponse) {
    }

    @Override
    public void onResponse(String s, RetrieveStoredEventsResponse retrieveStoredEventsResponse) {

    }

    @Override
    public void onResponse(String s, ClearStoredEventsResponse clearStoredEventsResponse) {

    }

    @Override
    public void onResponse(final String identifier, final GetDiagTroubleCodesResponse response) {
        // Only status 0 is handled; any other reply is dropped and nothing is sent to
        // ConnectionManager.
        if (response.getStatus() == 0) {
            VehicleDiagTroubleCode dtc = response.mDTC;
            // Stays UNKNOWN for bus types other than J1708, J1939 and OBD-II. In that case a DTC
            // with an empty item list is still sent.
            int busType = Core.ECMBusType.UNKNOWN.ordinal();
            boolean mil = dtc.mDtc.mil;

            List<String> dtcCodes = new ArrayList<>();
            List<DTCItem> dtcItems = new ArrayList<>();
            if (dtc.mDtc.busType == DTCParam.BusType.J1708 || dtc.mDtc.busType == DTCParam.BusType.J1939) {
                busType = (dtc.mDtc.busType == DTCParam.BusType.J1708) ? Core.ECMBusType.J1708.ordinal() : Core.ECMBusType.J1939.ordinal();
                for (String code : dtc.mDtc.codes) {
                    String dtcCode = Utils.getSPNFromHexDTC(code);
                    // Codes are compared by SPN. Two hex codes with the same SPN but different
                    // FMIs keep only the first, and a code whose SPN comes back empty is skipped.
                    if (dtcCode.length() > 0 && !dtcCodes.contains(dtcCode)) {
                        dtcCodes.add(dtcCode);
                        int fmi = Utils.getFMIFromHexDTC(code);
                        int count = Utils.getCountFromHexDTC(code);
                        DTCItem item = new DTCItem(dtcCode, fmi, count, System.currentTimeMillis());
                        dtcItems.add(item);
                    }
                }
            } else {
                if (dtc.mDtc.busType == DTCParam.BusType.OBD_II) {
                    busType = Core.ECMBusType.ODBII.ordinal();
                    for (String code : dtc.mDtc.codes) {
                        // OBD-II codes are kept as received and deduplicated by exact string. They
                        // get FMI -1 and count 0 because they are not decoded like J1708/J1939
                        // codes.
                        if (!dtcCodes.contains(code)) {
                            dtcCodes.add(code);
                            DTCItem item = new DTCItem(code, -1, 0, System.currentTimeMillis());
                            dtcItems.add(item);
                        }
                    }
                }
            }

            DTC detc = new DTC(busType, mil, dtcItems);
            // Every item carries the time it was built, not a time reported by the tracker.
            ConnectionManager.getInstance().updateDTCCodes(detc);
        }
    }

    @Override
    public void onResponse(String identifier, ClearDiagTroubleCodesResponse clearDiagTroubleCodesResponse) {

    }

    @Override
    public void onResponse(String s, ConfigureSPNEventResponse configureSPNEventResponse) {
    }

    /**
     * Implementation of BleCallback methods
     */
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        device.getAddress();
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        // The first BLE callback that starts any work: once the link is ready, it begins the info
        // sync chain. The other device callbacks only read the address.
        device.getAddress();
        syncTracker();
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onBonded(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        device.getAddress();
    }

    @Override
    public void onFileUpdateCompleted(String s) {
        // Completion, failure (with the SDK's cause) and progress of a firmware update are passed
        // straight to ConnectionManager. Start, updated and up-to-date notices are ignored.
        ConnectionManager.getInstance().onFirmwareUpgradeCompleted();
    }

    @Override
    public void onFileUpdateFailed(String s, TSError tsError) {
        ConnectionManager.getInstance().onFirmwareUpgradeFailed(tsError.mCause);
    }

    @Override
    public void onFileUpdateStarted(String s, String s1) {

    }

    @Override
    public void onFileUpdateProgress(String s, int i) {
        // The progress integer from the SDK is passed on unchanged, with no scaling or bounds
        // check.
        ConnectionManager.getInstance().onFirmwareUpgradeProgress(i);
    }

    @Override
    public void onFwUpdated(String s, TrackerInfo trackerInfo) {

    }

    @Override
    public void onFwUptodate(String s) {

    }
}
