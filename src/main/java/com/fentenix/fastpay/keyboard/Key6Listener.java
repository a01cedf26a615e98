/*
 * Adds nothing to DigitKeyListener; the typed text comes from whatever the clicked button shows.
 */
package com.fentenix.fastpay.keyboard;

final class Key6Listener extends DigitKeyListener
{
	Key6Listener(SecureKeyboard keyboard)
	{
		super(keyboard);
	}
}
