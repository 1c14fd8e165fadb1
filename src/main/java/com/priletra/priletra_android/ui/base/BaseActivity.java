/*
 * Shared base for activities. onCreate registers the activity with ActivityManager, sets the
 * layout when the id is positive, builds the progress dialog, and then calls initView, initData
 * and setListener in that order. Clicks are routed to onViewClick. onPause and onResume report to
 * JPush. onDestroy cancels HTTP requests keyed by this activity, unregisters it and dismisses the
 * dialog before calling super.
 */
package com.priletra.priletra_android.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.priletra.priletra_android.ActivityManager;
import com.priletra.priletra_android.util.http.HttpUtil;
import com.priletra.priletra_android.widget.ProgressDialog;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener, DialogInterface.OnDismissListener {
    protected ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        int layoutResId = getLayoutResId();
        // A zero or negative id skips setContentView, so a subclass can build its own views in
        // initView.
        if (layoutResId > 0) {
            setContentView(layoutResId);
        }
        // The dialog is created before initView so subclasses can use it there. Its dismissal
        // reaches onDismiss, which is empty unless overridden.
        progress = new ProgressDialog(this);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(true);
        progress.setOnDismissListener(this);

        // 初始化View
        initView(savedInstanceState);
        // 初始化Data
        Intent intent = getIntent();
        // initData runs after initView, so it can fill views that have already been found.
        initData(intent, savedInstanceState);
        // 初始化事件
        setListener();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * 获取引用的layout的id,如不需要则返回<=0
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化View
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 初始化Data
     */
    protected abstract void initData(Intent intent, Bundle savedInstanceState);

    /**
     * 初始化事件
     */
    protected abstract void setListener();

    /**
     * 点击事件
     */
    protected abstract void onViewClick(View v);

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        HttpUtil.getInstance().cancelRequest(this);
        ActivityManager.getInstance().removeActivity(this);
        // The dialog exists from onCreate onward, so it is never null here.
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * 按id查找控件并转换为所需类型
     */
    protected final <T extends View> T findView(int id) {
        // The cast is unchecked: T comes from the caller's target type, so a mismatched view type
        // fails with ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
