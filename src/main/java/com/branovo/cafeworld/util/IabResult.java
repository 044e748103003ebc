/*
 * Pairs a code with a message; success means exactly 0, so every other value, including
 * IabHelper's negative codes, is a failure.
 */
package com.branovo.cafeworld.util;

/** A billing step's outcome: the store's code (0 is success) or IabHelper's own, and a message. */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
}
