/*
 * Sets up a Box2D sandbox with no gravity: four thin walls enclose a box, a dynamic board floats
 * inside, and a chain of five balls is linked to a static first ball by angle-limited revolute
 * joints. Each frame, update steps the world and draw renders it with the debug renderer through a
 * camera sized in metres. A touch is converted to world coordinates, and a small area query finds
 * the body under the finger. A mouse joint anchored on groundBody then drags that body until the
 * touch ends, and contact events are only logged.
 */
package com.belvizo.blockBreaker.screen;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.BlockBreaker;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;

public class Box2DTestScreen extends XScreen implements InputProcessor, ContactListener
{

	/**
	 * Number of chained balls; Boss_1.pos must hold at least this many positions.
	 */
	static final int ballNo = 5;
	static final float bigBallRadious = 21f;

	Body[] balls;

	/**
	 * Wall corners sit 10 units in from each edge of a 480 by 800 area.
	 */
	private float boundLeft = 10;
	private float boundRight = 480 - 10;
	private float boundTop = 800 - 10;
	private float boundBottom = 10;
	ShapeRenderer shapeRenderer;

	public Box2DTestScreen(BlockBreaker game)
	{
		super(game, new Skin());
		shapeRenderer = new ShapeRenderer();

		// The world camera spans the stage size converted by pToM, so Box2D coordinates and debug
		// drawing share one scale; centring it puts world zero at the bottom-left corner.
		worldCam.viewportWidth = Box2DElementFactory.pToM(stage.getWidth());
		worldCam.viewportHeight = Box2DElementFactory.pToM(stage.getHeight());

		worldCam.position.x = worldCam.viewportWidth / 2;
		worldCam.position.y = worldCam.viewportHeight / 2;

		debugRender = new Box2DDebugRenderer();

		world = new World(new Vector2(0, 0), true);
		world.setContactListener(this);

		{
			// -17 has every bit set except 16, so walls collide with every category except the one
			// using that bit.
			short maskBits = -17;

			groundBody = Box2DElementFactory.createThinWall(world, boundLeft, boundBottom, boundRight, boundBottom, 1);
			groundBody1 = Box2DElementFactory.createThinWall(world, boundLeft, boundBottom, boundLeft, boundTop, 1);
			groundBody2 = Box2DElementFactory.createThinWall(world, boundLeft, boundTop, boundRight, boundTop, 1);
			groundBody3 = Box2DElementFactory.createThinWall(world, boundRight, boundTop, boundRight, boundBottom, 1);

			Box2DUtils.setFilterData(groundBody, Box2DElementFactory.CAT_WALL, maskBits);
			Box2DUtils.setFilterData(groundBody1, Box2DElementFactory.CAT_WALL, maskBits);
			Box2DUtils.setFilterData(groundBody2, Box2DElementFactory.CAT_WALL, maskBits);
			Box2DUtils.setFilterData(groundBody3, Box2DElementFactory.CAT_WALL, maskBits);

		}

		{
			float xStart = 240;
			float yStart = 400f;
			float w = 33;
			float xInter = 80;
			float yInter = 100;
			float subW = 120f;
			float subOffset = 140;
			float subH = 160;
			board = Box2DElementFactory.createBoard(world, xStart, yStart, w, xInter, yInter, subW, subOffset, subH);
			// The board is made dynamic after creation, damping slows it once it is let go, and a
			// mask of -1 lets it collide with every category.
			board.setType(BodyDef.BodyType.DynamicBody);
			board.setLinearDamping(0.5f);
			Box2DUtils.setFilterData(board, Box2DElementFactory.CAT_BOARD, (short) -1);
		}

		{
			Body[] bodies = new Body[ballNo];

			for (int i = 0; i < bodies.length; i++)
			{
				Vector2 pos = Boss_1.pos[i];
				Body body = Box2DElementFactory.createEmptyBody(world, pos.x, pos.y);
				bodies[i] = body;

				Fixture fixture = Box2DElementFactory.createSolidCircleFix(body, bigBallRadious);
				fixture.setFriction(0.0f);
				fixture.setRestitution(1);
			}

			Box2DUtils.setAngle(bodies[0], 45);
			RevoluteJointDef def = new RevoluteJointDef();
			def.enableLimit = true;
			def.lowerAngle = -MathUtils.PI / 4;
			def.upperAngle = MathUtils.PI / 4;
			// The static first ball anchors the chain, so only the remaining balls can move.
			bodies[0].setType(BodyDef.BodyType.StaticBody);
			// Each link is a revolute joint at bodyB's centre with limits of plus or minus 45
			// degrees; bodyA is first turned to face from bodyB towards itself, and referenceAngle
			// 0 measures the limits from that angle.
			for (int i = 0; i < bodies.length - 1; i++)
			{
				Body bodyA = bodies[i];
				Body bodyB = bodies[i + 1];
				Vector2 tmp = bodyA.getPosition();
				tmp.sub(bodyB.getPosition());

				Box2DUtils.setAngle(bodyA, MathUtils.atan2(tmp.y, tmp.x) * MathUtils.radiansToDegrees);
				def.initialize(bodyA, bodyB, com.belvizo.blockBreaker.utils.MathUtils.tmp.set(bodyB.getWorldCenter()));

				def.referenceAngle = 0;
				world.createJoint(def);
			}

			// With no gravity, a friction joint to groundBody on each ball acts as top-down drag,
			// giving linear force up to 200 times the mass and torque up to the rotational
			// inertia.
			FrictionJointDef frictionDef = new FrictionJointDef();
			for (int i = 0; i < bodies.length; i++)
			{
				Body bodyA = bodies[i];
				frictionDef.initialize(groundBody, bodyA, bodyA.getWorldCenter());
				frictionDef.maxForce = 200 * bodies[i].getMass();
				frictionDef.maxTorque = bodies[i].getInertia();
				world.createJoint(frictionDef);
			}

		}

		// Setting this listener replaces the screen as the world's contact listener, so each new
		// contact is logged with its world normal and contact points.
		world.setContactListener(new ContactListener()
		{

			@Override
			public void beginContact(Contact contact)
			{
				WorldManifold m = contact.getWorldManifold();
				Log.l("********************************");
				Log.l("Normal:" + m.getNormal());
				Log.l("getNumberOfContactPoints:" + m.getNumberOfContactPoints());
				for (int i = 0; i < m.getNumberOfContactPoints(); i++)
				{
					Log.l("Points[" + i + "]" + m.getPoints()[i]);
				}

			}

			@Override
			public void endContact(Contact contact)
			{

			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold)
			{

			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse)
			{

			}
		});

	}

