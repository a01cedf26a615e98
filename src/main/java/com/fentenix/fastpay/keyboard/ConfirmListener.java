/*
 * Confirm click that dismisses the popup first, then passes pinEditable as a String to the
 * callback; with no callback registered, nothing receives the text.
 */
package com.fentenix.fastpay.keyboard;

import android.view.View;

/**
 * 确定: 关闭键盘并把输入内容交给callback
 */
final class ConfirmListener implements View.OnClickListener
{
	private final SecureKeyboard keyboard;

	ConfirmListener(SecureKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public void onClick(View v)
	{
		keyboard.popupWindow.dismiss();
		if (keyboard.callback != null)
		{
			keyboard.callback.onConfirm(keyboard.pinEditable.toString());
		}
	}
}
