package com.belvizo.blockBreaker.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Stand-in for the loader of the Physics Body Editor, an outside library that no package served
 * here provides. Only what Box2DElementFactory.attachFix calls is here: it reads the editor's JSON
 * ("rigidBodies", each with "name", "origin", "polygons" and "circles", in units of the body's
 * width) and attaches a body's shapes as fixtures, scaled.
 */
public class BodyEditorLoader {
	private final JsonValue rigidBodies;

	public BodyEditorLoader(FileHandle file) {
		rigidBodies = new JsonReader().parse(file).get("rigidBodies");
	}

	/**
	 * Creates one fixture for each polygon and circle of the named body, with fd's other
	 * properties; points are moved by the origin and multiplied by scale.
	 */
	public void attachFixture(Body body, String name, FixtureDef fd, float scale) {
		JsonValue model = null;
		for (JsonValue rigidBody = rigidBodies.child; rigidBody != null; rigidBody = rigidBody.next) {
			if (name.equals(rigidBody.getString("name"))) model = rigidBody;
		}
		if (model == null) throw new RuntimeException("Name '" + name + "' was not found.");
		JsonValue origin = model.get("origin");
		float ox = origin.getFloat("x"), oy = origin.getFloat("y");

		PolygonShape polygonShape = new PolygonShape();
		for (JsonValue polygon = model.get("polygons").child; polygon != null; polygon = polygon.next) {
			Vector2[] vertices = new Vector2[polygon.size];
			int i = 0;
			for (JsonValue point = polygon.child; point != null; point = point.next) {
				vertices[i++] = new Vector2(point.getFloat("x") - ox, point.getFloat("y") - oy).scl(scale);
			}
			polygonShape.set(vertices);
			fd.shape = polygonShape;
			body.createFixture(fd);
		}
		polygonShape.dispose();

		CircleShape circleShape = new CircleShape();
		for (JsonValue circle = model.get("circles").child; circle != null; circle = circle.next) {
			circleShape.setPosition(new Vector2(circle.getFloat("cx") - ox, circle.getFloat("cy") - oy).scl(scale));
			circleShape.setRadius(circle.getFloat("r") * scale);
			fd.shape = circleShape;
			body.createFixture(fd);
		}
		circleShape.dispose();
	}
}
