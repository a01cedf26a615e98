/*
 * Register button handler: hides the soft keyboard using the focused view's window token. It then
 * calls loginListener.login with mode 1, a null account and password, and the current b flag. No
 * length check is applied.
 */
package com.fentenix.ui.d;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class RegisterClickListener implements android.content.DialogInterface.OnClickListener
{
	final j loginDialog;

	RegisterClickListener(j loginDialog)
	{
		this.loginDialog = loginDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{

		com.fentenix.pay.mobile.iapppaysecservice.utils.g.a("24105", null);
		InputMethodManager inputMethodManager = (InputMethodManager)this.loginDialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to hide the keyboard from, so that step is
		// skipped.
		View currentFocus = this.loginDialog.dialog.getCurrentFocus();
		if (currentFocus != null)
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		if(this.loginDialog.loginListener != null){
			this.loginDialog.loginListener.login(1, null, null, this.loginDialog.b);
		}
	}
}
