/*
 * Robolectric tests for the About screen and the version notes screen, run against the stub API
 * server that ServerTest provides. They check the version label and both outcomes of the update
 * check. They also check that both feedback rows open VersionSuggestActivity and that each
 * screen's back button finishes it.
 */
package com.priletra.priletra_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.priletra.priletra_android.ui.AboutActivity;
import com.priletra.priletra_android.ui.SelfDialog;
import com.priletra.priletra_android.ui.VersionSuggestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends ServerTest {

    @Test
    public void aboutShowsVersionChecksUpdateAndOpensNotes() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        assertEquals("版本号1.0", text(a, R.id.versioncode));

        // 服务器的 versionCode 与应用相同
        a.findViewById(R.id.version_update).performClick();
        // The update check answers asynchronously, so the test polls for a toast before reading
        // it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // getNextStartedActivity removes the intent it returns, so each pass checks only the start
        // caused by its own click.
        for (int row : new int[]{R.id.fruit_suggest, R.id.version_suggest}) {
            a.findViewById(row).performClick();
            assertEquals(VersionSuggestActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.findViewById(R.id.about_img_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** 服务器有更高的 versionCode：交给 UpdateManager 检查，弹出更新对话框 */
    @Test
    public void newerVersionRunsUpdateCheck() {
        // The stub server now reports version code 2, which is higher than the app's.
        server.setUpdate(2, "0");
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.version_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelfDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(find(d.getWindow().getDecorView(), "下载") != null);
        // No toast means the already-up-to-date branch did not run; the dialog came from the
        // update path instead.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionNotesListFourLines() {
        VersionSuggestActivity a = Robolectric.buildActivity(VersionSuggestActivity.class, new Intent()).setup().get();
        assertEquals("版本号1.0", text(a, R.id.tv));
        ListView list = a.findViewById(R.id.suggest_listview);
        String[] notes = {"1.首页轮播图优化；", "2.修改快速入口；", "3.优化工作台内容；", "4.优化消息界面刷新功能"};
        // There is one adapter row per note. Each row is built with a null convertView and
        // compared in order.
        assertEquals(notes.length, list.getAdapter().getCount());
        for (int i = 0; i < notes.length; i++) {
            assertEquals(notes[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        a.findViewById(R.id.suggest_img_back).performClick();
        assertTrue(a.isFinishing());
    }
}
