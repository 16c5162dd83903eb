package com.belvizo.blockBreaker;

import android.os.Bundle;

public class BlockBreakerAndroid extends DoodleAndroidApp {
	protected boolean adFree() {
		return ((BlockBreaker) getGame()).gameInfo.adFree();
	}

	protected void buyMoney(int index) {
		((BlockBreaker) getGame()).gameInfo.storeBuy(index + 1);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BlockBreaker blockBreaker = new BlockBreaker(this);
		setGame(blockBreaker);
		initialize(blockBreaker, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}
	@Override
	public void purchase(int index, PurchaseCallBack buyCallBack) {
		super.purchase(index, buyCallBack);
	}
}
