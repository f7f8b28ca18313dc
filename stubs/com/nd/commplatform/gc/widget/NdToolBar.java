/*
 * Stand-in for the 91 SDK's floating toolbar: a small plain view (tagged "NdToolBar") laid over
 * the activity, hidden until show.
 */
package com.nd.commplatform.gc.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NdToolBar {
	private final TextView view;

	private NdToolBar(TextView view) {
		this.view = view;
	}

	/** The place (a screen position) is not told apart here: the bar sits at the left edge. */
	public static NdToolBar create(Activity activity, int place) {
		TextView view = new TextView(activity);
		view.setTag("NdToolBar");
		view.setText("91");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
		view.setVisibility(View.GONE);
		activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		return new NdToolBar(view);
	}

	public void show() {
		view.setVisibility(View.VISIBLE);
	}

	public void hide() {
		view.setVisibility(View.GONE);
	}

	public void recycle() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
