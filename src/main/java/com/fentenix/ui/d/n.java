package com.fentenix.ui.d;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 修改帐号时清除已保存的密码
 */
final class n implements TextWatcher
{
	final j a;

	n(j loginDialog)
	{
		this.a = loginDialog;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		if (this.a.b)
		{
			this.a.b = false;
			this.a.c = null;
			this.a.f_2.b("");
		}
	}
}
