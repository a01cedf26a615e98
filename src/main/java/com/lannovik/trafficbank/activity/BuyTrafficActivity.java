/*
 * Lets the user buy a product passed in as the product intent extra: it shows the product, takes a
 * quantity and one of the user's bound SIM numbers, and submits an order. GetDataTask refreshes
 * mProduct from the backend, and isTaskRunning blocks submission until that task finishes.
 * Submitting builds mTempOrder and runs SubmitOrderTask with mHandler. The handler's
 * MSG_SUBMIT_ORDER branch either opens PayActivity with that order and finishes, or toasts the
 * error description.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Order;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.task.SubmitOrderTask;
import com.lannovik.trafficbank.utils.DensityUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买流量界面
 *
 */
public class BuyTrafficActivity extends Activity implements View.OnClickListener {
	private static final int MSG_UPDATE_VIEW=1;
	private static final int MSG_SUBMIT_ORDER=2;
	private ImageButton mAmountDecreaseBtn;
	private EditText mAmountEdit;
	private ImageButton mAmountIncreaseBtn;
	private ImageButton mBackBtn;
	private TextView mProductPriceText;
	private TextView mTitleNameText;
	private ImageButton mSubmitOrderBtn;
	private List<ProductUser> mProductUsers;
	private RadioGroup mSimGroup;
	private Product mProduct;
	private TextView mCardNameText;
	private TextView mCardDesc;
	private boolean taskSuccessFlag = false;
	/**
	 * Starts true, so submit taps are ignored until GetDataTask's onPostExecute sets it false,
	 * which happens on failure as well as success.
	 */
	private boolean isTaskRunning=true;
	/**
	 * Built on submit and passed as the order extra to PayActivity once the handler reports
	 * success.
	 */
	private Order mTempOrder;
	
	private final Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			boolean success;
			switch (msg.what) {
			case MSG_UPDATE_VIEW:
				break;
				
			case MSG_SUBMIT_ORDER:
				bundle = msg.getData();
				// A message without is_success counts as failure, and error_desc is then toasted
				// as given.
				success=bundle.getBoolean("is_success", false);
				if(success){
					Toast.makeText(BuyTrafficActivity.this, R.string.sumbit_order_success_and_go_pay, Toast.LENGTH_LONG).show();
					Intent intent=new Intent(BuyTrafficActivity.this, PayActivity.class);
					intent.putExtra("order", mTempOrder);
					startActivity(intent);
					// Finishing after starting PayActivity means back from payment does not return
					// to this screen.
					finish();
				}else{
					String errorDesc = bundle.getString("error_desc");
					Toast.makeText(BuyTrafficActivity.this, errorDesc, Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.traffic_buy);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); // 不随传感器旋转
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 隐藏软键盘
		findViews();
		initData();
		// Order matters: initData needs the views from findViews, and loadData needs mProduct from
		// initData to send its productid.
		loadData();
		super.onCreate(savedInstanceState);
	}



	private void loadData() {
		GetDataTask task=new GetDataTask();
		task.execute();
	}



