/*
 * Builds one ParticleEffectPool for each entry of particalFiles from a Skin. It hands pooled
 * effects to a ParticalPlayer, placed either at a point or at an actor's centre. MyParticalPlayer
 * keeps the effects it receives and can make each one follow an actor; it frees them to their pool
 * when they complete or are cleared. ParPlayerActor drives that player from the scene2d act and
 * draw cycle. ParPutAction puts one effect when it runs, and ParLoopPutAction keeps putting
 * effects on a clock through the putter of the actor's world screen.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.utils.Clock;

/**
 * 粒子效果加载管理器, 按索引从池中取出粒子效果, 交给粒子播放器播放
 * */
public class ParticalEffectPutter {
	
	/**
	 * Receives obtained effects; the two-argument form ties an effect to an actor it should
	 * follow, and clearParticle drops all of them.
	 */
	public static interface ParticalPlayer {
		public void addAParticle(PooledEffect effect);
		public void addAParticle(PooledEffect effect, Actor pursue);
		public void clearParticle();
	}
	
	/**
	 * act only records delta in the player and draw advances and renders the effects, so effects
	 * move only when the stage both acts and draws this actor.
	 */
	public static class ParPlayerActor extends Actor {
		MyParticalPlayer player = new MyParticalPlayer();

		@Override
		public void act(float delta) {
			super.act(delta);
			player.update(delta);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			player.draw(batch);
		}
		
		public MyParticalPlayer getPlayer() {
			return player;
		}
		
	}
	
	/**
	 * act always returns false, so the action stays on its actor until removed; on each call where
	 * the actor is visible and clock.checkAlarm() is true, it puts effect parIndex through the
	 * putter of the actor's world screen, following the actor.
	 */
	public static class ParLoopPutAction extends Action {
		WorldActor actor;
		ParticalPlayer player;
		Clock clock;
		int parIndex;
		
		@Override
		public boolean act(float delta) {
			if(actor.isVisible()) {
				if(clock.checkAlarm()) {
					actor.getWorld().getScreen().parPutter.putPartical(parIndex, player, actor);
				}
			}
			return false;
		}

		/**
		 * Returns the WorldActor set by init, not the actor scene2d attached the action to.
		 */
		@Override
		public WorldActor getActor() {
			return actor;
		}

		/**
		 * Must run before the action acts, since act dereferences actor, clock and player; the
		 * clock's last stamp is also cleared here.
		 */
		public void init(WorldActor actor, ParticalPlayer player, Clock clock, int parIndex) {
			this.actor = actor;
			this.player = player;
			this.clock = clock;
			this.parIndex = parIndex;
			clock.clearLastStamp();
		}

		public void setClockCycle(float time) {
			Clock.setLoopCycle(clock, time);
		}
		
		public void setParIndex(int parIndex) {
			this.parIndex = parIndex;
		}
		
	}

	/**
	 * effects and pursueActors are parallel arrays: index i of each refers to the same effect, and
	 * a null actor means the effect stays where it was put.
	 */
	public static class MyParticalPlayer implements ParticalPlayer {
		
		private Array<Actor> pursueActors = new Array<Actor>();
		private Array<PooledEffect> effects = new Array<PooledEffect>();
		
		/**
		 * Delta stored by update and consumed by the next draw.
		 */
		private float particleDeltaTime = 0;
		/**
		 * Frees the effect to its pool, then removes both entries at the same index so the arrays
		 * stay aligned.
		 */
		private void removeEffect(int index) {
			effects.get(index).free();
			effects.removeIndex(index);
			pursueActors.removeIndex(index);
		}
		
		@Override
		public void addAParticle(PooledEffect effect) {
			this.addAParticle(effect, null);
		}
		
		@Override
		public void addAParticle(PooledEffect effect, Actor pursue) {
			// A null effect is ignored, so neither array grows.
			if(effect == null) return;
			effects.add(effect);
			pursueActors.add(pursue);
			if(effects.size != pursueActors.size) {
				throw new RuntimeException("addAPursue actor exception.");
			}
		}
		
		@Override
		public void clearParticle() {
			// Frees every effect to its pool, then empties both arrays.
			if(effects.size == 0) return;
			int size = effects.size;
			for(int i = size - 1; i >= 0; i --) {
				effects.get(i).free();
			}
			effects.clear();
			pursueActors.clear();
		}
		
		/**
		 * Removes only effects following this actor, compared by identity; walking from the end
		 * keeps the indices not yet visited valid while entries are removed.
		 */
		public void clearParticle(Actor actor) {
			int size = effects.size;
			for(int i = size - 1; i >= 0; i --) {
				if(pursueActors.get(i) == actor) {
					removeEffect(i);
				}
			}
		}
		
		/**
		 * Advances each effect by the delta stored since the last draw and sets that delta back to
		 * zero, so a second draw without an act in between renders without advancing. Followed
		 * effects move to their actor's centre first, and completed ones are freed and removed;
		 * iterating backwards keeps removal from skipping entries.
		 */
		public void draw(Batch batch) {
			float delta = particleDeltaTime;
			particleDeltaTime = 0;
			int size = effects.size;
			for(int i = size - 1; i >= 0; i --) {
				PooledEffect ef = effects.get(i);
				Actor pu = pursueActors.get(i);
				if(pu != null) {
					ef.setPosition(
							pu.getX() + pu.getWidth() / 2, pu.getY() + pu.getHeight() / 2);
				}
				ef.draw(batch, delta);
				if(ef.isComplete()) {
					removeEffect(i);
				}
			}
		}
		
		public void update(float delta) {
			particleDeltaTime = delta;
		}
		
	}
	
