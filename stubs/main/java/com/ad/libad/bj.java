// Stand-in for the ad library's bj: its debug log.
package com.ad.libad;

import android.util.Log;

public class bj {
	public static void a(String tag, String message) {
		Log.d(tag, message);
	}
}
