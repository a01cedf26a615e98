/*
 * Shows a pull-to-refresh list of purchasable products loaded from a JSON web endpoint, with a
 * load-state layout covering the list. Both the pull gesture and the load layout's OnLoading
 * callback lead into goRefresh, which runs GetProductListTask for the first 20 items. The task
 * parses the reply off the UI thread into mProductList. Back on the UI thread it updates the load
 * layout and calls updateViews, which copies that list into MyListAdapter. Each row's buy button
 * opens TrafficConfirmActivity carrying its Product.
 */
package com.lannovik.trafficbank.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.TrafficConfirmActivity;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.custom.LoadPageLayout;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.ToastUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeChildFragment extends Fragment {
	private PullToRefreshListView mRefreshListView;
	private ListView mListview;
	private MyListAdapter mListAdapter;
	/**
	 * Holds the latest parsed list. Each successful load replaces it wholesale instead of
	 * appending, and the adapter only sees it through updateViews.
	 */
	private List<Product> mProductList;
	private LoadPageLayout mLoadPageLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recharge_child_fragment,
				null);
		// findViews must run first, because initData configures mRefreshListView and attaches the
		// adapter to mListview, and both are assigned there.
		findViews(rootView);
		initData();
		// With a network the layout is put into its loading state. Without one the failure page is
		// shown at once and no request is started here.
		if (NetWorkHelper.checkNetwork(getActivity())) {
			mLoadPageLayout.setLoading(true);
		} else {
			mLoadPageLayout.setOnLoadFailure();
		}
		return rootView;
	}

	private void goRefresh() {
		// Offline, the pull header is still closed with onRefreshComplete so it does not stay in
		// its refreshing state, and the failure page replaces the list.
		if (NetWorkHelper.checkNetwork(getActivity())) {
			// The arguments are start offset 0 and page size 20, read as params[0] and params[1]
			// in doInBackground, so every refresh reloads from the first item.
			new GetProductListTask(1).executeOnExecutor(Utils.exec, 0, 20);
		} else {
			mRefreshListView.onRefreshComplete();
			mLoadPageLayout.setOnLoadFailure();
		}
	}

	private void initData() {
		mProductList = new ArrayList<Product>();
		// Only pulling from the top is enabled, so the list refreshes but never loads further
		// pages. The labels below apply to that start-side header only, as
		// getLoadingLayoutProxy(true, false) selects.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.refreshing_text));
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_from_start));
		mRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.release_refresh));
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    	goRefresh();
                    }
                });
		mListAdapter = new MyListAdapter(getActivity());
		mListview.setAdapter(mListAdapter);
	}

	private void findViews(View rootView) {
		mRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.recharge_listview);
		mLoadPageLayout = (LoadPageLayout) rootView.findViewById(R.id.load_page_layout);
		// Retry from the load page and pull-to-refresh share goRefresh, and getPageView hands the
		// layout the list view as its page content.
		mLoadPageLayout.setOnLoadingListener(new LoadPageLayout.OnLoadingListener() {
			
			@Override
			public void OnLoading() {
				goRefresh();
			}
			
			@Override
			public View getPageView() {
				
				return mRefreshListView;
			}
		});
		mListview = mRefreshListView.getRefreshableView();
	}

	/**
	 * 请求App产品列表
	 */
	private class GetProductListTask extends AsyncTask<Integer, Void, String> {
		private int errorCode = -1;
		private boolean taskSuccessFlag = false;
		private long total = 0;
		private int loadMode = 1;
		private final String failText = getString(R.string.fail_get_data); // 在主线程取好，后台不再访问Fragment

		public GetProductListTask(int loadMode) {
			this.loadMode = loadMode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Stays failText when the response is null or a JSONException is thrown, and only a
			// non-success reply replaces it with the server's errordescription. On success the
			// returned text is ignored, because onPostExecute checks taskSuccessFlag instead.
			String task_result = failText;
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("producttype", 2);
				bodyJson.put("orderby", 0);
				bodyJson.put("desc", 1);
				bodyJson.put("start", params[0].intValue());
				bodyJson.put("num", params[1].intValue());

				String result = NetworkUtil.sendRequest(
						"https://app.trafficapi.example/fossportal/jsonapi/app/getProductList",
						Utils.getRequestStr(true, bodyJson), 1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					JSONObject returnBody = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					// Only a result exactly equal to "success" counts. Anything else, including an
					// empty string, takes the error branch, which itself throws JSONException if
					// errorcode or errordescription is absent.
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {
						JSONObject returnContent = returnBody.getJSONObject(
								"msgContent");
						total = returnContent.getLong("totalnum");
						JSONArray productArray = returnContent
								.getJSONArray("products");
						// 解析list
						Gson gson = new Gson();
						Type type = new TypeToken<List<Product>>() {
						}.getType();
						// Assigned to the fragment's field from the background thread, but the
						// rows change only when updateViews runs on the UI thread. An empty
						// products array yields an empty list, which clears the rows.
						mProductList = gson.fromJson(productArray.toString(),
								type);
						taskSuccessFlag = true;
					} else {
						errorCode = returnBody.getInt("errorcode");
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
			// The progress dialog is dismissed first, but a result arriving after the fragment has
			// left its activity touches no views.
			if (getActivity() == null) return; // 界面已离开
			mRefreshListView.onRefreshComplete();
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
				mLoadPageLayout.setOnLoadComplete();
				updateViews();
			} else {
				mLoadPageLayout.setOnLoadFailure();
				// The toast shows the text from doInBackground, either the server's
				// errordescription or the generic failText.
				ToastUtil.showShort(getActivity(), result);
			}
		}
	}

	public void updateViews() {
		mListAdapter.setList(mProductList);
		mListAdapter.notifyDataSetChanged();
	}

	class MyListAdapter extends BaseAdapter {
		List<Product> products = new ArrayList<Product>();
		private Context mContext = null;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Copies the elements into the adapter's own list rather than keeping the caller's
		 * reference. The list must not be null, unlike addList, which ignores null.
		 */
		public void setList(List<Product> list) {
			if (!products.isEmpty()) {
				products.clear();
			}
			products.addAll(list);
		}

		public void addList(List<Product> list) {
			if (list != null) {
				products.addAll(list);
			}
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
			// only when convertView is null, and otherwise the tagged holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.recharge_list_item, null);
				holder.productNameText = (TextView) convertView
						.findViewById(R.id.product_name_text);
				holder.trafficText = (TextView) convertView
						.findViewById(R.id.traffic_text);
				holder.payPriceText = (TextView) convertView
						.findViewById(R.id.pay_price_text);
				holder.productNameText = (TextView) convertView
						.findViewById(R.id.product_name_text);
				holder.if24houraccount = (LinearLayout) convertView
						.findViewById(R.id.if24houraccount);
				holder.ifthismonthvalid = (LinearLayout) convertView
						.findViewById(R.id.ifthismonthvalid);
				holder.ifroam = (LinearLayout) convertView
						.findViewById(R.id.ifroam);
				holder.buyNowBtn = (Button) convertView
						.findViewById(R.id.buy_now_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Product product = products.get(position);
			holder.productNameText.setText(product.getProductname());
			holder.trafficText
					.setText(String.valueOf(product.getTotalflow()));
			holder.payPriceText.setText(product.getPriceStr());
			// Each badge shows only when its flag equals 1 and is hidden for any other value. Both
			// branches are needed because a recycled row may still show the previous product's
			// badges.
			if (product.getIf24houraccount() == 1) {
				holder.if24houraccount.setVisibility(View.VISIBLE);
			} else {
				holder.if24houraccount.setVisibility(View.GONE);
			}
			if (product.getIfthismonthvalid() == 1) {
				holder.ifthismonthvalid.setVisibility(View.VISIBLE);
			} else {
				holder.ifthismonthvalid.setVisibility(View.GONE);
			}
			if (product.getIfroam() == 1) {
				holder.ifroam.setVisibility(View.VISIBLE);
			} else {
				holder.ifroam.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so a recycled row's button always targets the
			// product now at this position.
			holder.buyNowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TrafficConfirmActivity.class);
					intent.putExtra("product", product);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView trafficText;
			TextView payPriceText;
			TextView productNameText;
			Button buyNowBtn;
			LinearLayout if24houraccount;
			LinearLayout ifthismonthvalid;
			LinearLayout ifroam;
		}
	}
}