	/**
	 * act returns true, so the action finishes after one call, putting effect parIndex at the
	 * actor's centre only if the actor is visible at that moment.
	 */
	public static class ParPutAction extends Action {
		ParticalEffectPutter putter;
		int parIndex;
		ParticalPlayer player;
		Actor actor;
		
		@Override
		public boolean act(float delta) {
			if(actor.isVisible()) putter.putPartical(parIndex, player, actor);
			return true;
		}

		public void init(ParticalEffectPutter putter, int parIndex,
				ParticalPlayer player, Actor actor) {
			this.parIndex = parIndex;
			this.player = player;
			this.actor = actor;
			this.putter = putter;
		}
		
		/**
		 * Drops references when the action returns to its pool; a parIndex of -1 would be rejected
		 * by the range check in putPartical.
		 */
		@Override
		public void reset() {
			super.reset();
			parIndex = -1;
			player = null;
			actor = null;
			putter = null;
		}
		
	}
	
	public static String[] particalFiles = {
		"particle/attack/hit_l",			//0 打到物块后的击中效果（大）
		"particle/attack/hit_s",			//1 打到物块后的击中效果（小）
		"particle/ball/ball_big",			//2 大球带上的粒子
		"particle/ball/ball_fire", 			//3 火焰球带上的粒子
		"particle/ball/ball_heavy", 		//4 沉重球带上的粒子
		"particle/ball/ball_stand", 		//5 普通球带上的粒子
		"particle/ball/ball_thunder", 		//6 雷电球带上的粒子
		"particle/board/board_fast", 		//7 道具加速后的痕迹
		"particle/board/board_slow", 		//8 道具减速后的痕迹
		"particle/board/board_stand", 		//9 普通速度下的痕迹
		"particle/boom/boom", 				//10 爆炸道具炸开后的效果
		"particle/door/door", 				//11 门留下的粒子
		"particle/heart_up/heart_up_hit", 	//12 击中奖励球上的粒子
		"particle/heart_up/heart_up_locus", //13 奖励球留下的痕迹
		"particle/item/item_get", 			//14 获得道具
		"particle/item/item_locus", 		//15 掉落道具留下的痕迹
		"particle/time_stop/time_stop_hit", //16 时间减速球的击中效果
		"particle/time_stop/time_stop_locus", //17 时间减速球的痕迹效果
	};
	
	public static final int hit_l = 0;
	public static final int hit_s = 1;
	public static final int ball_big = 2;
	public static final int ball_fire = 3;
	public static final int ball_heavy = 4;
	public static final int ball_stand = 5;
	public static final int ball_thunder = 6;
	public static final int board_fast = 7;
	public static final int board_slow = 8;
	public static final int board_stand = 9;
	public static final int boom = 10;
	public static final int door = 11;
	public static final int heart_up_hit = 12;
	public static final int heart_up_locus = 13;
	public static final int item_get = 14;
	public static final int item_locus = 15;
	public static final int time_stop_hit = 16;
	public static final int time_stop_locus = 17;
	
	/**
	 * Actions.action takes the instance from the libGDX pool and sets that pool on it, so it goes
	 * back once removed from its actor.
	 */
	public static ParLoopPutAction getParLoopPutAction(WorldActor actor, ParticalPlayer player, Clock clock, int parIndex) {
		ParLoopPutAction act = Actions.action(ParLoopPutAction.class);
		act.init(actor, player, clock, parIndex);
		return act;
	}
	
	public static ParPutAction getParPutAction(Actor actor, int parIndex, 
			ParticalPlayer player, ParticalEffectPutter putter) {
		ParPutAction act = Actions.action(ParPutAction.class);
		act.init(putter, parIndex, player, actor);
		return act;
	}
	
	/**
	 * Uses the putter owned by the actor's world screen.
	 */
	public static ParPutAction getParPutAction(WorldActor actor, int parIndex, 
			ParticalPlayer player) {
		return getParPutAction(actor, parIndex, player, actor.getWorld().getScreen().parPutter);
	}
	
	ParticalPlayer player;
	/**
	 * One pool per file, indexed like particalFiles and the constants above.
	 */
	public ParticleEffectPool[] pools = new ParticleEffectPool[particalFiles.length];
	
	/**
	 * Each effect must exist in the skin under its file path; each pool starts with capacity 1 and
	 * keeps at most 3 free effects.
	 */
	public ParticalEffectPutter(Skin skin) {
		for(int i = 0; i < pools.length; i ++) {
			ParticleEffect par = skin.get(particalFiles[i], ParticleEffect.class);
			pools[i] = new ParticleEffectPool(par, 1, 3);
		}
	}

	/**
	 * Uses the player set by setPlayer, which must be called first.
	 */
	public void putPartical(int index, float x, float y) {
		putPartical(index, x, y, player);
	}
	
	/**
	 * index must lie within pools, as this form does not range-check it. reset after setPosition
	 * restarts the obtained effect, which may be a reused one, before the player takes it.
	 */
	public void putPartical(int index, float x, float y, ParticalPlayer player) {
		PooledEffect effect = pools[index].obtain();
		effect.setPosition(x, y);
		effect.reset();
		player.addAParticle(effect);
	}
	
	/**
	 * Out-of-range indices are ignored. The start point is the actor's centre, e.g. x 10 with
	 * width 20 gives 20, and the player then keeps the effect on that centre at each draw.
	 */
	public void putPartical(int index, ParticalPlayer player, Actor pursue) {
		if(index < 0 || index >= pools.length) {
			return;
		}
		float x = pursue.getX() + pursue.getWidth() / 2;
		float y = pursue.getY() + pursue.getHeight() / 2;
		
		PooledEffect effect = pools[index].obtain();
		effect.setPosition(x, y);
		effect.reset();
		player.addAParticle(effect, pursue);
	}
	
	public void setPlayer(ParticalPlayer player) {
		this.player = player;
	}
	
}
