package com.belvizo.blockBreaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.Board;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Door;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Light;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import host.GdxTestRunner;
import host.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The play features, each through MainActivity, the menu and the host's touches and frames. */
@RunWith(GdxTestRunner.class)
public class PlayTest {

	static GameWorld world() {
		return ((GameScreen) Driver.screen()).getGameWorld();
	}

	static Board board() {
		// The board is taken to be the first child of the board group.
		return (Board) world().getBoardGroup().getChildren().get(0);
	}

	/** The first ball in play (visible, not in the water), or null. */
	static Ball ball() {
		for (Actor a : world().getBallGroup().getChildren()) {
			Ball b = (Ball) a;
			// Balls that are hidden or in the water are not in play and are skipped.
			if (b.isVisible() && !b.isInWater()) return b;
		}
		return null;
	}

	static int ballsInPlay() {
		int n = 0;
		for (Actor a : world().getBallGroup().getChildren())
			if (a.isVisible() && !((Ball) a).isInWater()) n++;
		return n;
	}

	static boolean onBoard(Ball b) {
		for (JointEdge e : b.getBody().getJointList())
			if (e.other.getUserData() instanceof Board) return true;
		return false;
	}

	/** Hearts shown in the top bar. */
	static int hearts() throws Exception {
		// The hearts group is read by reflection on the field name "heartGroup", so renaming that
		// field breaks this helper.
		java.lang.reflect.Field f = world().getScreen().getGameScreenUI().getClass().getDeclaredField("heartGroup");
		f.setAccessible(true);
		int n = 0;
		for (Actor a : ((Group) f.get(world().getScreen().getGameScreenUI())).getChildren())
			if (a.isVisible()) n++;
		return n;
	}

	static String topTime() {
		return world().getScreen().getGameScreenUI().getTopTime().getText().toString();
	}

	static String topTips() {
		return world().getScreen().getGameScreenUI().getTopTips().getText().toString();
	}

	/**
	 * Moves the board's centre to x with drags along the top of the field (where a touch does not
	 * send the ball off the board). The finger's way is turned round when the board went the other
	 * way (chaos prop, turned world) and the drag is repeated while the board is short of x.
	 */
	static void boardTo(float x) {
		float dir = 1;
		// Dragging stops once the board is within 6 of x, or after 10 drags even if it falls
		// short.
		for (int k = 0; k < 10 && Math.abs(x - board().getBodyX()) > 6; k++) {
			float b0 = board().getBodyX();
			// Each drag is clamped to 200 either way, and dir turns it round when the board's
			// motion is reversed.
			float d = Math.max(-200, Math.min(200, (x - b0) * dir));
			Phone.drag(240 - d / 2, 720, 240 + d / 2, 720, 2);
			// A negative product means the board moved away from x, so later drags go the opposite
			// way.
			if ((board().getBodyX() - b0) * (x - b0) < 0) dir = -dir;
		}
	}

	/**
	 * A real contact of the ball with the actor: the ball in play (sent off the board first if it
	 * sits there) is put just below it, flying up at it, and the frames run.
	 */
	static void hit(WorldActor t) {
		assertTrue("a ball in play", Phone.framesUntil(() -> ball() != null, 600));
		if (onBoard(ball())) Phone.touch(240, 600);
		Ball b = ball();
		// Lights sit a fixed 20 above the ball's start; other actors sit half their height above
		// it. The extra 11 keeps a gap between the ball and the actor at the start.
		float below = t instanceof Block_Light ? 20 : t.getHeight() / 2;
		b.setBodyPosition(t.getBodyX(), t.getBodyY() - below - 11);
		b.setVel(0, 367);
		// A door hit gets 75 frames so the sides have time to swap before the next target is
		// chosen.
		Phone.frames(t instanceof Block_Door ? 75 : 5);
	}

