/*
 * A boss that travels a looping zigzag path and must be struck by the ball ten times before the
 * level can pass. A contact listener counts a ball ending contact at most once per second of
 * playing time. Each counted hit flashes the actor, sets the top label to the hits remaining and
 * arms a prop drop. act then spawns one random prop from five kinds once playing time is past that
 * stamp. allowPassLevel turns true when hitCount reaches ten.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belvizo.blockBreaker.screen.Box2DActions.FoldLineMove;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.Box2DActors.prop.Prop;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Boss_4 extends WorldActor implements  GameWorldEventManager.PassLevelDecider{
	
	FoldLineMove lineMove;
	int hitCount =0;
	
	/**
	 * Playing time at which a prop drop is pending; -1 means none, and act only drops while the
	 * value is positive.
	 */
	float dropPropTimeStamp =-1;
	final Prop.AbsPropGen[] gens;
	
	public  Boss_4(final GameWorld world, float x, float y) {
		super(world, GetBoss.getSprite(world, x, y, "boss_4"));
		// Runs on the world's next action pass and returns true, so it sets the label only once,
		// to the full ten remaining.
		world.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				world.getScreen().getGameScreenUI().getTopTime().setText("10/10");
				return true;
			}
		});
		
		constructFoldLine();
		gens = new Prop.AbsPropGen[5];
		gens[0] = Prop.propGens[Prop.SHORT];
		gens[1] = Prop.propGens[Prop.INVERT];
		gens[2] = Prop.propGens[Prop.CHAOS];
		gens[3] = Prop.propGens[Prop.KILLER];
		gens[4] = Prop.propGens[Prop.SLOWBOARD];
		
		addListener(new WorldContactListener.ContactEventListener() {
			
			// Starting at -1 lets the first hit count once playing time is past 0; later hits
			// within one second of the last counted one are ignored.
			float lastHitTime = -1;
			
			@Override
			public void endContact(WorldContactListener.EndContactEvent event) {
				WorldActor anotherActor = event.getAnotherActor();
				if (anotherActor!=null && anotherActor instanceof Ball) {
					TimeCounter playingTC = getWorld().getPlayingTC();
					if (playingTC.isPast(1f + lastHitTime)) {
						dropPropTimeStamp = playingTC.getCurrentTime();
						increaseHitCount();
						lastHitTime = playingTC.getCurrentTime();
					}
				}
			}
		});
	}
	
	private void constructFoldLine() {
	 	final int count = 10;
	 	float points[] = new float[4*count];
	 	final int w=250;
	 	final int h=50;
	 	
	 	// Integer division gives 250/10 = 25, so the 20 points step x from 25 up to 250 and then
	 	// from 225 back down to 0, with y jittered between -5 and 5.
	 	float dw= w/count;
	 	
	 	int index = 0;
	 	
		for (int s = 0; s < 2*count; s++) {
			float ox = s<count ? dw*(s+1) :w-dw*(s-count+1);
			float oy = MathUtils.rangeRandom(-h/10, h/10);
			points[index++] = ox;points[index++] = oy;
		}
	 	lineMove = new FoldLineMove(this, points);
	 	lineMove.isloop =true;
	 	lineMove.travelVel =5;
	 	lineMove.horizonVelDownTime = 1.5f;
	 	lineMove.backlimit =20;
	 	lineMove.veticalLimit = 3;
	 	lineMove.init();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		lineMove.update(delta);
		TimeCounter playingTC = getWorld().getPlayingTC();
		// The stamp is the hit time itself, so the drop happens on the first act after the hit, at
		// the boss position. Clearing the stamp means each counted hit yields one prop.
		if (dropPropTimeStamp>0 && playingTC.isPast(dropPropTimeStamp )) {
			MathUtils.randomChoose(gens).getProp(getWorld(), getX(), getY(),null);
			dropPropTimeStamp = -1;
		}
		
	}
	
	@Override
	public boolean allowPassLevel() {
		return !isAlive();
	}
	
	@Override
	protected Body createBody(GameWorld world, Sprite sprite) {
		Body emptyBody = Box2DElementFactory.createEmptyBody(world, sprite.getX() + sprite.getWidth()/2,sprite.getY() + sprite.getHeight()/2);
		// Offsets from the sprite's half size; for example, a 100-wide sprite gives vw -38 and a
		// fixture 76 wide.
		float vw= 12-sprite.getWidth()/2;
		float vh= 10- sprite.getHeight()/2;
		Box2DElementFactory.createRecFixture(emptyBody,vw , vh,  Math.abs(vw)*2, Math.abs(vh)*2);
		Box2DUtils.setFilterData(emptyBody, Box2DElementFactory.CAT_BLOCK,
				Box2DElementFactory.CAT_BLOCK,
				Box2DElementFactory.CAT_BALL,
				Box2DElementFactory.CAT_WALL);
		emptyBody.setFixedRotation(true);
		Box2DUtils.setMass(emptyBody, 1f);
		return emptyBody;
	}

	@Override
	public boolean volatileDecider() {
		return false;
	}
	
	protected void increaseHitCount(){
		// Hits after the tenth change nothing, so the label never goes below 0/10.
		if (isAlive()) {
			// Four red-then-white cycles of 0.3 s each make a 1.2 s flash.
			addAction(Actions.repeat(4, Actions.sequence(
					Actions.color(Color.RED,0.15f),
					Actions.color(Color.WHITE,0.15f))));
			hitCount++;
			Label topTime = getWorld().getScreen().getGameScreenUI().getTopTime();
			// Shows hits remaining out of ten, for example 7/10 after three hits.
			topTime.setText((10-hitCount)+"/" + 10);
			TimeRemainTip.addShineAction(topTime,Color.GREEN);
		}
	}

	@Override
	public void worldStateChange(GameWorld.WorldState oldState, GameWorld.WorldState newState) {
		lineMove.worldStateChange(oldState, newState);
	}

	public boolean isAlive() {
		return hitCount<10;
	}

}
