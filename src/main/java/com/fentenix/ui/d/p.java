/*
 * Vertical layout with a single-line account field above a masked password field. The overloaded
 * a, b and c methods set or read each field's text. They also add a text watcher to the account
 * field or set a touch listener on the password field.
 */
package com.fentenix.ui.d;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 登录弹框View: 帐号和密码输入框
 */
public class p extends LinearLayout
{
	private final EditText account;
	private final EditText password;

	public p(Context context, int type)
	{
		super(context);
		setOrientation(VERTICAL);
		account = new EditText(context);
		account.setHint("请输入帐号");
		account.setSingleLine(true);
		password = new EditText(context);
		password.setHint("请输入密码");
		// The password variation only takes effect when combined with TYPE_CLASS_TEXT, so both
		// flags are ORed together.
		password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addView(account, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(password, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final void a(String text)
	{
		account.setText(text);
	}

	public final void b(String text)
	{
		password.setText(text);
	}

	public final String b()
	{
		return account.getText().toString();
	}

	public final String c()
	{
		return password.getText().toString();
	}

	public final void a(TextWatcher watcher)
	{
		account.addTextChangedListener(watcher);
	}

	public final void a(View.OnTouchListener listener)
	{
		// Replaces any earlier touch listener, whereas the watcher method above adds one more
		// watcher on each call.
		password.setOnTouchListener(listener);
	}
}
