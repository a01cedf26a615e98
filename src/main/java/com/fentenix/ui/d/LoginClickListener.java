/*
 * Login button handler: hides the soft keyboard and reads the account plus a second value. If
 * either has fewer than six characters, it shows a toast. Otherwise it calls loginListener.login
 * with mode 0 and the b flag.
 */
package com.fentenix.ui.d;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

final class LoginClickListener implements android.content.DialogInterface.OnClickListener
{
	final j loginDialog;

	LoginClickListener(j loginDialog)
	{
		this.loginDialog = loginDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{

		com.fentenix.pay.mobile.iapppaysecservice.utils.g.a("24101", null);
		InputMethodManager inputMethodManager = (InputMethodManager)this.loginDialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = this.loginDialog.dialog.getCurrentFocus();
		// getCurrentFocus is null when nothing in the dialog has focus; hiding the keyboard is
		// then skipped.
		if (currentFocus != null)
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		String dc;
		String account = this.loginDialog.loginView.b();
		// With b set, the stored c is used instead of whatever loginView.c() would return.
		if (this.loginDialog.b)
		{
			
			dc = this.loginDialog.c;
		}
		else
		{
			dc = this.loginDialog.loginView.c();
		}
		boolean valid =true;
		// Example: account "abc123" with a five-character second value shows the toast, and login
		// is never called.
		if (account.length() < 6 || dc.length() < 6) {
			Toast.makeText(this.loginDialog.context, "用户名或密码至少6位，请重新输入", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		if(valid && this.loginDialog.loginListener != null){
			this.loginDialog.loginListener.login(0, account, dc,this.loginDialog.b);
		}
	}
}
