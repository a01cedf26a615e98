/*
 * Converts dp to pixels by multiplying by the display density, with no rounding.
 */
package com.lannovik.trafficbank.custom;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class ScreenUtils {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
