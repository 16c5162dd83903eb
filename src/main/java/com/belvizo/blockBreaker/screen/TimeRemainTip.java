/*
 * Scene2d action that never finishes (act always returns false) and keeps a time label in step
 * with the GameWorld's remaining time. Each frame it compares the whole-second remaining time with
 * the last value seen. Only a drop rewrites the label, and under 10 seconds a drop also plays the
 * counter sound and flashes the label red. A rise instead moves allowUpdate 1.2 ahead of the
 * playing time counter, which controls when updates resume.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.SoundPlayer;

/**
 * 更新剩余时间的显示, 并提供时间变化时的动效.
 */
public class TimeRemainTip extends Action {
	
	/**
	 * 给时间标签添加剩余时间的更新动作.
	 */
	public static void addRemainTip(GameWorld gameWorld, Label timeLabel) {
		timeLabel.addAction(new TimeRemainTip(gameWorld, timeLabel));
	}
	
	public static void addShineAction(Label label, Color color) {
		// Three red/white cycles of 0.1 seconds each take 0.6 seconds, while the parent pops to
		// 1.5 scale and back in 0.2 seconds; the label must have a parent.
		label.addAction(Actions.repeat(3, 
				Actions.sequence(
						Actions.color(color, 0.1f),
						Actions.color(Color.WHITE, 0.1f))));
		
		label.getParent().addAction(
				Actions.sequence(
						Actions.scaleTo(1.5f, 1.5f, 0.1f),
						Actions.scaleTo(1f, 1f, 0.1f)));
	}
	public static void itemShine(Label label, Color color, float delay) {
		// Same flash as addShineAction, with both sequences held back by delay.
		label.addAction(Actions.sequence(
				Actions.delay(delay),
				Actions.repeat(3, 
						Actions.sequence(
								Actions.color(color, 0.1f),
								Actions.color(Color.WHITE, 0.1f)))));
		
		label.getParent().addAction(
				Actions.sequence(
						Actions.delay(delay),
						Actions.scaleTo(1.5f, 1.5f, 0.1f),
						Actions.scaleTo(1f, 1f, 0.1f)));
		
	}
	float allowUpdate ;
	int oldTimeRemain;
	GameWorld gameWorld;
	Label label;
	public TimeRemainTip(GameWorld gameWorld) {
		this(gameWorld, null);
	}
	public TimeRemainTip(GameWorld gameWorld, Label timeLabel) {
		super();
		allowUpdate = 0;
		oldTimeRemain = -1;
		this.gameWorld = gameWorld;
		this.label = timeLabel;
	}
	/**
	 * Returns the change from the last value and stores the new one, so each value counts once.
	 */
	private int shouldUpdate(int timeRemain) {
		int oldTime = oldTimeRemain;
		oldTimeRemain = timeRemain;
		return timeRemain - oldTime;
	}
	@Override
	public boolean act(float delta) {
		// Updates are skipped while the counter, queried with allowUpdate, gives a negative
		// result; oldTimeRemain is not touched during the skip.
		if (gameWorld.getPlayingTC().getCurrentTime(allowUpdate) < 0) {
			//跳过更新时间
		} else {
			float timeRemain = gameWorld.getTimeRemain();
			int remainTime = (int)timeRemain;
			// On the first frame oldTimeRemain is -1, so 60 seconds left gives deltaT 61: a rise,
			// with no text written.
			int deltaT = shouldUpdate(remainTime);
			if (deltaT < 0) {
				if (label == null) {
					// Without a label from the constructor, the actor this action is attached to
					// is used.
					label = (Label) getActor();
				}
				SetText.setTime(label, remainTime);
				//这是时间减少
				if (remainTime < 10) {
					if (deltaT < 0) {
						SoundPlayer.timeCounter(gameWorld);
						addShineAction(label, Color.RED);
					}
				}
			}
			if (deltaT > 0) {
				// Applies to any rise, including the first frame.
				allowUpdate = gameWorld.getPlayingTC().getCurrentTime() + 1.2f;
			}
		}
		return false;
	}
}