	@Override
	public void beginContact(Contact contact)
	{
		Log.l("beginContact");

	}

	@Override
	public void dispose()
	{
		debugRender.dispose();

		shapeRenderer.dispose();
		shapeRenderer = null;

		if (balls != null)
		{
			for (Body b : balls)
			{
				world.destroyBody(b);
			}
			balls = null;
		}

		// Only groundBody is destroyed here; the other walls, the board and the balls go with the
		// world.
		world.destroyBody(groundBody);
		groundBody = null;
		world.dispose();
		super.dispose();
	}

	@Override
	public void draw(Batch batch)
	{
		super.draw(batch);

		Camera cam = stage.getCamera();
		cam.update();

		shapeRenderer.setProjectionMatrix(cam.combined);
		shapeRenderer.identity();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(Color.RED);
		shapeRenderer.end();

		// The debug renderer draws with the metre-scaled world camera, not the stage camera used
		// above.
		worldCam.update();
		debugRender.render(world, worldCam.combined);
	}

	@Override
	public void endContact(Contact contact)
	{
		Log.l("endContact");
	}

	@Override
	public boolean keyDown(int keycode)
	{

		return false;
	}

	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{

		return false;
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse)
	{
		Log.l("postSolve");
	}

	@Override

	public void preSolve(Contact contact, Manifold oldManifold)
	{
		Log.l("preSolve");
	}

	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}

	/**
	 * Created in the constructor; the input, draw and update methods all expect it to exist until
	 * dispose.
	 */
	World world;

	Box2DDebugRenderer debugRender;

	Camera worldCam = new OrthographicCamera();

	Body groundBody;
	Body groundBody1;
	Body groundBody2;
	Body groundBody3;
	Body board;
	/**
	 * Non-null only while a touch is dragging a body.
	 */
	MouseJoint mouseJoint = null;
	/**
	 * Shared scratch point: touchDown and touchDragged overwrite it with the unprojected touch,
	 * and the query callback reads it.
	 */
	Vector3 testPoint = new Vector3();
	Body hitBody = null;
	QueryCallback callback = new QueryCallback()
	{
		// Wall fixtures are skipped, and the query goes on past them, so that a touch never drags a
		// wall.
		@Override
		public boolean reportFixture(Fixture fixture)
		{

			// returning false ends the query
			boolean rst = true;
			if (fixture.getBody() != groundBody && fixture.getBody() != groundBody1 && fixture.getBody() != groundBody2
					&& fixture.getBody() != groundBody3)
			{
				// The AABB query reports each fixture whose bounding box overlaps, so testPoint
				// keeps only a fixture whose shape actually holds the point.
				if (fixture.testPoint(testPoint.x, testPoint.y))
				{
					hitBody = fixture.getBody();
					rst = false;
				}
			}
			return rst;
		}
	};

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		testPoint.set(screenX, screenY, 0);
		// Screen pixels become world metres here, and the query then looks in a box 0.2 metres
		// square around that point.
		worldCam.unproject(testPoint);
		hitBody = null;

		world.QueryAABB(callback, testPoint.x - 0.1f, testPoint.y - 0.1f, testPoint.x + 0.1f, testPoint.y + 0.1f);

		// One drag at a time: a second finger does not take over the body's mouse joint.
		if (hitBody != null && hitBody.getType() == BodyDef.BodyType.DynamicBody && mouseJoint == null)
		{
			MouseJointDef def = new MouseJointDef();
			def.bodyA = groundBody;
			def.bodyB = hitBody;
			def.collideConnected = true;
			def.target.set(testPoint.x, testPoint.y);
			// The pull scales with mass so heavy and light bodies follow the finger alike;
			// groundBody serves as the joint's fixed bodyA.
			def.maxForce = 10000.0f * hitBody.getMass();

			mouseJoint = (MouseJoint) world.createJoint(def);
			hitBody.setAwake(true);
		}

		// Returning false leaves the event for any other input processor.
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		if (mouseJoint != null)
		{
			worldCam.unproject(testPoint.set(screenX, screenY, 0));
			// Moves the joint target to the finger; the joint pulls the body towards it on the
			// following steps.
			mouseJoint.setTarget(target.set(testPoint.x, testPoint.y));
		}

		return false;
	}

	Vector2 target = new Vector2();

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		// Any touch release ends the drag, whichever pointer started it.
		if (mouseJoint != null)
		{
			world.destroyJoint(mouseJoint);
			mouseJoint = null;
		}
		return false;
	}

	@Override
	public void update(float delta)
	{
		// Steps by the frame's delta with 6 velocity and 3 position iterations, so simulation
		// speed follows frame time.
		world.step(delta, 6, 3);
	}
}
