package utils;

import android.util.Base64;

import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a URL with a key: HMAC-SHA1 of the URL's path and query, added as the "signature"
 * parameter (URL-safe Base64). The key is given by the caller; no key is held here.
 */
public class ATSEncoderURL {

    private final byte[] key;

    public ATSEncoderURL(String key) {
        this.key = key != null ? key.getBytes() : new byte[0];
    }

    /**
     * The URL with its signature; the URL unchanged when there is no key to sign with.
     */
    public String signURL(String url) throws Exception {
        if (key.length == 0) {
            return url;
        }
        URL parsed = new URL(url);
        String resource = parsed.getPath() + (parsed.getQuery() != null ? "?" + parsed.getQuery() : "");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] signature = mac.doFinal(resource.getBytes("UTF-8"));
        String encoded = Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP);

        return url + (parsed.getQuery() != null ? "&" : "?") + "signature=" + encoded;
    }
}
