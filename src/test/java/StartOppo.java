/*
 * The part of the start example for the OPPO channel, whose game-center SDK shows its own screens:
 * the game-center server stand-in and the device's IMEI, then the player on those screens. At login
 * the logo screen signs the device in as a visitor; at BuyProduct the Kebi payment screen shows the
 * product and a short balance, the player presses recharge, leaves the recharge screen (which
 * answers unpaid) and closes the payment screen. Each step does nothing on the other channels.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.KebiFixedPayActivity;
import com.nearme.gamecenter.open.core.LoginActivity;
import com.nearme.gamecenter.open.core.LogoActivity;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.gamecenter.open.core.view.SwitchAccountDialog;
import com.nearme.wappay.RechargeActivity;
import com.nordanix.plugins.ASyvotiaSDKManager;
import com.nordanix.plugins.GameHost;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameCenterServer;

public class StartOppo {
	private static GameCenterServer server;

	private static boolean isOppo(Context context) {
		return context.getPackageName().endsWith(".oppo");
	}

	/**
	 * After Init: the game-center server and a device IMEI, then the main thread runs the SDK's
	 * init (queued by Init) until it has its app code, as between the game's frames.
	 */
	public static void init(final Activity game) {
		if (isOppo(game)) {
			server = GameCenterServer.start();
			shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
			GameHost.until(() -> game.getSharedPreferences("com.nearme.gamecenter.open", 0).getInt("open.appcode", -1) > 0);
		}
	}

	/** After Login: the logo screen the SDK opened runs until the game has its login. */
	public static void login(Activity game, BooleanSupplier loggedIn) {
		if (isOppo(game)) {
			Robolectric.buildActivity(LogoActivity.class, shadowOf(game).getNextStartedActivity()).setup();
			GameHost.until(loggedIn);
		}
	}

	/**
	 * Once signed in as a visitor, the game logs in again: the SDK offers its account chooser, the
	 * player takes a new account and signs in with an account name and password.
	 */
	public static void passwordLogin(Activity game, BooleanSupplier loggedIn) {
		if (!isOppo(game)) {
			return;
		}
		server.addUser("player1", "secret");
		ASyvotiaSDKManager.Login();
		Robolectric.buildActivity(LogoActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		GameHost.until(() -> ShadowDialog.getLatestDialog() instanceof SwitchAccountDialog);
		ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(GetResource.getIdResource("dialog_switch_account_list_view"));
		int newAccount = accounts.getAdapter().getCount() - 1;
		accounts.performItemClick(accounts.getAdapter().getView(newAccount, null, accounts), newAccount, 0);
		GameHost.until(() -> shadowOf(game).peekNextStartedActivity() != null);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		((InputBar) screen.findViewById(GetResource.getIdResource("account_input_area"))).setInputText("player1");
		((InputBar) screen.findViewById(GetResource.getIdResource("password_input_area"))).setInputText("secret");
		System.out.println("START: account screen, signing in as player1");
		screen.findViewById(GetResource.getIdResource("account_login")).performClick();
		GameHost.until(loggedIn);
	}

	/** After login and purchase: the sprite, the top web view, a game's download and a patch. */
	public static void extras(Activity game) throws Exception {
		if (isOppo(game)) {
			StartGameCenterExtras.runGameCenterExtras(server);
		}
	}

	/** After BuyProduct: the player on the payment screen with a short balance. */
	public static void buy(Activity game) {
		if (!isOppo(game)) {
			return;
		}
		GameHost.until(() -> shadowOf(game).peekNextStartedActivity() != null);
		final KebiFixedPayActivity pay = Robolectric.buildActivity(KebiFixedPayActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		GameHost.until(() -> text(pay, "nmgc_kebi_balance").length() > 0);
		System.out.println("START: Kebi payment screen: " + text(pay, "nmgc_kebi_product_name") + " x"
				+ text(pay, "nmgc_kebi_input") + " for " + text(pay, "nmgc_kebi_count") + ", balance "
				+ text(pay, "nmgc_kebi_balance") + ", button " + text(pay, "nmgc_kebi_ok_button"));
		pay.findViewById(GetResource.getIdResource("nmgc_kebi_ok_button")).performClick();

		ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
		Assert.assertEquals(RechargeActivity.class.getName(), request.intent.getComponent().getClassName());
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, request.intent).setup().get();
		recharge.onBackPressed();
		shadowOf(pay).receiveResult(request.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
		System.out.println("START: recharge screen left, toast: " + ShadowToast.getTextOfLatestToast());

		pay.findViewById(GetResource.getIdResource("nmgc_kebi_title_close_button")).performClick();
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(GetResource.getIdResource(id))).getText().toString();
	}
}
