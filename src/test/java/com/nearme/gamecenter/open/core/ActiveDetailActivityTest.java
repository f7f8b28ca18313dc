package com.nearme.gamecenter.open.core;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.visitorLogin;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.oauth.provider.URLProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActiveDetailActivityTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = gc.startSdk();
		visitorLogin(game);
	}

	/** The detail page of the game, opened as a game-center page opens it. */
	private ActiveDetailActivity open(String packageName) {
		// The token string has the form "oauth_token=X&oauth_token_secret=Y", so the first split
		// keeps "oauth_token=X" and the second keeps X.
		String token = GCInternal.getInstance().getAccessToken().split("&")[0].split("=")[1];
		// buildClassName names the web-view bar activity and the detail activity; openGameDetail
		// then starts the detail page with the web URL and title, and next fails the test if
		// something else was started.
		new NMActionHandler(game, null, token).buildClassName(WebViewBarActivity.class.getName(),
				ActiveDetailActivity.class.getName()).openGameDetail(packageName, URLProvider.BASE + "web/detail", "详情");
		return next(game, ActiveDetailActivity.class);
	}

	/** GCInternal's download folder, fixed when the class was first loaded in this JVM. */
	static String downloadDir() throws Exception {
		// The field is read by reflection, so the test looks in the same folder the SDK saves
		// into.
		java.lang.reflect.Field f = GCInternal.class.getDeclaredField("DOWNLOAD_PATH");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	private static String text(Activity screen, String id) {
		// GetResource turns the view's name into its resource id.
		return ((TextView) screen.findViewById(GetResource.getIdResource(id))).getText().toString();
	}

	@Test
	public void detailPageShowsGameAndDownloadsItFromServer() throws Exception {
		byte[] apk = new byte[300 * 1024];
		Arrays.fill(apk, (byte) 7);
		gc.server.addGame(7, "勇士", "com.example.warriors", 3, apk);
		final ActiveDetailActivity screen = open("com.example.warriors");
		waitFor(() -> text(screen, "game_info_name").equals("勇士"));
		// The 300 KiB game shows its size as "300K", and the status text is the download label
		// before anything is fetched.
		assertEquals("300K", text(screen, "game_info_hint"));
		assertEquals("下载", text(screen, "game_download_status_text"));
		assertEquals(URLProvider.BASE + "web/detail", shadowOf((WebView) screen.findViewById(
				GetResource.getIdResource("activity_active_webview"))).getLastLoadedUrl());

		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clicking the status icon starts the download, which shows exactly one notification;
		// finishing it removes the notification and switches the status text.
		screen.findViewById(GetResource.getIdResource("game_download_status_icon")).performClick();
		assertEquals(1, shadowOf(nm).size());
		waitFor(() -> text(screen, "game_download_status_text").equals("安装"));
		assertEquals(0, shadowOf(nm).size());
		File saved = new File(downloadDir(), "com.example.warriors.apk");
		// The saved APK must equal the server's bytes, and the server must have been asked for the
		// download URL with version 161, game id 7 and the package.
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertTrue(gc.server.calls.toString().contains("open/download_url?ver=161&param=7&key=com.example.warriors"));
	}

	@Test
	public void unknownGameShowsErrorHint() throws Exception {
		final ActiveDetailActivity screen = open("com.example.none");
		// The error view sits inside the full-screen loading layout; for a package the server does
		// not know, it becomes visible and the name stays empty.
		final View hint = screen.findViewById(GetResource.getIdResource("inc_loading_full_root2"))
				.findViewById(GetResource.getIdResource("nmgc_loading_full_error"));
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("", text(screen, "game_info_name"));
	}

	@Test
	public void photoForPageGoesToItsScriptOnOneLine() throws Exception {
		ActiveDetailActivity screen = open("com.example.none");
		// The page's script object is registered on the web view under "android"; the action key
		// is spelled "aciontName", as the handler reads it.
		WebView web = (WebView) screen.findViewById(GetResource.getIdResource("activity_active_webview"));
		((NMActionHandler) shadowOf(web).getJavascriptInterface("android"))
				.doAction("{\"aciontName\":\"photoChoice\",\"params\":\"setHead\"}");
		// A photoChoice action starts an activity for a result with request code 1001; returning a
		// 64 by 64 bitmap in "data" makes the page load a javascript: URL that calls the function
		// named in params.
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1001, camera.requestCode);
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String script = shadowOf(web).getLastLoadedUrl();
		// The argument is the photo as text, over 100 characters long and without any line break,
		// so the script stays on one line.
		assertTrue(script, script.startsWith("javascript:setHead('") && script.endsWith("');") && script.length() > 100);
		assertFalse(script.contains("\n"));
	}
}
