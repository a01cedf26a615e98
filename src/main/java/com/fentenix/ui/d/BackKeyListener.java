/*
 * Returns true for every back-key event, so no default back handling runs, but calls
 * loginDialog.a() only on ACTION_UP, giving one call per press. Other keys return false and pass
 * on.
 */
package com.fentenix.ui.d;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 返回键关闭登录弹框
 */
final class BackKeyListener implements DialogInterface.OnKeyListener
{
	final j loginDialog;

	BackKeyListener(j loginDialog)
	{
		this.loginDialog = loginDialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			this.loginDialog.a();
		}
		return true;
	}
}
