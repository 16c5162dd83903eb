/*
 * Plays the ends of a level from the menu as a player would: a win, a loss with the paid revive, a
 * clock that runs out, and pausing. Each test saves a progress state, opens the menu, starts a
 * level and keeps its GameWorld. It then runs host frames until the world reaches the state it
 * waits for, and checks the saved game info and the widgets shown. An ad counts only when the
 * interstitial log line appears, so the log is cleared just before the step whose ad is checked.
 * dropBall is shared by the losing tests and costs one life per call.
 */
package com.belvizo.blockBreaker;

import static com.belvizo.blockBreaker.BossTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import host.GdxTestRunner;
import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Win, lose, pause, each from the menu as a player plays. */
@RunWith(GdxTestRunner.class)
public class PlayEndTest {
	@Test
	public void winRecordsTheLevelAndShowsTheNewItem() {
		Driver.save(10, 0);
		Driver.toMenu();
		GameWorld w = startLevel(10).getGameWorld();
		int money = Driver.info().getMoney();
		// Clearing here means an interstitial logged before the win cannot pass the check below.
		ShadowLog.clear();
		assertTrue("won", playToWin(w));
		Phone.frames(60);
		// the next level's interstitial
		assertTrue(interstitialShown());
		GameInfo info = Driver.info();
		assertEquals(11, info.getLevelUnlock());
		// Stars are stored from index 0, so level 10 sits at index 9.
		int stars = info.getLevelStars()[9];
		assertTrue("stars " + stars, stars >= 1 && stars <= 3);
		// The -1 default makes the check fail when no best time was stored.
		float best = info.getPref().getFloat("levelMinTimes9", -1);
		assertTrue("best time " + best, best > 0 && best < 1000000);
		// Coins picked up in the level are added on the win: 40 at the start plus 5 picked up
		// gives 45.
		assertEquals(money + w.getLevelMoney(), info.getMoney());
		assertEquals(11, info.getPref().getInteger("levelUnlock", 0));
		assertTrue(shown("completed_logo") && shown("powerUpsButtonVectory") && shown("levelButtonVectory"));
		assertEquals("COINS +" + w.getLevelMoney(), ((Label) Driver.find("moneyVectoryNum")).getText().toString());
		// level 10 unlocks the shield: next shows it, OK goes on to level 11
		Driver.tap("nextButtonVectory");
		Phone.frames(30);
		assertTrue(shown("unlock_logo"));
		assertEquals("Shield", ((Label) Driver.find("ackVectoryItem")).getText().toString());
		Driver.tap("okeyButtonVectory");
		// OK starts level 11 in the same world object, so w is still the live world.
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_READY), 100));
		assertEquals(11, w.getCurrentLevelId());
		// level 10's broken blocks come back from their pool: level 11 has all of its own
		Group all = new Group();
		// A fresh group filled for level 11 gives the block count that the live group must match.
		w.getBlockFactory().fillBlockToGroup(all, null, 11);
		assertEquals(all.getChildren().size, w.getBlockGroup().getChildren().size);
	}

	static boolean interstitialShown() {
		// The exact message has to match; other lines under this tag do not count.
		return ShadowLog.getLogsForTag("GameSDKADV").stream().anyMatch(l -> l.msg.equals("showInteristitial 0"));
	}

	/** The balls in play go down past the board into the water, till a life is lost. */
	static void dropBall(GameWorld w) {
		int lives = w.getLifeCount();
		// The 900-frame cap makes a ball that never falls fail the assertion instead of looping
		// forever.
		for (int f = 0; f < 900 && w.getLifeCount() == lives; f++) {
			Ball ball = liveBall(w);
			// Acting only every tenth frame leaves a launched ball time to move before it is
			// handled again.
			if (f % 10 == 0 && ball != null) {
				if (ball.getVel().isZero()) {
					// a new ball is put on the board: the player's tap launches it
					Phone.touch(240, 400);
				} else if (ball.getBodyY() > 100) {
					// A ball still above height 100 is moved low and sent straight down, so it
					// leaves past the board.
					ball.setBodyPosition(80, 200);
					ball.setVel(0, -500);
				}
			}
			Phone.frame();
		}
		assertTrue("life lost", w.getLifeCount() < lives);
	}

	@Test
	public void loseOffersTheReviveForCoinsThenTheStore() {
		// The 300 coins pay exactly for the first revive, which leaves too few for the 500 one
		// later.
		Driver.save(2, 300);
		Driver.toMenu();
		GameWorld w = startLevel(2).getGameWorld();
		int money = Driver.info().getMoney();
		// The first drop costs one life; the second takes the last one and brings the game over
		// state.
		dropBall(w);
		ShadowLog.clear();
		dropBall(w);
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_PRECREASH), 30));
		Phone.frames(30);
		// the game over interstitial
		assertTrue(interstitialShown());
		assertTrue(shown("yeahButtonFailed"));
		assertEquals("Save me by 300 coins!", ((Label) Driver.find("tipsLine1Failed")).getText().toString());
		Driver.tap("yeahButtonFailed");
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_PLAYING), 60));
		assertEquals(money - 300, Driver.info().getMoney());
		// A paid revive returns the player with a single life.
		assertEquals(1, w.getLifeCount());
		// the next revive costs 500: too few coins open the store, no coins are taken
		dropBall(w);
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_PRECREASH), 30));
		Phone.frames(30);
		assertEquals("Save me by 500 coins!", ((Label) Driver.find("tipsLine1Failed")).getText().toString());
		Driver.tap("yeahButtonFailed");
		GameScreen game = (GameScreen) Driver.screen();
		assertTrue(Phone.framesUntil(() -> game.getGameScreenUI().isShowStore(), 60));
		assertEquals(money - 300, Driver.info().getMoney());
		// The world stays in its game over state while the store is open, so back returns to the
		// same offer.
		assertTrue(w.isInState(GameWorld.GS_PRECREASH));
		Phone.back();
		Phone.frames(30);
		assertFalse(game.getGameScreenUI().isShowStore());
		Driver.tap("noButtonFailed");
		Phone.frames(30);
		assertTrue(shown("retryButtonFailed") && shown("levelButtonFailed"));
	}

	/** Out of time: a ball left waiting on the board lets a time-limit level run out. */
	@Test
	public void outOfTimeOffersTheRevive() {
		Driver.save(20, 0);
		Driver.toMenu();
		GameWorld w = startLevel(20).getGameWorld();
		dropBall(w);
		// A time-limit level can run long, so this waits for up to 9000 frames.
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_PRECREASH), 30 * 300));
		// One life left shows that the clock, not the lives, ended the level.
		assertEquals(1, w.getLifeCount());
		assertTrue(w.getTimeRemain() <= 0);
		Phone.frames(30);
		assertTrue(shown("yeahButtonFailed"));
	}

	@Test
	public void pauseByButtonBackKeyAndAppThenRetry() {
		Driver.save(2, 0);
		Driver.toMenu();
		GameWorld w = startLevel(2).getGameWorld();
		Driver.tap("paused");
		// The pause button changes the state at once, without a frame in between.
		assertTrue(w.isInState(GameWorld.GS_PAUSING));
		Phone.frames(30);
		assertTrue(shown("resumeButton"));
		Driver.tap("resumeButton");
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_PLAYING), 60));
		Phone.back();
		assertTrue(w.isInState(GameWorld.GS_PAUSING));
		Phone.frames(30);
		Phone.back();
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_PLAYING), 60));
		Phone.pause();
		assertTrue(w.isInState(GameWorld.GS_PAUSING));
		Phone.controller.resume();
		Phone.frames(30);
		// After the app resumes, the game stays paused until the player acts.
		assertTrue(w.isInState(GameWorld.GS_PAUSING));
		Driver.tap("music");
		Driver.tap("sound");
		assertFalse(Driver.info().isMusicEnable());
		assertFalse(Driver.info().isSoundEnable());
		// The sound setting is written to the preferences right away, not only kept in memory.
		assertFalse(Driver.info().getPref().getBoolean("soundEnable", true));
		Driver.tap("retryButton");
		assertTrue(Phone.framesUntil(() -> Driver.screen() instanceof MenuScreen, 20000));
		MenuScreen menu = (MenuScreen) Driver.screen();
		Phone.frames(30);
		assertTrue(shown("itemPlayButton"));
		// Retry from pause goes back through the menu with the same level chosen.
		assertEquals(2, menu.getChooseLevelId());
	}
}
