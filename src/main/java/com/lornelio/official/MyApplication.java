/*
 * Application entry point that adds nothing beyond the CoreApplication startup.
 */
package com.lornelio.official;

import com.pelmemex.corelib.CoreApplication;

public class MyApplication extends CoreApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
