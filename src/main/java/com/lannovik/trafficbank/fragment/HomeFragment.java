/*
 * Builds the home screen from one JSON request: an advertisement slider, up to two products, up to
 * two recent recharge records and up to three activities. Loading starts from either the
 * LoadPageLayout loading callback or the pull-to-refresh gesture. Both paths call goRefresh, which
 * runs GetHomePageTask on Utils.exec when the network check passes. The task parses the response
 * into the four list fields in the background and sets taskSuccessFlag. onPostExecute reads that
 * flag on the main thread and either calls updateViews or shows the failure state, then mHandler
 * ends the pull-to-refresh animation.
 */
package com.lannovik.trafficbank.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.MallListActivity;
import com.lannovik.trafficbank.bean.Act;
import com.lannovik.trafficbank.bean.Product;
import com.lannovik.trafficbank.bean.RechargeRecord;
import com.lannovik.trafficbank.bean.TopAD;
import com.lannovik.trafficbank.custom.LoadPageLayout;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.utils.DialogUtil;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.NetworkUtil;
import com.lannovik.trafficbank.utils.Utils;
import com.lannovik.trafficbank.wedget.viewimage.Animations.DescriptionAnimation;
import com.lannovik.trafficbank.wedget.viewimage.Animations.SliderLayout;
import com.lannovik.trafficbank.wedget.viewimage.SliderTypes.BaseSliderView;
import com.lannovik.trafficbank.wedget.viewimage.SliderTypes.TextSliderView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, View.OnClickListener {
	private LoadPageLayout mLoadPageLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private ScrollView mScrollView;
	private SliderLayout mAdSlider;
	private LinearLayout moreProductLinear, mProductOneLinear, mProductTwoLinear,
		mActOneLinear, mActTwoLinear, mActThreeLinear;
	private ImageView productOneImg, productTwoImg;
	private TextView productOneNameText, productOnePriceText, productTwoNameText, productTwoPriceText;
	private TextView phoneOne, phoneTwo, phoneOneRecord, phoneTwoRecord;
	private TextView emptyRechargeText;
	private LinearLayout phoneOneRechargeLayout, phoneTwoRechargeLayout;
	private TextView actOneText, actTwoText, actThreeText, actOneDescText, actTwoDescText, actThreeDescText;
	
	/**
	 * The lists start empty, so updateViews and onClick can run before any load. Each successful
	 * GetHomePageTask replaces all four lists at once.
	 */
	private List<TopAD> mAdList = new ArrayList<TopAD>();	//广告列表
	private List<Product> mProductList = new ArrayList<Product>();	//商品列表
	private List<RechargeRecord> mOrderList = new ArrayList<RechargeRecord>();	//充值记录
	private List<Act> mActList = new ArrayList<Act>();	//活动列表
	
	/**
	 * Only doInBackground sets this, and only when the server reports success. onPostExecute
	 * resets it to false so that a later failed run is not read as a success.
	 */
	private boolean taskSuccessFlag = false;
		
	/**
	 * Posting MSG_UPDATE_FINISH here closes the pull-to-refresh header. onPostExecute may post it
	 * with a delay.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_FINISH:
				mRefreshScrollView.onRefreshComplete();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private final int MSG_UPDATE_FINISH = 1;
	private final int MSG_GO_REFRESH = 2;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.home_fragment, container, false);
		mLoadPageLayout = (LoadPageLayout) rootView.findViewById(R.id.load_page_layout);
		// OnLoading is the layout-driven load path into goRefresh. getPageView hands the layout
		// the refreshable scroll view as its page content.
		mLoadPageLayout.setOnLoadingListener(new LoadPageLayout.OnLoadingListener() {
			
			@Override
			public void OnLoading() {
				//刷新
				goRefresh();
			}
			
			@Override
			public View getPageView() {
				return mRefreshScrollView;
			}
		});
		mRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.refresh_scrollview);
		mScrollView = mRefreshScrollView.getRefreshableView();
		// Only pulling down from the top triggers a refresh. The three labels below are set only
		// on the start loading layout, because of the (true, false) arguments.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		mRefreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.refreshing_text));
		mRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_from_start));
		mRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.release_refresh));
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				goRefresh();
			}
		});
		
		mAdSlider = (SliderLayout) rootView.findViewById(R.id.ad_slider);
		moreProductLinear = (LinearLayout) rootView.findViewById(R.id.more_product_linear);
		
		mProductOneLinear = (LinearLayout) rootView.findViewById(R.id.product_one_linear);
		mProductTwoLinear = (LinearLayout) rootView.findViewById(R.id.product_two_linear);
		
		productOneImg = (ImageView) rootView.findViewById(R.id.product_one_img);
		productOneNameText = (TextView) rootView.findViewById(R.id.product_one_name);
		productOnePriceText = (TextView) rootView.findViewById(R.id.product_one_price);
		productTwoNameText = (TextView) rootView.findViewById(R.id.product_two_name);
		productTwoPriceText = (TextView) rootView.findViewById(R.id.product_two_price);
		productTwoImg = (ImageView) rootView.findViewById(R.id.product_two_img);
		
		phoneOne = (TextView) rootView.findViewById(R.id.phone_num_one);
		phoneOneRecord = (TextView) rootView.findViewById(R.id.recharge_desc_one);
		phoneTwo = (TextView) rootView.findViewById(R.id.phone_num_two);
		phoneTwoRecord = (TextView) rootView.findViewById(R.id.recharge_desc_two);
		emptyRechargeText = (TextView) rootView.findViewById(R.id.recharge_empty_text);
		phoneOneRechargeLayout = (LinearLayout) rootView.findViewById(R.id.phone_one_recharge_linear);
		phoneTwoRechargeLayout = (LinearLayout) rootView.findViewById(R.id.phone_two_recharge_linear);
		
		actOneText = (TextView) rootView.findViewById(R.id.act_one);
		actTwoText = (TextView) rootView.findViewById(R.id.act_two);
		actThreeText = (TextView) rootView.findViewById(R.id.act_three);
		
		actOneDescText = (TextView) rootView.findViewById(R.id.act_one_desc);
		actTwoDescText = (TextView) rootView.findViewById(R.id.act_two_desc);
		actThreeDescText = (TextView) rootView.findViewById(R.id.act_three_desc);
		
		mActOneLinear = (LinearLayout) rootView.findViewById(R.id.act_one_linear);
		mActTwoLinear = (LinearLayout) rootView.findViewById(R.id.act_two_linear);
		mActThreeLinear = (LinearLayout) rootView.findViewById(R.id.act_three_linear);
		
		moreProductLinear.setOnClickListener(this);
		mProductOneLinear.setOnClickListener(this);
		mProductTwoLinear.setOnClickListener(this);
		mActOneLinear.setOnClickListener(this);
		mActTwoLinear.setOnClickListener(this);
		mActThreeLinear.setOnClickListener(this);
		
		//get data
		if (NetWorkHelper.checkNetwork(getActivity())) {
			mLoadPageLayout.setLoading(true);
		} else {
			mLoadPageLayout.setOnLoadFailure();
		}
		
		return rootView;
	}
	
	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Reads the values that updateViews stored in each slider's bundle under "detailUrl" and
		// "title". The click then opens the same detail page as an activity entry.
		goDetailWeb(slider.getBundle().getString("detailUrl"), slider.getBundle().getString("title"));
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}
	
	/**
	 * Copies the four lists into fixed view slots and must run on the main thread. Only the first
	 * two products, the first two records and the first three activities are shown; later entries
	 * are ignored.
	 */
	private void updateViews() {
		//advertisement
		mAdSlider.removeAllSliders();
		for (TopAD adItem : mAdList) {
			TextSliderView textSliderView = new TextSliderView(getActivity());
			textSliderView
				.setOnSliderClickListener(this);
			textSliderView
				.description(adItem.getAdvdescribe())
				.image(Utils.getFullImgPath(adItem.getLogopicurl()));
			textSliderView.getBundle().putString("detailUrl", adItem.getDetailurl());
			textSliderView.getBundle().putString("title", adItem.getAdvname());
			
			mAdSlider.addSlider(textSliderView);
		}
		mAdSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mAdSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		mAdSlider.setCustomAnimation(new DescriptionAnimation());
		
		// The record count chooses the layout. Zero shows only the empty text, one shows the first
		// row, and two or more show both rows.
		if (mOrderList.size() == 0) {
			emptyRechargeText.setVisibility(View.VISIBLE);
			phoneOneRechargeLayout.setVisibility(View.GONE);
			phoneTwoRechargeLayout.setVisibility(View.GONE);
		} else if (mOrderList.size() == 1) {
			emptyRechargeText.setVisibility(View.GONE);
			phoneOneRechargeLayout.setVisibility(View.VISIBLE);
			phoneTwoRechargeLayout.setVisibility(View.GONE);
		} else {
			emptyRechargeText.setVisibility(View.GONE);
			phoneOneRechargeLayout.setVisibility(View.VISIBLE);
			phoneTwoRechargeLayout.setVisibility(View.VISIBLE);
		}
		
		// The first activity row is never hidden here. A size outside 1 to 3, including 0, leaves
		// all three rows as they were before.
		if (mActList.size() == 1) {
			mActTwoLinear.setVisibility(View.GONE);
			mActThreeLinear.setVisibility(View.GONE);
		} else if (mActList.size() == 2) {
			mActTwoLinear.setVisibility(View.VISIBLE);
			mActThreeLinear.setVisibility(View.GONE);
		} else if (mActList.size() == 3) {
			mActTwoLinear.setVisibility(View.VISIBLE);
			mActThreeLinear.setVisibility(View.VISIBLE);
		}
		
		//max 2 products
		for (int i = 0; i < mProductList.size(); i++) {
			if (i == 0) {
				productOneNameText.setText(mProductList.get(0).getProductname());
				// Appending "" turns the price into a String, so setText takes the text overload
				// and not a resource id.
				productOnePriceText.setText(mProductList.get(0).getPriceStr() + "");
				String imgUrl = mProductList.get(0).getLogopicurl();
				if (!TextUtils.isEmpty(imgUrl)) {
					ImageLoader.getInstance().displayImage(Utils.getFullImgPath(imgUrl), productOneImg);
				}
			}
			if (i == 1) {
				productTwoNameText.setText(mProductList.get(1).getProductname());
				productTwoPriceText.setText(mProductList.get(1).getPriceStr() + "");
				String imgUrl = mProductList.get(1).getLogopicurl();
				if (!TextUtils.isEmpty(imgUrl)) {
					ImageLoader.getInstance().displayImage(Utils.getFullImgPath(imgUrl), productTwoImg);
				}
			}
		}
		//max 2 records
		for (int j = 0; j < mOrderList.size(); j++) {
			if (j == 0) {
				String mobileStr = mOrderList.get(0).getUsermobile();
				
				//隐藏号码后几位
				if (mobileStr.length() > 6) {
					mobileStr = mobileStr.substring(0, 6) + "***";
				}
				phoneOne.setText(mobileStr);
				// The record description goes beside the masked number in the same row.
				phoneOneRecord.setText(mOrderList.get(0).getProductdescribe());
			}
			if (j == 1) {
				String mobileStr = mOrderList.get(1).getUsermobile();
				
				//隐藏号码后几位
				if (mobileStr.length() > 6) {
					mobileStr = mobileStr.substring(0, 6) + "***";
				}
				phoneTwo.setText(mobileStr);
				phoneTwoRecord.setText(mOrderList.get(1).getProductdescribe());
			}
		}
		//max 3 acts
		for (int k = 0; k < mActList.size(); k++) {
			if (k == 0) {
				actOneText.setText(mActList.get(0).getAdvname());
				actOneDescText.setText(mActList.get(0).getAdvdescribe());
			}
			if (k == 1) {
				actTwoText.setText(mActList.get(1).getAdvname());
				actTwoDescText.setText(mActList.get(1).getAdvdescribe());
			}
			if (k == 2) {
				actThreeText.setText(mActList.get(2).getAdvname());
				actThreeDescText.setText(mActList.get(2).getAdvdescribe());
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each product and activity case checks the list size first. A click before loading
		// finishes, or on a slot the server did not fill, does nothing.
		switch (v.getId()) {
		case R.id.more_product_linear:
			// The "more" entry always opens the full mall list, whatever has been loaded.
			intent = new Intent(getActivity(), MallListActivity.class);
			startActivity(intent);
			break;
		case R.id.product_one_linear:
			if (mProductList.size() > 0) {
				Utils.goProductPage(getActivity(), mProductList.get(0));
			}
			break;
		case R.id.product_two_linear:
			if (mProductList.size() > 1) {
				Utils.goProductPage(getActivity(), mProductList.get(1));
			}
			break;
		case R.id.act_one_linear:
			if (mActList.size() > 0) {
				goDetailWeb(mActList.get(0).getDetailurl(), mActList.get(0).getAdvname());
			}
			break;
		case R.id.act_two_linear:
			if (mActList.size() > 1) {
				goDetailWeb(mActList.get(1).getDetailurl(), mActList.get(1).getAdvname());
			}
			break;
		case R.id.act_three_linear:
			if (mActList.size() > 2) {
				goDetailWeb(mActList.get(2).getDetailurl(), mActList.get(2).getAdvname());
			}
			break;
		}
	}
	
	/**
	 * The server returns detail paths without a host. This adds a fixed base address in front of
	 * the path, and it serves both slider clicks and activity clicks.
	 */
	private void goDetailWeb(String path, String title) {
		String detailFullPath = "http://app.portal.example" + path;
		Utils.goDetailWeb(getActivity(), detailFullPath, title);
	}
	
	/**
	 * Without a network this ends the refresh animation at once and shows the failure page.
	 * Otherwise the pull header stays open until the task's handler message arrives.
	 */
	private void goRefresh() {
		//get data
		if (NetWorkHelper.checkNetwork(getActivity())) {
			new GetHomePageTask().executeOnExecutor(Utils.exec);
		} else {
			mRefreshScrollView.onRefreshComplete();
			mLoadPageLayout.setOnLoadFailure();
		}
	}
	
	/**
	 * Fetches and parses the home page data. The result string is either failText or the server's
	 * error description, and onPostExecute shows it as a toast only when taskSuccessFlag is false.
	 */
	private class GetHomePageTask extends AsyncTask<Void, Void, String> {
		private final String failText = getString(R.string.fail_get_data); // 在主线程取好，后台不再访问Fragment
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtil.i("GetHomePageTask execute");
		}
		
		@Override
		protected String doInBackground(Void... params) {	
			// Stays as failText when there is no response or when the JSON cannot be parsed.
			String task_result = failText;
			try {
				String result = NetworkUtil.sendRequest("https://app.portal.example/fossportal/jsonapi/app/getHomePage", 
						Utils.getRequestStr(true, null), 1);
				if (result == null) {
					LogUtil.e("no return!");
				} else {
					JSONObject returnJson = new JSONObject(result);
					JSONObject returnBody = returnJson.getJSONObject("msgBody");
					String resultStr = returnBody.getString("result");
					
					// The four arrays are parsed only when result is exactly "success". Any other
					// value takes the server's errordescription as the toast text.
					if (!TextUtils.isEmpty(resultStr) && resultStr.equals("success")) {
						JSONObject returnContent = returnBody.getJSONObject("msgContent");
						JSONArray adArray = returnContent.getJSONArray("recommends");
						JSONArray productArray = returnContent.getJSONArray("products");
						JSONArray orderArray = returnContent.getJSONArray("orders");
						JSONArray actArray = returnContent.getJSONArray("activitys");
						
						// Gson needs a TypeToken for each list type to know the element class of
						// the generic List.
						Gson gson = new Gson();
						Type type = new TypeToken<List<TopAD>>(){}.getType();
						Type productType = new TypeToken<List<Product>>(){}.getType();
						Type orderType = new TypeToken<List<RechargeRecord>>(){}.getType();
						Type actType = new TypeToken<List<Act>>(){}.getType();
						
						// The fields are replaced on the background thread. updateViews reads them
						// only later, from onPostExecute.
						mAdList = gson.fromJson(adArray.toString(), type);
						mProductList = gson.fromJson(productArray.toString(), productType);
						mOrderList = gson.fromJson(orderArray.toString(), orderType);
						mActList = gson.fromJson(actArray.toString(), actType);						
						
						taskSuccessFlag = true;
					} else {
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
			// If the fragment is no longer attached, the UI update is skipped, so getActivity() is
			// never used after it returns null.
			if (getActivity() == null) return; // 界面已离开
			if (taskSuccessFlag) {
				taskSuccessFlag = false;
				// The flag is cleared before the views update, ready for the next run.
				mLoadPageLayout.setOnLoadComplete();
				//UI update
				updateViews();
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_FINISH, 1000);
			} else {
				mLoadPageLayout.setOnLoadFailure();
				Toast.makeText(getActivity().getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
			}
		}
	}
}
