/*
 * Keeps one slider page's image url, description and a bundle of extra data, set through setters
 * that return this so calls chain. A subclass builds the page in getView and passes its root to
 * bindClick, so that a tap reports this slider to the listener. The listener is read at tap time,
 * so one set after bindClick still gets the taps.
 */
package com.lannovik.trafficbank.wedget.viewimage.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One page of the slider: an image url, a description and extra data kept in a bundle.
 */
public abstract class BaseSliderView {
	protected Context mContext;
	private Bundle mBundle = new Bundle();
	private String mUrl;
	private String mDescription;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
		return this;
	}

	/** Tapping the given page view reports this slider to the listener. */
	protected void bindClick(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSliderClickListener != null) {
					// BaseSliderView.this is the slider object itself, not the tapped view, so the
					// listener can read its url, description and bundle.
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
	}

	public abstract View getView();

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}
}
