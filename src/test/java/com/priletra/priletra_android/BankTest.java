/*
 * Robolectric tests for the bank-card screens: LineDownActivity lists cards, AddBankActivity adds
 * one, and LineUpActivity shows the account state. Each test logs in against the stub server,
 * drives the views, and checks both the rendered rows and the server's stored banks. Adding a card
 * follows the real round trip. The list's start-for-result intent launches AddBankActivity, and
 * its result code and intent are handed back through receiveResult.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priletra.priletra_android.adapter.LineDownListAdapter;
import com.priletra.priletra_android.ui.AddBankActivity;
import com.priletra.priletra_android.ui.LineDownActivity;
import com.priletra.priletra_android.ui.LineUpActivity;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.widget.SwipeLinearLayout;
import com.priletra.stub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankTest extends ServerTest {

    /**
     * The adapter is set only once the card list has loaded, so waiting for it means the rows are
     * ready.
     */
    private LineDownActivity open() {
        Intent intent = new Intent().putExtra("title", "线下收款");
        LineDownActivity a = Robolectric.buildActivity(LineDownActivity.class, intent).setup().get();
        waitFor(() -> rv(a).getAdapter() != null);
        return a;
    }

    private static RecyclerView rv(Activity a) {
        return a.findViewById(R.id.linedown_recycler);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 每行：卡号 + 作废/恢复 */
    private static List<String> rows(Activity a) {
        List<String> l = new ArrayList<>();
        // Reads the laid-out children in display order. The button label shows the action a tap
        // would take, not the card's current state.
        for (int i = 0; i < rv(a).getChildCount(); i++) {
            View row = rv(a).getChildAt(i);
            l.add(text(row, R.id.item_linedown_tv_cardno) + " " + text(row, R.id.item_linedown_setdel));
        }
        return l;
    }

    /** 点添加，打开 AddBankActivity（像 Android 那样按 startActivityForResult 的意图启动） */
    private static AddBankActivity startAdd(LineDownActivity a) {
        a.findViewById(R.id.activity_linedown_lin_add).performClick();
        // Taking the intent for result both checks the target class and reuses the exact extras
        // the list sent.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddBankActivity.class.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddBankActivity.class, next.intent).setup().get();
    }

    /** 把 AddBankActivity 的结果交回列表页 */
    private static void handBack(LineDownActivity a, AddBankActivity add) {
        // The add screen must already have called finish before its result is handed back.
        assertTrue(add.isFinishing());
        // receiveResult delivers the code and intent to the list's onActivityResult, as Android
        // would after the child screen closes.
        shadowOf(a).receiveResult(new Intent(a, AddBankActivity.class), shadowOf(add).getResultCode(),
                shadowOf(add).getResultIntent());
    }

    /** 服务器上新卡（最后添加的一张）的字段 */
    private String added(String key) {
        // Index 3 is the fourth stored card; the stub starts with three, so this is the one just
        // added.
        return server.state().getAsJsonArray("banks").get(3).getAsJsonObject().get(key).getAsString();
    }

    /** 列表（作废的标出）、添加到顶部、新卡恢复启用、排序保存后下次列表按新次序 */
    @Test
    public void listsAddsSwitchesAndSortsCards() {
        loginAs("13800138000", "123456");
        LineDownActivity a = open();
        assertEquals("线下收款", ((TextView) a.findViewById(R.id.title_title_tv)).getText().toString());
        // The first two cards offer void, and the third offers restore. The third is also the only
        // one whose state marker shows, as checked next.
        assertEquals(Arrays.asList("6222020200112233445 作废", "6217000010002233445 作废", "6225880112233445 恢复"), rows(a));
        assertTrue(rv(a).getChildAt(2).findViewById(R.id.item_linedown_state).isShown());
        assertFalse(rv(a).getChildAt(0).findViewById(R.id.item_linedown_state).isShown());

        AddBankActivity add = startAdd(a);
        ((EditText) add.findViewById(R.id.addbank_et_owner)).setText("王五");
        ((EditText) add.findViewById(R.id.addbank_et_bank)).setText("中国银行");
        ((EditText) add.findViewById(R.id.addbank_et_cardno)).setText("6216610200016587010");
        add.findViewById(R.id.activity_addbanl_lin_add).performClick();
        waitFor(add::isFinishing);
        handBack(a, add);
        // A new card goes to the top of the list and starts disabled, since its button offers
        // restore.
        assertEquals("6216610200016587010 恢复", rows(a).get(0));

        // 左滑新卡，点恢复：服务器上这张卡启用
        SwipeLinearLayout lin = (SwipeLinearLayout) rv(a).getChildAt(0);
        // scrollAuto(0) opens the swipe row, so its action button can be clicked as after a left
        // swipe.
        lin.scrollAuto(0);
        lin.findViewById(R.id.item_linedown_setdel).performClick();
        // The server stores state 1 for the card, and its button then offers void instead.
        waitFor(() -> added("state").equals("1") && rows(a).get(0).equals("6216610200016587010 作废"));

        TextView right = a.findViewById(R.id.title_right_tv);
        // The title's right button toggles between sort mode, labelled 保存 while active, and normal
        // mode, labelled 排序.
        right.performClick();
        assertEquals("保存", right.getText().toString());
        // 像拖动助手那样把新卡挪到最后
        LineDownListAdapter ad = (LineDownListAdapter) rv(a).getAdapter();
        // Three adjacent moves carry the top row to the end: [N,A,B,C] becomes [A,N,B,C], then
        // [A,B,N,C], then [A,B,C,N].
        for (int i = 0; i < 3; i++) ad.onItemMove(i, i + 1);
        right.performClick();
        // Saving writes sort_num, and the last of the four rows gets 1.
        waitFor(() -> added("sort_num").equals("1"));
        assertEquals("排序", right.getText().toString());

        // A fresh screen reloads from the server, so the new order must have been stored there.
        assertEquals("6216610200016587010 作废", rows(open()).get(3));
    }

    /** 空字段显示服务器的提示、不返回；直接返回时列表不添加 */
    @Test
    public void emptyFieldsShowMessageAndBackAddsNothing() {
        loginAs("13800138000", "123456");
        LineDownActivity a = open();
        AddBankActivity add = startAdd(a);
        add.findViewById(R.id.activity_addbanl_lin_add).performClick();
        // The message comes from the server's reply, and the add screen stays open.
        waitFor(() -> "请填写持卡人".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        add.findViewById(R.id.title_left_tv).performClick();
        // Backing out sets no result intent, so the list receives a null intent and must add
        // nothing.
        assertNull(shadowOf(add).getResultIntent());
        handBack(a, add);
        assertEquals(3, rows(a).size());
        assertEquals(3, server.state().getAsJsonArray("banks").size());
    }

    /** 账户状态：状态、内容与温馨提示 */
    @Test
    public void showsAccountState() {
        loginAs("13800138000", "123456");
        Intent intent = new Intent().putExtra("title", "线上收款");
        LineUpActivity a = Robolectric.buildActivity(LineUpActivity.class, intent).setup().get();
        View v = a.getWindow().getDecorView();
        waitFor(() -> !text(v, R.id.lineup_tv_brief).isEmpty());
        // The four texts are joined with |, so one comparison checks title, state, content and tip
        // together.
        assertEquals("线上收款|已开通|微信支付商户号：1230000109|温馨提示：\n客户在线付款后，货款将结算到绑定的银行账户。",
                String.join("|", text(v, R.id.title_title_tv), text(v, R.id.lineup_tv_state),
                        text(v, R.id.lineup_tv_content), text(v, R.id.lineup_tv_brief)));
    }

    /** 排序中挪动后点作废：切换的是挪到这一行的那张卡 */
    @Test
    public void switchAfterDragHitsMovedCard() {
        loginAs("13800138000", "123456");
        LineDownActivity a = open();
        a.findViewById(R.id.title_right_tv).performClick();
        ((LineDownListAdapter) rv(a).getAdapter()).onItemMove(0, 1);
        // After moving row 0 to row 1 in sort mode, row 1 holds card 6222...; the click must
        // toggle that card, not the one that was there before.
        rv(a).getChildAt(1).findViewById(R.id.item_linedown_setdel).performClick();
        waitFor(() -> rows(a).equals(Arrays.asList("6217000010002233445 作废", "6222020200112233445 恢复", "6225880112233445 恢复")));
        // banks[0] is that moved card, now stored with state 0.
        assertEquals("0", server.state().getAsJsonArray("banks").get(0).getAsJsonObject().get("state").getAsString());
    }

    /** 列表未载入（服务器停了）时点排序不崩；添加卡片返回后重新载入列表 */
    @Test
    public void sortAndAddBeforeListLoaded() {
        // The screen is built while the server is down and without a title extra, so the list
        // never loads.
        server.stop();
        LineDownActivity a = Robolectric.buildActivity(LineDownActivity.class).setup().get();
        TextView right = a.findViewById(R.id.title_right_tv);
        right.performClick();
        // With no list loaded, the sort button stays in normal mode instead of entering sort mode.
        assertEquals("排序", right.getText().toString());

        // The new stub server may listen on a different address, so the app host is pointed at it
        // before logging in again.
        server = ApiServer.start();
        HostManager.setApiHost(server.url());
        loginAs("13800138000", "123456");
        AddBankActivity add = startAdd(a);
        type(add, R.id.addbank_et_owner, "王五");
        type(add, R.id.addbank_et_bank, "中国银行");
        type(add, R.id.addbank_et_cardno, "6216610200016587010");
        add.findViewById(R.id.activity_addbanl_lin_add).performClick();
        waitFor(add::isFinishing);
        handBack(a, add);
        // The returned result triggers a reload: the three stored cards plus the new one.
        waitFor(() -> rows(a).size() == 4);
    }
}
