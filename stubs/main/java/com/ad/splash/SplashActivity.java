// Stand-in for the ad library's splash screen: it shows no ad, starts the app's MainActivity
// and finishes.
package com.ad.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClassName(this, getPackageName() + ".MainActivity");
		startActivity(intent);
		finish();
	}
}
