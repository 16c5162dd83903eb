/*
 * Android entry activity that runs the block breaker game and routes its ad, rating and sharing
 * callbacks from AbsSDK to several ad networks. onCreate builds GameSDKADV from the anonymous
 * AbsGameSDKADV settings, then creates two video networks, each init taking its own delay in
 * milliseconds. The lifecycle methods forward only to networks that exist, because onCreate's try
 * block can stop partway. Game-over, next-level and generic ad requests all end in
 * onShowInteristitial, where a timed flag decides whether a video may be tried before the
 * interstitial.
 */
package com.belnotix.brdri.gamra;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import com.ad.libad.AbsGameSDKADV;
import com.ad.libad.AdColonyNetWork;
import com.ad.libad.AdUnityAdNetWork;
import com.ad.libad.GameSDKADV;
import com.ad.libad.TypeAttachBanner;
import com.core.io.Utils;
import com.flurry.android.FlurryAgent;
import com.gamemenu.engine.AbsSDK;
import com.gamemenu.engine.SDK;
import com.google.android.gms.ads.AdSize;
import com.ironsource.mobilcore.MobileCore;
import com.belvizo.blockBreaker.BlockBreakerAndroid;

public class MainActivity extends BlockBreakerAndroid implements AbsSDK{

	private GameSDKADV gameSDKADV;
	/**
	 * Supplies the settings GameSDKADV reads: a standard banner at the bottom centre, attached to
	 * the content view, interstitial units and the game category. The four getters that return
	 * null supply no ids.
	 */
	private AbsGameSDKADV absGameSDKADV = new AbsGameSDKADV() {
		
		@Override
		public AdSize getAdSizeAdmob() {
			return AdSize.BANNER;
		}

		@Override
		public String getidAdmob() {
			return "YOUR_ADMOB_BANNER_ID";
		}

		@Override
		public String getidDeviceTest() {
			return "YOUR_TEST_DEVICE_ID";
		}

		@Override
		public MobileCore.LOG_TYPE getLogTypeMobileCore() {
			return MobileCore.LOG_TYPE.PRODUCTION;
		}

		@Override
		public String getDevHashMobileCore() {
			return "YOUR_MOBILECORE_DEV_HASH";
		}

		@Override
		public MobileCore.AD_UNITS getAdUnitsMobileCore() {
			return MobileCore.AD_UNITS.INTERSTITIAL;
		}

		@Override
		public String getIdPopupAdomb() {
			return "YOUR_ADMOB_INTERSTITIAL_ID";
		}

		@Override
		public String getCategory() {
			return "Arcade";
		}

		@Override
		public TypeAttachBanner getTypeAttachBanner() {
			return TypeAttachBanner.TYPE_CONTENT_VIEW;
		}

		@Override
		public int getGravity() {
			return Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL ;
		}

		@Override
		public String getIdDevStartapp() {
			return null;
		}

		@Override
		public String getIdAppStartapp() {
			return null;
		}

		@Override
		public String getChartBoostAppId() {
			return null;
		}

		@Override
		public String getChartBoostAppSignature() {
			return null;
		}
	

	};

