/*
 * A ViewPager whose pages are the views of added BaseSliderView items, with a row of dots laid
 * over it. Adding or removing sliders refreshes the adapter and rebuilds the dots. Page changes
 * drive the optional BaseAnimationInterface callbacks and then move mCurrent, which both the dots
 * and those callbacks read.
 */
package com.lannovik.trafficbank.wedget.viewimage.Animations;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannovik.trafficbank.wedget.viewimage.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of slider pages with a row of dots showing the current page.
 */
public class SliderLayout extends RelativeLayout {

	public enum Transformer {
		Accordion
	}

	public enum PresetIndicators {
		Right_Bottom
	}

	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
	private BaseAnimationInterface mCustomAnimation;
	/**
	 * Index of the selected page, used to highlight its dot and to find the leaving page.
	 */
	private int mCurrent = 0;

	private PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mSliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mSliders.get(position).getView();
			// A view can have only one parent, so it is detached from any earlier container before
			// it is added.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
			// additions and removals always show.
			return POSITION_NONE;
		}
	};

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		int pad = dp(8);
		mIndicator.setPadding(pad, pad, pad, pad);
		addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The leaving page is prepared as soon as a drag starts, before a new page is
				// selected.
				if (state == ViewPager.SCROLL_STATE_DRAGGING && mCustomAnimation != null) {
					mCustomAnimation.onPrepareCurrentItemLeaveScreen(pageView(mCurrent));
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (mCustomAnimation != null) {
					// These callbacks run while mCurrent still names the old page; it is updated
					// only afterwards.
					mCustomAnimation.onCurrentItemDisappear(pageView(mCurrent));
					mCustomAnimation.onPrepareNextItemShowInScreen(pageView(position));
					mCustomAnimation.onNextItemAppear(pageView(position));
				}
				mCurrent = position;
				updateIndicator();
			}
		});
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private View pageView(int position) {
		// An out-of-range position, e.g. after removeAllSliders, gives null rather than an
		// exception.
		return position < mSliders.size() ? mSliders.get(position).getView() : null;
	}

	public void addSlider(BaseSliderView slider) {
		mSliders.add(slider);
		mAdapter.notifyDataSetChanged();
		updateIndicator();
	}

	public void removeAllSliders() {
		mSliders.clear();
		mCurrent = 0;
		mAdapter.notifyDataSetChanged();
		updateIndicator();
	}

	public void setPresetTransformer(Transformer transformer) {
		switch (transformer) {
			case Accordion:
				mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
					@Override
					public void transformPage(View page, float position) {
						// Pages left of centre shrink toward their left edge and pages to the
						// right toward their right edge; e.g. position -0.25 gives scale 0.75, and
						// at one page width or more the scale stays 0.
						page.setPivotX(position < 0 ? 0 : page.getWidth());
						page.setScaleX(Math.max(0f, 1f - Math.abs(position)));
					}
				});
				break;
		}
	}

	public void setPresetIndicator(PresetIndicators indicator) {
		// Rules are added to the existing params, so earlier alignment rules stay in place.
		LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
		switch (indicator) {
			case Right_Bottom:
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				break;
		}
		mIndicator.setLayoutParams(lp);
	}

	public void setCustomAnimation(BaseAnimationInterface animation) {
		mCustomAnimation = animation;
	}

	private void updateIndicator() {
		// All dots are rebuilt each time: the current one white and the others grey, each 6 dp
		// across with half that size as its left margin.
		mIndicator.removeAllViews();
		int size = dp(6);
		for (int i = 0; i < mSliders.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == mCurrent ? Color.WHITE : Color.GRAY);
			View v = new View(getContext());
			v.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = size / 2;
			mIndicator.addView(v, lp);
		}
	}
}
