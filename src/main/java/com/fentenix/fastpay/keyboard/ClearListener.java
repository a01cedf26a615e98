/*
 * Click handler that empties the keyboard's shared pinEditable buffer in one step, whatever its
 * length.
 */
package com.fentenix.fastpay.keyboard;

import android.view.View;

/**
 * 清空输入
 */
final class ClearListener implements View.OnClickListener
{
	private final SecureKeyboard keyboard;

	ClearListener(SecureKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public void onClick(View v)
	{
		keyboard.pinEditable.clear();
	}
}
