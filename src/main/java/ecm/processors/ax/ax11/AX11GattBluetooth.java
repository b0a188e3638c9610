/*
 * Drives a serial-style Bluetooth LE link to an engine data device and turns the device's text
 * output into engine readings and fault codes. One shared instance opens the GATT connection and
 * finds four characteristics in one service. It then subscribes to the two device-to-phone
 * characteristics in turn and grants the device send credits, starting each step from the callback
 * of the step before. Text notifications are joined into CRLF-terminated lines. processData sorts
 * those lines into bus-type replies, error replies, fault-code lines and engine-data lines, and
 * forwards the results to ECMDataManager or ConnectionManager. The credit counters, subscription
 * flags, line buffer and detected bus type are shared by the callback and the public methods, and
 * the disconnect handler clears them.
 */
package ecm.processors.ax.ax11;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import utils.Core.ECMBusType;
import utils.MyApplication;
import utils.Utils;

public class AX11GattBluetooth {

    /**
     * Created lazily by getInstance; connect passes this shared instance's callback to the GATT
     * stack.
     */
    private static AX11GattBluetooth instance;
    private static final String TAG = AX11GattBluetooth.class.getSimpleName();

    /**
     * Commands are written to the RX characteristic and device output arrives as notifications on
     * TX; the two credit characteristics carry flow-control counts in each direction. All four are
     * looked up only inside SERVICE_UUID.
     */
    private static final UUID UART_RX_UUID = UUID.fromString("00000001-0000-1000-8000-008025000000");
    private static final UUID UART_TX_UUID = UUID.fromString("00000002-0000-1000-8000-008025000000");
    private static final UUID UART_RX_CREDITS_UUID = UUID.fromString("00000003-0000-1000-8000-008025000000");
    private static final UUID UART_TX_CREDITS_UUID = UUID.fromString("00000004-0000-1000-8000-008025000000");
    private static final UUID SERVICE_UUID = UUID.fromString("0000FEFB-0000-1000-8000-00805F9B34FB");
    /**
     * Client characteristic configuration descriptor, written to turn on notifications or
     * indications for TX and TX credits.
     */
    private static final UUID CCC_BITS_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34fB");

    /**
     * Set by connect, closed and set to null in the disconnected callback; most methods check it
     * for null before writing.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Filled in by onServicesDiscovered and set to null on disconnect, so the rest of the setup
     * chain runs only after a discovery that found all four.
     */
    private BluetoothGattCharacteristic mTxCharacteristic;
    private BluetoothGattCharacteristic mTxCreditsCharacteristic;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private BluetoothGattCharacteristic mRxCreditsCharacteristic;

    /**
     * Kept across discoveries so csServiceDiscovered and csTxCreditsSubscribed can skip a
     * subscription that is already confirmed; only a disconnect clears them.
     */
    private boolean mTxSubscribed, mTxCreditsSubscribed;
    /**
     * mLocalCredits counts notifications the device may still send to us; mRemoteCredits counts
     * command writes we may still send, capped at 64 in onRemoteCreditNotification.
     */
    private int mLocalCredits, mRemoteCredits;

    // 0 disconnected - 1 connecting - 2 connected - 3 disconnecting
    private int connectionState = 0;

    /**
     * Puts the TX credits characteristic on Android write type 2 (WRITE_TYPE_DEFAULT) and TX on
     * type 1 (WRITE_TYPE_NO_RESPONSE); reached from onRxCredits once the credit grant write has
     * been acknowledged.
     */
    private void csConnected()
    {
        mTxCreditsCharacteristic.setWriteType(2);
        mTxCharacteristic.setWriteType(1);
    }

    /**
     * Holds received text that has no CRLF yet, so a line split across notifications is joined
     * before it is parsed.
     */
    private String buffer = "";

    /**
     * First step after discovery: subscribe to TX credits, or go straight to the next step if that
     * subscription survived from an earlier discovery.
     */
    private void csServiceDiscovered()
    {
        if(mTxCreditsSubscribed)
            csTxCreditsSubscribed();
        else
            subscribeTxCredits();
    }

