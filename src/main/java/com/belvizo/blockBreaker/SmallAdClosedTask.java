/*
 * On the render thread, tells the current screen why the small full-screen ad closed, then resets
 * the app's hide reason to -1. With no screen set, the reason is left in place.
 */
package com.belvizo.blockBreaker;

import com.belvizo.blockBreaker.screen.XScreen;

class SmallAdClosedTask implements Runnable {
	final SmallAdClosedListener listener;

	SmallAdClosedTask(SmallAdClosedListener listener) {
		this.listener = listener;
	}

	public void run() {
		XScreen screen = (XScreen) listener.app.getGame().getScreen();
		if (screen != null) {
			screen.fullScreenSmallClosed(listener.app.smallScreenHideReason);
			listener.app.smallScreenHideReason = -1;
		}
	}
}
