/*
 * Lists the user's orders in a pull-to-refresh list, LOAD_NUM at a time. loadData starts a
 * GetOrderListTask with order type 2 at offset 0, and each pull from the end requests the next
 * page from the adapter's current count until the server's total is reached. The task parses one
 * page into mOrderList; onPostExecute appends it to the adapter and then always posts
 * MSG_LOAD_MORE_FINISH to close the pull spinner. mHandler is also given to the adapter, which
 * reports unsubscribe results as message 81. onActivityResult with request code 32 puts an edited
 * order back in its row.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.adapter.MyOrderAdapter;
import com.lannovik.trafficbank.bean.Order;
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
 * 我的交易界面
 * 
 */
public class MyOrderActivity extends Activity implements View.OnClickListener {
	public static final int LOAD_NUM = 10;// 每页条目数量

	private static final int MSG_UPDATE_VIEW = 1;// 更新视图状态
	private static final int MSG_LOAD_MORE_FINISH = 2;// 加载更多状态

	private ImageButton mBackBtn; // 返回按钮
	private PullToRefreshListView mRefreshListView;
	private ListView mOrderListview; // 订单记录列表
	private MyOrderAdapter mListAdapter;// 订单列表适配器
	private TextView mEmptyTextView;// 用于显示加载错误信息

	/**
	 * Holds only the most recently fetched page; each task replaces it and updateViews appends it
	 * to the adapter.
	 */
	private List<Order> mOrderList = new ArrayList<Order>();// 所有订单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_order);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		findViews();// 查找所有控件
		initData();// 初始化其他数据
		loadData();// 加载数据

		super.onCreate(savedInstanceState);
	}

	// 加载数据
	private void loadData() {
		// Type 2 sends start and num; only type 3 would send an order number instead.
		new GetOrderListTask(2, 0, LOAD_NUM,"").execute();
	}

	/**
	 * 初始化所需数据
	 */
	private void initData() {
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		View emptyView = LayoutInflater.from(this).inflate(R.layout.is_loading,null);
		mEmptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
		mRefreshListView.setEmptyView(emptyView);
		mRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading_text));
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString((R.string.pull_from_end)));
		mRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString((R.string.release_load_more)));
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With 25 orders in total and 10 loaded, the next request starts at 10. At 20 it
				// starts at 20 and gets 5, and at 25 the toast shows.
				long totalNum = mListAdapter.getTotalNum();
				int curNum = mListAdapter.getCount();
				if (totalNum >  curNum) {
					new GetOrderListTask(2,curNum, LOAD_NUM,"").execute();
				}else {
					Toast.makeText(MyOrderActivity.this, R.string.has_load_all, Toast.LENGTH_SHORT).show();
					// No task runs here, so the spinner is closed through the handler after 20 ms.
					mHandler.sendEmptyMessageDelayed(MSG_LOAD_MORE_FINISH, 20);
				}
				
			}
		});
		// The adapter receives the handler so it can post message 81 with an unsubscribe result.
		mListAdapter = new MyOrderAdapter(this, mHandler);
		mOrderListview.setAdapter(mListAdapter);
	}

	/**
	 * 找控件
	 */
	private void findViews() {
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.order_listview);
		mOrderListview = mRefreshListView.getRefreshableView();// 订单展示ListView

		mBackBtn.setOnClickListener(this);
	}

	/**
	 * 更新订单列表
	 */
	private void updateViews(long totalNum) {
		mListAdapter.setTotalNum(totalNum);
		mListAdapter.addList(mOrderList);
		mListAdapter.notifyDataSetChanged();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_MORE_FINISH:
				mRefreshListView.onRefreshComplete();
				break;
			// The bundle carries "is_success" and "order_pos"; a missing position defaults to -1
			// and is ignored.
			case 81: {// 退订产品结果
				Bundle bundle = msg.getData();
				boolean isSuccess = bundle.getBoolean("is_success",false);
				if (isSuccess) {
					Toast.makeText(MyOrderActivity.this, R.string.unorder_success, Toast.LENGTH_SHORT).show();
					int order_pos = bundle.getInt("order_pos",-1);
					if (order_pos >= 0) {
						Order cancelledOrder = (Order) mListAdapter.getItem(order_pos);
						// The row is updated in place with result 1 and the current time as end
						// date, with no reload from the server.
						cancelledOrder.setResult(1);
						cancelledOrder.setEnddate(System.currentTimeMillis());
						mListAdapter.notifyDataSetChanged();
						
					}
				} else {
					Toast.makeText(MyOrderActivity.this, R.string.unorder_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	// 点击图片时执行的代码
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The returned intent carries the edited order and its row position, and the adapter's
			// list entry is replaced directly.
			case 32:// 修改订单结果
				Order order = (Order) data.getSerializableExtra("order");
				int order_pos = data.getIntExtra("order_pos", -1);
				if (order_pos >= 0) {
					mListAdapter.getList().set(order_pos, order);
					mListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 跳转到指定的activity
	 * 
	 * @param clazz
	 * @param finish
	 */
	private void goActivity(Class<?> clazz, boolean finish) {
		// When finish is true, this activity closes after starting the target.
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		if (finish) {
			finish();
		}
	}

	/**
	 * 获得订单列表任务
	 * 
	 */
	private class GetOrderListTask extends AsyncTask<Integer, Void, String> {
		private int errorCode = -1;// 错误代码
		private boolean taskSuccessFlag = false;// 是否任务成功执行
		private long totalNum = 0;

		private int orderType;
		private int start;
		private int num;
		/**
		 * Sent only when orderType is 3.
		 */
		private String orderNum;

		public GetOrderListTask(int orderType, int start, int num,
				String ordernum) {
			this.orderType = orderType;
			this.start = start;
			this.num = num;
			this.orderNum = ordernum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mEmptyTextView.setText(getString(R.string.is_loading));
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Default failure text, returned when there is no response or JSON parsing throws.
			String task_result = getString(R.string.fail_get_data);

			JSONObject reqBodyJson = new JSONObject();
			try {
				reqBodyJson.put("ordertype", orderType);
				if (orderType == 3) {
					reqBodyJson.put("ordernum", orderNum);
				} else {
					reqBodyJson.put("start", start);
					reqBodyJson.put("num", num);
				}
				String result = NetworkUtil
						.sendRequest("https://api.example/fossportal/jsonapi/app/getOrder",
								Utils.getRequestStr(true, reqBodyJson), 1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					JSONObject returnBody = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {

						JSONObject returnContent = returnBody
								.getJSONObject("msgContent");
						totalNum = returnContent.getLong("totalnum");
						JSONArray orderArray = returnContent
								.getJSONArray("orders");
						Gson gson = new Gson();
						Type type = new TypeToken<List<Order>>() {
						}.getType();
						// Replaces the shared page list from the background thread; onPostExecute
						// then hands it to the adapter on the UI thread.
						mOrderList = gson.fromJson(orderArray.toString(), type);
						taskSuccessFlag = true;
					} else {
						errorCode = returnBody.getInt("errorcode");
						task_result = returnBody
								.getString("errordescription");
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
				// 加载数据到内存成功

				updateViews(totalNum);// 更新界面
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			// With no orders at all, the shared empty view is left blank instead of saying
			// "loading".
			if (mListAdapter.getCount() == 0) {
				mEmptyTextView.setText("");
			}
			// Posted on success and failure alike, so both the first load and a load-more always
			// end their spinner.
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_MORE_FINISH, 20);
		}

	}
}
