/*
 * Keeps the lucky-draw state (score, chances, withdraw-now rewards) through the base service's
 * config cycle and runs draws. A draw posts luckyDraw; on success a cash reward is credited to
 * GameDataService, and the callback and result are parked in fields. checkConfigUpdate then
 * fetches the state again, and whichever of the two refresh hooks runs hands the parked result to
 * the callback once. A failed draw answers null at once and starts no refresh.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.bridge.android.LuckyDrawCallback;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.BaseBean;
import com.valrera.android.xsbusi.module.LuckyDrawInfo;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The lucky draw: score, chances and withdraw-now rewards (luckyDraw/info), and the draw.
 */
public class LuckyDrawService extends BaseService<BaseBean<LuckyDrawInfo>> {
    /**
     * Only this reward type moves money into the balance; any other type, such as the withdraw-now
     * reward, leaves the balance as it is.
     */
    private static final int REWARD_TYPE_CASH = 1;

    /**
     * Set only by a successful draw and cleared by answerDraw, so a refresh that no draw started
     * answers nobody.
     */
    private LuckyDrawCallback drawCallback;
    private LuckDrawResult drawResult;

    @Override
    protected String getRequestAction() {
        return "luckyDraw/info";
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    /**
     * An empty state until the first fetch has come.
     */
    public LuckyDrawInfo getInfo() {
        return config == null || config.data == null ? new LuckyDrawInfo() : config.data;
    }

    /**
     * Uses a chance. A cash result goes to the balance; the state is fetched again before the
     * callback hears the result (null when the draw failed).
     */
    public void luckyDraw(LuckyDrawCallback callback) {
        postRequest("luckyDraw", new HashMap<>(), new RequestHandler<BaseBean<LuckDrawResult>>() {
            @Override
            public void onPostRequestSuccess(String tag, BaseBean<LuckDrawResult> bean, String code) {
                // rewardValue is text; getFloatValue turns null or unparsable text into 0, so such
                // a value credits nothing.
                if (bean.data.rewardType == REWARD_TYPE_CASH) {
                    ServiceManager.getService(GameDataService.class).addAmount(Utils.getFloatValue(bean.data.rewardValue));
                }
                drawCallback = callback;
                drawResult = bean.data;
                // The answer waits for this refresh, so chances read in the callback already match
                // the server.
                checkConfigUpdate();
            }

            @Override
            public void onPostRequestFail(String tag, int code, String msg) {
                callback.onLuckyDrawResult(null);
            }

            @Override
            public void onPostRequestServerError(String tag, String respCode, String respMsg) {
                callback.onLuckyDrawResult(null);
            }
        });
    }

    @Override
    protected void onUpdateConfigSuccess() {
        answerDraw();
    }

    @Override
    protected void onUpdateConfigFailOver() {
        answerDraw();
    }

    private void answerDraw() {
        if (drawCallback != null) {
            // The field is cleared before the call, so a callback that starts another refresh is
            // not answered twice with this result.
            LuckyDrawCallback callback = drawCallback;
            drawCallback = null;
            callback.onLuckyDrawResult(drawResult);
        }
    }
}
