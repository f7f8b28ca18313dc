/*
 * Adds views in their own window over the current activity and removes them again.
 */
package com.nearme.gamecenter.open.core.smallboy;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ViewUtil {

	/**
	 * Window parameters by use: 0 the welcome banner at the top (not touchable), 1 the sprite
	 * (dragged by x/y from the top left), 3 the game-center page over the whole screen.
	 */
	public static WindowManager.LayoutParams getAdLayout(int type) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		switch (type) {
		case 0:
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			break;
		case 1:
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			break;
		default:
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			break;
		}
		return params;
	}

	public static void addViewToTop(Context context, View view, WindowManager.LayoutParams params) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(view, params);
	}

	/**
	 * Does nothing for a null view or one that is not shown.
	 */
	public static void removeViewInTop(Context context, View view) {
		if (view == null || view.getParent() == null) {
			return;
		}
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(view);
		} catch (Exception e) {
		}
	}

	public static void updateViewInTop(Context context, View view, WindowManager.LayoutParams params) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.updateViewLayout(view, params);
	}
}
