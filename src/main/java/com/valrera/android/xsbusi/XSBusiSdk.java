/*
 * Each static method looks up its service through ServiceManager and passes the call on, so the
 * first call that needs a service creates it, and services built on BaseService then load their
 * stored config. Getters return what the service holds at that moment, while luckyDraw, withdraw
 * and the config fetches answer later through the given callback. Init-config values come from
 * InitConfigService, which returns an empty InitConfig until a fetch has arrived, so until then
 * they read as 0, false or null.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.bridge.android.LuckyDrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawNewConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.FruitConfig;
import com.valrera.android.xsbusi.module.FruitTip;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckyDrawService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;

import java.util.List;

/**
 * The business SDK as the app sees it.
 */
public class XSBusiSdk {

    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    /**
     * Returns the same value as getUserAmount: the balance that GameDataService formats from its
     * stored string.
     */
    public static String getCashAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    /**
     * Reads LuckyDrawService's info again on every call, as do the other lucky-draw getters below.
     */
    public static int getScore() {
        return ServiceManager.getService(LuckyDrawService.class).getInfo().score;
    }

    public static int getNextDrawScore() {
        return ServiceManager.getService(LuckyDrawService.class).getInfo().nextDrawScore;
    }

    public static String[] getLuckyDrawChance() {
        return ServiceManager.getService(LuckyDrawService.class).getInfo().chances;
    }

    public static List<LuckDrawReward> getLuckyDrawRewards() {
        return ServiceManager.getService(LuckyDrawService.class).getInfo().rewards;
    }

    public static void luckyDraw(LuckyDrawCallback callback) {
        ServiceManager.getService(LuckyDrawService.class).luckyDraw(callback);
    }

    public static FruitTip getFruitTip() {
        return ServiceManager.getService(WithdrawServiceV6.class).getFruitTipInfo();
    }

    /**
     * Maps a ball withdraw tier id to the fruit goal that unlocks it; WithdrawBallAdapter uses the
     * result to decide whether the ball is locked.
     */
    public static FruitConfig getFruitConfigByWid(int wid) {
        return ServiceManager.getService(WithdrawServiceV6.class).getFruitConfigByWid(wid);
    }

    /**
     * Passes the call on to getFruitConfigById; WithdrawBallAdapter calls it with fid - 1 to find
     * the fruit that comes before a ball's own.
     */
    public static FruitConfig getFruitConfigByFid(int fid) {
        return ServiceManager.getService(WithdrawServiceV6.class).getFruitConfigById(fid);
    }

    /**
     * WithdrawBallAdapter compares this count with that fruit's target: while the count is below
     * the target, the next fruit's ball stays locked.
     */
    public static int getFruitCombineCount(int fid) {
        return ServiceManager.getService(WithdrawServiceV6.class).getFruitCount(fid);
    }

    public static void getNewWithdrawConfig(WithdrawNewConfigCallback<WithdrawConfigBean> callback) {
        ServiceManager.getService(WithdrawServiceV3.class).getNewWithdrawConfig(callback);
    }

    public static void withdraw(Activity activity, int id, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV3.class).withdraw(id, callback);
    }

    public static void getWithdrawRecord(int page, WithdrawRecordCallback callback) {
        ServiceManager.getService(WithdrawServiceV3.class).getWithdrawRecord(page, callback);
    }

    /**
     * Ball tiers come from WithdrawServiceV6, while amount tiers come from WithdrawServiceV3.
     */
    public static void getBallWithdrawConfig(WithdrawNewConfigCallback<WithdrawConfigV6Bean> callback) {
        ServiceManager.getService(WithdrawServiceV6.class).getGameConfig(callback);
    }

    public static void withdrawBall(int id, WithdrawCallback callback) {
        ServiceManager.getService(WithdrawServiceV6.class).withdraw(id, callback);
    }

    private static InitConfig getInitConfig() {
        return ServiceManager.getService(InitConfigService.class).getInitConfig();
    }

    public static int getWithdrawMode() {
        // Before any init config has arrived, this reads 0.
        return getInitConfig().withdrawMode;
    }

    public static int getWithdraw3Limit() {
        return getInitConfig().withdraw3Limit;
    }

    public static int getLogin2048() {
        return getInitConfig().login2048;
    }

    public static boolean hasAttr() {
        return getInitConfig().attr;
    }

    public static boolean hasRealAttr() {
        return getInitConfig().realAttr;
    }

    /**
     * Compares this app's CHANNEL meta-data against the list; when there is no list, the result is
     * false.
     */
    public static boolean isCoopChannel() {
        List<String> channels = getInitConfig().coopChannels;
        return channels != null && channels.contains(ChannelTools.getChannel());
    }

    public static int get2048Count() {
        return ServiceManager.getService(RedPacketServiceV3.class).get2048Count();
    }

    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getSUCCCount();
    }

    public static int getDailySUCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getDailySUCCount();
    }

    /**
     * Reads the flag that WxHandler.bind writes; it stays false until a bind has succeeded on this
     * device.
     */
    public static boolean isWXBind() {
        return DataCenter.getBoolean(WxHandler.KEY_WX_BIND, false);
    }

    public static void wxBind(WxHandler.WXLoginResultCallback callback) {
        WxHandler.bind(callback);
    }
}
