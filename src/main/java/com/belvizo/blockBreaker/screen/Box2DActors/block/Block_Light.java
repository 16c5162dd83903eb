/*
 * A toggle light block that starts showing its off sprite and switches between its off and on
 * sprites when touched or blasted, unless eventManager.waitingForVectory() is true. Each switch is
 * reported to the world through lightChanged. allowPassLevel is true only while the block shows
 * its on sprite.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.MathUtils;

public class Block_Light extends Block {
	Sprite spriteUp;
	Sprite spriteDown;
	/**
	 * Every BeginContactEvent delivered to this actor switches the light once.
	 */
	private WorldContactListener.ContactEventListener listener = new WorldContactListener.ContactEventListener() {
		
		@Override
		public void beginContact(WorldContactListener.BeginContactEvent event) {
			changeLight();
			
		}
	};
	
	public Block_Light(GameWorld gameWorld, float x, float y,Sprite spriteUp,Sprite spriteDown) {
		super(gameWorld, x, y, spriteDown);
		this.spriteUp=spriteUp;
		this.spriteDown=spriteDown;
		this.addListener(listener);
		setGenShake(false);
	}
	
	private void changeLight(){
		// While waitingForVectory is true, neither the switch nor the world notification happens.
		if(!getWorld().eventManager.waitingForVectory()){
			if(isLightUp())setSprite(spriteDown);
			else setSprite(spriteUp);
			getWorld().lightChanged(this);
		}
	}

	public static Block getBlock(BlockFactory blockFactory, float centerX,
			float centerY, String elementName) {
		// Under COLORFULL both sprite names get _skin appended.
		String suffix = blockFactory.getGameWorld().getScreen().getGame().gameInfo.getSkin()==GameInfo.COLORFULL?"_skin":"";
		
		GameWorld gameWorld = blockFactory.getGameWorld();
		Skin skin = gameWorld.getScreen().getSkin();
		Sprite spriteUp = skin.getSprite(getLightName(elementName)+suffix);
		Sprite spriteDown = skin.getSprite("light_off"+suffix);
		// The off sprite is moved to the on sprite's position, so swapping sprites does not shift
		// the block.
		spriteDown.setPosition(spriteUp.getX(), spriteUp.getY());
		return new Block_Light(gameWorld, centerX, centerY, spriteUp,spriteDown);
	}
	//用于取灯条的颜色作为贴图名，防止吧“light_off”作为贴图名加进去
	private static String getLightName(String elementName) {
		// A map entry of light_off is given a random lit color from these five, so its on sprite
		// differs from its off sprite.
		if("light_off".equals(elementName))return MathUtils.randomChoose(new String[]{"light_blue","light_green","light_pink","light_purple","light_yellow"});
		else return elementName;
	}

	@Override
	protected void boomedByBlock(Block block) {
		changeLight();
	}
	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float x = sprite.getX();
		float y = sprite.getY();
		Body body = Box2DElementFactory.createEmptyBody(gameWorld,x+sprite.getWidth()/2f,y+sprite.getHeight()/2f);
		// A circle of radius 20 replaces the sprite-sized shape; friction 0 and restitution 1
		// below let the ball bounce off without losing speed.
		Box2DElementFactory.createSolidCircleFix(body, 20);
		Box2DUtils.setFilterData(body, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_BALL, Box2DElementFactory.CAT_BLOCK, Box2DElementFactory.CAT_BULLET);
		body.setType(BodyDef.BodyType.StaticBody);
		for(Fixture fix:body.getFixtureList()){
			fix.setFriction(0);
			fix.setRestitution(1);
		}
		return body;
	}
	public boolean isLightUp(){
		// Compares by reference against the stored on sprite, which only changeLight sets.
		return super.getSprite()==spriteUp;
	}
	
	@Override
	public boolean allowPassLevel() {
		
		return isLightUp();
	}
	
	@Override
	public boolean volatileDecider() {
		return true;
	}
}
