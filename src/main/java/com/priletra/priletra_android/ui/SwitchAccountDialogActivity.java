/*
 * Asks the user, in a dialog, whether to switch to the supplier account named by the launching
 * Intent or to keep the current account. initData reads the extras and then builds the dialog,
 * which cannot be dismissed without choosing. The left option requests a new token for the
 * supplier id, caches the returned token and supplier id through UserManager, and opens
 * TestActivity with the "massage" extra. The right option sends a user who is not logged in to
 * LoginActivity after clearing cookies. It sends a logged-in user with a non-empty token to
 * TestActivity with the "main" extra.
 */
package com.priletra.priletra_android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priletra.priletra_android.ActivityManager;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.ui.base.BaseActivity;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.CookieUtils;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换供应商账户
 */
public class SwitchAccountDialogActivity extends BaseActivity {

    /**
     * These keys are read in initData; a missing extra leaves the matching field null.
     */
    public static final String KEY_EXTRA_COMPANY = "Company";
    public static final String KEY_EXTRA_SUPPLIERID = "SupplierID";
    public static final String KEY_EXTRA_URL = "URL";

    private String company;
    private String supplierID;
    private String url;

    @Override
    protected int getLayoutResId() {
        // No layout resource is supplied here; the visible UI is the dialog built in
        // showSwitchAccountDialog.
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The extras are read before the dialog is built, because its message uses company and its
        // left option uses supplierID.
        company = intent.getStringExtra(KEY_EXTRA_COMPANY);
        supplierID = intent.getStringExtra(KEY_EXTRA_SUPPLIERID);
        url = intent.getStringExtra(KEY_EXTRA_URL);

        showSwitchAccountDialog();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View view) {

    }

    /**
     * Builds the dialog from the dialog_message layout, with a single listener that tells the two
     * options apart by view id.
     */
    private void showSwitchAccountDialog() {
        final Dialog msgDialog = new Dialog(this,
                R.style.CustomDialog_Margin_Eighty);
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_message, null);
        TextView contentTv = (TextView) contentView
                .findViewById(R.id.dialog_message_content_tv);
        TextView leftTv = (TextView) contentView
                .findViewById(R.id.dialog_message_left);
        TextView rightTv = (TextView) contentView
                .findViewById(R.id.dialog_message_right);
        View.OnClickListener shareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_message_left:// 切换账号
                        //关闭对话框
                        msgDialog.dismiss();
                        //切换账号
                        if (TextUtils.isEmpty(supplierID)) {
                            T.showMsgS(SwitchAccountDialogActivity.this, "未获取到供应商id");
                            finish();
                        } else {
                            switchAccount(supplierID);
                        }
                        break;
                    case R.id.dialog_message_right:// 原账号
                        //关闭对话框
                        msgDialog.dismiss();
                        //返回原账号
                        String token = UserManager.getInstance().getToken(SwitchAccountDialogActivity.this);
                        if (!UserManager.getInstance().isLogin(
                                SwitchAccountDialogActivity.this)) {// 如果未登录就跳转到登录页面
                            // Before LoginActivity is started, cookies are cleared and
                            // ActivityManager is asked to finish all activities.
                            CookieUtils.clear();
                            ActivityManager.getInstance().finishAllActivity();
                            startActivity(new Intent(
                                    SwitchAccountDialogActivity.this,
                                    LoginActivity.class));
                            finish();
                        } else if (!TextUtils.isEmpty(token)) {// 登录就跳转到首页
                            Intent mainIntent = new Intent(
                                    SwitchAccountDialogActivity.this,
                                    TestActivity.class);
                            mainIntent.putExtra("extra_url", "main");
                            startActivity(mainIntent);
                            finish();
                        }
                        break;
                }
            }
        };
        leftTv.setOnClickListener(shareClickListener);
        rightTv.setOnClickListener(shareClickListener);
        contentTv.setText(String.format(
                getResources().getString(R.string.switch_account_msg), company));
        msgDialog.setContentView(contentView);
        // Together with the next line, this ignores the back key and touches outside the dialog,
        // so one of the two options must be chosen.
        msgDialog.setCancelable(false);
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.show();
    }

    /**
     * The parameter shadows the field of the same name; the token request is made for the id that
     * was passed in.
     */
    private void switchAccount(String supplierID) {
        UserAPI.getNewToken(SwitchAccountDialogActivity.this, supplierID,
                new ResponseHandler() {

                    @Override
                    public void onSuccess(String successData) {
                        try {
                            // Malformed response text makes the constructor throw JSONException,
                            // which is caught below and reported as a server data error.
                            JSONObject jsonObject = new JSONObject(successData);
                            if (jsonObject != null) {
                                JSONObject dataObj = jsonObject
                                        .optJSONObject("data");
                                // If the response has no "data" object, nothing is cached and the
                                // activity stays open.
                                if (dataObj != null) {
                                    String token = dataObj.optString("token");
                                    // The supplier id that gets cached is the "supid" returned by
                                    // the server, not the id that was sent; optString yields an
                                    // empty string when the key is absent.
                                    String supplierID = dataObj.optString("supid");
                                    // A missing or empty token counts as bad server data: nothing
                                    // is cached and the user remains on this activity.
                                    if (TextUtils.isEmpty(token)) {
                                        T.showMsgS(SwitchAccountDialogActivity.this, "服务器数据异常");
                                    } else {
                                        // 缓存token
                                        UserManager.getInstance().cacheToken(token, SwitchAccountDialogActivity.this);
                                        // 缓存供应商id
                                        UserManager.getInstance().cacheSupplierID(supplierID, SwitchAccountDialogActivity.this);
                                        // The url is defaulted to the API host's desk path only
                                        // when the caller supplied none.
                                        if (TextUtils.isEmpty(url))
                                            url = HostManager.getApiHost() + "/DrpApp/Corp/desk";
                                        Intent massageIntent = new Intent(SwitchAccountDialogActivity.this, TestActivity.class);
                                        // After a successful switch, TestActivity is opened with
                                        // the "massage" extra rather than the "main" extra used by
                                        // the other option.
                                        massageIntent.putExtra("extra_url", "massage");
                                        startActivity(massageIntent);
                                        finish();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showMsgS(SwitchAccountDialogActivity.this, "服务器数据异常");
                        }
                    }

                    @Override
                    public void onFailure(String failureData, String errorMsg) {
                        // On failure only the error text is shown; the dialog is already dismissed
                        // and the activity is not finished.
                        T.showMsgS(SwitchAccountDialogActivity.this, errorMsg);
                    }
                });
    }
}
