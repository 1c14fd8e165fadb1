/*
 * Shows a web page inside the app and connects it to native features. initView turns on
 * JavaScript, registers one JsInterface object under three global names and installs clients that
 * take over navigation and file choosing. initData must run after it, because it loads the URL
 * from the launching intent at once; on the trading desk page it also loads device contacts into
 * PrileTraApp, asking for contact permission on Android 6.0+. Page calls (token switching,
 * sharing, dialing, picking contacts, logout) are moved onto the UI thread before they start
 * network requests or activities. Their results come back through onActivityResult, which gives
 * picked files to the pending upload callbacks, clearing them, and passes a picked contact to the
 * page's addContact function.
 */
package com.priletra.priletra_android.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.priletra.priletra_android.ActivityManager;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.PrileTraApp;
import com.priletra.priletra_android.UrlConstant;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.Contact;
import com.priletra.priletra_android.bean.ShareSupplierInfo;
import com.priletra.priletra_android.impl.OnLoadListener;
import com.priletra.priletra_android.ui.ContactActivity;
import com.priletra.priletra_android.ui.ExternalActivity;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.util.LoadContactsTask;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.CookieUtils;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    /**
     * Set from the intent extra in initData and onNewIntent; initData and the permission result
     * use it to decide whether to load contacts.
     */
    private WebView webView;
    private WebSettings webSettings;
    private String url;
    /**
     * Callback handed over by the older openFileChooser overloads; kept until onActivityResult
     * delivers one Uri (or null) and then cleared, so the callback is used only once.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser; onActivityResult always delivers an array to it, empty when
     * nothing was picked, and then clears it.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public static final String KEY_EXTRA_URL = "extra_url";
    /**
     * Request code for the older chooser; onActivityResult matches on it to find mUploadMessage.
     */
    public static final int FILECHOOSER_RESULTCODE = 51426;
    /**
     * Request code for the onShowFileChooser path, matched in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1;
    /**
     * Saved in and restored from the instance state bundle under the key "DJ_ID".
     */
    private String DJ_ID;
    /**
     * Request code for the READ_CONTACTS request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_CONTACT = 403;
    /**
     * Name and phone of the last contact returned with ContactActivity.RESULT_CODE_CONTACT, passed
     * on to the page's addContact.
     */
    private String contactName;
    private String contactPhone;
    /**
     * Request code for ContactActivity launches from openContacts and getMobile; onActivityResult
     * reads the "AddedContacts" list when it comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_GET_CONTACT = 901;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        // initView must come first: initData calls webView.loadUrl, which needs the view found
        // here.
        initView();
        initData();
    }

    @SuppressLint("JavascriptInterface")
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        webSettings = webView.getSettings();


        // LOAD_DEFAULT uses the cache as the HTTP cache headers allow, so pages are refetched when
        // they are stale.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript must be on for the page to reach the bridge objects registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The same instance is exposed as JsInterface, JsEdit and JsBack, so a page may use any of
        // these names and reach the same methods.
        JsInterface jsInterface = new JsInterface();
        webView.addJavascriptInterface(jsInterface, "JsInterface");
        webView.addJavascriptInterface(jsInterface, "JsEdit");
        webView.addJavascriptInterface(jsInterface, "JsBack");
        // MyWebViewClient handles every link the page follows; MyWebChromeClient answers file
        // input requests.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    protected void initData() {
        url = getIntent().getStringExtra(KEY_EXTRA_URL);
        // The page loads whatever the extra holds; the contact check below runs only for a
        // non-empty URL.
        webView.loadUrl(url);
        if (!TextUtils.isEmpty(url)) {
            // A substring match, so any host or query string with this path counts as the trading
            // desk.
            if (url.contains("/DrpApp/Corp/desk")) {
                //若传入链接为交易桌面，则需加载本地联系人
                loadContacts();
            }
        }
        // 6.0动态申请联系人权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the permission is not yet granted, it is requested here;
            // onRequestPermissionsResult repeats the desk check and loads contacts once it is
            // granted.
            if (checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager
                    .PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_PERMISSION_CONTACT);
            }
        }
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Stored before the picker starts, so onActivityResult can find it when
        // FILECHOOSER_RESULTCODE comes back.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images can be picked, whatever the page's input element asks for.
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Stored so onActivityResult can answer it under FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    public class MyWebChromeClient extends WebChromeClient {

        // 旧版WebView选择文件
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
                capture) {
            openFileChooserImpl(uploadMsg);
        }

        /**
         * Returning true tells the WebView that filePathCallback will be called later, which
         * onActivityResult does once the picker returns.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前得DJ号码
        outState.putString("DJ_ID", DJ_ID);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 获取当前得DJ号码
        DJ_ID = savedInstanceState.getString("DJ_ID");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CONTACT://联系人
                // grantResults can be empty if the request was interrupted; only index 0 is
                // checked because only READ_CONTACTS was asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {// 有权限
                    // Same desk-page test as initData, so contacts load only when the current URL
                    // is the trading desk.
                    if (!TextUtils.isEmpty(url)) {
                        if (url.contains("/DrpApp/Corp/desk")) {
                            loadContacts();
                        }
                    }
                }
                break;
        }
    }

    /**
     * An empty number only shows a message. Otherwise a confirmation dialog opens; the left button
     * places the call and the right one closes the dialog.
     */
    private void showCallDialog(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            T.showMsgS(WebViewActivity.this, "电话号码有误");
        } else {

            final Dialog msgDialog = new Dialog(this, R.style
                    .CustomDialog_Margin_Eighty);
            View contentView = getLayoutInflater().inflate(R.layout.dialog_message, null);
            TextView contentTv = (TextView) contentView.findViewById(R.id.dialog_message_content_tv);
            TextView leftTv = (TextView) contentView.findViewById(R.id.dialog_message_left);
            TextView rightTv = (TextView) contentView.findViewById(R.id.dialog_message_right);
            View.OnClickListener shareClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_message_left:// 确定
                            msgDialog.dismiss();
                            // ACTION_CALL dials without further user input and needs CALL_PHONE,
                            // so the permission is checked when the button is tapped; when it is
                            // missing only a message is shown.
                            if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {// 没有拨号权限
                                T.showMsgS(WebViewActivity.this, "请开启拨号权限");
                            } else {// 有拨号权限
                                // 跳转到拨号
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                // Trimmed so spaces around the number from a link such as "tel:
                                // 123 " do not reach the dialer.
                                callIntent.setData(Uri.parse("tel:" + phone.trim()));
                                startActivity(callIntent);
                            }
                            break;
                        case R.id.dialog_message_right:// 取消
                            msgDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };
            leftTv.setOnClickListener(shareClickListener);
            rightTv.setOnClickListener(shareClickListener);

            contentTv.setText("是否确定拨打电话？");
            msgDialog.setContentView(contentView);
            // Neither back nor an outside tap closes the dialog, so only the two buttons end it.
            msgDialog.setCancelable(false);
            msgDialog.setCanceledOnTouchOutside(false);
            msgDialog.show();
        }
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        // The listener stores a non-null list in PrileTraApp; a null result leaves the stored
        // contacts as they were.
        new LoadContactsTask(new OnLoadListener() {

            @Override
            public void onLoadSuccess(List<Contact> contacts) {
                if (contacts != null) {
                    PrileTraApp.setContacts(contacts);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Main pages, as UrlConstant.isMainPage decides, close the activity at once even with
        // history; other pages go back in web history first and close only when there is none.
        String currentUrl = webView.getUrl();
        // 主页面直接退出，其余页面优先网页后退
        if (UrlConstant.isMainPage(currentUrl)) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * webView回调
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Records the URL that opened the current page before anything else runs; the
            // dgs:reload branch below builds its reload URL from it.
            PrileTraApp.OriginalUrl = WebViewActivity.this.webView.getOriginalUrl();
            if (url.equals(HostManager.getApiHost() + "/DrpApp/Corp/desk")) {
                finish();//跳转到交易桌面
            }
            // For http and https URLs, ExternalActivity.openOutside decides first; when it returns
            // false the URL is loaded in this WebView.
            if (URLUtil.isNetworkUrl(url)) {
                if (!ExternalActivity.openOutside(WebViewActivity.this, url)) {// 外部网址在不带JS桥接的页面中打开
                    view.loadUrl(url);
                }
            } else if (url.startsWith("tel:")) {
                // Drops the four-character "tel:" prefix, e.g. "tel:123" becomes "123", and asks
                // for confirmation before dialing.
                showCallDialog(url.substring(4));
            }
            if (url.contains("dgs:reload")) {
                webView.loadUrl(PrileTraApp.OriginalUrl + (PrileTraApp.OriginalUrl.contains("?") ? "&" : "?")
                        + "token=" + UserManager.getInstance()
                        .getToken(WebViewActivity.this));
            }
            if (url.contains("/DrpApp/Corp/desk") && !url.contains("demo")) {//跳转App原生界面
                if (url.contains("dgs://showNativePage")) {
                    Intent intent = new Intent(WebViewActivity.this, TestActivity.class);
                    intent.putExtra(WebViewActivity.KEY_EXTRA_URL, "main");
                    startActivity(intent);
                    finish();
                }
            }


            if (url.contains("dgs://showNativePage")) {
                Uri uri = Uri.parse(url);
                String page = uri.getPath();

                if (page.substring(1).equals("2")) {//html拦截
                    finish();
                } else if (page.substring(1).equals("1")) {//html拦截
                    finish();
                } else if (page.substring(1).equals("0")) {//html拦截
                    finish();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Compared with equals, so only the exact home URL closes the activity; the same page
            // with a query string keeps loading.
            if (url.equals(HostManager.getApiHost() + "/QuoB/My/home")) {
                finish();
            }
        }
    }

    /**
     * web调用的js交互方法的类
     */
    private class JsInterface {
        /*
         *账户切换以后
         */
        @JavascriptInterface
        public void switchAccount(final String defaultId) {
            // Bridge methods run on a WebView background thread, so work that touches views or
            // starts activities is posted to the UI thread.
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks the server for a token for the chosen account. On success with a
                    // non-empty token, the token and supplier ID are cached, the native main
                    // screen is opened and this activity closes; a response without a "data"
                    // object changes nothing.
                    UserAPI.getNewToken(WebViewActivity.this, defaultId, new
                            ResponseHandler() {
                                @Override
                                public void onSuccess(String responseString) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        if (jsonObject != null) {
                                            JSONObject dataObj = jsonObject.optJSONObject("data");
                                            // 修改用户Token
                                            if (dataObj != null) {
                                                String token = dataObj.optString
                                                        ("token");
                                                String supplierID = dataObj.optString("supid");
                                                if (TextUtils.isEmpty(token)) {
                                                    T.showMsgS(WebViewActivity.this,
                                                            "Web+switch_tokennull服务器数据异常");
                                                } else {
                                                    UserManager.getInstance().cacheToken(token,
                                                            WebViewActivity.this);
                                                    UserManager.getInstance().cacheSupplierID
                                                            (supplierID, WebViewActivity.this);
                                                    // 重启应用
                                                    Intent intent = new Intent
                                                            (WebViewActivity.this,
                                                                    TestActivity
                                                                            .class);
                                                    intent.putExtra(KEY_EXTRA_URL,
                                                            "main");
                                                    // The new screen starts before finish(), so the app
                                                    // is not left without a visible activity during the
                                                    // switch.
                                                    startActivityForResult(intent,
                                                            REQUEST_CODE_GET_CONTACT);
                                                    finish();
                                                }
                                            }
                                        } else {
                                            T.showMsgS(WebViewActivity.this,
                                                    "Web+switch服务器数据异常");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        T.showMsgS(WebViewActivity.this, "服务器数据异常");
                                    }
                                }

                                @Override
                                public void onFailure(String responseString, String exceptionString) {
                                    T.showMsgS(WebViewActivity.this, exceptionString);
                                }
                            });
                }
            });
        }

        /*
        注册完成之后
         */
        @JavascriptInterface
        public void regiLogin(final String token, final String supid, final String mobile) {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the token and supplier ID sent by the page as they are, with no
                    // server round trip, then sets the push alias to the mobile number; the alias
                    // result is not read.
                    UserManager.getInstance().cacheToken(token, WebViewActivity.this);
                    UserManager.getInstance().cacheSupplierID(supid, WebViewActivity.this);
                    JPushInterface.setAlias(WebViewActivity.this, mobile, new TagAliasCallback() {

                        @Override
                        public void gotResult(int i, String s, Set<String> set) {

                        }
                    });
                }
            });
        }

        /**
         * 修改token
         */
        @JavascriptInterface
        public void newToken(final String token, final String url) {

            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A leading byte order mark is stripped from the page's URL before it is sent.
                    // On success the cached token and supplier ID are replaced, but unlike
                    // switchAccount nothing restarts.
                    UserAPI.getOutNewToken(WebViewActivity.this, removeBOM(url), token, new
                            ResponseHandler() {

                                @Override
                                public void onSuccess(String responseString) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        if (jsonObject != null) {
                                            JSONObject dataObj = jsonObject.optJSONObject("data");
                                            // 修改用户Token
                                            if (dataObj != null) {
                                                String token = dataObj.optString
                                                        ("token");
                                                String supplierID = dataObj.optString("supid");
                                                if (TextUtils.isEmpty(token)) {
                                                    T.showMsgS(WebViewActivity.this,
                                                            "Web+NewTokennull服务器数据异常");
                                                } else {
                                                    UserManager.getInstance().cacheToken(token, WebViewActivity.this);
                                                    UserManager.getInstance().cacheSupplierID
                                                            (supplierID, WebViewActivity.this);
                                                }
                                            }
                                        } else {
                                            T.showMsgS(WebViewActivity.this,
                                                    "Web+Object服务器数据异常");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        T.showMsgS(WebViewActivity.this, "服务器数据异常");
                                    }
                                }

                                @Override
                                public void onFailure(String responseString, String exceptionString) {
                                    T.showMsgS(WebViewActivity.this, exceptionString);
                                }
                            });
                }
            });
        }

        /**
         * 1.弹出一个分享选择的弹窗  2.点击微信好友进行分享  3.点击朋友圈进行分享  4.获取分享相关信息(标题、链接、图片、描述)
         */
        @JavascriptInterface
        public void shareSupplier() {
            WebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Fetches share data and maps the "data" object with fastjson into
                    // ShareSupplierInfo; a missing "data" passes null, and showShareDialog then
                    // shows a message instead of a dialog.
                    UserAPI.getShareSupplierInfo(WebViewActivity.this, new ResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onSuccess(String responseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject != null) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    ShareSupplierInfo shareSupplierInfo = dataObj == null ? null : JSON.parseObject
                                            (dataObj.toString(), ShareSupplierInfo.class);
                                    showShareDialog(shareSupplierInfo);
                                } else {
                                    T.showMsgS(WebViewActivity.this, "Web+share服务器数据异常");
                                }
                            } catch (JSONException e) {
                                T.showMsgS(WebViewActivity.this, "服务器数据异常");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {
                            T.showMsgS(WebViewActivity.this, exceptionString);
                        }
                    });
                }
            });
        }

        /**
         * 跳转应用内部本地联系人界面
         */
        @JavascriptInterface
        public void openContacts() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 跳转到选择联系人界面
                    Intent intent = new Intent(WebViewActivity.this, ContactActivity.class);
                    // Comes back under REQUEST_CODE_GET_CONTACT; onActivityResult refreshes the
                    // customer page when contacts were added, or calls the page's addContact for a
                    // single pick.
                    startActivityForResult(intent, REQUEST_CODE_GET_CONTACT);
                }
            });
        }

        /**
         * 跳转到拨号页面
         *
         * @param phone String 电话号码
         */
        @JavascriptInterface
        public void call(final String phone) {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks CALL_PHONE even though ACTION_DIAL below only opens the dialer with
                    // the number filled in and places no call by itself.
                    if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {// 没有拨号权限
                        T.showMsgS(WebViewActivity.this, "请开启拨号权限");
                    } else {// 有拨号权限
                        if (TextUtils.isEmpty(phone)) {
                            T.showMsgS(WebViewActivity.this, "电话号码有误");
                        } else {
                            // 跳转到拨号
                            Intent callIntent = new Intent();
                            callIntent.setAction(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phone.trim()));
                            // FLAG_ACTIVITY_NEW_TASK starts the dialer in a task of its own.
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callIntent);
                        }
                    }

                }
            });
        }

        /**
         * 跳转App原生主界面
         *
         */
        @JavascriptInterface
        public void trynow() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the native main screen but, unlike switchAccount, leaves this activity
                    // open underneath.
                    Intent intent = new Intent(WebViewActivity.this, TestActivity.class);
                    intent.putExtra(WebViewActivity.KEY_EXTRA_URL, "main");
                    startActivity(intent);
                }
            });
        }


        @JavascriptInterface
        public void getMobile() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 跳转到选择联系人界面
                    Intent intent = new Intent(WebViewActivity.this, ContactActivity.class);
                    // Starts the same contact picker as openContacts and shares its result
                    // handling.
                    startActivityForResult(intent, REQUEST_CODE_GET_CONTACT);
                }
            });
        }

        @JavascriptInterface
        public void shareWx(final String ctype, final String extparam) {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ctype and extparam are passed on to UserAPI.shareWX unchanged; the response
                    // goes through the same "data" to ShareSupplierInfo to share dialog path as
                    // shareSupplier.
                    UserAPI.shareWX(WebViewActivity.this, ctype, extparam, new ResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onSuccess(String responseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject != null) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    ShareSupplierInfo shareSupplierInfo = dataObj == null ? null : JSON.parseObject
                                            (dataObj.toString(), ShareSupplierInfo.class);
                                    showShareDialog(shareSupplierInfo);
                                } else {
                                    T.showMsgS(WebViewActivity.this, "MainFragment+share服务器数据异常");
                                }
                            } catch (JSONException e) {
                                T.showMsgS(WebViewActivity.this, "服务器数据异常");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {
                            T.showMsgS(WebViewActivity.this, exceptionString);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void openEvent() {
            // Closes this activity directly from the bridge call.
            WebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void EscEvent() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The current activity is taken before finishAllActivity, so it is still at
                    // hand as the context of the login intent; cookies are cleared first so the
                    // login screen starts without the old session.
                    Activity activity = ActivityManager.getInstance().getCurrentActivity();
                    CookieUtils.clear();
                    // 关闭所有界面
                    ActivityManager.getInstance().finishAllActivity();
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 选图片返回
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback there is nothing to answer; the return also skips the
            // contact handling below for this request code.
            if (null == mUploadMessage)
                return;
            // A cancelled picker or one that returns no intent gives null to the older callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // This callback gets an empty array rather than null when nothing was picked.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
        //选联系人返回
        switch (requestCode) {
            case REQUEST_CODE_GET_CONTACT:// 手机通讯录选择联系人
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // 获取联系人结果
                    List<Contact> newAddedContacts = (List<Contact>) intent
                            .getSerializableExtra("AddedContacts");
                    if (newAddedContacts != null) {// 有选择的联系人
                        if (newAddedContacts.size() > 0) {
                            // The loadUrl after reload takes over, so the WebView ends on the
                            // customer index page.
                            webView.reload();
                            webView.loadUrl(HostManager.getApiHost() + "/QuoS/Customer/index");
                        }
                    }
                }
                break;
        }
        // Checked by result code alone, whatever the request code. The values are turned into
        // quoted JavaScript string literals, so for phone "123" and name "Ann" the page runs
        // javascript:addContact("123","Ann"), and quotes or backslashes inside the values are
        // escaped.
        if (resultCode == ContactActivity.RESULT_CODE_CONTACT) {//选人返回
            contactName = intent.getExtras().getString("name");
            contactPhone = intent.getExtras().getString("phone");
            // 参数转义为JS字符串字面量
            webView.loadUrl("javascript:addContact(" + JSONObject.quote(contactPhone) + "," + JSONObject.quote(contactName) + ")");
        }
    }

    /**
     * 分享对话框
     *
     * @param shareSupplierInfo 分享数据
     */
    private void showShareDialog(final ShareSupplierInfo shareSupplierInfo) {
        // Null share data, from a response without "data", only shows a message.
        if (shareSupplierInfo == null) {
            T.showMsgS(WebViewActivity.this, "未获取到分享数据");
        } else {
            final Dialog shareDialog = new Dialog(this, R.style.CustomDialog_Margin);
            View contentView = getLayoutInflater().inflate(R.layout.dialog_share, null);
            TextView wechatTv = (TextView) contentView.findViewById(R.id.dialog_share_wechat_tv);
            TextView momentTv = (TextView) contentView.findViewById(R.id.dialog_share_moment_tv);
            ImageView closeIv = (ImageView) contentView.findViewById(R.id.dialog_share_close_iv);

            // One listener handles all three views: each share button closes the dialog and shares
            // to its platform, and the close icon only closes it.
            View.OnClickListener shareClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_share_wechat_tv:// 微信好友
                            shareDialog.dismiss();
                            share(shareSupplierInfo, Wechat.NAME);
                            break;
                        case R.id.dialog_share_moment_tv:// 微信朋友圈
                            shareDialog.dismiss();
                            share(shareSupplierInfo, WechatMoments.NAME);
                            break;
                        case R.id.dialog_share_close_iv:// 取消
                            shareDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };
            wechatTv.setOnClickListener(shareClickListener);
            momentTv.setOnClickListener(shareClickListener);
            closeIv.setOnClickListener(shareClickListener);

            shareDialog.setContentView(contentView);
            // Neither back nor an outside tap closes the dialog, so a tap on one of its three
            // views is needed.
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();
        }
    }

    /**
     * 微信分享
     *
     * @param shareInfo    分享数据
     * @param platformName 平台名称
     */
    private void share(ShareSupplierInfo shareInfo, String platformName) {

        // Each empty field gets a fallback: title falls back to the app name, description to fixed
        // text, link to a fixed URL and image to UrlConstant.SHARE_IMAGE_DEFAULT.
        if (shareInfo == null) {
            T.showMsgS(WebViewActivity.this, "暂无分享数据");
        } else {
            // 标题
            String shareTitle = shareInfo.getTitle();
            // 描述
            String shareContent = shareInfo.getDes();
            // 链接
            String shareUrl = shareInfo.getUrl();
            // 图片链接
            String shareImage = shareInfo.getPic();
            // 处理数据
            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = getString(R.string.app_name);
            }
            if (TextUtils.isEmpty(shareContent)) {
                shareContent = "点击查看详情";
            }
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = "http://app.share-host.example/QuoB/WxLogin/index";
            }
            if (TextUtils.isEmpty(shareImage)) {
                shareImage = UrlConstant.SHARE_IMAGE_DEFAULT;
            }

            // 调ONEKEYSHARE分享
            final OnekeyShare oks = new OnekeyShare();
            oks.setTitle(shareTitle);// 标题
            oks.setTitleUrl(shareUrl);// 标题连接
            oks.setText(shareContent);// 内容
            oks.setImageUrl(shareImage);// 图片
            oks.setUrl(shareUrl);// 链接
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl(getString(R.string.app_siteUrl));
            // setPlatform picks one target, so no platform list is shown; setSilent(true) sends
            // the share without the edit screen.
            oks.setPlatform(platformName);// 分享平台
            oks.setSilent(true);// 直接分享
            oks.show(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When a running instance gets a new intent, the URL is replaced only if the intent is
        // non-null, and the page is reloaded; unlike initData this does not repeat the contact
        // check.
        super.onNewIntent(intent);
        if (intent != null) {
            url = intent.getStringExtra(KEY_EXTRA_URL);
        }
        webView.loadUrl(url);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // Resumes and pauses the WebView together with the activity.
        webView.onResume();
        super.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //去除BOM
    public static final String removeBOM(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        if (data.startsWith("\uFEFF")) {
            return data.substring(1);
        } else {
            return data;
        }
    }
}
