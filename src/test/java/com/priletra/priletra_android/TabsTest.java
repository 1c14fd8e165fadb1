package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.SelfDialog;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends ServerTest {

    private ActivityController<TestActivity> controller;

    private TestActivity open(String extraUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        if (extraUrl != null) intent.putExtra(TestActivity.KEY_EXTRA_URL, extraUrl);
        controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        return controller.get();
    }

    @org.junit.After
    public void destroy() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** 消息图标的角标：BadgeView 把图标包进 FrameLayout，自己是第二个子 View */
    private static TextView badge(Activity a) {
        return (TextView) ((ViewGroup) a.findViewById(R.id.massage_img).getParent()).getChildAt(1);
    }

    /** 只有 tag 的页面显示，它的字变深色、图标换成 icon */
    private void assertTab(TestActivity a, String tag, int tv, int img, int icon) {
        for (String t : new String[]{"main", "massage", "more"}) {
            assertEquals(t, t.equals(tag), a.getSupportFragmentManager().findFragmentByTag(t).getView().isShown());
        }
        for (int id : new int[]{R.id.main_tv, R.id.massage_tv, R.id.more_tv}) {
            assertEquals(a.getResources().getColor(id == tv ? R.color.login_tv : R.color.login_normal),
                    ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(icon, shadowOf(((ImageView) a.findViewById(img)).getDrawable()).getCreatedFromResId());
    }

    private void setUnread(int first) {
        com.google.gson.JsonArray msgs = server.state().getAsJsonArray("msgs");
        for (JsonElement m : msgs) m.getAsJsonObject().addProperty("ncnt", "0");
        msgs.get(0).getAsJsonObject().addProperty("ncnt", String.valueOf(first));
    }

    /** 登录后：三个标签各显示自己的页面并变色换图标，消息标签的角标是未读总数 */
    @Test
    public void tabsSwitchFragmentsAndBadgeShowsUnread() {
        // 共用线程池里还有前面测试的重试请求：本测试用自己的池，才能等到本页的取数都已回来
        Runnable settle = ownHttpPool();
        loginAs("13800138000", "123456");
        TestActivity a = open(null);
        waitFor(() -> badge(a).isShown());
        assertEquals("4", badge(a).getText().toString()); // 种子：3 + 1 + 0
        assertTab(a, "main", R.id.main_tv, R.id.main_img, R.drawable.main_homepage);

        a.findViewById(R.id.massage_layout).performClick();
        waitFor(() -> true);
        assertTab(a, "massage", R.id.massage_tv, R.id.massage_img, R.drawable.main_news);

        a.findViewById(R.id.more_layout).performClick();
        waitFor(() -> true);
        assertTab(a, "more", R.id.more_tv, R.id.more_img, R.drawable.main_more);

        // 规则：满 100 显示 99+，0 时隐藏（每次切换标签重新取数）
        settle.run(); // 之前切换标签的取数（仍是 4）先回来，不会盖掉下面的新数
        setUnread(100);
        a.findViewById(R.id.main_layout).performClick();
        waitFor(() -> "99+".equals(badge(a).getText().toString()));
        settle.run();
        setUnread(0);
        a.findViewById(R.id.main_layout).performClick();
        waitFor(() -> !badge(a).isShown());
    }

    /** 从推送等处带 extra_url "massage" 打开时停在消息标签 */
    @Test
    public void extraUrlMassageOpensMessageTab() {
        loginAs("13800138000", "123456");
        TestActivity a = open("massage");
        waitFor(() -> badge(a).isShown());
        assertTab(a, "massage", R.id.massage_tv, R.id.massage_img, R.drawable.main_news);
    }

    /** extra_url 只含 massage 也停在消息标签；页面重建后仍是三个页面，只显示消息 */
    @Test
    public void extraContainingMassageAndRecreateShowOneTab() {
        loginAs("13800138000", "123456");
        open("push_massage");
        assertTab(controller.get(), "massage", R.id.massage_tv, R.id.massage_img, R.drawable.main_news);
        controller.recreate();
        waitFor(() -> true);
        assertEquals(3, ((ViewGroup) controller.get().findViewById(R.id.webView_fl)).getChildCount());
        assertTab(controller.get(), "massage", R.id.massage_tv, R.id.massage_img, R.drawable.main_news);
    }

    /** 客户账号（供应商 id 0）看到下线提示，点“好的”退出到登录页 */
    @Test
    public void customerGetsNoticeAndIsLoggedOut() {
        loginAs("13900139000", "654321");
        TestActivity a = open(null);
        Dialog dialog = null; // 首页的加载框在它之后显示，所以按类型找
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SelfDialog) dialog = d;
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), "提示"));
        View ok = find(dialog.getWindow().getDecorView(), "好的");
        ok.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("logout", UserManager.getInstance().getToken(a));
        assertTrue(a.isFinishing());
    }

    /** 返回键回到桌面（启动器的主页），不关闭本页 */
    @Test
    public void backKeyGoesToLauncherHome() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        loginAs("13800138000", "123456");
        TestActivity a = open(null);

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("com.example.launcher.Home", next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(a.isFinishing());
    }
}