	/** What still keeps the level from passing in the group: unlit lights, scene blocks, or live blocks. */
	static WorldActor target(Group g) {
		GameInfo.LevelType type = world().getCurrentLevelType();
		for (Actor a : g.getChildren()) {
			if (type == GameInfo.LevelType.LIGHT) {
				if (a instanceof Block_Light && !((Block_Light) a).isLightUp()) return (WorldActor) a;
			} else if (a instanceof Block_MutiHit && ((Block_MutiHit) a).isAlive()
					&& (type != GameInfo.LevelType.COLLECT || world().getBlockFactory().isSenceBlock((Block) a))) {
				return (WorldActor) a;
			}
		}
		return null;
	}

	static WorldActor target() {
		GameWorld w = world();
		Group shown = w.getBlockGroup().isVisible() ? w.getBlockGroup() : w.getBlockGroupBackUp();
		Group hidden = shown == w.getBlockGroup() ? w.getBlockGroupBackUp() : w.getBlockGroup();
		WorldActor t = target(shown);
		// When the shown side is clear but the hidden side is not, the door is the target so the
		// sides swap.
		if (t == null && target(hidden) != null)
			for (Actor a : shown.getChildren())
				if (a instanceof Block_Door) return (WorldActor) a;
		return t;
	}

	/**
	 * Plays a started level to its win: a tap launches the ball, then the ball is sent at each
	 * block that still stands in the way (the door when the other side still has some) until the
	 * world reaches its victory state.
	 */
	static void playToWin() {
		if (world().isInState(GameWorld.GS_READY)) Phone.touch(240, 600);
		// Play is capped at 300 hits, and stops early once the world is waiting for its victory.
		for (int i = 0; i < 300 && !world().eventManager.waitingForVectory(); i++) {
			WorldActor t = target();
			if (t == null) break;
			hit(t);
		}
		assertTrue("victory", Phone.framesUntil(() -> world().isInState(GameWorld.GS_VECTORY), 300));
	}

	static void assertWon(int level) {
		assertEquals(level + 1, Driver.info().getLevelUnlock());
		// The stars array is indexed from 0, so a level's stars sit at level - 1.
		assertTrue(Driver.info().getLevelStars()[level - 1] > 0);
	}

	static Block_MutiHit blockAt(Group g, float x, float y) {
		for (Actor a : g.getChildren())
			if (a instanceof Block_MutiHit && Math.abs(((Block) a).getBodyX() - x) < 1 && Math.abs(((Block) a).getBodyY() - y) < 1)
				return (Block_MutiHit) a;
		fail("no block at " + x + "," + y);
		return null;
	}

	/** Where the falling ball comes down to the board, the side walls (x 30 and 450) reflecting it. */
	static float landingX(Ball b) {
		// The ball's path is followed down to y 140, shifted by 40, then folded into 0..800 and
		// mirrored so the side walls reflect it. For example, x 400, velocity (200, -100) at y 340
		// gives 400 + 400 - 40 = 760, mirrored to 40, so it lands at 80.
		float x = b.getBodyX() + b.getVel().x * (b.getBodyY() - 140) / -b.getVel().y - 40;
		x = Math.abs(x) % 800;
		return 40 + (x > 400 ? 800 - x : x);
	}

	/** With tilt control: the board follows the phone's tilt; a slight one is ignored. */
	@Test
	public void boardFollowsTheTilt() {
		Driver.prefs().edit().putInt("controlWay", GameInfo.TILT).commit();
		Driver.toMenu();
		Driver.startLevel(1);
		Phone.touch(240, 600);
		float x0 = board().getBodyX();
		Phone.tilt(3);
		Phone.frames(10);
		float x1 = board().getBodyX();
		// A tilt of 3 must move the board more than 20 to the left within 10 frames.
		assertTrue("left " + x0 + " -> " + x1, x1 < x0 - 20);
		Phone.tilt(-3);
		Phone.frames(10);
		float x2 = board().getBodyX();
		assertTrue("right " + x1 + " -> " + x2, x2 > x1 + 20);
		Phone.tilt(0.1f);
		Phone.frames(10);
		// A tilt of 0.1 is under the dead zone: the board stays within 0.5.
		assertEquals(x2, board().getBodyX(), 0.5f);
	}

