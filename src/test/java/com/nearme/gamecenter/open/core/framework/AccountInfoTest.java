/*
 * Checks how AccountInfo reads JSON. Server user info must have an id and gets defaults for other
 * fields. The stored form from toJson must bring the token, shown name, login date, login count,
 * remember-password flag and status back intact.
 */
package com.nearme.gamecenter.open.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nearme.gamecenter.open.core.framework.AccountManager.AccountInfo;

import java.util.Date;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
	@Test
	public void readsServerUserInfoWithDefaults() throws Exception {
		// A missing username and mobile read as empty strings and a missing last-login date as
		// null; status VISITOR_LOCKED counts as a visitor, while no status does not.
		AccountInfo ai = new AccountInfo("{\"id\":\"7\",\"nickname\":\"游客7\",\"status\":\"VISITOR_LOCKED\"}");
		assertEquals("7", ai.getUid());
		assertEquals("", ai.getUsername());
		assertEquals("", ai.getMobile());
		assertTrue(ai.isVisitor());
		assertNull(ai.getLastLoginDate());
		assertFalse(new AccountInfo("{\"id\":\"8\"}").isVisitor());
	}

	/**
	 * Without an id the constructor throws JSONException instead of building an account.
	 */
	@Test(expected = JSONException.class)
	public void userInfoWithoutIdIsRefused() throws Exception {
		new AccountInfo("{\"username\":\"x\"}");
	}

	@Test
	public void storedFormKeepsTokenAndLoginData() throws Exception {
		AccountInfo ai = new AccountInfo("{\"id\":\"7\",\"username\":\"p\",\"status\":\"NORMAL\"}");
		ai.setTokenKey("k1");
		ai.setTokenSecret("s1");
		ai.setShowAccountName("p@x");
		ai.setLastLoginDate(new Date(1234567L));
		ai.addLoginTimes();
		ai.setNeedRemPwd(true);
		// After the round trip the token key and secret come back joined as
		// oauth_token=k1&oauth_token_secret=s1, and the one addLoginTimes call shows as a count of
		// 1.
		AccountInfo back = new AccountInfo(ai.toJson());
		assertEquals("oauth_token=k1&oauth_token_secret=s1", back.getRequestTokenString());
		assertEquals("k1", back.getAccessToken().getToken());
		assertEquals("p@x", back.getShowAccountNameString());
		assertEquals(1234567L, back.getLastLoginDate().getTime());
		assertEquals(1, back.getLoginTimes());
		assertTrue(back.isNeedRemPwd());
		assertEquals("NORMAL", back.getStatus());
	}
}
