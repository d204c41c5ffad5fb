/*
 * Forwards analytics calls to one shared FirebaseAnalytics instance, turning a fastjson object
 * into the Bundle that logEvent takes. InitFirebaseAnalytics must run first, because every other
 * method uses the instance it stores.
 */
package com.pelmemex.corelib;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Map;

public class MyFirebaseAnalytics {
    private static FirebaseAnalytics _analytics;

    public static void InitFirebaseAnalytics(Context context) {
        _analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Each member of params becomes a Bundle param; params may be null.
     */
    public static void FirebaseLogEvent(String name, JSONObject params) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // The order of the tests matters: Double and BigDecimal are Numbers too, so they
                // are caught before the Number branch. For
                // {"level":3,"rate":1.5,"vip":true,"hero":"x"} the Bundle gets level as long 3,
                // rate as double 1.5, vip as a boolean and hero as a string; a null member becomes
                // the string "null".
                if (value instanceof Boolean) {
                    bundle.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Float || value instanceof Double || value instanceof BigDecimal) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else {
                    bundle.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        // A null bundle logs the event without parameters.
        _analytics.logEvent(name, bundle);
    }

    public static void SetFirebaseUserProperty(String name, String value) {
        _analytics.setUserProperty(name, value);
    }

    public static void SetFirebaseUserId(String id) {
        _analytics.setUserId(id);
    }
}
