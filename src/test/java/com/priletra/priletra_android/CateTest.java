/*
 * Robolectric tests for the category manager. ManagerActivity shows one level of categories at a
 * time, tapping a row opens its children, and the title button toggles drag sorting. The tests act
 * through the on-screen rows and the edit dialog, then read the stub server's stored categories to
 * confirm what was saved. Cases cover drags, refused deletes, an empty level and a failed first
 * load.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priletra.priletra_android.adapter.CateManageListAdapter;
import com.priletra.priletra_android.fragment.LevelOneFragment;
import com.priletra.priletra_android.ui.ManagerActivity;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.widget.SwipeLinearLayout;
import com.priletra.stub.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CateTest extends ServerTest {

    private ManagerActivity open() {
        Intent intent = new Intent().putExtra("title", "品类管理");
        ManagerActivity a = Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
        // The adapter is attached only after the first level has loaded.
        waitFor(() -> rv(a).getAdapter() != null);
        return a;
    }

    private static RecyclerView rv(ManagerActivity a) {
        return a.findViewById(R.id.activity_manager_recycler);
    }

    /**
     * Returns names in the order the rows are laid out, which is the order the user sees.
     */
    private static List<String> names(ManagerActivity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv(a).getChildCount(); i++) {
            l.add(((TextView) rv(a).getChildAt(i).findViewById(R.id.item_manager_tv_left)).getText().toString());
        }
        return l;
    }

    /** 点名为 name 的那一行里的控件 id */
    private static boolean tap(ManagerActivity a, String name, int id) {
        // Finds the row by its text, so the helper stays correct after reordering. performClick
        // returns whether a click listener ran.
        return rv(a).getChildAt(names(a).indexOf(name)).findViewById(id).performClick();
    }

    /** 在 dialog_edit 对话框里输入名称并确定 */
    private static void confirm(String name) {
        // Adding and renaming both open an AlertDialog with an edittext field, so the latest
        // dialog is the one just shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches the server state in order and returns null when no category has that name, which
     * the delete checks rely on.
     */
    private JsonObject cate(String name) {
        for (JsonElement e : server.state().getAsJsonArray("cates")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    /** 逐级点进没有子类的第四级，添加第一个分类，再左滑修改、删除它 */
    @Test
    public void browsesToEmptyLevelAddsRenamesAndDeletes() {
        loginAs("13800138000", "123456");
        ManagerActivity a = open();
        assertEquals("品类管理", ((TextView) a.findViewById(R.id.title_title_tv)).getText().toString());
        assertEquals(Arrays.asList("水果", "蔬菜", "粮油"), names(a));
        // Each tap drills down one level, and the breadcrumb text above the list gains the
        // parent's name.
        tap(a, "水果", R.id.item_manager_ll_left);
        waitFor(() -> names(a).equals(Arrays.asList("苹果", "柑橘")));
        TextView two = a.findViewById(R.id.activity_manager_tv_two);
        assertTrue(two.isShown());
        assertEquals(">水果", two.getText().toString());
        tap(a, "苹果", R.id.item_manager_ll_left);
        waitFor(() -> names(a).equals(Arrays.asList("红富士", "国光")));
        tap(a, "红富士", R.id.item_manager_ll_left);
        // A level with no children hides the list and shows the empty-level label instead.
        waitFor(() -> a.findViewById(R.id.nochildlb).isShown());
        assertEquals(">红富士", ((TextView) a.findViewById(R.id.activity_manager_tv_fore)).getText().toString());
        assertFalse(rv(a).isShown());

        // 第四级的空列表里添加：显示在本级列表里，服务器记为第四级；第四级不再往下点
        a.findViewById(R.id.activity_manager_lin_add).performClick();
        confirm("富士A");
        waitFor(() -> names(a).equals(Arrays.asList("富士A")));
        assertTrue(rv(a).isShown());
        assertFalse(a.findViewById(R.id.nochildlb).isShown());
        // level and pid are read as strings and concatenated, so this checks level 4 and the
        // parent id in one comparison.
        assertEquals("47", cate("富士A").get("level").getAsString() + cate("富士A").get("pid").getAsString());
        // false means the row has no click listener, so the fourth level cannot be opened any
        // further.
        assertFalse(tap(a, "富士A", R.id.item_manager_ll_left));

        ((SwipeLinearLayout) rv(a).getChildAt(0)).scrollAuto(0);
        // The row was swiped open just above to reveal its edit button, and the dialog that opens
        // renames it.
        tap(a, "富士A", R.id.item_manager_setamend);
        confirm("富士B");
        // Waits until the server holds the new name and the row shows it.
        waitFor(() -> cate("富士B") != null && names(a).equals(Arrays.asList("富士B")));
        tap(a, "富士B", R.id.item_manmager_setdel);
        waitFor(() -> names(a).isEmpty());
        assertNull(cate("富士B"));
    }

    /** 排序：添加一项后长按第一行拖过第二行，保存后下次列表按新次序 */
    @Test
    public void dragsSortsAndNextListKeepsOrder() {
        loginAs("13800138000", "123456");
        ManagerActivity a = open();
        a.findViewById(R.id.activity_manager_lin_add).performClick();
        confirm("干货");
        // A new category is appended at the end of the current level.
        waitFor(() -> names(a).equals(Arrays.asList("水果", "蔬菜", "粮油", "干货")));
        TextView right = a.findViewById(R.id.title_right_tv);
        right.performClick();
        assertEquals("保存", right.getText().toString());
        // The add button is hidden while sorting.
        assertFalse(a.findViewById(R.id.activity_manager_lin_add).isShown());

        RecyclerView rv = rv(a);
        // Runs pending layout so the rows have a height before touch coordinates are computed from
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        int h = rv.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        // Presses at half the first row's height. The wait past the long-press timeout lets the
        // drag helper pick up the row.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Moving to 1.3 row heights crosses into the second row, so the first two rows swap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 10, h * 1.3f, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, h * 1.3f, 0));
        assertEquals(Arrays.asList("蔬菜", "水果", "粮油", "干货"), names(a));

        right.performClick();
        assertEquals("排序", right.getText().toString());
        // Saving writes sort values highest first: the top of four rows gets 4 and the bottom gets
        // 1.
        waitFor(() -> cate("蔬菜").get("sort").getAsInt() == 4 && cate("干货").get("sort").getAsInt() == 1);
        // A freshly opened screen reloads from the server, which proves the order was stored.
        assertEquals(Arrays.asList("蔬菜", "水果", "粮油", "干货"), names(open()));
    }

    /** 有子类的品类删不掉（显示服务器的提示）；一个品类都没有时添加的第一个显示出来 */
    @Test
    public void refusedDeleteShowsMessageAndEmptyListTakesFirstCategory() {
        loginAs("13800138000", "123456");
        ManagerActivity a = open();
        tap(a, "水果", R.id.item_manmager_setdel);
        // The server refuses to delete a category that has children; its message is shown and the
        // list is unchanged.
        waitFor(() -> "该品类下还有子品类，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("水果", "蔬菜", "粮油"), names(a));

        // Replaces the stored categories with an empty array, so the next screen starts with
        // nothing.
        server.state().add("cates", new JsonArray());
        ManagerActivity b = open();
        assertTrue(b.findViewById(R.id.nochildlb).isShown());
        b.findViewById(R.id.activity_manager_lin_add).performClick();
        confirm("茶叶");
        waitFor(() -> names(b).equals(Arrays.asList("茶叶")));
        assertTrue(rv(b).isShown());
        // With no parent opened, the new category is stored at level 1.
        assertEquals("1", cate("茶叶").get("level").getAsString());
    }

    /** 一级品类页放进容器：它的布局成为容器的子 View */
    @Test
    public void levelOnePageGoesIntoContainer() {
        // 本页的取数要在测试结束前答完并处理掉，不然服务器停时断开的请求会在下一个测试里弹提示
        Runnable settle = ownHttpPool();
        loginAs("13800138000", "123456");
        // A plain FragmentActivity hosts the fragment, so only LevelOneFragment's own layout is
        // under test.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LevelOneFragment f = new LevelOneFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // executePendingTransactions runs the commit now, so getView is ready for the check.
        a.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(f.getView().findViewById(R.id.listview));
        settle.run();
    }

    /** 排序中挪动后删除：删掉的是挪到这一行的品类 */
    @Test
    public void deleteAfterDragHitsMovedRow() {
        loginAs("13800138000", "123456");
        ManagerActivity a = open();
        a.findViewById(R.id.activity_manager_lin_add).performClick();
        confirm("干货");
        waitFor(() -> names(a).size() == 4);
        a.findViewById(R.id.title_right_tv).performClick();
        ((CateManageListAdapter) rv(a).getAdapter()).onItemMove(3, 2);
        // The move above shifts 干货 from index 3 to 2, giving 水果, 蔬菜, 干货, 粮油. The tap finds 干货 by
        // name in its new row.
        tap(a, "干货", R.id.item_manmager_setdel);
        // The delete must remove 干货 itself, both on the server and in the list.
        waitFor(() -> cate("干货") == null && names(a).equals(Arrays.asList("水果", "蔬菜", "粮油")));
    }

    /** 列表载入失败（服务器停了）后添加分类不崩，本级列表重新载入 */
    @Test
    public void addAfterListLoadFailed() {
        server.stop();
        // The screen is built while the server is down and without a title extra, so the first
        // load fails.
        ManagerActivity a = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        server = ApiServer.start();
        HostManager.setApiHost(server.url());
        loginAs("13800138000", "123456");
        a.findViewById(R.id.activity_manager_lin_add).performClick();
        confirm("干货");
        // Adding reloads the level: the three stored categories plus 干货.
        waitFor(() -> names(a).size() == 4 && names(a).contains("干货"));
    }
}
