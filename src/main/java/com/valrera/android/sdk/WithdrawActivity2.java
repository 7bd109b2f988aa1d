/*
 * Runs a withdrawal screen where the user picks either a cash amount item or a fruit "ball" item
 * from two three-column grids, reads the conditions for that item, and submits it through
 * XSBusiSdk. initView wires views and listeners. initData fills the balance and tip containers,
 * then fetches two configs in a chained call. When both arrive, initListData filters them into the
 * adapters and selects the first amount item. After any selection exactly one of
 * itemAmount/itemBall is non-null, and the withdraw button, the wx bind success path and the info
 * dialog all submit through that pair. Overlays are shown by toggling visibility, and the back key
 * closes them one at a time before leaving.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.adapter.WithdrawAmountAdapter;
import com.valrera.android.sdk.adapter.WithdrawBallAdapter;
import com.valrera.android.sdk.dialog.WithdrawInfoDialog;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.IWithdrawActivity;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.sdk.view.WithdrawTipView;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.FruitConfig;
import com.valrera.android.xsbusi.module.FruitTip;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both adapters' callbacks, so grid taps come back to onAmountItem, onBallItem and
 * onBallUnlock. It also serves as the IWithdrawActivity handed to each WithdrawTipView.
 */
public class WithdrawActivity2 extends BaseActivity implements WithdrawAmountAdapter.OnWithdrawAmountCallback, WithdrawBallAdapter.OnWithdrawBallCallback, IWithdrawActivity {
    /**
     * Compared against XSBusiSdk.getWithdrawMode(). In MODE_WITHDRAW_2048, the amount item whose
     * balance string is exactly "0.3" gets an extra red-packet count condition.
     */
    private static final int MODE_WITHDRAW_RED = 0;
    private static final int MODE_WITHDRAW_2048 = 1;

    /**
     * Selector passed to updateConditions to choose which of the two condition panels is shown and
     * filled.
     */
    private static final int CONDITIONS_AMOUNT = 0;
    private static final int CONDITIONS_BALL = 1;

    /**
     * Index into the filtered list held by the matching adapter, or -1 while the selection is in
     * the other grid. updateListData pushes both values to the adapters.
     */
    private int amountPosition;
    private int ballPosition;
    /**
     * The currently selected entry of each kind. onAmountItem and onBallItem null out the other,
     * so withdraw dispatch can test itemAmount first.
     */
    private WithdrawItemV3 itemAmount;
    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs itemBall;

    private WithdrawAmountAdapter withdrawAmountAdapter;
    private WithdrawBallAdapter withdrawBallAdapter;

    private TextView tvAmount;
    private TextView tvCount2048;
    private ImageView ivFruitIcon;

    private LinearLayout llAmountConditions;
    private LinearLayout llBallConditions;
    private TextView tvAmountCTitle;
    private TextView tvAmountCInfo;
    private TextView tvBallCTitle;
    private TextView tvBallCInfo;
    private TextView tvWithdrawInfo;

    private LinearLayout llLuckyDrawTip;
    private LinearLayout llLuckyDrawNowTip;
    private LinearLayout llLuckyWithdrawList;


    private View withdrawRecordSpan;
    private RecordAdapter recordAdapter;
    /**
     * Backing list for RecordAdapter and for record clicks. It is cleared each time the record
     * overlay opens and refilled only by a successful response that carries data.
     */
    private List<WithdrawRecord> curRecords = new ArrayList<>();


    private View wxLoginSpan;
    private CheckBox wxLoginCb;
    private View wxLoginBtn;

    private View withdrawSucTip;

    /**
     * Indexed by FruitTip.fid in initData, so fid selects one of these five icons.
     */
    private static final int[] FRUIT_ICON = {R.mipmap.ic_fruit_0, R.mipmap.ic_fruit_1, R.mipmap.ic_fruit_2, R.mipmap.ic_fruit_3, R.mipmap.ic_fruit_4};
    /**
     * Both configs are null until updateWithdrawConfig's callback succeeds, and both are replaced
     * on every successful refresh. The withdraw methods check them before using them.
     */
    private WithdrawConfigBean withdrawConfig;
    private WithdrawConfigV6Bean withdrawConfigV6Bean;


    @Override
    protected int getLayoutResId() {
        return R.layout.qdp_activity_withdraw2;
    }

