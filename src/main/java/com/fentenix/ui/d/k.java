package com.fentenix.ui.d;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

final class k implements android.content.DialogInterface.OnClickListener
{
	final j a;

	k(j loginDialog)
	{
		this.a = loginDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{

		com.fentenix.pay.mobile.iapppaysecservice.utils.g.a("24101", null);
		InputMethodManager inputMethodManager = (InputMethodManager)this.a.h.getSystemService("input_method");
		View currentFocus = this.a.g.getCurrentFocus();
		if (currentFocus != null)
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		String dc;
		String account = this.a.f_2.b();
		if (this.a.b)
		{
			
			dc = this.a.c;
		}
		else
		{
			dc = this.a.f_2.c();
		}
		boolean b =true;
		if (account.length() < 6 || dc.length() < 6) {
			Toast.makeText(this.a.h, "用户名或密码至少6位，请重新输入", Toast.LENGTH_SHORT).show();
			b = false;
		}
		if(b && this.a.k != null){
			this.a.k.login(0, account, dc,this.a.b);
		}
	}
}
