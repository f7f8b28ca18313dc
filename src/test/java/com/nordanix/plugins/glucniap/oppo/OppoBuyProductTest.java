/*
 * Drives one purchase through the channel's payment screen from a logged-in game. setUp starts the
 * game server, launches the host activity, initialises the SDK, waits for the app code it stores,
 * logs in through LogoActivity and fetches the matching server user. buy then requests an order
 * and waits for the KebiFixedPayActivity that BuyProduct opens. One test abandons a recharge and
 * closes the screen without paying. The other pays from the user's balance and then runs
 * verification.
 */
package com.nordanix.plugins.glucniap.oppo;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static com.nordanix.plugins.GameHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.core.KebiFixedPayActivity;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.wappay.RechargeActivity;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.DataBaseProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.GameCenterServer;
import standin.GameServer;

/** BuyProduct on the OPPO channel: an order from the game server, paid on the Kebi screen. */
@RunWith(RobolectricTestRunner.class)
public class OppoBuyProductTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private SyvotiaUnityLauncherActivity game;
	private GameCenterServer.User user;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		game = GameHost.launch();
		ASyvotiaSDKManager.Init(false);
		// When initialisation finishes it stores a positive app code under "open.appcode". The
		// default of -1 stands while the key is absent, so login waits until the code is there.
		waitFor(() -> game.getSharedPreferences("com.nearme.gamecenter.open", 0).getInt("open.appcode", -1) > 0);
		// This id comes back URL-encoded in the payment's attach field as userid%3Dgluon-7.
		ASyvotiaSDKManager.GetGluonID("gluon-7");
		ASyvotiaSDKManager.Login();
		next(game, LogoActivity.class);
		waitFor(() -> received("OnLoginComplete") != null);
		// This is the server-side record for the logged-in user, and the second test sets its
		// gameBalance before buying.
		user = gc.server.user(ASyvotiaSDKManager.GetUserID());
	}

	/**
	 * Looks view ids up by resource name through GetResource. A view that is not a TextView throws
	 * ClassCastException.
	 */
	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(GetResource.getIdResource(id))).getText().toString();
	}

	/** Buys 360 gems (an order of fee 36) and returns the payment screen once it shows the balance. */
	private KebiFixedPayActivity buy() throws Exception {
		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_360", 360);
		// The order is fetched before the payment screen starts, so the test waits for the next
		// started activity before taking it.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		final KebiFixedPayActivity screen = next(game, KebiFixedPayActivity.class);
		// The balance fills in after the screen shows, so checking the other fields earlier could
		// race it.
		waitFor(() -> text(screen, "nmgc_kebi_balance").length() > 0);
		assertEquals("宝石", text(screen, "nmgc_kebi_product_name"));
		// The fee of 36 is shown as 0.36.
		assertEquals("0.36", text(screen, "nmgc_kebi_count"));
		assertEquals("360", text(screen, "nmgc_kebi_input"));
		return screen;
	}

	@Test
	public void buyWithShortBalanceRechargesUnpaidAndHandsOverToVerification() throws Exception {
		KebiFixedPayActivity screen = buy();
		screen.findViewById(GetResource.getIdResource("nmgc_kebi_ok_button")).performClick();
		// With a balance below the fee, OK starts the recharge screen for a result. Its intent is
		// reused so the recharge screen gets the same extras.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, request.intent).setup().get();
		recharge.onBackPressed();
		// Hands the recharge screen's result code and intent back to the payment screen as its
		// activity result, as the system would after back is pressed.
		shadowOf(screen).receiveResult(request.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
		assertEquals("充值", text(screen, "nmgc_kebi_ok_button"));

		// Closing without paying reports result -2 for the product, with empty order fields.
		screen.findViewById(GetResource.getIdResource("nmgc_kebi_title_close_button")).performClick();
		waitFor(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("-2|com.nordanix.ewarriors3.HC_360||", received("OnBuyCompleteCallback"));
	}

	@Test
	public void buyWithEnoughBalancePaysTheGameServersOrder() throws Exception {
		user.gameBalance = 100;
		KebiFixedPayActivity screen = buy();
		screen.findViewById(GetResource.getIdResource("nmgc_kebi_ok_button")).performClick();
		waitFor(() -> received("OnBuyCompleteCallback") != null);
		assertEquals("-2|com.nordanix.ewarriors3.HC_360||", received("OnBuyCompleteCallback"));
		// 100 - 36 = 64: the fee came out of the user's balance.
		assertEquals(64, user.gameBalance);
		// The server logs each call in order, so the last entry is the payment request.
		String payment = gc.server.calls.get(gc.server.calls.size() - 1);
		assertTrue(payment, payment.startsWith("pay/kebi?"));
		assertTrue(payment, payment.contains("partnerOrder=" + ASyvotiaSDKManager.Instance().GetOrder() + "&"));
		assertTrue(payment, payment.contains("attach=userid%3Dgluon-7&"));
		assertTrue(payment, payment.contains("callBackUrl=http%3A%2F%2Fpay-c9.live.example%2Ftrade_callback&"));

		// The game center told the game's server, so the order now verifies as paid.
		UnityPlayer.messages.clear();
		// Clearing the messages first means the wait below sees a new callback, not the -2 one
		// from paying. DataBaseProcess is initialised before doVerify runs.
		DataBaseProcess.Instance().Init();
		PayVerifyProcess.Instance().doVerify(game, "gluon-7", ASyvotiaSDKManager.Instance().GetOrder());
		waitFor(() -> received("OnBuyCompleteCallback") != null);
		// Result code 0 replaces -2 once the order verifies as paid.
		assertTrue(received("OnBuyCompleteCallback").startsWith("0|com.nordanix.ewarriors3.HC_360|"));
	}
}
