/*
 * Turns drags into movement along the segment from pos1 to pos2, tracked as a scalar distance
 * currentPos along the unit vector dir, with the segment split into equal snap points. Drags
 * change currentPos directly and sample its speed, and on release the sampled mean becomes a fling
 * velocity. touchDown attaches a SlideAction that never ends, whose per-frame act applies
 * friction, pulls toward the nearest snap point and settles there. writeCurPos maps currentPos
 * back to an actor position and limits overscroll.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;

public class SlideListener extends DragListener implements SlideInterface {
	float currentPos;
	float currentVel;
	final float velDump = 2000f;
	final float velAttrack = 3500f;
	WindowedMean velMean = new WindowedMean(4);
	final float posLimit = 30f;
	float ratio = 3.5f;
	float totalLength;
	float segDis;
	Vector2 initPos = new Vector2();
	private Vector2 dir = new Vector2(1, 1).nor();
	final float dirAngle;
	Actor dragActor = null;
	private SlideAction slideAction;
	boolean isTouchDown;
	boolean isSample;
	float sampleDeltaDis;
	float sampleDeltaTime;

	Vector2 tmp = new Vector2();
	float threshold;

	public SlideListener(Actor actor, boolean horizontal, float beginPoint, float endPoint, int segmentNum) {
		this(actor, horizontal, beginPoint, endPoint, segmentNum, 10);
	}

	public SlideListener(Actor actor, boolean horizontal, float beginPoint, float endPoint, int segmentNum, float threshold) {
		// The actor starts beginPoint along the track, and the track runs endPoint units along x
		// or y, so totalLength is the absolute value of endPoint.
		this(actor, new Vector2(actor.getX() + (horizontal ? -beginPoint : 0), actor.getY() + (horizontal ? 0 : -beginPoint)), new Vector2(actor.getX() + (horizontal ? -beginPoint + endPoint : 0), actor.getY() + (!horizontal ? -beginPoint + endPoint : 0)), segmentNum, threshold);
	}

	public SlideListener(Actor dragActor, Vector2 pos1, Vector2 pos2, int segmentNum, float threshold) {
		this.dragActor = dragActor;
		initPos.set(pos1);
		totalLength = tmp.set(pos2).sub(initPos).len();
		segDis = totalLength / segmentNum;
		this.threshold = threshold;
		dir.set(pos2).sub(initPos).nor();
		dirAngle = dir.angle();

		slideAction = new SlideAction();
		refreshCurPos();
	}

	private void act(float delta) {
		float checkPoint = getCheckPoint();
		if (!isTouchDown) {
			if (currentVel != 0) {
				currentPos += currentVel * delta;
				writeCurPos();
				// brake harder when close to the snap point
				float dump = Math.abs(currentPos - checkPoint) < 50 ? 3200f : velDump;
				if (dump * delta > Math.abs(currentVel))
					currentVel = 0;
				else
					currentVel += ((currentVel > 0) ? -dump * delta : dump * delta);
			}
			// Attraction applies even from rest, so an actor left between snap points starts
			// moving toward one.
			if (currentPos != checkPoint) {
				currentVel += (currentPos < checkPoint) ? velAttrack * delta : -velAttrack * delta;
			}
		}
		// Settles once the speed is below one and a half frames of attraction and the actor is
		// within 5 units; at 60 fps that means under 87.5 units per second.
		if (((Math.abs(currentVel) < 1.5f * velAttrack * delta) && currentVel != 0 && Math.abs(currentPos - checkPoint) < 5)) {
			currentVel = 0;
			currentPos = checkPoint;
			writeCurPos();
		}
		// Time builds up every frame, but a sample is taken only after the drag has moved, so
		// frames without movement stretch the next sample's interval.
		if (isSample) {
			sampleDeltaTime += delta;
			if (sampleDeltaDis != 0) {
				velMean.addValue(sampleDeltaDis / sampleDeltaTime);
				sampleDeltaDis = 0;
				sampleDeltaTime = 0;
			}
		}
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		float deltaPos = tmp.set(getDeltaX(), getDeltaY()).dot(dir);
		if (currentPos < 0 && deltaPos < 0) {
			deltaPos /= 50;
		}
		if (currentPos > totalLength && deltaPos > 0) {
			deltaPos /= 50;
		}
		currentPos += deltaPos;
		sampleDeltaDis += deltaPos;
		writeCurPos();
	}

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		refreshCurPos();
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		// The fling starts at the mean held by velMean, whose window is four samples.
		currentVel = velMean.getMean();
		isSample = false;
	}

	public float getCheckPoint() {
		float checkPoint;
		if (currentPos < 0)
			checkPoint = 0;
		else if (currentPos > totalLength)
			checkPoint = totalLength;
		else
			checkPoint = (int) (0.5f + currentPos / segDis) * segDis;
		return checkPoint;
	}

	public float getSegDis() {
		return segDis;
	}

	@Override
	public boolean isMoving() {
		return isDragging();
	}

	public boolean isTouched() {
		return isTouchDown;
	}

	@Override
	public void leftArrow() {
		// Starts a move only from rest; with ratio 3.5 and segDis 300 the starting speed is 1050,
		// which act then slows and settles at a snap point.
		if (currentVel == 0)
			currentVel = segDis * ratio;
	}

	protected void refreshCurPos() {
		currentPos = tmp.set(dragActor.getX(), dragActor.getY()).sub(initPos).dot(dir);
	}

	@Override
	public void rightArrow() {
		if (currentVel == 0)
			currentVel = -segDis * ratio;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (!dragActor.getActions().contains(slideAction, true)) {
			dragActor.addAction(slideAction);
		}
		currentVel = 0;
		velMean.clear();
		isSample = true;
		sampleDeltaDis = 0;
		sampleDeltaTime = 0;
		isTouchDown = true;
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		super.touchUp(event, x, y, pointer, button);
		isTouchDown = false;
	}

	protected Vector2 transToPosition(float distance) {
		// Returns the shared tmp vector, so the caller must use the result before tmp is set
		// again.
		return tmp.set(distance, 0).rotate(dirAngle).add(initPos);
	}

	protected void writeCurPos() {
		if (currentPos < -posLimit) {
			currentPos = -posLimit;
			// At an overscroll limit the velocity bounces back at a quarter of its size, capped at
			// 500.
			if (currentVel < 0) {
				currentVel = -currentVel / 4f;
				currentVel = Math.min(currentVel, 500);
			}
		}
		if (currentPos > totalLength + posLimit) {
			currentPos = totalLength + posLimit;
			if (currentVel > 0) {
				currentVel = -currentVel / 4f;
				currentVel = Math.max(currentVel, -500);
			}
		}
		Vector2 pos = transToPosition(currentPos);
		dragActor.setPosition(pos.x, pos.y);
	}

	private class SlideAction extends Action {

		@Override
		public boolean act(float delta) {
			SlideListener.this.act(delta);
			return false;
		}

	}
}
