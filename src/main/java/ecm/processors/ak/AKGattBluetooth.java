/*
 * Connects to a BLE device over GATT, runs a credit-based UART exchange with it, and turns
 * received comma-separated text lines into engine readings passed to ECMDataManager. connect()
 * opens the link, and the callback object then drives a chain of steps. Service discovery stores
 * four characteristics, the TX-credits and TX subscriptions are written one after another, and
 * then local credits are granted. Incoming TX notifications are buffered until a line ending
 * arrives and are then parsed by processData. All link state lives in the singleton's fields and
 * is cleared when the link drops.
 */
package ecm.processors.ak;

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

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class AKGattBluetooth {
    private static final String TAG = AKGattBluetooth.class.getSimpleName();
    /**
     * Shared instance, created lazily by getInstance and used by connect() as the source of the
     * GATT callback.
     */
    private static AKGattBluetooth instance = null;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mTxCharacteristic;
    private BluetoothGattCharacteristic mTxCreditsCharacteristic;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private BluetoothGattCharacteristic mRxCreditsCharacteristic;
    private boolean mTxSubscribed;
    private boolean mTxCreditsSubscribed;
    private static final UUID UART_RX_UUID = UUID.fromString("00000001-0000-1000-8000-008025000000");
    private static final UUID UART_TX_UUID = UUID.fromString("00000002-0000-1000-8000-008025000000");
    private static final UUID UART_RX_CREDITS_UUID = UUID.fromString("00000003-0000-1000-8000-008025000000");
    private static final UUID UART_TX_CREDITS_UUID = UUID.fromString("00000004-0000-1000-8000-008025000000");
    private static final UUID SERVICE_UUID = UUID.fromString("0000FEFB-0000-1000-8000-00805F9B34FB");
    /**
     * Descriptor looked up on the TX and TX-credits characteristics and written with the enable
     * values to start notifications or indications.
     */
    private static final UUID CCC_BITS_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34fB");
    /**
     * Credits this side has granted the device. Each TX notification uses one, and a new grant
     * tops the count back up to 64. It is reset to 0 on connect and on disconnect.
     */
    private int mLocalCredits;
    /**
     * Credits the device has granted this side. Notifications add to it with a cap of 64, and each
     * completed RX write takes one away. It is zeroed on disconnect.
     */
    private int mRemoteCredits;
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Text gathered across TX notifications until a "\r\n" is seen.
     */
    private String line = "";
    /**
     * True until the first TX notification of a connection triggers the one-time command write. It
     * is set back to true on disconnect, so each new connection sends the command again.
     */
    private boolean needReset = true;

    /**
     * Returns the shared instance, creating it on the first call. If construction throws, the
     * error is logged and null is returned.
     */
    public static AKGattBluetooth getInstance() {
        try {
            if(instance == null)
                instance = new AKGattBluetooth();
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }

    /**
     * Final step of the setup chain. It is reached from onRxCredits once the credit grant has been
     * written and the device holds a nonzero credit count, and it sets the write types used from
     * then on.
     */
    private void csConnected() {
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /**
     * Starts the subscription chain once all four characteristics are known. Steps already done
     * are skipped because the subscribed flags keep their values until a disconnect.
     */
    private void csServiceDiscovered() {
        if (mTxCreditsSubscribed) {
            csTxCreditsSubscribed();
        } else {
            subscribeTxCredits();
        }
    }

    private void csTxCreditsSubscribed() {
        if (mTxSubscribed) {
            csTxSubscribed();
        } else {
            subscribeTx();
        }
    }

    /**
     * Runs after both subscriptions have succeeded and sends the first grant. Since mLocalCredits
     * was reset to 0 on connect, that grant is 64.
     */
    private void csTxSubscribed() {
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        grantLocalCredits();
    }

    // Tops the local credits back up to 64 and sends the granted amount to the device.
    private boolean grantLocalCredits() {
        // Example: if 16 credits remain, delta is 48, the count goes back to 64, and the byte 48
        // is written to the device.
        int delta = 64 - mLocalCredits;
        mLocalCredits += delta;
        byte[] creditsByteArr = new byte[1];
        creditsByteArr[0] = (byte) (delta & 0xFF);
        mRxCreditsCharacteristic.setValue(creditsByteArr);
        // Returns whether the write was queued. Its completion arrives in onCharacteristicWrite,
        // which passes it to onRxCredits.
        return mBluetoothGatt.writeCharacteristic(mRxCreditsCharacteristic);
    }

    private void onDataReceived() {
        --mLocalCredits;
        // Starting from 64, the 48th notification brings the count to 16, which triggers a new
        // grant of 48.
        if (mLocalCredits <= 16) {
            grantLocalCredits();
        }
    }

    private void onRemoteCreditNotification(byte[] value) {
        byte[] data = mTxCreditsCharacteristic.getValue();
        // The first byte of the TX-credits value is read as a signed Java byte and added to the
        // running total.
        int credits = data[0];
        mRemoteCredits += credits;
        if (mRemoteCredits > 64) {
            mRemoteCredits = 64;
        }
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    private void onRemoteWriteCompletion() {
        // Called each time an RX write completes, so each write spends one remote credit.
        --mRemoteCredits;
        Log.i(TAG, "Remote credits" + String.valueOf(mRemoteCredits));
    }

    private void onRxCredits(int status) {
        // The chain continues only when the grant write succeeded and the device has granted
        // credits. Otherwise setup stops here until a later grant write completes.
        if (status == BluetoothGatt.GATT_SUCCESS && mRemoteCredits != 0) {
            csConnected();
        }
    }

    /**
     * Each completion callback starts the next setup step, so only one GATT request is started at
     * a time during setup.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                if (characteristic.getUuid().equals(UART_TX_UUID)) {
                    // Happens once per connection, on the first TX notification received after
                    // subscribing.
                    if (needReset) {
                        mRxCharacteristic.setValue("AT$REST=2\r\n");
                        // This RX write completes in onCharacteristicWrite, where it spends one
                        // remote credit.
                        mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
                        needReset = false;
                    }

                    byte[] bytes  = characteristic.getValue();
                    String packet = new String(bytes, StandardCharsets.UTF_8);
                    Log.i(TAG, packet);

                    if(bytes.length > 0)
                    {
                        String data = new String(bytes, 0, bytes.length);
                        // Pieces are appended until the buffer contains "\r\n". Each complete line
                        // is then trimmed and parsed, and any text after the last "\r\n" is kept
                        // for the next notification.
                        line += data;
                        int end;
                        while ((end = line.indexOf("\r\n")) >= 0) {
                            processData(line.substring(0, end).trim());
                            line = line.substring(end + 2);
                        }
                    }

                    // Every TX notification counts against the local credits, including an empty
                    // one.
                    onDataReceived();
                } else if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    //Remote credit notification received.
                    onRemoteCreditNotification(characteristic.getValue());
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicWrite(): " + ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The written characteristic decides the path: the credit-grant write continues the
            // setup chain, and a data write spends a remote credit.
            if (characteristic.getUuid().equals(UART_RX_CREDITS_UUID)) {
                //Local credit grant written.
                onRxCredits(status);
            } else if (characteristic.getUuid().equals(UART_RX_UUID)) {
                //Write to UART_RX_UUID completed
                onRemoteWriteCompletion();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothGatt.STATE_CONNECTED:
                        Log.i(TAG, "STATE_CONNECTED");
                        // Only a successful connect resets the local credits and starts discovery.
                        // The chain then continues in onServicesDiscovered.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            mLocalCredits = 0;
                            connectionState = BluetoothGatt.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                        }
                        break;

                    case BluetoothGatt.STATE_CONNECTING:
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            return;
                        }
                        connectionState = BluetoothGatt.STATE_CONNECTING;
                        break;

                    case BluetoothGatt.STATE_DISCONNECTING:
                        connectionState = BluetoothGatt.STATE_DISCONNECTING;
                        break;

                    case BluetoothGatt.STATE_DISCONNECTED:
                        Log.i(TAG, "STATE_DISCONNECTED");
                        // Every field the setup chain depends on is cleared here, so the next
                        // connection runs the subscriptions, the first grant and the one-time
                        // command again from the start.
                        connectionState = BluetoothGatt.STATE_DISCONNECTED;
                        mLocalCredits = 0;
                        mRemoteCredits = 0;
                        needReset = true;
                        if (mBluetoothGatt != null) {
                            // Closing releases the client, so connect() must be called again to
                            // reconnect.
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }
                        mTxCharacteristic = null;
                        mTxCreditsCharacteristic = null;
                        mRxCharacteristic = null;
                        mRxCreditsCharacteristic = null;
                        mTxSubscribed = false;
                        mTxCreditsSubscribed = false;
                        break;
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onConnectionStateChange(): " + ex.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            // TX-credits is subscribed first and its success subscribes TX. The success of TX then
            // grants local credits.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(UART_TX_UUID)) {
                    //THIS IS TX descriptor notification
                    mTxSubscribed = true;
                    csTxSubscribed();
                } else if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    //This is TX Credits descriptor notification
                    mTxCreditsSubscribed = true;
                    csTxCreditsSubscribed();
                }
            } else {
                //Failed to subscribe
                if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    //Failed to subscribe to TX Credit Descriptor
                    mTxCreditsSubscribed = false;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "OnServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                //Loop through available GATT Services.
                for (BluetoothGattService gattService : gattServices) {
                    // Only the service with SERVICE_UUID is searched, and each characteristic is
                    // stored by its UUID.
                    if (gattService.getUuid().equals(SERVICE_UUID)) {
                        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                            if (gattCharacteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                                mTxCreditsCharacteristic = gattCharacteristic;
                                continue;
                            }
                            if (gattCharacteristic.getUuid().equals(UART_TX_UUID)) {
                                mTxCharacteristic = gattCharacteristic;
                                continue;
                            }
                            if (gattCharacteristic.getUuid().equals(UART_RX_CREDITS_UUID)) {
                                mRxCreditsCharacteristic = gattCharacteristic;
                                continue;
                            }
                            if (gattCharacteristic.getUuid().equals(UART_RX_UUID)) {
                                mRxCharacteristic = gattCharacteristic;
                                mRxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }
                    }
                }

                // The chain starts only if all four characteristics were found. Otherwise nothing
                // further happens on this connection.
                if (mTxCharacteristic != null &&
                        mTxCreditsCharacteristic != null &&
                        mRxCharacteristic != null &&
                        mRxCreditsCharacteristic != null) {
                    csServiceDiscovered();
                }
            } else {
                // Failed discovery clears only the two TX references; the RX references keep any
                // earlier values.
                mTxCharacteristic = null;
                mTxCreditsCharacteristic = null;
            }
        }
    };


    /**
     * Parses one trimmed line and sends in-range values to ECMDataManager. Field 22 either carries
     * a tag list for the fields after it or is itself the first of the fixed fields. Any exception
     * stops parsing at that point, skips the ECM log write and logs the error, but values already
     * sent stay sent.
     */
    private static void processData(String dataLine) {
        try {
            String message = "ECM data:";
            if (dataLine != null && dataLine.length() > 0)
            {
                String dataString =  dataLine;
                int rpm;
                int speed;
                double odometer;
                double engHours;
                String[] values = dataString.split(",");
                // At least 23 comma-separated fields are needed, otherwise only the bare prefix
                // message is logged.
                if (values.length > 22)
                {
                    if (values[22].startsWith("%CI"))
                    {
                        // Example: "%CI%RP%SM" loses its leading '%' and splits to
                        // ["CI","RP","SM"]. Entry 0 is skipped, so tag i pairs with field 22+i.
                        String[] items = values[22].substring(1).split("%");

                        for (int i=1; i<items.length; i++) {
                            String code = items[i];
                            // If the line has fewer fields than tags, this index throws and ends
                            // parsing through the catch below.
                            String val = values[i+22];

                            switch (code) {
                                default:
                                    break;

                                case "RP":
                                case "JH2":
                                    // Example: "8000" times 0.125 gives 1000, which falls within
                                    // the accepted 0 to 3999 range.
                                    rpm = (int) (Integer.parseInt(val) * 0.125);
                                    if (rpm >= 0 && rpm < 4000) {
                                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                        message = message + " RPM = " + rpm;
                                    }
                                    break;

                                case "ZH3":
                                    // This tag uses a 0.25 scale, so "4000" also gives 1000.
                                    rpm = (int) (Integer.parseInt(val) * 0.25);
                                    if (rpm >= 0 && rpm < 4000) {
                                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                        message = message + " RPM = " + rpm;
                                    }
                                    break;

                                case "SM":
                                case "JH1":
                                    // Example: "25600" divided by 256 gives 100 km/h before
                                    // conversion. The 0 to 120 range is checked after conversion.
                                    speed = (int) Utils.ConvertKmhToMPH(Double.valueOf(Double.valueOf(val)/256));
                                    if (speed >= 0 && speed <= 120) {
                                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                        message = message + " SPEED = " + speed;
                                    }
                                    break;

                                case "ZO6":
                                    // This tag has no unit conversion: "200" times 0.5 gives 100.
                                    speed = (int) (Double.valueOf(val)*0.5);
                                    if (speed >= 0 && speed <= 120) {
                                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                        message = message + " SPEED = " + speed;
                                    }
                                    break;

                                case "VN":
                                case "JS1":
                                case "ZS1":
                                    // Needs at least 17 characters, and only the first 17 are
                                    // kept.
                                    if (val != null && val.length() > 16) {
                                        String vin = val.substring(0, 17);
                                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                                    }
                                    break;

                                case "JL3":
                                    odometer = Utils.ConvertKmToMiles(Double.valueOf(val));
                                    // The range check limits only what is sent. The value is added
                                    // to the log message either way.
                                    if (odometer >= 1 && odometer < 1E07) {
                                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                                    }
                                    message = message + " ODO = " + odometer;
                                    break;

                                case "ZL2":
                                    // Example: "123456" times 0.1 gives 12345.6.
                                    odometer = (Double.valueOf(val) * 0.1);
                                    if (odometer >= 1 && odometer < 1E07) {
                                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                                    }
                                    message = message + " ODO = " + odometer;
                                    break;

                                case "JL2":
                                case "ZL4":
                                    // The product is truncated: "12345" times 0.05 is 617.25,
                                    // which becomes 617.
                                    engHours = (int) (Integer.parseInt(val) * 0.05);
                                    if (engHours >= 1 && engHours < 100000) {
                                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                                    }
                                    message = message + " ENG_HOURS = " + engHours;
                                    break;
                            }
                        }
                    }
                    else {
                        // Fixed layout without tags: fields 22 to 26 are RPM, speed, odometer,
                        // engine hours and VIN. Each later field is read only if the line is long
                        // enough.
                        rpm = (int) (Integer.parseInt(values[22]) * 0.125);
                        if (rpm >= 0 && rpm < 4000) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            message = "ECM data: RPM = " + rpm;
                        }
                        if (values.length > 23)
                        {
                            // Integer division truncates, so "25700" gives 100. Here the range is
                            // checked in km/h before conversion, unlike in the tagged branch.
                            speed = Integer.parseInt(values[23]) / 256;
                            if (speed >= 0 && speed < 250) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));
                                message = message + " SPEED = " + speed;
                            }
                            if (values.length > 24)
                            {
                                odometer = Utils.ConvertKmToMiles(Integer.parseInt(values[24]));
                                if (odometer >= 1 && odometer < 1E07) {
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                                }
                                message = message + " ODO = " + odometer;
                                if (values.length > 25)
                                {
                                    engHours = (int) (Integer.parseInt(values[25]) * 0.05);
                                    if (engHours >= 1 && engHours < 100000) {
                                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                                    }
                                    message = message + " ENG_HOURS = " + engHours;
                                    if (values.length > 26) {
                                        String vin = values[26];
                                        // The VIN must be longer than 15 characters. Asterisks
                                        // become spaces and are then trimmed, so padding at either
                                        // end is removed.
                                        if (vin != null && vin.length() > 15) {
                                            vin = vin.replace('*', ' ').trim();
                                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no exception occurred, so a line that fails to parse leaves no ECM
            // log entry.
            Utils.CreateECMLogFile(message);
        } catch(Exception ex) {
            Utils.CreateLogFile("AKSdkDriver.processData: " + ex.getMessage());
        }
    }

    /**
     * Enables notifications on TX. The result comes back through onDescriptorWrite, which
     * continues the chain. Returns false without doing anything if there is no open client.
     */
    private boolean subscribeTx() {
        if (mBluetoothGatt == null) {
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(CCC_BITS_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Same as subscribeTx, but enables indications on TX-credits, which is the first subscription
     * in the chain.
     */
    private boolean subscribeTxCredits() {
        if (mBluetoothGatt == null) {
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(mTxCreditsCharacteristic, true);
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattDescriptor descriptor = mTxCreditsCharacteristic.getDescriptor(CCC_BITS_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            // Uses a direct connection attempt rather than auto-connect. Results arrive in
            // onConnectionStateChange, which also closes and clears this client on disconnect.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * Only asks for the link to drop. Cleanup happens when the STATE_DISCONNECTED callback
     * arrives.
     */
    public void disconnectDevice() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * A link that is still connecting also counts as connected.
     */
    public boolean isConnected() {
        if (mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED ||
                connectionState == BluetoothProfile.STATE_CONNECTING)) {
            return true;
        }
        return false;
    }
}
