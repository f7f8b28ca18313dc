/*
 * Checks the rules for parsing the login reply. error_code 0 with a non-empty token is valid.
 * error_code 0 with an empty or missing token is invalid and keeps error_msg. A nonzero code, text
 * that is not JSON, or empty input gives null.
 */
package com.nordanix.plugins.glucniap.dcn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	@Test
	public void loginReplyParsing() {
		UserInfo ok = UserInfo.parseJson("{\"error_code\":\"0\",\"memberId\":\"7\",\"token\":\"t\",\"username\":\"u\"}");
		assertFalse(ok.isInvalid());
		assertEquals("u", ok.getUserName());

		// The empty token makes this reply invalid even though error_code is 0.
		UserInfo empty = UserInfo.parseJson("{\"error_code\":\"0\",\"error_msg\":\"no token\",\"memberId\":\"7\",\"token\":\"\",\"username\":\"u\"}");
		assertTrue(empty.isInvalid());
		assertEquals("no token", empty.getErrorMsg());

		assertNull(UserInfo.parseJson("{\"error_code\":\"401\",\"error_msg\":\"token invalid\"}"));
		// A reply with no token field at all counts as invalid in the same way as an empty one.
		UserInfo missing = UserInfo.parseJson("{\"error_code\":\"0\",\"error_msg\":\"no token\",\"memberId\":\"7\"}");
		assertTrue(missing.isInvalid());
		assertEquals("no token", missing.getErrorMsg());
		assertNull(UserInfo.parseJson("not json"));
		assertNull(UserInfo.parseJson(""));
	}
}
