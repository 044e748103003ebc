package nativeside;

import android.util.Log;

import com.branovo.payment.myGooglePayment;
import com.torletix.CookingCountry.VideoActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's native side: shadows of the native methods; each call is logged and kept. */
public class NativeSide {
	public static final List<String> calls = new ArrayList<>();

	/**
	 * The real methods are native and reach the game's code; these shadows only log and record the
	 * call, and nothing answers back.
	 */
	static void call(String name, int code, String info) {
		String call = name + "(" + code + ", " + info + ")";
		Log.d("native", call);
		calls.add(call);
	}

	@Implements(myGooglePayment.class)
	public static class Payment {
		@Implementation
		protected static void purchaseClientInfoResult(int responseCode, String info) {
			call("purchaseClientInfoResult", responseCode, info);
		}

		@Implementation
		protected static void purchaseProductResult(int responseCode, String info) {
			call("purchaseProductResult", responseCode, info);
		}

		@Implementation
		protected static void initPurhaseEnvrionmentResult(int responseCode, String info) {
			call("initPurhaseEnvrionmentResult", responseCode, info);
		}
	}

	@Implements(VideoActivity.class)
	public static class Video extends ShadowActivity {
		@Implementation
		protected static void gameGuideVideoResult(int state, String errString) {
			call("gameGuideVideoResult", state, errString);
		}
	}
}
