// Stand-in for the ad library's GameSDKADV (banner, interstitial, more-games and exit ads).
// This build has no ad network: the ads show nothing (each request is only logged), and the
// exit ad finishes the activity.
package com.ad.libad;

import android.app.Activity;
import android.util.Log;

public class GameSDKADV {
	private static final String TAG = "GameSDKADV";
	private final Activity activity;

	public GameSDKADV(Activity activity, AbsGameSDKADV absGameSDKADV) {
		this.activity = activity;
	}

	public void startEngineSDK(int delay) {
	}

	public void initMobileCoreAndStartApp(int delay) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void showInteristitial(int index) {
		Log.d(TAG, "showInteristitial " + index);
	}

	public void showBanner(int index) {
		Log.d(TAG, "showBanner " + index);
	}

	public void showMore() {
		Log.d(TAG, "showMore");
	}

	public void onBackPress() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
}
