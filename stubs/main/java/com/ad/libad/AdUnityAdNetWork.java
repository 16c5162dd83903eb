// Stand-in for the ad library's Unity Ads video network. This build has no such network: it is
// never ready and shows nothing.
package com.ad.libad;

import android.app.Activity;

public class AdUnityAdNetWork {
	public boolean isShow = false;

	public AdUnityAdNetWork(Activity activity, String gameId) {
	}

	public void init(long delay) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public boolean isReady() {
		return false;
	}

	public void ShowVideoUnityAd() {
	}
}
