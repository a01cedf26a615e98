/*
 * Runs the register screen, also used for password reset when the intent extra isResetPwd is true,
 * which only changes the title. Asking for a code checks the phone number, runs VerificationTask,
 * disables the code button and starts a one-second Timer whose ticks reach handler to redraw a
 * countdown. An SMS receiver, registered in onCreate and removed in onDestroy, takes a four-digit
 * code from messages sent by one fixed number and posts it to handler, which fills the code field.
 * The register button validates every field, stops the countdown and runs RegisterTask; success
 * opens LoginActivity with the phone and password, failure re-enables the code button.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText verifyCodeEdit;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText passConfirmEdit;
	private Button getVerifyCodeBtn;
	private ImageButton backBtn;
	private Button registerBtn;
	private TextView titleText;

	/**
	 * Non-null only while a countdown runs; every stop path cancels it and sets it to null.
	 */
	private Timer timer;
	/**
	 * Shared by VerificationTask and RegisterTask; each clears it at the start of doInBackground.
	 */
	private boolean taskSuccessFlag = false;
	/**
	 * Seconds shown on the code button during the countdown; resetGetCodeButton puts it back to
	 * 60.
	 */
	private int periodTime = 60;
	private BroadcastReceiver smsReceiver;
	private final static int MSG_UPDATE_COUNT_DOWN = 0;
	private final static int MSG_RECEIVE_VERIFY_CODE = 1;

	private boolean isResetPwd = false;

	// 短信中的四位数字验证码
	private static final String PATTERN_CODER = "(?<!\\d)\\d{4}(?!\\d)";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		isResetPwd = getIntent().getBooleanExtra("isResetPwd", false);
		initLayout();
		// The receiver lives for the whole activity, so a code arriving at any time after opening
		// is caught.
		registerVerifyCodeReceiver();
		super.onCreate(savedInstanceState);
	}

	// 初始化页面
	private void initLayout() {
		phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
		verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		passConfirmEdit = (EditText) findViewById(R.id.password_confirm_edit);
		getVerifyCodeBtn = (Button) findViewById(R.id.get_verify_code_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.register_title);
		if(isResetPwd){
			titleText.setText(getString(R.string.reset_pwd_title));
		} else {
			titleText.setText(getString(R.string.user_register));
		}
		getVerifyCodeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			// Stopping the timer before leaving stops its thread from posting further ticks.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			finish();
			break;
		case R.id.get_verify_code_btn:
			getVerificationCode();
			break;
		case R.id.register_btn:
			if (verifyInfo()) {
				// Stopping the countdown here leaves the code button disabled during registration;
				// RegisterTask's failure path re-enables it.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// 进行注册
				DialogUtil.showProgress(RegisterActivity.this,
						getString(R.string.regist_wait));
				RegisterTask registerTask = new RegisterTask();
				registerTask.execute();
			}
			break;
		}
	}

	/**
	 * Also works when no timer is running, since the cancel is guarded by the null check.
	 */
	private void resetGetCodeButton() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		getVerifyCodeBtn.setEnabled(true);
		getVerifyCodeBtn
				.setText(getString(R.string.re_get_verify_code));
		periodTime = 60;
	}

	// 获取验证码
	public void getVerificationCode() {
		// An invalid number only shows a toast; no request is sent and no countdown starts.
		if (!Utils.isMobileNO(phoneEdit.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.phone_format_error),
					Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts at once with no delay, whatever the request's outcome; a failed
			// request stops it later in onPostExecute.
			new VerificationTask().execute();
			getVerifyCodeBtn.setEnabled(false);
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so it only posts a message; the
					// button is changed by handler on the main thread.
					handler.sendEmptyMessage(MSG_UPDATE_COUNT_DOWN);
				}
			}, 0, 1000);
		}

	}

	private class VerificationTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			taskSuccessFlag = false;
			String task_result = getString(R.string.fail_get_data);
			String phoneNumber = phoneEdit.getText().toString().trim();
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("usermobile", "" + phoneNumber);

				// The body carries usermobile and is wrapped by Utils.getRequestStr(false, ...).
				String result = NetworkUtil.sendRequest(
						"https://app.trafficbank.example/fossportal/jsonapi/app/getVerificationCode",
						Utils.getRequestStr(false, bodyJson),
						1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					JSONObject bodyObj = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = bodyObj.getString("result");
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {

						taskSuccessFlag = true;
					} else {
						// On a reply other than "success", the server's errordescription becomes
						// the toast text.
						task_result = bodyObj.getString("errordescription");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task_result;
		}

		@Override
		protected void onPostExecute(String result) {
			// 如果获取验证码成功
			if (taskSuccessFlag) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.sms_already_send),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				// A failed request re-enables the button at once instead of waiting out the
				// countdown.
				resetGetCodeButton();
			}
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops, so only one message
	 * appears; passwords are compared after trimming, so "abc " and "abc" match.
	 */
	private boolean verifyInfo() {
		boolean verifyOk = false;
		if (!Utils.isMobileNO(phoneEdit.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.phone_format_error),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.verify_code_empty),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.password_empty),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passConfirmEdit.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.confirm_password_empty),
					Toast.LENGTH_SHORT).show();
		} else if (!(passConfirmEdit.getText().toString().trim())
				.equals(passwordEdit.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.passwor_not_same),
					Toast.LENGTH_SHORT).show();
		} else {
			verifyOk = true;
		}
		return verifyOk;
	}

	private class RegisterTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Kept in fields so onPostExecute can hand the same values to LoginActivity.
		 */
		String phone;
		String pwd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			taskSuccessFlag = false;
			String task_result = getString(R.string.fail_get_data);
			phone = phoneEdit.getText().toString().trim();
			pwd = passwordEdit.getText().toString().trim();
			String verificationCode = verifyCodeEdit.getText().toString()
					.trim();
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("usermobile", "" + phone);
				bodyJson.put("userpassword", "" + pwd);
				bodyJson.put("verificationcode", "" + verificationCode);
				String result = NetworkUtil.sendRequest(
						"https://app.trafficbank.example/fossportal/jsonapi/app/register",
						Utils.getRequestStr(false, bodyJson),
						1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					JSONObject bodyObj = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = bodyObj.getString("result");
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {
						taskSuccessFlag = true;
					} else {
						task_result = bodyObj.getString("errordescription");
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
			// 如果注册成功
			if (taskSuccessFlag) {
					Toast.makeText(getApplicationContext(),
							R.string.register_success, Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					// LoginActivity receives the phone under "account" and the password under
					// "password".
					intent.putExtra("account", phone);
					intent.putExtra("password", pwd);
					RegisterActivity.this.startActivity(intent);
					finish();
			} else {
				// The countdown was stopped on the register click, so this puts the code button
				// back into a usable state.
				resetGetCodeButton();
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE_COUNT_DOWN:
				// With periodTime 60 the first tick, at time 0, shows 60; ticks count down to 0,
				// and the tick after that, about 61 seconds in, finds -1 and resets the button.
				if (periodTime >= 0) {
					getVerifyCodeBtn.setText(getString(R.string.get_verify_code)
							+ "(" + periodTime + ")");
					periodTime--;
				} else {
					resetGetCodeButton();
				}
				break;
			case MSG_RECEIVE_VERIFY_CODE:
				// Only fills the field; the user still presses register.
				verifyCodeEdit
						.setText(msg.getData().getString("verifyCode"));
				break;
			}
		}
	};

	private void registerVerifyCodeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The filter asks for the highest priority for incoming-SMS broadcasts.
		filter.setPriority(Integer.MAX_VALUE);

		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each element of the pdus extra is one raw PDU, decoded one by one below.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();
					// 短信的phoneNumber
					String from = sms.getOriginatingAddress();
					LogUtil.i("from ：" + from);
					// Only messages from this one sender are searched; all others are ignored.
					if (!TextUtils.isEmpty(from) && from.equals("106900000000")) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							Message msg = new Message();
							msg.what = MSG_RECEIVE_VERIFY_CODE;
							Bundle bundle = new Bundle();
							bundle.putString("verifyCode", code);
							msg.setData(bundle);
							// The code is passed through handler, which writes it into the field.
							handler.sendMessage(msg);
						}
					}
				}

			}
		};
		registerReceiver(smsReceiver, filter);
	}

	private void unRegisterVerifyCodeReceiver() {
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Returns the first run of exactly four digits not next to another digit: "code 1234, valid 5
	 * min" gives "1234", "123456" gives null, and null or empty input gives null.
	 */
	private String patternCode(String patternContent) {
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern pattern = Pattern.compile(PATTERN_CODER);
			Matcher matcher = pattern.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any countdown that is still posting ticks.
		if (timer != null) {
			timer.cancel();
		}
		// Pairs with the registration in onCreate.
		unRegisterVerifyCodeReceiver();
	}

}
