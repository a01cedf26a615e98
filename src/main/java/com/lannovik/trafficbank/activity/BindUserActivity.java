/*
 * Lets the signed-in user bind a SIM number to the account shown as the phone number. The number
 * can be typed or filled in from ZXingCaptureActivity. Tapping bind validates the input, shows a
 * progress dialog and runs BindCardTask, which posts the number to the backend. On success it
 * posts a Message and a RefreshProductUserEvent on the default EventBus, sets RESULT_OK and
 * finishes; otherwise it toasts the error text the task returned.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.event.RefreshProductUserEvent;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定用户界面,绑定用户手机和sim卡号
 */
public class BindUserActivity extends Activity implements View.OnClickListener{
	/**
	 * Request code for the scanner; onActivityResult only acts on this code when the result is
	 * RESULT_OK.
	 */
	private static final int REQUEST_ZXING_SCAN=1;
	private ImageButton backBtn;
	private TextView phoneText;
	private EditText simNoEdit;
	private Button bindCardBtn;
	/**
	 * Set in doInBackground, then read and reset in onPostExecute, so the next bind attempt starts
	 * from false.
	 */
	private boolean taskSuccessFlag = false;
	private String phoneNum="";
	private Button  scanBarcodeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_user);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); // 不随传感器旋转
		initLayout();
		initData();
		super.onCreate(savedInstanceState);
	}
	private void initData() {
		// An empty or null account leaves the phone text as laid out; phoneNum is still checked by
		// verifyInfo before any binding.
		phoneNum=Utils.getUserInfo().getAccount();
		if(!TextUtils.isEmpty(phoneNum)){
			phoneText.setText(phoneNum);
		}
	}

	private void initLayout() {
		phoneText=(TextView) findViewById(R.id.bind_phone_text);
		simNoEdit=(EditText) findViewById(R.id.sim_no_edit);
		bindCardBtn=(Button) findViewById(R.id.bind_card_btn);
		scanBarcodeBtn=(Button) findViewById(R.id.scan_barcode_btn);
		backBtn=(ImageButton)findViewById(R.id.back_btn);
		scanBarcodeBtn.setOnClickListener(this);
		bindCardBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.scan_barcode_btn:
			Intent zxingIntent=new Intent(this, ZXingCaptureActivity.class);
			startActivityForResult(zxingIntent, REQUEST_ZXING_SCAN);
			break;
			
		case R.id.bind_card_btn:
			if (verifyInfo()) {
				DialogUtil.showProgress(this, getString(R.string.wait));
				BindCardTask bindTask = new BindCardTask();
				bindTask.execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 验证输入用户信息是否合法
	 */
	private boolean verifyInfo() {
		boolean result = false;
		// The phone is checked before the SIM field, so only the first problem found is toasted.
		if (!Utils.isMobileNO(phoneNum)) {
			Toast.makeText(this, getString(R.string.phone_format_error),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(simNoEdit.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.sim_no_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ZXING_SCAN:
				String simNO= data.getStringExtra("zing_decode_result");
				// An empty scan result leaves the field untouched; otherwise the cursor is moved
				// to the end of the filled text.
				if (!TextUtils.isEmpty(simNO)) {
					simNoEdit.setText(simNO);
					simNoEdit.setSelection(simNO.length());
				}
				break;
			default:
				break;
			}
		}
	}
	

	/**
	 * 绑定sim卡号
	 */
	private class BindCardTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Default message, returned when the response is null or a JSONException is thrown; a
			// non-success result replaces it with the server's errordescription.
			String task_result = getString(R.string.fail_get_data);
			String simNo = simNoEdit.getText().toString().trim(); // 卡号
			JSONObject returnBody;
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("productuser", "" + simNo);
				String url = "https://app.backend.example/fossportal/jsonapi/app/relevanceProductUser";
				String result = NetworkUtil.sendRequest(url,
						Utils.getRequestStr(true, bodyJson),
						1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					// The reply must carry msgBody.result equal to success; a missing key throws
					// JSONException and the default message is returned.
					returnBody = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {
						taskSuccessFlag = true;
					} else {
						task_result = returnBody.getString("errordescription");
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
				//发送消息,通知绑定成功
				Message msg = Message.obtain();
				msg.what = 160;
				msg.getData().putBoolean("is_success", true);
				// Subscribers first receive the Message with is_success set to true, then a
				// RefreshProductUserEvent.
				EventBus.getDefault().post(msg);
				EventBus.getDefault().post(new RefreshProductUserEvent(162));
				Toast.makeText(getApplicationContext(),
						getString(R.string.bind_card_success), Toast.LENGTH_SHORT)
						.show();
				// RESULT_OK tells a caller that started this screen for a result that the binding
				// succeeded.
				BindUserActivity.this.setResult(Activity.RESULT_OK);
				BindUserActivity.this.finish();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
