package ecm.connection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import ecm.processors.lmu.serial.LMUSerialDriver;

import utils.MyApplication;
import utils.Utils;

/**
 * ECM link of the VeoSphere build: the LMU reached over USB serial (LMUSerialDriver). It finds
 * the USB serial device, asks the user for access to it once, and opens the driver on its
 * first port. The connection state is kept and logged on each AlarmService pass; no message
 * to the device or the server about it is shown in this project, so none is sent.
 */
public class VeoSphereConnectionManager {
    private static final String TAG = VeoSphereConnectionManager.class.getSimpleName();
    private static final String ACTION_USB_PERMISSION = "ecm.connection.USB_PERMISSION";
    // LMUSerialDriver's state once its port is open
    private static final int STATE_CONNECTED = 2;

    private static VeoSphereConnectionManager instance = null;

    private int permissionRequestedDeviceId;
    private Boolean lastConnectionState;

    public static VeoSphereConnectionManager getInstance() {
        try {
            if (instance == null) {
                instance = new VeoSphereConnectionManager();
                instance.permissionRequestedDeviceId = -1;
                instance.lastConnectionState = null;
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".getInstance(): " + ex.getMessage());
        }
        return instance;
    }

    /**
     * Opens the USB serial link when it is down; true when it is open.
     */
    public synchronized boolean connect() {
        LMUSerialDriver driver = LMUSerialDriver.getInstance();
        if (driver.getConnectionState() == STATE_CONNECTED) {
            return true;
        }
        try {
            Context context = MyApplication.GetAppContext();
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                return false;
            }
            UsbSerialDriver usbDriver = null;
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                usbDriver = UsbSerialProber.getDefaultProber().probeDevice(usbDevice);
                if (usbDriver != null) {
                    break;
                }
            }
            if (usbDriver == null) {
                return false;
            }
            UsbDevice device = usbDriver.getDevice();
            if (!usbManager.hasPermission(device)) {
                // Asked once per device; the next pass connects once the user allowed it
                if (permissionRequestedDeviceId != device.getDeviceId()) {
                    permissionRequestedDeviceId = device.getDeviceId();
                    Intent intent = new Intent(ACTION_USB_PERMISSION);
                    intent.setPackage(context.getPackageName());
                    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                    usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
                }
                return false;
            }
            if (usbDriver.getPorts() == null || usbDriver.getPorts().isEmpty()) {
                return false;
            }
            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null) {
                return false;
            }
            try {
                driver.connect(connection, usbDriver.getPorts().get(0));
            } catch (Exception ex) {
                // Leaves the driver closed, so the next pass opens it afresh
                driver.disconnect();
                Utils.CreateLogFile(TAG + ".connect: " + ex.getMessage());
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connect(): " + ex.getMessage());
        }
        return driver.getConnectionState() == STATE_CONNECTED;
    }

    public boolean isConnected() {
        return LMUSerialDriver.getInstance().getConnectionState() == STATE_CONNECTED;
    }

    /**
     * Brings the link up when it is down and records each change of its state in the ECM log.
     */
    public void sendConnectionState() {
        try {
            boolean connected = connect();
            if (lastConnectionState == null || lastConnectionState != connected) {
                lastConnectionState = connected;
                Utils.CreateECMLogFile("ECM link (USB serial): " + (connected ? "CONNECTED" : "DISCONNECTED"));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".sendConnectionState(): " + ex.getMessage());
        }
    }
}
