/*
 * Checks the floating sprite the game center adds over the game after login. Resuming the activity
 * adds one window. A tap on that window adds a FloatWebView that loads the game center web page
 * with an OAuth token parameter. Pausing removes both windows and saves the sprite's position in
 * the game center preferences. Windows are counted through Robolectric's shadow window manager.
 */
package com.nordanix.plugins.glucniap.oppo;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.smallboy.FloatWebView;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.oauth.provider.URLProvider;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.nordanix.plugins.glucniap.oppo.login.LoginProcess;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OppoSpriteTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private ActivityController<SyvotiaUnityLauncherActivity> controller;
	private SyvotiaUnityLauncherActivity game;

	@Before
	public void setUp() throws Exception {
		// Login state and the message log are static, so both are cleared to keep earlier tests
		// from leaking a logged-in user or old messages.
		LoginProcess.Instance().uInfo = null;
		UnityPlayer.messages.clear();
		// The controller is kept so the test can drive pause and resume itself.
		controller = Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class).setup();
		game = controller.get();
		ASyvotiaSDKManager.Init(false);
		waitFor(() -> game.getSharedPreferences("com.nearme.gamecenter.open", 0).getInt("open.appcode", -1) > 0);
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		// Copies the views into a new list, so later adds and removes don't change a result
		// already taken.
		return new ArrayList<View>(wm.getViews());
	}

	@Test
	public void resumeShowsSpriteWhoseClickOpensTopWebViewAndPauseHidesBoth() throws Exception {
		ASyvotiaSDKManager.Login();
		next(game, LogoActivity.class);
		waitFor(() -> ASyvotiaSDKManager.IsLoggedIn());
		int before = windows().size();
		// The sprite appears on resume after login, so the activity is paused and resumed once
		// login is done.
		controller.pause().resume();
		// Runs the work posted to the main looper, which is where the window gets added.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, windows().size());

		// The newest window is the sprite.
		View boy = windows().get(windows().size() - 1);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap.
		boy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		boy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		View page = windows().get(windows().size() - 1);
		assertTrue(page instanceof FloatWebView);
		String url = shadowOf((WebView) page.findViewById(GetResource.getIdResource("nmgc_float_webview"))).getLastLoadedUrl();
		// The token is passed URL-encoded inside param, where %3D stands for '='.
		assertTrue(url, url.startsWith(URLProvider.GC_WEB_AD_URL + "?param=oauth_token%3D"));

		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing removes the web page and the sprite, so the count drops back to its value before
		// the resume.
		assertEquals(before, windows().size());
		assertNull(boy.getParent());
		// The sprite was never dragged, and the saved position reads 0;0.
		assertEquals("0;0", game.getSharedPreferences("com.nearme.gamecenter.open", 0).getString("open.boy_position", null));
	}
}
