/*
 * Bridges Google Play in-app billing, through IabHelper, to native game code, reporting each
 * outcome through the static native callbacks. init must run first to store the activity, then
 * initPurchaseEnvironment builds the helper, runs its asynchronous setup and queries inventory for
 * the given product ids. The inventory listener consumes owned purchases and sends a JSON array of
 * product details to the native side. purchaseProduct starts a purchase flow, whose result comes
 * back only after the host activity forwards its activity result to handleActivityResult; a
 * successful purchase is then consumed and reported.
 */
package com.branovo.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.branovo.cafeworld.util.IabException;
import com.branovo.cafeworld.util.IabHelper;
import com.branovo.cafeworld.util.IabResult;
import com.branovo.cafeworld.util.Inventory;
import com.branovo.cafeworld.util.Purchase;
import com.branovo.cafeworld.util.SkuDetails;

import java.util.ArrayList;

public class myGooglePayment {
    /**
     * Stays null until initPurchaseEnvironment runs, which is why handleActivityResult checks it
     * before use.
     */
    private IabHelper m_iabHelper = null;
    private String m_strBase64PublicKey;
    private Activity m_activity;
    private ArrayList<String> m_listProductId;
    
    /**
     * Request code that purchaseProduct passes to launchPurchaseFlow for the purchase activity.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Response code sent to the native init callback when isPurchaseAccountExist returns false.
     */
    static final int ERROR_NOACCOUNT = 20000;
    
    private String isLoginGoogle = "0";

    public void init(Activity activity) {
    	m_activity = activity;
    }

    /**
     * Native entry points into the game; each receives a response code and a string payload, which
     * is empty on several failure paths.
     */
    private static native void purchaseClientInfoResult(int responseCode, String info);
    private static native void purchaseProductResult(int responseCode, String info);
    private static native void initPurhaseEnvrionmentResult(int responseCode, String info);

	/**
	 * Returns true unconditionally, so initPurchaseEnvironment always goes on to create and set up
	 * the helper.
	 */
	public boolean isPurchaseAccountExist()
	{
        return true;
	}
    
    /**
     * handleActivityResult uses this to send its progress markers to the native side with code 1.
     */
    public void purchaseClientLog(final int no, final String info){
    	purchaseClientInfoResult(no, info);
    }

    /**
     * The list is kept by reference and read again later by the inventory listener, so it must
     * hold the product ids to look up.
     */
    public void initPurchaseEnvironment(String strKey, ArrayList<String> arrayList, String logstatus){
    	isLoginGoogle = logstatus;

        if (!isPurchaseAccountExist()) {
        	initPurhaseEnvrionmentResult(ERROR_NOACCOUNT, "");
        } else {
			m_strBase64PublicKey = strKey;
	        m_listProductId = arrayList;

	        m_iabHelper = new IabHelper(m_activity, m_strBase64PublicKey);
			m_iabHelper.enableDebugLogging(true);
			m_iabHelper.setMgp(this);

			// Setup completes asynchronously; on failure only the response code reaches native
			// code, and on success an inventory query with item details starts for the stored ids.
			m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d("mygoolepayment", "mygoolepayment startSetup = " + result.getMessage() + ", repsonse = " + result.getResponse() + " , code = " + result.hashCode() );
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.d("mygoolepayment", "mygoolepayment startSetup = " + result.getMessage() + ", repsonse = " + result.getResponse()  + " , code = " + result.hashCode() );
						initPurhaseEnvrionmentResult(result.getResponse(), "");
					} else {
						m_iabHelper.queryInventoryAsync(true, m_listProductId, m_GotInventoryListener);
					}
				}
			});
        }
    }

	/**
	 * Builds the product array by plain string concatenation, for example ids [a, b, c] with
	 * details only for a and c giving "[ja,jc]", and an empty list giving "[]".
	 */
	IabHelper.QueryInventoryFinishedListener m_GotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				initPurhaseEnvrionmentResult(result.getResponse(), "");
			} else {
				String strJson = "[";
				for (int i = 0; i < m_listProductId.size(); i++) {
					SkuDetails sdDetail = inventory.getSkuDetails(m_listProductId.get(i));
					if (sdDetail != null) {
						// separate only after an entry has already been written
						if (strJson.length() > 1) {
							strJson += ",";
						}
						strJson += sdDetail.getJson();
						Log.d("myGooglePayment", "gogogogoggogogogogogogogogoogogogostarting get productInfoback = " + sdDetail.getJson());
					}

					// Any purchase already owned for an id is consumed synchronously here and
					// reported before the init result is sent.
					Purchase purchase = inventory.getPurchase(m_listProductId.get(i));
					if (purchase != null) {
						try {
							m_iabHelper.consume(purchase);
							purchaseProductResult(result.getResponse(), purchase.getOriginalJson());
						} catch (IabException e) {
							e.printStackTrace();
						}
					}
				}
				strJson += "]";

				// Success is always reported with code 0, whether or not any details were found.
				initPurhaseEnvrionmentResult(0, strJson);
			}
		}
	};

	/**
	 * A successful purchase is not reported here; it is consumed first and reported from
	 * m_ConsumeFinishedListener.
	 */
	IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				purchaseProductResult(result.getResponse(), result.getMessage());
			}
			else {
				m_iabHelper.consumeAsync(purchase, m_ConsumeFinishedListener);
			}
		}
	};

	/**
	 * Sends the purchase's original JSON on success, and the result message on failure.
	 */
	IabHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isFailure()) {
				purchaseProductResult(result.getResponse(), result.getMessage());
			}
			else {
				purchaseProductResult(result.getResponse(), purchase.getOriginalJson());
				Log.d("myGooglePayment", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@Json = " + purchase.getOriginalJson());
			}
		}
	};

    /**
     * Needs initPurchaseEnvironment to have created the helper, and launches on the UI thread.
     */
    public void purchaseProduct(final String strProductId, final String strExtraData){
    	Log.d("myGooglePayment", "purchase " + " strProductId = " + strProductId);
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_iabHelper.launchPurchaseFlow(
						m_activity, strProductId, RC_REQUEST,
						m_PurchaseFinishedListener, strExtraData);
			}
		});

    }

	/**
	 * Returns false if the helper does not exist yet; otherwise it returns the helper's answer on
	 * whether it handled this result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bRet = false;
		purchaseClientLog(1, "10001:start handle info from platform");

		if (m_iabHelper != null) {
			purchaseClientLog(1, "10002:start handle info from platform");
			Log.d("cafesotry", "@@@@@@@@@@@@@@@@@gogogogogogogogogogogggogogogogogogogogogooggogogoogogogo222222222");
            bRet = m_iabHelper.handleActivityResult(requestCode, resultCode, data);
		}

		return bRet;
	}
}
