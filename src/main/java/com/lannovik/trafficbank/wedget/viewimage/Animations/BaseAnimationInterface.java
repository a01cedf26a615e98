/*
 * Hooks for animating the current view leaving and the next view appearing, in two stages.
 */
package com.lannovik.trafficbank.wedget.viewimage.Animations;

import android.view.View;

public interface BaseAnimationInterface {

	void onPrepareCurrentItemLeaveScreen(View current);
	
	void onPrepareNextItemShowInScreen(View next);
	
	void onCurrentItemDisappear(View current);
	
	void onNextItemAppear(View next);
}
