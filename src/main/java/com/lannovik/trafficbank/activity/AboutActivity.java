/*
 * Shows the app's version name with a leading V and closes when the back button is tapped.
 */
package com.lannovik.trafficbank.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannovik.trafficbank.R;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements View.OnClickListener {
	private ImageButton mBackBtn;
	private TextView mAboutVersionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		// Views are looked up after setContentView, because findViewById returns null before a
		// layout is set; initData then needs mAboutVersionText from findViews.
		findViews();
		initData();
		
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		String pkName = this.getPackageName();
		try {
			// If the package lookup fails, the exception is printed and the text keeps its layout
			// default.
			String versionName = this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			mAboutVersionText.setText("V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		mBackBtn=(ImageButton) findViewById(R.id.back_btn);
		mAboutVersionText=(TextView) findViewById(R.id.about_version_text);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			default:
				break;
		}
	}
	
	
}
