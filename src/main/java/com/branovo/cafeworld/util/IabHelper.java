/*
 * Binds to the Play Store's billing service and wraps its API 3 calls for this app's package.
 * startSetup must run first: it binds, sets mService on connection and checks support, and every
 * other call goes through mService. Inventory queries and consumption run on new threads and post
 * their listener calls to the main looper. A purchase starts the store's screen from an activity
 * and completes only when that activity forwards its result to handleActivityResult. Purchase data
 * is kept only when its SHA1withRSA signature verifies against the given key, and failures inside
 * a call travel as IabException until they become the listener's IabResult.
 */
package com.branovo.cafeworld.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.branovo.payment.myGooglePayment;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the Play Store's billing service, API 3, verifying every purchase against
 * the public key. Codes are the store's (0 is success), -1001 for a failed call, -1003 for a
 * purchase that does not verify.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	private final Context mContext;
	private final String mPackage, mPublicKey;
	/**
	 * Bound to the main looper, so the async query and consume listeners always run on the main
	 * thread even though the work runs on worker threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private myGooglePayment mMgp;
	/**
	 * Null until the service connects and again after a disconnect; a query or purchase made then
	 * fails with a NullPointerException, reported as -1001.
	 */
	private IInAppBillingService mService;
	/**
	 * mRequestCode and mPurchaseListener describe the one purchase in flight: a new launch
	 * overwrites both, and handleActivityResult clears the listener so each result is delivered
	 * once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so the helper holds no reference to the activity
		// passed in.
		mContext = ctx.getApplicationContext();
		mPackage = ctx.getPackageName();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { mDebugLog = enable; }
	public void setMgp(myGooglePayment mgp) { mMgp = mgp; }

	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays -1001 when isBillingSupported throws, so the listener still hears exactly
				// once, with a failure.
				int response = -1001;
				try {
					response = mService.isBillingSupported(3, mPackage, "inapp");
				} catch (Exception e) {
					// reported as a failed call
				}
				listener.onIabSetupFinished(new IabResult(response, "Billing v3 support: " + response));
			}

			public void onServiceDisconnected(ComponentName name) { mService = null; }
		};
		// setPackage makes the intent name the Play Store's package, which bindService needs for
		// service intents on newer Android.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When binding fails outright, onServiceConnected never runs, so the listener is told here
		// instead.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable."));
		}
	}

	/**
	 * Keeps an IabException's own code and message; any other exception, such as a RemoteException
	 * or a JSONException from bad details, becomes -1001 with its toString.
	 */
	private static IabResult failure(Exception e) {
		return e instanceof IabException ? ((IabException) e).mResult : new IabResult(-1001, e.toString());
	}

	private static Bundle checked(Bundle answer, String failure) throws IabException {
		// A bundle without RESPONSE_CODE reads as 0, Bundle.getInt's default, and so passes.
		int response = answer.getInt("RESPONSE_CODE");
		if (response != 0) throw new IabException(response, failure);
		return answer;
	}

	/**
	 * Reads owned purchases first, then, if asked, details for moreSkus. The first failure stops
	 * the rest, and the listener still gets the partly filled inventory along with the failure.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result = new IabResult(0, "Inventory found.");
			try {
				// A null continuation token asks for the first page, and no token is read back
				// from the answer.
				Bundle owned = checked(mService.getPurchases(3, mPackage, "inapp", null), "Error querying purchases.");
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"), signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Data and signatures are paired by index. A purchase that fails verification is
				// dropped without a failure, and a later purchase with the same product id
				// replaces an earlier one.
				for (int i = 0; i < data.size(); i++) {
					Purchase p = verified(data.get(i), signatures.get(i));
					if (p != null) inv.mPurchaseMap.put(p.mSku, p);
				}
				if (querySkuDetails) {
					Bundle query = new Bundle();
					// The ids are copied because putStringArrayList takes an ArrayList; a null
					// moreSkus throws here and the query ends with -1001.
					query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
					for (String json : checked(mService.getSkuDetails(3, mPackage, "inapp", query), "Error querying details.").getStringArrayList("DETAILS_LIST")) {
						SkuDetails d = new SkuDetails(json);
						inv.mSkuMap.put(d.mSku, d);
					}
				}
			} catch (Exception e) {
				result = failure(e);
			}
			// A final copy, since the lambda cannot capture result, which is reassigned above.
			IabResult done = result;
			mHandler.post(() -> listener.onQueryInventoryFinished(done, inv));
		}).start();
	}

	/** The purchase when its signature verifies, else null. */
	private Purchase verified(String json, String signature) {
		// The key is decoded and parsed on every call. Any error on the way, such as bad Base64,
		// an unusable key, a null argument or JSON without productId or purchaseToken, lands in
		// the catch and gives null.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			sig.update(json.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(json);
		} catch (Exception e) {
			// an unreadable purchase does not verify
		}
		if (mDebugLog) Log.d("IabHelper", "Purchase does not verify: " + json);
		return null;
	}

	/**
	 * Calls the service on the calling thread. Only a RemoteException becomes -1001; a nonzero
	 * answer is thrown with the store's own code.
	 */
	public void consume(Purchase purchase) throws IabException {
		int response;
		try {
			response = mService.consumePurchase(3, mPackage, purchase.mToken);
		} catch (RemoteException e) {
			throw new IabException(-1001, e.toString());
		}
		if (response != 0) throw new IabException(response, "Error consuming " + purchase.mSku);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		new Thread(() -> {
			IabResult result = new IabResult(0, "Consumed " + purchase.mSku);
			try {
				consume(purchase);
			} catch (IabException e) {
				result = e.mResult;
			}
			IabResult done = result;
			mHandler.post(() -> listener.onConsumeFinished(purchase, done));
		}).start();
	}

	/**
	 * The request code and listener are stored only after getBuyIntent succeeds. On any failure
	 * the listener hears at once with no purchase. For example, an answer of 4 gives IabResult(4,
	 * "Unable to buy " + sku), and any earlier pending listener is dropped.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buy = checked(mService.getBuyIntent(3, mPackage, sku, "inapp", extraData), "Unable to buy " + sku);
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// A bundle without BUY_INTENT throws a NullPointerException here, caught below as
			// -1001.
			act.startIntentSenderForResult(((PendingIntent) buy.getParcelable("BUY_INTENT")).getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(failure(e), null);
		}
	}

	/** Handles the purchase screen's result; returns false when it is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Read once so that the check and the report use the same listener; clearing it first
		// makes a repeat result with this code return false.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null) return false;
		mPurchaseListener = null;
		// Missing data counts as 1, and data without RESPONSE_CODE counts as 0.
		int response = data == null ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
		// mMgp is used without a check, so setMgp must have run before any result arrives.
		mMgp.purchaseClientLog(1, "10003:purchase result " + resultCode + ", response " + response);
		if (resultCode != Activity.RESULT_OK || response != 0) {
			// A cancel whose response is 0 is reported as 1; a nonzero response keeps its own
			// code.
			listener.onIabPurchaseFinished(new IabResult(response == 0 ? 1 : response, "Purchase canceled or failed."), null);
			return true;
		}
		// Reached only with RESULT_OK and response 0; a purchase that does not verify is reported
		// as -1003 with null.
		Purchase purchase = verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		mMgp.purchaseClientLog(1, "10004:purchase verified " + (purchase != null));
		listener.onIabPurchaseFinished(new IabResult(purchase == null ? -1003 : 0, purchase == null ? "Signature verification failed." : "Success"), purchase);
		return true;
	}
}