    /**
     * True until the first TX notification of a connection triggers the reset command write; set
     * back to true on disconnect.
     */
    private boolean needReset = true;

    /**
     * Second step: subscribe to TX once TX credits are confirmed, or skip ahead if TX is already
     * subscribed.
     */
    private void csTxCreditsSubscribed()
    {
        if(mTxSubscribed)
            csTxSubscribed();
        else
            subscribeTx();
    }

    /**
     * Last setup step; the first credit grant lets the device start sending notifications.
     */
    private void csTxSubscribed()
    {
        mTxCharacteristic.setWriteType(1);
        grantLocalCredits();
    }

    /**
     * Runs once per TX notification. Grants top the count up to 64, so after 48 notifications it
     * has fallen from 64 to 16 and grantLocalCredits sends a fresh grant of 48.
     */
    private void onDataReceived()
    {
        mLocalCredits--;
        if((mLocalCredits) <= 16)
            grantLocalCredits();
    }

    /**
     * Ordinal of ECMBusType. It stays UNKNOWN until a "$OBDS=" reply is parsed, and it decides
     * both how fault lines are read and which fault command getDTCCodes sends.
     */
    private int bustType;

    /**
     * Setup is chained through these callbacks because Android's BluetoothGatt runs one pending
     * operation at a time, so each subscription or write is started from the completion of the one
     * before.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.i(TAG, "STATE_CONNECTED");
                        // A connected event with a failing status is ignored and leaves
                        // connectionState unchanged. Local credits restart at zero so the first
                        // grant after discovery is a full 64.
                        if (status == BluetoothGatt.GATT_SUCCESS)
                        {
                            mLocalCredits = 0;
                            connectionState = 2;
                            // The result arrives in onServicesDiscovered, which continues the
                            // setup chain.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = 1;
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = 3;
                        break;
                    // Full teardown: the GATT object is closed and every handle, flag and counter
                    // is reset, so the next connect repeats discovery, both subscriptions and the
                    // reset command.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.i(TAG, "STATE_DISCONNECTED");
                        connectionState = 0;
                        mLocalCredits = 0;
                        mRemoteCredits = 0;
                        needReset = true;

                        if (mBluetoothGatt != null)
                        {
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
            }
            catch (Exception e)
            {
                Utils.CreateLogFile(TAG + ".onConnectionStateChange(): " + e.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "OnServicesDiscovered");
            if(status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();

                // Services other than SERVICE_UUID are passed over, so same-named UUIDs elsewhere
                // are never picked up.
                for(BluetoothGattService service : services)
                {
                    if(service.getUuid().equals(SERVICE_UUID))
                    {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

                        for(BluetoothGattCharacteristic characteristic : characteristics)
                        {
                            if(characteristic.getUuid().equals(UART_TX_CREDITS_UUID))
                                mTxCreditsCharacteristic = characteristic;
                            else if(characteristic.getUuid().equals(UART_TX_UUID))
                                mTxCharacteristic = characteristic;
                            else if(characteristic.getUuid().equals(UART_RX_CREDITS_UUID))
                                mRxCreditsCharacteristic = characteristic;
                            else if(characteristic.getUuid().equals(UART_RX_UUID)) {
                                mRxCharacteristic = characteristic;
                                // RX carries commands that get no GATT response; their write
                                // completions still reach onCharacteristicWrite, where each one
                                // spends a remote credit.
                                mRxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }
                    }
                }

                // Setup continues only when all four characteristics were found; otherwise the
                // link stays connected but nothing is subscribed.
                if(mTxCharacteristic != null && mTxCreditsCharacteristic != null && mRxCharacteristic != null && mRxCreditsCharacteristic != null)
                    csServiceDiscovered();
            }
            else
            {
                // On a failed discovery only the two TX handles are cleared.
                mTxCharacteristic = null;
                mTxCreditsCharacteristic = null;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A completed RX credits write confirms the grant from grantLocalCredits; a completed
            // RX write means one command went out and costs a remote credit.
            if(characteristic.getUuid().equals(UART_RX_CREDITS_UUID))
                onRxCredits(status);
            else if(characteristic.getUuid().equals(UART_RX_UUID))
                onRemoteWriteCompletion();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                UUID uuid = characteristic.getUuid();

                if (uuid.equals(UART_TX_UUID)) {

                    // Sent once per connection, on the first TX notification and before that
                    // notification is parsed.
                    if (needReset)
                    {
                        mRxCharacteristic.setValue("AT$REST=2\r\n");//AT$REST=2
                        mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
                        needReset = false;
                    }


                    // The bus-type query is repeated on every TX notification until a "$OBDS="
                    // reply sets bustType.
                    if (bustType == ECMBusType.UNKNOWN.ordinal())
                        getBusType();

                    byte[] arr = characteristic.getValue();

                    if (arr.length > 0) {

                        // Bytes are decoded with the platform default charset and appended to
                        // whatever partial line is waiting.
                        String str = new String(arr, 0, arr.length);
                        buffer += str;
                        String data = "";

                        // Splits out every complete line. For example, buffer "ab" plus
                        // notification "c\r\nde" gives "abc\r\nde", so processData("abc") runs and
                        // "de" waits for the next notification. An empty line such as "\r\n\r\n"
                        // reaches processData as "" and is dropped there.
                        while (buffer.contains("\r\n")) {
                            int index = buffer.indexOf("\r\n");
                            data = buffer.substring(0, index);
                            buffer = buffer.substring(index + 2);
                            processData(data);
                        }
                    }

                    // Counted even when the notification carried no bytes.
                    onDataReceived();

                } else if (uuid.equals(UART_TX_CREDITS_UUID))
                    onRemoteCreditNotification(characteristic.getValue());
            }
            catch (Exception e)
            {
                Utils.CreateLogFile(TAG + ".onCharacteristicWrite(): " + e.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

            // Success moves the chain on: the TX credits subscription leads to the TX
            // subscription, and the TX subscription leads to the first credit grant.
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                if(characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) // Subscription to TX Credits is done
                {
                    mTxCreditsSubscribed = true;
                    csTxCreditsSubscribed();
                }
                else if(characteristic.getUuid().equals(UART_TX_UUID)) // Subscription to TX is done
                {
                    mTxSubscribed = true;
                    csTxSubscribed();
                }
            }
            else
            {
                // A failed TX credits subscription only clears its flag and starts no retry; a
                // failed TX subscription changes nothing.
                if(characteristic.getUuid().equals(UART_TX_CREDITS_UUID))
                    mTxCreditsSubscribed = false;
            }
        }
    };


    /**
     * disconnect is asynchronous, and the cleanup happens when onConnectionStateChange reports
     * STATE_DISCONNECTED. Resetting bustType makes the next connection query the bus again.
     */
    public void disconnectDevice()
    {
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();

        bustType = ECMBusType.UNKNOWN.ordinal();
    }

