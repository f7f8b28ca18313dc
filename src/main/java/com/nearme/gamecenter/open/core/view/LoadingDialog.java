/*
 * A small dialog with a spinner and a text, shown while the SDK waits for the server. Without a
 * text it shows nmgc_global_handing.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;

public class LoadingDialog extends BaseDialog {

	private String mText;

	public LoadingDialog(Context context) {
		this(context, context.getString(GetResource.getStringResource("nmgc_global_handing")));
	}

	public LoadingDialog(Context context, String text) {
		super(context, GetResource.getStyleResource("nmgc_common_dialog"));
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource("dialog_loading"));
		((TextView) findViewById(GetResource.getIdResource("dialog_loading_text"))).setText(mText);
	}
}
