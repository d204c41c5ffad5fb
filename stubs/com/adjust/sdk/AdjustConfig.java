// Stand-in for the Adjust SDK (ad attribution, not served here): only what MyAdjust calls.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    final String appToken;
    final String environment;

    /**
     * Stores both strings unchecked, where the SDK's config validates them.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    // the stand-in logs every call, whatever the level
    public void setLogLevel(LogLevel logLevel) {
    }
}
