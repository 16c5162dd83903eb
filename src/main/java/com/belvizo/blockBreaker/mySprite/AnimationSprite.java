/*
 * Draws a sprite that plays its animation on a repeating cycle, timed by the value tc gives for
 * aniTimeLine. While that value lies between zero and the animation's duration, a key frame is
 * drawn at the sprite's position; at any other value the plain sprite is drawn.
 */
package com.belvizo.blockBreaker.mySprite;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.belvizo.blockBreaker.utils.RendingUtils;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class AnimationSprite extends Sprite
{

	final TimeCounter tc;
	final Animation<TextureRegion> animation;

	float aniTimeLine;

	public AnimationSprite(TimeCounter tc, Animation animation, Sprite sprite)
	{
		super(sprite);
		this.tc = tc;
		this.animation = animation;
		// Starting the timeline 3 ahead of the current time shows the plain sprite before the
		// first playback.
		aniTimeLine = 3 + tc.getCurrentTime();

	}

	public void draw(Batch batch)
	{
		float currentTime = tc.getCurrentTime(aniTimeLine);
		if (currentTime > 0 && currentTime < animation.getAnimationDuration())
		{
			RendingUtils.drawRegion(batch, animation.getKeyFrame(currentTime), getX(), getY());
		}
		else
		{
			super.draw(batch);
		}

		// Once the value passes 3 beyond the duration, aniTimeLine moves to the current time so
		// the cycle starts again.
		if (currentTime > 3 + animation.getAnimationDuration())
			aniTimeLine = tc.getCurrentTime();

	}

}
