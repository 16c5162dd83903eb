// Stand-in for the game-center SDK's Resources: its listeners, and the server time, which here is
// the device clock, given to the listener at once when it is registered.
package com.doodlemobile.gamecenter.fullscreen;

public class Resources {
	public interface GetServerTimeListener {
		void onServerTimeRecived(long time);
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public static void setServerTimeListener(GetServerTimeListener listener) {
		listener.onServerTimeRecived(System.currentTimeMillis());
	}
}
