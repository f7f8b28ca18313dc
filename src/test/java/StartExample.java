/*
 * Runs the game's start under Robolectric as one test, calling the SDK in the order the game's
 * Unity scripts do: launch, init, login, a purchase and its verification, the re-check of stored
 * orders at the next launch, then the extras, the gift, web view and alert steps, and the cheat
 * check. After each SDK call a StartOppo step plays the player on that channel's own screens and
 * returns at once on other channels. Every step then waits with until for the Unity message that
 * ends it, so the order of calls is fixed.
 */
import static com.nordanix.plugins.GameHost.received;
import static com.nordanix.plugins.GameHost.until;

import android.content.DialogInterface;

import com.misarel.acsdk.api.CheatDevice;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.ASyvotiaSDKTools.CheaterCheck.CheaterCheckManager;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.DataBaseProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.LaunchGameVerifyProcess;
import com.nordanix.plugins.ASyvotiaSDKTools.IAP.Process.PayVerifyProcess;
import com.nordanix.plugins.GameHost;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.syvotia.android.debug.MemPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.AntiCheatServer;
import standin.GameServer;

/**
 * The start: the device launches the app, then this does what the game's Unity scripts do.
 * Run with ./start [channel].
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		// The game server has to be running before the launch so the SDK's first requests reach
		// it.
		GameServer.start();
		SyvotiaUnityLauncherActivity game = GameHost.launch();
		System.out.println("START: " + game.getPackageName() + " is up, channel handle "
				+ ASyvotiaSDKManager.sdkHandle.getClass().getSimpleName());

		// StartOppo.init has to follow Init, because it waits for the SDK init that Init queues.
		ASyvotiaSDKManager.Init(true);
		StartOppo.init(game);
		DataBaseProcess.Instance().Init();
		ASyvotiaSDKManager.GetGluonID("gluon-1001");
		ASyvotiaSDKManager.SetLevel(12);
		System.out.println("START: IsLoggedIn=" + ASyvotiaSDKManager.IsLoggedIn() + " IsNeedVerify="
				+ ASyvotiaSDKManager.IsNeedVerify());

		// On other channels StartOppo.login returns at once, so the until below is what waits for
		// the login there.
		ASyvotiaSDKManager.Login();
		StartOppo.login(game, () -> received("OnLoginComplete") != null);
		until(() -> received("OnLoginComplete") != null);
		System.out.println("START: logged in as " + ASyvotiaSDKManager.GetUserID() + " ("
				+ ASyvotiaSDKManager.GetUserName() + ")");
		// The next step waits on OnLoginComplete again, so the messages from the first login are
		// cleared first.
		UnityPlayer.messages.clear();
		StartOppo.passwordLogin(game, () -> received("OnLoginComplete") != null);

		ASyvotiaSDKManager.BuyProduct("com.nordanix.ewarriors3.HC_360", 360);
		StartOppo.buy(game);
		until(() -> received("OnBuyCompleteCallback") != null);
		System.out.println("START: order " + ASyvotiaSDKManager.Instance().GetOrder());

		// On "-2" the game hands the purchase over to verification; the player presses OK.
		UnityPlayer.messages.clear();
		// With the dialogs reset, the until below sees only the alert raised by BuySuccess.
		ShadowAlertDialog.reset();
		PayVerifyProcess.Instance().BuySuccess("支付已提交,点击确定验证");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> received("OnBuyCompleteCallback") != null);
		showOrders();

		// At the next launch the game re-verifies the orders left in the database.
		System.out.println("START: HasRecord=" + LaunchGameVerifyProcess.Instance().HasRecord());
		// The stored order is updated and then read back as the verify list, as the game does at
		// its next launch.
		ASyvotiaSDKManager.UpdateData(ASyvotiaSDKManager.Instance().GetOrder(), 1);
		LaunchGameVerifyProcess.Instance().setVerifyList(DataBaseProcess.Instance().GetVerifyList());
		LaunchGameVerifyProcess.Instance().doVerify(game);
		until(() -> received("OnVerifyCompleteCallback") != null);
		// Deleted once verified, so the second listing shows what is left in the database.
		ASyvotiaSDKManager.DeleteData(ASyvotiaSDKManager.Instance().GetOrder());
		showOrders();

		StartOppo.extras(game);
		StartGiftWebAlert.runGiftWebAlert();
		antiCheat();
		System.out.println("START: done");
	}

	/** The device has a cheat app installed; the game checks for it as its scripts do. */
	private static void antiCheat() throws Exception {
		// The server is started before CheaterCheckManager.Init, so the report has somewhere to
		// go.
		AntiCheatServer server = AntiCheatServer.start();
		server.addPackage("cn.maocai.gamekiller", "八门神器");
		CheatDevice.install("cn.maocai.gamekiller", "GK", "gk apk".getBytes(), false);
		CheaterCheckManager.Init();
		CheatDevice.settle();
		System.out.println("START: signature update: " + ShadowToast.getTextOfLatestToast());
		CheaterCheckManager.SetCheckInfo(30, "ALL", "RUNNING");
		CheaterCheckManager.CheckFirst();
		// Both the Unity callback and exactly one report at the server must arrive before the
		// report is printed.
		until(() -> received("OnGetCheaterCallback") != null && server.reports().size() == 1);
		System.out.println("START: cheat report received: " + server.reports().get(0));
		CheaterCheckManager.StopInstallMonitor();
		System.out.println("START: memory state " + MemPlugin.getMemState());
	}

	/**
	 * The database rows are printed through the log, so Robolectric's log is sent to the console
	 * only while SelectAll runs.
	 */
	private static void showOrders() {
		ShadowLog.stream = System.out;
		DataBaseProcess.Instance().SelectAll("START");
		ShadowLog.stream = null;
	}
}
