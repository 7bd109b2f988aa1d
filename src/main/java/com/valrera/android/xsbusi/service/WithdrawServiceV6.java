/*
 * Runs the withdrawal flow: it fetches and caches a tiered withdrawal config from the server,
 * checks a withdrawal request against that config and the player's balance, posts it, and then
 * hands a WithdrawResult to the caller's callback. A result flagged for refresh first re-fetches
 * the config, up to three attempts two seconds apart, so the caller sees updated residue counts.
 * One withdrawal at a time is treated as in flight; withdrawDoing and withdrawTTL track it, and
 * onWithdrawComplete clears them. The class also keeps per-fruit combine counters in DataCenter,
 * capped by fruit configs from InitConfigService, and pushes progress tips through the bridge.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawNewConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.FruitConfig;
import com.valrera.android.xsbusi.module.FruitTip;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigV6;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean.XiGuaExplainV3;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawServiceV6 extends BaseService<WithdrawConfigV6> {

    /**
     * Server response code checked in onPostRequestServerError; on it the 2048 count is still
     * reduced before the error is reported with a config refresh.
     */
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";
    /**
     * Server response code for an already claimed withdrawal; it is reported as an error with a
     * config refresh, and the 2048 count is not reduced.
     */
    private static final String RESPCODE_HASDRAW = "100008";//已领取

    /**
     * Static and public, so every instance shares it and outside code can set it; in this class
     * only a successful config update clears it. getGameConfig uses it to choose between fetching
     * and answering from the cached config.
     */
    public static volatile boolean isExpired = true;

    /**
     * 提现成功。
     */
    private static final int CODE_WITHDRAW_SUCCESS = 0;
    /**
     * 黑盒参数错误。
     */
    private static final int CODE_BLACKBOX_ERROR = 1001;
    /**
     * 没有找到对应提现档位。
     */
    private static final int CODE_ITEM_ERROR = 1002;
    /**
     * 今日次数已领取。
     */
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    /**
     * 没有达到提现条件。
     */
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    /**
     * 余额不足。
     */
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    /**
     * 提现接口其他错误
     */
    private static final int CODE_WITHDRAW_ERROR = 1006;
    /**
     * 没有绑定微信。
     */
    public static final int CODE_WXBIND_ERROR = 1007;
    /**
     * 提现loading超时
     */
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;
    /**
     * Ten minutes in milliseconds (600000); getGameConfig re-runs FMAgent.init at most once per
     * this interval.
     */
    private static final int FMAGENT_INIT_INTERVAL = 10 * 60 * 1000;
    /**
     * Wall-clock time of the last FMAgent.init; because it starts at 0, the first getGameConfig
     * call always runs the init.
     */
    private long lastFMAgentInit = 0;
    private static final String KEY_FRUIT_COMBINE_PREFIX = "FRUIT_COMBINE_";

    /**
     * Bound to the main looper so toasts and retry delays run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WithdrawCallback withdrawCallback;
    /**
     * Pending config callback, kept while a fetch is in flight; a later getGameConfig call during
     * the fetch overwrites it, so only the latest caller is answered.
     */
    private WithdrawNewConfigCallback withdrawConfigCallback;
    /**
     * Tier being withdrawn; the request callbacks read it to know how many 2048s to subtract, and
     * onWithdrawComplete clears it.
     */
    private XiGuaExplainV3.WithdrawConfigs withdrawItem;
    private volatile boolean withdrawDoing;
    private volatile boolean getConfigDoing;
    /**
     * elapsedRealtime when the current withdrawal started; together with withdrawDoing it forms a
     * 90-second lock.
     */
    private volatile long withdrawTTL;
    private final String KEY_FIRST_OPEN = "first_open";

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
            withdrawConfigCallback = null;
        }

    }

    @Override
    protected void onUpdateConfigFailOver() {
        // After the final failure the pending callback receives null, so callers must handle a
        // null config.
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        // Parameters for the config request; refreshWithdrawConfig reuses them.
        Map<String, Object> params = new HashMap<>();
        params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        params.put("explainType", 1);
        return params;
    }

    /**
     * 无真实归因时，按档位替换提示文案：
     * 0.3档位：消耗1个2048即可提现
     * 0.5档位：消耗3个2048即可提现
     * 25档位：消耗15个2048，累计登陆3天，并每天合成指定个数的2048，用户等级到达30级即可提现。
     * 100档位：消耗40个2048，累计登陆7天，并每天合成指定个数的2048，用户等级到达31级即可提现。
     * 300档位：消耗80个2048，累计登陆10天，并每天合成指定个数的2048，用户等级到达32级即可提现。
     * 500档位：消耗120个2048，累计登陆15天，并每天合成指定个数的2048，用户等级到达33级即可提现。
     */
    private WithdrawConfigV6Bean handleWithdrawConfig4OPPO(WithdrawConfigV6Bean bean) {
        // With real attribution the server text is returned untouched. Otherwise tipBar1 is
        // overwritten in place, so the cached config itself changes. For example, with login2048 =
        // 5 the "25" tier reads: consume 15, log in 3 days combining 5 per day, reach level 30.
        // Balances are matched as exact strings, so "0.30" would not match, and a null balance
        // would throw.
        if (XSBusiSdk.hasRealAttr()) {
            return bean;
        } else {
            if (bean != null && bean.xiGuaExplainV3 != null && bean.xiGuaExplainV3.withdrawConfigs != null) {
                int login2048 = XSBusiSdk.getLogin2048();
                for (XiGuaExplainV3.WithdrawConfigs item : bean.xiGuaExplainV3.withdrawConfigs) {
                    if (item.balance.equals("0.3")) {
                        item.tipBar1 = "消耗1个2048即可提现";
                    } else if (item.balance.equals("0.5")) {
                        item.tipBar1 = "消耗3个2048即可提现";
                    } else if (item.balance.equals("25")) {
                        item.tipBar1 = "消耗15个2048\n累计登陆3天，并每天合成" + login2048 + "个2048\n用户等级到达30级即可提现";
                    } else if (item.balance.equals("100")) {
                        item.tipBar1 = "消耗40个2048\n累计登陆7天，并每天合成" + login2048 + "个2048\n用户等级到达31级即可提现";
                    } else if (item.balance.equals("300")) {
                        item.tipBar1 = "消耗80个2048\n累计登陆10天，并每天合成" + login2048 + "个2048\n用户等级到达32级即可提现";
                    } else if (item.balance.equals("500")) {
                        item.tipBar1 = "消耗120个2048\n累计登陆15天，并每天合成" + login2048 + "个2048\n用户等级到达33级即可提现";
                    }
                }
            }
            return bean;
        }

    }

    public void getGameConfig(WithdrawNewConfigCallback callback) {
        // Re-initializes FMAgent when more than ten minutes have passed, so the blackbox used by
        // withdraw comes from a recent init.
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_INTERVAL) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }
        // When the cache is expired the callback is stored and a single fetch is started, and
        // calls made while it runs start no second fetch. Otherwise the caller is answered at once
        // from the cache and any pending callback is discarded.
        if (isExpired()) {
            this.withdrawConfigCallback = callback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            withdrawConfigCallback = null;
            callback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
        }
    }

    public void withdraw(int id, WithdrawCallback callback) {
        boolean canWithdraw = true;
        // A withdrawal started less than 90000 ms (90 s) ago blocks a new one with a toast. An
        // older one counts as stale: its lock is taken over and the takeover is logged as 1008.
        if (withdrawDoing && (SystemClock.elapsedRealtime() - withdrawTTL) < 90000) {
            canWithdraw = false;
        }
        if (!canWithdraw) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        if (withdrawDoing) {
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }
        // The lock is taken before any check; each early exit below goes through
        // sendWithdrawResult, which ends in onWithdrawComplete and releases it.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();
        this.withdrawCallback = callback;
        if (!UnityNative.hasRegister()) {
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        /**
         * 1.从fmagent获取blackbox数据
         */
        String blackbox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackbox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }
        /**
         * 2.根据ID从当前配置中获取档位信息
         */
        withdrawItem = null;
        // An id missing from the cached tier list gives 1002 with a refresh. The lookup expects
        // config and its nested lists to be non-null.
        withdrawItem = getWithdrawItemById(id);
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }
        // A time-limited tier (type 1) with no residue left is rejected; daysUp 1 picks the daily
        // wording, any other value the one-time wording.
        if (hasTimeLimit(withdrawItem) && withdrawItem.residue == 0) {
            if (withdrawItem.daysUp == 1) {
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
            } else {
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            }
            return;
        }

        // The tier balance, parsed as a float, must not exceed the game amount; e.g. tier "25"
        // with an amount of 24.5 fails with 1005 and no refresh.
        if (Utils.getFloatValue(withdrawItem.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }

        try {
            // Sends the blackbox, the tier id as "n" and the current amount string.
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackbox);
            params.put("n", id);
            params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
            params.put("dfdrRewardType", 2);
            params.put("types", 32);
            postRequest("withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String tag, WithdrawBeanV3 bean, String code) {
                    /**
                     * 减少2048次数
                     */
                    ServiceManager.getService(RedPacketServiceV3.class).sub2048Count(withdrawItem.spTotalGates);
                    HashMap<String, Object> tempMap = new HashMap<>();
                    tempMap.put("withdraw_amount", withdrawItem.balance);
                    tempMap.put("count_2048", XSBusiSdk.get2048Count());
                    tempMap.put("red_count", XSBusiSdk.getSUCCCount());
                    XSSdk.onEvent("withdraw_2048", new Gson().toJson(tempMap));
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, bean.msg + "", true));
                }

                @Override
                public void onPostRequestFail(String tag, int code, String msg) {
                    // Transport failures are reported without a refresh.
                    onWithdrawRequestError(msg + "", false);
                }

                @Override
                public void onPostRequestServerError(String tag, String respCode, String respMsg) {
                    // Every server error refreshes the config; only the wait-withdraw code also
                    // deducts 2048s, as that withdrawal counts as pending.
                    if (RESPCODE_HASDRAW.equals(respCode)) {
                        onWithdrawRequestError(respMsg + "", true);

                    } else if (RESPCODE_WAIT_WITHDRAW.equals(respCode)) {
                        /**
                         * 减少2048次数
                         */
                        ServiceManager.getService(RedPacketServiceV3.class).sub2048Count(withdrawItem.spTotalGates);
                        onWithdrawRequestError(respMsg + "", true);
                    } else {
                        onWithdrawRequestError(respMsg + "", true);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or posting the request; reported as 1006
            // without a refresh.
            onWithdrawRequestError("提现异常", false);
        }
    }

    /**
     * Wraps the message in code 1006; the refresh flag decides whether completion waits for a
     * config re-fetch.
     */
    public void onWithdrawRequestError(String msg, boolean refreshConfig) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, refreshConfig));
    }

    private void sendWithdrawResult(WithdrawResult result) {
        // Refreshing results wait for a config re-fetch with 3 attempts before completing; all
        // others complete at once.
        if (result.refresh) {
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }
    }

    /**
     * Re-fetches with the same action and parameters as the regular update. On success it replaces
     * config and calls restoreConfig before completing. On a failure or server error it retries
     * after 2000 ms while reqTime - 1 > 0: starting at 3, attempts run with 3, 2 and 1, so three
     * requests in all. After the last failure the original result is still delivered and an error
     * is logged. isExpired is left unchanged either way.
     */
    private void refreshWithdrawConfig(WithdrawResult withdrawResult, int reqTime) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigV6>() {
            @Override
            public void onPostRequestSuccess(String tag, WithdrawConfigV6 bean, String code) {
                config = bean;
                restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String tag, int code, String msg) {
                if ((reqTime - 1) > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, reqTime - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String tag, String respCode, String respMsg) {
                if ((reqTime - 1) > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, reqTime - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }

    @Override
    protected String getRequestAction() {
        return "xigua/rewardExplain/v3";
    }

    /**
     * Single exit of the withdrawal flow: it releases the lock, invokes the callback at most once
     * and clears the per-request state.
     */
    private void onWithdrawComplete(WithdrawResult result) {
        withdrawDoing = false;
        withdrawTTL = 0;
        if (withdrawCallback != null) {
            withdrawCallback.onWithdrawResult(result);
        }
        withdrawCallback = null;
        withdrawItem = null;
    }

    /**
     * 通过ID找到对应的提现档位对象
     *
     * @param id
     * @return
     */
    private XiGuaExplainV3.WithdrawConfigs getWithdrawItemById(int id) {
        // Linear search over the cached tiers; the first id match wins.
        for (XiGuaExplainV3.WithdrawConfigs item : config.data.xiGuaExplainV3.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private boolean hasTimeLimit(XiGuaExplainV3.WithdrawConfigs item) {
        // Only type 1 tiers enforce the residue limit in withdraw.
        return item.type == 1;
    }

    public boolean hasWithdraw() {
        // False when the config or tier list is missing or empty, or the user amount is at most
        // 0.3; Double.parseDouble throws on a non-numeric amount string.
        if (config == null || config.data == null || config.data.xiGuaExplainV3 == null || config.data.xiGuaExplainV3.withdrawConfigs == null ||
                config.data.xiGuaExplainV3.withdrawConfigs.size() <= 0 || Double.parseDouble(XSBusiSdk.getUserAmount()) <= 0.3) {
            return false;
        }
        for (int i = 0; i < config.data.xiGuaExplainV3.withdrawConfigs.size(); i++) {
            XiGuaExplainV3.WithdrawConfigs item = config.data.xiGuaExplainV3.withdrawConfigs.get(i);
            // True only for a "0.3" tier with residue left whose linked fruit config count has
            // reached its target.
            if (item.balance.equals("0.3") && item.residue != 0) {
                FruitConfig fruitConfig = getFruitConfigByWid(item.id);
                if (fruitConfig != null && getFruitCount(fruitConfig.fid) >= fruitConfig.count) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onFruitCombine(int fruitId, int combineCount) {
        // Fruits unlock in order: a combine counts only if the fruit with fid - 1, when
        // configured, has reached its target. For example, fid 3 is ignored while fid 2 stands at
        // 7 of 8.
        FruitConfig config = getFruitConfigById(fruitId);
        if (config == null) return;
        FruitConfig formerConfig = getFruitConfigById(fruitId - 1);
        boolean canAdd = true;
        if (formerConfig != null) {
            int formerCount = getFruitCount(formerConfig.fid);
            if (formerCount < formerConfig.count) {
                canAdd = false;
            }
        }
        if (!canAdd) return;
        int originCount = getFruitCount(fruitId);
        // Counts grow only while below the target; a tip is pushed after each change.
        if (originCount < config.count) {
            addFruitCount(fruitId, combineCount, config.count);
            onFruitCombineChanged();
        }
    }

    private void onFruitCombineChanged() {
        FruitTip tip = getFruitTipInfo();
        if (tip != null) {
            String str = JSON.toJSONString(tip);
            BridgeHelper.getBridge().XSSdkCallback("fruit_combine", str);
        }

    }

    /**
     * Returns the first fruit in config order that has not reached its target, with its current
     * count. When all are done it returns the last fruit, and null when the list is missing or
     * empty.
     */
    public FruitTip getFruitTipInfo() {
        List<FruitConfig> list = ServiceManager.getService(InitConfigService.class).getFruitConfigs();
        if (list != null && !list.isEmpty()) {
            FruitConfig lastConfig = null;
            for (FruitConfig config : list) {
                lastConfig = config;
                if (getFruitCount(config.fid) < config.count) {
                    FruitTip tip = new FruitTip();
                    tip.fid = config.fid;
                    tip.count = getFruitCount(config.fid);
                    return tip;
                }
            }
            if (null != lastConfig) {
                FruitTip tip = new FruitTip();
                tip.fid = lastConfig.fid;
                tip.count = getFruitCount(lastConfig.fid);
                return tip;
            }
        }
        return null;
    }

    public int getFruitCount(int fid) {
        // Persisted per fid under the prefix plus fid, defaulting to 0.
        return DataCenter.getInt(KEY_FRUIT_COMBINE_PREFIX + fid, 0);
    }

    private void addFruitCount(int fid, int combineCount, int maxCount) {
        int originCount = getFruitCount(fid);
        originCount += combineCount;
        // Capped at the target; e.g. 8 + 5 with a max of 10 stores 10.
        int finalCount = Math.min(originCount, maxCount);
        DataCenter.putInt(KEY_FRUIT_COMBINE_PREFIX + fid, finalCount);
    }

    /**
     * Finds the fruit config linked to a withdrawal tier id; the first match wins, null if none.
     */
    public FruitConfig getFruitConfigByWid(int wid) {
        List<FruitConfig> list = ServiceManager.getService(InitConfigService.class).getFruitConfigs();
        if (list != null && !list.isEmpty()) {
            for (FruitConfig config : list) {
                if (config.wid == wid) {
                    return config;
                }
            }
        }
        return null;
    }

    public FruitConfig getFruitConfigById(int fid) {
        List<FruitConfig> list = ServiceManager.getService(InitConfigService.class).getFruitConfigs();
        if (list != null && !list.isEmpty()) {
            for (FruitConfig config : list) {
                if (config.fid == fid) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Joins the counts in config order with underscores, e.g. "3_10_0". The trailing underscore is
     * removed, and the result is empty when there are no configs.
     */
    public String getFruitCombineEventInfo() {
        List<FruitConfig> list = ServiceManager.getService(InitConfigService.class).getFruitConfigs();
        StringBuilder sb = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (FruitConfig config : list) {
                sb.append(getFruitCount(config.fid));
                sb.append("_");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }
}
