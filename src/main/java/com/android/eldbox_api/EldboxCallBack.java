/*
 * Abstract receiver that turns raw device frames into typed callbacks for a subclass to handle.
 * onReceiveData drops any frame that fails the native dataCheck and passes the rest to react.
 * react switches on the frame's type code and takes one of two paths. For reading codes it decodes
 * the payload with the Eldbox_api helpers and calls the matching abstract onReceive method. For
 * OTA codes it forwards the result to whichever of the BLE or serial OTA helper singletons is both
 * initialized and started, checking BLE first.
 */
package com.android.eldbox_api;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class EldboxCallBack {
    private static final String TAG = "EldboxCallBack";

    /**
     * Empty hook; subclasses may override it and the base class does nothing here.
     */
    void onWrite(byte[] bs) {
    }

    /**
     * Builds a hex dump by reading each byte as 0..255 and appending it unpadded plus a space, so
     * bytes 0x01 0x23 give "1 23 " and an empty array gives "".
     */
    public String readByte(byte[] bs) {
        StringBuilder receivedData = new StringBuilder();
        ByteArrayInputStream is = new ByteArrayInputStream(bs);
        while (is.available() > 0) {
            int i = is.read();
            receivedData.append(Integer.toHexString(i));
            receivedData.append(" ");
        }
        return receivedData.toString();
    }

    /**
     * Frames failing the native dataCheck are dropped with no callback.
     */
    public void onReceiveData(byte[] bs) {
        if (Eldbox_api.dataCheck(bs)) {
            boolean startOTA = BleOTAHelper.getInstance().startOTA;
            react(bs);
        }
    }

    /**
     * Dispatches on the type code from processDataType; unknown codes fall through the switch and
     * do nothing.
     */
    private void react(byte[] s) {
        switch (Eldbox_api.processDataType(s)) {
            case 0xd001://get vin back
                int timeStamp = Eldbox_api.processTimeStamp(s);
                String vin = Eldbox_api.processVin(s);
                onReceiveVin(timeStamp, vin);
                break;
            case 0xd002://get enginehours back
                onReceiveEngineHours(Eldbox_api.processTimeStamp(s), Eldbox_api.processEngineHours(s));
                break;
            case 0xd003://get vss back
                onReceiveVss(Eldbox_api.processTimeStamp(s), Eldbox_api.processVss(s));
                break;
            case 0xd004://get rpm back
                onReceiveRpm(Eldbox_api.processTimeStamp(s), Eldbox_api.processRpm(s));
                break;
            case 0xd005://get trip distance back
                onReceiveTripDistance(Eldbox_api.processTimeStamp(s), Eldbox_api.processMileage(s));
                break;
            case 0xd006://get odometer back
                onReceiveOdometer(Eldbox_api.processTimeStamp(s), Eldbox_api.processMileage(s));
                break;
            // One history frame carries five readings at once, decoded together by
            // parseHistoryData.
            case 0xb000: //history record for 5 data could be in here
                Data data = parseHistoryData(Eldbox_api.pickData(s), Eldbox_api.pickTimeStamp(s));
                onReceiveHistoryData(data);
                break;
            case 0x5001:// when firmware update request for device to ready
                // A first payload byte of 0xff is the success path and any other value is the
                // failure path; the same test is used for 0x5002 and 0x5003.
                if (Eldbox_api.pickData(s)[0] == (byte) 0xff) {
                    // The BLE helper wins when both helpers are initialized and started, so only
                    // one helper is driven per frame.
                    if (BleOTAHelper.getInstance().initialized && BleOTAHelper.getInstance().startOTA)
                        BleOTAHelper.getInstance().sendOTAData(false);
                    else if (SerialOTAHelper.getInstance().initialized && SerialOTAHelper.getInstance().startOTA)
                        SerialOTAHelper.getInstance().sendOTAData(false);
                } else {
                    if (BleOTAHelper.getInstance().initialized && BleOTAHelper.getInstance().startOTA)
                        BleOTAHelper.getInstance().requestOTAFailed();
                    else if (SerialOTAHelper.getInstance().initialized && SerialOTAHelper.getInstance().startOTA)
                        SerialOTAHelper.getInstance().requestOTAFailed();
                }
                break;
            case 0x5002: // request for data
                if (Eldbox_api.pickData(s)[0] == (byte) 0xff) {
                    if (BleOTAHelper.getInstance().initialized && BleOTAHelper.getInstance().startOTA)
                        BleOTAHelper.getInstance().sendOTAData(false);
                    else if (SerialOTAHelper.getInstance().initialized && SerialOTAHelper.getInstance().startOTA)
                        SerialOTAHelper.getInstance().sendOTAData(false);
                } else {
                    // On failure only the BLE helper is notified here; a serial OTA session gets
                    // no call for this code.
                    if (BleOTAHelper.getInstance().initialized && BleOTAHelper.getInstance().startOTA)
                        BleOTAHelper.getInstance().checkDataFailed();
                }
                break;
            case 0x5003: // all file had been sent
                if (Eldbox_api.pickData(s)[0] == (byte) 0xff) {
                    if (BleOTAHelper.getInstance().initialized && BleOTAHelper.getInstance().startOTA)
                        BleOTAHelper.getInstance().checkOTAFileSuccess();
                    else if (SerialOTAHelper.getInstance().initialized && SerialOTAHelper.getInstance().startOTA)
                        SerialOTAHelper.getInstance().checkOTAFileSuccess();
                } else {
                    if (BleOTAHelper.getInstance().initialized && BleOTAHelper.getInstance().startOTA)
                        BleOTAHelper.getInstance().checkOTAFileFailed();
                    else if (SerialOTAHelper.getInstance().initialized && SerialOTAHelper.getInstance().startOTA)
                        SerialOTAHelper.getInstance().checkOTAFileFailed();
                }
                break;
            case 0x6001://Version
                byte[] version = Eldbox_api.pickData(s);
                // A null payload is reported as the literal text "null" rather than passed on as
                // null.
                if (version == null) onReceiveVersion("null");
                else onReceiveVersion(new String(version, 0, version.length, Charset.forName("ASCII")));
                break;
            case 0x6002://sleep delay
                // Only the last byte read survives, so a payload of 0x00 0x1E yields 30 and an
                // empty payload yields 0.
                ByteArrayInputStream is = new ByteArrayInputStream(Eldbox_api.pickData(s));
                int sleepDelay = 0;
                while (is.available() > 0) sleepDelay = is.read();
                onReceiveSleepDelay(sleepDelay);
                break;
        }
    }

    /**
     * Reads a fixed 15-byte payload laid out as engine hours in bytes 0..3, vss in byte 4, rpm in
     * bytes 5..6, trip distance in 7..10 and odometer in 11..14. Shorter input throws
     * ArrayIndexOutOfBoundsException. Each field is copied into the low end of a zeroed 4-byte
     * buffer and read as a big-endian int. So vss is 0..255 and rpm 0..65535, while the 4-byte
     * fields can come out negative when their top bit is set.
     */
    private Data parseHistoryData(byte[] toparse, byte[] timeStampByte) {
        byte[] vssByte = new byte[4];
        byte[] rpmByte = new byte[4];
        byte[] engineHoursByte = new byte[4];
        byte[] tripDistanceByte = new byte[4];
        byte[] odometerByte = new byte[4];
        engineHoursByte[0] = toparse[0];
        engineHoursByte[1] = toparse[1];
        engineHoursByte[2] = toparse[2];
        engineHoursByte[3] = toparse[3];
        vssByte[3] = toparse[4];
        rpmByte[2] = toparse[5];
        rpmByte[3] = toparse[6];
        tripDistanceByte[0] = toparse[7];
        tripDistanceByte[1] = toparse[8];
        tripDistanceByte[2] = toparse[9];
        tripDistanceByte[3] = toparse[10];
        odometerByte[0] = toparse[11];
        odometerByte[1] = toparse[12];
        odometerByte[2] = toparse[13];
        odometerByte[3] = toparse[14];

        Data data = new Data();
        // ByteBuffer defaults to big-endian, so rpm bytes 0x0B 0xB8 give 0x00000BB8 = 3000.
        data.vss = ByteBuffer.wrap(vssByte).getInt();
        data.enginehours = ByteBuffer.wrap(engineHoursByte).getInt();
        data.rpm = ByteBuffer.wrap(rpmByte).getInt();
        data.tripDistance = ByteBuffer.wrap(tripDistanceByte).getInt();
        data.odometer = ByteBuffer.wrap(odometerByte).getInt();
        // getInt needs at least four timestamp bytes, or it throws BufferUnderflowException.
        data.timeStamp = ByteBuffer.wrap(timeStampByte).getInt();
        return data;
    }

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onReceiveVin(int timeStamp, String vin);

    public abstract void onReceiveEngineHours(int timeStamp, long engineHours);

    public abstract void onReceiveVss(int timeStamp, int vss);

    public abstract void onReceiveRpm(int timeStamp, int rpm);

    public abstract void onReceiveTripDistance(int timeStamp, int distance);

    public abstract void onReceiveOdometer(int timeStamp, int odometer);

    @Deprecated
    public abstract void onReceiveVersion(int version);

    public abstract void onReceiveVersion(String s);

    public abstract void onReceiveHistoryData(Data data);

    public abstract void onReceiveSleepDelay(int sleep);
}
