// Stand-in for the store's billing result: whether a billing call succeeded, and its message.
package com.belvizo.blockBreaker.billing.util;

public class IabResult {
	private final boolean success;
	private final String message;

	/**
	 * The real class takes a store response code instead of a flag and appends that code to the
	 * message.
	 */
	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	public String toString() {
		return "IabResult: " + message;
	}
}