	@Test
	public void launchBounceDragAndWater() throws Exception {
		Driver.toMenu();
		Driver.startLevel(1);
		assertTrue(world().isInState(GameWorld.GS_READY));
		Ball ball = ball();
		assertTrue(onBoard(ball));
		assertEquals(2, world().getLifeCount());
		assertEquals(2, hearts());

		// a tap launches the ball toward it, at the ball's speed
		Vector2 aim = new Vector2(120 - board().getBodyX(), 500 - board().getBodyY());
		Phone.touch(120, 500);
		Phone.frames(2);
		assertTrue(world().isInState(GameWorld.GS_PLAYING));
		assertFalse(onBoard(ball));
		assertEquals(aim.angle(), ball.getVel().angle(), 0.5f);
		assertEquals(Ball.VELF * 10, ball.getVel().len(), 2f);

		// the top wall sends it back down
		assertTrue(Phone.framesUntil(() -> ball.getVel().y < 0, 200));
		assertTrue(ball.getBodyY() > 660);

		// the board follows the finger
		float x0 = board().getBodyX();
		Phone.drag(300, 300, 200, 300, 4);
		// A 100 drag moves the board exactly 100: finger and board move one to one.
		assertEquals(x0 - 100, board().getBodyX(), 0.5f);

		// the board under the ball sends it back up
		boardTo(landingX(ball));
		assertTrue(Phone.framesUntil(() -> ball.getVel().y > 0 || ball.isInWater(), 120));
		assertTrue(ball.getBodyY() < 160);
		assertTrue(ball.getVel().y > 0);
		assertFalse(ball.isInWater());
		// above its speed it slows back to it
		Phone.frames(10);
		// The speed must come back to within 20 below VELF * 10 and never go more than 1 above it.
		assertTrue(ball.getVel().len() < Ball.VELF * 10 + 1 && ball.getVel().len() > Ball.VELF * 10 - 20);

		// the board away from the ball: it falls in the water, a life goes, the ball is back on the board
		while (!ball.isInWater() && world().getLifeCount() == 2) {
			boardTo(ball.getBodyX() < 240 ? 420 : 60);
			Phone.frames(10);
		}
		assertTrue(Phone.framesUntil(() -> world().getLifeCount() == 1, 300));
		assertEquals(1, hearts());
		assertTrue(Phone.framesUntil(() -> ball() != null && onBoard(ball()), 60));
		assertTrue(world().isInState(GameWorld.GS_PLAYING));

		// a tap low at the side launches it no flatter than 45 degrees
		boardTo(240);
		// A tap low at the right edge would give a near-flat shot; the launch angle is clamped to
		// 45 degrees.
		Phone.touch(470, 120);
		Phone.frames(2);
		assertEquals(45, ball().getVel().angle(), 0.5f);
	}

	@Test
	public void blocksBoomItemRigidAndTheWin() {
		Driver.save(12, 0);
		Driver.toMenu();
		Driver.startLevel(12);
		GameWorld w = world();
		Group blocks = w.getBlockGroup();
		Block_MutiHit boom = blockAt(blocks, 138, 614), near = blockAt(blocks, 70, 660), far = blockAt(blocks, 342, 614);
		Block_MutiHit item = blockAt(blocks, 410, 660);
		assertTrue(boom.getIsBoomBlock());
		assertTrue(item.isPropBlock());
		// a second boom block beside it, from the game's own factory, for the chain
		Block_MutiHit boom2 = (Block_MutiHit) w.getBlockFactory().getBlock(0, 0, "boom_brick");
		// setPosition takes the lower-left corner, so half the size is taken off to centre the
		// block at (200, 660).
		boom2.setPosition(200 - boom2.getWidth() / 2, 660 - boom2.getHeight() / 2);
		blocks.addActor(boom2);
		Phone.touch(240, 600);

		// boom: one hit breaks it and the blocks around it, and a boom block near it booms too
		hit(boom);
		Phone.frames(10);
		assertFalse(boom.isAlive());
		assertFalse(near.isAlive());
		assertFalse(boom2.isAlive());
		// The block at x 342 lies outside the boom's reach and must survive.
		assertTrue(far.isAlive());

		// item: breaking it drops a prop
		hit(item);
		assertFalse(item.isAlive());
		Phone.frames(2);
		assertTrue(propCount() > 0);

		// rigid blocks stay after hits and do not hold the win back
		Block rigid = null;
		for (Actor a : blocks.getChildren())
			if (w.getBlockFactory().isRigidBlock((Block) a)) rigid = (Block) a;
		assertNotNull(rigid);
		hit(rigid);
		// A second hit checks that a rigid block outlasts more than one hit.
		hit(rigid);
		assertTrue(rigid.isVisible());
		playToWin();
		assertTrue(rigid.isVisible());
		assertWon(12);
	}

