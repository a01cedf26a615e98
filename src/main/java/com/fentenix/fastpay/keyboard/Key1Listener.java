/*
 * Adds nothing to DigitKeyListener; what gets typed is the clicked button's label.
 */
package com.fentenix.fastpay.keyboard;

final class Key1Listener extends DigitKeyListener
{
	Key1Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
