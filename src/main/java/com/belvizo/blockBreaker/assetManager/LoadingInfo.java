package com.belvizo.blockBreaker.assetManager;

import com.badlogic.gdx.assets.AssetManager;
import com.belvizo.blockBreaker.screen.LoadingScreen;
import com.belvizo.blockBreaker.screen.XScreen;

/**
 * What a LoadingScreen loads and the screen it gives when loading is done.
 */
public interface LoadingInfo {
	/** Queues the assets to load. */
	void fillAssetManager(AssetManager manager);

	/** Called once every queued asset is loaded; returns the screen to switch to. */
	XScreen loadingFinished(LoadingScreen screen, AssetManager manager);

	/** Returns this. */
	LoadingInfo setSavedScreen(XScreen screen);

	/**
	 * Returns the screen last passed to setSavedScreen.
	 */
	XScreen getSavedScreen();
}
