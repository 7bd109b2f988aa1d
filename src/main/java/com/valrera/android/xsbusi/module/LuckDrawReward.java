package com.valrera.android.xsbusi.module;

/**
 * A withdraw-now reward won in a lucky draw, valid until expireTimeStamp (ms).
 */
public class LuckDrawReward {
    public long expireTimeStamp;
    public String rewardValue;
}
