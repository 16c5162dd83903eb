/*
 * Passes the time received from the server into the game's GameInfo. The cast requires the app's
 * game to be a BlockBreaker.
 */
package com.belvizo.blockBreaker;

import com.doodlemobile.gamecenter.fullscreen.Resources;

class ServerTimeListener implements Resources.GetServerTimeListener {
	final DoodleAndroidApp app;

	ServerTimeListener(DoodleAndroidApp app) {
		this.app = app;
	}

	public void onServerTimeRecived(long time) {
		((BlockBreaker) app.getGame()).gameInfo.updateServerTime(time);
	}
}
