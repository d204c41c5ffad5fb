// Stand-in for the Adjust SDK (ad attribution, not served here): only what MyAdjust calls.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    // the device's advertising id, kept for the process
    private static final String googleAdId = UUID.randomUUID().toString();

    /**
     * Only logs the token and environment, where the Adjust SDK starts tracking with them.
     */
    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config.appToken + " " + config.environment);
    }

    // the Adjust device id comes from Adjust's servers: none here
    public static String getAdid() {
        return null;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
