/*
 * Runs on every touch: if b is set, it clears b, nulls c and calls loginView.b(""). Returning
 * false lets the field still process the touch, so focus and cursor placement happen as usual.
 */
package com.fentenix.ui.d;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击密码框时清除已保存的密码, 以便重新输入
 */
final class PasswordTouchListener implements View.OnTouchListener
{
	final j loginDialog;

	PasswordTouchListener(j loginDialog)
	{
		this.loginDialog = loginDialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (this.loginDialog.b)
		{
			this.loginDialog.b = false;
			this.loginDialog.c = null;
			this.loginDialog.loginView.b("");
		}
		return false;
	}
}
