/*
 * Logs errors at error level under the tag XSSDKDebug.
 */
package com.valrera.android.xsbusi.utils;

import android.util.Log;

public class XSSDKDebug {
    private static final String TAG = "XSSDKDebug";

    public static void onError(String error) {
        Log.e(TAG, error);
    }
}
