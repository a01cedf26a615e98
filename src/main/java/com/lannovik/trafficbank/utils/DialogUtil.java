/*
 * Static helpers for one shared progress dialog and for simple alert dialogs.
 */
package com.lannovik.trafficbank.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannovik.trafficbank.R;

import java.lang.reflect.Field;

/**
 * 对话框工具
 */
public class DialogUtil {
	/**
	 * At most one progress dialog is tracked; showProgress closes the previous one before it
	 * creates the next.
	 */
	private static ProgressDialog mProgressDialog;

	public static void showProgress(Context context, String msg) {
		dismissProgress();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public static void showProgress(Context context, int resId) {
		showProgress(context, context.getString(resId));
	}

	public static void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// Dismiss errors, such as the owning window being gone, are printed and ignored, and
			// the reference is cleared either way.
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}

	public static void showDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// The positive and negative buttons use the ok and cancel strings; a null listener still
		// lets the button close the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, okListener)
				.setNegativeButton(R.string.cancel, cancelListener).show();
	}

	public static AlertDialog.Builder newBuilder(Context context, int titleRes) {
		return new AlertDialog.Builder(context).setTitle(titleRes);
	}

	/** keepOpen为true时，当前按钮点击后对话框不关闭 */
	public static void setDialogOpened(DialogInterface dialog, boolean keepOpen) {
		try {
			// Writes !keepOpen into the private mShowing field of Dialog by reflection; if the
			// field cannot be found or set, the exception is only printed.
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, !keepOpen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
