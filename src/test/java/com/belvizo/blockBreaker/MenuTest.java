/*
 * Drives each menu feature as a player would, through the running app, taps on actors by name,
 * finger drags and the back key. Most tests first write Preferences through Driver to set up a
 * returning player's save, then open the main menu with Driver.toMenu. The local tap, back and
 * drag helpers wait a fixed number of frames after each input, so panel moves settle before the
 * next check. The checks read what the stage shows, what GameInfo holds and what was saved back to
 * the Preferences. Offer countdowns are moved forward with ShadowSystemClock.
 */
package com.belvizo.blockBreaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belvizo.blockBreaker.billing.util.IabHelper;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.utils.RendingUtils;
import host.GdxTestRunner;
import host.Phone;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** The menu's features, each through MainActivity, the touch screen and the back key. */
@RunWith(GdxTestRunner.class)
public class MenuTest {
	/**
	 * An hour in milliseconds, the unit of System.currentTimeMillis.
	 */
	static final long HOUR = 3600 * 1000L;

	/** A time of the phone's clock, some hours back. */
	private static long hoursAgo(int hours) {
		Phone.clockToToday();
		// Counted back from the clock as it stands after Phone.clockToToday.
		return System.currentTimeMillis() - hours * HOUR;
	}

	private static Group group(String name) {
		return (Group) Driver.find(name);
	}

	private static String text(Group group, String name) {
		return ((Label) Driver.find(group, name)).getText().toString();
	}

	private static void tap(String name) {
		Driver.tap(name);
		// Forty frames for the panel's move to end before the next check.
		Phone.frames(40);
	}

	private static void tap(Actor actor) {
		Driver.tap(actor);
		Phone.frames(40);
	}

	private static void back() {
		Phone.back();
		Phone.frames(40);
	}

	/** A finger drag from the middle of one actor to the middle of another. */
	private static void drag(Actor from, Actor to) {
		Vector2 a = Driver.middle(from), b = Driver.middle(to);
		// Eight steps for the drag, then 20 frames for the drop to settle.
		Phone.drag(a.x, a.y, b.x, b.y, 8);
		Phone.frames(20);
	}

	private static Actor alterBg(int item) {
		// Item indexes start at 0; the actor names start at 1.
		return Driver.find(group("alterItemGroup_" + (item + 1)), "item_bg");
	}

	private static Image alterImage(int item) {
		return (Image) Driver.find(group("alterItemGroup_" + (item + 1)), "alterItem");
	}

	private static Group slot(int slot) {
		// Slots start at 0; their actor names start at 1.
		return group("selectedItem_" + (slot + 1) + "Wrap");
	}

	private static TextButton level(int level) {
		// Level n is child n - 1 of the level page group.
		return (TextButton) Driver.find((Group) group("levelChooseGroup").getChildren().get(level - 1), "level_stand");
	}

	@Test
	public void mainMenuButtonsOpenTheirPanels() {
		// An offer started an hour ago is still inside its 48 hours, so the sale button shows
		// further on.
		Driver.prefs().edit().putLong("doubleStartlTime", hoursAgo(1)).commit();
		MenuScreen menu = Driver.toMenu();
		Group main = group("mainGroup");
		tap("adventure");
		assertTrue(group("levelGroup").isVisible());
		assertFalse(main.isVisible());
		back();
		tap("arcade");
		assertTrue(menu.itemGroup.isVisible());
		// Arcade opens the item panel for endless, level id -1.
		assertEquals(-1, menu.getChooseLevelId());
		assertEquals("LEVEL ENDLESS", text(menu.itemGroup, "level_id"));
		back();
		assertTrue(main.isVisible());
		// Cleared so that only the log line from the more-games tap is found.
		ShadowLog.clear();
		tap("moreGames");
		assertTrue(ShadowLog.getLogsForTag("GameSDKADV").stream().anyMatch(l -> l.msg.equals("showMore")));
		tap("rate");
		// Rate starts an activity whose data is the store page of this app's own package.
		Intent rate = shadowOf(Phone.activity).getNextStartedActivity();
		assertEquals("market://details?id=" + Phone.activity.getPackageName(), rate.getDataString());
		tap("help");
		assertTrue(group("help_group").isVisible());
		back();
		tap("setting");
		assertTrue(group("settingGroup").isVisible());
		back();
		assertTrue("the double offer is on sale", Driver.find("sale").isVisible());
		tap("sale");
		assertTrue(group("doubleGroup").isVisible());
	}

