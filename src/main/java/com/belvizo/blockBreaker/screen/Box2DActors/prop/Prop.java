/*
 * Falling power-up items in a Box2D block breaker world, each kind a nested subclass that chooses
 * a sprite, a sound and an effect. A static add method obtains a pooled instance, runs initProp to
 * place, scale and launch it downward, then hands it to the world; randGen picks a generator from
 * propGens or a subset such as normalGens by weight. When the prop's contact listener sees a
 * Board, executePropEffect adds score, plays a sound and applies the change, then removeAction
 * plays particles, detaches the prop and frees it to the pool. Dropping below disappearPosition
 * takes the same removal without any effect. A positive effect result moves a static timestamp
 * that the pre-game-over and pre-victory checks share.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.prop;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.Board;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.GetBoss;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

/**
 * Base for every item kind: subclasses supply getPropName for the sprite and override
 * executePropEffect, calling super first so each pickup adds 20 score and plays its sound before
 * the kind-specific change.
 */
public abstract class Prop extends WorldActor implements Pool.Poolable
{

	/**
	 * Base for the entries of propGens; getProp and getWeight come from each anonymous entry,
	 * while this class adds only a stored unlock flag with its getter and setter.
	 */
	public static abstract class AbsPropGen implements PropGen
	{
		boolean unlock;

		public boolean getUnlock()
		{
			return unlock;
		}

		public void setUnlock(boolean unlock)
		{
			this.unlock = unlock;
		}
	}

