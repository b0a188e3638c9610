/*
 * Runs an RFCOMM link to one Bluetooth device and turns the hex frames it receives into odometer,
 * engine hours, VIN, RPM and speed readings for ECMDataManager. connect() starts a ConnectThread
 * for the chosen device. If that succeeds, connected() cancels the connecting and listening
 * threads, starts a ConnectedThread, sets state 3 and writes ACK. If it fails, start() opens an
 * AcceptThread that takes inbound sockets only from the same device address. ConnectedThread
 * hex-encodes the bytes it reads, splits them into frames and passes each frame to processData.
 * mState, the thread references and mDevice are shared between threads and are mostly guarded by
 * the driver's monitor.
 */
package ecm.processors.atbs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import utils.Utils;

class ATBSBluetoothClassicDriver {

    private static final String NAME = "BT";
    /**
     * State values held in mState; the methods below use the literals 0 to 3 instead of these
     * names.
     */
    public static final int STATE_CONNECTED = 3;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_NONE = 0;
    /**
     * The same service UUID is used for the outgoing socket and for the listening server record,
     * so either direction can pair with the device.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private AcceptThread mAcceptThread;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private BluetoothDevice mDevice;
    private final String TAG = ATBSBluetoothClassicDriver.class.getName();
    /**
     * Current link state, from 0 to 3; it is set only through the synchronized setState, though
     * the AcceptThread loop reads it without the lock.
     */
    private int mState;
    /**
     * Starts true and becomes false the first time processData recognises a frame id;
     * onDeviceConnected in the util class sends its setup commands only while it is true.
     */
    private boolean sendCommands = true;

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;

