/*
 * Builds a ViewPager of four child fragments with a tab indicator whose labels come from
 * recharge_title_array.
 */
package com.lannovik.trafficbank.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.trafficbank.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 充值界面：流量充值、充值记录、首页、商城四个标签页
 */
public class RechargeFragment extends Fragment {
	private ViewPager mViewPager;
	private TabPageIndicator mPageIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recharge_fragment, container, false);
		mViewPager = (ViewPager) rootView.findViewById(R.id.recharge_pager);
		mPageIndicator = (TabPageIndicator) rootView.findViewById(R.id.recharge_indicator);
		final String[] titles = getResources().getStringArray(R.array.recharge_title_array);
		// The child fragment manager is used because the pages are nested inside this fragment;
		// FragmentPagerAdapter calls getItem only for positions it has not created yet.
		mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new RechargeChildFragment();
				case 1:
					return new OrderChildFragment();
				case 2:
					return new HomeFragment();
				// Any position from 3 up returns MallFragment.
				default:
					return new MallFragment();
				}
			}

			@Override
			public int getCount() {
				// The page count follows the title array, so the array must have exactly four
				// entries; a fifth entry would add another MallFragment page.
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		// 必须在第一次测量前绑定 ViewPager
		mPageIndicator.setViewPager(mViewPager);
		return rootView;
	}
}
