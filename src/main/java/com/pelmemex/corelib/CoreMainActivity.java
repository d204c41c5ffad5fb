/*
 * Hosts the app's one screen and connects the operating system to the WebView layer. Init reads
 * manifest meta-data, builds a MyBasicView over the layout, passes any launch deep link to it, and
 * after a short delay loads a URL built from the meta-data and Adjust identifiers. Later deep
 * links, back presses, file chooser results and share requests pass through this activity. Other
 * classes reach it through the static self field and MyContext.AppActivity. OnCoreCreate and
 * MyContext.SetActivity must therefore run before Init's delayed task, and MyContext must hold the
 * application and context before any meta-data or resource lookup.
 */
package com.pelmemex.corelib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class CoreMainActivity extends AppCompatActivity{
    /**
     * app active
     */
    public static CoreMainActivity self;

    public void OnCoreCreate() {
        // The delayed load in Init passes this static reference to MyUtils.GetAdUrl, so it must be
        // set before that task fires at least 800 ms after Init.
        self = this;
    }

    /**
     * view of webview
     */
    private MyBasicView _basicView;

    protected void Init() {
        String channelId = MyContext.GetMetaData(MyConst.K_META_CHANNEL_ID);
        String channelName = MyContext.GetMetaData(MyConst.K_META_CHANNEL_NAME);
        String gameUrl = MyContext.GetMetaData(MyConst.K_META_GAME_URL);
        // A missing key yields 0 through Bundle.getInt's default, so defaultChannel becomes "0"
        // and is never null.
        final String defaultChannel = MyContext.GetMetaDataInt(MyConst.K_META_DEFAULT_CHANNEL).toString();
        final String adjustToken = MyContext.GetMetaData(MyConst.K_META_ADJUST_TOKEN);
        Log.i(MyUtils.TAG, String.format("OnGetMetaData, channelId=%s, channelName=%s, gameUrl=%s, defaultChannel=%s, adjustToken=%s", channelId, channelName, gameUrl, defaultChannel, adjustToken));
        MyFirebase._act = this;
        // AppCompat only accepts window features before content is added, so this has to come
        // before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is found by name, and it must contain the views with ids "area" and "Splash",
        // because MyBasicView.Init looks them up by id.
        setContentView(MyContext.GetLayoutResourceId("activity_main"));
        _basicView = new MyBasicView(this);
        final MyFirebase firebase = new MyFirebase();
        MyFirebaseAnalytics.InitFirebaseAnalytics(this);
        // This must come before handleIntent, which passes deep-link data to _basicView.
        _basicView.Init(firebase);
        // init urlscheme callback
        handleIntent(getIntent());
        // load default url
        int delay = 800;
        // When Adjust is on, the wait grows from 800 to 1500 ms, which gives the asynchronous
        // Google ad id lookup started in MyAdjust.Init more time. The id read inside the task is
        // whatever has arrived by then, or null.
        if (MyAdjust.HasAdjust()) {
            delay = 1500;
        }
        // A Handler built without a Looper posts to the calling thread. The inner runOnUiThread
        // keeps the WebView calls on the UI thread either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               MyContext.AppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = MyUtils.GetAdUrl(CoreMainActivity.self, gameUrl, defaultChannel);
                        url = MyUtils.GetAdjustUrl(url, MyAdjust.GetAdjustToken(), MyAdjust.GetGoogleAdId());
                        Log.d(MyUtils.TAG, url.replace("https://", ""));
                        MyFirebaseAnalytics.FirebaseLogEvent("login", null);
                        // Passing true turns on auto-reconnect, so a load error or HTTP error on
                        // this exact URL makes MyBasicView retry it with a growing delay.
                        _basicView.LoadUrl(url, true);
                        firebase.GetToken(null);
                    }
                });
            }
        }, delay);

        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String CHANNEL_ID = "mm7slot";
            CharSequence name = "MM7 Slot";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adjust lifecycle calls are forwarded, and MyAdjust ignores them when no token is
        // configured.
        MyAdjust.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyAdjust.OnPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link delivered to the running activity takes the same path as the launch intent
        // in Init.
        handleIntent(intent);
    }

    /**
     * Example: a link with host "pay", path "/done" and query param=abc gives host "pay", path
     * "/done" and param1 "abc", and MyBasicView calls the page callback pay_done. A link without a
     * "param" query value is only logged.
     */
    protected void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String path = data.getPath();
            String host = data.getHost();
            String param1 = data.getQueryParameter("param");
            Log.d("URLSCHEME", "host: " + host);
            Log.d("URLSCHEME", "path: " + path);
            if (param1 != null) {
                Log.d("URLSCHEME", "Param1: " + param1);
                _basicView.SetUrlSchemeCallback(host, path, param1);
            }
        }
    }
    /**
     * keydown event
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and turned into WebView history navigation, and GoBack does
        // nothing when there is no history. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _basicView.GoBack();
            return true;
        }
        return false;
    }
    /**
     * screen rotation change
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads a hidden system property through reflection. Any failure, such as a missing class or
     * denied access, leaves the result null.
     */
    public static String getNavBarOverride() {
        String override = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            override = (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
            // ignore
        }
        return override;
    }

    /**
     * Decision order: if the platform resource is absent (id 0), the answer is "no permanent menu
     * key". Otherwise the resource value is used, then replaced by false when the property is "1"
     * or true when it is "0". Any other value, including null, keeps the resource value.
     */
    public static boolean hasNavBar (Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id == 0) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            return !hasMenuKey;
        }
        boolean hasNav = resources.getBoolean(id);
        String navBarOverride = getNavBarOverride();
        if ("1".equals(navBarOverride)) {
            hasNav = false;
        } else if ("0".equals(navBarOverride)) {
            hasNav = true;
        }
        return  hasNav;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MyConst.CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0) {
                int cameraPermission = grantResults[0];
            }
        }
    }

    // share a base64-encoded file from the cache dir
    public MyResponse ShareFile(final String shareTitle, final String shareText, String fileName, String byteStr) {
        // byteStr must be valid Base64. A decode failure throws IllegalArgumentException, which
        // becomes an error response like a bad file name.
        try {
            byte[] data = Base64.decode(byteStr, Base64.DEFAULT);
            File cacheDir = getCacheDir();
            File file = new File(cacheDir, fileName);
            // The canonical path must lie strictly inside the cache dir: "a.png" passes, while
            // "../files/x" resolves outside and is rejected. The appended separator stops a
            // sibling directory whose name only begins with the cache dir's name from matching.
            if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // An existing file with the same name is overwritten.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }

            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider" whose paths cover the cache dir. Otherwise getUriForFile throws
            // IllegalArgumentException, which is caught below.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(Intent.createChooser(shareIntent, shareTitle));
            return MyResponse.CreateSuccess("", null);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            // The error code is the exception's hashCode, so it differs for each failure and
            // cannot be matched against fixed values.
            return MyResponse.CreateError(e.hashCode(), e.getMessage());
        }
    }

    /**
     * @param subject,text
     */
    public MyResponse ShareText(String sTitle, String sText) {
        // Success is returned as soon as the chooser has been started, whatever the user then
        // picks.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sText);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, sTitle));

        return MyResponse.CreateSuccess("", null);
    }

    /**
     * Holds the WebView file chooser callback while a pick is pending. onActivityResult answers it
     * once and clears it, so a later result with the same code is ignored.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == MyConst.FILE_CHOOSER_RESULT_CODE && filePathCallback != null) {
            Uri[] results = null;
            // A cancelled pick or an empty result delivers null, which the WebView reads as no
            // file chosen. Otherwise only the intent's data URI is returned, as a one-element
            // array.
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void setOrientation(String orientation) {
        // Matching is exact and case-sensitive. For example "portrait" or any unknown string
        // leaves the current orientation unchanged.
        if (orientation.equals(MyConst.ORIENTATION_PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals(MyConst.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equals(MyConst.ORIENTATION_AUTO)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public String enterOrientation = "";
    public String exitOrientation = "";

    public void SetEnterOrientation(String ori) {
        this.enterOrientation = ori;
    }

    public void SetExitOrientation(String ori) {
        this.exitOrientation = ori;
    }
}