	@Test
	public void levelSelectShowsPagesLocksBossesAndStars() {
		// Levels are unlocked through 31; stars are saved by index level - 1, so keys 0, 1 and 29
		// belong to levels 1, 2 and 30.
		Driver.prefs().edit().putInt("levelUnlock", 31).putInt("levelStars0", 3).putInt("levelStars1", 2)
				.putInt("levelStars29", 1).commit();
		MenuScreen menu = Driver.toMenu();
		tap("adventure");
		Group levels = group("levelChooseGroup");
		assertEquals(150, levels.getChildren().size);
		// Pages hold 15 levels each and are 480 wide: level 31 is on page (31 - 1) / 15 = 2, so x
		// = -2 * 480.
		assertEquals("opens on the page of level 31", -960, levels.getX(), 0.5f);
		// Level 3 has no saved stars, so it shows none.
		int[][] starsShown = { { 1, 3 }, { 2, 2 }, { 3, 0 }, { 30, 1 } };
		for (int[] s : starsShown) {
			int shown = 0;
			for (Actor star : ((Group) Driver.find((Group) levels.getChildren().get(s[0] - 1), "levelStarGroup")).getChildren())
				if (star.isVisible())
					shown++;
			assertEquals("stars of level " + s[0], s[1], shown);
		}
		// Styles for a plain level, a boss level, a locked level and a locked boss; locked buttons
		// are disabled and show no number.
		String[][] styles = { { "2", "impackFont32_level_stand" }, { "30", "impackFont32_level_boss" },
				{ "32", "impackFont32_level_lock" }, { "60", "impackFont32_level_boss_lock" } };
		for (String[] s : styles) {
			TextButton button = level(Integer.parseInt(s[0]));
			boolean locked = s[1].endsWith("lock");
			assertSame(s[0], menu.getSkin().get(s[1], TextButton.TextButtonStyle.class), button.getStyle());
			assertEquals(s[0], locked, button.isDisabled());
			assertEquals(locked ? "" : s[0], button.getText().toString());
		}
		tap("arrow_left");
		assertEquals(-480, levels.getX(), 0.5f);
		// A 250-pixel drag to the left in eight steps.
		Phone.drag(400, 400, 150, 400, 8);
		Phone.frames(20);
		assertEquals("a drag to the left turns to the next page", -960, levels.getX(), 0.5f);
		// Level 32 is past the unlock of 31, so its tap opens nothing.
		tap(level(32));
		assertFalse("a locked level does not open", menu.itemGroup.isVisible());
		tap(level(31));
		assertTrue(menu.itemGroup.isVisible());
		assertEquals("LEVEL 31", text(menu.itemGroup, "level_id"));
	}

	@Test
	public void itemPanelChoosesItemsPaysAndStartsTheLevel() {
		// Level 21 unlocked, with 300 coins to spend.
		Driver.prefs().edit().putInt("levelUnlock", 21).putInt("money", 300).commit();
		MenuScreen menu = Driver.toMenu();
		tap("adventure");
		tap(level(21));
		// The lesson hand covers the item panel and goes at a tap.
		tap(Driver.find("lesson_group"));
		GameInfo info = Driver.info();
		assertEquals("200", text(group("alterItemGroup_1"), "itemPrice"));
		assertEquals("500", text(group("alterItemGroup_10"), "itemPrice"));
		// the time item only on time-limit levels; the heavy ball locked until level 30 is passed
		for (int locked : new int[] { 4, 9 }) {
			// A locked item shows its lock image and has no listeners, so it takes neither a tap
			// nor a drag.
			assertSame(info.getOnceItemInfo(locked).getLockDrawable(menu), alterImage(locked).getDrawable());
			assertEquals(0, alterBg(locked).getListeners().size);
		}
		tap(alterBg(5));
		assertEquals("a tap tells the item", "Magnet", text(menu.itemGroup, "itemName"));
		assertEquals("Catch ball with your board", text(menu.itemGroup, "itemAttribute"));
		drag(alterBg(1), slot(0));
		drag(alterBg(2), slot(1));
		drag(alterBg(3), slot(2));
		drag(alterBg(0), slot(2));
		drag(alterBg(5), slot(2));
		Phone.frames(30);
		// Item 3 was dropped on the third slot yet ends in the second, and items 2 and 5 end in no
		// slot, so a drop does not just fill the slot it lands on.
		int[] inSlot = { 1, 3, 0 };
		for (int i = 0; i < 3; i++) {
			Image image = (Image) slot(i).getChildren().get(0);
			assertSame("slot " + i, info.getOnceItemInfo(inSlot[i]).getDrawable(menu), image.getDrawable());
		}
		// Item 1 at 100 and item 0 at 200, as priced in GameInfoTest, leave 100 for item 3.
		assertEquals("cost 400", text(menu.itemGroup, "costLabel"));
		tap(Driver.find(menu.itemGroup, "itemPlayButton"));
		// With 300 coins a 400 cost opens the store, spends nothing and stays on the menu.
		assertTrue("too few coins opens the store", group("storeGroup").isVisible());
		assertEquals(300, info.getMoney());
		assertTrue(Driver.screen() instanceof MenuScreen);
		back();
		assertFalse(group("storeGroup").isVisible());
		Vector2 split = Driver.middle(slot(2));
		// Dragging the third slot's item 150 pixels up takes it out; the cost drops by item 0's
		// 200.
		Phone.drag(split.x, split.y, split.x, split.y + 150, 8);
		Phone.frames(30);
		assertEquals("cost 200", text(menu.itemGroup, "costLabel"));
		GameScreen game = Driver.play();
		assertEquals(21, game.getGameWorld().getCurrentLevelId());
		// Play charges the 200: 300 - 200 = 100.
		assertEquals(100, info.getMoney());
		assertTrue(info.containItem(info.getOnceItemInfo(1).propGenIndex));
		assertFalse(info.containItem(info.getOnceItemInfo(0).propGenIndex));
	}

