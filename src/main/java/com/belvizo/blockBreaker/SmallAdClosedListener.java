/*
 * When a full-screen ad closes, a SmallAdClosedTask is posted to the libGDX render thread, so
 * screen code runs on that thread rather than the callback's.
 */
package com.belvizo.blockBreaker;

import com.badlogic.gdx.Gdx;
import com.doodlemobile.gamecenter.fullscreen.Resources;

class SmallAdClosedListener implements Resources.FullScreenCloseListener {
	final DoodleAndroidApp app;

	SmallAdClosedListener(DoodleAndroidApp app) {
		this.app = app;
	}

	public void onFullSCreenClosed() {
		Gdx.app.postRunnable(new SmallAdClosedTask(this));
	}
}
