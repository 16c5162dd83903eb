package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Endless play (level -1): rounds of real levels in the block group, each bringing 90 s to the
 * clock. A round ends when its blocks would let a level pass, and the next round's level is filled
 * in. The level itself never passes; the run ends when time or lives run out.
 */
public class EndlessMode extends Action implements GameWorldEventManager.PassLevelDecider {
	public static final float ROUNDTIME = 90f;

	private GameWorld world;
	/** 0-based, as the high score table keeps it */
	private int round = 0;

	public void init(GameWorld world) {
		this.world = world;
		round = 0;
		fillRound();
	}

	@Override
	public boolean act(float delta) {
		// Only while playing, so the round does not advance outside the playing state.
		if (world.isInState(GameWorld.GS_PLAYING) && roundCleared()) {
			round++;
			// A cleared round adds 90 s to what remains: 30 s left becomes 120 s.
			world.addTimeRemain(ROUNDTIME);
			fillRound();
		}
		return false;
	}

	private boolean roundCleared() {
		for (Actor actor : world.getBlockGroup().getChildren()) {
			// Only blocks that decide passing count, so an empty group counts as cleared.
			if (actor instanceof GameWorldEventManager.PassLevelDecider
					&& !((GameWorldEventManager.PassLevelDecider) actor).allowPassLevel()) {
				return false;
			}
		}
		return true;
	}

	private void fillRound() {
		Group group = world.getBlockGroup();
		// blocks left from the last round (rigid ones never break) leave the world with it
		for (Actor actor : group.getChildren()) {
			actor.setVisible(false);
		}
		group.clear();
		// round is 0-based, so the first round asks for getEndlessLevelId(0).
		int levelId = world.getScreen().getGame().gameInfo.getEndlessLevelId(round);
		world.getBlockFactory().fillBlockToGroup(group, null, levelId);
	}

	/**
	 * Records the run's score and round in the high score table.
	 * 
	 * @return the slot taken, 0 for a new record, the table's size when it did not qualify
	 */
	public int logScoreAndRound() {
		return world.getScreen().getGame().gameInfo.updateHighScore(world.getLevelScore(), round,
				world.getScreen().getGameScreenUI().getScoreGroup());
	}

	@Override
	public boolean allowPassLevel() {
		// A decider that never agrees to pass.
		return false;
	}

	@Override
	public boolean volatileDecider() {
		return false;
	}
}
