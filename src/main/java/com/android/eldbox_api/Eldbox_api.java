/*
 * Static-only gateway to the native eldbox_api library, which builds outgoing command frames and
 * takes incoming frames apart. Native methods validate a frame, extract its type code, payload and
 * timestamp, and build request, settings and OTA packets. The Java process* helpers turn extracted
 * payloads into big-endian unsigned numbers or ASCII strings; on an exception they return -1.
 * Fixed request frames and package-wide string constants are also kept here.
 */
package com.android.eldbox_api;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

@SuppressWarnings("unused")
public class Eldbox_api {
    static {
        try {
            // A missing library is only printed, so the class still loads but each native method
            // call later throws UnsatisfiedLinkError.
            System.loadLibrary("eldbox_api");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * No instances; every member is static.
     */
    private Eldbox_api() {
    }

    static final String ACTION_GATT_CONNECTED = "BLE.ACTION_GATT_CONNECTED";
    static final String ACTION_GATT_DISCONNECTED = "BLE.ACTION_GATT_DISCONNECTED";
    static final String ACTION_GATT_SERVICES_DISCOVERED = "BLE.ACTION_GATT_SERVICES_DISCOVERED";
    static final String ACTION_RSSI_AVAILABLE = "BLE.ACTION_RSSI_AVAILABLE";
    static final String ACTION_MTU_CHANGED = "BLE.ACTION_MTU_CHANGED";
    static final String ACTION_DATA_AVAILABLE = "BLE.ACTION_DATA_AVAILABLE";
    static final String ACTION_REG_DATA_AVAILABLE = "BLE.ACTION_REG_DATA_AVAILABLE";
    static final String ACTION_CONNECT_ERROR = "BLE.ACTION_CONNECT_ERROR";
    static final String ACTION_DATA_WRITE = "BLE.ACTION_DATA_WRITE";

    static final String EXTRA_UUID = "BLE.EXTRA_UUID";
    static final String EXTRA_REG_DATA = "BLE.EXTRA_REG_DATA";
    static final String EXTRA_REG_FLAG = "BLE.EXTRA_REG_FLAG";
    static final String EXTRA_ADDRESS = "BLE.EXTRA_ADDRESS";
    static final String EXTRA_MTU = "BLE.EXTRA_MTU";
    static final String EXTRA_STATUS = "BLE.EXTRA_STATUS";
    static final String EXTRA_DATA = "BLE.EXTRA_DATA";
    static final String EXTRA_RSSI = "BLE.EXTRA_RSSI";

    //ota
    final static byte[] deviceReadyToOTA = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x03, (byte) 0x50, (byte) 0x01, (byte) 0xff, (byte) 0x8a, (byte) 0xee};
    final static byte[] deviceCheckOTARequestFailed = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x03, (byte) 0x50, (byte) 0x01, (byte) 0x00, (byte) 0xbf, (byte) 0xee};
    final static byte[] deviceCheckOTADataSuccess = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x03, (byte) 0x50, (byte) 0x02, (byte) 0xff, (byte) 0xdf, (byte) 0xee};
    final static byte[] deviceCheckOTADataFailed = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x03, (byte) 0x50, (byte) 0x02, (byte) 0x00, (byte) 0xea, (byte) 0xee};
    final static byte[] deviceCheckOTAFileSuccess = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x03, (byte) 0x50, (byte) 0x03, (byte) 0xff, (byte) 0x1b, (byte) 0xee};
    final static byte[] deviceCheckOTAFileFailed = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x03, (byte) 0x50, (byte) 0x03, (byte) 0x00, (byte) 0x2e, (byte) 0xee};
    final static byte[] OTAFileSendComplete = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x02, (byte) 0x50, (byte) 0x03, (byte) 0x95, (byte) 0xee};

    final static byte[] requestVersion = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x02, (byte) 0x60, (byte) 0x01, (byte) 0x04, (byte) 0xee};
    final static byte[] requestSleepdelay = new byte[]{(byte) 0x55, (byte) 0xfa, (byte) 0x02, (byte) 0x60, (byte) 0x02, (byte) 0xe6, (byte) 0xee};


    /**
     * Returns the shared constant array itself, not a copy, so writing into the result changes it
     * for every later caller; requestDeviceVersion behaves the same.
     */
    static byte[] requestSleepDelay() {
        return requestSleepdelay;
    }

    static byte[] requestDeviceVersion() {
        return requestVersion;
    }

    static native byte[] requestSoftwareVersion();

    /**
     * Build an OTA data packet
     *
     * @param data byte array of the data
     * @param size data size
     * @return OTA byte array
     */
    static native byte[] sendOTABYTE(byte[] data, int size);

    /**
     * Build an OTA file size packet
     *
     * @param fileSize file size
     * @return OTA fileSize Array
     */
    static native byte[] sendOTAFileSize(long fileSize);

    // begin and end are packed as two bytes each, big-endian
    static byte[] requestDataSync(int begin, int end) throws Exception {
        // Both ends must lie in 0..11520 inclusive, checked before packing.
        if (begin > 11520 || end > 11520) throw new Exception("more than 11520");
        if (begin < 0 || end < 0) throw new Exception("cant be negative number");
        byte[] data = new byte[4];
        ByteBuffer b = ByteBuffer.allocate(4);
        b.putInt(begin);
        // Keeps only the low two bytes of the big-endian int, so begin 300 (0x0000012C) packs as
        // 0x01 0x2C; the range check keeps values within 16 bits.
        data[0] = b.array()[2];
        data[1] = b.array()[3];

        b = ByteBuffer.allocate(4);
        b.putInt(end);
        data[2] = b.array()[2];
        data[3] = b.array()[3];
        return requestDataSync(data);
    }

    /**
     * Request data sync from device
     *
     * @param timeStamp packed range bytes
     */
    static native byte[] requestDataSync(byte[] timeStamp);

    /**
     * Request record data sync by address
     *
     * @param index record address
     */
    static native byte[] requestDataSyncByAddr(int index);

    /**
     * Set data request wanting
     */
    static native byte[] setDataWant(int[] dataWant);

    /**
     * Set sleep delay
     */
    static native byte[] setSleepDelay(int sleep);

    /**
     * Set time sync
     */
    static native byte[] requestTimeSync(long timeSync);

    static native byte[] setStorageMode(boolean storage);

    /**
     * Check eldbox data
     *
     * @param s raw data
     */
    static native boolean dataCheck(byte[] s);

    /**
     * Returns the int type code that EldboxCallBack.react switches on.
     */
    static native int processDataType(byte[] s);

    static native byte[] pickData(byte[] s);

    static native byte[] pickTimeStamp(byte[] s);

    /**
     * Returns null for a null payload; otherwise each byte is decoded as one ASCII character.
     */
    static String processVin(byte[] s) {
        byte[] vin = pickData(s);
        if (vin == null) return null;
        else return new String(vin, 0, vin.length, Charset.forName("ASCII"));
    }

    /**
     * Folds the timestamp bytes big-endian: each byte is multiplied by 256 to the power of the
     * bytes still unread. Bytes 0x01 0x02 give 1*256 + 2*1 = 258. Any exception yields -1, so -1
     * cannot be told apart from a real value of -1.
     */
    static int processTimeStamp(byte[] s) {
        try {
            int i = 0;
            ByteArrayInputStream is = new ByteArrayInputStream(pickTimeStamp(s));
            while (is.available() > 0)
                i += is.read() * Math.pow(256, is.available());
            is.close();
            return i;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same big-endian fold as processTimeStamp but accumulated in a long, and -1L on exception.
     */
    static long processEngineHours(byte[] s) {
        try {
            long i = 0L;
            ByteArrayInputStream is = new ByteArrayInputStream(pickData(s));
            while (is.available() > 0)
                i += is.read() * Math.pow(256, is.available());
            is.close();
            return i;
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Uses only the first payload byte, giving 0..255; an empty payload gives 0.
     */
    static int processVss(byte[] s) {
        byte[] bs = pickData(s);
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(bs);
            int i = is.available() > 0 ? is.read() : 0;
            is.close();
            return i;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same fold as processTimeStamp, so payload 0x0B 0xB8 gives 3000.
     */
    static int processRpm(byte[] s) {
        try {
            int i = 0;
            ByteArrayInputStream is = new ByteArrayInputStream(pickData(s));
            while (is.available() > 0)
                i += is.read() * Math.pow(256, is.available());
            is.close();
            return i;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Shared by trip distance and odometer frames, which use the same big-endian fold.
     */
    static int processMileage(byte[] s) {
        try {
            int i = 0;
            ByteArrayInputStream is = new ByteArrayInputStream(pickData(s));
            while (is.available() > 0)
                i += is.read() * Math.pow(256, is.available());
            is.close();
            return i;
        } catch (Exception e) {
            return -1;
        }
    }

    static native byte[] checkErr();

    static native byte[] checkSuccess();

    static native int getAddress(byte[] s);
}
