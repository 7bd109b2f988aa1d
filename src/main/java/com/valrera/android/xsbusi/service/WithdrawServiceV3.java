/*
 * Fetches the cash-withdrawal tiers through the base service's config cycle, sending the current
 * balance, and withdraws one tier by id. getNewWithdrawConfig parks one callback and starts a
 * refresh; the success hook answers it with the data, the give-up hook with null. withdraw checks
 * the WeChat binding and that the id is among the last fetched tiers before posting, and on
 * success subtracts that tier's balance from GameDataService. getWithdrawRecord turns every
 * failure into a list that carries a code and a message.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawNewConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.BaseBean;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The cash tiers: their config (withdraw/config), the withdrawal of an amount and the records.
 */
public class WithdrawServiceV3 extends BaseService<BaseBean<WithdrawConfigBean>> {
    /**
     * Codes placed in each WithdrawResult: 0 on success, 1002 when the id is not among the fetched
     * tiers, 1006 when the withdraw post fails.
     */
    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_WITHDRAW_ERROR = 1006;

    /**
     * Holds one waiting caller: a second call before the answer replaces the first, which then
     * hears nothing.
     */
    private WithdrawNewConfigCallback<WithdrawConfigBean> withdrawConfigCallback;

    @Override
    protected String getRequestAction() {
        return "withdraw/config";
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        // The balance goes as text in every config request; withdraw sends the same value with its
        // post.
        map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        return map;
    }

    /**
     * Fetches the tiers; the callback gets them, or null when the fetch failed.
     */
    public void getNewWithdrawConfig(WithdrawNewConfigCallback<WithdrawConfigBean> callback) {
        withdrawConfigCallback = callback;
        checkConfigUpdate();
    }

    @Override
    protected void onUpdateConfigSuccess() {
        answerConfig(config.data);
    }

    @Override
    protected void onUpdateConfigFailOver() {
        answerConfig(null);
    }

    private void answerConfig(WithdrawConfigBean bean) {
        if (withdrawConfigCallback != null) {
            // Called before the field is cleared, so each refresh answers the parked caller at
            // most once.
            withdrawConfigCallback.onWithdrawConfigGet(bean);
            withdrawConfigCallback = null;
        }
    }

    /**
     * On success the tier's balance leaves the player's cash.
     */
    public void withdraw(int id, WithdrawCallback callback) {
        // An unbound player gets the bind error with refresh false, and no request is sent.
        if (!UnityNative.hasRegister()) {
            callback.onWithdrawResult(new WithdrawResult(WithdrawServiceV6.CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        // Only the last fetched config is searched, so the tiers must have been fetched
        // successfully first; otherwise the answer is 1002 with refresh true.
        WithdrawItemV3 item = getWithdrawItemById(id);
        if (item == null) {
            callback.onWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("n", id);
        map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        postRequest("withdraw", map, new RequestHandler<WithdrawBeanV3>() {
            @Override
            public void onPostRequestSuccess(String tag, WithdrawBeanV3 bean, String code) {
                // Subtracts the tier found before the post: a tier balance of "1" on a balance of
                // 5 leaves 4.
                ServiceManager.getService(GameDataService.class).addAmount(-Utils.getFloatValue(item.balance));
                callback.onWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, bean.msg + "", true));
            }

            @Override
            public void onPostRequestFail(String tag, int code, String msg) {
                // A transport failure reports refresh false and a server refusal refresh true;
                // both append "", so a null message becomes the text "null".
                callback.onWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg + "", false));
            }

            @Override
            public void onPostRequestServerError(String tag, String respCode, String respMsg) {
                callback.onWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, respMsg + "", true));
            }
        });
    }

    private WithdrawItemV3 getWithdrawItemById(int id) {
        // Any missing level of the config means no tier matches.
        if (config == null || config.data == null || config.data.withdrawConfigs == null) {
            return null;
        }
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * The callback always gets a list: on failure its code and msg tell why.
     */
    public void getWithdrawRecord(int page, WithdrawRecordCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        postRequest("withdraw/record", map, new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String tag, WithdrawRecordList bean, String code) {
                callback.onWithdrawRecordResult(bean);
            }

            @Override
            public void onPostRequestFail(String tag, int code, String msg) {
                // Transport failures reuse the server-error path, with the numeric code as text
                // and a fixed message.
                onPostRequestServerError(tag, String.valueOf(code), "获取提现记录失败");
            }

            @Override
            public void onPostRequestServerError(String tag, String respCode, String respMsg) {
                // Only code and msg are set on this list.
                WithdrawRecordList list = new WithdrawRecordList();
                list.code = respCode;
                list.msg = respMsg;
                callback.onWithdrawRecordResult(list);
            }
        });
    }
}
