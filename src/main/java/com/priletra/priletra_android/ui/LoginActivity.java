/*
 * Runs the login screen, which keeps two login fragments tagged "num" and "code" in one container
 * and shows one at a time. onCreate starts an update check and sets a translucent status bar
 * before the base setup runs. initData either jumps straight to TestActivity when a usable token
 * is stored or sets up the fragments. The two tab views call switchFragment, which swaps which
 * fragment is visible and restyles the tabs. When a dialog is dismissed, the activity's pending
 * HTTP requests are cancelled.
 */
package com.priletra.priletra_android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.fragment.LoginCodeFragment;
import com.priletra.priletra_android.fragment.LoginNumFragment;
import com.priletra.priletra_android.ui.base.BaseActivity;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HttpUtil;
import com.priletra.priletra_android.util.http.UpdateManager;
import com.priletra.priletra_android.widget.LongClickLinearLyout;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private TextView login_code;
    private TextView login_num;
    private LongClickLinearLyout login_lin;

    /**
     * Both fragments stay added to login_fl, and switching only shows one and hides the other, so
     * each keeps its own state.
     */
    private LoginNumFragment frag_num;
    private LoginCodeFragment frag_code;
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate so the restore lookup below can use it; initView fetches
        // it again.
        manager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            frag_num = (LoginNumFragment) manager.findFragmentByTag("num");
            frag_code = (LoginCodeFragment) manager.findFragmentByTag("code");
        }

        // 检查更新
        UpdateManager um = new UpdateManager(this);
        um.checkUpdate();

        // 沉浸式状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        manager = getSupportFragmentManager();

        login_num = (TextView) findViewById(R.id.fruit_login_num);
        login_code = (TextView) findViewById(R.id.fruit_login_code);
        login_lin = (LongClickLinearLyout) findViewById(R.id.activity_login_lin);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // 已登录则直接跳转到首页
        if (UserManager.getInstance().isLogin(this)) {
            String token = UserManager.getInstance().getToken(this);
            // An empty token or the value "login" counts as not logged in, and both fall through
            // to fragment setup.
            if (!TextUtils.isEmpty(token) && !"login".equals(token)) {
                Intent mainIntent = new Intent(this, TestActivity.class);
                mainIntent.putExtra("extra_url", "main");
                startActivity(mainIntent);
                // finish removes the login screen so going back from the main page does not return
                // here; return skips fragment setup.
                finish();
                return;
            }
        }
        initFragment();
    }

    @Override
    public void setListener() {
        login_num.setOnClickListener(this);
        login_code.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fruit_login_num:
                switchFragment("num");
                break;
            case R.id.fruit_login_code:
                switchFragment("code");
                break;
            default:
                break;
        }
    }

    /**
     * 初始化两个fragment
     */
    private void initFragment() {
        // 页面重建时沿用已恢复的fragment（onCreate 中查找时还未恢复）
        frag_num = (LoginNumFragment) manager.findFragmentByTag("num");
        frag_code = (LoginCodeFragment) manager.findFragmentByTag("code");
        // Both tags must be found to reuse the fragments; otherwise a fresh pair is created and
        // added to login_fl in one transaction.
        if (frag_num == null || frag_code == null) {
            frag_num = new LoginNumFragment();
            frag_code = new LoginCodeFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.login_fl, frag_num, "num").add(R.id.login_fl, frag_code, "code").commit();
        }
        // Always opens on the "num" fragment, also after a restore.
        switchFragment("num");
    }

    /**
     * 通过按钮点击，切换Fragment
     *
     * @param tag "num" 或 "code"
     */
    public void switchFragment(String tag) {
        // For a tag other than "num" or "code", this transaction is never committed and the tabs
        // keep their styles.
        FragmentTransaction transaction = manager.beginTransaction();
        if ("num".equals(tag)) {
            transaction.show(frag_num).hide(frag_code).commit();
        } else if ("code".equals(tag)) {
            transaction.show(frag_code).hide(frag_num).commit();
        }
        setTextBack(tag);
    }

    /**
     * The selected tab gets the checked color and the fruit_choices background; the other gets the
     * normal color on a plain login_back background.
     */
    private void setTextBack(String tag) {
        if ("num".equals(tag)) {
            login_num.setTextColor(getResources().getColor(R.color.login_checked));
            login_num.setBackgroundResource(R.drawable.fruit_choices);

            login_code.setTextColor(getResources().getColor(R.color.login_normal));
            login_code.setBackgroundColor(getResources().getColor(R.color.login_back));
        } else if ("code".equals(tag)) {
            login_code.setTextColor(getResources().getColor(R.color.login_checked));
            login_code.setBackgroundResource(R.drawable.fruit_choices);

            login_num.setTextColor(getResources().getColor(R.color.login_normal));
            login_num.setBackgroundColor(getResources().getColor(R.color.login_back));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels HTTP requests registered for this activity whenever a dialog closes.
        HttpUtil.getInstance().cancelRequest(this);
    }
}
