/*
 * Scales dp by the screen density and rounds half up, so 1dp at density 1.5 gives 2px.
 */
package com.fentenix.fastpay.util;

import android.content.Context;

public final class DisplayUtil
{
	private DisplayUtil()
	{
	}

	/**
	 * dip转px
	 */
	public static int dipToPx(float dip, Context context)
	{
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
