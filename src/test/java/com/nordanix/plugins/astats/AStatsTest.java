/*
 * Checks that AStats.isDebug follows the flag given to init, and that a .gludebug file in external
 * storage turns debug on even when init gets false.
 */
package com.nordanix.plugins.astats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AStatsTest {
	@Test
	public void debugComesFromFlagOrMarkerFile() throws Exception {
		AStats.init(true);
		assertTrue(AStats.isDebug());
		AStats.init(false);
		assertFalse(AStats.isDebug());

		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		// createNewFile must return true, showing the marker was newly made for this check.
		assertTrue(new File(dir, ".gludebug").createNewFile());
		AStats.init(false);
		assertTrue(AStats.isDebug());
		AStats.log("debug marker found");
	}
}
