/*
 * Tests DownloadService against the stub's download URLs, reading its notifications through the
 * shadow NotificationManager. Each start's notification id equals its start id, so starts 1, 2 and
 * 3 are looked up as notifications 1, 2 and 3. A good download shows progress, removes its
 * notification, opens the saved file for install and stops the service; a failed one leaves a
 * failure notice whose tap restarts the service with fail_notice_id so that notice is dropped and
 * the download retried. A start with a null intent stops the service without notifying.
 */
package com.lannovik.trafficbank.downloadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

@RunWith(AppRunner.class)
public class DownloadServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices = shadowOf(context.getSystemService(NotificationManager.class));

    /**
     * Start id 1, which the tests use as the notification id for this download.
     */
    private ServiceController<DownloadService> start(String file) {
        return Robolectric.buildService(DownloadService.class, new Intent()
                .putExtra("url", "http://app.trafficbank.example/download/" + file)).create().startCommand(0, 1);
    }

    /**
     * A missing extra comes back as the string "null" through String.valueOf, rather than null.
     */
    private String text(int id, String key) {
        return String.valueOf(notices.getNotification(id).extras.getCharSequence(key));
    }

    @Test
    public void downloadShowsProgressThenInstallsAndStops() {
        ServiceController<DownloadService> service = start("TrafficBank.apk");
        assertEquals("TrafficBank.apk 正在下载：0%", text(1, Notification.EXTRA_TITLE) + " " + text(1, Notification.EXTRA_TEXT));
        // The download counts as finished once no notification is left.
        App.waitUntil(() -> notices.size() == 0);
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        // The stub serves 100 * 1024 = 102400 bytes and the saved file keeps the name from the
        // URL.
        assertEquals("TrafficBank.apk " + 100 * 1024, apk.getName() + " " + apk.length());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void eachFailureSaysSoAndTappingItRetriesThatDownload() throws Exception {
        ServiceController<DownloadService> service = start("missing.apk");
        // A second download on the same service under start id 2, so the two failures must be told
        // apart by notification id.
        service.withIntent(new Intent().putExtra("url", "http://app.trafficbank.example/download/other.apk")).startCommand(0, 2);
        App.waitUntil(() -> "下载失败".equals(text(1, Notification.EXTRA_TITLE)) && "下载失败".equals(text(2, Notification.EXTRA_TITLE)));
        assertEquals("网络不可用，请检查网络连接", text(1, Notification.EXTRA_TEXT));
        // Sending the failure notice's content intent starts the service again, and the started
        // intent names the notice it came from.
        notices.getNotification(1).contentIntent.send();
        Intent retry = shadowOf(context).getNextStartedService();
        assertEquals(1, retry.getIntExtra("fail_notice_id", 0));
        service.withIntent(retry).startCommand(0, 3);
        // The retry start removes notice 1 from the service's notifications map before the new
        // progress notice appears under id 3.
        assertNull(service.get().notifications.get(1));
        assertEquals("missing.apk 正在下载：0%", text(3, Notification.EXTRA_TITLE) + " " + text(3, Notification.EXTRA_TEXT));
        App.waitUntil(() -> "下载失败".equals(text(3, Notification.EXTRA_TITLE)));
    }

    @Test
    public void aRestartWithoutAnIntentStopsTheService() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(null, 0, 1); // as the system restarts a killed service
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, notices.size());
    }
}
