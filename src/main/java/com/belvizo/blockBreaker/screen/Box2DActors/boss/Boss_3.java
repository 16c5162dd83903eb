/*
 * A boss that follows a random fold-line path until balls have hit it both below and above its
 * body centre. Each ball contact spawns hit particles and raises the bottom or top counter,
 * depending on which side of the centre the contact point falls. Once both sides are hit, it stops
 * moving, has its collision filter changed through setFiltAll, and is hidden after 2 s. Before it
 * is hidden, act schedules a fly-out force toward (240, 1500) and sets the top label to how many
 * bosses in the boss group are freed, out of 4. The animation speed and brick sprites show which
 * sides are still unhit, and the level may pass once the boss is hidden.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.Log;
import com.belvizo.blockBreaker.utils.RendingUtils;

public class Boss_3 extends WorldActor implements GameWorldEventManager.PassLevelDecider
{

	Sprite backGround;
	Sprite brickDown;
	Sprite brickUp;
	Animation<TextureRegion> bossSlowAni;
	Animation<TextureRegion> bossFastAni;
	/**
	 * Each side counts as alive until it has taken its first hit.
	 */
	private int topHitCount;
	private int botHitCount;
	
	/**
	 * Returns false while the boss is visible, so it runs every frame and pushes the boss. It ends
	 * once the boss is hidden, which makes allowPassLevel true.
	 */
	private Action flyOutAction = new Action()
	{
		@Override
		public boolean act(float delta)
		{
			boolean ret = true;
			if(!allowPassLevel())
			{
				// The direction from the body to (240, 1500) is normalised and scaled to 60 ×
				// mass, so the acceleration stays the same whatever the distance.
				outForce.set(240,1500).sub(getBodyX(), getBodyY());
				outForce.nor().scl(60 * getBody().getMass());
				getBody().applyForceToCenter(outForce, true);
				ret = false;
			}
			return ret;
		}
	};
	
	Vector2 outForce = new Vector2();
	
	FoldLineMove randomMove;
	FoldLineMove currentMove;
	
	private WorldContactListener.ContactEventListener listener;
	public Boss_3(GameWorld world, float x, float y)
	{
		super(world, GetBoss.getSprite(world, x, y, "boss_3_0"));
		// The label is set through an action on the world, so "0/4" appears when that action runs.
		world.addAction(
				new Action()
				{
					@Override
					public boolean act(float delta)
					{
						world.getScreen().getGameScreenUI().getTopTime().setText("0/4");
						return true;
					}
				});
		
		Skin skin = world.getScreen().getSkin();
		backGround = skin.getSprite("boss_3_rune");
		brickDown = skin.getSprite("boss_3_brick_down");
		brickUp = skin.getSprite("boss_3_brick_top");
		TextureAtlas atlas = skin.getAtlas();
		
		// Both use the same eight frames; at 1/96 s per frame the fast loop plays twice as fast as
		// the slow one.
		bossSlowAni = getBossAnimation(atlas, 1 / 48f);
		bossFastAni = getBossAnimation(atlas, 1 / 96f);
		
		topHitCount = 0;
		botHitCount = 0;
		
		randomMove = FoldLineMove.getRandomFoldLine(this,4,22, 2);
		randomMove.init();
		currentMove = randomMove;
		constructWorldContactListener();
	}
	
	private boolean botIsAlive()
	{
		return botHitCount < 1;
	}
	private void constructWorldContactListener()
	{
		listener = new WorldContactListener.ContactEventListener()
		{
			Vector2 tmp = new Vector2();
			@Override
			public void beginContact(WorldContactListener.BeginContactEvent event)
			{
				WorldActor anotherActor = event.getAnotherActor();
				if(anotherActor != null)
				{
					if(anotherActor instanceof Ball)
					{
						final Contact contact = event.getContact();
						WorldManifold worldManifold = contact.getWorldManifold();
						Box2DElementFactory.mToP(tmp.set(worldManifold.getPoints()[0]));
						putShatterAnimation(tmp.x, tmp.y);
						// The contact y in pixels is compared with the body's centre y. A point
						// below the centre counts as a bottom hit; a point level with or above it
						// counts as a top hit.
						float dy = tmp.y - getBodyY();
						Log.l(" " + dy + "  ");
						if(dy < 0)
							++botHitCount;
						else
							++topHitCount;
						
						if(!topIsAlive() && !botIsAlive())
						{
							// A null move stops the path updates, and act then schedules the
							// fly-out.
							currentMove = null;
							Box2DUtils.setFiltAll(getBody());
							addAction(Actions.delay(2f, Actions.hide()));
						}
					}
				}
			}
		};
		this.addListener(listener);
	}

	
	/**
	 * Looks up regions boss_3_0 to boss_3_7 and loops them at the given frame duration.
	 */
	private Animation<TextureRegion> getBossAnimation(TextureAtlas atlas, float frameDuration)
	{
		TextureRegion[] trs = new TextureRegion[8];
		
		for(int i = 0; i < 8; i++)
			trs[i] = atlas.findRegion("boss_3_" + i);
		Animation<TextureRegion> ret = new Animation<TextureRegion>(frameDuration, trs);
		ret.setPlayMode(Animation.PlayMode.LOOP);
		return ret;
	}
	
	private boolean isStuck()
	{
		return botIsAlive() || topIsAlive();
	}
	private void putShatterAnimation(float x, float y)
	{
		getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.hit_s, x, y);
	}
	private boolean topIsAlive()
	{
		return topHitCount < 1;
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		// −72° per second turns the rune once every 5 s.
		this.backGround.rotate(-72 * delta);
		if(currentMove != null)
			currentMove.update(delta);
		else
		{
			// getActor() is null until the action is added, and again once the boss is hidden, so
			// the fly-out and the counter refresh happen just once per boss.
			if(flyOutAction.getActor() == null && isVisible())
			{
				this.addAction(Actions.sequence(Actions.delay(1f), flyOutAction));
				// Every child of the boss group is cast to Boss_3. n counts the bosses with both
				// sides hit.
				SnapshotArray<Actor> boss_3s = getWorld().getBossGroup().getChildren();
				int n = 0;
				for(int i = 0; i< boss_3s.size; ++i)
				{
					Boss_3 boss = (Boss_3)boss_3s.get(i);
					if(!boss.isStuck())
						++n;
				}
				getWorld().getScreen().getGameScreenUI().getTopTime().setText(n + "/4");
			}
		}
	}

	@Override
	public boolean allowPassLevel()
	{
		return !isVisible();
	}
	
	/**
	 * A radius-20 circle at the sprite centre with fixed rotation and a mass of 10.
	 */
	@Override
	protected Body createBody(GameWorld world, Sprite sprite)
	{
		float x = sprite.getX() + sprite.getWidth()/2,
				y = sprite.getY() + sprite.getHeight()/2;
		Body retBody = Box2DElementFactory.createEmptyBody(world, x, y);
		retBody.setFixedRotation(true);
		float r = 20;
		Box2DElementFactory.createSolidCircleFix(retBody, r);
		// The category matches Boss_2.CATEGORY. The other two values are both mask bits.
		Box2DUtils.setFilterData(retBody, Box2DElementFactory.CAT_BLOCK, 
				Box2DElementFactory.CAT_BALL, Box2DElementFactory.CAT_WALL);
		
		// 类似玩偶
		Box2DUtils.setMass(retBody, 10);
		
		return retBody;
	}

	@Override
	protected void drawSprite(Batch batch, float parentAlpha)
	{
		// 背景
		backGround.setPosition(getX() + 23 - 1, getY()  - 12);
		backGround.draw(batch, parentAlpha);
		
		// boss主体
		Animation<TextureRegion> bossAni;
		if(isStuck()) bossAni = bossSlowAni;
		else bossAni = bossFastAni;
		
		// The frame is chosen from the world's playing-time counter.
		TextureRegion bossRegion = bossAni.getKeyFrame(getWorld()
				.getPlayingTC().getCurrentTime());
		
		RendingUtils.drawRegion(batch, bossRegion, getX(), getY(), this.getColor());
		
		// Each brick is drawn only until its side has been hit.
		if(botIsAlive()) // 只有当下面还活着时才绘制
		{
			// 砖块
			brickDown.setPosition(getX() + 30 - 1, getY()  - 7 - 2);
			brickDown.draw(batch, parentAlpha);
		}
		
		if(topIsAlive() )
		{
			brickUp.setPosition(getX() + 32 - 1, getY()  + 22 - 2);
			brickUp.draw(batch, parentAlpha);
		}
	}

	@Override
	public boolean volatileDecider()
	{
		return false;
	}

	@Override
	public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState)
	{
		// Passed on to the move only while the boss is still moving along its path.
		if(currentMove != null)
			currentMove.worldStateChange(oldState, newState);
	}
	
}
