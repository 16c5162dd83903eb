/*
 * Tests the store through its billing handler and its purchase listener, counting each delivery
 * per pack and checking the stored purchase flag. Under this runner a buy is unpaid unless
 * IabHelper.setNextPurchasePaid() ran just before it, and that flag covers one buy only. A paid
 * purchase sets hasPurchased() and the "has-purchased" entry of the "store" preferences, which a
 * later Store reads back in onCreate.
 */
package com.belvizo.blockBreaker.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import com.belvizo.blockBreaker.billing.util.IabHelper;
import com.belvizo.blockBreaker.billing.util.IabResult;
import com.belvizo.blockBreaker.billing.util.Purchase;
import host.GdxTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The store's rules: only a paid purchase whose payload names one of its goods delivers the goods. */
@RunWith(GdxTestRunner.class)
public class StoreTest {
	/**
	 * Delivery counts indexed by Pack.index: slot 0 for item_199 and slot 1 for item_499, so each
	 * assert shows exactly which goods were delivered and how often.
	 */
	private final int[] delivered = new int[2];
	private Activity activity;
	private Store store;

	private class Pack extends Goods {
		final int index;

		Pack(String sku, int index) {
			super(sku);
			this.index = index;
		}

		@Override
		public void onPurchaseSuccess() {
			delivered[index]++;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The packs' order matters, because the message number sent in buy() selects the goods: 1
		// buys item_499, the second pack.
		store = new Store("", new Pack("item_199", 0), new Pack("item_499", 1));
		store.onCreate(activity);
	}

	private void buy(int index) {
		store.getBillingHandler().sendEmptyMessage(index);
		// Runs the queued handler message now, so the purchase result can be asserted on the very
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean purchasedInPrefs() {
		return activity.getSharedPreferences("store", Context.MODE_PRIVATE).getBoolean("has-purchased", false);
	}

	@Test
	public void onlyAPaidPurchaseDelivers() {
		assertTrue(store.inAppBillingSupported());
		buy(1);
		assertArrayEquals(new int[] {0, 0}, delivered);
		assertFalse(store.hasPurchased());
		assertFalse(purchasedInPrefs());

		IabHelper.setNextPurchasePaid();
		buy(1);
		assertArrayEquals(new int[] {0, 1}, delivered);
		assertTrue(store.hasPurchased());
		assertTrue(purchasedInPrefs());
		buy(1);
		assertArrayEquals("the next one is unpaid again", new int[] {0, 1}, delivered);

		// A fresh Store with the same activity shares its preferences, so its onCreate sees the
		// flag the earlier paid buy wrote.
		Store next = new Store("", new Pack("item_199", 0));
		next.onCreate(activity);
		assertTrue("remembered", next.hasPurchased());
	}

	@Test
	public void aPurchaseMustCarryTheGoodsPayload() {
		// Calls the listener directly, bypassing the helper. The payload "other" is rejected,
		// while the SKU in upper case (next call) is accepted and delivers pack 0.
		store.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(true, "paid"), new Purchase("item_199", "other"));
		assertArrayEquals(new int[] {0, 0}, delivered);
		assertFalse(store.hasPurchased());
		store.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(true, "paid"), new Purchase("item_199", "ITEM_199"));
		assertArrayEquals(new int[] {1, 0}, delivered);
		assertTrue(store.hasPurchased());
	}
}
