package com.valrera.android.xsbusi.bridge.android;

/**
 * Answers a withdraw config request: the config, or null when it could not be fetched.
 */
public interface WithdrawNewConfigCallback<T> {
    void onWithdrawConfigGet(T config);
}
