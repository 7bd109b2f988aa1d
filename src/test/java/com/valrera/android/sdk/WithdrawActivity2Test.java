package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valrera.android.ServerTestSupport;
import com.valrera.android.stub.WxSignIn;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WithdrawActivity2Test extends ServerTestSupport {
    private WithdrawActivity2 screen;

    /**
     * Waits for either the title or a toast, because a failed config fetch shows only a toast; the
     * extra 500 ms lets posted UI work settle.
     */
    private void open() {
        screen = Robolectric.buildActivity(WithdrawActivity2.class).setup().get();
        await(() -> text(R.id.tv_amount_condition_title).length() > 0 || ShadowToast.getLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * After the frame that lays the grid out again.
     */
    private View cell(int gridId, int position) {
        // The grid lays out its children on a later frame, so a cell read right after a click
        // could be stale or missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) screen.findViewById(gridId)).getChildAt(position);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private static void clickTip(ViewGroup tips, int row) {
        tips.getChildAt(row).findViewById(R.id.tipButton).performClick();
    }

    private boolean pressBack() {
        // Returns what onKeyDown returns; true means the screen used the key to close an overlay.
        return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensWithBothGridsAndTheFirstAmountsConditions() {
        open();
        // With a fresh server and no credit the balance reads 0; the first amount cell starts
        // selected, and its conditions show a 0.3 tier that needs 3 red packets, with 0 received.
        assertEquals("0元", text(R.id.tv_amount));
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.rv_amount_list)).getChildCount());
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.rv_ball_list)).getChildCount());
        assertTrue(cell(R.id.rv_amount_list, 0).isSelected());
        assertEquals("0.3元提现说明：", text(R.id.tv_amount_condition_title));
        assertEquals("【提现条件】：领取3个红包后可提现\n【已领取红包】：0个", text(R.id.tv_amount_condition_info));

        // With the server stopped, the second open's config fetch fails and shows the fetch-failed
        // toast instead of a title.
        server.stop();
        open();
        assertEquals("获取提现配置失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBallShowsItsFruitAndALockedBallTheFruitBeforeIt() {
        open();
        // Ball 0 is open, so its fruit conditions replace the amount ones; ball 1 is locked, so
        // tapping it opens the error panel with ball 0's target, 0 of 10.
        cell(R.id.rv_ball_list, 0).performClick();
        assertTrue(shown(R.id.ll_ball_conditions));
        assertFalse(shown(R.id.ll_amount_conditions));
        assertEquals("【提现条件】：消除10个樱桃\n【当前数量】：0个", text(R.id.tv_ball_condition_info));

        cell(R.id.rv_ball_list, 1).performClick();
        assertTrue(shown(R.id.witdrawErrorSpan));
        assertEquals("消除10个樱桃后即可解锁", text(R.id.withdrawErrorInfo));
        assertEquals("0/10", text(R.id.withdrawErrorProText));
    }

    @Test
    public void anAmountIsStoppedByItsCheckOrWithdrawn() {
        // With 5 credited, the tier at position 2 needs 25, so the panel shows 20 missing and
        // 5/25; the tier at position 1 pays 1, and the balance drops to 4.
        bindAndCredit(5);
        open();
        cell(R.id.rv_amount_list, 2).performClick();
        click(R.id.withdraw);
        assertEquals("余额满25元即可提现,还差20元", text(R.id.withdrawErrorInfo));
        assertEquals("5/25", text(R.id.withdrawErrorProText));
        click(R.id.withdrawErrorClose);

        cell(R.id.rv_amount_list, 1).performClick();
        click(R.id.withdraw);
        await(() -> shown(R.id.witdrawResultSpan));
        assertEquals("1", text(R.id.rewardText));
        assertEquals("4元", text(R.id.tv_amount));
    }

    @Test
    public void aBallIsWithdrawnOnceItsFruitIsDone() {
        bindAndCredit(1);
        // Four 2048s and ten of fruit 0 before opening; the withdrawal spends one 2048, which
        // leaves 3.
        DataCenter.putInt("count_2048", 4);
        ServiceManager.getService(WithdrawServiceV6.class).onFruitCombine(0, 10);
        open();
        // ballConfig returns the cached bean the screen checks against, so editing it changes the
        // check without a refetch: level 5 of 20 leaves 15 levels.
        WithdrawConfigV6Bean ball = ballConfig();
        ball.xiGuaExplainV3.level = 5;
        ball.xiGuaExplainV3.withdrawConfigs.get(0).totalLevel = 20;
        cell(R.id.rv_ball_list, 0).performClick();
        click(R.id.withdraw);
        assertEquals("等级达到20即可提现，还差15级", text(R.id.withdrawErrorInfo));
        assertEquals("5/20", text(R.id.withdrawErrorProText));

        // With totalLevel 0 the level check passes, so the same click now withdraws 0.3.
        ball.xiGuaExplainV3.withdrawConfigs.get(0).totalLevel = 0;
        click(R.id.withdraw);
        await(() -> shown(R.id.witdrawResultSpan));
        assertEquals("0.3", text(R.id.rewardText));
        assertEquals("3个", text(R.id.tv_count_2048));
    }

    @Test
    public void theWeChatSheetBindsOnlyWithConsentThenTheWithdrawalGoesOn() {
        open();
        click(R.id.withdraw);
        assertTrue(shown(R.id.wxLoginSpan));
        CheckBox consent = screen.findViewById(R.id.wxLoginPrivacy);
        assertFalse(consent.isChecked());
        // Without consent the sheet stays and a toast asks for it; with consent but a declining
        // sign-in the sheet closes and nothing is bound.
        click(R.id.wxLoginBtn);
        assertEquals("请勾选阅读隐私政策及用户协议后进行微信登录", ShadowToast.getTextOfLatestToast());

        WxSignIn.userDeclines = true;
        consent.setChecked(true);
        click(R.id.wxLoginBtn);
        assertFalse(shown(R.id.wxLoginSpan));
        assertFalse(XSBusiSdk.isWXBind());

        // After a bind with consent the withdrawal goes on and is stopped by the red-packet
        // condition, which is shown as a toast.
        WxSignIn.userDeclines = false;
        click(R.id.withdraw);
        consent.setChecked(true);
        click(R.id.wxLoginBtn);
        assertTrue(XSBusiSdk.isWXBind());
        assertEquals("领取3个红包后可提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRecordListShowsEachStatusAndARowsInfo() {
        open();
        click(R.id.llRecord);
        assertTrue(shown(R.id.withdrawRecordSpan));
        ListView records = screen.findViewById(R.id.recordList);
        await(() -> records.getAdapter().getCount() == 2);
        View failed = records.getAdapter().getView(1, null, records);
        assertEquals("2026-11-28\n09:05", ((TextView) failed.findViewById(R.id.date)).getText().toString());
        assertEquals("+1元", ((TextView) failed.findViewById(R.id.amount)).getText().toString());
        // A failed row gets this colour, and tapping it toasts the row's reason.
        assertEquals(0xFFAC1E39, ((TextView) failed.findViewById(R.id.amount)).getCurrentTextColor());
        records.performItemClick(failed, 1, 1);
        assertEquals("微信实名信息不符，金额已退回", ShadowToast.getTextOfLatestToast());
        click(R.id.withdrawRecordClose);
        assertFalse(shown(R.id.withdrawRecordSpan));
    }

    @Test
    public void chancesDrawCashThenAWithdrawNowReward() {
        open();
        ViewGroup chances = screen.findViewById(R.id.luckyDrawNowTip);
        // Two chance tips: the first draw pays 0.5 cash and removes one tip; the next adds a
        // withdraw-now row worth 20.
        assertEquals(2, chances.getChildCount());
        clickTip(chances, 0);
        await(() -> chances.getChildCount() == 1);
        assertEquals("0.5元", text(R.id.tv_amount));

        ViewGroup rewards = screen.findViewById(R.id.luckyWithdrawList);
        clickTip(chances, 0);
        await(() -> rewards.getChildCount() == 1);
        assertEquals("20元立即提现", ((TextView) rewards.getChildAt(0).findViewById(R.id.tipText)).getText().toString());

        int toasts = ShadowToast.shownToastCount();
        clickTip(rewards, 0);
        assertTrue(XSBusiSdk.isWXBind());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("账户余额不足\n观看视频领取红包可获得更多现金奖励。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesOneOverlayAtATimeThenOkRefreshesTheHome() {
        open();
        // The record list opens over the error panel: each back closes only the top overlay and
        // sends no Unity message; OK finishes the screen and sends refresh_home.
        cell(R.id.rv_ball_list, 1).performClick();
        click(R.id.llRecord);
        assertTrue(pressBack());
        assertFalse(shown(R.id.withdrawRecordSpan));
        assertTrue(shown(R.id.witdrawErrorSpan));
        assertTrue(pressBack());
        assertFalse(shown(R.id.witdrawErrorSpan));
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        cell(R.id.rv_ball_list, 1).performClick();
        click(R.id.withdrawErrorOK);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.contains("refresh_home"));
    }
}
