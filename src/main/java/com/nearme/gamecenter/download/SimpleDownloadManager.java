/*
 * Downloads each game's apk over HTTP into <dir>/<package>.apk, through <package>.apk.tmp so a
 * paused download continues where it stopped. Downloads run on the first executor; the address of
 * a game that has none is asked from the DownloadUrlGetter on the second. Listeners hear of
 * progress and status on the main thread.
 */
package com.nearme.gamecenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class SimpleDownloadManager implements DownloadManager {

	/**
	 * Called on the URL executor with the package name and the game id in decimal; whatever it
	 * returns, null included, is stored in info.downloadUrl before the task is queued.
	 */
	public interface DownloadUrlGetter {
		String getUrl(String key, String param);
	}

	/**
	 * A package and version code; stored by addGamePackageInfo and built from the device by
	 * getGameInfoFromPhone.
	 */
	public static class GamePackageInfo {
		public String packageName;
		public int versionCode;

		public GamePackageInfo(String packageName, int versionCode) {
			this.packageName = packageName;
			this.versionCode = versionCode;
		}
	}

	private String mDirPath;
	private ExecutorService mDownloadExecutor;
	private ExecutorService mUrlExecutor;
	private Context mContext;
	private DownloadUrlGetter mDownloadUrlGetter;
	/**
	 * Copy-on-write so a listener can be added or removed while a posted runnable is looping over
	 * the list on the main thread.
	 */
	private List<DownloadInterface> mListeners = new CopyOnWriteArrayList<DownloadInterface>();
	/**
	 * Package name to running task, guarded by this object's lock; an entry lives from start until
	 * pause, completion or failure removes it, and its size is the count sent to listeners.
	 */
	private Map<String, Task> mTasks = new HashMap<String, Task>();
	private Map<String, GamePackageInfo> mPackageInfos = new HashMap<String, GamePackageInfo>();
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public SimpleDownloadManager(String dirPath, ExecutorService downloadExecutor, ExecutorService urlExecutor,
			Context context) {
		mDirPath = dirPath;
		mDownloadExecutor = downloadExecutor;
		mUrlExecutor = urlExecutor;
		mContext = context;
	}

	/**
	 * Without a getter, start queues every task straight on the download executor, even one with
	 * no URL.
	 */
	public void setmDownloadUrlGetter(DownloadUrlGetter getter) {
		mDownloadUrlGetter = getter;
	}

	@Override
	public void registerListener(DownloadInterface listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeListenter(DownloadInterface listener) {
		mListeners.remove(listener);
	}

	private File apk(DownloadInfo info) {
		return new File(mDirPath, info.packageName + ".apk");
	}

	private File tmp(DownloadInfo info) {
		return new File(mDirPath, info.packageName + ".apk.tmp");
	}

	public boolean hasFinished(DownloadInfo info) {
		return apk(info).exists();
	}

	public synchronized boolean isDownloading(DownloadInfo info) {
		// A leftover .apk.tmp also counts, so a paused or failed download still reads as
		// downloading after its task is gone.
		return mTasks.containsKey(info.packageName) || tmp(info).exists();
	}

	public int getDownloadingPercent(DownloadInfo info) {
		// Long multiplication keeps large sizes from overflowing; e.g. size 2048 KB gives 2097152
		// bytes, and a 1048576-byte temp file gives 50. A size of zero or less gives 0, and the
		// result is capped at 100.
		long total = info.size * 1024L;
		return total <= 0 ? 0 : (int) Math.min(100, tmp(info).length() * 100 / total);
	}

	public synchronized boolean containsPackage(String packageName) {
		return mPackageInfos.containsKey(packageName);
	}

	public synchronized GamePackageInfo getGamePackageInfo(String packageName) {
		return mPackageInfos.get(packageName);
	}

	public synchronized void addGamePackageInfo(GamePackageInfo info) {
		mPackageInfos.put(info.packageName, info);
	}

	/**
	 * The installed version of the package, or null when it is not installed.
	 */
	public GamePackageInfo getGameInfoFromPhone(String packageName) {
		// Any lookup failure, such as the package not being installed, is caught and gives null.
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
			return new GamePackageInfo(packageName, pi.versionCode);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void downloadOperation(DownloadInfo info, DownloadStatus status) {
		// While running (prepare, started, resume) the button pauses; finished opens the installer
		// on the apk, installed launches the game, installing does nothing, and every other status
		// starts or resumes the download.
		switch (status) {
		case DOWNLOAD_STATUS_PREPARE:
		case DOWNLOAD_STATUS_STARTED:
		case DOWNLOAD_STATUS_RESUME:
			pause(info);
			break;
		case DOWNLOAD_STATUS_FINISHED:
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk(info)), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(install);
			break;
		case DOWNLOAD_STATUS_INSTALLED:
			Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(info.packageName);
			// getLaunchIntentForPackage returns null for a package with no launcher activity, and
			// then nothing opens.
			if (launch != null) {
				mContext.startActivity(launch);
			}
			break;
		case DOWNLOAD_STATUS_INSTALLING:
			break;
		default:
			start(info);
			break;
		}
	}

	private synchronized void pause(DownloadInfo info) {
		// Removing the entry first frees the key for a later start; the flag stops the task's read
		// loop after its current chunk, leaving the temp file to resume from. With no running task
		// nothing is reported.
		Task task = mTasks.remove(info.packageName);
		if (task != null) {
			task.paused = true;
			status(info.packageName, DownloadStatus.DOWNLOAD_STATUS_PAUSED);
			count();
		}
	}

	private synchronized void start(final DownloadInfo info) {
		// A second start for a package already running is ignored.
		if (mTasks.containsKey(info.packageName)) {
			return;
		}
		final Task task = new Task(info);
		mTasks.put(info.packageName, task);
		status(info.packageName, DownloadStatus.DOWNLOAD_STATUS_PREPARE);
		count();
		// With a URL, or no getter to ask, the task is queued directly; an empty URL then fails in
		// run and is reported through onFailure.
		if (!TextUtils.isEmpty(info.downloadUrl) || mDownloadUrlGetter == null) {
			mDownloadExecutor.execute(task);
		} else {
			mUrlExecutor.execute(new Runnable() {
				@Override
				public void run() {
					info.downloadUrl = mDownloadUrlGetter.getUrl(info.packageName, String.valueOf(info.id));
					mDownloadExecutor.execute(task);
				}
			});
		}
	}

	private class Task implements Runnable {
		private DownloadInfo info;
		/**
		 * Written by pause on the caller's thread and read by the download thread, hence volatile.
		 */
		volatile boolean paused = false;

		Task(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			try {
				new File(mDirPath).mkdirs();
				File tmp = tmp(info);
				// Bytes already in the temp file are the offset to resume from; e.g. 5000 bytes
				// send Range bytes=5000-.
				long done = tmp.length();
				HttpURLConnection conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("download reply " + code);
				}
				// A 200 reply carries the whole file despite the range, so counting restarts at
				// zero and the temp file is opened for overwrite rather than append.
				if (code == HttpURLConnection.HTTP_OK) {
					done = 0;
				}
				// Expected size is the held bytes plus this reply's length; e.g. 5000 held and
				// 15000 sent give 20000.
				double total = done + conn.getContentLength();
				status(info.packageName, DownloadStatus.DOWNLOAD_STATUS_STARTED);
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(tmp, done > 0);
				byte[] buf = new byte[8192];
				int n;
				while (!paused && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					progress(info.packageName, n, done, total);
				}
				out.close();
				in.close();
				// A paused task was already removed from mTasks by pause and keeps its temp file;
				// it reports nothing more.
				if (paused) {
					return;
				}
				// Renaming makes the apk appear, which is what hasFinished checks.
				tmp.renameTo(apk(info));
				synchronized (SimpleDownloadManager.this) {
					mTasks.remove(info.packageName);
				}
				status(info.packageName, DownloadStatus.DOWNLOAD_STATUS_FINISHED);
				count();
			} catch (final Exception e) {
				// Any error, including a bad URL or a rejected reply, drops the task and tells
				// listeners on the main thread; the temp file stays, so a retry resumes.
				synchronized (SimpleDownloadManager.this) {
					mTasks.remove(info.packageName);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (DownloadInterface l : mListeners) {
							l.onFailure(info.packageName, e);
						}
					}
				});
				count();
			}
		}
	}

	private void status(final String key, final DownloadStatus status) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadInterface l : mListeners) {
					l.onStatusChanged(key, status.ordinal());
				}
			}
		});
	}

	private void progress(final String key, final double added, final double downloaded, final double total) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadInterface l : mListeners) {
					l.onUpdateProgress(key, added, downloaded, total);
				}
			}
		});
	}

	private void count() {
		final int num;
		// The size is read under the lock on the calling thread, so listeners get the count as it
		// was at this call.
		synchronized (this) {
			num = mTasks.size();
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadInterface l : mListeners) {
					l.onStatusCountChanged(num);
				}
			}
		});
	}
}
