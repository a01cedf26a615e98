/*
 * Hides the tagged description view of the leaving and entering pages during a page change, then
 * shows it on the new page with a 400 ms fade-in.
 */
package com.lannovik.trafficbank.wedget.viewimage.Animations;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.lannovik.trafficbank.wedget.viewimage.SliderTypes.TextSliderView;

/**
 * Hides a page's description while pages change and fades it in once the new page is shown.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

	@Override
	public void onPrepareCurrentItemLeaveScreen(View current) {
		setDescriptionVisible(current, false);
	}

	@Override
	public void onPrepareNextItemShowInScreen(View next) {
		setDescriptionVisible(next, false);
	}

	@Override
	public void onCurrentItemDisappear(View current) {
	}

	@Override
	public void onNextItemAppear(View next) {
		View description = setDescriptionVisible(next, true);
		if (description != null) {
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(400);
			description.startAnimation(fadeIn);
		}
	}

	/**
	 * Finds the view tagged DESCRIPTION_TAG; INVISIBLE keeps its layout space, and a null page or
	 * a page without that tag changes nothing and returns null.
	 */
	private View setDescriptionVisible(View page, boolean visible) {
		View description = page == null ? null : page.findViewWithTag(TextSliderView.DESCRIPTION_TAG);
		if (description != null) {
			description.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
		return description;
	}
}
