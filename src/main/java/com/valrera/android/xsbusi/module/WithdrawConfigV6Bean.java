package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * The fruit-ball tiers (xigua/rewardExplain/v3).
 */
public class WithdrawConfigV6Bean {
    public XiGuaExplainV3 xiGuaExplainV3;

    public static class XiGuaExplainV3 {
        public List<WithdrawConfigs> withdrawConfigs;
        public int level;

        public static class WithdrawConfigs extends WithdrawItemV3 {
            /**
             * 1: the tier can be taken again each day.
             */
            public int daysUp;
            /**
             * 2048s used up by a withdrawal of this tier.
             */
            public int spTotalGates;
        }
    }
}
