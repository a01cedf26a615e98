/*
 * Adds nothing to DigitKeyListener; the typed digit is read from the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class Key3Listener extends DigitKeyListener
{
	Key3Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
