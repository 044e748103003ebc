package com.onesignal;

import android.content.Context;
import android.util.Log;

/** Stand-in for the OneSignal push SDK, which no reached registry serves: init logs and keeps the context. */
public class OneSignal {
	public static Context context;

	public static Builder startInit(Context context) {
		return () -> {
			Log.d("OneSignal", "push started for " + context.getPackageName());
			OneSignal.context = context;
		};
	}

	/**
	 * Unlike the SDK's builder, this one has no setters, only init.
	 */
	public interface Builder {
		void init();
	}
}
