/*
 * Checks GameInfo on its own, with no screen running: the daily streak and its pay, the
 * double-coin offer's window, the endless top-five table, item locks and prices, and level types.
 * Before each test, setUp builds a new GameInfo over a minimal Gdx.app and loads it from the app's
 * SharedPreferences. The day streak is driven by explicit times passed to updateServerTime. The
 * offer's window runs on Robolectric's clock, moved with ShadowSystemClock.advanceBy.
 */
package com.belvizo.blockBreaker;

import static org.junit.Assert.*;

import android.content.Context;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.belvizo.blockBreaker.GameInfo.LevelType;
import host.GdxTestRunner;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The rules of GameInfo the app, menu and play features rest on; its clock is Robolectric's. */
@RunWith(GdxTestRunner.class)
public class GameInfoTest {
	/**
	 * Rebuilt and loaded in setUp; the checks below expect it to start with no coins and nothing
	 * unlocked past the start.
	 */
	private GameInfo info;

	/** GameInfo needs only Gdx.app: its Preferences (the app's SharedPreferences) and a log that goes nowhere. */
	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		// Any other Application method answers null, so GameInfo can use nothing from Gdx.app
		// beyond getPreferences and getType.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(p, m, a) -> m.getName().equals("getPreferences")
						? new AndroidPreferences(context.getSharedPreferences((String) a[0], Context.MODE_PRIVATE))
						: m.getName().equals("getType") ? Application.ApplicationType.Android : null);
		info = new GameInfo();
		// loadInfo has to run before money, unlocks or the offer are read; the second GameInfo in
		// the offer test is loaded the same way.
		info.loadInfo();
	}

	/**
	 * Noon keeps the one-hour step taken below inside the same calendar day; day 0 is the month's
	 * first day.
	 */
	private static long noonOfDay(int day) {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, 1 + day, 12, 0, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void dailyStreakPaysTheRewardTable() {
		info.updateServerTime(noonOfDay(0));
		// A fresh day gives no reward while the lesson is not completed.
		assertFalse("not before the lesson", info.needShowNewDay());
		info.lessonCompleted();
		// Days 0 to 7 are consecutive, so the streak climbs 1 to 8; day 8 is skipped, so day 9
		// starts the streak over at 1 and pays 50 again.
		int[] days = {0, 1, 2, 3, 4, 5, 6, 7, 9};
		int[] streak = {1, 2, 3, 4, 5, 6, 7, 8, 1};
		// The pay rises by 50 a day up to 300 on day 6 of the streak, then holds at 500 on days 7
		// and 8.
		int[] reward = {50, 100, 150, 200, 250, 300, 500, 500, 50};
		for (int i = 0; i < days.length; i++) {
			info.updateServerTime(noonOfDay(days[i]));
			// Read before paying, so the difference is exactly the day's reward.
			int money = info.getMoney();
			assertTrue("day " + days[i], info.needShowNewDay());
			assertEquals(streak[i], info.getContinueEnter());
			info.continueEnterReward();
			assertEquals(reward[i], info.getMoney() - money);
			// An hour later on the same day no reward is due, so it shows once a day.
			info.updateServerTime(noonOfDay(days[i]) + 3600000);
			assertFalse("same day " + days[i], info.needShowNewDay());
		}
	}

	@Test
	public void doubleOfferWindowAndCountdown() {
		// Before startDoubleTime the offer is closed and the countdown shows the closed text.
		assertFalse(info.allowDouble());
		assertEquals("TIME OUT", info.getDoubleRemain().toString());
		info.startDoubleTime();
		// 22:58:59 elapsed plus 25:01:01 remaining sums to 48:00:00, the offer's window.
		ShadowSystemClock.advanceBy(Duration.ofHours(22).plusMinutes(58).plusSeconds(59));
		assertTrue(info.allowDouble());
		assertEquals("25:01:01", info.getDoubleRemain().toString());
		// With 0 coins doubling is refused and the money stays unchanged.
		assertFalse("too few coins", info.doubleCoin());
		assertEquals(0, info.getMoney());
		info.addMoney(1400);
		assertTrue(info.doubleCoin());
		assertEquals(2800, info.getMoney());
		// One use closes the offer: a second doubleCoin is refused and allowDouble turns false.
		assertFalse("only once", info.doubleCoin());
		assertFalse(info.allowDouble());
		assertEquals(2800, info.getMoney());

		GameInfo late = new GameInfo();
		late.loadInfo();
		late.addMoney(1400);
		late.startDoubleTime();
		// Counted from this second startDoubleTime: 47:59:59 later, 1 second remains.
		ShadowSystemClock.advanceBy(Duration.ofHours(47).plusMinutes(59).plusSeconds(59));
		assertEquals("00:00:01", late.getDoubleRemain().toString());
		// Three more seconds pass the 48 hours, so the offer has closed and the coins stay at
		// 1400.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		assertFalse(late.allowDouble());
		assertEquals("TIME OUT", late.getDoubleRemain().toString());
		assertFalse(late.doubleCoin());
		assertEquals(1400, late.getMoney());
	}

	@Test
	public void highScoresKeepTheTopFiveBestFirst() {
		// The return value is the run's index in the table, and 5 means it is not in it.
		assertEquals(0, info.updateHighScore(100, 2, null));
		assertEquals(0, info.updateHighScore(300, 1, null));
		assertEquals(1, info.updateHighScore(200, 0, null));
		// A score equal to one already held goes after it, so the later 300 lands below the
		// earlier one at index 1.
		assertEquals("same score, later round", 1, info.updateHighScore(300, 3, null));
		assertEquals("negative counts as 0", 4, info.updateHighScore(-5, 4, null));
		// With five entries held and the last one a 0, another 0 does not get in.
		assertEquals("not in the table", 5, info.updateHighScore(0, 5, null));
		// A new best goes to index 0 and pushes the lowest entry, the 0, out.
		assertEquals(0, info.updateHighScore(400, 7, null));
		// saveInfo writes each entry under highScoresN_Score and highScoresN_Round, in table
		// order.
		info.saveInfo();
		int[][] table = {{400, 7}, {300, 1}, {300, 3}, {200, 0}, {100, 2}};
		for (int i = 0; i < table.length; i++) {
			assertEquals(table[i][0], info.getPref().getInteger("highScores" + i + "_Score"));
			assertEquals(table[i][1], info.getPref().getInteger("highScores" + i + "_Round"));
		}
	}

	@Test
	public void itemsUnlockByLevelAndCostCoins() {
		// Item 7 (Shield, prop 7) opens after level 10; the first seven are open from the start.
		assertTrue(info.propIsUnlock(2));
		assertTrue(info.propIsUnlock(1));
		assertTrue(info.propIsUnlock(13));
		assertFalse(info.propIsUnlock(7));
		assertFalse(info.propIsUnlock(14));
		// propIsUnlock takes prop ids and checkAlterLock takes item indexes; at the start item 6
		// is open and item 7 is locked.
		assertFalse(info.checkAlterLock(6));
		assertTrue(info.checkAlterLock(7));
		info.setLevelUnlock(11);
		assertTrue(info.propIsUnlock(7));
		assertFalse(info.checkAlterLock(7));
		// Unlocking level 11 opens item 7 but not item 8.
		assertTrue(info.checkAlterLock(8));
		info.setLevelUnlock(51);
		assertFalse(info.checkAlterLock(11));
		// A -1 stands for an empty slot.
		assertTrue(info.hasSameGroup(3, new int[] {2, -1, -1}));
		assertFalse(info.hasSameGroup(0, new int[] {2, -1, 1}));

		GameInfo.GameScreenPara para = info.para;
		// The level comes last in getTotalPrice and first in pay; items 0, 1 and 7 cost 200, 100
		// and 200.
		assertEquals(200 + 100 + 200, para.getTotalPrice(0, 1, 7, 2));
		assertFalse("too few coins", para.pay(2, 0, 1, 7));
		assertEquals("level 1 free", 0, para.getTotalPrice(0, 1, 7, 1));
		assertTrue(para.pay(1, -1, -1, -1));
		assertTrue("still free with no item", info.isFreeLevel(1));
		// Paying for level 1 with an item uses up its free start; paying with no item leaves it
		// free, and endless keeps its own free start.
		assertTrue(para.pay(1, 0, -1, -1));
		assertFalse(info.isFreeLevel(1));
		assertTrue(info.isFreeLevel(-1));
		info.addMoney(250);
		// 200 + 100 = 300 is more than 250, so nothing is charged; item 0 alone leaves 50.
		assertFalse(para.pay(1, 0, 1, -1));
		assertEquals(250, info.getMoney());
		assertTrue(para.pay(1, 0, -1, -1));
		assertEquals(50, info.getMoney());
		// containItem takes prop ids: the paid item 0 shows up as prop 2.
		assertTrue(info.containItem(2));
		assertFalse(info.containItem(0));
	}

	@Test
	public void levelTypes() {
		assertEquals(LevelType.NORMAL, info.getLevelType(1));
		assertEquals(LevelType.LIGHT, info.getLevelType(5));
		assertEquals(LevelType.COLLECT, info.getLevelType(10));
		assertEquals(LevelType.LIMITTIME, info.getLevelType(20));
		assertEquals(LevelType.LIMITTIME, info.getLevelType(-1));
		// Every 30th level is a boss level.
		for (int boss = 30; boss <= 150; boss += 30)
			assertEquals(LevelType.BOSS, info.getLevelType(boss));
		assertTrue(info.levelHasDoor(65) && info.levelHasDoor(105) && info.levelHasDoor(123));
		assertFalse(info.levelHasDoor(64));
		assertEquals("Collect all STARS on both sides of the door", info.getLevelDes(105));
		assertEquals("Break all bricks on both sides of the door", info.getLevelDes(123));
		assertEquals("Survive as long as you can!", info.getLevelDes(-1));
		// Endless gets a 90-second limit; a level with no time limit gets -1.
		assertEquals(90, info.getLimitTime(-1, null, null));
		assertEquals(-1, info.getLimitTime(1, null, null));
		// Endless rounds go in groups of three; each id is a level from 1 to 150 and never a boss
		// level.
		for (int round = 0; round < 240; round += 3) {
			Set<Integer> ids = new HashSet<>();
			for (int r = round; r < round + 3; r++) {
				int id = info.getEndlessLevelId(r);
				assertTrue("round " + r + ": " + id, id >= 1 && id <= 150 && id % 30 != 0);
				ids.add(id);
			}
			// Only the first five groups, rounds 0 to 14, must hold three different levels.
			if (round < 15)
				assertEquals("no repeat in a group", 3, ids.size());
		}
	}
}
