/*
 * Application subclass that logs the Mobile Ads SDK version at start-up and registers a
 * MyPhoneReceiver for phone-state broadcasts on the application context, unregistering it in
 * onTerminate.
 */
package com.tortetix.radiolooktungonline;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.tortetix.radiolooktungonline.services.MyPhoneReceiver;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private Activity currentActivity;
    MyPhoneReceiver myPhoneReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());

        myPhoneReceiver = new MyPhoneReceiver();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered when the process starts, so the receiver is in place before any activity and
        // for the life of the application object.
        registerReceiver(myPhoneReceiver, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(myPhoneReceiver);
    }

}
