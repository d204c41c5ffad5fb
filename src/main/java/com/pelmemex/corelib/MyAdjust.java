/*
 * Wraps the Adjust SDK in static state. Init reads the token from manifest meta-data, and an empty
 * token makes HasAdjust false, so every later call becomes a no-op. MyContext.App must be set
 * before Init. The activity's Init and lifecycle methods then ask HasAdjust whether to wait longer
 * or forward events.
 */
package com.pelmemex.corelib;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;

public class MyAdjust {

    /**
     * The empty default keeps HasAdjust false until Init has read a token.
     */
    public static String adjustToken = "";
    public static String gadid;
    public static String adjustId;

    public static void Init() {
        adjustToken = MyContext.GetMetaData(MyConst.K_META_ADJUST_TOKEN);
        if (!HasAdjust()) {
            return;
        }
        AdjustConfig adjustConfig = new AdjustConfig(MyContext.App, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setLogLevel(LogLevel.ERROR);
        Adjust.onCreate(adjustConfig);
        // The Adjust id is read once here and not refreshed later.
        adjustId = Adjust.getAdid();

        // The lookup completes asynchronously. Null or empty results are ignored, so gadid stays
        // null until a real id arrives.
        Adjust.getGoogleAdId(MyContext.App, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String result) {
                if (result != null && !result.isEmpty()) {
                    gadid = result;
                }
            }
        });
    }

    public static String GetAdjustToken() {
        return adjustToken;
    }

    public static String GetGoogleAdId() {
        return gadid;
    }

    public static String GetAdjustId() {
        return adjustId;
    }

    public static boolean HasAdjust() {
        return !adjustToken.isEmpty();
    }

    public static void OnResume() {
        if (!HasAdjust()) {
            return;
        }
        Adjust.onResume();
    }

    public static void OnPause() {
        if (!HasAdjust()) {
            return;
        }
        Adjust.onPause();
    }
}
