/*
 * Adds nothing to DigitKeyListener; the digit appended is the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class Key7Listener extends DigitKeyListener
{
	Key7Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
