/*
 * Builds Box2D bodies and fixtures for a block-breaking game (ball, blocks, paddle board, walls,
 * bullets, props, shields and water) from coordinates given in pixels. Each builder converts its
 * inputs with pToM before handing them to Box2D, and pToM and mToP both use the single
 * pixelToMeterRatio. Which objects touch is decided by the CAT_* category bits together with each
 * fixture's mask bits. The arc, circle and triangle builders step a point around a center with a
 * rotation matrix and pass each pair of points to createWallFixture or createTriFix. Those helpers
 * write into static scratch vectors, which each call overwrites.
 */
package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;

/**
 *
 * <BR>OpenGl(or LibGdx) use anticlockwise Coordinate system
 * <BR>CW: clockwise
 * <BR>CCW: counterclockwise
 *
 */
@SuppressWarnings("Duplicates")
public class Box2DElementFactory {
	/**
	 * Each category is one distinct bit, so categories can be OR-ed into masks. Box2D lets two
	 * fixtures collide only when each one's mask contains the other's category. For example, the
	 * ball and a createBlock block collide, but that block's mask lacks CAT_WALL, so it never
	 * touches walls even though the wall mask includes CAT_BLOCK.
	 */
	public static final short CAT_BOARD = 0x0001;   // 0000000000000001 in binary
	public static final short CAT_BALL = 0x0002;    // 0000000000000010 in binary
	public static final short CAT_BLOCK = 0x0004;   // 0000000000000100 in binary
	public static final short CAT_PROP = 0x0008;    // 0000000000001000 in binary
	public static final short CAT_WALL = 0x0010;    // 0000000000010000 in binary
	public static final short CAT_WATER = 0x0020;   // 0000000000100000 in binary
	public static final short CAT_SHIELD = 0x0040;  // 0000000001000000 in binary
	public static final short CAT_BULLET = 0x0080;  // 0000000010000000 in binary
	/**
	 * Pixels per meter: pToM divides by it and mToP multiplies by it, so 25 pixels become 2.5
	 * meters.
	 */
	public static final float pixelToMeterRatio = 10f;

	private static Vector2 createCircleTmp = new Vector2();      // tmp for create arc and circle triangle list


	/**
	 * @param body             the body will attach fixture
	 * @param fixtureIdName    the name of fixture, use to get it from body list
	 * @param fileName         json path and name
	 * @param defaultFixtureDef the basic property of a fixture
	 */
	public static void attachFix(Body body, FixtureDef defaultFixtureDef, String fileName, String fixtureIdName) {
		// Loads the shape description from an internal asset file and attaches the named fixture,
		// scaled by pixelToMeterRatio.
		BodyEditorLoader loader = new BodyEditorLoader(Gdx.files.internal(fileName));

		loader.attachFixture(body, fixtureIdName, defaultFixtureDef, pixelToMeterRatio);
		throw new RuntimeException("uncompleted function....");
	}

	/**
	 * [Density, Restitution] = [1, 1]
	 * other propert: 0
	 */
	public static void attachFix(Body body, String fileName, String fixtureIdName) {
		// Builds a fixture definition with the documented defaults and passes it to the
		// four-argument overload along with the file and fixture name.
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = 1f;
		fixtureDef.friction = 0f;
		fixtureDef.restitution = 1f;

		attachFix(body, fixtureDef, fileName, fixtureIdName);
	}

