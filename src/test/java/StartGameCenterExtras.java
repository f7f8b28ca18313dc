/*
 * The part of the start example that does, for the oppo channel after login, what a player does with
 * the game center: the game shows the sprite (SDKSetting), a tap on it opens the top web view, the
 * page opens a game's detail page (as its script would through the "android" bridge), whose download
 * button fetches the game from the stand-in game-center server, and an update patch is applied to
 * the installed apk. StartExample calls runGameCenterExtras with the server the login used.
 */
import static com.nordanix.plugins.GameHost.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nearme.gamecenter.download.DownloadInfo;
import com.nearme.gamecenter.download.DownloadInterface;
import com.nearme.gamecenter.download.DownloadManager;
import com.nearme.gamecenter.download.SimpleDownloadManager;
import com.nearme.gamecenter.open.core.ActiveDetailActivity;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.smallboy.FloatWebView;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.webview.NMActionHandler;
import com.nearme.oauth.provider.URLProvider;
import com.nearme.patchtool.UpdatePatchTool;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.sigpipe.jbsdiff.Diff;
import standin.GameCenterServer;

public class StartGameCenterExtras {
	/**
	 * Needs UnityPlayer.currentActivity set and the OPPO login done; the server must be the one
	 * that login used, since the game is added to it here.
	 */
	public static void runGameCenterExtras(GameCenterServer server) throws Exception {
		Activity game = UnityPlayer.currentActivity;

		System.out.println("Game center: SDKSetting shows the sprite");
		ASyvotiaSDKManager.SDKSetting();
		// Running the main looper's queued tasks makes sure the sprite window that SDKSetting adds
		// is attached before the windows are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = windows(game);
		// The window manager lists views in the order they were added, so the sprite is taken as
		// the last one.
		View boy = windows.get(windows.size() - 1);
		System.out.println("Game center: sprite shown at " + ((android.view.WindowManager.LayoutParams) boy.getLayoutParams()).x
				+ ";" + ((android.view.WindowManager.LayoutParams) boy.getLayoutParams()).y);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and the same time, with no move in between, make a
		// plain tap on the sprite.
		boy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		boy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// The list is read again because the tap added the top web view as the newest window.
		windows = windows(game);
		FloatWebView top = (FloatWebView) windows.get(windows.size() - 1);
		WebView web = (WebView) top.findViewById(GetResource.getIdResource("nmgc_float_webview"));
		System.out.println("Game center: sprite tapped, top web view loads " + shadowOf(web).getLastLoadedUrl());

		// 200 * 1024 = 204800 bytes, all set to 7, stand in as the apk the server hands out.
		byte[] apk = new byte[200 * 1024];
		Arrays.fill(apk, (byte) 7);
		server.addGame(7, "勇士", "com.example.warriors", 3, apk);
		// Robolectric runs no JavaScript, so the bridge the page would call is fetched by its name
		// "android" and called directly.
		NMActionHandler bridge = (NMActionHandler) shadowOf(web).getJavascriptInterface("android");
		bridge.openGameDetail("com.example.warriors", URLProvider.BASE + "web/detail", "勇士");
		// openGameDetail only starts the detail screen; its intent is taken here and built with
		// setup so the screen goes through its start-up.
		Intent it = shadowOf(game).getNextStartedActivity();
		final ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class, it).setup().get();
		// The name field is filled only after the detail has loaded, so the test waits for it
		// before reading the page.
		until(() -> text(detail, "game_info_name").length() > 0);
		System.out.println("Game center: detail page of " + text(detail, "game_info_name") + " ("
				+ text(detail, "game_info_hint") + "), button " + text(detail, "game_download_status_text"));
		SimpleDownloadManager downloads = (SimpleDownloadManager) GCInternal.getInstance().getService("download_service");
		// Registered before the download button is clicked, so the first status changes are
		// printed too.
		downloads.registerListener(new DownloadInterface() {
			public void onUpdateProgress(String key, double added, double downloaded, double total) {
			}

			public void onStatusChanged(String key, int status) {
				// The status number is turned into a name by using it as an index into
				// DownloadStatus.values().
				System.out.println("Game center: download of " + key + " " + DownloadManager.DownloadStatus.values()[status]
						+ ", button " + text(detail, "game_download_status_text"));
			}

			public void onStatusCountChanged(int num) {
			}

			public void onFailure(String key, Exception exception) {
				System.out.println("Game center: download of " + key + " failed: " + exception);
			}
		});
		detail.findViewById(GetResource.getIdResource("game_download_status_icon")).performClick();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("Game center: download started, notifications shown " + shadowOf(nm).size());
		// The download runs off the main thread; the button text changing to the value given here
		// marks it as finished.
		until(() -> text(detail, "game_download_status_text").equals("安装"));
		System.out.println("Game center: download complete, file saved=" + downloads.hasFinished(
				new DownloadInfo("com.example.warriors", null, null, null, 0, 7)) + ", notifications shown " + shadowOf(nm).size());
		detail.finish();
		// The JSON key is written as it stands; closePage should detach the top web view, which a
		// null parent then shows.
		bridge.doAction("{\"aciontName\":\"closePage\"}");
		System.out.println("Game center: closePage, top web view shown=" + (top.getParent() != null));

		// The installed apk of this app, and a patch from it to the next version.
		File dir = game.getCacheDir();
		byte[] installed = "installed version 1 of the game".getBytes("UTF-8");
		byte[] next = "installed version 2 of the game, patched".getBytes("UTF-8");
		File old = new File(dir, "installed.apk");
		Files.write(old.toPath(), installed);
		// The package's sourceDir is pointed at the file just written, so the app's installed apk
		// is version 1.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.sourceDir =
				old.getPath();
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		// Diff.diff writes a binary patch that turns the bytes of version 1 into version 2.
		Diff.diff(installed, next, patch);
		File patchFile = new File(dir, "update.patch");
		Files.write(patchFile.toPath(), patch.toByteArray());
		// The result may be null, so the print checks for that before reading the file.
		File made = UpdatePatchTool.createPatchedFile(game, new File(dir, "update.apk"), patchFile);
		System.out.println("Game center: patch applied -> " + (made == null ? null : made.getName() + " \""
				+ new String(Files.readAllBytes(made.toPath()), "UTF-8") + "\""));
	}

	private static List<View> windows(Activity game) {
		// The shadow of the window manager keeps the views added to it, which is how floating
		// windows are found.
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(GetResource.getIdResource(id))).getText().toString();
	}
}
