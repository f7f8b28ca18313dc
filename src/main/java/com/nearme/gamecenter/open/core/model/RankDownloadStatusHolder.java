/*
 * Works out what a game's download button should show in a ranking list and draws it. The
 * constructor takes its identity and target version from a Game and builds the DownloadInfo that
 * every download-manager query uses. parseViewRoot binds the icon and text views. parseStatus asks
 * the SimpleDownloadManager for the current state and sets currentStatus and percent. display then
 * turns those two fields into an icon and a label. The usual order is construct, parseViewRoot,
 * parseStatus, display.
 */
package com.nearme.gamecenter.open.core.model;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nearme.gamecenter.download.DownloadInfo;
import com.nearme.gamecenter.download.DownloadManager;
import com.nearme.gamecenter.download.DownloadManager.DownloadStatus;
import com.nearme.gamecenter.download.SimpleDownloadManager;
import com.nearme.gamecenter.open.core.util.GetResource;

public class RankDownloadStatusHolder {
    public ImageView icon;
    public TextView text;
    public int percent = 0;

    public String packageName;
    public int versionCode;
    public boolean hasUpdate = false;
    public DownloadInfo downloadInfo;
    public Game game;

    public volatile boolean hasPatchUpdate = false;
    public int patchSize;
    public DownloadManager.DownloadStatus currentStatus = DownloadManager.DownloadStatus.DOWNLOAD_STATUS_FAILED;

    /**
     * The DownloadInfo built here is passed as the key to every hasFinished, isDownloading and
     * getDownloadingPercent call. A null game fails here with a NullPointerException.
     */
    public RankDownloadStatusHolder(Game game) {
        packageName = game.packageName;
        versionCode = game.versionCode;
        this.game = game;
        downloadInfo = new DownloadInfo(game.packageName, game.downloadUrl, game.iconUrl, game.name, game.size, game.id);
    }

    /**
     * Returns this so it can be chained after the constructor. display dereferences icon and text,
     * so this must run first against a layout that has both ids.
     */
    public RankDownloadStatusHolder parseViewRoot(ViewGroup layout) {
        icon = (ImageView) layout.findViewById(GetResource.getIdResource("game_download_status_icon"));
        text = (TextView) layout.findViewById(GetResource.getIdResource("game_download_status_text"));
        return this;
    }

    /**
     * 检查是否已经下载完成
     * 正在下载
     * 暂停中
     * 已安装  检查versionCode
     * 未安装
     */
    public void parseStatus(SimpleDownloadManager downloadManager) {
        // The checks run in priority order: a finished download wins over an active one, and both
        // win over what is installed on the phone.
        if (downloadManager.hasFinished(downloadInfo)) {
            currentStatus = DownloadStatus.DOWNLOAD_STATUS_FINISHED;
        } else if (downloadManager.isDownloading(downloadInfo)) {
            //可能是暂停中，可能是下载中，统一展示成暂停中状态
            currentStatus = DownloadStatus.DOWNLOAD_STATUS_PAUSED;
            // percent is only refreshed in this branch. In every other branch it keeps whatever
            // value it had before.
            percent = downloadManager.getDownloadingPercent(downloadInfo);
        } else {
            //是否已经安装，是否有更新
            SimpleDownloadManager.GamePackageInfo packageInfo = null;
            // Uses the manager's cached package info first. On a miss it reads from the phone and
            // caches a non-null result, so the phone is queried at most once per package while the
            // entry stays cached.
            if (downloadManager.containsPackage(packageName)) {
                packageInfo = downloadManager.getGamePackageInfo(packageName);
            } else {
                packageInfo = downloadManager.getGameInfoFromPhone(packageName);
                if (packageInfo != null)
                    downloadManager.addGamePackageInfo(packageInfo);
            }
            // If the package is neither cached nor on the phone, currentStatus is left unchanged.
            // For a new holder it stays DOWNLOAD_STATUS_FAILED, which display shows as the
            // download button.
            if (packageInfo != null) {
                // For example, a list versionCode of 12 against an installed 10 gives UPDATE. An
                // installed 12 or 13 gives INSTALLED.
                if (versionCode > packageInfo.versionCode) {
                    currentStatus = DownloadStatus.DOWNLOAD_STATUS_UPDATE;
                } else {
                    currentStatus = DownloadStatus.DOWNLOAD_STATUS_INSTALLED;
                }
            }
        }
    }

    public void display() {

        // Each status maps to one icon drawable and one label, looked up by resource name. A
        // status with no case here leaves both views as they were.
        switch (currentStatus) {
            case DOWNLOAD_STATUS_PREPARE:
                icon.setImageResource(GetResource.getDrawableResource("game_icon_pause_selector"));
                text.setText(GetResource.getStringResource("game_download_status_prepare"));
                break;
            case DOWNLOAD_STATUS_STARTED:
            case DOWNLOAD_STATUS_RESUME:
                icon.setImageResource(GetResource.getDrawableResource("game_icon_pause_selector"));
                text.setText(percent + "%");
                break;
            case DOWNLOAD_STATUS_PAUSED:
                icon.setImageResource(GetResource.getDrawableResource("game_icon_continue_selector"));
                text.setText(GetResource.getStringResource("game_download_status_jixu"));
                break;
            case DOWNLOAD_STATUS_FAILED:
                icon.setImageResource(GetResource.getDrawableResource("game_icon_download_selector"));
                // For example, a failed download that had reached 35 shows "35%". With percent at
                // 0 it shows the plain download label.
                if (percent > 0) {
                    text.setText(percent + "%");
                } else {
                    text.setText(GetResource.getStringResource("game_download_status_xiazai"));
                }
                break;
            case DOWNLOAD_STATUS_CANCEL:
            case DOWNLOAD_STATUS_UNINSTALL:
                // Clears the progress so a later FAILED state shows the download label rather than
                // an old percentage. The icon is then chosen by the hasUpdate field, not by
                // currentStatus.
                percent = 0;
                if (hasUpdate) {
                    icon.setImageResource(GetResource.getDrawableResource("game_icon_update_selector"));
                    text.setText(GetResource.getStringResource("game_download_status_update"));
                    break;
                } else {
                    icon.setImageResource(GetResource.getDrawableResource("game_icon_download_selector"));
                    text.setText(GetResource.getStringResource("game_download_status_xiazai"));
                    break;
                }

            case DOWNLOAD_STATUS_FINISHED:
                icon.setImageResource(GetResource.getDrawableResource("game_icon_install_selector"));
                text.setText(GetResource.getStringResource("game_download_status_install"));
                break;
            case DOWNLOAD_STATUS_INSTALLED:
                icon.setImageResource(GetResource.getDrawableResource("game_icon_open_selector"));
                text.setText(GetResource.getStringResource("game_download_status_dakai"));
                break;
            case DOWNLOAD_STATUS_UPDATE:
                icon.setImageResource(GetResource.getDrawableResource("game_icon_update_selector"));
                text.setText(GetResource.getStringResource("game_download_status_update"));
                break;
            case DOWNLOAD_STATUS_INSTALLING:
                // Also clears the progress, for the same reason as the CANCEL and UNINSTALL case
                // above.
                percent = 0;
                icon.setImageResource(GetResource.getDrawableResource("game_icon_install_selector"));
                text.setText(GetResource.getStringResource("game_download_status_installing"));
                break;
        }
    }
}
