// Stand-in for the pay SDK's event recorder (the SDK cannot be had): logs the event.
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.util.Log;

public class g
{
	public static void a(String eventId, String extra)
	{
		Log.d("iapppay", "event " + eventId + " " + extra);
	}
}
