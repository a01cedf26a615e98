/*
 * Adds nothing to DigitKeyListener; the typed digit comes from the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class Key9Listener extends DigitKeyListener
{
	Key9Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
