/*
 * Removes children that have flagged themselves with shouldRemove and returns removed poolable
 * actors to the libGDX pools. This happens each frame and again when the group is cleared.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.utils.Log;

public class ActorPool extends Group {
	private void debug(Actor actor, SnapshotArray<Actor> children) {
		if (actor instanceof Block_MutiHit) {
			Log.l("\t\t\t\t\tblockSize:" + children.size);
		}
		if (actor instanceof Bullet) {
			Log.l("\t\t\t\t\t\t\t\t\t\tbulletSize:" + children.size);
		}

	}

	public void act(float delta) {
		// Children act first, so an actor that sets shouldRemove during this frame is dropped in
		// the same frame.
		super.act(delta);
		SnapshotArray<Actor> children = getChildren();
		// Walking backwards keeps the indices of children not yet visited valid after
		// removeActorAt shifts the array.
		for (int i = children.size - 1; i >= 0; i--) {
			final Actor actor = children.get(i);

			if (actor instanceof WorldActor && ((WorldActor) actor).shouldRemove) {
				removeActorAt(i, false);
				if (actor instanceof Pool.Poolable) {
					Pools.free(actor);
				}
			}
		}
	}

	public void clear() {
		SnapshotArray<Actor> children = getChildren();
		// Removes children one at a time so each poolable child is freed to its pool before
		// super.clear runs.
		while (children.size != 0) {
			Actor actor = children.get(0);
			removeActorAt(0, false);
			if (actor instanceof Pool.Poolable) {
				Pools.free(actor);
			}
		}
		super.clear();
	}

}
