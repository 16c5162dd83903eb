package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;

/**
 * DragListener's deltas leave out the way from touch down to the start of the drag; that distance
 * is kept here until the board takes it with consumeDebt.
 */
public class BoardDragListener extends DragListener {
	/**
	 * Accumulates over drags until the board consumes it.
	 */
	private float debt = 0;

	/**
	 * Runs once, when the touch leaves the tap square, before any drag delta is reported.
	 */
	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		// last minus current, as Board.moveBoard takes it
		debt += getTouchDownX() - x;
	}

	/**
	 * @return the drag distance not yet applied to the board; it is cleared
	 */
	public float consumeDebt() {
		float out = debt;
		debt = 0;
		return out;
	}
}
