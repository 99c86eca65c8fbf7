package com.nortetix.unit;

import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers shared by the screens.
 */
public class Utils {

    /**
     * The key-sorted parameter string that a request's sign covers: each key upper-cased, the
     * pairs sorted by that key and joined as KEY=value&KEY=value.
     */
    public static String toUpperKey(Map<String, ?> params) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            sorted.put(entry.getKey().toUpperCase(), entry.getValue().toString());
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return joined.toString();
    }

    /** Transforms the parameter string from toUpperKey: its SHA-1 digest in lower-case hex. */
    public static String getSign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signing key shared with the server (the sign_key setting). */
    public static String yanzheng() {
        return MyApplication.getAppContext().getString(R.string.sign_key);
    }
}
