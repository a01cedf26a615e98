package com.lannovik.trafficbank.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class UpdateManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** The app's first screen in this run checks the version: the login screen of a new start. */
    private App firstLogin(int latest) throws Exception {
        StubServer.reset();
        StubServer.setLatestVersion(latest, "1.2.0");
        Utils.isFirstEnterPage = true;
        return new App(LoginActivity.class, null);
    }

    @Test
    public void newerVersionAsksThenDownloadsWithProgressAndInstalls() throws Exception {
        App app = firstLogin(2);
        App.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(App.screen(app.current()), App.screen(app.current()).contains("发现新版本1.2.0，是否立即更新？"));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        App.waitUntil(() -> !progress.isShowing());
        assertEquals(100, ((ProgressDialog) progress).getProgress());
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("TrafficBank.apk", apk.getName());
        assertEquals(100 * 1024, apk.length());
    }

    @Test
    public void noClosesTheNoticeAndTheSameOrAnOlderVersionShowsNothing() throws Exception {
        App app = firstLogin(2);
        App.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertFalse(notice.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        for (int latest : new int[] {1, 0}) {
            ShadowDialog.reset();
            firstLogin(latest).settle();
            assertEquals(0, ShadowDialog.getShownDialogs().size());
        }
    }
}
