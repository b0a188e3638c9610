/*
 * Bridges a Bluetooth LE telematics device to the app's engine data. After connect(), the GATT
 * callback records the link state, discovers services and then enables notifications one
 * characteristic at a time, waiting for each descriptor write to finish before the next. Incoming
 * notifications are routed by characteristic UUID: ECM packets are decoded into odometer, RPM,
 * engine hours and speed for ECMDataManager, and VIN packets into a VIN string. DTC text is
 * buffered across packets until its end marker arrives and is then decoded into a DTC for
 * ConnectionManager. A single shared instance holds the GATT handle, the link state and the DTC
 * buffer.
 */
package ecm.processors.gnx;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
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

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Handles the Bluetooth GATT Communication
 */
public class GNXGattBluetooth {
    private static final String TAG = GNXGattBluetooth.class.getSimpleName();
    /**
     * Primary service carrying the ECM and VIN characteristics; it must be present for the
     * notification setup to start.
     */
    private final UUID SERVICE_UUID = UUID.fromString("569A1104-B87F-490C-92CB-11BA5EA5167C");
    private final UUID ECM_UUID = UUID.fromString("569A4001-B87F-490C-92CB-11BA5EA5167C");
    private final UUID VIN_UUID = UUID.fromString("569A4003-B87F-490C-92CB-11BA5EA5167C");
    /**
     * Configuration descriptor on each characteristic; writing notification or indication values
     * to it switches on the matching updates.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static GNXGattBluetooth instance;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Written only by onConnectionStateChange and read by isConnected.
     */
    private int connectionState = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Second service, holding the DTC reply characteristic (DTC_UUID) and the command
     * characteristic (DTC_RX_UUID).
     */
    private UUID DTC_SERVICE_UUID = UUID.fromString("569A1103-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_UUID = UUID.fromString("569A3001-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_RX_UUID = UUID.fromString("569A3000-B87F-490C-92CB-11BA5EA5167C");
    /**
     * A DTC reply is complete once the buffered text ends with this marker; the marker itself is
     * never passed on for decoding.
     */
    private String dtcEndLine = "OK\r\n";
    /**
     * Holds partial DTC text between notifications; reset to an empty string on creation and on
     * each connect().
     */
    private String dtcBuffer;
    /**
     * Kept from the last ECM packet; it is sent as the odometer only when the bus odometer in that
     * packet is zero.
     */
    private double derivedOdometer = 0.0;

    /**
     * Singleton Pattern
     *
     * @return instance
     */
    public static GNXGattBluetooth getInstance() {
        // Created lazily on first use, and every later call returns the same object.
        try {
            if (instance == null) {
                instance = new GNXGattBluetooth();
                // Starting empty matters because onCharacteristicChanged appends with +=, which on
                // a null field would prefix the text with "null".
                instance.dtcBuffer = "";
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }

    /**
     * Process the DTC codes read from the GNX Device
     *
     * @param value DTC lines received from the GNX Device, each one a list of space separated decimal bytes.
     */
    private void processDTCCharacteristic(String value) {
        try {
            Log.i(TAG, "processDTCCharacteristic: " + value);
            int ECMType = Core.ECMBusType.UNKNOWN.ordinal();
            List<String> codesValues = new ArrayList<>();
            List<DTCItem> list = new ArrayList<>();
            List<String> odbiiDTCCodes = new ArrayList<>();
            boolean isActive = false;
            boolean headerFound = false;

            // Lines before the first bus header are dropped; a later header replaces ECMType, so
            // the last header seen sets the bus type for every collected line.
            String[] allData = value.split("\r\n");
            for (String data : allData) {
                if (data.length() > 0) {
                    if ("J1939DTC".equals(data) || "J1708DTC".equals(data) || "ODBDTC".equals(data)) {
                        if ("J1939DTC".equals(data)) {
                            ECMType = Core.ECMBusType.J1939.ordinal();
                        } else if ("J1708DTC".equals(data)) {
                            ECMType = Core.ECMBusType.J1708.ordinal();
                        } else {
                            ECMType = Core.ECMBusType.ODBII.ordinal();
                        }
                        headerFound = true;
                        continue;
                    }
                    if (headerFound) {
                        odbiiDTCCodes.add(data);
                    }
                }
            }
            // Each collected line holds decimal byte values separated by single spaces; the values
            // are turned into hex and joined into one string.
            for (String dtc : odbiiDTCCodes) {
                String[] dtcValues = dtc.split(" ");
                StringBuilder resultDTC = new StringBuilder();
                for (String dtcValue : dtcValues) {
                    // A token that is not a number throws here; the whole reply is then only
                    // logged, and no DTC is sent.
                    resultDTC.append(Utils.DecToHex(Integer.valueOf(dtcValue)));
                }
                String hexDTC = resultDTC.toString();
                if (ECMType == Core.ECMBusType.J1939.ordinal() || ECMType == Core.ECMBusType.J1708.ordinal()) {
                    // isActive is overwritten on each decoded line, so the DTC receives the value
                    // from the last J1939 or J1708 line.
                    isActive = "43".equals(hexDTC.substring(0, 2));
                    // The first four hex characters are a prefix whose first two carry the active
                    // flag; the rest is passed to the SPN, FMI and count parsers.
                    hexDTC = hexDTC.substring(4);
                } else {
                    // Only J1939 and J1708 codes are decoded
                    continue;
                }

                String spn = Utils.getSPNFromHexDTC(hexDTC);

                // Duplicate SPNs are skipped, so only the first line with a given SPN sets its FMI
                // and count, and an empty SPN adds nothing.
                if (spn.length() > 0 && !codesValues.contains(spn)) {
                    codesValues.add(spn);
                    int fmi = Utils.getFMIFromHexDTC(hexDTC);
                    int occurrenceCount = Utils.getCountFromHexDTC(hexDTC);
                    DTCItem item = new DTCItem(spn, fmi, occurrenceCount, System.currentTimeMillis());
                    list.add(item);
                }
            }
            // Sent even when the list is empty, for example when only OBD lines arrived or no
            // header was found.
            DTC dtcCode = new DTC(ECMType, isActive, list);
            ConnectionManager.getInstance().updateDTCCodes(dtcCode);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".processDTCCharacteristic(): " + ex.getMessage());
        }
    }

    /**
     * Process the ECM data read from the GNX Device
     *
     * @param data Raw ECM bytes for the connected engine.
     */
    private void processECMCharacteristic(byte[] data) {
        try {
            // Every field below is read by character offset into this hex string, flipped with
            // Utils.flipHEX and then parsed as base 16.
            String dataStr = Utils.bytesToHex(data);
            Log.i(TAG, "processECMCharacteristic: " + dataStr);
            String str = "ECM data: RAW_DATA = " + dataStr;
            if (dataStr.length() > 0) {
                // Characters 2 to 9 hold the bus odometer in hundredths; a parsed value of 100000
                // gives 1000.0 before mile conversion.
                double odometerKm = (Long.parseLong(Utils.flipHEX(dataStr.substring(2, 10)), 16) / 100.0);

                str += " BUS ODO = " + odometerKm;
                // Characters 10 to 17 hold the derived odometer in the same scale; characters 18
                // and 19 are not read.
                derivedOdometer = Utils.ConvertKmToMiles(Long.parseLong(Utils.flipHEX(dataStr.substring(10, 18)), 16) / 100.0);
                str += " DERIVED ODO = " + derivedOdometer;
                // The bus odometer wins whenever it is above zero, and each candidate is sent only
                // if its converted value lies in [1, 10000000).
                if (odometerKm > 0) {
                    double odo = Utils.ConvertKmToMiles(odometerKm);
                    if (odo >= 1 && odo < 10000000) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                    }
                } else if (derivedOdometer > 0) {
                    if (derivedOdometer >= 1 && derivedOdometer < 10000000) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(derivedOdometer));
                    }
                }

                // Characters 20 to 23 hold RPM; only values from 0 to 3999 reach ECMDataManager.
                int rpm = Integer.parseInt(Utils.flipHEX(dataStr.substring(20, 24)), 16);
                if (rpm >= 0 && rpm < 4000) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                }
                str += " RPM = " + rpm;
                // Characters 24 to 31 are divided by 60, so a parsed 6000 gives 100.0 hours;
                // values below 1 or from 100000 up are not sent.
                double engHours = Long.parseLong(Utils.flipHEX(dataStr.substring(24, 32)), 16) / 60.0;
                if (engHours >= 1 && engHours < 100000) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                }
                str += " ENG_HOURS = " + engHours;
                // Characters 0 and 1 hold speed; values from 0 to 249 are converted and sent, and
                // the raw value is what gets logged.
                int speed = Integer.parseInt(Utils.flipHEX(dataStr.substring(0, 2)), 16);
                if (speed >= 0 && speed < 250) {
                    double convertedSpeed = Utils.ConvertKmhToMPH(speed);
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(convertedSpeed));
                }
                str += " SPEED = " + speed;
            }
            // A packet shorter than 32 hex characters throws on a substring above, so this line is
            // skipped while values sent before the failure stay sent.
            Utils.CreateECMLogFile(str);
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".processECMCharacteristic(): " + ex.getMessage());
        }
    }

    /**
     * Process the VIN data read from the GNX Device
     *
     * @param data VIN data received from the ECU.
     */
    private void processVINCharacteristic(byte[] data) {
        try {
            // Decoded with the platform default charset, from every byte of the notification.
            String vin = new String(data, 0, data.length);
            // The length is tested before cleanup, so a 17-character value with two trailing '*'
            // still passes and is sent as 15 characters.
            if (vin.length() > 15) {
                // '*' becomes a space so that trim() strips the padding at either end; a '*'
                // inside the text remains as a space.
                vin = vin.replace('*', ' ');
                vin = vin.trim();
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".processVINCharacteristic(): " + ex.getMessage());
        }
    }

    /**
     * Entry point for Bluetooth Communication
     *
     * @param bluetoothDevice Object of the connected Device
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            dtcBuffer = "";
            // autoConnect is false, so the connection is attempted directly and all events go to
            // the shared callback below.
            mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Sends the DTC request over the command characteristic; the reply comes back as DTC_UUID
     * notifications, which only arrive after stage 2 of the setup has enabled them.
     */
    public void getDTCCodes() {
        if (mBluetoothGatt != null) {
            BluetoothGattService dtcGattService = mBluetoothGatt.getService(DTC_SERVICE_UUID);
            if (dtcGattService != null) {
                BluetoothGattCharacteristic dtcRxGattCharacteristic = dtcGattService.getCharacteristic(DTC_RX_UUID);
                if (dtcRxGattCharacteristic != null) {
                    byte[] bytes = "AT!GXAPP DIAG HOS\r".getBytes();
                    dtcRxGattCharacteristic.setValue(bytes);
                    mBluetoothGatt.writeCharacteristic(dtcRxGattCharacteristic);
                }
            }
        }
    }

    /**
     * A link still being set up counts as connected, as long as a GATT handle exists.
     */
    public boolean isConnected() {
        return (mBluetoothGatt != null && (connectionState == BluetoothGatt.STATE_CONNECTED
                || connectionState == BluetoothGatt.STATE_CONNECTING));
    }

    /**
     * Handles the Bluetooth GATT callbacks
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Setup stage: 0 is ECM, 1 is VIN, 2 is DTC, and any higher value ends the chain.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothGatt.STATE_DISCONNECTED:
                        connectionState = BluetoothGatt.STATE_DISCONNECTED;
                        // The handle is closed and dropped, so a new connect() is needed before
                        // GATT calls work again.
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt = null;
                        break;
                    case BluetoothGatt.STATE_CONNECTING:
                        // A connecting event with a failure status is ignored and leaves
                        // connectionState as it was.
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            return;
                        }
                        connectionState = BluetoothGatt.STATE_CONNECTING;
                        break;
                    case BluetoothGatt.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothGatt.STATE_CONNECTED;
                            // The notification chain starts only from service discovery, so
                            // nothing is enabled until this callback succeeds.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothGatt.STATE_DISCONNECTING:
                        connectionState = BluetoothGatt.STATE_DISCONNECTING;
                        break;
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onConnectionStateChange(): " + ex.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService gnxService = bluetoothGatt.getService(SERVICE_UUID);
                    if (gnxService != null) {
                        // The chain restarts at the ECM stage on each successful discovery that
                        // finds the primary service.
                        reset();
                        EnableDescriptorNotification(bluetoothGatt);
                    }
                } else {
                    Utils.CreateLogFile(TAG + ".onServicesDiscovered(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onServicesDiscovered(): " + ex.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                // Only a successful write moves to the next stage; a failed write is logged, and
                // the later stages are not reached.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableDescriptorNotification(bluetoothGatt);
                } else {
                    Utils.CreateLogFile(TAG + ".onCharacteristicWrite(). Status: " + String.valueOf(status));
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicWrite(): " + ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        processECMCharacteristic(data);
                    } else if (characteristic.getUuid().equals(VIN_UUID)) {
                        processVINCharacteristic(data);
                    } else if (characteristic.getUuid().equals(DTC_UUID)) {
                        // Zero bytes are dropped and the remaining bytes moved to the front; j
                        // counts the kept bytes, so only those become text.
                        byte[] bytes = new byte[data.length];
                        int j = 0;
                        for (int i = 0; i < data.length; i++) {
                            if (data[i] != 0) {
                                bytes[j] = data[i];
                                j++;
                            }
                        }
                        String currentText = new String(bytes, 0, j);
                        Log.i("GNX.DTC", currentText);
                        dtcBuffer += currentText;
                        // The test runs on the whole buffer, so a marker split across two
                        // notifications is still found.
                        if (dtcBuffer.endsWith(dtcEndLine)) {
                            int indexOfEnd = dtcBuffer.lastIndexOf(dtcEndLine);
                            String completeString = dtcBuffer.substring(0, indexOfEnd);
                            // Because the buffer ends with the marker, this leaves it empty, ready
                            // for the next reply.
                            dtcBuffer = dtcBuffer.substring(indexOfEnd + dtcEndLine.length());
                            processDTCCharacteristic(completeString);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".onCharacteristicWrite(): " + ex.getMessage());
            }
        }

        /**
         * Enable Descriptor (Indication & Notification)
         * {@link BluetoothGattDescriptor#ENABLE_INDICATION_VALUE}
         * {@link BluetoothGattDescriptor#ENABLE_NOTIFICATION_VALUE}
         *
         * @param bluetoothGatt Bluetooth GATT Object.
         */
        private void EnableDescriptorNotification(BluetoothGatt bluetoothGatt) {
            try {
                BluetoothGattCharacteristic characteristic;
                BluetoothGattDescriptor descriptor;
                BluetoothGattService gnxService;
                // Each stage issues at most one descriptor write, and onDescriptorWrite calls back
                // in to start the next, so only one write is outstanding at a time.
                switch (mState) {
                    case 0:
                        gnxService = bluetoothGatt.getService(SERVICE_UUID);
                        // With no service, no write is issued and no onDescriptorWrite follows, so
                        // the chain stops at this stage.
                        if (gnxService == null) {
                            break;
                        }
                        characteristic = gnxService.getCharacteristic(ECM_UUID);
                        if (characteristic != null) {
                            // Enables local delivery of changes from this characteristic; the
                            // descriptor write below turns them on at the device.
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor == null) {
                                break;
                            }
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bluetoothGatt.writeDescriptor(descriptor);
                        } else {
                            // A missing characteristic is skipped at once by moving to the next
                            // stage without waiting for a callback.
                            advance();
                            EnableDescriptorNotification(bluetoothGatt);
                        }
                        break;
                    case 1:
                        gnxService = bluetoothGatt.getService(SERVICE_UUID);
                        if (gnxService == null) {
                            break;
                        }
                        characteristic = gnxService.getCharacteristic(VIN_UUID);
                        if (characteristic != null) {
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor == null) {
                                break;
                            }
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bluetoothGatt.writeDescriptor(descriptor);
                        } else {
                            advance();
                            EnableDescriptorNotification(bluetoothGatt);
                        }
                        break;
                    case 2:
                        gnxService = bluetoothGatt.getService(DTC_SERVICE_UUID);
                        if (gnxService == null) {
                            break;
                        }
                        characteristic = gnxService.getCharacteristic(DTC_UUID);
                        if (characteristic != null) {
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor == null) {
                                break;
                            }
                            // The DTC characteristic uses indications rather than notifications;
                            // its changes arrive through the same onCharacteristicChanged.
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            bluetoothGatt.writeDescriptor(descriptor);
                        } else {
                            advance();
                            EnableDescriptorNotification(bluetoothGatt);
                        }
                        break;
                    // Past stage 2 nothing is written, which ends the chain of descriptor writes.
                    default:
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".EnableCharacteristic(): " + ex.getMessage());
            }
        }
    };
}
