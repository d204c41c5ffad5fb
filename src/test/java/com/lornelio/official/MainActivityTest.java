/*
 * Robolectric tests of the launcher activity as the app starts and runs: splash and web view
 * set-up, the delayed game load with clipboard and ad parameters, deep links, the back key, load
 * errors and downloads. Every test starts the app through Launch.Start and moves the paused main
 * looper forward with Idle to reach the delayed steps.
 */
package com.lornelio.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmemex.corelib.MyAdjust;
import com.pelmemex.corelib.MyConst;
import com.pelmemex.corelib.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The game page URL the app loads in the tests; assertions compare whole loaded URLs against
     * it.
     */
    public static final String GAME_URL = "http://localhost:8080/game";

    /**
     * Runs main-looper tasks due within ms of simulated time; Idle(0) runs only those already due.
     */
    public static void Idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * a request as the web view hands it to its clients
     */
    public static WebResourceRequest Request(String url) {
        // Always a main-frame GET with a gesture and no headers; only the URL varies.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startShowsSplashThenLoadsGameWithClipboardChannel() {
        // The clipboard holds JSON whose channel and fbclid members should end up as query
        // parameters.
        Activity act = Launch.Start("{\"channel\":\"c7\",\"fbclid\":\"F1\"}", "").get();
        WebView wv = Launch.GetWebView(act);
        ViewGroup content = act.findViewById(android.R.id.content);
        // The splash area is the last child of the content frame, so it lies above the game's web
        // view.
        assertSame(act.findViewById(R.id.area), content.getChildAt(content.getChildCount() - 1));
        assertNotNull(act.findViewById(R.id.imageView4));
        // MyUserAgent appends the version name and the device uuid, so version 1.0 gives an agent
        // ending in " 1.0 <uuid>".
        assertTrue(wv.getSettings().getUserAgentString().endsWith(" 1.0 " + MyUtils.GetUUID(act)));
        assertNotNull(shadowOf(wv).getJavascriptInterface("Android"));
        // The app's notification channel already exists right after start.
        assertNotNull(act.getSystemService(NotificationManager.class).getNotificationChannel("mm7slot"));

        // Nothing is loaded at 700 ms and the URL is there by 800 ms, so the load runs between the
        // two.
        Idle(700);
        assertNull(shadowOf(wv).getLastLoadedUrl());
        Idle(100);
        // Each clipboard member becomes a query parameter: {"channel":"c7","fbclid":"F1"} gives
        // ?channel=c7&fbclid=F1.
        assertEquals(GAME_URL + "?channel=c7&fbclid=F1", shadowOf(wv).getLastLoadedUrl());
        // The first analytics event after start is a login event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("logEvent login"));
        // The messaging token is fetched at start and logged by MyFirebase.GetToken.
        assertTrue(ShadowLog.getLogsForTag(MyUtils.TAG).stream().anyMatch(l -> l.msg.startsWith("FCM token: ")));
    }

    @Test
    public void adjustTokenDelaysLoadAndAddsAdIds() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Puts an adjust token into the app's manifest meta-data, then runs MyAdjust.Init again so
        // it is read before the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString(MyConst.K_META_ADJUST_TOKEN, "tok");
        MyAdjust.Init();
        WebView wv = Launch.GetWebView(Launch.Start("", "").get());
        // With a token the load waits longer: nothing at 1400 ms, loaded by 1500 ms, with the
        // token and the Google ad id as parameters.
        Idle(1400);
        assertNull(shadowOf(wv).getLastLoadedUrl());
        Idle(100);
        assertEquals(GAME_URL + "?ad_app_token=tok&gps_adid=" + MyAdjust.GetGoogleAdId(), shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void deepLinkCallsSchemeCallbackAtStartAndOnNewIntent() {
        // A link given at launch reaches the page once the activity is set up, without any idle.
        ActivityController<? extends Activity> controller = Launch.Start("", "mm7slot://pay/done/?param=abc");
        WebView wv = Launch.GetWebView(controller.get());
        // Host and path segments joined by an underscore name the window.urlSchemeCB function, so
        // pay/done becomes pay_done; the param value is passed in encoded form, not as written.
        assertEquals("javascript:window.urlSchemeCB.pay_done('YWJj');", shadowOf(wv).getLastEvaluatedJavascript());
        // A link on a running activity goes the same way through onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mm7slot://shop/buy?param=xyz")));
        assertEquals("javascript:window.urlSchemeCB.shop_buy('eHl6');", shadowOf(wv).getLastEvaluatedJavascript());
        // no param, or a name that is no plain identifier: nothing is evaluated
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mm7slot://pay/done/")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mm7slot://pa-y/done/?param=abc")));
        // Neither ignored link evaluates anything, so the last script is still shop_buy.
        assertEquals("javascript:window.urlSchemeCB.shop_buy('eHl6');", shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void backKeyGoesBackWhenItCanAndIsAlwaysConsumed() {
        Activity act = Launch.Start("", "").get();
        WebView wv = Launch.GetWebView(act);
        Idle(800);
        // With no history the key is still consumed: true comes back and goBack is not called.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, shadowOf(wv).getGoBackInvocations());
        shadowOf(wv).setCanGoBack(true);
        // Once the view can go back, the key calls goBack once.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
    }

    @Test
    public void loadErrorOfGameUrlBlanksThenReloadsAfterBackoff() throws Exception {
        WebView wv = Launch.GetWebView(Launch.Start("", "").get());
        Idle(800);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // An error for a URL other than the game URL leaves the loaded URL alone.
        client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", "http://localhost:8080/other");
        assertEquals(GAME_URL, shadowOf(wv).getLastLoadedUrl());
        // The game URL with a trailing slash still counts as the game page, so the view is
        // blanked.
        client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "refused", GAME_URL + "/");
        assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
        // a second error while the retry waits schedules none
        wv.loadUrl("about:mark");
        client.onReceivedHttpError(wv, Request(GAME_URL), null);
        assertEquals("about:mark", shadowOf(wv).getLastLoadedUrl());
        // The reload comes after a real-time delay, so the test polls for up to 60 rounds of 50
        // ms, about three seconds, running due main-looper tasks after each sleep.
        for (int i = 0; i < 60 && !GAME_URL.equals(shadowOf(wv).getLastLoadedUrl()); i++) {
            Thread.sleep(50);
            Idle(0);
        }
        assertEquals(GAME_URL, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void downloadEnqueuesRequestToPictures() {
        Activity act = Launch.Start("", "").get();
        // The arguments are the URL, a user agent, an empty content disposition, image/jpeg and
        // length 10.
        shadowOf(Launch.GetWebView(act)).getDownloadListener().onDownloadStart(GAME_URL + "/a.jpg", "ua", "", "image/jpeg", 10);
        DownloadManager.Request request = shadowOf(act.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(GAME_URL + "/a.jpg", shadowOf(request).getUri().toString());
        // The request saves to downloaded_image.jpg in Pictures, not under the URL's own name
        // a.jpg.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_PICTURES + "/downloaded_image.jpg"));
    }
}
