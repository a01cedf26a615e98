/*
 * Checks the version check that the first screen of a new start runs, here the login screen,
 * against the latest version StubServer offers. firstLogin resets the server and the first-entry
 * flag so every start checks again, and notice waits for the update dialog and returns it.
 * Accepting downloads with a progress dialog and starts the package installer; declining closes
 * the notice, and a latest version of 1 or 0 shows no dialog at all.
 */
package com.lannovik.trafficbank.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
    /** The first screen of a new start checks the version: here the login screen. */
    private App firstLogin(int latest) {
        StubServer.reset();
        StubServer.setLatestVersion(latest, "1.2.0");
        // The flag is set before each start so that every start here counts as a first entry.
        Utils.isFirstEnterPage = true;
        return new App(LoginActivity.class, null);
    }

    private AlertDialog notice(App app) {
        App.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(App.screen(app.current()).contains("message: 发现新版本1.2.0，是否立即更新？"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionAsksThenDownloadsWithProgressAndInstalls() {
        notice(firstLogin(2)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog closes when the download ends, and by then it must read 100.
        App.waitUntil(() -> !progress.isShowing());
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        File apk = new File(install.getData().getPath());
        // The download is saved as TrafficBank.apk, 100 * 1024 = 102400 bytes, the file the
        // install intent points at.
        assertEquals("TrafficBank.apk " + 100 * 1024, apk.getName() + " " + apk.length());
    }

    @Test
    public void noClosesTheNoticeAndTheSameOrAnOlderVersionShowsNothing() {
        App app = firstLogin(2);
        AlertDialog notice = notice(app);
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertFalse(notice.isShowing());
        // Only the notice was ever shown, so no progress dialog followed the no.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        for (int latest : new int[] {1, 0}) {
            // Resetting first makes the count cover only this start.
            ShadowDialog.reset();
            firstLogin(latest).settle();
            assertEquals(0, ShadowDialog.getShownDialogs().size());
        }
    }
}