	/**
	 * use edges create an arc
	 *
	 * @param centerX     circle center coordinate x
	 * @param centerY     circle center coordinate y
	 * @param radius      circle radius
	 * @param angleEnd    angle when arc end
	 * @param angleStart  angle when arc start
	 * @param circleParts  number of circle parts, should above(include) 3
	 */
	public static Array<Fixture> createArcFix(Body body, float centerX, float centerY, float radius, float angleEnd, float angleStart, int circleParts) {
		// Values below 3 throw, so 3 is the smallest accepted count.
		if (circleParts < 3) {
			throw new RuntimeException("circleParts must large than 3, can not be " + circleParts);
		}

		Array<Fixture> fixtures = new Array<Fixture>(circleParts);
		float degreePerStep;
		// Reversed angles are swapped, so the sweep always runs counterclockwise from the smaller
		// angle to the larger. For example, start 90 and end 0 with 3 parts gives 30 degrees per
		// step, beginning at 0.
		if (angleEnd > angleStart) {
			degreePerStep = (angleEnd - angleStart) / circleParts;
		} else {
			degreePerStep = (angleStart - angleEnd) / circleParts;
			float tmp = angleStart;
			angleStart = angleEnd;
			angleEnd = tmp;
		}

		// center, nextP and nowP all refer to this one vector. It is set to (radius, 0), rotated
		// to angleStart and shifted by the center, giving the first arc point in pixels.
		Vector2 center = new Vector2();
		Vector2 nextP = center.set(radius, 0f).rotate(angleStart);
		Vector2 nowP = center.set(nextP.x, nextP.y);
		nowP.x += centerX;
		nowP.y += centerY;

		Matrix3 mat = new Matrix3();
		// Translate, rotate, then translate back composes a rotation of degreePerStep degrees
		// about (centerX, centerY), so multiplying a point by mat moves it one step along the
		// circle.
		mat.idt().translate(centerX, centerY).rotate(degreePerStep).translate(-centerX, -centerY);

		// Each step rotates a copy of nowP held in the shared createCircleTmp, adds an edge
		// between the two points and advances. This yields circleParts edges, the last ending at
		// angleEnd up to rounding.
		for (int i = 0; i < circleParts; i++) {
			nextP = createCircleTmp.set(nowP);
			nextP = nextP.mul(mat);

			// Points are still in pixels here; createWallFixture converts them and places the edge
			// relative to the body origin.
			fixtures.add(createWallFixture(body, nowP.x, nowP.y, nextP.x, nextP.y));
			nowP.set(nextP);
		}

		return fixtures;
	}

	/**
	 * use edges create a circle
	 * 
	 * @param centerX     circle center coordinate x
	 * @param centerY     circle center coordinate y
	 * @param radius      circle radius
	 * @param parts  number of circle parts, should above(include) 3
	 */
	public static Array<Fixture> createHollowCircleFix(Body body, float centerX, float centerY, float radius, int parts) {
		if(parts < 3){
			throw new RuntimeException("circleParts must large than 3, can not be " + parts);
		}

		Array<Fixture> fixtures = new Array<Fixture>(parts);

		// For example, parts = 4 gives 90 degrees per step, with corners at (cx+r, cy), (cx,
		// cy+r), (cx-r, cy) and (cx, cy-r).
		float degreePerStep = 360f / parts;

		float firstX = centerX + radius;
		float firstY = centerY;

		float nowX = firstX;
		float nowY = firstY;

		Matrix3 mat = new Matrix3();
		mat.idt().translate(centerX, centerY).rotate(degreePerStep).translate(-centerX, -centerY);

		// Only parts - 1 edges come from rotation; the last one is added separately.
		for (int i = 0; i < parts - 1; i++) {
			Vector2 newP = createCircleTmp.set(nowX, nowY);
			newP = newP.mul(mat);

			fixtures.add(createWallFixture(body, nowX, nowY, newP.x, newP.y));
			nowX = newP.x;
			nowY = newP.y;
		}

		// The closing edge goes back to the exact first point rather than to a rotated one, so
		// rounding in the repeated rotations cannot leave a gap in the ring.
		fixtures.add(createWallFixture(body, nowX, nowY, firstX, firstY));

		return fixtures;
	}

	/**
	 * use triangles create a circle on body
	 *
	 * @param centerX     circle center coordinate x
	 * @param centerY     circle center coordinate y
	 * @param radius      circle radius
	 * @param angleEnd    angle when arc end
	 * @param angleStart     angle when arc start
	 * @param parts  number of circle parts, should above(include) 3
	 */
	public static Array<Fixture> createCircleTriFix(Body body, float centerX, float centerY, float radius, float angleEnd, float angleStart, int parts) {
		// Uses the same angle setup as createArcFix, but each step yields a filled triangle
		// instead of an edge.
		Array<Fixture> fixtures = new Array<Fixture>(parts);
		float degreePerStep;
		if (angleEnd > angleStart) {
			degreePerStep = (angleEnd - angleStart) / parts;
		} else {
			degreePerStep = (angleStart - angleEnd) / parts;
			float tmp = angleStart;
			angleStart = angleEnd;
			angleEnd = tmp;
		}

		Vector2 center = new Vector2();
		Vector2 nextP = center.set(radius, 0f).rotate(angleStart);
		Vector2 nowP = center.set(nextP.x, nextP.y);
		nowP.x += centerX;
		nowP.y += centerY;

		Matrix3 mat = new Matrix3();
		mat.idt().translate(centerX, centerY).rotate(degreePerStep).translate(-centerX, -centerY);

		// Each slice is the triangle (nowP, nextP, center), listed counterclockwise, so together
		// the slices fill the sector between the two angles. createTriFix receives exactly six
		// pixel coordinates.
		for (int i = 0; i < parts; i++) {
			nextP = createCircleTmp.set(nowP);
			nextP = nextP.mul(mat);

			fixtures.add(createTriFix(body, nowP.x, nowP.y, nextP.x, nextP.y, centerX, centerY));
			nowP.set(nextP);
		}

		return fixtures;
	}

