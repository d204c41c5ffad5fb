/*
 * Static holder for the application, activity and context, with resource lookup by name and
 * reading of manifest meta-data. The setters must run before any lookup. Resource ids use
 * AppContext while meta-data uses App, so both fields must be set.
 */
package com.pelmemex.corelib;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MyContext {
    /**
     * app application
     */
    public static Application App;

    public static CoreMainActivity AppActivity;

    public static Context AppContext;

    public static void SetApp(Application app) {
        App = app;
    }

    public static void SetActivity(CoreMainActivity act) {
        AppActivity = act;
    }

    public static void SetContext(Context context) {
        AppContext = context;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the package, and
     * callers receive that 0 unchanged.
     */
    public static int GetResourceId(String name, String type) {
        return AppContext.getResources().getIdentifier(name, type, AppContext.getPackageName());
    }

    public static int GetLayoutResourceId(String name) {
        return GetResourceId(name, "layout");
    }

    public static int GetIdResourceId(String name) {
        return GetResourceId(name, "id");
    }

    public static int GetMipmapResourceId(String name) {
        return GetResourceId(name, "mipmap");
    }

    public static int GetStringResourceId(String name) {
        return GetResourceId(name, "string");
    }

    /**
     * "" is returned only when the package lookup fails. A missing key makes Bundle.getString
     * return null, so callers can still receive null.
     */
    public static String GetMetaData(String key) {
        String result = "";
        try {
            ApplicationInfo ai = App.getPackageManager().getApplicationInfo(App.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            result = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing key or a non-integer value yields the default 0 from Bundle.getInt.
     */
    public static Integer GetMetaDataInt(String key) {
        Integer result = 0;
        try {
            ApplicationInfo ai = App.getPackageManager().getApplicationInfo(App.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            result = bundle.getInt(key, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
