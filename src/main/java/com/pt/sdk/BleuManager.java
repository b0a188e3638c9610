/*
 * A Nordic BleManager base that can also talk to a tracker over a USB serial port. usbConnect
 * finds the USB device by id, probes for a driver with the default prober and then CustomProber,
 * and opens the device, asking the user for permission through a broadcast when needed. It then
 * runs a SerialSocket at 115200 baud and reports the result through the supplied
 * SerialManagerCallbacks. Subclasses receive bytes through onSerialData, and an I/O error marks
 * the link down, reports it and calls usbDisconnect. Log lines go both to the Nordic log session
 * and to logcat.
 */
package com.pt.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.pt.TLog;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.log.ILogSession;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.Logger;

public abstract class BleuManager extends BleManager implements SerialIOCallbacks {
    public final static String TAG = "PT";
    /**
     * The permission PendingIntent carries this action and is limited to the app's own package, so
     * a receiver for it must be registered by the app to learn the user's answer.
     */
    public static final String INTENT_ACTION_GRANT_USB = "com.pt.android.intent.GRANT_USB";
    public static final String INTENT_ACTION_DISCONNECT = "com.pt.android.intent.DISCONNECT";

    protected SerialSocket mSerialSocket = null;
    protected boolean isSerialConnected = false;
    protected boolean isModeUsb = false;

    /**
     * Assigned only after a successful connect and cleared by usbDisconnect, so it is null
     * whenever no USB link is up.
     */
    SerialManagerCallbacks mSMCallbacks = null;

    private ILogSession mLogSession;

    public BleuManager(Context context) {
        super(context);
    }

    @Override
    public void log(int priority, String message) {
        Logger.log(mLogSession, LogContract.Log.Level.fromPriority(priority), message);
        // Mirrors every message to logcat under the fixed tag "TrackerManager" as well as to the
        // log session.
        Log.println(priority, "TrackerManager", message);
    }

    public void setLogger(final ILogSession session) {
        mLogSession = session;
    }

    @Override public abstract void onSerialData(byte[] data);

    @Override public void onSerialIoError(Exception e) {
        // The error is reported before usbDisconnect runs, because usbDisconnect sets mSMCallbacks
        // to null.
        isSerialConnected = false;
        mSMCallbacks.onSerialConnectError(e);
        usbDisconnect(getContext());
    }         // socket error

    public UsbDevice getUsbDevice() {
        return (mSerialSocket != null) ? mSerialSocket.getDevice() : null;
    }

    public void usbConnect(Context ctx, Integer deviceID, int portNum, SerialManagerCallbacks smCbs) {
        UsbManager usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        // Each comparison unboxes deviceID, and if several devices matched the same id, the last
        // one in the map would be kept.
        for(UsbDevice v : usbManager.getDeviceList().values())
            if(v.getDeviceId() == deviceID)
                device = v;

        if(device == null) {
            Log.e(TAG, "connection failed: device not found");
            return;
        }

        // CustomProber is tried only when the default prober returns no driver.
        UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);

        // Look for custom probers if we are unable to find a driver.
        if (driver == null)
            driver = CustomProber.getCustomProber().probeDevice(device);

        if (driver == null) {
            Log.e(TAG, "connection failed: no driver for device");
            return;
        }
        // portNum is a zero-based index, so a driver with 2 ports accepts 0 and 1 and rejects 2.
        if (driver.getPorts().size() <= portNum) {
            Log.e(TAG, "connection failed: not enough ports at device");
            return;
        }

        UsbSerialPort usbSerialPort = driver.getPorts().get(portNum);
        UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
        // A null connection without permission triggers the system permission dialog and returns
        // without connecting; the caller has to call usbConnect again after the grant broadcast
        // arrives.
        if(usbConnection == null && !usbManager.hasPermission(driver.getDevice())) {
            // On Android 12 and later, the PendingIntent must declare its mutability, and it has
            // to be mutable so the system can add the permission result extras to it.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            Intent grantIntent = new Intent(INTENT_ACTION_GRANT_USB);
            grantIntent.setPackage(ctx.getPackageName());
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(ctx, 0,
                    grantIntent, flags);

            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
            return;
        }

        // Reaching here with a null connection means either that permission was refused, or that
        // permission exists but openDevice failed.
        if (usbConnection == null) {
            if (!usbManager.hasPermission(driver.getDevice()))
                Log.e(TAG, "connection failed: permission denied");
            else
                Log.e(TAG,"connection failed: open failed");
            return;
        }

        try {
            // The socket is stored before connect, so if connect throws, mSerialSocket stays set
            // while isSerialConnected stays false.
            mSerialSocket = new SerialSocket(device);
            mSerialSocket.connect(ctx, this, usbConnection, usbSerialPort, 115200);
            isModeUsb = true;
            isSerialConnected = true;

            mSMCallbacks = smCbs;
            TLog.d(TAG, "Serial USB connected. Serial IO manager running ...");
            mSMCallbacks.onSerialConnected(device);
        } catch (Exception e) {
            // The failure is reported through smCbs directly, because mSMCallbacks has not been
            // assigned on this path.
            smCbs.onSerialConnectError(e);
        }
    }

    /**
     * mSerialSocket and isModeUsb are left as they are, so getUsbDevice still returns the last
     * device after a disconnect.
     */
    public void usbDisconnect(Context ctx) {
        if (mSerialSocket != null) {
            mSerialSocket.disconnect();
            isSerialConnected = false;
            mSMCallbacks = null;
            TLog.d(TAG, "Serial USB disconnected.");
        }
    }
}
