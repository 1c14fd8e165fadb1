/*
 * Covers phone verification for suppliers. The first test follows the whole flow across both
 * activities: the first page starts the phone page for a result, the code is read back from the
 * stub server, and the returned intent is delivered by hand. The second test checks input
 * validation, the 60-second resend countdown and the server's error message for a wrong code.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.priletra.priletra_android.ui.SupplierAuthenticationActivity;
import com.priletra.priletra_android.ui.SupplierPhoneAuthenticationActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SupplierAuthTest extends ServerTest {

    private static final String PHONE = "13800138000";

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 手机号一行打开认证页，收验证码、提交后把手机号交回第一页 */
    @Test
    public void verifiesPhoneAndReturnsIt() {
        SupplierAuthenticationActivity first = Robolectric.buildActivity(SupplierAuthenticationActivity.class).setup().get();
        first.findViewById(R.id.supplier_phone_tv).performClick();
        // The phone row starts the next page for a result; that intent is used to build the real
        // phone page.
        ShadowActivity.IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(SupplierPhoneAuthenticationActivity.class.getName(), next.intent.getComponent().getClassName());
        SupplierPhoneAuthenticationActivity auth =
                Robolectric.buildActivity(SupplierPhoneAuthenticationActivity.class, next.intent).setup().get();

        type(auth, R.id.authentication_phone_edit, PHONE);
        Button codeBtn = auth.findViewById(R.id.authentication_code_btn);
        codeBtn.performClick();
        // Running the main looper applies the first countdown step before the button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒后重发", codeBtn.getText().toString());
        // The button stays unclickable while the countdown runs.
        assertFalse(codeBtn.isClickable());
        toast("验证码已发送");

        // The stub server exposes the code it issued for the number.
        type(auth, R.id.authentication_code_edit, server.sentCode(PHONE));
        auth.findViewById(R.id.authentication_submit_btn).performClick();
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals(PHONE, shadowOf(auth).getResultIntent().getStringExtra("Extra_Phone"));

        // Robolectric does not deliver results between activities, so the result is passed to the
        // first page by hand.
        shadowOf(first).receiveResult(next.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // The returned phone is checked through the page's private field.
        assertEquals(PHONE, ReflectionHelpers.getField(first, "phoneNumber"));
    }

    /** 空手机号、格式有误、空验证码的提示；倒计时结束可重发；错误验证码显示服务器的提示 */
    @Test
    public void checksPhoneAndCode() {
        SupplierPhoneAuthenticationActivity auth =
                Robolectric.buildActivity(SupplierPhoneAuthenticationActivity.class).setup().get();
        Button codeBtn = auth.findViewById(R.id.authentication_code_btn);
        codeBtn.performClick();
        // This check needs no request, so the toast is already there and no waitFor is needed.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Eleven digits, yet rejected by the format check.
        type(auth, R.id.authentication_phone_edit, "12345678901");
        codeBtn.performClick();
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());

        type(auth, R.id.authentication_phone_edit, PHONE);
        auth.findViewById(R.id.authentication_submit_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        codeBtn.performClick();
        toast("验证码已发送");
        // Advances the main looper clock past the 60-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", codeBtn.getText().toString());
        assertTrue(codeBtn.isClickable());

        String code = server.sentCode(PHONE);
        // The real code plus one, wrapped to six digits, is always wrong; e.g. "012345" becomes
        // "012346" and "999999" becomes "000000".
        type(auth, R.id.authentication_code_edit, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        auth.findViewById(R.id.authentication_submit_btn).performClick();
        toast("验证码错误");
        // A rejected code leaves the page open.
        assertFalse(auth.isFinishing());
    }
}