	@Test
	public void endlessIsFreeTheFirstTimeWithTheTimeItem() {
		MenuScreen menu = Driver.toMenu();
		GameInfo info = Driver.info();
		tap("arcade");
		tap(Driver.find("lesson_group"));
		// Endless is free the first time, so the prices read FREE.
		assertEquals("FREE", text(group("alterItemGroup_1"), "itemPrice"));
		// Unlike level 21, endless offers the time item unlocked.
		assertSame(info.getOnceItemInfo(4).getDrawable(menu), alterImage(4).getDrawable());
		drag(alterBg(4), slot(0));
		drag(alterBg(0), slot(1));
		Phone.frames(30);
		assertEquals("cost 0", text(menu.itemGroup, "costLabel"));
		GameScreen game = Driver.play();
		assertEquals(-1, game.getGameWorld().getCurrentLevelId());
		// After play, prop 13 is held and nothing was charged.
		assertTrue(info.containItem(13));
		assertEquals(0, info.getMoney());
		assertFalse("free only the first time", info.isFreeLevel(-1));
	}

	@Test
	public void lessonHandShowsUntilTheFirstItemIsChosen() {
		MenuScreen menu = Driver.toMenu();
		tap("adventure");
		tap(level(1));
		Group lesson = group("lesson_group");
		assertTrue(lesson.isVisible());
		// The lesson shows the tip GameInfo gives for level 1 while no item is chosen.
		assertEquals(Driver.info().getNonSelectedTip(1), text(lesson, "dragTips_lesson"));
		tap(lesson);
		assertFalse(lesson.isVisible());
		back();
		tap(level(1));
		assertTrue("shown again while no item was chosen", lesson.isVisible());
		tap(lesson);
		drag(alterBg(0), slot(0));
		// One item dropped into a slot ends the lesson for good, so the next visit opens the panel
		// without it.
		assertFalse(Driver.info().needShowLesson());
		back();
		tap(level(1));
		assertTrue(menu.itemGroup.isVisible());
		assertFalse(lesson.isVisible());
	}

