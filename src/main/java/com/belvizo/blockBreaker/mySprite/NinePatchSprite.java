/*
 * Draws a sprite as a skin nine-patch, so the border keeps its size while the patch stretches to
 * the sprite's scaled width and height.
 */
package com.belvizo.blockBreaker.mySprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class NinePatchSprite extends Sprite
{
	NinePatchDrawable drawable;

	public NinePatchSprite(Skin bgSkin, String key)
	{
		super(bgSkin.getRegion(key));
		drawable = new NinePatchDrawable(bgSkin.getPatch(key));
	}

	@Override
	public void draw(Batch batch)
	{
		float width = getWidth() * getScaleX();
		float height = getHeight() * getScaleY();

		// Keeps the scaled patch centred on the unscaled bounds: with width 100 and scale 2 the
		// patch is 200 wide and starts 50 left of getX().
		float x = getX() + getWidth() / 2 - width / 2;
		float y = getY() + getHeight() / 2 - height / 2;

		drawable.draw(batch, x, y, width, height);
	}
}