	private void initData() {
		// The next lines dereference this object, so the extra must be present.
		mProduct = (Product) getIntent().getSerializableExtra("product");
		
		mTitleNameText.setText(Utils.getTextStr(mProduct.getProductname()));
		mCardNameText.setText( Utils.getTextStr(mProduct.getProductname()));
		mCardDesc.setText( Utils.getTextStr(mProduct.getProductdescribe()));
		
		mProductPriceText.setText(mProduct.getPriceStr());
		mAmountEdit.setText("1");
		mAmountEdit.addTextChangedListener(new TextWatcher() {
			
			private String beforeCharSequence;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mProductUsers = Utils.getUserInfo().getProductUsers();
		// Each radio button gets its list index as id, so the checked id maps straight back into
		// mProductUsers on submit; with three SIMs the ids are 0, 1 and 2 and the first is
		// preselected. An empty list adds no button, the checked id stays -1, and submission is
		// refused.
		for (int i = 0; i < mProductUsers.size(); i++) {
			RadioButton button=(RadioButton) LayoutInflater.from(this).inflate(R.layout.traffic_buy_radiobutton, null);
			button.setText(new StringBuilder(getString(R.string.sim_no)).append(mProductUsers.get(i).getProductuser()).toString());
			RadioGroup.LayoutParams layoutParams=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			// 19 dp above and below, converted to pixels for this screen's density.
			layoutParams.setMargins(0, DensityUtil.dip2px(this, 19f), 0, DensityUtil.dip2px(this, 19f));
			button.setId(i);
			mSimGroup.addView(button, layoutParams);
			if (i==0) {
				button.setChecked(true);
			}
		}
		
	}



	private void findViews() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mTitleNameText=(TextView) findViewById(R.id.title_name_text);
		mCardNameText=(TextView) findViewById(R.id.card_name_text);
		mCardDesc=(TextView) findViewById(R.id.card_desc);
		mProductPriceText = (TextView) findViewById(R.id.product_price_text);
		mAmountDecreaseBtn = (ImageButton) findViewById(R.id.amount_decrease_btn);
		mAmountEdit = (EditText) findViewById(R.id.amount_edit);
		mAmountIncreaseBtn = (ImageButton) findViewById(R.id.amount_increase_btn);
		mSimGroup=(RadioGroup) findViewById(R.id.sim_radiogroup);
		mSubmitOrderBtn=(ImageButton) findViewById(R.id.submit_order_btn);
		
		mBackBtn.setOnClickListener(this);
		mAmountDecreaseBtn.setOnClickListener(this);
		mAmountIncreaseBtn.setOnClickListener(this);
		mSubmitOrderBtn.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.amount_decrease_btn:
			try {
				// This button never takes the quantity below 1: 3 becomes 2, while 1 stays 1; text
				// that is not an integer shows amount_illegal.
				int amount = Integer.valueOf(mAmountEdit.getText().toString().trim());
				if(amount>1){
					mAmountEdit.setText(""+(amount-1));
				}
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.amount_illegal, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				
			}
			
			break;
			
		case R.id.amount_increase_btn:
			try {
				// Increments with no upper bound; text that is not an integer shows the same
				// toast.
				int count = Integer.valueOf(mAmountEdit.getText().toString().trim());
				mAmountEdit.setText(""+(count+1));
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.amount_illegal, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
			
		case R.id.submit_order_btn:
			// verifyValue runs first and toasts on a bad quantity; submission also needs
			// GetDataTask finished, a non-negative waresid and a checked SIM. Any failure here is
			// only logged.
			if(verifyValue() && !isTaskRunning && mProduct.getWaresid()>=0 && mSimGroup.getCheckedRadioButtonId()>=0){
				String orderNum=Utils.getUUId();
				int checkIndex=mSimGroup.getCheckedRadioButtonId();
				String simNO=mProductUsers.get(checkIndex).getProductuser();
				// Parsing cannot throw here, because verifyValue has already parsed the same text.
				int buyNum=Integer.valueOf(mAmountEdit.getText().toString().trim());
				mTempOrder=new Order();
				mTempOrder.setWaresid(mProduct.getWaresid());
				mTempOrder.setProductid(mProduct.getProductid());
				mTempOrder.setOrdernum(orderNum);
				mTempOrder.setBuynum(buyNum);
				// The price comes from mProduct, which may already be the object GetDataTask
				// fetched.
				mTempOrder.setPrice(mProduct.getPrice());
				
				// The task receives mHandler and MSG_SUBMIT_ORDER; the handler's branch for that
				// code reads is_success and error_desc from the message data.
				SubmitOrderTask task = new SubmitOrderTask(BuyTrafficActivity.this, mHandler, MSG_SUBMIT_ORDER, orderNum, mProduct.getProductid(), buyNum, simNO);
				task.execute();
				
			}else{
				LogUtil.e("can't submit order!!");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 验证输入框中的值是否合法
	 */
	private boolean verifyValue(){
		boolean result=false;
    	try {
			// Accepts only integers above zero: 5 passes, 0 or -2 fail, and abc fails through
			// NumberFormatException; any failure shows one toast.
			int amount = Integer.valueOf(mAmountEdit.getText().toString().trim());
			if (amount>0) {
				result=true;
			}else {
				result=false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result=false;
		}
    	if (!result) {
			Toast.makeText(this, R.string.amount_illegal, Toast.LENGTH_SHORT).show();		}
    	return result;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {
			// For request code 0 with RESULT_OK, the returned data is passed on to this screen's
			// caller and the screen closes.
			if (requestCode==0) {
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class GetDataTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Set again from the background thread; onPostExecute clears it on the main thread.
			isTaskRunning=true;
			String task_result = getString(R.string.fail_get_data);
			JSONObject returnBody;
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("productid", mProduct.getProductid());
				String url = "https://app.backend.example/fossportal/jsonapi/app/getProductDetail";
				String result = NetworkUtil.sendPost(url,
						Utils.getRequestStr(true, bodyJson));
				if (result == null) {
					LogUtil.e("login no return!");
				} else {
					returnBody = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {
						JSONObject returnContent=returnBody.getJSONObject("msgContent");
						// An empty msgContent leaves taskSuccessFlag false and the default
						// fail_get_data message, so the user sees a toast even though the result
						// was success.
						if (returnContent!=null && !returnContent.toString().trim().equals("")) {
							Gson gson=new Gson();
							
							// Replaces the product taken from the intent; later orders read
							// waresid, productid and price from this object.
							mProduct=gson.fromJson(returnContent.toString(), Product.class);
							
							taskSuccessFlag = true;
						}else {
							taskSuccessFlag=false;
						}
					} else {
						// Non-success replies carry their own message, which onPostExecute toasts.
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
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
				
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				
			}
			// Cleared whether or not the fetch succeeded, so submission then uses whatever
			// mProduct holds.
			isTaskRunning=false;
		}

	}
	/**
	 * 根据类名跳转目标界面
	 */
	private void goActivity(Class<?> nextActivityClass, boolean isFinish) {
		// Opens the given activity and, when isFinish is true, finishes this one so back does not
		// return here.
		Intent intent = new Intent(BuyTrafficActivity.this,
				nextActivityClass);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}
	
}
