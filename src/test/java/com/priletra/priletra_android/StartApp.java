/*
 * Launches the app's launcher activity under Robolectric against the stub server and prints the
 * server URL and the text of the first screen's visible views.
 */
package com.priletra.priletra_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动应用（README 的启动命令，不属于测试）：启动服务器替代品，在 Robolectric 中打开清单指定的启动页，
 * 打印第一屏显示的文字。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent and its activity class come from the manifest, not from a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // 等启动时的版本检查返回
        waitFor(() -> ShadowLog.getLogsForTag("ResponseHandler").stream().anyMatch(l -> l.msg.startsWith("响应数据")));
        System.out.println("服务器：" + server.url() + "\n" + cls.getSimpleName() + " 显示：");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View v) {
        // Hidden views are skipped with their whole subtree. An empty TextView prints its hint in
        // brackets.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println("  " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
