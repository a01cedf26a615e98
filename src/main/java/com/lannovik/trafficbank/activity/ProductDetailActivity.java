/*
 * Shows one product's detail screen, starting from the Product passed in the launching Intent,
 * refreshes it from the server, and submits a one-item order for it. onCreate binds the views,
 * then initData fills the header from the intent copy and, when the product id is positive, runs
 * GetDataTask in the background. On success that task replaces mProduct and posts MSG_UPDATE_VIEW
 * to mHandler, which redraws every field including the tab texts and the big image. The buy button
 * builds mTempOrder and runs SubmitOrderTask, whose reply comes back to mHandler as
 * MSG_SUBMIT_ORDER and, on success, opens PayActivity with that order.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Order;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.task.SubmitOrderTask;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes handled by mHandler; MSG_SUBMIT_ORDER is also handed to SubmitOrderTask so its
	 * reply arrives with this what value.
	 */
	private static final int MSG_UPDATE_VIEW = 1;
	private static final int MSG_SUBMIT_ORDER = 2;
	/**
	 * Starts as the intent's copy and is replaced whole by the server copy once GetDataTask
	 * succeeds.
	 */
	private Product mProduct;
	/**
	 * Built on the buy click and kept until the submit reply arrives, so the same order can be
	 * handed to PayActivity.
	 */
	private Order mTempOrder;
	private Button mBuyNowBtn;
	private ImageButton mBackBtn;
	private ImageView mProductBigImg;
	private Button mProductIntroductionBtn;
	private Button mProductSpecificationBtn;
	private Button mProductBuyTab;
	private TextView mProductNameText;
	private TextView mProductShortDesc;
	private TextView mProductPriceText;
	private TextView mProductIntroduceText;
	private TextView mProductSpecificationText;
	private TextView mProductBuyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViews, and findViews must run before initData, which
		// writes to the bound views.
		setContentView(R.layout.product_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		findViews();
		initData();
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		// Only name, short description and price come from the intent copy; introduction,
		// specification and image are filled by updateViews after the fetch.
		mProduct = (Product) getIntent().getSerializableExtra("product");
		mProductNameText.setText(Utils.getTextStr(mProduct.getProductname()));
		mProductShortDesc.setText(Utils.getTextStr(mProduct
				.getProductdescribe()));
		mProductPriceText.setText(mProduct.getPriceStr());
		// The introduction tab is the one shown by default.
		setTabSelected(0);
		// An id of 0 or less skips the fetch, leaving the screen with the intent data only and
		// empty tab texts.
		if (mProduct.getProductid() > 0) {
			new GetDataTask().execute();
		}
	}

	private void updateViews() {
		mProductNameText.setText(Utils.getTextStr(mProduct.getProductname()));
		mProductShortDesc.setText(Utils.getTextStr(mProduct
				.getProductdescribe()));
		mProductPriceText.setText(mProduct.getPriceStr());
		mProductIntroduceText.setText(Utils.getTextStr(mProduct.getIntroduce()));
		mProductSpecificationText.setText(Utils.getTextStr(mProduct
				.getSpecification()));
		// The stored picture path is widened by Utils.getFullImgPath and loaded into the big image
		// by the image loader.
		ImageLoader.getInstance().displayImage(
				Utils.getFullImgPath(mProduct.getDetailpicurl()),
				mProductBigImg);

	}

	/**
	 * Returns a message that is shown only on failure; success is signalled through the activity
	 * field taskSuccessFlag rather than the return value.
	 */
	private class GetDataTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Default failure text; it becomes the server's errordescription when result is not
			// "success", and stays as is for no response, a JSON error or an empty msgContent.
			String task_result = getString(R.string.fail_get_data);

			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("productid", mProduct.getProductid());

				String result = NetworkUtil.sendPost(
						"https://app.trafficbank.example/fossportal/jsonapi/app/getProductDetail",
						Utils.getRequestStr(true, bodyJson));
				if (result == null) {
					LogUtil.e("login no return!");
				} else {
					// Expects a reply shaped as msgBody holding result, then msgContent on success
					// or errordescription otherwise.
					JSONObject bodyObj = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = bodyObj.getString("result");
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {
						JSONObject contentObj = bodyObj
								.getJSONObject("msgContent");
						if (contentObj != null
								&& !contentObj.toString().trim().equals("")) {
							Gson gson = new Gson();
							// Gson maps the msgContent fields onto a new Product that replaces the
							// intent copy.
							mProduct = gson.fromJson(
									contentObj.toString(), Product.class);
							taskSuccessFlag = true;
						} else {
							taskSuccessFlag = false;
						}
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
			// The flag is cleared before posting because doInBackground here never resets it;
			// without the clear, a later failed fetch would still count as success.
			if (taskSuccessFlag) {

				taskSuccessFlag = false;
				mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	private void findViews() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mProductBigImg = (ImageView) findViewById(R.id.product_big_img);
		mProductNameText = (TextView) findViewById(R.id.product_name_text);
		mProductShortDesc = (TextView) findViewById(R.id.product_short_desc);
		mProductPriceText = (TextView) findViewById(R.id.product_price_text);
		mProductIntroductionBtn = (Button) findViewById(R.id.product_introduction_btn);
		mProductSpecificationBtn = (Button) findViewById(R.id.product_specification_btn);
		mProductBuyTab = (Button) findViewById(R.id.product_buy_tab);
		mBuyNowBtn = (Button) findViewById(R.id.buy_now_btn);
		mProductIntroduceText = (TextView) findViewById(R.id.product_introduce_text);
		mProductSpecificationText = (TextView) findViewById(R.id.product_specification_text);
		mProductBuyText = (TextView) findViewById(R.id.product_buy_text);
		mBackBtn.setOnClickListener(this);
		mProductIntroductionBtn.setOnClickListener(this);
		mProductSpecificationBtn.setOnClickListener(this);
		mProductBuyTab.setOnClickListener(this);
		mBuyNowBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.product_introduction_btn:
			setTabSelected(0);
			break;
		case R.id.product_specification_btn:
			setTabSelected(1);
			break;
		case R.id.product_buy_tab:
			setTabSelected(2);
			break;
		case R.id.buy_now_btn:
			// A negative waresid blocks the order and only logs; 0 and above are submitted.
			if (mProduct.getWaresid() >= 0) {
				// The same order number goes into the local order and the request, so PayActivity
				// receives the number that was submitted.
				String orderNum = Utils.getUUId();
				int buyNum = 1;
				mTempOrder = new Order();
				mTempOrder.setWaresid(mProduct.getWaresid());
				mTempOrder.setProductid(mProduct.getProductid());
				mTempOrder.setOrdernum(orderNum);
				mTempOrder.setBuynum(buyNum);
				mTempOrder.setPrice(mProduct.getPrice());
				// SubmitOrderTask reports back through mHandler with a data bundle read under
				// "is_success" and "error_desc".
				new SubmitOrderTask(ProductDetailActivity.this, mHandler,
						MSG_SUBMIT_ORDER, orderNum, mProduct.getProductid(),
						buyNum, Utils.getUserInfo().getAccount()).execute();
			} else {
				LogUtil.e("can't submit order!!");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Clears all three tabs and hides all three texts first, then turns on one; an index outside 0
	 * to 2 leaves everything hidden and the text colours unchanged.
	 */
	private void setTabSelected(int index) {
		mProductIntroductionBtn.setSelected(false);
		mProductSpecificationBtn.setSelected(false);
		mProductBuyTab.setSelected(false);
		mProductIntroduceText.setVisibility(View.GONE);
		mProductSpecificationText.setVisibility(View.GONE);
		mProductBuyText.setVisibility(View.GONE);
		switch (index) {
		case 0:
			mProductIntroductionBtn.setSelected(true);
			mProductIntroductionBtn.setTextColor(Color.WHITE);
			mProductSpecificationBtn.setTextColor(Color.BLACK);
			mProductBuyTab.setTextColor(Color.BLACK);
			mProductIntroduceText.setVisibility(View.VISIBLE);
			break;
		case 1:
			mProductSpecificationBtn.setSelected(true);
			mProductIntroductionBtn.setTextColor(Color.BLACK);
			mProductSpecificationBtn.setTextColor(Color.WHITE);
			mProductBuyTab.setTextColor(Color.BLACK);
			mProductSpecificationText.setVisibility(View.VISIBLE);
			break;
		case 2:
			mProductBuyTab.setSelected(true);
			mProductIntroductionBtn.setTextColor(Color.BLACK);
			mProductSpecificationBtn.setTextColor(Color.BLACK);
			mProductBuyTab.setTextColor(Color.WHITE);
			mProductBuyText.setVisibility(View.VISIBLE);
			break;
		}
	};

	/**
	 * Written by GetDataTask on its worker thread and read in onPostExecute on the main thread.
	 */
	private boolean taskSuccessFlag = false;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_VIEW:
				updateViews();
				break;
			case MSG_SUBMIT_ORDER:
				Bundle bundle = msg.getData();
				// A missing key is read as false, so the failure branch runs.
				boolean success = bundle.getBoolean("is_success", false);
				if (success) {
					Toast.makeText(ProductDetailActivity.this,
							R.string.sumbit_order_success_and_go_pay,
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(ProductDetailActivity.this,
							PayActivity.class);
					// The order built on the buy click goes to PayActivity under "order"; this
					// screen then closes so it is not returned to.
					intent.putExtra("order", mTempOrder);
					startActivity(intent);
					finish();
				} else {
					String errorDesc = bundle.getString("error_desc");
					Toast.makeText(ProductDetailActivity.this, errorDesc,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 0 finishing with RESULT_OK, the returned data is passed on to this
		// activity's own caller and the screen closes.
		if (resultCode == RESULT_OK && requestCode == 0) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts cls with no extras and optionally closes this screen.
	 */
	private void goActivity(Class<?> cls, boolean finish) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		if (finish) {
			finish();
		}
	}
}
