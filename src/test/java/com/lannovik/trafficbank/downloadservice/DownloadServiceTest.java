package com.lannovik.trafficbank.downloadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
    private static final String APK = "http://app.trafficbank.example/download/TrafficBank.apk";
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices = shadowOf(
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private static String text(Notification n, String key) {
        Bundle extras = n.extras;
        return String.valueOf(extras.getCharSequence(key));
    }

    @Test
    public void downloadShowsProgressThenInstallsAndStops() {
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("url", APK)).create().startCommand(0, 1);
        Notification first = notices.getNotification(1);
        assertEquals("TrafficBank.apk", text(first, Notification.EXTRA_TITLE));
        assertEquals("正在下载：0%", text(first, Notification.EXTRA_TEXT));
        App.waitUntil(() -> notices.size() == 0);
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertEquals("TrafficBank.apk", apk.getName());
        assertEquals(100 * 1024, apk.length());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void failureSaysSoAndTappingRetries() throws Exception {
        String missing = "http://app.trafficbank.example/download/missing.apk";
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("url", missing)).create().startCommand(0, 1);
        App.waitUntil(() -> "下载失败".equals(text(notices.getNotification(1), Notification.EXTRA_TITLE)));
        Notification failed = notices.getNotification(1);
        assertEquals("网络不可用，请检查网络连接", text(failed, Notification.EXTRA_TEXT));
        failed.contentIntent.send();
        Intent retry = shadowOf(context).getNextStartedService();
        assertEquals(missing, retry.getStringExtra("url"));
        assertEquals(1, retry.getIntExtra("fail_notice_id", 0));
        service.withIntent(retry).startCommand(0, 2);
        assertNull(service.get().notifications.get(1));
        assertEquals("正在下载：0%", text(notices.getNotification(2), Notification.EXTRA_TEXT));
        App.waitUntil(() -> "下载失败".equals(text(notices.getNotification(2), Notification.EXTRA_TITLE)));
    }
}
