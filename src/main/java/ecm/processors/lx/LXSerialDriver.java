/*
 * Reads engine data as JSON objects from a fixed serial device at 38400 baud and can join a Wi-Fi
 * network sent in those objects. The constructor, run once by getInstance, opens the port. open
 * starts a ReadThread that reads 64-byte chunks into onDataReceived. onDataReceived buffers text
 * and cuts it at each "}" into JSON lines for processLine. processLine forwards telemetry to
 * ECMDataManager and keeps the last values in fields, while close interrupts the reader and closes
 * the port.
 */
package ecm.processors.lx;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android_serialport_api.SerialPort;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import utils.MyApplication;
import utils.Utils;

public class LXSerialDriver {

	private static LXSerialDriver sharedInstance;

    String TAG = "LXSerialDriver";

	private String uid;

	/**
	 * Creates the instance on first call, which opens the port in the constructor, and starts all
	 * readings at zero or empty.
	 */
	public static LXSerialDriver getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new LXSerialDriver();
			sharedInstance.data = "";
			sharedInstance.odometer = 0;
			sharedInstance.totalEngineHours = 0;
			sharedInstance.rpm = 0;
			sharedInstance.speed = 0;
			sharedInstance.uid = "";
		}

		return sharedInstance;
	}

    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;

    private InputStream mInputStream;
    private ReadThread mReadThread;

    private double odometer;
    private double totalEngineHours;
    private double rpm;
    private double speed;
    /**
     * Received text that does not yet end in "}"; it carries over between reads.
     */
    private String data;

	private LXSerialDriver() {
		openSerialPort();
	}

	private void openSerialPort() {
		try {
			mSerialPort = getSerialPort();
			mOutputStream = mSerialPort.getOutputStream();
			mInputStream = mSerialPort.getInputStream();
		} catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".openSerialPort: " + ex.getMessage());
		}
	}

	/**
	 * Reuses an existing port, so a call to open after the constructor keeps the same SerialPort
	 * and only fetches its streams again.
	 */
	private SerialPort getSerialPort() throws IOException {
		if (mSerialPort == null) {
            mSerialPort = new SerialPort(new File("/dev/ttyS3"), 38400, 0);
        }
		return mSerialPort;
	}

    /**
     * Does nothing while Wi-Fi is disabled. With no current network (id -1) it adds the given
     * network. When connected elsewhere, it disables the current network and adds the given one;
     * when already on the given SSID it changes nothing.
     */
    public static void checkWifiOnAndConnected(String ssid, String pwd) {
        WifiManager wifiMgr = (WifiManager) MyApplication.GetAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            if (wifiInfo.getNetworkId() == -1){
                saveWpaConfig(wifiMgr, ssid, pwd);
            }
            else {
                // getSSID returns the name wrapped in double quotes, so the comparison adds them.
                String quotedSsid = "\"" + ssid + "\"";

                String currssid = wifiInfo.getSSID();
                if (currssid.equals(quotedSsid)) {
                } else {
                    wifiMgr.disableNetwork(wifiInfo.getNetworkId());
                    saveWpaConfig(wifiMgr, ssid, pwd);
                }
            }
        }
    }

    private static void saveWpaConfig(WifiManager manager, String ssid, String pwd) {
        WifiConfiguration wc = new WifiConfiguration();
        // Both SSID and key are wrapped in quotes, as WifiConfiguration expects for text values.
        // addNetwork returns -1 on failure, in which case nothing is enabled or saved.
        wc.SSID = "\"" + ssid + "\"";
        wc.preSharedKey  = "\"" + pwd + "\"";
        int netId = manager.addNetwork(wc);

        if (netId != -1) {
            manager.enableNetwork(netId, true);
            manager.saveConfiguration();
        }
    }

	private void onDataReceived(byte[] buffer, int size) {
		try {
            String recv = new String(buffer, 0, size);
            // CRLFs are dropped before buffering, so only "}" marks the end of a message.
            recv = recv.replace("\r\n", "");

            data = data + recv;

			// Extracts every complete object. For example, {"a":1}{"b" processes {"a":1} and keeps
			// {"b". When "}" is the last character, substring(end + 1) leaves an empty buffer.
			int end = data.indexOf("}");
			while (end > -1) {
                String line = data.substring(0, end + 1);
                if (end < data.length()) {
                    data = data.substring(end + 1);
                }
                else {
                    data = "";
                }

				processLine(line);
				end = data.indexOf("}");
			}
		}
		catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".onDataReceived: " + ex.getMessage());
		}
	}

	private void processLine(String data) {
		if (data.length() > 0) {
            try {
                JSONObject json = new JSONObject(data);
                // msg_type 1 carries telemetry and 2 carries Wi-Fi credentials; other types are
                // ignored. getString throws on a missing key, which skips all later fields of that
                // message.
                int msgType = json.getInt("msg_type");

                String ecmLog = "ECM data:";
                if (msgType == 1) {
                    String iRpm = json.getString("rpm");
                    // The text "null" is treated as no value, leaving the previous field value in
                    // place.
                    if (iRpm != null && !iRpm.equals("null")) {
                        rpm = Double.valueOf(iRpm);
                        if (rpm >= 0 && rpm < 4000) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            ecmLog = ecmLog + " RPM = " + rpm;
                        }
                    }

                    String iSpeed = json.getString("spd");
                    if (iSpeed != null && !iSpeed.equals("null")) {
                        speed = Double.valueOf(iSpeed);
                        // Speeds of 255 or more are dropped; smaller values are converted to mph
                        // before forwarding.
                        if (speed < 255) {
                            speed = Utils.ConvertKmhToMPH(speed * 1.0);
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                            ecmLog = ecmLog + " SPEED = " + speed;
                        }
                    }

                    String iOdometer = json.getString("odo");
                    if (iOdometer != null && !iOdometer.equals("null")) {
                        // Odometer and engine hours are forwarded without any range check.
                        odometer = Double.valueOf(iOdometer);

                        odometer = Utils.ConvertKmhToMPH(odometer);

                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                        ecmLog = ecmLog + " ODO = " +  odometer;
                    }

                    String iHours = json.getString("eng_hrs");
                    if (iHours != null && !iHours.equals("null")) {
                        totalEngineHours = Double.valueOf(iHours);
                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(totalEngineHours));
                        ecmLog = ecmLog + " ENG_HOURS = " + totalEngineHours;
                    }


                    // Stored for getUId; it is not sent to ECMDataManager.
                    String iUID = json.getString("uid");
                    if (iUID != null && !iUID.equals("null")) {
                        uid = iUID;
                    }
                }
                else if (msgType == 2) {
                    String ssid = json.getString("ssid");
                    // An empty ssid skips Wi-Fi setup without reading pswd.
                    if (ssid.length() > 0) {
                        String pwd = json.getString("pswd");
                        checkWifiOnAndConnected(ssid, pwd);
                    }
                }

                if (!"ECM data:".equals(ecmLog)) {
                    Utils.CreateECMLogFile(ecmLog);
                }
            }
            catch (Exception ex) {
                Utils.CreateLogFile(TAG + ".processLine: " + ex.getMessage());
            }
        }
	}

	/**
	 * Interrupting stops the loop only between reads, and clearing mSerialPort makes the next open
	 * create a new port.
	 */
	public void close() {
		if (mReadThread != null)
			mReadThread.interrupt();
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}

	public String getUId() {
		return uid;
	}

	/**
	 * Each call reopens the streams and starts a new reader thread.
	 */
	public void open() {
		openSerialPort();
		mReadThread = new ReadThread();
		mReadThread.start();
	}

	private class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (!isInterrupted()) {
				int size;
				try {
					// Allocates a new 64-byte buffer on every pass, and read blocks until bytes
					// arrive. An IOException logs and ends the thread.
					byte[] buffer = new byte[64];
					if (mInputStream == null)
						return;
					size = mInputStream.read(buffer);
					if (size > 0) {

						onDataReceived(buffer, size);
					}
				} catch (IOException e) {
                    Utils.CreateLogFile(TAG + ".ReadThread: " + e.getMessage());
					return;
				}
			}
		}
	}
}
