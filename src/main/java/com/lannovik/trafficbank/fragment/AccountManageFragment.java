/*
 * Shows the user's linked product accounts in a pull-to-refresh list. onCreateView wires the views
 * and the adapter, then enters the loading state or, when offline, shows the failure page. A pull,
 * the loading listener or a successful bind all call goRefresh, which runs GetRelevanceTask with
 * mHandler and code 93. The adapter gets the same handler, so unbind results (92) and alias-change
 * results (97) arrive there with a list position, and the rows are edited in place.
 */
package com.lannovik.trafficbank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.BindUserActivity;
import com.lannovik.trafficbank.adapter.MyProductUserAdapter;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.custom.LoadPageLayout;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.task.GetRelevanceTask;
import com.lannovik.trafficbank.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AccountManageFragment extends Fragment implements View.OnClickListener {

	public static final int LOAD_NUM = 10;
	private static final int MSG_UPDATE_VIEW = 1;
	private static final int MSG_LOAD_MORE_FINISH = 2;

	private View mMainPageLayout;
	private LoadPageLayout mLoadPageLayout;

	private TextView mAddProductText;
	private ImageButton mAddProductBtn;
	private ListView mProductListview;

	/**
	 * Replaced wholesale by the user info's product list on each successful refresh.
	 */
	private List<ProductUser> mProductUserList = new ArrayList<ProductUser>(); // 关联产品用户列表

	private MyProductUserAdapter mListAdapter; // 列表适配器
	private PullToRefreshListView mRefreshListView; // 列表控件

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.account_manage, container, false);

		findViews(rootView);
		initData();
		if (NetWorkHelper.checkNetwork(getActivity())) {
			// findViews and initData must run first so the layout, its listener and the adapter
			// exist before loading starts.
			mLoadPageLayout.setLoading(true);
		} else {
			mLoadPageLayout.setOnLoadFailure();
		}
		return rootView;
	}

	private void findViews(View rootView) {
		mMainPageLayout = rootView.findViewById(R.id.main_page_layout);
		mLoadPageLayout = (LoadPageLayout) rootView.findViewById(R.id.load_page_layout);
		// OnLoading reloads the data, and getPageView hands the main content view to
		// LoadPageLayout.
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

		mAddProductText = (TextView) rootView.findViewById(R.id.add_product_text);
		mAddProductBtn = (ImageButton) rootView.findViewById(R.id.add_product_btn);
		mRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.product_listview);
		mProductListview = mRefreshListView.getRefreshableView();

		mAddProductBtn.setOnClickListener(this);
		mAddProductText.setOnClickListener(this);
	}

	private void initData() {
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The second setMode overrides the first, so only pulling from the start of the list is
		// enabled.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Passing (true, false) applies these labels only to the start (header) loading layout.
		mRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.refreshing_text));
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_from_start));
		mRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.release_refresh));

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				goRefresh();
			}
		});

		// Rows report their actions back through mHandler, which is where the 92 and 97 cases come
		// from.
		mListAdapter = new MyProductUserAdapter(getActivity(), mHandler);
		mProductListview.setAdapter(mListAdapter);
	}

	private void updateViews() {

	}

	private void updatePager() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_product_btn:
		case R.id.add_product_text:
			Intent intent = new Intent(getActivity(), BindUserActivity.class);
			// Request code 33 is matched in onActivityResult to reload the list after binding.
			startActivityForResult(intent, 33);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed bind does not return RESULT_OK, so the list is left unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 33:
				goRefresh();
				break;
			default:
				break;
			}
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // 界面已离开
			switch (msg.what) {
			case MSG_LOAD_MORE_FINISH:
				mRefreshListView.onRefreshComplete();
				break;
			case 93:
				// Both indicators end before the result is checked, so neither one keeps spinning
				// on failure. On success, the rows are read from Utils.getUserInfo() rather than
				// from the message.
				mLoadPageLayout.setOnLoadComplete();
				mRefreshListView.onRefreshComplete();
				boolean isSuccess = msg.getData().getBoolean("is_success", false);
				if (isSuccess) {
					mProductUserList = Utils.getUserInfo().getProductUsers();
					mListAdapter.setList(mProductUserList);
					mListAdapter.notifyDataSetChanged();
				} else {
					mLoadPageLayout.setOnLoadFailure();
				}
				break;
			case 92:
				boolean unbindSuccess = msg.getData().getBoolean("is_success", false);
				if (unbindSuccess) {
					Toast.makeText(getActivity(), R.string.unbind_success, Toast.LENGTH_SHORT).show();
					// A missing list_pos defaults to -1 and skips removal; for example, a list_pos
					// of 2 removes the third row from the adapter's list.
					int unbindPos = msg.getData().getInt("list_pos", -1);
					if (unbindPos >= 0) {
						mListAdapter.getList().remove(unbindPos);
						mListAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getActivity(), R.string.unbind_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case 97:
				boolean aliasSuccess = msg.getData().getBoolean("is_success", false);
				if (aliasSuccess) {
					Toast.makeText(getActivity(), R.string.change_alias_success, Toast.LENGTH_SHORT).show();
					// The new alias is written onto the item at that position, so no reload is
					// needed.
					int aliasPos = msg.getData().getInt("list_pos", -1);
					String productUserName = msg.getData().getString("product_user_name");
					if (aliasPos >= 0) {
						ProductUser item = (ProductUser) mListAdapter.getItem(aliasPos);
						item.setProductusername(productUserName);
						mListAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getActivity(), R.string.change_alias_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void goRefresh() {
		if (NetWorkHelper.checkNetwork(getActivity())) {
			new GetRelevanceTask(getActivity(), mHandler, 93).execute();
		} else {
			// Offline, the pull animation is ended here and the failure page is shown instead of
			// starting the task.
			mRefreshListView.onRefreshComplete();
			mLoadPageLayout.setOnLoadFailure();
		}
	}

	private void goActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

}
