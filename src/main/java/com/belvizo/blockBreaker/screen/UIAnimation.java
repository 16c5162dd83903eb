/*
 * Static helpers that build scene2d show and hide animations. Each applies the start state at once
 * (scale, alpha or touchability) and queues a delayed action, so actors sit in the start state
 * during the delay.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class UIAnimation {
	/**
	 * 将group上所有的actor添加上scale动画.
	 * @param restore 如果该参数为true, 则放大显示, 否则缩小消失.
	 */
	public static void addScaleAction(Group group, boolean restore,
			float delay, float time) {
		// Only the direct children are animated, not the group itself.
		for (Actor actor : group.getChildren()) {
			UIAnimation.scaleActorOnStage(actor, restore,delay, time);
		}
	}
	/**
	 * 将actor进行淡入/淡出.
	 * @param fadeIn 如果该参数为true, 则淡入, 否则淡出.
	 */
	public static void fadeActorOnStage(Actor actor, boolean fadeIn,
			float delay, float duration) {
		float start = 0,end = 1;
		if(!fadeIn) {
			start = 1;
			end =  0;
		}
		// Alpha is set at once: when fading in, the actor stays invisible for the whole delay,
		// then goes from 0 to 1 over duration.
		actor.getColor().a = start;
		actor.addAction(Actions.sequence(Actions.delay(delay),
				Actions.alpha(end, duration)));
	}
	/**
	 * group的显示/隐藏动画, 动画期间不可触摸.
	 * @param restore 如果该参数为true, 则显示group, 否则隐藏group.
	 */
	public static void groupOnStage(boolean restore,
			float priorDelay, float postDelay, Group wrap) {
		if (restore) {
			// Touch stays off from now until priorDelay plus postDelay have passed, then turns
			// back on after the group has been shown.
			wrap.setTouchable(Touchable.disabled);
			wrap.addAction(Actions.sequence(
					Actions.delay(priorDelay), Actions.show(), 
					Actions.delay(postDelay), 
					Actions.touchable(Touchable.enabled)
					));
		} else {
			// Touch is not turned back on after hiding; a later restore call does that.
			wrap.setTouchable(Touchable.disabled);
			wrap.addAction(Actions.delay(priorDelay + postDelay, Actions.hide()));
		}
	}
	/**
	 * 将actor进行缩放显示/消失.
	 * @param restore 如果该参数为true, 则放大显示, 否则缩小消失.
	 */
	public static void scaleActorOnStage(Actor actor, boolean restore,
			float delay, float duration) {
		float start, end;
		Interpolation fType;
		if (restore) {
			start = 0;
			end = 1;
			// swingOut overshoots past full scale before settling at 1, and swingIn pulls back
			// before shrinking to 0.
			fType = Interpolation.swingOut;
		} else {
			start = 1;
			end = 0;
			fType = Interpolation.swingIn;
		}
		actor.setScale(start);
		actor.addAction(Actions.sequence(Actions.delay(delay), Actions.scaleTo(end, end, duration, fType)));
	}
}
