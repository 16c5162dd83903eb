// Stand-in for the MobileCore ad SDK: only the settings the app hands to the ad library.
package com.ironsource.mobilcore;

public class MobileCore {
	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}
}
