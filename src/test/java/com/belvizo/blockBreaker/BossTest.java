package com.belvizo.blockBreaker;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager.PassLevelDecider;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss5Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_2;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_3;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_5;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.MenuScreen;
import host.GdxTestRunner;
import host.Phone;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The bosses; the helpers here drive a level from the menu to its end for the other play tests. */
@RunWith(GdxTestRunner.class)
public class BossTest {
	@Test
	public void eachBossCanBeBeaten() throws Exception {
		Driver.save(150, 0);
		Driver.toMenu();
		// The boss levels; each is checked to be of BOSS type before play.
		for (int level : new int[] {30, 60, 90, 120, 150}) {
			GameWorld w = startLevel(level).getGameWorld();
			assertEquals(GameInfo.LevelType.BOSS, w.getCurrentLevelType());
			if (level == 150) {
				// the last boss's ball swings back and forth for good, out of the field here
				Field f = Boss5Ball.class.getDeclaredField("animation");
				f.setAccessible(true);
				Animation<?> swing = (Animation<?>) f.get(new Boss5Ball(null, w, -500, -500));
				// The same frame 1.2 s apart shows the swing repeats.
				assertSame(swing.getKeyFrame(0.05f), swing.getKeyFrame(1.25f));
			}
			assertTrue("boss " + level + " beaten", playToWin(w));
			Phone.frames(30);
			assertTrue(shown("completed_logo"));
			Driver.tap("levelButtonVectory");
			// Up to 20000 frames are allowed for the way back to the menu.
			assertTrue(Phone.framesUntil(() -> Driver.screen() instanceof MenuScreen, 20000));
			Phone.frames(60);
		}
	}

	/** Driver.startLevel, then the ready tap that launches the ball. */
	static GameScreen startLevel(int level) {
		return launch(Driver.startLevel(level));
	}

	/** The ready tap that launches the ball; the board then waits at the right wall. */
	static GameScreen launch(GameScreen game) {
		GameWorld w = game.getGameWorld();
		// The ready tap; the world must be playing after it.
		Phone.touch(240, 400);
		assertTrue(w.isInState(GameWorld.GS_PLAYING));
		// the board waits at the right wall, out of the way of what bosses drop
		Phone.drag(240, 300, 479, 300, 10);
		return game;
	}

	/**
	 * Plays until the level is won or lost: every 20 frames the ball in play is sent at what still
	 * holds the level (a boss, or a block that does not yet let it pass), as a good shot would
	 * arrive; the hits are the ball's own contacts. True when won.
	 */
	static boolean playToWin(GameWorld w) {
		// 6000 frames at most, so a stuck level ends the loop instead of hanging the test.
		for (int f = 0, shots = 0; f < 6000; f++) {
			if (w.isInState(GameWorld.GS_VECTORY)) return true;
			if (!w.isInState(GameWorld.GS_PLAYING)) return false;
			// On every 20th frame: bosses first, and blocks only when no boss is visible.
			WorldActor target = f % 20 == 0 ? target(w.getBossGroup(), false) : null;
			if (f % 20 == 0 && target == null) target = target(w.getBlockGroup(), true);
			if (target != null) {
				// up from below, as from the board; down onto the bosses whose mouth is below or
				// that sit low; a boss with a brick on each side gets both
				shoot(w, target, target instanceof Boss_3 ? shots++ % 2 * 2 - 1
						: target instanceof Boss_2 || target instanceof Boss_5 ? 1 : -1);
			}
			Phone.frame();
		}
		return false;
	}

	static WorldActor target(Group g, boolean deciding) {
		for (Actor a : g.getChildren()) {
			// Hidden actors are skipped, and so is everything inside a hidden group.
			if (!a.isVisible()) continue;
			if (a instanceof Group) {
				WorldActor t = target((Group) a, deciding);
				if (t != null) return t;
			} else if (a instanceof WorldActor && (!deciding
					|| a instanceof PassLevelDecider && !((PassLevelDecider) a).allowPassLevel())) return (WorldActor) a;
		}
		return null;
	}

	static Ball liveBall(GameWorld w) {
		for (Actor a : w.getBallGroup().getChildren())
			if (a.isVisible() && !((Ball) a).isInWater()) return (Ball) a;
		return null;
	}

	/** Sends the ball in play at the target, from above (side 1) or below (side -1). */
	static void shoot(GameWorld w, WorldActor target, int side) {
		Ball ball = liveBall(w);
		if (ball == null) return;
		if (ball.getVel().isZero()) {
			// a new ball waits on the board: the player's tap launches it
			Phone.touch(240, 400);
			return;
		}
		// Far enough for the ball to start clear of the target: half of each height plus 6 pixels.
		float d = target.getHeight() / 2 + ball.getHeight() / 2 + 6;
		// a ball the boss has swallowed stays inside until the boss lets it out
		if (Math.abs(ball.getBodyX() - target.getBodyX()) < d && Math.abs(ball.getBodyY() - target.getBodyY()) < d) return;
		ball.setBodyPosition(target.getBodyX(), target.getBodyY() + side * d);
		// From above (side 1) the ball moves down at 500; from below it moves up.
		ball.setVel(0, -side * 500);
	}

	/** The actor is on screen: it and each group above it visible. */
	static boolean shown(String name) {
		for (Actor a = Driver.find(name); a != null; a = a.getParent())
			if (!a.isVisible()) return false;
		return true;
	}
}
