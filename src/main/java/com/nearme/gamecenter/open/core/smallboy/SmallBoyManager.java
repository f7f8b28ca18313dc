/*
 * Shows the game-center sprite: a small icon floating over the game (layout
 * nmgc_boy_dialog_layout) that can be dragged and tapped. It starts where the pref
 * "open.boy_position" ("x;y") left it.
 */
package com.nearme.gamecenter.open.core.smallboy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.model.Configuration;
import com.nearme.gamecenter.open.core.util.GetResource;

public class SmallBoyManager {

	/**
	 * There is at most one sprite at a time. Showing it over a different activity replaces it.
	 */
	private Boy mDefaultBoy;

	public SmallBoyManager() {
	}

	/**
	 * Shows the sprite over the activity, or only gives it the new action when it is already shown
	 * there.
	 */
	public void showDefaultBoy(Activity activity, IBoyAction action) {
		// The sprite is reused only when it belongs to the same activity and its view is still
		// attached to a window.
		if (mDefaultBoy != null && mDefaultBoy.mActivity == activity && mDefaultBoy.mView.getParent() != null) {
			mDefaultBoy.mAction = action;
			return;
		}
		// The old sprite is removed from the activity it was added to, which is not necessarily
		// the one passed in.
		dimissDefaultBoy(activity);
		mDefaultBoy = new Boy(activity, action);
		ViewUtil.addViewToTop(activity, mDefaultBoy.mView, mDefaultBoy.mParams);
	}

	public void dimissDefaultBoy(Activity activity) {
		if (mDefaultBoy != null) {
			// The field is not cleared, so getDefaultBoy still returns the sprite after it has
			// been removed.
			ViewUtil.removeViewInTop(mDefaultBoy.mActivity, mDefaultBoy.mView);
		}
	}

	public IBoy getDefaultBoy() {
		return mDefaultBoy;
	}

	/**
	 * Each sprite is its own touch listener, so drag state lives next to the window parameters it
	 * changes.
	 */
	private static class Boy implements IBoy, View.OnTouchListener {
		private Activity mActivity;
		private IBoyAction mAction;
		private View mView;
		private WindowManager.LayoutParams mParams;
		private float mDownX, mDownY;
		private int mStartX, mStartY;
		private boolean mMoved;

		Boy(Activity activity, IBoyAction action) {
			mActivity = activity;
			mAction = action;
			mView = LayoutInflater.from(activity).inflate(GetResource.getLayoutResource("nmgc_boy_dialog_layout"), null);
			mView.setOnTouchListener(this);
			// Type 1 uses top-left gravity, so x and y are pixel offsets from the top left corner.
			mParams = ViewUtil.getAdLayout(1);
			// A saved "x;y" such as "40;300" places the sprite at x 40, y 300. Parsing stops at
			// the first failure. For example, "40;abc" sets x to 40 and leaves y at its default of
			// 0.
			String position = GCInternal.getInstance().getStringPreByTag(Configuration.PRE_DATA_BOY_POSITION);
			if (position != null) {
				try {
					String[] xy = position.split(";");
					mParams.x = Integer.parseInt(xy[0]);
					mParams.y = Integer.parseInt(xy[1]);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public WindowManager.LayoutParams getWindowLayoutParams() {
			return mParams;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the view's own coordinates shift as its
				// window moves under the finger.
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mStartX = mParams.x;
				mStartY = mParams.y;
				mMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - mDownX;
				float dy = event.getRawY() - mDownY;
				int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
				// Before a drag starts, moves within the touch slop count as a shaky tap. For
				// example, with a slop of 16, dx 10 does nothing, while dx 20 puts x at start plus
				// 20. Once the sprite has moved, every later move follows the finger.
				if (mMoved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
					mMoved = true;
					mParams.x = mStartX + (int) dx;
					mParams.y = mStartY + (int) dy;
					ViewUtil.updateViewInTop(mActivity, mView, mParams);
					mAction.onMove();
				}
				break;
			// On release, a drag reports onMoveEnd. Otherwise it counts as a tap and reports
			// onClick with this sprite.
			case MotionEvent.ACTION_UP:
				if (mMoved) {
					mAction.onMoveEnd();
				} else {
					mAction.onClick(this);
				}
				break;
			}
			// Returning true, including on the down event, keeps the rest of the gesture coming to
			// this listener.
			return true;
		}
	}
}
