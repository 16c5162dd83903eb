/*
 * Scene2d action that never finishes and shows whole seconds elapsed since startLine on the
 * playing time counter, rewriting its label only when that whole-second value changes.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Log;

/**
 * 更新已用时间的显示.
 */
public class TimeUsedTip extends Action {
	
	int oldTime;
	GameWorld gameWorld;
	Label label;
	float startLine;
	public TimeUsedTip(GameWorld gameWorld, float startLine) {
		this(gameWorld, null, startLine);
	}
	public TimeUsedTip(GameWorld gameWorld, Label timeLabel, float startLine) {
		super();
		// -1 makes the first frame write the label for any non-negative time.
		oldTime = -1;
		this.gameWorld = gameWorld;
		this.startLine = startLine;
		this.label = timeLabel;
	}
	public static TimeUsedTip addUsedTip(GameWorld gameWorld, Label timeLabel, float startLine) {
		TimeUsedTip res = new TimeUsedTip(gameWorld, timeLabel, startLine);
		// The action is added anyway; the log only warns.
		if (timeLabel.getActions().size != 0) {
			Log.e("topTime's actions size is not zero. may be a problem.");
		}
		timeLabel.addAction(res);
		return res;
	}
	private boolean shouldUpdate(int timeUsed) {
		boolean should = false;
		// Stores the new value as a side effect: 3.9 truncates to 3, and if the last value was 3,
		// nothing is written.
		if (this.oldTime != timeUsed) {
			should = true;
			oldTime = timeUsed;
		}
		return should;
	}
	@Override
	public boolean act(float delta) {
		float timeUsed = getTimeUsed();
		int timed = (int)timeUsed;
		if (shouldUpdate(timed)) {
			if (label == null) {
				// Without a label from the constructor, the actor this action is attached to is
				// used.
				label = (Label) getActor();
			}
			SetText.setTime(label, timed);
		}
		return false;
	}
	public float getTimeUsed() {
		return gameWorld.getPlayingTC().getCurrentTime(startLine);
	}
}
