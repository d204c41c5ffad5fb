/*
 * Hands the process's Application to MyContext and then starts MyAdjust, each once, before any
 * activity is created.
 */
package com.pelmemex.corelib;

import android.app.Application;

/**
 * Base application: MyContext.App must be set before MyAdjust.Init reads the meta-data.
 */
public class CoreApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MyContext.SetApp(this);
        MyAdjust.Init();
    }
}
