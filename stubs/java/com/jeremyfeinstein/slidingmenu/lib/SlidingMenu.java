// Stand-in for the SlidingMenu library (not served here).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout
{
	public SlidingMenu(Context context)
	{
		super(context);
	}

	public interface OnOpenListener
	{
		void onOpen();
	}
}
