/*
 * Only afterTextChanged acts. When the dialog's b flag is set, it clears b, nulls c and calls
 * loginView.b with an empty string. The reset therefore runs once each time b is set, not on every
 * edit.
 */
package com.fentenix.ui.d;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 修改帐号时清除已保存的密码
 */
final class AccountTextWatcher implements TextWatcher
{
	final j loginDialog;

	AccountTextWatcher(j loginDialog)
	{
		this.loginDialog = loginDialog;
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
		if (this.loginDialog.b)
		{
			this.loginDialog.b = false;
			this.loginDialog.c = null;
			this.loginDialog.loginView.b("");
		}
	}
}