	@Test
	public void settingsChangeControlMusicAndSoundAndAreSaved() {
		Driver.toMenu();
		GameInfo info = Driver.info();
		tap("setting");
		Group tiltTouch = group("tilt_touch_group");
		assertEquals(GameInfo.DRAG, info.getControlWay());
		// The control choice is a two-page slide: x 0 is drag and -480 is tilt.
		assertEquals(0, tiltTouch.getX(), 0.5f);
		tap("arrow_right_setting");
		assertEquals(-480, tiltTouch.getX(), 0.5f);
		assertTrue(info.canTilt());
		// The choice is written to the Preferences at once, not only on leaving the panel.
		assertEquals(GameInfo.TILT, Driver.prefs().getInt("controlWay", -1));
		Vector2 p = Driver.middle(Driver.find("control_tilt"));
		// A 300-pixel drag to the right slides back to drag control.
		Phone.drag(p.x - 150, p.y, p.x + 150, p.y, 8);
		Phone.frames(60);
		assertEquals(0, tiltTouch.getX(), 0.5f);
		assertTrue(info.canDrag());
		assertEquals(GameInfo.DRAG, Driver.prefs().getInt("controlWay", -1));
		// after a flick, a short slow drag has only its own speed: the slide springs back
		tap("arrow_right_setting");
		// A fast flick of 500 pixels in five steps, before a second tap turns tilt back on.
		Phone.drag(p.x - 200, p.y, p.x + 300, p.y, 5);
		Phone.frames(60);
		tap("arrow_right_setting");
		assertEquals(-480, tiltTouch.getX(), 0.5f);
		// A 20-pixel drag in four steps is too slow and too short to turn the page, so tilt stays.
		Phone.drag(p.x, p.y, p.x + 20, p.y, 4);
		Phone.frames(60);
		assertEquals(-480, tiltTouch.getX(), 0.5f);
		assertTrue(info.canTilt());
		tap("music_setting");
		tap("sound_setting");
		assertFalse(info.isMusicEnable());
		assertFalse(info.isSoundEnable());
		// The defaults are set opposite to the expected values, so a missing key fails the check.
		assertFalse(Driver.prefs().getBoolean("musicEnable", true));
		assertFalse(Driver.prefs().getBoolean("soundEnable", true));
		tap("music_setting");
		assertTrue(Driver.prefs().getBoolean("musicEnable", false));
	}

