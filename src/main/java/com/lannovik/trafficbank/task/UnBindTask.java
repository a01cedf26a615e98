/*
 * Unbinds one product user from the account on the server. On success, onPostExecute removes the
 * entry at the given position from the shared product-user list. It then reports to the handler
 * with what 92 and list_pos, and posts a RefreshProductUserEvent built with 162. On failure it
 * sends is_success false with the server's errordescription, or the default failure text when the
 * reply was null or unparsable.
 */
package com.lannovik.trafficbank.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.event.RefreshProductUserEvent;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private Handler mHandler;
	private String mProductUser;
	/**
	 * Index into Utils.getUserInfo().getProductUsers(); it must match the order of that list,
	 * because onPostExecute removes by this index.
	 */
	private int mPosition;
	private boolean taskSuccessFlag = false;

	public UnBindTask(Context context, Handler handler, String productuser, int pos) {
		mContext = context;
		mHandler = handler;
		mProductUser = productuser;
		mPosition = pos;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		DialogUtil.showProgress(mContext, mContext.getString(R.string.wait));
	}

	@Override
	protected String doInBackground(Void... params) {
		// Returned unchanged for a null reply or a JSON error; only an unsuccessful server result
		// replaces it.
		String task_result = mContext.getString(R.string.fail_get_data);
		try {
			JSONObject requestBodyJson = new JSONObject();
			requestBodyJson.put("productuser", "" + mProductUser);

			String rootJsonStr = NetworkUtil.sendRequest("https://app.trafficbank.example/fossportal/jsonapi/app/unrelevanceProductUser",
					Utils.getRequestStr(true, requestBodyJson), 1);

			if (rootJsonStr == null) {
				LogUtil.e("login no return!");
			} else {
				JSONObject bodyJson = new JSONObject(rootJsonStr).getJSONObject("msgBody");

				String resultStr = bodyJson.getString("result");

				if (!TextUtils.isEmpty(resultStr) && resultStr.equals("success")) {
					taskSuccessFlag = true;
				} else {
					// A missing errordescription throws here and leaves the default text.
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
		message.what = 92;

		if (taskSuccessFlag) {
			taskSuccessFlag = false;
			
			List<ProductUser> productUsers = Utils.getUserInfo().getProductUsers();
			// Removal is skipped for a null or empty list. Otherwise the element at mPosition is
			// removed, not the one matching mProductUser.
			if (null != productUsers && !productUsers.isEmpty()) {
				productUsers.remove(mPosition);
			}

			message.getData().putBoolean("is_success", true);
			// The position goes back to the handler so it can match the removed row.
			message.getData().putInt("list_pos", mPosition);
			//post事件
			EventBus.getDefault().post(new RefreshProductUserEvent(162));

		} else {
			message.getData().putBoolean("is_success", false);
			message.getData().putString("error_desc", result);
		}

		// mHandler is dereferenced without a check, so a handler is required.
		mHandler.sendMessage(message);
	}
}
