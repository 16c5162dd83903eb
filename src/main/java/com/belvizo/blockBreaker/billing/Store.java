/*
 * Runs in-app billing for a fixed list of consumable Goods through IabHelper. onCreate must run
 * first: it restores the saved purchased flag, creates the helper and starts setup. On success it
 * enables buying and queries the inventory so an owned purchase is consumed. buy starts a purchase
 * flow with the SKU as developer payload. The purchase listener checks that payload against the
 * known SKUs, saves the purchased flag and consumes the item. After a successful consumption, the
 * consume listener calls onPurchaseSuccess on the matching Goods. Activity results must be
 * forwarded through onActivityResult, and onDestroy disposes the helper.
 */
package com.belvizo.blockBreaker.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belvizo.blockBreaker.billing.util.IabHelper;
import com.belvizo.blockBreaker.billing.util.IabResult;
import com.belvizo.blockBreaker.billing.util.Inventory;
import com.belvizo.blockBreaker.billing.util.Purchase;

public class Store {
	private static final String KEY_HAS_PURCHASED = "has-purchased";
	private static final String Pref_Location = "store";
	private static final int RC_REQUEST = 10001; // this request code identifies
													// our request
	private static final String TAG = "DoodleStore";

	private Handler billingHandler;
	IabHelper mHelper;
	Activity mainActivity;
	String base64EncodedPublicKey;
	private boolean supportInAppBilling = false;
	private boolean debugLogging = false;
	/**
	 * Once a verified purchase completes, this becomes true and is saved; nothing here sets it
	 * back to false.
	 */
	private boolean purchased = false;

	private Goods[] goodsArray;

	public Store(String publicKey, Goods... allGoods) {
		base64EncodedPublicKey = publicKey;
		// Copies the array, though not the Goods, so later changes to the caller's array do not
		// alter this store's list.
		goodsArray = allGoods.clone();
		// Created without a Looper argument, so it binds to the constructing thread's looper;
		// message.what is an index into goodsArray, e.g. what = 1 buys the second Goods, and an
		// out-of-range index throws.
		billingHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				int payload = message.what;
				buy(goodsArray[payload]);
			}
		};
	}

	void alert(String message) {
		Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
	}

	public void buy(Goods goods) {
		if (!supportInAppBilling) {
			complain("Not support, sorry!");
			return;
		}
		
		Log.d(TAG, "Buy start.");
		// The SKU doubles as developer payload, which verifyDeveloperPayload later matches against
		// the known SKUs.
		String payload = goods.getSku();
		try{
			mHelper.launchPurchaseFlow(mainActivity, goods.getSku(),
					RC_REQUEST, mPurchaseFinishedListener, payload);
		}catch(IllegalStateException e){
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// A null helper means onDestroy already ran, so late callbacks are ignored.
			if (mHelper == null) {
				return;
			}
			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}
			Log.d(TAG, "Query inventory was successful.");
			for (Goods g : goodsArray) {
				Purchase gasPurchase = inventory.getPurchase(g.getSku());

				// Only the first Goods with an owned, verified purchase is consumed per query; the
				// return stops the loop, and any other owned items wait for a later query.
				if ((gasPurchase != null)
						&& verifyDeveloperPayload(gasPurchase)) {
					Log.d(TAG, "We have gas. Consuming it.");
					try{
						mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
					}catch (IllegalStateException e) {
						e.printStackTrace();
						return ;
					}
					return;
				}
			}

		}
	};
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			alert("Thank you!");
			// Saved before consumption starts, so the flag stays set even if consumption later
			// fails.
			purchased = true;
			mainActivity.getSharedPreferences(Pref_Location, 0).edit()
					.putBoolean(KEY_HAS_PURCHASED, purchased).commit();
			// Every Goods whose SKU matches starts a consume call, so duplicate SKUs in the list
			// consume the same purchase more than once.
			for (Goods g : goodsArray) {
				if (purchase.getSku().equals(g.getSku())) {
					Log.d(TAG,
							"Purchase is " + g.getSku()
									+ ". Starting consumption.");
					try {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);

					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			if (mHelper == null) {
				return;
			}
			if (result.isSuccess()) {
				// Reached both after a fresh purchase and after consuming an owned item found by
				// an inventory query.
				for (Goods g : goodsArray) {
					if (purchase.getSku().equals(g.getSku())) {
						g.onPurchaseSuccess();
					}
				}
			} else {
				Log.d(TAG, "Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert(message);
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public boolean hasPurchased() {
		return purchased;
	}

	public boolean inAppBillingSupported() {
		return supportInAppBilling;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		if (requestCode == RC_REQUEST) {
			if (mHelper != null) {

				// With no result data, the inventory is queried again so an owned purchase still
				// gets consumed; the result is then reported as handled.
				if ((data == null && requestCode == RC_REQUEST)) {
					try {
						mHelper.queryInventoryAsync(
								mGotInventoryListener);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					return true;
				}else if (mHelper.handleActivityResult(requestCode, resultCode,
						data)) {
					Log.d(TAG, "onActivityResult handled by IABUtil.");
					return true;
				}else{
					return false;
				}
			}else{
				// Results with this request code count as handled even after the helper is
				// disposed.
				return true;
			}
		}
		return false;
	}

	public void onCreate(Activity app) {
		mainActivity = app;
		purchased = app.getSharedPreferences(Pref_Location, 0).getBoolean(
				KEY_HAS_PURCHASED, false);
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(app, base64EncodedPublicKey);
		// Applied only here, so setDebugLogging must be called before onCreate.
		mHelper.enableDebugLogging(debugLogging);
		Log.d(TAG, "Starting setup.");
		try{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
					if (result.isSuccess()&&null!= mHelper) {
						// Stays false when setup fails, so buy only shows a complaint.
						supportInAppBilling = true;
						Log.d(TAG, "Setup successful. Querying inventory.");
						try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} 
						catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		
	}

	public void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	public void setDebugLogging(boolean b) {
		debugLogging = b;
	}

	boolean verifyDeveloperPayload(Purchase purchase) {
		boolean found = false;
		for (Goods g : goodsArray) {
			// Case-insensitive match against any known SKU; a null payload matches nothing, so the
			// purchase is rejected.
			if (g.getSku().equalsIgnoreCase(purchase.getDeveloperPayload())) {
				found = true;
				break;
			}
		}
		return found;
	}

}
