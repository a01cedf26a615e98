/*
 * Lists the user's product users as radio buttons and shows the billing-type-1 cards of the
 * checked one. onCreate shows a progress dialog and starts GetRelevanceTask on Utils.exec, which
 * reports back through mHandler with MSG_GET_RELEVANCE. On success, the radios and the adapter
 * data are rebuilt from Utils.getUserInfo(). Radio ids and adapter indexes stay aligned as id =
 * index + 1.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.adapter.TrafficPackageAdapter;
import com.lannovik.trafficbank.bean.Card;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.task.GetRelevanceTask;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的产品界面：已绑定sim卡的流量包
 */
public class MyProductActivity extends Activity implements View.OnClickListener {
	private static final int MSG_GET_RELEVANCE = 1;
	private ImageButton mBackBtn;
	private RadioGroup mSimGroup;
	private ListView mPackageList;
	private TrafficPackageAdapter mAdapter;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GET_RELEVANCE) {
				// The outcome arrives only as the "is_success" boolean in the message's data
				// Bundle; the card list itself is read from the shared user info afterwards.
				if (msg.getData().getBoolean("is_success")) {
					showSims(Utils.getUserInfo().getProductUsers());
				} else {
					Toast.makeText(MyProductActivity.this, R.string.fail_get_data,
							Toast.LENGTH_SHORT).show();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_product);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		findViews();
		super.onCreate(savedInstanceState);
		DialogUtil.showProgress(this, getString(R.string.wait));
		new GetRelevanceTask(this, mHandler, MSG_GET_RELEVANCE).executeOnExecutor(Utils.exec);
	}

	private void findViews() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mSimGroup = (RadioGroup) findViewById(R.id.sim_radio_group);
		mPackageList = (ListView) findViewById(R.id.package_list);
		mAdapter = new TrafficPackageAdapter(this);
		mPackageList.setAdapter(mAdapter);
		mBackBtn.setOnClickListener(this);
		mSimGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 单选按钮的 id 为卡的序号加1
				if (checkedId > 0) {
					mAdapter.setCurSim(checkedId - 1);
				}
			}
		});
	}

	private void showSims(List<ProductUser> users) {
		mSimGroup.removeAllViews();
		// 列表只显示流量包（计费类型1），不改动共享的 UserInfo
		List<ProductUser> packs = new ArrayList<ProductUser>();
		for (ProductUser user : users) {
			// A new ProductUser with its own card list is built for every user, even when nothing
			// matches or cardtypes is null. This keeps packs.get(i) paired with users.get(i).
			ProductUser pack = new ProductUser();
			pack.setCardtypes(new ArrayList<Card>());
			if (user.getCardtypes() != null) {
				for (Card card : user.getCardtypes()) {
					if (card.getBilltype() == 1) {
						pack.getCardtypes().add(card);
					}
				}
			}
			packs.add(pack);
		}
		mAdapter.setProductList(packs);
		for (int i = 0; i < users.size(); i++) {
			ProductUser user = users.get(i);
			RadioButton radio = new RadioButton(this);
			// Ids start at 1: three users give radios 1, 2 and 3, and checking 2 selects packs
			// index 1.
			radio.setId(i + 1);
			String text = user.getProductuser();
			if (!TextUtils.isEmpty(user.getProductusername())) {
				text += "（" + user.getProductusername() + "）";
			}
			radio.setText(text);
			mSimGroup.addView(radio);
		}
		// Set directly because check(1) reports no change when id 1 is still the group's checked
		// id from a previous load.
		mAdapter.setCurSim(0);
		if (!users.isEmpty()) {
			mSimGroup.check(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
