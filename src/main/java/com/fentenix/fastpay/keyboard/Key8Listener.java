/*
 * Adds nothing to DigitKeyListener; the clicked button's label is what gets appended.
 */
package com.fentenix.fastpay.keyboard;

final class Key8Listener extends DigitKeyListener
{
	Key8Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
