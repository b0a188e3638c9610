/*
 * Reads vehicle engine data from a USB serial device and passes it to ECMDataManager. connect
 * opens the port at 115200 baud and starts a SerialInputOutputManager on its own thread, which
 * calls onNewData with raw bytes. onNewData buffers the bytes until a CRLF arrives, then hands
 * only complete lines to processData. processData splits each line into "{"-separated fields,
 * scales them, range-checks them and forwards them. disconnect tears down the reader, port and
 * connection, and runs on a read error or when the disconnect broadcast arrives.
 */
package ecm.processors.lmu.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.lmu.LMUBluetoothDriver;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import utils.MyApplication;
import utils.Utils;

public class LMUSerialDriver implements SerialInputOutputManager.Listener {

    /**
     * Log prefix used in processData error messages.
     */
    private final String TAG = LMUBluetoothDriver.class.getName();
    /**
     * Lazily created shared driver returned by getInstance.
     */
    private static LMUSerialDriver instance;

    private SerialInputOutputManager ioManager;
    private UsbDeviceConnection connection;
    private UsbSerialPort serialPort;

    /**
     * Set to 0 by getInstance and disconnect, and to 2 at the end of connect.
     */
    private int connectionState;
    /**
     * Holds the unterminated tail of received text between onNewData calls; connect resets it to
     * empty.
     */
    private String serialData;
    private String endLine = "\r\n";

    private BroadcastReceiver disconnectBroadcastReceiver;
    /**
     * Action of the broadcast that makes this driver disconnect; the receiver is registered for it
     * in connect.
     */
    String INTENT_ACTION_DISCONNECT = "al.HoursOfService.Disconnect";

    /**
     * Exceptions during creation are swallowed, so a failed first call returns whatever instance
     * holds. The receiver is only created here; connect registers it.
     */
    public static LMUSerialDriver getInstance() {
        try {
            if (instance == null) {
                instance = new LMUSerialDriver();
                instance.connectionState = 0;
                instance.registerBroadcastReceiver();
            }
        } catch (Exception ex) {
        }

        return instance;
    }

