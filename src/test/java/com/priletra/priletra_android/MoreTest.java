/*
 * Covers the "more" tab of TestActivity. openMore logs in, opens the activity, clicks the tab and
 * waits until the user info response fills in the phone field. The tests then check the displayed
 * user, the web URL each row opens, the logout dialog, and which rows appear for different stub
 * users and supplier lists.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priletra.priletra_android.ui.AboutActivity;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.SelfDialog;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends ServerTest {

    /**
     * Kept so a test can drive the same activity through pause and resume.
     */
    private ActivityController<TestActivity> controller;

    /** 登录后打开主界面，像用户一样点“更多”标签，等用户信息到达 */
    private TestActivity openMore(String mobile, String pwd) {
        loginAs(mobile, pwd);
        controller = Robolectric.buildActivity(TestActivity.class, new Intent()).setup();
        TestActivity a = controller.get();
        a.findViewById(R.id.more_layout).performClick();
        // The phone text is empty until the user info response has been bound.
        waitFor(() -> !text(a, R.id.user_phone).isEmpty());
        shadowOf(a).clearNextStartedActivities(); // 通讯录权限请求
        return a;
    }

    /** 点击一行，返回应用启动的下一个界面 */
    private static Intent open(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns and removes the next queued start intent, or null if nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void moreTabShowsUserOpensRowsAndLogsOut() {
        TestActivity a = openMore("13800138000", "123456");
        Context app = RuntimeEnvironment.getApplication();
        String token = UserManager.getInstance().getToken(app);
        assertTrue(a.findViewById(R.id.user_name).isShown());
        assertEquals("张经理", text(a, R.id.user_name));
        assertEquals("13800138000", text(a, R.id.user_phone));
        assertTrue(a.findViewById(R.id.rela_more_switch).isShown());
        assertTrue(a.findViewById(R.id.rela_more_main).isShown());
        // 头像：从服务器给的 headimgurl 加载到圆形头像里
        ImageView head = a.findViewById(R.id.user_head);
        // The head image loads asynchronously; a BitmapDrawable appears only once the bitmap is
        // set.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        // startsWith is used because the memory cache key begins with the image URL but need not
        // equal it.
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.startsWith(server.url() + "/img/head.png")));

        // View ids are stored as strings so they fit in one table with the paths; they are parsed
        // back in the loop.
        String[][] rows = {{"" + R.id.editor_tv, "/DrpApp/User/uinfo"}, {"" + R.id.rela_more_switch, "/DrpApp/User/switchAccount"},
                {"" + R.id.rela_more_main, "/QuoB/My/homePage"}, {"" + R.id.rela_more_suggestion, "/DrpApp/Advice/index"}};
        for (String[] row : rows) {
            Intent web = open(a, Integer.parseInt(row[0]));
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // Each row opens the server base plus its path, with the current token as the only
            // query parameter.
            assertEquals(server.url() + row[1] + "?token=" + token, web.getStringExtra(WebViewActivity.KEY_EXTRA_URL));
        }
        assertEquals(AboutActivity.class.getName(), open(a, R.id.rela_more_about).getComponent().getClassName());

        // 退出登录：取消则一切照旧
        a.findViewById(R.id.fragment_more_outlogin).performClick();
        // The most recently shown dialog is the logout confirmation.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SelfDialog && d.isShowing());
        assertTrue(find(d.getWindow().getDecorView(), "是否退出登录？") != null);
        find(d.getWindow().getDecorView(), "取消").performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(token, UserManager.getInstance().getToken(app));
        // Cancelling also started no screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // 确定：清 cookie，token 置为 logout，关闭所有界面，打开登录页
        a.findViewById(R.id.fragment_more_outlogin).performClick();
        d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), "确定").performClick();
        assertEquals("logout", UserManager.getInstance().getToken(app));
        assertNull(UserManager.getInstance().getSupplierID(app));
        assertFalse(UserManager.getInstance().isLogin(app));
        assertTrue(a.isFinishing());
        // No activity is left current once all activities are closed.
        assertNull(ActivityManager.getInstance().getCurrentActivity());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** 切换账号只在供应商账号多于 1 个时显示；供应商 id 为 0（客户）时隐藏主页 */
    @Test
    public void rowsFollowAccountCountAndSupplier() {
        // This is the first seeded user's supplier id list. Removing one leaves too few for the
        // switch row.
        JsonArray supids = server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("supids");
        supids.remove(1);
        TestActivity a = openMore("13800138000", "123456");
        assertFalse(a.findViewById(R.id.rela_more_switch).isShown());
        assertTrue(a.findViewById(R.id.rela_more_main).isShown());

        // 回到该界面时重新取用户信息
        supids.add("102");
        // The user is edited after the screen has opened, so only a new fetch can show these
        // changes.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("name", "王经理");
        // Pause and resume on the same controller replay the lifecycle without creating a new
        // activity.
        controller.pause().resume();
        waitFor(() -> text(a, R.id.user_name).equals("王经理"));
        assertTrue(a.findViewById(R.id.rela_more_switch).isShown());

        // The second seeded user is a customer. openMore replaces controller with this new
        // activity.
        TestActivity c = openMore("13900139000", "654321");
        assertEquals("李客户", text(c, R.id.user_name));
        assertFalse(c.findViewById(R.id.rela_more_switch).isShown());
        assertFalse(c.findViewById(R.id.rela_more_main).isShown());
    }
}
