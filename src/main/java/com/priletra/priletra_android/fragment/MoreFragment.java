/*
 * Shows the account screen: it fills in the user's name, phone and avatar from a user-info
 * request, hides entries that do not apply, and sends each row to a web page, the about screen or
 * a logout confirmation. The layout is inflated into the view field and every widget is looked up
 * through it in findView, so getView must run before findView, and findView before setData or
 * setListener touch the widgets. setData runs again on every resume, so the header and row
 * visibility follow changes made on the server, for example from the web pages opened here. Logout
 * clears cookies and the cached token, closes every tracked activity and opens the login screen.
 */
package com.priletra.priletra_android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priletra.priletra_android.ActivityManager;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.ui.AboutActivity;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.RoundImageView;
import com.priletra.priletra_android.ui.SelfDialog;
import com.priletra.priletra_android.ui.base.BaseFragment;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.ImageLoaderUtils;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.CookieUtils;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment {

    public String data;
    //切换账号
    private RelativeLayout rela_more_switch;
    //主页
    private RelativeLayout rela_more_main;
    //意见反馈
    private RelativeLayout rela_more_suggestion;
    //关于我们
    private RelativeLayout rela_more_about;
    //退出登录
    private Button fragment_more_button;
    private View view;
    private SelfDialog.Builder selfDialog;
    private TextView editor_tv;
    private TextView user_name;
    private TextView user_phone;
    private RoundImageView user_head;
    /**
     * Image options for the avatar load, rebuilt by each setData call before the request is sent.
     */
    DisplayImageOptions options;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // Kept in a field because findView resolves every widget through this view; attachToRoot
        // is false because the returned view is handed back to the fragment host rather than added
        // to the container here.
        view = inflater.inflate(R.layout.fragment_more, container, false);
        return view;
    }

    @Override
    public void findView() {
        rela_more_switch= (RelativeLayout) view.findViewById(R.id.rela_more_switch);
        rela_more_main= (RelativeLayout) view.findViewById(R.id.rela_more_main);
        rela_more_suggestion= (RelativeLayout) view.findViewById(R.id.rela_more_suggestion);
        rela_more_about= (RelativeLayout) view.findViewById(R.id.rela_more_about);
        fragment_more_button= (Button) view.findViewById(R.id.fragment_more_outlogin);
        editor_tv= (TextView) view.findViewById(R.id.editor_tv);
        user_name= (TextView) view.findViewById(R.id.user_name);
        user_phone= (TextView) view.findViewById(R.id.user_phone);
        user_head= (RoundImageView) view.findViewById(R.id.user_head);
    }

    @Override
    public void setData() {
        options = ImageLoaderUtils.initOptions();
        // The supplier id is stored as a string and parsed to an int; a value of 0 hides the
        // home-page row, and this method never sets that row back to visible.
        String spuid = UserManager.getInstance().getSupplierID(getActivity());
        int spuid_int=Integer.parseInt(spuid);
        if (spuid_int==0){
            rela_more_main.setVisibility(View.GONE);
        }
        // The reply fills the header and decides whether the switch-account row is offered.
        UserAPI.getuserinfo(getActivity(), new ResponseHandler() {
            String data;
            @Override
            public void onSuccess(String responseString) {
                // Stripped first so the JSON parser sees the opening brace rather than a byte
                // order mark.
                data=removeBOM(responseString);
                try {
                    JSONObject jsonObject =new JSONObject(data);
                    if (jsonObject != null) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            String mobile=dataObj.optString("mobile");
                            String name=dataObj.optString("name");
                            String headimgurl=dataObj.optString("headimgurl");
                            // optString returns an empty string when cnt is absent, which makes
                            // the parseInt below throw NumberFormatException and land in the
                            // catch.
                            String spuidcnt= dataObj.optString("cnt");
                            user_name.setText(name);
                            user_phone.setText(mobile);
                            // An empty URL skips the load and leaves whatever image the view
                            // already holds.
                            if (!headimgurl.equals("")){
                                ImageLoader.getInstance().displayImage(headimgurl,user_head,options);
                            }
                            int spuid_int=Integer.parseInt(spuidcnt);
                            // A count of 0 or 1 hides the switch row and 2 or more shows it; for
                            // example "1" hides it and "3" makes it visible.
                            if (spuid_int<=1){
                                rela_more_switch.setVisibility(View.GONE);
                            }else {
                                rela_more_switch.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // A malformed body or non-numeric cnt shows the same toast as a failed
                    // request; name and phone set before the failure keep their new values.
                    T.showMsgS(getActivity(),"网络数据异常");
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(getActivity(),"网络数据异常");
            }
        });

    }

    @Override
    public void setListener() {

        // Each web entry builds extra_url from the API host, a path and the current token as a
        // query parameter, then opens it in WebViewActivity; only the about row opens a native
        // screen.
        editor_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", HostManager.getApiHost() + "/DrpApp/User/uinfo?token=" + UserManager.getInstance().getToken(getActivity()));
                getActivity().startActivity(intent);
            }
        });
        //切换账号
        rela_more_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", HostManager.getApiHost() + "/DrpApp/User/switchAccount?token=" + UserManager.getInstance().getToken(getActivity()));
                getActivity().startActivity(intent);
            }
        });
        //主页
        rela_more_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", HostManager.getApiHost() + "/QuoB/My/homePage?token=" + UserManager.getInstance().getToken(getActivity()));
                getActivity().startActivity(intent);
            }
        });
        //意见反馈
        rela_more_suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", HostManager.getApiHost() + "/DrpApp/Advice/index?token=" + UserManager.getInstance().getToken(getActivity()));
                getActivity().startActivity(intent);
            }
        });
       //关于我们
        rela_more_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(intent);
            }
        });
        //退出登录
        fragment_more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfDialog = new SelfDialog.Builder(getActivity());
                selfDialog.setTitle("提示");
                selfDialog.setMessage("是否退出登录？");
                selfDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //当前Activity
                        Activity activity = ActivityManager.getInstance().getCurrentActivity();
                        //清除cookie...
                        CookieUtils.clear();
                        //清空token ...
                        UserManager.getInstance().cacheToken("logout", getActivity());
                        //结束所有activity
                        ActivityManager.getInstance().finishAllActivity();
                        //跳转到登录页
                        startActivity(new Intent(activity, LoginActivity.class));
                        // Finishes this fragment's host activity as well, after the login screen
                        // has been started.
                        getActivity().finish();
                    }
                });
                selfDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling only closes the dialog; no state has been changed at this
                        // point.
                        dialog.dismiss();
                    }
                });
                selfDialog.create().show();
            }
        });
    }

    @Override
    public void onResume() {
        // Reloads user info each time the fragment resumes, before the base class's onResume runs.
        setData();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final static String removeBOM(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        if (data.startsWith("\ufeff")) {
            return data.substring(1);
        } else {
            return data;
        }
    }

}
