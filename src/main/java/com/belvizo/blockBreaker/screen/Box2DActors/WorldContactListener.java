/*
 * Relays Box2D contact callbacks to scene2d actors as events. For each callback, the listener
 * reads the WorldActor stored as user data on each fixture's body. For each actor present, it
 * takes a pooled event of the matching subclass and fills in the contact, plus the impulse or old
 * manifold when the callback supplies one. It then fires the event on that actor and frees the
 * event back to its pool. Actors receive these events through ContactEventListener subclasses that
 * override only the phases they need, and getAnotherActor recovers the other body's actor from the
 * event target.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.utils.Pools;

public class WorldContactListener implements ContactListener{

	/**
	 * Events are freed right after firing, and freeing runs reset, which nulls every field here,
	 * so a listener must read the contact, manifold and impulse during handling and must not keep
	 * the event.
	 */
	public static class Box2dEvent extends Event {
		private Contact contact;
		private Manifold oldManifold;
		private ContactImpulse impulse;

		/**
		 * Finds the other participant by comparing the target with each body's user data by
		 * identity. For example, if the target is body A's actor, it returns body B's user data
		 * when that is a WorldActor. It returns null when there is no target, when neither body
		 * holds the target, or when the other body carries no WorldActor. A target that is not a
		 * WorldActor makes the cast throw.
		 */
		public WorldActor getAnotherActor() {
			WorldActor actor = (WorldActor) getTarget();
			if (actor == null)
				return null;
			Fixture fixtureA = contact.getFixtureA();
			Fixture fixtureB = contact.getFixtureB();
			Object userDataA = fixtureA.getBody().getUserData();
			Object userDataB = fixtureB.getBody().getUserData();
			if (userDataA == actor && userDataB instanceof WorldActor) {
				return (WorldActor) userDataB;
			} else if (userDataB == actor && userDataA instanceof WorldActor) {
				return (WorldActor) userDataA;
			}
			return null;
		}

		public Contact getContact() {
			return contact;
		}

		public ContactImpulse getContactImpulse() {
			return impulse;
		}

		public Manifold getManifold() {
			return oldManifold;
		}

		/**
		 * Clears the Box2D references so a pooled event reused for a later contact carries none of
		 * the previous one's data.
		 */
		@Override
		public void reset() {
			super.reset();
			contact = null;
			oldManifold = null;
			impulse = null;
		}

		public void setContact(Contact contact) {
			this.contact = contact;
		}

		public void setContactImpulse(ContactImpulse impulse) {
			this.impulse = impulse;
		}

		public void setManifold(Manifold oldManifold) {
			this.oldManifold = oldManifold;
		}
	}

	/**
	 * The empty subclasses tell the phases apart by type, so handle can dispatch with instanceof
	 * and Pools keeps a separate pool per phase.
	 */
	public static class BeginContactEvent extends Box2dEvent {
	}

	public static class EndContactEvent extends Box2dEvent {
	}

	public static class PreSolveEvent extends Box2dEvent {
	}

	public static class PostSolveEvent extends Box2dEvent {
	}

	public static class ContactEventListener implements EventListener {
		@Override
		public boolean handle(Event event) {
			if (event instanceof BeginContactEvent) {
				beginContact((BeginContactEvent) event);
			}
			if (event instanceof EndContactEvent) {
				endContact((EndContactEvent) event);
			}
			if (event instanceof PreSolveEvent) {
				preSolve((PreSolveEvent) event);
			}
			if (event instanceof PostSolveEvent) {
				postSolve((PostSolveEvent) event);
			}
			// Reports true only when the phase method marked the event handled.
			return event.isHandled();
		}

		/**
		 * The phase methods are no-ops; subclasses override the ones they react to.
		 */
		public void beginContact(BeginContactEvent e) {

		}

		public void endContact(EndContactEvent e) {

		}

		public void preSolve(PreSolveEvent e) {

		}

		public void postSolve(PostSolveEvent e) {

		}
	}

	final GameWorld world;
	/**
	 * Scratch fields, filled by getActorAB at the start of each callback and cleared at its end,
	 * so no actor reference outlives a single physics callback.
	 */
	WorldActor actorA;
	WorldActor actorB;

	public WorldContactListener(GameWorld world) {
		this.world = world;
	}

	private void clearActorAB() {
		actorA = null;
		actorB = null;
	}

	/**
	 * Null user data yields a null actor, and that side is skipped; non-null user data that is not
	 * a WorldActor throws ClassCastException here.
	 */
	private void getActorAB(Contact contact) {
		Fixture fixtureA = contact.getFixtureA();
		Fixture fixtureB = contact.getFixtureB();
		Body bodyA = fixtureA.getBody();
		Body bodyB = fixtureB.getBody();
		actorA = (WorldActor) bodyA.getUserData();
		actorB = (WorldActor) bodyB.getUserData();
	}

	@Override
	public void beginContact(Contact contact) {
		getActorAB(contact);
		if (actorA != null) {
			// Each actor gets its own event, because the first one is reset when freed after
			// firing.
			BeginContactEvent event = Pools.obtain(BeginContactEvent.class);
			event.setContact(contact);
			actorA.fire(event);
			Pools.free(event);
		}
		if (actorB != null) {
			BeginContactEvent event = Pools.obtain(BeginContactEvent.class);
			event.setContact(contact);
			actorB.fire(event);
			Pools.free(event);
		}
		clearActorAB();
	}

	@Override
	public void endContact(Contact contact) {
		getActorAB(contact);
		if (actorA != null) {
			EndContactEvent event = Pools.obtain(EndContactEvent.class);
			event.setContact(contact);
			actorA.fire(event);
			Pools.free(event);
		}
		if (actorB != null) {
			EndContactEvent event = Pools.obtain(EndContactEvent.class);
			event.setContact(contact);
			actorB.fire(event);
			Pools.free(event);
		}
		clearActorAB();
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		getActorAB(contact);
		if (actorA != null) {
			PostSolveEvent event = Pools.obtain(PostSolveEvent.class);
			event.setContact(contact);
			event.setContactImpulse(impulse);
			actorA.fire(event);
			Pools.free(event);
		}
		if (actorB != null) {
			PostSolveEvent event = Pools.obtain(PostSolveEvent.class);
			event.setContact(contact);
			event.setContactImpulse(impulse);
			actorB.fire(event);
			Pools.free(event);
		}
		clearActorAB();
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		getActorAB(contact);
		if (actorA != null) {
			PreSolveEvent event = Pools.obtain(PreSolveEvent.class);
			event.setContact(contact);
			event.setManifold(oldManifold);
			actorA.fire(event);
			Pools.free(event);
		}
		if (actorB != null) {
			PreSolveEvent event = Pools.obtain(PreSolveEvent.class);
			event.setContact(contact);
			event.setManifold(oldManifold);
			actorB.fire(event);
			Pools.free(event);
		}
		clearActorAB();
	}

}
