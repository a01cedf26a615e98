/*
 * Builds one swipeable page per ProductUser, each showing that user's combined allowance as
 * numbers and a dial, above a list of its card types. Pages are inflated in instantiateItem and
 * removed in destroyItem, and getItemPosition returning POSITION_NONE makes the pager rebuild
 * every page after notifyDataSetChanged. Pulling down a page posts a refresh event carrying that
 * page's index. updateRefreshTime stores a per-page timestamp that is shown the next time that
 * page is built.
 */
package com.lannovik.trafficbank.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.CardtypeDetailActivity;
import com.lannovik.trafficbank.bean.Card;
import com.lannovik.trafficbank.bean.ProductUser;
import com.lannovik.trafficbank.bean.ProductUserTotal;
import com.lannovik.trafficbank.custom.DialChartView;
import com.lannovik.trafficbank.event.RefreshProductUserEvent;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.TimeUtil;
import com.lannovik.trafficbank.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ServicePagerAdapter extends PagerAdapter {

	/**
	 * Used both to inflate layouts and to start CardtypeDetailActivity from card rows.
	 */
	private Context mContext;
	/**
	 * Held by reference, not copied, so setList changes the caller's list too.
	 */
	private List<ProductUser> mProductUsers;
	/**
	 * Last refresh time in milliseconds per page, indexed like mProductUsers, with 0 meaning not
	 * yet refreshed; instantiateItem reads entry position, so the list must reach at least that
	 * index.
	 */
	private List<Long> mRefreshTimeList;

	public ServicePagerAdapter(Context context, List<ProductUser> productUsers) {
		mContext = context;
		mProductUsers = productUsers;
		mRefreshTimeList = new ArrayList<Long>();
		// Must run after mProductUsers is assigned, because getCount sizes the list from it.
		resetRefreshTime();
	}
	
	private void resetRefreshTime() {
		mRefreshTimeList.clear();
		for (int i = 0; i < getCount(); i++) {
			mRefreshTimeList.add(0l);
		}
	}
	
	/**
	 * Pads the list with the current time for pages added since it was last sized (2 entries but 4
	 * users adds two entries), then stamps pageIndex. Negative indexes are ignored, and pageIndex
	 * must be below getCount().
	 */
	public void updateRefreshTime(int pageIndex) {
		if (pageIndex >= 0) {
			for (int i = mRefreshTimeList.size(); i < getCount(); i ++) {
				Long timeLong = System.currentTimeMillis();
				mRefreshTimeList.add(timeLong);
			}
			Long timeLong = System.currentTimeMillis();
			LogUtil.d("timeLong:" + timeLong);
			mRefreshTimeList.set(pageIndex, timeLong);
		}
	}

	/**
	 * Replaces the contents in place and does not notify, so callers must call
	 * notifyDataSetChanged to rebuild pages; timestamps are only resized by updateRefreshTime.
	 */
	public void setList(List<ProductUser> productUsers) {
		if (!mProductUsers.isEmpty()) {
			mProductUsers.clear();
		}
		mProductUsers.addAll(productUsers);
	}

	@Override
	public int getCount() {
		return mProductUsers == null ? 0 : mProductUsers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the root view itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LogUtil.d("ServicePagerAdapter", "instantiateItem :" + position);
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.service_pager_item, null);

		PullToRefreshScrollView refreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.refresh_scrollview);
		// Pull-down only, so the labels are set on the start (top) loading layout.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(mContext.getString(R.string.refreshing_text));
		refreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(mContext.getString(R.string.pull_from_start));
		refreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(mContext.getString(R.string.release_refresh));
		// position is captured per page, so the refresh event names the page that was pulled.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
				LogUtil.d(">>>onrefresh<<<");
				goRefresh(position);
				LogUtil.d(">>>goRefresh<<<");
			}
		});
		// A rebuilt page starts outside the refreshing state and scrolled to the top.
		refreshScrollView.onRefreshComplete();
		final ScrollView scrollView = refreshScrollView.getRefreshableView();
		scrollView.smoothScrollTo(0, 0);

		TextView productuserText = (TextView) rootView.findViewById(R.id.productuser_text);
		TextView refreshTimeText = (TextView) rootView.findViewById(R.id.refresh_time_text);
		DialChartView dialChartView = (DialChartView) rootView.findViewById(R.id.dial_chart_view);
		TextView trafficUnitTextView = (TextView) rootView.findViewById(R.id.traffic_unit_text);
		TextView totalTrafficText = (TextView) rootView.findViewById(R.id.total_traffic_text);
		TextView usedTrafficText = (TextView) rootView.findViewById(R.id.used_traffic_text);
		TextView leftTrafficText = (TextView) rootView.findViewById(R.id.left_traffic_text);
		TextView totalTrafficLabel = (TextView) rootView.findViewById(R.id.total_traffic_label);
		TextView usedTrafficLabel = (TextView) rootView.findViewById(R.id.used_traffic_label);
		TextView leftTrafficLabel = (TextView) rootView.findViewById(R.id.left_traffic_label);
		ListView cardtypeListview = (ListView) rootView.findViewById(R.id.cardtype_listview);
		// Keeps the nested list from taking focus inside the scroll view.
		cardtypeListview.setFocusable(false);
		
		String refreshTimeStr = String.format(mContext.getString(R.string.refresh_time), TimeUtil.getLocalDateAndTimeString(mRefreshTimeList.get(position)));
		refreshTimeText.setText(refreshTimeStr);

		ProductUser productUser = mProductUsers.get(position);
		
		long totallast = 0;
		long totalall = 0;
		List<ProductUserTotal> totals = productUser.getTotals();
		String unitM = mContext.getString(R.string.M);
		String trafficUnitStr = "";
		String amountUnit = mContext.getString(R.string.bill_amount_unit);
		String labelUnit = "";
		// Sums every total into one pair: bill type 0 is divided by 60, type 1 by 1024*1024, type
		// 2 is used as-is, and other types are skipped. Each entry is truncated before adding, so
		// two type-0 entries of 90 give 1+1=2, not 3.
		if(totals != null && totals.size() > 0){
			for(int i=0; i < totals.size(); i ++){
				ProductUserTotal total = totals.get(i);
				// Type 1 fixes the unit to M and the label to the amount unit, and types 0 and 2
				// leave them alone after that; otherwise the last type 0 or 2 sets them. Types
				// [0,1,2] show M.
				switch (total.getBilltype()) {
				
				case 0://时间
					if(!trafficUnitStr.equals(unitM))
						trafficUnitStr = mContext.getString(R.string.minute);
					if(!labelUnit.equals(amountUnit))
						labelUnit = mContext.getString(R.string.bill_time_unit);
					totalall += total.getTotalall()/60;
					totallast += total.getTotallast()/60;
					break;
					
				case 1://流量
					trafficUnitStr = unitM;
					labelUnit = amountUnit;
					totalall += total.getTotalall()/1024/1024;
					totallast += total.getTotallast()/1024/1024;
					break;
					
				case 2://次数
					if(!trafficUnitStr.equals(unitM))
						trafficUnitStr = mContext.getString(R.string.times);
					if(!labelUnit.equals(amountUnit))
						labelUnit = mContext.getString(R.string.bill_times_unit);
					totalall += total.getTotalall();
					totallast += total.getTotallast();
					break;

				default:
					break;
				}
			}
		}
		
		trafficUnitTextView.setText(String.format(mContext.getString(R.string.traffic_unit), trafficUnitStr));
		totalTrafficLabel.setText(mContext.getString(R.string.total_traffic_label) + labelUnit);
		leftTrafficLabel.setText(mContext.getString(R.string.left_traffic_label) + labelUnit);
		usedTrafficLabel.setText(mContext.getString(R.string.used_traffic_label) + labelUnit);

		productuserText.setText(productUser.getProductuser());
		totalTrafficText.setText(totalall + "");
		leftTrafficText.setText(totallast + "");
		usedTrafficText.setText((totalall - totallast) + "");

		// Maps the remaining share onto 0–180: 300 left of 1200 gives 45. The angle is capped at
		// 180 when left exceeds total and stays 0 when the total is 0, which avoids dividing by
		// zero.
		float currentAngle = 0;
		if (totalall > 0) {
			currentAngle = totallast * 1f / totalall * 180;
			if (currentAngle > 180) {
				currentAngle = 180;
			}
		}
		// The chart is rendered and then invalidated so the new angle is drawn.
		dialChartView.setAngle(currentAngle);
		dialChartView.chartRender();
		dialChartView.invalidate();

		List<Card> cards = productUser.getCardtypes();
		if (cards != null) {
			int cardLen = cards.size();
		}

		// Each page gets its own list adapter, bound to this user's card types.
		cardtypeListview.setAdapter(new CardTypeAdapter(productUser));
		
		// The view is added here and returned as the key object that isViewFromObject and
		// destroyItem use.
		container.addView(rootView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		return rootView;
	}

	/**
	 * Only posts a request on the default EventBus, with the page index under "page_index"; this
	 * adapter changes no data itself.
	 */
	private void goRefresh(int pageIndex) {
		RefreshProductUserEvent event= new RefreshProductUserEvent(161);
		event.getData().putInt("page_index", pageIndex);
		EventBus.getDefault().post(event);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// position must be a valid index into mProductUsers.
		return mProductUsers.get(position).getProductusername();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reports that no page keeps its place, so notifyDataSetChanged destroys and rebuilds all
		// pages with fresh data.
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * Shows one row per card type of a single ProductUser, with amounts converted by
	 * Utils.getCardTraffic for the card's bill type and a button that opens
	 * CardtypeDetailActivity.
	 */
	class CardTypeAdapter extends BaseAdapter {

		private List<Card> mCardTypes;
		private ProductUser mProductUser;

		public CardTypeAdapter(ProductUser productUser) {
			this.mProductUser = productUser;
			mCardTypes = mProductUser.getCardtypes();
		}

		@Override
		public int getCount() {
			return mCardTypes == null ? 0 : mCardTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return mCardTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the child views are looked up once and kept in the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cardtype_item, null);
				holder.productuserText = (TextView) convertView.findViewById(R.id.productuser_text);
				holder.usedTrafficText = (TextView) convertView.findViewById(R.id.used_traffic_text);
				holder.leftTrafficText = (TextView) convertView.findViewById(R.id.left_traffic_text);
				holder.totalTrafficLabel = (TextView) convertView.findViewById(R.id.total_traffic_label);
				holder.usedTrafficLabel = (TextView) convertView.findViewById(R.id.used_traffic_label);
				holder.leftTrafficLabel = (TextView) convertView.findViewById(R.id.left_traffic_label);
				holder.goCardtypeDetailBtn = (ImageButton) convertView.findViewById(R.id.go_cardtype_detail_btn);
				holder.relevanceDateText = (TextView) convertView.findViewById(R.id.relevance_date_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Card card = mCardTypes.get(position);
			long allTraffic =  Utils.getCardTraffic(card.getBilltype(), card.getTotalnum());
			long leftTraffic =  Utils.getCardTraffic(card.getBilltype(), card.getLastnum());
			// Used is total minus left: 500 total and 200 left show 300 used.
			long usedTraffic =  allTraffic - leftTraffic;
			holder.productuserText.setText(card.getCardtypename());
			holder.leftTrafficText.setText(leftTraffic + "");
			holder.usedTrafficText.setText(usedTraffic + "");
			holder.usedTrafficLabel.setText(Utils.getCardTrafficLabel(mContext, 2, card.getBilltype()));
			holder.leftTrafficLabel.setText(Utils.getCardTrafficLabel(mContext, 3, card.getBilltype()));
			// Set on every call because recycled rows would otherwise keep an earlier card; the
			// listener captures this row's card, so the detail screen gets the right card type.
			holder.goCardtypeDetailBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CardtypeDetailActivity.class);
					intent.putExtra("product_user", mProductUser.getProductuser());
					intent.putExtra("cardtype_id", card.getCardtypeid());
					intent.putExtra("cardtype_name", card.getCardtypename());
					intent.putExtra("cardtype_bill_type", card.getBilltype());
					mContext.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView productuserText;
			TextView usedTrafficText;
			TextView leftTrafficText;
			TextView totalTrafficLabel;
			TextView usedTrafficLabel;
			TextView leftTrafficLabel;
			ImageButton goCardtypeDetailBtn;
			TextView relevanceDateText;
			
		}

	}
}
