package com.valrera.android.sdk.view;

/**
 * One row of the lucky-draw tips. Type 0: the score value against pbMax. Type 1: a draw chance
 * expiring at expiredTime (ms). Type 2: a withdraw-now reward of value 元, expiring at expiredTime.
 */
public class WithdrawTip {
    public int type;
    public long expiredTime;
    public int pbMax;
    public String value;
}
