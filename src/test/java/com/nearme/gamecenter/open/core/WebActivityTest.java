/*
 * Checks the web pages the SDK opens for a player. The forum and profile entry points refuse with
 * a toast until a visitor has signed in, then load their URL with the OAuth token, app key and SDK
 * version packed into one percent-encoded param. The second test follows the JavaScript bridge
 * named "android" from the games page into a titled sub page and checks which doAction payloads
 * close it.
 */
package com.nearme.gamecenter.open.core;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.visitorLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.oauth.provider.URLProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = gc.startSdk();
	}

	private String login() throws Exception {
		visitorLogin(game);
		// Keeps the bare token: for oauth_token=k1&oauth_token_secret=s1 the two splits give k1.
		return GCInternal.getInstance().getAccessToken().split("&")[0].split("=")[1];
	}

	/**
	 * WebActivity and WebViewBarActivity hold their WebView under the same id, so one lookup
	 * serves either screen.
	 */
	private static WebView web(Activity screen) {
		return (WebView) screen.findViewById(GetResource.getIdResource("webview_bar_webview"));
	}

	@Test
	public void forumAndProfilePagesLoadWithLoginInfo() throws Exception {
		GCInternal.getInstance().doShowForum(game);
		// Without a login, doShowForum only shows the not-login toast and starts no activity.
		assertEquals(game.getString(GetResource.getStringResource("nmgc_not_login")), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		String token = login();
		// %3D and %26 are the encoded = and & of the inner query, so the whole login info travels
		// as the value of the single param key.
		String param = "?param=oauth_token%3D" + token + "%26appKey%3Dtest-app-key%26sdkVersion%3D161&Ext-System=860000000000001;";
		GCInternal.getInstance().doShowForum(game);
		String games = shadowOf(web(next(game, WebActivity.class))).getLastLoadedUrl();
		assertTrue(games, games.startsWith(URLProvider.GC_WEB_GAMES + param));
		GCInternal.getInstance().doShowProfileSetting(game);
		String profile = shadowOf(web(next(game, WebActivity.class))).getLastLoadedUrl();
		assertTrue(profile, profile.startsWith(URLProvider.GC_WEB_SHOW_RPOFILE + param));
	}

	@Test
	public void pageOpensTitledPageWhoseClosePageFinishesIt() throws Exception {
		login();
		GCInternal.getInstance().doShowForum(game);
		WebActivity games = next(game, WebActivity.class);
		NMActionHandler bridge = (NMActionHandler) shadowOf(web(games)).getJavascriptInterface("android");
		// openWebPage starts WebViewBarActivity with the given URL loaded and the given title in
		// second_bar_title.
		bridge.openWebPage(URLProvider.BASE + "web/news", "新闻");
		WebViewBarActivity page = next(games, WebViewBarActivity.class);
		assertEquals(URLProvider.BASE + "web/news", shadowOf(web(page)).getLastLoadedUrl());
		assertEquals("新闻", ((TextView) page.findViewById(GetResource.getIdResource("second_bar_title"))).getText().toString());

		NMActionHandler pageBridge = (NMActionHandler) shadowOf(web(page)).getJavascriptInterface("android");
		// A reload action and a bare closePage string do not finish the page; only the JSON
		// closePage action under aciontName finishes it.
		pageBridge.doAction("{\"aciontName\":\"reload\"}");
		pageBridge.doAction("closePage");
		assertFalse(page.isFinishing());
		pageBridge.doAction("{\"aciontName\":\"closePage\"}");
		assertTrue(page.isFinishing());
	}
}
