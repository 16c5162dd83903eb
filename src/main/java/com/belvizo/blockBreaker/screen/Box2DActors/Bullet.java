package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;

/**
 * A bullet shot upward from the board. It is spent on the first block or wall it touches; the
 * block takes its damage in Block.hitByBullet. Bullets are pooled: BulletGroup frees a spent one.
 */
public class Bullet extends WorldActor implements Pool.Poolable {
	/** pixels per second, upward */
	public static final float SPEED = 600f;

	/**
	 * Any contact the bullet begins marks it for removal.
	 */
	private WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent e) {
			shouldRemove = true;
		}
	};

	/**
	 * A bullet from the pool, its bottom centre at (x, y), flying up.
	 */
	public static Bullet getBullet(GameWorld world, float x, float y) {
		Sprite sprite = world.getScreen().getSkin().getSprite("bullet");
		sprite.setPosition(x - sprite.getWidth() / 2f, y);
		// The sprite is placed first, because createBody reads its position to place a reused
		// body.
		Bullet bullet = Pools.obtain(Bullet.class);
		bullet.initalActor(world, sprite);
		// initalActor clears the listeners
		bullet.addListener(bullet.listener);
		bullet.setVel(0, SPEED);
		return bullet;
	}

	/**
	 * The body of a pooled bullet is used again while its world is the same.
	 */
	@Override
	protected Body createBody(GameWorld world, Sprite sprite) {
		Body body = getBody();
		// A body from another Box2D world cannot be reused, so a new one is made from the sprite.
		if (body == null || body.getWorld() != world.getBox2DWorld()) {
			body = Box2DElementFactory.createBullet(world.getBox2DWorld(), sprite);
		} else {
			setPosition(sprite.getX(), sprite.getY());
		}
		return body;
	}

	public int getDamageValue() {
		return 1;
	}

	/**
	 * A freed bullet's body leaves the simulation until the bullet is shot again.
	 */
	@Override
	public void reset() {
		// Hiding is the whole reset; the body is kept and getBullet sets the listener and velocity
		// again.
		setVisible(false);
	}
}
