/*
 * Pooled Image sized to its drawable's minimum size. Its factories attach either a timed hide or a
 * given action followed by hide, and reset clears the drawable and the actor state.
 */
package com.belvizo.blockBreaker.screen.effect;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class PooledImage extends Image implements Pool.Poolable {
	
	public static PooledImage getPooledImage(Drawable drawable) {
		return getPooledImage(drawable, null);
	}
	
	/**
	 * Shows the image at x, y and hides it after dura seconds.
	 */
	public static PooledImage getPooledImage(Drawable drawable, float x, float y, float dura) {
		PooledImage img = Pools.obtain( PooledImage.class );
		img.setDrawable(drawable);
		img.layout();
		img.setPosition(x, y);
		img.setSize(drawable.getMinWidth(), drawable.getMinHeight());
		img.addAction(Actions.delay(dura, Actions.hide()));
		return img;
	}
	
	public static PooledImage getPooledImage(Drawable drawable, Action act) {
		PooledImage img = Pools.obtain( PooledImage.class );
		img.setDrawable(drawable);
		img.setSize(drawable.getMinWidth(), drawable.getMinHeight());
		// A centred origin makes scale and rotation actions pivot on the image's middle.
		img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
		
		if(act != null) img.addAction(Actions.sequence(act, Actions.hide()));
		return img;
	}
	
	public PooledImage() {
		
	}
	
	@Override
	public void reset() {
		// Clears the drawable so a pooled image does not keep the last one.
		this.setDrawable(null);
		PooledGroup.resetActor(this);
	}

}
