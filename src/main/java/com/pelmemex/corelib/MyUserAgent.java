/*
 * Builds the user agent string that the game web view sends.
 */
package com.pelmemex.corelib;

import android.content.Context;
import android.webkit.WebSettings;

public class MyUserAgent {
    /**
     * The web view's default user agent followed by the app's version name and the device uuid,
     * so the game page can tell the app and the device.
     */
    public static String getUseragent(Context context, String versionName, String uuid) {
        // The parts are joined by single spaces: version name 1.0 and uuid u give "<default agent>
        // 1.0 u", as the launch test checks.
        return String.format("%s %s %s", WebSettings.getDefaultUserAgent(context), versionName, uuid);
    }
}
