/*
 * Robolectric tests of the main screen, with its three tab fragments tagged main, massage and more
 * and their WebViews, run against the ServerTest server after logging in. Tests call the
 * JavaScript bridge objects JsInterface, JsEdit and JsBack through WebViewTest.js. They then check
 * the started intents, the WebView's last loaded URL, the visibility of the tab bar and the cached
 * token. Server-side state such as unread counts is edited through server.state() to change later
 * answers, and because pages and requests update asynchronously, checks poll with waitFor or idle
 * the main looper first.
 */
package com.priletra.priletra_android;

import static com.priletra.priletra_android.WebViewTest.js;
import static com.priletra.priletra_android.WebViewTest.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.priletra.priletra_android.ui.BadgeImageView;
import com.priletra.priletra_android.ui.ContactActivity;
import com.priletra.priletra_android.ui.ExternalActivity;
import com.priletra.priletra_android.ui.MainActivity;
import com.priletra.priletra_android.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    /**
     * Kept so a test can deliver a new intent to the same running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    private void start() {
        // Logs in before building MainActivity so its fragments load their pages with a token.
        loginAs("13800138000", "123456");
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        a = controller.get();
    }

    private String token() {
        return UserManager.getInstance().getToken(a);
    }

    private boolean shown(String tag) {
        // Fails with a NullPointerException if no fragment has the tag.
        return !a.getSupportFragmentManager().findFragmentByTag(tag).isHidden();
    }

    private int tabBar() {
        // Idles the main looper first because tab bar changes requested through the bridge are
        // applied only after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.main_dav).getVisibility();
    }

    /** 网页换 token：newToken 带当前 token 请求换发链接，缓存回答的新 token */
    private void newToken(WebView web) throws Exception {
        String old = token();
        // Passes the current token and the exchange URL as the bridge arguments.
        js(web, "JsInterface", "newToken", old, server.url() + "/DrpApp/Login/getNewToken");
        // Completes only once the cached token differs from the old one.
        waitFor(() -> !old.equals(token()));
    }

    /** 三个标签页切换；消息图标在有未读时显示红点，为 0 时不显示 */
    @Test
    public void tabsAndMessageBadge() {
        start();
        BadgeImageView badge = a.findViewById(R.id.massage_img);
        // The badge appears once the unread count has arrived from the server.
        waitFor(badge::isBadgeShown);
        assertTrue(shown("main") && !shown("massage") && !shown("more"));
        a.findViewById(R.id.massage_layout).performClick();
        waitFor(() -> shown("massage") && !shown("main"));
        a.findViewById(R.id.more_layout).performClick();
        waitFor(() -> shown("more") && !shown("massage"));

        // Zeroes ncnt for every message on the test server, so the unread count read after
        // returning to the main tab finds nothing unread.
        for (JsonElement m : server.state().getAsJsonArray("msgs")) {
            m.getAsJsonObject().addProperty("ncnt", "0");
        }
        a.findViewById(R.id.main_layout).performClick();
        waitFor(() -> !badge.isBadgeShown() && shown("main"));
    }

    /** 在 /QuoB/My/navi 页授予联系人权限：读入通讯录，我的客户标为已添加 */
    @Test
    public void contactsPermissionOnNaviMarksCustomers() {
        WebViewTest.phoneContacts();
        start();
        // Captures the permission request made during setup so its request code can be echoed
        // back.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Moves the running activity to the navi page before the permission result arrives, which
        // the next test does through the start intent instead.
        controller.newIntent(new Intent().putExtra(MainActivity.KEY_EXTRA_URL, server.url() + "/QuoB/My/navi"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits for an added flag of true, the last value filled in.
        waitFor(() -> new Gson().toJson(PrileTraApp.contacts).contains("true"));
        // 张三's number is marked as added and 李四's 86-prefixed number is not.
        assertEquals("[{\"name\":\"张三\",\"phone\":\"13900139000\",\"added\":true},"
                + "{\"name\":\"李四\",\"phone\":\"8613500001111\",\"added\":false}]",
                new Gson().toJson(PrileTraApp.contacts));
    }

    /** 带 /QuoB/My/navi 启动后授予联系人权限：同样读入通讯录 */
    @Test
    public void contactsPermissionOnStartUrl() {
        WebViewTest.phoneContacts();
        loginAs("13800138000", "123456");
        a = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(MainActivity.KEY_EXTRA_URL, server.url() + "/QuoB/My/navi")).setup().get();
        // Only the request code is taken from the recorded request; the permission array is built
        // here.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> PrileTraApp.contacts.size() == 2);
    }

    /** 首页加载交易桌面；桥接：拨号、选联系人回填、标签栏、分享、换 token；页面结束时按主页面显示标签栏 */
    @Test
    public void mainFragmentDeskAndBridge() throws Exception {
        start();
        WebView web = a.findViewById(R.id.webView_main);
        // The desk URL carries versionCode=1 and the current token as query parameters.
        String desk = server.url() + "/DrpApp/Corp/desk?versionCode=1&token=" + token();
        assertEquals(desk, shadowOf(web).getLastLoadedUrl());
        // Clears intents started during setup so the next checks see only those started by the
        // bridge.
        shadowOf(a).clearNextStartedActivities();

        js(web, "JsInterface", "call", "13900139000");
        assertEquals("tel:13900139000", shadowOf(a).getNextStartedActivity().getDataString());

        js(web, "JsEdit", "getMobile");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ContactActivity.class.getName(), pick.getComponent().getClassName());
        // Returns a picked contact under request code 8; the page then receives addContact with
        // the phone first and the name second.
        shadowOf(a).receiveResult(pick, 8, new Intent().putExtra("name", "张三").putExtra("phone", "13900139000"));
        assertEquals("javascript:addContact(\"13900139000\",\"张三\")", shadowOf(web).getLastLoadedUrl());

        // showTab 0,0 hides the tab bar and 1,1 shows it again; with only two arguments the page
        // is not reloaded, so the last URL is still the desk.
        js(web, "JsBack", "showTab", "0", "0");
        assertEquals(View.GONE, tabBar());
        js(web, "JsBack", "showTab", "1", "1");
        assertEquals(View.VISIBLE, tabBar());
        assertEquals(desk, shadowOf(web).getLastLoadedUrl());
        // Finishing a page other than the desk hides the bar and finishing the desk shows it, so
        // visibility follows whether the main page is displayed.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "/QuoB/Order/list");
        assertEquals(View.GONE, tabBar());
        shadowOf(web).getWebViewClient().onPageFinished(web, desk);
        assertEquals(View.VISIBLE, tabBar());

        js(web, "JsInterface", "shareSupplier");
        // The wechat option shares a supplier link built from supplier id 101.
        assertTrue(share(a, R.id.dialog_share_wechat_tv).endsWith("/DrpApp/Share/sup?supid=101"));
        js(web, "JsInterface", "shareWx", "goods", "g7");
        // shareWx with goods and g7 puts g7 into the extparam of the shared link.
        assertTrue(share(a, R.id.dialog_share_moment_tv).endsWith("extparam=g7"));
        newToken(web);
    }

    /** 消息页加载消息列表；桥接：拨号、标签栏、邀请供应商、分享、换 token；navi 链接回到首页标签 */
    @Test
    public void massageFragmentMessagesAndBridge() throws Exception {
        start();
        WebView web = a.findViewById(R.id.webView_massage);
        String list = server.url() + "/QuoMsg/SysMsg/mlist?versionCode=1&token=";
        assertEquals(list + token(), shadowOf(web).getLastLoadedUrl());
        shadowOf(a).clearNextStartedActivities();

        js(web, "JsInterface", "call", "13900139000");
        // Without the call permission the massage page shows a toast and starts ACTION_DIAL
        // instead.
        assertEquals("请开启拨号权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());

        js(web, "JsBack", "showTab", "0", "0");
        assertEquals(View.GONE, tabBar());
        // A third argument is run in the page as a javascript: URL ending in a semicolon.
        js(web, "JsBack", "showTab", "2", "1", "showDetail(3)");
        assertEquals(View.VISIBLE, tabBar());
        assertEquals("javascript:showDetail(3);", shadowOf(web).getLastLoadedUrl());

        js(web, "JsInterface", "inviteSupplier");
        String s = share(a, R.id.dialog_share_wechat_tv);
        // The invite text joins a title and a body with |, and its link ends with the inviter's
        // phone.
        assertTrue(s, s.startsWith("邀请您成为示例订货的供应商|张经理邀请您入驻") && s.endsWith("inviter=13800138000"));
        js(web, "JsInterface", "shareSupplier");
        assertTrue(share(a, R.id.dialog_share_moment_tv).endsWith("/DrpApp/Share/sup?supid=101"));
        newToken(web);

        a.findViewById(R.id.massage_layout).performClick();
        waitFor(() -> shown("massage"));
        // Intercepting the navi URL switches to the main tab and reloads the message list with the
        // token just exchanged by newToken.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/QuoB/My/navi");
        waitFor(() -> shown("main") && !shown("massage"));
        assertEquals(list + token(), shadowOf(web).getLastLoadedUrl());
    }

    /** 桥接线程调用 showTab 刷新：WebView 只在主线程加载 */
    @Test
    public void showTabLoadsOnUiThread() throws Exception {
        start();
        for (int id : new int[]{R.id.webView_main, R.id.webView_massage}) {
            WebView web = a.findViewById(id);
            String page = shadowOf(web).getLastLoadedUrl();
            // Two-argument calls refresh the current page, and a third argument loads it as
            // script.
            for (Object[] args : new Object[][]{{"1", "1"}, {"1", "1", "show(2)"}}) {
                // Loading about:blank first makes any later load visible as a change.
                web.loadUrl("about:blank");
                // Calls the bridge from a thread other than the main one.
                Thread bridge = new Thread(() -> {
                    try {
                        js(web, "JsBack", "showTab", args);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                bridge.start();
                bridge.join();
                // Right after the bridge thread ends nothing has loaded yet, so the load was
                // posted to the main looper and not run on the bridge thread.
                assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
                assertEquals(View.VISIBLE, tabBar());
                // tabBar idled the looper, so the posted load has run: the saved page for two
                // arguments, the script for three.
                assertEquals(args.length == 2 ? page : "javascript:show(2);", shadowOf(web).getLastLoadedUrl());
            }
        }
    }

    /** 本站链接在原页加载；外部链接在不带桥接的 ExternalActivity 中打开 */
    @Test
    public void outsideLinksOpenWithoutBridge() {
        start();
        // own is on the test server's host and outside is on another host.
        String own = server.url() + "/QuoB/Order/list", outside = "http://other.example/page";
        for (int id : new int[]{R.id.webView_main, R.id.webView_massage}) {
            WebView web = a.findViewById(id);
            shadowOf(a).clearNextStartedActivities();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
            // The own link loads in place, and only the outside link starts an activity.
            assertEquals(own, shadowOf(web).getLastLoadedUrl());
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ExternalActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(outside, next.getStringExtra("extra_url"));
        }
    }
}
