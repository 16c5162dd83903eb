package com.belvizo.blockBreaker;

import static com.belvizo.blockBreaker.BossTest.*;
import static org.junit.Assert.*;

import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.MenuScreen;
import host.GdxTestRunner;
import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules play rests on: stars per level type, time limits and added time. */
@RunWith(GdxTestRunner.class)
public class RulesTest {
	/**
	 * Goes back to the menu screen after a level ends. It waits up to 20000 frames and fails the
	 * test if the menu never shows.
	 */
	static void toLevels() {
		Phone.frames(30);
		Driver.tap("levelButtonVectory");
		assertTrue(Phone.framesUntil(() -> Driver.screen() instanceof MenuScreen, 20000));
		Phone.frames(60);
	}

	@Test
	public void starsPerLevelTypeAndTheTimeLimit() {
		Driver.save(30, 0);
		Driver.toMenu();
		// time limit: the blocks' hits plus 30 s, counting down; added time stops at 1800 s
		GameWorld w = startLevel(20).getGameWorld();
		assertEquals(GameInfo.LevelType.LIMITTIME, w.getCurrentLevelType());
		float limit = GameInfo.computTime(w.getBlockGroup(), w.getBlockGroupBackUp()) + 30;
		// The clock has already run while the level was starting, so the check allows up to 2 s
		// already spent.
		assertTrue(w.getTimeRemain() < limit && w.getTimeRemain() > limit - 2);
		float time = w.getTimeRemain();
		Phone.frames(30);
		// 30 frames of 33 ms make 990 ms of phone time, which is within 0.05 of one second.
		assertEquals(time - 1, w.getTimeRemain(), 0.05f);
		w.addTimeRemain(1800);
		assertTrue(w.getTimeRemain() > 1800);
		time = w.getTimeRemain();
		w.addTimeRemain(10);
		assertEquals(time, w.getTimeRemain(), 0f);
		// won with no life lost and more than 30 s left: 3 stars
		assertTrue(playToWin(w));
		// The stars array starts at 0, so level 20 is index 19.
		assertEquals(3, Driver.info().getLevelStars()[19]);
		toLevels();
		// normal level, one life lost, won within its standard time + 15 s: 2 stars
		w = startLevel(2).getGameWorld();
		// no limit: 2 hours on the clock
		assertTrue(w.getTimeRemain() > 7190);
		PlayEndTest.dropBall(w);
		assertTrue(playToWin(w));
		assertEquals(2, Driver.info().getLevelStars()[1]);
		toLevels();
		// boss, one life lost: 2 stars
		w = startLevel(30).getGameWorld();
		PlayEndTest.dropBall(w);
		assertTrue(playToWin(w));
		assertEquals(2, Driver.info().getLevelStars()[29]);
	}
}
