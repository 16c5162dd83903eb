/*
 * Animates a WorldActor's offset as a scene2d temporal action. The factories take an instance from
 * the libGDX action pool and store the target. begin reads the actor's offset at the moment the
 * action starts, and each update places the offset on the straight line between that start and the
 * target.
 */
package com.belvizo.blockBreaker.screen.Box2DActions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;

public class OffsetToAction extends TemporalAction {
	private float startX, startY;
	private float endX, endY;

	public static OffsetToAction offsetTo(float x, float y) {
		// With duration 0, the first act calls update with percent 1, so the offset jumps straight
		// to the target.
		return offsetTo(x, y, 0, null);
	}

	public static OffsetToAction offsetTo(float x, float y, float duration) {
		return offsetTo(x, y, duration, null);
	}

	public static OffsetToAction offsetTo(float x, float y, float duration, Interpolation interpolation) {
		OffsetToAction action = Actions.action(OffsetToAction.class);
		action.setOffset(x, y);
		action.setDuration(duration);
		action.setInterpolation(interpolation);
		return action;
	}

	protected void begin() {
		WorldActor worldObject = getWorldActor();
		startX = worldObject.getOffsetX();
		startY = worldObject.getOffsetY();
	}

	protected WorldActor getWorldActor() {
		// Casts the bound actor, so attaching this action to anything but a WorldActor fails with
		// a ClassCastException once begin runs.
		return (WorldActor) actor;
	}

	public float getX() {
		return endX;
	}

	public float getY() {
		return endY;
	}

	public void setOffset(float position) {
		this.endX = position;
		this.endY = position;
	}

	public void setOffset(float x, float y) {
		this.endX = x;
		this.endY = y;
	}

	public void setX(float x) {
		this.endX = x;
	}

	public void setY(float y) {
		this.endY = y;
	}

	protected void update(float percent) {
		// percent has already passed through the interpolation. With start 0, end 10 and percent
		// 0.5, the offset becomes 5.
		getWorldActor().setOffset(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
	}

}
