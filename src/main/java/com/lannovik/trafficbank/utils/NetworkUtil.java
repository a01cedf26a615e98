/*
 * Blocking HTTP helpers on HttpURLConnection with 10-second connect and read timeouts. sendPost
 * sends a UTF-8 JSON body and returns the reply text, and sendRequest retries it. download streams
 * a GET into a file with percent callbacks, and getReturnBody pulls the msgBody object out of a
 * reply. All of them block, so they are called off the main thread.
 */
package com.lannovik.trafficbank.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.trafficbank.bean.ReturnBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具
 */
public class NetworkUtil {
	private static final int TIMEOUT = 10 * 1000;

	/** POST JSON，成功返回应答内容，失败返回null */
	public static String sendPost(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null, as does any exception below.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The whole reply is buffered in memory and decoded as UTF-8.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.e("sendPost failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 下载进度，每到一个新的百分比回调一次 */
	public interface DownloadListener {
		void onProgress(int percent);
	}

	/** GET url 存入 file，失败抛出异常 */
	public static void download(String url, File file, DownloadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("response " + conn.getResponseCode());
			}
			// The content length is -1 when the server does not send it.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len, count = 0, lastPercent = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				count += len;
				// The long multiply avoids int overflow for files over about 21 MB, e.g. 500000 of
				// 2000000 bytes gives 25; an unknown length reports 0 once.
				int percent = total > 0 ? (int) (count * 100L / total) : 0;
				// Only a changed percent is reported, not every 4096-byte chunk.
				if (percent != lastPercent) {
					lastPercent = percent;
					listener.onProgress(percent);
				}
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	/** 最多请求times次，直到有应答 */
	public static String sendRequest(String url, String body, int times) {
		String result = null;
		// Stops at the first non-null reply; times of 0 or less returns null without sending a
		// request.
		for (int i = 0; i < times && result == null; i++) {
			result = sendPost(url, body);
		}
		return result;
	}

	/** 解析应答中的msgBody */
	public static ReturnBody getReturnBody(String text) {
		try {
			JsonObject root = new JsonParser().parse(text).getAsJsonObject();
			return new Gson().fromJson(root.get("msgBody"), ReturnBody.class);
		} catch (Exception e) {
			return null;
		}
	}
}
