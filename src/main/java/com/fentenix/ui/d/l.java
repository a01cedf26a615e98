package com.fentenix.ui.d;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class l implements android.content.DialogInterface.OnClickListener
{
	final j a;

	l(j loginDialog)
	{
		this.a = loginDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{

		com.fentenix.pay.mobile.iapppaysecservice.utils.g.a("24105", null);
		InputMethodManager inputMethodManager = (InputMethodManager)this.a.h.getSystemService("input_method");
		View currentFocus = this.a.g.getCurrentFocus();
		if (currentFocus != null)
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		if(this.a.k != null){
			this.a.k.login(1, null, null, this.a.b);
		}
	}
}
