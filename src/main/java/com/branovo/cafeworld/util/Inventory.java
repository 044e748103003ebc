/*
 * Filled through the package-private maps by IabHelper's inventory query; looking up a product id
 * that is absent gives null.
 */
package com.branovo.cafeworld.util;

import java.util.HashMap;
import java.util.Map;

/** Product details and owned, verified purchases, by product id. */
public class Inventory {
	final Map<String, SkuDetails> mSkuMap = new HashMap<>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
