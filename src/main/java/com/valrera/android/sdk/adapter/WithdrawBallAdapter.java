package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.view.View;

import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.FruitConfig;

/**
 * The fruit-ball tiers' grid. A ball stays locked while the fruit before its own is below that
 * fruit's target.
 */
public class WithdrawBallAdapter extends WithdrawAmountAdapter {
    private OnWithdrawBallCallback onWithdrawBallCallback;

    public interface OnWithdrawBallCallback {
        void onBallItem(int position);

        /**
         * A locked ball was tapped; fid is its fruit.
         */
        void onBallUnlock(int fid);
    }

    public WithdrawBallAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    public void setOnWithdrawBallCallback(OnWithdrawBallCallback callback) {
        onWithdrawBallCallback = callback;
    }

    /**
     * The fid of the ball's fruit while the ball is locked, else -1.
     */
    private int getLockedFid(int position) {
        FruitConfig fruit = XSBusiSdk.getFruitConfigByWid(data.get(position).id);
        if (fruit == null) {
            return -1;
        }
        FruitConfig former = XSBusiSdk.getFruitConfigByFid(fruit.fid - 1);
        return former != null && XSBusiSdk.getFruitCombineCount(former.fid) < former.count ? fruit.fid : -1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.vLock.setVisibility(getLockedFid(position) >= 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onItemClick(int position) {
        if (onWithdrawBallCallback == null) {
            return;
        }
        int lockedFid = getLockedFid(position);
        if (lockedFid >= 0) {
            onWithdrawBallCallback.onBallUnlock(lockedFid);
        } else {
            onWithdrawBallCallback.onBallItem(position);
        }
    }
}
