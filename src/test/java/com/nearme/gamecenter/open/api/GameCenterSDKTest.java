package com.nearme.gamecenter.open.api;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.GcTestSupport.Result;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCenterSDKTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();

	@Test
	public void initFetchesAppCode() throws Exception {
		gc.startSdk();
		// The first server call is the param request carrying the app key from
		// GcTestSupport.SETTINGS.
		assertTrue(gc.server.calls.get(0).startsWith("open/param?appKey=test-app-key"));
	}

	@Test
	public void loginSignsVisitorUpAndGetsUserInfo() throws Exception {
		Activity game = gc.startSdk();
		Result login = new Result();
		// Login starts LogoActivity, and building it with next lets the visitor sign-up run; code
		// 1001 is the success the callback reports.
		GameCenterSDK.getInstance().doLogin(login, game);
		next(game, LogoActivity.class);
		waitFor(login);
		assertEquals(1001, login.code);
		assertEquals(1, GCInternal.getInstance().doGetAccountCount());
		String token = GameCenterSDK.getInstance().doGetAccessToken();
		assertTrue(token, token.matches("oauth_token=\\w+&oauth_token_secret=\\w+"));

		Result info = new Result();
		GameCenterSDK.getInstance().doGetUserInfo(info, game);
		waitFor(info);
		assertEquals("10001", new UserInfo(info.content).id);
	}
}
