/*
 * Keeps a product's details JSON and reads only productId, IabHelper's inventory key; without
 * productId the constructor throws.
 */
package com.branovo.cafeworld.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details in JSON. */
public class SkuDetails {
	final String mSku;
	private final String mJson;

	public SkuDetails(String json) throws JSONException {
		mJson = json;
		mSku = new JSONObject(json).getString("productId");
	}

	public String getJson() { return mJson; }
}
