/*
 * Checks how Util.changeCauseToCode folds a NearMeException into one of the codes 1003 to 1007.
 * The exceptions come from three places: some are built directly, one is thrown by AccountAgent
 * against a running GameCenterServer, and one is thrown after that server is stopped. A last test
 * checks that Util.getUid returns null when the main account's uid user data is "0".
 */
package com.nearme.gamecenter.open.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.open.AccountAgent;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameCenterServer;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * With a non-null cause, status and message are dropped and only the cause is wrapped;
	 * otherwise status and message go into the three-argument constructor with null in the middle,
	 * and the helper returns whatever changeCauseToCode gives for that exception.
	 */
	private static int code(int status, Exception cause, String message) {
		NearMeException e = cause != null ? new NearMeException(cause) : new NearMeException(status, null, message);
		return Util.changeCauseToCode(e);
	}

	@Test
	public void changeCauseToCodeGroupsFailures() {
		// Expected groupings: 4004 gives 1006; 5000 gives 1004; 6002 and 8001 give 1005 even with
		// no message; the unlisted 4999 gives 1006 with a message but 1007 with none; -1 with only
		// a message gives 1007; a wrapped IOException gives 1003 and a wrapped
		// IllegalStateException 1004.
		assertEquals(1006, code(4004, null, "bad"));
		assertEquals(1004, code(5000, null, "down"));
		assertEquals(1005, code(6002, null, null));
		assertEquals(1005, code(8001, null, null));
		assertEquals(1006, code(4999, null, "other"));
		assertEquals(1007, code(4999, null, null));
		assertEquals(1007, code(-1, null, "x"));
		assertEquals(1003, code(-1, new IOException("timeout"), null));
		assertEquals(1004, code(-1, new IllegalStateException(), null));
	}

	@Test
	public void serverRefusalsAndUnreachableServerMapToCodes() throws Exception {
		GameCenterServer server = GameCenterServer.start();
		try {
			// The server refuses this user name, so the call must throw; reaching fail() means no
			// exception came.
			AccountAgent.getInstance().getXauthAccessToken(RuntimeEnvironment.getApplication(), "nobody", "x");
			fail();
		} catch (NearMeException e) {
			assertEquals(4004, e.statusCode);
			assertEquals("用户名或密码错误", e.getMessage());
			assertEquals(1006, Util.changeCauseToCode(e));
		}
		// Stopping the server first makes the next call unreachable, and that failure is expected
		// to map to 1003, the same code the wrapped IOException gave above.
		server.stop();
		try {
			AccountAgent.getInstance().getParam(RuntimeEnvironment.getApplication());
			fail();
		} catch (NearMeException e) {
			assertEquals(1003, Util.changeCauseToCode(e));
		}
	}

	@Test
	public void getUidWithoutProviderTreatsZeroUidAsMissing() {
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("phone", Util.ACCOUNT_TYPE);
		am.addAccountExplicitly(account, null, null);
		am.setUserData(account, Util.USERDATA_MAIN_ACCOUNT, Util.FLAG_USERDATA_MAIN_ACCOUNT);
		// The account is marked as main and carries a uid of "0"; getUid is expected to treat that
		// as no uid at all rather than return "0".
		am.setUserData(account, Util.USERDATA_UID, "0");
		assertNull(Util.getUid(RuntimeEnvironment.getApplication()));
	}
}
