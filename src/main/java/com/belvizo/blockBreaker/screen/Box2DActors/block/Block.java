/*
 * Defines a breakable block actor that reacts to ball and bullet contacts relayed as events by
 * WorldContactListener. A ball contact shakes the block away from the contact point when the
 * contact begins and counts as a hit when it ends. A bullet hit runs hitByBullet and starts a
 * shake. A shake is throttled to one per 0.6 s of playing time and spreads once to neighbouring
 * blocks through a Box2D AABB query. When the block is hidden, it reports a boom if it is a boom
 * block, plays its disappear effect, queues a prop drop on its parent and drops coins. Several
 * hooks are left empty for subclasses.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.belvizo.blockBreaker.screen.Box2DActions.OffsetToAction;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.Bullet;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.GetBoss;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Block extends WorldActor implements GameWorldEventManager.PassLevelDecider {

	/**
	 * Single reusable action: the block is cleared after the first run, so each init delivers
	 * exactly one boomedByBlock.
	 */
	private class HandleBoomAction extends Action{
		
		private Block block;
		
		@Override
		public boolean act(float delta) {
			if(block!=null) {
				boomedByBlock(block);
				putHitAnimation();
				block=null;
			}
			return true;
		}

		public void init(Block block){
			this.block=block;
		}
	}
	
	/**
	 * Reusable query callback that forwards the stored contact point and level to every other
	 * Block found; returning true keeps the query going.
	 */
	private class QueryNearBlock implements QueryCallback{

		float contactX;
		float contactY;
		int level;
		
		public void init(float contactX,float contactY,int level) {
			this.contactX=contactX;
			this.contactY=contactY;
			this.level=level;
		}
		
		@Override
		public boolean reportFixture(Fixture fixture) {
			Object userData = fixture.getBody().getUserData();
			if((userData!=Block.this)&&(userData != null) && (userData instanceof Block)) {
				((Block)userData).genShakeAction(contactX,contactY,level);
			}
			return true;
		}
		
	}
	
	/**
	 * Records the block's position at init, so the prop is created where the block was when the
	 * drop was queued.
	 */
	public static class DropAction extends Action {

		float x;
		float y;
		Prop.AbsPropGen gen;
		Block block;

		public void init(Prop.AbsPropGen gen, Block block) {
			this.gen = gen;
			this.block = block;
			this.x = block.getX();
			this.y = block.getY();
		}

		@Override
		public boolean act(float delta) {
			if ((gen != null) && (block != null))
				gen.getProp(block.getWorld(), x, y, block);
			return true;
		}

		@Override
		public void reset() {
			super.reset();
			gen = null;
			block = null;
			x = 0;
			y = 0;
		}
	}

	public static final int CATEGORY = 4;

	public static final float boomRange = 110f;

	/**
	 * Squared once so inBoomRange can compare squared distances without a square root.
	 */
	public static final float boomRange2 = boomRange * boomRange;

	private boolean isBoomBlock = false;

	private boolean isPropBlock = false;

	private Vector2 contactPoint = new Vector2();

	private float lastShakeTime = -1;
	
	private boolean genShake=true;
	
	/**
	 * Routes this actor's contact events to the block hooks; the other actor can be null.
	 */
	private WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent evt) {
			blockBeginContact(evt.getAnotherActor(), evt);
		}

		@Override
		public void endContact(WorldContactListener.EndContactEvent evt) {
			blockEndContact(evt.getAnotherActor());
		}

	};
	
	private QueryNearBlock queryNearBlock=new QueryNearBlock(); 
	
	private HandleBoomAction handleBoom=new HandleBoomAction();
	
	public Block() {
		super();
	}
	
	public Block(GameWorld world, float locateX, float locateY, Sprite refSprite) {
		super();
		initalActor(world, GetBoss.locateAt(refSprite, locateX, locateY));

	}

	private int dropCoins() {
		return getWorld().getDropCoins(this);
	}

	private static Action getDropAction(Prop.AbsPropGen gen, Block block) {
		DropAction dropAction = Actions.action(DropAction.class);
		dropAction.init(gen, block);
		return dropAction;
	}

	/**
	 * Cheap per-axis rejection comes first, then a strict squared-distance test. With dx=60 and
	 * dy=90, 3600+8100=11700 < 12100, so the block is in range. With dx=dy=80, 12800 is not less
	 * than 12100, so it is out of range even though each axis is within 110.
	 */
	private boolean inBoomRange(Block block) {
		float dx = getBodyX() - block.getBodyX();
		if (dx < 0)
			dx = -dx;
		if (dx > boomRange) {
			return false;
		}
		float dy = getBodyY() - block.getBodyY();
		if (dy < 0)
			dy = -dy;
		if (dy > boomRange) {
			return false;
		}
		if ((dx * dx + dy * dy) < boomRange2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean allowPassLevel() {
		return true;
	}

	protected void blockBeginContact(WorldActor anotherActor, WorldContactListener.BeginContactEvent evt) {
		if (anotherActor instanceof Ball) {

			// Only the first world manifold point is used, passed through Box2DElementFactory.mToP
			// before it becomes the shake origin.
			WorldManifold wordlMani = evt.getContact().getWorldManifold();
			Vector2 point = wordlMani.getPoints()[0];

			Box2DElementFactory.mToP(point);
			genShakeAction(point.x, point.y, 1);
		}
		if (anotherActor instanceof Bullet) {
			Bullet bullet = (Bullet) anotherActor;
			hitByBullet(bullet);
			// A bullet shake uses the block's bottom-centre as the contact point.
			genShakeAction(getX() + getWidth() / 2f, getY(), 1);
		}
	}

	protected void blockDisappearing() {
		Prop.AbsPropGen gen = getWorld().blockDropProp(this);
		// The drop is queued on the parent rather than on this block, using the position captured
		// in DropAction.
		getParent().addAction(getDropAction(gen, this));
		dropCoins();
		SoundPlayer.blockCrash(getWorld());
	}

	/**
	 * A ball hit is registered when the contact ends, not when it begins.
	 */
	protected void blockEndContact(WorldActor anotherActor) {
		if (anotherActor instanceof Ball) {
			hitByBall((Ball) anotherActor);
		}
	}

	protected void boomedByBlock(Block block) {

	}

	@Override
	protected Body createBody(GameWorld world, Sprite refSprite) {

		float x = refSprite.getX();
		float y = refSprite.getY();
		float w = refSprite.getWidth();
		float h = refSprite.getHeight();
		Body body = getBody();
		if ((body == null) || (body.getWorld() != world.getBox2DWorld())) {
			body = Box2DElementFactory.createBlock(world.getBox2DWorld(), x, y, w, h);
		} else {
			setPosition(x, y);
			Box2DUtils.setBodySize(body, w, h);
		}
		return body;
	}

	protected void genShakeAction(float contactX, float contactY, int level) {
		if((!isGenShake())) {
			return;
		}
		TimeCounter playingTC = getWorld().getPlayingTC();
		// Continues only when current time is not before lastShakeTime+0.6, then records the new
		// time; 0.6 s matches the total length of the shake sequence (0.075+3*0.15+0.075).
		if (!playingTC.isFuture(lastShakeTime + 0.6f))
			lastShakeTime = playingTC.getCurrentTime();
		else
			return;

		contactPoint.set(contactX, contactY);
		float dx = getBodyX() - contactPoint.x;
		float dy = getBodyY() - contactPoint.y;

		// Integer division: level 1 gives 3 and level 2 gives 1, so propagated shakes are smaller.
		float shakePixel = 3 / level;
		// The offset points from the contact toward the body centre, normalised and scaled. A
		// contact at the exact centre leaves a zero vector and no visible shake.
		contactPoint.set(dx, dy);
		contactPoint.nor().scl(shakePixel);
		addAction(Actions.sequence(
				OffsetToAction.offsetTo(contactPoint.x, contactPoint.y, 0.075f),
				OffsetToAction.offsetTo(-contactPoint.x, -contactPoint.y, 0.15f),
				OffsetToAction.offsetTo(contactPoint.x / 2f, contactPoint.y / 2f, 0.15f),
				OffsetToAction.offsetTo(-contactPoint.x / 2f, -contactPoint.y / 2f, 0.15f),
				OffsetToAction.offsetTo(0, 0, 0.075f)));

		// propagate the shake to neighbouring blocks on the side facing away from the contact
		level++;
		// Only a level-1 shake propagates. The block's own rectangle is shifted 10 on each axis by
		// the sign of dx and dy; for example, a contact below-left of centre gives +10,+10.
		// Neighbours get the original contact point and level 2, so they shake by 1 and stop
		// there.
		if(level<=2) {
			int sub = 10;
			float aabbX = (dx > 0) ? sub : -sub;
			float aabbY = (dy > 0) ? sub : -sub;
			float aabbX1 = aabbX+getX();
			float aabbY1 = aabbY + getY();
			float aabbX2 = aabbX1+getWidth();
			float aabbY2 = aabbY1+getHeight();
			float x1 = Box2DElementFactory.pToM(aabbX1);
			float y1 = Box2DElementFactory.pToM(aabbY1);
			float x2 = Box2DElementFactory.pToM(aabbX2);
			float y2 = Box2DElementFactory.pToM(aabbY2);
			queryNearBlock.init(contactX, contactY, level);
			getWorld().getBox2DWorld().QueryAABB(queryNearBlock, x1, y1, x2, y2);
		}
	}

	public boolean getIsBoomBlock() {
		return isBoomBlock;
	}

	public void handleBlockBoom(Block block) {
		if (inBoomRange(block)) {
			if(isBoomBlock) {
				// While the delayed sequence is still attached, handleBoom has an actor, so
				// further booms are ignored instead of re-initialising the shared action.
				if(handleBoom.getActor()==null) {
					handleBoom.init(block);
					addAction(Actions.sequence(
							Actions.delay(0.1f),
							handleBoom
							));
				}
			}else {
				// A non-boom block reacts at once; a boom block reacts after a 0.1 s delay.
				boomedByBlock(block);
				putHitAnimation();
			}
		}
	}

	@Override
	public void hideByAction() {
		super.hideByAction();
		if (isBoomBlock) {
			getWorld().notifyBoom(this);
		}
		putDisappearAnimation();
		blockDisappearing();
	}

	protected void hitByBall(Ball ball) {
		putHitAnimation();
	}

	protected void hitByBullet(Bullet bullet) {

	}

	@Override
	protected void initalActor(GameWorld world, Sprite refSprite) {
		super.initalActor(world, refSprite);
		isBoomBlock = false;
		isPropBlock = false;
		contactPoint.set(0, 0);
		lastShakeTime = -1f;
		genShake=true;
		if (!getListeners().contains(listener, true))
			addListener(listener);
	}

	public boolean isGenShake() {
		return genShake;
	}

	public boolean isPropBlock() {
		return isPropBlock;
	}

	protected void putDisappearAnimation() {
		// Boom blocks put the boom effect, other blocks the large hit effect.
		int effectIndex = isBoomBlock ? ParticalEffectPutter.boom : ParticalEffectPutter.hit_l;
		putParEffect(getWorld().getScreen().parPutter, effectIndex);
	}

	protected void putHitAnimation() {

	}

	@Override
	public boolean volatileDecider() {
		return false;
	}

	/**
	 * Must be called after initalActor, which clears the flag; it selects the delayed boom
	 * reaction, the boom notification and the boom effect.
	 */
	public void setBlockAsBoom() {
		isBoomBlock = true;
	}

	public void setBlockDropProp() {
		isPropBlock = true;
	}

	public void setGenShake(boolean genShake) {
		this.genShake = genShake;
	}

	
}
