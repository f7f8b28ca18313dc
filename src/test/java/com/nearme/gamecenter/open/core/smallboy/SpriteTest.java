/*
 * Tests the floating sprite that the SDK adds over the game as a window. Touches are sent straight
 * to its view to click or drag it. A click opens a FloatWebView window only when a player is
 * signed in, and a drag stores the offset under open.boy_position for the next show. After login a
 * daily notice opens unless the stored open.daily_notice time is from today. The helpers find
 * these windows through the shadow WindowManager's list of added views, since none of them is an
 * activity.
 */
package com.nearme.gamecenter.open.core.smallboy;

import static com.nearme.gamecenter.open.GcTestSupport.visitorLogin;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.oauth.provider.URLProvider;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = gc.startSdk();
	}

	/** The window of this class over the game, or null. */
	private View window(Class<?> cls) {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (cls.isInstance(v)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Takes the sprite to be the first added view whose window params use TOP|LEFT gravity; after
	 * doDismissSprite none is found and null comes back.
	 */
	private View boy() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) v.getLayoutParams()).gravity == (android.view.Gravity.TOP | android.view.Gravity.LEFT)) {
				return v;
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Builds one MotionEvent with the same time for down and event and no meta state, and
		// dispatches it to the view directly.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void clickOpensTopWebViewWhenSignedInAndClosePageClosesIt() throws Exception {
		GCInternal.getInstance().doShowSprite(game);
		// A down and up at the same point is a click; while signed out it only shows the not-login
		// toast and adds no page window.
		touch(boy(), MotionEvent.ACTION_DOWN, 10, 10);
		touch(boy(), MotionEvent.ACTION_UP, 10, 10);
		assertEquals(game.getString(GetResource.getStringResource("nmgc_not_login")), ShadowToast.getTextOfLatestToast());
		assertNull(window(FloatWebView.class));

		visitorLogin(game);
		touch(boy(), MotionEvent.ACTION_DOWN, 10, 10);
		touch(boy(), MotionEvent.ACTION_UP, 10, 10);
		View page = window(FloatWebView.class);
		WebView web = (WebView) page.findViewById(GetResource.getIdResource("nmgc_float_webview"));
		String token = GCInternal.getInstance().getAccessToken().split("&")[0].split("=")[1];
		// The loaded URL must carry getWebNeedLoginInfo of the current token as param and the IMEI
		// as Ext-System.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(URLProvider.GC_WEB_AD_URL
				+ "?param=" + NMActionHandler.getWebNeedLoginInfo(token) + "&Ext-System=860000000000001;"));
		NMActionHandler bridge = (NMActionHandler) shadowOf(web).getJavascriptInterface("android");
		// photoChoice, an empty JSON object and a bare closePage string all leave the page open;
		// only the JSON closePage action removes the FloatWebView window, and the sprite stays.
		bridge.doAction("{\"aciontName\":\"photoChoice\",\"params\":\"setHead\"}");
		bridge.doAction("{}");
		bridge.doAction("closePage");
		assertNotNull(window(FloatWebView.class));
		bridge.doAction("{\"aciontName\":\"closePage\"}");
		assertNull(window(FloatWebView.class));
		assertNotNull(boy());
	}

	@Test
	public void dragSavesPositionWhichTheNextShowRestores() throws Exception {
		GCInternal.getInstance().doShowSprite(game);
		touch(boy(), MotionEvent.ACTION_DOWN, 10, 10);
		// The move ends 100 to the right of and 200 below the press point, and on release that
		// offset is saved as 100;200.
		touch(boy(), MotionEvent.ACTION_MOVE, 110, 210);
		touch(boy(), MotionEvent.ACTION_UP, 110, 210);
		assertEquals("100;200", GCInternal.getInstance().getStringPreByTag("open.boy_position"));
		GCInternal.getInstance().doDismissSprite(game);
		assertNull(boy());

		// Showing the sprite again puts the saved pair back into its window params as x 100 and y
		// 200.
		GCInternal.getInstance().doShowSprite(game);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) boy().getLayoutParams();
		assertEquals(100, params.x);
		assertEquals(200, params.y);
	}

	private void noticeLastShown(long time) {
		// Turns the server's notice on and stores the last shown time as a millisecond string
		// under open.daily_notice in the SDK preferences.
		gc.server.notice = true;
		game.getSharedPreferences("com.nearme.gamecenter.open", 0).edit()
				.putString("open.daily_notice", String.valueOf(time)).commit();
	}

	@Test
	public void dailyNoticeShowsOnSameDayOfAnotherMonth() throws Exception {
		// One month back keeps the same day of month, so this checks that a matching day in
		// another month does not count as today.
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		noticeLastShown(monthAgo.getTimeInMillis());
		visitorLogin(game);
		waitFor(() -> window(FloatWebView.class) != null);
		long shown = Long.parseLong(GCInternal.getInstance().getStringPreByTag("open.daily_notice"));
		// The stored time must now lie within the last minute, so showing the notice rewrote it.
		assertTrue(System.currentTimeMillis() - shown < 60000);
		window(FloatWebView.class).findViewById(GetResource.getIdResource("nmgc_float_webview_close")).performClick();
		assertNull(window(FloatWebView.class));
	}

	@Test
	public void dailyNoticeShownTodayIsNotShownAgain() throws Exception {
		noticeLastShown(System.currentTimeMillis());
		visitorLogin(game);
		// The notice is requested, yet no window may open; the sleep and the main looper idle let
		// any reply posted to the main thread run before the null check.
		waitFor(() -> gc.server.calls.toString().contains("open/notice"));
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(window(FloatWebView.class));
	}
}
