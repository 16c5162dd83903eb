/*
 * Looks up a named sprite in the screen's skin, places it at x, y and returns that same sprite.
 */
package com.belvizo.blockBreaker.screen.Box2DActors.boss;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.belvizo.blockBreaker.screen.Box2DActors.GameWorld;

public class GetBoss {

	public static Sprite getSprite(GameWorld world,float x,float y, String bossName) {
		Sprite sprite = world.getScreen().getSkin().getSprite(bossName);
		return locateAt(sprite,x,y);
	}
	
	/**
	 * Changes and returns the given sprite itself.
	 */
	public static Sprite locateAt(Sprite sp, float x,float y) {
		sp.setPosition(x, y);
		return sp;
	}
}
