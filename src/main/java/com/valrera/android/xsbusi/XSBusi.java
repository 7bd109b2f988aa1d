package com.valrera.android.xsbusi;

import android.content.Context;

/**
 * The business SDK's hold on the app: ValreRaApplication sets the context when the app starts.
 */
public class XSBusi {
    public static Context context;
}