	public static Body createBall(World world, float centerX, float centerY) {
		// Position and the 10-pixel radius become meters, so the ball's radius is 1 meter.
		float x = pToM(centerX);
		float y = pToM(centerY);
		float radius = pToM(10);

		CircleShape circle = new CircleShape();
		circle.setRadius(radius);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = circle;
		fixtureDef.density = 0.07957747f;
		fixtureDef.friction = 0.2f;
		fixtureDef.restitution = 1f;
		// The ball hits walls, water, blocks, the board and shields; bullets and props are left
		// out of its mask.
		fixtureDef.filter.categoryBits = CAT_BALL;
		fixtureDef.filter.maskBits = CAT_WALL | CAT_WATER | CAT_BLOCK | CAT_BOARD | CAT_SHIELD;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.allowSleep = true;
		bodyDef.awake = true;
		bodyDef.position.set(x, y);
		bodyDef.fixedRotation = true;

		// createFixture copies the shape, so changing circle's radius afterwards affects only the
		// second fixture.
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);

		// larger second fixture that collides with nothing
		circle.setRadius(pToM(15));
		// The 15-pixel (1.5 m) fixture keeps the CAT_BALL category and the same density; the shape
		// is disposed only after both fixtures exist.
		fixtureDef.filter.maskBits = 0;
		body.createFixture(fixtureDef);

		circle.dispose();

