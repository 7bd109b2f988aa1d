/*
 * Binds each WithdrawItemV3's balance into a cell built from the given layout and marks the cell
 * at currentPosition as selected. A tap passes the cell's position at click time to onItemClick,
 * which by default forwards it to the OnWithdrawAmountCallback. Subclasses override onItemClick to
 * send taps elsewhere.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.module.WithdrawItemV3;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash tiers' grid: one cell a tier, the current one highlighted.
 */
public class WithdrawAmountAdapter extends RecyclerView.Adapter<WithdrawAmountAdapter.ViewHolder> {
    private final Context context;
    private final int layoutRes;
    /**
     * Starts empty, so the grid shows no cells until setData is called.
     */
    protected List<? extends WithdrawItemV3> data = new ArrayList<>();
    private int currentPosition = -1;
    private OnWithdrawAmountCallback onWithdrawAmountCallback;

    public interface OnWithdrawAmountCallback {
        void onAmountItem(int position);
    }

    public WithdrawAmountAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setOnWithdrawAmountCallback(OnWithdrawAmountCallback callback) {
        onWithdrawAmountCallback = callback;
    }

    public void setData(List<? extends WithdrawItemV3> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * -1: no cell is highlighted.
     */
    public void setCurrentPosition(int position) {
        // This does not notify the adapter; the new highlight appears only when cells are bound
        // again, for example after notifyDataSetChanged.
        currentPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Shows the balance text followed by 元; for example, a balance of "0.3" shows as 0.3元.
        holder.tvBalance.setText(data.get(position).balance + "元");
        holder.itemView.setSelected(position == currentPosition);
        // The position is read when the cell is tapped, not captured here, so a cell moved by
        // later data changes still reports its current place.
        holder.itemView.setOnClickListener(v -> {
            // NO_POSITION while the cell waits to be bound again after a data change
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    protected void onItemClick(int position) {
        // With no callback set, a tap is ignored.
        if (onWithdrawAmountCallback != null) {
            onWithdrawAmountCallback.onAmountItem(position);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBalance;
        View vLock;

        ViewHolder(View itemView) {
            super(itemView);
            tvBalance = itemView.findViewById(R.id.tv_balance);
            // Not used in this class; WithdrawBallAdapter shows or hides it to mark locked balls.
            vLock = itemView.findViewById(R.id.tv_lock);
        }
    }
}
