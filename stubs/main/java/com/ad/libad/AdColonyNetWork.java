// Stand-in for the ad library's AdColony video network. This build has no such network: it is
// never ready and shows nothing.
package com.ad.libad;

import android.app.Activity;

public class AdColonyNetWork {
	public boolean isShow = false;

	public AdColonyNetWork(Activity activity, String appId, String zoneId) {
	}

	public void init(long delay) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