	/** The ball sent up and let fall in the water: it waits on the board from then on. */
	static void ballWaitsOnTheBoard() {
		Phone.touch(240, 600);
		boardTo(400);
		assertTrue(Phone.framesUntil(() -> ball() != null && onBoard(ball()), 600));
	}

	static int propCount() {
		int n = 0;
		for (Actor a : world().getChildren())
			if (a instanceof Group)
				for (Actor c : ((Group) a).getChildren())
					if (c instanceof Prop) n++;
		return n;
	}

	@Test
	public void multiHitChainAndTheLastBlocksExplodeOnANormalLevel() {
		Driver.toMenu();
		Driver.startLevel(1);
		assertEquals(GameInfo.LevelType.NORMAL, world().getCurrentLevelType());
		assertEquals("TIME", topTips());
		Phone.touch(240, 600);
		// a copper block takes two hits: the first changes its sprite, the second breaks it
		Block_MutiHit copper = blockAt(world().getBlockGroup(), 206, 614);
		assertEquals(2f, copper.getFullHealDegree(), 0);
		com.badlogic.gdx.graphics.g2d.Sprite first = copper.getSprite();
		hit(copper);
		assertEquals(1f, copper.getHealthyDegree(), 0);
		assertNotSame(first, copper.getSprite());
		hit(copper);
		assertFalse(copper.isAlive());
		// Breaking the copper block has brought the level score to 20.
		assertEquals(20, world().getLevelScore());
		// down to the last three
		int alive;
		while ((alive = aliveBlocks()) > 3) hit(target());
		// the ball left on the board, no other ball nor prop on its way: no block is hit while the clock runs
		for (int k = 0; k < 100 && (!onBoard(ball()) || ballsInPlay() > 1 || propCount() > 0); k++) {
			boardTo(ball().getBodyX() < 240 ? 396 : 84);
			Phone.frames(10);
			Phone.framesUntil(() -> ball() != null, 300);
		}
		assertTrue(onBoard(ball()) && ballsInPlay() == 1 && propCount() == 0);
		alive = aliveBlocks();
		assertTrue(alive > 0);
		// 450 frames at 30 a second is 15 s. The zero-padded "mm:ss" text compares correctly as a
		// string.
		Phone.frames(450);
		// normal levels count the time up
		assertTrue(topTime(), topTime().compareTo("00:15") >= 0);
		assertEquals(alive, aliveBlocks());
		// after 20 s they explode and the level is won
		assertTrue(Phone.framesUntil(() -> aliveBlocks() == 0, 240));
		assertTrue(Phone.framesUntil(() -> world().isInState(GameWorld.GS_VECTORY), 120));
		assertWon(1);
	}

	static int aliveBlocks() {
		int n = 0;
		for (Actor a : world().getBlockGroup().getChildren())
			if (a instanceof Block_MutiHit && ((Block_MutiHit) a).isAlive()) n++;
		return n;
	}

