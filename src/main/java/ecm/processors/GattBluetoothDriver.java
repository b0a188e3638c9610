package ecm.processors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

/**
 * Bluetooth LE (GATT) link to an ECM device, after the GATT drivers in ecm/processors
 * (AXGattBluetooth, GNXGattBluetooth, ELD4UGattBluetooth): connectGatt, connection state
 * tracking, service discovery, and close when the link drops.
 * It reads only the standard Device Information service's firmware revision; it parses no
 * vendor data, so a device whose protocol is not known only connects and reports its state.
 */
public class GattBluetoothDriver {

    private static final UUID DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    protected final String TAG;

    private BluetoothGatt mBluetoothGatt;
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private String firmwareVersion = "";

    public GattBluetoothDriver(String tag) {
        this.TAG = tag;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            gatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        gatt.close();
                        if (mBluetoothGatt == gatt) {
                            mBluetoothGatt = null;
                        }
                        break;
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onConnectionStateChange(): " + ex.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for (BluetoothGattService service : gatt.getServices()) {
                        Log.i(TAG, "Service: " + service.getUuid());
                    }
                    BluetoothGattService infoService = gatt.getService(DEVICE_INFORMATION_SERVICE_UUID);
                    if (infoService != null) {
                        BluetoothGattCharacteristic firmware = infoService.getCharacteristic(FIRMWARE_REVISION_UUID);
                        if (firmware != null) {
                            gatt.readCharacteristic(firmware);
                        }
                    }
                } else {
                    Utils.CreateLogFile(TAG + ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onServicesDiscovered(): " + ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS && FIRMWARE_REVISION_UUID.equals(characteristic.getUuid())) {
                    byte[] value = characteristic.getValue();
                    if (value != null) {
                        firmwareVersion = new String(value).trim();
                    }
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicRead(): " + ex.getMessage());
            }
        }
    };

    /**
     * Opens the link to the device with the given MAC address.
     */
    public void connect(String mac) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && mac != null && mac.length() > 0) {
                connect(adapter.getRemoteDevice(mac));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connect: " + ex.getMessage());
        }
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            firmwareVersion = "";
            connectionState = BluetoothProfile.STATE_CONNECTING;
            mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Firmware revision the device reports in its Device Information service; "" when unknown.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isConnected() {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED
                || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
