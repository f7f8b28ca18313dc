/*
 * Stand-in for the native bspatch library: fnExecute runs "bspatch\t<old>\t<new>\t<patch>" in
 * Java, applying a BSDIFF40 patch (bzip2 blocks, read with commons-compress). Returns 0 when the
 * new file was written, 1 otherwise.
 */
package com.nearme.patchtool;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
			byte[] result = apply(old, patch);
			FileOutputStream out = new FileOutputStream(args[2]);
			out.write(result);
			out.close();
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	private static byte[] apply(byte[] old, byte[] patch) throws IOException {
		if (patch.length < 32 || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
			throw new IOException("not a BSDIFF40 patch");
		}
		long ctrlLen = offtin(patch, 8);
		long diffLen = offtin(patch, 16);
		int newSize = (int) offtin(patch, 24);
		DataInputStream ctrl = block(patch, 32, ctrlLen);
		DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
		DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);
		byte[] result = new byte[newSize];
		byte[] number = new byte[8];
		int oldPos = 0;
		int newPos = 0;
		while (newPos < newSize) {
			long[] c = new long[3];
			for (int i = 0; i < 3; i++) {
				ctrl.readFully(number);
				c[i] = offtin(number, 0);
			}
			diff.readFully(result, newPos, (int) c[0]);
			for (int i = 0; i < c[0]; i++) {
				if (oldPos + i >= 0 && oldPos + i < old.length) {
					result[newPos + i] += old[oldPos + i];
				}
			}
			newPos += c[0];
			oldPos += c[0];
			extra.readFully(result, newPos, (int) c[1]);
			newPos += c[1];
			oldPos += c[2];
		}
		return result;
	}

	private static DataInputStream block(byte[] patch, long start, long length) throws IOException {
		InputStream in = new ByteArrayInputStream(patch, (int) start, (int) length);
		return new DataInputStream(new BZip2CompressorInputStream(in));
	}

	/** An 8-byte little-endian number with its sign in the top bit. */
	private static long offtin(byte[] b, int at) {
		long y = b[at + 7] & 0x7F;
		for (int i = 6; i >= 0; i--) {
			y = y * 256 + (b[at + i] & 0xFF);
		}
		return (b[at + 7] & 0x80) != 0 ? -y : y;
	}
}
