/*
 * Buffers the bytes of the SPP link and cuts them into complete CR LF lines. Each line goes to
 * processLine, which converts its '{' fields and sends the values that pass range checks to
 * ECMDataManager. The buffer is the only state: onConnected clears it, and onDataReceived appends
 * to it and trims it. processLine keeps no state of its own.
 */
package ecm.processors.lmu;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.BluetoothClassicDriver;

import java.util.regex.Pattern;

import utils.Utils;

/**
 * Bluetooth Classic (SPP) driver of the LMU ECM devices. They send the same text lines as
 * over USB serial (ecm/processors/lmu/serial/LMUSerialDriver): lines ended by CR LF, fields
 * separated by '{': [2] VIN, [3] odometer (m), [4] speed (cm/s), [5] RPM (x0.1),
 * [6] engine hours (x0.05).
 */
public class LMUBluetoothDriver extends BluetoothClassicDriver {

    private static final String END_LINE = "\r\n";

    /**
     * Tail after the last CR LF seen; it may end inside a line, even between the CR and the LF.
     */
    private String data = "";

    public LMUBluetoothDriver() {
        super(LMUBluetoothDriver.class.getSimpleName());
    }

    @Override
    protected void onConnected() {
        // Drops a partial line left by the previous link so it is not joined to the new data.
        data = "";
    }

    @Override
    protected void onDataReceived(byte[] bytes) {
        data = data + new String(bytes);
        if (data.contains(END_LINE)) {
            // Cuts at the last terminator: for A CR LF B CR LF C, lines A and B are processed and
            // C is kept for the next chunk.
            int index = data.lastIndexOf(END_LINE);
            String lines = data.substring(0, index);
            data = data.substring(index + END_LINE.length());
            processData(lines);
        }
    }

    private void processData(String lines) {
        for (String line : lines.split(END_LINE)) {
            try {
                processLine(line);
            } catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".processData: " + ex.getMessage());
            }
        }
    }

    /**
     * Parses one LMU text line and sends its in-range values to ECMDataManager (also used by
     * the LMU 3640, which sends the same lines over Bluetooth LE).
     */
    public static void processLine(String line) {
        // Quoted because '{' is a regex metacharacter for split.
        String[] fields = line.split(Pattern.quote("{"));
        int count = fields.length;
        if (count <= 2) {
            return;
        }
        String vin = fields[2];
        if (vin != null && vin.length() > 15) {
            vin = vin.replace("*", "").trim();
            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
        }

        if (count > 3) {
            double odometer = Utils.ConvertKmToMiles(Double.parseDouble(fields[3]) / 1000d);
            if (odometer >= 1.0 && odometer < 1.0E7) {
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
            }
            String ecmLog = "ECM data: ODO = " + odometer;

            if (count > 4) {
                // cm/s times 0.036 gives km/h: 2778 cm/s is 100.0 km/h, which is then converted to
                // mph and truncated by the cast.
                int speed = (int) Utils.ConvertKmhToMPH(Double.parseDouble(fields[4]) * 0.036);
                if (speed >= 0 && speed <= 120) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                    ecmLog = ecmLog + " SPEED = " + speed;
                }

                if (count > 5) {
                    int rpm = (int) (Double.parseDouble(fields[5]) * 0.1);
                    if (rpm >= 0 && rpm < 4000) {
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        ecmLog = ecmLog + " RPM = " + rpm;
                    }

                    if (count > 6) {
                        // 0.05 h per count, so 20000 is 1000.0 h; the value is logged even when it
                        // is out of range, unlike speed and RPM.
                        double engineHours = Double.parseDouble(fields[6]) * 0.05;
                        if (engineHours >= 1.0 && engineHours < 100000.0) {
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                        }
                        ecmLog = ecmLog + " ENG_HOURS = " + engineHours;
                    }
                }
            }
            // Written for every line that has an odometer field; a line of exactly three fields
            // only reports the VIN.
            Utils.CreateECMLogFile(ecmLog);
        }
    }
}
