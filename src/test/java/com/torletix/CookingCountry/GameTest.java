/*
 * Drives the app under Robolectric, with PlayStore bound as the billing service and NativeSide
 * recording what the Java side reports to native code. Each test gets a fresh store holding
 * products a and b, a fresh payment object and an empty call log. Purchases are signed with one
 * RSA key pair made for the whole class, whose public half is given to billing setup. Billing
 * works on worker threads, so await polls the main looper until the expected native call appears.
 */
package com.torletix.CookingCountry;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStore;
import com.branovo.payment.myGooglePayment;
import com.onesignal.OneSignal;

import nativeside.NativeSide;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.security.*;
import java.util.*;

/** App start, game start and billing; the test is the native side and the store's purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Catalogue details of products a and b, which setup reports back in this order.
	 */
	static final String A = "{\"productId\":\"a\"}", B = "{\"productId\":\"b\"}";
	static KeyPair keys;
	PlayStore store = new PlayStore();
	CookingCountry game;

	@Before
	public void launch() throws Exception {
		// Generated once and kept static, since RSA key generation is slow and JUnit makes a new
		// instance per test.
		if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		store.catalogue.put("a", A);
		store.catalogue.put("b", B);
		// Replaced before launch so that onCreate initialises a new object, not one left by an
		// earlier test.
		CookingCountry.mgp = new myGooglePayment();
		game = Start.launch(store);
		NativeSide.calls.clear();
	}

	/**
	 * Builds purchase JSON for product a with the given token and signs its UTF-8 bytes the way
	 * IabHelper verifies them, returning the data and its Base64 signature.
	 */
	static String[] signed(String token) throws Exception {
		String json = "{\"productId\":\"a\",\"purchaseToken\":\"" + token + "\"}";
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(json.getBytes("UTF-8"));
		return new String[] {json, Base64.encodeToString(s.sign(), 0)};
	}

	/** Returns and clears the native calls but the logs, once one is to name. */
	static List<String> await(String name) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s, each running posted main-thread work where
		// listeners report; on timeout it returns whatever came, so the assertion shows what
		// happened.
		for (int i = 0; i < 500 && NativeSide.calls.stream().noneMatch(c -> c.startsWith(name)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> calls = new ArrayList<>(NativeSide.calls);
		// purchaseClientInfoResult calls are dropped so that assertions compare results only.
		calls.removeIf(c -> c.startsWith("purchaseClientInfoResult"));
		NativeSide.calls.clear();
		return calls;
	}

	List<String> setUpBilling(String... ids) throws InterruptedException {
		CookingCountry.mgp.initPurchaseEnvironment(Base64.encodeToString(keys.getPublic().getEncoded(), 0), new ArrayList<>(asList(ids)), "1");
		return await("initPurhaseEnvrionmentResult");
	}

	@Test
	public void appStartsPushWithItself() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof OneSignalApp);
		assertSame(RuntimeEnvironment.getApplication(), OneSignal.context);
	}

	@Test
	public void gameStartHandsResultsToPaymentWhichDeclinesBeforeSetUp() {
		// With null data before setup, the payment object logs the call once and declines, so the
		// activity falls back to default handling.
		game.onActivityResult(10001, Activity.RESULT_OK, null);
		assertEquals(asList("purchaseClientInfoResult(1, 10001:start handle info from platform)"), NativeSide.calls);
		assertFalse(CookingCountry.mgp.handleActivityResult(10001, Activity.RESULT_OK, null));
	}

	@Test
	public void setUpConsumesAndReportsVerifiedPurchasesThenDetails() throws Exception {
		String[] owned = signed("t1");
		store.owned.put("t1", owned);
		// t2 carries t1's signature over different JSON, so it fails verification: it is neither
		// reported nor consumed and stays owned, while t1 is reported and consumed.
		store.owned.put("t2", new String[] {signed("t2")[0], owned[1]});
		assertEquals(asList("purchaseProductResult(0, " + owned[0] + ")", "initPurhaseEnvrionmentResult(0, [" + A + "," + B + "])"),
				setUpBilling("a", "b", "unknown"));
		assertEquals(Collections.singleton("t2"), store.owned.keySet());
	}

	@Test
	public void setUpReportsUnavailableBilling() throws Exception {
		// An unbindable action makes bindService return false, so setup reports 3 with an empty
		// message.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		assertEquals(asList("initPurhaseEnvrionmentResult(3, )"), setUpBilling("a"));
	}

	@Test
	public void purchaseReportsCancelAndConsumesSignedPayment() throws Exception {
		setUpBilling("a");
		String[] paid = signed("t3");
		store.owned.put("t3", paid);
		// The same signed data comes back first with a cancel, reported as 1, then with RESULT_OK,
		// verified, reported as 0 and consumed, which leaves the store empty.
		for (int resultCode : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			CookingCountry.mgp.purchaseProduct("a", "extra");
			shadowOf(Looper.getMainLooper()).idle();
			// The purchase screen must have been started with 10001, the request code the result
			// below has to match.
			assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
			game.onActivityResult(10001, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", paid[0]).putExtra("INAPP_DATA_SIGNATURE", paid[1]));
			assertEquals(asList(resultCode == Activity.RESULT_OK ? "purchaseProductResult(0, " + paid[0] + ")"
					: "purchaseProductResult(1, Purchase canceled or failed.)"), await("purchaseProductResult"));
		}
		assertTrue(store.owned.isEmpty());
	}

	@Test
	public void purchaseReportsUnknownProduct() throws Exception {
		setUpBilling("a");
		CookingCountry.mgp.purchaseProduct("unknown", "extra");
		assertEquals(asList("purchaseProductResult(4, Unable to buy unknown)"), await("purchaseProductResult"));
	}
}
