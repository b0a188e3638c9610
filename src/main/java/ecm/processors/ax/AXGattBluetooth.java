/*
 * Drives a Bluetooth LE engine adapter over one GATT service and turns its text replies into
 * engine readings and trouble codes. connect() opens the link. The callback then discovers the
 * service, picks out the TX and RX characteristics, enables notifications on TX, and after that
 * descriptor write succeeds, writes a bus-type query to RX. Notifications from TX are gathered
 * into CRLF-terminated lines. Each line either sets the bus type, reports an error, or is split on
 * commas into DTC or ECM data for ConnectionManager and ECMDataManager. The GATT handle,
 * characteristics, bus type, partial-line buffer and connection state all live in the single
 * shared instance.
 */
package ecm.processors.ax;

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

public class AXGattBluetooth {

	private static final String TAG = AXGattBluetooth.class.getSimpleName();
	
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static AXGattBluetooth instance;

	private UUID SERVICE_UUID = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
	private UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private UUID AX_TX_UUID = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
	private UUID AX_RX_UUID = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");

	/**
	 * Set by connect, and closed and nulled when the callback reports STATE_DISCONNECTED.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * RX is the characteristic commands are written to; TX is the one whose notifications carry
	 * the replies.
	 */
	private BluetoothGattCharacteristic mRxCharacteristic;
	private BluetoothGattCharacteristic mTxCharacteristic;
	/**
	 * Holds a Core.ECMBusType ordinal. It stays UNKNOWN until a "$OBDS=" reply arrives, and
	 * disconnect resets it to UNKNOWN.
	 */
	private int bustType;
	private int connectionState = android.bluetooth.BluetoothProfile.STATE_DISCONNECTED;
	/**
	 * Holds any text after the last CRLF until the next notification completes the line.
	 */
	private String buffer = "";

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			try {
				switch (newState) {
					case android.bluetooth.BluetoothProfile.STATE_CONNECTING:
						// A connecting state is recorded only when the status is success; a failed
						// status leaves the previous state.
						if (status == BluetoothGatt.GATT_SUCCESS)
							connectionState = android.bluetooth.BluetoothProfile.STATE_CONNECTING;
						break;
					case android.bluetooth.BluetoothProfile.STATE_CONNECTED:
						if (status == BluetoothGatt.GATT_SUCCESS) {
							connectionState = android.bluetooth.BluetoothProfile.STATE_CONNECTED;
							// Service discovery continues the setup chain in onServicesDiscovered;
							// without it no characteristics are found and nothing is subscribed.
							mBluetoothGatt.discoverServices();
						}
						break;
					case android.bluetooth.BluetoothProfile.STATE_DISCONNECTING:
						connectionState = android.bluetooth.BluetoothProfile.STATE_DISCONNECTING;
						break;
					case android.bluetooth.BluetoothProfile.STATE_DISCONNECTED:
						connectionState = android.bluetooth.BluetoothProfile.STATE_DISCONNECTED;
						// Closing and nulling the handle and characteristics makes isConnected
						// false and makes later writes no-ops, so connect must be called again.
						if (mBluetoothGatt != null)
							mBluetoothGatt.close();
						mBluetoothGatt = null;
						mRxCharacteristic = null;
						mTxCharacteristic = null;
						break;
				}
			} catch (Exception ex) {
				Utils.CreateLogFile(TAG + ".onConnectionStateChange(): " + ex.getMessage());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			try {
				byte[] bytes = characteristic.getValue();
				if (bytes != null && bytes.length > 0) {
					// Drop zero bytes; the first remaining byte is not part of the text
					byte[] data = new byte[bytes.length];
					int count = 0;
					for (byte b : bytes) {
						if (b != 0) {
							data[count] = b;
							count++;
						}
					}
					String response = new String(data, 1, count - 1);

					buffer += response;
					// Example: buffer "12,3\r\n45" gives lastIndex 4, so "12,3" is processed and
					// "45" waits. Several complete lines in one chunk are processed in order.
					if (buffer.contains("\r\n")) {
						int lastIndex = buffer.lastIndexOf("\r\n");
						String value = buffer.substring(0, lastIndex);
						buffer = buffer.substring(lastIndex + 2);
						for (String item : value.split("\r\n"))
							processData(item);
					}
				}
			} catch (Exception ex) {
				Utils.CreateLogFile(TAG + ".onCharacteristicWrite(): " + ex.getMessage());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
									  int status) {

			try {
				// Only a successful write on the TX descriptor sends the query, so the reply can
				// arrive as a notification.
				if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getCharacteristic().getUuid().equals(AX_TX_UUID))
					getBusType();
			} catch (Exception ex) {
				Utils.CreateLogFile(TAG + ".onDescriptorWrite(): " + ex.getMessage());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			try {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					BluetoothGattService mBluetoothGattService = gatt.getService(SERVICE_UUID);

					if (mBluetoothGattService != null) {
						for (BluetoothGattCharacteristic characteristic : mBluetoothGattService.getCharacteristics()) {
							if (characteristic.getUuid().equals(AX_TX_UUID))
								mTxCharacteristic = characteristic;
							else if (characteristic.getUuid().equals(AX_RX_UUID))
								mRxCharacteristic = characteristic;
						}
					}

					// Subscribing needs both characteristics; if the service or either
					// characteristic is absent, setup stops here.
					if (mRxCharacteristic != null && mTxCharacteristic != null)
						subscribeTX();
				} else {
					Utils.CreateLogFile(TAG + ".onServicesDiscovered(). Status: " + String.valueOf(status));
				}
			} catch (Exception ex) {
				Utils.CreateLogFile(TAG + ".onServicesDiscovered(): " + ex.getMessage());
			}
		}
	};

	private void getBusType() {
		if (mBluetoothGatt != null && mRxCharacteristic != null) {
			// The reply is recognised in processData by "$OBDS=0" or "$OBDS=19".
			mRxCharacteristic.setValue("AT$OBDS=?\r\n");
			mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
		}
	}

	public static AXGattBluetooth getInstance() {
		try {
			if (instance == null) {
				instance = new AXGattBluetooth();
				instance.buffer = "";
				instance.bustType = Core.ECMBusType.UNKNOWN.ordinal();
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
		}

		return instance;
	}

	/**
	 * type is the integer in column 11. It counts as a DTC line for values 245 or 246 on J1939, or
	 * for 22 on ODBII; for UNKNOWN it never does.
	 */
	private boolean isDTCLine(int type) {
		return (bustType == Core.ECMBusType.J1939.ordinal() && (type == 245 || type == 246)) ||
			(bustType == Core.ECMBusType.ODBII.ordinal() && type == 22);
	}

	private void processDTCLine(String[] dataRow, String dataLine) {
		try {
			String line = "DTC data: " + dataLine;

			if (bustType == Core.ECMBusType.ODBII.ordinal()) {
				List<String> codes = new ArrayList<>();
				List<DTCItem> dtcItems = new ArrayList<>();
				// Column 21 holds space-separated codes, and duplicates are skipped. Each code is
				// sent with FMI -1 and count 0. An empty list is still sent when there are no
				// codes.
				String dtc = dataRow.length > 21 ? dataRow[21] : "";
				if (dtc.length() > 0) {
					String[] dtcs = dtc.split(" ");
					for (String code : dtcs) {
						code = code.trim();
						if (code.length() > 0 && !codes.contains(code)) {
							codes.add(code);
							dtcItems.add(new DTCItem(code, -1,
								0, System.currentTimeMillis()));
						}
					}
				}

				ConnectionManager.getInstance().updateDTCCodes(
					new DTC(bustType, false, dtcItems));
			} else if (bustType == Core.ECMBusType.J1939.ordinal()) {
				List<String> codes = new ArrayList<>();
				List<DTCItem> dtcItems = new ArrayList<>();
				boolean isMIL = false;
				String dataDTC = dataRow.length > 21 ? dataRow[21] : "";
				// Column 21 is read in 16-character blocks, and trailing characters short of a
				// full block are ignored. Example: 35 characters give 2 blocks.
				int dtcCount = dataDTC.length() / 16;
				for (int i = 0; i < dtcCount; ++i) {
					String dtc = dataDTC.substring(i * 16, (i + 1) * 16);
					// The first two hex characters are tested against 0x40. Because of |=, one
					// block with that bit set makes isMIL true for the whole report.
					isMIL |= (Long.valueOf("40", 16) & Long.valueOf(dtc.substring(0, 2), 16)) > 0;
					// Characters 4 to 11 are the hex DTC handed to the Utils decoders. A block is
					// skipped if the SPN comes back empty or the hex DTC is a repeat.
					String hexDTC = dtc.substring(4, 12);
					String SPN = Utils.getSPNFromHexDTC(hexDTC);
					if (SPN.length() > 0 && !codes.contains(hexDTC)) {
						codes.add(hexDTC);
						int FMI = Utils.getFMIFromHexDTC(hexDTC);
						int ECC = Utils.getCountFromHexDTC(hexDTC);
						dtcItems.add(new DTCItem(SPN, FMI, ECC, System.currentTimeMillis()));
					}
				}

				ConnectionManager.getInstance().updateDTCCodes(
					new DTC(bustType, isMIL, dtcItems));
			}

			Utils.CreateECMLogFile(line);
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".processData: " + ex.getMessage());
		}
	}

	private void processData(String dataLine) {
		try {
			Log.i(TAG, dataLine);
			if (dataLine != null && dataLine.length() > 0) {
				// The bus-type replies are checked first, then any line containing "error" in any
				// case. A data line with 11 or fewer columns is ignored, and a non-numeric column
				// 11 throws and is logged.
				if (dataLine.contains("$OBDS=0"))
					bustType = Core.ECMBusType.ODBII.ordinal();
				else if (dataLine.contains("$OBDS=19"))
					bustType = Core.ECMBusType.J1939.ordinal();
				else if (dataLine.toLowerCase().contains("error"))
					processErrorMessages(dataLine);
				else {
					String[] dataRow = dataLine.split(",");

					if (dataRow.length > 11) {
						int type = Integer.parseInt(dataRow[11]);
						// A DTC line needs at least 21 columns. processDTCLine reads column 21
						// only when there are more than 21, and otherwise sees an empty string.
						if (dataRow.length >= 21 && isDTCLine(type))
							processDTCLine(dataRow, dataLine);
						else
							processECMLine(dataRow);
					}
				}
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".processData: " + ex.getMessage());
		}
	}

	/**
	 * Parses an ECM data row: either "%CI"-tagged columns starting at index 22,
	 * or fixed positions (RPM, speed, odometer, engine hours, VIN) from index 22 on.
	 */
	private void processECMLine(String[] dataRow) {
		try {
			String line = "ECM data:";

			if (dataRow.length > 22) {
				int rpm;
				if (dataRow[22].startsWith("%CI")) {
					// Example: "%CI%RP%SM" becomes ["CI","RP","SM"]. Tag i maps to dataRow[22 +
					// i], so RP reads column 23 and SM reads column 24.
					String[] columns = dataRow[22].substring(1).split("%");
					for (int i = 1; i < columns.length; i++) {
						String type = columns[i];
						String value = dataRow[i + 22];
						if (type.equals("RP") || type.equals("JH2")) {
							// Example: a raw 6400 times 0.125 gives 800 rpm. Only 0 to 3999 is
							// accepted.
							rpm = (int) (0.125 * Integer.parseInt(value));
							if (rpm >= 0 && rpm < 4000) {
								ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
								line += " RPM = " + rpm;
							}
						}
						else if (type.equals("SM") || type.equals("JH1")) {
							// Example: a raw 25600 / 256 is 100 km/h, which is converted to mph.
							// Only 0 to 120 mph is sent.
							double speed = Double.valueOf(value) / 256;
							int mphSpeed = (int) Utils.ConvertKmhToMPH(speed);
							if (mphSpeed >= 0 && mphSpeed <= 120) {
								ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(mphSpeed));
								line += " SPEED = " + mphSpeed;
							}
						}
						else if (type.equals("VN") || type.equals("JS1")) {
							if (value != null && value.length() > 16) {
								// The VIN is sent only if it has more than 16 characters, and it
								// is cut to the first 17.
								value = value.substring(0, 17);
								ECMDataManager.getInstance().OnVIN(new ECMStringValue(value));
							}
						}
						else if (type.equals("JL3")) {
							double distValue = Utils.ConvertKmToMiles(Double.valueOf(value));
							if (distValue >= 1 && distValue < 10000000)
								ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(distValue));
							// The odometer is appended to the log line even when it falls outside
							// the accepted range and is not sent.
							line += " ODO = " + distValue;
						}
						else if (type.equals("JL2")) {
							// Example: a raw 2000 times 0.05 gives 100 hours. Any fraction is
							// dropped by the int cast.
							double hours = (int)(Integer.parseInt(value) * 0.05);
							if (hours >= 1 && hours < 100000)
								ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
							line += " ENG_HOURS = " + hours;
						}
					}
				} else {
					// Fixed layout: column 22 is rpm, 23 is speed, 24 is odometer in km, 25 is
					// engine hours and 26 is the VIN. Each later column is read only if the row is
					// long enough.
					rpm = (int)(0.125 * Integer.parseInt(dataRow[22]));
					if (rpm >= 0 && rpm < 4000) {
						ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
						// The assignment resets the log line, but it runs only when rpm is in
						// range.
						line = "ECM data: RPM = " + rpm;
					}

					if (dataRow.length > 23) {
						int speed = Integer.parseInt(dataRow[23]) / 256;
						// Here the range 0 to 249 is checked in km/h before conversion, and the
						// log shows the km/h value.
						if (speed >= 0 && speed < 250) {
							ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));
							line += " SPEED = " + speed;
						}
						if (dataRow.length > 24) {
							double distValue = Utils.ConvertKmToMiles(Integer.parseInt(dataRow[24]));
							if (distValue >= 1 && distValue < 10000000)
								ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(distValue));
							line += " ODO = " + distValue;
							if (dataRow.length > 25) {
								double hours = (int)(Integer.parseInt(dataRow[25]) * 0.05);
								if (hours >= 1 && hours < 100000)
									ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
								line += " ENG_HOURS = " + hours;
								if (dataRow.length > 26) {
									String vin = dataRow[26];
									// The VIN needs more than 15 characters; asterisks are removed
									// and surrounding spaces trimmed.
									if (vin != null && vin.length() > 15) {
										vin = vin.replace("*", "").trim();
										ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
									}
								}
							}
						}
					}
				}

				// Reached only for rows with more than 22 columns.
				Utils.CreateECMLogFile(line);
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".processECMLine: " + ex.getMessage());
		}
	}

	private void processErrorMessages(String dataLine) {
		// Only the exact line "$ERROR=110" causes an empty DTC list to be sent for the current bus
		// type; any other error line is ignored.
		if (dataLine.equals("$ERROR=110")) {
			ConnectionManager.getInstance().updateDTCCodes(
				new DTC(bustType, false, new ArrayList<DTCItem>()));
		}
	}

	private void subscribeTX() {
		if (mBluetoothGatt != null && mTxCharacteristic != null) {
			// Notifications are enabled locally first, and then the descriptor write tells the
			// device. Its completion continues the setup in onDescriptorWrite.
			mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);
			BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(DESCRIPTOR_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
		}
	}

	public void connect(BluetoothDevice bluetoothDevice) {
		if (bluetoothDevice != null) {
			// autoConnect is false. The callback comes from the shared instance, so the callback
			// events update that instance's fields.
			mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false,
				getInstance().mGattCallback);
		}
	}

	public void disconnect() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
		// The bus type is reset at once, while the handle is closed only later, when the
		// STATE_DISCONNECTED callback arrives.
		bustType = Core.ECMBusType.UNKNOWN.ordinal();
	}

	public void getDTCCodes() {
		if (mBluetoothGatt != null && mRxCharacteristic != null) {
			// Any bus type other than ODBII, including UNKNOWN, sends the "=2" command.
			String command = bustType == Core.ECMBusType.ODBII.ordinal() ? "AT$GDTC=0\r\n" : "AT$GDTC=2\r\n";
			mRxCharacteristic.setValue(command);
			mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
		}
	}

	public boolean isConnected () {
		// A link that is still connecting is counted as connected, as long as a handle exists.
		return mBluetoothGatt != null &&
			(connectionState == android.bluetooth.BluetoothProfile.STATE_CONNECTED
				|| connectionState == android.bluetooth.BluetoothProfile.STATE_CONNECTING);
	}
}
