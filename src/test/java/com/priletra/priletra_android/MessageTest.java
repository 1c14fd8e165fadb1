/*
 * Covers the message tab. open() logs in, launches TestActivity with extra_url "massage" and reads
 * the pull-to-refresh list from the fragment with that tag. Tests edit the stub server's msgs
 * through msg(i), before or after opening, then check rows, badges, swipe actions, the detail
 * intent, reloads and the no-network view. The last tests check CommonUtil's time formatting. The
 * static touch and drag helpers are also used by MessageDetailTest.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priletra.priletra_android.eventbus.MessageEventBus;
import com.priletra.priletra_android.ui.MessageDetiaActivity;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.util.CommonUtil;
import com.priletra.priletra_android.util.http.HostManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends ServerTest {

    private TestActivity activity;
    /**
     * The list and the no-network views live in the fragment, so lookups start from its root view
     * rather than the activity.
     */
    private View root;

    /** 登录后像应用那样以 extra_url "massage" 打开标签页，等消息列表载入 */
    private void open() {
        loginAs("13800138000", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("extra_url", "massage");
        activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        root = activity.getSupportFragmentManager().findFragmentByTag("massage").getView();
        // At least two children means the header plus one data row have been laid out.
        waitFor(() -> list().getAdapter() != null && list().getChildCount() > 1);
    }

    private PullToRefreshListView ptr() {
        return (PullToRefreshListView) root.findViewById(R.id.message_list);
    }

    private ListView list() {
        return ptr().getRefreshableView();
    }

    private View row(int i) {
        // Same mapping as in MessageDetailTest: visible children, header included, so it is only
        // valid for on-screen rows.
        return list().getChildAt(i + list().getHeaderViewsCount() - list().getFirstVisiblePosition());
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private JsonObject msg(int i) {
        // Live server state: any change takes effect on the app's next request.
        return server.state().getAsJsonArray("msgs").get(i).getAsJsonObject();
    }

    /** BadgeView 把目标包进 FrameLayout，自己是第二个子 View；隐藏时为 null */
    static String badge(View target) {
        ViewGroup box = (ViewGroup) target.getParent();
        // When the parent holds only the target, no badge was ever attached.
        TextView b = box.getChildCount() > 1 ? (TextView) box.getChildAt(1) : null;
        return b == null || b.getVisibility() != View.VISIBLE ? null : b.getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are 0. The event is recycled after dispatch, so it
        // must not be kept.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** 手指从 (x0,y0) 分十步拖到 (x1,y1) 后抬起 */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Linear steps: dragging y from 20 to 420 visits 60, 100 and so on up to 420, so the
            // view sees a gradual drag instead of a jump.
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** 左滑一行，露出按钮后点击 */
    private void swipeAndClick(int i, int button) {
        View r = row(i);
        // A 240-pixel leftward swipe along one horizontal line.
        drag(r, 300, 20, 60, 20);
        // The row must be scrolled by exactly the width of the right-hand button panel, which
        // means the panel is fully shown before the click.
        assertEquals(r.findViewById(R.id.item_manager_right).getWidth(), r.getScrollX());
        r.findViewById(button).performClick();
    }

    @Test
    public void listsCategories() {
        // 100 and 99 sit on the badge cap: above 99 shows "99+", while 99 shows as it is.
        msg(0).addProperty("ncnt", "100");
        msg(1).addProperty("ncnt", "99");
        // ctime is in epoch seconds. The month argument is zero-based, so 2 means March and the
        // expected text is "2020-03-05".
        msg(2).addProperty("ctime", String.valueOf(new GregorianCalendar(2020, 2, 5, 9, 30).getTimeInMillis() / 1000));
        open();
        // The adapter count includes header and footer views; subtracting them leaves the three
        // categories.
        assertEquals(3, list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount());
        String[] names = {"销售订单", "系统消息", "公司通告"}, contents = {"您有新的销售订单待审核", "系统将于今晚升级维护", "五一放假安排"};
        String[] badges = {"99+", "99", null};
        int[] icons = {R.drawable.ic_xsddmsg, R.drawable.ic_xtmsg, R.drawable.ic_gstg};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(i), R.id.msg_tv_title));
            assertEquals(contents[i], text(row(i), R.id.msg_tv_msg));
            ImageView img = (ImageView) row(i).findViewById(R.id.msgImg);
            assertEquals(icons[i], shadowOf(img.getDrawable()).getCreatedFromResId());
            assertEquals(badges[i], badge(img));
        }
        // A date from a past year is shown with its year.
        assertEquals("2020-03-05", text(row(2), R.id.msg_tv_tiem));
    }

    @Test
    public void swipeReadsAndDeletes() {
        open();
        // The tab icon's badge shows the unread total across categories.
        View tab = activity.findViewById(R.id.massage_img);
        waitFor(() -> "4".equals(badge(tab)));

        swipeAndClick(0, R.id.setread);
        waitFor(() -> badge(row(0).findViewById(R.id.msgImg)) == null);
        // The server-side value confirms that the mark-read request actually reached the server.
        assertEquals("0", msg(0).get("ncnt").getAsString());
        // The total drops from 4 to 1 after row 0 is read, so that row held 3 and row 1 holds the
        // last 1.
        waitFor(() -> "1".equals(badge(tab)));
        swipeAndClick(1, R.id.setread);
        waitFor(() -> badge(tab) == null);

        swipeAndClick(0, R.id.setdel);
        // Both conditions are needed: the server has deleted the entry, and the list has reloaded
        // so the second category moved up.
        waitFor(() -> server.state().getAsJsonArray("msgs").size() == 2 && "系统消息".equals(text(row(0), R.id.msg_tv_title)));
        assertEquals("公司通告", text(row(1), R.id.msg_tv_title));
    }

    @Test
    public void tapOpensDetails() {
        open();
        // ll_left is the row's tappable area, separate from the swipe buttons.
        row(1).findViewById(R.id.ll_left).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetiaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("系统消息", next.getStringExtra("title"));
        assertEquals("3", next.getStringExtra("cateid"));
    }

    @Test
    public void pullAndEventReload() {
        open();
        msg(0).addProperty("content", "又有新的销售订单");
        // A downward drag at the top of the list starts a pull-to-refresh, which picks up the
        // edited content.
        drag(ptr(), 160, 20, 160, 420);
        waitFor(() -> "又有新的销售订单".equals(text(row(0), R.id.msg_tv_msg)));

        // 列表为空时隐藏列表
        server.state().add("msgs", new JsonArray());
        // Posting this event makes the fragment reload without any gesture; with no messages the
        // whole list is hidden.
        EventBus.getDefault().post(new MessageEventBus());
        waitFor(() -> ptr().getVisibility() == View.GONE);
    }

    @Test
    public void unreachableShowsNoNetworkAndRetries() {
        open();
        // The first load has already succeeded; only the refresh below fails.
        HostManager.setApiHost("http://127.0.0.1:1");
        drag(ptr(), 160, 20, 160, 420);
        // The no-network view and the content area are toggled against each other.
        View noNet = root.findViewById(R.id.include_message), content = root.findViewById(R.id.fg_message_lin);
        waitFor(() -> noNet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, content.getVisibility());

        HostManager.setApiHost(server.url());
        root.findViewById(R.id.but_no_internet).performClick();
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noNet.getVisibility());
    }

    /** 友好时间：今天 HH:mm、昨天 HH:mm、今年 MM-dd、其余 yyyy-MM-dd；formatDateTimes 收秒 */
    @Test
    public void friendlyTime() {
        // formatDateTime parses strings in this pattern.
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The calendar is set to today's midnight.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int year = day.get(Calendar.YEAR);
        assertEquals("今天 00:00", CommonUtil.formatDateTime(full.format(day.getTime())));
        // One second before midnight is 23:59:59 yesterday.
        day.add(Calendar.SECOND, -1);
        assertEquals("昨天 23:59", CommonUtil.formatDateTime(full.format(day.getTime())));
        day.add(Calendar.SECOND, 1);
        // Back to midnight, then one day back: the start of yesterday.
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天 00:00", CommonUtil.formatDateTimes(String.valueOf(day.getTimeInMillis() / 1000)));
        // One second earlier is the first moment older than yesterday. If that crosses a year
        // boundary, e.g. on January 2 it is December 31, the full date is expected.
        day.add(Calendar.SECOND, -1);
        String expected = day.get(Calendar.YEAR) == year ? new SimpleDateFormat("MM-dd").format(day.getTime())
                : new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(expected, CommonUtil.formatDateTime(full.format(day.getTime())));
        // The date is chosen months away from the current month so that it is in this year but
        // neither today nor yesterday.
        String inYear = day.get(Calendar.MONTH) >= Calendar.JUNE ? "01-15" : "12-15";
        assertEquals(inYear, CommonUtil.formatDateTime(year + "-" + inYear + " 10:00:00"));
        assertEquals((year - 1) + "-12-31", CommonUtil.formatDateTime((year - 1) + "-12-31 10:00:00"));
    }

    /** 复用的行显示新位置的角标 */
    @Test
    public void recycledRowShowsItsBadge() {
        open();
        // Position getHeaderViewsCount() is the first category, whose count is 3. The reused view
        // comes from the third row, which carries no badge, so the 3 has to come from rebinding.
        View v = list().getAdapter().getView(list().getHeaderViewsCount(), row(2), list());
        assertEquals("3", badge(v.findViewById(R.id.msgImg)));
    }
}
