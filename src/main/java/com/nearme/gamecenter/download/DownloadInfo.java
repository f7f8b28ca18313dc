/*
 * One game to download: its package name (the download's key), download and icon URLs, name,
 * size in KB and game id.
 */
package com.nearme.gamecenter.download;

public class DownloadInfo {

	public String packageName;
	public String downloadUrl;
	public String iconUrl;
	public String name;
	public int size;
	public int id;

	public DownloadInfo(String packageName, String downloadUrl, String iconUrl, String name, int size, int id) {
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.iconUrl = iconUrl;
		this.name = name;
		this.size = size;
		this.id = id;
	}
}
