/*
 * Parses a purchase's JSON once and keeps the text; JSON lacking productId or purchaseToken throws
 * JSONException.
 */
package com.branovo.cafeworld.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase's signed JSON, with its product id and token. */
public class Purchase {
	final String mSku;
	final String mToken;
	private final String mOriginalJson;

	public Purchase(String json) throws JSONException {
		// The exact text is kept, as signatures are checked over its bytes.
		mOriginalJson = json;
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getOriginalJson() { return mOriginalJson; }
}
