/*
 * Downloads one URL into the app cache directory on its own thread and reports through
 * DownloadService.handler. MSG_UPDATE carries startId and the percent, MSG_SUCCESS carries the
 * saved file's absolute path, and MSG_FAILED carries the URL.
 */
package com.lannovik.trafficbank.downloadservice;

import android.os.Message;

import com.lannovik.trafficbank.utils.NetworkUtil;

import java.io.File;

/**
 * 下载线程，进度与结果发给DownloadService的handler
 */
public class DownloadThread extends Thread {
	private DownloadService service;
	private String url;
	private int startId;

	public DownloadThread(DownloadService service, String url, int startId) {
		this.service = service;
		this.url = url;
		this.startId = startId;
	}

	@Override
	public void run() {
		try {
			File dir = service.getExternalCacheDir();
			if (dir == null) {
				// The external cache is null when shared storage is unavailable, so the internal
				// cache is used instead.
				dir = service.getCacheDir();
			}
			// The file name is the text after the last slash, e.g. a/b/x.apk gives x.apk; with no
			// slash the whole URL is used.
			File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
			NetworkUtil.download(url, file, new NetworkUtil.DownloadListener() {
				@Override
				public void onProgress(int percent) {
					Message.obtain(service.handler, DownloadService.MSG_UPDATE, startId, percent).sendToTarget();
				}
			});
			Message.obtain(service.handler, DownloadService.MSG_SUCCESS, startId, 0,
					file.getAbsolutePath()).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			Message.obtain(service.handler, DownloadService.MSG_FAILED, startId, 0, url).sendToTarget();
		}
	}
}
