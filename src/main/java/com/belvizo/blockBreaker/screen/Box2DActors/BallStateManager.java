/*
 * Keeps one prebuilt state per constant NORMAL to SLOW, stored in an array whose positions match
 * those constants, and switches a single shared ball between them. toState runs the old state's
 * exitState, then the new state's enterState, then tells the ball through stateChangeCallBack.
 * Every enterState first sets the ball's sprite and, if one exists, its tail animation, then
 * applies its own change: a velocity factor, force degree, bullet flag, large circle or block
 * pass-through. The exitState of each state except NORMAL undoes its change. setTailAnimation must
 * run before a state is entered, or that state skips the tail.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Log;

public class BallStateManager
{
	public static final int NORMAL = 0;
	public static final int BIG = 1;
	public static final int FIRE = 2;
	public static final int HEAVY = 3;
	public static final int THUNDER = 4;
	public static final int SLOW = 5;
	
	/**
	 * Starts at NORMAL, but the constructor never calls NormalBallState.enterState. Writing this
	 * field directly bypasses exitState and enterState.
	 */
	public int stateIndex = 0;
	BallState[] avaliableStates;
	
	public BallStateManager(Ball ball,Sprite normal,Sprite big,Sprite fire,Sprite heavy,Sprite thunder)
	{
		// SLOW reuses the normal sprite, so a slow ball looks like a normal one; only five sprites
		// are needed for six states.
		avaliableStates = new BallState[]{
				new NormalBallState(ball, normal),
				new BigBallState(ball,big),
				new FireBallState(ball,fire),
				new HeavyBallState(ball,heavy),
				new ThunderBallState(ball,thunder),
				new SlowBallState(ball, normal)
		};
		stateIndex = 0;
	}

	private boolean stateIndexIsValid(int num)
	{
		return num>=0 && num < avaliableStates.length;
	}
	
	public BallState getCurrentState()
	{
		return avaliableStates[stateIndex];
	}

	/**
	 * Rebuilds a single-frame tail for all six states, using coldDown as the frame duration. A
	 * state entered earlier keeps its old tail until it is entered again.
	 */
	public void setTailAnimation(float coldDown)
	{
		for (BallState ballState : avaliableStates)
		{
			ballState.genTailAnimation(coldDown);
		}
	}
	
	public void toState(final int index)
	{
		// Only 0 to 5 pass this check. For example, toState(6) logs and changes nothing.
		if (!stateIndexIsValid(index))
		{
			Log.e("invalid ballState : " + index + ". Ignore it already!!!!!!!!");
			return;
		}
		// Asking for the current state is a no-op, so effects are never stacked by entering twice.
		if (stateIndex != index) {
			final int fromState = stateIndex;
			// The index is updated before the exit and enter calls run, so code reached from those
			// calls already sees the new state.
			this.stateIndex = index;
			avaliableStates[fromState].exitState();
			avaliableStates[index].enterState();
			// All states hold the same ball passed to the constructor, so any entry in the array
			// reaches it.
			avaliableStates[NORMAL].ball.stateChangeCallBack();
		}
	}

	public static class BallState
	{
		/**
		 * Stays -1 unless the subclass constructor sets it from ParticalEffectPutter; NORMAL and
		 * SLOW keep -1.
		 */
		int parIndex = -1;
		float timeSpan = 1.0f;
		final Ball ball;
		final Sprite sprite;
		Animation tailAnimation;

		public BallState(Ball ball,Sprite sprite)
		{
			this.ball = ball;
			this.sprite = sprite;
		}

		public void enterState()
		{
			ball.setSprite(sprite);
			// Without a prior genTailAnimation, the ball keeps whatever tail animation it already
			// had.
			if (this.tailAnimation!=null)
			{
				ball.setTailAnimation(tailAnimation);
			}
		}

		public void exitState()
		{
		}

		public void genTailAnimation(float coldDown)
		{
			TextureRegion[] frame = {sprite};
			tailAnimation = new Animation(coldDown, frame);
		}
	}

	public static class NormalBallState extends BallState
	{

		public NormalBallState(Ball ball,Sprite sprite)
		{
			super(ball,sprite);
		}

		@Override
		public void enterState()
		{
			super.enterState();
			// Resets both the velocity factor and the force degree to 1. Entering NORMAL after any
			// other state therefore leaves the ball at its base values.
			ball.changeVel(1);
			ball.setForceDegree(1);
		}
	}
	
	public static class BigBallState extends BallState
	{
		public BigBallState(Ball ball,Sprite sprite)
		{
			super(ball,sprite);
			parIndex = ParticalEffectPutter.ball_big;
		}

		@Override
		public void enterState()
		{
			super.enterState();
			ball.setBigCircleInUse();
		}

		@Override
		public void exitState()
		{
			ball.setSmallCircleInUse();
			super.exitState();
		}

		
	}
	
	public static class FireBallState extends BallState
	{
		public FireBallState(Ball ball,Sprite sprite) {
			super(ball,sprite);
			parIndex = ParticalEffectPutter.ball_fire;
		}

		@Override
		public void enterState()
		{
			super.enterState();
			ball.setThroughBlock();
		}

		@Override
		public void exitState()
		{
			ball.askStopThroughBlock();
			super.exitState();
		}
	}
	
	public static class HeavyBallState extends BallState
	{
		public HeavyBallState(Ball ball,Sprite sprite) {
			super(ball,sprite);
			parIndex = ParticalEffectPutter.ball_heavy;
		}

		@Override
		public void enterState()
		{
			super.enterState();
			// Reverted to 1 on exit, the same value NormalBallState sets.
			ball.setForceDegree(100);
		}

		@Override
		public void exitState()
		{
			ball.setForceDegree(1);
			super.exitState();
		}
	}
	
	public static class ThunderBallState extends BallState
	{
		public ThunderBallState(Ball ball,Sprite sprite) {
			super(ball,sprite);
			parIndex = ParticalEffectPutter.ball_thunder;
		}

		@Override
		public void enterState()
		{
			super.enterState();
			ball.changeVel(1.6899998f);
			// In Box2D, bullet mode turns on continuous collision for this body. exitState turns
			// it off before restoring the velocity factor to 1.
			ball.getBody().setBullet(true);
		}

		@Override
		public void exitState()
		{
			ball.getBody().setBullet(false);
			ball.changeVel(1);
			super.exitState();
		}
	}
	
	public static class SlowBallState extends BallState
	{
		public SlowBallState(Ball ball,Sprite sprite) {
			super(ball,sprite);
		}

		@Override
		public void enterState()
		{
			super.enterState();
			// A quarter of the base velocity factor; exitState puts it back to 1.
			ball.changeVel(0.25f);
		}

		@Override
		public void exitState() {
			ball.changeVel(1);
			super.exitState();
		}
	}
}
