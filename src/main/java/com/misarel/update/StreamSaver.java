/*
 * Starts the background update task and copies a downloaded stream into an app-private file. If
 * copying fails, the partial file is deleted so that a truncated file never remains.
 */
package com.misarel.update;

import android.content.Context;

import com.misarel.acsdk.api.CheatingItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 特征库保存操作实体类
 * 
 */
public final class StreamSaver {
	/**
	 * Mode 0 checks and downloads the feature library, and mode 1 reports the given cheating
	 * items. AsyncTask.execute has to be called from the main thread.
	 */
	public static void startUpdate(final Context context,
			final UpdateListener listener, final int mode,
			final List<CheatingItem> cheatings) {
		new UpdateTask(context, listener, mode, cheatings).execute();
	}

	/**
	 * 写数据
	 * 
	 * @param context
	 *            上下文
	 * @param inputStream
	 *            数据流
	 * @param fileName
	 *            文件名
	 * @return 写入是否成功
	 */
	public static boolean saveStream(final Context context,
			final InputStream inputStream, final String fileName) {
		// Only an IOException during opening, copying or closing turns this to false.
		boolean result = true;
		OutputStream outputStream = null;
		try {
			// The array holds just the one stream, so the loop below runs exactly once.
			final InputStream[] streams = new InputStream[] { inputStream };
			// MODE_PRIVATE replaces any existing file of the same name rather than appending to
			// it.
			outputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			for (final InputStream inputStreamTmp : streams) {
				final byte[] buffer = new byte[1024];
				int count = -1;
				while ((count = inputStreamTmp.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
				// The input stream is closed here on success. On failure it is closed in the catch
				// block.
				inputStreamTmp.close();
			}
			outputStream.close();
		} catch (final IOException e) {
			result = false;
			try {
				inputStream.close();
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (final IOException e1) {
			}
			// Removing the partial file means the next check finds no main.svd and downloads it
			// again, instead of hashing a truncated copy.
			context.deleteFile(fileName);
		}

		return result;
	}
}
