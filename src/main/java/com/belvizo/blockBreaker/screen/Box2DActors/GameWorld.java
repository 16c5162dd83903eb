/*
 * Runs one level of the block-breaking game as a scene2d Group that owns a Box2D World and
 * separate child groups for blocks, a backup block set, props, bosses, balls, bullets, the board
 * and other actors. Each act call goes first to the current WorldState and then to the children.
 * PlayingState steps physics at a fixed rate, drains the queue of booming blocks, counts down the
 * remaining time and checks for game over or victory. Entering a state fires a state-change event,
 * notifies WorldActors in the boss and board groups, and then exits the old state. Entering the
 * ready state rebuilds the level through resetToLevel. Lives, score, money, time and the star
 * rating live in fields and are pushed to the GameScreen UI and to GameInfo.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActions.AutoRestoreAction;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block;
import com.belvizo.blockBreaker.screen.Box2DActors.block.BlockFactory;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_Light;
import com.belvizo.blockBreaker.screen.Box2DActors.block.Block_MutiHit;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_1;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_2;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_3;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_4;
import com.belvizo.blockBreaker.screen.Box2DActors.boss.Boss_5;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.GameScreen;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.TimeUsedTip;
import com.belvizo.blockBreaker.screen.effect.PooledGroup;
import com.belvizo.blockBreaker.screen.effect.PooledImage;
import com.belvizo.blockBreaker.screen.effect.PooledLabel;
import com.belvizo.blockBreaker.screen.effect.WorldAnimationPlayer;
import com.belvizo.blockBreaker.ui.SetText;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.LoopQueue;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;
import com.belvizo.blockBreaker.utils.TimeCounter;

import java.util.Queue;

public class GameWorld extends Group implements Disposable {

	/**
	 * Indices into the states array. isState, isInState, switchState and getSwitchAction all take
	 * one of these values.
	 */
	public static final int GS_PAUSING = 2;
	public static final int GS_PLAYING = 1;
	public static final int GS_READY = 0;
	public static final int GS_CRASH = 4;
	public static final int GS_PRECREASH = 3;
	public static final int GS_VECTORY = 5;

	/**
	 * Upper bound for lifeCount. Once it is reached, increaseLifeCount returns false and leaves
	 * the count alone.
	 */
	private final static int LIFEMAX = 4;
	/**
	 * Position and velocity iteration counts passed to every world.step call in
	 * PlayingState.updateBox2dWorld.
	 */
	public final static int POSITERATORNUM = 4;
	public final static int VELITERATORNUM = 8;
	public static final boolean debugWorldState = false;

	/**
	 * Fixed physics step of 1/60 s. MAXSTEPNUM caps a single frame at two of these steps, so a
	 * slow frame cannot trigger a long run of catch-up steps.
	 */
	public static final float STEPTIME = 1 / 60f;
	public static final int MAXSTEPNUM = 2;

	/**
	 * The order here matters. screen must be set before constructStateActing, because the sound
	 * player reads the game from it. The groups, listener, factory and level id must all exist
	 * before the ready state is entered, because that entry builds the first level.
	 */
	public GameWorld(GameScreen screen, int mode, int startLevel) {
		super();
		this.screen = screen;

		constructStateActing();
		listener = new WorldContactListener(this);

		animationPlayer = new WorldAnimationPlayer();
		blockFactory = new BlockFactory(this);

		bossGroup = new Group();
		propGroup = new Group();
		otherGroup = new Group();
		bulletGroup = new BulletGroup();
		// Overriding setVisible means any change to this group's visibility is also passed to
		// WorldActor.setOnBlockBox for the group. This includes the toggle made by
		// blockSwitchAction.
		blockGroup = new ActorPool() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				WorldActor.setOnBlockBox(this, visible);
			}
		};

		blockGroup_backUp = new ActorPool() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				WorldActor.setOnBlockBox(this, visible);
			}
		};
		
		
		ballGroup = new Group();
		boardGroup = new Group();
		
		// One rectangle covering the play area is shared by both block groups for culling, so
		// blocks outside it are not drawn.
		Rectangle cullRect = new Rectangle(worldOffsetX, worldOffsetY,
				worldWidth, worldHeight);
		blockGroup.setCullingArea(cullRect);
		blockGroup_backUp.setCullingArea(cullRect);

		// Only boardGroup can receive touch input; every other group is disabled.
		bossGroup.setTouchable(Touchable.disabled);
		propGroup.setTouchable(Touchable.disabled);
		otherGroup.setTouchable(Touchable.disabled);
		bulletGroup.setTouchable(Touchable.disabled);
		blockGroup.setTouchable(Touchable.disabled);
		blockGroup_backUp.setTouchable(Touchable.disabled);
		ballGroup.setTouchable(Touchable.disabled);
		boardGroup.setTouchable(Touchable.enabled);
		
		bulletGroup.setTransform(false);

		
		
		// The order of addActor sets the draw order. The animation player is drawn first,
		// underneath everything, and the board last, on top.
		addActor(animationPlayer);
		addActor(bulletGroup);
		addActor(blockGroup);
		addActor(blockGroup_backUp);
		addActor(propGroup);
		addActor(bossGroup);
		addActor(ballGroup);
		addActor(otherGroup);
		addActor(boardGroup);


		setCurrentLevelId(startLevel);

		// This is the first call to enterState, and currentState is still null. No change event
		// fires and no exitState runs; ReadyState.enterState then calls resetToLevel on the id set
		// just above.
		states[GS_READY].enterState();

		setOrigin(240f, 400f);

		// Built after the first reset. While the action runs, timeRemainFrozen is true, so
		// updateTimeRemain stops draining the clock. Its default length is 10 s, frozenTime
		// restarts it with a prop's length, and PlayingState.exitState ends it early.
		frozenAction = AutoRestoreAction.getAction(this, getPlayingTC(),
				new AutoRestoreAction.ProFun() {

					@Override
					public void excuteEffect(AutoRestoreAction target) {
						timeRemainFrozen = true;
					}

					@Override
					public void restoreEffect(AutoRestoreAction target) {
						timeRemainFrozen = false;
					}

				}, 10f);

	}

	/**
	 * Holds the state objects, indexed by the GS_ constants. Only indices 0 to 5 are filled, by
	 * constructStateActing.
	 */
	private WorldState[] states;

	/**
	 * lastState is overwritten on every successful enterState with the state that was current just
	 * before. PlayingState.enterState reads it to pick its setup work.
	 */
	private WorldState currentState;
	private WorldState lastState;

	/**
	 * A non-static inner class, so each state reads and changes the fields of its enclosing
	 * GameWorld directly.
	 */
	public abstract class WorldState {
		/**
		 * Reset to zero on each entry and advanced only by act. CrashedState uses it for its 0.2 s
		 * timeout.
		 */
		private float stateTime = 0f;
		private String stateName = "undefined";

		private final int stateIndex;

		public WorldState(String stateName, int stateIndex) {
			this.stateName = stateName;
			this.stateTime = 0f;
			this.stateIndex = stateIndex;
		}

		/**
		 * The event comes from a pool and is freed as soon as fireEvent_StateChange returns.
		 * Handlers must not keep a reference to it after that.
		 */
		private void fireEventChangeEvent(WorldState oldState,
				WorldState newState) {
			GameWorldEventManager.StateChangeEvent event = Pools.obtain(GameWorldEventManager.StateChangeEvent.class);
			event.oldState = oldState;
			event.newState = newState;
			eventManager.stateChangeEventHandler.fireEvent_StateChange(
					GameWorld.this, event);
			Pools.free(event);
		}

		/**
		 * Walks the group recursively. A child that is both a WorldActor and a Group is notified
		 * itself, and so are its descendants.
		 */
		private void notifyWorldActorStateChanged(Group group,
				WorldState oldState, WorldState newState) {
			for (Actor child : group.getChildren()) {
				if (child instanceof WorldActor) {
					((WorldActor) child).worldStateChange(oldState, newState);
				}

				if (child instanceof Group) {
					notifyWorldActorStateChanged((Group) child, oldState,
							newState);
				}
			}
		}

		/**
		 * <b>the progressing call of this method depend on GameWorld's act method.</b>
		 */
		public void act(float delta) {
			stateTime += delta;
		}

		public void draw(Batch batch, float parentAlpha) {

		}

		/**
		 * Does nothing and returns false if this state is already current. Otherwise it fires the
		 * event, notifies actors and calls the old state's exitState while currentState still
		 * points to the old state, and only then switches. Subclasses run their setup only when
		 * this returns true.
		 */
		public boolean enterState() {
			boolean enterState = false;

			if (currentState == this) {
				enterState = false;
			} else {
				if (currentState != null) {
					fireEventChangeEvent(currentState, this);
					notifyWorldActorStateChanged(bossGroup, currentState, this);
					notifyWorldActorStateChanged(boardGroup, currentState, this);
					currentState.exitState();
				}

				stateTime = 0f;
				lastState = currentState;
				currentState = this;
				enterState = true;
			}

			return enterState;
		}

		/**
		 * this method is called when GameWorld changed to another State.
		 */
		protected void exitState() {

		}

		public int getStateIndex() {
			return stateIndex;
		}

		public String getStateName() {
			return stateName;
		}

		public float getStateTime() {
			return stateTime;
		}

		/**
		 * Throws for an index outside the states array. GameWorld.isInState returns false in that
		 * case instead.
		 */
		public boolean isState(int index) {
			if (index < 0 || index >= states.length) {
				throw new RuntimeException(
						"invalid state index in function WorldState.isState(int stateIndex)");
			} else {
				return (states[index] == this);
			}
		}

	}

	class ReadyState extends WorldState {

		public ReadyState(String stateName, int stateIndex) {
			super(stateName, stateIndex);
		}

		/**
		 * The level is rebuilt only on a real transition. The life count and the hidden touch tip
		 * are refreshed on every call, even when the world is already in the ready state.
		 */
		public boolean enterState() {
			boolean enterState = super.enterState();

			if (enterState) {
				resetToLevel(getCurrentLevelId());
			}

			screen.getGameScreenUI().updateLifeNum(lifeCount);
			
			Group playingGroup = screen.getGameScreenUI().getPlayingGroup();
			Actor touchTip = playingGroup.findActor("touchAreaTip");
			touchTip.setVisible(false);
			return enterState;
		}

		@Override
		protected void exitState() {
			// Launches the ball toward the point the UI recorded while in the ready state. The
			// board is the first child of boardGroup, because generateBoard is the only code that
			// adds to that group after it is cleared.
			Vector2 touchPoint = getScreen().getGameScreenUI().readyTouchPoint;
			Board board = (Board) boardGroup.getChildren().get(0);
			board.releaseBall(touchPoint.x, touchPoint.y, 0.2f);
			
			Actor touchTip = screen.getGameScreenUI().getPlayingGroup().findActor("touchAreaTip");
			// The touch tip stays hidden for 1 s, is then made fully transparent and visible, and
			// fades in over 1 s.
			Action addAction = Actions.sequence(Actions.delay(1), Actions.alpha(0), Actions.show(),Actions.fadeIn(1));
			touchTip.addAction(addAction);
			super.exitState();
		}

	}

	class PausingState extends WorldState {

		public PausingState(String stateName, int stateIndex) {
			super(stateName, stateIndex);
		}

	}

	class CrashedState extends WorldState {

		public CrashedState(String stateName, int stateIndex) {
			super(stateName, stateIndex);
		}

		/**
		 * Because GameWorld.act calls this every frame, the crash state lasts a little over 0.2 s
		 * and then re-enters the ready state, which rebuilds the level.
		 */
		public void act(float delta) {
			super.act(delta);

			final float endTime = 0.2f;
			if (super.stateTime > endTime) {
				states[GS_READY].enterState();
			}
		}
	}

	class VectoryState extends WorldState {

		public VectoryState(String stateName, int stateIndex) {
			super(stateName, stateIndex);
		}

		/**
		 * Records the level unlock once per entry into victory. Re-entering while already in
		 * victory returns false and skips this.
		 */
		public boolean enterState() {
			boolean enterState = super.enterState();
			if (enterState) {
				GameInfo gameInfo = getScreen().getGame().gameInfo;
				gameInfo.updateLevelUnlock(getCurrentLevelId());
			}
			return enterState;
		}

	}

	class PreCrashState extends WorldState {

		public PreCrashState(String stateName, int stateIndex) {
			super(stateName, stateIndex);
		}

	}

	class PlayingState extends WorldState {

		public PlayingState(String stateName, int stateIndex) {
			super(stateName, stateIndex);
		}

		/**
		 * Time left over from the last frame's physics stepping. It can be negative when a step
		 * ran ahead of real time, and it is added to the next frame's delta.
		 */
		private float stepTimelastRemain = 0f;

		/**
		 * lets every other block react to the blocks that boomed during the
		 * last world.step().
		 */
		private void handleBoomingBlock() {
			while (boomingBlocks.size() != 0) {
				Block block = boomingBlocks.poll();
				for (Actor actor : blockGroup.getChildren()) {
					Block blockT = (Block) actor;
					if (blockT != block)
						blockT.handleBlockBoom(block);
				}
			}
		}

		/**
		 * A step runs once more than half a step of time has built up. For example, delta 0.02
		 * gives one step and carries 0.0033. Delta 0.01 also gives one step and carries -0.0067.
		 * Delta 0.06 gives two steps with 0.0267 left over; that is more than a step, so it is
		 * logged and dropped to zero.
		 */
		private void updateBox2dWorld(float time) {

			time += stepTimelastRemain;
			
			int stepNum = 0;

			while (time > STEPTIME / 2f && stepNum < MAXSTEPNUM) {
				world.step(STEPTIME, VELITERATORNUM, POSITERATORNUM);
				time -= STEPTIME;
				stepNum++;
			}

			if (time > STEPTIME) {
				Log.l("cut time is happening...deltaTime is " + time);
				time = 0;
			}
			stepTimelastRemain = time;
		}

		/**
		 * While allowStepBox2d is false, for example during switchBlock, the clock and physics
		 * pause. Sounds, the end checks and the playing time counter keep running.
		 */
		public void act(float delta) {
			super.act(delta);

			if (allowStepBox2d) {
				updateTimeRemain(delta);
				updateBox2dWorld(delta);
				handleBoomingBlock();
			}

			playingSounds.play();

			// Game over is checked before victory. Once the pre-crash state has been entered,
			// currentState is no longer playing, so the victory check is skipped in the same
			// frame.
			if (currentState.isState(GS_PLAYING) && checkGameOver()) {
				states[GS_PRECREASH].enterState();
			}

			if (currentState.isState(GS_PLAYING) && checkVectory()) {
				// Elapsed time is measured from startTimeStamp, which resetToLevel sets when the
				// level is built.
				float passTime = getPlayingTC().getCurrentTime(startTimeStamp);

				screen.getGame().gameInfo.updateMinTime(
						GameWorld.this.getCurrentLevelId(), passTime);

				int starNum = getStarNum();
				screen.getGame().gameInfo.updateStarNum(
						GameWorld.this.getCurrentLevelId(), starNum);

				screen.getGameScreenUI().setStarNum(starNum);
				screen.getGameScreenUI().setMoney(getLevelMoney());

				states[GS_VECTORY].enterState();
			}

			playingTimeCounter.update(delta);

			handleLast3Block();
		}

		/**
		 * Only alive Block_MutiHit actors are counted, and counting stops at 4. When 1 to 3
		 * remain, the first such frame records last3TimeStamp. Once more than 20 s of playing time
		 * have passed after that, every remaining one is marked as boom and killed. The timestamp
		 * goes back to -1 only in resetToLevel.
		 */
		private void handleLast3Block() {
			// in normal levels without a door, the last few blocks boom after
			// surviving for more than 20 seconds.
			if (getCurrentLevelType() == GameInfo.LevelType.NORMAL && !levelHasDoor) {
				Group blockGroup = getBlockGroup();

				int count = 0;
				int maxCount = 3;
				for (int i = 0; i < blockGroup.getChildren().size; i++) {
					Actor actor = blockGroup.getChildren().get(i);

					if (actor instanceof Block_MutiHit) {
						Block_MutiHit b = (Block_MutiHit) actor;
						if (b.isAlive()) {
							count++;
							if (count > maxCount) {
								break;
							}
						}
					}

				}

				if (count == 0 || count > maxCount) {
					return;
				} else {

					if (last3TimeStamp < 0) {
						last3TimeStamp = getPlayingTC().getCurrentTime();
					} else {
						float time = getPlayingTC().getCurrentTime(
								last3TimeStamp);
						if (time > 20) {

							for (int i = 0; i < blockGroup.getChildren().size; i++) {
								Actor actor = blockGroup.getChildren().get(i);

								if (actor instanceof Block_MutiHit) {
									Block_MutiHit b = (Block_MutiHit) actor;
									if (b.isAlive()) {
										b.setBlockAsBoom();
										b.makeDeath();
									}
								}

							}

							Log.fl("boomBlocks", "levelId",
									getCurrentLevelId() + "");
						} else {
							return;
						}
					}
				}

			}
		}

		/**
		 * On a real entry the board becomes draggable again. Coming from ready clears any booms
		 * left over; coming from pre-crash applies the recovery in preCrashToPlaying. lastDropGood
		 * is reset so the 30 s forced-drop window in blockDropProp starts again. The UI is
		 * refreshed on every call.
		 */
		public boolean enterState() {
			boolean enterState = super.enterState();
			if (enterState) {
				for (Actor actor : boardGroup.getChildren()) {
					if (actor instanceof Board) {
						((Board) actor).setDrageable(true);
					}
				}

				if (lastState != null) {
					if (lastState.isState(GS_READY)) {
						boomingBlocks.clear();
					}
					if (lastState.isState(GS_PRECREASH)) {
						preCrashToPlaying();
					}
				}

				screen.getGame().resumeMusic();
				lastDropGood = getPlayingTC().getCurrentTime();
			}

			screen.getGameScreenUI().updateUIInfo();
			return enterState;
		}

		/**
		 * Undoes what playing turned on: music, board dragging, particles, the frozen-time effect,
		 * queued booms and sounds that have not played yet.
		 */
		public void exitState() {
			screen.getGame().pauseMusic();

			for (Actor actor : boardGroup.getChildren()) {
				if (actor instanceof Board) {
					((Board) actor).setDrageable(false);
				}
			}

			getWorldAnimationPlayer().clearParticle();

			frozenAction.forceEndIt();

			boomingBlocks.clear();

			playingSounds.clear();
			super.exitState();
		}
	}

	/**
	 * Must run before setCurrentLevelId and the first enterState. The array has ten slots but only
	 * the six GS_ indices are filled.
	 */
	private void constructStateActing() {
		playingTimeCounter = new TimeCounter();
		playingSounds = new SoundPlayer(getScreen().getGame(),
				getScreen().getGame().gameInfo, playingTimeCounter, 0.1f, 3,
				3, 5, 2);
		SoundPlayer.loadCach(this);

		states = new WorldState[10];
		states[GS_READY] = new ReadyState("ready", GS_READY);
		states[GS_PAUSING] = new PausingState("pausing", GS_PAUSING);
		states[GS_CRASH] = new CrashedState("crashed", GS_CRASH);
		states[GS_VECTORY] = new VectoryState("vectory", GS_VECTORY);
		states[GS_PRECREASH] = new PreCrashState("preCrashed", GS_PRECREASH);
		states[GS_PLAYING] = new PlayingState("playing", GS_PLAYING);

	}

	/**
	 * Returns null when the skin has no sound by that name. The null is logged and still passed on
	 * to the sound player.
	 */
	private Sound getSound(String name) {
		Skin skin = getScreen().getSkin();
		Sound sound = skin.optional(name, Sound.class);
		if (sound == null) {
			Log.e("no sound has name:" + name + ", ignore this play.");
		}
		return sound;
	}

	/**
	 * Toggles both block groups in the same frame. generateBlocks starts one visible and one
	 * hidden, so after each toggle exactly one of them is shown.
	 */
	private Action blockSwitchAction = new Action() {

		@Override
		public boolean act(float delta) {
			blockGroup.setVisible(!blockGroup.isVisible());
			blockGroup_backUp.setVisible(!blockGroup_backUp.isVisible());
			return true;
		}
	};

	/**
	 * Turns physics stepping back on at the end of a switchBlock sequence. It pairs with the
	 * setAllowStepBox2D(false) call in switchBlock.
	 */
	private Action allowStepAction = new Action() {

		@Override
		public boolean act(float delta) {
			setAllowStepBox2D(true);
			return true;
		}
	};

	/**
	 * Fixed capacity of 24. When it is full, offer fails and notifyBoom logs the boom instead of
	 * queuing it.
	 */
	private Queue<Block> boomingBlocks = new LoopQueue<Block>(24);

	private TimeCounter playingTimeCounter;
	private SoundPlayer playingSounds;

	/**
	 * Starts at 1 before any level is built. resetToLevel sets it to 2, plus one if item 8 is
	 * held, capped by LIFEMAX.
	 */
	protected int lifeCount = 1;
	protected int buyRecoveryCount = 0;

	protected int lightTotalNum = 0;
	protected int senceTotalNum = 0;
	/** 已经收集的道具个数 **/
	protected int senceCount = 0;
	protected Vector2 senceDes = new Vector2();

	protected boolean timeRemainFrozen = false;
	/**
	 * Replaced in addActionToTimeLabel on each reset: LIMITTIME levels take the limit from
	 * gameInfo, and every other type gets 7200.
	 */
	protected float timeRemain = 180f * 40;

	/**
	 * Normalised by setCurrentLevelId to a value from 1 to 150, or to -1, which addTimeRemain and
	 * getNextLevelId handle separately.
	 */
	private int currentLevelId = 10;
	/**
	 * Set to 1.5 times GameInfo.computTime over both block groups, and used as the reference time
	 * in getStarNum.
	 */
	private float standPassTime = -1f;
	private float startTimeStamp = -1;
	private int loseCount = 0;

	private int levelScore = 0;
	protected int levelMoney = 0;
	
	/** 关卡掉落好东西的开始计时 **/
	protected float lastDropGood = 0;
	private boolean dropGoodEnable = true;

	private boolean levelHasDoor = false;
	private GameInfo.LevelType levelType = null;

	/**
	 * -1 means the countdown in handleLast3Block has not started for this level.
	 */
	private float last3TimeStamp = -1;
	/**
	 * Created on the first reset with a negative id and kept across later resets. Each reset
	 * re-initialises it and registers it with the event manager again.
	 */
	private EndlessMode endlessAction;

	public void addScore(int addScore) {

		levelScore += addScore;
	}

	/**
	 * A block breaking scores 10 for each hit it could take.
	 */
	public void blockIsDisappear(Block_MutiHit block) {
		// The heal degree is truncated to an int before it is multiplied. A full heal degree of 3
		// scores 30, and 2.5 scores 20.
		addScore(10 * (int) block.getFullHealDegree());
	}

	/**
	 * Money goes both into this level's total and into the persistent gameInfo balance.
	 */
	private void addMoney(int addMoney) {
		levelMoney += addMoney;
		GameInfo gameInfo = getScreen().getGame().gameInfo;
		gameInfo.addMoney(addMoney);
	}

	/**
	 * Lays out the coin icon, scaled to 0.65, to the left of the "+N" label, with both vertically
	 * centred on the taller of the two. The pair is centred on (x, y). For a 40x20 label and a
	 * 40x40 icon, the icon becomes 26x26, the label sits 3 px up, and startX is x - 33. The group
	 * then rises 100 px while fading out over 1 s.
	 */
	private void addMoneyAnimation(int moneyNum, float x, float y) {

		if (moneyNum >= 0) {
			Skin skin = getScreen().getSkin();
			String drawableName = (getScreen().getGame().gameInfo.getSkin() == GameInfo.COLORFULL) ? "money_item_ui_skin"
					: "money_item_ui";
			Drawable coinDrawable = skin.getDrawable(drawableName);

			PooledImage addMoneyIcon = PooledImage.getPooledImage(coinDrawable);

			PooledLabel addMoneyStr = PooledLabel.getPooledLabel(skin,
					"default", "+" + moneyNum);

			float labelWidth = addMoneyStr.getPrefWidth();
			float labelHeight = addMoneyStr.getPrefHeight();

			float scale = 0.65f;
			float iconWidth = coinDrawable.getMinWidth() * scale;
			float iconHeight = coinDrawable.getMinHeight() * scale;

			addMoneyIcon.setSize(iconWidth, iconHeight);

			float finalHeight = Math.max(labelHeight, iconHeight);

			float startX = x - (labelWidth + iconWidth) / 2;
			float startY = y - finalHeight / 2;

			addMoneyStr.setPosition(iconWidth, labelHeight == finalHeight ? 0f
					: (finalHeight - labelHeight) / 2);

			addMoneyIcon.setPosition(0f, (finalHeight == iconHeight) ? 0f
					: (finalHeight - iconHeight) / 2);

			Action action = Actions.sequence(Actions.moveTo(startX, startY),
					Actions.parallel(Actions.moveTo(startX, startY + 100, 1),
							Actions.fadeOut(1)));
			PooledGroup group = PooledGroup.getGroup(action);
			group.addActor(addMoneyStr);
			group.addActor(addMoneyIcon);
			getScreen().getWorldAnimationPlayer().addLogicAni(group);

		}
	}

	/**
	 * The cap is 1800 s, or 180 s when the level id is -1. The cap is checked before adding, so
	 * 1790 + 30 still yields 1820; only a value already at the cap or above blocks further
	 * additions.
	 */
	public void addTimeRemain(float change) {
		final int sys_maxTime = 60 * 30;
		int maxTime = (getCurrentLevelId() == -1) ? (sys_maxTime / 10)
				: sys_maxTime;
		addTimeRemain(change, maxTime);
	}

	/**
	 * Ignored while in the pre-crash state. preCrashToPlaying runs after currentState has already
	 * become playing, so its +30 s gets through.
	 */
	private void addTimeRemain(float change, int sys_maxTime) {

		if (currentState.isState(GS_PRECREASH)) {
			return;
		}

		if (timeRemain < sys_maxTime) {
			timeRemain += change;
		}
	}

	/**
	 * Only visible balls are attached. The ten pooled balls that are hidden stay where they are.
	 */
	private void attachBall() {
		Board board = (Board) boardGroup.getChildren().get(0);

		for (Actor ballActor : ballGroup.getChildren()) {
			Ball ball = (Ball) ballActor;
			if (ball.isVisible()) {
				board.attractBallNow(ball);
			}
		}
	}

	Action breakAction = new Action() {

		@Override
		public boolean act(float delta) {
			breakTo3ExecuteNow();
			return true;
		}
	};

	/**
	 * Does nothing when the visible ball count is at or above the cap of 10 or 5. For example,
	 * with 4 visible and a cap of 5 it still adds two, giving 6. The highest visible ball is the
	 * source. If it is at rest, the board releases a ball toward (240, 400) first.
	 */
	private void breakTo3ExecuteNow() {
		int deviding = getScreen().getGame().isGoodPer() ? 10 : 5;
		int maxCount = 2;

		SnapshotArray<Actor> balls = ballGroup.getChildren();
		int visibleCount = 0;
		Ball hp = null;
		for (Actor ballActor : balls) {
			if (ballActor.isVisible()) {
				visibleCount++;
				if (hp == null || ballActor.getY() > hp.getY()) {
					hp = (Ball) ballActor;
				}
			}
		}

		if (visibleCount >= deviding) {
			return;
		}

		// This check runs only when at least one ball is visible. With no visible ball, hp stays
		// null and the whole method does nothing.
		if (hp != null && hp.getVel().len2() == 0) {
			Board board = (Board) boardGroup.getChildren().get(0);
			board.releaseBall(240f, 400f, true);
		}

		if (hp != null && !hp.isInWater()) {

			int count = 0;
			for (Actor actor : balls) {
				Ball b = (Ball) actor;
				if (b != hp && !b.isVisible()) {
					count++;
					if (count <= maxCount) {
						b.resetBall();
						// MathUtils.tmp is a shared scratch vector. Its x and y are read by setVel
						// before anything else can reuse it.
						Vector2 tempV = MathUtils.tmp.set(hp.getVel());
						tempV.y = Math.abs(tempV.y);
						// The copied velocity is forced upward. A zero vertical speed is replaced
						// by the default ball speed, converted with mToP.
						tempV.y = (tempV.y == 0) ? Box2DElementFactory.mToP(Ball.VELF) : tempV.y;

						// The first cloned ball turns by -75 to -20 degrees and the second by 20
						// to 75, so the two head off on opposite sides of the source ball.
						if (count % 2 == 0) {
							tempV.rotate(MathUtils.rangeRandom(20, 75));
						} else {
							tempV.rotate(MathUtils.rangeRandom(-75, -20));
						}

						b.setPosition(hp.getX(), hp.getY());
						b.copyLastRelease(hp);

						b.setVel(tempV.x, tempV.y);
						b.setVisible(true);
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * Cleared and set only through setAllowStepBox2D, which throws if asked to set the value it
	 * already has.
	 */
	private boolean allowStepBox2d = true;

	/**
	 * Adds at most one split action at a time, and the 0.3 s delay after it means a second request
	 * is ignored for that long: breakAction has an actor while its sequence runs.
	 */
	public void breakBallTo3() {
		if (breakAction.getActor() == null) {
			addAction(Actions.sequence(breakAction, Actions.delay(0.3f)));
		}
	}

	/**
	 * Runs when playing is entered from pre-crash, after a recovery has been bought. It gives back
	 * one life if none are left and 30 s if the clock is out. It puts ball 0 back on the board if
	 * no visible ball is above the water, then re-applies the held items the way a level start
	 * does.
	 */
	private void preCrashToPlaying() {

		boolean hasSoftBall = false;

		/** 每次购买都会增加1 **/
		buyRecoveryCount++;

		if (!hasLife()) {
			lifeCount = 1;
		}

		if (!hasTime()) {
			addTimeRemain(30);
		}

		for (int i = 0; i < ballGroup.getChildren().size; i++) {
			Ball ball = (Ball) ballGroup.getChildren().get(i);

			if (ball.isVisible() && !ball.isInWater()) {
				hasSoftBall = true;
				break;
			}
		}
		
		if(!hasSoftBall){
			Ball ball = (Ball)ballGroup.getChildren().get(0);
			ball.resetBall();
			ball.attachToBoard();
			ball.setVisible(true);
		}
		
		final Board board = (Board) getBoardGroup().getChildren().get(0);
		if (hasItem(0)) {
			board.changeBoard(2);
		}

		if (hasItem(11)) {
			board.ownMagnetFor(10f);
		}

		if (hasItem(12)) {
			board.beginShot();
		}

		if (hasItem(2)) {
			breakTo3ExecuteNow();
			
			if ( !hasSoftBall) {
				for (Actor actor : ballGroup.getChildren()) {
					if (actor.isVisible()) {
						Ball ball = (Ball) actor;
						ball.attachToBoard();
					}
				}
			}

		}

		// The ball modifiers exclude each other and follow a fixed priority: item 5, then 9, 6, 4
		// and 3. Only the first one held is applied to each visible ball above the water.
		for (int i = 0; i < getBallGroup().getChildren().size; i++) {
			Ball ball = (Ball) getBallGroup().getChildren().get(i);
			if (ball.isVisible() && !ball.isInWater()) {
				if (hasItem(5)) {
					ball.toFastBall();
				} else if (hasItem(9)) {
					ball.toSlowBall();
				} else if (hasItem(6)) {
					ball.toBigBall();
				} else if (hasItem(4)) {
					ball.toHeavyBall();
				} else if (hasItem(3)) {
					ball.tofireBall();
				}
			}
		}

		if (hasItem(7)) {
			showShield();
		}

		if (hasItem(8)) {
			increaseLife(240f, 400f);
		}

		if (hasItem(13)) {
			addAction(GameWorldAddTime.addTime(this, 10, 0.05f));
		}

	}

	/**
	 * Level 0 or any id above 150 becomes 1, and negative ids are kept. The actor groups are
	 * cleared before the old World is disposed, because their actors hold bodies in it. Blocks
	 * must exist before the collect and light totals, standPassTime and the time label are
	 * computed. Deciders are registered between addBegin and addEnd, and the endless decider is
	 * added after addEnd.
	 */
	private void resetToLevel(int levelId) {
		if (levelId == 0 || levelId > 150) {
			levelId = 1;
		}

		setRotation(0f);

		// A new World is made; the one it replaces is disposed once the groups have given back
		// their actors, whose pooled bodies it holds.
		World oldWorld = world;
		world = new World(Vector2.Zero, true);
		world.setContactListener(listener);
		world.setAutoClearForces(true);

		eventManager.clearManager(this);

		otherGroup.clear();
		boardGroup.clear();
		blockGroup.clear();
		blockGroup_backUp.clear();
		bossGroup.clear();
		propGroup.clear();
		ballGroup.clear();
		bulletGroup.clear();
		if (oldWorld != null) oldWorld.dispose();

		generateBounds();
		generateWater();
		generateBoard(hasItem(11), hasItem(12), hasItem(0));
		// For a negative (endless) id no blocks are generated here. In that case generateBlocks
		// only sets the visibility of the two groups.
		generateBlocks(levelId);

		senceTotalNum = getSenceTotalCount(blockGroup, blockGroup_backUp);
		lightTotalNum = getLightNum(false);
		standPassTime = 1.5f * GameInfo.computTime(blockGroup, blockGroup_backUp);
		startTimeStamp = getPlayingTC().getCurrentTime();

		generateBoss(levelId);

		eventManager.addBegin();
		eventManager.addAndDecider(blockGroup);
		eventManager.addAndDecider(blockGroup_backUp);
		eventManager.addAndDecider(bossGroup);
		eventManager.addEnd();

		generateBall(hasItem(2) ? 3 : 1);
		generateLevel();
		generateShield(hasItem(7));
		attachBall();

		senceCount = 0;
		// Lives and per-level counters are reset only after the actors are built. Item 8 can raise
		// the count to 3 below, while the count never goes past LIFEMAX.
		lifeCount = 2;
		buyRecoveryCount = 0;
		loseCount = 0;
		levelScore = 0;
		levelMoney = 0;
		lastDropGood = getPlayingTC().getCurrentTime();
		dropGoodEnable = true;
		timeRemainFrozen = false;

		addActionToTimeLabel(levelId);
		screen.gameWorldResetCallBack(this);

		// negative level ids are the endless mode
		if (levelId < 0 && endlessAction == null) {
			endlessAction = new EndlessMode();
			addAction(endlessAction);
		}

		if (endlessAction != null) {
			lifeCount = 2;
			endlessAction.init(this);
			eventManager.addAndDecider(endlessAction);
		}

		animationPlayer.clear();
		screen.getWorldAnimationPlayer().clear();

		if (hasItem(8)) {
			increaseLifeCount();
		}

		if (hasItem(13)) {
			addAction(GameWorldAddTime.addTime(this, 10, 0.05f));
		}

		screen.getGame().restartMusic();
		last3TimeStamp = -1f;
		System.gc();
	}

	/**
	 * Returns false without costing a life while any visible ball is still above the water.
	 * Otherwise it takes a life and reports whether any remain: 2 becomes 1 and returns true, 1
	 * becomes 0 and returns false.
	 */
	public boolean canRecovery(Ball ball) {

		int totalBallNum = ballGroup.getChildren().size;
		for (int i = 0; i < totalBallNum; i++) {
			Ball tBall = (Ball) ballGroup.getChildren().get(i);
			if (tBall.isVisible() && !tBall.isInWater())
				return false;
		}

		decreaseLife();
		return hasLife();
	}

	/***
	 * 
	 * @return true when the game is over (no life or no time left).
	 */
	protected boolean checkGameOver() {
		// Props can put off game over, and so can the event manager while it waits for victory.
		// Only after both have passed is the game over, when lives or time have run out.
		boolean preGameOver = Prop.checkPropPreGameOver(this);

		if (preGameOver) {
			return false;
		}

		if (eventManager.waitingForVectory()) {
			return false;
		}

		if (!hasLife() || !hasTime()) {
			return true;
		}

		return false;
	}

	protected boolean checkVectory() {
		boolean vectory = Prop.checkPropPreVectory(this);

		if (vectory) {
			return false;
		}

		return eventManager.checkAllowPassLevel();
	}

	/**
	 * Losing a life costs 100 points, so levelScore can go below zero.
	 */
	public void decreaseLife() {

		if (hasLife()) {
			addScore(-100);
			loseCount++;
			lifeCount--;

			screen.getGameScreenUI().decreaseHeartActor();
		}

	}

	public void delayRemoveBall(Ball b) {
		b.remove();
	}

	public void delayRemoveBlock(Block b) {
		b.remove();
	}

	@Override
	public void dispose() {
		blockGroup.clear();
		blockGroup_backUp.clear();
		bulletGroup.clear();

		world.dispose();
		world = null;
	}

	/**
	 * The current state is drawn after, and so on top of, all child groups.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		currentState.draw(batch, parentAlpha);
	}

	/**
	 * Has no effect once the clock has run out. Otherwise it restarts the frozen-time action with
	 * the prop's duration.
	 */
	public void frozenTime(Prop.TimeProp target) {

		if (hasTime()) {

			frozenAction.reStartEffect(target.getTimeValue());

			getScreen().getGameScreenUI().playFrozenTimeAni(target);
		}
	}

	public Action getAddSound(String soundName, int soundType) {
		Sound sd = getSound(soundName);
		return playingSounds.getPlayAction(sd, soundType);
	}

	/**
	 * The action is taken from the Actions pool. AddTime.reset clears its fields when the pool
	 * takes it back.
	 */
	public Action getAddTimeRemain(float change) {
		AddTime addTime = Actions.action(AddTime.class);
		addTime.init(this, change);
		return addTime;
	}

	public Group getBallGroup() {
		return ballGroup;
	}

	public BlockFactory getBlockFactory() {
		return blockFactory;
	}

	public Group getBlockGroup() {
		return blockGroup;
	}

	public Group getBlockGroupBackUp() {
		return blockGroup_backUp;
	}

	public Group getBoardGroup() {
		return boardGroup;
	}

	public Group getBossGroup() {
		return bossGroup;
	}

	protected Body[] walls;

	public World getBox2DWorld() {
		return world;
	}

	public BulletGroup getBulletGroup() {
		return bulletGroup;
	}

	public int getBuyRecoveryCount() {
		return buyRecoveryCount;
	}

	public int getCurrentLevelId() {
		return currentLevelId;
	}

	/**
	 * Cached lazily. setCurrentLevelId overwrites the cache whenever the level changes.
	 */
	public GameInfo.LevelType getCurrentLevelType() {
		if (levelType == null) {
			levelType = screen.getGame().gameInfo.getLevelType(getCurrentLevelId());
		}
		return levelType;
	}

	public WorldState getCurrentState() {
		return currentState;
	}

	public float getWaterHeight() {
		return water.getHeight();
	}

	/**
	 * walls[2] is the bottom edge, running from the right to the left at worldOffsetY.
	 */
	public Body getGroundBody() {
		return walls[2];
	}

	public int getLevelMoney() {
		return levelMoney;
	}

	public int getLevelScore() {
		return levelScore;
	}

	public int getLifeCount() {
		return lifeCount;
	}

	/**
	 * Level 150 wraps to 1, -1 stays -1, 0 and other negatives give 1, and 42 gives 43.
	 */
	public int getNextLevelId() {
		int curLevelId = getCurrentLevelId();
		if (curLevelId != -1) {
			return (curLevelId < 1 || curLevelId >= 150) ? 1
					: curLevelId + 1;
		} else {
			return -1;
		}
	}

	public Action getPlayAction(Sound sound, int soundType) {
		return playingSounds.getPlayAction(sound, soundType);
	}

	public TimeCounter getPlayingTC() {
		return playingTimeCounter;
	}

	public GameScreen getScreen() {
		return screen;
	}

	public Action getSwitchAction(int srcState, int goaState) {
		StateChangeAction stateChange = Actions.action(StateChangeAction.class);
		stateChange.init(this, srcState, goaState);
		return stateChange;
	}

	public float getTimeRemain() {
		return timeRemain;
	}

	public WorldAnimationPlayer getWorldAnimationPlayer() {
		return animationPlayer;
	}

	public float getWorldHeight() {
		return worldHeight;
	}

	public float getWorldOffsetX() {
		return worldOffsetX;
	}

	public float getWorldOffsetY() {
		return worldOffsetY;
	}

	public float getWorldWidth() {
		return worldWidth;
	}

	private boolean hasItem(int prop) {
		GameInfo gameInfo = getScreen().getGame().gameInfo;
		return gameInfo.containItem(prop);
	}

	private boolean hasLife() {
		return lifeCount > 0;
	}

	public boolean hasDoor() {
		return levelHasDoor;
	}

	private boolean hasTime() {
		return timeRemain > 0;
	}

	/**
	 * Adds a life only while at least one is left and the count is below LIFEMAX. The heart
	 * animation plays only when the count actually went up.
	 */
	private void increaseLife(float x, float y) {
		if (hasLife()) {
			if (increaseLifeCount()) {
				screen.getGameScreenUI().increaseHeartActor(x, y);
			}
		}
	}

	private boolean increaseLifeCount() {
		if (lifeCount < LIFEMAX) {
			lifeCount++;
			return true;
		} else {
			return false;
		}
	}

	public void increaseLife(Prop.LifeProp prop) {
		increaseLife(prop.getBodyX(), prop.getBodyY());
	}

	public boolean isInState(int index) {
		if (index >= 0 && index < states.length) {
			return currentState == states[index];
		} else {
			return false;
		}
	}

	public void lightChanged(Block_Light b) {
		Label tipLabel = screen.getGameScreenUI().getTopTime();

		// Lit lights are counted across both block groups and shown against the total fixed at
		// reset.
		tipLabel.setText(getLightNum(true) + "/" + lightTotalNum);
		TimeRemainTip.addShineAction(tipLabel, (b.isLightUp()) ? Color.GREEN
				: Color.RED);
	}

	public int logScoreRound() {
		return (endlessAction != null) ? endlessAction.logScoreAndRound() : -1;
	}

	public void notifyBoom(Block block) {
		if (!boomingBlocks.offer(block))
			Log.e("boomingBlocks' size is too small.");
		else {
			Log.l(block.getName() + " is booming.");
		}
	}
	
	/**
	 * The counter text changes after a 1 s delay. The shared senceDes vector is returned, so
	 * callers must copy it before the next call. For the third item on a 40x20 block, the result
	 * is (128.5, 748).
	 */
	public Vector2 senceCollected(Block b){
		
		senceCount++;
		Label tipLabel = screen.getGameScreenUI().getTopTime();
		
		Action addAction = Actions.sequence(Actions.delay(1),
							SetText.setText(senceCount + "/" + senceTotalNum)
							);
		tipLabel.addAction(addAction);
		TimeRemainTip.itemShine(tipLabel, Color.GREEN, 1f);
		
		senceDes.set(108.50f, 758);
		senceDes.add( (senceCount-1)*20 , 0);
		senceDes.sub(b.getWidth()/2, b.getHeight()/2);
		return senceDes;
	}

	/**
	 * Throws when the value is unchanged, so calls must alternate between false and true.
	 */
	protected void setAllowStepBox2D(boolean allow) {
		if (allowStepBox2d == allow) {
			throw new RuntimeException("allowStepBox2d set exception.");
		} else {
			allowStepBox2d = allow;
		}
	}

	protected void setAutoPassLevel(float time) {
		eventManager.addTimePassLevelDecider(playingTimeCounter, time);
	}

	/**
	 * Ids above 150 become 1. Zero and negatives other than -1 also become 1: -5 gives 1, while -1
	 * is kept for endless mode.
	 */
	public void setCurrentLevelId(int levelId) {
		if (levelId > 150) {
			levelId = 1;
		}
		levelId = (levelId > 0 || levelId == -1) ? levelId : 1;

		GameInfo gameInfo = screen.getGame().gameInfo;
		levelType = gameInfo.getLevelType(levelId);
		levelHasDoor = gameInfo.levelHasDoor(levelId);
		this.currentLevelId = levelId;
	}

	public void setDropGood(boolean enable) {
		dropGoodEnable = enable;
	}

	/**
	 * Ignored while a switch is already running. With switchTime 1, physics stops at once, the
	 * groups swap at 0.5 s, and stepping resumes at 1.0 s.
	 */
	public void switchBlock(float switchTime) {
		if (blockSwitchAction.getActor() == null) {
			setAllowStepBox2D(false);

			addAction(Actions.sequence(Actions.delay(switchTime / 2),
					blockSwitchAction, Actions.delay(switchTime / 2),
					allowStepAction));
		}
	}

	public boolean shieldIsWorking() {
		return shield != null && shield.isVisible();
	}

	public void showShield() {
		if (shield != null) {
			boolean finish = shield.showShield();
			if (!finish)
				Log.l("showShield failed....");
		}
	}

	/**
	 * A mismatch between srcState and the current state is only logged; the switch to goaState
	 * still happens.
	 */
	public void switchState(int srcState, int goaState) {
		if (srcState < 0 || srcState >= states.length) {
			Log.e("invalid source state index :" + srcState);
			return;
		}

		if (currentState != states[srcState]) {
			Log.e("check source state fail, except "
					+ states[srcState].getStateName()
					+ " but actually state is " + currentState.getStateName());
		}
		changeStateTo(goaState);
	}

	private void changeStateTo(int goaState) {
		if (goaState >= 0 && goaState < states.length) {
			states[goaState].enterState();
		} else {
			Log.e("invalid goal state index : " + goaState);
		}
	}

	/**
	 * With litUp true it counts the lit Block_Light actors; with false it counts every
	 * Block_Light. Both block groups are included either way.
	 */
	private int getLightNum(boolean litUp) {

		int litNum = 0;
		for (int i = 0; i < blockGroup.getChildren().size; i++) {
			Actor actor = blockGroup.getChildren().get(i);
			if (actor instanceof Block_Light) {
				Block_Light b = ((Block_Light) actor);
				if (litUp && b.isLightUp()) {
					litNum++;
				} else if (!litUp) {
					litNum++;
				}
			}
		}

		for (int i = 0; i < blockGroup_backUp.getChildren().size; i++) {
			Actor actor = blockGroup_backUp.getChildren().get(i);
			if (actor instanceof Block_Light) {
				Block_Light b = ((Block_Light) actor);
				if (litUp && b.isLightUp()) {
					litNum++;
				} else if (!litUp) {
					litNum++;
				}
			}
		}

		return litNum;
	}

	/**
	 * Stays 0 unless the level type is COLLECT.
	 */
	private int getSenceTotalCount(Group g1, Group g2) {
		int count = 0;
		if (getCurrentLevelType() == GameInfo.LevelType.COLLECT) {
			for (Actor actor : g1.getChildren()) {
				if (!(actor instanceof Block)) {
					continue;
				}

				Block temp = (Block) actor;
				if (blockFactory.isSenceBlock(temp)) {
					count++;
				}
			}

			for (Actor actor : g2.getChildren()) {
				if (!(actor instanceof Block)) {
					continue;
				}

				Block temp = (Block) actor;
				if (blockFactory.isSenceBlock(temp)) {
					count++;
				}
			}

		}
		return count;
	}

	/**
	 * For NORMAL with standPassTime 60, finishing in 50 s with no lost life earns 3 stars, 70 s
	 * earns 2 (under 75), and 80 s earns 1. For LIMITTIME with no loss, 40 s left earns 3, 20 s
	 * earns 2 and 10 s earns 1. BOSS counts only lost lives, and COLLECT uses the tighter 0.8
	 * factor for 3 stars.
	 */
	private int getStarNum() {
		int starNum = 0;

		float currentTime = getPlayingTC().getCurrentTime(startTimeStamp);
		GameInfo.LevelType levelType = getCurrentLevelType();

		switch (levelType) {
		case NORMAL:
			if (loseCount == 0 && currentTime < standPassTime) {
				starNum = 3;
			} else if (currentTime < standPassTime + 15) {
				starNum = 2;
			} else {
				starNum = 1;
			}
			break;
		case LIMITTIME:
			if (loseCount != 0 || timeRemain <= 30) {
				starNum = (timeRemain > 15) ? 2 : 1;
			} else {
				starNum = 3;
			}
			break;
		case LIGHT:
			if (loseCount == 0 && currentTime < standPassTime) {
				starNum = 3;
			} else if (currentTime < standPassTime + 15) {
				starNum = 2;
			} else {
				starNum = 1;
			}
			break;
		case BOSS:
			if (loseCount == 0) {
				starNum = 3;
			} else if (loseCount <= 2) {
				starNum = 2;
			} else {
				starNum = 1;
			}
			break;
		case COLLECT:
			if (loseCount == 0 && currentTime < standPassTime * 0.8f) {
				starNum = 3;
			} else if (currentTime < standPassTime) {
				starNum = 2;
			} else {
				starNum = 1;
			}
			break;
		default:
			starNum = 0;
			break;
		}

		return starNum;
	}

	/**
	 * Can drop below zero. hasTime then returns false and checkGameOver ends the game.
	 */
	private void updateTimeRemain(float passTime) {

		if (!timeRemainFrozen && !eventManager.waitingForVectory()) {
			timeRemain -= passTime;
		}
	}

	public void addProp(Prop prop) {
		propGroup.addActor(prop);
	}

	/**
	 * Returns null when 3 props are already on screen, or 7 when isGoodPer holds. After 30 s with
	 * no counted drop, the gameInfo choice, even null, is replaced. Life, money and short drops do
	 * not restart that timer. When dropGoodEnable is false, the choice and the timer are both left
	 * alone.
	 */
	public Prop.AbsPropGen blockDropProp(Block block) {
		GameInfo gameInfo = getScreen().getGame().gameInfo;
		final int sys_maxPropNum = 3;
		final int pro_maxPropNum = 7;
		int propNum = getScreen().getGame().isGoodPer() ? pro_maxPropNum
				: sys_maxPropNum;

		if (propGroup.getChildren().size >= propNum) {
			return null;
		}

		Prop.AbsPropGen gen = gameInfo.getPropGen(getCurrentLevelId(), block);

		if (dropGoodEnable) {
			// If 30 s of playing time pass with no drop of a counted kind, the next drop is forced
			// to SPLIT, or half the time to HEAVY when that kind is unlocked.
			if (getPlayingTC().getCurrentTime(lastDropGood) > 30) {
				if(MathUtils.nextBoolean()){
					gen = Prop.propGens[Prop.SPLIT];
				}else if(gameInfo.propIsUnlock(Prop.HEAVY)){
					gen = Prop.propGens[Prop.HEAVY];
				}else{					
					gen = Prop.propGens[Prop.SPLIT];
				}
			}

			// 确认有设置掉落了。
			if (gen != null && gen != Prop.propGens[Prop.LIFE]
					&& gen != Prop.propGens[Prop.MONEY] && gen != Prop.propGens[Prop.SHORT]) {
				lastDropGood = getPlayingTC().getCurrentTime();
			}
		}

		return gen;
	}

	/**
	 * Each call has a 1% chance to award a rangeRandom(1, 4) number of coins and show them
	 * floating up from the block.
	 */
	public int getDropCoins(Block block) {
		int dropCoins = 0;
		if (MathUtils.nextBoolean(0.01f)) {
			dropCoins = MathUtils.rangeRandom(1, 4);
			addMoney(dropCoins);
			addMoneyAnimation(dropCoins, block.getBodyX(), block.getBodyY());
		}
		return dropCoins;
	}

	public void addSound(Sound s, int soundType) {
		playingSounds.addSound(s, soundType);
	}

	public void addSound(String soundName, int soundType) {
		Sound s = getSound(soundName);
		playingSounds.addSound(s, soundType);
	}

	/**
	 * Routed through the game rather than playingSounds, so PlayingState.exitState does not clear
	 * it.
	 */
	public void addUISound(String soundName) {
		Sound s = getSound(soundName);
		getScreen().getGame().addSound(s);
	}

	public void addSound0(String soundName) {
		addSound(soundName, 0);
	}

	public void addSound1(String soundName) {
		addSound(soundName, 1);
	}

	/**
	 * Must run after senceTotalNum and lightTotalNum are set, because the collect and light labels
	 * print them. Every level type starts at 7200 s except LIMITTIME.
	 */
	private void addActionToTimeLabel(int currentL) {

		String description = screen.getGame().gameInfo.getLevelDes(currentL);

		screen.getGameScreenUI().fillLevelInfo(currentL, description);

		Label tipLabel = screen.getGameScreenUI().getTopTime();
		tipLabel.clear();
		tipLabel.setText("  ");

		Label tipName = screen.getGameScreenUI().getTopTips();
		tipName.setText("TIME");

		GameInfo gameInfo = getScreen().getGame().gameInfo;
		timeRemain = 7200f;
		switch (getCurrentLevelType()) {
		case NORMAL:
			TimeUsedTip.addUsedTip(this, tipLabel,
					getPlayingTC().getCurrentTime());
			SetText.setTime(tipLabel, 0);
			break;
		case LIMITTIME:
			timeRemain = gameInfo.getLimitTime(currentL, blockGroup,
					blockGroup_backUp);

			TimeRemainTip.addRemainTip(this, tipLabel);

			SetText.setTime(tipLabel, (int) timeRemain);
			break;
		case COLLECT:
			tipName.setText(gameInfo.getCollectName(getCurrentLevelId()));
			tipLabel.setText("0/" + senceTotalNum);
			break;
		case LIGHT:
			tipName.setText("LIGHT");
			tipLabel.setText("0/" + lightTotalNum);
			break;
		case BOSS:
			tipName.setText("BOSS");
			tipLabel.setText("00:00");
			break;
		default:
			break;

		}
	}

	private void generateLevel() {
	}

	/**
	 * Kept in the water field so that getWaterHeight can read its height.
	 */
	private void generateWater() {
		Sprite sprite = screen.getSkin().getSprite("water");
		sprite.setPosition(28, 50);
		Water water = new Water(this, sprite);
		otherGroup.addActor(water);
		this.water = water;
	}

	/**
	 * only called from resetToLevel.
	 */
	private void generateBlocks(int curLevelId) {
		if (curLevelId > 0)
			try {
				blockFactory.fillBlockToGroup(blockGroup, blockGroup_backUp,
						curLevelId);
			} catch (Exception e) {
				Log.e("block generate error........." + e.getMessage());
				blockGroup.clear();
				blockGroup_backUp.clear();
			}
		blockGroup.setVisible(true);
		blockGroup_backUp.setVisible(false);
	}

	/**
	 * only called from resetToLevel.
	 */
	private void generateBounds() {
		walls = new Body[4];

		float startX = worldOffsetX;
		float startY = worldOffsetY;

		float topY = startY + worldHeight;
		float rightX = startX + worldWidth;
		float leftX = startX;
		float downY = startY;
		float borderWidth = 1;

		walls[0] = Box2DElementFactory.createThinWall(world, leftX, topY,
				rightX, topY, borderWidth);
		walls[1] = Box2DElementFactory.createThinWall(world, rightX, topY,
				rightX, downY, borderWidth);
		walls[2] = Box2DElementFactory.createThinWall(world, rightX, downY,
				leftX, downY, borderWidth);
		walls[3] = Box2DElementFactory.createThinWall(world, leftX, downY,
				leftX, topY, borderWidth);
	}

	/**
	 * only called from resetToLevel; every 30th level has a boss.
	 */
	private void generateBoss(int currentLevelId) {
		int x = 170;
		int y = 400;
		switch (currentLevelId) {
		case 30:
			bossGroup.addActor(new Boss_1(this));
			break;
		case 60:
			bossGroup.addActor(new Boss_2(this, x, y));
			break;
		case 90:
			// Level 90 places four Boss_3 in a 2x2 grid at x 81 and 301, y 600 and 500.
			bossGroup.addActor(new Boss_3(this, x - 89, y + 200));
			bossGroup.addActor(new Boss_3(this, x + 131, y + 200));
			bossGroup.addActor(new Boss_3(this, x - 89, y + 100));
			bossGroup.addActor(new Boss_3(this, x + 131, y + 100));
			break;
		case 120:
			bossGroup.addActor(new Boss_4(this, x - 90, y + 200));
			break;
		case 150:
			bossGroup.addActor(new Boss_5(this, x + 10, y));
			break;
		default:
			break;
		}
	}

	/**
	 * only called from resetToLevel.
	 */
	private void generateBoard(boolean hasMagnet, boolean hasShot, boolean changeBoard) {
		Board board = Board.getBoard(this);
		
		if (hasMagnet) {
			board.ownMagnetFor(10f);
		}
		if (changeBoard) {
			board.changeBoard(2);
		}

		if (hasShot) {
			board.beginShot();
		}

		boardGroup.addActor(board);
	}

	/**
	 * Always adds ten pooled balls and shows only the first soulNum of them: three when item 2 is
	 * held, otherwise one. Item 3 takes precedence and skips the other modifiers.
	 */
	private void generateBall(int soulNum) {
		for (int i = 0; i < 10; i++) {
			Ball ball = Ball.getBall(this);
			ball.setVisible(i < soulNum);

			ballGroup.addActor(ball);

			if (!ball.isVisible()) {
				continue;
			}

			if (hasItem(3)) {
				ball.tofireBall();
				continue;
			}

			if (hasItem(5)) {
				ball.toFastBall();
			} else if (hasItem(9)) {
				ball.toSlowBall();
			} else if (hasItem(6)) {
				ball.toBigBall();
			} else if (hasItem(4)) {
				ball.toHeavyBall();
			}
		}
	}

	private void generateShield(boolean hasShield) {
		Skin skin = screen.getSkin();
		Sprite shieldSprite = skin.getSprite(Shield
				.getShieldName(this));
		shieldSprite.setPosition(6, 91);

		shield = new Shield(this, shieldSprite);

		otherGroup.addActor(shield);

		// The shield is always created, so showShield and shieldIsWorking have an actor to work
		// with. It is just hidden unless the item is held.
		if (!hasShield) {
			shield.setVisible(false);
		}
	}

	public boolean bgMusicEnable() {
		int currentState = getCurrentState().getStateIndex();

		if (currentState == GS_PLAYING || currentState == GS_READY) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void act(float delta) {
		// State logic, including the physics step, runs before the children and this group's
		// actions. Actors and queued actions therefore see positions that were updated this frame.
		currentState.act(delta);
		super.act(delta);
	}

	public void addMoney(Prop.MoneyProp prop) {

		// The prop's value is truncated to an int before it is credited and displayed.
		int addMoney = (int) prop.getMoneyValue();

		addMoney(addMoney);

		addMoneyAnimation(addMoney, prop.getBodyX(), prop.getBodyY());

	}

	/**
	 * 增加时间的效果：播放冰冻时间动画和"+Ns"文字动效，TimeProp被吃时调用。
	 * 
	 * @param prop
	 */
	public void addTimeRemain(Prop.TimeProp prop) {
		float addTime = prop.getTimeValue();
		float startX = screen.getGameScreenUI().getFlyDesX();
		float startY = screen.getGameScreenUI().getFlyDesY();
		getScreen().getGameScreenUI().playFrozenTimeAni(prop);
		// The time is added as soon as the sequence starts. The "+Ns" text then stays invisible
		// for 1.2 s, appears at the UI fly target, rises 30 px over 0.3 s and fades out over 0.3
		// s.
		getScreen().addTextAni(
				"+" + ((int) addTime) + "s",
				"greenLabel",
				Actions.sequence(getAddTimeRemain(addTime),
						Actions.alpha(0),

						Actions.delay(1.2f),

						Actions.moveTo(startX, startY),
						Actions.alpha(1),
						Actions.moveTo(startX, startY + 30, 0.3f,
								Interpolation.pow3Out), Actions.fadeOut(0.3f)));
	}

	/** game world's specific equip **/
	protected AutoRestoreAction frozenAction;

	/** config **/
	protected float worldOffsetX = 30f;
	protected float worldOffsetY = 20f;
	protected float worldWidth = 420f;
	protected float worldHeight = 678f;

	/** game world's specific equip **/
	final WorldAnimationPlayer animationPlayer;
	final BlockFactory blockFactory;
	protected Shield shield;
	protected Water water;

	/** WorldActors **/
	protected Group bossGroup;
	protected Group propGroup;
	protected Group otherGroup;
	protected BulletGroup bulletGroup;
	protected Group blockGroup;
	protected Group blockGroup_backUp;
	protected Group ballGroup;
	protected Group boardGroup;

	World world;

	public final GameWorldEventManager eventManager = new GameWorldEventManager(
			this);

	final GameScreen screen;
	final WorldContactListener listener;

	public Array<Sound> soundFreUsed = new Array<Sound>();

	/**
	 * Pooled action that adds a positive amount of time once and then finishes. Zero or negative
	 * amounts are skipped.
	 */
	public static class AddTime extends Action {
		float timeAdd;
		GameWorld world;

		@Override
		public boolean act(float delta) {
			if (world != null && timeAdd > 0) {
				world.addTimeRemain(timeAdd);
			}
			return true;
		}

		public void init(GameWorld world, float timeAdd) {
			this.world = world;
			this.timeAdd = timeAdd;
		}

		@Override
		public void reset() {
			world = null;
			timeAdd = 0f;
		}
	}

	/**
	 * Runs switchState once with the stored indices and finishes in the same frame.
	 * getSwitchAction fills it in from the Actions pool.
	 */
	public static class StateChangeAction extends Action {
		int goaSta;
		int srcSta;
		GameWorld world;

		@Override
		public boolean act(float delta) {
			if (world != null) {
				world.switchState(srcSta, goaSta);
			}
			return true;
		}

		public void init(GameWorld world, int srcSta, int goaSta) {
			this.world = world;
			this.srcSta = srcSta;
			this.goaSta = goaSta;
		}
	}

}
