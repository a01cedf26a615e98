/*
 * Overlays a loading panel and a failure panel on a page view that an OnLoadingListener supplies.
 * setLoading, or a tap while the failure panel shows, switches to the loading panel, hides the
 * page and calls OnLoading. The caller then reports the result with setOnLoadComplete, which hides
 * the overlay and shows the page, or with setOnLoadFailure. The listener must be set first:
 * without it neither loading path runs and the page view cannot be reached.
 */
package com.lannovik.trafficbank.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannovik.trafficbank.R;

public class LoadPageLayout extends RelativeLayout {
	private LinearLayout mLoadingLayout;
	private LinearLayout mLoadFailLayout;
	private View mRootView;
	private OnLoadingListener mLoadingListener;
	
	public LoadPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LoadPageLayout(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.load_page_layout, this, true);
		// A clickable root consumes taps, so views under the overlay do not get them while it
		// shows.
		mRootView.setClickable(true);
		mLoadingLayout = (LinearLayout) mRootView.findViewById(R.id.loading_layout);
		mLoadFailLayout = (LinearLayout) mRootView.findViewById(R.id.load_fail_layout);
		mRootView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Retries only from the failure state; taps during loading do nothing.
				if(mLoadFailLayout.getVisibility() == View.VISIBLE &&	mLoadingListener != null) {
					setLoadingView();
					mLoadingListener.OnLoading();							
				}					
			}
		});

	}

	public void setOnLoadingListener(OnLoadingListener loadingListener) {
		mLoadingListener = loadingListener;
	}

	public void setLoading(boolean isSetLoading) {
		if(isSetLoading && mLoadingListener != null) {
			setLoadingView();
			mLoadingListener.OnLoading();
		}
	}
	
	/**
	 * Once the root is GONE here, setLoadingView and setOnLoadFailure skip their panel changes
	 * because both check that the root is visible.
	 */
	public void setOnLoadComplete() {
		if(mRootView.getVisibility() == View.VISIBLE) {
			mRootView.setVisibility(View.GONE);
		}
		setPageViewVisibility(View.VISIBLE);
	}
	
	private void setLoadingView() {
		if(mRootView.getVisibility() == View.VISIBLE) {
			mRootView.setVisibility(View.VISIBLE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadFailLayout.setVisibility(View.GONE);
		}
		setPageViewVisibility(View.INVISIBLE);
	}
	
	/**
	 * Does nothing when there is no listener or it returns a null page view.
	 */
	private void setPageViewVisibility(int visibility) {
		if(mLoadingListener != null) {
			View pageView = mLoadingListener.getPageView();
			if(pageView != null) { 
				pageView.setVisibility(visibility);
			}
		}
	}
	
	public void setOnLoadFailure() {
		if(mRootView.getVisibility() == View.VISIBLE) {
			mRootView.setVisibility(View.VISIBLE);
			mLoadingLayout.setVisibility(View.GONE);
			mLoadFailLayout.setVisibility(View.VISIBLE);
			setPageViewVisibility(View.INVISIBLE);			
		}
	}
	
	/**
	 * OnLoading starts the load; getPageView returns the content view hidden during loading and
	 * failure and shown on completion.
	 */
	public interface OnLoadingListener {
		public void OnLoading();
		public View getPageView();
	}
}
