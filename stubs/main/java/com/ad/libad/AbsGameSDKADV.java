// Stand-in for the ad library's AbsGameSDKADV: the ids and settings the app hands to GameSDKADV.
package com.ad.libad;

import com.google.android.gms.ads.AdSize;
import com.ironsource.mobilcore.MobileCore;

public abstract class AbsGameSDKADV {
	public abstract AdSize getAdSizeAdmob();

	public abstract String getidAdmob();

	public abstract String getidDeviceTest();

	public abstract MobileCore.LOG_TYPE getLogTypeMobileCore();

	public abstract String getDevHashMobileCore();

	public abstract MobileCore.AD_UNITS getAdUnitsMobileCore();

	public abstract String getIdPopupAdomb();

	public abstract String getCategory();

	public abstract TypeAttachBanner getTypeAttachBanner();

	public abstract int getGravity();

	public abstract String getIdDevStartapp();

	public abstract String getIdAppStartapp();

	public abstract String getChartBoostAppId();

	public abstract String getChartBoostAppSignature();
}
