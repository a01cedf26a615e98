/*
 * Shows the order passed in the launching Intent and pays for it through SDKApi.startPay. The
 * "order" extra must be present, because findViews reads it right away. "order_pos" defaults to -1
 * and is only echoed back. On success the order is updated and returned with RESULT_OK; otherwise
 * the pay button is re-enabled for another try.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Order;

import java.math.BigDecimal;

/**
 * 订单支付界面
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private ImageButton mBackBtn;
	private Button mPayBtn;
	private Order mOrder;
	private int mOrderPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		mOrder = (Order) getIntent().getSerializableExtra("order");
		mOrderPos = getIntent().getIntExtra("order_pos", -1);
		findViews();
		super.onCreate(savedInstanceState);
	}

	private void findViews() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mPayBtn = (Button) findViewById(R.id.pay_btn);
		((TextView) findViewById(R.id.pay_order_num)).setText(
				getString(R.string.pay_order_num, mOrder.getOrdernum()));
		((TextView) findViewById(R.id.pay_price)).setText(
				getString(R.string.pay_price, mOrder.getPriceStr()));
		((TextView) findViewById(R.id.pay_buy_num)).setText(
				getString(R.string.pay_buy_num, mOrder.getBuynum()));
		// 总金额单位为分；下单界面只给出单价和数量
		((TextView) findViewById(R.id.pay_total_price)).setText(getString(
				R.string.pay_total_price,
				BigDecimal.valueOf(getTotalPrice(), 2).toPlainString()));
		mBackBtn.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
	}

	/**
	 * Unit price times quantity, e.g. 1250 × 3 = 3750. BigDecimal.valueOf(total, 2) shows this as
	 * "37.50", and startPay receives the same 3750.
	 */
	private int getTotalPrice() {
		return mOrder.getPrice() * mOrder.getBuynum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.pay_btn:
			// Stays disabled until the result callback arrives, so repeated taps cannot start a
			// second payment in the meantime.
			mPayBtn.setEnabled(false);
			SDKApi.startPay(this, mOrder.getOrdernum(), getTotalPrice(),
					new SDKApi.IPayResultCallback() {
						@Override
						public void onPayResult(int resultCode, String resultInfo) {
							onPayFinished(resultCode == SDKApi.PAY_SUCCESS);
						}
					});
			break;
		default:
			break;
		}
	}

	private void onPayFinished(boolean paid) {
		if (!paid) {
			mPayBtn.setEnabled(true);
			Toast.makeText(this, R.string.pay_unpaid, Toast.LENGTH_SHORT).show();
			return;
		}
		// Result code 2 and the current time are written into the order before it goes back with
		// its original list position.
		mOrder.setResult(2);
		mOrder.setPaydate(System.currentTimeMillis());
		Intent data = new Intent();
		data.putExtra("order", mOrder);
		data.putExtra("order_pos", mOrderPos);
		setResult(RESULT_OK, data);
		Toast.makeText(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
		finish();
	}
}
