package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.priletra.priletra_android.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    /** 启动清单中的启动页：先显示密码登录，点击验证码登录的标签后显示验证码表单 */
    @Test
    public void launcherShowsPasswordFormAndSwitchesToCode() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(LoginActivity.class, cls);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        assertTrue(activity.findViewById(R.id.et_password).isShown());
        assertTrue(!activity.findViewById(R.id.et_code).isShown());

        activity.findViewById(R.id.fruit_login_code).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertTrue(activity.findViewById(R.id.et_code).isShown());
        assertTrue(!activity.findViewById(R.id.et_password).isShown());
    }
}
