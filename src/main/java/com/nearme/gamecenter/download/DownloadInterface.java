/*
 * Listener of the download manager; every call comes on the main thread. The key is the game's
 * package name, the status a DownloadManager.DownloadStatus ordinal.
 */
package com.nearme.gamecenter.download;

public interface DownloadInterface {

	void onUpdateProgress(String key, double added, double downloaded, double total);

	void onStatusChanged(String key, int status);

	void onStatusCountChanged(int num);

	void onFailure(String key, Exception exception);
}
