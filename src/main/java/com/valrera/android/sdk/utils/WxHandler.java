/*
 * Asks WxSignIn for an auth code and, when one comes back, stores a flag that XSBusiSdk.isWXBind
 * reads later; the callback receives the outcome.
 */
package com.valrera.android.sdk.utils;

import android.text.TextUtils;

import com.valrera.android.stub.WxSignIn;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;

/**
 * Binds the player's WeChat: an auth code from WeChat sign-in marks the player as bound.
 */
public class WxHandler {
    public static final String KEY_WX_BIND = "wx_bind";

    public interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String errorMsg);
    }

    public static void bind(WXLoginResultCallback callback) {
        // Only whether a code is present matters; the code itself is neither stored nor passed on.
        String code = WxSignIn.authorize(XSBusi.context);
        if (TextUtils.isEmpty(code)) {
            callback.onWxBindError("微信授权失败，请重试");
            return;
        }
        // The flag is written before the success callback runs, so code inside that callback
        // already sees isWXBind as true.
        DataCenter.putBoolean(KEY_WX_BIND, true);
        callback.onWxBindSuccess();
    }
}
