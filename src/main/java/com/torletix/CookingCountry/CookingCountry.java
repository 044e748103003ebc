/*
 * Creates and initialises the shared payment object when the activity is created, and offers every
 * activity result to it first, falling back to default handling when it declines.
 */
package com.torletix.CookingCountry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branovo.payment.myGooglePayment;

/** The launcher activity: holds the one myGooglePayment and hands it the store's results. */
public class CookingCountry extends Activity {
	/**
	 * Static and assignable, so tests put a fresh object here before each launch.
	 */
	static myGooglePayment mgp = new myGooglePayment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mgp.init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mgp.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
