/*
 * A control frame sent back by the device, identified by a three-letter Type code, with parameters
 * stored under the single-character Key codes. A response is either built locally from a type,
 * status and version, each stored as decimal text, or wrapped from an already parsed ControlFrame,
 * which must then carry a status parameter. The accessors read raw strings from the inherited
 * parameter map and convert status and version to Integer.
 */
package com.pt.sdk;

public class BaseResponse extends ControlFrame {
    public enum Type {
        DIAGS_START("SDS"),
        DIAG_DUMP("SDD"),
        SIF("SIF"),
        GET_VEH_INFO("SVI"),
        EVENT_ACK("SEV"),
        STORED_EVENT_ACK("SES"),
        CLEAR_STORED_EVENTS("SEC"),
        GET_STORED_EVENTS_COUNT("SEN"),
        RETRIEVE_STORED_EVENTS("SER"),

        SGS("SGS"),
        DEVICE_ANS("SGD"),
        SET_SYS_VAR("SSV"),
        GET_SYS_VAR("SGV"),
        FT_END("SFE"),
        FT_START("SFS"),
        SET_SPN("SSS"),
        SPN_DATA_EVENT("SSD"),
        GET_DTC("SDG"),
        CLEAR_DTC("SDC");

        String mVal;
        Type(String val) {mVal = val;}
        public String value() { return mVal; }
    }

    public enum Key {
        BLE_VI("B"),
        DATE("D"),
        EVENT("E"),
        FN("F"),
        GEOLOC("G"),
        ENG_HOURS("H"),
        IMEI("I"),
        SERIAL("L"),
        MAIN_VI("M"),
        SEQ("N"),
        ODO("O"),
        PRODUCT("P"),
        RESP_VERSION("Q"),
        RPM("R"),
        STATUS("S"),
        TIME("T"),
        UNIQUE_ID("U"),
        VELO("V"),
        SV_TAG("X"),
        SV_VAL("Y"),
        SIZE("Z"),
        ENGINE_AGE("a"),
        VEHICLE_BUS("b"),
        DTC("e"),
        EVENTS_COUNT("h"),
        LIVE_EVENT("l"),
        SPN_EVENT_NUM("n"),
        OBD2("o"),
        VIN("v");

        String mVal;
        Key(String val) {mVal = val;}
        public String value() { return mVal; }
    }

    public static final int SC_OK = 0;

    /**
     * A missing "Q" parameter yields 0, while "Q=3" yields 3; a present but non-numeric value
     * throws NumberFormatException.
     */
    public Integer getVersion() {
        if(getKV().get(Key.RESP_VERSION.value()) != null)
            return Integer.valueOf(getValue(Key.RESP_VERSION));

        return 0;
    }

    /**
     * There is no default here: a missing "S" value makes Integer.valueOf throw
     * NumberFormatException.
     */
    public Integer getStatus() { return Integer.valueOf(getValue(Key.STATUS)); }

    public String getValue(Key key) {
        return mParams.get(key.value());
    }

    public Boolean containsKey(Key key) {
        return mParams.containsKey(key.value());
    }

    /**
     * status and version must be non-null because toString is called on both; for example, status
     * 0 and version 2 store "S"="0" and "Q"="2".
     */
    protected BaseResponse(Type type, Integer status, Integer version) {
        super(type.value());

        mParams.put(Key.STATUS.value(), status.toString());
        mParams.put(Key.RESP_VERSION.value(), version.toString());
    }

    /**
     * The type and all parameters are copied from the parsed frame, and only the presence of a
     * status value is checked here, not whether it is numeric.
     */
    public BaseResponse(ControlFrame frame) {
        super(frame);

        if(frame.getKV().get(Key.STATUS.value()) == null)
            throw new IllegalArgumentException("Status code not found!");
    }
}
