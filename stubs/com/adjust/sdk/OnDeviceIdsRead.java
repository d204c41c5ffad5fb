// Stand-in for the Adjust SDK (ad attribution, not served here): only what MyAdjust calls.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
