/*
 * Tests for the channel adapter that a plain Robolectric launch selects, together with its
 * LoginManager, run on the staging stage against GameServer. Login, a failed session check, a
 * purchase ending in an unlisted result code and the entrance pages are driven through
 * ASyvotiaSDKManager. The payment test replaces the SDK singleton by reflection and puts the
 * original back in finally, so later tests get the real one.
 */
package com.nordanix.plugins.glucniap.mi;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.glucniap.mi.login.LoginManager;
import com.nordanix.plugins.glucniap.mi.login.UserInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MiChannelTest {
	private Activity game;

	@Before
	public void start() {
		GameServer.start();
		game = GameHost.launch();
		ASyvotiaSDKManager.Init(true);
	}

	@Test
	public void loginSendsSessionToUnity() {
		assertFalse(ASyvotiaSDKManager.IsLoggedIn());
		ASyvotiaSDKManager.Login();
		until(() -> received("OnLoginComplete") != null);
		assertEquals("true", received("OnLoginKontagent"));
		String uid = ASyvotiaSDKManager.GetUserID();
		// The third field is the session string LoginManager holds, not a user name.
		assertEquals("1|" + uid + "|" + LoginManager.Instance().GetSession(), received("OnLoginComplete"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ASyvotiaSDKManager.IsLoggedIn());
		// This channel reports no user name, so GetUserName is empty.
		assertEquals("", ASyvotiaSDKManager.GetUserName());
	}

	@Test
	public void failedSessionCheckShowsReasonAndLogsInAgain() {
		// Passing an invalid reply straight to onGotUserInfo stands for a failed check. The
		// manager shows the code in a toast, then signs in again.
		LoginManager.Instance().onGotUserInfo(UserInfo.parseJson("{\"errcode\":\"401\"}"));
		until(() -> received("OnLoginComplete") != null);
		assertEquals("获取用户信息失败 401", ShadowToast.getTextOfLatestToast());
		// The new sign-in that followed passed the check.
		assertEquals("true", received("OnLoginKontagent"));
	}

	@Test
	public void sessionReplyRule() {
		// errcode 200 is valid and 500 is invalid. A reply without errcode, or an empty one,
		// parses to null.
		assertFalse(UserInfo.parseJson("{\"errcode\":\"200\"}").isInvalid());
		assertTrue(UserInfo.parseJson("{\"errcode\":\"500\"}").isInvalid());
		assertNull(UserInfo.parseJson("{}"));
		assertNull(UserInfo.parseJson(""));
	}

	@Test
	public void facadeLogsIn() {
		// The SDKManager facade must lead to the same OnLoginComplete as the main manager does.
		SDKManager.Init();
		SDKManager.Login();
		until(() -> received("OnLoginComplete") != null);
	}

	@Test
	public void unlistedPayResultStillEndsThePurchase() throws Exception {
		// The private static field instance holds the SDK object. Its original is kept, so it can
		// be restored after the replacement.
		Field sdk = MiCommplatform.class.getDeclaredField("instance");
		sdk.setAccessible(true);
		Object real = sdk.get(null);
		// The SDK ends the payment with a code the adapter does not list, e.g. a repeated purchase.
		sdk.set(null, new MiCommplatform() {
			@Override
			public int miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle bundle,
					OnPayProcessListener listener) {
				listener.finishPayProcess(-18005);
				return 0;
			}
		});
		try {
			ASyvotiaSDKManager.GetGluonID("gluon-mi");
			ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_360", 360);
			until(() -> received("OnBuyCompleteCallback") != null);
			// Even an unlisted code ends the purchase, with the unfinished status -2.
			assertEquals("-2|com.nordanix.ewarriors3.HC_360||", received("OnBuyCompleteCallback"));
		} finally {
			sdk.set(null, real);
		}
	}

	@Test
	public void entrancePageOpensOnlyWhenAvailable() {
		ASyvotiaSDKManager.ShowBBS();
		// While no activity answers the SDK window action, ShowBBS shows this toast instead of
		// opening a page.
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("入口不可用,请升级小米游戏安全插件到最新版本", ShadowToast.getTextOfLatestToast());

		ComponentName page = new ComponentName(game, "com.xiaomi.sdk.Window");
		// Registering an activity with the action's intent filter makes the page resolvable, so
		// CustomerService now starts it.
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(page);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(page,
				new IntentFilter("com.xiaomi.sdk.window.SHOW_ACTIVITY"));
		ASyvotiaSDKManager.CustomerService();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.xiaomi.sdk.window.SHOW_ACTIVITY", started.getAction());
	}
}
