/*
 * Box2D contact filter that decides each fixture pair from the WorldActor stored as user data on
 * each body.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Fixture;

public class WorldContantFilter implements ContactFilter {

	final GameWorld world;
	
	public WorldContantFilter(GameWorld world) {
		this.world = world;
	}

	@Override
	public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB) {
		// both actors must agree to collide; bodies without an actor never object
		WorldActor aActor = (WorldActor) fixtureA.getBody().getUserData();
		WorldActor bActor = (WorldActor) fixtureB.getBody().getUserData();
		// The argument passed to canCollidWith is null when the other body carries no actor, so
		// implementations must accept null.
		if (aActor != null && !aActor.canCollidWith(bActor)) {
			return false;
		}
		if (bActor != null && !bActor.canCollidWith(aActor)) {
			return false;
		}
		return true;
	}

}
