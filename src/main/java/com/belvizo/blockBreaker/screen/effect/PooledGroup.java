/*
 * Pooled scene2d Group for temporary displays. getGroup obtains one that runs the given action and
 * then hides, and reset frees its poolable children to their pools and restores the group's own
 * actor state.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.utils.Log;

public class PooledGroup extends Group implements Pool.Poolable {
	
	/**
	 * Only resets Poolable actors; any other actor is left unchanged and an error is logged.
	 */
	public static void resetActor(Actor actor) {
		if(actor instanceof Pool.Poolable) {
			// clear drops actions and listeners, then position, visibility, tint, scale and
			// rotation return to defaults so a reused actor starts fresh.
			actor.clear();
			actor.setPosition(0, 0);
			actor.setVisible(true);
			actor.getColor().set(Color.WHITE);
			actor.setScale(1f);
			actor.setRotation(0f);
		} else {
			Log.e("resetActor error, actor is not a Poolable instance.");
		}
	}
	
	/**
	 * 获得一个池化的Group, 适用于各种临时显示
	 * @param act 0到多个的组合动作, 用于描述Group的各个子类在动画
	 * */
	public static PooledGroup getGroup(Action act) {
		// A null action returns null and takes nothing from the pool; otherwise the group hides
		// once the action ends.
		PooledGroup g = (act == null) ? null : Pools.obtain(PooledGroup.class);
		if(act != null) {
			g.addAction(Actions.sequence(act, Actions.hide()));
		}
		return g;
	}
	
	public PooledGroup() {
		
	}
	
	@Override
	public void reset() {
		SnapshotArray<Actor> children = getChildren();
		// remove() takes the child out of the children array, so the loop ends once all are gone;
		// poolable children are freed, which resets them in turn.
		while(children.size != 0) {
			Actor actor = children.get(0);
			actor.remove();
			
			if(actor instanceof Pool.Poolable) {
				Pools.free(actor);
			}
		}
		resetActor(this);
	}
	
}
