/*
 * Adds nothing to DigitKeyListener; the appended text comes from the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class Key2Listener extends DigitKeyListener
{
	Key2Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
