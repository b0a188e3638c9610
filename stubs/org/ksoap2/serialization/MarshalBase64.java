// Stand-in for ksoap2-android's MarshalBase64 (org.ksoap2.serialization, not served by the Maven registry):
// once registered with an envelope, byte[] properties are written as base64 text.
package org.ksoap2.serialization;

import android.util.Base64;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope cm) {
        cm.setMarshalBase64(this);
    }

    String writeInstance(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
