/*
 * Stacks a horizontal progress bar above a WebView in a vertical LinearLayout and drives the bar
 * from the page's load progress. The WebChromeClient callback writes each progress value into the
 * bar and hides the bar with GONE once progress reaches 100, so the WebView takes the freed space.
 * Callers configure the WebView and load pages through getWebView().
 */
package com.lannovik.trafficbank.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar on top that hides when the page has loaded.
 */
public class WebViewWithProgress extends LinearLayout {
	private ProgressBar mProgressBar;
	private WebView mWebView;

	public WebViewWithProgress(Context context) {
		super(context);
		init(context);
	}

	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		// 3 dp is converted to pixels and truncated, e.g. 9 px at density 3.
		int barHeight = (int) (3 * getResources().getDisplayMetrics().density);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		mWebView = new WebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Setting a WebViewClient keeps link navigation inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public WebView getWebView() {
		return mWebView;
	}
}