    private void processData(String data) {
        try {
            // Any exception in a line, such as a non-numeric field in Double.parseDouble, aborts
            // the rest of this batch and is logged below.
            String[] lines = data.split(endLine);
            if (lines.length > 0) {
                for (String line : lines) {
                    // Removes every "|" before splitting on "{". Fields 3 to 6 are nested, so each
                    // field is read only when all earlier fields are present.
                    line = line.replace("|", "");
                    String[] iLines = line.split(Pattern.quote("{"));
                    int cnt = iLines.length;
                    if (cnt > 0) {
                        if (cnt > 2) {
                            String vin = iLines[2];
                            // VINs are accepted only when the raw field is longer than 15
                            // characters, before any "*" is stripped.
                            if (vin != null && vin.length() > 15) {
                                vin = vin.replace("*", "").trim();
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                            }

                            if (cnt > 3) {
                                double dOdometer = Double.parseDouble(iLines[3]);
                                // The raw odometer value is divided by 1000 and then converted to
                                // miles. For example, 160934 becomes 160.934 before conversion.
                                // Values outside 1 to 10 million miles are not forwarded but still
                                // logged.
                                dOdometer = dOdometer/1000d;

                                dOdometer = Utils.ConvertKmToMiles(dOdometer);
                                if (dOdometer >= 1.0 && dOdometer < 1.0E7) {
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(dOdometer));
                                }
                                String ecmLog = "ECM data: ODO = " + dOdometer;

                                if (cnt > 4) {
                                    double dSpeed = Double.parseDouble(iLines[4]);
                                    // Raw speed is multiplied by 0.036, so 2500 becomes 90.0 km/h
                                    // before conversion to mph. It is then truncated to an int and
                                    // kept only within 0 to 120.
                                    dSpeed = dSpeed * 0.036;
                                    dSpeed = Utils.ConvertKmhToMPH(dSpeed);

                                    int speed = (int) dSpeed;
                                    if (speed >= 0 && speed <= 120) {
                                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                        ecmLog = ecmLog + " SPEED = " + speed;
                                    }

                                    if (cnt > 5) {
                                        double dRPM = Double.parseDouble(iLines[5]);
                                        // Raw RPM is multiplied by 0.1, so 15000 becomes 1500, and
                                        // it is truncated. Values of 4000 or more are dropped.
                                        dRPM = dRPM * 0.1;

                                        int rpm = (int) dRPM;
                                        if (rpm >= 0 && rpm < 4000) {
                                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                            ecmLog = ecmLog + " RPM = " + rpm;
                                        }

                                        if (cnt > 6) {
                                            double dEngHrs = Double.parseDouble(iLines[6]);
                                            // Raw engine hours are multiplied by 0.05, so 20000
                                            // becomes 1000.0 hours. Values below 1 or at 100000
                                            // and above are not forwarded.
                                            dEngHrs = dEngHrs * 0.05;

                                            if (dEngHrs >= 1.0 && dEngHrs < 100000.0) {
                                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(dEngHrs));
                                            }
                                            ecmLog = ecmLog + " ENG_HOURS = " + dEngHrs;
                                        }
                                    }
                                }

                                // Writes the assembled ODO, SPEED, RPM and ENG_HOURS summary to
                                // the ECM log.
                                if (!"ECM data:".equals(ecmLog)) {
                                    Utils.CreateECMLogFile(ecmLog);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".processData: " + ex.getMessage());
        }
    }

    /**
     * Does the setup only when no port is held, so a repeat call just sets the state to 2. On an
     * IOException or RuntimeException it tears down through disconnect and then rethrows.
     */
    public void connect(UsbDeviceConnection connection, UsbSerialPort serialPort) throws IOException {
        if (this.serialPort == null) {
            serialData = "";

            this.connection = connection;
            this.serialPort = serialPort;

            MyApplication.GetAppContext().registerReceiver(disconnectBroadcastReceiver, new IntentFilter(INTENT_ACTION_DISCONNECT));

            try {
                serialPort.open(connection);
                // Sets 115200 baud, 8 data bits, 1 stop bit and no parity.
                serialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
                serialPort.setDTR(true);
                serialPort.setRTS(true);

                ioManager = new SerialInputOutputManager(serialPort, this);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(ioManager);
                // shutdown lets the submitted manager keep running and only stops the executor
                // from accepting more tasks, so the thread ends when the manager's run returns.
                executor.shutdown();
            } catch (IOException | RuntimeException ex) {
                disconnect();
                throw ex;
            }
        }
        connectionState = 2;
    }

    /**
     * Each step checks for null, so it can run more than once or before connect.
     */
    public void disconnect() {
        connectionState = 0;

        if (ioManager != null) {
            // Detaches the listener before stopping, so no more onNewData calls reach this driver.
            ioManager.setListener(null);
            ioManager.stop();
            ioManager = null;
        }

        if (serialPort != null) {
            try {
                serialPort.setDTR(false);
                serialPort.setRTS(false);
            } catch (Exception ex) { }

            try {
                serialPort.close();
            } catch (Exception ex) { }

            serialPort = null;
        }

        if(connection != null) {
            connection.close();
            connection = null;
        }


        try {
            // unregisterReceiver throws when the receiver is not registered, for example on a
            // second disconnect. That exception is ignored.
            MyApplication.GetAppContext().unregisterReceiver(disconnectBroadcastReceiver);
        } catch (Exception ex) { }
    }

    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void onNewData(byte[] data) {
        // Decodes with the platform default charset.
        String newData = new String(data);

        serialData = serialData + newData;
        if (serialData.contains(endLine)) {
            // Splits at the last CRLF, so "A\r\nB\r\nC" processes "A\r\nB" and keeps "C". The +2
            // skips the two-character endLine.
            int ind = serialData.lastIndexOf(endLine);
            String lines = serialData.substring(0, ind);
            serialData = serialData.substring(ind + 2);
            processData(lines);
        }
    }

    @Override
    public void onRunError(Exception e) {
        // A read failure in the IO manager closes everything and resets the state to 0.
        disconnect();
    }

    /**
     * Creates the receiver that disconnect unregisters; it is registered only while connect holds
     * a port.
     */
    void registerBroadcastReceiver() {
        disconnectBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent i) {
                disconnect();
            }
        };
    }
}
