/*
 * Reads game counters stored in DataCenter by key: a 2048 count that can also be lowered, a total
 * of received red packets, and a daily count whose key carries today's date.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The game's counts, kept on the device: 2048s combined, red packets received in all and today.
 */
public class RedPacketServiceV3 {
    private static final String KEY_2048_COUNT = "count_2048";
    private static final String KEY_SUCC_COUNT = "succ_count";
    private static final String KEY_DAILY_SUCC_PREFIX = "daily_succ_count_";

    public int get2048Count() {
        return DataCenter.getInt(KEY_2048_COUNT, 0);
    }

    public void sub2048Count(int count) {
        // Clamped at 0: with 3 stored, sub2048Count(5) stores 0 rather than -2.
        DataCenter.putInt(KEY_2048_COUNT, Math.max(0, get2048Count() - count));
    }

    public int getSUCCCount() {
        return DataCenter.getInt(KEY_SUCC_COUNT, 0);
    }

    public int getDailySUCCount() {
        // The key uses the device's local date as eight digits, so each new day reads 0 until
        // something is stored.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return DataCenter.getInt(KEY_DAILY_SUCC_PREFIX + today, 0);
    }
}
