/*
 * Adds nothing to DigitKeyListener; the clicked button's label decides which digit is typed.
 */
package com.fentenix.fastpay.keyboard;

final class Key4Listener extends DigitKeyListener
{
	Key4Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
