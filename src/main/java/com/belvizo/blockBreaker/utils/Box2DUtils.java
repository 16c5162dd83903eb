/*
 * Wraps libGDX Box2D calls on bodies, fixtures and worlds, converting pixel positions with
 * Box2DElementFactory where a position is read or set. Three pooled scene2d actions defer physics
 * work to an actor's action loop: joint destruction, an instant teleport, and a constant-velocity
 * kinematic move. The move stops the body and fires a callback once the body passes a line through
 * its destination. Filter helpers edit each fixture's category and mask bits and write the filter
 * back with setFilterData.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;

public class Box2DUtils {

	/**
	 * Destroys all joints of the stored body on its first act and completes at once; with no body
	 * it just completes.
	 */
	public static class DestoryJoint extends Action {
		Body body = null;

		@Override
		public boolean act(float delta) {
			if (body != null) {
				Box2DUtils.destoryJoints(body);
			}
			return true;
		}

		public void init(Body body) {
			this.body = body;
		}
	}

	public interface KineMoveCallBack {
		public void moveIsOver();
	}

	/**
	 * Must be set up through initTime or initVel before it runs; it keeps running until the body
	 * is no longer left of the line through des along terDire.
	 */
	public static class KinematicMove extends Action {
		WorldActor worldActor;
		Vector2 des = new Vector2();
		/**
		 * The velocity rotated 90 degrees, which makes the finish line perpendicular to the
		 * direction of travel.
		 */
		Vector2 terDire = new Vector2();
		float velX, velY;
		KineMoveCallBack callBack = null;
		boolean isActing;

		@Override
		public boolean act(float delta) {
			if (worldActor != null) {
				if (!isActing) {
					worldActor.setVel(velX, velY);
					isActing = true;
				}
				worldActor.refresh();
				boolean isLeft = MathUtils.isLeft(worldActor.getBodyX(), worldActor.getBodyY(), des, terDire);
				// the move is over once the body is no longer left of the destination line
				if (!isLeft) {
					// A kinematic body ignores forces, so zeroing its velocity is what stops it.
					worldActor.setVel(0, 0);
					if (callBack != null) {
						callBack.moveIsOver();
					}
					return true;
				} else {
					return false;
				}
			}
			return true;
		}

		/**
		 * Runs only on a fresh or reset instance, since setup is skipped while worldActor is set.
		 * A non-kinematic body is switched to kinematic, and the velocity stays zero until the
		 * first act applies it.
		 */
		protected void initData(WorldActor worldActor, float expX, float expY, float velX, float velY) {
			if (this.worldActor == null) {
				if (velX == 0 && velY == 0) {
					throw new RuntimeException("kinematicMove's velX or velY can not be ZERO");
				}
				if (worldActor.getBody().getType() != BodyDef.BodyType.KinematicBody) {
					Log.e("you are add KinematiceMove action to a non-Kinematic body, fix it to Kinematic already.");
					worldActor.getBody().setType(BodyDef.BodyType.KinematicBody);
				}
				this.worldActor = worldActor;
				this.velX = velX;
				this.velY = velY;
				worldActor.setVel(0, 0);
				terDire.set(velX, velY).rotate(90);
				des.set(expX, expY);
			}
		}

		/**
		 * Velocity is distance over time: moving from x 100 to 300 over time 2 gives velX (300 -
		 * 100) / 2 = 100.
		 */
		public void initTime(WorldActor worldActor, float expX, float expY, float time) {
			float velX = (expX - worldActor.getBodyX()) / time;
			float velY = (expY - worldActor.getBodyY()) / time;
			initData(worldActor, expX, expY, velX, velY);
		}

		/**
		 * An offset of (3, 4) with velRate 10 normalizes to (0.6, 0.8) and scales to (6, 8). A
		 * destination at the current position leaves a zero vector, which initData rejects.
		 */
		public void initVel(WorldActor worldActor, float expX, float expY, float velRate) {
			float dx = expX - worldActor.getBodyX();
			float dy = expY - worldActor.getBodyY();
			Vector2 vec = worldActor.getVel();
			vec.set(dx, dy).nor().scl(velRate);
			initData(worldActor, expX, expY, vec.x, vec.y);

		}

		/**
		 * Clearing worldActor is what lets a pooled instance be initialized again.
		 */
		@Override
		public void reset() {
			super.reset();
			des.set(0, 0);
			terDire.set(0, 0);
			worldActor = null;
			callBack = null;
			isActing = false;
			velX = 0;
			velY = 0;
		}

		public void setCallBack(KineMoveCallBack call) {
			this.callBack = call;
		}

	}

	/**
	 * Teleports the body, wakes it so the simulation moves it again, and completes in one act
	 * call.
	 */
	public static class MoveActor extends Action {

		WorldActor actor;
		float x, y;

		@Override
		public boolean act(float delta) {
			Box2DUtils.setPosition(actor.getBody(), x, y);
			actor.getBody().setAwake(true);
			return true;
		}

		public void init(WorldActor actor, float x, float y) {
			this.actor = actor;
			this.x = x;
			this.y = y;
		}

		@Override
		public void reset() {
			super.reset();
			this.actor = null;
			x = 0;
			y = 0;
		}
	}

	public static KinematicMove KineMove(WorldActor actor, float desX, float desY, float vel, KineMoveCallBack callBack) {
		KinematicMove move = Actions.action(KinematicMove.class);
		move.initVel(actor, desX, desY, vel);
		move.setCallBack(callBack);
		return move;
	}

	public static void addFilterData(Body body, short mask) {
		Array<Fixture> fixtures = body.getFixtureList();
		for (Fixture fixture : fixtures) {
			addFilterData(fixture, mask);
		}
	}

	public static void addFilterData(Fixture fixture, short mask) {
		Filter filter = fixture.getFilterData();
		filter.maskBits |= mask;
		fixture.setFilterData(filter);
	}

	/**
	 * Destroys joints before bodies, after copying each into a fresh array so the world's own
	 * lists are not walked while they shrink. It then detaches the contact filter and listener;
	 * the world is not disposed.
	 */
	public static void clearWorld(World world) {
		if (world != null) {
			world.clearForces();

			Array<Joint> jointArray = new Array<Joint>();
			world.getJoints(jointArray);
			for (Joint joint : jointArray) {
				world.destroyJoint(joint);
			}

			Array<Body> bodyArray = new Array<Body>();
			world.getBodies(bodyArray);
			for (Body b : bodyArray) {
				world.destroyBody(b);
			}

			world.setContactFilter(null);
			world.setContactListener(null);
		}
	}

	public static void desJoint(WorldActor worldActor) {
		DestoryJoint action = Actions.action(DestoryJoint.class);
		action.init(worldActor.getBody());
		worldActor.addAction(action);
	}

	/**
	 * 销毁连接点
	 * 
	 * @param body
	 */
	public static void destoryJoints(Body body) {
		// Destroying a joint removes it from the body's list, so the loop re-reads the list and
		// takes the first entry until none remain.
		while (body.getJointList().size != 0) {
			body.getWorld().destroyJoint(body.getJointList().get(0).joint);
		}
	}

	public static float getBodyAngle(Body body) {
		return body.getAngle() * com.badlogic.gdx.math.MathUtils.radiansToDegrees;
	}

	public static float getBodyX(Body body) {
		return Box2DElementFactory.mToP(body.getPosition().x);
	}

	public static float getBodyY(Body body) {
		return Box2DElementFactory.mToP(body.getPosition().y);
	}

	/**
	 * Moves by dis in physics units, with no pixel conversion.
	 */
	public static void moveAlignY(Body player, float dis) {
		player.setTransform(player.getPosition().x, player.getPosition().y + dis, player.getAngle());
	}

	public static Action moveWorldActor(WorldActor worldActor, float x, float y) {
		MoveActor moveActor = Actions.action(MoveActor.class);
		moveActor.init(worldActor, x, y);
		return moveActor;
	}

	public static void removeFilterData(Body body, short mask) {
		Array<Fixture> fixtures = body.getFixtureList();
		for (Fixture fixture : fixtures) {
			removeFilterData(fixture, mask);
		}
	}

	/**
	 * Clears only the given bits: maskBits 0x000F with mask 0x0004 becomes 0x000F & 0xFFFB =
	 * 0x000B.
	 */
	public static void removeFilterData(Fixture fixture, short mask) {
		Filter filter = fixture.getFilterData();
		mask = (short) ~mask;
		filter.maskBits &= mask;
		fixture.setFilterData(filter);
	}

	public static void setAngle(Body body, float degrees) {
		body.setTransform(body.getPosition(), degrees * com.badlogic.gdx.math.MathUtils.degreesToRadians);
	}

	/**
	 * Only the first fixture is resized, as a centered box with half extents width / 2 and height
	 * / 2. A body without fixtures fails at get(0), and a non-polygon shape throws.
	 */
	public static void setBodySize(Body body, float width, float height) {
		width = Box2DElementFactory.pToM(width);
		height = Box2DElementFactory.pToM(height);
		Fixture fixture = body.getFixtureList().get(0);
		Shape shape = fixture.getShape();
		if (shape instanceof PolygonShape) {
			PolygonShape polygonShape = (PolygonShape) shape;
			polygonShape.setAsBox(width / 2, height / 2);
		} else {
			throw new RuntimeException("can not set size for this shape type:" + shape.getType());
		}
	}

	public static void setFiltAll(Body body) {
		Array<Fixture> fixtures = body.getFixtureList();
		for (Fixture fixture : fixtures) {
			setFixFiltAll(fixture);
		}
	}

	public static void setFiltNone(Body body) {
		Array<Fixture> fixtures = body.getFixtureList();
		for (Fixture fixture : fixtures) {
			setFixFiltNone(fixture);
		}
	}

	public static void setFilterData(Body body, short categoryBits, short... mask) {
		Array<Fixture> fixtures = body.getFixtureList();
		for (Fixture fixture : fixtures) {
			setFixFilterData(categoryBits, fixture, mask);
		}
	}

	/**
	 * A mask of 0 collides with no category, since Box2D needs each fixture's mask to share a bit
	 * with the other fixture's category; the -1 in setFixFiltNone accepts every category.
	 */
	public static void setFixFiltAll(Fixture fixture) {
		Filter filter = fixture.getFilterData();
		filter.maskBits = 0;
		fixture.setFilterData(filter);
	}

	public static void setFixFiltNone(Fixture fixture) {
		Filter filter = fixture.getFilterData();
		filter.maskBits = -1;
		fixture.setFilterData(filter);
	}

	public static void setFixFilterData(Fixture fixture, short... mask) {
		setFixFilterData(fixture.getFilterData().categoryBits, fixture, mask);
	}

	/**
	 * Replaces the mask rather than merging: masks 0x0002 and 0x0008 give 0x000A, and no arguments
	 * give 0.
	 */
	public static void setFixFilterData(short categoryBits, Fixture fixture, short... mask) {
		Filter filter = fixture.getFilterData();
		filter.categoryBits = categoryBits;
		filter.maskBits = 0;
		for (int i = 0; i < mask.length; i++) {
			filter.maskBits |= mask[i];
		}
		fixture.setFilterData(filter);
	}

	/**
	 * The center is in body-local physics units and is not converted from pixels.
	 */
	public static void setGraCenter(Body body, float x, float y) {
		MassData m = body.getMassData();
		m.center.set(x, y);
		body.setMassData(m);
	}

	public static void setMass(Body src, float mass) {
		MassData m = src.getMassData();
		m.mass = mass;
		src.setMassData(m);
	}

	public static void setPosition(Body body, float x, float y) {
		body.setTransform(Box2DElementFactory.pToM(x), Box2DElementFactory.pToM(y), body.getAngle());
	}

	public static void setSensor(Body body, boolean isSensor) {
		for (Fixture f : body.getFixtureList()) {
			f.setSensor(isSensor);
		}
	}

	public static void setVel(Body body, Vector2 velocity) {
		body.setLinearVelocity(velocity);
	}
}
