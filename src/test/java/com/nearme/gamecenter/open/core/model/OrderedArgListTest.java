/*
 * Checks how OrderedArgList parses a query string into its argument map.
 */
package com.nearme.gamecenter.open.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class OrderedArgListTest {
	@Test
	public void keepsOrderDecodesValuesAndTakesBareKeys() {
		// Keys keep their input order, values are URL-decoded with + as a space, a key with no =
		// maps to an empty string, and null input gives an empty map.
		OrderedArgList oa = new com.nearme.gamecenter.open.core.framework.OrderedArgList(
				"errorCode=6001&errorMessage=%E8%BF%87%E6%9C%9F+a&flag&errorType=10002");
		assertEquals(Arrays.asList("errorCode", "errorMessage", "flag", "errorType"),
				new ArrayList<String>(oa.getmMapArgs().keySet()));
		assertEquals("过期 a", oa.getmMapArgs().get("errorMessage"));
		assertEquals("", oa.getmMapArgs().get("flag"));
		assertEquals("10002", oa.getmMapArgs().get("errorType"));
		assertTrue(new OrderedArgList(null).getmMapArgs().isEmpty());
	}
}
