/*
 * Decides when a level may end and holds two listener lists for world events. Deciders are
 * gathered between addBegin and addEnd, and addEnd narrows them to the highest-priority kind
 * present: bosses, then scene blocks, then light blocks. checkAllowPassLevel is polled repeatedly.
 * A once decider, if set, answers alone. Otherwise every remaining decider must allow, and the
 * first time they all agree a one-second wait on the playing time counter starts before true is
 * returned. clearManager resets listeners, deciders and that wait.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.BlockFactory;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Light;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_2;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_3;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_4;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_5;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class GameWorldEventManager {
	public final EventHandler<StateChangeEvent> stateChangeEventHandler = new EventHandler<StateChangeEvent>();

	public final EventHandler<BallResetEvent> ballResetEventHandler = new EventHandler<BallResetEvent>();

	/**
	 * When non-null, this replaces the andDeciders list entirely in checkAllowPassLevel, with no
	 * one-second wait.
	 */
	PassLevelDecider onceDecider = null;
	Array<PassLevelDecider> andDeciders = new Array<PassLevelDecider>();
	/**
	 * Point on the playing time counter after which the level passes; -1 means the wait has not
	 * started.
	 */
	float passLevelTimeStamp = -1f;

	final GameWorld gameWorld;

    public GameWorldEventManager(GameWorld gameWorld) {

		this.gameWorld = gameWorld;
    }

	private void clearDeciders() {
		andDeciders.clear();
		setOnceDecider(null);
	}

	private boolean isBoss(PassLevelDecider decider) {
		if ((decider instanceof Boss_1) || (decider instanceof Boss_2)
				|| (decider instanceof Boss_3) || (decider instanceof Boss_4)
				|| (decider instanceof Boss_5)) {
			return true;
		}

		return false;
	}

    void addAndDecider(Group blockGroup) {
		for(Actor actor : blockGroup.getChildren()) {
			if(actor instanceof PassLevelDecider) {
				addAndDecider((PassLevelDecider)actor);
			}
		}
	}

	/**
	 * A decider that is not volatile and already allows passing can never block, so it is skipped;
	 * only volatile or currently refusing deciders are kept. Duplicates are detected by identity.
	 */
	void addAndDecider(PassLevelDecider decider) {
		if( decider == null ) return;
		if( decider.volatileDecider() || !decider.allowPassLevel()) {
            if(!andDeciders.contains(decider, true)) {
                andDeciders.add(decider);
            }
		}	
	}
	
	void addBegin() {
		clearDeciders();
	}

	/**
	 * Keeps one kind in priority order: if any boss is present only bosses stay, else if any scene
	 * block only scene blocks stay, else if any Block_Light only those stay; otherwise the list is
	 * unchanged. For example {boss, light block, scene block} becomes {boss}.
	 */
	void addEnd() {
		BlockFactory factory = gameWorld.getBlockFactory();
		int bossInWorld = 0;
		int senceBlockInWorld = 0;
		int lightBlockInWorld = 0;
		for(PassLevelDecider decider : andDeciders) {
			if(decider instanceof Block) {
				Block block = (Block)decider;
				if(block instanceof Block_Light) {
					lightBlockInWorld = 1;
				}
				if( factory.isSenceBlock(block) ) {
					senceBlockInWorld = 1;
				}
			}
			else if(isBoss(decider)) {
				bossInWorld = 1;
			}
		}

		// 只留下boss了。
		if(bossInWorld != 0) {
			// Walking backwards lets removeIndex shift only entries already visited.
			for(int i = andDeciders.size - 1; i >= 0; i -- ) {
				if( !isBoss(andDeciders.get(i)) ){
					andDeciders.removeIndex(i);
				}
			}
		}
		else if( senceBlockInWorld != 0 ) {
			for(int i = andDeciders.size - 1; i >= 0; i -- ) {
				  if(!factory.isSenceBlock(andDeciders.get(i))) {
					  andDeciders.removeIndex(i);
				  }
			}
		}
		else if(lightBlockInWorld != 0) {
			for(int i = andDeciders.size - 1; i >= 0; i --) {
				if(!(andDeciders.get(i) instanceof Block_Light)) {
					andDeciders.removeIndex(i);
				}
			}
		}
		
	}
	
	void addTimePassLevelDecider(TimeCounter tc, float time) {
		setOnceDecider(new TimePassLevelLimit(tc, time));			
	}

	boolean checkAllowPassLevel() {
		if (onceDecider != null) {
			return onceDecider.allowPassLevel();
		}

		boolean resultPassLevel = true;
		// Stops at the first refusing decider. Deciders that allow and are not volatile are
		// removed, so later polls skip them; volatile ones stay because their answer can change.
		for (int i = andDeciders.size - 1; i >= 0; i--) {
			PassLevelDecider decider = andDeciders.get(i);
			if (!decider.allowPassLevel()) {
				resultPassLevel = false;
				break;
			}
			if (!decider.volatileDecider()) {
				andDeciders.removeIndex(i);
			}
		}

		TimeCounter playingTimeCounter = gameWorld.getPlayingTC();
		// The first poll where all agree starts a one-second grace: a current time of 10 sets the
		// stamp to 11.
		if (resultPassLevel && passLevelTimeStamp < 0f) {
			passLevelTimeStamp = playingTimeCounter.getCurrentTime() + 1f;
		}

		// Once the stamp is set the result depends only on time, so a decider refusing afterwards
		// does not cancel the pass.
		if (passLevelTimeStamp > 0 && playingTimeCounter.isPast(passLevelTimeStamp)) {
			resultPassLevel = true;
		} else {
			resultPassLevel = false;
		}

		return resultPassLevel;
	}

    /**
     * Listeners are cleared only when source is a GameWorld, while deciders and the stamp are
     * always reset.
     */
    public void clearManager(Object source) {
		stateChangeEventHandler.clearListeners(source);
		ballResetEventHandler.clearListeners(source);
		clearDeciders();
		passLevelTimeStamp = -1f;
	}
	
	void removeDecider(PassLevelDecider decider) {
		andDeciders.removeValue(decider, true);
	}
	
	/**
	 * A non-null decider empties the and list; passing null only removes the override.
	 */
	void setOnceDecider(PassLevelDecider decider) {
		onceDecider = decider;
		if( decider != null ) {
			andDeciders.clear();
		}
	}

	/**
	 * True from the first poll where all deciders agreed until clearManager resets the stamp.
	 */
	public boolean waitingForVectory() {
		return passLevelTimeStamp > 0;
	}
	
	// 事件定义
	public static interface PassLevelDecider {
		/**
		 * 返回true说明该方块通过。返回false说明该方块不同意通行
		 */
		public boolean allowPassLevel();
		/**
		 * 返回false说明该方块是块本身的一条属性，不随着sprite的变化而改动。
		 * 比如奖励块，奖励方块的存在不需要阻止passlevel的到来。
		 * 
		 * 返回true说明只是sprite的一种状态，sprite消失或者转换只是意味着这个状态的转化。
		 * 比如油桶引爆的时候他的存在是必须的。但是仅仅在引爆的这段时间阻止level的结束。
		 */
		public boolean volatileDecider();
	}
	/**
	 * Allows passing once the given time has elapsed on the counter; it is not volatile.
	 */
	private static class TimePassLevelLimit implements PassLevelDecider {
		private float passLevelTimeStamp = 0F; 
		private TimeCounter timeCounter = null;
		
		/**
		 * @param time 从现在开始以后经过的时间就可以视为passLevel。
		 */
		public TimePassLevelLimit(TimeCounter tc, float time) {
			timeCounter = tc;
			passLevelTimeStamp = tc.getCurrentTime() + time;
		}
		
		@Override
		public boolean allowPassLevel() {
			return timeCounter.isPast(passLevelTimeStamp);
		}

		@Override
		public boolean volatileDecider() {
			return false;
		}
		
	}

	public static class BallResetEvent extends Event {

	}

	public static class StateChangeEvent extends Event {

        public GameWorld.WorldState oldState;
        public GameWorld.WorldState newState;
    }

	public static interface StateChangeListener<ABSTRACTEVENT extends Event> {
		public void handle(ABSTRACTEVENT event);
	}

	/**
	 * Listeners run in the order they were added; fireEvent_StateChange does nothing unless the
	 * source is a GameWorld.
	 */
	public static class EventHandler<ABSTRACTEVENT extends Event> {
		private Array<StateChangeListener<ABSTRACTEVENT>> listeners = new Array<StateChangeListener<ABSTRACTEVENT>>();

		private void clearListeners(Object source) {
			if(source instanceof GameWorld) {
				listeners.clear();
			}
		}

		public void addAListener(StateChangeListener<ABSTRACTEVENT> ls) {
			listeners.add(ls);
		}

		public void fireEvent_StateChange(Object source, ABSTRACTEVENT event) {
            if(!(source instanceof GameWorld)) return;
			for (StateChangeListener<ABSTRACTEVENT> l : listeners) {
				l.handle(event);
			}
		}

		public void removeListener(StateChangeListener<ABSTRACTEVENT> ls) {
			listeners.removeValue(ls, true);
		}
	}
}
