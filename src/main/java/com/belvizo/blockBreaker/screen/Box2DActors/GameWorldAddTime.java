package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Adds time to the world's clock one second at a time, so the time label counts up.
 */
public class GameWorldAddTime {

	/**
	 * @param step seconds between two added seconds
	 */
	public static Action addTime(GameWorld world, int seconds, float step) {
		// With seconds 3 and step 0.2, the clock gains 1 s at 0, 0.2 and 0.4 s, and the action
		// ends at 0.6 s.
		return Actions.repeat(seconds, Actions.sequence(world.getAddTimeRemain(1), Actions.delay(step)));
	}
}
