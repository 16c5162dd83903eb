package com.belvizo.blockBreaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.billing.util.IabHelper;
import host.GdxTestRunner;
import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** The app's features, each from the start through MainActivity. */
@RunWith(GdxTestRunner.class)
public class AppTest {
	private static boolean logged(String tag, String message) {
		// Matches only a whole message logged under the tag.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
	}

	private static String coinLabel(String group) {
		return ((Label) Driver.find((Group) Driver.find(group), "moneyLabel")).getText().toString();
	}

	/** Splash -> MainActivity -> loading -> main menu, GameInfo read from Preferences; no interstitial on the first login. */
	@Test
	public void startsToTheMainMenu() {
		// Written before the start, so loading reads these values into GameInfo.
		Driver.prefs().edit().putInt("money", 1234).putInt("levelUnlock", 7).putBoolean("musicEnable", false).commit();
		Driver.toMenu();
		assertTrue(Driver.find("mainGroup").isVisible());
		assertEquals(1234, Driver.info().getMoney());
		assertEquals(7, Driver.info().getLevelUnlock());
		assertFalse(Driver.info().isMusicEnable());
		assertEquals("1234", coinLabel("topTipGroup"));
		// The start itself counts as the first login.
		assertEquals(1, Driver.info().getLoginCount());
		assertTrue(logged("GameSDKADV", "showBanner 0"));
		assertFalse(logged("GameSDKADV", "showInteristitial 0"));
	}

	/** Flurry session on start and stop; banner and, from the second login, the interstitial on the menu; more games. */
	@Test
	public void adsAndAnalyticsReachTheAdLibrary() {
		// One earlier login makes this start the second, which shows the interstitial.
		Driver.prefs().edit().putInt("loginCount", 1).commit();
		Driver.toMenu();
		assertTrue(logged("FlurryAgent", "onStartSession"));
		assertTrue(logged("GameSDKADV", "showBanner 0"));
		assertTrue(logged("GameSDKADV", "showInteristitial 0"));
		assertFalse(logged("GameSDKADV", "showMore"));
		Driver.tap("moreGames");
		// A few frames let the tap go through before the log is read.
		Phone.frames(5);
		assertTrue(logged("GameSDKADV", "showMore"));
		assertFalse(logged("FlurryAgent", "onEndSession"));
		Phone.controller.pause().stop();
		assertTrue(logged("FlurryAgent", "onEndSession"));
	}

	/** Coin "+" opens the store; an unpaid purchase adds nothing, paid ones add the pack, above the first ad-free. */
	@Test
	public void storeSellsCoinsOnlyWhenPaid() {
		Driver.toMenu();
		Group store = (Group) Driver.find("storeGroup");
		Driver.tap("adventure");
		// Lets the change to adventure play out before its coin "+" is tapped.
		Phone.frames(40);
		Driver.tap(Driver.find((Group) Driver.find("topTipGroup"), "money_plus"));
		// Waits for the store to open fully: visible and at full scale.
		assertTrue("store", Phone.framesUntil(() -> store.isVisible() && store.getScaleX() == 1, 60));
		Phone.frames(30);
		Driver.tap(Driver.find(store, "store_item_2"));
		Phone.frames(5);
		assertTrue(logged("DoodleStore", "Buy start."));
		// Without setNextPurchasePaid the purchase starts but pays nothing.
		assertEquals(0, Driver.info().getMoney());
		assertFalse(Driver.info().adFree());

		IabHelper.setNextPurchasePaid();
		Driver.tap(Driver.find(store, "store_item_1"));
		Phone.frames(5);
		// Item 1 adds 500 coins and leaves ads on.
		assertEquals(500, Driver.info().getMoney());
		assertFalse(Driver.info().adFree());

		IabHelper.setNextPurchasePaid();
		Driver.tap(Driver.find(store, "store_item_4"));
		Phone.frames(45);
		// Item 4 adds 6500 more (500 + 6500 = 7000) and turns ads off.
		assertEquals(7000, Driver.info().getMoney());
		assertTrue(Driver.info().adFree());
		// Both coin labels show the new total.
		assertEquals("7000", coinLabel("storeGroup"));
		assertEquals("7000", coinLabel("topTipGroup"));
	}

	/** The rate button opens the app's store page. */
	@Test
	public void rateOpensTheStorePage() {
		Driver.toMenu();
		Driver.tap("rate");
		Phone.frames(5);
		Intent intent = shadowOf(Phone.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + Phone.activity.getPackageName(), intent.getDataString());
	}

	/** The back key on the bare main menu shows the exit ad, which finishes the activity. */
	@Test
	public void backOnTheMainMenuExits() {
		Driver.toMenu();
		assertFalse(Phone.activity.isFinishing());
		Phone.back();
		Phone.frames(5);
		assertTrue(Phone.activity.isFinishing());
	}

	/** What changed in play is saved when the app pauses and is there on the next start. */
	@Test
	public void progressSavedOnPauseIsThereOnTheNextStart() {
		Driver.toMenu();
		GameInfo info = Driver.info();
		info.updateStarNum(11, 3);
		info.setControlWay(GameInfo.TILT);
		info.setSoundEnable(false);
		info.addMoney(777);
		info.setLevelUnlock(12);
		info.updateMinTime(11, 42.5f);
		// Nothing is in Preferences until the pause saves it.
		assertEquals(0, Driver.prefs().getInt("money", 0));
		Phone.pause();
		// Saving may take several frames; up to 300 are waited for.
		assertTrue("saved", Phone.framesUntil(() -> Driver.prefs().getInt("money", 0) == 777, 300));

		Driver.toMenu();
		info = Driver.info();
		assertEquals(777, info.getMoney());
		assertEquals(12, info.getLevelUnlock());
		// Levels are 1-based in the calls and 0-based in arrays and keys, so level 11 is index 10
		// and levelMinTimes10.
		assertEquals(3, info.getLevelStars()[10]);
		assertEquals(42.5f, Driver.prefs().getFloat("levelMinTimes10", 0), 0);
		// 43 s is slower than the saved 42.5 s, so it is no new best.
		assertFalse(info.updateMinTime(11, 43));
		assertTrue(info.canTilt());
		assertFalse(info.isSoundEnable());
		// The second start counts as the second login.
		assertEquals(2, info.getLoginCount());
	}
}
