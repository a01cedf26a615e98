/*
 * Runs each download request as a started service and shows one progress notification per request.
 * onStartCommand reads the "url" extra, posts a notification keyed by startId, and starts a
 * DownloadThread with the same id. The handler receives MSG_UPDATE, MSG_SUCCESS and MSG_FAILED
 * messages whose arg1 is that id, and it updates or finishes the matching notification. The
 * notifications map is the shared state: an entry lives from the start of a download until it
 * succeeds, and the service stops itself once the map is empty.
 */
package com.lannovik.trafficbank.downloadservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
	public static final int MSG_UPDATE = 0;
	public static final int MSG_SUCCESS = 1;
	public static final int MSG_FAILED = 2;

	private String url;
	private NotificationManager manager;

	/**
	 * Keyed by startId, which also serves as the notification id, so later progress and failure
	 * updates reuse the same builder.
	 */
	Map<Integer, NotificationCompat.Builder> notifications;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifications = new HashMap<Integer, NotificationCompat.Builder>();
		LogUtil.i("Service onCreate()");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		LogUtil.i("Service onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("Service onStartCommand()");
		if (intent == null) {
			// 被系统杀死后重启时没有下载任务
			stopSelf(startId);
			// START_NOT_STICKY keeps the system from restarting the service again with another
			// null intent.
			return START_NOT_STICKY;
		}
		// Overwritten by every command; each DownloadThread gets the url passed in, so concurrent
		// downloads do not share it.
		url = intent.getStringExtra("url");
		LogUtil.i("url " + url + "--" + startId);
		// A retry from a failed notification carries the old id; removing that entry lets the new
		// startId entry replace it. The -10 default and the > 0 test ignore a missing or invalid
		// id.
		if (intent.hasExtra("fail_notice_id")) {
			int fail_notice_id = intent.getIntExtra("fail_notice_id", -10);
			if (fail_notice_id > 0)
				if (notifications.containsKey(fail_notice_id)) {
					notifications.remove(fail_notice_id);
					LogUtil.d("remove " + fail_notice_id);
				}
		}
		LogUtil.d("startId:" + startId);
		addNotification(startId, getFileName(url));
		new DownloadThread(this, url, startId).start();
		return super.onStartCommand(intent, flags, startId);
	}

	private String getFileName(String url) {
		// Takes the text after the last '/': "a/b/app.apk" gives "app.apk"; with no '/'
		// lastIndexOf is -1, so the whole string is used.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	private void addNotification(int id, String title) {
		Builder builder = new Builder(this);
		builder.setContentTitle(title);
		builder.setContentText(getString(R.string.downloading) + "0%");
		builder.setSmallIcon(android.R.drawable.ic_dialog_info);
		// A maximum of 100 makes the progress value a percentage.
		builder.setProgress(100, 0, false);
		builder.setAutoCancel(true);
		builder.setTicker(getString(R.string.downloading));
		notifications.put(id, builder);
		manager.notify(id, builder.build());
	}

	private void updateNotification(int id, int progress) {
		// Expects the id to still be in the map; a message for a removed id would make get return
		// null.
		Builder notification = notifications.get(id);
		notification.setContentText(getString(R.string.downloading) + progress + "%");
		notification.setProgress(100, progress, false);
		manager.notify(id, notification.build());
	}

	public void installApk(String filePath) {
		File apkfile = new File(filePath);
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the activity is started from a Service context rather than
		// an Activity. A missing file returns above without any message.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * For every message, arg1 is the notification id. On MSG_UPDATE, arg2 is the percentage; on
	 * success, obj is the file path; on failure, obj is the url.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SUCCESS:
				// stopSelf() without a startId stops the service outright, so it is called only
				// when no other download still has an entry.
				manager.cancel(msg.arg1);
				notifications.remove(msg.arg1);
				installApk((String) msg.obj);
				if (notifications.isEmpty()) {
					stopSelf();
				}
				break;
			// A failed entry stays in the map, so the service keeps running. The pending intent
			// restarts this service with the same url and fail_notice_id. Using arg1 as the
			// request code keeps each notification's intent separate, and FLAG_UPDATE_CURRENT
			// replaces its extras.
			case MSG_FAILED:
				Builder notification = notifications.get(msg.arg1);
				notification.setContentTitle(getString(R.string.download_failed));
				notification.setContentText(getString(R.string.please_check_network));
				Intent intent = new Intent(DownloadService.this, DownloadService.class);
				intent.putExtra("url", (String) msg.obj);
				intent.putExtra("fail_notice_id", msg.arg1);
				PendingIntent pendingIntent = PendingIntent.getService(DownloadService.this, msg.arg1, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setContentIntent(pendingIntent);
				manager.notify(msg.arg1, notification.build());
				break;
			case MSG_UPDATE:
				updateNotification(msg.arg1, msg.arg2);
				break;
			}
		}
	};
}
