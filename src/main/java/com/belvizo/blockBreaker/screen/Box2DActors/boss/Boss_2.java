/*
 * A boss that takes ten counted ball hits, shows the hits left in the top label, and lets the
 * level pass once that count reaches ten. Its body is a hollow ring with a solid mouth block, two
 * small clamp circles and a sensor strip along the bottom. A ball that touches the sensor is moved
 * to the ring's centre and handed a pooled callback that later drops it below the boss. A hit
 * counts only while no ball is held and no ball sits inside the ring. Each frame the eyes turn
 * toward the board, and a mouse joint pulls the boss upward harder the lower it sinks, while a
 * friction joint slows its drift.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.BallStateManager;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Boss_2 extends WorldActor implements GameWorldEventManager.PassLevelDecider{
	public static final int CATEGORY = 4;
	
	/**
	 * Ring segments returned by the factory; yellowMouth is the solid block and grayMouth is the
	 * sensor strip that the contact listener checks for.
	 */
	Array<Fixture> circleFixtures;
	Fixture yellowMouth;
	Fixture grayMouth;
	
	/**
	 * Created with zero force and then retargeted on every act call.
	 */
	MouseJoint mouseJoint;
	
	final int circleParts = 4;
	/**
	 * Only incremented while below 10, so it stays in the range 0 to 10.
	 */
	private int hitCount;	
	/**
	 * Number of balls held inside the boss. Incremented on each sensor contact and decremented by
	 * PutBallOutOfBottle; linear damping stays at 30 while it is above zero.
	 */
	int ballInItCount;
	
	/**
	 * Added as a listener in the constructor and called for every begin-contact event on this
	 * actor.
	 */
	WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener()
	{
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent event)
		{
			WorldActor anotherActor = event.getAnotherActor();
			if(anotherActor != null)
			{
				if(anotherActor instanceof Ball)
				{
					Ball ball = (Ball)anotherActor;
					// Balls in any other state are neither swallowed nor counted as hits.
					if(ball.getState() == BallStateManager.NORMAL || ball.getState() == BallStateManager.BIG 
							|| ball.getState() == BallStateManager.HEAVY || ball.getState() == BallStateManager.SLOW
							|| ball.getState() == BallStateManager.THUNDER)
					{
						final Contact contact = event.getContact();
						if(contact.getFixtureA() == grayMouth || 
							contact.getFixtureB() == grayMouth)
						{
							// 小球被挤进肚子后
							anotherActor.setPositionByAction(getBodyX() -  anotherActor.getWidth()/2, 
									getBodyY() - anotherActor.getHeight()/2);
							// Taken from the pool here and returned to it in toDefaultCallBack
							// once the ball has been put back out.
							PutBallOutOfBottle ballOut = Pools.obtain(PutBallOutOfBottle.class);
							ballOut.init(anotherActor, Boss_2.this);
							
							// Heavy damping keeps the boss nearly still while it holds a ball.
							getBody().setLinearDamping(30f);
							++ballInItCount;
							// The ball keeps ballOut as its callback, and ballOut's
							// toDefaultCallBack later places the ball below the boss.
							ball.setBaseVel(8000, 6f, ballOut);
						}
						// A sensor contact has just raised the count above zero, so swallowing a
						// ball never also counts as a hit; hits need an empty boss.
						if(ballInItCount == 0)
						{
							// While any ball lies inside the ring, the balls are pushed out and no
							// hit is counted.
							if(!clearBallInBoss())
							{
								increaseHitCount();
								
								// The manifold point is in metres; mToP converts it to pixels in
								// place before the particle effect uses it.
								Vector2 pos = contact.getWorldManifold().getPoints()[0];
								Box2DElementFactory.mToP(pos);
								getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.hit_s, pos.x, pos.y);
							}
						}
					}
				}
			}
			// The eye flashes on every begin-contact, even when no ball is involved.
			setEyeToAttack(0.3f);
		}

	};
	private Vector2 tmp = new Vector2();
	
	/**
	 * Returns true if any ball was pushed out. Each visible ball that is not in water has its body
	 * centre converted to this actor's local coordinates and tested against a circle of radius 44
	 * around (48, 80), the same ring that createBody builds. Example: a ball at local (60, 90)
	 * gives an offset of (12, 10), and 244 < 1936, so it is moved.
	 */
	private boolean clearBallInBoss()
	{
		SnapshotArray<Actor> ballArray = getWorld().getBallGroup().getChildren();
		boolean ifClear = false;
		// 给没有进boss体内的但是boss领域范围内的小球设置action
		for(Actor actor : ballArray)
		{
			// The cast assumes the ball group holds only Ball actors.
			Ball ball = (Ball)actor;
			if(ball.isVisible() && !ball.isInWater())
			{
				float x = ball.getBodyX(), y = ball.getBodyY();
				tmp.set(x,y);
				this.stageToLocalCoordinates(tmp);
				if(tmp.sub(48, 80).len2() < 44*44)
				{
					ball.addAction(Box2DUtils.moveWorldActor(ball, this.getBodyX() -  ball.getWidth()/2,
							this.getY() - ball.getHeight() - 20));
					ifClear = true;
				}
			}
		}
		return ifClear;
	}
	
	Sprite normalEye;
	Sprite attackEye;
	private float eyeOffsetX = 0, eyeOffsetY = 0;
	Sprite eyeInUse;
	
	/**
	 * Both joints read getBody(), so they are built only after super has produced the body.
	 */
	public Boss_2(GameWorld world, float x, float y)
	{
		super(world, GetBoss.getSprite(world, x, y, "boss_2_body"));
		
		final Label topTime = world.getScreen().getGameScreenUI().getTopTime();
		// Queued as an action on the world, so the label reads "10/10" when that action runs.
		gameWorld.addAction(SetText.setText("10/10", topTime));
		
		this.addListener(listener);
		this.normalEye = world.getScreen().getSkin().getSprite("boss_2_eye");
		attackEye = world.getScreen().getSkin().getSprite("boss_2_atacked");
		
		eyeInUse = normalEye;
		constructMouseJoint(world);
		constructFrictionJoint(world);
	}
	
	/**
	 * The friction joint is anchored at the body's centre, and its force limit of twice the mass
	 * resists sliding without fully stopping it.
	 */
	protected void constructFrictionJoint(GameWorld world)
	{
		FrictionJointDef frictionJointDef = new FrictionJointDef();
		Body selfBody = this.getBody();
		frictionJointDef.initialize(world.getGroundBody(), selfBody, selfBody.getWorldCenter());
		frictionJointDef.collideConnected = true;
		frictionJointDef.maxForce = 2 * selfBody.getMass();
		world.getBox2DWorld().createJoint(frictionJointDef);
	}
	protected void constructMouseJoint(GameWorld world)
	{	
		MouseJointDef mouseJointDef = new MouseJointDef();
		mouseJointDef.bodyA = world.getGroundBody();
		mouseJointDef.bodyB = this.getBody();
		mouseJointDef.collideConnected = true;
		mouseJointDef.target.set(mouseJointDef.bodyB.getWorldCenter());
		// With zero force the joint does nothing until updateMouseJoint sets a limit.
		mouseJointDef.maxForce = 0;
		
		mouseJoint = (MouseJoint) world.getBox2DWorld().createJoint(mouseJointDef);
	}

	/**
	 * Fixture offsets are measured from the sprite centre, where the body sits. For example,
	 * circleX = 48 − w/2 places the ring's centre at sprite-local (48, 80), which is the point
	 * clearBallInBoss tests.
	 */
	@Override
	protected Body createBody(GameWorld world, Sprite sprite)
	{
		float boxX, boxY;
		boxX = sprite.getX() + sprite.getWidth()/2;
		boxY = sprite.getY() + sprite.getHeight()/2;
		
		float circleX, circleY, circleR;
		circleX = 48 -  sprite.getWidth()/2;
		circleY = 80 - sprite.getHeight()/2;
		circleR = 44;
		
		Body retbody = Box2DElementFactory.createEmptyBody(world, boxX, boxY);
		// Fixed rotation keeps the sprite-relative fixture layout and eye positions lined up with
		// the sprite.
		retbody.setFixedRotation(true);
		
		circleFixtures 
			= Box2DElementFactory.createHollowCircleFix(retbody, circleX, circleY, 
					circleR, 7);
		
		float yellowW = sprite.getWidth() - 29 * 2, yellowH = sprite.getHeight() - 48 - 2 - 17 - (float)Math.sqrt(1863);
		
		yellowMouth = Box2DElementFactory.createRecFixture(retbody, 
				29 + -sprite.getWidth()/2, 21 + -sprite.getHeight()/2, 
				yellowW, yellowH);
		float enclosedC = -sprite.getHeight()/2 + 30;
		
		// 外部关节的缝隙夹住小球
		Box2DElementFactory.createSolidCircleFix(retbody, -37, enclosedC, 10);
		Box2DElementFactory.createSolidCircleFix(retbody, -(-37), enclosedC, 10);
		
		// The strip is inset 42 px from each side, starts 4 px above the bottom and is 17 px tall.
		// It is a sensor, so balls enter it instead of bouncing off.
		grayMouth = Box2DElementFactory.createRecFixture(retbody, 
				42 - sprite.getWidth()/2, 4 -  sprite.getHeight()/2, 
				sprite.getWidth() - 42 * 2, 17);
		grayMouth.setSensor(true);
		
		// Set after all fixtures exist; both joint forces are multiples of this mass.
		Box2DUtils.setMass(retbody, 10f);
		return retbody;
	}
	
	/**
	 * Runs only while the normal eye is shown. The distance from the board centre is bucketed in
	 * quarters of the world width. Example: with a width of 480 the gap is 120, so a distance of
	 * 250 gives offsetX 2, or −2 if the board is to the left. Beyond three gaps the eye also
	 * shifts up by 1.
	 */
	private void updateEyeOffset()
	{
		eyeOffsetX = 0;
		eyeOffsetY = 0;
		if(eyeInUse != attackEye)
		{
			// Roughly the midpoint between the two eye copies, which draw places 25 px apart.
			float eyeX = getX() + 33 + normalEye.getWidth()/2 + 25/2f;
			// Assumes the board group has at least one child.
			Actor board = getWorld().getBoardGroup().getChildren().get(0);
			float boardCenterX = board.getX() + board.getWidth()/2;
			float diff = Math.abs(boardCenterX - eyeX);
			float gap = getWorld().getWorldWidth()/4;
			
			if(diff < gap)
				eyeOffsetX = 0;
			else
			if(diff < gap * 2)
				eyeOffsetX = 1;
			else
			if(diff < gap * 3)
				eyeOffsetX = 2;
			else
			{
				eyeOffsetX = 3;
				eyeOffsetY = 1;
			}
			
			if(boardCenterX < eyeX)
				eyeOffsetX = -eyeOffsetX;
		}
	}
	
	/**
	 * The target x follows the body, so the joint never pulls sideways; the target y is 700 px.
	 * The force limit is a scale times the mass, and the scale roughly doubles for each 50 px the
	 * boss drops. Example: y = 220 gives 80 × mass; above 450 there is no pull.
	 */
	private void updateMouseJoint()
	{
		final float deltaX = 0;
		float deltaY = 700;
		float maxForceScale = 0f;
		final float screenY = this.getY();
		
		if(screenY > 450) // 450-500
			maxForceScale = 0;
		else
		if(screenY > 400) // 400-450
			maxForceScale = 5;
		else
		if(screenY > 350) // 350-400
			maxForceScale = 10;
		else
		if(screenY > 300) // 300-350
			maxForceScale = 20;
		else
		if(screenY > 250) // 250-300
			maxForceScale = 40;
		else
		if(screenY > 200) // 200-250
			maxForceScale = 80;
		else
		if(screenY > 150) // 150-200
			maxForceScale = 160;
		else
		if(screenY > 100) // 100-150
			maxForceScale = 320;
		else	// 0-100
			maxForceScale = 2000;
		
		float deltaM = Box2DElementFactory.pToM(getBodyX() + deltaX);
		deltaY = Box2DElementFactory.pToM(deltaY);
		
		// The vector is updated in place and then passed back with setTarget.
		Vector2 target = mouseJoint.getTarget();
		target.set(deltaM, deltaY);
		mouseJoint.setTarget(target);
		mouseJoint.setMaxForce((maxForceScale) * getBody().getMass());
	}
	
	@Override
	public void act(float delta)
	{
		// super runs first so that getX and getY are current before the eyes are positioned.
		super.act(delta);
		
		// update eye pos
		float x = getX(), y = getY();
		updateEyeOffset();
		normalEye.setPosition(x + 32 + eyeOffsetX, y + 33 + eyeOffsetY);
		attackEye.setPosition(x + 31, y + 31);
		// update mouseJoint
		updateMouseJoint();
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		// Draws the eye, shifts it 25 px and draws it again. The shift is undone on the next act,
		// which resets both eye positions.
		eyeInUse.draw(batch, parentAlpha);
		eyeInUse.setPosition(eyeInUse.getX() + 25, eyeInUse.getY());
		eyeInUse.draw(batch, parentAlpha);
	}
	
	protected void increaseHitCount()
	{
		if(isAlive())
		{
			// Flashes red and white four times, 1.2 s in all.
			addAction(Actions.repeat(4, Actions.sequence(Actions.color(Color.RED, 0.15f), Actions.color(Color.WHITE, 0.15f))));
			++hitCount;
			Label time = this.getWorld().getScreen().getGameScreenUI().getTopTime();
			// Shows the hits remaining; for example, after the third hit the label reads "7/10".
			time.setText((10 - hitCount) + "/" + 10);
			TimeRemainTip.addShineAction(time, Color.GREEN);
		}
	}
	
	public boolean isAlive()
	{
		return hitCount < 10;
	}
	
	/**
	 * init must be called after obtain; reset clears both references when the object goes back to
	 * the pool.
	 */
	static class PutBallOutOfBottle implements Pool.Poolable, Ball.SetBaseCallBack
	{
		WorldActor actor;
		Boss_2 boss;
		
		public void init(WorldActor actor, Boss_2 boss)
		{
			this.actor = actor;
			this.boss = boss;
		}
		
		@Override
		public void reset()
		{
			actor = null;
			boss = null;
		}
		
		@Override
		public void toDefaultCallBack()
		{
			// After Pools.free resets actor to null, any later call does nothing, so ballInItCount
			// is lowered once per swallowed ball.
			if(actor != null)
			{
				actor.setPosition(boss.getBodyX() -  actor.getWidth()/2,
						boss.getY() -  actor.getHeight() - 20);
				Vector2 vel = actor.getVel();
				// The vertical speed is forced downward so the released ball leaves away from the
				// boss.
				actor.setVel(vel.x, -Math.abs(vel.y));
				// Damping goes back to zero once no other ball is inside.
				if (--boss.ballInItCount == 0) boss.getBody().setLinearDamping(0f);
				Pools.free(this);
			}
		}
		
	}
	/**
	 * A one-shot action: true selects the normal eye and false the attack eye, and it finishes on
	 * its first act call.
	 */
	private class SetEyeState extends Action
	{
		boolean eyeState = true;
		@Override
		public boolean act(float delta)
		{
			if(eyeState)
				eyeInUse = normalEye;
			else
				eyeInUse = attackEye;
			return true;
		}
		
		public void init(boolean state)
		{
			this.eyeState = state;
		}
	}
	/**
	 * A single shared instance, scheduled only while the normal eye is showing.
	 */
	SetEyeState eyeAction = new SetEyeState();
	/**
	 * Switches to the attack eye now and queues a return to the normal eye after the delay.
	 * Contacts that arrive while the attack eye is shown add nothing, so the first revert stands.
	 */
	protected void setEyeToAttack(float delay)
	{
		if(eyeInUse != attackEye)
		{
			eyeInUse = attackEye;
			eyeAction.init(true);
			this.addAction(Actions.sequence(Actions.delay(delay), eyeAction));
		}
	}
	private class ShootLine implements GameScreen.ShapeDrawable
	{
		private float startX, startY;
		private float endX, endY = -1;
		float startTimeStamp;
		TimeCounter timeCounter;
		private final float lightCycle = 0.4f;
		private boolean visible = false;
		 public final Color color = new Color(Color.RED);
		 public final Color lightColor = new Color(Color.GREEN);
		private void drawCross(ShapeRenderer shapeRenderer)
		{
			float x = Boss_2.this.getX(), y = Boss_2.this.getY();
			shapeRenderer.line(x, y, 
					x + Boss_2.this.getWidth() , y + Boss_2.this.getHeight(),
					Color.RED, Color.RED);
			shapeRenderer.line(x + Boss_2.this.getWidth() , y,  
					Boss_2.this.getX(), y + Boss_2.this.getHeight(),
					Color.RED, Color.RED);
		}
		
		// must be called between begin and end
		private void drawRay(ShapeRenderer shapeRenderer)
		{
			float bossCenterX = Boss_2.this.getBodyX();
			float bossCenterY = Boss_2.this.getY();
			
			float newEndX = endX + bossCenterX - startX;
			float newEndY = endY + bossCenterY - startY;
			
			float time = timeCounter.getCurrentTime(startTimeStamp);
			if(time < 0) return;
			float circle = time / lightCycle ;
			
			time = circle - (int)circle;
			
			float midX = bossCenterX * (1-time) + time * newEndX;
			float midY = bossCenterY * (1-time) + time * newEndY;
			
			shapeRenderer.line(bossCenterX, bossCenterY, midX, midY,
					this.color, this.lightColor);
			shapeRenderer.line(midX, midY, newEndX, newEndY,
					this.lightColor, this.color);
		}
		
		@Override
		public void draw(ShapeRenderer shapeRenderer)
		{
			if(visible)
			{
				shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
				shapeRenderer.end();
			}
		}
		
		/**
		 * When shown, the start stamp is the current playing time plus a random amount. The end x
		 * is random across the world width, and the end y is at the water surface.
		 */
		public void setVisible(boolean visible)
		{
			this.visible = visible;
			if(this.visible)
			{
				timeCounter = Boss_2.this.getWorld().getPlayingTC();
				startTimeStamp = timeCounter.getCurrentTime() + com.belvizo
						.blockBreaker.utils.MathUtils.nextFloat(2f); 
				startX = Boss_2.this.getBodyX(); 
				startY = Boss_2.this.getY();
				float worldOffsetX = Boss_2.this.getWorld().getWorldOffsetX();
				endX = com.belvizo.blockBreaker.utils.MathUtils.rangeRandom(
						worldOffsetX, worldOffsetX + Boss_2.this.getWorld().getWorldWidth()); 
				endY = Boss_2.this.getWorld().getWorldOffsetY() + Boss_2.this.getWorld().getWaterHeight();
			}
		}
		
		/**
		 * The direction from start to end, in degrees.
		 */
		public float getAngle()
		{
			return MathUtils.radiansToDegrees *
				MathUtils.atan2(endY - startY, endX - startX);
		}
	}

	/**
	 * The level passes only after ten counted hits.
	 */
	@Override
	public boolean allowPassLevel()
	{
		return !isAlive();
	}

	@Override
	public boolean volatileDecider()
	{
		return false;
	}

	@Override
	public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState)
	{
	}

}
