/*
 * An invisible water area: its Box2D body is built from the sprite's bounds, and the empty
 * drawSprite override suppresses drawing.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;

public class Water extends WorldActor {
	/**
	 * Collision category bit 5 (value 32).
	 */
	public static final int CATEGORY = 1 << 5;
	public Water(GameWorld gameWorld, Sprite sprite) {
		super(gameWorld, sprite);
	}

	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float x = sprite.getX();
		float y = sprite.getY();
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		return Box2DElementFactory.createWater(gameWorld.getBox2DWorld(), x, y, w, h);
	}

	@Override
	protected void drawSprite(Batch batch, float parentAlpha) {
	}
}