	public static class BigBallProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			// Applies to every ball in the ball group except those in water or hidden; each child
			// is cast to Ball, so the group must hold only balls.
			for (Actor actor : getWorld().getBallGroup().getChildren())
			{

				Ball ball = (Ball) actor;
				if (ball.isInWater()) continue;
				if (!ball.isVisible()) continue;
				ball.toBigBall();
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "big_ball_item";
		}

	}

	public static class BulletProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();

			// Every visible board starts shooting with the argument 3; hidden boards are skipped.
			for (Actor actor : getWorld().getBoardGroup().getChildren())
			{
				if (!actor.isVisible()) continue;
				((Board) actor).beginShot(3);
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "bullet_item";
		}

	}

	public static class ChaosProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			// Only the first board of the group is affected, so the board group must not be empty
			// or get(0) throws.
			Board board = (Board) getWorld().getBoardGroup().getChildren().get(0);
			board.reverseDrag(10);
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "chaos";
		}
		
		@Override
		protected void playSound()
		{
			SoundPlayer.debuf(getWorld());
		}

	}

	public static class FireBall extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			for (Actor actor : getWorld().getBallGroup().getChildren())
			{
				Ball ball = (Ball) actor;
				if (ball.isInWater()) continue;
				if (!ball.isVisible()) continue;
				ball.tofireBall();
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "fire_ball_item";
		}

	}

	public static class HeavyBallProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			for (Actor actor : getWorld().getBallGroup().getChildren())
			{
				Ball ball = (Ball) actor;
				if (ball.isInWater()) continue;
				if (!ball.isVisible()) continue;
				ball.toHeavyBall();
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "heavy_ball_item";
		}
	}

	public static class InvertProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			Board board = (Board) getWorld().getBoardGroup().getChildren().get(0);
			// The value from reverseWorld becomes the delay; when it is above zero the contact
			// listener passes it to delayTo, which makes this the only kind here that can hold
			// back the pre-over checks.
			return board.reverseWorld();
		}

		@Override
		protected String getPropName()
		{
			return "invert";
		}
		
		@Override
		protected void playSound()
		{
			SoundPlayer.debuf(getWorld());
		}

	}

	public static class KillerProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			// Still goes through super, so this harmful pickup adds 20 score as well as costing a
			// life.
			getWorld().decreaseLife();
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "killer";
		}
		
		@Override
		protected void playSound()
		{
			SoundPlayer.debuf(getWorld());
		}

	}

	public static class LifeProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			getWorld().increaseLife(this);
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "heart_item";
		}

	}

	public static class MagnetProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();

			for (Actor actor : getWorld().getBoardGroup().getChildren())
			{
				if (!actor.isVisible()) continue;
				((Board) actor).ownMagnetFor(10);
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "magnet_item";
		}
		
		@Override
		protected void playSound()
		{
			SoundPlayer.magnet(getWorld());
		}
	}

	public static class MoneyProp extends Prop
	{
		/**
		 * Only the first mapLength entries of coinMap are drawn from; initProp rebuilds both on
		 * every reuse from the pool.
		 */
		protected int mapLength = 0;

		protected int[] coinMap =
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			getWorld().addMoney(this);
			return -1;
		}

		public float getMoneyValue()
		{
			// Draws one of the first mapLength slots; with the negative-level table 1, 2, 1 a
			// uniform draw gives 1 twice as often as 2, and otherwise the result is one of 3 to 7.
			return coinMap[MathUtils.nextInt(mapLength)];
		}

		@Override
		protected String getPropName()
		{
			return "money_item";
		}

		public void initProp(GameWorld world, float x, float y, Object data)
		{
			super.initProp(world, x, y, data);
			// Clears the whole table first, so values from the other table cannot remain in a
			// reused pooled instance.
			mapLength = 0;
			for (int i = 0; i < coinMap.length; i++)
			{
				coinMap[i] = 0;
			}

			// Negative level ids take the three-entry table; all others fill slots 0 to 4 with i +
			// 3, giving 3, 4, 5, 6, 7.
			if (world.getCurrentLevelId() < 0)
			{
				mapLength = 3;
				coinMap[0] = 1;
				coinMap[1] = 2;
				coinMap[2] = 1;
			} else
			{
				mapLength = 5;
				for (int i = 0; i < mapLength; i++)
					coinMap[i] = i + 3;
			}
		}
		
		@Override
		protected void playSound()
		{
			SoundPlayer.goldCoin(getWorld());
		}
	}

	/**
	 * Factory entry: getProp builds and adds one prop, and getWeight is its relative share of the
	 * draw in randGen.
	 */
	private interface PropGen
	{
		Prop getProp(GameWorld world, float x, float y, Object data);

		int getWeight();
	}

	public static class PropLongBoard extends Prop
	{

		final String spriteName = "longer_item";

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();

			// changeBoard(1) here, like changeBoard(-1) in PropShortBoard, goes to every visible
			// board.
			for (Actor actor : getWorld().getBoardGroup().getChildren())
			{
				if (!actor.isVisible()) continue;
				((Board) actor).changeBoard(1);
			}

			return -1;

		}

		@Override
		protected String getPropName()
		{
			return spriteName;
		}

		@Override
		protected void playSound()
		{
			SoundPlayer.longShort(getWorld());
		}

	}

	public static class PropShortBoard extends Prop
	{

		final String spriteName = "shorter_item";

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();

			for (Actor actor : getWorld().getBoardGroup().getChildren())
			{
				if (!actor.isVisible()) continue;
				((Board) actor).changeBoard(-1);
			}

			return -1;
		}

		@Override
		protected String getPropName()
		{
			return spriteName;
		}

		@Override
		protected void playSound()
		{
			// The shrinking pickup plays both the length-change sound and the debuff sound.
			SoundPlayer.longShort(getWorld());
			SoundPlayer.debuf(getWorld());
		}

	}

	public static class ShieldProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			getWorld().showShield();// 显示护盾
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "shield_item";
		}

	}

	public static class SlowBallProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			for (Actor actor : getWorld().getBallGroup().getChildren())
			{
				Ball ball = (Ball) actor;
				if (ball.isInWater()) continue;
				if (!ball.isVisible()) continue;
				ball.toSlowBall();
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "hourglass_item";
		}

	}

	public static class SlowBoardProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			// Every visible board gets a drag ratio of 0.4 with the argument 10.
			for (final Actor board : getWorld().getBoardGroup().getChildren())
			{
				if (!board.isVisible()) continue;
				((Board) board).setDragRatio(0.4f, 10);
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "slow";
		}

		@Override
		protected void playSound()
		{
			SoundPlayer.debuf(getWorld());
		}

	}

	public static class SplitBall extends Prop
	{

		final String spriteName = "split_ball_item";

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			GameWorld world = getWorld();

			boolean canSplit = false;

			// Only checks that at least one visible ball outside water exists, stopping at the
			// first; the split itself is done once by the world, not once per ball.
			for (final Actor actor : world.getBallGroup().getChildren())
			{
				Ball ball = (Ball) actor;
				if (ball.isInWater()) continue;
				if (!ball.isVisible()) continue;
				canSplit = true;
				break;
			}

			if (canSplit) world.breakBallTo3();
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "split_ball_item";
		}


	}

	/**
	 * Registered through addFastBall at index FAST of propGens.
	 */
	public static class ThunderBallProp extends Prop
	{

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();
			for (Actor actor : getWorld().getBallGroup().getChildren())
			{

				Ball ball = (Ball) actor;
				if (ball.isInWater()) continue;
				if (!ball.isVisible()) continue;
				ball.toFastBall();
			}
			return -1;
		}

		@Override
		protected String getPropName()
		{
			return "fast_ball_item";
		}

	}

	public static class TimeProp extends Prop
	{

		public final Image image = new Image();
		/**
		 * Reset to 5 on every initProp; only the endless case replaces it.
		 */
		protected float timeValue = 5f;
		protected boolean endlessMode = false;

		@Override
		protected float executePropEffect()
		{
			super.executePropEffect();

			final GameWorld world = getWorld();

			// Endless mode adds to the remaining time; otherwise the world freezes time, given
			// this prop.
			if (endlessMode)
				world.addTimeRemain(this);
			else
				world.frozenTime(this);

			return -1;

		}

		@Override
		protected String getPropName()
		{
			return "time_item";
		}

		public float getTimeValue()
		{
			return timeValue;
		}

		@Override
		public void initProp(GameWorld world, float x, float y, Object data)
		{
			super.initProp(world, x, y, data);
			timeValue = 5;
			endlessMode = false;
			// Endless mode applies only when the prop drops from a Block_MutiHit on a negative
			// level id; for example a full heal degree of 4 gives timeValue 3 * 4 = 12.
			if (data instanceof Block_MutiHit && world.getCurrentLevelId() < 0)
			{
				timeValue = 3 * ((Block_MutiHit) data).getFullHealDegree();
				endlessMode = true;
			}
		}

	}
	
	/**
	 * These indices must match the order of entries in propGens, since normalGens indexes it by
	 * them: LONG is entry 0 and SLOWBOARD entry 17.
	 */
	public final static int LONG = 0;
	public final static int SHORT = 1;
	public final static int SPLIT = 2;
	public final static int FIRE = 3;
	public final static int HEAVY = 4;
	public final static int FAST = 5;
	public final static int BIG = 6;
	public final static int SHIELD = 7;
	
	public final static int LIFE = 8;
	public final static int SLOW = 9;
	public final static int MONEY = 10;
	public final static int MAGNET = 11;
	public final static int BULLET = 12;
	public final static int FROZETIME = 13;
	public static final int INVERT = 14;
	public final static int CHAOS = 15;

	public final static int KILLER = 16;
	public final static int SLOWBOARD = 17;
	
	/**
	 * Eighteen generators, one per constant above and in the same order, with weights from 1 to 3.
	 */
	public static AbsPropGen[] propGens =
	{ new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addLongBoard(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addShortBoard(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addSplitBall(world, x, y, data);
		}
		public int getWeight()
		{
			return 3;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addFireBall(world, x, y, data);
		}
		public int getWeight()
		{
			return 1;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addHeavyBall(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addFastBall(world, x, y, data);
		}
		public int getWeight()
		{
			return 1;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addBigBall(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addShieldProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 3;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addLifeProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addSlowProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 1;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addMoneyProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addMagnetProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 1;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addBulletProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 1;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addTimeProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addInvertProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addChaosProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addKillerProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, new AbsPropGen()
	{

		@Override
		public Prop getProp(GameWorld world, float x, float y, Object data)
		{
			return addSlowBoardProp(world, x, y, data);
		}
		public int getWeight()
		{
			return 2;
		}

	}, };

	public static Prop addBigBall(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.BigBallProp.class);
	}

	public static Prop addBulletProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.BulletProp.class);
	}

	public static Prop addChaosProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.ChaosProp.class);
	}

	public static Prop addFastBall(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.ThunderBallProp.class);
	}

	public static Prop addFireBall(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.FireBall.class);
	}

	public static Prop addHeavyBall(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.HeavyBallProp.class);
	}

	public static Prop addInvertProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.InvertProp.class);
	}

	public static Prop addKillerProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.KillerProp.class);
	}
	
	public static Prop addLifeProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.LifeProp.class);
	}
	
	public static Prop addLongBoard(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.PropLongBoard.class);
	}

	public static Prop addMagnetProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.MagnetProp.class);
	}

	public static Prop addMoneyProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.MoneyProp.class);
	}

	/**
	 * Reuses a pooled instance of the class when one is free; initProp runs before world.addProp
	 * so the prop has its sprite, body and position when the world receives it.
	 */
	public static Prop addProp(GameWorld world, float x, float y, Object data, Class<? extends Prop> clazz)
	{
		Prop prop = Pools.obtain(clazz);
		prop.initProp(world, x, y, data);
		world.addProp(prop);
		return prop;
	}

	public static Prop addShieldProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, ShieldProp.class);
	}

	public static Prop addShortBoard(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.PropShortBoard.class);
	}

	public static Prop addSlowBoardProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.SlowBoardProp.class);
	}

	public static Prop addSlowProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.SlowBallProp.class);
	}

	public static Prop addSplitBall(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.SplitBall.class);
	}

	public static Prop addTimeProp(GameWorld world, float x, float y, Object data)
	{
		return addProp(world, x, y, data, Prop.TimeProp.class);
	}

	public static boolean checkPropPreGameOver(GameWorld world)
	{
		// Both checks read the same static stamp, so a delay set by any prop holds back the
		// game-over and victory checks alike.
		return getTimeCounter(world).isFuture(preOverPassTimeStamp);
	}

	public static boolean checkPropPreVectory(GameWorld world)
	{
		return getTimeCounter(world).isFuture(preOverPassTimeStamp);
	}

	public static void delayTo(GameWorld world, float delay)
	{
		// Overwrites rather than extends the stamp: with current time 12 and delay 5 it becomes
		// 17, even if an earlier call had set 20.
		preOverPassTimeStamp = getTimeCounter(world).getCurrentTime() + delay;
	}

	private static TimeCounter getTimeCounter(GameWorld world)
	{
		return world.getPlayingTC();
	}

	/**
	 * Uses the same _skin suffix rule that initProp applies to sprite names.
	 */
	public static String getTimePropName(GameInfo gameInfo)
	{
		int skin = gameInfo.getSkin();
		if (skin == GameInfo.COLORFULL)
			return TIMEPROPNAME + "_skin";
		else
			return TIMEPROPNAME;
	}

	/**
	 * Weighted pick: each generator index is written into randMap as many times as its weight,
	 * then one slot is drawn; an empty array returns null.
	 */
	public static AbsPropGen randGen(Array<AbsPropGen> gens)
	{
		if (0 == gens.size)
		{
			return null;
		} else
		{
			int weights = 0;
			for (int i = 0; i < gens.size; i++)
			{
				weights += gens.get(i).getWeight();
			}
			// randMap is shared and only grows, so a later call with a smaller total reuses it and
			// reads only its first weights slots.
			if (randMap.length < weights) randMap = new int[weights];
			
			int j = 0;
			for (int i = 0; i < gens.size; i++)
			{
				for (int e = 0; e < gens.get(i).getWeight(); e++)
				{
					randMap[j++] = i;
				}
			}
			// If nextInt(n) returns 0 to n-1, weights 2, 2, 3 fill randMap with 0, 0, 1, 1, 2, 2,
			// 2, and a draw of 4 returns the generator at index 1.
			int seq = MathUtils.nextInt(weights);
			return gens.get(randMap[seq]);
		}
	}

	private static final String TIMEPROPNAME = "time_item";
	private float disappearPosition = 0;
	/**
	 * Static, so one stamp is shared by every prop and every world, and outlives pooled instances.
	 */
	private static float preOverPassTimeStamp = 0;
	private static final boolean debug = false;

	/**
	 * Eleven generators, leaving out life, money, time, invert, chaos, killer and slow-board; it
	 * reads propGens during static initialisation, so it must stay declared after propGens.
	 */
	public static PropGen[] normalGens =
	{ propGens[Prop.LONG], propGens[Prop.SHORT], propGens[Prop.SPLIT], propGens[Prop.FIRE], propGens[Prop.HEAVY], propGens[Prop.FAST],
			propGens[Prop.BIG], propGens[Prop.SHIELD], propGens[Prop.SLOW], propGens[Prop.MAGNET], propGens[Prop.BULLET] };

	static int[] randMap = new int[80];

	/**
	 * Runs once as a single action: puts the pickup particles while the body position is still
	 * readable, hides and detaches the prop, then frees it to its pool; returning true ends the
	 * action.
	 */
	private Action removeAction = new Action()
	{

		@Override
		public boolean act(float delta)
		{
			putRemoveAni();
			setVisible(false);
			getParent().removeActor(Prop.this);
			// Pools.free calls reset, which is empty here, so state is restored by initProp on the
			// next obtain instead.
			Pools.free(Prop.this);
			return true;
		}
	};

	WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener()
	{

		@Override
		public void beginContact(WorldContactListener.BeginContactEvent event)
		{
			WorldActor anotherActor = event.getAnotherActor();
			// Contact with a board can fire more than once before the prop is removed; checking by
			// identity for the queued removal action applies the effect once, and the prop is not
			// freed to the pool twice.
			if (anotherActor instanceof Board && !Prop.this.getActions().contains(Prop.this.removeAction, true))
			{
				// A positive return is treated as a delay on the playing time counter; the -1
				// returned by most kinds means none.
				float delay = executePropEffect();
				if (delay > 0) delayTo(anotherActor.getWorld(), delay);
				Prop.this.addAction(Prop.this.removeAction);
			}
		}
	};

	@Override
	public void act(float delta)
	{
		super.act(delta);
		// Props that fall below disappearPosition are removed without any effect; for a height of
		// 40 that is y below 87.
		if (getY() < disappearPosition)
		{
			// Checked by identity so the removal is queued only once while it waits to run.
			if (!Prop.this.getActions().contains(Prop.this.removeAction, true))
			{
				Prop.this.addAction(Prop.this.removeAction);
			}
		}
	}

	@Override
	protected Body createBody(GameWorld world, Sprite sprite)
	{
		float x = sprite.getX();
		float y = sprite.getY();
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		Body body = null;

		// A pooled prop keeps its body, which is reused only when it belongs to the current Box2D
		// world, then moved and resized to the new sprite; otherwise a new prop body is created.
		if (getBody() != null && getBody().getWorld() == world.getBox2DWorld())
		{
			body = getBody();
			setPosition(x, y);
			Box2DUtils.setBodySize(body, w, h);
		} else
		{
			body = Box2DElementFactory.createProp(world.getBox2DWorld(), x, y, w, h);
		}
		return body;
	}

	protected float executePropEffect()
	{
		// Every kind adds this score and plays its sound; subclasses change playSound rather than
		// this step.
		getWorld().addScore(20);
		playSound();
		return -1;
	}

	protected abstract String getPropName();

	public void initProp(GameWorld world, float x, float y, Object data)
	{
		// Sprite lookups append _skin when the colourful skin is selected.
		String skinSubfix = world.getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL ? "_skin" : "";
		
		Sprite sprite = null;
		try
		{
			sprite = world.getScreen().getSkin().getSprite(getPropName() + skinSubfix);
		}catch(Exception e)
		{
			// fall back to the sprite without the skin suffix
			Log.e(getPropName() + skinSubfix + " do not exist.");
			sprite = world.getScreen().getSkin().getSprite(getPropName());
		}
		
		// Clamps only the right edge inside the world: with offset 0, width 480 and a sprite 60
		// wide, x = 450 becomes 420; the left edge is not checked.
		float minx = world.getWorldOffsetX(), maxx = minx + world.getWorldWidth();
		if (x + sprite.getWidth() > maxx) x = maxx - sprite.getWidth();
		this.initalActor(world, GetBoss.locateAt(sprite, x, y));
		getSprite().setOrigin(getWidth() / 2, getHeight() / 2);
		// Scaled to 70 percent about its centre, which is why the origin is set first.
		getSprite().setScale(0.7f);
		// Each prop falls straight down with a fixed velocity of -140 on y.
		setVel(0, -140);
		// Restores full opacity, since a pooled instance keeps its colour from earlier use.
		getColor().a = 1;
		disappearPosition = 127f - this.getHeight();
		// Pooled instances keep their listeners, so the contact listener is added only on first
		// use and never registered twice.
		boolean hasListener = getListeners().contains(listener, true);
		if (!hasListener) addListener(listener);
	}


	protected void playSound()
	{
		SoundPlayer.buffSound(getWorld());
	}

	protected void putRemoveAni()
	{
		// Clears particles bound to this prop before putting the item_get effect at the body
		// position.
		getWorld().getWorldAnimationPlayer().getParPlayer().clearParticle(this);
		float putX = this.getBodyX(), putY = this.getBodyY();
		getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.item_get, putX, putY);
	}

	/**
	 * Left empty: removeAction frees the prop to its pool, and initProp sets its state again on
	 * reuse.
	 */
	@Override
	public void reset()
	{

	}

}
