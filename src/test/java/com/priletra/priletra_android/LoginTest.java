/*
 * Robolectric tests of the login screen, run against the test server inherited from ServerTest.
 * Each test builds LoginActivity, or a page that needs a token, and drives its views with clicks
 * and typed text. It then polls with waitFor until the asynchronous outcome appears as a toast, a
 * finishing activity or a started intent. Request counts are read back from ShadowLog lines
 * written for each GET or POST, so the checks depend on that log wording. Login state lives in the
 * UserManager singleton, which tests set directly or through loginAs and then read back to confirm
 * what was cached or cleared.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.priletra.priletra_android.ui.LineUpActivity;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /**
     * Application context used for UserManager reads; it is the same Robolectric application for
     * every activity the test builds.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static LoginActivity launch() {
        // setup() runs create, start, resume and visible, so any decision made during onCreate,
        // such as redirecting when already logged in, has happened by the time get() returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** 点击后等到出现这条提示 */
    private static void clickUntilToast(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        // Polls instead of asserting at once because the toast appears only after the request
        // completes; the latest toast must equal the expected text exactly.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** HttpUtil 发出的、路径含 path 的请求数 */
    private static long sent(String path) {
        // Counts log lines of any tag whose message starts with GET请求 or POST请求 and contains path;
        // an empty path matches every request, which unknownTokenLogsOut relies on. Counts are
        // cumulative within a test.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.matches("(GET|POST)请求.*") && l.msg.contains(path)).count();
    }

    /** 登录成功：缓存 token、供应商 id 与登录标志，打开首页并关闭登录页 */
    private void assertLoggedIn(LoginActivity a) {
        // The checks below only hold once the response has been handled, and finishing the page is
        // the signal for that.
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("extra_url"));
        assertTrue(UserManager.getInstance().isLogin(app));
        // Only the length of the token is checked, 32 characters, since its value comes from the
        // server; 101 is the supplier id the server answers for this account.
        assertEquals(32, UserManager.getInstance().getToken(app).length());
        assertEquals("101", UserManager.getInstance().getSupplierID(app));
    }

    /** 启动清单中的启动页：先显示密码登录，点击验证码登录的标签后显示验证码表单 */
    @Test
    public void launcherShowsPasswordFormAndSwitchesToCode() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming it, so the test fails
        // if the launcher entry points elsewhere.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(LoginActivity.class, cls);
        // The launch intent is passed in so the activity receives the same intent a home-screen
        // tap would deliver.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        assertTrue(activity.findViewById(R.id.et_password).isShown());
        assertTrue(!activity.findViewById(R.id.et_code).isShown());

        activity.findViewById(R.id.fruit_login_code).performClick();
        // Idling the main looper lets view updates posted by the tab click run before visibility
        // is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertTrue(activity.findViewById(R.id.et_code).isShown());
        assertTrue(!activity.findViewById(R.id.et_password).isShown());

        // 在验证码表单输入的手机号，回到密码表单时还在
        type(activity, R.id.et_phone, "13800138000");
        activity.findViewById(R.id.fruit_login_num).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("13800138000", ((TextView) activity.findViewById(R.id.et_num)).getText().toString());
    }

    /** 页面重建：沿用恢复的两个表单，不再叠加新的 */
    @Test
    public void recreateKeepsTwoForms() {
        org.robolectric.android.controller.ActivityController<LoginActivity> c =
                Robolectric.buildActivity(LoginActivity.class).setup().recreate();
        // After recreate, login_fl must hold exactly the two restored forms; any higher count
        // would mean fresh forms were added on top of them.
        assertEquals(2, ((android.view.ViewGroup) c.get().findViewById(R.id.login_fl)).getChildCount());
        assertTrue(c.get().findViewById(R.id.et_password).isShown());
    }

    /** 密码登录（密码在请求正文中） */
    @Test
    public void passwordLogin() {
        LoginActivity a = launch();
        type(a, R.id.et_num, "13800138000");
        type(a, R.id.et_password, "123456");
        a.findViewById(R.id.button_login).performClick();
        assertLoggedIn(a);
        // 密码不在请求地址中
        assertTrue(ShadowLog.getLogsForTag("ResponseHandler").stream().anyMatch(l -> l.msg.matches("请求地址：.*/Login/login")));
    }

    /** 表单不合格时只提示、不请求；密码错误时显示服务器的消息 */
    @Test
    public void passwordLoginChecksFormAndShowsServerMessage() {
        LoginActivity a = launch();
        // Each row holds a phone, a password and the expected toast. The rows run in order on the
        // same activity: an empty phone, a 10-digit phone, an empty password and a 5-character
        // password.
        String[][] cases = {{"", "123456", "请输入手机号"}, {"1380013800", "123456", "手机号格式有误"},
                {"13800138000", "", "请输入密码"}, {"13800138000", "12345", "密码格式有误"}};
        for (String[] c : cases) {
            type(a, R.id.et_num, c[0]);
            type(a, R.id.et_password, c[1]);
            clickUntilToast(a, R.id.button_login, c[2]);
        }
        // None of the four invalid forms may reach the network.
        assertEquals(0, sent("/Login/login"));

        // The phone 13800138000 is still typed from the last row; 654321 is well formed but wrong,
        // so exactly one request goes out and the server's message becomes the toast.
        type(a, R.id.et_password, "654321");
        clickUntilToast(a, R.id.button_login, "密码错误");
        assertEquals(1, sent("/Login/login"));
        assertFalse(UserManager.getInstance().isLogin(app));
        // A failed login starts no activity and leaves the user on this page.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** 验证码登录：先校验手机号，再倒计时并让服务器发码；错误的码显示服务器的消息，正确的码登录 */
    @Test
    public void codeLogin() {
        LoginActivity a = launch();
        a.findViewById(R.id.fruit_login_code).performClick();
        TextView codeTv = a.findViewById(R.id.code_tv);
        // A ten-digit number starting with 2 fails the phone check, so no code is requested and
        // the button label stays unchanged.
        type(a, R.id.et_phone, "2380013800");
        clickUntilToast(a, R.id.code_tv, "手机号格式有误");
        assertEquals(0, sent("/Login/sendCode"));
        assertEquals("获取验证码", codeTv.getText().toString());

        type(a, R.id.et_phone, "13800138000");
        clickUntilToast(a, R.id.code_tv, "验证码已发送");
        assertEquals(1, sent("/Login/sendCode"));
        // Once the code is sent, the button shows a seconds countdown and is no longer clickable.
        assertTrue(codeTv.getText().toString().matches("\\d+秒后重发"));
        assertFalse(codeTv.isClickable());
        String code = server.sentCode("13800138000");

        // Picks a six-digit code that always differs from the real one: 000001 when the real code
        // is 000000, otherwise 000000.
        type(a, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        clickUntilToast(a, R.id.button_login_code, "验证码错误");
        type(a, R.id.et_code, code);
        a.findViewById(R.id.button_login_code).performClick();
        assertLoggedIn(a);
    }

    /** 已登录时再次启动直接进入首页 */
    @Test
    public void launchWhileLoggedInOpensMain() {
        loginAs("13800138000", "123456");
        LoginActivity a = launch();
        // With a stored login, LoginActivity is already finishing when setup returns, so no
        // waitFor is needed here.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("extra_url"));
    }

    /** 服务器不认识 token（rsp 2）：清除缓存、关闭页面、打开登录页 */
    @Test
    public void unknownTokenLogsOut() {
        // Sets a logged-in flag with a 32-character token the server does not know, so the first
        // request made by LineUpActivity is answered with rsp 2.
        UserManager.getInstance().setLoginFlag(UserManager.LoginFlag.TRUE, app);
        UserManager.getInstance().cacheToken("0123456789abcdef0123456789abcdef", app);
        Activity a = Robolectric.buildActivity(LineUpActivity.class).setup().get();
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin(app));
        // The token itself is cleared to null, not only the flag.
        assertNull(UserManager.getInstance().getToken(app));

        // 以失效的 token 从启动页进入首页：首页的每个请求都答 rsp 2，全部处理完不抛异常，只打开一次登录页
        UserManager.getInstance().setLoginFlag(UserManager.LoginFlag.TRUE, app);
        UserManager.getInstance().cacheToken("0123456789abcdef0123456789abcdef", app);
        UserManager.getInstance().cacheSupplierID("101", app);
        // LoginActivity forwards the stored login to the main-page intent, which is then built as
        // TestActivity so it sends several requests with the stale token.
        Intent main = shadowOf(launch()).getNextStartedActivity();
        Activity t = Robolectric.buildActivity(TestActivity.class, main).setup().get();
        // Waits until more than one request was sent and each sent request has a matching 响应数据 log
        // line, meaning all responses were handled; only then is counting login intents
        // meaningful.
        waitFor(() -> sent("") > 1 && sent("") == ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("响应数据")).count());
        assertTrue(t.isFinishing());
        int logins = 0;
        // Drains all started intents: several rsp 2 answers must still produce a single
        // LoginActivity launch.
        for (Intent i; (i = shadowOf(t).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) logins++;
        }
        assertEquals(1, logins);
        assertFalse(UserManager.getInstance().isLogin(app));
    }

    /** 注册、忘记密码、体验打开对应网页 */
    @Test
    public void linksOpenWebPages() {
        LoginActivity a = launch();
        String host = server.url();
        Object[][] links = {
                {R.id.button_register, host + "/DrpApp/Register/regi?token=logout&versionCode=1"},
                {R.id.tv_repassword, host + "/DrpApp/Register/fpwdAuth"},
                {R.id.tv_exper, host + "/QuoB/Register/experience"},
                {R.id.button_register_code, host + "/DrpApp/Register/regi?token=logout&versionCode=1"},
                {R.id.tv_exper_code, host + "/QuoB/Register/experience"}};
        for (Object[] l : links) {
            // Each click is followed by popping its intent, so getNextStartedActivity returns the
            // one this click started.
            a.findViewById((Integer) l[0]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(l[1], next.getStringExtra("extra_url"));
        }
    }
}
