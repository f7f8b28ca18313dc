/*
 * Stand-in for the native bspatch library: fnExecute runs "bspatch\t<old>\t<new>\t<patch>" with
 * the Java bspatch of io.sigpipe:jbsdiff (BSDIFF40 patches). Returns 0 when the new file was
 * written, 1 otherwise.
 */
package com.nearme.patchtool;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Patch {

	public static int fnExecute(String command) {
		try {
			String[] args = command.split("\t");
			if (args.length != 4 || !args[0].equals("bspatch")) {
				return 1;
			}
			byte[] old = Files.readAllBytes(Paths.get(args[1]));
			byte[] patch = Files.readAllBytes(Paths.get(args[3]));
			FileOutputStream out = new FileOutputStream(args[2]);
			try {
				io.sigpipe.jbsdiff.Patch.patch(old, patch, out);
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}
}
