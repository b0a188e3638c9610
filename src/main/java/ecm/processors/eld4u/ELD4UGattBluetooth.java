/*
 * Connects to an ELD4U device over Bluetooth LE, turns on notifications for one characteristic,
 * and feeds each received record into ECMDataManager. connect() opens the GATT link through a
 * single shared instance. The callback then moves through connection, service discovery and the
 * descriptor write. Each notification is added to a text buffer, which is split on "<\r" into
 * comma-separated records. processECMCharacteristic parses each record into VIN, engine state,
 * RPM, odometer, speed and engine hours.
 */
package ecm.processors.eld4u;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class ELD4UGattBluetooth {
    private static final String TAG = ELD4UGattBluetooth.class.getSimpleName();
    /**
     * Lazily created shared instance; the callback reaches the GATT handle and buffer through
     * getInstance() instead of the outer fields.
     */
    private static ELD4UGattBluetooth instance = null;
    private final UUID SERVICE_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * Holds the same UUID as SERVICE_UUID, so the characteristic is looked up under the service's
     * own UUID.
     */
    private final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * Descriptor that receives ENABLE_NOTIFICATION_VALUE in EnableDescriptorNotification.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BluetoothGatt mBluetoothGatt;
    /**
     * Updated only by the GATT callback; isConnected reads it together with mBluetoothGatt.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Holds notification text that has not yet been ended by "<\r"; it starts as "" so the first
     * append does not begin with "null".
     */
    private String buffer;

    public static ELD4UGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new ELD4UGattBluetooth();
                // Set only when the instance is created, so later calls keep any partial record
                // already buffered.
                instance.buffer = "";
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Step counter for the notification setup; only step 0 does any work.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        // At step 0, enables local notification on the characteristic and writes the enable value
        // to its descriptor. The write finishes asynchronously in onDescriptorWrite, which
        // advances to step 1. If the characteristic is missing, it advances and recurses instead,
        // and the recursive call does nothing. Either way, setup ends after at most one descriptor
        // write.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                if (mState == 0) {
                    BluetoothGattService gattService = gatt.getService(getInstance().SERVICE_UUID);
                    if (gattService != null) {
                        BluetoothGattCharacteristic charact = gattService.getCharacteristic(getInstance().ECM_UUID);
                        if (charact != null) {
                            gatt.setCharacteristicNotification(charact, true);
                            BluetoothGattDescriptor descriptor = charact.getDescriptor(getInstance().DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                        } else {
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".EnableCharacteristic(): " + ex.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // Discovery starts only on a successful connect; a connect with an error
                        // status leaves connectionState unchanged.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            getInstance().mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (getInstance().mBluetoothGatt != null) {
                            // Closing on disconnect releases the GATT client, and nulling the
                            // handle makes isConnected false and disconnect a no-op.
                            getInstance().mBluetoothGatt.close();
                        }
                        getInstance().mBluetoothGatt = null;
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        // A connecting state with an error status is ignored.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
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
                    BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                    if (gattService != null) {
                        // Discovery can run again after a reconnect, so the step counter is reset
                        // to let setup start over.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    Utils.CreateLogFile(TAG + ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onServicesDiscovered(): " + ex.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Moves past step 0, so the following call ends setup instead of writing the
                    // descriptor again.
                    advance();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.CreateLogFile(TAG + ".onCharacteristicWrite(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicWrite(): " + ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte data[] = characteristic.getValue();
                if (data != null && data.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        // Decodes with the platform default charset.
                        String request = new String(data, 0, data.length);

                        Log.i(TAG, "processECMCharacteristic: " + request);
                        getInstance().buffer = getInstance().buffer + request;
                        // Records end with "<\r"; process each complete record in turn, keep the rest
                        while (getInstance().buffer.contains("<\r")) {
                            // Worked example: buffer "A,B<\rC" yields the record "A,B" for
                            // processing and keeps "C"; the two terminator characters are dropped.
                            int index = getInstance().buffer.indexOf("<\r");
                            String newSi = getInstance().buffer.substring(0, index);
                            getInstance().buffer = getInstance().buffer.substring(index + 2);
                            processECMCharacteristic(newSi);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicWrite(): " + ex.getMessage());
            }
        }
    };

    /**
     * Fields are separated by commas and read by position: 2 VIN, 3 ignition, 4 RPM, 5 odometer in
     * km, 6 speed in km/h, 7 engine hours. Each value goes to ECMDataManager as soon as it is
     * parsed. A number that fails to parse throws, is logged, and skips the later fields of that
     * record only.
     */
    private void processECMCharacteristic(String request) {
        try {
            String[] parts = request.split(",");

            // Needs at least eight fields; shorter records are dropped silently. split() also
            // discards trailing empty fields, so a record ending in empty values can fall below
            // eight.
            if (parts.length > 7) {
                String vin = parts[2];
                String ignStatus = parts[3];

                if (vin != null) {
                    // Only VINs of 16 or more characters are forwarded.
                    if (vin.length() > 15) {
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    }
                }

                // Only "1" means engine on; any other integer means off, and non-numeric text
                // throws and skips the rest of the record.
                boolean engineIsOn = Integer.valueOf(ignStatus) == 1;
                ECMDataManager.getInstance().OnEngineState(engineIsOn);

                int rpmValue = Integer.parseInt(parts[4]);
                // RPM is forwarded only in the range 0 to 3999; values outside it are dropped
                // without a log.
                if (rpmValue >= 0 && rpmValue < 4000) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpmValue), false);
                }

                double odometerValue = Utils.ConvertKmToMiles(Double.valueOf(parts[5]));
                // The odometer is converted to miles before the upper-bound check.
                if (odometerValue < 9999999.0) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometerValue));
                }

                double Value = Utils.ConvertKmhToMPH(Double.valueOf(parts[6]));
                // Speed is converted to mph and forwarded only when it is at least 0 and below
                // 250.
                if (Value >= 0.0 && Value < 250) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Value));
                }

                double engineHoursValue = Double.valueOf(parts[7]);
                // Engine hours are forwarded with no range check.
                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHoursValue));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".processECMCharacteristic(): " + ex.getMessage());
        }
    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            // Clearing the buffer stops a partial record from an earlier link from being joined to
            // new data.
            instance.buffer = "";
            // autoConnect is false, so this is a direct connection attempt; the outcome arrives in
            // onConnectionStateChange.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Only requests the disconnect; closing and clearing the handle happen when the
            // callback reports STATE_DISCONNECTED.
            mBluetoothGatt.disconnect();
        }
    }

    public boolean isConnected() {
        // A link that is still connecting also counts as connected.
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}
