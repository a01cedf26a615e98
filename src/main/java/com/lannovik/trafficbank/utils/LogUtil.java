/*
 * Thin wrappers over android.util.Log that use the TrafficBank tag unless a tag is given.
 */
package com.lannovik.trafficbank.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
	private static final String TAG = "TrafficBank";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text null.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
