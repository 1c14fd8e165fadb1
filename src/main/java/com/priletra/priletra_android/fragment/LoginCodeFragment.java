/*
 * Runs phone-number login with an SMS verification code. findView reads the app's version code and
 * binds the views, setData opens the "login_shared_name" preferences, and setListener wires the
 * code request, login, experience page, registration page and a watcher that saves the typed
 * phone. Requesting a code checks the phone, starts a 60-second countdown on the code label and
 * calls the API. Login checks the phone and code; a response carrying a token sets a push alias,
 * caches the login flag, token and supplier ID, clears the saved phone and opens TestActivity.
 * When the fragment is shown again after being hidden, the saved phone is put back in the field.
 */
package com.priletra.priletra_android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.ui.ClearEditText;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.ui.base.BaseFragment;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号码的页面Fragment
 */
public class LoginCodeFragment extends BaseFragment {
    Button button_login_code;
    Button button_register_code;
    ClearEditText et_phone;
    ClearEditText et_codes;
    TextView tv_exper_code;
    private TextView code_tv;
    View view;
    /**
     * Set by checkPhone on every call, even when the number is invalid, so requests send the value
     * checked just before them.
     */
    private String mobile;
    /**
     * The trimmed code text, filled by checkForm before login sends it.
     */
    private String et_code;
    /**
     * Shared by the experience and register listeners, which each reset its target class and
     * overwrite extra_url before starting it.
     */
    Intent intent = new Intent();
    private SharedPreferences sharedPreferences;
    /**
     * Appended to the registration URL.
     */
    private int versionCode;
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private TimeCount time;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_code_num, container, false);
        return view;
    }

    @Override
    public void findView() {
        PackageInfo pi = null;
        try {
            // Reads this app's own package info to get the versionCode used in the registration
            // URL.
            pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = pi.versionCode;
        et_phone = (ClearEditText) view.findViewById(R.id.et_phone);
        et_codes = (ClearEditText) view.findViewById(R.id.et_code);
        tv_exper_code = (TextView) view.findViewById(R.id.tv_exper_code);
        code_tv = (TextView) view.findViewById(R.id.code_tv);
        button_login_code = (Button) view.findViewById(R.id.button_login_code);
        button_register_code = (Button) view.findViewById(R.id.button_register_code);
    }

    @Override
    public void setData() {
        // Holds the phone typed so far under "login_shared_phone_key"; onHiddenChanged restores it
        // from here.
        sharedPreferences = getActivity().getSharedPreferences("login_shared_name", Context.MODE_PRIVATE);
    }

    @Override
    public void setListener() {
        // Starts clickable; TimeCount turns clicks off during the countdown and back on when it
        // ends.
        code_tv.setClickable(true);
        code_tv.setFocusable(true);
        code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        button_login_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkForm fills mobile and et_code, and returns false after showing a message
                // when either is missing or the phone is invalid.
                if (checkForm()) {
                    login();
                }
            }

        });
        tv_exper_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), WebViewActivity.class);
                // Opens the experience page and finishes the host activity, so Back does not
                // return to this screen.
                intent.putExtra("extra_url", HostManager.getApiHost() + "/QuoB/Register/experience");
                startActivity(intent);
                getActivity().finish();
            }
        });
        button_register_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = "logout";
                intent.setClass(getActivity(), WebViewActivity.class);
                // Uses the fixed token "logout" and the version code; for example, version 12
                // gives "/DrpApp/Register/regi?token=logout&versionCode=12". Unlike the experience
                // page, this screen stays open.
                intent.putExtra("extra_url", HostManager.getApiHost() + "/DrpApp/Register/regi?token=" + token + "&versionCode=" + versionCode);
                startActivity(intent);
            }

        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips saving while the preferences are not yet loaded; otherwise each edit is
                // written synchronously with commit.
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString("login_shared_phone_key", s.toString()).commit();
                }
            }
        });
    }

    private void login() {
        // Checks the phone again, which refreshes mobile before it is sent.
        if (checkPhone()) {
            UserAPI.loginWithCode(getActivity(), mobile, et_code, new ResponseHandler() {
                private String data;

                @Override
                public void onStart() {
                    super.onStart();
                    // The progress dialog is shown here and hidden in onFinish.
                    progress.show();
                }

                @Override
                public void onSuccess(String responseString) {
                    // The response can arrive after the fragment has detached, and then there is
                    // no activity to show messages or start screens.
                    if (getActivity() == null) return;//页面已关闭
                    data = removeBOM(responseString);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // If the response has no "data" object, nothing is shown and no login
                        // state changes.
                        if (jsonObject != null) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {

                                String token = dataObj.optString("token");
                                String supplierID = dataObj.optString("supid");
                                // optString returns an empty string for a missing key, so an
                                // absent token is reported the same as an empty one.
                                if (TextUtils.isEmpty(token)) {
                                    T.showMsgS(getActivity(), "网络数据异常1");
                                } else {
                                    T.showMsgS(getActivity(), "登录成功");
                                    // 以手机号作为极光推送别名
                                    JPushInterface.setAlias(getActivity(), mobile,
                                            new TagAliasCallback() {
                                                @Override
                                                public void gotResult(int i, String s, Set<String> set) {
                                                    Log.d("data=====", i + "======" + s);
                                                }

                                            });
                                    // Login flag, token and supplier ID are cached before
                                    // TestActivity opens; a missing "supid" is cached as an empty
                                    // string.
                                    UserManager.getInstance().setLoginFlag(
                                            UserManager.LoginFlag.TRUE, getActivity());

                                    UserManager.getInstance().cacheToken(token, getActivity());
                                    UserManager.getInstance().cacheSupplierID(supplierID, getActivity());

                                    // Clears the whole login preferences file, including the saved
                                    // phone, so it is not restored when this screen is shown
                                    // again.
                                    sharedPreferences.edit().clear().commit();

                                    // A new local Intent, separate from the shared field, that
                                    // passes "main" as extra_url.
                                    Intent intent = new Intent(getActivity(), TestActivity.class);
                                    intent.putExtra("extra_url", "main");
                                    startActivity(intent);
                                    getActivity().finish();
                                }


                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Response text that is not valid JSON ends up here and shows the second
                        // error message.
                        T.showMsgS(getActivity(), "网络数据异常2");
                    }

                }

                @Override
                public void onFailure(String responseString, String exceptionString) {
                    if (getActivity() == null) return;//页面已关闭
                    T.showMsgS(getActivity(), exceptionString);

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Passes only when checkPhone passes and the trimmed code is not empty; only the first failing
     * check shows a message.
     */
    private boolean checkForm() {

        boolean ret = true;
        if (checkPhone()) {
            et_code = et_codes.getText().toString().trim();
            if (TextUtils.isEmpty(et_code)) {
                ret = false;
                T.showMsgS(getActivity(), "请输入验证码");
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public static final String removeBOM(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }

        if (data.startsWith("\ufeff")) {
            return data.substring(1);
        } else {
            return data;
        }
    }

    private void getVerifyCode() {
        if (checkPhone()) {
            et_code = et_codes.getText().toString().trim();
            // Counts down for 60000 ms with 1000 ms ticks; the countdown starts before the request
            // result is known, so it runs even if sending fails.
            time = new TimeCount(60000, 1000);//构造CountDownTimer对象
            time.start();//开始计时
            UserAPI.getVerifyCode(getActivity(), mobile, new ResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progress.show();
                }

                @Override
                public void onSuccess(String responseString) {
                    if (getActivity() == null) return;//页面已关闭
                    T.showMsgS(getActivity(), "验证码已发送");
                }

                @Override
                public void onFailure(String responseString, String exceptionString) {
                    if (getActivity() == null) return;//页面已关闭
                    T.showMsgS(getActivity(), exceptionString);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progress.dismiss();
                }
            });
        }

    }

    /**
     * An empty number shows one message and an invalid format shows another; the trimmed text is
     * stored in mobile either way.
     */
    private boolean checkPhone() {
        boolean ret = true;
        mobile = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ret = false;
            T.showMsgS(getActivity(), "请输入手机号");
        } else if (!CommonUtil.isPhoneNumberValid(mobile)) {
            ret = false;
            T.showMsgS(getActivity(), "手机号格式有误");
        }
        return ret;
    }

    //页面重新可见时,恢复已保存的手机号
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Restores the saved phone only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            if (et_phone != null) {
                et_phone.setText(sharedPreferences.getString("login_shared_phone_key", ""));
            }

        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // Stops the timer so its callbacks do not update code_tv after the fragment is destroyed.
        if (time != null) {
            time.cancel();//停止倒计时
        }
        super.onDestroy();
    }

    //继承 CountDownTimer 防止重复点击
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // At the end of the countdown the label invites another request and can be clicked
            // again.
            code_tv.setText("重新获取");
            code_tv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            code_tv.setClickable(false);
            // Integer division drops the fraction, so 45500 ms left shows as 45 seconds.
            code_tv.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
