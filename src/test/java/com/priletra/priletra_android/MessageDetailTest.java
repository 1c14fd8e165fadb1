/*
 * Exercises the message detail screen against the stub server from ServerTest. Each test logs in,
 * then opens MessageDetiaActivity with the same title and cateid extras the message list sends. It
 * waits for the asynchronous loads by polling the adapter count and the list state. The helpers
 * map data positions to the visible child views of the pull-to-refresh list, and gestures reuse
 * MessageTest's drag. Failure cases point HostManager at an unreachable port, then back at
 * server.url() to check that the screen recovers.
 */
package com.priletra.priletra_android;

import static com.priletra.priletra_android.MessageTest.drag;
import static com.priletra.priletra_android.MessageTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priletra.priletra_android.ui.ExternalActivity;
import com.priletra.priletra_android.ui.MessageDetiaActivity;
import com.priletra.priletra_android.ui.base.WebViewActivity;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest extends ServerTest {

    /**
     * Set by open(); every helper reads its views from here, so open must run before any of them.
     */
    private MessageDetiaActivity activity;

    @Before
    public void login() {
        // JUnit runs the superclass @Before first, so this login talks to the server that
        // ServerTest has just started for this test.
        loginAs("13800138000", "123456");
    }

    /** 像消息列表那样带 title、cateid 打开详情 */
    private void open(String title, String cateid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetiaActivity.class)
                .putExtra("title", title).putExtra("cateid", cateid);
        // setup() drives the activity through create, start and resume, which starts the first
        // page load.
        activity = Robolectric.buildActivity(MessageDetiaActivity.class, intent).setup().get();
    }

    private PullToRefreshListView ptr() {
        return (PullToRefreshListView) activity.findViewById(R.id.messagedetial_list);
    }

    private ListView list() {
        return ptr().getRefreshableView();
    }

    private int count() {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list().getAdapter();
        // The list's adapter comes wrapped in a HeaderViewListAdapter, so the wrapped count gives
        // data rows only. Before any adapter is set this returns -1, so waitFor keeps polling
        // instead of failing.
        return a == null ? -1 : a.getWrappedAdapter().getCount();
    }

    private View row(int i) {
        // getChildAt indexes only on-screen children, header views included; e.g. with one header
        // and first visible position 0, data row 2 is child 3. It only works for rows that are
        // currently visible.
        return list().getChildAt(i + list().getHeaderViewsCount() - list().getFirstVisiblePosition());
    }

    private int visibility(int i, int id) {
        return row(i).findViewById(id).getVisibility();
    }

    /** 手指从 y0 滑到 y1，直到列表到头，再拉一次 */
    private void pull(int y0, int y1, BooleanSupplier atEnd) {
        // Up to ten drags scroll until atEnd holds. The extra drag after the loop is the pull past
        // the edge that starts the refresh or the load. With atEnd always true it is a single
        // pull.
        for (int i = 0; i < 10 && !atEnd.getAsBoolean(); i++) {
            drag(ptr(), 160, y0, 160, y1);
        }
        drag(ptr(), 160, y0, 160, y1);
    }

    @Test
    public void pagesThroughDetails() {
        open("销售订单", "1");
        // 20 rows is a full first page; more than four children ensures the four rows checked
        // below are laid out.
        waitFor(() -> count() == 20 && list().getChildCount() > 4);
        assertEquals("销售订单", activity.getTitleTv().getText().toString());
        assertEquals("销售订单 SO0026", ((TextView) row(0).findViewById(R.id.messagedetial_tv_title)).getText().toString());
        // 前 3 条未读，第 3 条没有链接
        int[] dots = {View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE};
        int[] arrows = {View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals(dots[i], visibility(i, R.id.img_badge));
            assertEquals(arrows[i], visibility(i, R.id.img_go));
        }

        // 手指上滑到底部，再上拉加载下一页
        int h = ptr().getHeight();
        // Dragging from near the bottom to the top scrolls down. Once the last row shows, one more
        // pull loads the next page: 20 + 6 = 26 rows.
        pull(h - 10, 10, () -> list().getLastVisiblePosition() == list().getCount() - 1);
        waitFor(() -> count() == 26);
        // 下滑回到顶部，再下拉重新载入第一页
        pull(10, h - 10, () -> list().getFirstVisiblePosition() == 0 && list().getChildAt(0).getTop() >= 0);
        // The count falls back to 20, so pulling down replaces the list instead of appending to
        // it.
        waitFor(() -> count() == 20);
    }

    private void detailsOfCate3() {
        // This edits the stub server's live state before the screen opens, so the first load
        // already returns the changed details of the category at index 1.
        JsonArray details = server.state().getAsJsonArray("msgs").get(1).getAsJsonObject().getAsJsonArray("details");
        // deepCopy keeps the url change off the second detail; the copy is appended as the third
        // row.
        JsonObject third = details.get(1).getAsJsonObject().deepCopy();
        third.addProperty("url", "/DrpApp/Notice/7");
        details.add(third);
        open("系统消息", "3");
        // Two seeded rows plus the copy make three.
        waitFor(() -> count() == 3 && list().getChildCount() > 3);
    }

    @Test
    public void tapOpensPageOfUrl() throws Exception {
        detailsOfCate3();
        Context app = RuntimeEnvironment.getApplication();
        // Every link opened from a detail ends with this query tail: pop, the cached token and the
        // package versionCode.
        String tail = "pop=msgListController&token=" + UserManager.getInstance().getToken(app) + "&versionCode="
                + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Row 0 has no link, so clicking it starts nothing. Row 1 opens detail?id=7. Row 2 opens
        // its own url path, which has no query, so the tail follows a "?".
        String[] expected = {null, HostManager.getApiHost() + "/DrpApp/Notice/detail?id=7&" + tail,
                HostManager.getApiHost() + "/DrpApp/Notice/7?" + tail};
        for (int i = 0; i < 3; i++) {
            row(i).findViewById(R.id.messagedetial_tv_lin).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent from its own click.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (expected[i] == null) {
                assertNull(next);
            } else {
                assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(expected[i], next.getStringExtra("extra_url"));
            }
        }
    }

    @Test
    public void linkInContentOpensExternal() {
        detailsOfCate3();
        TextView content = (TextView) row(0).findViewById(R.id.messagedetial_tv_detial);
        Layout layout = content.getLayout();
        int off = content.getText().toString().indexOf("http://") + 3;
        int line = layout.getLineForOffset(off);
        // The text offset becomes view coordinates: the layout's horizontal position plus the
        // total left padding.
        float x = layout.getPrimaryHorizontal(off) + content.getTotalPaddingLeft();
        // Vertically, the tap lands in the middle of that line, shifted by the total top padding.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + content.getTotalPaddingTop();
        // A tap needs both a down event and an up event at the same point.
        touch(content, MotionEvent.ACTION_DOWN, x, y);
        touch(content, MotionEvent.ACTION_UP, x, y);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.example.com/notice", next.getStringExtra("extra_url"));
    }

    /** 载入失败时刷新结束并提示，之后仍可下拉载入、上拉不跳页 */
    @Test
    public void failedLoadsEndRefreshing() {
        // Nothing normally listens on port 1, so every request to this host fails at once.
        HostManager.setApiHost("http://127.0.0.1:1");
        open("销售订单", "1");
        // lin is the error view that the failed first load shows.
        waitFor(() -> activity.findViewById(R.id.lin).isShown());
        int h = ptr().getHeight();
        // atEnd is always true, so this is exactly one pull down.
        pull(10, h - 10, () -> true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ptr().isRefreshing());
        HostManager.setApiHost(server.url());
        pull(10, h - 10, () -> true);
        // Once the host is restored, a pull down still loads the first page.
        waitFor(() -> count() == 20);
        HostManager.setApiHost("http://127.0.0.1:1");
        pull(h - 10, 10, () -> list().getLastVisiblePosition() == list().getCount() - 1);
        // A second toast shows that the failed load-more was reported and that refreshing stopped.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && !ptr().isRefreshing());
        HostManager.setApiHost(server.url());
        pull(h - 10, 10, () -> true);
        // 26 is 20 plus the six rows of page two, which proves the earlier failure did not move
        // the page counter past page two.
        waitFor(() -> count() == 26);
    }

    @Test
    public void unreachableShowsErrorAndRetries() {
        HostManager.setApiHost("http://127.0.0.1:1");
        open("销售订单", "1");
        View error = activity.findViewById(R.id.lin);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        HostManager.setApiHost(server.url());
        // The retry button must hide the error view and load the first page.
        activity.findViewById(R.id.button_error).performClick();
        waitFor(() -> error.getVisibility() == View.GONE && count() == 20);
    }
}
