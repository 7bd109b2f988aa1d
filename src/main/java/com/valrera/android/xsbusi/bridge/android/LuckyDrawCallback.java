package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;

/**
 * Answers a lucky draw: its result, or null when the draw failed.
 */
public interface LuckyDrawCallback {
    void onLuckyDrawResult(LuckDrawResult result);
}
