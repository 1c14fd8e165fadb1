/*
 * Routes message links. Addresses outside the app's API host open here in a plain WebView, and the
 * app's own pages are left to the caller. openOutside is the entry point and passes the address in
 * the extra_url extra, which onCreate reads.
 */
package com.priletra.priletra_android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priletra.priletra_android.R;
import com.priletra.priletra_android.util.http.HostManager;

/**
 * 打开消息中的外部链接
 */
public class ExternalActivity extends Activity {

    private static final String KEY_EXTRA_URL = "extra_url";

    private WebView webView;

    /**
     * 不在应用服务器上的网址在本页面（不带JS桥接）打开
     * @return 是否已在本页面打开；应用自己的网页返回 false，由调用者照常加载
     */
    public static boolean openOutside(Context context, String url) {
        // The trailing slash keeps a different host that merely starts with the same text from
        // counting as the app's own. The bare host with no path also opens here.
        if (url.startsWith(HostManager.getApiHost() + "/")) {
            return false;
        }
        context.startActivity(new Intent(context, ExternalActivity.class).putExtra(KEY_EXTRA_URL, url));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(KEY_EXTRA_URL);
        // If the extra is missing, the page stays blank and nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
