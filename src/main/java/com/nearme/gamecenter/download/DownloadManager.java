/*
 * Downloads games. downloadOperation does what the game's button offers in its current status:
 * start, pause, continue, install or open.
 */
package com.nearme.gamecenter.download;

public interface DownloadManager {

	enum DownloadStatus {
		DOWNLOAD_STATUS_PREPARE, DOWNLOAD_STATUS_STARTED, DOWNLOAD_STATUS_RESUME, DOWNLOAD_STATUS_PAUSED,
		DOWNLOAD_STATUS_FAILED, DOWNLOAD_STATUS_CANCEL, DOWNLOAD_STATUS_UNINSTALL, DOWNLOAD_STATUS_FINISHED,
		DOWNLOAD_STATUS_INSTALLED, DOWNLOAD_STATUS_UPDATE, DOWNLOAD_STATUS_INSTALLING
	}

	void registerListener(DownloadInterface listener);

	void removeListenter(DownloadInterface listener);

	void downloadOperation(DownloadInfo info, DownloadStatus status);
}