	@Override
	public void onStart() {
		super.onStart();
		if(gameSDKADV!=null)
			gameSDKADV.onStart();
		FlurryAgent.onStartSession(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		if(gameSDKADV!=null)
			gameSDKADV.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		
		if(gameSDKADV!=null)
			gameSDKADV.onPause();
		if(adColonyNetWork!=null)
			adColonyNetWork.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	
		if(gameSDKADV!=null)
			gameSDKADV.onResume();
		
		if(adColonyNetWork!=null)
			adColonyNetWork.onResume();
		
		if(adUnityAdNetWork!=null)
			adUnityAdNetWork.onResume();
	}
	@Override
	public void onDestroy() {
		// The ad networks go first: the game's onDestroy ends the process.
		if(gameSDKADV!=null)
			gameSDKADV.onDestroy();
		if(adColonyNetWork!=null)
			adColonyNetWork.onDestroy();
		if(adUnityAdNetWork!=null)
			adUnityAdNetWork.onDestroy();
		super.onDestroy();
	}
	
	private AdColonyNetWork adColonyNetWork;
	private AdUnityAdNetWork adUnityAdNetWork;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			
			// The activity is registered with SDK before anything else. If a later step throws,
			// the catch logs it and every field after that step stays null, which is why each use
			// is null-checked.
			SDK.init(this);
			gameSDKADV = new GameSDKADV(this, absGameSDKADV);
			gameSDKADV.startEngineSDK(6000);
			gameSDKADV.initMobileCoreAndStartApp(4000);
			
			adColonyNetWork = new AdColonyNetWork(this, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
			adColonyNetWork.init(10000L);
			
			adUnityAdNetWork = new AdUnityAdNetWork(this, "YOUR_UNITY_ADS_GAME_ID");
			adUnityAdNetWork.init(20000L);
			
			FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Back-press handling goes to GameSDKADV; nothing happens if it was never created.
	 */
	@Override
	public void onExit() {
		if(gameSDKADV!=null)
			gameSDKADV.onBackPress();
	}
	@Override
	public void onRate() {
		Utils.rate(this);
	}
	/**
	 * Sharing opens the more-games view; no share sheet is built here.
	 */
	@Override
	public void onShare() {
		onShowMore();
	}
	@Override
	public void onGameOver() {
		onShowInteristitial();
	}
	@Override
	public void onGamePause() {
		
	}
	@Override
	public void onGameResume() {
		
	}
	@Override
	public void onGameNextLevel() {
		onShowInteristitial();
		
	}
	
	/**
	 * isActiveVideo opens the video path in onShowInteristitial. isActiveFirstVideo stays true
	 * until activeVideo first runs.
	 */
	boolean isActiveVideo = false;
	boolean isActiveFirstVideo = true;
	Handler handler = new Handler();
	/**
	 * Closes the video path and posts a task that reopens it after timedelay, which is 60 000 ms
	 * in both branches. The Handler was created with the activity, so the task runs on that
	 * thread's looper.
	 */
	private void activeVideo(){
		long timedelay = 60*1000;
		try {
			if(isActiveFirstVideo){
				isActiveFirstVideo = false;
				 timedelay = 60*1000;
			}
			isActiveVideo = false;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!isActiveVideo){
						isActiveVideo = true;
					}					
				}
			},timedelay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Trace: the first call runs activeVideo, which clears isActiveVideo, so the interstitial is
	 * shown. About 60 s later the posted task sets the flag. The next call then tries the Unity
	 * Ads network, then AdColony, each only when it is not showing and is ready, and restarts the
	 * 60 s wait before showing the video. If neither qualifies, the interstitial is shown and the
	 * flag stays set.
	 */
	@Override
	public void onShowInteristitial() {
		if (isActiveFirstVideo) {
			activeVideo();
		}
		if (isActiveVideo) {
			if (adUnityAdNetWork != null && !adUnityAdNetWork.isShow &&adUnityAdNetWork.isReady()) {
				activeVideo();
				adUnityAdNetWork.ShowVideoUnityAd();
			} else if (adColonyNetWork != null && !adColonyNetWork.isShow && adColonyNetWork.isReady()) {
				activeVideo();
				adColonyNetWork.show();
			}else {
				if (gameSDKADV != null)
					gameSDKADV.showInteristitial(0);
			}
		} else {
			if (gameSDKADV != null)
				gameSDKADV.showInteristitial(0);
		}
	}
	@Override
	public void onShowBanner(int gravity) {
		
	}
	@Override
	public void onShowBanner() {
		if(gameSDKADV!=null)
			gameSDKADV.showBanner(0);
	}
	@Override
	public void onHideBanner() {
		
	}
	@Override
	public void onShowMore() {
		if(gameSDKADV!=null)
			gameSDKADV.showMore();
		
	}
	@Override
	public void onShowAd(String adType) {
		onShowInteristitial();
	}
	
}
