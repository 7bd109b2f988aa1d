/*
 * Reads and writes single int, String and boolean values by key in one private preferences file.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * What the SDK keeps on the device, in the app's SharedPreferences.
 */
public class DataCenter {
    private static final String PREFS_NAME = "xsbusi";

    /**
     * Looked up on every call through XSBusi.context, so any use before
     * ValreRaApplication.onCreate sets that context cannot work.
     */
    private static SharedPreferences getPrefs() {
        return XSBusi.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    /**
     * apply() saves to disk in the background, but the new value is visible to the getters here
     * right away.
     */
    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
