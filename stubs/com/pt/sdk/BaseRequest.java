// Stand-in for the tracker SDK's request frame (com.pt.sdk.BaseRequest): a ControlFrame
// ("$TYPE&key=value...\r") sent by the app to the tracker, or sent by the tracker to the app
// (events). The frame keys share their letters with BaseResponse.Key. The request type codes are
// this stand-in's own choice: 'Q' followed by the two letters of the matching response type
// (a response always starts with 'S', see SerialSocket).
package com.pt.sdk;

public class BaseRequest extends ControlFrame {
    public enum Type {
        EVENT("QEV"),
        STORED_EVENT("QES"),
        SPN_EVENT("QSD"),
        GET_TRACKER_INFO("QIF"),
        GET_VEH_INFO("QVI"),
        GET_DTC("QDG"),
        GET_SYS_VAR("QGV"),
        FT_START("QFS");

        String mVal;
        Type(String val) {mVal = val;}
        public String value() { return mVal; }

        public static Type fromValue(String val) {
            for (Type t : values()) {
                if (t.mVal.equals(val))
                    return t;
            }
            return null;
        }
    }

    public enum Key {
        DATE("D"),
        FN("F"),
        GEOLOC("G"),
        ENG_HOURS("H"),
        SEQ("N"),
        ODO("O"),
        RPM("R"),
        VELO("V"),
        SV_TAG("X"),
        SIZE("Z"),
        LIVE_EVENT("l"),
        SPN_EVENT_NUM("n"),
        OBD2("o"),
        FILE_TYPE("t");

        String mVal;
        Key(String val) {mVal = val;}
        public String value() { return mVal; }
    }

    protected BaseRequest(Type type) {
        super(type.value());
    }

    public BaseRequest(ControlFrame frame) {
        super(frame);
    }

    public String getValue(Key key) {
        return getKV().get(key.value());
    }

    public Boolean containsKey(Key key) {
        return getKV().containsKey(key.value());
    }

    protected void putValue(Key key, String value) {
        if (value != null)
            getKV().put(key.value(), value);
    }
}
