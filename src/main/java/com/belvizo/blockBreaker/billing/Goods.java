/*
 * A purchasable item keyed by its SKU; subclasses grant it in onPurchaseSuccess.
 */
package com.belvizo.blockBreaker.billing;

public abstract class Goods {
	private final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public abstract void onPurchaseSuccess();
}
