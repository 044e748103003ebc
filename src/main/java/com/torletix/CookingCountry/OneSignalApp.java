/*
 * Starts the OneSignal SDK with default settings when the application process is created.
 */
package com.torletix.CookingCountry;

import android.app.Application;
import android.util.Log;

import com.onesignal.OneSignal;

public class OneSignalApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
	Log.d("onesignalapp", "start init onesignal data ...");
    OneSignal.startInit(this).init();
  }
}
