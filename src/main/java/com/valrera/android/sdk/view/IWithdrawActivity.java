/*
 * Callbacks a withdrawal screen provides for lucky withdrawals, lucky-draw results and closing,
 * plus access to its Activity.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;

import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;

public interface IWithdrawActivity {
    public void onLuckyWithdraw(WithdrawTip withdrawItem);
    public void finishActivity();
    public Activity getActivity();


    public void onLuckyDrawSuccess(LuckDrawResult result);

}
