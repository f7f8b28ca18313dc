/*
 * The root of the floating game-center page (layout nmgc_float_webview): its close button tells
 * the callback onClose.
 */
package com.nearme.gamecenter.open.core.smallboy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * The two-argument constructor is the one used by the layout inflater, which is how this view is
 * built.
 */
public class FloatWebView extends FrameLayout implements IBoy {

	private IBoyAction mCallback;

	public FloatWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so the listener is set here. The callback is looked
		// up when the click happens, so setCallback may come later. Without a callback, a tap does
		// nothing.
		findViewById(GetResource.getIdResource("nmgc_float_webview_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onClose(FloatWebView.this);
				}
			}
		});
	}

	public void setCallback(IBoyAction callback) {
		mCallback = callback;
	}

	@Override
	public WindowManager.LayoutParams getWindowLayoutParams() {
		// The cast expects the view to have been added with WindowManager.LayoutParams. Before the
		// view is added this can be null.
		return (WindowManager.LayoutParams) getLayoutParams();
	}
}
