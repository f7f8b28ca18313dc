/*
 * Sets ActivityManager memory figures on Robolectric's shadow and checks that MemPlugin reports
 * exactly those values.
 */
package com.syvotia.android.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.nordanix.plugins.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemPluginTest {
	@Test
	public void figuresComeFromTheSystemMemoryInfo() {
		// The memory info is set on the ActivityManager of the context that GameHost.launch
		// returns.
		ActivityManager am = (ActivityManager) GameHost.launch().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 524288000L;
		mi.threshold = 201326592L;
		mi.totalMem = 2147483648L;
		mi.lowMemory = true;
		shadowOf(am).setMemoryInfo(mi);

		assertEquals(524288000L, MemPlugin.getValidMem());
		assertEquals(201326592L, MemPlugin.getThreshold());
		assertEquals(2147483648L, MemPlugin.getTotalMem());
		assertTrue(MemPlugin.isLowMemory());
		// getMemState joins available memory, threshold and the low-memory flag as 1; the total
		// memory is not part of it.
		assertEquals("524288000,201326592,1", MemPlugin.getMemState());
	}
}
