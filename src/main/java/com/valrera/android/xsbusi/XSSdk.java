/*
 * Logs each event name and its JSON parameters at info level under the tag XSSdk, and does nothing
 * else.
 */
package com.valrera.android.xsbusi;

import android.util.Log;

public class XSSdk {
    private static final String TAG = "XSSdk";

    /**
     * 统计事件：事件名和 JSON 参数。
     */
    public static void onEvent(String event, String json) {
        Log.i(TAG, event + " " + json);
    }
}
