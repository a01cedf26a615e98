// Stand-in for the pay SDK's log helper (the SDK cannot be had).
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.util.Log;

public class f
{
	public static void a(String msg)
	{
		Log.d("iapppay", msg);
	}
}
