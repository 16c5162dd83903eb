// Stand-in for the ad library's ag: the app id (its package name) that names the data file.
package com.ad.libad;

import android.content.Context;

public class ag {
	public static String b(Context context) {
		return context.getPackageName();
	}
}
