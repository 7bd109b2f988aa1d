/*
 * Reads the app's CHANNEL manifest meta-data through XSBusi.context, which must already be set.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.PackageManager;

import com.valrera.android.xsbusi.XSBusi;

public class ChannelTools {
    private static final String KEY_CHANNEL = "CHANNEL";

    /**
     * The CHANNEL meta-data of the manifest, "" when it can't be read.
     */
    public static String getChannel() {
        try {
            // A missing meta-data bundle throws here and is caught below, so the method returns ""
            // instead of failing.
            return XSBusi.context.getPackageManager()
                    .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(KEY_CHANNEL, "");
        } catch (Exception e) {
            return "";
        }
    }
}
