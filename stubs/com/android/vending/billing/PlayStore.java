package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service: a catalogue (product id to details) and owned
 * purchases (token to JSON and signature), empty by itself, so unpaid. Its purchase screen is the host's.
 */
public class PlayStore extends IInAppBillingService.Stub {
	public final Map<String, String> catalogue = new LinkedHashMap<>();
	public final Map<String, String[]> owned = new LinkedHashMap<>();

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	/**
	 * Success bundles here carry no RESPONSE_CODE, unlike the store, which sends 0; IabHelper
	 * reads the missing key as 0 anyway.
	 */
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(id)) details.add(catalogue.get(id));
		}
		Bundle b = new Bundle();
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (!catalogue.containsKey(sku)) {
			b.putInt("RESPONSE_CODE", 4);
		} else {
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return b;
	}

	/**
	 * Type and continuation token are ignored, and every owned purchase comes in one page with no
	 * token back.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle b = new Bundle();
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
