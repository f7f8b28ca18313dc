/*
 * Exercises the balance, N-dou and Kebi payment calls of GCInternal against the test server, with
 * no screen in between. The login helper signs a visitor in and returns that account's User on the
 * server, whose gameBalance the tests set beforehand and read back after a payment. Each call
 * reports through a Result that the test waits on before checking its code and JSON content; the
 * calls made without a login are checked without waiting.
 */
package com.nearme.gamecenter.open.core.framework.business;

import static com.nearme.gamecenter.open.GcTestSupport.visitorLogin;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.GcTestSupport.Result;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.model.NDouProductInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.GameCenterServer;

/** Balance, N-dou and Kebi payment calls that need no screen. */
@RunWith(RobolectricTestRunner.class)
public class KebiBusinessTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = gc.startSdk();
	}

	/** Logs a visitor in and returns the account on the server. */
	private GameCenterServer.User login() throws Exception {
		visitorLogin(game);
		AccountManager accounts = (AccountManager) GCInternal.getInstance().getService("account_service");
		// The current account's uid is the key into the server's users, so changes to the returned
		// object change what the server answers for this player.
		return gc.server.user(accounts.getCurrentLoginAccount().getUid());
	}

	@Test
	public void balanceIsTheAccountsOnTheServer() throws Exception {
		// Setting the server balance to 250 must come back as the string "250" in the gameBalance
		// field of the content JSON.
		login().gameBalance = 250;
		Result balance = new Result();
		GCInternal.getInstance().doNewGetBalance(balance, game);
		waitFor(balance);
		assertEquals(1001, balance.code);
		assertEquals("250", new JSONObject(balance.content).getString("gameBalance"));
	}

	@Test
	public void nDouIsReadAndItsPaymentAnswersUnpaid() throws Exception {
		login();
		Result ndou = new Result();
		GCInternal.getInstance().doGetNDou(ndou, game);
		waitFor(ndou);
		assertEquals(1001, ndou.code);
		assertEquals("0", new JSONObject(ndou.content).getString("ndou"));

		Result pay = new Result();
		// A new visitor reads an N-dou value of 0, and paying for N-dou then answers ok false with
		// code 5001.
		GCInternal.getInstance().doPaymentForNDOU(pay, new NDouProductInfo("order-n", "宝石", 10), game);
		waitFor(pay);
		assertFalse(pay.ok);
		assertEquals(5001, pay.code);
	}

	@Test
	public void normalPaymentPaysFromBalanceOnceAnOrder() throws Exception {
		GameCenterServer.User user = login();
		user.gameBalance = 500;
		// Paying 200 from a balance of 500 answers 1001 and leaves 500 - 200 = 300 on the server.
		PayInfo info = new PayInfo("order-1", "userid=7", 200);
		Result pay = new Result();
		GCInternal.getInstance().doNormalKebiPayment(pay, info, game);
		waitFor(pay);
		assertEquals(1001, pay.code);
		assertEquals(300, user.gameBalance);

		// The server refuses a second payment of the order; its own code is not passed on.
		pay = new Result();
		GCInternal.getInstance().doNormalKebiPayment(pay, info, game);
		waitFor(pay);
		assertEquals(1004, pay.code);
		assertEquals(300, user.gameBalance);
	}

	@Test
	public void paymentsNeedALogin() throws Exception {
		Result pay = new Result();
		// Without a login both payment kinds answer 1002 before the call returns and start no
		// activity.
		GCInternal.getInstance().doNormalKebiPayment(pay, new PayInfo("order-2", "", 100), game);
		assertEquals(1002, pay.code);
		pay = new Result();
		GCInternal.getInstance().doFixedKebiPayment(pay, new FixedPayInfo("order-3", "", 100), game);
		assertEquals(1002, pay.code);
		assertNull(Shadows.shadowOf(game).getNextStartedActivity());
	}
}
