/*
 * Holds one WithdrawTip and the IWithdrawActivity it reports to. addToContainer inflates the row,
 * fills it, adds it to the container and keeps a reference so a successful draw can remove it.
 * Draw taps call XSBusiSdk.luckyDraw; withdraw taps hand the tip to host.onLuckyWithdraw.
 */
package com.valrera.android.sdk.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * One lucky-draw tip row: a text, a bar and a button. Type 0 shows the score against the next
 * draw; type 1 a draw chance and type 2 a withdraw-now reward, their bars the seconds left.
 */
public class WithdrawTipView {
    private final IWithdrawActivity host;
    private final WithdrawTip tip;
    private View view;

    public WithdrawTipView(IWithdrawActivity host, WithdrawTip tip) {
        this.host = host;
        this.tip = tip;
    }

    public void addToContainer(ViewGroup container) {
        view = LayoutInflater.from(host.getActivity()).inflate(R.layout.qdp_item_withdraw_tip, container, false);
        TextView tvText = view.findViewById(R.id.tipText);
        ProgressBar pbProgress = view.findViewById(R.id.tipProgress);
        TextView tvButton = view.findViewById(R.id.tipButton);
        // Every type uses the same maximum; for types 1 and 2, the progress set below is a number
        // of seconds measured against it.
        pbProgress.setMax(tip.pbMax);
        if (tip.type == 0) {
            tvText.setText("积分：" + tip.value + "/" + tip.pbMax + "，积满即可抽奖");
            // The float returned by Utils.getFloatValue is cut to an int, so 37.5 becomes 37.
            pbProgress.setProgress((int) Utils.getFloatValue(tip.value));
            tvButton.setVisibility(View.GONE);
        } else {
            // Seconds left, set once when the row is added and not updated afterwards: 30,500 ms
            // before expiry gives 30, and a time already past gives 0.
            pbProgress.setProgress((int) Math.max(0, (tip.expiredTime - System.currentTimeMillis()) / 1000));
            if (tip.type == 1) {
                tvText.setText("获得一次抽奖机会");
                tvButton.setText("抽奖");
                tvButton.setOnClickListener(v -> luckyDraw(container));
            } else {
                // Any type other than 0 and 1 is shown as a withdraw-now row.
                tvText.setText(tip.value + "元立即提现");
                tvButton.setText("提现");
                tvButton.setOnClickListener(v -> host.onLuckyWithdraw(tip));
            }
        }
        container.addView(view);
    }

    private void luckyDraw(ViewGroup container) {
        XSBusiSdk.luckyDraw(result -> {
            // When the draw fails, the row stays in place so the user can tap again.
            if (result == null) {
                SafeToast.show(host.getActivity(), "抽奖失败，请稍后重试", Toast.LENGTH_SHORT);
                return;
            }
            // The row is removed before the host is told about the win.
            container.removeView(view);
            host.onLuckyDrawSuccess(result);
        });
    }
}
