/*
 * Describes what a successful lucky draw won: its reward type and its value.
 */
package com.valrera.android.xsbusi.gamemodule;

public class LuckDrawResult {
    /**
     * 1 现金，其他为提现奖励。
     */
    public int rewardType;
    public String rewardValue;
}
