/*
 * Shows a toast, and any exception while making or showing it is logged as a warning together with
 * the toast's text.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * A toast that never throws.
 */
public class SafeToast {

    public static void show(Context context, String text, int duration) {
        try {
            Toast.makeText(context, text, duration).show();
        } catch (Exception e) {
            Log.w("SafeToast", "toast not shown: " + text, e);
        }
    }
}
