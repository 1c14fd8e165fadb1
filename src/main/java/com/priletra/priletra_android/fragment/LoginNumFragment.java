/*
 * Login screen fragment that checks a phone number and password, sends them with UserAPI.login,
 * and on a reply with a token caches the login state, registers the number as a JPush alias and
 * opens TestActivity on the main page. getView inflates the layout that findView reads its widgets
 * from. setData opens the preferences file that the number field's watcher writes to and
 * onHiddenChanged reads back. setListener wires the login button and three links, which open
 * WebViewActivity pages on HostManager's API host through one shared Intent.
 */
package com.priletra.priletra_android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class LoginNumFragment extends BaseFragment {
    View view;

    int jpushResultCode;
    private SharedPreferences sharedPreferences;
    ClearEditText et_num, et_password;
    TextView tv_forgetpassword, tv_exper;
    Button button_login, button_register;
    /**
     * Trimmed phone number stored by checkPhone; it is used both as the login account and as the
     * JPush alias.
     */
    private String moblie;
    private String password;
    private int versionCode;
    /**
     * Optional number to prefill; findView copies it into et_num only when it is non-null.
     */
    String et_phone;
    /**
     * One Intent reused by all three link listeners; each click resets its class and overwrites
     * extra_url, so only the latest URL goes with it.
     */
    Intent intent = new Intent();

    //初次加载
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {

        view = inflater.inflate(R.layout.fragment_login_num, container, false);
        return view;
    }

    //初始化控件
    @Override
    public void findView() {
        //添加这段以获取版本号
        PackageInfo pi = null;
        // Only versionCode is read from the result, and it is later appended to the register URL.
        try {
            pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = pi.versionCode;

        et_num = (ClearEditText) view.findViewById(R.id.et_num);
        et_password = (ClearEditText) view.findViewById(R.id.et_password);
        tv_forgetpassword = (TextView) view.findViewById(R.id.tv_repassword);
        tv_exper = (TextView) view.findViewById(R.id.tv_exper);
        button_login = (Button) view.findViewById(R.id.button_login);
        button_register = (Button) view.findViewById(R.id.button_register);
        if (et_phone!=null){
        et_num.setText(et_phone);}
    }

    //初始化数据
    @Override
    public void setData() {

        // Private file holding the number typed in et_num; onHiddenChanged reads it without a null
        // check, so it must be opened first.
        sharedPreferences = getActivity().getSharedPreferences("login_shared_name", Context.MODE_PRIVATE);
    }

    @Override
    public void setListener() {
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked first and each check returns early, so only the first
                // problem is shown as a toast and no request is sent.
                if (!checkPhone()) return;
                if (!isPassword()) return;
                UserAPI.login(getActivity(), moblie, password, new ResponseHandler() {
                    private String data;

                    @Override
                    public void onStart() {
                        super.onStart();
                        progress.show();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        if (getActivity() == null) return;//页面已关闭
                        // JSONObject only accepts text that begins with '{', so a leading BOM
                        // would make parsing fail.
                        data = removeBOM(responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject != null) {
                                // Expects a reply shaped like {"data":{"token":...,"supid":...}};
                                // if data is missing, no message is shown and the screen stays
                                // open.
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj != null) {
                                    String token = dataObj.optString("token");
                                    String supplierID = dataObj.optString("supid");
                                    // optString gives an empty string for a missing key, so a
                                    // missing token and an empty token both end up here.
                                    if (TextUtils.isEmpty(token)) {
                                        T.showMsgS(getActivity(), "网络数据异常1");
                                    } else {
                                        T.showMsgS(getActivity(), "登录成功");
                                        // 极光推送
                                        JPushInterface.setAliasAndTags(getActivity(), moblie, null, new TagAliasCallback() {
                                            @Override
                                            public void gotResult(int code,
                                                                  String alias,
                                                                  Set<String> tags) {
                                                jpushResultCode = code;
                                            }
                                        });

                                        // Login flag, token and supplier ID are cached through
                                        // UserManager before the activity is finished.
                                        UserManager.getInstance().setLoginFlag(UserManager.LoginFlag.TRUE, getActivity());
                                        UserManager.getInstance().cacheToken(token, getActivity());
                                        UserManager.getInstance().cacheSupplierID(supplierID, getActivity());
                                        // Clearing the file drops the saved phone number once
                                        // login succeeds.
                                        sharedPreferences.edit().clear().commit();

                                        Intent intent = new Intent(getActivity(), TestActivity.class);
                                        intent.putExtra("extra_url", "main");
                                        startActivity(intent);
                                        // Finishing the host activity takes the login screen off
                                        // the back stack, so Back does not return to it.
                                        getActivity().finish();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            T.showMsgS(getActivity(), "Loginanaum" + "网络数据异常");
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
                        // Closes the progress dialog opened in onStart.
                        progress.dismiss();
                    }
                });


            }
        });
        tv_forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", HostManager.getApiHost() + "/DrpApp/Register/fpwdAuth");
                startActivity(intent);


            }
        });
        button_register.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   String token = "logout";

                                                   intent.setClass(getActivity(), WebViewActivity.class);
                                                   // With versionCode 12 the URL ends in
                                                   // /DrpApp/Register/regi?token=logout&versionCode=12.
                                                   intent.putExtra("extra_url", HostManager.getApiHost() + "/DrpApp/Register/regi" + "?token=" + token + "&versionCode=" + versionCode);

                                                   startActivity(intent);


                                               }
                                           }
        );
        tv_exper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", HostManager.getApiHost() + "/QuoB/Register/experience");

                startActivity(intent);
            }
        });

        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher can fire before setData has opened the file, hence the check; each
                // change, including one from setText, saves the whole current text.
                if (sharedPreferences != null) {
                    sharedPreferences.edit().putString("login_shared_phone_key", s.toString()).commit();
                }
            }
        });
    }

    private boolean checkPhone() {
        boolean result = false;
        // Sets moblie as a side effect, and the login call and the alias both read it.
        moblie = et_num.getText().toString().trim();
        if (TextUtils.isEmpty(moblie)) {
            T.showMsgS(getActivity(), "请输入手机号");
        } else if (!CommonUtil.isPhoneNumberValid(moblie)) {
            T.showMsgS(getActivity(), "手机号格式有误");
        } else {
            result = true;
        }
        return result;
    }

    private boolean isPassword() {
        boolean result = false;
        // Sets password as a side effect for the login call; surrounding spaces are trimmed before
        // the format check.
        password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            T.showMsgS(getActivity(), "请输入密码");
        } else if (!CommonUtil.isPasswordValid(password)) {
            T.showMsgS(getActivity(), "密码格式有误");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 去除utf-8中BOM标签
     */
    public static final String removeBOM(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (string.startsWith("\ufeff")) {
                string = string.substring(1);
            }
        }
        return string;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the field gets the last saved number, or is emptied if
        // none is stored; et_num is null until findView has run.
        if (!hidden){
             if(et_num!=null){
                 et_num.setText(sharedPreferences.getString("login_shared_phone_key", ""));
        }}

        super.onHiddenChanged(hidden);
    }
}