	@Test
	public void lightLevelIsWonWithAllLightsOn() {
		Driver.save(5, 0);
		Driver.toMenu();
		Driver.startLevel(5);
		assertEquals(GameInfo.LevelType.LIGHT, world().getCurrentLevelType());
		assertEquals("LIGHT", topTips());
		assertEquals("0/3", topTime());
		Phone.touch(240, 600);
		Block_Light light = (Block_Light) target();
		hit(light);
		assertTrue(light.isLightUp());
		assertEquals("1/3", topTime());
		hit(light);
		assertFalse(light.isLightUp());
		playToWin();
		assertEquals("3/3", topTime());
		assertWon(5);
		// after level 5 the player is asked to rate the game: yes opens the store page
		Phone.frames(60);
		Driver.tap("nextButtonVectory");
		Phone.frames(30);
		Driver.tap("askRateYeah");
		Intent rate = shadowOf(Phone.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.belnotix.brdri.gamra", rate.getDataString());
	}

	@Test
	public void collectLevelIsWonWithAllSceneBlocks() {
		Driver.save(10, 0);
		Driver.toMenu();
		Driver.startLevel(10);
		assertEquals(GameInfo.LevelType.COLLECT, world().getCurrentLevelType());
		assertEquals("GEARS", topTips());
		assertEquals("0/3", topTime());
		playToWin();
		assertEquals("3/3", topTime());
		// the other blocks did not have to go
		assertTrue(aliveBlocks() > 0);
		assertWon(10);
	}

	@Test
	public void timeLimitLevelCountsDownAndIsWon() {
		Driver.save(20, 0);
		Driver.toMenu();
		Driver.startLevel(20);
		assertEquals(GameInfo.LevelType.LIMITTIME, world().getCurrentLevelType());
		float limit = world().getTimeRemain();
		// The time limit is 30 plus whatever computTime gives for both block groups.
		assertEquals(30 + GameInfo.computTime(world().getBlockGroup(), world().getBlockGroupBackUp()), limit, 0);
		Phone.touch(240, 600);
		Phone.frames(90);
		// 90 frames is 3 s at 30 a second; the remaining time must match within 0.2.
		assertEquals(limit - 3, world().getTimeRemain(), 0.2f);
		int left = (int) world().getTimeRemain();
		// The shown time may be the whole seconds left or one more, depending on how the display
		// rounds.
		assertTrue(topTime(), topTime().equals(String.format("%02d:%02d", left / 60, left % 60))
				|| topTime().equals(String.format("%02d:%02d", (left + 1) / 60, (left + 1) % 60)));
		playToWin();
		assertWon(20);
	}

	@Test
	public void doorLevelSwapsTheSidesAndIsWon() {
		Driver.save(123, 0);
		Driver.toMenu();
		Driver.startLevel(123);
		GameWorld w = world();
		assertTrue(w.hasDoor());
		assertTrue(w.getBlockGroup().isVisible());
		assertFalse(w.getBlockGroupBackUp().isVisible());
		assertTrue(w.getBlockGroupBackUp().getChildren().size > 0);
		Phone.touch(240, 600);
		Block_Door door = null;
		for (Actor a : w.getBlockGroup().getChildren())
			if (a instanceof Block_Door) door = (Block_Door) a;
		hit(door);
		assertFalse(w.getBlockGroup().isVisible());
		assertTrue(w.getBlockGroupBackUp().isVisible());
		playToWin();
		assertTrue(target(w.getBlockGroup()) == null && target(w.getBlockGroupBackUp()) == null);
		assertWon(123);
	}

	/** The prop of the kind drops from the block (as Block.DropAction drops it), and the board catches it. */
	static void dropAndCatch(int kind, Block from) {
		// The prop is created at the block's corner, the same way a block's drop would create it.
		Prop p = Prop.propGens[kind].getProp(world(), from.getX(), from.getY(), from);
		int score = world().getLevelScore();
		boardTo(p.getBodyX());
		assertTrue("caught " + kind, Phone.framesUntil(() -> p.getParent() == null, 200));
		// 20 points a prop (the killer takes a life: 100)
		assertTrue(world().getLevelScore() >= score + (kind == Prop.KILLER ? -80 : 20));
	}

	/** The board's move for a finger moved 100 to the right. */
	static float boardMoveFor100() {
		boardTo(240);
		float b0 = board().getBodyX();
		// A drag of 100 to the right, centred on x 240 with the board at the centre.
		Phone.drag(190, 720, 290, 720, 2);
		return board().getBodyX() - b0;
	}

	@Test
	public void eachPropActsWhenTheBoardCatchesIt() throws Exception {
		Driver.toMenu();
		Driver.startLevel(1);
		Block from = blockAt(world().getBlockGroup(), 206, 430);
		// any world actor turns by what it is asked, and back
		from.rotate(30);
		assertEquals(30, from.getRotation(), 0.01f);
		from.rotate(-30);
		assertEquals(0, from.getRotation(), 0.01f);
		ballWaitsOnTheBoard();
		assertEquals(1, world().getLifeCount());

		dropAndCatch(Prop.LONG, from);
		Phone.frames(2);
		assertEquals(128, board().getBoardWidth());
		dropAndCatch(Prop.SHORT, from);
		Phone.frames(2);
		assertEquals(108, board().getBoardWidth());
		int[][] ballKinds = {{Prop.FIRE, 2}, {Prop.HEAVY, 3}, {Prop.FAST, 4}, {Prop.BIG, 1}, {Prop.SLOW, 5}};
		for (int[] k : ballKinds) {
			dropAndCatch(k[0], from);
			assertEquals(k[1], ball().getState());
		}
		dropAndCatch(Prop.SHIELD, from);
		assertTrue(Phone.framesUntil(() -> world().shieldIsWorking(), 20));
		int lives = world().getLifeCount();
		dropAndCatch(Prop.LIFE, from);
		assertEquals(lives + 1, world().getLifeCount());
		Phone.frames(40);
		assertEquals(lives + 1, hearts());
		// a board contact that begins again before the prop is gone gives no second life
		World box2d = world().getBox2DWorld();
		// beginContact runs twice for each contact, copying a contact that begins again, and only
		// one extra life may result.
		box2d.setContactListener(new WorldContactListener(world()) {
			@Override
			public void beginContact(Contact contact) {
				super.beginContact(contact);
				super.beginContact(contact);
			}
		});
		dropAndCatch(Prop.LIFE, from);
		// The plain listener is put back so the later props see single contacts.
		box2d.setContactListener(new WorldContactListener(world()));
		assertEquals(lives + 2, world().getLifeCount());
		int money = Driver.info().getMoney();
		dropAndCatch(Prop.MONEY, from);
		int got = Driver.info().getMoney() - money;
		// A money prop gives between 3 and 7 coins, and they count toward the level's money too.
		assertTrue(got >= 3 && got <= 7);
		assertEquals(got, world().getLevelMoney());
		dropAndCatch(Prop.MAGNET, from);
		assertTrue(board().hasMagnetic());
		dropAndCatch(Prop.FROZETIME, from);
		float time = world().getTimeRemain();
		Phone.frames(30);
		assertEquals(time, world().getTimeRemain(), 0);
		dropAndCatch(Prop.SLOWBOARD, from);
		// While the slow-board prop works, a finger move of 100 moves the board only 40.
		assertEquals(40, boardMoveFor100(), 1);
		dropAndCatch(Prop.CHAOS, from);
		// Chaos reverses the direction; the slowdown still holds, so the move is -40.
		assertEquals(-40, boardMoveFor100(), 1);
		dropAndCatch(Prop.KILLER, from);
		// The killer takes one of the two lives gained from the LIFE props.
		assertEquals(lives + 1, world().getLifeCount());
		dropAndCatch(Prop.INVERT, from);
		assertTrue(Phone.framesUntil(() -> world().getRotation() == 180, 60));
		dropAndCatch(Prop.SPLIT, from);
		assertTrue(Phone.framesUntil(() -> ballsInPlay() == 3, 30));
		dropAndCatch(Prop.BULLET, from);
		assertTrue(board().allowShot());
		assertTrue(Phone.framesUntil(() -> world().getBulletGroup().getChildren().size > 0, 30));
	}

	/** Sends the balls into the water, freeing any that sit on the board, until the lives are gone. */
	static void loseAllLives() {
		for (int i = 0; i < 200 && !world().isInState(GameWorld.GS_PRECREASH); i++) {
			Ball b = ball();
			if (b != null && onBoard(b)) Phone.touch(240, 600);
			// The board is moved to the side away from the ball so the ball falls past it.
			boardTo(b != null && b.getBodyX() < 240 ? 396 : 84);
			Phone.frames(10);
		}
		assertTrue(world().isInState(GameWorld.GS_PRECREASH));
	}

	@Test
	public void itemsApplyAtTheStartAndAfterARevive() throws Exception {
		Driver.save(1, 1000);
		Driver.toMenu();
		Driver.startLevel(1, 0, 1, 6);
		// split, long board and heart: level 1 is free the first time
		assertEquals(1000, Driver.info().getMoney());
		assertEquals(3, world().getLifeCount());
		assertEquals(3, hearts());
		assertEquals(3, ballsInPlay());
		Phone.touch(240, 600);
		Phone.frames(2);
		assertEquals(148, board().getBoardWidth());

		loseAllLives();
		Phone.frames(20);
		int money = Driver.info().getMoney();
		Driver.tap("yeahButtonFailed");
		assertTrue(Phone.framesUntil(() -> world().isInState(GameWorld.GS_PLAYING), 60));
		Phone.frames(2);
		assertEquals(money - 300, Driver.info().getMoney());
		assertEquals(2, world().getLifeCount());
		// After the revive the items apply again, and the board grows from 148 to 168.
		assertEquals(168, board().getBoardWidth());
		assertEquals(3, ballsInPlay());
	}

	@Test
	public void bulletsFromTheBoardBreakBlocks() {
		Driver.save(41, 1000);
		Driver.toMenu();
		Driver.startLevel(41, 10);
		// The item for this level costs 500 of the 1000 coins.
		assertEquals(500, Driver.info().getMoney());
		Block_MutiHit left = blockAt(world().getBlockGroup(), 206, 522), right = blockAt(world().getBlockGroup(), 274, 522);
		// the ball goes off to the left; the bullets go up from both ends of the board
		Phone.touch(30, 150);
		assertTrue(Phone.framesUntil(() -> world().getBulletGroup().getChildren().size > 0, 10));
		assertTrue(Phone.framesUntil(() -> left.getHealthyDegree() < 2 && right.getHealthyDegree() < 2, 30));
		assertTrue(ball().getBodyX() < 150 || ball().getBodyY() < 400);
		// the shooting stops after 3 s
		assertTrue(Phone.framesUntil(() -> !board().allowShot(), 100));
	}

	@Test
	public void propDropChancesAndCap() {
		Driver.toMenu();
		Driver.startLevel(1);
		GameWorld w = world();
		GameInfo info = Driver.info();
		Block plain = blockAt(w.getBlockGroup(), 206, 614);
		Block item = w.getBlockFactory().getBlock(0, 0, "brick_4040_item");
		// 4000 draws keep the measured rates within the tolerances below.
		int n = 4000, money = 0, none = 0, life = 0;
		for (int i = 0; i < n; i++) {
			// an ordinary block: a coin 20% of the time, another unlocked prop up to 10%, else nothing
			Prop.AbsPropGen gen = info.getPropGen(1, plain);
			if (gen == Prop.propGens[Prop.MONEY]) money++;
			else if (gen == null) none++;
			else assertTrue(gen.getUnlock() && gen != Prop.propGens[Prop.FROZETIME] && gen != Prop.propGens[Prop.KILLER]);
			// an item block always drops: half the time a life, else an unlocked prop that helps
			gen = info.getPropGen(1, item);
			assertNotNull(gen);
			if (gen == Prop.propGens[Prop.LIFE]) life++;
			else for (int bad : new int[] {Prop.MONEY, Prop.FROZETIME, Prop.INVERT, Prop.CHAOS, Prop.KILLER, Prop.SLOWBOARD})
				assertNotSame(Prop.propGens[bad], gen);
			assertTrue(gen.getUnlock());
		}
		assertEquals(0.2, money / (double) n, 0.03);
		// With 20% coins and at most 10% other props, at least 70% of draws should be empty; the
		// test allows down to 65%.
		assertTrue(none > n * 0.65);
		assertEquals(0.5, life / (double) n, 0.04);
		// endless: an item block gives time
		assertSame(Prop.propGens[Prop.FROZETIME], info.getPropGen(-1, item));
		// no drop while the screen holds the most props at once
		int cap = Phone.game().isGoodPer() ? 7 : 3;
		for (int i = 0; i < cap; i++) Prop.addMoneyProp(w, 240, 600, plain);
		// At the cap, even an item block drops nothing, on every one of 50 tries.
		for (int i = 0; i < 50; i++) assertNull(w.blockDropProp(item));
	}
}
