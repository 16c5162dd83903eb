// Stand-in for the store's inventory of owned, unconsumed purchases. The stand-in store keeps none
// (a paid purchase is consumed at once), so it is empty.
package com.belvizo.blockBreaker.billing.util;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
