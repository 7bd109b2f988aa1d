package com.valrera.android.sdk.utils;

import android.provider.Settings;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;

/**
 * What the game asks of the device and of the SDK.
 */
public class UnityNative {

    /**
     * The device id; may be empty.
     */
    public static String getTdid() {
        return Settings.Secure.getString(XSBusi.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void OnEvent(String event) {
        XSSdk.onEvent(event, "{}");
    }

    /**
     * 已绑定微信。
     */
    public static boolean hasRegister() {
        return XSBusiSdk.isWXBind();
    }
}
