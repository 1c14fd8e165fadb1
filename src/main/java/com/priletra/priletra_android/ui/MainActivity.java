/*
 * Runs the app's three-tab home screen: three fragments are added once to one container and
 * switched by showing one and hiding the others, while the bottom tab views are recolored to
 * match. The URL extra from the launching or newest intent is kept in url. When READ_CONTACTS is
 * granted on a URL containing the navi path, it starts a chain that stores device contacts in
 * PrileTraApp and then flags those whose phone is in the server's customer mobile list. Every tab
 * switch also asks the server for a message count to drive a dot badge on the message tab.
 */
package com.priletra.priletra_android.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.PrileTraApp;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.Contact;
import com.priletra.priletra_android.fragment.MainFragment;
import com.priletra.priletra_android.fragment.MassageFragment;
import com.priletra.priletra_android.fragment.MoreFragment;
import com.priletra.priletra_android.impl.OnLoadListener;
import com.priletra.priletra_android.ui.base.TitleActivity;
import com.priletra.priletra_android.util.LoadContactsTask;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.http.ResponseHandler;
import com.priletra.priletra_android.util.http.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TitleActivity {

    /**
     * Intent extra key read in both initData and onNewIntent, so url always reflects the latest
     * intent that carried it.
     */
    public static final String KEY_EXTRA_URL = "extra_url";

    private LinearLayout main_layout, more_layout, massage_layout,
            main_dav;
    private ImageView main_img, more_img;
    private TextView main_tv, more_tv, massage_tv;

    private MainFragment mainFragment;
    private MassageFragment         massageFragment;
    private MoreFragment            moreFragment;
    private FragmentManager         manager;
    /**
     * Badge-capable icon of the message tab; its dot is shown or hidden from the count request in
     * isMsgCnt.
     */
    private BadgeImageView massage_img;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_CONTACT = 403;
    /**
     * Result code checked in onActivityResult for a returned list of added contacts.
     */
    private static final int REQUEST_CODE_GET_CONTACT        = 901;

    private String url;

    @Override
    protected int getContentResId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The inherited title bar is hidden because this screen navigates through its own bottom
        // tab layouts.
        getTitleBar().setVisibility(View.GONE);
        main_layout = findView(R.id.main_layout);
        main_img = findView(R.id.main_img);
        main_tv = findView(R.id.main_tv);
        more_layout = findView(R.id.more_layout);
        more_img = findView(R.id.more_img);
        more_tv = findView(R.id.more_tv);
        massage_layout = findView(R.id.massage_layout);
        massage_img = findView(R.id.massage_img);
        massage_tv = findView(R.id.massage_tv);
        main_dav = findView(R.id.main_dav);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // May be null when the launching intent has no such extra; later checks use
        // TextUtils.isEmpty to cover that.
        url = intent.getStringExtra(KEY_EXTRA_URL);
        UpdateManager um = new UpdateManager(this);
        um.checkUpdate();
        // Must run before any switchFragment call, because it creates the fragments and the
        // manager that switchFragment uses.
        initFragment();

        // Runtime permissions exist only from API 23; the request is asynchronous and its answer
        // arrives in onRequestPermissionsResult with code 403.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PERMISSION_CONTACT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CONTACT:
                // Contacts are loaded only when the first permission is granted and the current
                // url contains the navi path; any other url, or a denial, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && !TextUtils.isEmpty(url) && url.contains("/QuoB/My/navi")) {
                    loadContacts();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Contacts must reach PrileTraApp before getMyCustomers runs, since that method walks
     * PrileTraApp.contacts; chaining it inside onLoadSuccess keeps that order.
     */
    private void loadContacts() {
        new LoadContactsTask(new OnLoadListener() {
            @Override
            public void onLoadSuccess(List<Contact> contacts) {
                if (contacts != null) {
                    PrileTraApp.setContacts(contacts);
                    getMyCustomers();
                }
            }
        });
    }

    private void getMyCustomers() {
        UserAPI.getCustomer(this, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // getJSONObject throws when "data" is missing, which lands in the catch. A
                        // missing "mobiles" gives an empty string, and splitting it gives one
                        // empty element. Example: "138 , 139" splits to "138 " and " 139", trimmed
                        // below to "138" and "139".
                        String[] mbs = jsonObject.getJSONObject("data").optString("mobiles").split(",");
                        List<String> mobileList = new ArrayList<>();
                        for (int i = 0; i < mbs.length; i++) {
                            mobileList.add(mbs[i].trim());
                        }
                        // Matching is exact string equality against getPhone, so the stored format
                        // must equal the server's; matched contacts are only ever set to added,
                        // never cleared.
                        for (Contact con : PrileTraApp.contacts) {
                            if (mobileList.contains(con.getPhone())) {
                                con.setAdded(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }
        });

    }

    @Override
    protected void setListener() {
        main_layout.setOnClickListener(this);
        massage_layout.setOnClickListener(this);
        more_layout.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.main_layout:
                switchFragment("main");
                break;
            case R.id.massage_layout:
                switchFragment("massage");
                break;
            case R.id.more_layout:
                switchFragment("more");
                break;
        }
    }

    private void initFragment() {
        mainFragment = new MainFragment();
        massageFragment = new MassageFragment();
        moreFragment = new MoreFragment();
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // All three fragments share the webView_fl container and are tagged with the same strings
        // switchFragment takes; they stay attached and are toggled with show and hide, so each
        // keeps its state across tab changes.
        transaction.add(R.id.webView_fl, mainFragment, "main").add(R.id.webView_fl, massageFragment, "massage")
                .add(R.id.webView_fl, moreFragment, "more").commit();
        switchFragment("main");
    }

    /**
     * 切换Fragment
     */
    public void switchFragment(String tag) {
        // Any tag other than "main", "massage" or "more" commits an empty transaction and leaves
        // the tab colors unchanged.
        FragmentTransaction transaction = manager.beginTransaction();
        if ("main".equals(tag)) {
            transaction.show(mainFragment).hide(massageFragment)
                    .hide(moreFragment);
        } else if ("massage".equals(tag)) {
            transaction.show(massageFragment).hide(mainFragment)
                    .hide(moreFragment);
        } else if ("more".equals(tag)) {
            transaction.show(moreFragment).hide(mainFragment)
                    .hide(massageFragment);
        }
        setTextBack(tag);
        transaction.commit();
    }

    /**
     * 设置字体颜色和底部图标
     */
    private void setTextBack(String tag) {
        // The message count is refetched on every tab switch; the badge updates later, when the
        // response arrives, not before the colors below change.
        isMsgCnt();

        if ("main".equals(tag)) {
            // login_tv marks the selected tab and login_normal the other two; each branch sets all
            // three tabs so no earlier selection lingers.
            main_tv.setTextColor(getResources().getColor(R.color.login_tv));
            main_img.setImageResource(R.drawable.main_homepage);
            massage_tv.setTextColor(getResources().getColor(R.color.login_normal));
            massage_img.setImageResource(R.drawable.main_news_normal);
            more_tv.setTextColor(getResources().getColor(R.color.login_normal));
            more_img.setImageResource(R.drawable.main_more_normal);
        } else if ("massage".equals(tag)) {
            massage_tv.setTextColor(getResources().getColor(R.color.login_tv));
            massage_img.setImageResource(R.drawable.main_news);
            main_tv.setTextColor(getResources().getColor(R.color.login_normal));
            main_img.setImageResource(R.drawable.main_homepage_normal);
            more_tv.setTextColor(getResources().getColor(R.color.login_normal));
            more_img.setImageResource(R.drawable.main_more_normal);
        } else if ("more".equals(tag)) {
            more_tv.setTextColor(getResources().getColor(R.color.login_tv));
            more_img.setImageResource(R.drawable.main_more);
            massage_tv.setTextColor(getResources().getColor(R.color.login_normal));
            massage_img.setImageResource(R.drawable.main_news_normal);
            main_tv.setTextColor(getResources().getColor(R.color.login_normal));
            main_img.setImageResource(R.drawable.main_homepage_normal);
        }

    }

    private void isMsgCnt() {

        UserAPI.getMsgCnt(this, new ResponseHandler() {
            private String data;

            @Override
            public void onSuccess(String responseString) {
                // A leading byte order mark would stop the JSON parser from seeing '{' first, so
                // it is stripped before parsing.
                data = removeBOM(responseString);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject != null) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            // optInt yields 0 when "cnt" is absent, so a missing count hides the
                            // badge. Example: cnt 3 shows the dot, cnt 0 hides it.
                            int cnt = dataObj.optInt("cnt");
                            if (cnt > 0) {
                                massage_img.showCirclePointBadge();
                            } else {
                                massage_img.hiddenBadge();
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Shows a short toast when the count response is not valid JSON.
                    T.showMsgS(MainActivity.this, "网络数据异常2");

                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is sent to the home fragment first, before the code-specific handling
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        // 选联系人等结果交给首页fragment
        if (mainFragment != null)
            mainFragment.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry an Intent go on to the request-code switch.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_GET_CONTACT:
                    List<Contact> newAddedContacts = (List<Contact>) data.getSerializableExtra("AddedContacts");
                    if (newAddedContacts != null && newAddedContacts.size() > 0) {
                    }
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replaces url so a later permission result checks the path of the newest intent.
            url = intent.getStringExtra(KEY_EXTRA_URL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    /**
     * Shows or hides the main_dav layout found in initView, so it depends on initView having run.
     */
    public void isshowtab(boolean isshow){
        if (isshow){
            main_dav.setVisibility(View.VISIBLE);
        }else {
            main_dav.setVisibility(View.GONE);
        }
    }
}