    public boolean isConnected()
    {
        // Counts the connecting state as well as the connected state; a missing GATT object always
        // yields false.
        return mBluetoothGatt != null && !(connectionState == 0 || connectionState == 3);
    }

    /**
     * Asks for notifications on TX; the descriptor write result comes back in onDescriptorWrite.
     * Returns false when there is no GATT object or the write could not be queued.
     */
    private boolean subscribeTx()
    {
        if(mBluetoothGatt == null)
            return false;

        mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);

        mTxCharacteristic.setWriteType((BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT));
        BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(CCC_BITS_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Works like subscribeTx but asks for indications, which the peer has to acknowledge.
     */
    private boolean subscribeTxCredits()
    {
        if(mBluetoothGatt == null)
            return false;

        mBluetoothGatt.setCharacteristicNotification(mTxCreditsCharacteristic, true);

        mTxCreditsCharacteristic.setWriteType((BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT));
        BluetoothGattDescriptor descriptor = mTxCreditsCharacteristic.getDescriptor(CCC_BITS_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Sends the bus query; processData handles the reply "$OBDS=0" or "$OBDS=19".
     */
    private void getBusType()
    {
        if(mBluetoothGatt!= null && mRxCharacteristic != null)
        {
            mRxCharacteristic.setValue("AT$OBDS=?\r\n");
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }

    /**
     * Only OBDII gets "AT$GDTC=0"; J1939 and an unknown bus type both get "AT$GDTC=2". Replies
     * come back as lines and are handled by processDTCLine.
     */
    public void getDTCCodes()
    {
        if(mBluetoothGatt!= null && mRxCharacteristic != null)
        {
            String str = "";
            if (bustType == ECMBusType.ODBII.ordinal())
                str = "AT$GDTC=0\r\n";
            else
                str = "AT$GDTC=2\r\n";
            mRxCharacteristic.setValue(str);
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }

    /**
     * Adds the first byte of the TX credits value to the send allowance and caps the total at 64;
     * for example, 60 held plus a grant of 10 gives 64, not 70.
     */
    private void onRemoteCreditNotification(byte[] data)
    {
        mRemoteCredits += mTxCreditsCharacteristic.getValue()[0];

        if(mRemoteCredits > 64)
            mRemoteCredits = 64;

        mTxCreditsCharacteristic.setWriteType(2);
        mTxCharacteristic.setWriteType(1);
    }

    /**
     * Write types are switched only when the credit write succeeded and some remote credits are
     * already held.
     */
    private void onRxCredits(int status)
    {
        if(status == BluetoothGatt.GATT_SUCCESS && mRemoteCredits != 0)
            csConnected();
    }

    /**
     * One credit is spent per completed command write, and the new balance is logged.
     */
    private void onRemoteWriteCompletion()
    {
        mRemoteCredits--;
        Log.i(TAG, "Remote credits" + String.valueOf(mRemoteCredits));
    }

    /**
     * Tops the device's allowance back up to 64: with mLocalCredits at 16 the delta is 48, sent as
     * one byte. mLocalCredits is raised only if the write was started, so a refused grant is tried
     * again on the next notification that finds the count at or below 16.
     */
    private boolean grantLocalCredits()
    {
        int delta = 64 - mLocalCredits;
        byte[] data = new byte[1];
        data[0] = (byte) (delta & 0xFF);
        mRxCreditsCharacteristic.setValue(data);
        if(!mBluetoothGatt.writeCharacteristic(mRxCreditsCharacteristic))
            return false;
        mLocalCredits += delta;
        return true;
    }

    /**
     * New instances start with an UNKNOWN bus type so the first TX notification asks for it.
     */
    public static AX11GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new AX11GattBluetooth();
                instance.bustType = ECMBusType.UNKNOWN.ordinal();
            }
        }
        catch (Exception e)
        {
            Utils.CreateLogFile(AX11GattBluetooth.TAG + ".getInstance(): " + e.getMessage());
        }
        return instance;
    }

    /**
     * Opens a direct connection with autoConnect false and ignores a null device; progress arrives
     * in the shared instance's callback.
     */
    public void connect(BluetoothDevice device)
    {
        if(device != null)
            mBluetoothGatt = (device.connectGatt(MyApplication.GetAppContext(), false, AX11GattBluetooth.getInstance().mGattCallback));
    }

    /**
     * Field 22 is a header such as "%CI%RP%JH2" naming the fields after it: after dropping the
     * leading '%' and splitting on '%', label strings[n] pairs with tokens[22 + n]. For example,
     * tokens[23]="1500" and tokens[24]="6400" give an RP reading of 1500 rpm and a JH2 reading of
     * 6400 * 0.125 = 800 rpm.
     */
    private static void processECMLine(String[] tokens)
    {
        try {
            String driverdata = "ECM data:";

            if (tokens.length > 22 && tokens[22].startsWith("%CI")) {
                String data = tokens[22].substring(1);

                String[] strings = data.split("%");

                for (int len = 1; len < strings.length; ++len) {
                    String str = strings[len];
                    int index = -1;

                    // If the header names more labels than there are fields, this line throws; the
                    // catch logs it and the ECM log line is not written.
                    String currStr = tokens[len + 22];

                    // Maps each known label to a case number; an unknown label moves on to the
                    // next field, and the positions still stay aligned because len advances.
                    switch (str)
                    {

                        case "JL3":
                            index = 10;// odometer from JL3
                            break;
                        case "JS1":
                            index = 8;
                            break;
                        case "ZS1":
                            index = 9;
                            break;
                        case "ZL2":
                            index = 12;// odometer from ZL2
                            break;
                        case "JL2":
                            index = 13;// hours from JL2
                            break;
                        case "ZL4":
                            index = 14;// hours from ZL4
                            break;
                        case "EH":
                            index = 15;// hours from EH
                            break;
                        case "VS":
                            index = 5;
                            break;
                        case "RP":
                            index = 1;
                            break;
                        case "JH2":
                            index = 0;
                            break;
                        case "SM":
                            index = 3;
                            break;
                        case "JH1":
                            index = 4;
                            break;
                        case "ZH3":
                            index = 2;
                            break;
                        case "ZO6":
                            index = 6;
                            break;
                        case "VN":
                            index = 7;
                            break;
                        case "OD":
                            index = 11;
                            break;
                        default:
                            continue;
                    }
                    switch (index) {
                        case 1://RP
                            // RP is used as rpm without scaling; only values 0 to 3999 are
                            // forwarded and logged.
                            int rpm2 = Integer.parseInt(currStr);

                            if (rpm2 >= 0 && rpm2 < 4000) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm2), true);
                                driverdata += " RPM (" + str + ") = " + rpm2;
                            }
                            break;
                        case 0://JH2
                            // JH2 is scaled by 0.125 and truncated, so 6400 gives 800.
                            int rpm = (int)((Integer.parseInt(currStr)) * 0.125);

                            if (rpm >= 0 && rpm < 4000) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                driverdata += " RPM (" + str + ") = " + rpm;
                            }
                            break;

                        case 2:
                            // ZH3 is scaled by 0.25, so 3200 gives 800.
                            int rpm3 = (int)((Integer.parseInt(currStr)) * 0.25);
                            if (rpm3 >= 0 && rpm3 < 4000) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm3), true);
                                driverdata += " RPM (" + str + ") = " + rpm3;
                            }
                            break;
                        case 3:// km/h from SM
                        case 4:// km/h from JH1
                            // SM and JH1 are divided by 256 before the unit conversion, so 25600
                            // becomes 100 before Utils.ConvertKmhToMPH; the result is kept only if
                            // it lies in 0 to 120.
                            double dspeed = Double.valueOf(currStr)/256;