		// The mass is set after both fixtures are attached, because each createFixture on a
		// dynamic body makes Box2D recompute mass from the fixture densities.
		Box2DUtils.setMass(body, 1f);
		return body;
	}

	/**
	 * block will used to collide with ball
	 *
	 * @param x      left coordinate
	 * @param y      bottom coordinate
	 * @param length length of the side
	 * @param width  width should large then 0
	 */
	public static Body createBlock(World world, float x, float y, float length, float width) {
		// Inputs are pixels, with (x, y) as the lower-left corner. For example, x=0, y=0,
		// length=40, width=20 give a body at (2, 1) meters with half extents 2 and 1.
		x = pToM(x);
		y = pToM(y);
		length = pToM(length);
		width = pToM(width);

		float centerX = x + length / 2f;
		float centerY = y + width / 2f;

		PolygonShape poly = new PolygonShape();
		poly.setAsBox(length / 2f, width / 2f);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.density = 1f;
		fixtureDef.friction = 0f;
		fixtureDef.restitution = 1f;
		fixtureDef.filter.categoryBits = CAT_BLOCK;
		// The mask covers bullets, other blocks and the ball but not CAT_WALL.
		fixtureDef.filter.maskBits = CAT_BULLET | CAT_BLOCK | CAT_BALL;

		BodyDef bodyDef = new BodyDef();
		bodyDef.allowSleep = true;
		bodyDef.awake = false;
		bodyDef.position.set(centerX, centerY);

		// BodyDef's default type is already static, and setType after the fixture keeps it static.
		// awake = false lets the body start asleep.
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		body.setType(BodyDef.BodyType.StaticBody);

		poly.dispose();
		return body;
	}

	/**
	 * create board with five triangle fixtures of different widths;
	 * only the width2 fixture collides with other objects
	 *
	 * @param width1    original
	 */
	public static Body createBoard(World world, float x, float y, float height,
	                               float width1, float width2, float width3, float width4, float width5) {
		// All sizes are converted from pixels to meters. The body is centered half of width2 to
		// the right of x and half the height above y.
		x = pToM(x);
		y = pToM(y);
		width1 = pToM(width1);
		width2 = pToM(width2);
		width3 = pToM(width3);
		width4 = pToM(width4);
		width5 = pToM(width5);
		height = pToM(height);

		BodyDef bodyDef = new BodyDef();
		// Kinematic, so the board moves only by the velocity it is given and is not pushed by the
		// ball.
		bodyDef.type = BodyDef.BodyType.KinematicBody;
		bodyDef.fixedRotation = true;
		bodyDef.linearDamping = 10f;
		bodyDef.allowSleep = true;
		bodyDef.awake = false;
		bodyDef.position.set(x + width2 / 2f, y + height / 2f);

		Body body = world.createBody(bodyDef);

		// One definition and one shape are reused for all five fixtures; createFixture copies the
		// current vertices, so set() can overwrite them for the next fixture.
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = new PolygonShape();
		fixtureDef.friction = 0f;
		fixtureDef.restitution = 1f;
		fixtureDef.filter.categoryBits = CAT_BOARD;

		//when filter mask = 0, it collides with nothing
		((PolygonShape) fixtureDef.shape).set(new float[]{0, -height / 2f, width1 / 2f, height / 2f, -width1 / 2f, height / 2f});
		fixtureDef.filter.maskBits = 0;
		body.createFixture(fixtureDef);

		((PolygonShape) fixtureDef.shape).set(new float[]{0, -height / 2f, width2 / 2f, height / 2f, -width2 / 2f, height / 2f});
		// Only this width2 triangle gets a mask, meeting the ball, props and walls. Each triangle
		// points down, with its apex at (0, -height/2) and its top edge spanning ±width/2 at
		// height/2.
		fixtureDef.filter.maskBits = CAT_BALL | CAT_PROP | CAT_WALL;
		body.createFixture(fixtureDef);

		((PolygonShape) fixtureDef.shape).set(new float[]{0, -height / 2f, width3 / 2f, height / 2f, -width3 / 2f, height / 2f});
		// The width3 to width5 triangles, like width1, get zero masks and so take part in no
		// collisions.
		fixtureDef.filter.maskBits = 0;
		body.createFixture(fixtureDef);

		((PolygonShape) fixtureDef.shape).set(new float[]{0, -height / 2f, width4 / 2f, height / 2f, -width4 / 2f, height / 2f});
		fixtureDef.filter.maskBits = 0;
		body.createFixture(fixtureDef);

		((PolygonShape) fixtureDef.shape).set(new float[]{0, -height / 2f, width5 / 2f, height / 2f, -width5 / 2f, height / 2f});
		fixtureDef.filter.maskBits = 0;
		body.createFixture(fixtureDef);

		((PolygonShape) fixtureDef.shape).dispose();
		return body;
	}

	/**
	 * @param sprite_property need : x, y, width, height
	 */
	public static Body createBody(World world, Sprite sprite_property) {
		// The sprite's width and height are passed in the right and top slots, which createRecBody
		// uses as sizes, not edges.
		return createRecBody(world, sprite_property.getX(), sprite_property.getY(), sprite_property.getWidth(), sprite_property.getHeight());
	}

	public static Body createBullet(World world, Sprite sprite_property){
		Body body = createBody(world, sprite_property);
		// The body starts as createRecBody's static box and is turned dynamic, then made a sensor
		// so overlaps are reported without a bounce.
		body.setType(BodyDef.BodyType.DynamicBody);
		Box2DUtils.setSensor(body, true);

		// Passes the bullet category with the block and wall categories to
		// Box2DUtils.setFilterData. Blocks and walls in turn list CAT_BULLET in their masks.
		Box2DUtils.setFilterData(body, CAT_BULLET, CAT_BLOCK, CAT_WALL);

		return body;
	}

	/**
	 * circle body will not have rotation and it can set to dynamic or static
	 *
	 * @param isStatic Dynamic if it is false
	 */
	public static Body createCircle(World world, float centerX, float centerY, float radius, boolean isStatic) {
		// Only the center is converted here; createSolidCircleFix converts the radius, so both
		// arguments are in pixels.
		centerX = pToM(centerX);
		centerY = pToM(centerY);

		BodyDef bodyDef = new BodyDef();
		// bullet turns on Box2D's continuous collision for this body, so fast motion does not
		// tunnel through thin fixtures.
		bodyDef.bullet = true;
		bodyDef.allowSleep = true;
		bodyDef.position.set(centerX, centerY);
		bodyDef.fixedRotation = true;

		Body body = world.createBody(bodyDef);
		createSolidCircleFix(body, radius);

		// The type is set after the fixture is attached, and setType makes Box2D recompute mass,
		// so a dynamic circle takes its mass from the fixture density.
		if (isStatic) {
			body.setType(BodyDef.BodyType.StaticBody);
		} else {
			body.setType(BodyDef.BodyType.DynamicBody);
		}

		return body;
	}

	/**
	 * the circle is centered on the body origin
	 */
	public static Fixture createSolidCircleFix(Body body, float radius) {
		// An offset of (0, 0) puts the fixture on the body origin.
		return createSolidCircleFix(body, 0, 0, radius);
	}

	public static Fixture createSolidCircleFix(Body body, float centerX, float centerY, float radius) {
		// The center is an offset from the body origin in pixels, not a world position.
		centerX = pToM(centerX);
		centerY = pToM(centerY);
		radius = pToM(radius);

		CircleShape shape = new CircleShape();
		shape.setRadius(radius);
		// getPosition returns a vector that is filled with the offset and then passed back to
		// setPosition.
		shape.setPosition(shape.getPosition().set(centerX, centerY));

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = 0.07957747f;
		fixtureDef.friction = 0.2f;
		fixtureDef.restitution = 1f;

		// No filter is set, so the fixture keeps Box2D's default category 0x0001, the same bit as
		// CAT_BOARD, with a full mask.
		Fixture fixture = body.createFixture(fixtureDef);
		shape.dispose();

		return fixture;
	}

	/**
	 * Defaults to a dynamic body with no fixtures.
	 */
	public static Body createEmptyBody(World world, float centerX, float centerY) {
		return createEmptyBody(world, BodyDef.BodyType.DynamicBody, centerX, centerY);
	}

	public static Body createEmptyBody(World world, BodyDef.BodyType bodyType, float centerX, float centerY) {
		centerX = pToM(centerX);
		centerY = pToM(centerY);

		BodyDef bodyDef = new BodyDef();
		// The body has no fixtures; the fixture builders in this class place shapes relative to
		// this position.
		bodyDef.position.set(centerX, centerY);
		bodyDef.type = bodyType;

		return world.createBody(bodyDef);
	}

	public static Body createEmptyBody(GameWorld gameWorld, float centerX, float centerY){
		// Both GameWorld overloads only unwrap the Box2D world and delegate.
		return createEmptyBody(gameWorld.getBox2DWorld(), centerX, centerY);
	}

	public static Body createEmptyBody(GameWorld gameWorld, BodyDef.BodyType bodyType, float centerX, float centerY){
		return createEmptyBody(gameWorld.getBox2DWorld(), bodyType, centerX, centerY);
	}

	/**
	 * will create a static body
	 *
	 * @param angle is in radian
	 */
	public static Body createWall(World world, float x1, float y1, float x2, float y2, float angle) {
		// A restitution of 0 leaves the fixture at Box2D's default.
		return createWall(world, x1, y1, x2, y2, angle, 0);
	}

	public static Body createWall(World world, float x1, float y1, float x2, float y2, float angle, float restitution) {
		x1 = pToM(x1);
		y1 = pToM(y1);
		x2 = pToM(x2);
		y2 = pToM(y2);

		// (x1, y1) and (x2, y2) are opposite corners in pixels. For example, (0, 0) and (100, 20)
		// give a center of (5, 1) meters with half extents 5 and 1, whichever corner comes first.
		float cx = (x1 + x2) / 2;
		float cy = (y1 + y2) / 2;

		float dx = (x2 - x1) / 2;
		float dy = (y2 - y1) / 2;

		// Taking absolute values keeps the half extents positive when the second corner lies left
		// of or below the first.
		float hx = (dx < 0) ? -dx : dx;
		float hy = (dy < 0) ? -dy : dy;

		PolygonShape poly = new PolygonShape();
		// The box is rotated by angle radians about its own center, which sits at the body origin.
		poly.setAsBox(hx, hy, new Vector2(0, 0), angle);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.friction = 0f;
		fixtureDef.density = 1f;
		fixtureDef.filter.categoryBits = CAT_WALL;
		// Contact still needs the other fixture's mask to include CAT_WALL, as the ball's and the
		// board's do.
		fixtureDef.filter.maskBits = CAT_BOARD | CAT_BALL | CAT_BLOCK | CAT_BULLET;
		// Only a positive restitution is copied; zero or a negative value keeps the default.
		if (restitution > 0) {
			fixtureDef.restitution = restitution;
		}

		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(cx, cy);

		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		body.setType(BodyDef.BodyType.StaticBody);

		poly.dispose();
		return body;
	}

	/**
	 * create a thin wall from (left, bottom) to (right, top)
	 *
	 * @param restitution wall's restitution
	 */
	public static Body createThinWall(World world, float left, float bottom, float right, float top, float restitution) {
		// Works in pixels: the segment is rebuilt as a horizontal box of the same length around
		// its midpoint, then rotated by its slope angle. For example, (0, 0) to (30, 40) gives
		// length 50, an angle of about 0.927 rad, and corners (-10, 19.5) and (40, 20.5).
		float centerX = (left + right) / 2;
		float centerY = (bottom + top) / 2;

		float angle = (float) Math.atan2(top - bottom, right - left);

		float length = (float) Math.sqrt((right - left) * (right - left) + (top - bottom) * (top - bottom));

		// mToP(0.05f) is half a pixel, so once createWall converts back, the box is 0.1 meter
		// thick.
		return createWall(world, centerX - length / 2f, centerY - mToP(0.05f), centerX + length / 2f, centerY + mToP(0.05f), angle, restitution);
	}

	/**
	 * create a block wall with same direction with body
	 */
	public static Fixture createRecFixture(Body body, float left, float bottom, float right, float top) {
		// The parameters named right and top act as width and height. For example, (10, 20, 40,
		// 30) pixels gives a 4 by 3 meter box centered at (3, 3.5) relative to the body.
		left = pToM(left);
		bottom = pToM(bottom);
		right = pToM(right);
		top = pToM(top);

		// MathUtils here is the project class in this package, not libgdx's; this call overwrites
		// its shared tmp vector.
		Vector2 pointCenter = MathUtils.tmp.set(left + right / 2f, bottom + top / 2f);

		PolygonShape poly = new PolygonShape();
		poly.setAsBox(right / 2f, top / 2f, pointCenter, 0);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.friction = 0;
		fixtureDef.density = 1;
		fixtureDef.filter.categoryBits = CAT_BLOCK;
		fixtureDef.filter.maskBits = CAT_WALL | CAT_BALL;

		Fixture fixture = body.createFixture(fixtureDef);
		poly.dispose();
		return fixture;
	}

	/**
	 * Scratch vector reused by every createWallFixture call.
	 */
	private static Vector2 centerTmp = new Vector2();

	/**
	 * create a thin box fixture from (x1, y1) to (x2, y2)
	 */
	public static Fixture createWallFixture(Body body, float x1, float y1, float x2, float y2) {
		// Endpoints are pixels relative to the body origin. For example, (0, 0) to (30, 40) gives
		// a half-length of 2.5 m, a center of (1.5, 2) and the angle atan2(4, 3).
		x1 = pToM(x1);
		y1 = pToM(y1);
		x2 = pToM(x2);
		y2 = pToM(y2);

		float dx = x2 - x1;
		float dy = y2 - y1;
		float halfLength = (float) Math.sqrt(dx * dx + dy * dy) / 2f;
		// libgdx's MathUtils is named in full because MathUtils in this package refers to the
		// project class.
		float angle = com.badlogic.gdx.math.MathUtils.atan2(dy, dx);

		Vector2 center = centerTmp.set(x1 + x2, y1 + y2).scl(1 / 2f);

		PolygonShape poly = new PolygonShape();
		// A half-thickness of 0.05 m makes every edge 0.1 m thick, whatever its length.
		poly.setAsBox(halfLength, 0.05f, center, angle);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.friction = 0;
		fixtureDef.density = 1;
		// Edges from this helper and from createTriFix are CAT_BLOCK but, unlike createBlock's
		// fixtures, collide only with walls and the ball.
		fixtureDef.filter.categoryBits = CAT_BLOCK;
		fixtureDef.filter.maskBits = CAT_WALL | CAT_BALL;

		Fixture fixture = body.createFixture(fixtureDef);
		poly.dispose();
		return fixture;
	}

	public static Body createProp(World world, float x, float y, float width, float height){
		// Reuses createBlock for shape and position, then retargets every fixture's filter.
		Body body = createBlock(world, x, y, width, height);
		for(Fixture f : body.getFixtureList()){
			// As a sensor with mask CAT_BOARD, the prop reports overlap only with the board, whose
			// width2 fixture lists CAT_PROP.
			f.setSensor(true);

			// The filter is changed and written back with setFilterData, which makes Box2D
			// re-filter the fixture's contacts.
			Filter filter = f.getFilterData();
			filter.categoryBits = CAT_PROP;
			filter.maskBits = CAT_BOARD;
			f.setFilterData(filter);
		}

		// Switched to dynamic after the filter change, so unlike the static block it can move.
		body.setType(BodyDef.BodyType.DynamicBody);
		return body;
	}

	/**
	 * will create a static body
	 */
	protected static Body createRecBody(World world, float left, float bottom, float right, float top) {
		// Fed by createBody with the sprite's x, y, width and height, so right and top are sizes
		// here.
		left = pToM(left);
		bottom = pToM(bottom);
		right = pToM(right);
		top = pToM(top);

		PolygonShape poly = new PolygonShape();
		// Half extents come from the sizes, and the body position is the box center.
		poly.setAsBox(right / 2f, top / 2f);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.density = 1f;
		fixtureDef.friction = 0f;
		fixtureDef.restitution = 1f;

		BodyDef bodyDef = new BodyDef();
		bodyDef.allowSleep = true;
		bodyDef.awake = false;
		bodyDef.position.set(left + right / 2f, bottom + top / 2f);

		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		body.setType(BodyDef.BodyType.StaticBody);

		poly.dispose();
		return body;
	}

	public static Body createShield(World world, float x, float y, float length, float width){
		// Shields keep createBlock's solid static box but meet only the ball, whose mask includes
		// CAT_SHIELD, so the ball bounces off.
		Body body = createBlock(world, x, y, length, width);
		for(Fixture f : body.getFixtureList()){
			Filter filter = f.getFilterData();
			filter.categoryBits = CAT_SHIELD;
			filter.maskBits = CAT_BALL;
			f.setFilterData(filter);
		}

		return body;
	}

	public static Body createWater(World world, float x, float y, float length, float width) {
		// Built like a shield but as a sensor, so the ball passes through while its overlap with
		// CAT_WATER is still reported.
		Body body = createBlock(world, x, y, length, width);
		for(Fixture f : body.getFixtureList()){
			f.setSensor(true);

			Filter filter = f.getFilterData();
			filter.categoryBits = CAT_WATER;
			filter.maskBits = CAT_BALL;
			f.setFilterData(filter);
		}

		return body;
	}

	/**
	 * Accepts exactly six floats as three vertex pairs in pixels relative to the body; any other
	 * count creates nothing and returns null.
	 */
	public static Fixture createTriFix(Body body, float... p) {
		Fixture fixture = null;
		if (p.length == 6) {
			// Converts the varargs array in place, so a caller passing its own float[] sees its
			// values changed to meters.
			for (int i = 0; i < p.length; i++) {
				p[i] = pToM(p[i]);
			}

			PolygonShape poly = new PolygonShape();

			//use full way to set vertexes of a shape, or you must set one by one
			poly.set(p);

			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = poly;
			fixtureDef.friction = 0;
			fixtureDef.density = 1;
			fixtureDef.filter.categoryBits = CAT_BLOCK;
			fixtureDef.filter.maskBits = CAT_WALL | CAT_BALL;

			fixture = body.createFixture(fixtureDef);
			poly.dispose();
		}

		return fixture;
	}

	/**
	 * meter to pixel
	 *
	 * @param meter measure by meter
	 * @return float pixel
	 */
	public static float mToP(double meter) {
		// For example, mToP(2.5) returns 25.
		return (float) (meter * pixelToMeterRatio);
	}

	/**
	 * Changes the given vector in place and returns the same instance.
	 */
	public static Vector2 mToP(Vector2 vector2) {
		vector2.x = mToP(vector2.x);
		vector2.y = mToP(vector2.y);

		return vector2;
	}

	/**
	 * pixel to meter
	 *
	 * @param pixel measure by pixel
	 */
	public static float pToM(double pixel) {
		return (float) (pixel / pixelToMeterRatio);
	}

	/**
	 * Also works in place; for example, (25, 40) becomes (2.5, 4).
	 */
	public static Vector2 pToM(Vector2 vector2) {
		vector2.x = pToM(vector2.x);
		vector2.y = pToM(vector2.y);

		return vector2;
	}
}
