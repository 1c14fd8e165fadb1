/*
 * Robolectric tests for the home tab of TestActivity and the MainSetActivity layout settings, run
 * against the stub server. The home page is the fragment tagged "main". Helpers read its header
 * icon grid, banner pager and module list, building module rows straight from the adapter so that
 * rows off screen can still be inspected. Settings tests tick and drag modules and their submenus
 * with synthetic touch events and then save. They then read the newly started home page to confirm
 * the saved visibility and order. Each activity started through start is kept so it can be torn
 * down after the test.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priletra.priletra_android.eventbus.MessageEventBus;
import com.priletra.priletra_android.fragment.MainNewFragment;
import com.priletra.priletra_android.ui.MainSetActivity;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeskTest extends ServerTest {

    /**
     * Controllers of the activities this test started, in start order.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** 销毁本测试的页面，首页随之从 EventBus 注销 */
    @After
    public void destroy() {
        // Runs pause, stop and destroy in lifecycle order for each activity still listed.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    /**
     * Builds and resumes the activity and records its controller for teardown.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** 登录后打开标签页（host 不为 null 时先让应用指向它，否则等首页加载完） */
    private TestActivity home(String host) {
        loginAs("13800138000", "123456");
        // With an explicit host the page may never finish loading, so in that case no wait
        // follows.
        if (host != null) HostManager.setApiHost(host);
        TestActivity a = start(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        // The module list's adapter appears only after the desk data has arrived.
        if (host == null) waitFor(() -> modules(page(a)) != null);
        return a;
    }

    private static View page(TestActivity a) { return a.getSupportFragmentManager().findFragmentByTag("main").getView(); }

    private static ListAdapter modules(View page) { return ((ListView) page.findViewById(R.id.mainfragment_lv)).getAdapter(); }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** 首页第 i 个模块的标题与画出的二级菜单；模块隐藏时为 null */
    private static List<String> children(View page, int i) {
        // A null convertView makes the adapter build a new row, so modules outside the visible
        // list can still be read.
        View row = modules(page).getView(i, null, (ListView) page.findViewById(R.id.mainfragment_lv));
        // A module whose block is not VISIBLE counts as hidden and yields null.
        if (row.findViewById(R.id.item_mf_lin).getVisibility() != View.VISIBLE) return null;
        GridLayout grid = row.findViewById(R.id.gridlayout);
        List<String> l = new ArrayList<>();
        l.add(text(row, R.id.item_mf_tv_title));
        // Each grid child is one submenu cell, in displayed order.
        for (int c = 0; c < grid.getChildCount(); c++) l.add(text(grid.getChildAt(c), R.id.item_mf_lvgv_tv));
        return l;
    }

    private String expectedUrl(String uri) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The version code comes from the installed package, matching what the app appends to the
        // address.
        int vc = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // For /DrpApp/Order/index the result is the server URL, then that path, then
        // pop=indexViewController, the current token and versionCode as query parameters.
        return server.url() + uri + "?pop=indexViewController&token=" + UserManager.getInstance().getToken(app)
                + "&versionCode=" + vc;
    }

    /** 首页：企业名、轮播与圆点、头部图标（去掉隐藏的，带数量角标）、模块与其显示的二级菜单，点击打开网页 */
    @Test
    public void homeShowsDeskAndOpensPages() throws Exception {
        TestActivity a = home(null);
        View p = page(a);
        assertEquals("示例食品有限公司", text(p, R.id.mainnew_title_title_tv));
        // There is one indicator dot per banner, and the stub's desk holds three banners.
        assertEquals(3, ((ViewGroup) p.findViewById(R.id.ll_point)).getChildCount());

        GridView gv = p.findViewById(R.id.mainfragment_gv);
        // Cells are laid out after the adapter fills, so the test waits until every item has a
        // view.
        waitFor(() -> gv.getChildCount() == gv.getAdapter().getCount());
        List<String> icons = new ArrayList<>(), badges = new ArrayList<>();
        for (int i = 0; i < gv.getChildCount(); i++) {
            View cell = gv.getChildAt(i);
            icons.add(text(cell, R.id.item_mf_gv_tv));
            // The badge is the second child of the icon's parent. A hidden badge is recorded as
            // "-".
            TextView badge = (TextView) ((ViewGroup) cell.findViewById(R.id.item_mf_gv_img).getParent()).getChildAt(1);
            badges.add(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "-");
        }
        assertEquals(Arrays.asList("销售日报", "销售订单", "上架商品", "添加客户", "库存查询"), icons);
        // Only the second and fifth icons show badges, the fifth reading "99+".
        assertEquals(Arrays.asList("-", "5", "-", "-", "99+"), badges);
        gv.getChildAt(1).performClick();
        // Header icons open pages through extra_url, which holds the full address that expectedUrl
        // builds.
        assertEquals(expectedUrl("/DrpApp/Order/index"), shadowOf(a).getNextStartedActivity().getStringExtra("extra_url"));

        assertEquals(2, modules(p).getCount());
        // Hidden submenus are not drawn, so each list holds the module title and its shown
        // submenus only.
        assertEquals(Arrays.asList("订单管理", "订单列表", "代客下单", "预退货"), children(p, 0));
        assertEquals(Arrays.asList("财务管理", "销售流水", "收款单", "对账报表"), children(p, 1));
        View row = modules(p).getView(1, null, (ListView) p.findViewById(R.id.mainfragment_lv));
        ((GridLayout) row.findViewById(R.id.gridlayout)).getChildAt(1).performClick();
        // The second submenu of the finance module opens WebViewActivity at the receipt page.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(expectedUrl("/DrpApp/Finance/receipt"), web.getStringExtra("extra_url"));
    }

    /** 代替原图的形状看得见：头部图标有大小、不透明、颜色各不相同；轮播图是服务器的纯色图；只有图标的设置按钮带字 */
    @Test
    public void deskArtShows() {
        View p = page(home(null));
        GridView gv = p.findViewById(R.id.mainfragment_gv);
        waitFor(() -> gv.getChildCount() == gv.getAdapter().getCount());
        // Collects the fill colours; a set the same size as the cell count means no two icons
        // share a colour.
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < gv.getChildCount(); i++) {
            ImageView img = gv.getChildAt(i).findViewById(R.id.item_mf_gv_img);
            assertTrue(img.getWidth() > 0 && img.getHeight() > 0);
            // Each icon is a GradientDrawable shape, and the default of its colour list gives the
            // fill.
            colors.add(((GradientDrawable) img.getDrawable()).getColor().getDefaultColor());
        }
        assertEquals(gv.getChildCount(), colors.size());
        assertTrue(colors.stream().allMatch(c -> Color.alpha(c) == 255));
        ImageView banner = ((ViewPager) p.findViewById(R.id.mainfragment_vp)).getChildAt(0).findViewById(R.id.imageview);
        // The banner image arrives asynchronously and becomes a BitmapDrawable once it has been
        // decoded.
        waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        // A bitmap wider than one pixel with an opaque corner shows that an actual opaque image
        // was drawn.
        assertTrue(b.getWidth() > 1 && Color.alpha(b.getPixel(0, 0)) == 255);
        // The settings entry must carry visible text, which is searched for anywhere under the
        // page.
        assertTrue(find(p, "设置") != null);
    }

    /** 连不上服务器时显示无网络页，按钮重新加载；EventBus 的消息重新加载；无企业名、单张轮播 */
    @Test
    public void homeReloadsOnButtonAndEvent() {
        // Nothing listens on port 1 of the loopback address, so the first load fails.
        TestActivity a = home("http://127.0.0.1:1");
        View p = page(a);
        // The no-network view appears and the scroll content is hidden.
        waitFor(() -> p.findViewById(R.id.include_main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p.findViewById(R.id.fg_main_scroll).getVisibility());

        HostManager.setApiHost(server.url());
        // The retry button reloads from the host, which now points at the running server.
        p.findViewById(R.id.but_no_internet).performClick();
        waitFor(() -> modules(p) != null);
        assertEquals(View.VISIBLE, p.findViewById(R.id.fg_main_scroll).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.include_main).getVisibility());

        JsonObject desk = server.state().getAsJsonObject("desk");
        JsonArray one = new JsonArray();
        // Cuts the stored banners down to the first one.
        one.add(desk.getAsJsonArray("banner").get(0));
        desk.add("banner", one);
        // With an empty corp name, the title falls back to 示例商店.
        server.state().getAsJsonObject("corps").getAsJsonObject("101").addProperty("corp", "");
        // Posting a MessageEventBus makes the home page reload, which picks up both changes.
        EventBus.getDefault().post(new MessageEventBus());
        waitFor(() -> "示例商店".equals(text(p, R.id.mainnew_title_title_tv)));
        // A single banner gets no dots and a pager with one page.
        assertEquals(0, ((ViewGroup) p.findViewById(R.id.ll_point)).getChildCount());
        assertEquals(1, ((ViewPager) p.findViewById(R.id.mainfragment_vp)).getAdapter().getCount());
    }

    private static RecyclerView list(MainSetActivity s) { return s.findViewById(R.id.listview); }

    private static CheckBox moduleTick(MainSetActivity s, int i) { return list(s).getChildAt(i).findViewById(R.id.item_mainset_radio); }

    private static ViewGroup childRows(MainSetActivity s, int i) { return list(s).getChildAt(i).findViewById(R.id.item_recycler); }

    /** 设置页的一个模块："标题勾 二级菜单勾 ..."（勾为 1/0） */
    private static String module(MainSetActivity s, int i) {
        // Builds the module title plus 1 or 0 for its tick, then each submenu name with its own
        // tick, separated by spaces.
        StringBuilder sb = new StringBuilder(text(list(s).getChildAt(i), R.id.item_mainset_tv_title))
                .append(moduleTick(s, i).isChecked() ? "1" : "0");
        ViewGroup rows = childRows(s, i);
        for (int c = 0; c < rows.getChildCount(); c++) {
            sb.append(' ').append(text(rows.getChildAt(c), R.id.item_recycler_tv))
                    .append(((CheckBox) rows.getChildAt(c).findViewById(R.id.item_recycler_radio)).isChecked() ? "1" : "0");
        }
        return sb.toString();
    }

    /** 在 (x, y) 按下（longPress 时先等长按），竖直拖 dy 后抬起 */
    private static void drag(View view, float x, float y, float dy, boolean longPress) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // In these tests, child rows are dragged after a long press, and module title rows are
        // dragged without one.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        for (int i = 1; i <= 10; i++) {
            // Makes ten evenly spaced moves: with dy -100 they land at y-10, y-20 and so on up to
            // y-100.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idles the main looper so moves and animations settle before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainSetActivity openSettings(TestActivity a) {
        page(a).findViewById(R.id.mainnew_title_right_tv).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MainSetActivity.class.getName(), intent.getComponent().getClassName());
        MainSetActivity s = start(MainSetActivity.class, intent);
        // Waits for both modules and a laid-out list, because the drags use row positions.
        waitFor(() -> list(s).getChildCount() == 2 && list(s).getHeight() > 0);
        return s;
    }

    private TestActivity save(MainSetActivity s) {
        s.findViewById(R.id.title_right_tv).performClick();
        // The success toast shows that the server accepted the layout.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        // Saving starts a new home activity and finishes settings. The new home is started from
        // that intent and waits for its modules.
        assertTrue(s.isFinishing());
        TestActivity b = start(TestActivity.class, intent);
        waitFor(() -> modules(page(b)) != null);
        return b;
    }

    /** 首页布局设置：勾选规则、拖动排序、保存后首页按新的显示与顺序 */
    @Test
    public void layoutSettingsTickDragAndSave() {
        TestActivity a = home(null);
        MainSetActivity s = openSettings(a);
        assertEquals("示例食品有限公司", text(s.findViewById(android.R.id.content), R.id.title_title_tv));
        // A module's tick is on only while all its submenus are ticked, so 订单管理 is off because
        // 客户列表 is off.
        assertEquals("订单管理0 订单列表1 代客下单1 预退货1 客户列表0", module(s, 0));
        assertEquals("财务管理1 销售流水1 收款单1 对账报表1", module(s, 1));

        moduleTick(s, 0).performClick(); // 勾模块：全部二级菜单勾上
        assertEquals("订单管理1 订单列表1 代客下单1 预退货1 客户列表1", module(s, 0));
        childRows(s, 0).getChildAt(0).findViewById(R.id.item_recycler_radio).performClick(); // 去掉一个二级菜单：模块也去掉
        assertEquals("订单管理0 订单列表0 代客下单1 预退货1 客户列表1", module(s, 0));

        // 按住“财务管理”的标题行拖到“订单管理”上面
        View second = list(s).getChildAt(1);
        // Pressing 10 px into the second row and moving up by that row's top lands in the first
        // row.
        drag(list(s), 10, second.getTop() + 10, -second.getTop(), false);
        assertEquals("财务管理1 销售流水1 收款单1 对账报表1", module(s, 0));
        assertEquals("订单管理0 订单列表0 代客下单1 预退货1 客户列表1", module(s, 1));

        TestActivity b = save(s);
        // After saving, the modules have swapped, and 订单管理 shows only its ticked submenus.
        assertEquals(Arrays.asList("财务管理", "销售流水", "收款单", "对账报表"), children(page(b), 0));
        assertEquals(Arrays.asList("订单管理", "代客下单", "预退货", "客户列表"), children(page(b), 1));
    }

    /** 保存的行 [menuid, show, sort]：二级菜单按拖动后的顺序（sort = 个数 - 下标）；全不勾的模块首页隐藏 */
    @Test
    public void savedRowsFollowChildDragAndEmptyModule() {
        TestActivity a = home(null);
        MainSetActivity s = openSettings(a);

        // 长按“订单管理”里的“预退货”，拖到最上面
        ViewGroup rows = childRows(s, 0);
        View third = rows.getChildAt(2);
        // Adds the module row's top and the inner list's top to the child's top, giving the press
        // point in the outer list's coordinates.
        float y = ((View) rows.getParent()).getTop() + rows.getTop() + third.getTop() + 10;
        // Moving up by the child's own top brings 预退货 to the top of its inner list.
        drag(list(s), 10, y, -third.getTop(), true);
        assertEquals("订单管理0 预退货1 订单列表1 代客下单1 客户列表0", module(s, 0));
        moduleTick(s, 1).performClick(); // 去掉整个“财务管理”
        assertEquals("财务管理0 销售流水0 收款单0 对账报表0", module(s, 1));

        // The saved submenu order follows the drag.
        TestActivity b = save(s);
        assertEquals(Arrays.asList("订单管理", "预退货", "订单列表", "代客下单"), children(page(b), 0));
        // A module with no ticked submenus is hidden on the new home page.
        assertEquals(null, children(page(b), 1));
    }

    /** 菜单键弹出菜单窗口，返回键收起；首页销毁后轮播不再翻页 */
    @Test
    public void menuPopupAndBannerStopOnDestroy() {
        TestActivity a = home(null);
        MainNewFragment f = (MainNewFragment) a.getSupportFragmentManager().findFragmentByTag("main");
        // menu_press opens the popup menu, and back_press closes it.
        f.menu_press();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        f.back_press();
        assertFalse(menu.isShowing());

        ViewPager vp = page(a).findViewById(R.id.mainfragment_vp);
        int item = vp.getCurrentItem();
        // Two seconds of idle time advance the banner by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(item + 1, vp.getCurrentItem());
        // Destroys the home activity, which was started first; removing its controller keeps the
        // @After teardown from destroying it again.
        controllers.remove(0).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six more seconds leave the page where it was, so the automatic paging stopped with the
        // activity.
        assertEquals(item + 1, vp.getCurrentItem());
    }

    /** 复用的格子与模块行按新位置重绑；数量不是数字的图标不显示角标 */
    @Test
    public void recycledCellsAndRowsRebind() {
        // Server state is changed before the home page loads, so the first render uses it.
        JsonObject desk = server.state().getAsJsonObject("desk");
        // A non-numeric count on the third icon must hide its badge.
        desk.getAsJsonArray("headIcon").get(2).getAsJsonObject().addProperty("cnt", "新");
        for (JsonElement c : desk.getAsJsonArray("mlist").get(1).getAsJsonObject().getAsJsonArray("child")) {
            // Every submenu of the second module is hidden, so the whole module should be hidden.
            c.getAsJsonObject().addProperty("show", 0);
        }
        View p = page(home(null));
        GridView gv = p.findViewById(R.id.mainfragment_gv);
        waitFor(() -> gv.getChildCount() == 5);
        assertEquals(null, MessageTest.badge(gv.getChildAt(2).findViewById(R.id.item_mf_gv_img)));
        // Passes cell 1 as convertView for position 4, checking that the reused view gets position
        // 4's badge.
        View cell = gv.getAdapter().getView(4, gv.getChildAt(1), gv);
        assertEquals("99+", MessageTest.badge(cell.findViewById(R.id.item_mf_gv_img)));
        ListView lv = p.findViewById(R.id.mainfragment_lv);
        // Reuses the newly built row 0 for position 1; the block must end up hidden rather than
        // left visible.
        View row = modules(p).getView(1, modules(p).getView(0, null, lv), lv);
        assertEquals(View.GONE, row.findViewById(R.id.item_mf_lin).getVisibility());
    }

    /** 拖动后点勾：勾的是挪到这一行的菜单；重绑后仍是拖动后的次序 */
    @Test
    public void ticksAfterDragsAndRebind() {
        MainSetActivity s = openSettings(home(null));
        ViewGroup rows = childRows(s, 0);
        View third = rows.getChildAt(2);
        // The same long-press drag as before moves 预退货 to the top of 订单管理.
        drag(list(s), 10, ((View) rows.getParent()).getTop() + rows.getTop() + third.getTop() + 10, -third.getTop(), true);
        // The first child tick now belongs to 预退货, which gets unticked.
        childRows(s, 0).getChildAt(0).findViewById(R.id.item_recycler_radio).performClick();
        View second = list(s).getChildAt(1);
        // Moves 财务管理 above 订单管理.
        drag(list(s), 10, second.getTop() + 10, -second.getTop(), false);
        // Tick 0 now belongs to 财务管理, so this unticks all of its submenus.
        moduleTick(s, 0).performClick();
        // A full rebind must keep both the drag order and the tick states.
        list(s).getAdapter().notifyDataSetChanged();
        assertEquals("财务管理0 销售流水0 收款单0 对账报表0", module(s, 0));
        assertEquals("订单管理0 预退货0 订单列表1 代客下单1 客户列表0", module(s, 1));
    }
}
