/*
 * Android host for BlockBreaker. onCreate creates the game with this activity as its platform
 * bridge and stores it through setGame before the server-time listener and initialize use it.
 * Store purchases are mapped onto GameInfo.
 */
package com.belvizo.blockBreaker;

import android.os.Bundle;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class BlockBreakerAndroid extends DoodleAndroidApp {
	protected boolean adFree() {
		return ((BlockBreaker) getGame()).gameInfo.adFree();
	}

	/**
	 * Store indices start at 0 but storeBuy receives index + 1, so the first pack arrives as 1.
	 */
	protected void buyMoney(int index) {
		((BlockBreaker) getGame()).gameInfo.storeBuy(index + 1);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BlockBreaker blockBreaker = new BlockBreaker(this);
		setGame(blockBreaker);
		Resources.setServerTimeListener(new ServerTimeListener(this));
		initialize(blockBreaker);
	}

	@Override
	protected void onDestroy() {
		// System.exit after super.onDestroy ends the whole process.
		super.onDestroy();
		System.exit(0);
	}
	@Override
	public void purchase(int index, PurchaseCallBack buyCallBack) {
		super.purchase(index, buyCallBack);
	}
}
