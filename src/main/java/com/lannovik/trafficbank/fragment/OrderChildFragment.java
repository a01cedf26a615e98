/*
 * Shows a paged list of the user's orders: pulling down reloads the first page, and pulling up
 * appends the next page until the server's total is reached. Both paths build a GetOrderListTask
 * with a load mode (1 replaces the list, 2 appends), an order type, a start offset and a page
 * size. The task's background step stores the parsed page in mOrderList and the total count in its
 * own field. onPostExecute then calls updateViews, which passes both to MyListAdapter. Every
 * finished task, and every pull that starts no task, ends the pull animation with a short delayed
 * MSG_LOAD_MORE_FINISH message.
 */
package com.lannovik.trafficbank.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.bean.Order;
import com.lannovik.trafficbank.custom.LoadPageLayout;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.TimeUtil;
import com.lannovik.trafficbank.utils.ToastUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderChildFragment extends Fragment {
	private LoadPageLayout mLoadPageLayout;
	private PullToRefreshListView mRefreshListView;
	private ListView mListview;
	private MyListAdapter mListAdapter;

	/**
	 * Holds only the most recently fetched page, not the whole list. GetOrderListTask replaces
	 * this reference, while the adapter keeps the accumulated rows.
	 */
	private List<Order> mOrderList;
	// 单次加载订单数量
	public static final int LOAD_NUM = 10;

	/**
	 * Ends the pull animation at either edge, for refresh and load-more alike.
	 */
	private static final int MSG_LOAD_MORE_FINISH = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.order_child_fragment, null);
		findViews(rootView);
		initData();
		// Without a network, the failure page shows at once and no task is started here.
		if (NetWorkHelper.checkNetwork(getActivity())) {
			mLoadPageLayout.setLoading(true);
		} else
			mLoadPageLayout.setOnLoadFailure();
		return rootView;
	}

	/**
	 * Always asks for LOAD_NUM orders from offset 0, and the adapter replaces its rows with the
	 * result. Offline, it only stops the pull animation.
	 */
	private void goRefresh() {
		// load mode 1 = refresh, order type 4
		if (NetWorkHelper.checkNetwork(getActivity()))
			new GetOrderListTask(1, 4, 0, LOAD_NUM, "").executeOnExecutor(Utils.exec);
		else
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_MORE_FINISH, 20);
	}

	private void initData() {
		mOrderList = new ArrayList<Order>();
		// BOTH lets the list be pulled at the top (refresh) and at the bottom (load more), so
		// labels are set for each end: (true, false) is the start layout and (false, true) is the
		// end layout.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.refreshing_text));
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_from_start));
		mRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.release_refresh));
		mRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.loading_text));
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_from_end));
		mRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_load_more));

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				goRefresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: with totalnum 25 and 20 rows shown, the task asks for start 20, num 10
				// and appends the 5 returned, giving 25 rows. The next pull finds that 25 is not
				// above 25 and only shows the "all loaded" toast. Before any successful load the
				// total is 0, so a pull-up never starts a task.
				long totalNum = mListAdapter.getTotalNum();
				int curNum = mListAdapter.getCount();
				if (totalNum > curNum) {
					// load mode 2 = append
					new GetOrderListTask(2, 4, curNum, LOAD_NUM, "").executeOnExecutor(Utils.exec);
				} else {
					ToastUtil.showShort(getActivity(), R.string.has_load_all);
					mHandler.sendEmptyMessageDelayed(MSG_LOAD_MORE_FINISH, 20);
				}
			}
		});

		// It is fine to build the adapter after the listener above, because the listener reads
		// mListAdapter only when a pull happens.
		mListAdapter = new MyListAdapter(getActivity());
		mListview.setAdapter(mListAdapter);
	}

	private void findViews(View rootView) {
		mRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.order_listview);
		mLoadPageLayout = (LoadPageLayout) rootView
				.findViewById(R.id.load_page_layout);
		mLoadPageLayout
				.setOnLoadingListener(new LoadPageLayout.OnLoadingListener() {
					@Override
					public void OnLoading() {
						goRefresh();
					}

					@Override
					public View getPageView() {
						return mRefreshListView;
					}
				});
		// initData calls setAdapter on this view, so findViews must run before initData in
		// onCreateView.
		mListview = mRefreshListView.getRefreshableView();

	}

	/**
	 * Keeps the accumulated rows in its own list, separate from mOrderList. It also holds the
	 * server's total count, which the pull-up handler uses to decide whether more pages exist.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private long mTotalNum = 0;
		List<Order> orders = new ArrayList<Order>();
		private String[] dealResultArr;

		public MyListAdapter(Context context) {
			mContext = context;
			// Indexed by an order's result code to pick its state text in getView.
			dealResultArr = mContext.getResources().getStringArray(
					R.array.deal_result_array);
		}

		public long getTotalNum() {
			return mTotalNum;
		}

		public void setTotalNum(long totalNum) {
			mTotalNum = totalNum;
		}

		/**
		 * Replaces all rows with the contents of the given list. The list must be non-null,
		 * because ArrayList.addAll throws on null.
		 */
		public void setList(List<Order> list) {
			if (!orders.isEmpty())
				orders.clear();
			orders.addAll(list);
		}

		/**
		 * Appends a page; a null page is ignored and leaves the rows unchanged.
		 */
		public void addList(List<Order> list) {
			if (list != null) {
				orders.addAll(list);
			}
		}

		/**
		 * Mode 1 replaces the rows and mode 2 appends; any other mode leaves the rows as they are.
		 */
		public void setOrAddList(List<Order> list, int loadMode) {
			switch (loadMode) {
			case 1:
				setList(list);
				break;
			case 2:
				addList(list);
				break;
			}
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view's tag, so findViewById runs once per
			// row view. Every field is set below on each call, because a recycled row still shows
			// its previous order.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_list_item, null);
				holder.orderNoText = (TextView) convertView
						.findViewById(R.id.order_no_text);
				holder.orderPriceText = (TextView) convertView
						.findViewById(R.id.order_price_text);
				holder.orderBuyDateText = (TextView) convertView
						.findViewById(R.id.order_buy_date_text);
				holder.rechargeNumberText = (TextView) convertView
						.findViewById(R.id.recharge_number_text);
				holder.orderNameText = (TextView) convertView
						.findViewById(R.id.order_name_text);
				holder.totalTraffic = (TextView) convertView
						.findViewById(R.id.total_traffic);
				holder.orderStateText = (TextView) convertView
						.findViewById(R.id.order_state_text);
				holder.ifroamLinear = (LinearLayout) convertView
						.findViewById(R.id.ifroam_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Order order = orders.get(position);
			holder.orderNoText.setText(order.getOrdernum());
			// The price is the order's price string followed by the yuan string resource. The
			// traffic is the total flow followed by an "M" suffix.
			holder.orderPriceText.setText(order.getPriceStr()
					+ getString(R.string.yuan));
			holder.orderBuyDateText.setText(TimeUtil.getLocalTimeString(
					order.getOrderdate(), "yyyy/MM/dd"));
			holder.rechargeNumberText.setText(Utils.getTextStr(order
					.getProductuser()));
			holder.orderNameText.setText(order.getProductname());
			holder.totalTraffic.setText(order.getTotalflow() + "M");

			int dealResult = order.getResult();
			// Only results within the array set a state; others clear the recycled row's text.
			if (dealResult >= 0 && dealResult < dealResultArr.length)
				holder.orderStateText.setText(String.format(
						getString(R.string.order_state), dealResultArr[dealResult]));
			else
				holder.orderStateText.setText("");
			// Any ifroam value other than 1 hides the roaming block with INVISIBLE, which keeps
			// its space in the row layout.
			if (order.getIfroam() != 1)
				holder.ifroamLinear.setVisibility(View.INVISIBLE);
			else
				holder.ifroamLinear.setVisibility(View.VISIBLE);

			return convertView;
		}

		class ViewHolder {
			LinearLayout ifroamLinear;
			TextView orderNoText, orderPriceText, rechargeNumberText,
					orderBuyDateText, orderNameText, orderStateText,
					totalTraffic;
		}
	}

	/**
	 * Sets the total first, so the next pull-up compares against the new count. It then replaces
	 * or appends mOrderList according to loadMode and redraws. It is called only after a
	 * successful task.
	 */
	public void updateViews(int loadMode, long totalNum) {
		mListAdapter.setTotalNum(totalNum);
		mListAdapter.setOrAddList(mOrderList, loadMode);
		mListAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_MORE_FINISH:
				mRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class GetOrderListTask extends AsyncTask<Integer, Void, String> {
		/**
		 * Set in the background step only after the orders array is parsed. onPostExecute reads it
		 * and resets it.
		 */
		private boolean taskSuccessFlag = false;
		private int errorCode = -1;
		/**
		 * The server's totalnum; it stays 0 unless the reply succeeds.
		 */
		private long totalNum = 0;
		private int loadMode = 1;
		private int orderType, start, num;
		private String orderNum;
		private final String failText = getString(R.string.fail_get_data); // 在主线程取好，后台不再访问Fragment
		
		/**
		 * ordernum is sent only for order type 3. Other types send start and num instead, so
		 * ordernum can be empty, as goRefresh passes it.
		 */
		public GetOrderListTask(int loadMode, int orderType, int start, int num, String ordernum) {
			this.loadMode = loadMode;
			this.orderType = orderType;
			this.start = start;
			this.num = num;
			this.orderNum = ordernum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String task_result = failText;

			JSONObject reqBodyJson = new JSONObject();
			try {
				reqBodyJson.put("ordertype", orderType);
				// order type 3 looks up a single order by its number
				if(orderType == 3) {
					reqBodyJson.put("ordernum", orderNum);
				} else {
					reqBodyJson.put("start", start);
					reqBodyJson.put("num", num);
				}
				String result = NetworkUtil.sendRequest(
						"https://app.shop.example/fossportal/jsonapi/app/getOrder",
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

						// The total is read before the orders array. If the orders key is missing,
						// a JSONException is thrown after totalNum is set, but taskSuccessFlag
						// stays false, so that total is never used.
						totalNum = returnContent.getLong("totalnum");
						JSONArray orderArray = returnContent
								.getJSONArray("orders");

						Gson gson = new Gson();
						Type orderListType = new TypeToken<List<Order>>() {
						}.getType();

						// Replaces the fragment's mOrderList reference on the background thread.
						// updateViews reads it afterwards in onPostExecute.
						mOrderList = gson.fromJson(orderArray.toString(),
								orderListType);

						taskSuccessFlag = true;
					} else {
						errorCode = returnBody.getInt("errorcode");
						task_result = returnBody.getString("errordescription");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return task_result;
		}

		@Override
		protected void onPostExecute(String result) {

			DialogUtil.dismissProgress();
			if (getActivity() == null) return; // 界面已离开
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
				mLoadPageLayout.setOnLoadComplete();
				updateViews(loadMode, totalNum);
			} else {
				// The failure page is shown after any failed task, whether refresh or load-more.
				// The toast shows the server's errordescription or the generic failure text.
				mLoadPageLayout.setOnLoadFailure();
				ToastUtil.showShort(getActivity(), result);
			}
			// Sent after both outcomes, so the pull animation ends whether or not rows changed.
			// The 20 ms delay runs onRefreshComplete on a later pass of the main looper.
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_MORE_FINISH, 20);
		}
	}

}