                            int speed = (int) Utils.ConvertKmhToMPH(dspeed);
                            if (speed >= 0 && speed <= 120) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((speed)));
                                driverdata += " SPEED (" + str + ") = " + speed;
                            }
                            break;
                        case 5:// km/h from VS
                            int speed2 = (int) (Utils.ConvertKmhToMPH(Double.valueOf(currStr)));
                            if (speed2 >= 0 && speed2 <= 120) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((speed2)));
                                driverdata += " SPEED (" + str + ") = " + speed2;
                            }
                            break;
                        case 6:// km/h from ZO6
                        {
                            // ZO6 is halved with no mph conversion, so 100 gives 50.
                            int speed3 = (int) ((Double.valueOf(currStr)) * 0.5);
                            if (speed3 >= 0 && speed3 <= 120) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((speed3)));
                                driverdata += " SPEED (" + str + ") = " + speed3;
                            }
                        }
                        break;
                        case 7:// VIN from VN
                        case 8:// VIN from JS1
                        case 9:// VIN from ZS1
                            String sRet = "";
                            // Only fields of at least 17 characters are used, cut to their first
                            // 17; VIN values are not added to the log text.
                            if (currStr != null && currStr.length() > 16) {
                                sRet = currStr.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(sRet));
                            }
                            break;
                        case 10:// odometer from JL3
                            double odometer = Utils.ConvertKmToMiles(Double.valueOf(currStr));
                            // Odometer and engine-hour values are added to the log text even when
                            // they fail the range check, unlike rpm and speed.
                            if (odometer >= 1 && odometer < 10000000) {
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue((odometer)));
                            }
                            driverdata += " ODO(" + str + ") = " + odometer;
                            break;
                        case 11:// odometer from OD
                            // OD is scaled by 0.1 before conversion, accepts 0 where JL3 and ZL2
                            // need at least 1, and goes to OnOdometerWithVisual.
                            double odometer2 = Utils.ConvertKmToMiles(Double.valueOf(currStr) * 0.1);
                            if (odometer2 >= 0 && odometer2 < 10000000) {
                                ECMDataManager.getInstance().OnOdometerWithVisual(new ECMDoubleValue((odometer2)));
                            }

                            driverdata += " ODO (" + str + ") = " + odometer2;
                            break;
                        case 12:// odometer from ZL2
                            // ZL2 is scaled by 0.1 without conversion, so 123456 gives 12345.6.
                            double odometer3 = Double.valueOf(currStr) * 0.1;
                            if (odometer3 >= 1 && odometer3 < 10000000) {
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue((odometer3)));
                            }

                            driverdata += " ODO (" + str + ") = " + odometer3;
                            break;
                        case 13://engine hours from JL2
                        case 14:// engine hours from ZL4
                            // Truncated to whole hours: JL2 or ZL4 at 2500 * 0.05 gives 125, and
                            // EH below at 1234 * 0.1 gives 123.
                            double hours = (int) ((Integer.parseInt(currStr)) * 0.05);
                            if (hours >= 1 && hours < 100000) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue((hours)));
                            }
                            driverdata += " ENG_HOURS (" + str + ") = " + hours;
                            break;
                        case 15:// engine hours from EH
                            double hours2 = (int) ((Integer.parseInt(currStr)) * 0.1);
                            if (hours2 >= 1 && hours2 < 100000) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue((hours2)));
                            }
                            driverdata += " ENG_HOURS (" + str + ") = " + hours2;
                            break;
                    }
                }
            }

            Utils.CreateECMLogFile(driverdata);
        }
        catch (Exception e)
        {
            Utils.CreateLogFile("AKSdkDriver.processData: " + e.getMessage());
        }
    }

    private static void processECMLineOld(String[] tokens)
    {
        try {
            String driverdata = "ECM data:";

            if (tokens.length > 22 && tokens[22].startsWith("%CI")) {
                String data = tokens[22].substring(1);

                String[] strings = data.split("%");

                for (int len = 1; len < strings.length; ++len) {
                    String str = strings[len];
                    int index = -1;

                    String currStr = tokens[len + 22];

                    switch (str)
                    {

                        case "JL3":
                            index = 9;// odometer from JL3
                            break;
                        case "JS1":
                            index = 7;
                            break;
                        case "ZS1":
                            index = 8;
                            break;
                        case "ZL2":
                            index = 10;// odometer from ZL2
                            break;
                        case "JL2":
                            index = 11;// hours from JL2
                            break;
                        case "ZL4":
                            index = 12;// hours from ZL4
                            break;
                        case "RP":
                            index = 0;
                            break;
                        case "JH2":
                            index = 1;
                            break;
                        case "SM":
                            index = 3;
                            break;
                        case "JH1":
                            index = 4;
                            break;
                        case "ZH3":
                            index = 2;
                            break;
                        case "ZO6":
                            index = 5;
                            break;
                        case "VN":
                            index = 6;
                            break;
                        default:
                            continue;
                    }
                    switch (index) {
                        case 1://JH2
                        case 0://RP
                            int rpm = (int)((Integer.parseInt(currStr)) * 0.125);

                            if (rpm >= 0 && rpm < 4000) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                driverdata += " RPM = " + rpm;
                            }
                            break;

                        case 2:
                            int rpm3 = (int)((Integer.parseInt(currStr)) * 0.25);
                            if (rpm3 >= 0 && rpm3 < 4000) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm3), true);
                                driverdata += " RPM = " + rpm3;
                            }
                            break;
                        case 3:// km/h from SM
                        case 4:// km/h from JH1
                            double dspeed = Double.valueOf(currStr)/256;

                            int speed = (int) Utils.ConvertKmhToMPH(dspeed);
                            if (speed >= 0 && speed <= 120) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((speed)));
                                driverdata += " SPEED = " + speed;
                            }
                            break;
                        case 5:// km/h from ZO6
                        {
                            int speed3 = (int) ((Double.valueOf(currStr)) * 0.5);
                            if (speed3 >= 0 && speed3 <= 120) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((speed3)));
                                driverdata += " SPEED = " + speed3;
                            }
                        }
                        break;
                        case 6:// VIN from VN
                        case 7:// VIN from JS1
                        case 8:// VIN from ZS1
                            String sRet = "";
                            if (currStr != null && currStr.length() > 16) {
                                sRet = currStr.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(sRet));
                            }
                            break;
                        case 9:// odometer from JL3
                            double odometer = Utils.ConvertKmToMiles(Double.valueOf(currStr));
                            if (odometer >= 1 && odometer < 10000000) {
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue((odometer)));
                            }
                            driverdata += " ODO = " + odometer;
                            break;
                        case 10:// odometer from ZL2
                            double odometer3 = Double.valueOf(currStr) * 0.1;
                            if (odometer3 >= 1 && odometer3 < 10000000) {
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue((odometer3)));
                            }

                            driverdata += " ODO = " + odometer3;
                            break;
                        case 11://engine hours from JL2
                        case 12:// engine hours from ZL4
                            double hours = (int) ((Integer.parseInt(currStr)) * 0.05);
                            if (hours >= 1 && hours < 100000) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue((hours)));
                            }
                            driverdata += " ENG_HOURS = " + hours;
                            break;
                    }
                }
            }

            Utils.CreateECMLogFile(driverdata);
        }
        catch (Exception e)
        {
            Utils.CreateLogFile("AKSdkDriver.processData: " + e.getMessage());
        }
    }

    /**
     * Bus replies are matched before errors, and any line containing "error" in any case is
     * treated as an error. Other lines need more than 11 comma fields, and field 11, parsed as an
     * int, decides between fault data and engine data; a non-numeric field 11 throws and is
     * logged.
     */
    private void processData(String data) {
        try {
            Log.i(TAG, data);

            if (data == null || data.length() <= 0) {
                return;
            }
            else if (data.contains("$OBDS=0"))
            {
                bustType = ECMBusType.ODBII.ordinal();
            }
            else if (data.contains("$OBDS=19"))
            {
                bustType = ECMBusType.J1939.ordinal();
            }
            else if (data.toLowerCase().contains("error"))
            {
                processErrorMessages(data);
            }
            else {
                String[] tokens = data.split(",");
                if (tokens.length > 11)
                {
                    int pgn = Integer.parseInt(tokens[11]);
                    if(tokens.length >= 21 && isDTCLine(pgn))
                        processDTCLine(tokens, data);
                    else processECMLine(tokens);
                }
            }
        }
        catch (Exception e)
        {
            Utils.CreateLogFile(TAG + ".processData: " + e.getMessage());
        }
    }

    /**
     * J1939 lines with 0xF5 or 0xF6 in field 11 and OBDII lines with 0x16 are fault lines; while
     * the bus type is unknown every line goes to processECMLine.
     */
    private boolean isDTCLine(int pgn)
    {
        if(bustType == ECMBusType.J1939.ordinal() && (pgn == 0xF5 || pgn == 0xF6))
            return true;
        else if(bustType == ECMBusType.ODBII.ordinal() && pgn == 0x16)
            return true;

        return false;
    }

    /**
     * Builds the fault list from field 21 and hands it to ConnectionManager. Duplicate codes are
     * dropped through the codes list, and an empty field still sends an empty list.
     */
    private void processDTCLine(String[] tokens, String data)
    {
        try {
            String driverdata = "DTC data: " + data;

            if (bustType == ECMBusType.ODBII.ordinal()) // protocol = ODBII
            {
                List<String> codes = new ArrayList<>();
                List<DTCItem> dtcItems = new ArrayList<>();

                String hexDTCs = tokens[21];

                if(hexDTCs.length() > 0)
                {
                    // OBDII codes are separated by spaces; each becomes a DTCItem with fmi -1,
                    // count 0 and the current time.
                    String[] codeTokens = hexDTCs.split(" ");

                    for(String token : codeTokens)
                    {
                        String currentToken = token.trim();
                        if(currentToken.length() > 0 && !codes.contains(currentToken))
                        {
                            codes.add(currentToken);
                            dtcItems.add(new DTCItem(currentToken, -1, 0, System.currentTimeMillis()));
                        }
                    }
                }

                ConnectionManager.getInstance().updateDTCCodes(new DTC(bustType, false, dtcItems));
            }
            else if (bustType == ECMBusType.J1939.ordinal()) // protocol = J1939
            {
                List<String> codes = new ArrayList<>();
                List<DTCItem> dtcItems = new ArrayList<>();

                boolean isMiL = false;
                String hexDTCs = tokens[21];
                // The J1939 field holds 16-hex-character records, and leftover characters are
                // ignored, so a length of 40 gives 2 records.
                int count = hexDTCs.length() / 16;

                for (int i = 0; i < count; ++i)
                {
                    String subStr = hexDTCs.substring((i * 16), ((i + 1) * 16));
                    // The 0x40 bit of a record's first byte sets isMiL; the flag is reassigned for
                    // each record, so the value sent is the one from the last record.
                    Long code = Long.valueOf(subStr.substring(0, 2), 16) & Long.valueOf("40", 16);

                    if ( code > 0 )
                        isMiL = true;
                    else
                        isMiL = false;

                    // Hex characters 4 to 11 form the code from which Utils derives the SPN, FMI
                    // and count; records with an empty SPN are skipped.
                    String shortFaultCode = subStr.substring(4, 12);
                    String spn = Utils.getSPNFromHexDTC(shortFaultCode);

                    if (spn.length() > 0 && !codes.contains(shortFaultCode)) {

                        codes.add(shortFaultCode);

                        int fmi = Utils.getFMIFromHexDTC(shortFaultCode);
                        int occur = Utils.getCountFromHexDTC(shortFaultCode);
                        dtcItems.add(new DTCItem(spn, fmi, occur, System.currentTimeMillis()));
                    }
                }

                ConnectionManager.getInstance().updateDTCCodes(new DTC(bustType, isMiL, dtcItems));
            }

            Utils.CreateECMLogFile(driverdata);
        }
        catch (Exception e)
        {
            Utils.CreateLogFile(TAG + ".processData: " + e.getMessage());
        }
    }

    /**
     * Only the exact reply "$ERROR=110" is acted on, by sending an empty fault list for the
     * current bus type; processData only logs other error lines.
     */
    private void processErrorMessages(String error)
    {
        if(error.equals("$ERROR=110"))
            ConnectionManager.getInstance().updateDTCCodes(new DTC(bustType, false, new ArrayList<>()));
    }
}
