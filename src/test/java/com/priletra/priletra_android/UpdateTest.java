package com.priletra.priletra_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.SelfDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** 启动时的版本检查（UpdateManager，登录页 onCreate 调用） */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTest {

    /** 启动登录页，等到更新提示框出现 */
    private static LoginActivity launchUntilDialog() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelfDialog);
        return a;
    }

    /** 对话框中可见的 TextView */
    private static List<TextView> texts(View v, List<TextView> into) {
        if (v instanceof TextView && v.isShown()) into.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    private static List<String> texts(Dialog d) {
        List<String> l = new ArrayList<>();
        for (TextView t : texts(d.getWindow().getDecorView(), new ArrayList<>())) l.add(t.getText().toString());
        return l;
    }

    private static void click(Dialog d, String text) {
        for (TextView t : texts(d.getWindow().getDecorView(), new ArrayList<>())) {
            if (text.equals(t.getText().toString())) t.performClick();
        }
    }

    /** 服务器的版本与应用相同：不弹框 */
    @Test
    public void noDialogAtOwnVersion() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> ShadowLog.getLogsForTag("ResponseHandler").stream()
                .anyMatch(l -> l.msg.startsWith("请求地址") && l.msg.contains("/Advert/update")));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** 可选更新：显示版本、大小、时间与内容各行，“以后再说”关闭 */
    @Test
    public void optionalUpdateShowsInfoAndLater() {
        server.setUpdate(2, "0");
        launchUntilDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).toString(), texts(d).stream().anyMatch(t ->
                t.matches("版本：2\\.0\n包大小：\\d+\\.\\d\\dKB\n更新时间：2024-05-20\n修复已知问题\n优化首页加载速度")));
        assertTrue(texts(d).contains("下载"));
        click(d, "以后再说");
        assertFalse(d.isShowing());
    }

    /** 内容含引号、反斜杠与换行：原样显示 */
    @Test
    public void updateContentKeepsQuoteBackslashAndLineBreak() {
        server.setUpdate(2, "0");
        JsonArray lines = new JsonArray();
        lines.add("修复 \"扫码\" 登录");
        lines.add("a\\b\nc");
        server.state().getAsJsonObject("update").add("content", lines);
        launchUntilDialog();
        assertTrue(texts(ShadowDialog.getLatestDialog()).stream().anyMatch(t -> t.endsWith("\n修复 \"扫码\" 登录\na\\b\nc")));
    }

    /** 没有外部存储时下载：提示无法下载 */
    @Test
    public void downloadWithoutStorageShowsHint() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        server.setUpdate(2, "0");
        launchUntilDialog();
        click(ShadowDialog.getLatestDialog(), "下载");
        waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("当前设备无SD卡，数据无法下载"));
    }

    /** 强制更新：没有“以后再说”，取消时再次提示；下载后安装并回到登录页 */
    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setUpdate(3, "1");
        LoginActivity a = launchUntilDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(texts(d).contains("以后再说"));
        d.cancel();
        waitFor(() -> ShadowDialog.getLatestDialog() != d);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(texts(hint).contains("退出应用"));

        click(hint, "下载");
        assertFalse(hint.isShowing());
        Dialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(download.isShowing());
        waitFor(a::isFinishing);
        assertTrue(((ProgressBar) download.findViewById(R.id.progress)).getProgress() > 0);

        // 后启动的先取出：先是登录页，再是安装
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = new URL(server.url() + "/download/app.apk").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(install.getData().getPath())));
        }
    }
}
