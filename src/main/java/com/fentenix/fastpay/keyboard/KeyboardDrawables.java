/*
 * Builds new background drawables on every call. Digit keys and function keys each get a state
 * list that switches between two rounded, bordered shapes when pressed. The popup gets a
 * translucent black fill.
 */
package com.fentenix.fastpay.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fentenix.fastpay.util.DisplayUtil;

/**
 * 安全键盘的背景
 */
final class KeyboardDrawables
{
	private KeyboardDrawables()
	{
	}

	// 数字键: 浅色, 按下变暗
	static Drawable keyBackground(Context context)
	{
		return keyStates(context, "#f2f4f6", "#9aa3ab");
	}

	// 功能键
	static Drawable functionKeyBackground(Context context)
	{
		return keyStates(context, "#c5cdd4", "#7d8891");
	}

	// 半透明遮罩
	static Drawable popupBackground()
	{
		return new ColorDrawable(0x80000000);
	}

	private static Drawable keyStates(Context context, String normal, String pressed)
	{
		StateListDrawable states = new StateListDrawable();
		// The pressed entry must come first: a StateListDrawable uses the first entry that
		// matches, and the empty state set added next matches every state.
		states.addState(new int[] { android.R.attr.state_pressed }, rounded(context, pressed));
		states.addState(new int[0], rounded(context, normal));
		return states;
	}

	private static Drawable rounded(Context context, String color)
	{
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor(color));
		// Border width and corner radius are converted from dp, so they keep the same physical
		// size at any screen density.
		gd.setStroke(DisplayUtil.dipToPx(1, context), Color.parseColor("#212a37"));
		gd.setCornerRadius(DisplayUtil.dipToPx(4, context));
		return gd;
	}
}
