/*
 * Text frame exchanged with the device: a type followed by key=value pairs, sent as "$" + type +
 * "&k=v&k=v" + carriage return. toBytes builds that byte form from toString. The StringBuilder
 * constructor parses a received frame: it strips the first and last characters, takes the text
 * before the first "&" as the type and decodes the remainder as a URI query. Subclasses read and
 * write the shared mParams map.
 */
package com.pt.sdk;

import android.net.Uri;

import com.pt.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ControlFrame {
    public static final String SOR = "$";
    public static final String SVS = ",";
    public static final String KVS = "&";
    public static final char EOR = '\r';

    public final String mType;

    final HashMap<String, String> mParams = new HashMap<>();

    public Map<String, String> getKV() { return mParams; }

    protected ControlFrame(ControlFrame frame) {
        mType = frame.mType;
        getKV().putAll(frame.getKV());
    }

    protected ControlFrame(String type) { mType = type; }

    public byte[] toBytes() {
        byte[] pl = toString().getBytes();
        // The buffer is sized for the payload plus one start byte and one end byte.
        ByteArrayOutputStream os = new ByteArrayOutputStream(pl.length + 2);
        try {
            os.write(SOR.getBytes()[0]);
            os.write(pl);
            os.write(EOR);
        } catch (IOException e) {
            TLog.w("PT","frame:", e.fillInStackTrace());
        }

        return os.toByteArray();
    }

    /**
     * For example, "$SVI&S=0&Q=2\r" becomes type "SVI" with S="0" and Q="2". Input shorter than
     * two characters makes substring throw, and for a repeated key only the first value is kept,
     * because getQueryParameter returns the first match.
     */
    protected ControlFrame(StringBuilder sb) {
        String rawStr = sb.toString();
        rawStr = rawStr.substring(1,rawStr.length() - 1);
        int firstAmpend = rawStr.indexOf(KVS.charAt(0));
        if (firstAmpend == -1)
            throw new IllegalArgumentException("No frame type could be located");
        mType = rawStr.substring(0, firstAmpend);
        Uri uri = Uri.parse("?" + rawStr.substring(firstAmpend + 1));
        for(String k : uri.getQueryParameterNames())
            mParams.put(k, uri.getQueryParameter(k));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mType);

        // HashMap iteration order is unspecified, so the order of the pairs in the output can vary
        // between frames with the same content.
        for(Map.Entry<String, String> e : getKV().entrySet()) {
            sb.append(KVS); sb.append(e.getKey()); sb.append("="); sb.append(e.getValue());
        }

        return sb.toString();
    }
}
