package com.nordanix.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.nordanix.plugins.ASyvotiaSDKTools.Gifting.GiftingActivity;
import com.nordanix.plugins.ASyvotiaSDKTools.Utils.Util;
import com.nordanix.plugins.UnityLauncher.SyvotiaLogoActivity;
import com.nordanix.plugins.UnityLauncher.SyvotiaUnityLauncherActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GiftServer;

@RunWith(RobolectricTestRunner.class)
public class GiftingManagerTest {
	private GiftServer server;
	private SyvotiaUnityLauncherActivity game;

	@Before
	public void setUp() throws Exception {
		SyvotiaLogoActivity logo = Robolectric.buildActivity(SyvotiaLogoActivity.class).setup().get();
		// Unlike GameHost.launch, this reads the next started activity right after setup, without
		// polling.
		game = Robolectric.buildActivity(SyvotiaUnityLauncherActivity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
		// Cleared after the launch, so only gift messages produced by the test itself are counted.
		UnityPlayer.messages.clear();
		server = GiftServer.start();
		// Code 1001 carries two gifts. Code 1002 has an empty gift list, which the second test
		// expects to end in the 未知错误 toast.
		server.addCode("1001", "gem100,sword");
		server.addCode("1002", "");
		GiftingManager.Init();
	}

	@Test
	public void giftCodeDeliversGiftsToUnityAndCloses() throws Exception {
		final GiftingActivity gift = redeem("1001");
		GameHost.until(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Two messages are expected, one for each comma-separated item in the code's gift
				// list.
				return gifts().size() == 2;
			}
		});
		assertArrayEquals(new String[] { "gem100", "sword" }, gifts().toArray());
		// Each of the three toasts from the exchange must have appeared, not only the latest one.
		assertTrue(ShadowToast.showedToast("连接成功"));
		assertTrue(ShadowToast.showedToast("兑换码有效"));
		assertTrue(ShadowToast.showedToast("兑换成功"));
		GameHost.until(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Each poll advances the looper a further 2 s on top of until's 100 ms, so a
				// delayed close after success is reached in few rounds.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				return gift.isFinishing();
			}
		});
	}

	@Test
	public void replyWordDecidesTheResult() throws Exception {
		// 9999 was never added to the server.
		redeem("9999");
		assertTrue(ShadowToast.showedToast("兑换码无效"));
		redeem("1002");
		assertTrue(ShadowToast.showedToast("未知错误"));
		// 1001 is redeemed twice. The first redeem delivers two gifts; the second is refused as
		// already used and adds none, so the count stays 2.
		redeem("1001");
		redeem("1001");
		assertTrue(ShadowToast.showedToast("兑换码已被使用"));
		assertEquals(2, gifts().size());
	}

	private GiftingActivity redeem(String code) throws Exception {
		// GiftRequest starts the gifting activity from the game. The activity is then built from
		// that started intent, as the real flow would build it.
		GiftingManager.GiftRequest();
		GiftingActivity gift = Robolectric.buildActivity(GiftingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		((EditText) gift.findViewById(Util.GetResID("syvotia_ui_gift_edit", "id"))).setText(code);
		// Counting from the toasts already shown lets redeem be called several times in one test.
		final int shown = ShadowToast.shownToastCount();
		gift.findViewById(Util.GetResID("syvotia_ui_gift_ok", "id")).performClick();
		// connection status, then the result and its outcome
		GameHost.until(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowToast.shownToastCount() == shown + 3;
			}
		});
		return gift;
	}

	/**
	 * Collects every OnGiftCallback message in the order it arrived, holding the list's lock as
	 * GameHost.received does.
	 */
	private static List<String> gifts() {
		List<String> gifts = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages) {
				if (m[1].equals("OnGiftCallback")) {
					gifts.add(m[2]);
				}
			}
		}
		return gifts;
	}
}
