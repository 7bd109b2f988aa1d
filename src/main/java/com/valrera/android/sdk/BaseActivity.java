/*
 * Sets up each screen in a fixed order (layout, then initView, then initData) and gives subclasses
 * one reusable loading dialog plus toasts that go through SafeToast.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;

/**
 * A screen: its layout, then initView() and initData(); a loading view and toasts.
 */
public abstract class BaseActivity extends Activity {
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so initView can find its views, and initData runs last, once
        // those views exist.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected abstract void initData();

    protected void showLoading() {
        // The dialog is built on first use and reused after that; because it is not cancelable,
        // only hideLoading closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中…");
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        // Does nothing if showLoading never ran or the dialog is already dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String text) {
        SafeToast.show(this, text, Toast.LENGTH_SHORT);
    }
}
