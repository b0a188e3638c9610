// Stand-in for the tracker SDK's manager (com.pt.sdk.TrackerManager). It links the app to a
// tracker through the platform Bluetooth LE API (the BLE library's BleManager, connect()/disconnect()/
// isConnected() as inherited) over the Nordic UART Service, or over USB serial (BleuManager.usbConnect).
// It writes the app's requests and responses as ControlFrames, reassembles the frames the tracker
// sends ("$TYPE&key=value...\r"), turns them into the request/response classes and hands them to
// TrackerManagerCallbacks, and drives TrackerUpdater for firmware updates.
// Not rebuilt here: the tracker itself and the maker's firmware service (FirmwareMgt/CHFirmwareMgt
// report it as not reachable, so isUpdateAvailable() is false and update() ends in onFileUpdateFailed).
// The file push framing (one header byte from TrackerUpdater.getFrameHdr, size code 0, then up to
// BLE_NUS_MAX_DATA_LEN - 1 content bytes per write) is this stand-in's own.
package com.pt.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.pt.TLog;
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
import com.pt.ws.CHFirmwareMgt;
import com.pt.ws.Firmware;
import com.pt.ws.FirmwareMgt;
import com.pt.ws.PtError;
import com.pt.ws.TrackerInfo;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;

public class TrackerManager extends BleuManager {
    // Nordic UART Service: the app writes to RX, the tracker notifies on TX
    private static final UUID NUS_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID NUS_RX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID NUS_TX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");

    private static final long FILE_ACK_WAIT_TO = 15 * 1000;  // ms

    // Tracker identity, as read by the last GetTrackerInfo response
    public TrackerInfo mTrackerInfo = null;

    private TrackerManagerCallbacks mCallbacks = null;
    private BluetoothGattCharacteristic mRxCharacteristic = null;
    private BluetoothGattCharacteristic mTxCharacteristic = null;
    private final StringBuilder mRxFrame = new StringBuilder();

    private TrackerUpdater mUpdater = null;
    private TrackerInfo mInfoBeforeUpdate = null;
    private volatile boolean mPushFailed = false;

    public TrackerManager(Context context) {
        super(context);
    }

    //---------------------------------------------------------------------------------------------
    public void setGattCallbacks(TrackerManagerCallbacks callbacks) {
        mCallbacks = callbacks;
        super.setGattCallbacks(callbacks);
    }

    public TrackerManagerCallbacks getTrackerManagerCallback() {
        return mCallbacks;
    }

    //---------------------------------------------------------------------------------------------
    // BLE link
    @Override
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(NUS_SERVICE_UUID);
        if (service != null) {
            mRxCharacteristic = service.getCharacteristic(NUS_RX_UUID);
            mTxCharacteristic = service.getCharacteristic(NUS_TX_UUID);
        }

