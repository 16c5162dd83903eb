// Stand-in for the store's in-app billing helper. This build has no store: setup succeeds, the
// inventory is empty, and a purchase comes back unpaid (a failed result) unless a test has called
// setNextPurchasePaid(); that one purchase then comes back paid, with the sku and developer payload
// asked for, and consuming it succeeds. Each answer is given at once, on the caller's thread.
package com.belvizo.blockBreaker.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	private static boolean nextPurchasePaid = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	// Only a test calls this: the next purchase comes back paid.
	public static void setNextPurchasePaid() {
		nextPurchasePaid = true;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
				new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (nextPurchasePaid) {
			nextPurchasePaid = false;
			listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku, extraData));
		} else {
			listener.onIabPurchaseFinished(new IabResult(false, "Not paid"), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(true, "Successful consume of sku "
				+ purchase.getSku()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The real helper returns true when the request code is the one its purchase flow started
		// with; this stub never does.
		return false;
	}

	public void dispose() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
