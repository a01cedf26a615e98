/*
 * Shows a splash screen, then after a two-second delay sends the user to the main screen or the
 * login screen, depending on the credentials saved in preferences. onCreate sets isTokenOk to true
 * and then calls setNextLayout, which reads the saved values and posts one delayed message to
 * mHandler. handleMessage does the navigation on the main thread when that message arrives. A
 * message with code 82 that arrives before GO_MAIN clears isTokenOk, which turns the main-screen
 * route into a login redirect with a toast.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.PreferencesUtil;
import com.lannovik.trafficbank.utils.Utils;

public class SplashActivity extends Activity {

	private static final int GO_MAIN = 1;
	private static final int GO_GUIDE = 2;
	private static final int GO_LOGIN = 3;
	/**
	 * Delay in milliseconds before whichever route message was queued is delivered.
	 */
	private static final int SPLASH_TIME = 2000;
	private boolean isTokenOk;

	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GO_MAIN:
				LogUtil.d("GO_MAIN");
				// isTokenOk is only cleared by message 82, so its value when GO_MAIN is delivered
				// decides between the main screen and the login screen.
				if (isTokenOk) {
					goActivity(MainActivity.class, true);
				} else {
					try {
						Toast.makeText(getApplicationContext(),
								R.string.token_verify_problem, Toast.LENGTH_SHORT)
								.show();
						goActivity(LoginActivity.class, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GO_GUIDE:
				PreferencesUtil.putBoolean(getApplicationContext(), "isFirstRun",
						false);
				break;
			case GO_LOGIN:
				goActivity(LoginActivity.class, true);
				break;
			case 82: // token not ok
				LogUtil.d("TOKEN_NOT_OK");
				isTokenOk = false;
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		initData();
		loadData();
		setNextLayout();
	}

	@Override
	protected void onDestroy() {
		// 闪屏期间离开时不再跳转
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initData() {
		isTokenOk = true;
	}

	private void loadData() {

	}

	private void setNextLayout() {
		Boolean isFirstRun = PreferencesUtil.getBoolean(getApplicationContext(),
				"isFirstRun", true);
		String account = PreferencesUtil.getString(getApplicationContext(),
				"account");
		String accessKey = PreferencesUtil.getString(getApplicationContext(),
				"accesskey");
		String headpicurl = PreferencesUtil.getString(getApplicationContext(),
				"headpicurl");
		// -1 marks a missing user id, and verifyUserInfo rejects any negative id.
		long userid = PreferencesUtil.getLong(getApplicationContext(), "userid", -1);
		if (isFirstRun && false) {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_TIME);
		} else {
			// For example, account "a", accessKey "k" and userid 0 pass, while userid -1 or an
			// empty account sends the user to login.
			if (verifyUserInfo(account, userid, accessKey)) {
				// Loads the saved credentials into the shared user info before GO_MAIN fires, so
				// the main screen can read them.
				Utils.resetUserInfo(getApplicationContext(), account, userid,
						accessKey, headpicurl, false);
				mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_TIME);
				// 检查网络状态
				NetWorkHelper.checkNetwork(this);
			} else {
				mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_TIME);
			}
		}
	}

	/**
	 * 验证UserInfo是否合法
	 * @param account
	 * @param userid
	 * @param accessKey
	 * @return
	 */
	private boolean verifyUserInfo(String account, long userid, String accessKey) {
		return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(accessKey)
				&& userid >= 0;
	}

	/**
	 * When isFinish is true the splash is closed, so pressing back from the target screen does not
	 * return to it.
	 */
	private void goActivity(Class<?> cls, boolean isFinish) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

}
