/*
 * Adds nothing to DigitKeyListener; the appended digit is taken from the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class Key5Listener extends DigitKeyListener
{
	Key5Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
