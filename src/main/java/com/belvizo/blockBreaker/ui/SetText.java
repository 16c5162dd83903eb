/*
 * A one-shot scene2d action that puts a string on a Label or TextButton, either the actor passed
 * in or the actor it runs on. It also has a helper that writes a seconds count into a label as
 * MM:SS. The factories get the instance from Actions.action, which takes it from the libGDX pool,
 * so init must set both fields each time.
 */
package com.belvizo.blockBreaker.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;

public class SetText extends Action {

	String str;
	Actor actor;

	public static SetText setText(String str) {
		return SetText.setText(str, null);
	}

	public static SetText setText(String str, Actor actor) {
		SetText action = Actions.action(SetText.class);
		action.init(str, actor);
		return action;
	}

	public static void setTime(Label label, int seconds) {
		// The label's libGDX StringBuilder is edited in place, so no new string is made each tick.
		com.badlogic.gdx.utils.StringBuilder sb = label.getText();
		// Minutes wrap at 100 so they fit in two digits: 125 s gives 02:05, and 6000 s gives
		// 00:00.
		int minutes = (seconds / 60) % 100;
		seconds = seconds % 60;
		sb.setLength(5);
		sb.setCharAt(0, MathUtils.toChar(minutes / 10));
		sb.setCharAt(1, MathUtils.toChar(minutes % 10));
		sb.setCharAt(2, ':');
		sb.setCharAt(3, MathUtils.toChar(seconds / 10));
		sb.setCharAt(4, MathUtils.toChar(seconds % 10));
		label.layout();
	}

	@Override
	public boolean act(float delta) {
		if (null != str) {
			Actor ac = actor;
			if (null == ac)
				ac = getActor();
			if (ac instanceof Label)
				((Label) ac).setText(str);
			else if (ac instanceof TextButton)
				((TextButton) ac).setText(str);
			else
				Log.e("can not add setText to actor:" + ac.getClass().toString());
		}
		// Returning true ends the action after its first frame, and a null string changes nothing.
		return true;
	}

	public void init(String str, Actor actor) {
		this.str = str;
		this.actor = actor;
	}
}
