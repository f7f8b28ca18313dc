/*
 * Creates, updates and closes Android progress dialogs. Each show overload returns the dialog, or
 * null if building or displaying it threw an exception. setText and dismiss both accept that null,
 * so a caller can pass the result straight through without checking it.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
	public static ProgressDialog show(Context context, String title, String message) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(title);
			pd.setMessage(message);
			// The user can dismiss this variant. The two resource-based overloads below are not
			// cancelable and only attach the given listener to the dialog.
			pd.setCancelable(true);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}

		return pd;
	}
	
	public static ProgressDialog show(Context context, int titleId, int messageId, DialogInterface.OnCancelListener listener) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setTitle(titleId);
			pd.setMessage(context.getText(messageId));
			pd.setCancelable(false);
			pd.setOnCancelListener(listener);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}

		return pd;
	}

	public static ProgressDialog show(Context context, int messageId, DialogInterface.OnCancelListener listener) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			pd.setMessage(context.getText(messageId));
			pd.setCancelable(false);
			pd.setOnCancelListener(listener);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
			pd = null;
		}

		return pd;
	}

	/**
	 * Only non-null arguments are applied, so passing null for a field leaves its current value on
	 * the dialog.
	 */
	public static void setText(ProgressDialog pd, String title, String message, DialogInterface.OnCancelListener listener) {
		if (pd != null) {
			if (listener != null) {
				pd.setOnCancelListener(listener);
			}

			if (title != null) {
				pd.setTitle(title);
			}

			if (message != null) {
				pd.setMessage(message);
			}
		}
	}

	public static void dismiss(ProgressDialog pd) {
		// Does nothing unless the dialog is showing and still attached to a window. Any exception
		// thrown by dismiss is printed and swallowed.
		if (pd != null && pd.isShowing()) {
			if (pd.getWindow() != null) {
				try {
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
