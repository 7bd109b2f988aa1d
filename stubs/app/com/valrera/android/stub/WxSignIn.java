package com.valrera.android.stub;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for WeChat sign-in (a sign-in service, not rebuilt here): the user is taken to have
 * agreed at once, and a fresh auth code comes back; null when the user declines.
 */
public class WxSignIn {
    /**
     * The user's answer on the sign-in sheet; a test sets it to decline.
     */
    public static boolean userDeclines;

    public static String authorize(Context context) {
        return userDeclines ? null : UUID.randomUUID().toString().replace("-", "");
    }
}
