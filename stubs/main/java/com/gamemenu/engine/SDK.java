// Stand-in for the game-menu engine's SDK: keeps the AbsSDK that init is given and forwards
// each call of the game to it.
package com.gamemenu.engine;

public class SDK {
	private static AbsSDK sdk;

	public static void init(AbsSDK absSDK) {
		sdk = absSDK;
	}

	public static void onExit() {
		sdk.onExit();
	}

	public static void onRate() {
		sdk.onRate();
	}

	public static void onGameOver() {
		sdk.onGameOver();
	}

	public static void onGamePause() {
		sdk.onGamePause();
	}

	public static void onGameNextLevel() {
		sdk.onGameNextLevel();
	}

	public static void onShowInteristitial() {
		sdk.onShowInteristitial();
	}

	public static void onShowBanner() {
		sdk.onShowBanner();
	}

	public static void onHideBanner() {
		sdk.onHideBanner();
	}

	public static void onShowMore() {
		sdk.onShowMore();
	}
}
