/*
 * Shows the shop landing page: three product grids filled from one server call, with pull-from-top
 * refresh and links to longer lists. Fetching starts in goRefresh, which is reached from the load
 * page's OnLoading callback or from a pull gesture, and runs GetMallPageTask on Utils.exec. The
 * task's background step parses the reply into the three list fields and sets taskSuccessFlag. Its
 * onPostExecute then reads that flag on the main thread, hands the lists to the adapters through
 * updateViews and ends the pull animation through mHandler. On failure it shows the failure page
 * and a toast, and error codes 1 and 3 send the user to login.
 */
package com.lannovik.trafficbank.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.activity.MallListActivity;
import com.lannovik.trafficbank.adapter.ProductAdapter;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.custom.LoadPageLayout;
import com.lannovik.trafficbank.custom.WrapContentHeightGridView;
import com.lannovik.trafficbank.helper.NetWorkHelper;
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

public class MallFragment extends Fragment implements OnClickListener,
		OnItemClickListener {
	private LoadPageLayout mLoadPageLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private ScrollView mScrollView;
	private WrapContentHeightGridView mMobileGridView;
	private WrapContentHeightGridView mRechargeGridView;
	private WrapContentHeightGridView mRecommendGridView;
	private ProductAdapter mMobileAdapter;
	private ProductAdapter mRechargeAdapter;
	private ProductAdapter mRecommendAdapter;
	private LinearLayout moreMobilesLinear, moreRecommendsLinear;

	/**
	 * These start empty so the adapters can be built before any reply. GetMallPageTask replaces
	 * these references instead of filling them, so updateViews must run after each successful
	 * fetch to point the adapters at the new lists.
	 */
	private List<Product> mMobileList = new ArrayList<Product>();
	private List<Product> mRechargeCardList = new ArrayList<Product>();
	private List<Product> mRecommendsList = new ArrayList<Product>();

	/**
	 * Set by the task's background step only when the reply's result is "success". onPostExecute
	 * reads it and resets it to false, so a later failed task does not see a stale true.
	 */
	private boolean taskSuccessFlag = false;
	/**
	 * Message codes for mHandler: MSG_UPDATE_FINISH ends the pull-to-refresh animation, and
	 * MSG_REFRESH_AGAIN redraws all three grids.
	 */
	private final int MSG_UPDATE_FINISH = 1;
	private final int MSG_REFRESH_AGAIN = 2;
	private final int MSG_GO_REFRESH = 3;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mall_fragment, container,
				false);

		mLoadPageLayout = (LoadPageLayout) rootView
				.findViewById(R.id.load_page_layout);
		// The callback reads mRefreshScrollView when it runs, not when it is created. So the field
		// can be assigned further down, as long as the layout asks for the page view after
		// onCreateView has set it.
		mLoadPageLayout
				.setOnLoadingListener(new LoadPageLayout.OnLoadingListener() {
					@Override
					public void OnLoading() {
						goRefresh();
					}

					@Override
					public View getPageView() {
						return mRefreshScrollView;
					}
				});

		mRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.refresh_scrollview);
		mScrollView = mRefreshScrollView.getRefreshableView();
		// Only the top edge can be pulled, so only the start loading layout, selected by (true,
		// false), gets custom labels.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshScrollView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(getString(R.string.refreshing_text));
		mRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_from_start));
		mRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.release_refresh));
		mRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						goRefresh();
					}
				});

		mMobileGridView = (WrapContentHeightGridView) rootView
				.findViewById(R.id.cheap_buy_gridview);
		mRechargeGridView = (WrapContentHeightGridView) rootView
				.findViewById(R.id.recharge_gridview);
		mRecommendGridView = (WrapContentHeightGridView) rootView
				.findViewById(R.id.recommend_gridview);
		// The numbers 1, 2 and 3 tell each adapter which grid it serves. onClick passes the same 1
		// and 3 as producttype when it opens the full list for mobiles and for recommendations.
		mMobileAdapter = new ProductAdapter(getActivity(), 1);
		mRechargeAdapter = new ProductAdapter(getActivity(), 2);
		mRecommendAdapter = new ProductAdapter(getActivity(), 3);
		mMobileGridView.setAdapter(mMobileAdapter);
		mRechargeGridView.setAdapter(mRechargeAdapter);
		mRecommendGridView.setAdapter(mRecommendAdapter);

		moreMobilesLinear = (LinearLayout) rootView
				.findViewById(R.id.more_mobiles);
		moreRecommendsLinear = (LinearLayout) rootView
				.findViewById(R.id.more_business);
		moreMobilesLinear.setOnClickListener(this);
		moreRecommendsLinear.setOnClickListener(this);

		mMobileGridView.setOnItemClickListener(this);
		mRechargeGridView.setOnItemClickListener(this);
		mRecommendGridView.setOnItemClickListener(this);

		// With a network the page is put into its loading state. Without one, the failure page
		// shows at once and no request is made here.
		if (NetWorkHelper.checkNetwork(getActivity())) {
			mLoadPageLayout.setLoading(true);
		} else
			mLoadPageLayout.setOnLoadFailure();

		return rootView;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_FINISH:
				mRefreshScrollView.onRefreshComplete();
				break;
			case MSG_REFRESH_AGAIN:
				mMobileAdapter.notifyDataSetChanged();
				mRechargeAdapter.notifyDataSetChanged();
				mRecommendAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Points each adapter at the current list fields and redraws. It then schedules a second
	 * redraw of all three grids one second later through MSG_REFRESH_AGAIN.
	 */
	private void updateViews() {
		mMobileAdapter.setProductList(mMobileList);
		mMobileAdapter.notifyDataSetChanged();

		mRechargeAdapter.setProductList(mRechargeCardList);
		mRechargeAdapter.notifyDataSetChanged();

		mRecommendAdapter.setProductList(mRecommendsList);
		mRecommendAdapter.notifyDataSetChanged();

		mHandler.sendEmptyMessageDelayed(MSG_REFRESH_AGAIN, 1000);
	}

	@Override
	public void onClick(View v) {
		// Only the two "more" rows use this listener; any other id does nothing.
		switch (v.getId()) {
		case R.id.more_mobiles:
			Intent intent = new Intent(getActivity(), MallListActivity.class);
			intent.putExtra("producttype", 1);
			startActivity(intent);
			break;
		case R.id.more_business:
			Intent businessIntent = new Intent(getActivity(), MallListActivity.class);
			businessIntent.putExtra("producttype", 3);
			startActivity(businessIntent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getActivity() is null once the fragment is detached. The clicked Product comes from the
		// adapter of whichever grid was tapped.
		if (getActivity() != null) {
			Product product = (Product) parent.getItemAtPosition(position);
			Utils.goProductPage(getActivity(), product);
		}
	}

	/**
	 * Offline, no task will run to end the pull animation or show the failure page, so both are
	 * done here.
	 */
	private void goRefresh() {
		if (NetWorkHelper.checkNetwork(getActivity()))
			new GetMallPageTask().executeOnExecutor(Utils.exec);
		else {
			mRefreshScrollView.onRefreshComplete();
			mLoadPageLayout.setOnLoadFailure();
		}
	}

	private class GetMallPageTask extends AsyncTask<Void, Void, String> {
		/**
		 * -1 means the server gave no error code. It changes only when the server reports a result
		 * other than success.
		 */
		private int errorCode = -1;
		private final String failText = getString(R.string.fail_get_data); // 在主线程取好，后台不再访问Fragment

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.i("GetMallPageTask execute");
		}

		@Override
		protected String doInBackground(Void... params) {
			// This stays as the generic failure text when the reply is null or a JSONException is
			// thrown. A reported failure replaces it with the server's errordescription. On
			// success it is returned but never shown.
			String task_result = failText;

			try {
				String result = NetworkUtil.sendRequest(
						"https://app.shop.example/fossportal/jsonapi/app/getMall",
						Utils.getRequestStr(true, null), 1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					// All three arrays are read before any list is assigned. If a key is missing,
					// the exception is thrown before the fields change, and they keep their
					// previous lists.
					JSONObject returnBody = new JSONObject(result)
							.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					if (!TextUtils.isEmpty(resultStr)
							&& resultStr.equals("success")) {
						JSONObject returnContent = returnBody
								.getJSONObject("msgContent");
						JSONArray mobilesArray = returnContent
								.getJSONArray("mobiles");
						JSONArray rechargecardsArray = returnContent
								.getJSONArray("rechargecards");
						JSONArray recommendsArray = returnContent
								.getJSONArray("recommends");

						Gson gson = new Gson();
						Type productType = new TypeToken<List<Product>>() {
						}.getType();
						mMobileList = gson.fromJson(mobilesArray.toString(),
								productType);
						mRechargeCardList = gson.fromJson(
								rechargecardsArray.toString(), productType);
						mRecommendsList = gson.fromJson(
								recommendsArray.toString(), productType);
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
			// The progress dialog is dismissed before the detach check, so it closes even after
			// the fragment has left its activity.
			DialogUtil.dismissProgress();
			if (getActivity() == null) return; // 界面已离开
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
				mLoadPageLayout.setOnLoadComplete();
				updateViews();
				// The pull animation ends one second after the grids update; the failure path ends
				// it immediately.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_FINISH, 1000);
			} else {
				mLoadPageLayout.setOnLoadFailure();
				Toast.makeText(getActivity().getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
				// Example: a reply that is not a success, with errorcode 3, shows its
				// errordescription as a toast, then opens LoginActivity and finishes the host
				// activity. A null reply keeps errorCode at -1 and only shows the failure text.
				if (errorCode == 3 || errorCode == 1) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		}
	}

}
