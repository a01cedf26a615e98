/*
 * A dialog with a title, an optional content view and two equal-width buttons, built in code by
 * the nested builder a. Its setters store values and return the builder for chaining. b() then
 * assembles the layout, applies cancelability and shows the dialog at once, so callers receive a
 * dialog that is already visible.
 */
package com.fentenix.ui.d;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录弹框: 标题, 内容View, 两个按钮
 */
public class b extends Dialog
{
	b(Context context)
	{
		super(context);
	}

	public static class a
	{
		private final Context context;
		private String title;
		private View content;
		/**
		 * The dialog can be cancelled unless a(false) is called.
		 */
		private boolean cancelable = true;
		private String firstText, secondText;
		private DialogInterface.OnClickListener firstListener, secondListener;

		public a(Context context)
		{
			this.context = context;
		}

		public a c(String title)
		{
			this.title = title;
			return this;
		}

		public a a(View content)
		{
			this.content = content;
			return this;
		}

		public a a(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}

		// 第一个按钮 (登录)
		public a a(String text, DialogInterface.OnClickListener listener)
		{
			this.firstText = text;
			this.firstListener = listener;
			return this;
		}

		// 第二个按钮 (注册)
		public a b(String text, DialogInterface.OnClickListener listener)
		{
			this.secondText = text;
			this.secondListener = listener;
			return this;
		}

		/**
		 * 创建并显示弹框
		 */
		public b b()
		{
			b dialog = new b(context);
			// Must run before setContentView, because window features cannot be requested once
			// content has been set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			// Padding is in raw pixels, not dp.
			root.setPadding(20, 20, 20, 20);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(20);
			root.addView(titleView);
			// A null content view is skipped, leaving only the title and the buttons.
			if (content != null)
			{
				root.addView(content, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Zero width with weight 1 makes the two buttons split the row equally; both buttons
			// share this one params object.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1.0f);
			buttons.addView(button(dialog, firstText, firstListener,
					DialogInterface.BUTTON_POSITIVE), lp);
			buttons.addView(button(dialog, secondText, secondListener,
					DialogInterface.BUTTON_NEGATIVE), lp);
			root.addView(buttons);
			dialog.setContentView(root);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}

		/**
		 * Wraps the DialogInterface listener in a View click listener that reports this dialog and
		 * the given BUTTON_ constant. A click never dismisses the dialog by itself, and a null
		 * listener makes the button do nothing.
		 */
		private Button button(final b dialog, String text,
				final DialogInterface.OnClickListener listener, final int which)
		{
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onClick(dialog, which);
					}
				}
			});
			return button;
		}
	}
}
