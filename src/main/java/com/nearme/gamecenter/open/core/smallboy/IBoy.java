/*
 * A view floating over the game in its own window.
 */
package com.nearme.gamecenter.open.core.smallboy;

import android.view.WindowManager;

public interface IBoy {

	WindowManager.LayoutParams getWindowLayoutParams();
}
