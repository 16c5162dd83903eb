/*
 * A spinning boss whose core carries nine leaf fixtures and five linked arcs; the level passes
 * once every leaf has died and the core has faded out and hidden. The core body is kinematic and
 * turns at BOSSOMEGA. Each leaf fixture's user data is swapped from its index to a BossLeaf, so a
 * begin contact finds the hit leaf, advances its hit count and changes the texture drawn for it. A
 * fourth hit kills a leaf, bumps the shared static deadCount and updates the top label. The arcs
 * are jointed into a ring and to the core by motors, and they are advanced and drawn from this
 * actor.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorldEventManager;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.screen.TimeRemainTip;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.RendingUtils;

public class Boss_5 extends WorldActor implements GameWorldEventManager.PassLevelDecider {
	
	/**
	 * 2π/3 rad/s, a third of a turn per second.
	 */
	public final static float BOSSOMEGA = 2.0943952f; //rad/s
	final BossLeaf leaves[] = new BossLeaf[9];	
	public final float bossRadis;
	private Array<Boss5Line> lines;
	private final Boss5Move bossMove;
	
	public Boss_5(GameWorld world, float x, float y) {
		super(world, GetBoss.getSprite(world, x, y, "boss_5_core"));
		world.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				// Deferred to the world's next action pass; returning true makes it run once,
				// showing all nine leaves left.
				world.getScreen().getGameScreenUI().getTopTime().setText(leaves.length+"/" +leaves.length);
				return true;
			}
		});
		constructLeaves(world.getScreen().getSkin());
		// Set before the lines are built, so it already holds 64 when they receive this actor.
		bossRadis = getCircleRadius();
		constructLines(world,x,y);
		attachLinesToCore();
		bossMove = new Boss5Move(this);
		
		addListener(new WorldContactListener.ContactEventListener() {
			
			@Override
			public void beginContact(WorldContactListener.BeginContactEvent event) {
				bossBeginContact(event);
			}
		});
		// deadCount is static and shared by every Boss_5, so it is reset here; otherwise kills
		// from an earlier boss would count toward this one.
		BossLeaf.deadCount=0;
	}

	private void attachLinesToCore() {
		RevoluteJointDef rd= new RevoluteJointDef();
		rd.enableLimit = false;
		rd.enableMotor = true;
		// The motor speed is twice the core's spin rate; the torque cap is recomputed per arc from
		// its inertia, so the 1000 below is always overwritten.
		rd.motorSpeed =  BOSSOMEGA*2;
		rd.maxMotorTorque = 1000;
		for (Boss5Line line : lines) {
			rd.maxMotorTorque = 70 *Math.abs(BOSSOMEGA*line.getBody().getInertia());
			// Anchored at the core's world center, so each arc pivots about the core.
			rd.initialize(line.getBody(), getBody(), getBody().getWorldCenter());
			getWorld().getBox2DWorld().createJoint(rd);
		}
	}
	
	private void bossBeginContact(WorldContactListener.BeginContactEvent event) {
		ParticalEffectPutter parPutter = getWorld().getScreen().parPutter;
		// The first manifold point, converted in place by mToP, positions the particle effect.
		Vector2 point = event.getContact().getWorldManifold().getPoints()[0];
		Box2DElementFactory.mToP(point);
		BossLeaf hitLeaf =null;
		
		Object someLeaf = event.getContact().getFixtureA().getUserData();
		// If both fixtures carry a BossLeaf, fixture B's leaf wins.
		if (someLeaf instanceof BossLeaf){
			hitLeaf = (BossLeaf)someLeaf;
		}
		someLeaf = event.getContact().getFixtureB().getUserData();
		if (someLeaf instanceof BossLeaf){
			hitLeaf = (BossLeaf)someLeaf;
		}
		
		// Returns true only on the leaf's fourth hit.
		boolean die = hitLeaf.increaceHitCount();
		if (die) {
			BossLeaf.deadCount++;
			// When the ninth leaf dies, the core fades for one second and then hides, which
			// allowPassLevel reads.
			if (BossLeaf.deadCount>=leaves.length) {
				addAction(Actions.sequence(Actions.fadeOut(1f),Actions.hide()));
			}
			parPutter.putPartical(ParticalEffectPutter.hit_s, point.x, point.y);
			Label topTime = getWorld().getScreen().getGameScreenUI().getTopTime();
			topTime.setText((leaves.length-BossLeaf.deadCount)+"/" + leaves.length);
			TimeRemainTip.addShineAction(topTime,Color.GREEN);
		}else {
			parPutter.putPartical(ParticalEffectPutter.hit_l, point.x, point.y);
		}
	}

	private void constructLeaves(Skin skin) {
		final TextureAtlas atlas = skin.getAtlas();
		// In this template, char 7 is the level digit and char 9 the leaf index; the single-digit
		// index limits the scheme to ten leaves.
		StringBuilder sb = new StringBuilder("leaf_lv1_0");
		for (int i = 0;i< leaves.length;i++) {
			final BossLeaf leaf = new BossLeaf();
			int len = leaf.regions.length;
			for (int t=0;t<len; t++) {
				// Levels are filled in reverse, so t 0 gets level 4 and t 3 gets level 1; for
				// example, leaf 2 with t 1 looks up leaf_lv3_2.
				char levelDigit= (char)(len - t + '0');
				sb.setCharAt(7,levelDigit);
				char indexDigit= (char)(i+'0');
				sb.setCharAt(9,indexDigit);
				String findStr = sb.toString();
				leaf.regions[t] = atlas.findRegion(findStr);
			}
			leaves[i] = leaf;
		}
		
        //link fixture and leaf;
		for ( Fixture f : getBody().getFixtureList() ) {
			// Relies on createBody having stored each fixture's index as an Integer; that index is
			// replaced by its leaf so contacts can read the leaf directly.
			Integer index = (Integer)f.getUserData();
			f.setUserData(leaves[index]);
			leaves[index].fix =f;
		}
	}

	private void constructLines(GameWorld world, float x, float y) {
		final float px = x-6;
		final float py = y+83;
		final RevoluteJointDef rd= new RevoluteJointDef();
		lines = new Array<Boss5Line>();
		
		for (int i = 0; i < 5; i++) {
			final Boss5Line line = new Boss5Line(this,i,world,px, py);
			lines.add(line);
		}
		
		for (int i = 0; i < 5; i++) {
			// Joins each arc to the next, wrapping 4 to 0, anchored at the next arc's center,
			// which makes a closed ring of five joints.
			final int bi = (i+1)%5;
			rd.initialize(lines.get(i).getBody(), lines.get(bi).getBody(),
					lines.get(bi).getBody().getWorldCenter());
			world.getBox2DWorld().createJoint(rd);
		}
	}
	
	@Override
	protected Body createBody(GameWorld world, Sprite sprite) {
		final Body emptyBody = Box2DElementFactory.createEmptyBody(world,BodyDef.BodyType.KinematicBody,
				sprite.getX() + sprite.getWidth()/2,sprite.getY() + sprite.getHeight()/2);
		// Nine fixtures, matching leaves.length; the index stored as user data links each one to
		// its leaf later.
		Array<Fixture> leafFixtures = Box2DElementFactory.createCircleTriFix(emptyBody,
				0,4,30,
				-110,
				250,
				9
				);
		for (int i=0;i<leafFixtures.size;i++) {
			Fixture f = leafFixtures.get(i);
			f.setUserData(i);
		}
		// The body is kinematic, so contacts do not alter this spin.
		emptyBody.setAngularVelocity(BOSSOMEGA);
		Box2DUtils.setMass(emptyBody, 15f);
		Box2DUtils.setGraCenter(emptyBody, 0, 0);
		return emptyBody;
	}

	public static float getCircleRadius() {
		return  64f;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		for (Boss5Line line : lines) {
			line.act(delta);
		}
		bossMove.update(delta);
	}
	
	@Override
	public boolean allowPassLevel() {
		return !isVisible();
	}

	@Override
	public boolean volatileDecider() {
		return false;
	}

	/**
	 * Hides the hit arc and hides or invalidates its neighbouring arcs.
	 * @param line the arc that was hit
	 */
	public void arcBallIsHit(Boss5Line line) {
		// Neighbours wrap around; with five arcs, a hit on 0 gives next 1, previous 4 and
		// lastIndex 3.
		final int next = (line.index+1+lines.size)%lines.size;
		final int previous = (line.index-1+lines.size)%lines.size;
		final int lastIndex = (previous-1+lines.size)%lines.size;
		final Boss5Line nextArc = lines.get(next);
		final Boss5Line previousArc = lines.get(previous);
		final Boss5Line lastArc = lines.get(lastIndex);
		
		line.hideByAction();
		// The previous arc only loses its fixture while the arc beyond it still shows; if that one
		// is gone too, the previous arc is hidden.
		if (lastArc.isVisible()) {
			previousArc.invalidArcFix();
		}else {
			previousArc.hideByAction();
		}
		if (nextArc.getArcFilterAll() && nextArc.isVisible()) {
			nextArc.hideByAction();
		}
	}
	
	@Override
	protected void drawSprite(Batch batch, float parentAlpha) {
		for (int i=0;i<leaves.length;i++) {
			final BossLeaf leaf = leaves[i];
			// hitCount picks the texture: 0 draws regions[0] (level 4), and a dead leaf at 4 is
			// out of range and not drawn.
			int index = leaf.hitCount ;
			if (index>=0 && index <leaf.regions.length) {
				final TextureRegion leafReg = leaf.regions[index];
				final RendingUtils.RendingInfo ri = Pools.obtain( RendingUtils.RendingInfo.class);
				ri.fillInfo(leafReg, getX(), getY());
				ri.rotation = getSprite().getRotation();
				RendingUtils.drawRegion(batch, leafReg,ri);
				Pools.free(ri);
			}
		}
		// The core sprite is drawn after the leaves, so it sits on top.
		super.drawSprite(batch, parentAlpha);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Arcs are drawn after the core and its leaves.
		super.draw(batch, parentAlpha);
		for (Boss5Line line : lines) {
			line.draw(batch, parentAlpha);
		}
	}
	
	private static class BossLeaf {
		/**
		 * Shared across all leaves and bosses, and reset by the Boss_5 constructor.
		 */
		public static int deadCount=0;
		TextureRegion regions[] = new TextureRegion[4];
		private int hitCount;
		Fixture fix;
		public boolean increaceHitCount() {
			if (hitCount<regions.length) {
				hitCount++;
			}else {
				// Hitting a leaf that is already dead is treated as an error.
				throw new RuntimeException("increaseHitCount invoke invalid.");
			}
			if (hitCount==regions.length) {
				// On the last hit, the fixture's filter is changed by setFixFiltAll before
				// reporting death.
				Box2DUtils.setFixFiltAll(fix);
				return true;
			}
			return false;
		}
	}
	
}
