/*
 * Checks for an active, connected network, and can show a short toast when there is none.
 * checkNetwork returns the same result as isNetworkAvailable.
 */
package com.lannovik.trafficbank.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.ToastUtil;

public class NetWorkHelper {

	/** 无网络时提示，返回网络是否可用 */
	public static boolean checkNetwork(Context context) {
		boolean available = isNetworkAvailable(context);
		if (!available) {
			ToastUtil.showShort(context, R.string.please_check_network);
		}
		return available;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
