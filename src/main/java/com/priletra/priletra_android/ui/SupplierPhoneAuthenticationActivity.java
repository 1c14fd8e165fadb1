/*
 * Lets a supplier verify a phone number with a one-time code and, on success, hands that number
 * back to the calling screen as the activity result. Clicks on the two buttons are routed through
 * onViewClick, which runs a validation step before each network call. The validation step stores
 * the trimmed inputs in fields that the requests then read, so a check must always run before a
 * request. Requesting a code starts a 60-second TimeCount that keeps the code button disabled. A
 * failed request stops the countdown early, and onDestroy cancels whatever countdown is still
 * running.
 */
package com.priletra.priletra_android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.HttpUtil;
import com.priletra.priletra_android.util.http.ResponseHandler;

/**
 * 供应方手机号认证（登陆）
 */
public class SupplierPhoneAuthenticationActivity extends TitleActivity {
    /**
     * Key under which the verified phone number is put into the result Intent when login with the
     * code succeeds.
     */
    public static final String KEY_EXTRA_PHONE = "Extra_Phone";
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeBtn;
    private Button submitBtn;
    /**
     * Written by checkPhone on every call, even when validation fails; requests are sent only
     * after a passing check, so they always use a validated value.
     */
    private String phoneNumber;
    private String code;
    /**
     * Most recent countdown, kept so that onDestroy can cancel it; each code request replaces it
     * with a new instance.
     */
    private TimeCount timer;

    @Override
    protected int getContentResId() {
        return R.layout.activity_phone_authentication;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setLeftIcon(R.drawable.ic_back_blue);
        setTitleText("手机号认证");
        getTitleBar().setBackgroundColor(Color.parseColor("#F9F9F9"));

        phoneEdit = findView(R.id.authentication_phone_edit);
        codeEdit = findView(R.id.authentication_code_edit);
        codeBtn = findView(R.id.authentication_code_btn);
        submitBtn = findView(R.id.authentication_submit_btn);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        // Both buttons use the activity as their listener, which routes their clicks to
        // onViewClick.
        codeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.authentication_code_btn://发送验证码
                if (checkPhone()) {
                    getVerifyCode();
                }
                break;
            case R.id.authentication_submit_btn://提交验证码
                if (checkForm()) {
                    checkCode();
                }
                break;
        }
    }

    /**
     * Returns true only when the trimmed phone text is non-empty and passes CommonUtil's format
     * check; otherwise it shows the matching prompt and returns false.
     */
    private boolean checkPhone() {
        boolean isCheck = false;
        phoneNumber = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            T.showMsgS(this, "请输入手机号");
        } else if (!CommonUtil.isPhoneNumberValid(phoneNumber)) {
            T.showMsgS(this, "手机号格式有误");
        } else {
            isCheck = true;
        }
        return isCheck;
    }

    private boolean checkForm() {
        boolean isCheck = false;
        // The phone is checked first, so an invalid phone stops the submit before the code field
        // is read.
        if (checkPhone()) {
            code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                T.showMsgS(this, "请输入验证码");
            } else {
                isCheck = true;
            }
        }
        return isCheck;
    }

    private void getVerifyCode() {
        // The countdown starts before the request is sent, so the button is disabled right away
        // while the request is in flight.
        final TimeCount timeCount = new TimeCount(60000, 1000);
        timeCount.start();
        timer = timeCount;
        UserAPI.getVerifyCode(this, phoneNumber, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onSuccess(String successData) {
                T.showMsgS(SupplierPhoneAuthenticationActivity.this, "验证码已发送");
            }

            @Override
            public void onFailure(String failureData, String errorMsg) {
                T.showMsgS(SupplierPhoneAuthenticationActivity.this, errorMsg);
                // cancel stops further ticks, and the direct onFinish call restores the button
                // label and clickability at once instead of after the full 60 seconds.
                timeCount.cancel();
                timeCount.onFinish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    /**
     * 限制验证码发送计时功能类
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            codeBtn.setText("重新获取");
            codeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            codeBtn.setClickable(false);
            // Integer division truncates the seconds; for example, 42500 ms remaining is shown as
            // "42秒后重发".
            codeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When a dialog this activity listens to is dismissed, HTTP requests registered under this
        // activity are cancelled through HttpUtil.
        HttpUtil.getInstance().cancelRequest(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止倒计时
        if (timer != null) {
            // Stopping the timer here prevents its callbacks from updating the buttons of a
            // destroyed activity.
            timer.cancel();
        }
    }

    /**
     * Called only after checkForm has passed, so it sends the stored phoneNumber and code.
     */
    private void checkCode() {
        UserAPI.loginWithCode(this, phoneNumber, code, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }

            @Override
            public void onSuccess(String successData) {
                // Returns the verified number to the caller with RESULT_OK and closes this screen.
                Intent data = new Intent();
                data.putExtra(KEY_EXTRA_PHONE, phoneNumber);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(String failureData, String errorMsg) {
                // On failure the screen stays open, so the user can correct the code and submit
                // again.
                T.showMsgS(SupplierPhoneAuthenticationActivity.this, errorMsg);
            }
        });
    }
}
