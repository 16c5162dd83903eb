/*
 * Drives one ball of a chained boss along a looping fold-line path and tracks the hits it takes
 * from the player's ball. Balls link through last and next, and the ball with no last is a head
 * whose speed act sets each frame. A ball-to-ball contact that ends at a low relative speed queues
 * a CreateJoint action, which asks the parent to join the pair. A ball-to-ball contact that ends
 * at a low relative speed queues a CreateJoint action, which asks the parent to join the pair. On
 * the third counted hit the ball drops its joints, hides, adds CAT_BLOCK to its neighbours and
 * reports to the parent; lower hits only make it flash.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.effect.PooledGroup;
import com.belvizo.blockBreaker.screen.effect.PooledLabel;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Boss_1Ball extends WorldActor implements Comparable<Boss_1Ball>{
	FoldLineMove foldLineMove;
	final int index;
	final Boss_1 parent;
	Boss_1Ball last = null;
	Boss_1Ball next = null;
	
	final int healthyLimit = 3;

	/**
	 * Static, so one speedUp or speedUpOver on any head changes the base speed of every head.
	 */
	static float lineMoveBaseVel = 0;	//added to the head's travel velocity, raised by speedUp
	
	/**
	 * Once set true it is never cleared, so from then on act always passes the speed through
	 * setTravelVel.
	 */
	boolean lineMoveBaseChanged = false;
	
	public Boss_1Ball(Boss_1 parent, GameWorld world, int index) {
		super(world, GetBoss.getSprite(world, Boss_1.pos[index].x, Boss_1.pos[index].y, Boss_1.spriteName[index]));
		
		/**record the index*/
		this.index = index;
		this.parent = parent;
		
		foldLineMove = new FoldLineMove(this, parent.getPath());
		foldLineMove.isloop = true;
		// Only the index 0 ball starts moving; the others start at zero until act finds them to be
		// heads.
		foldLineMove.travelVel = index == 0 ? 30 : 0;
		foldLineMove.veticalLimit = 0.3f;
		foldLineMove.horizonVelDownTime = 0.2f;
		foldLineMove.init(Boss_1.startX, Boss_1.startY, Boss_1.minSegCount[index]);
		
		this.addListener(new WorldContactListener.ContactEventListener() {
			// Starts at -10 so the first contact lies well outside the one-second window.
			float lastHitTime = -10;
			@Override
			public void beginContact(WorldContactListener.BeginContactEvent event) {
				if (event.getAnotherActor() instanceof Ball) {
					TimeCounter playingTC = getWorld().getPlayingTC();
					if (playingTC.getCurrentTime(lastHitTime) < 1) {
						return;	//1s
					} else {
						lastHitTime = playingTC.getCurrentTime();
					}
					// hitCountAdd returns false for a ball that is already dead, so a dead ball
					// neither counts hits nor flashes.
					if (hitCountAdd() && !isAlive()) {
						/**remove joint*/
						Box2DUtils.desJoint(Boss_1Ball.this);
						
						/**this ball*/
						hideByAction();
						
						/**last ball*/
						if (last != null)last.setContactBlock(true);
						
						/**next ball*/
						if (next != null)next.setContactBlock(true);
						
						parent.clickBallOut(Boss_1Ball.this);
						
					} else {
						/**make it visible on flash*/
						addShineAction();
					}
				}
			}
			@Override
			public void endContact(WorldContactListener.EndContactEvent event) {
				WorldActor anotherActor = event.getAnotherActor();
				
				if (anotherActor instanceof Boss_1Ball) {
					// Only balls moving at almost the same velocity are rejoined; a ball passing
					// by fast is left free.
					if (anotherActor.getVel().sub(getVel()).len2() < 22500) {	// 150 * 150
						// The joint is queued as an action, not made here, because Box2D does not
						// allow joints to be created while the world is stepping and running its
						// contact callbacks.
						addCreateJointAction((Boss_1Ball) anotherActor);
					}
					Log.l("contact is happening.....");
				}
			}
		});
	}

	private boolean hitCountAdd() {
		// Stops counting at healthyLimit, so hitCount never goes above 3 and the parent is told of
		// each counted hit only once.
		if (!isAlive()) return false;
		hitCount++;
		parent.childrenHited();
		return true;
	}

	public int getHitCount() {
		return hitCount;
	}
	
	

	@Override
	public void act(float delta) {
		super.act(delta);
		foldLineMove.update(delta);
		
		Array<Boss_1Ball> heads = parent.getHeads();
		
		// Only a visible head sets a speed; followers keep the speed they already have.
		if (!isVisible() || !isHead() || heads.size == 0) {
			return;
		} else {
			// i is -1 when this is the first of several heads (15), +1 when it is the last (35),
			// and 0 when it is the only head (30). Each speed is raised by lineMoveBaseVel, e.g.
			// 30 + 60 = 90 after speedUp.
			int i = 0;
			if (heads.get(0) != this) i++;
			if (heads.get(heads.size - 1) != this) i--;
			
			if (i > 0)
				foldLineMove.travelVel = 35 + lineMoveBaseVel;
			if (i == 0)
				foldLineMove.travelVel = 30 + lineMoveBaseVel;
			if (i < 0)
				foldLineMove.travelVel = 15 + lineMoveBaseVel;
			
			if (lineMoveBaseChanged)
				foldLineMove.setTravelVel(foldLineMove.travelVel);	//use vel set, instead of direct set
		}
	}
	
	protected boolean isHead() {
		return last == null;
	}

	public void addCreateJointAction(Boss_1Ball other){
		// Actions.action takes the instance from the libGDX pool.
		CreateJoint action = Actions.action(CreateJoint.class);
		action.init(this, other);
		addAction(action);
	}
	
	public static class CreateJoint extends Action{
		Boss_1Ball b1, b2;
		
		public void init(Boss_1Ball b1, Boss_1Ball b2){
			this.b1 = b1;
			this.b2 = b2;
		}
		
		@Override
		public boolean act(float delta) {
			// Returning true ends the action after one run, so the joint is asked for at most once
			// per queued action.
			if (b1 == null || b2 == null) return true;
			GameWorld world = b1.getWorld();
			b1.parent.createRevJoint(world, b1, b2);
			return true;
		}
	}
	
	protected void addHitAnimation() {
		// Not called anywhere in this class; it shows a green "hit +1" label that pops up at the
		// body's position and then fades.
		Label hitLabel = PooledLabel.getPooledLabel(getWorld().getScreen().getSkin(), "default", "hit +1");
		hitLabel.setColor(Color.GREEN);
		PooledGroup pooledGroup = PooledGroup.getGroup(Actions.sequence(
				Actions.scaleTo(0, 0),
				Actions.moveTo(getBodyX(), getBodyY()),
				Actions.scaleTo(1.2f, 1.2f, 0.3f, Interpolation.swingOut),
				Actions.fadeOut(0.3f)
				));
		pooledGroup.setOrigin(hitLabel.getPrefWidth() / 2.0f, hitLabel.getPrefHeight() / 2.0f);
		pooledGroup.addActor(hitLabel);
		getWorld().getScreen().getWorldAnimationPlayer().addLogicAni(pooledGroup);
	}
	
	private Color[] hitColor = {
			new Color(1, 0.5f, 0.5f, 1),
			new Color(1, 0.1f, 0.1f, 1),
			new Color(1, 0, 0, 1),
	};
	private float shineTimes[] = {
			0.25f,
			0.15f,
			0.1f,
	};
	protected void addShineAction() {
		// Hits 1 and 2 map to entries 0 and 1; the third hit kills the ball, so the last entry is
		// only reached if this is called some other way.
		int curHitCount = getHitCount();
		curHitCount--;
		if (curHitCount < 0 || curHitCount >= shineTimes.length)return;
		float shineTime = shineTimes[curHitCount];
		
		// The repeat count fits the flashing into about 1.5 s: with 0.25 s each way, 1.5 / 0.5
		// gives 3 pink-to-white cycles.
		addAction(Actions.repeat((int) (1.5f / (shineTime * 2)) , Actions.sequence(	//assume the total time to be 1.5s
				Actions.color(hitColor[curHitCount], shineTime),
				Actions.color(Color.WHITE, shineTime)
				)));
	}
	
	/**
	 * Adds or removes only the CAT_BLOCK bit through Box2DUtils and leaves the other filter bits
	 * set.
	 */
	public void setContactBlock(boolean block) {
		if (block)
			Box2DUtils.addFilterData(getBody(), Box2DElementFactory.CAT_BLOCK);
		else
			Box2DUtils.removeFilterData(getBody(), Box2DElementFactory.CAT_BLOCK);
	}
	
	@Override
	protected Body createBody(GameWorld world, Sprite sprite) {
		// The body is centred on the sprite, and the circle radius is half the sprite width.
		Body body = Box2DElementFactory.createEmptyBody(world, sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
		Fixture solidCircleFix = Box2DElementFactory.createSolidCircleFix(body, sprite.getWidth() / 2);
		solidCircleFix.setFriction(0);
		solidCircleFix.setRestitution(0);
		// The CAT_BLOCK bit set here is what setContactBlock later adds and removes.
		Box2DUtils.setFilterData(body, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_WALL, Box2DElementFactory.CAT_BALL);
		Box2DUtils.setMass(body, 0.5f);
		return body;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// When a dead ball is hidden, every body still joined to it loses CAT_BLOCK again; each
		// joined body must carry a Boss_1Ball as its user data.
		if (!visible && !isAlive()) {
			Array<JointEdge> jointList = getBody().getJointList();
			for(JointEdge joint: jointList)((Boss_1Ball) joint.other.getUserData()).setContactBlock(false);
		}
	}

	@Override
	public int compareTo(Boss_1Ball o) {
		// Orders balls by ascending index.
		return index - o.index;
	}
	
	public boolean isAlive(){
		return getHitCount() < healthyLimit;
	}
	private int hitCount = 0;

	@Override
	public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState) {
		foldLineMove.worldStateChange(oldState, newState);
	}

	@Override
	public float getRotation() {
		// Always reports zero rotation, whatever angle the body has.
		return 0;
	}
	

	public void speedUp(){
		// Only a head can change the shared base speed; calls on other balls do nothing.
		if (isHead()) {
			lineMoveBaseVel = 60;
			lineMoveBaseChanged = true;
		}
	}
	
	public void speedUpOver(){
		if (isHead()) {
			lineMoveBaseVel = 0;
			lineMoveBaseChanged = true;
		}
	}
}
