package com.priletra.priletra_android;

import static com.priletra.priletra_android.WebViewTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.SwitchAccountDialogActivity;
import com.priletra.priletra_android.ui.TestActivity;
import com.priletra.priletra_android.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest extends ServerTest {

    private Activity open(String company, String supplierId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchAccountDialogActivity.class)
                .putExtra("Company", company).putExtra("SupplierID", supplierId)
                .putExtra("URL", server.url() + "/QuoMsg/SysMsg/mlist");
        return Robolectric.buildActivity(SwitchAccountDialogActivity.class, intent).setup().get();
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** 询问切换到该公司；切换：换 token 与供应商 id，打开主界面的消息标签 */
    @Test
    public void switchOpensMessagesOfOtherSupplier() {
        loginAs("13800138000", "123456");
        String old = UserManager.getInstance().getToken(RuntimeEnvironment.getApplication());
        Activity a = open("示例果蔬批发部", "102");
        assertEquals("是否切换到示例果蔬批发部？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message_content_tv)).getText().toString());
        click(R.id.dialog_message_left);
        waitFor(a::isFinishing);
        assertEquals("102", UserManager.getInstance().getSupplierID(a));
        assertNotEquals(old, UserManager.getInstance().getToken(a));
        Intent main = started(a);
        assertEquals(TestActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("massage", main.getStringExtra("extra_url"));
    }

    /** 原账号：已登录回主界面，未登录去登录页；无供应商 id 或无权的 id 给出提示 */
    @Test
    public void keepAccountAndErrors() {
        Activity a = open("示例果蔬批发部", "");
        click(R.id.dialog_message_left);
        assertEquals("未获取到供应商id", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        a = open("示例果蔬批发部", "102");
        click(R.id.dialog_message_right);
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

        loginAs("13800138000", "123456");
        a = open("别家公司", "999");
        click(R.id.dialog_message_left);
        waitFor(() -> "无权切换到该供应商账号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("101", UserManager.getInstance().getSupplierID(a));
        a = open("示例果蔬批发部", "102");
        click(R.id.dialog_message_right);
        Intent main = started(a);
        assertEquals(TestActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("main", main.getStringExtra("extra_url"));
    }
}
