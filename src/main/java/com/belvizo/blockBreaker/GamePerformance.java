/*
 * Tracks frame-rate health. update adds the current FPS to a running mean of the last 10 samples
 * whenever the TimeCounter check exceeds sampleSpan, and isGood reports whether that mean is above
 * 35. isCurrentGood compares only the instantaneous FPS with 25.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.WindowedMean;
import com.belvizo.blockBreaker.utils.TimeCounter;

public class GamePerformance {
	public static final int GOODTHRESHOLD = 35;
	final TimeCounter tc;
	final float sampleSpan;
	float lastSample;

	WindowedMean fpsAvg = new WindowedMean(10);

	public GamePerformance(TimeCounter tc) {
		this(tc, 1);
	}

	public GamePerformance(TimeCounter tc, float sampleSpan) {
		this.tc = tc;
		this.sampleSpan = sampleSpan;
		lastSample = 0;
	}

	/**
	 * WindowedMean has enough data only after 10 samples have been added, so the result of isGood
	 * is meaningful once this returns true.
	 */
	public boolean hasEnoughData() {
		return fpsAvg.hasEnoughData();
	}

	public boolean isCurrentGood() {
		return Gdx.graphics.getFramesPerSecond() > 25;
	}

	public boolean isGood() {
		return fpsAvg.getMean() > GOODTHRESHOLD;
	}

	public void update(float delta) {
		if (tc.getCurrentTime(lastSample) > sampleSpan) {
			lastSample = tc.getCurrentTime();
			fpsAvg.addValue(Gdx.graphics.getFramesPerSecond());
		}
	}
}
