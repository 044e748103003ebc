/*
 * Turns a failure code and message into the IabResult that IabHelper's listeners receive.
 */
package com.branovo.cafeworld.util;

/** A failed billing step, with its result. */
public class IabException extends Exception {
	final IabResult mResult;

	public IabException(int response, String message) {
		super(message);
		mResult = new IabResult(response, message);
	}
}
