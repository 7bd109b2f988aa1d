package cn.tongdun.android.shell;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the device-risk SDK (not served by any registry): after init it hands out a
 * blackbox for the app it was initialised with, before that an empty one.
 */
public class FMAgent {
    public static final String ENV_PRODUCTION = "production";

    private static Context initialised;
    private static String blackBox = "";

    public static void init(Context context, String env) {
        initialised = context.getApplicationContext();
        blackBox = env + ":" + UUID.randomUUID();
    }

    public static String onEvent(Context context) {
        return initialised != null && initialised == context.getApplicationContext() ? blackBox : "";
    }
}
