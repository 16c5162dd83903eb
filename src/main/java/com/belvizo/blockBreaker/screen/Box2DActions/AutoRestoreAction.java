package com.belvizo.blockBreaker.screen.Box2DActions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.TimeCounter;

/**
 * A timed effect on an actor. Each (re)start runs the effect and sets its end on the given clock;
 * once that time is up, or on forceEndIt, the effect is restored. The action adds itself to its
 * actor when started and leaves it when restored, so callers never add it.
 */
public class AutoRestoreAction extends Action {

	/**
	 * Callbacks for the effect: excuteEffect on every start or restart, restoreEffect once when it
	 * ends, by time or by forceEndIt.
	 */
	public interface ProFun {
		void excuteEffect(AutoRestoreAction action);

		void restoreEffect(AutoRestoreAction action);
	}

	/**
	 * The restore runs this many seconds before the effect's time is up.
	 */
	public float restoreTime = 0;

	private Actor target;
	private TimeCounter timeCounter;
	private ProFun proFun;
	private float duration;
	private float endTime;

	public static AutoRestoreAction getAction(Actor target, TimeCounter timeCounter, ProFun proFun, float duration) {
		AutoRestoreAction action = new AutoRestoreAction();
		action.target = target;
		action.timeCounter = timeCounter;
		action.proFun = proFun;
		action.duration = duration;
		return action;
	}

	/**
	 * The time runs on the world's playing clock, so it stands still outside the playing state.
	 */
	public static AutoRestoreAction getPlayingAction(WorldActor target, ProFun proFun, float duration) {
		return getAction(target, target.getWorld().getPlayingTC(), proFun, duration);
	}

	@Override
	public boolean act(float delta) {
		// With restoreTime r, an effect started at 10 s for 5 s restores once the clock passes 15
		// - r. Returning true drops the action from its actor, so a later restart adds it again.
		if (timeCounter.isPast(endTime - restoreTime)) {
			proFun.restoreEffect(this);
			return true;
		}
		return false;
	}

	public void reStartEffect() {
		reStartEffect(duration);
	}

	/**
	 * A running effect is run again and its time starts over with the new length.
	 */
	public void reStartEffect(float time) {
		endTime = timeCounter.getCurrentTime() + time;
		proFun.excuteEffect(this);
		// Added only when not already on an actor, so a restart while running keeps a single
		// action.
		if (getActor() == null) {
			target.addAction(this);
		}
	}

	/**
	 * Restores at once if the effect is running; does nothing otherwise.
	 */
	public void forceEndIt() {
		if (getActor() != null) {
			// Removed before restoring, so act cannot restore a second time.
			getActor().removeAction(this);
			proFun.restoreEffect(this);
		}
	}
}
