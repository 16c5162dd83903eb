package com.belvizo.blockBreaker;

import static com.belvizo.blockBreaker.BossTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.GameScreen;
import host.GdxTestRunner;
import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Endless from the menu's arcade button to the top-5 table on the fail panel. */
@RunWith(GdxTestRunner.class)
public class EndlessTest {
	@Test
	public void roundsAddTimeAndTheRunLandsInTheTable() {
		GameWorld w = launch(endless()).getGameWorld();
		assertEquals(-1, w.getCurrentLevelId());
		assertEquals(GameInfo.LevelType.LIMITTIME, w.getCurrentLevelType());
		assertTrue("90 s round: " + w.getTimeRemain(), w.getTimeRemain() > 85 && w.getTimeRemain() <= 90);
		assertTrue(w.getBlockGroup().hasChildren());
		// a round cleared brings 90 s and the next round's blocks; a time prop (what an item block
		// drops in endless) caught by the board adds its time. Item blocks are hit first, so the
		// clock stays under the endless cap of 180 s, and only while fewer than 3 props, the cap
		// on drops, are on screen.
		int rounds = 0;
		boolean caught = false;
		for (int f = 0; f < 6000 && !(caught && rounds > 0); f++) {
			float time = w.getTimeRemain();
			Prop.TimeProp prop = caught ? null : timeProp(w);
			if (prop != null) {
				// the board keeps away from a prop whose last catch still flies to the clock: caught
				// again, the pooled prop would stand twice on screen, which the game refuses
				Actor board = w.getBoardGroup().getChildren().first();
				float x = prop.getX() + prop.getWidth() / 2;
				Phone.drag(board.getX() + board.getWidth() / 2, 300, prop.image.hasParent() ? (x < 240 ? 430 : 50) : x, 300, 3);
			} else {
				boolean drops = !caught && PlayTest.propCount() < 3;
				WorldActor target = f % 20 != 0 ? null : block(w.getBlockGroup(), drops);
				if (f % 20 == 0 && target == null && (caught || drops)) target = target(w.getBlockGroup(), true);
				if (target != null) shoot(w, target, -1);
				Phone.frame();
			}
			float added = w.getTimeRemain() - time;
			if (added > 80) {
				rounds++;
				Phone.frame();
				assertNotNull("the next round's blocks", target(w.getBlockGroup(), true));
			} else if (added > 0 && !caught) {
				// the drag took 5 frames of the clock
				assertEquals(prop.getTimeValue() - 5 / 30f, added, 0.05f);
				caught = true;
			}
		}
		assertTrue("round cleared", rounds > 0);
		assertTrue("time prop caught", caught);
		// out of lives, no revive: the fail panel shows the run in the table
		while (w.getLifeCount() > 0) PlayEndTest.dropBall(w);
		assertTrue(Phone.framesUntil(() -> w.isInState(GameWorld.GS_PRECREASH), 30));
		Phone.frames(30);
		Driver.tap("noButtonFailed");
		Phone.frames(30);
		assertTrue(shown("scoreGroup1") && shown("retryButtonEndless"));
		assertEquals("" + Math.max(0, w.getLevelScore()), ((Label) Driver.find("high_score_score1")).getText().toString());
		// (a round cleared at 180 s or more brings no time, so it may have gone unseen here)
		String round = ((Label) Driver.find("high_score_round1")).getText().toString();
		assertTrue(round, round.startsWith("Round ") && Integer.parseInt(round.substring(6)) >= rounds + 1);
		assertFalse(Driver.find("scoreGroup2").isVisible());
	}

	/** The "+Ns" label carries a time prop's time: a second one, on a reused label, adds its time too. */
	@Test
	public void eachTimePropCaughtAddsItsTime() {
		GameWorld w = endless().getGameWorld();
		Block from = (Block) w.getBlockGroup().getChildren().first();
		PlayTest.ballWaitsOnTheBoard();
		for (int i = 0; i < 2; i++) {
			PlayTest.boardTo(from.getBodyX());
			Prop.propGens[Prop.FROZETIME].getProp(w, from.getX(), from.getY(), from);
			boolean added = false;
			for (int f = 0; f < 300 && !added; f++) {
				float time = w.getTimeRemain();
				Phone.frame();
				added = w.getTimeRemain() > time;
			}
			assertTrue("time added " + i, added);
			Phone.frames(90);
		}
	}

	/** From the menu's arcade button to endless play, the ball still on the board. */
	static GameScreen endless() {
		Driver.save(1, 0);
		Driver.toMenu();
		Driver.closeDoubleOffer();
		Driver.tap("arcade");
		Phone.frames(40);
		return Driver.play();
	}

	/** A block that still holds the round: an item block, or one of the others. */
	static WorldActor block(Group g, boolean item) {
		for (Actor a : g.getChildren())
			if (a.isVisible() && a instanceof Block && ((Block) a).isPropBlock() == item && !((Block) a).allowPassLevel()) return (WorldActor) a;
		return null;
	}

	static Prop.TimeProp timeProp(Group g) {
		for (Actor a : g.getChildren()) {
			if (a instanceof Prop.TimeProp && a.isVisible()) return (Prop.TimeProp) a;
			if (a instanceof Group && timeProp((Group) a) != null) return timeProp((Group) a);
		}
		return null;
	}
}
