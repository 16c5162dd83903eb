/*
 * Runs the player's ball, a Box2D-backed WorldActor whose speed is held near a target squared
 * speed of baseVel times velRatio, with its power-up state kept in a BallStateManager. A contact
 * listener plays sounds, records block, board and wall hit times, tops up speed after solved
 * contacts and tilts a path that has gone too long without a block hit. While throughBlocks is
 * set, the same listener disables block contacts. Timed effects run as reused scene2d actions:
 * state reverts, restoring the base speed, attaching to the board and ending pass-through. Each
 * frame, act sets damping, recovers or hides a ball that has settled in water, and relaunches a
 * ball stuck at zero speed.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Clock;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Ball extends WorldActor {

	public static final int CATEGORY = 2;

	public static final float INITBOTTOMY = 141.5f;
	/**
	 * Used as a squared speed: getVelLen2 multiplies it by velRatio, and callers take the square
	 * root to get a magnitude.
	 */
	private float baseVel = 1351.5917f;
	/**
	 * changeVel only accepts values strictly between 0.01 and 40.
	 */
	float velRatio = 1;
	private boolean isInWater = false;
	public static final float VELF = 36.764f;
	WorldAnimationPlayer.TailAniamtionPutter tailAction;
	private BallStateManager stateManager;
	private boolean throughBlocks = false;
	private int forceDegree = 1;
	/**
	 * Game-time stamps read through the playing TimeCounter. lastRelease starts negative, so
	 * getReleaseDuration reports -1 until markReleased runs.
	 */
	private float lastRelease = -3, lastHitWall = 3, lastHitBlock = 3, lastHitBoard = 3;

	private SetBaseVelAction setBaseVelAction = new SetBaseVelAction();
	private Action attachAction = new AttachAction();
	private float outFireTimeStamp = 0;
	/**
	 * Stays attached, returning false, until outFireTimeStamp is no longer in the future and
	 * queryAABB reports false. It then clears throughBlocks and finishes.
	 */
	private Action setNoThroughAction = new Action() {
		public boolean act(float delta) {
			TimeCounter tc = getWorld().getScreen().getGame().getTimeCounter();
			if (!tc.isFuture(outFireTimeStamp)) {

				if (!queryAABB()) {
					throughBlocks = false;
					return true;
				}
			}
			return false;
		}		
	};
	
	/**
	 * A single reused action holds any pending state change; changeStateTo retargets it rather
	 * than adding a second one.
	 */
	private ChangeStateAction changeStateAction =new ChangeStateAction();
	private AlphaAction fadeOut = Actions.fadeOut(0.4f);
	private ParticalEffectPutter.ParLoopPutAction parPutAction;

	public static Ball getBall(GameWorld world) {

		Sprite big, fire, heavy, fast, stand;
		Skin skin = world.getScreen().getSkin();
		if (world.getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL) {
			big = skin.getSprite("ball_big_skin");
			fire = skin.getSprite("ball_fire_skin");
			heavy = skin.getSprite("ball_heavy_skin");
			fast = skin.getSprite("ball_fast_skin");
			stand = skin.getSprite("ball_stand_skin");
		} else {
			big = skin.getSprite("ball_big");
			fire = skin.getSprite("ball_fire");
			heavy = skin.getSprite("ball_heavy");
			fast = skin.getSprite("ball_fast");
			stand = skin.getSprite("ball_stand");
		}
		// Centres the stand sprite on x 240 at the launch height; createBody then puts the body at
		// the sprite's centre.
		stand.setPosition(240f - stand.getWidth() / 2, INITBOTTOMY);
		Ball ball = new Ball(world, stand, big, fire, heavy, fast);
		ball.addTailAnimation(stand, 0.8f, 0.02f);

		return ball;
	}

	private Ball(GameWorld world, Sprite st, Sprite big, Sprite fire, Sprite heavy, Sprite fast) {
		super(world, st);
		// Stops this single fade instance from going back to the action pool when it finishes,
		// because the same object is re-added on every fade-out.
		this.fadeOut.setPool(null);

		stateManager = new BallStateManager(this, st, big, fire, heavy, fast);
		
		// The particle loop runs on the playing clock using the current state's cycle and particle
		// index; stateChangeCallBack copies in new values.
		parPutAction=ParticalEffectPutter.getParLoopPutAction(this, world.getWorldAnimationPlayer().getParPlayer(), Clock.getLoopClock(world.getPlayingTC(), stateManager.getCurrentState().timeSpan), stateManager.getCurrentState().parIndex);
		addAction(parPutAction);

		this.addListener(new WorldContactListener.ContactEventListener() {
			private void ballFadeOut() {
				// Removing, resetting and re-adding restarts the fade from the beginning, even if
				// one is already running.
				removeAction(fadeOut);
				fadeOut.reset();
				addAction(fadeOut);
			}

			// Tilts the ball's path when it has not hit a block for a while.
			private void checkFlat() {

				if (isVisible() && getVel().len2() != 0) {
					TimeCounter tc = getWorld().getPlayingTC();
					if (tc.getCurrentTime(lastHitBlock) > 3) {
						// The nudge is the speed times sin 5 degrees, converted with mToP. With
						// baseVel 1351.5917 and ratio 1, the speed is about 36.76 and the nudge
						// about 3.2 before conversion.
						float nudge = Box2DElementFactory.mToP((float) Math.sqrt(getVelLen2()) * MathUtils.sinDeg(5));
						Vector2 tempV;
						// With no block and no board hit for over 3 seconds, both components are
						// pushed away from zero. A component that is exactly 0 gets pushed
						// negative.
						if (tc.getCurrentTime(lastHitBoard) > 3)
						{
							tempV = getVel();
							tempV.y += (tempV.y > 0) ? nudge : -nudge;
							tempV.x += (tempV.x > 0) ? nudge : -nudge;
							setVel(tempV.x, tempV.y);

						} else if (tc.getCurrentTime(lastHitBlock) > 6)
						{
							// Reached when the board was hit within the last 3 seconds but no
							// block for over 6. Only x is pushed, so the vertical bounce is kept.
							tempV = getVel();
							tempV.x += (tempV.x > 0) ? nudge : -nudge;
							setVel(tempV.x, tempV.y);

						}

					}

				}
			}

			@Override
			public void beginContact(WorldContactListener.BeginContactEvent e) {
				WorldActor anotherActor = e.getAnotherActor();
				// Only the first water contact counts. The flag stays set until resetBall clears
				// it.
				if (anotherActor instanceof Water && !Ball.this.isInWater) {
					SoundPlayer.debuf(getWorld());
					Ball.this.isInWater = true;
					// Goes through the delayed action with delay 0, which replaces any pending
					// timed revert.
					Ball.this.changeStateTo(BallStateManager.NORMAL);
					Ball.this.changeVel(1);
					if (tailAction != null)
						tailAction.pause();
					ballFadeOut();
				}

			}

			@Override
			public void endContact(WorldContactListener.EndContactEvent e) {
				WorldActor anotherActor = e.getAnotherActor();
				TimeCounter tc = getWorld().getPlayingTC();
				if (anotherActor instanceof Board) {
					float boardVel = anotherActor.getVel().x;
					Vector2 ballV = Ball.this.getVel();
					// When the board moves faster than 30 in x, the ball's x velocity becomes the
					// board's (the ball's own x cancels out) and y is kept. supplyVel then
					// restores the squared speed if it fell short.
					if (Math.abs(boardVel) > 30) {
						Ball.this.setVel(boardVel - ballV.x + ballV.x, ballV.y);
						supplyVel();
					}
					lastHitBoard = tc.getCurrentTime();
					SoundPlayer.hitBoard(getWorld());
				}
				if (anotherActor instanceof Block) {
					Block block = (Block) anotherActor;
					// Rigid blocks sound like walls and leave lastHitBlock untouched, so bouncing
					// only among rigid blocks still lets checkFlat tilt the path.
					if (getWorld().blockFactory.isRigidBlock(block)) {
						SoundPlayer.hitWall(getWorld());
					} else {
						lastHitBlock = tc.getCurrentTime();
						SoundPlayer.hitBlock(getWorld());
					}
				}
				if (anotherActor == null) {
					lastHitWall = tc.getCurrentTime();
					SoundPlayer.hitWall(getWorld());
				}

			}

			@Override
			public void postSolve(WorldContactListener.PostSolveEvent e) {
				// Skipped in water so the damping there can stop the ball. Contacts that preSolve
				// disabled are skipped as well.
				if (!isInWater) {
					if (e.getContact().isEnabled()) {
						this.supplyVel();
						this.checkFlat();
					}
				}
			}

			protected void supplyVel() {
				Body body = getBody();
				float velLen2 = body.getLinearVelocity().len2();
				// Only speeds the ball up, and leaves a body at rest alone, which also avoids
				// dividing by zero. For example, a target of 1351.59 and a current value of 337.90
				// give a rate of 2, which doubles the velocity.
				if (velLen2 < getVelLen2() && velLen2 != 0) {

					float acclerateRate = (float) Math.sqrt(getVelLen2() / velLen2);
					body.setLinearVelocity(body.getLinearVelocity().scl(acclerateRate));
				}
			}

			@Override
			public void preSolve(WorldContactListener.PreSolveEvent e) {

				// During pass-through, contacts with any actor other than Board or Shield are
				// disabled for this step. Contacts with no actor still collide.
				if (throughBlocks) {

					Contact contact = e.getContact();
					WorldActor anotherA = e.getAnotherActor();
					if (anotherA != null) {

						if (!(anotherA instanceof Board) && !(anotherA instanceof Shield)) {
							contact.setEnabled(false);
						}
					}
				}
			}

		});

		// Starts the hit clocks at the current time so checkFlat does not fire right after
		// creation.
		resetHitTime(world.getPlayingTC());
	}

		@Override
	public Action addTailAnimation(TextureRegion region, float frameDuration, float tailLiveTime) {
		// Creates no tail animation and returns null; the null checks on tailAction cover that
		// case.
		return null;
	}

	public void askStopThroughBlock() {
		Array<Action> actions = getActions();
		// If a stop is already pending, nothing changes and the stamp is not moved forward.
		// Otherwise the stamp is set one unit before the current game time.
		if (!actions.contains(setNoThroughAction, true)) {
			outFireTimeStamp = getWorld().getScreen().getGame().getTimeCounter().getCurrentTime() - 1;
			addAction(setNoThroughAction);
		}
	}

	public void attachToBoard() {
		// An unattached action has a null actor, so at most one attach is queued. It runs on the
		// next act.
		if (attachAction.getActor() == null)
			addAction(attachAction);
	}

	protected void changeStateTo(float delay, int anotherState) {
		// Retargets the action even while it is attached, so a newer call replaces the pending
		// delay and state. For example, a big ball followed by fire two seconds later ends with a
		// single revert 5 seconds after the fire.
		changeStateAction.init(delay, anotherState);
		if (changeStateAction.getActor() == null)
			addAction(changeStateAction);
		
	}

	protected void changeStateTo(int another) {
		this.changeStateTo(0, another);
	}

	protected void changeStateTo_ExecuteNow(int another) {
		stateManager.toState(another);
	}

	protected void changeVel(float ratio) {
		// Out-of-range ratios are ignored and the previous ratio is kept.
		if (ratio > 0.01f && ratio < 40)
			velRatio = ratio;
	}

	public void copyLastRelease(Ball ball) {
		lastRelease = ball.lastRelease;
	}

	@Override
	protected Body createBody(GameWorld world, Sprite st) {

		Body body = Box2DElementFactory.createBall(world.getBox2DWorld(), st.getX() + st.getWidth() / 2, st.getY() + st.getHeight() / 2);
		// New bodies start with the small circle colliding and the big one masked off.
		setSmallCircleInUse(body);
		return body;
	}

	protected void debugHitTime() {
		if (isVisible()) {
			TimeCounter tc = getWorld().getPlayingTC();
			Log.l("board:" + tc.getCurrentTime(lastHitBoard));
			Log.l(" wall:" + tc.getCurrentTime(lastHitWall));
			Log.l("block:" + tc.getCurrentTime(lastHitBlock));
		}
	}

	public int getForceDegree() {
		return forceDegree;
	}

	private float getVelLen2() {
		return this.baseVel * this.velRatio;
	}

	public float getReleaseDuration() {
		// Returns -1 before the first release; after that, the playing time elapsed since
		// markReleased.
		return lastRelease < 0 ? -1 : getWorld().getPlayingTC().getCurrentTime(lastRelease);
	}

	@Override
	public float getRotation() {
		return 0;
	}

	public int getState() {
		return stateManager.stateIndex;
	}

	public boolean isInWater() {
		return isInWater;
	}

	public void markReleased() {
		TimeCounter tc = getWorld().getPlayingTC();
		resetHitTime(tc);
		this.lastRelease = tc.getCurrentTime();
	}

	public void resetBall() {
		// Takes the board group's first child as the Board, centres the ball on it and sets it 5
		// units below the top of the board.
		Board board = (Board) getWorld().getBoardGroup().getChildren().get(0);
		float x = board.getX() + board.getWidth() / 2 - this.getWidth() / 2;
		float y = board.getY();
		this.setPosition(x, y + board.getHeight() - 5);
		isInWater = false;
		getBody().setLinearVelocity(0, 0);
		// Stops any fade and forces full alpha, since the fade may have left the ball partly
		// transparent.
		removeAction(fadeOut);
		getColor().a = 1f;
		if (tailAction != null)
			tailAction.resume();
		changeStateTo_ExecuteNow(BallStateManager.NORMAL);

		resetHitTime(getWorld().getPlayingTC());
	}

	private void resetHitTime(TimeCounter tc) {
		lastHitBlock = tc.getCurrentTime();
		lastHitBoard = tc.getCurrentTime();
		lastHitWall = tc.getCurrentTime();
	}

	protected void setBaseVel(float vel) {
		if (vel <= 0) {
			// Zero or a negative value restores the initial base value; SetBaseVelAction passes -1
			// to reach this.
			vel = 1351.5917f;
		}
		this.baseVel = vel;
	}

	public void setBaseVel(float vel, float delay, SetBaseCallBack callback) {
		getBody().setBullet(true);
		if (tailAction != null)
			tailAction.pause();
		setBaseVel(vel);

		// The delayed action later restores the default base speed and calls the callback. init
		// throws while setBaseVelAction is still attached through the pending delay, so a second
		// call before the delay ends throws.
		setBaseVelAction.init(-1, callback);
		addAction(Actions.delay(delay, setBaseVelAction));
	}

	private void setBallInUse(int start, Body body) {
		// start 0 makes fixture 0, used by setSmallCircleInUse, the colliding fixture; any other
		// start makes fixture 1 the colliding one.
		int index = start == 0 ? 0 : 1;
		int off = start == 0 ? 1 : 0;

		Fixture first = body.getFixtureList().get(index);
		Filter ballFilter = first.getFilterData();
		ballFilter.categoryBits = CATEGORY;
		// The active fixture gets the ball's collision mask. The other gets mask 0, so Box2D never
		// lets it collide.
		ballFilter.maskBits = 117;
		first.setFilterData(ballFilter);
		Fixture second = body.getFixtureList().get(off);
		ballFilter = second.getFilterData();
		ballFilter.categoryBits = CATEGORY;
		ballFilter.maskBits = 0;
		second.setFilterData(ballFilter);
	}

	public void setBigCircleInUse() {
		setBallInUse(1, getBody());
	}

	public void setBigCircleInUse(Body body) {
		setBallInUse(1, body);
	}

	public void setForceDegree(int forceDegree) {
		this.forceDegree = forceDegree;
	}

	public void setSmallCircleInUse() {
		setBallInUse(0, getBody());
	}

	public void setSmallCircleInUse(Body body) {
		setBallInUse(0, body);
	}

	public void setTailAnimation(Animation a) {
		if (tailAction != null)
			tailAction.setAnimation(a);
	}

	public void setThroughBlock() {
		// Removing the pending stop keeps an earlier askStopThroughBlock from ending the new
		// pass-through.
		throughBlocks = true;
		removeAction(setNoThroughAction);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		Body body = this.getBody();
		float velLen2 = body.getLinearVelocity().len2();
		if (isInWater) {
			body.setLinearDamping(5);
		} else
		{
			// Out of water, damping is 1 only while the ball is faster than the target, so any
			// extra speed decays. A slower ball is left for supplyVel to speed up.
			float linearDamping = velLen2 > this.getVelLen2() ? 1 : 0;
			body.setLinearDamping(linearDamping);
		}
		// When the ball is almost still in water (squared speed at most 2), it goes back onto the
		// board if the world allows; otherwise it is hidden, which stops this branch from running
		// again.
		if (this.isInWater && velLen2 <= 2 && isVisible()) {
			GameWorld world = getWorld();
			if (world.canRecovery(this)) {
				resetBall();
				attachToBoard();
			} else {
				setVisible(false);
			}
		}

		checkBallIsStop(body, velLen2);
	}

	private void checkBallIsStop(Body body, float velLen2) {
		if (!isVisible() || isInWater)
			return;

		// Out of water the ball should be opaque, so any leftover fade alpha is logged and reset.
		if (this.getColor().a != 1) {
			Log.e("alpha is :" + this.getColor().a);
			this.getColor().a = 1;
		}
		if (velLen2 > 0)
			return;
		Array<JointEdge> jEs = body.getJointList();
		boolean inTouchWithBoard = false;
		boolean isAttradeToBoard = false;
		// Takes the first joint to a Board that is either a revolute joint or belongs to a
		// magnetic board; other joints are skipped.
		for (JointEdge e : jEs) {
			if (!(e.other.getUserData() instanceof Board))
				continue;
			Board board = ((Board) e.other.getUserData());
			if (e.joint instanceof RevoluteJoint) {
				isAttradeToBoard = true;
				inTouchWithBoard = false;
			} else if (board.hasMagnetic()) {
				inTouchWithBoard = true;
				isAttradeToBoard = false;
			} else
				continue;
			break;
		}

		if (!inTouchWithBoard && !isAttradeToBoard) {
			Log.e("ball is stop moving....must be something wrong happened.");
			// A stopped ball with no such hold is relaunched straight up at the target speed, the
			// square root of getVelLen2.
			Box2DUtils.setVel(body, new Vector2(0, (float) Math.sqrt(getVelLen2())));
		}
	}

	public void stateChangeCallBack() {
		int index =stateManager.getCurrentState().parIndex;
		float tSpan=stateManager.getCurrentState().timeSpan;
		parPutAction.setParIndex(index);
		parPutAction.setClockCycle(tSpan);
		
	}

	public void toBigBall() {
		this.changeStateTo_ExecuteNow(BallStateManager.BIG);
		// The state change takes effect at once; the revert to NORMAL runs after the delay, 10
		// here and 5 for fire.
		this.changeStateTo(10, BallStateManager.NORMAL);

	}

	public void toFastBall() {
		changeStateTo_ExecuteNow(BallStateManager.THUNDER);
		changeStateTo(10, BallStateManager.NORMAL);

	}

	public void toHeavyBall() {
		changeStateTo_ExecuteNow(BallStateManager.HEAVY);
		changeStateTo(10, BallStateManager.NORMAL);

	}

	public void toSlowBall() {
		changeStateTo_ExecuteNow(BallStateManager.SLOW);
		changeStateTo(10, BallStateManager.NORMAL);

	}

	public void tofireBall() {

		changeStateTo_ExecuteNow(BallStateManager.FIRE);
		changeStateTo(5, BallStateManager.NORMAL);

	}

	private class SetBaseVelAction extends Action {
		private float baseVel;
		private SetBaseCallBack callBack = null;

		@Override
		public boolean act(float delta) {
			// Resumes the tail, restores the base speed and notifies the callback. Returning true
			// removes the action after one run.
			if (tailAction != null)
				tailAction.resume();
			setBaseVel(baseVel);
			if (callBack != null)
				callBack.toDefaultCallBack();
			return true;
		}

		public void init(float v, SetBaseCallBack c) {
			baseVel = v;
			callBack = c;
			if (getActor() != null) {
				throw new RuntimeException("can not init setBaseVelAction, becourse it has been added.");
			}
		}
	}

	public static interface SetBaseCallBack {

		void toDefaultCallBack();

	}

	private final class AttachAction extends Action {

		public boolean act(float delta) {
			((Board) getWorld().getBoardGroup().getChildren().get(0)).attractBallNow(Ball.this);
			return true;
		}
	}

	private final class ChangeStateAction extends Action {
		int goalState=0;

		float delayTime = 0;

		public boolean act(float delta) {
			// Counts the delay down by frame time; a delay of 0 completes on the first act.
			delayTime -= delta;
			if (delayTime > 0)
				return false;
			Actor actor=this.getActor();
			if(actor instanceof Ball)
			((Ball)actor).stateManager.toState(goalState);
			
			return true;
		}

		public void init(float delay, int state) {
			delayTime = delay;
			goalState = state;
		}
	}

}