	@Test
	public void dailyRewardShowsTheStreakPaysAndStartsTheDoubleOffer() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 12);
		// Last visit was yesterday noon, with a streak of 3, 100 coins and the lesson done, since
		// the daily reward waits for the lesson.
		Driver.prefs().edit().putBoolean("needShowLesson", false).putLong("lastEnterGame", yesterday.getTimeInMillis())
				.putInt("continueEnter", 3).putInt("money", 100).commit();
		// Started without Driver.toMenu, which would close the daily reward before it can be
		// checked.
		Phone.start();
		assertTrue(Phone.framesUntil(() -> Driver.screen() instanceof MenuScreen, 20000));
		Phone.frames(60);
		GameInfo info = Driver.info();
		Group daily = group("dailyReWardGroup");
		assertTrue(daily.isVisible());
		assertEquals(4, info.getContinueEnter());
		// The reward is paid as the panel shows: day 4 gives 200, and 100 + 200 = 300.
		assertEquals("day 4 pays 200", 300, info.getMoney());
		Group days = (Group) Driver.find(daily, "bonusDayOnOffGroup");
		assertEquals("a lit copy fades in over day 4", 8, days.getChildren().size);
		for (int i = 0; i < 8; i++) {
			String name = RendingUtils.getName(((Image) days.getChildren().get(i)).getDrawable());
			// Days 1 to 3 and the eighth image, the lit copy, end in _on; days 4 to 7 do not.
			assertEquals(name, i < 3 || i == 7, name.endsWith("_on"));
		}
		assertFalse(info.doubleStarted());
		tap(Driver.find(daily, "dailyBonusOk"));
		Phone.frames(20);
		assertFalse(daily.isVisible());
		assertEquals("300", text(group("topTipGroup"), "moneyLabel"));
		assertTrue("the first close starts the double offer", info.doubleStarted());
		assertTrue(group("doubleGroup").isVisible());
		assertTrue(Driver.find("sale").isVisible());
	}

	@Test
	public void doubleOfferAddsCoinsOnceAndSendsThePoorToTheStore() {
		// Started an hour ago with 100 coins.
		Driver.prefs().edit().putLong("doubleStartlTime", hoursAgo(1)).putInt("money", 100).commit();
		Driver.toMenu();
		GameInfo info = Driver.info();
		// 48 - 1 = 47 hours left, which reads 47 or, once a few frames have passed, 46.
		assertTrue(text(group("mainGroup"), "saleBgTip").matches("4[67]:\\d\\d:\\d\\d"));
		tap("sale");
		Group dbl = group("doubleGroup");
		assertTrue(dbl.isVisible());
		assertTrue(text(dbl, "carnival_Label").matches("4[67]:\\d\\d:\\d\\d"));
		tap("doubleCoinOkay");
		assertTrue("too few coins opens the store", group("storeGroup").isVisible());
		assertEquals(100, info.getMoney());
		// The next purchase through the billing helper counts as paid; store item 2 adds 1400
		// coins, 100 to 1500.
		IabHelper.setNextPurchasePaid();
		tap("store_item_2");
		assertEquals(1500, info.getMoney());
		back();
		assertFalse(group("storeGroup").isVisible());
		assertTrue(dbl.isVisible());
		tap("doubleCoinOkay");
		// The offer lifts 1500 to 2900, a gain of 1400, the same gain GameInfoTest sees from 1400
		// to 2800.
		assertEquals(2900, info.getMoney());
		assertTrue(info.doubleUsed());
		assertFalse(Driver.find(dbl, "doubleCoinOkay").isVisible());
		assertFalse("the offer is gone once used", Driver.find("sale").isVisible());
		tap("doubleBack");
		assertFalse(dbl.isVisible());
		assertEquals(2900, info.getMoney());
	}

	@Test
	public void doubleOfferEndsWhenItsTimeRunsOut() {
		Driver.prefs().edit().putLong("doubleStartlTime", hoursAgo(1)).putInt("money", 2000).commit();
		Driver.toMenu();
		tap("sale");
		Group dbl = group("doubleGroup");
		assertTrue(dbl.isVisible());
		// The hour already gone plus 47 more reach the 48-hour end of the window.
		ShadowSystemClock.advanceBy(Duration.ofHours(47));
		Phone.frames(10);
		assertEquals("TIME OUT", text(dbl, "carnival_Label"));
		assertFalse(Driver.find(dbl, "doubleCoinOkay").isVisible());
		assertFalse(Driver.find("sale").isVisible());
		tap("doubleBack");
		assertFalse(dbl.isVisible());
		assertFalse(Driver.info().doubleCoin());
		// Enough coins were held, but with the window over nothing is doubled.
		assertEquals(2000, Driver.info().getMoney());
	}

	@Test
	public void helpListsItemsWithTheirUnlockLevelAndBrickTypes() {
		MenuScreen menu = Driver.toMenu();
		tap("help");
		Group help = group("help_group");
		assertTrue(help.isVisible());
		Group rows = group("help_items");
		String[] texts = { "Extra balls", "Make board longer", "Make ball faster", "Make ball slower", "Extra time",
				"Catch ball with your board", "Extra life", "Protect ball\n(unlock in level 10)",
				"Make ball bigger\n(unlock in level 20)", "Break any bricks\n(unlock in level 30)",
				"Shoot bricks\n(unlock in level 40)", "Fly across bricks\n(unlock in level 50)", "Boom", "Door", "Light",
				"Break in 1 hit", "Break in 2 hit", "Break in 3 hit", "Break in 4 hit", "Break it to get special item",
				"Unbreakable" };
		// Each row is an image group followed by its label group; the item rows come first, in
		// item order, then the brick rows.
		assertEquals(2 * texts.length, rows.getChildren().size);
		float top = rows.getChildren().get(0).getY();
		for (int i = 0; i < texts.length; i++) {
			Group image = (Group) rows.getChildren().get(2 * i), label = (Group) rows.getChildren().get(2 * i + 1);
			assertEquals(texts[i], ((Label) label.getChildren().get(0)).getText().toString());
			// Rows step down by 70 from the first.
			assertEquals(texts[i], top - 70 * i, image.getY(), 0.5f);
		}
		// Child 14 is the image of row 7, the shield item.
		Image shield = (Image) ((Group) rows.getChildren().get(14)).getChildren().get(0);
		assertSame(Driver.info().getOnceItemInfo(7).getDrawable(menu), shield.getDrawable());
		// Child 24 is the image of row 12, the first brick row.
		Image boom = (Image) ((Group) rows.getChildren().get(24)).getChildren().get(0);
		assertSame(menu.getSkin().getDrawable("boom_brick"), boom.getDrawable());
		tap(Driver.find(help, "button_back"));
		assertFalse(help.isVisible());
	}

	@Test
	public void backKeyClosesPanelsAndGoesBackAMenuLevel() {
		MenuScreen menu = Driver.toMenu();
		Group main = group("mainGroup"), levels = group("levelGroup"), store = group("storeGroup");
		tap("adventure");
		tap(level(1));
		tap(Driver.find("lesson_group"));
		assertTrue(menu.itemGroup.isVisible());
		// Back steps from the item panel to level select, not to the main menu.
		back();
		assertFalse(menu.itemGroup.isVisible());
		assertTrue(levels.isVisible());
		tap("money_plus");
		assertTrue(store.isVisible());
		back();
		assertFalse(store.isVisible());
		assertTrue(levels.isVisible());
		back();
		assertFalse(levels.isVisible());
		assertTrue(main.isVisible());
		tap("setting");
		back();
		assertFalse(group("settingGroup").isVisible());
		tap("help");
		back();
		assertFalse(group("help_group").isVisible());
		assertTrue(main.isVisible());
		// None of these back presses finishes the activity.
		assertFalse(Phone.activity.isFinishing());
	}
}
