/*
 * Shows a tabbed pager with one page per product user, loading first the list of users and then
 * each page's data from the network. goRefresh starts GetRelevanceTask, which reports back to
 * mHandler with what 93. On success the handler takes the product users from Utils.getUserInfo()
 * and starts one GetServicePageTask per index. Each task writes totals and card types into
 * mProductUserList at its own index in the background, then rebinds the adapter for that page on
 * completion. A RefreshProductUserEvent from EventBus can rename and reload one page or reload
 * everything, and the LoadPageLayout retry callback also calls goRefresh.
 */
package com.lannovik.trafficbank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.LoginActivity;
import com.lannovik.trafficbank.adapter.ServicePagerAdapter;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.bean.ProductUserTotal;
import com.lannovik.trafficbank.custom.LoadPageLayout;
import com.lannovik.trafficbank.event.RefreshProductUserEvent;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.task.GetRelevanceTask;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;
import com.viewpagerindicator.TabPageIndicator;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends Fragment implements View.OnClickListener {

	private final int MSG_UPDATE_FINISH = 0x01;//更新成功
	private final int REQUEST_BIND_USER = 2;//绑定用户
	/** 重新请求列表数据 */
	private final int MSG_GO_REFRESH = 3;

	/**
	 * Indexed by page position. Starts as an empty list built in findViews, is replaced by a new
	 * reference when the handler receives a result, and is written by GetServicePageTask from a
	 * background thread.
	 */
	private List<ProductUser> mProductUserList;
	private ServicePagerAdapter mPagerAdapter;

	private View mMainPageLayout;
	private LoadPageLayout mLoadPageLayout;

	private TabPageIndicator mPageIndicator;
	private ViewPager mViewPager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public ServiceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without network the failure state is shown and nothing is requested here. Requests start
		// from goRefresh, which the OnLoading callback registered in findViews calls.
		View rootView = inflater.inflate(R.layout.service_fragment, container, false);
		findViews(rootView);
		if (NetWorkHelper.checkNetwork(getActivity())) {
			mLoadPageLayout.setLoading(true);
		} else {
			mLoadPageLayout.setOnLoadFailure();
		}
		return rootView;
	}
	
	/**
	 * Hands the current list to the adapter, because the handler may have replaced
	 * mProductUserList since the adapter was built. pageIndex is -1 when the list is empty. The
	 * indicator is told to rebuild its tabs 100 ms later through mHandler, after the adapter has
	 * been notified.
	 */
	private void updateViews(int pageIndex) {
		mPagerAdapter.setList(mProductUserList);
		mPagerAdapter.updateRefreshTime(pageIndex);
		mPagerAdapter.notifyDataSetChanged();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPageIndicator.notifyDataSetChanged();
			}
		}, 100);
	}

	private void findViews(View rootView) {

		mMainPageLayout = rootView.findViewById(R.id.main_page_layout);
		mLoadPageLayout = (LoadPageLayout) rootView.findViewById(R.id.load_page_layout);
		mLoadPageLayout.setOnLoadingListener(new LoadPageLayout.OnLoadingListener() {

			@Override
			public void OnLoading() {
				goRefresh();
			}

			@Override
			public View getPageView() {
				return mMainPageLayout;
			}
		});

		mPageIndicator = (TabPageIndicator) rootView.findViewById(R.id.service_page_indicator);
		mViewPager = (ViewPager) rootView.findViewById(R.id.service_viewpager);

		// The adapter starts over this empty list. Later lists reach it only through setList in
		// updateViews.
		mProductUserList = new ArrayList<ProductUser>();
		mPagerAdapter = new ServicePagerAdapter(getActivity(), mProductUserList);
		mViewPager.setAdapter(mPagerAdapter);

		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result with REQUEST_BIND_USER reloads; every other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BIND_USER:
				//初始化数据
				goRefresh();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate to onDestroy, so events can arrive while there is no view.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The what value 161 reads page_index and, if a name is present, renames that entry before
	 * reloading it. For example, page_index 2 with product_user_name set updates element 2 and
	 * then calls refreshPage(2); the index must be inside the current list or get throws. The what
	 * value 162 reloads the whole list.
	 */
	public void onEvent(RefreshProductUserEvent event) {
		Bundle bundle = event.getData();
		switch (event.what) {
		case 161://刷新指定页面
			int pageIndex = bundle.getInt("page_index");
			if (bundle.containsKey("product_user_name")) {
				String productusername = bundle.getString("product_user_name");
				mProductUserList.get(pageIndex).setProductusername(productusername);
			}
			refreshPage(pageIndex);
			break;
		case 162://重新获取全部数据
			goRefresh();
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the fragment has detached are dropped before any view is
			// touched.
			if (getActivity() == null) return; // 界面已离开
			switch (msg.what) {
			case 93://获取产品用户列表, 通知相应页面进行刷新
				boolean isSuccess = msg.getData().getBoolean("is_success", false);
				if (isSuccess) {
					// With an empty list no page task runs, so the pages are cleared and loading
					// is ended here. With entries, the loading state stays until a page task
					// finishes.
					mProductUserList = Utils.getUserInfo()
							.getProductUsers();
					if (mProductUserList.isEmpty()) {//没有卡（或最后一张卡解绑后）清掉页面，结束加载
						updateViews(-1);
						mLoadPageLayout.setOnLoadComplete();
					}
					for (int i = 0; i < mProductUserList.size(); i++) {
						refreshPage(i);
					}
				} else {
					mLoadPageLayout.setOnLoadFailure();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/** 获取每个pager的数据 */
	private void goRefresh() {
		// The 93 passed here is the what value mHandler matches to receive the list result.
		if (NetWorkHelper.checkNetwork(getActivity())) {
			new GetRelevanceTask(getActivity(), mHandler, 93).executeOnExecutor(Utils.exec);
		} else {
			mLoadPageLayout.setOnLoadFailure();
		}
	}
	
	private class GetServicePageTask extends AsyncTask<Void, Void, String> {

		private int pageIndex;
		private boolean taskSuccessFlag;
		private int errorCode = -1;//服务器返回的错误码
		/**
		 * Read at construction on the UI thread, because getString needs an attached fragment.
		 */
		private final String failText = getString(R.string.fail_get_data); // 在主线程取好，后台不再访问Fragment
		
		public GetServicePageTask(int pageIndex) {
			this.pageIndex = pageIndex;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.i("GetServicePageTask execute");
		}

		@Override
		protected String doInBackground(Void... params) {

			// Stays failText unless the server returns an error description. The returned value
			// becomes the toast text in onPostExecute.
			String task_result = failText;
			try {

				JSONObject reqBodyJson = new JSONObject();
				reqBodyJson.put("productuser", mProductUserList.get(pageIndex).
						getProductuser());
				String result = NetworkUtil
						.sendRequest(
								"https://app.portal.example/fossportal/jsonapi/app/getUserLeftNum",
								Utils.getRequestStr(true, reqBodyJson),
								1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {

					JSONObject returnJson = new JSONObject(result);

					JSONObject returnBody = returnJson.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					// On success both arrays are parsed with Gson. Only the first returned product
					// user's card types are kept, along with the totals, and they are stored on
					// the entry at pageIndex.
					if (!TextUtils.isEmpty(resultStr) && resultStr.equals("success")) {
						
						JSONObject returnContent = returnBody.getJSONObject("msgContent");
						JSONArray productuserTotalsArray = returnContent.getJSONArray("total");
						JSONArray productusersArray = returnContent.getJSONArray("productusers");
						
						Gson gson = new Gson();
						Type productusersType = new TypeToken<List<ProductUser>>(){}.getType();
						Type productuserTotalsType = new TypeToken<List<ProductUserTotal>>(){}.getType();
						List<ProductUser> productUsers = gson.fromJson(productusersArray.toString(), productusersType);
						List<ProductUserTotal> productUserTotals = gson.fromJson(productuserTotalsArray.toString(), productuserTotalsType);
						
						// An empty or null productusers array leaves taskSuccessFlag false, so the
						// page shows failure with failText.
						if (productUsers != null && productUsers.size() > 0) {
							mProductUserList.get(pageIndex).setTotals(productUserTotals);
							mProductUserList.get(pageIndex).setCardtypes(productUsers.get(0).
									getCardtypes());
							taskSuccessFlag = true;
						}
					} else {
						errorCode = returnBody.getInt("errorcode");
						task_result = returnBody.getString("errordescription");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return task_result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed even when the fragment has already left.
			DialogUtil.dismissProgress();
			if (getActivity() == null) return; // 界面已离开
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
				mLoadPageLayout.setOnLoadComplete();
				updateViews(pageIndex);
			} else {
				mLoadPageLayout.setOnLoadFailure();
				Toast.makeText(getActivity().getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				// Error codes 1 and 3 open LoginActivity and finish the host activity after the
				// toast.
				if (errorCode == 3 || errorCode == 1) {
					Intent intent = new Intent(
							getActivity(),
							LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		}
	}
	
	/** 刷新相应PAGE页面 */
	private void refreshPage(int pageIndex) {
		// Without network this silently does nothing, so the page keeps its current state.
		if (NetWorkHelper.checkNetwork(getActivity())) {
			new GetServicePageTask(pageIndex).executeOnExecutor(Utils.exec);
		}
		
	}
}
