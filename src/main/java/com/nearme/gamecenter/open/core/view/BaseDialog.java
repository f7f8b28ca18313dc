/*
 * Base of the SDK's dialogs, shown with one of the SDK's dialog themes.
 */
package com.nearme.gamecenter.open.core.view;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
