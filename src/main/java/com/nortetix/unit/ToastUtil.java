/*
 * Wraps Toast.makeText with LENGTH_SHORT so callers pass only a context and a message; it must be
 * called on a thread with a Looper, normally the main thread.
 */
package com.nortetix.unit;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast. */
public class ToastUtil {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
