/*
 * Acts as the player's paddle as a Box2D-backed actor that moves only horizontally. It moves by
 * touch drags on the stage root, or by tilt when the game allows it, and moveBoard clamps it
 * inside the world for the current width. While magnetic, a preSolve listener cancels a ball's
 * bounce and pins the ball with a revolute joint. A touch then relaunches pinned balls toward the
 * touch point. Timed effects (reversed or scaled drag, bullet shooting, world rotation, magnet)
 * run as actions that end themselves. Width changes go through SetUseBoardAction, which picks one
 * of five widths and its matching fixture.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.mySprite.NinePatchSprite;
import com.belvizo.blockBreaker.screen.Box2DActions.AutoRestoreAction;
import com.belvizo.blockBreaker.screen.Box2DActions.OffsetToAction;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.GameStaticInfo;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

/**
 * 球拍
 *
 */
public class Board extends WorldActor
{

	public static final int CATEGORY = 0x0001;
	/**
	 * Widths for the five board sizes, selected by boardIndex. Fixture i of the body is taken to
	 * match width i. Index 1 (108) is the reference width for the scale ratio in
	 * SetUseBoardAction.
	 */
	private final static int boardWidth[] = { 88, 108, 128, 148, 168};
	protected AutoRestoreAction revertWorldAction;
	protected AutoRestoreAction shotBullet;
	
	private boolean allowPutBullet = false;// 能否打出子弹
	private boolean dragable = false; // 是否能拖动
	/**
	 * Multiplier on each drag delta; set by setDragRatio and reset to 1 by restoreDragRatio.
	 */
	private float dragRatio = 1;
	/**
	 * A negative value reverses drag movement; restoreDragDirection makes it positive again.
	 */
	private float dragDirection = 1;
	private int boardIndex = 1;
	private BoardAvgVel avgVel = new BoardAvgVel();
	private BoardDragListener dragListener = new BoardDragListener()
	{

		@Override
		public void drag(InputEvent event, float x, float y, int pointer)
		{
			if (dragable && getGameInfo().canDrag()) {
				// moveBoard subtracts its argument, so passing the negated delta makes the board
				// follow the finger when dragDirection is positive.
				moveBoard(-this.getDeltaX());
			}
		}
	};

