package com.valrera.android.xsbusi.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

    /**
     * 0 when the text is null or not a number.
     */
    public static long getLongValue(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 when the text is null or not a number.
     */
    public static float getFloatValue(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Two decimals at most, without trailing zeros: 0.65f gives "0.65", 1.0f gives "1".
     */
    public static String formatFloatStr(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