    @Override
    protected void initView() {
        super.initView();

        llLuckyDrawTip = findViewById(R.id.luckyDrawTip);
        llLuckyDrawNowTip = findViewById(R.id.luckyDrawNowTip);
        llLuckyWithdrawList = findViewById(R.id.luckyWithdrawList);

        RecyclerView rvAmountList = findViewById(R.id.rv_amount_list);
        // canScrollVertically returns false, so this grid never scrolls vertically by itself.
        GridLayoutManager amountLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvAmountList.setLayoutManager(amountLayoutManager);
        withdrawAmountAdapter = new WithdrawAmountAdapter(this, R.layout.qdp_item_withdraw_new);
        rvAmountList.setAdapter(withdrawAmountAdapter);
        // Taps on amount items are routed to onAmountItem with the position in the adapter's
        // filtered list.
        withdrawAmountAdapter.setOnWithdrawAmountCallback(this);

        RecyclerView rvBallList = findViewById(R.id.rv_ball_list);
        GridLayoutManager ballLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvBallList.setLayoutManager(ballLayoutManager);
        withdrawBallAdapter = new WithdrawBallAdapter(this, R.layout.qdp_item_withdraw_new);
        rvBallList.setAdapter(withdrawBallAdapter);
        withdrawBallAdapter.setOnWithdrawBallCallback(this);

        tvAmount = findViewById(R.id.tv_amount);
        tvCount2048 = findViewById(R.id.tv_count_2048);
        ivFruitIcon = findViewById(R.id.fruitIcon);

        llAmountConditions = findViewById(R.id.ll_amount_conditions);
        llBallConditions = findViewById(R.id.ll_ball_conditions);
        tvAmountCTitle = findViewById(R.id.tv_amount_condition_title);
        tvAmountCInfo = findViewById(R.id.tv_amount_condition_info);
        tvBallCTitle = findViewById(R.id.tv_ball_condition_title);
        tvBallCInfo = findViewById(R.id.tv_ball_condition_info);
        tvWithdrawInfo = findViewById(R.id.tv_withdraw_info);

        withdrawRecordSpan = findViewById(R.id.withdrawRecordSpan);
        ListView lvRecords = findViewById(R.id.recordList);
        lvRecords.setAdapter(recordAdapter = new RecordAdapter());
        // The tapped position indexes curRecords directly, matching RecordAdapter.getItem, and the
        // record's info text is shown as a toast.
        lvRecords.setOnItemClickListener((adapterView, view, i, l) -> {
            showToast(curRecords.get(i).info);
        });

        findViewById(R.id.withdrawRecordClose).setOnClickListener(view -> {
            dismissWithdrawRecord();
        });

        findViewById(R.id.llRecord).setOnClickListener(view -> {
            showWithdrawRecord();
        });

        // Amount takes precedence over ball. With neither selected, the click does nothing.
        findViewById(R.id.withdraw).setOnClickListener((v) -> {
            if (itemAmount != null) {
                withdrawAmount(itemAmount);
            } else {
                if (itemBall != null) {
                    withdrawBall(itemBall);
                }
            }
        });


        TextView tvUserId = findViewById(R.id.userId);
        // The id label is only overwritten when getTdid is non-empty; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(UnityNative.getTdid())) {
            tvUserId.setText(UnityNative.getTdid());
        }

