/*
 * Shows the sliding left menu with three entries, and a click on any of them asks the hosting
 * MainActivity to select a tab through setTabSelection.
 */
package com.lannovik.trafficbank.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.MainActivity;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout goMallRel, goTrafficRechargeRel, goGameRechargeRel;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The layout is inflated with a null parent, so the layout_ attributes on its root element
		// are not applied.
		View rootView = inflater.inflate(R.layout.slidingmenu_left, null);
		goMallRel = (RelativeLayout) rootView.findViewById(R.id.go_mall);
		goTrafficRechargeRel = (RelativeLayout) rootView.findViewById(R.id.go_traffic_recharge);
		goGameRechargeRel = (RelativeLayout) rootView.findViewById(R.id.go_game_recharge);
		
		goMallRel.setOnClickListener(this);
		goTrafficRechargeRel.setOnClickListener(this);
		goGameRechargeRel.setOnClickListener(this);
		
		return rootView;
	}
	
	private void switchFragment(int index) {
		// Returns without doing anything when the fragment is detached. It also does nothing when
		// the host activity is not a MainActivity.
		if (getActivity() == null) {
			return ;
		}
		
		if (getActivity() instanceof MainActivity) {
			MainActivity main = (MainActivity)getActivity();
			main.setTabSelection(index);
			
			Handler handler= new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				}
			}, 50);
		}
	}

	@Override
	public void onClick(View v) {
		// All three menu entries pass the same tab index, 2, to switchFragment.
		switch (v.getId()) {
		case R.id.go_mall:
			switchFragment(2);
			break;
		case R.id.go_traffic_recharge:
			switchFragment(2);
			break;
		case R.id.go_game_recharge:
			switchFragment(2);
			break;
		}
	}
}
