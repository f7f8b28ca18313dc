package com.nearme.gamecenter.open.core;

import static com.nearme.gamecenter.open.GcTestSupport.next;
import static com.nearme.gamecenter.open.GcTestSupport.visitorLogin;
import static com.nearme.gamecenter.open.GcTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nearme.gamecenter.open.GcTestSupport;
import com.nearme.gamecenter.open.GcTestSupport.Result;
import com.nearme.gamecenter.open.api.FixedPayInfo;
import com.nearme.gamecenter.open.api.PayInfo;
import com.nearme.gamecenter.open.api.RatePayInfo;
import com.nearme.gamecenter.open.core.account.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.wappay.NearMeRechargeResult;
import com.nearme.wappay.RechargeActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.GameCenterServer;

/** The Kebi payment and recharge screens, run from GCInternal as a game starts them. */
@RunWith(RobolectricTestRunner.class)
public class KebiPaymentTest {
	@Rule
	public GcTestSupport gc = new GcTestSupport();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		game = gc.startSdk();
		visitorLogin(game);
	}

	/** The logged-in account on the server, whose balance a test may set. */
	private GameCenterServer.User user() {
		AccountManager accounts = (AccountManager) GCInternal.getInstance().getService("account_service");
		return gc.server.user(accounts.getCurrentLoginAccount().getUid());
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(GetResource.getIdResource(id))).getText().toString();
	}

	private static void click(Activity screen, String id) {
		screen.findViewById(GetResource.getIdResource(id)).performClick();
	}

	/** Opens the screen for the payment and waits for the account's balance to show. */
	private static <T extends Activity> T opened(Activity from, Class<T> cls) throws Exception {
		final T screen = next(from, cls);
		waitFor(() -> text(screen, "nmgc_kebi_balance").length() > 0);
		return screen;
	}

	/** The player leaves the recharge screen the pay screen opened; its answer goes back. */
	private static double leaveRecharge(Activity pay) {
		// The recharge screen's own result code and intent after the back press go back to the pay
		// screen; the returned amount is the one the request asked for, or -1 if the request
		// carried none.
		ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(RechargeActivity.class.getName(), request.intent.getComponent().getClassName());
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, request.intent).setup().get();
		recharge.onBackPressed();
		shadowOf(pay).receiveResult(request.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
		return request.intent.getDoubleExtra(RechargeActivity.EXTRA_AMOUNT, -1);
	}

	/** A recharge that was paid: only a test answers so. */
	private static void paidRecharge(Activity pay) {
		// RESULT_OK with a RechargeResult of "1001" is taken as a paid recharge.
		ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
		shadowOf(pay).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("RechargeResult", new NearMeRechargeResult("1001")));
	}

	@Test
	public void fixedPaymentShowsProductAndPaysFromBalance() throws Exception {
		// A balance of 500 covers the price of 150, so the button offers to pay, and paying leaves
		// 350 and finishes the screen.
		user().gameBalance = 500;
		FixedPayInfo info = new FixedPayInfo("order-1", "userid=7", 150);
		info.setProductName("宝石");
		info.setGoodsCount(15);
		Result pay = new Result();
		GCInternal.getInstance().doFixedKebiPayment(pay, info, game);
		KebiFixedPayActivity screen = opened(game, KebiFixedPayActivity.class);
		assertEquals("宝石", text(screen, "nmgc_kebi_product_name"));
		assertEquals("1.5", text(screen, "nmgc_kebi_count"));
		assertEquals("15", text(screen, "nmgc_kebi_input"));
		assertEquals("5.0", text(screen, "nmgc_kebi_balance"));
		assertEquals("确认支付", text(screen, "nmgc_kebi_ok_button"));

		click(screen, "nmgc_kebi_ok_button");
		waitFor(pay);
		assertEquals(1001, pay.code);
		assertEquals(350, user().gameBalance);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fixedPaymentShortRechargesReloadsBalanceAndClosesWith1008() throws Exception {
		Result pay = new Result();
		// The price of 300 is more than the balance, so the button offers a recharge; leaving that
		// recharge requests 3.0, shows a toast and does not call the pay callback yet.
		GCInternal.getInstance().doFixedKebiPayment(pay, new FixedPayInfo("order-2", "", 300), game);
		final KebiFixedPayActivity screen = opened(game, KebiFixedPayActivity.class);
		assertEquals("充值", text(screen, "nmgc_kebi_ok_button"));

		click(screen, "nmgc_kebi_ok_button");
		assertEquals(3.0, leaveRecharge(screen), 0);
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		assertNull(pay.ok);

		// After a paid recharge the screen fetches the balance again, shows 3.0 and switches the
		// button back to paying.
		user().gameBalance = 300;
		click(screen, "nmgc_kebi_ok_button");
		paidRecharge(screen);
		waitFor(() -> text(screen, "nmgc_kebi_balance").equals("3.0"));
		assertEquals("确认支付", text(screen, "nmgc_kebi_ok_button"));

		// Closing with the title button reports 1008 as a failure, and the balance stays unspent.
		click(screen, "nmgc_kebi_title_close_button");
		assertEquals(1008, pay.code);
		assertFalse(pay.ok);
		assertEquals(300, user().gameBalance);
	}

	@Test
	public void fixedPaymentWhoseBalanceWentShortFailsWith3001() throws Exception {
		// The screen was opened with 300, but the server balance falls to 100 before the click, so
		// the server refuses with 3001 and nothing is taken.
		user().gameBalance = 300;
		Result pay = new Result();
		GCInternal.getInstance().doFixedKebiPayment(pay, new FixedPayInfo("order-3", "", 300), game);
		KebiFixedPayActivity screen = opened(game, KebiFixedPayActivity.class);
		user().gameBalance = 100;
		click(screen, "nmgc_kebi_ok_button");
		waitFor(pay);
		assertEquals(3001, pay.code);
		assertEquals(100, user().gameBalance);
	}

	@Test
	public void ratePaymentPricesTypedCountByRateRechargesThenPays() throws Exception {
		Result pay = new Result();
		// RatePayInfo takes the goods per Kebi and a count that fills the input; 9 goods at 3 a
		// Kebi show "3.00", and typing 10 shows "3.33", which the empty balance cannot cover.
		GCInternal.getInstance().doRateKebiPayment(pay, new RatePayInfo("order-4", "", 3, 9), game);
		final KebiRatePayActivity screen = opened(game, KebiRatePayActivity.class);
		assertEquals("3.00", text(screen, "nmgc_kebi_count"));
		((EditText) screen.findViewById(GetResource.getIdResource("nmgc_kebi_input"))).setText("10");
		assertEquals("3.33", text(screen, "nmgc_kebi_count"));
		assertEquals("余额不足，去充值", text(screen, "nmgc_kebi_ok_button"));

		// Ten goods at three a yuan cost 3.34, the price rounded up to a whole Kebi.
		click(screen, "nmgc_kebi_ok_button");
		// The server balance is set before the paid recharge is answered, so the reloaded balance
		// reads 10.0 and the second click pays.
		user().gameBalance = 1000;
		paidRecharge(screen);
		waitFor(() -> text(screen, "nmgc_kebi_balance").equals("10.0"));
		click(screen, "nmgc_kebi_ok_button");
		waitFor(pay);
		assertEquals(1001, pay.code);
		assertEquals(1000 - 334, user().gameBalance);
	}

	@Test
	public void ratePaymentTakesDecimalCountsAndExactPrices() throws Exception {
		user().gameBalance = 1000;
		Result pay = new Result();
		// Typing 1.5 at 3 goods a Kebi costs 0.5 Kebi, so 50 is taken from 1000.
		RatePayInfo info = new RatePayInfo("order-5", "", 3, 90);
		GCInternal.getInstance().doRateKebiPayment(pay, info, game);
		KebiRatePayActivity screen = opened(game, KebiRatePayActivity.class);
		((EditText) screen.findViewById(GetResource.getIdResource("nmgc_kebi_input"))).setText("1.5");
		assertEquals("确认支付", text(screen, "nmgc_kebi_ok_button"));
		click(screen, "nmgc_kebi_ok_button");
		waitFor(pay);
		assertEquals(1001, pay.code);
		assertEquals(950, user().gameBalance);

		// A comma decimal separator, as in German, leaves the price as it is.
		Locale.setDefault(Locale.GERMANY);
		pay = new Result();
		// Under the German locale, 29 goods at 100 a Kebi still cost exactly 29.
		GCInternal.getInstance().doRateKebiPayment(pay, new RatePayInfo("order-6", "", 100, 29), game);
		screen = opened(game, KebiRatePayActivity.class);
		click(screen, "nmgc_kebi_ok_button");
		waitFor(pay);
		assertEquals(950 - 29, user().gameBalance);
	}

	@Test
	public void normalPaymentShortRechargesAndRetries() throws Exception {
		Result pay = new Result();
		// With no balance, a normal payment goes straight to recharge; the pay screen is started
		// later, hence the wait before building it.
		GCInternal.getInstance().doNormalKebiPayment(pay, new PayInfo("order-7", "", 250), game);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		KebiNormalPayActivity screen = next(game, KebiNormalPayActivity.class);
		// The recharge pays the full 250, and the payment is then retried and spends it all.
		user().gameBalance = 250;
		paidRecharge(screen);
		waitFor(pay);
		assertEquals(1001, pay.code);
		assertEquals(0, user().gameBalance);
	}

	@Test
	public void normalPaymentWithUnpaidRechargeFailsWith4001() throws Exception {
		Result pay = new Result();
		GCInternal.getInstance().doNormalKebiPayment(pay, new PayInfo("order-8", "", 250), game);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		KebiNormalPayActivity screen = next(game, KebiNormalPayActivity.class);
		// Leaving the recharge, which asked for 2.5, fails the payment with 4001 and finishes the
		// pay screen.
		assertEquals(2.5, leaveRecharge(screen), 0);
		assertEquals(4001, pay.code);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void kebiChargeReportsPaidRechargeAndBack() throws Exception {
		Result charge = new Result();
		// The charge screen gives 1001 for a paid recharge, 4001 when the recharge is left, and
		// 1008 when the player backs out of the charge screen itself.
		GCInternal.getInstance().doShowKebiCharge(game, charge);
		KebiChargeActivity screen = next(game, KebiChargeActivity.class);
		paidRecharge(screen);
		assertEquals(1001, charge.code);

		charge = new Result();
		GCInternal.getInstance().doShowKebiCharge(game, charge);
		screen = next(game, KebiChargeActivity.class);
		assertEquals(0.0, leaveRecharge(screen), 0);
		assertEquals(4001, charge.code);

		charge = new Result();
		GCInternal.getInstance().doShowKebiCharge(game, charge);
		next(game, KebiChargeActivity.class).onBackPressed();
		assertEquals(1008, charge.code);
	}
}
