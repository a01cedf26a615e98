/*
 * Fetches the product users bound to the current account and stores them on the shared user info
 * from Utils.getUserInfo(). On a successful reply, Gson parses the productusers array into
 * ProductUser objects; an empty array stores an empty list. On failure the server's errorcode is
 * kept. onPostExecute sends the user to LoginActivity for codes 1 and 3, finishing the current
 * Activity when the context is one. Otherwise it reports the outcome through the handler, but only
 * when a handler is given and msgWhat is non-negative.
 */
package com.lannovik.trafficbank.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取已绑定的sim卡列表
 */
public class GetRelevanceTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private Handler mHandler;
	private int mMsgWhat;
	private boolean taskSuccessFlag = false;
	private boolean hasBindCard = false;
	/**
	 * -1 means no server error code was read. It stays -1 for null replies and parse failures, so
	 * those never trigger the login redirect.
	 */
	private int errorCode = -1;

	public GetRelevanceTask(final Context context, final Handler handler, final int msgWhat) {
		mContext = context;
		mHandler = handler;
		mMsgWhat = msgWhat;
	}

	@Override
	protected String doInBackground(Void... params) {
		String task_result = mContext.getString(R.string.fail_get_data);
		try {
			// No request body object is passed, because this call takes no parameters.
			String relevance = NetworkUtil.sendRequest("https://app.trafficbank.example/fossportal/jsonapi/app/getRelevanceProductUser",
					Utils.getRequestStr(true, null), 1);

			if (relevance == null) {
				LogUtil.e("login no return!");
			} else {
				JSONObject relevanceBody = new JSONObject(relevance).getJSONObject("msgBody");

				String relevanceRes = relevanceBody.getString("result");
				if (!TextUtils.isEmpty(relevanceRes) && relevanceRes.equals("success")) {
					JSONArray productUsers = relevanceBody.getJSONObject("msgContent")
							.getJSONArray("productusers");
					// An empty array still counts as success. The else branch replaces the stored
					// list with an empty one, so the list left from an earlier fetch is cleared.
					if (productUsers != null && productUsers.length() > 0) {
						hasBindCard = true;
						// 解析 productusers 并保存到用户信息
						Gson gson = new Gson();
						// The anonymous TypeToken subclass keeps the generic List<ProductUser>
						// type, which Gson needs in order to build ProductUser elements instead of
						// maps.
						Type productusersType = new TypeToken<List<ProductUser>>() {
						}.getType();

						List<ProductUser> productUsersList = gson.fromJson(productUsers.toString(),
								productusersType);
						Utils.getUserInfo().setProductUsers(productUsersList);
					} else {
						Utils.getUserInfo().setProductUsers(new ArrayList<ProductUser>());
					}
					taskSuccessFlag = true;
				} else {
					// getInt throws if errorcode is missing. That lands in the catch with
					// errorCode still -1 and the default text returned.
					errorCode = relevanceBody.getInt("errorcode");
					task_result = relevanceBody.getString("errordescription");
					LogUtil.d("errorcode:" + errorCode + " errordescription" + task_result);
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
		if (taskSuccessFlag) {
			taskSuccessFlag = false;
			// A null handler or negative msgWhat lets a caller run the task only to refresh the
			// stored list, with no message sent.
			if (mHandler != null && mMsgWhat >= 0) {
				Message message = Message.obtain();
				message.what = mMsgWhat;
				message.getData().putBoolean("is_success", true);

				mHandler.sendMessage(message);
			}
		} else {
			// Codes 3 and 1 go to the login screen instead of the handler, so no failure message
			// is sent for them.
			if (errorCode == 3 || errorCode == 1) {
				// 跳转到登录界面
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				// Only an Activity context is finished; any other context just starts the login
				// screen.
				if (mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			} else {
				if (mHandler != null && mMsgWhat >= 0) {
					Message message = Message.obtain();
					message.what = mMsgWhat;
					// This failure message carries no error_desc, so the returned text is not
					// passed on.
					message.getData().putBoolean("is_success", false);
					mHandler.sendMessage(message);
				}
			}
		}
	}
}
