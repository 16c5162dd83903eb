/*
 * Base Android activity for an XGame. It answers the game's platform calls by forwarding ad,
 * banner, rating and exit requests to SDK's static methods, and it owns in-app billing through a
 * Store built with six HintGoods. onCreate sets up the handlers and the store, records the display
 * orientation and starts a thread that plays queued sounds. setGame must run before the window
 * gains focus, since focus changes pause and resume the game's music. A purchase sends the item
 * index to the store's handler and keeps the callback until the matching HintGoods reports
 * success.
 */
package com.belvizo.blockBreaker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.gamemenu.engine.SDK;
import com.belvizo.blockBreaker.billing.Goods;
import com.belvizo.blockBreaker.billing.Store;
import com.belvizo.blockBreaker.screen.MenuScreen;
import com.belvizo.blockBreaker.utils.GameStaticInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class DoodleAndroidApp extends AndroidApplication implements
		XGame.PlatFormFunction {
	/**
	 * Holds at most 10 pending sounds. offer drops a sound when the queue is full, so the game
	 * thread never blocks.
	 */
	private final BlockingQueue<Sound> queue = new ArrayBlockingQueue<Sound>(10);
	private Handler billHandler;
	private RateHandler rateHandler;
	public static Handler exitHandler;
	private XGame game;
	private Store store;
	private static final String[] ITEM_ID = new String[] { "item_199",
			"item_499", "item_999", "item_1999", "item_4999", "item_9999" };

	private static final String base64EncodedPublicKey = "";

	private static final String FLURRY_ID = "";
	private PurchaseCallBack buyCallBack;

	private void createExitHandler() {
		exitHandler = new HandlerExtension(this);
	}

	private void playSound(Sound sound) {
		queue.offer(sound);
	}

	/**
	 * Runs on its own thread. take blocks until a sound arrives, then the sound plays at volume
	 * 0.4 and the thread sleeps 100 ms, so queued sounds start at least 100 ms apart. Only an
	 * interrupt ends the loop.
	 */
	private Runnable soundPlayer = new Runnable() {
		private void consume(Sound sound) {
			try {
				if (sound != null)
					sound.play(0.4f);
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		public void run() {
			try {
				while (true) {
					Sound sound = queue.take();
					consume(sound);
				}
			} catch (InterruptedException ex) {
				System.out.println(ex.getMessage());
			}
		}
	};
	private boolean isFocus = true;

	protected boolean adFree() {
		return false;
	}

	protected abstract void buyMoney(int moneyIndex);

	@Override
	public void closeBanner() {
		SDK.onHideBanner();
	}

	public XGame getGame() {
		return game;
	}

	public boolean getIsFocus() {
		return isFocus;
	}

	@Override
	public void hideFullScreenAd(long delay) {
		SDK.onHideBanner();
	}

	@Override
	public void hideSmallScreenAd(int reason) {
		SDK.onHideBanner();
	}

	@Override
	public boolean isFullScreenSmallShowing() {
		return false;
	}

	/**
	 * The store gets the result first, and the activity handles it only when the store returns
	 * false. store is assigned in onCreate.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!store.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createExitHandler();
		rateHandler = new RateHandler(this);
		// Item i of ITEM_ID becomes goods index i, the same index later passed to buyMoney and to
		// the callback.
		Goods[] goods = new Goods[] {
				new HintGoods(this, ITEM_ID[0], 0),
				new HintGoods(this, ITEM_ID[1], 1),
				new HintGoods(this, ITEM_ID[2], 2),
				new HintGoods(this, ITEM_ID[3], 3),
				new HintGoods(this, ITEM_ID[4], 4),
				new HintGoods(this, ITEM_ID[5], 5) };
		store = new Store(base64EncodedPublicKey, goods);
		store.onCreate(this);
		billHandler = store.getBillingHandler();
		GameStaticInfo.orientation = getWindowManager().getDefaultDisplay()
				.getOrientation();
		new Thread(soundPlayer).start();
		MenuScreen.needShowFullScreen = true;
	}

	protected void onDestroy() {
		store.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isFocus = hasFocus;
		if (hasFocus) {
			game.resumeMusic();
		} else {
			game.pauseMusic();
		}
	}

	/**
	 * The volume argument is ignored; every sound plays at the consumer's fixed 0.4.
	 */
	@Override
	public void playSound(Sound sound, float volume) {
		playSound(sound);
	}

	/**
	 * The index travels as the message's what value. A later purchase replaces the callback, so
	 * only the most recent caller is told of success.
	 */
	public void purchase(int index, PurchaseCallBack buyCallBack) {
		billHandler.sendEmptyMessage(index);
		this.buyCallBack = buyCallBack;
	}

	/**
	 * startActivity throws when nothing can handle the market URI, and a toast is shown instead.
	 */
	private void rate() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=" + getPackageName()));
		try {
			super.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void rateGame() {
		SDK.onRate();
	}

	public void setGame(XGame game) {
		this.game = game;
	}

	@Override
	public void showBanner() {
		SDK.onShowBanner();
	}

	@Override
	public void showFullScreenAd(long time) {
		SDK.onShowInteristitial();
	}

	@Override
	public void showMoreGames() {
		SDK.onShowMore();
	}

	@Override
	public void showSmallScreenAd(long time) {
		SDK.onShowInteristitial();
	}

	int smallScreenHideReason = -1;
	private Rect recTop = new Rect(0, 680, 480, 600);

	@Override
	public void showSmallScreenExist(long time) {
		SDK.onExit();
	}

	@Override
	public void showTopBanner() {
		SDK.onShowBanner();
	}

	/**
	 * Any message runs rate, whatever its what value.
	 */
	private static class RateHandler extends Handler {
		DoodleAndroidApp app;

		public RateHandler(DoodleAndroidApp app) {
			super();
			this.app = app;
		}

		@Override
		public void handleMessage(Message msg) {
			app.rate();
		}
	}

	public static interface PurchaseCallBack {
		public void updateUI(int originMoneyIndex);
	}

	/**
	 * Finishes the activity on any message. exitHandler is static and is reassigned in each
	 * onCreate, so it targets the most recently created instance.
	 */
	private final static class HandlerExtension extends Handler {
		final Activity activity;

		public HandlerExtension(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message message) {
			activity.finish();
		}
	}

	public class HintGoods extends Goods {
		private int index;

		public HintGoods(Activity activity, String itemId, int index) {
			super(itemId);
			this.index = index;
		}

		/**
		 * Credits the purchase, then notifies the waiting callback once and clears it, so a
		 * repeated success does not update the UI twice.
		 */
		@Override
		public final void onPurchaseSuccess() {
			buyMoney(index);
			if (buyCallBack != null) {
				buyCallBack.updateUI(index);
				buyCallBack = null;
			}
		}
	}

}
