package com.fentenix.ui.d;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击密码框时清除已保存的密码, 以便重新输入
 */
final class o implements View.OnTouchListener
{
	final j a;

	o(j loginDialog)
	{
		this.a = loginDialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (this.a.b)
		{
			this.a.b = false;
			this.a.c = null;
			this.a.f_2.b("");
		}
		return false;
	}
}
