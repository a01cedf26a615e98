/*
 * Receives pinEditable's text as a String after the confirm key has already dismissed the popup.
 */
package com.fentenix.fastpay.keyboard;

/**
 * 安全键盘确定后的回调
 */
public interface KeyboardCallback
{
	void onConfirm(String pin);
}
