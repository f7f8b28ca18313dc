/*
 * Checks UpdatePatchTool.createPatchedFile, which is expected to build a new APK by applying a
 * jbsdiff patch to the app's installed APK. setUp writes known bytes to a cache file and points
 * this package's applicationInfo.sourceDir at it, so the tool's input bytes are fixed by the test.
 * One test applies a real patch made with Diff.diff; the other passes junk bytes and then a patch
 * file that does not exist.
 */
package com.nearme.patchtool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.sigpipe.jbsdiff.Diff;

@RunWith(RobolectricTestRunner.class)
public class UpdatePatchToolTest {
	private Application app;
	private byte[] installed;
	private File dir;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dir = app.getCacheDir();
		installed = "installed version 1 of the game, with its code and data".getBytes("UTF-8");
		File apk = new File(dir, "installed.apk");
		Files.write(apk.toPath(), installed);
		// Robolectric's package info is changed in place, so anything reading sourceDir for this
		// package gets installed.apk.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir =
				apk.getPath();
	}

	@Test
	public void patchedFileIsMadeFromInstalledApkAndPatch() throws Exception {
		byte[] update = "installed version 2 of the game, with its new code and more data".getBytes("UTF-8");
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// Diff.diff writes a binary patch that turns the installed bytes into update, so applying
		// it to installed.apk must give update byte for byte.
		Diff.diff(installed, update, patch);
		File patchFile = new File(dir, "update.patch");
		Files.write(patchFile.toPath(), patch.toByteArray());
		File target = new File(dir, "update.apk");

		assertEquals(target, UpdatePatchTool.createPatchedFile(app, target, patchFile));
		assertArrayEquals(update, Files.readAllBytes(target.toPath()));
		// On success the same target File is returned and the patch file is expected to be
		// deleted.
		assertFalse(patchFile.exists());
	}

	@Test
	public void badOrMissingPatchGivesNoFileAndKeepsPatch() throws Exception {
		File patchFile = new File(dir, "bad.patch");
		Files.write(patchFile.toPath(), "not a patch".getBytes("UTF-8"));
		// Bytes that are not a patch give null and leave the patch file in place; a patch file
		// that does not exist also gives null.
		assertNull(UpdatePatchTool.createPatchedFile(app, new File(dir, "bad.apk"), patchFile));
		assertTrue(patchFile.exists());
		assertNull(UpdatePatchTool.createPatchedFile(app, new File(dir, "none.apk"), new File(dir, "none.patch")));
	}
}
