/*
 * Drags an actor sideways in pages of 480 units. While dragging, the actor moves by the pointer's
 * x delta. On release it animates to one page left or right of where the drag began, clamped to
 * [bot, top]. The arrows shift it one page from its current x and do not clamp. Every animation
 * also calls UIFactory.unTouchableActor on the listening actor with the same duration as the move.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.belvizo.blockBreaker.utils.UIFactory;

public class Slide1Listener extends DragListener implements SlideInterface {
	Actor listenerActor;
	final Actor dragActor;
	float startX;
	final float bot;
	final float top;

	public Slide1Listener(Actor dragActor, Actor listenerActor, float bot, float top) {
		this.dragActor = dragActor;
		this.listenerActor = listenerActor;
		this.bot = bot;
		this.top = top;
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		dragActor.moveBy(getDeltaX(), 0);
	}

	protected void dragMoveActor(float x, float y) {
		final float duration = 0.2f;
		dragActor.addAction(Actions.moveTo(x, y, duration, Interpolation.pow2Out));
		UIFactory.unTouchableActor(listenerActor, duration);
	}

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		this.startX = dragActor.getX();
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		float actorY = dragActor.getY();
		float actorX;
		// Any net leftward drag targets the previous page, and no movement or a rightward drag
		// targets the next one. Example: start 0, bot -960, released at -40 gives -480.
		if (dragActor.getX() < startX)
			actorX = this.startX - 480;
		else
			actorX = this.startX + 480;
		if (actorX < bot) {
			actorX = bot;
		}
		if (actorX > top) {
			actorX = top;
		}
		dragMoveActor(actorX, actorY);
	}

	@Override
	public boolean isMoving() {
		return isDragging();
	}

	@Override
	public void leftArrow() {
		moveActor(dragActor.getX() + 480, dragActor.getY());
	}

	protected void moveActor(float x, float y) {
		final float duration = 0.3f;
		dragActor.addAction(Actions.moveTo(x, y, duration, Interpolation.pow2Out));
		UIFactory.unTouchableActor(listenerActor, duration);
	}

	@Override
	public void rightArrow() {
		moveActor(dragActor.getX() - 480, dragActor.getY());
	}
}
