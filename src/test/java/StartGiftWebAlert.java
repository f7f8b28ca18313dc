/*
 * The part of the start example that does what the game's scripts do with gift codes, the in-game
 * web page and alerts: a gift code the stand-in gift server knows and a wrong one, a page loaded in
 * the web view that calls Unity.call as its script would, and an alert answered with its first
 * button. StartExample calls runGiftWebAlert after the start, with the Unity activity up.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.nordanix.plugins.ASyvotiaSDKTools.Gifting.GiftingActivity;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.ASyvotiaSDKTools.WebView.WebViewManager;
import com.nordanix.plugins.ASyvotiaSDKTools.WebView.WebViewPluginInterface;
import com.nordanix.plugins.GiftingManager;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.GiftServer;

public class StartGiftWebAlert {
	private static final String PAGE = "data:text/html,<button onclick=\"Unity.call('close')\">OK</button>";

	public static void runGiftWebAlert() throws Exception {
		Activity game = UnityPlayer.currentActivity;

		// The gift server's fixed address is reached through the JVM's HTTP proxy: the stand-in.
		GiftServer server = GiftServer.start();
		server.addCode("20140601", "gem100,sword");
		GiftingManager.Init();
		redeem(game, "20140601");
		redeem(game, "11111111");

		System.out.println("Web view: Init, LoadUrl, SetMargins, SetVisibility(true)");
		WebViewManager.Init("WebViewObject");
		WebViewManager.LoadUrl(PAGE);
		WebViewManager.SetMargins(0, 40, 0, 0);
		WebViewManager.SetVisibility(true);
		runDueTasks();
		WebView web = findWebView(game.getWindow().getDecorView());
		System.out.println("Web view shows " + shadowOf(web).getLastLoadedUrl() + (web.getVisibility() == View.VISIBLE ? " (visible)" : " (hidden)"));
		// The page's button runs Unity.call('close'); Robolectric runs no JavaScript, so call it as the page would.
		((WebViewPluginInterface) shadowOf(web).getJavascriptInterface("Unity")).call("close");
		WebViewManager.Destroy();
		runDueTasks();
		System.out.println("Web view destroyed: " + (web.getParent() == null));

		System.out.println("Alert from Unity's thread");
		Thread unity = new Thread() {
			public void run() {
				Util.ShowAlert("GameUI", "OnAlertClosed", "提示", "网络连接已断开,是否重试?", "重试", "退出", "");
			}
		};
		unity.start();
		unity.join();
		runDueTasks();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Alert shows \"" + shadowOf(alert).getMessage() + "\", pressing \"" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "\"");
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runDueTasks();
	}

	// Opens the gift window as GiftRequest does, enters the code and presses OK.
	private static void redeem(Activity game, String code) throws Exception {
		System.out.println("Gift code " + code);
		GiftingManager.GiftRequest();
		GiftingActivity gift = Robolectric.buildActivity(GiftingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		((EditText) gift.findViewById(Util.GetResID("syvotia_ui_gift_edit", "id"))).setText(code);
		// connection status, then the result in two toasts; the window closes 2 s later
		int toasts = ShadowToast.shownToastCount() + 3;
		gift.findViewById(Util.GetResID("syvotia_ui_gift_ok", "id")).performClick();
		for (int i = 0; i < 500 && !gift.isFinishing(); i++) {
			runDueTasks();
			if (ShadowToast.shownToastCount() >= toasts) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			} else {
				Thread.sleep(20);
			}
		}
		System.out.println("Gift window " + (gift.isFinishing() ? "closed" : "still open"));
	}

	// Runs the main looper's due tasks one by one, printing each toast as it shows.
	private static void runDueTasks() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			int shown = ShadowToast.shownToastCount();
			looper.runOneTask();
			if (ShadowToast.shownToastCount() > shown) {
				System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView web = findWebView(((ViewGroup) view).getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}
}
