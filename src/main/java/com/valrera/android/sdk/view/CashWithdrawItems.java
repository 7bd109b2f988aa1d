/*
 * Builds a vertical grid of withdrawal amount cells, three per row, from a list of WithdrawItemV3
 * and tracks which one is selected. updateItems reuses cached row views, sets each cell's amount
 * text, corner badge and style, and records the cell by item id. setSelected then highlights the
 * chosen item or falls back to the first claimable one. Each selection, or clearing of it, reaches
 * the ActionHandler through showItemTip, with null meaning nothing is selected. An item of type 1
 * with residue 0 counts as already claimed and cannot be selected.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.List;

public class CashWithdrawItems extends LinearLayout {

    private List<WithdrawItemV3> mWithdrawItems;
    /**
     * Row views keyed by row number (index / 3). They are kept across updateItems calls, so each
     * row is inflated only once.
     */
    private SparseArray<View> withdrawItemViewCache = new SparseArray<>();
    private ActionHandler mHandler;

    /**
     * Maps item id to its cell's {container, amount text, badge} array for the current list. It is
     * cleared and refilled on every updateItems.
     */
    private SparseArray<View[]> itemIdView = new SparseArray<>();
    /**
     * Id of the selected item, or -1 when nothing is selected. The starting value 0 makes an item
     * with id 0 the first choice on the first build, if it is claimable.
     */
    private int selectedId = 0;

    public CashWithdrawItems(Context context, ActionHandler handler) {
        super(context);
        this.mHandler = handler;
        init();
    }

    public void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Null or empty input is ignored and the previous rows stay. Otherwise the rows are rebuilt
     * and the selection reapplied, keeping selectedId if that id is still present and claimable.
     */
    public void updateItems(List<WithdrawItemV3> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        mWithdrawItems = items;
        removeAllViews();
        itemIdView.clear();
        int index = 0;
        for (final WithdrawItemV3 item : items) {
            // Example: indexes 0 to 2 share row 0 and index 3 starts row 1, so seven items use
            // rows 0, 1 and 2.
            View view = withdrawItemViewCache.get(index / 3);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.diandian_item_withdraw_layout, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
                withdrawItemViewCache.put(index / 3, view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Only the first cell of a row hides the row's cells and attaches the row. A partly
            // filled last row therefore keeps its unused cells INVISIBLE, still taking up space.
            if (index % 3 == 0) {
                holder.clearView();
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                );
                params.topMargin = Utils.dip2px(getContext(), 4);
                addView(holder.itemView, params);
            }
            final View[] cell = holder.item[index%3];
            final View itemView = cell[ViewHolder.INDEX_ITEMVIEW];
            final TextView tvAmount = (TextView) cell[ViewHolder.INDEX_TVAMOUNT];
            final ImageView tvStatus =  (ImageView) cell[ViewHolder.INDEX_TVSTATUS];
            // A reused row may still carry selection from an earlier build; setSelected at the end
            // marks the right cell again.
            tvAmount.setSelected(false);
            tvAmount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScaleAnim(itemView);
                    //领取次数为0
                    if (item.type == 1 && item.residue == 0) {
                        SafeToast.show(getContext(),"已领取该福利",Toast.LENGTH_SHORT);
                        return;
                    }

                    // The selection is redrawn only when the id changes, but the tip is sent on
                    // every tap, even on the item already selected.
                    if (item.id != selectedId) {
                        selectedId = item.id;
                        setSelected();
                    }
                    showItemTip(getSelectedItem());
                }
            });
            itemView.setVisibility(View.VISIBLE);
            // If two items share an id, the later cell replaces the earlier one here.
            itemIdView.put(item.id, cell);

            // Amounts other than 0.3 are masked as ???元 while XSBusiSdk.getQuestionMarkNum()
            // exceeds getSUCCCount(). The test compares the balance string, so "0.30" is not
            // treated as 0.3.
            if (!"0.3".equals(item.balance) && XSBusiSdk.getQuestionMarkNum() > XSBusiSdk.getSUCCCount()) {
                tvAmount.setText("???元");
            } else {
                tvAmount.setText(item.balance + "元");
            }
            if ("0.3".equals(item.balance)) { //显示0.3抽奖

                tvStatus.setVisibility(View.VISIBLE);
                if (item.residue > 0) {
                    tvStatus.setImageResource(R.mipmap.diandian_ic_coner_withdraw_item);
                }else{
                    tvStatus.setImageResource(R.mipmap.diandian_ic_coner_withdraw_item_hasdraw);
                }

            } else {//不显示0.3抽奖
                tvStatus.setVisibility(View.GONE);
            }

            // Claimed type 1 items get a grey, static style. All other items use the selectable
            // color and background selectors.
            if (item.type ==1) {
                if (item.residue > 0) {
                    tvAmount.setTextColor( getResources().getColorStateList(R.drawable.diandian_withdraw_text2_selector) );
                    tvAmount.setBackgroundResource( R.drawable.diandian_withdraw_btn1_selector );
                }else{
                    tvAmount.setTextColor( Color.parseColor("#898989"));
                    tvAmount.setBackgroundResource(R.mipmap.diandian_ic_withdrawitem_hasdraw);
                }
            }else{
                tvAmount.setTextColor( getResources().getColorStateList(R.drawable.diandian_withdraw_text2_selector) );
                tvAmount.setBackgroundResource( R.drawable.diandian_withdraw_btn1_selector );
            }
            index++;
        }

        setSelected();
    }


    /**
     * Only one scale animation runs at a time; each tap cancels the previous set before starting a
     * new one.
     */
    AnimatorSet animatorSet;
    private void showScaleAnim(View itemView) {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                itemView, "scaleX",
                1.1f, 1.0f
        );
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                itemView, "scaleY",
                1.1f, 1.0f
        );
        // No repeat count is set, so each axis runs once from 1.1 down to 1.0 over 200.
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }

    private void showItemTip(WithdrawItemV3 v) {
        if (v == null) {
            return;
        }
        mHandler.showItemTip(v);
    }

    /**
     * Marks the selected cell's amount text and clears all other cells. When selectedId is -1, or
     * there are no cells or items, it reports no selection and returns. When the id matches no
     * cell, or matches a claimed item, it picks the first claimable item in list order. Example:
     * ids 5 (claimed), 6 and 7 with selectedId 0 select 6.
     */
    private void setSelected() {
        if (selectedId == -1) {
            onNoItemSelected();
            return;
        }
        if (itemIdView.size() == 0) {
            onNoItemSelected();
            return;
        }
        if (mWithdrawItems == null || mWithdrawItems.isEmpty()) {
            onNoItemSelected();
            return;
        }
        boolean hasSelected = false;
        for (int i = 0; i < itemIdView.size(); i++) {
            View[] cell = itemIdView.valueAt(i);
            TextView tvAmount = (TextView) cell[ViewHolder.INDEX_TVAMOUNT];
            if (itemIdView.keyAt(i) == selectedId) {
                WithdrawItemV3 selectedItem = getSelectedItem();
                if (selectedItem.type == 1 && selectedItem.residue == 0) {
                    tvAmount.setSelected(false);
                } else {
                    hasSelected = true;
                    tvAmount.setSelected(true);
                    onItemSelected(selectedItem);
                }
            } else {
                tvAmount.setSelected(false);
            }
        }
        if (!hasSelected) {
            // 只尝试第一个可领取的选项
            for (WithdrawItemV3 item : mWithdrawItems) {
                if (item.type == 1 && item.residue == 0) {
                    continue;
                }
                View[] cell = itemIdView.get(item.id);
                if (cell != null) {
                    hasSelected = true;
                    selectedId = item.id;
                    TextView tvAmount = (TextView) cell[ViewHolder.INDEX_TVAMOUNT];
                    tvAmount.setSelected(true);
                    onItemSelected(item);
                }
                break;
            }
        }
        if (!hasSelected) {
            onNoItemSelected();
        }
    }

    /**
     * After this sets -1, setSelected keeps nothing selected, even across updateItems, until a tap
     * sets a new id.
     */
    private void onNoItemSelected() {
        selectedId = -1;
        showItemTip(null);
    }

    private void onItemSelected(WithdrawItemV3 item) {
        showItemTip(item);
    }


    public interface ActionHandler {
        public void showItemTip(WithdrawItemV3 item);
    }

    /**
     * Linear search of the current list by selectedId. Returns null when the list is empty or no
     * id matches, including when selectedId is -1.
     */
    public WithdrawItemV3 getSelectedItem() {
        if (mWithdrawItems == null || mWithdrawItems.isEmpty()) {
            return null;
        }
            for (WithdrawItemV3 withdrawItem : mWithdrawItems) {
                if (withdrawItem.id == selectedId) {
                    return withdrawItem;
                }
            }

        return null;
    }

    /**
     * Binds one row layout holding three cells. item[i] is cell i as {container, amount, badge},
     * indexed by the INDEX_ constants.
     */
    class ViewHolder {
        public View itemView;
        public View[] item1;
        public View[] item2;
        public View[] item3;
        public View[][] item;

        public View itemView1;
        public View itemView2;
        public View itemView3;

        public TextView tvAmount1;
        public ImageView tvStatus1;
        public TextView tvAmount2;
         public ImageView tvStatus2;
        public TextView tvAmount3;
        public ImageView tvStatus3;

        public static final int INDEX_ITEMVIEW = 0;
        public static final int INDEX_TVAMOUNT = 1;
        public static final int INDEX_TVSTATUS = 2;

        public ViewHolder(View v) {
            this.itemView = v;
            this.itemView1 = this.itemView.findViewById( R.id.item1 );
            this.itemView2 = this.itemView.findViewById( R.id.item2 );
            this.itemView3 = this.itemView.findViewById( R.id.item3 );

            tvAmount1 = this.itemView.findViewById( R.id.itemValue1 );
            tvAmount1.getPaint().setFakeBoldText(true);
            tvAmount2 = this.itemView.findViewById( R.id.itemValue2 );
            tvAmount2.getPaint().setFakeBoldText(true);
            tvAmount3 = this.itemView.findViewById( R.id.itemValue3 );
            tvAmount3.getPaint().setFakeBoldText(true);

            tvStatus1 = this.itemView.findViewById( R.id.itemStatus1 );
            tvStatus2 =  this.itemView.findViewById( R.id.itemStatus2 );
            tvStatus3 =  this.itemView.findViewById( R.id.itemStatus3 );

            item1 = new View[] {itemView1, tvAmount1,tvStatus1};
            item2 = new View[] {itemView2, tvAmount2,tvStatus2};
            item3 = new View[] {itemView3, tvAmount3,tvStatus3};
            item = new View[][]{item1, item2, item3};
        }

        /**
         * INVISIBLE rather than GONE, so hidden cells keep their width and the other cells in the
         * row stay aligned.
         */
        public void clearView() {
            itemView1.setVisibility(View.INVISIBLE);
            itemView2.setVisibility(View.INVISIBLE);
            itemView3.setVisibility(View.INVISIBLE);
        }
    }

}
