/*
 * Shared digit-key behaviour: the clicked view is cast to Button and its label is appended to
 * pinEditable, so each key's own text decides what it types.
 */
package com.fentenix.fastpay.keyboard;

import android.view.View;
import android.widget.Button;

/**
 * 数字键: 把按钮上显示的数字追加到输入框 (经过长度过滤)
 */
abstract class DigitKeyListener implements View.OnClickListener
{
	private final SecureKeyboard keyboard;

	DigitKeyListener(SecureKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public final void onClick(View v)
	{
		keyboard.pinEditable.append(((Button) v).getText());
	}
}