        // These set up the overlay fields, including vErrorTipSpan, which onKeyDown reads, so they
        // must run before any key or withdraw handling.
        initWithdrawSucTipView();
        initWxLoginView();
        initWithdrawErrorTipView();
    }

    @Override
    public void onLuckyDrawSuccess(LuckDrawResult drawResult) {
        if (drawResult.rewardType == 1) { //现金
            tvAmount.setText(XSBusiSdk.getCashAmount() + "元");
        } else { //提现
            updateWithDrawNowView();
        }
    }

    /**
     * Clears the container first so repeated calls do not stack views. Each string from
     * getLuckyDrawChance is parsed as a long expiry time and becomes a type 1 WithdrawTipView with
     * pbMax 600. A null or empty array leaves the container empty.
     */
    private void updateLuckyDrawNowView() {
        llLuckyDrawNowTip.removeAllViews();
        String[] cds = XSBusiSdk.getLuckyDrawChance();
        if (cds != null && cds.length > 0) {
            for (int i = 0; i < cds.length; i++) {
                WithdrawTip t = new WithdrawTip();
                t.type = 1;
                t.expiredTime = Utils.getLongValue(cds[i]);
                t.pbMax = 600;
                new WithdrawTipView(this, t).addToContainer(llLuckyDrawNowTip);
            }
        }
    }

    /**
     * Rebuilt from scratch like updateLuckyDrawNowView. Each LuckDrawReward becomes a type 2 tip
     * carrying its expiry timestamp and reward value. A null or empty list returns after the
     * container has already been emptied.
     */
    private void updateWithDrawNowView() {
        llLuckyWithdrawList.removeAllViews();
        List<LuckDrawReward> l = XSBusiSdk.getLuckyDrawRewards();
        if (l == null || l.isEmpty()) return;
        for (int i = 0; i < l.size(); i++) {
            WithdrawTip t = new WithdrawTip();
            t.type = 2;
            t.expiredTime = l.get(i).expireTimeStamp;
            t.pbMax = 600;
            t.value = l.get(i).rewardValue;
            new WithdrawTipView(this, t).addToContainer(llLuckyWithdrawList);
        }
    }


    @Override
    public void onLuckyWithdraw(WithdrawTip withdrawTip) {
        if (!XSBusiSdk.isWXBind()) {
            XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
                @Override
                public void onWxBindSuccess() {
                    onLuckyWithdraw(withdrawTip);
                }

                @Override
                public void onWxBindError(String errorMsg) {
                    WithdrawActivity2.this.showToast("" + errorMsg);

                }
            });
        } else {

            // Values are compared as floats. For example, a tip value "1" against cash "0.5" gives
            // 1.0 > 0.5, which shows the balance toast. Otherwise the conditions toast is shown
            // and the LUKYWITHDRAW event is logged.
            if (Utils.getFloatValue(withdrawTip.value) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
                SafeToast.show(ValreRaApplication.mApplication, "账户余额不足\n观看视频领取红包可获得更多现金奖励。", Toast.LENGTH_SHORT);
            } else {
                SafeToast.show(ValreRaApplication.mApplication, "需完成累计登录，且等级达到35级即可提现", Toast.LENGTH_SHORT);
                UnityNative.OnEvent("LUKYWITHDRAW");
            }
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    protected void initData() {

        // Labels and tip containers are filled from local SDK state first. The config-dependent
        // grids wait for updateWithdrawConfig.
        tvAmount.setText(XSBusiSdk.getUserAmount() + "元");

        FruitTip fruitTip = XSBusiSdk.getFruitTip();
        if (fruitTip != null) {
            tvCount2048.setText(fruitTip.count + "个");
            ivFruitIcon.setImageResource(FRUIT_ICON[fruitTip.fid]);
        }
        // The type 0 tip shows the current score as its value, with getNextDrawScore as the
        // progress maximum.
        WithdrawTip t = new WithdrawTip();
        t.type = 0;
        t.value = "" + XSBusiSdk.getScore();
        t.pbMax = XSBusiSdk.getNextDrawScore();
        new WithdrawTipView(this, t).addToContainer(llLuckyDrawTip);

        updateLuckyDrawNowView();
        updateWithDrawNowView();

        // Loading stays visible until the config callback runs hideLoading on the UI thread.
        showLoading();
        updateWithdrawConfig();

    }

    /**
     * The ball config is requested only from inside the amount config callback, so both results
     * are handled together in one UI-thread block. Nothing runs if the activity is finishing. This
     * method is also called again after a withdrawal whose response sets refresh.
     */
    private void updateWithdrawConfig() {
        XSBusiSdk.getNewWithdrawConfig(data -> XSBusiSdk.getBallWithdrawConfig(withdrawConfigV6Bean -> {
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    hideLoading();
                    // hideLoading runs before this check so the spinner clears on failure as well.
                    // On failure the previous config fields and lists are kept untouched.
                    if (data == null || withdrawConfigV6Bean == null || withdrawConfigV6Bean.xiGuaExplainV3 == null) {
                        showToast("获取提现配置失败");
                        return;
                    }
                    withdrawConfig = data;
                    WithdrawActivity2.this.withdrawConfigV6Bean = withdrawConfigV6Bean;
                    initListData();
                    updateWithdrawInfo(withdrawConfig);
                });
            }
        }));
    }


    /**
     * Amount items are kept when their type is not 1, or when they are type 1 with residue above
     * 0. For example, type 1 with residue 0 is dropped, while type 2 with residue 0 is kept. Ball
     * items are kept only with residue above 0. onAmountItem(0) then selects the first kept amount
     * item by rebuilding the same filtered list.
     */
    private void initListData() {
        List<WithdrawItemV3> list = new ArrayList<>();
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type != 1 || (withdrawConfig.withdrawConfigs.get(i).type == 1 && withdrawConfig.withdrawConfigs.get(i).residue > 0)) {
                list.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }
        withdrawAmountAdapter.setData(list);

        List<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> list2 = new ArrayList<>();
        for (int i = 0; i < withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.size(); i++) {
            if (withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i).residue > 0) {
                list2.add(withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i));
            }
        }
        withdrawBallAdapter.setData(list2);
        onAmountItem(0);
        updateConditions(CONDITIONS_AMOUNT);
    }

    /**
     * Needs the item for the given type to be non-null: itemAmount for CONDITIONS_AMOUNT, itemBall
     * for CONDITIONS_BALL. Each branch shows one panel, hides the other, and rewrites its title
     * and info text.
     */
    private void updateConditions(int type) {
        if (type == CONDITIONS_AMOUNT) { //初始化提现说明
            llAmountConditions.setVisibility(View.VISIBLE);
            llBallConditions.setVisibility(View.GONE);

            tvAmountCTitle.setText(itemAmount.balance + "元提现说明：");
            tvAmountCInfo.setText("【提现条件】：" + itemAmount.tipBar1);
            // The match is an exact string match, so a balance of "0.30" would not take this
            // branch. The info is replaced with the packet limit and the received count from
            // getSUCCCount.
            if ("0.3".equals(itemAmount.balance) && XSBusiSdk.getWithdrawMode() == MODE_WITHDRAW_2048) {
                tvAmountCInfo.setText("【提现条件】：领取" + XSBusiSdk.getWithdraw3Limit() + "个红包后可提现");
                tvAmountCInfo.append("\n【已领取红包】：" + XSBusiSdk.getSUCCCount() + "个");
            }
            // Progress lines appear only when the balance is covered. For example, balance "1"
            // against cash "2.5" passes. Login days are tested before level, so at most one of the
            // two extra blocks is appended.
            if (Utils.getFloatValue(itemAmount.balance) <= Utils.getFloatValue(XSBusiSdk.getCashAmount())) {//余额足够
                if (withdrawConfig == null) return;
                if (itemAmount.daysLogin < itemAmount.totalDdays) { //未满足登录天数要求
                    tvAmountCInfo.append("\n【已累计登录天数】：" + itemAmount.daysLogin + "天");
                    tvAmountCInfo.append("\n【今日领取红包数】：" + XSBusiSdk.getDailySUCCount() + "个");
                } else if (withdrawConfig.level < itemAmount.totalLevel) { // 未满足等级需足
                    tvAmountCInfo.append("\n【当前等级】：" + withdrawConfig.level + "级");
                }
            }
        } else if (type == CONDITIONS_BALL) { //初始化球提现说明
            llAmountConditions.setVisibility(View.GONE);
            llBallConditions.setVisibility(View.VISIBLE);

            tvBallCTitle.setText(itemBall.balance + "元提现说明：");
            // The fruit config is looked up by the item id. When it is missing, only the title has
            // been updated and the info keeps its previous text.
            FruitConfig fruitConfig = XSBusiSdk.getFruitConfigByWid(itemBall.id);
            if (fruitConfig == null) return;
            int count = XSBusiSdk.getFruitCombineCount(fruitConfig.fid);
            int maxCount = fruitConfig.count;

            tvBallCInfo.setText("【提现条件】：消除" + fruitConfig.count + "个" + fruitConfig.fruit);
            // The fruit count condition comes first. Only once the count reaches the configured
            // amount is the text replaced by tipBar1, plus either the login-day lines or the level
            // line.
            if (count < maxCount) {
                tvBallCInfo.append("\n【当前数量】：" + count + "个");
            } else if (withdrawConfigV6Bean != null && withdrawConfigV6Bean.xiGuaExplainV3 != null) {
                if (itemBall.daysLogin < itemBall.totalDdays) { //登录天数未满足
                    tvBallCInfo.setText("【提现条件】：" + itemBall.tipBar1);
                    tvBallCInfo.append("\n【已累计登录天数】：" + itemBall.daysLogin + "天");
                    tvBallCInfo.append("\n【今日领取红包数】：" + XSBusiSdk.getDailySUCCount() + "个");
                } else if (withdrawConfigV6Bean.xiGuaExplainV3.level < itemBall.totalLevel) {// 未满足等级需足
                    tvBallCInfo.setText("【提现条件】：" + itemBall.tipBar1);
                    tvBallCInfo.append("\n【当前等级】：" + withdrawConfigV6Bean.xiGuaExplainV3.level + "级");
                }
            }

        }

    }

    /**
     * The grid not holding the selection receives -1 as its current position.
     */
    private void updateListData() {
        withdrawAmountAdapter.setCurrentPosition(amountPosition);
        withdrawAmountAdapter.notifyDataSetChanged();
        withdrawBallAdapter.setCurrentPosition(ballPosition);
        withdrawBallAdapter.notifyDataSetChanged();

    }

    @Override
    public void onAmountItem(int position) {
        List<WithdrawItemV3> list = new ArrayList<>();
        for (int i = 0; i < withdrawConfig.withdrawConfigs.size(); i++) {
            if (withdrawConfig.withdrawConfigs.get(i).type != 1 || (withdrawConfig.withdrawConfigs.get(i).type == 1 && withdrawConfig.withdrawConfigs.get(i).residue > 0)) {
                list.add(withdrawConfig.withdrawConfigs.get(i));
            }
        }
        itemAmount = list.get(position);
        itemBall = null;
        amountPosition = position;
        ballPosition = -1;
        updateConditions(CONDITIONS_AMOUNT);
        updateListData();
    }

    @Override
    public void onBallItem(int position) {
        itemAmount = null;
        List<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> list = new ArrayList<>();
        for (int i = 0; i < withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.size(); i++) {
            if (withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i).residue > 0) {
                list.add(withdrawConfigV6Bean.xiGuaExplainV3.withdrawConfigs.get(i));
            }
        }
        itemBall = list.get(position);
        amountPosition = -1;
        ballPosition = position;
        updateConditions(CONDITIONS_BALL);
        updateListData();
    }

    @Override
    public void onBallUnlock(int fid) {
        FruitConfig fruitConfig = XSBusiSdk.getFruitConfigByFid(fid - 1);
        if (fruitConfig == null) return;
        int cur = XSBusiSdk.getFruitCombineCount(fid - 1);
        showWithdrawErrorTip(0, "消除" + fruitConfig.count + "个" + fruitConfig.fruit + "后即可解锁", cur, fruitConfig.count);
    }

    /**
     * Joins the tip lines with newlines, then deletes the last character. For example, ["a","b"]
     * builds "a\nb\n" and ends as "a\nb". A null or empty array returns early, leaving the
     * previous text.
     */
    private void updateWithdrawInfo(WithdrawConfigBean data) {
        if (data.tipBarList == null || data.tipBarList.length <= 0) return;
        StringBuilder sb = new StringBuilder();
        for (String s : data.tipBarList) {
            sb.append(s);
            sb.append("\n");
        }
        sb.deleteCharAt(sb.length() - 1);
        tvWithdrawInfo.setText(sb.toString());
    }

    /**
     * Gates run in a fixed order: wx binding, selection, config, type 1 residue, the 2048-mode
     * "0.3" packet limit, type 2 balance, login days, then level. The first failing gate shows a
     * message and returns, and only an item passing all of them is sent. The unbound case opens
     * the login overlay, whose bind success re-enters here.
     */
    private void withdrawAmount(WithdrawItemV3 item) {
        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView();
            return;
        }
        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }
        if (withdrawConfig == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        if (item.type == 1 && item.residue <= 0) {
            showToast("已经提现过了");
            return;
        }

        if ("0.3".equals(item.balance) && XSBusiSdk.getWithdrawMode() == MODE_WITHDRAW_2048 && XSBusiSdk.getWithdraw3Limit() > XSBusiSdk.getSUCCCount()) {
            showToast("领取" + XSBusiSdk.getWithdraw3Limit() + "个红包后可提现");
            return;
        }


        // For example, with balance "5", cash "3.2" and user amount "3.2", the check 5.0 > 3.2
        // fails the gate. diff is formatted from 5 - 3.2, and the bar gets floor values 3 of 5
        // because ProgressBar takes ints. The six-argument overload shows the exact strings as
        // "3.2/5".
        if (item.type == 2 && Utils.getFloatValue(item.balance) > Utils.getFloatValue(XSBusiSdk.getCashAmount()) && withdrawConfig != null) {
            String diff = Utils.formatFloatStr(Utils.getFloatValue(item.balance) - Utils.getFloatValue(XSBusiSdk.getUserAmount()));
            showWithdrawErrorTip(0, "余额满" + item.balance + "元即可提现,还差<font color=#FC6A59>" + diff + "元</font>", (int) Math.floor(Utils.getFloatValue(XSBusiSdk.getUserAmount())), (int) Math.floor(Utils.getFloatValue(item.balance)), XSBusiSdk.getUserAmount(), item.balance);
            return;
        }


        // If today's packet count is below getLogin2048, the tip reports packets still needed
        // today. For example, 5 required and 2 received gives 3, with progress 2/5. Otherwise it
        // reports the remaining days, totalDdays - daysLogin, with progress daysLogin/totalDdays.
        if (item.daysLogin < item.totalDdays) {
            if (XSBusiSdk.getLogin2048() > XSBusiSdk.getDailySUCCount()) {
                showWithdrawErrorTip(0, "累计登录" + item.totalDdays + "天，每天领取" + XSBusiSdk.getLogin2048() + "个红包即可提现，今日还需领取<font color=#FC6A59>" + (XSBusiSdk.getLogin2048() - XSBusiSdk.getDailySUCCount()) + "个红包</font>", XSBusiSdk.getDailySUCCount(), XSBusiSdk.getLogin2048());
            } else {
                showWithdrawErrorTip(0, "累计登录" + item.totalDdays + "天，每天领取" + XSBusiSdk.getLogin2048() + "个红包即可提现，还差<font color=#FC6A59>" + (item.totalDdays - item.daysLogin) + "天</font>", item.daysLogin, item.totalDdays);
            }
            return;
        }

        if (withdrawConfig != null && withdrawConfig.level < item.totalLevel) {
            showWithdrawErrorTip(0, "等级达到" + item.totalLevel + "即可提现，还差" + (item.totalLevel - withdrawConfig.level) + "级", withdrawConfig.level, item.totalLevel);
            return;
        }

        showLoading();
        // All UI work is posted to the UI thread. The cash label is refreshed and the message
        // toasted for every code. Code "1007" reopens the login overlay and skips the rest. Code
        // "0" shows the success overlay with the item balance. A true refresh flag reloads both
        // configs.
        XSBusiSdk.withdraw(this, item.id, data -> {
            hideLoading();
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    tvAmount.setText(XSBusiSdk.getCashAmount() + "元");
                    showToast(data.msg);
                    if (data.code.equals("1007")) {
                        showWXLoginView();
                        return;
                    }

                    if (data.code.equals("0")) {
                        withdrawSucTip.setVisibility(View.VISIBLE);
                        TextView tvReward = findViewById(R.id.rewardText);
                        tvReward.setText(item.balance);
                    }

                    if (data.refresh) {
                        updateWithdrawConfig();
                    }

                });
            }
        });
    }

    /**
     * Same gate pattern as withdrawAmount, but residue must be above 0 for every ball item. The
     * fruit count gate replaces the balance checks, and level comes from xiGuaExplainV3 rather
     * than withdrawConfig.
     */
    private void withdrawBall(WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item) {
        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView();
            return;
        }
        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }
        if (withdrawConfigV6Bean == null || withdrawConfigV6Bean.xiGuaExplainV3 == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        if (item.residue <= 0) {
            showToast("已经提现过了");
            return;
        }

        FruitConfig fruitConfig = XSBusiSdk.getFruitConfigByWid(item.id);
        if (fruitConfig == null) {
            showToast("读取配置信息失败");
            return;
        }
        int maxCount = fruitConfig.count;
        int count = XSBusiSdk.getFruitCombineCount(fruitConfig.fid);
        // For example, maxCount 10 and count 7 reports 3 still missing, with the bar at 7 of 10.
        if (maxCount > count) {
            showWithdrawErrorTip(1, "消除" + maxCount + "个" + fruitConfig.fruit + "即可提现，还差<font color=#FC6A59>" + (maxCount - count) + "个</font>", count, maxCount);
            return;
        }

        if (item.daysLogin < item.totalDdays) {
            if (XSBusiSdk.getLogin2048() > XSBusiSdk.getDailySUCCount()) {
                showWithdrawErrorTip(1, "累计登录" + item.totalDdays + "天，每天领取" + XSBusiSdk.getLogin2048() + "个红包即可提现，今日还需领取<font color=#FC6A59>" + (XSBusiSdk.getLogin2048() - XSBusiSdk.getDailySUCCount()) + "个红包</font>", XSBusiSdk.getDailySUCCount(), XSBusiSdk.getLogin2048());
            } else {
                showWithdrawErrorTip(1, "累计登录" + item.totalDdays + "天，每天领取" + XSBusiSdk.getLogin2048() + "个红包即可提现，还差<font color=#FC6A59>" + (item.totalDdays - item.daysLogin) + "天</font>", item.daysLogin, item.totalDdays);
            }
            return;
        }

        if (withdrawConfigV6Bean.xiGuaExplainV3.level < item.totalLevel) {
            showWithdrawErrorTip(1, "等级达到" + item.totalLevel + "即可提现，还差" + (item.totalLevel - withdrawConfigV6Bean.xiGuaExplainV3.level) + "级", withdrawConfigV6Bean.xiGuaExplainV3.level, item.totalLevel);
            return;
        }

        showLoading();
        // Handled like the amount response, except the fruit count label is also refreshed from
        // get2048Count.
        XSBusiSdk.withdrawBall(item.id, data -> {
            hideLoading();
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    tvAmount.setText(XSBusiSdk.getCashAmount() + "元");
                    tvCount2048.setText(XSBusiSdk.get2048Count() + "个");
                    showToast(data.msg);
                    if (data.code.equals("1007")) {
                        showWXLoginView();
                        return;
                    }

                    if (data.code.equals("0")) {
                        withdrawSucTip.setVisibility(View.VISIBLE);
                        TextView tvReward = findViewById(R.id.rewardText);
                        tvReward.setText(item.balance);
                    }

                    if (data.refresh) {
                        updateWithdrawConfig();
                    }

                });
            }
        });
    }

    /**
     * The close button only hides the success overlay. rewardOp finishes the activity, which also
     * sends the refresh_home callback through the finish override.
     */
    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        findViewById(R.id.withdrawSucClose).setOnClickListener(v -> {
            withdrawSucTip.setVisibility(View.GONE);
        });

        findViewById(R.id.rewardOp).setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * LinkMovementMethod is needed for the ClickableSpans built by getClickableSpan to receive
     * taps. The privacy text from the layout is replaced by its spanned version.
     */
    private void initWxLoginView() {
        wxLoginSpan = findViewById(R.id.wxLoginSpan);
        ((TextView) findViewById(R.id.wxLoginText)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.wxLoginTipText)).getPaint().setFakeBoldText(true);

        findViewById(R.id.wxLoginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLoginSpan.setVisibility(View.GONE);
            }
        });

        wxLoginCb = findViewById(R.id.wxLoginPrivacy);
        wxLoginBtn = findViewById(R.id.wxLoginBtn);

        TextView tvPrivacy = findViewById(R.id.wxLoginPrivacyText);
        tvPrivacy.getPaint().setFakeBoldText(true);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(getClickableSpan(tvPrivacy.getText().toString()));
    }

    /**
     * Finds the first occurrence of each of the two fixed phrases in the text and covers exactly
     * that phrase's length with a Clickable. Each Clickable opens a fixed web page through an
     * ACTION_VIEW intent. The text must contain both phrases for the spans to be placed.
     */
    private SpannableString getClickableSpan(String name) {
        View.OnClickListener click = (view) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.example/game/pprivacy.html"));
            startActivity(intent);
        };
        View.OnClickListener userClick = (view) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.example/game/pservice.html"));
            startActivity(intent);
        };
        SpannableString result = new SpannableString(name);
        int start = name.indexOf("隐私政策");
        int end = start + "隐私政策".length();
        result.setSpan(new Clickable(click), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int start1 = name.indexOf("用户协议");
        int end1 = start1 + "用户协议".length();
        result.setSpan(new Clickable(userClick), start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * The checkbox starts unchecked for a coop channel without attr, or for the channel string
     * EE_DEFAUL, and checked otherwise. The button listener is replaced on each show. The button
     * only hides the overlay and starts binding when the box is checked; otherwise it shows a
     * toast.
     */
    private void showWXLoginView() {
        wxLoginSpan.setVisibility(View.VISIBLE);

        if (XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
            wxLoginCb.setChecked(false);
        } else {
            if ("EE_DEFAUL".equals(ChannelTools.getChannel())) { //默认渠道
                wxLoginCb.setChecked(false);
            } else {
                wxLoginCb.setChecked(true);
            }
        }


        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (wxLoginCb.isChecked()) {
                    wxLoginSpan.setVisibility(View.GONE);
                    tryBindWx();
                } else {
                    SafeToast.show(WithdrawActivity2.this, "请勾选阅读隐私政策及用户协议后进行微信登录", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * On success, the overlay is hidden and the current selection is retried, amount first, so the
     * user does not tap withdraw again. On error, the overlay is hidden and the message toasted;
     * the "" + concatenation renders a null message as text.
     */
    private void tryBindWx() {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                wxLoginSpan.setVisibility(View.GONE);
                if (itemAmount != null) {
                    withdrawAmount(itemAmount);
                } else {
                    if (itemBall != null) {
                        withdrawBall(itemBall);
                    }
                }
            }

            @Override
            public void onWxBindError(String errorMsg) {
                wxLoginSpan.setVisibility(View.GONE);
                WithdrawActivity2.this.showToast("" + errorMsg);
            }
        });
    }

    /**
     * Only acts when already bound. Dismissing the dialog submits the current selection through
     * the same amount-first dispatch.
     */
    private void showWithdrawInfoPop() {
        if (!XSBusiSdk.isWXBind()) return;
        WithdrawInfoDialog dialog = new WithdrawInfoDialog(this);
        dialog.show();
        dialog.setOnDismissListener(dialog1 -> {
            if (itemAmount != null) {
                withdrawAmount(itemAmount);
            } else {
                if (itemBall != null) {
                    withdrawBall(itemBall);
                }
            }
        });
    }

    private void dismissWithdrawRecord() {
        withdrawRecordSpan.setVisibility(View.GONE);
    }


    /**
     * The list is cleared and notified before the overlay appears, so stale rows are not shown
     * while loading. The request passes 0, and the result is handled on the UI thread unless the
     * activity is finishing.
     */
    private void showWithdrawRecord() {
        curRecords.clear();
        recordAdapter.notifyDataSetChanged();
        withdrawRecordSpan.setVisibility(View.VISIBLE);
        showLoading();

        XSBusiSdk.getWithdrawRecord(0, new WithdrawRecordCallback() {
            @Override
            public void onWithdrawRecordResult(WithdrawRecordList result) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            onWithdrawResultGet(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * A "0" code with null or empty data returns without change, leaving the list empty from
     * showWithdrawRecord. Any other code shows the server message.
     */
    private void onWithdrawResultGet(WithdrawRecordList result) {
        if ("0".equals(result.code)) {
            if (result.data == null || result.data.isEmpty()) return;
            curRecords.clear();
            curRecords.addAll(result.data);
            recordAdapter.notifyDataSetChanged();
        } else {
            showToast("" + result.msg);
        }

    }

    /**
     * Reads curRecords directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return curRecords.size();
        }

        @Override
        public WithdrawRecord getItem(int i) {
            return curRecords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A holder is built only for a freshly inflated row. Recycled rows reuse the holder
            // stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(WithdrawActivity2.this).inflate(R.layout.qdp_item_withdrawrecord_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.itemView = view.findViewById(R.id.container);
                holder.tvDate = view.findViewById(R.id.date);
                holder.tvAmount = view.findViewById(R.id.amount);
                holder.tvAmount.getPaint().setFakeBoldText(true);
                holder.tvInfo = view.findViewById(R.id.statusInfo);
                holder.vStatus = view.findViewById(R.id.status);
                view.setTag(holder);
            }
            WithdrawRecord item = curRecords.get(i);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Only the last row gets a 10dp bottom margin. Other rows reset it to 0, because a
            // recycled view may carry the margin from an earlier last-row use.
            if (i == getCount() - 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                params.bottomMargin = Utils.dip2px(WithdrawActivity2.this, 10);
                holder.itemView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                params.bottomMargin = 0;
                holder.itemView.setLayoutParams(params);
            }
            // Spaces in the date become line breaks, so a date and time separated by a space
            // render on two lines.
            holder.tvDate.setText(item.date.replace(" ", "\n"));
            holder.tvAmount.setText("+" + item.amount + "元");
            holder.vStatus.setVisibility(View.VISIBLE);
            // Green is reset on every bind because the failure branch turns recycled views red.
            // The status is picked by the first substring found in msg, in the order success,
            // failure, review, and the icon is hidden when none matches.
            holder.tvAmount.setTextColor(Color.parseColor("#1EAC20"));
            if (item.msg.contains("成功")) {
                holder.vStatus.setBackgroundResource(R.mipmap.fruit_ic_withdraw_success);
            } else if (item.msg.contains("失败")) {
                holder.tvAmount.setTextColor(Color.parseColor("#AC1E39"));
                holder.vStatus.setBackgroundResource(R.mipmap.fruit_ic_withdraw_failure);
            } else if (item.msg.contains("审核")) {
                holder.vStatus.setBackgroundResource(R.mipmap.fruit_ic_withdraw_review);
            } else {
                holder.vStatus.setVisibility(View.GONE);
            }

            holder.tvInfo.setText(item.info);

            return view;
        }

        private class ViewHolder {
            public View itemView;
            public TextView tvDate;
            public TextView tvAmount;
            public TextView tvInfo;
            public View vStatus;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (withdrawRecordSpan.getVisibility() == View.VISIBLE) {
                dismissWithdrawRecord();
                return true;
            }

            if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            }

            if (wxLoginSpan.getVisibility() == View.VISIBLE) {
                wxLoginSpan.setVisibility(View.GONE);
                return true;
            }

            if (vErrorTipSpan.getVisibility() == View.VISIBLE) {
                vErrorTipSpan.setVisibility(View.GONE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    //错误提示
    private View vErrorTipSpan;
    private ImageView ivErrorTipTitle;
    private View vErrorTipClose;
    private View vErrorTipOK;
    private View vErrorTipText;
    private TextView tvErrorTipInfo;
    private ProgressBar pbErrorTipPro;
    private TextView tvErrorTipProText;

    /**
     * Adapts a View.OnClickListener to ClickableSpan, so getClickableSpan can pass plain lambdas
     * for each phrase.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写父类updateDrawState方法，设置链接颜色并去掉下划线
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF3020"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Close only hides the error overlay, while OK finishes the whole activity.
     */
    private void initWithdrawErrorTipView() {
        vErrorTipSpan = findViewById(R.id.witdrawErrorSpan);
        ivErrorTipTitle = findViewById(R.id.withdrawErrorTitle);
        vErrorTipClose = findViewById(R.id.withdrawErrorClose);
        vErrorTipClose.setOnClickListener(v -> {
            vErrorTipSpan.setVisibility(View.GONE);
        });

        vErrorTipOK = findViewById(R.id.withdrawErrorOK);
        vErrorTipOK.setOnClickListener(v -> {
            finish();
        });

        vErrorTipText = findViewById(R.id.withdrawErrorTip);

        tvErrorTipInfo = findViewById(R.id.withdrawErrorInfo);
        pbErrorTipPro = findViewById(R.id.withdrawErrorPro);
        tvErrorTipProText = findViewById(R.id.withdrawErrorProText);
    }

    /**
     * Keeps the bar's int progress separate from the displayed text. This lets decimal amounts
     * appear in the text while the bar uses floored ints.
     */
    private void showWithdrawErrorTip(int type, String info, int curProgress, int maxProgress, String pText, String pTextMax) {
        updateWithdrawErrorView(type, info);
        pbErrorTipPro.setMax(maxProgress);
        pbErrorTipPro.setProgress(curProgress);
        tvErrorTipProText.setText(pText + "/" + pTextMax);
    }


    /**
     * The text is built from the same ints that drive the bar, for example "7/10".
     */
    private void showWithdrawErrorTip(int type, String info, int curProgress, int maxProgress) {
        updateWithdrawErrorView(type, info);
        pbErrorTipPro.setMax(maxProgress);
        pbErrorTipPro.setProgress(curProgress);
        tvErrorTipProText.setText(curProgress + "/" + maxProgress);
    }

    /**
     * The info is parsed with Html.fromHtml, so the font color tags that callers embed render as
     * colored text.
     */
    private void updateWithdrawErrorView(int type, String info) {
        vErrorTipSpan.setVisibility(View.VISIBLE);
        ivErrorTipTitle.setImageResource(R.mipmap.ic_withdraw_error_red);
        vErrorTipText.setVisibility(View.VISIBLE);
        tvErrorTipInfo.setText(Html.fromHtml(info));
    }

    @Override
    public void finish() {
        super.finish();
        BridgeHelper.getBridge().XSSdkCallback("refresh_home", "{}");
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