	private InputListener shotBall = new InputListener() {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Touches with a stage Y above 700 are ignored. The method returns false in every
			// case, so this listener never takes the touch as its own.
			if (event.getStageY() > 700) return false;
			// A delayed release already pending (its action still attached) blocks a new tap
			// release.
			if (dragable && releaseBall.getActor() == null) {
				releaseBall(x, y, false);
			}
			return false;
		}
	};
	
	RevoluteJointDef rdef = new RevoluteJointDef();
	final Sprite fog;
	final Sprite boardSprite;
	public RemoveMagnet removeMagnet = new RemoveMagnet();
	private Vector2 touchPoint = new Vector2();
	private ReleaseBall releaseBall = new ReleaseBall();
	
	private float restoreDragRatioTimeStamp = 0;
	private Action restoreDragRatio = new Action() {
		@Override
		public boolean act(float delta)
		{
			// Checked every frame against the playing clock; the action finishes once the stored
			// time has passed.
			if (getWorld().getPlayingTC().isPast(restoreDragRatioTimeStamp))
			{
				dragRatio = 1;
				return true;
			}
			return false;
		}
	};
	
	private float restoreDragTimeStamp = 0;
	private Action restoreDragDirection = new Action() {
		@Override
		public boolean act(float delta)
		{
			if (getWorld().getPlayingTC().isPast(restoreDragTimeStamp))
			{
				// Only the sign is restored; the magnitude of dragDirection is never changed.
				dragDirection = Math.abs(dragDirection);
				return true;
			}
			return false;
		}
	};
	
	private SetUseBoardAction setUseBoardAction = new SetUseBoardAction();
	private WorldContactListener.ContactEventListener magnetListener; 
	private Board(GameWorld world,Sprite fog,Sprite boardSprite)
	{
		super(world,boardSprite);
		this.fog = fog;
        this.boardSprite = boardSprite;
        
		boardIndex = 1;
		createJoint();
		
		dragListener.setTapSquareSize(0);
		magnetListener = new WorldContactListener.ContactEventListener(){
			@Override
			public void preSolve(WorldContactListener.PreSolveEvent event)
			{
				WorldActor actor = event.getAnotherActor();
				if (actor instanceof Ball)
				{
					Ball ball = (Ball) actor;
					// A ball released less than 0.5 s ago is not recaptured, so a freshly launched
					// ball can leave the board.
					if (ball.getReleaseDuration() < 0.5f) return;
					Contact contact = event.getContact();
					float degree = contact.getWorldManifold().getNormal().angle();
					// Only contacts whose manifold normal lies between 10 and 170 degrees are
					// captured; near-horizontal normals, as from side hits, bounce normally.
					if (degree > 10 && degree < 170)
					{
						contact.setEnabled(false);
						// Disabling the contact cancels the bounce. The joint is created later by
						// an action because Box2D cannot create joints inside a contact callback
						// while the world is stepping.
						attractBall(ball);
					}
				}
			}
		};
		this.addListener(new WorldContactListener.ContactEventListener(){
			@Override
			public void endContact(WorldContactListener.EndContactEvent event)
			{
				WorldActor anotherActor = event.getAnotherActor();
				if (anotherActor instanceof Ball)
				{
					// Any ball leaving contact with the board triggers the shake.
					genShake();
				}
			}
		});
		
		constructReserveAction();
		constructShotBullet(world);
	}

	private void constructReserveAction() {
        revertWorldAction = AutoRestoreAction.getPlayingAction(this, new AutoRestoreAction.ProFun()
        {
            @Override
            public void excuteEffect(AutoRestoreAction action)
            {
                // After a 1 second delay the whole world rotates to 180 degrees; restoreEffect
                // snaps it back to 0 when the 10.5 effect ends.
                getWorld().addAction(Actions.sequence(Actions.delay(1), Actions.rotateTo(180)));
            }

            @Override
            public void restoreEffect(AutoRestoreAction action)
            {
                getWorld().setRotation(0);
            }
        }, 10.5f);

        revertWorldAction.restoreTime = 0.8f;
    }
	
	private void createJoint()
	{
		PrismaticJointDef def = new PrismaticJointDef();
		def.initialize(getBody(), getWorld().getGroundBody(), getBody().getWorldCenter(), new Vector2(1,0));
	}
	

	public static Board getBoard(GameWorld world)
	{
		int skinId = world.getScreen().getGame().gameInfo.getSkin();
		Skin skin = world.getScreen().getSkin();
		Sprite sprite;
		if (skinId == GameInfo.COLORFULL)
		{
			sprite = new NinePatchSprite(skin, "board_stand_skin");
		} else
		{
			sprite = new NinePatchSprite(skin, "board_stand");
		}
		// Centres the sprite horizontally on x = 240 at height 107 before the body is built from
		// its position.
		sprite.setPosition(240 - sprite.getWidth() / 2, 107);

		return new Board(world, new NinePatchSprite(skin, "magnet_fog_stand"), sprite);
	}

	private Fixture getBoardFix(int index)
	{
		return getBody().getFixtureList().get(index);
	}

	private int getBoardIndex()
	{
		return boardIndex;
	}

	private void moveBoard(float deltaX)
	{
		float useDirection = dragDirection;
		// While the world is turned past 90 degrees, the direction is flipped so the drag still
		// matches what the player sees.
		if (getWorld().getRotation() > 90) useDirection = -useDirection;
		float x = this.getBodyX() - useDirection * (dragRatio * deltaX);
		// Clamps the centre to half a board width inside the world edges. For example, with offset
		// 0, world width 480 and index 1 (width 108), x stays within 54 to 426.
		x = MathUtils.rangeFix(gameWorld.getWorldOffsetX() + boardWidth[getBoardIndex()] / 2f, gameWorld.getWorldOffsetX()+ gameWorld.getWorldWidth() - boardWidth[getBoardIndex()] / 2f, x);
		setBodyPosition(x, this.getBodyY());
	}

	private void setBoardIndex(int index)
	{
		this.boardIndex = index;
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		// Sampled every frame so getVel can report a smoothed horizontal speed.
		avgVel.sampleVel(this.getBodyX(), delta);
		if (getGameInfo().canDrag())
		{
			// Drag movement not yet applied is taken from the listener here and applied once per
			// frame, still subject to dragable.
			float debt = dragListener.consumeDebt();
			if (debt != 0 && dragable) moveBoard(debt);
		}
		if (getGameInfo().canTilt())
		{
			queryAccelDelta();
		}
	}

	public boolean allowShot()
	{
		return allowPutBullet;
	}
	
	public void attractBall(Ball ball)
	{
		// Actions.action takes the instance from the libGDX pool; reset clears its references when
		// it is freed.
		AttractBallAction action = Actions.action(AttractBallAction.class);
		action.init(this, ball);
		this.addAction(action);
	}
	
	public void attractBallNow(Ball ball)
	{
		// A ball already jointed to a board is left alone, so repeated captures never add a second
		// joint.
		for (JointEdge edge : ball.getBody().getJointList())
		{
			if (edge.other.getUserData() instanceof Board)
			{
				Log.l("attract it already" + ball.toString());
				return;
			}
		}
		// The ball is placed at the rest height first, because the joint anchor is taken from its
		// centre at this moment.
		ball.setY(Ball.INITBOTTOMY);
		Body body = getBody();
		Body ballBody = ball.getBody();
		rdef.initialize(body, ballBody, ballBody.getWorldCenter());
		ball.getWorld().getBox2DWorld().createJoint(rdef);
	}
	
	public void beginShot()
	{
		shotBullet.reStartEffect();
	}
	
	public void beginShot(float time)
	{
		shotBullet.reStartEffect(time);
	}
	
	public void changeBoard(int index)
	{
		setUseBoardAction.init(index);
		this.addAction(setUseBoardAction);
	}
	
	protected void constructShotBullet(GameWorld world)
	{
		shotBullet = AutoRestoreAction.getPlayingAction(this, new AutoRestoreAction.ProFun()
		{
			@Override
			public void excuteEffect(AutoRestoreAction action)
			{
				setAllowShot(true);
			}

			@Override
			public void restoreEffect(AutoRestoreAction action)
			{
				setAllowShot(false);
			}
		}, 3f);
		// Added once at construction; the action receives the bullet group and playing clock.
		BulletGroup.PutBulletAction action = new BulletGroup.PutBulletAction();
		action.init(world.getBulletGroup(), world.getPlayingTC());
		this.addAction(action);
	}
	
	@Override
	protected Body createBody(GameWorld world,Sprite sprite) {
		World box2dWorld = world.getBox2DWorld();
		float height = sprite.getHeight();
		// All five widths go to the factory so the body holds a fixture for each size from the
		// start.
		return Box2DElementFactory.createBoard(box2dWorld, sprite.getX(), sprite.getY(), height, boardWidth[0], boardWidth[1], boardWidth[2], boardWidth[3], boardWidth[4]);
	}

	@Override
	protected void drawSprite(Batch batch, float parentAlpha)
	{
		super.drawSprite(batch, parentAlpha);
		// The fog overlay is drawn only while the magnet listener is registered.
		if (hasMagnetic()) fog.draw(batch);
	}
	
	protected void genShake()
	{
		// A damped bounce: offsets of -3, 2, -1.5, 0.75 and then 0, taking 0.6 s in total.
		addAction(Actions.sequence(
				OffsetToAction.offsetTo(0, -3, 0.075f), 
				OffsetToAction.offsetTo(0, 2, 0.15f), 
				OffsetToAction.offsetTo(0, -1.5f, 0.15f), 
				OffsetToAction.offsetTo(0, 0.75f, 0.15f), 
				OffsetToAction.offsetTo(0, 0, 0.075f)));
	}

	public int getBoardWidth()
	{
		return boardWidth[this.getBoardIndex()];
	}

	public boolean getDragable()
	{
		return dragable;
	}
	
	@Override
	public Vector2 getVel() {
		Vector2 temp = super.getVel();
		// Reuses the vector returned by the superclass, replacing it with the windowed mean speed
		// in x and 0 in y.
		temp.set(avgVel.getVel(),0);
		return temp;
	}

	public boolean hasMagnetic()
	{
		// The magnet state is simply whether magnetListener is registered; there is no separate
		// flag.
		return this.getListeners().contains(magnetListener, true);
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable)
	{
		Actor result = super.hit(x, y, touchable);
		if (result != null) return result;
		// When nothing else is hit and the board is dragable, the board claims the hit whatever
		// the coordinates.
		if (dragable && (!touchable || getTouchable() == Touchable.enabled))
		{
			return this;
		}
		return null;
	}
	
	public void ownMagnetFor(float duration)
	{
		setHasMagnetic(true);
		// Calling again resets the remaining time rather than adding to it. For example,
		// ownMagnetFor(5) followed by ownMagnetFor(8) two seconds later leaves 8 remaining. The
		// action is added only if it is not already running.
		removeMagnet.init(duration);
		if (removeMagnet.getActor() == null) this.addAction(removeMagnet);
	}
	
	@Override
	protected void positionChanged()
	{
		// Wakes each ball jointed to the board so sleeping bodies follow the moved board.
		for (JointEdge edge : getBody().getJointList())
		{
			Object userData = edge.other.getUserData();
			if (userData instanceof Ball)
			{
				Ball ball = (Ball) userData;
				ball.getBody().setAwake(true);
			}
		}
	}

	protected void queryAccelDelta()
	{
		if (dragable)
		{
			float x = Gdx.input.getAccelerometerX();
			// The sign is flipped when GameStaticInfo.orientation is 1.
			if (GameStaticInfo.orientation == 1)
			{
				x = -x;
			}
			// Readings within ±0.2 are ignored as noise. Otherwise the reading is doubled: a
			// reading of 0.5 calls moveBoard(1), which moves the board 1 unit against
			// dragDirection times dragRatio.
			if (Math.abs(x) > 0.2f)
			{
				x *= 2;
				this.moveBoard(x);
			}
		}
	}
	
	public void releaseBall(float x, float y, float delay)
	{
		if (releaseBall.getActor() != null)
		{
			Log.e("delayReleaseBall failed.");
		}
		// The pending action is re-initialised with the new point even after the log. It releases
		// a single ball when it next acts.
		releaseBall.init(this, x, y, false);
		this.addAction(releaseBall);
	}
	
	public void releaseBall(float x, float y,boolean releaseAll)
	{
		touchPoint.set(x, y);
		// The touch point is converted into world-local coordinates so it can be compared with the
		// board's body position.
		this.getWorld().stageToLocalCoordinates(touchPoint);
		World box2DWorld = getWorld().getBox2DWorld();
		Array<JointEdge> jointList = this.getBody().getJointList();
		
		int index = 0;
		// Walks the board's joint list from the end. Each ball found has all of its board joints
		// destroyed before it is launched.
		for (int i = jointList.size-1; i >= 0; i--) {
			Object userData = jointList.get(i).other.getUserData();
			if (userData instanceof Ball)
			{
				Ball ball = (Ball) userData;
				for (int j = 0; j < ball.getBody().getJointList().size; j++) {
					JointEdge edge = ball.getBody().getJointList().get(j);
					if (edge.other.getUserData() instanceof Board) {
						box2DWorld.destroyJoint(edge.joint);
					}
				}
				
				Vector2 vel = ball.getBody().getLinearVelocity();
				// The aim runs from the board centre to the touch point. The sideways spread grows
				// with index, so the first ball released gets no offset.
				vel.x = (touchPoint.x - this.getBodyX()) + ((MathUtils.nextSig() * index * 200));
				vel.y = touchPoint.y - this.getBodyY();
				// Normalising and scaling gives every launch the same speed, Ball.VELF.
				vel.nor().scl(Ball.VELF);
				//ball向下掉时，反转
				if (vel.y < 0) vel.scl(-1);
				//低于最小角度修改
				if (vel.angle() < 45) vel.set(vel.len(), 0).rotate(45);
				// This and the clamp above keep the launch between 45 and 135 degrees, keeping its
				// length. For example, a 30 degree aim becomes 45, and a 150 degree aim becomes
				// 135.
				if (vel.angle() > 135) vel.set(vel.len(), 0).rotate(135);
				
				Box2DUtils.setVel(ball.getBody(), vel);
				
				Box2DUtils.moveAlignY(ball.getBody(), 1);
				ball.markReleased();
				index ++;
				// Without releaseAll, only the ball found last in the joint list is released.
				if (!releaseAll) return;
			}
		}
	}
	
	public void reverseDrag(float duration)
	{
		// Each call pushes the end time out. The sign is flipped only when no restore is running,
		// so repeated calls extend the reversal rather than toggling it back.
		this.restoreDragTimeStamp = this.getWorld().getPlayingTC().getCurrentTime() + duration;
		if (restoreDragDirection.getActor() == null)
		{
			dragDirection = -Math.abs(this.dragDirection);
			this.addAction(restoreDragDirection);
		}
	}
	
	public float reverseWorld()
	{
		SoundPlayer.debuf(getWorld());
		revertWorldAction.reStartEffect();
		return -1;
	}
	
	
	public void setAllowShot(boolean allow)
	{
		allowPutBullet = allow;
	}

	public void setDragRatio(float ratio, float duration)
	{
		// While a restore is pending, only the end time moves; a new ratio given during that time
		// is not applied.
		restoreDragRatioTimeStamp = getWorld().getPlayingTC().getCurrentTime() + duration;
		if (restoreDragRatio.getActor() == null)
		{
			dragRatio = Math.abs(ratio);
			this.addAction(restoreDragRatio);
		}
	}
	
	public void setDrageable(boolean b)
	{
		dragable = b;
	}
	
	public void setHasMagnetic(boolean hasMagnetic)
	{
		if (hasMagnetic) this.addListener(magnetListener);
		else this.removeListener(magnetListener);
	}

	@Override
	protected void setInfoForSprite() {
		super.setInfoForSprite();
		boardSprite.setScale(getScaleX(), getScaleY());
		fog.setScale(getScaleX(), getScaleY());
        float x = getX() + getOffsetX();
        float y = getY() + 30 + getOffsetY();
        fog.setPosition(x, y);
	}

	@Override
	public void setStage(Stage stage) {
		// Moves the drag and shot listeners from the previous stage to the new stage's root. The
		// contains checks prevent adding them twice.
		Stage pre = getStage();
		if (pre != null)
		{
			pre.removeListener(dragListener);
			pre.removeListener(shotBall);
		}
		super.setStage(stage);
		Stage now = getStage();
		if (now != null) {
			Array<EventListener> listeners = now.getRoot().getListeners();
			if (!listeners.contains(dragListener, true))
			{
				now.getRoot().addListener(dragListener);
			}
			
			if (!listeners.contains(shotBall, true))
			{
				now.getRoot().addListener(shotBall);
			}
		}
	}

	/**
	 * When leaving GS_PLAYING for GS_PRECREASH or GS_VECTORY, the reversed world is ended at once.
	 */
	@Override
	public void worldStateChange(GameWorld.WorldState pre, GameWorld.WorldState now)
	{
		if (pre.isState(GameWorld.GS_PLAYING))
		{
			if (now.isState(GameWorld.GS_PRECREASH)
					|| now.isState(GameWorld.GS_VECTORY))
			{
				this.revertWorldAction.forceEndIt();
			}
		}
	}

	/*
	 * inner class action
	 */
	private static class ReleaseBall extends Action
	{
		Board board;
		float x;
		float y;
		boolean releaseAll;

		@Override
		public boolean act(float delta)
		{
			if (board != null)
			{
				board.releaseBall(x, y, releaseAll);
			}
			// Always returns true, so each release runs once and the action then detaches.
			return true;
		}

		public void init(Board board, float x, float y, boolean releaseAll)
		{
			this.board = board;
			this.x = x;
			this.y = y;
			this.releaseAll = releaseAll;
		}

		@Override
		public void reset()
		{
			super.reset();
			// Clearing board makes an action that is reused without init do nothing.
			board = null;
			releaseAll = false;
		}
	}
	
	private final class RemoveMagnet extends Action
	{
		float durationTime = 0;

		@Override
		public boolean act(float delta)
		{
			// Counts down by frame delta, unlike the drag restores, which compare against the
			// playing clock.
			durationTime -= delta;
			if (durationTime <= 0)
			{
				setHasMagnetic(false);
				return true;
			}
			return false;
		}

		public void init(float durationTime)
		{
			this.durationTime = durationTime;
		}
	}

	private final class SetUseBoardAction extends Action {
		private int indexDelta = 0;

		public void init(int boardIndexDelta)
		{
			this.indexDelta = boardIndexDelta;
		}

		@Override
		public boolean act(float delta)
		{
			int currentIndex = getBoardIndex();
			// The init value is a change relative to the current index, clamped to 0 to 4. For
			// example, index 1 plus 5 becomes 4.
			int targetIndex = currentIndex + indexDelta;
			if (targetIndex < 0) targetIndex = 0;
			if (targetIndex > Board.boardWidth.length - 1) targetIndex = Board.boardWidth.length - 1;
			if (targetIndex != currentIndex)
			{
				setBoardIndex(targetIndex);
				// Every fixture is first reset with setFixFiltAll, then only the fixture for the
				// new width gets the given filter data.
				for (int i = 0; i < getBody().getFixtureList().size; i++) {
					Box2DUtils.setFixFiltAll(getBoardFix(i));
				}
				Box2DUtils.setFixFilterData(getBoardFix(targetIndex), new short[]{8, 2, 16});
			}
			return true;
		}
		
		public void setBoardIndex(int rawIndex)
		{
			// Scales relative to the index 1 width. For example, index 3 gives 148 / 108 ≈ 1.37,
			// animated in x over 0.2 s while y stays 1.
			float ratio = (float) boardWidth[rawIndex] / boardWidth[1];
			Board.this.addAction(Actions.scaleTo(ratio, 1, 0.2f));
			Board.this.setBoardIndex(rawIndex);
		}
	}

	public static final class AttractBallAction extends Action
	{
		Ball ball;
		Board board;

		@Override
		public boolean act(float delta)
		{
			if (board != null && ball != null)
			{
				board.attractBallNow(ball);
			}
			return true;
		}

		public void init(Board board, Ball ball)
		{
			this.board = board;
			this.ball = ball;
		}

		@Override
		public void reset()
		{
			super.reset();
			ball = null;
			board = null;
		}
	}
}
