package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The lucky-draw state (luckyDraw/info).
 */
public class LuckyDrawInfo {
    public int score;
    public int nextDrawScore;
    /**
     * One expiry time (ms) per draw chance.
     */
    public String[] chances;
    public List<LuckDrawReward> rewards;
}