        /**
         * Creating the socket does not connect it; an exception here is swallowed and leaves
         * mmSocket null.
         */
        ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            this.mmDevice = device;
            try {
                tmp = this.mmDevice.createInsecureRfcommSocketToServiceRecord(ATBSBluetoothClassicDriver.MY_UUID);
            } catch (Exception e) {
            }
            this.mmSocket = tmp;
        }

        @Override
        public void run() {
            setName("ConnectThread");
            // Discovery is cancelled first because an inquiry in progress slows down or disrupts
            // an RFCOMM connect.
            ATBSBluetoothClassicDriver.this.mAdapter.cancelDiscovery();
            try {
                this.mmSocket.connect();
                System.out.println("Connected Succesfully");
            } catch (Exception e) {
                // On failure the state drops to listening, the socket is closed, and start() opens
                // the AcceptThread so the device can still connect inward.
                ATBSBluetoothClassicDriver.this.connectionFailed();
                try {
                    this.mmSocket.close();
                } catch (Exception e2) {
                }
                ATBSBluetoothClassicDriver.this.start();
                return;
            }
            // The reference is cleared under the driver lock before connected() runs, so
            // connected() does not cancel this thread and close the socket it just opened.
            synchronized (ATBSBluetoothClassicDriver.this) {
                ATBSBluetoothClassicDriver.this.mConnectThread = null;
            }
            ATBSBluetoothClassicDriver.this.connected(this.mmSocket);
        }

        void cancel() {
            try {
                this.mmSocket.close();
            } catch (Exception e) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private OutputStream mmOutStream;

        /**
         * The streams are fetched once; if getOutputStream fails, send() tries again later.
         */
        ConnectedThread(BluetoothSocket socket) {
            this.mmSocket = socket;
            OutputStream outStream = null;
            InputStream tmpIn = null;
            try {
                tmpIn = socket.getInputStream();
                outStream = socket.getOutputStream();
            } catch (Exception e) {
            }
            this.mmInStream = tmpIn;
            this.mmOutStream = outStream;
        }

        @Override
        public void run() {
            // Ends once cancel() has closed the socket
            while (this.mmSocket.isConnected()) {
                try {
                    // available() lets the loop poll without blocking in read; when it returns 0
                    // the loop simply repeats.
                    int available = this.mmSocket.isConnected() ? this.mmInStream.available() : 0;
                    if (available > 0) {
                        // The buffer is sized to the bytes available at this moment, so one read
                        // may hold part of a frame or several frames.
                        byte[] buffer = new byte[available];
                        if (this.mmInStream.read(buffer) > 0) {
                            String data = Utils.bytesToHex(buffer);
                            Log.w("Data", data);
                            // Frames are separated by CR LF
                            for (String str : data.split("0D0A")) {
                                // Pieces shorter than 9 hex characters cannot hold the header and
                                // id that processData reads, so they are skipped.
                                if (str.length() >= 9) {
                                    processData(str);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any read or parse error outside processData sets the state back to 1 and
                    // ends this thread.
                    ATBSBluetoothClassicDriver.this.connectionLost();
                    return;
                }
            }
        }

        /**
         * Writes on the caller's thread and ignores write errors.
         */
        void write(byte[] buffer) {
            try {
                this.mmOutStream.write(buffer);
                this.mmOutStream.flush();
            } catch (Exception e) {
            }
        }

        /**
         * Each command gets its own thread, which holds the driver's monitor while it sleeps 500
         * ms and writes. Commands therefore go out one at a time, at least half a second apart,
         * and other synchronized driver calls wait during that time.
         */
        void send(final String command) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (ATBSBluetoothClassicDriver.this) {
                            try {
                                // The command is a hex string and is converted to raw bytes before
                                // it is sent.
                                byte[] send = Utils.hexStringToByteArray(command);
                                Thread.sleep(500);
                                if (ConnectedThread.this.mmOutStream == null) {
                                    ConnectedThread.this.mmOutStream = ConnectedThread.this.mmSocket.getOutputStream();
                                }
                                if (ConnectedThread.this.mmOutStream != null) {
                                    ConnectedThread.this.mmOutStream.write(send);
                                    ConnectedThread.this.mmOutStream.flush();
                                    Log.w(ATBSBluetoothClassicDriver.this.TAG + " send", command);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.CreateLogFile(ATBSBluetoothClassicDriver.this.TAG + ".onError: " + e.getMessage());
                            }
                        }
                    } catch (Exception e2) {
                        if (e2.getMessage() != null) {
                            Log.e("Error", e2.getMessage());
                        }
                    }
                }
            }).start();
        }

        void cancel() {
            try {
                this.mmSocket.close();
            } catch (Exception e) {
            }
        }
    }

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        /**
         * Registers a server record under NAME and MY_UUID; if that fails, mmServerSocket is left
         * null.
         */
        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = ATBSBluetoothClassicDriver.this.mAdapter.listenUsingInsecureRfcommWithServiceRecord(ATBSBluetoothClassicDriver.NAME, ATBSBluetoothClassicDriver.MY_UUID);
            } catch (Exception e) {
            }
            this.mmServerSocket = tmp;
        }

        @Override
        public void run() {
            BluetoothSocket socket;
            setName("AcceptThread");
            // accept() blocks until a socket arrives. Once cancel() closes the server socket,
            // accept() throws and the thread returns.
            while (ATBSBluetoothClassicDriver.this.mState != 3) {
                try {
                    socket = this.mmServerSocket.accept();
                } catch (Exception e) {
                    return;
                }
                if (socket != null) {
                    synchronized (ATBSBluetoothClassicDriver.this) {
                        switch (ATBSBluetoothClassicDriver.this.mState) {
                            // When the driver is stopped (0) or already connected (3), any
                            // incoming socket is closed.
                            case 0:
                            case 3:
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                }
                                break;
                            // While the driver is listening or connecting, it accepts only the
                            // device last passed to connect(), matched by address.
                            case 1:
                            case 2:
                                if (ATBSBluetoothClassicDriver.this.isExpectedDevice(socket)) {
                                    ATBSBluetoothClassicDriver.this.connected(socket);
                                } else {
                                    try {
                                        socket.close();
                                    } catch (IOException e) {
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }

        void cancel() {
            try {
                this.mmServerSocket.close();
            } catch (Exception e) {
            }
        }
    }

    private void connectionFailed() {
        setState(1);
    }

    /**
     * Compares MAC addresses without regard to case; returns false when no device has been chosen
     * or either address is null.
     */
    private synchronized boolean isExpectedDevice(BluetoothSocket socket) {
        BluetoothDevice expected = this.mDevice;
        BluetoothDevice remote = socket.getRemoteDevice();
        return expected != null && remote != null && expected.getAddress() != null
                && expected.getAddress().equalsIgnoreCase(remote.getAddress());
    }

    private void connectionLost() {
        setState(1);
    }

    /**
     * Chars 2-3 hold the header. For header 80 the id is chars 4-5; for any other header, chars
     * 4-7 form a 16-bit id. Each matched id clears sendCommands, forwards in-range values and logs
     * them. Any parse or index exception is caught and written to the error log.
     */
    private void processData(String data) {
        String str;
        String str2;
        try {
            String header = data.substring(2, 4);
            str = header.equals("80") ? data.substring(4, 6) : data.substring(4, 8);
            str2 = "ECM data:";
            if (header.equals("80")) {
                if (str.equals("F5")) {
                    this.sendCommands = false;
                    // The byte count in chars 6-7, times 2, gives the hex length of the value
                    // starting at char 8. For example, a count of 03 gives 6 characters (chars
                    // 8-13), and the frame must then be longer than 14.
                    int count = Integer.parseInt(data.substring(6, 8), 16) * 2;
                    if (count > 0 && data.length() > count + 8) {
                        // The value is passed through flipHEX, parsed as base 16 and scaled by
                        // 0.1, so a parsed 123456 gives 12345.6.
                        double odometer = Integer.parseInt(Utils.flipHEX(data.substring(8, count + 8)), 16) * 0.1d;
                        // Values outside 1 up to 10,000,000 are still logged but not forwarded.
                        if (odometer >= 1.0d && odometer < 1.0E7d) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                        }
                        str2 = "ECM data: ODO = " + odometer;
                    }
                } else if (str.equals("F7")) {
                    this.sendCommands = false;
                    int count2 = Integer.parseInt(data.substring(6, 8), 16) * 2;
                    if (count2 > 0 && data.length() > count2 + 8) {
                        // Same layout as F5, but scaled by 0.05, so a parsed 20000 gives 1000.0
                        // hours; only values from 1 up to 100000 are forwarded.
                        double engHoures = Integer.parseInt(Utils.flipHEX(data.substring(8, count2 + 8)), 16) * 0.05d;
                        if (engHoures >= 1.0d && engHoures < 100000.0d) {
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHoures));
                        }
                        str2 = "ECM data: ENG_HOURS = " + engHoures;
                    }
                } else if (str.equals("ED")) {
                    this.sendCommands = false;
                    int count3 = Integer.parseInt(data.substring(6, 8), 16) * 2;
                    if (count3 > 0 && data.length() > count3 + 8) {
                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(Utils.flipHEX(data.substring(8, count3 + 8))));
                    }
                } else if (str.equals("BE")) {
                    this.sendCommands = false;
                    if (data.length() > 10) {
                        // Reads two bytes at chars 6-9 with no count byte, scales by 0.25 and
                        // truncates; a parsed 6400 gives 1600 rpm.
                        int rpm = (int) (Integer.parseInt(Utils.flipHEX(data.substring(6, 10)), 16) * 0.25d);
                        if (rpm >= 0 && rpm < 4000) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            str2 = "ECM data: RPM = " + rpm;
                        }
                    }
                } else if (str.equals("54")) {
                    this.sendCommands = false;
                    // Reads one byte at chars 6-7 at 0.5 per count and truncates; a parsed 0x82
                    // (130) gives 65, and only 0 to 150 is forwarded.
                    int speed = (int) (Integer.parseInt(Utils.flipHEX(data.substring(6, 8)), 16) * 0.5d);
                    if (speed >= 0 && speed <= 150) {
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                        str2 = "ECM data: SPEED = " + speed;
                    }
                }
            } else if (str.equals("FEC1")) {
                this.sendCommands = false;
                if (data.length() >= 18) {
                    // Reads four bytes at chars 10-17, multiplies by 5 and divides by 1609.34, the
                    // number of metres in a mile; a parsed 321868 gives 1000.0. Values of
                    // 0x80000000 or more make parseInt throw, so they go to the error log.
                    double odometer2 = (Integer.parseInt(Utils.flipHEX(data.substring(10, 18)), 16) * 5.0d) / 1609.34d;
                    if (odometer2 >= 1.0d && odometer2 < 1.0E7d) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer2));
                    }
                    str2 = "ECM data: ODO = " + odometer2;
                }
            } else if (str.equals("FEE5")) {
                this.sendCommands = false;
                if (data.length() >= 18) {
                    double engHoures2 = Integer.parseInt(Utils.flipHEX(data.substring(10, 18)), 16) * 0.05d;
                    if (engHoures2 >= 1.0d && engHoures2 < 100000.0d) {
                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHoures2));
                    }
                    str2 = "ECM data: ENG_HOURS = " + engHoures2;
                }
            } else if (str.equals("FEF1")) {
                this.sendCommands = false;
                if (data.length() >= 16) {
                    // Reads two bytes at chars 12-15 and uses integer division by 256; a parsed
                    // 0x5000 (20480) gives 80. The value is forwarded after ConvertKmhToMPH, but
                    // the log shows the value before conversion.
                    int speed2 = Integer.parseInt(Utils.flipHEX(data.substring(12, 16)), 16) / 256;
                    if (speed2 >= 0 && speed2 < 250) {
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed2)));
                        str2 = "ECM data: SPEED = " + speed2;
                    }
                }
            } else if (str.equals("FEEC")) {
                this.sendCommands = false;
                // The VIN is everything from char 10 onward, passed through flipHEX with no length
                // or range check.
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(Utils.flipHEX(data.substring(10))));
            } else if (str.equals("F004")) {
                this.sendCommands = false;
                if (data.length() >= 20) {
                    // Reads two bytes at chars 16-19 at 0.125 rpm per count; a parsed 12000 gives
                    // 1500.
                    int rpm2 = (int) (Integer.parseInt(Utils.flipHEX(data.substring(16, 20)), 16) * 0.125d);
                    if (rpm2 >= 0 && rpm2 < 4000) {
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm2), true);
                        str2 = "ECM data: RPM = " + rpm2;
                    }
                }
            }
            // Only branches that produced a value write to the ECM log. Unknown ids, the VIN
            // branches and out-of-range RPM or speed leave str2 at its default.
            if (!"ECM data:".equals(str2)) {
                Utils.CreateECMLogFile(str2);
            }
        } catch (Exception ex) {
            Utils.CreateLogFile(this.TAG + ".processData: " + ex.getMessage());
        }
    }

    /**
     * Takes the default adapter; no thread starts until connect() is called.
     */
    public ATBSBluetoothClassicDriver() {
        this.mAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mState = 0;
        this.sendCommands = true;
    }

    private synchronized void setState(int state) {
        this.mState = state;
    }

    /**
     * Drops any outgoing attempt, makes sure one AcceptThread is listening, and marks the state as
     * listening.
     */
    private synchronized void start() {
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mAcceptThread == null) {
            this.mAcceptThread = new AcceptThread();
            this.mAcceptThread.start();
        }
        setState(1);
    }

    /**
     * Cancels a pending connect only in state 2, and cancels any open link, then records the
     * device for isExpectedDevice and starts connecting. A running AcceptThread is left alone, so
     * an inbound socket from the same device can still arrive first.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (this.mState == 2 && this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        this.mDevice = device;
        this.mConnectThread = new ConnectThread(device);
        this.mConnectThread.start();
        setState(2);
    }

    /**
     * Whichever path delivered the socket, the other path is cancelled. ACK is written after the
     * state becomes 3 because write() returns early in any other state.
     */
    private synchronized void connected(BluetoothSocket socket) {
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
            this.mAcceptThread = null;
        }
        this.mConnectedThread = new ConnectedThread(socket);
        this.mConnectedThread.start();
        setState(3);
        write(ATBSBluetoothClassicUtil.ACK);
    }

    public synchronized int getState() {
        return this.mState;
    }

    public boolean isSendCommands() {
        return this.sendCommands;
    }

    /**
     * Reads mConnectedThread once into a local, so a concurrent stop() cannot null it between the
     * check and the call; does nothing when there is no link.
     */
    public void send(String command) {
        ConnectedThread r = this.mConnectedThread;
        if (r != null) {
            r.send(command);
        }
    }

    /**
     * Cancels every thread that is still set and returns to state 0.
     */
    public synchronized void stop() {
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        if (this.mAcceptThread != null) {
            this.mAcceptThread.cancel();
            this.mAcceptThread = null;
        }
        setState(0);
    }

    /**
     * The state and thread are read under the lock, but the socket write runs after this block
     * releases it.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (this.mState != 3) {
                return;
            }
            r = this.mConnectedThread;
        }
        r.write(out);
    }
}
