// Stand-in for the store's purchase record: the sku bought and the developer payload sent with it.
package com.belvizo.blockBreaker.billing.util;

public class Purchase {
	private final String sku;
	private final String developerPayload;

	/**
	 * The real Purchase is parsed from the store's JSON and signature; this one is built straight
	 * from the sku and payload.
	 */
	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
