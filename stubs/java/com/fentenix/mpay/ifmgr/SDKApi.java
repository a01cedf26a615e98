// Stand-in for the payment SDK (billing), which cannot be had: every payment answers unpaid.
package com.fentenix.mpay.ifmgr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SDKApi {
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = 2;

	private static volatile boolean sTestAnswerPaid = false;

	/** 支付结果回调，在主线程调用 */
	public interface IPayResultCallback {
		void onPayResult(int resultCode, String resultInfo);
	}

	public static void init(Activity activity, int screenType, String appId) {
	}

	public static void startPay(Activity activity, String orderNum, int price,
			final IPayResultCallback callback) {
		final boolean paid = sTestAnswerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(paid ? PAY_SUCCESS : PAY_CANCEL, paid ? "paid" : "unpaid");
			}
		});
	}

	/** For tests only: a test calls this to make later payments answer paid. */
	public static void setTestAnswerPaid(boolean paid) {
		sTestAnswerPaid = paid;
	}
}
