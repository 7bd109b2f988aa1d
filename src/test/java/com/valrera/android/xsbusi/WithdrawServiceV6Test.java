package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.valrera.android.ServerTestSupport;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.FruitTip;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class WithdrawServiceV6Test extends ServerTestSupport {

    private static WithdrawServiceV6 service() {
        return ServiceManager.getService(WithdrawServiceV6.class);
    }

    private static WithdrawConfigs tier(WithdrawConfigV6Bean config, int id) {
        return config.xiGuaExplainV3.withdrawConfigs.stream().filter(t -> t.id == id).findFirst().get();
    }

    /**
     * Waits until the callback sets a result; if no answer comes, await fails on its 15 s
     * deadline.
     */
    private static WithdrawResult withdraw(int id) {
        AtomicReference<WithdrawResult> result = new AtomicReference<>();
        XSBusiSdk.withdrawBall(id, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    private static int unityMessages() {
        return ShadowLog.getLogsForTag("Unity").size();
    }

    @Test
    public void gameConfigAnswersOnlyTheLastWaitingCallerWithTipsRewritten() {
        // Two callers wait on one fetch, and only the later one from ballConfig is answered, so
        // the first list stays empty.
        List<WithdrawConfigV6Bean> first = new ArrayList<>();
        XSBusiSdk.getBallWithdrawConfig(first::add);
        WithdrawConfigV6Bean config = ballConfig();
        assertTrue(first.isEmpty());
        // Each tier's tip is built from its conditions: tier 103 joins three conditions with line
        // breaks, and tier 101 has a single one.
        assertEquals("消耗15个2048\n累计登陆3天，并每天合成5个2048\n用户等级到达30级即可提现", tier(config, 103).tipBar1);
        assertEquals("消耗1个2048即可提现", tier(config, 101).tipBar1);

        // With the server down and the cache marked expired, the fetch fails and the caller gets
        // null.
        server.stop();
        WithdrawServiceV6.isExpired = true;
        List<WithdrawConfigV6Bean> failed = new ArrayList<>();
        XSBusiSdk.getBallWithdrawConfig(failed::add);
        await(() -> !failed.isEmpty());
        assertNull(failed.get(0));
    }

    @Test
    public void withdrawStopsAtTheFirstFailingCheck() {
        // The checks run in order: unbound gives 1007; bound but no config gives 1001; an unknown
        // id after a fetch gives 1002 with refresh; tier 101 for a fresh player gives 1005.
        WithdrawResult unbound = withdraw(101);
        assertEquals("1007", unbound.code);
        DataCenter.putBoolean(WxHandler.KEY_WX_BIND, true);
        assertEquals("1001", withdraw(101).code);
        ballConfig();
        WithdrawResult unknown = withdraw(999);
        assertEquals("1002", unknown.code);
        assertTrue(unknown.refresh);
        assertEquals("1005", withdraw(101).code);
    }

    @Test
    public void withdrawSucceedsThenTheTierIsUsedUp() {
        // Balance 10 and ten 2048s: tier 101 spends one 2048 and its residue drops to 0, so a
        // repeat gets the already-claimed message.
        bindAndCredit(10);
        DataCenter.putInt("count_2048", 10);
        ballConfig();
        WithdrawResult done = withdraw(101);
        assertEquals("0", done.code);
        assertEquals("提现申请已提交，请等待审核", done.msg);
        assertEquals(9, XSBusiSdk.get2048Count());
        assertEquals(0, tier(ballConfig(), 101).residue);
        assertEquals("您已领取该福利", withdraw(101).msg);

        // Tier 102 allows one withdrawal per day, so the second try gets 1003.
        assertEquals("0", withdraw(102).code);
        WithdrawResult daily = withdraw(102);
        assertEquals("1003", daily.code);
        assertEquals("今日次数用完，明日再来领取吧！", daily.msg);

        // Putting the residue back to 1 on the cached bean passes the local check, so the server
        // refuses and the result is 1006 with the server's message.
        tier(ballConfig(), 101).residue = 1;
        WithdrawResult refused = withdraw(101);
        assertEquals("1006", refused.code);
        assertEquals("您已领取该福利", refused.msg);

        // A second withdrawal started while the first is still pending toasts the in-progress
        // message.
        service().withdraw(999, result -> { });
        service().withdraw(999, result -> { });
        await(() -> "提现正在进行中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refreshGivesUpAfterThreeAttemptsAndStillAnswers() {
        // An unknown id starts a config refresh; with the server down it retries for at least 4 s
        // of looper time, logs ERROR_WITHDRAW_REFRESH and still answers 1002.
        DataCenter.putBoolean(WxHandler.KEY_WX_BIND, true);
        ballConfig();
        server.stop();
        long start = SystemClock.uptimeMillis();
        assertEquals("1002", withdraw(999).code);
        assertTrue(SystemClock.uptimeMillis() - start >= 4000);
        assertTrue(ShadowLog.getLogsForTag("XSSDKDebug").stream().anyMatch(log -> log.msg.equals("ERROR_WITHDRAW_REFRESH")));
    }

    @Test
    public void hasWithdrawNeedsBalanceResidueAndTheFruit() {
        WithdrawConfigV6Bean config = ballConfig();
        // 0.3 and then 1.0 of balance alone give false; adding ten of fruit 0 gives true; changing
        // tier 101's id to 100 gives false again.
        ServiceManager.getService(GameDataService.class).addAmount(0.3f);
        assertFalse(service().hasWithdraw());
        ServiceManager.getService(GameDataService.class).addAmount(0.7f);
        assertFalse(service().hasWithdraw());
        service().onFruitCombine(0, 10);
        assertTrue(service().hasWithdraw());
        tier(config, 101).id = 100;
        assertFalse(service().hasWithdraw());
    }

    @Test
    public void fruitsFillInFidOrderUpToTheirTargets() {
        // Fruit 1 counts nothing while fruit 0 is short of its target. Fruit 0 stops at 10: each
        // combine that changes the count sends one fruit_combine message, and a combine at the cap
        // sends none.
        service().onFruitCombine(1, 5);
        assertEquals(0, XSBusiSdk.getFruitCombineCount(1));
        assertEquals(0, unityMessages());
        service().onFruitCombine(0, 7);
        assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.contains("fruit_combine {\"count\":7,\"fid\":0}"));
        service().onFruitCombine(0, 7);
        assertEquals(10, XSBusiSdk.getFruitCombineCount(0));
        service().onFruitCombine(0, 1);
        assertEquals(2, unityMessages());
        // Fruit 1 now takes 5; the tip names the first unfinished fruit and its count, and the
        // event info joins the counts as 10_5_0_0_0. After fruits 1 to 4 are filled, the tip stays
        // on fid 4 at 50.
        service().onFruitCombine(1, 5);
        FruitTip tip = XSBusiSdk.getFruitTip();
        assertEquals(1, tip.fid);
        assertEquals(5, tip.count);
        assertEquals("10_5_0_0_0", service().getFruitCombineEventInfo());
        for (int fid = 1; fid <= 4; fid++) {
            service().onFruitCombine(fid, 99);
        }
        assertEquals(4, XSBusiSdk.getFruitTip().fid);
        assertEquals(50, XSBusiSdk.getFruitTip().count);
    }
}
