package ecm.processors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import utils.Utils;

/**
 * Serial Port Profile (RFCOMM) link to an ECM device, after the ATBS driver
 * (ecm/processors/atbs): an insecure RFCOMM socket on the SPP service record, opened on a
 * thread of its own, whose input is read until the link drops.
 * The bytes read are handed to onDataReceived; this class parses nothing itself, so a device
 * whose protocol is not known only connects and reports its connection state.
 */
public class BluetoothClassicDriver {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected final String TAG;

    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    private int mState = STATE_NONE;
    // Raised by every connect and disconnect, so that a connection thread left over from an
    // earlier link changes nothing
    private int mLinkId = 0;

    public BluetoothClassicDriver(String tag) {
        this.TAG = tag;
    }

    /**
     * Opens the link to the device with the given MAC address.
     */
    public void connect(String mac) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && mac != null && mac.length() > 0) {
                connect(adapter.getRemoteDevice(mac));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connect: " + ex.getMessage());
        }
    }

    public synchronized void connect(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        disconnect();
        mState = STATE_CONNECTING;
        final int linkId = mLinkId;
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(device, linkId);
            }
        });
        connectThread.setName(TAG + ".ConnectThread");
        connectThread.start();
    }

    private void runConnection(BluetoothDevice device, int linkId) {
        BluetoothSocket socket = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                if (mLinkId != linkId) {
                    // disconnect() was called meanwhile
                    socket.close();
                    return;
                }
                mSocket = socket;
            }
            socket.connect();
            InputStream inStream = socket.getInputStream();
            synchronized (this) {
                if (mLinkId != linkId) {
                    return;
                }
                mOutStream = socket.getOutputStream();
                mState = STATE_CONNECTED;
            }
            Log.i(TAG, "Connected to " + device.getAddress());
            onConnected();

            byte[] buffer = new byte[1024];
            int count;
            while ((count = inStream.read(buffer)) > 0) {
                onDataReceived(Arrays.copyOf(buffer, count));
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".connection: " + ex.getMessage());
        } finally {
            synchronized (this) {
                if (mLinkId == linkId) {
                    mSocket = null;
                    mOutStream = null;
                    mState = STATE_NONE;
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public synchronized void disconnect() {
        BluetoothSocket socket = mSocket;
        mLinkId++;
        mSocket = null;
        mOutStream = null;
        mState = STATE_NONE;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    /**
     * Writes to the device; false when the link is not open or the write fails.
     */
    protected boolean write(byte[] data) {
        OutputStream outStream;
        synchronized (this) {
            outStream = mOutStream;
        }
        if (outStream == null) {
            return false;
        }
        try {
            outStream.write(data);
            outStream.flush();
            return true;
        } catch (Exception ex) {
            Utils.CreateLogFile(TAG + ".write: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Called on the connection thread once the socket is open.
     */
    protected void onConnected() {
    }

    /**
     * Called on the connection thread with each chunk of bytes read from the device.
     */
    protected void onDataReceived(byte[] data) {
    }
}
