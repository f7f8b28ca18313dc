/*
 * Tests the in-app purchase path. BuyProduct asks GameServer for an order and answers through the
 * Unity callback OnBuyCompleteCallback. Orders are stored in the DataBaseProcess table, and
 * PayVerifyProcess or LaunchGameVerifyProcess later ask the server whether each order was paid.
 * Results reach Unity as "code|product|order|sign", where the tests expect -2 while the order is
 * pending, 0 when it is paid and verified, and 1 on failure. setUp starts GameServer, launches the
 * game, sets a gluon ID and deletes every stored order.
 */
package com.nordanix.plugins.ASyvotiaSDKTools.IAP;

import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.PayResultVerifyInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Pay.VerifyInfo;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.DataBaseProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.LaunchGameVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.GameHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String GEMS = "com.nordanix.ewarriors3.HC_360";
	private Activity game;

	@Before
	public void start() {
		GameServer.start();
		game = GameHost.launch();
		ASyvotiaSDKManager.Init(true);
		DataBaseProcess.Instance().Init();
		// The same value is used as the id field of the verify replies built in
		// verifyCodesEndOrKeepTheOrder.
		ASyvotiaSDKManager.GetGluonID("gluon-7");
		// Empties the order table so that row counts checked later start from zero.
		for (VerifyInfo row : DataBaseProcess.Instance().GetVerifyList()) {
			ASyvotiaSDKManager.DeleteData(row.getOid());
		}
	}

	private String buy(String product) {
		// Cleared first so received() returns this purchase's callback, not one left by setUp or
		// by an earlier buy in the same test.
		UnityPlayer.messages.clear();
		ASyvotiaSDKManager.BuyProduct(product, 360);
		until(() -> received("OnBuyCompleteCallback") != null);
		return received("OnBuyCompleteCallback");
	}

	/** What the payment service does when a player pays: tells the game server. */
	private static void pay(String order) throws Exception {
		// Opening and closing the stream is enough to send the GET; the body is never read.
		InputStream in = new URL("http://pay-c3.staging.example/trade_callback?order=" + order).openStream();
		in.close();
	}

	private String verifyAfterPurchase() {
		UnityPlayer.messages.clear();
		ShadowAlertDialog.reset();
		// BuySuccess shows a confirmation dialog first, and the verify result reaches Unity only
		// after its positive button is pressed.
		PayVerifyProcess.Instance().BuySuccess("ok?");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> received("OnBuyCompleteCallback") != null);
		return received("OnBuyCompleteCallback");
	}

	@Test
	public void unpaidPurchaseIsProcessingThenFailsVerification() {
		// Before payment the buy callback is -2 with empty order and sign fields; the order number
		// is read from the manager afterwards.
		assertEquals("-2|" + GEMS + "||", buy(GEMS));
		assertEquals("交易进行中", ShadowToast.getTextOfLatestToast());
		String order = ASyvotiaSDKManager.Instance().GetOrder();
		assertEquals("1|" + GEMS + "||", verifyAfterPurchase());
		// The unpaid order stays in the database, waiting for the next launch.
		assertEquals(order, DataBaseProcess.Instance().GetVerifyList().get(0).getOid());
	}

	@Test
	public void confirmingVerificationLeavesTheMainThreadFree() {
		buy(GEMS);
		ShadowAlertDialog.reset();
		PayVerifyProcess.Instance().BuySuccess("ok?");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Timed across the click and the main-looper idle; if the two-second wait before asking
		// the server ran on the main thread, this span would reach 2000 ms.
		long start = System.currentTimeMillis();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The two seconds before the server is asked pass without holding the main thread.
		assertTrue(System.currentTimeMillis() - start < 2000);
	}

	@Test
	public void refusedOrderReportsFailure() {
		// An unknown product id is refused: the callback is 1 with every other field empty, not
		// even the product.
		assertEquals("1|||", buy("com.nordanix.ewarriors3.unknown"));
		assertEquals("获取订单失败,请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPurchaseIsVerifiedOnceAndKept() throws Exception {
		buy(GEMS);
		String order = ASyvotiaSDKManager.Instance().GetOrder();
		pay(order);
		String result = verifyAfterPurchase();
		// A paid order verifies with code 0 and its order number, its row moves to state 1, and
		// the sign after the last '|' is the same string saved in the row.
		assertTrue(result, result.startsWith("0|" + GEMS + "|" + order + "|"));
		VerifyInfo row = DataBaseProcess.Instance().GetVerifyList().get(0);
		assertEquals(1, row.getState());
		assertEquals(result.substring(result.lastIndexOf('|') + 1), row.getSign());
		assertEquals("360宝石:付费验证成功", ShadowToast.getTextOfLatestToast());

		// The server has delivered it now, so another check says so and the row goes.
		ASyvotiaSDKManager.UpdateData(order, 0);
		assertEquals("1|" + GEMS + "||", verifyAfterPurchase());
		assertTrue(DataBaseProcess.Instance().GetVerifyList().isEmpty());
	}

	@Test
	public void launchReverifiesEachStoredOrder() throws Exception {
		buy(GEMS);
		String paid = ASyvotiaSDKManager.Instance().GetOrder();
		pay(paid);
		// Three extra rows: the paid order again with state 0, one already in state 1 with a sign,
		// and one the server has no record of; exactly three rows are expected afterwards.
		ASyvotiaSDKManager.InsertData(GEMS, paid, "", 0);
		ASyvotiaSDKManager.InsertData(GEMS, "delivered-before", "sig-1", 1);
		ASyvotiaSDKManager.InsertData(GEMS, "nobody-knows", "", 0);
		assertTrue(LaunchGameVerifyProcess.Instance().HasRecord());
		ArrayList<VerifyInfo> rows = DataBaseProcess.Instance().GetVerifyList();
		assertEquals(3, rows.size());

		UnityPlayer.messages.clear();
		// setVerifyList hands the rows to the launch process and doVerify checks them against the
		// server; the run is over once the toast awaited below shows.
		LaunchGameVerifyProcess.Instance().setVerifyList(rows);
		LaunchGameVerifyProcess.Instance().doVerify(game);
		until(() -> "付费验证结束".equals(ShadowToast.getTextOfLatestToast()));
		ArrayList<String> verified = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages) {
			// Each Unity message is {object, method, payload}, and the third '|' field of the
			// payload is the order number.
			verified.add(m[2].split("\\|")[2]);
		}
		// Only the paid and the delivered orders send a message, so the order unknown to the
		// server produces none; the two rows left both end in state 1.
		assertEquals(2, verified.size());
		assertTrue(verified.contains(paid) && verified.contains("delivered-before"));
		ArrayList<VerifyInfo> left = DataBaseProcess.Instance().GetVerifyList();
		assertEquals(2, left.size());
		for (VerifyInfo row : left) {
			assertEquals(1, row.getState());
		}
	}

	@Test
	public void orderDatabaseStates() {
		ASyvotiaSDKManager.InsertData(GEMS, "o-1", "", 0);
		ASyvotiaSDKManager.InsertData(GEMS, "o-2", "", 0);
		// State 2 keeps a row out of GetVerifyList, so only o-1 is listed.
		ASyvotiaSDKManager.UpdateData("o-2", 2);
		assertEquals(1, DataBaseProcess.Instance().GetVerifyList().size());
		// A second read lists the same rows, not twice as many.
		assertEquals(1, DataBaseProcess.Instance().GetVerifyList().size());
		ASyvotiaSDKManager.DeleteData("o-1");
		assertTrue(DataBaseProcess.Instance().GetVerifyList().isEmpty());
	}

	@Test
	public void verifyCodesEndOrKeepTheOrder() {
		buy(GEMS);
		String order = ASyvotiaSDKManager.Instance().GetOrder();
		// Each of these verify codes sends 1 to Unity and deletes the row inserted just before it.
		for (String code : new String[] { "-2", "-3", "-5" }) {
			ASyvotiaSDKManager.InsertData(GEMS, order, "", 0);
			UnityPlayer.messages.clear();
			PayVerifyProcess.Instance().onGotPayResultVerifyInfo(PayResultVerifyInfo.parseJson(
					"{\"status\":\"ok\",\"data\":{\"id\":\"gluon-7\",\"verifyCode\":\"" + code + "\",\"product\":\"" + GEMS + "\",\"message\":\"m\"}}"));
			// The product still appears in this failure reply, unlike the refused order, where it
			// is empty.
			assertEquals(code, "1|" + GEMS + "||", received("OnBuyCompleteCallback"));
			assertTrue(code, DataBaseProcess.Instance().GetVerifyList().isEmpty());
		}
		UnityPlayer.messages.clear();
		// A reply that could not be parsed, passed as null, still ends the purchase with 1.
		PayVerifyProcess.Instance().onGotPayResultVerifyInfo(null);
		assertEquals("1|" + GEMS + "||", received("OnBuyCompleteCallback"));
	}

	@Test
	public void replyParsing() {
		// PayInfo is valid only with order, productID and fee all present, and it is null for a
		// status other than "ok" or for text that is not JSON. PayResultVerifyInfo is null without
		// "ok" or when data has only an id, and getErrorCode returns verifyCode as a number.
		PayInfo info = PayInfo.parseJson("{\"status\":\"ok\",\"data\":{\"order\":\"o\",\"productID\":\"p\",\"fee\":\"36\"}}");
		assertTrue(info.isValid());
		assertEquals(36, Integer.parseInt(info.getFee()));
		assertFalse(PayInfo.parseJson("{\"status\":\"ok\",\"data\":{\"order\":\"o\"}}").isValid());
		assertNull(PayInfo.parseJson("{\"status\":\"error\",\"data\":{}}"));
		assertNull(PayInfo.parseJson("not json"));
		assertNull(PayResultVerifyInfo.parseJson("{\"status\":\"fail\",\"data\":{}}"));
		assertNull(PayResultVerifyInfo.parseJson("{\"status\":\"ok\",\"data\":{\"id\":\"u\"}}"));
		assertEquals(-1, PayResultVerifyInfo.parseJson(
				"{\"status\":\"ok\",\"data\":{\"id\":\"u\",\"verifyCode\":\"-1\",\"product\":\"p\"}}").getErrorCode());
	}
}
