package com.nortetix.unit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.MyApplication;
import com.nortetix.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Helpers shared by the screens.
 */
public class Utils {

    /**
     * The key-sorted parameter string that a request's sign covers: each key upper-cased, the
     * pairs sorted by that key and joined as KEY=value&KEY=value.
     */
    public static String toUpperKey(Map<String, ?> params) {
        // Keys that match after upper-casing collapse into one; the last one iterated wins.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // A null value throws NullPointerException. Values are not URL-encoded: {phone=138,
            // pwd=x} gives "PHONE=138&PWD=x".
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

    /** Puts timestamp (seconds) and sign into a request's params; returns the same map. */
    public static Map<String, String> sign(Map<String, String> params) {
        // timestamp goes in before signing, so the sign covers it; sign goes in after, so it is
        // not its own input. A map that already holds a sign gets that one signed too.
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        // Order matters: first the SHA-1 hex of the sorted string, then the key appended, then MD5
        // of the whole.
        params.put("sign", MD5.md5(getSign(toUpperKey(params)) + yanzheng()));
        return params;
    }

    /** Hides the action bar (AppCompat or platform) and the status bar. */
    public static void fullScreen(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String nullToempty(String s) {
        return s == null ? "" : s;
    }

    /** A fresh id for one submit, sent as uuid so the server can refuse a repeat. */
    public static String getMyUUID() {
        return UUID.randomUUID().toString();
    }

    /** True when time a is before time b (both "yyyy-MM-dd HH:mm:ss"); false if either is unreadable. */
    public static boolean compareDate(String a, String b) {
        try {
            // A new formatter per call, as SimpleDateFormat is not thread-safe; equal times give
            // false.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(a).before(format.parse(b));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" time, or 0 if it can't be read. */
    public static long stringToLong(String time) {
        try {
            // Parsed in the device's time zone and leniently, so month 13 rolls into the next
            // January.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static double convertToDouble(String number, double defaultValue) {
        try {
            // Trimmed first, so " 12.5 " parses. "NaN" and "Infinity" are accepted as numbers, not
            // replaced by the default.
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /** The whole part of a number ("45.5" gives 45), or defaultValue if it is not a number. */
    public static int convertToInt(String number, int defaultValue) {
        try {
            // Truncates toward zero: "-45.5" gives -45. Values beyond int range keep only the low
            // 32 bits rather than failing.
            return new BigDecimal(number.trim()).intValue();
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /** At most two decimals, no trailing zeros: 1.5 gives "1.5", 800.0 gives "800". */
    public static String doubleToString(double d) {
        // valueOf goes through Double.toString, so 1.005 rounds half up to "1.01"; toPlainString
        // keeps 800 from printing as "8E+2".
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** The picked image as a file: a file Uri's own file, else a copy in the cache folder. */
    public static File uriToFileApiQ(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Named by the current millisecond, so two picks in one millisecond share a file; nothing
        // here deletes the copies.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Writes the image at path to outPath as JPEG, lowering the quality until it is at most maxKb KB. */
    public static void compressBitmap(String path, int maxKb, String outPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An unreadable or non-image path writes nothing and leaves outPath as it was.
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Size is counted in whole KB: with maxKb 200, up to 205823 bytes passes. Quality stops at
        // 10 even if the result is still larger.
        while (bytes.size() / 1024 > maxKb && quality > 10) {
            bytes.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
