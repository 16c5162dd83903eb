/*
 * Draws a sprite that spins about its centre at 120 degrees per unit of the timer value since
 * zeroTimeLine, with a translucent black copy one unit lower as a shadow.
 */
package com.belvizo.blockBreaker.mySprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class Sence1Sprite extends Sprite
{
	final TimeCounter tc;
	float zeroTimeLine;

	public Sence1Sprite(TimeCounter tc, Sprite sprite)
	{
		super(sprite);
		this.tc = tc;
		zeroTimeLine = tc.getCurrentTime();
		setOrigin(getWidth() / 2, getHeight() / 2);
		
	}

	@Override
	public void draw(Batch batch)
	{
		setRotation(60f * 2f * tc.getCurrentTime(zeroTimeLine));

		translate(0, -1);
		// setColor sets alpha too, so setAlpha must follow it for the shadow to be drawn at 0.75.
		setColor(Color.BLACK);
		setAlpha(0.75f);
		super.draw(batch);
		getColor().a = 1;

		setColor(Color.WHITE);
		// Moving back up by one leaves the sprite's position unchanged after each draw.
		translate(0, 1);
		super.draw(batch);
	}

	public void resetZero()
	{
		zeroTimeLine = tc.getCurrentTime();
	}
}
