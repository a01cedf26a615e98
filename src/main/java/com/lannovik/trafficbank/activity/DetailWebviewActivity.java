/*
 * Shows a web page whose address and title come from the url and web_title extras of the launching
 * intent, inside a WebViewWithProgress. onCreate fixes the orientation and hides the keyboard.
 * findViews then configures the inner WebView before initData reads the extras and loadData loads
 * the address, so the settings apply to the first load. The back button closes the activity.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.custom.WebViewWithProgress;

public class DetailWebviewActivity extends Activity implements View.OnClickListener
{
	// back button
	private ImageButton mBackBtn;
	// web title text
	private TextView mWebTitleText;
	// second webview
	private WebView mWebView;
	// second webview with progress bar
	private WebViewWithProgress mWebViewWithProgress;
	private String mUrl = "";
	private String mWebTitle = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_webview);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);//忽略传感器的屏幕旋转
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//隐藏键盘，避免页面往上拉
		findViews();
		initData();
		loadData();
	}

	/**<br>functions: load web data</br> */
	private void loadData()
	{
		// With no url, the page stays blank.
		if(!TextUtils.isEmpty(mUrl))
		{
			mWebView.loadUrl(mUrl);
		}
	}
	
	/**<br>functions: initialize data</br> */
	private void initData()
	{
		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply a bundle.
		mUrl = getIntent().getExtras().getString("url");
		mWebTitle = getIntent().getExtras().getString("web_title");
		if(!TextUtils.isEmpty(mWebTitle))
		{
			mWebTitleText.setText(mWebTitle);
		}
	}

	/**<br>functions:find views</br> */
	private void findViews()
	{
		mBackBtn = (ImageButton)findViewById(R.id.back_btn);
		mWebTitleText = (TextView) findViewById(R.id.title_name_text);
		mWebViewWithProgress = (WebViewWithProgress)findViewById(R.id.detail_webview);
		// get webview
		mWebView = mWebViewWithProgress.getWebView();        
		WebSettings webSettings = mWebView.getSettings();
        // Scripts on the loaded pages do not run; SINGLE_COLUMN lays content out in one column
        // that fits the screen width.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Scrollbars are drawn over the content, so they take no layout width.
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Starts target; when isFinish is true, this activity also finishes and leaves the back stack.
	 */
	private void goActivity(Class<?> target, boolean isFinish)
	{
		Intent intent = new Intent(this, target);
		startActivity(intent);
		if(isFinish)
		{
			finish();
		}
	}
}