        boolean writable = mRxCharacteristic != null
                && (mRxCharacteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
        boolean notifying = mTxCharacteristic != null
                && (mTxCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        return writable && notifying;
    }

    @Override
    protected void initialize() {
        setNotificationCallback(mTxCharacteristic).with(new DataReceivedCallback() {
            @Override
            public void onDataReceived(BluetoothDevice device, Data data) {
                byte[] bytes = data.getValue();
                if (bytes != null)
                    onSerialData(bytes);
            }
        });
        enableNotifications(mTxCharacteristic).enqueue();
    }

    @Override
    protected void onServicesInvalidated() {
        mRxCharacteristic = null;
        mTxCharacteristic = null;
        synchronized (mRxFrame) {
            mRxFrame.setLength(0);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Incoming bytes (BLE notifications or USB serial): reassemble "$...\r" frames
    @Override
    public void onSerialData(byte[] data) {
        synchronized (mRxFrame) {
            for (byte b : data) {
                char c = (char) (b & 0xFF);
                if (c == ControlFrame.SOR.charAt(0)) {
                    mRxFrame.setLength(0);
                    mRxFrame.append(c);
                } else if (mRxFrame.length() > 0) {
                    mRxFrame.append(c);
                    if (c == ControlFrame.EOR) {
                        handleFrame(new StringBuilder(mRxFrame));
                        mRxFrame.setLength(0);
                    }
                }
            }
        }
    }

    private void handleFrame(StringBuilder sb) {
        ControlFrame frame;
        try {
            frame = new ControlFrame(sb);
        } catch (RuntimeException e) {
            TLog.w(TAG, "Malformed frame dropped: " + sb.toString().trim());
            return;
        }

        TLog.v(TrackerModel.TAG_MSG, "RX:" + frame.toString());
        String address = getAddress();
        try {
            if (frame.mType.startsWith("S"))
                handleResponse(address, frame);
            else
                handleRequest(address, frame);
        } catch (IllegalArgumentException e) {
            // no status code, or a field that does not parse
            TLog.w(TAG, "Frame " + frame.mType + " not handled: " + e.getMessage());
        }
    }

    private void handleRequest(String address, ControlFrame frame) {
        BaseRequest.Type type = BaseRequest.Type.fromValue(frame.mType);
        if (type == null) {
            TLog.w(TAG, "Unknown request from tracker: " + frame.mType);
            return;
        }

        switch (type) {
            case EVENT:
                TelemetryEventRequest event = new TelemetryEventRequest(frame);
                if (mCallbacks != null) mCallbacks.onRequest(address, event);
                break;
            case STORED_EVENT:
                StoredTelemetryEventRequest stored = new StoredTelemetryEventRequest(frame);
                if (mCallbacks != null) mCallbacks.onRequest(address, stored);
                break;
            case SPN_EVENT:
                SPNEventRequest spn = new SPNEventRequest(frame);
                if (mCallbacks != null) mCallbacks.onRequest(address, spn);
                break;
            default:
                TLog.w(TAG, "Unhandled request from tracker: " + type.name());
                break;
        }
    }

    private void handleResponse(String address, ControlFrame frame) {
        BaseResponse.Type type = null;
        for (BaseResponse.Type t : BaseResponse.Type.values()) {
            if (t.value().equals(frame.mType))
                type = t;
        }
        if (type == null) {
            TLog.w(TAG, "Unknown response from tracker: " + frame.mType);
            return;
        }

        switch (type) {
            case SIF:
                GetTrackerInfoResponse info = new GetTrackerInfoResponse(frame);
                if (info.getStatus() == BaseResponse.SC_OK) {
                    mTrackerInfo = info.mTi;
                    checkFirmwareUpdated(address, info.mTi);
                }
                if (mCallbacks != null) mCallbacks.onResponse(address, info);
                break;
            case GET_VEH_INFO:
                GetVehicleInfoResponse vehicle = new GetVehicleInfoResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, vehicle);
                break;
            case GET_DTC:
                GetDiagTroubleCodesResponse dtc = new GetDiagTroubleCodesResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, dtc);
                break;
            case CLEAR_DTC:
                ClearDiagTroubleCodesResponse clearDtc = new ClearDiagTroubleCodesResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, clearDtc);
                break;
            case GET_STORED_EVENTS_COUNT:
                GetStoredEventsCountResponse count = new GetStoredEventsCountResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, count);
                break;
            case RETRIEVE_STORED_EVENTS:
                RetrieveStoredEventsResponse retrieve = new RetrieveStoredEventsResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, retrieve);
                break;
            case CLEAR_STORED_EVENTS:
                ClearStoredEventsResponse clear = new ClearStoredEventsResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, clear);
                break;
            case GET_SYS_VAR:
                GetSystemVarResponse getVar = new GetSystemVarResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, getVar);
                break;
            case SET_SYS_VAR:
                SetSystemVarResponse setVar = new SetSystemVarResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, setVar);
                break;
            case SET_SPN:
                ConfigureSPNEventResponse spn = new ConfigureSPNEventResponse(frame);
                if (mCallbacks != null) mCallbacks.onResponse(address, spn);
                break;
            case FT_START:
            case FT_END:
                onFileTransferResponse(type, new BaseResponse(frame));
                break;
            default:
                TLog.d(TAG, "Response not handled: " + type.name());
                break;
        }
    }

    private String getAddress() {
        BluetoothDevice device = getBluetoothDevice();
        if (device != null)
            return device.getAddress();
        UsbDevice usbDevice = getUsbDevice();
        return (usbDevice != null) ? usbDevice.getDeviceName() : "";
    }

    //---------------------------------------------------------------------------------------------
    // Outgoing frames
    public void sendRequest(BaseRequest request, WriteSuccessCallback scb, WriteFailCallback fcb) {
        TLog.v(TrackerModel.TAG_MSG, "TX:" + request.toString());
        if (isModeUsb && isSerialConnected && mSerialSocket != null) {
            try {
                mSerialSocket.write(request, scb, fcb);
            } catch (IOException e) {
                TLog.e(TAG, "Serial write failed: " + e.getMessage());
                if (fcb != null) fcb.onUsbRequestFailed(getUsbDevice());
            }
            return;
        }
        writeFrame(request.toBytes(), scb, fcb);
    }

    public void sendResponse(BaseResponse response, WriteSuccessCallback scb, WriteFailCallback fcb) {
        TLog.v(TrackerModel.TAG_MSG, "TX:" + response.toString());
        if (isModeUsb && isSerialConnected && mSerialSocket != null) {
            try {
                mSerialSocket.write(response, scb, fcb);
            } catch (IOException e) {
                TLog.e(TAG, "Serial write failed: " + e.getMessage());
                if (fcb != null) fcb.onUsbRequestFailed(getUsbDevice());
            }
            return;
        }
        writeFrame(response.toBytes(), scb, fcb);
    }

    private void writeFrame(byte[] bytes, WriteSuccessCallback scb, WriteFailCallback fcb) {
        if (mRxCharacteristic == null || !isConnected()) {
            TLog.w(TAG, "Tracker not connected, frame not sent");
            if (fcb != null) fcb.onRequestFailed(getBluetoothDevice(), FailCallback.REASON_DEVICE_DISCONNECTED);
            return;
        }

        WriteRequest request = writeCharacteristic(mRxCharacteristic, bytes,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).split();
        if (scb != null) request.done(scb);
        if (fcb != null) request.fail(fcb);
        request.enqueue();
    }

    //---------------------------------------------------------------------------------------------
    // Firmware update
    public boolean isUpdateAvailable(Context context) {
        BluetoothDevice device = getBluetoothDevice();
        if (mTrackerInfo == null || device == null)
            return false;

        PtError error = new PtError();
        List<Firmware> fwList;
        String name = device.getName();
        if (name != null && name.startsWith("HOS"))
            fwList = CHFirmwareMgt.get(mTrackerInfo, error);
        else
            fwList = FirmwareMgt.get(device.getAddress(), mTrackerInfo, error);

        if (fwList == null) {
            TLog.w(TAG, "Firmware check failed: " + error.toString());
            return false;
        }
        return !fwList.isEmpty();
    }

    public void update(Context context) {
        if (!isConnected() || getBluetoothDevice() == null)
            throw new IllegalStateException("Tracker not connected");
        if (mTrackerInfo == null)
            throw new IllegalStateException("Tracker info not read yet");

        if (mUpdater == null || !mUpdater.isAlive())
            mUpdater = new TrackerUpdater(this);

        mInfoBeforeUpdate = mTrackerInfo;
        mUpdater.init();
    }

    /**
     * Sends the file content announced by FileTransferStart, in frames of one header byte and up to
     * BLE_NUS_MAX_DATA_LEN - 1 content bytes; runs on the updater thread.
     */
    public void pushContent(byte[] content) {
        final TrackerUpdater updater = mUpdater;
        if (updater == null)
            return;

        if (content == null || content.length == 0) {
            updater.failed(6, "No content to push");
            return;
        }
        if (isModeUsb || mRxCharacteristic == null || !isConnected()) {
            updater.failed(7, "File push needs a BLE link to the tracker");
            return;
        }

        mPushFailed = false;
        final BluetoothDevice device = getBluetoothDevice();
        final int total = content.length;
        final int chunk = TrackerModel.BLE_NUS_MAX_DATA_LEN - 1;

        updater.mIndex = 0;
        updater.mSendleft = total;
        while (updater.mSendleft > 0) {
            int len = Math.min(chunk, updater.mSendleft);
            boolean eot = (len == updater.mSendleft);

            byte[] frame = new byte[len + 1];
            frame[0] = updater.getFrameHdr(eot, 0, updater.mSeq);
            System.arraycopy(content, updater.mIndex, frame, 1, len);

            updater.mSeq = (updater.mSeq + 1) & 0x1F;
            updater.mNseq++;
            updater.mIndex += len;
            updater.mSendleft -= len;

            final int progress = (int) (100L * updater.mIndex / total);
            writeCharacteristic(mRxCharacteristic, frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    .done(new SuccessCallback() {
                        @Override
                        public void onRequestCompleted(BluetoothDevice d) {
                            if (progress != updater.mProgress) {
                                updater.mProgress = progress;
                                updater.emitProgressNotifications(device, progress);
                            }
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onRequestFailed(BluetoothDevice d, final int status) {
                            if (mPushFailed)
                                return;
                            mPushFailed = true;
                            updater.mHandler.removeMessages(TrackerUpdater.EV_TIMEOUT);
                            updater.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updater.failed(7, "File frame write failed, status " + status);
                                }
                            });
                        }
                    })
                    .enqueue();
        }

        // The tracker acknowledges the whole file with an FT_END response
        updater.mHandler.sendEmptyMessageDelayed(TrackerUpdater.EV_TIMEOUT, FILE_ACK_WAIT_TO);
    }

    private void onFileTransferResponse(BaseResponse.Type type, final BaseResponse response) {
        final TrackerUpdater updater = mUpdater;
        if (updater == null || !updater.isAlive()) {
            TLog.w(TAG, "File transfer response without update: " + type.name());
            return;
        }

        updater.mLastStatus = response;
        if (response.getStatus() != BaseResponse.SC_OK) {
            updater.mHandler.removeMessages(TrackerUpdater.EV_TIMEOUT);
            final String cause = "Tracker refused " + type.name() + ", status " + response.getStatus();
            updater.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updater.failed(8, cause);
                }
            });
            return;
        }

        if (type == BaseResponse.Type.FT_START) {
            updater.mHandler.sendEmptyMessage(TrackerUpdater.EV_FILE_PUSH);
        } else {
            updater.mHandler.removeMessages(TrackerUpdater.EV_TIMEOUT);
            updater.mHandler.sendEmptyMessage(TrackerUpdater.EV_FILE_PUSHED);
        }
    }

    private void checkFirmwareUpdated(String address, TrackerInfo info) {
        TrackerInfo before = mInfoBeforeUpdate;
        if (before == null)
            return;

        boolean changed = !before.mvi.level.equals(info.mvi.level) || !before.bvi.level.equals(info.bvi.level)
                || !before.mvi.text.equals(info.mvi.text) || !before.bvi.text.equals(info.bvi.text);
        if (changed) {
            mInfoBeforeUpdate = null;
            if (mCallbacks != null) mCallbacks.onFwUpdated(address, info);
        }
    }
}
