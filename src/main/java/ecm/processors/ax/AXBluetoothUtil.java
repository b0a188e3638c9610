/*
 * Holds one AXClassicDriver for the whole app behind static methods, so calling connectDevice with
 * a usable address drops the earlier link before the new one opens. Once the socket opens, the
 * driver sends the bus type query. Each chunk it reads is reduced to text and cut into complete CR
 * LF lines. Every data row that is not a DTC row is then parsed by column into RPM, speed,
 * odometer, engine hours and VIN; these go to ECMDataManager, and a summary is written to the ECM
 * log.
 */
package ecm.processors.ax;

import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.BluetoothClassicDriver;

import utils.Utils;

/**
 * Bluetooth Classic (SPP) link to the AX ECM devices that pair as classic devices. It reads
 * the text lines of the AX protocol that AXGattBluetooth reads over GATT (lines ended by
 * CR LF; "$OBDS=" bus type answers; comma-separated data rows whose ECM values start at
 * column 22), without the GATT notification framing. DTCs are read over GATT only.
 */
public class AXBluetoothUtil {

    private static final String TAG = AXBluetoothUtil.class.getSimpleName();

    private static final AXClassicDriver driver = new AXClassicDriver();

    public static void connectDevice(String mac) {
        driver.connect(mac);
    }

    public static void disconnectDevice() {
        driver.disconnect();
    }

    public static boolean isConnected() {
        return driver.isConnected();
    }

    private static class AXClassicDriver extends BluetoothClassicDriver {

        /**
         * Partial text after the last CR LF, kept until the rest of the line arrives; it is used
         * only on the connection thread.
         */
        private String buffer = "";

        AXClassicDriver() {
            super(AXBluetoothUtil.TAG);
        }

        @Override
        protected void onConnected() {
            // Drops text left over from a previous link so it is not joined to the first line of
            // the new one.
            buffer = "";
            // Asks for the vehicle bus type, as the GATT driver does once subscribed
            write("AT$OBDS=?\r\n".getBytes());
        }

        @Override
        protected void onDataReceived(byte[] bytes) {
            // Zero bytes are not part of the text
            StringBuilder text = new StringBuilder();
            for (byte b : bytes) {
                if (b != 0) {
                    // Each remaining byte becomes one char with the same 0 to 255 value.
                    text.append((char) (b & 0xFF));
                }
            }
            buffer += text.toString();
            if (buffer.contains("\r\n")) {
                // Only text up to the last CR LF is processed. Example: buffer "A\r\nB\r\nC"
                // processes "A" and "B" and keeps "C".
                int lastIndex = buffer.lastIndexOf("\r\n");
                String lines = buffer.substring(0, lastIndex);
                buffer = buffer.substring(lastIndex + 2);
                for (String line : lines.split("\r\n")) {
                    processData(line);
                }
            }
        }

        private void processData(String dataLine) {
            try {
                Log.i(TAG, dataLine);
                if (dataLine.length() > 0 && !dataLine.contains("$OBDS=") && !dataLine.toLowerCase().contains("error")) {
                    String[] dataRow = dataLine.split(",");
                    // More than 22 columns guarantees that index 22 exists. A non-numeric type
                    // column at index 11 throws, and the row is logged and skipped.
                    if (dataRow.length > 22) {
                        int type = Integer.parseInt(dataRow[11]);
                        // Types 22 (OBD-II) and 245/246 (J1939) are DTC rows
                        if (type != 22 && type != 245 && type != 246) {
                            processECMLine(dataRow);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".processData: " + ex.getMessage());
            }
        }

        /**
         * ECM row: either "%CI"-tagged columns from index 22, or RPM, speed, odometer, engine
         * hours and VIN at the fixed positions 22 to 26.
         */
        private void processECMLine(String[] dataRow) {
            String line = "ECM data:";
            if (dataRow[22].startsWith("%CI")) {
                // Example: column 22 "%CI%RP%SM" splits into CI, RP and SM. The loop starts at 1,
                // so RP is paired with column 23 and SM with column 24; the loop stops at
                // whichever list ends first.
                String[] columns = dataRow[22].substring(1).split("%");
                for (int i = 1; i < columns.length && i + 22 < dataRow.length; i++) {
                    line += processValue(columns[i], dataRow[i + 22]);
                }
            } else {
                line += processValue("RP", dataRow[22]);
                if (dataRow.length > 23) {
                    line += processValue("SM", dataRow[23]);
                }
                if (dataRow.length > 24) {
                    line += processValue("JL3", dataRow[24]);
                }
                if (dataRow.length > 25) {
                    line += processValue("JL2", dataRow[25]);
                }
                if (dataRow.length > 26) {
                    // Asterisks are stripped, and the VIN is reported only when at least 16
                    // characters remain.
                    String vin = dataRow[26].replace("*", "").trim();
                    if (vin.length() > 15) {
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    }
                }
            }
            Utils.CreateECMLogFile(line);
        }

        private String processValue(String type, String value) {
            if (type.equals("RP") || type.equals("JH2")) {
                // The raw value counts eighths of an RPM. Example: 6400 gives 800, which is
                // accepted because only 0 to 3999 pass. A non-numeric value throws, and
                // processData logs it and drops the rest of the row.
                int rpm = (int) (0.125 * Integer.parseInt(value));
                if (rpm >= 0 && rpm < 4000) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                    return " RPM = " + rpm;
                }
            } else if (type.equals("SM") || type.equals("JH1")) {
                // Raw value divided by 256 before the km/h to mph conversion. Example: 25600 gives
                // 100 km/h. Results outside 0 to 120 mph are neither reported nor logged.
                int mphSpeed = (int) Utils.ConvertKmhToMPH(Double.valueOf(value) / 256);
                if (mphSpeed >= 0 && mphSpeed <= 120) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(mphSpeed));
                    return " SPEED = " + mphSpeed;
                }
            } else if (type.equals("VN") || type.equals("JS1")) {
                if (value.length() > 16) {
                    // Only the first 17 characters are used, and only when at least 17 are
                    // present. The VIN adds nothing to the log line.
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(value.substring(0, 17)));
                }
            } else if (type.equals("JL3")) {
                double distValue = Utils.ConvertKmToMiles(Double.valueOf(value));
                if (distValue >= 1 && distValue < 10000000) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(distValue));
                }
                // The log text includes the converted value even when it falls outside the range
                // that is reported.
                return " ODO = " + distValue;
            } else if (type.equals("JL2")) {
                // Raw value times 0.05, truncated to whole hours. Example: 2000 gives 100 hours,
                // while 19 gives 0 and is not reported because of the lower bound of 1.
                double hours = (int) (Integer.parseInt(value) * 0.05);
                if (hours >= 1 && hours < 100000) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
                }
                return " ENG_HOURS = " + hours;
            }
            // Unknown tags, and RPM or speed values out of range, add nothing to the log line.
            return "";
        }
    }
}
