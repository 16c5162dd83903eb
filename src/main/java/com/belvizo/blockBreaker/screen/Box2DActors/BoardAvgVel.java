/*
 * Smooths the board's horizontal speed as the mean of the last ten position changes per frame
 * time, reporting 0 when the latest sample is 0.
 */
package com.belvizo.blockBreaker.screen.Box2DActors;

import com.badlogic.gdx.math.WindowedMean;

public class BoardAvgVel
{
	WindowedMean velMean = new WindowedMean(10);
	float lastX = -1;
	
	public float getVel()
	{
		return velMean.getLatest()!=0 ? velMean.getMean() : 0; 
	}
	
	public void sampleVel(float X,float delta)
	{
		if (lastX > 0)
		{
			velMean.addValue((X-lastX)/delta); 
		}
		lastX = X;
	}
}
