/*
 * Places an order on the server from a background thread, with a progress dialog shown and then
 * dismissed. The request carries the order number, product id and quantity, plus the product user.
 * That user is the given SIM number or, when it is empty, the account from the shared user info.
 * onPostExecute always sends the caller's msgWhat to the handler with is_success. On failure it
 * adds error_desc, holding either the server's description or the default failure text.
 */
package com.lannovik.trafficbank.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private Handler mHandler;
	private int mMsgWhat;
	private String mOrderNum;
	private long mProductId;
	private int mBuyNum;
	private String mSimNO;
	/**
	 * Set only by a "success" result in doInBackground; onPostExecute reads it and resets it.
	 */
	private boolean taskSuccessFlag = false;

	public SubmitOrderTask(Context context, Handler handler, int msgWhat,
			String orderNum, long productId, int buyNum, String simNO) {
		mContext = context;
		mHandler = handler;
		mMsgWhat = msgWhat;
		mOrderNum = orderNum;
		mProductId = productId;
		mBuyNum = buyNum;

		mSimNO = simNO;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		DialogUtil.showProgress(mContext, mContext.getString(R.string.wait));
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays as the default failure text for a null reply or a JSON error.
		String task_result = mContext.getString(R.string.fail_get_data);
		try {
			JSONObject requestBodyJson = new JSONObject();
			requestBodyJson.put("ordernum", "" + mOrderNum);
			// A null or empty simNO falls back to the logged-in account as the product user.
			if (TextUtils.isEmpty(mSimNO)) {
				requestBodyJson.put("productuser", ""
						+ Utils.getUserInfo().getAccount());
			} else {
				requestBodyJson.put("productuser", "" + mSimNO);
			}
			// productid and buyNum are put as numbers, unlike the string fields above.
			requestBodyJson.put("productid", mProductId);
			requestBodyJson.put("buyNum", mBuyNum);

			String rootJsonStr = NetworkUtil.sendRequest(
					"https://app.trafficbank.example/fossportal/jsonapi/app/order",
					Utils.getRequestStr(true, requestBodyJson),
					1);
			if (rootJsonStr == null) {
				LogUtil.e("login no return!");
			} else {
				JSONObject bodyJson = new JSONObject(rootJsonStr)
						.getJSONObject("msgBody");

				String resultStr = bodyJson.getString("result");

				if (!TextUtils.isEmpty(resultStr)
						&& resultStr.equals("success")) {
					taskSuccessFlag = true;
				} else {
					// If errordescription is missing, getString throws, and the default text is
					// what gets returned.
					task_result = bodyJson.getString("errordescription");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return task_result;
	}

	@Override
	protected void onPostExecute(String result) {
		DialogUtil.dismissProgress();

		Message message = Message.obtain();
		message.what = mMsgWhat;

		if (taskSuccessFlag) {
			taskSuccessFlag = false;

			message.getData().putBoolean("is_success", true);
		} else {
			message.getData().putBoolean("is_success", false);
			message.getData().putString("error_desc", result);
		}

		// The handler is used unchecked, so this task requires a non-null handler.
		mHandler.sendMessage(message);
	}
}
