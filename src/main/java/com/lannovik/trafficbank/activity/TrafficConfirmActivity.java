/*
 * Confirms the purchase of one unit of a product passed in the intent extra "product" and submits
 * the order. onCreate fills the labels from that extra and starts GetRelevanceTask. Its
 * MSG_GET_RELEVANCE reply fills the list of recharge numbers and then starts GetDataTask, which
 * replaces mProduct with the server's copy. A confirm click checks the agreement box and
 * verifyValue, builds mTempOrder and runs SubmitOrderTask. Its MSG_SUBMIT_ORDER reply opens
 * PayActivity with that order. isTaskRunning blocks submission until GetDataTask has finished.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Order;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.task.GetRelevanceTask;
import com.lannovik.trafficbank.task.SubmitOrderTask;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.ToastUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficConfirmActivity extends Activity implements View.OnClickListener {

	/**
	 * Codes handed to the tasks and matched in mHandler to tell their replies apart.
	 */
	private static final int MSG_GET_RELEVANCE = 1;
	private static final int MSG_SUBMIT_ORDER = 2;

	private TextView mProductNameText;
	private TextView mTrafficText;
	private TextView mBuyPriceText;
	private ImageButton mBackBtn;
	private CheckBox mAgreeCheckbox;
	private Button mConfirmBtn;
	private TextView mRechargePhoneText;
	private TextView mChooseTrafficText;
	private RelativeLayout mChooseProductuserBtn;
	private LinearLayout mIf24houraccount;
	private LinearLayout mIfthismonthvalid;
	private LinearLayout mIfroam;

	private Product mProduct;
	/**
	 * Kept from the confirm click so the submit reply can pass the same order to PayActivity.
	 */
	private Order mTempOrder;

	private List<String> mProductUserStrings;
	/**
	 * Starts true and is only cleared in GetDataTask.onPostExecute, so if the relevance load
	 * fails, GetDataTask never runs and confirm stays refused.
	 */
	private boolean isTaskRunning = true;

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_RELEVANCE:
				Bundle bundle = msg.getData();
				if (bundle.getBoolean("is_success")) {
					// Copies every product user into the chooser list, and index 0 becomes the
					// default recharge number; an empty list leaves the text blank, which
					// verifyValue then rejects.
					for (int i = 0; i < Utils.getUserInfo().getProductUsers()
							.size(); i++) {
						mProductUserStrings.add(Utils.getUserInfo()
								.getProductUsers().get(i).getProductuser());
						if (i == 0) {
							mRechargePhoneText.setText(mProductUserStrings.get(0));
						}
					}
					// The product detail fetch starts only after the product users have loaded,
					// which keeps the two requests in order.
					new GetDataTask().executeOnExecutor(Utils.exec);
				} else {
					ToastUtil.showShort(TrafficConfirmActivity.this, R.string.fail_get_data);
				}
				break;
			case MSG_SUBMIT_ORDER:
				Bundle msgBundle = msg.getData();
				// A missing key counts as failure and shows the error toast.
				boolean is_success = msgBundle.getBoolean("is_success", false);
				if (is_success) {
					Toast.makeText(TrafficConfirmActivity.this,
							R.string.sumbit_order_success_and_go_pay,
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(TrafficConfirmActivity.this,
							PayActivity.class);
					intent.putExtra("order", mTempOrder);
					startActivity(intent);
					// Closes this screen so that pressing back from payment skips the
					// confirmation.
					finish();
				} else {
					String errorDesc = msgBundle.getString("error_desc");
					Toast.makeText(TrafficConfirmActivity.this, errorDesc,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_confirm);
		findViews();
		initData();
		loadData();
	}

	private void loadData() {
		new GetRelevanceTask(this, mHandler, MSG_GET_RELEVANCE)
				.executeOnExecutor(Utils.exec);
	}

	private void initData() {
		mProductUserStrings = new ArrayList<>();
		mProduct = (Product) getIntent().getSerializableExtra("product");
		if (mProduct != null) {
			mProductNameText.setText(mProduct.getProductname());
			// The flow is shown both bare and with a unit, for example 500 becomes "500" and
			// "500M".
			mTrafficText.setText(mProduct.getTotalflow() + "");
			mBuyPriceText.setText(mProduct.getPriceStr());
			mChooseTrafficText.setText(mProduct.getTotalflow() + "M");
			// The value 1 shows the row and any other value hides it; the same rule applies to the
			// two rows below.
			if (mProduct.getIf24houraccount() == 1) {
				mIf24houraccount.setVisibility(View.VISIBLE);
			} else {
				mIf24houraccount.setVisibility(View.GONE);
			}

			if (mProduct.getIfthismonthvalid() == 1) {
				mIfthismonthvalid.setVisibility(View.VISIBLE);
			} else {
				mIfthismonthvalid.setVisibility(View.GONE);
			}

			if (mProduct.getIfroam() == 1) {
				mIfroam.setVisibility(View.VISIBLE);
			} else {
				mIfroam.setVisibility(View.GONE);
			}
		}
	}

	private void findViews() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mProductNameText = (TextView) findViewById(R.id.product_name_text);
		mTrafficText = (TextView) findViewById(R.id.traffic_text);
		mBuyPriceText = (TextView) findViewById(R.id.buy_price_text);
		mRechargePhoneText = (TextView) findViewById(R.id.recharge_phone_text);
		mChooseTrafficText = (TextView) findViewById(R.id.choose_traffic_text);
		mIf24houraccount = (LinearLayout) findViewById(R.id.if24houraccount);
		mIfthismonthvalid = (LinearLayout) findViewById(R.id.ifthismonthvalid);
		mIfroam = (LinearLayout) findViewById(R.id.ifroam);
		mAgreeCheckbox = (CheckBox) findViewById(R.id.agree_checkbox);
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mChooseProductuserBtn = (RelativeLayout) findViewById(R.id.choose_productuser_btn);
		mChooseProductuserBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.confirm_btn: {
			if (mAgreeCheckbox.isChecked()) {
				if (verifyValue()) {
					// The same order number goes into both the local order and the request, so the
					// two refer to the same order.
					String orderNum = Utils.getUUId();
					String simNO = mRechargePhoneText.getText().toString().trim();
					// The quantity is fixed at one for both the order and the request.
					int buyNum = 1;

					mTempOrder = new Order();
					mTempOrder.setWaresid(mProduct.getWaresid());
					mTempOrder.setProductid(mProduct.getProductid());
					mTempOrder.setOrdernum(orderNum);
					mTempOrder.setBuynum(buyNum);
					mTempOrder.setPrice(mProduct.getPrice());

					new SubmitOrderTask(this, mHandler, MSG_SUBMIT_ORDER, orderNum,
							mProduct.getProductid(), buyNum, simNO).execute();
				} else {
					LogUtil.e("can't submit order!!");
				}
			} else {
				ToastUtil.showShort(this, R.string.agree_protocal_first);
			}
		}
			break;
		case R.id.choose_productuser_btn:
			chooseProductUser();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证填写的数据是否合法
	 * @return
	 */
	private boolean verifyValue() {
		// For example, a finished task, waresid 3 and a non-blank number give true, while waresid
		// -1 or a running task gives false.
		return !isTaskRunning && mProduct.getWaresid() >= 0
				&& !TextUtils.isEmpty(mRechargePhoneText.getText().toString().trim());
	}

	/**
	 * 选择手机号码
	 */
	private void chooseProductUser() {
		// Takes a snapshot of the list as an array so the dialog's click index maps to the same
		// entries.
		final String choicesStr[] = mProductUserStrings.toArray(new String[mProductUserStrings
				.size()]);
		// No dialog opens when there are no product users.
		if (choicesStr.length > 0) {
			AlertDialog.Builder builder = DialogUtil.newBuilder(this,
					R.string.choose_productuser);
			// Always preselects the first entry, whatever number is currently shown.
			builder.setSingleChoiceItems(choicesStr, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mRechargePhoneText.setText(choicesStr[which]);
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	/**
	 * 数据加载任务
	 */
	private class GetDataTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Set in doInBackground and read in onPostExecute to tell success apart from the returned
		 * error message.
		 */
		private boolean taskSuccessFlag = false;

		@Override
		protected String doInBackground(Void... params) {
			isTaskRunning = true;
			// This default message is returned when there is no reply, when the content is empty,
			// or when a JSONException is caught.
			String task_result = getString(R.string.fail_get_data);
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("productid", mProduct.getProductid());
				String result = NetworkUtil.sendPost("https://api.example/fossportal/jsonapi/app/getProductDetail",
						Utils.getRequestStr(true, bodyJson));
				if (result == null) {
					LogUtil.e("login no return!");
				} else {
					JSONObject obj = new JSONObject(result);
					JSONObject returnBody = obj.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					// Any result other than "success" returns the server's errordescription
					// instead, and that text is shown as a toast.
					if (TextUtils.isEmpty(resultStr) || !resultStr.equals("success")) {
						task_result = returnBody.getString("errordescription");
					} else {
						JSONObject returnContent = returnBody.getJSONObject("msgContent");
						if (returnContent == null
								|| returnContent.toString().trim().equals("")) {
							taskSuccessFlag = false;
						} else {
							Gson gson = new Gson();
							// Replaces the intent product, so the order then uses the server's
							// waresid, productid and price.
							mProduct = gson.fromJson(returnContent.toString(),
									Product.class);
							taskSuccessFlag = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return task_result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the flag is reset and no toast is shown.
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
						.show();
			}
			// Cleared on success and on failure alike, so after a failed fetch confirm still
			// works, using the product from the intent.
			isTaskRunning = false;
		}

	}
}
