/*
 * Sets up what every test launch needs: PlayStore as the binder that binds to the vending package
 * reach, and the activity run through Robolectric's full setup. Its own test only checks that
 * launching succeeds.
 */
package com.torletix.CookingCountry;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.android.vending.billing.PlayStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The start: the app under its manifest, with the Play Store stand-in bound, printing its log. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@BeforeClass
	public static void printLog() {
		// Sends Robolectric's log output, including Log.d calls, to standard output.
		System.setProperty("robolectric.logging", "stdout");
	}

	/** Binds the store for the billing service and launches the game. */
	static CookingCountry launch(PlayStore store) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "store"), store);
		return Robolectric.buildActivity(CookingCountry.class).setup().get();
	}

	@Test
	public void start() {
		launch(new PlayStore());
	}
}
