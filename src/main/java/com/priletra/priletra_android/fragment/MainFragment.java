/*
 * Hosts a WebView that loads the desk page for the signed-in user and links that page to native
 * features: the tab bar, phone calls, contact picking, image upload, sharing and token refresh.
 * getView inflates the layout into the field view. findView then reads the package version code
 * and sets up the WebView, its clients and the script bridge. setData builds the desk URL from
 * those values and loads it, so the three steps depend on running in that order. Bridge methods
 * run off the main thread and hand WebView or tab-bar work to the UI thread or the shared handler.
 * Activity results come back through onActivityResult and are passed to the page or to a pending
 * upload callback.
 */
package com.priletra.priletra_android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.PrileTraApp;
import com.priletra.priletra_android.UrlConstant;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.Contact;
import com.priletra.priletra_android.bean.ShareSupplierInfo;
import com.priletra.priletra_android.ui.ContactActivity;
import com.priletra.priletra_android.ui.ExternalActivity;
import com.priletra.priletra_android.ui.MainActivity;
import com.priletra.priletra_android.ui.base.BaseFragment;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
    private WebSettings webSettings;
    private WebView mwebview;
    View view;
    String url;
    /**
     * Runs on the thread that created the fragment, so bridge methods can send it messages to
     * change the tab bar from their background thread. A what of 0 hides the tab bar, 1 to 3 show
     * it, and any other value is ignored. The cast requires the fragment to be hosted by
     * MainActivity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) { //判断标志位
                case 0:
                    ((MainActivity) getActivity()).isshowtab(false);
                    break;
                case 1:
                    ((MainActivity) getActivity()).isshowtab(true);
                    break;
                case 2:
                    ((MainActivity) getActivity()).isshowtab(true);
                    break;
                case 3:
                    ((MainActivity) getActivity()).isshowtab(true);
                    break;
            }
        }
    };

    /**
     * Read from the package info in findView and sent as the versionCode query parameter in
     * setData.
     */
    private int versionCode;
    /**
     * Request code matched in onActivityResult; a contact result with it makes the page reload the
     * customer list.
     */
    private static final int REQUEST_CODE_GET_CONTACT = 901;
    @SuppressLint("JavascriptInterface")
    @Override
    public void findView() {
        PackageInfo pi=null;

        // Looks up this app's own package only to read its versionCode.
        try {            pi= getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode =pi.versionCode;
        // Depends on the field view having been set by getView.
        mwebview = (WebView) view.findViewById(R.id.webView_main);
        webSettings = mwebview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片

        // Needed both for the bridge object below and for the javascript: URLs this class loads
        // later to call page functions.
        webSettings.setJavaScriptEnabled(true); //开启js调用
        JsInterface jsInterface = new JsInterface();

        // One bridge instance is registered under three names, so page scripts can reach every
        // bridge method through JsInterface, JsEdit or JsBack.
        mwebview.addJavascriptInterface(jsInterface, "JsInterface");
        mwebview.addJavascriptInterface(jsInterface, "JsEdit");
        mwebview.addJavascriptInterface(jsInterface, "JsBack");

        // The WebViewClient decides where links go and toggles the tab bar when a page finishes;
        // the chrome client handles file input from the page.
        mwebview.setWebViewClient(new MyWebViewClient());
        mwebview.setWebChromeClient(new MyWebChromeClient());

    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // Kept in a field because findView looks up the WebView from it.
        view = inflater.inflate(R.layout.fragment_main, container, false);   //填充布局
        return view;
    }

    /*-- file upload --*/
    public static final int FILECHOOSER_RESULTCODE = 51426;
    /**
     * Equal to 5. This code and FILECHOOSER_RESULTCODE tell onActivityResult which pending upload
     * callback to answer.
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 0x05;
    /**
     * Each pending callback is stored when a chooser opens and set to null once it has been
     * answered, so each one receives exactly one value.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Single-Uri path for older WebViews: stores the callback and opens a chooser for openable
     * image content.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i,"File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    /**
     * Array path: wraps the image GET_CONTENT intent in an ACTION_CHOOSER intent with a title and
     * waits for the result under request code 5.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The upload branches, the contact request-code branch and the result-code check below are
        // evaluated one after another, so a single result can match more than one of them.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing intent gives null. Passing it on still answers the
            // WebView so the page's file input is released.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
                    : intent.getData();
            // The array callback receives an empty array, not null, when nothing was picked.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
        switch (requestCode) {
            case REQUEST_CODE_GET_CONTACT:
                if (resultCode == Activity.RESULT_OK && null != intent) {
                    List<Contact> newAddedContacts = (List<Contact>) intent.getSerializableExtra("AddedContacts");
                    // Acts only when at least one contact was added: it reloads, then loads the
                    // customer index page on the API host.
                    if (newAddedContacts != null && newAddedContacts.size() > 0) {
                        mwebview.reload();
                        mwebview.loadUrl(HostManager.getApiHost() + "/QuoS/Customer/index");
                    }
                }
                break;
        }
        // Keyed on the result code, not the request code. The name and phone extras are passed to
        // the page's addContact. JSONObject.quote wraps and escapes each value: phone 123 and name
        // A"B give addContact("123","A\"B").
        if(resultCode==ContactActivity.RESULT_CODE_CONTACT){
            contactName = intent.getExtras().getString("name");
            contactPhone = intent.getExtras().getString("phone");

            mwebview.loadUrl("javascript:addContact(" + JSONObject.quote(contactPhone) + "," + JSONObject.quote(contactName) + ")");
        }
    }

    @Override
    public void setData() {
        // Example: with version code 12 and token abc the URL is the API host followed by
        // /DrpApp/Corp/desk?versionCode=12&token=abc. The field url is reused when a bridge call
        // asks for a refresh.
        url=HostManager.getApiHost() + "/DrpApp/Corp/desk"  +"?versionCode="+versionCode+"&token="+UserManager.getInstance().getToken(getActivity());
        UserManager.getInstance().getToken(getActivity());
        mwebview.loadUrl(url);  //加载URL
        // Saved in a static app field so the page can be reloaded from its original URL.
        PrileTraApp.OriginalUrl = mwebview.getOriginalUrl();  //获取原始链接

        // A current URL that contains dgs:reload is replaced by reloading the saved original URL.
        if (mwebview.getUrl().contains("dgs:reload")) {
            mwebview.loadUrl(PrileTraApp.OriginalUrl);
        } else {
            if (!TextUtils.isEmpty(url) && url.contains("/DrpApp/Corp/desk")) {
            }
        }
    }

    @Override
    public void setListener() {
    }

    private String contactName;
    private String contactPhone;

    /**
     * An empty or null number only shows a toast. Otherwise a confirm dialog opens: the left
     * button dismisses it and places the call with ACTION_CALL on the trimmed number, and the
     * right button only dismisses it.
     */
    private void showCallDialog(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            T.showMsgS(getActivity(), "电话号码有误");
            return;
        }
        final Dialog msgDialog = new Dialog(getActivity(), R.style.CustomDialog_Margin_Eighty);
        View contentView = getLayoutInflater(Bundle.EMPTY).inflate(R.layout.dialog_message, null);
        TextView contentTv = (TextView) contentView.findViewById(R.id.dialog_message_content_tv);
        TextView leftTv = (TextView) contentView.findViewById(R.id.dialog_message_left);
        TextView rightTv = (TextView) contentView.findViewById(R.id.dialog_message_right);

        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_message_left:
                        msgDialog.dismiss();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phone.trim()));
                        startActivity(callIntent);
                        break;
                    case R.id.dialog_message_right:
                        msgDialog.dismiss();
                        break;
                }
            }
        };
        leftTv.setOnClickListener(shareClickListener);
        rightTv.setOnClickListener(shareClickListener);
        contentTv.setText("是否确定拨打电话？");
        msgDialog.setContentView(contentView);
        // The dialog cannot be cancelled by back or by an outside touch, so only its two buttons
        // close it.
        msgDialog.setCancelable(false);
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.show();
    }


    /**
     * 显示分享对话框
     */
    private void showShareDialog(final ShareSupplierInfo shareSupplierInfo) {
        // A null info shows a toast instead of the dialog. Each share button dismisses the dialog
        // and passes a different platform name to share; the close icon only dismisses it.
        if (shareSupplierInfo == null) {
            T.showMsgS(getActivity(), "未获取到分享数据");
            return;
        }
        final Dialog shareDialog = new Dialog(getActivity(), R.style.CustomDialog_Margin);
        View contentView = getLayoutInflater(Bundle.EMPTY).inflate(R.layout.dialog_share, null);
        TextView wechatTv = (TextView) contentView.findViewById(R.id.dialog_share_wechat_tv);
        TextView momentTv = (TextView) contentView.findViewById(R.id.dialog_share_moment_tv);
        ImageView closeIv = (ImageView) contentView.findViewById(R.id.dialog_share_close_iv);
        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_share_wechat_tv:
                        shareDialog.dismiss();
                        share(shareSupplierInfo, Wechat.NAME);
                        break;
                    case R.id.dialog_share_moment_tv:
                        shareDialog.dismiss();
                        share(shareSupplierInfo, WechatMoments.NAME);
                        break;
                    case R.id.dialog_share_close_iv:
                        shareDialog.dismiss();
                        break;
                }
            }
        };
        wechatTv.setOnClickListener(shareClickListener);
        momentTv.setOnClickListener(shareClickListener);
        closeIv.setOnClickListener(shareClickListener);
        shareDialog.setContentView(contentView);
        shareDialog.setCancelable(false);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    /**
     * 分享
     *
     * @param shareInfo
     * @param platformName 分享平台
     */
    private void share(ShareSupplierInfo shareInfo, String platformName) {
        // Empty fields get defaults before sharing: the app name for the title, a fixed prompt for
        // the text, a fixed page for the link and UrlConstant.SHARE_IMAGE_DEFAULT for the image.
        if (shareInfo == null) {
            T.showMsgS(getActivity(), "暂无分享数据");
            return;
        }
        String shareTitle = shareInfo.getTitle();
        String shareContent = shareInfo.getDes();
        String shareUrl = shareInfo.getUrl();
        String shareImage = shareInfo.getPic();
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getString(R.string.app_name);
        }
        if (TextUtils.isEmpty(shareContent)) {
            shareContent = "点击查看详情";
        }
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "http://app.shop.example/QuoB/WxLogin/index";
        }
        if (TextUtils.isEmpty(shareImage)) {
            shareImage = UrlConstant.SHARE_IMAGE_DEFAULT;
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(shareTitle);
        // The same link is used for both the title link and the share URL.
        oks.setTitleUrl(shareUrl); // 标题的超链接
        oks.setText(shareContent);
        oks.setImageUrl(shareImage);
        oks.setUrl(shareUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(getString(R.string.app_siteUrl));
        // Sends the share to the single platform chosen in the dialog.
        oks.setPlatform(platformName);
        // 启动分享GUI
        oks.setSilent(true);
        oks.show(getActivity());
    }

    public static final String removeBOM(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        String BOM = "\ufeff";
        if (data.startsWith(BOM)) {
            data = data.substring(1);
        }
        return data;
    }

    /**
     * js交互实现类
     */
    private class JsInterface {
        /**
         * Bridge calls run on a WebView background thread, so starting activities is moved to the
         * UI thread. This opens the dialer with ACTION_DIAL, which places no call, on the trimmed
         * number after showing a toast about the dial permission.
         */
        @JavascriptInterface
        public void call(final String phone) {

            getActivity().runOnUiThread(new Runnable() { //该方法运行在后台线程，要更新UI
                @Override
                public void run() {
                    T.showMsgS(getActivity(), "请开启拨号权限");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });
        }

        /**
         * Starts the contact picker through the activity with request code 8, so the result is
         * delivered to the activity's onActivityResult.
         */
        @JavascriptInterface
        public void getMobile() {
            getActivity().runOnUiThread(new Runnable() { //该方法运行在后台线程，要更新UI
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), ContactActivity.class);
                    getActivity().startActivityForResult(intent, 8);
                }
            });

        }

        @JavascriptInterface  //打开事件
        public void openEvent() {


        }

        /**
         * main is parsed as an int and sent to the handler: "0" hides the tab bar and "1" to "3"
         * show it. A value that is not a number throws NumberFormatException. When freshen is
         * exactly "1", the desk URL is reloaded on the handler's thread.
         */
        @JavascriptInterface //切换导航栏和刷新
        public void showTab(String main, String freshen) {

            handler.sendEmptyMessage(Integer.parseInt(main));
            if (freshen.equals("1")) {
                handler.post(new Runnable() { //在主线程操作WebView
                    @Override
                    public void run() {
                        mwebview.loadUrl(url);
                    }
                });
            }

        }

        /**
         * Everything here goes through the same handler queue, so it runs in the order queued: the
         * optional reload, then the tab change, then the showDetail script. For example,
         * showDetail go(1) loads javascript:go(1);.
         */
        @JavascriptInterface //切换导航栏和刷新        去详情(1,1,function(){alert('1')})
        public void showTab(String main, String freshen, final String showDetail) {
            if (freshen.equals("1")) {
                handler.post(new Runnable() { //在主线程操作WebView
                    @Override
                    public void run() {
                        mwebview.loadUrl(url);
                    }
                });
            }
            handler.sendEmptyMessage(Integer.parseInt(main));
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mwebview.loadUrl("javascript:" + showDetail + ";");
                }
            });

        }

        /**
         * Fetches share data with a progress dialog shown from start to finish. The data object is
         * mapped to ShareSupplierInfo with fastjson. A missing data object gives null, which makes
         * showShareDialog show its toast, and a body that is not JSON shows an error toast.
         */
        @JavascriptInterface //分享
        public void shareSupplier() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserAPI.getShareSupplierInfo(getActivity(), new ResponseHandler() {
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
                        public void onSuccess(String responseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);

                                if (jsonObject != null) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    ShareSupplierInfo shareSupplierInfo = dataObj == null ? null : JSON.parseObject(dataObj.toString(), ShareSupplierInfo.class);
                                    showShareDialog(shareSupplierInfo);
                                } else {
                                    T.showMsgS(getActivity(), "MainFragment+share服务器数据异常");
                                }
                            } catch (JSONException e) {
                                T.showMsgS(getActivity(), "服务器数据异常");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {
                            T.showMsgS(getActivity(), exceptionString);
                        }
                    });
                }
            });
        }

        /**
         * Same flow as shareSupplier, except that the page's ctype and extparam are sent with the
         * request.
         */
        @JavascriptInterface //微信分享
        public void shareWx(final String ctype, final String extparam) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserAPI.shareWX(getActivity(), ctype, extparam, new ResponseHandler() {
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
                        public void onSuccess(String responseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject != null) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    ShareSupplierInfo shareSupplierInfo = dataObj == null ? null : JSON.parseObject(dataObj.toString(), ShareSupplierInfo.class);
                                    showShareDialog(shareSupplierInfo);
                                } else {
                                    T.showMsgS(getActivity(), "MainFragment+share服务器数据异常");
                                }
                            } catch (JSONException e) {
                                T.showMsgS(getActivity(), "服务器数据异常");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {
                            T.showMsgS(getActivity(), exceptionString);
                        }
                    });
                }
            });
        }

        /**
         * The URL from the page has a leading BOM removed before the request.
         */
        @JavascriptInterface
        public void newToken(final String token, final String url) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserAPI.getOutNewToken(getActivity(), removeBOM(url), token, new ResponseHandler() {
                        @Override
                        public void onSuccess(String responseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject != null) {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null) {
                                        // Shadows the token parameter. On success a non-empty
                                        // token is cached together with the supplier ID. An empty
                                        // token only shows a toast and caches nothing, and a
                                        // missing data object changes nothing.
                                        String token = dataObj.optString("token");
                                        String supplierID = dataObj.optString("supid");
                                        if (TextUtils.isEmpty(token)) {
                                            T.showMsgS(getActivity(), "Main+tokennull服务器数据异常");
                                        } else {
                                            UserManager.getInstance().cacheToken(token, getActivity());
                                            UserManager.getInstance().cacheSupplierID(supplierID, getActivity());
                                        }
                                    }
                                } else {
                                    T.showMsgS(getActivity(), "Main+token服务器数据异常");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                T.showMsgS(getActivity(), "服务器数据异常");
                            }
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {
                            T.showMsgS(getActivity(), exceptionString);
                        }
                    });
                }
            });
        }
    }

    /**
     * 自定义的WebViewClient，为了能截获webview的事件。
     */
    public class MyWebViewClient extends WebViewClient {

        /**
         * Returns true in every case, so the WebView never navigates by itself. Profile home-page
         * URLs open in WebViewActivity. Because that check comes first, it also wins for http
         * URLs.
         */
        @Override//加载和处理链接
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("/QuoB/My/homePage")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_url", url);
                startActivity(intent);
            } else if (URLUtil.isNetworkUrl(url)) {
                // Other http or https URLs stay in this WebView only when
                // ExternalActivity.openOutside returns false.
                if (!ExternalActivity.openOutside(getActivity(), url)) {// 外部网址在不带JS桥接的页面中打开
                    view.loadUrl(url);
                }
            } else if (url.startsWith("tel:")) {
                // Drops the four-character tel: prefix: tel:123 gives 123. URLs with any other
                // scheme are ignored.
                showCallDialog(url.substring(4));
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Replaces the background with the error image; the WebView is not reloaded.
            view.setBackgroundResource(R.drawable.loading_error); //替换页面
        }

       @Override
        public void onPageFinished(WebView view, String url) { //加载完成时调用
            super.onPageFinished(view, url);


            // The tab bar is shown on main pages through message 1 and hidden everywhere else
            // through message 0.
            if (UrlConstant.isMainPage(url)) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        // For 3.0+ Devices (Start)
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        // For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true takes ownership of the callback, which onActivityResult must later
            // answer with an array.
            openFileChooserImplForAndroid5(filePathCallback);
            return true;
        }

        // For Android 4.1+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }
    }


    /**
     * Returns an empty string before findView has created the WebView.
     */
    public String getUrl() {
        if (mwebview != null) {
            return mwebview.getUrl();
        }
        return "";
    }

    /**
     * Goes back one page when possible, then returns what canGoBack reports after that. With no
     * WebView or no history it does nothing and returns false.
     */
    public boolean canGoBack() {
        boolean result = false;
        if (mwebview != null) {
            if (mwebview.canGoBack()) {
                mwebview.goBack();
            }
            result = mwebview.canGoBack();
        }
        return result;
    }

}
