package com.lannovik.trafficbank.downloadservice;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		HttpURLConnection conn = null;
		try {
			File dir = service.getExternalCacheDir();
			if (dir == null) {
				dir = service.getCacheDir();
			}
			File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("response " + conn.getResponseCode());
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len, count = 0, lastPercent = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				count += len;
				int percent = total > 0 ? (int) (count * 100L / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					Message.obtain(service.handler, DownloadService.MSG_UPDATE, startId, percent).sendToTarget();
				}
			}
			out.close();
			in.close();
			Message.obtain(service.handler, DownloadService.MSG_SUCCESS, startId, 0,
					file.getAbsolutePath()).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			Message.obtain(service.handler, DownloadService.MSG_FAILED, startId, 0, url).sendToTarget();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
