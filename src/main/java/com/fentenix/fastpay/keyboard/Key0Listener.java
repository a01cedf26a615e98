/*
 * Adds nothing to DigitKeyListener; the typed digit comes from the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class Key0Listener extends DigitKeyListener
{
	Key0Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
