/*
 * Deletes only pinEditable's final character, so "12" becomes "1"; the length check makes a press
 * on an empty buffer do nothing.
 */
package com.fentenix.fastpay.keyboard;

import android.text.Editable;
import android.view.View;

/**
 * 删除最后一个字符
 */
final class DeleteListener implements View.OnClickListener
{
	private final SecureKeyboard keyboard;

	DeleteListener(SecureKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public void onClick(View v)
	{
		Editable text = keyboard.pinEditable;
		int length = text.length();
		if (length > 0)
		{
			text.delete(length - 1, length);
		}
	}
}
