/*
 * Exercises WebViewManager inside the launched game activity. Init adds a hidden WebView to the
 * activity's view tree, which the test finds by a depth-first search of the decor view. Later
 * calls load a page, set margins and visibility, and pass JavaScript calls and keyboard changes to
 * Unity. Further calls follow the activity through pause, resume and Destroy. Most changes are
 * checked only after the main looper is idled. The second test launches the game twice.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.WebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {
	@Test
	public void webViewShowsPageAndPassesPageCallsToUnity() throws Exception {
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		ActivityController<SyvotiaUnityLauncherActivity> controller = Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
		Activity game = controller.get();
		UnityPlayer.messages.clear();

		WebViewManager.Init("WebViewObject");
		WebView web = findWebView(game.getWindow().getDecorView());
		// Init leaves the view GONE until SetVisibility(true) is called.
		assertEquals(View.GONE, web.getVisibility());

		WebViewManager.LoadUrl("http://www.example.com/notice.html");
		WebViewManager.SetMargins(10, 20, 30, 40);
		WebViewManager.SetVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.example.com/notice.html", shadowOf(web).getLastLoadedUrl());
		// Returning true for a link tells the WebView not to load it itself, so navigation inside
		// the page stays with the manager's client.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/other.html"));
		// Only the top margin is checked: the second argument, 20, becomes topMargin.
		assertEquals(20, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, web.getVisibility());

		// The page calls Unity.call(...): the interface must be there and callable from JavaScript.
		Object unity = shadowOf(web).getJavascriptInterface("Unity");
		// getMethod finds only public methods, and the @JavascriptInterface annotation is what
		// lets page script reach call(). Invoking call() sends {object, "CallFromJS", argument} to
		// Unity.
		Method call = unity.getClass().getMethod("call", String.class);
		assertNotNull(call.getAnnotation(JavascriptInterface.class));
		call.invoke(unity, "close");
		assertArrayEquals(new String[] { "WebViewObject", "CallFromJS", "close" }, last());

		// A global-layout pass is expected to send SetKeyboardVisible with "false" to the Unity
		// object.
		game.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
		assertArrayEquals(new String[] { "WebViewObject", "SetKeyboardVisible", "false" }, last());

		// The activity's pause and resume take scrollY from 0 to 2. OnResume from another thread
		// leaves it at 2 until the main looper runs, then moves it to 4, so each resume adds 2.
		controller.pause().resume();
		assertEquals(2, web.getScrollY());
		// Unity calls OnResume from its own thread as well; the web view is touched on the UI thread only.
		FutureTask<Void> resume = new FutureTask<Void>(WebViewManager::OnResume, null);
		new Thread(resume).start();
		resume.get();
		assertEquals(2, web.getScrollY());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, web.getScrollY());

		// Destroy detaches the WebView; a LoadUrl after it must not throw when the main looper
		// runs the posted work.
		WebViewManager.Destroy();
		assertNull(web.getParent());
		// A page load after Destroy has no web view to go to.
		WebViewManager.LoadUrl("http://www.example.com/notice.html");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webViewShowsInTheGameLaunchedAgain() {
		// Each pass runs Init on a fresh activity, and a WebView must be found in each new decor
		// view, not only in the first.
		for (int i = 0; i < 2; i++) {
			Activity game = GameHost.launch();
			WebViewManager.Init("WebViewObject");
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(findWebView(game.getWindow().getDecorView()));
		}
	}

	private static String[] last() {
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	/**
	 * Depth-first: returns the first WebView met, or null if the tree has none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView web = findWebView(((ViewGroup) view).getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}
}
