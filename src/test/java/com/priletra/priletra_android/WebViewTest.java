package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.priletra.priletra_android.ui.ContactActivity;
import com.priletra.priletra_android.ui.ExternalActivity;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.UserManager;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends ServerTest {

    /** 手机通讯录（ContactsContract 的电话表）的两条记录 */
    static void phoneContacts() {
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        phones.setResults(new Object[][]{{"张三", "139-0013-9000"}, {"李四", "+86 135 0000 1111"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, phones);
        PrileTraApp.contacts.clear();
        PrileTraApp.contactTexts.clear();
    }

    /** 像网页一样调用桥接对象 name 的方法（须带 @JavascriptInterface） */
    static void js(WebView web, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError(name + "." + method);
    }

    /** 点击最近对话框中的控件 */
    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** 等分享框出现，点 button（微信好友 / 朋友圈），返回系统分享的 主题|正文 */
    static String share(Activity activity, int button) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(button) != null);
        click(button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** 启动的界面类名 */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_EXTRA_URL, url);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(a).clearNextStartedActivities();// 申请联系人权限的界面
        return a;
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    private String token() {
        return UserManager.getInstance().getToken(RuntimeEnvironment.getApplication());
    }

    private String supid() {
        return UserManager.getInstance().getSupplierID(RuntimeEnvironment.getApplication());
    }

    /** 打开页面；newToken 缓存链接回答的 token；switchAccount 换到另一供应商并打开主界面，无权时提示 */
    @Test
    public void tokenBridgeCachesServerTokens() throws Exception {
        loginAs("13800138000", "123456");
        String page = server.url() + "/QuoB/My/navi";
        WebViewActivity a = open(page);
        WebView web = web(a);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        String old = token();
        js(web, "JsEdit", "newToken", old, "\uFEFF" + server.url() + "/DrpApp/Login/getNewToken");
        waitFor(() -> !old.equals(token()));
        assertEquals("101", supid());

        js(web, "JsInterface", "switchAccount", "999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无权切换到该供应商账号", ShadowToast.getTextOfLatestToast());
        js(web, "JsInterface", "switchAccount", "102");
        waitFor(a::isFinishing);
        assertEquals("102", supid());
        assertEquals(TestActivity.class.getName(), started(a));
    }

    /** regiLogin 缓存并设推送别名；trynow、call、openEvent；EscEvent 退出到登录页 */
    @Test
    public void bridgeRegistersDialsAndLeaves() throws Exception {
        WebViewActivity a = open(server.url() + "/QuoB/Register/regi");
        WebView web = web(a);
        js(web, "JsInterface", "regiLogin", "tk1", "102", "13800138000");
        assertEquals("tk1", token());
        assertEquals("102", supid());
        assertEquals("13800138000", JPushInterface.getAlias());

        js(web, "JsInterface", "trynow");
        assertEquals(TestActivity.class.getName(), started(a));

        js(web, "JsInterface", "call", "13900139000");
        assertEquals("请开启拨号权限", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        js(web, "JsInterface", "call", " 13900139000 ");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());

        js(web, "JsBack", "openEvent");
        assertTrue(a.isFinishing());

        // 从登录页打开的页面退出登录
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebViewActivity b = open(server.url() + "/QuoB/My/set");
        js(web(b), "JsInterface", "EscEvent");
        assertTrue(login.isFinishing() && b.isFinishing() && token() == null);
        assertEquals(LoginActivity.class.getName(), started(b));
    }

    /** shareSupplier、shareWx 显示分享框，微信好友 / 朋友圈经系统分享发出服务器的分享数据 */
    @Test
    public void shareBridgeSharesServerData() throws Exception {
        loginAs("13800138000", "123456");
        WebViewActivity a = open(server.url() + "/QuoB/My/navi");
        js(web(a), "JsInterface", "shareSupplier");
        String s = share(a, R.id.dialog_share_wechat_tv);
        assertTrue(s, s.startsWith("示例食品有限公司|") && s.endsWith("/DrpApp/Share/sup?supid=101"));
        js(web(a), "JsInterface", "shareWx", "goods", "g7");
        s = share(a, R.id.dialog_share_moment_tv);
        assertTrue(s, s.startsWith("示例食品有限公司的商品|来自示例食品有限公司的分享 ") && s.endsWith("extparam=g7"));
    }

    /** tel: 先询问再拨号；dgs:reload 带 token 重载原链接；showNativePage 与交易桌面关闭页面或回到主界面 */
    @Test
    public void webViewClientHandlesAppUrls() throws Exception {
        loginAs("13800138000", "123456");
        String page = server.url() + "/QuoB/Order/list";
        WebViewActivity a = open(page);
        WebView web = web(a);
        WebViewClient client = shadowOf(web).getWebViewClient();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(web, "tel:13900139000");
        assertEquals("是否确定拨打电话？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_content_tv)).getText());
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        click(R.id.dialog_message_left);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900139000", call.getDataString());

        client.shouldOverrideUrlLoading(web, "dgs:reload");
        assertEquals(page + "?token=" + token(), shadowOf(web).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        client.shouldOverrideUrlLoading(web, "dgs://showNativePage/2");
        assertTrue(a.isFinishing());

        WebViewActivity b = open(page);
        client = shadowOf(web(b)).getWebViewClient();
        client.shouldOverrideUrlLoading(web(b), server.url() + "/DrpApp/Corp/desk");
        assertTrue(b.isFinishing());
        assertEquals(null, shadowOf(b).getNextStartedActivity());

        WebViewActivity c = open(page);
        client = shadowOf(web(c)).getWebViewClient();
        client.shouldOverrideUrlLoading(web(c), "dgs://showNativePage/0?from=" + server.url() + "/DrpApp/Corp/desk");
        assertTrue(c.isFinishing());
        Intent main = shadowOf(c).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("main", main.getStringExtra(WebViewActivity.KEY_EXTRA_URL));
    }

    /** 外部网址在不带桥接的 ExternalActivity 中打开，本页不载入 */
    @Test
    public void outsideUrlOpensInExternal() {
        String page = server.url() + "/QuoB/Order/list";
        WebView web = web(open(page));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/x");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        Intent next = shadowOf((Activity) web.getContext()).getNextStartedActivity();
        assertEquals(ExternalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.example.com/x", next.getStringExtra("extra_url"));
    }

    /** 返回：网页内先后退，主页面直接关闭 */
    @Test
    public void backGoesBackInPageThenClosesOnMainPage() {
        WebViewActivity a = open(server.url() + "/QuoB/Order/list");
        WebView web = web(a);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/QuoB/Order/detail?id=3");
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());

        WebViewActivity b = open(server.url() + "/QuoMsg/SysMsg/mlist?token=t");
        WebView web2 = web(b);
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, server.url() + "/QuoMsg/SysMsg/mlist?cate=1");
        shadowOf(web2).setCanGoBack(true);
        b.onBackPressed();
        assertEquals(0, shadowOf(web2).getGoBackInvocations());
        assertTrue(b.isFinishing());
    }

    /** 交易桌面载入手机通讯录；openContacts 打开联系人页 */
    @Test
    public void deskLoadsContacts() throws Exception {
        phoneContacts();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        loginAs("13800138000", "123456");
        WebViewActivity a = open(server.url() + "/DrpApp/Corp/desk?token=" + token());
        waitFor(() -> PrileTraApp.contacts.size() == 2);
        assertEquals("张三    13900139000", PrileTraApp.contactTexts.get(0));
        assertEquals("李四    8613500001111", PrileTraApp.contactTexts.get(1));

        js(web(a), "JsInterface", "openContacts");
        assertEquals(ContactActivity.class.getName(), started(a));
    }

    /** 非桌面的页面 getMobile：联系人页自己读入通讯录，点中的联系人回到网页 addContact */
    @Test
    public void pickerLoadsContactsAndPickedContactReturnsToPage() throws Exception {
        phoneContacts();
        loginAs("13800138000", "123456");
        WebViewActivity a = open(server.url() + "/DrpApp/Customer/add?token=" + token());
        js(web(a), "JsEdit", "getMobile");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) contacts.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getCount() == 2);
        assertEquals("李四    8613500001111", list.getItemAtPosition(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(contacts.isFinishing());
        assertEquals(8, shadowOf(contacts).getResultCode());
        Intent result = shadowOf(contacts).getResultIntent();

        shadowOf(a).receiveResult(pick, 8, result);
        assertEquals("javascript:addContact(\"8613500001111\",\"李四\")", shadowOf(web(a)).getLastLoadedUrl());
    }
}
