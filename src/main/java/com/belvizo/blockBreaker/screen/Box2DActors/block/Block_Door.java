/*
 * A door block: a small sensor body that reacts to the first ball contact by playing a full-width
 * door image that grows down from the top of the world and then retracts, together with a particle
 * effect and a sound. When hit by a ball it calls the world's switchBlock with 2f. The door image
 * is built once in the constructor and reused for each animation.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.block;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sizeTo;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belvizo.blockBreaker.GameInfo;
import com.belvizo.blockBreaker.screen.Box2DActors.Ball;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldActor;
import com.belvizo.blockBreaker.screen.Box2DActors.WorldContactListener.BeginContactEvent;
import com.belvizo.blockBreaker.screen.effect.ParticalEffectPutter;
import com.belvizo.blockBreaker.screen.effect.ScissorRegion;
import com.belvizo.blockBreaker.utils.Box2DElementFactory;
import com.belvizo.blockBreaker.utils.Box2DUtils;
import com.belvizo.blockBreaker.utils.SoundPlayer;

public class Block_Door extends Block {
	
	public Block_Door(GameWorld gameWorld, float x, float y, Sprite sprite) {
		super(gameWorld, x, y, sprite);
		// The door image follows the skin: door_ui_skin under COLORFULL, door_ui otherwise.
		TextureRegion region = gameWorld.getScreen().getGame().gameInfo.getSkin()==GameInfo.COLORFULL?
								gameWorld.getScreen().getSkin().getRegion("door_ui_skin"):
								gameWorld.getScreen().getSkin().getRegion("door_ui");
		doorImage = new Image(new ScissorRegion(region));
	}

	public static Block_Door getDoorBlock(BlockFactory blockFactory, float centerX,
			float centerY,String elementName) {
		GameWorld gameWorld = blockFactory.getGameWorld();
		Skin skin = gameWorld.getScreen().getSkin();
		return new Block_Door(gameWorld,centerX,centerY,skin.getSprite(elementName));
	}

	/**
	 * The share of the sprite cut away from the body: with 0.9 the body is 10% of the sprite's
	 * width and height, offset from the sprite's corner by 45% of each dimension.
	 */
	public static final float CUTRATIO = 0.9f;
	
	Image doorImage;
	
	@Override
	protected void blockBeginContact(WorldActor other, BeginContactEvent contact) {
		if(other instanceof Ball && doorImage.getParent()==null){//如果还没有下落的门的图
			//下落位置从最上方开始，经过门高度的距离减速到0，再反弹上升
			float worldOffsetXp = getWorld().getWorldOffsetX();
			float worldWidthp = getWorld().getWorldWidth();
			float worldOffsetYp = getWorld().getWorldOffsetY();
			float worldheightp = getWorld().getWorldHeight();
			
			// doorY is the distance from y 250 up to the world's top edge; with an offset of 0 and
			// a height of 1280 it is 1030.
			float doorY = worldheightp+worldOffsetYp -250;

			// The image starts as a zero-height strip at the world's top edge, 250 + doorY.
			doorImage.setPosition(worldOffsetXp, 250+doorY);
			doorImage.setSize(worldWidthp, 0);
			// Clears any leftover animation before the image is reused.
			doorImage.clearActions();
			Interpolation swingOut = Interpolation.swingOut;
			// Both branches run side by side, one second per step: the image moves down to y 250
			// while growing to doorY tall, so its top stays at the world's top edge. Both then
			// reverse, and removeActor detaches the image, which lets the parent check above pass
			// again.
			doorImage.addAction(parallel(sequence(moveTo(worldOffsetXp, 250,1,swingOut),
												  moveTo(worldOffsetXp, 250+doorY,1,swingOut)),
										sequence(sizeTo(worldWidthp, doorY,1,swingOut),
												 sizeTo(worldWidthp, 0, 1,swingOut),
													removeActor(doorImage))
										));
					    							
			
			// Index 0 draws the image behind the box group's other children.
			getWorld().getScreen().getGameScreenUI().getBoxGroup().addActorAt(0,doorImage);
			getWorld().getScreen().parPutter.putPartical(ParticalEffectPutter.door, getBodyX(), getBodyY());
			SoundPlayer.addSound(getWorld().getScreen(), "scenceSwitch.ogg");
		}
	}
	
	@Override
	protected Body createBody(GameWorld gameWorld, Sprite sprite) {
		float x = sprite.getX();
		float y = sprite.getY();
		float width = sprite.getWidth();
		float height = sprite.getHeight();
		Body body = Box2DElementFactory.createBlock(gameWorld.getBox2DWorld(), x+width*CUTRATIO / 2f, y+height*CUTRATIO / 2f, width*(1-CUTRATIO), height*(1-CUTRATIO));
		// As a sensor, the body reports contacts but the ball passes through without bouncing.
		Box2DUtils.setSensor(body, true);
		return body;
	}
	

	@Override
	protected void hitByBall(Ball ball) {
		getWorld().switchBlock(2f);
	}

	

}
