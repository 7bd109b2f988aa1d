package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valrera.android.ServerTestSupport;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawRecordList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class XSBusiSdkTest extends ServerTestSupport {

    private static LuckDrawResult draw() {
        List<LuckDrawResult> results = new ArrayList<>();
        XSBusiSdk.luckyDraw(results::add);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void amountWithdrawalLowersTheBalanceAndIsRecorded() {
        // With 5 credited, the second fetched tier pays 1, which leaves 4; record row 0 then shows
        // 1 with an under-review message.
        bindAndCredit(5);
        List<WithdrawConfigBean> config = new ArrayList<>();
        XSBusiSdk.getNewWithdrawConfig(config::add);
        await(() -> !config.isEmpty());
        AtomicReference<WithdrawResult> result = new AtomicReference<>();
        XSBusiSdk.withdraw(null, config.get(0).withdrawConfigs.get(1).id, result::set);
        await(() -> result.get() != null);
        assertEquals("0", result.get().code);
        assertEquals("4", XSBusiSdk.getCashAmount());

        AtomicReference<WithdrawRecordList> records = new AtomicReference<>();
        XSBusiSdk.getWithdrawRecord(0, records::set);
        await(() -> records.get() != null);
        assertEquals(3, records.get().data.size());
        assertEquals("1", records.get().data.get(0).amount);
        assertTrue(records.get().data.get(0).msg.contains("审核"));
    }

    @Test
    public void luckyDrawPaysCashThenAWithdrawNowRewardThenRunsOut() {
        // Two chances: the first draw is cash (type 1), which credits 0.5 and leaves one chance;
        // the second is type 2, which keeps the balance and adds a 20 withdraw-now reward expiring
        // in the future; a third draw fails and answers null.
        assertEquals(2, XSBusiSdk.getLuckyDrawChance().length);
        LuckDrawResult cash = draw();
        assertEquals(1, cash.rewardType);
        assertEquals("0.5", XSBusiSdk.getCashAmount());
        assertEquals(1, XSBusiSdk.getLuckyDrawChance().length);

        LuckDrawResult reward = draw();
        assertEquals(2, reward.rewardType);
        assertEquals("0.5", XSBusiSdk.getCashAmount());
        assertEquals("20", XSBusiSdk.getLuckyDrawRewards().get(0).rewardValue);
        assertTrue(XSBusiSdk.getLuckyDrawRewards().get(0).expireTimeStamp > System.currentTimeMillis());

        assertNull(draw());
    }

    @Test
    public void adIdTakesTheChannelsOverride() {
        // Without overrides the default id is returned. Entries under EE_DEFAUL replace only the
        // full-screen and reward video ids, other types keep their defaults, and an unknown type
        // gives null.
        assertEquals("b63bbd7201efe4", ATAdID.getAdID(ATAdID.FULL_VIDEO));
        ATAdID.hashMapFull.put("EE_DEFAUL", "channel_full");
        ATAdID.hashMapReward.put("EE_DEFAUL", "channel_reward");
        try {
            assertEquals("channel_full", ATAdID.getAdID(ATAdID.FULL_VIDEO));
            assertEquals("channel_reward", ATAdID.getAdID(ATAdID.REWARD_VIDEO));
            assertEquals("b63bbd72088dfa", ATAdID.getAdID(ATAdID.INTERSTITIAL));
            assertEquals("b6221b270ef682", ATAdID.getAdID(ATAdID.NATIVE_AD));
            assertEquals("b6221b271eda6d", ATAdID.getAdID(ATAdID.BANNER_AD));
        } finally {
            // Cleared in finally, so later tests always see the defaults even if an assertion
            // fails.
            ATAdID.hashMapFull.clear();
            ATAdID.hashMapReward.clear();
        }
        assertNull(ATAdID.getAdID("splash"));
    }
}
