package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The player's cash balance, kept on the device.
 */
public class GameDataService {
    private static final String KEY_AMOUNT = "user_amount";

    public float getAmount() {
        return Utils.getFloatValue(DataCenter.getString(KEY_AMOUNT, "0"));
    }

    public String getAmountString() {
        return Utils.formatFloatStr(getAmount());
    }

    /**
     * A cash reward adds to the balance, a withdrawal passes a negative value.
     */
    public void addAmount(float value) {
        DataCenter.putString(KEY_AMOUNT, Utils.formatFloatStr(getAmount() + value));
    }
}
