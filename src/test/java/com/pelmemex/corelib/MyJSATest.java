/*
 * Robolectric tests of the MyJSA bridge, taken from the game web view's "Android" interface and
 * called directly, as page script would call window.Android. Answers come back as javascript: URLs
 * loaded into the game view, which the helpers read back: window.cb with a JSON string for
 * MyResponse results, or a single-quoted value for plain answers. Started activities are read as
 * choosers that wrap the real intent. Side effects are checked through Robolectric's records of
 * the dialog, the content resolver, the cache folder and the log.
 */
package com.pelmemex.corelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lornelio.official.Launch;
import com.lornelio.official.MainActivityTest;
import com.lornelio.official.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The bridge, called as the page calls window.Android.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJSATest {
    /**
     * Eight fixed bytes used as image content, written out and then read back unchanged.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private Activity act;
    private WebView wv;
    private MyJSA bridge;

    @Before
    public void setUp() {
        act = Launch.Start("", "").get();
        wv = Launch.GetWebView(act);
        // Idling past the delayed game load means the next loaded URL is the bridge's own answer.
        MainActivityTest.Idle(800);
        bridge = (MyJSA) shadowOf(wv).getJavascriptInterface("Android");
    }

    /**
     * what the bridge handed to window.cb, read as a script's string literal
     */
    private JSONObject Callback() {
        String url = shadowOf(wv).getLastLoadedUrl();
        // The URL is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(url, url.startsWith("javascript:window.cb(\"") && url.endsWith("\")"));
        // For javascript:window.cb("{\"code\":0}") the cut keeps "{\"code\":0}" with its quotes,
        // JSON.parse turns that literal into the text {"code":0}, and parseObject reads the object
        // from it.
        return JSON.parseObject((String) JSON.parse(url.substring("javascript:window.cb(".length(), url.length() - 1)));
    }

    private Intent StartedChooser() {
        // Every outward intent is wrapped by Intent.createChooser, and this returns the wrapped
        // one.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void openAndroidStartsBrowserChooser() {
        bridge.openAndroid("https://example.com/news");
        Intent view = StartedChooser();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
    }

    @Test
    public void popUpOpensWithOrientationsClosesAndIsReused() {
        // The enter orientation applies as the pop-up opens, and the exit orientation applies when
        // it closes.
        bridge.openWebViewWithOption(MainActivityTest.GAME_URL + "/pay", "{\"enterOrientation\":\"LANDSCAPE\",\"exitOrientation\":\"PORTRAIT\"}");
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        // The game view is paused while the pop-up shows.
        assertTrue(shadowOf(wv).wasOnPauseCalled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        WebView popWV = pop.findViewById(R.id.popWV);
        assertEquals(MainActivityTest.GAME_URL + "/pay", shadowOf(popWV).getLastLoadedUrl());

        // The exit button closes the pop-up the way Dismiss does, and Idle(0) lets the posted
        // dismiss callback run.
        pop.findViewById(R.id.imageButtonExit).performClick();
        MainActivityTest.Idle(0);
        assertFalse(pop.isShowing());
        assertTrue(shadowOf(wv).wasOnResumeCalled());
        // The exit orientation from the options is applied after closing.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());

        bridge.openWebView(MainActivityTest.GAME_URL + "/help");
        // The second open reuses the very same dialog and web view instead of building new ones.
        assertSame(pop, ShadowDialog.getLatestDialog());
        assertTrue(pop.isShowing());
        assertEquals(MainActivityTest.GAME_URL + "/help", shadowOf(popWV).getLastLoadedUrl());
        // closeWebView hides the pop-up with no idle needed.
        bridge.closeWebView();
        assertFalse(pop.isShowing());
    }

    @Test
    public void setOrientationTakesOnlyKnownNames() {
        bridge.setOrientation("LANDSCAPE");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        // Names are matched case-sensitively, so lowercase portrait leaves landscape in place.
        bridge.setOrientation("portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        bridge.setOrientation("PORTRAIT");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        // AUTO maps to unspecified, which leaves the choice to the system.
        bridge.setOrientation("AUTO");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, act.getRequestedOrientation());
    }

    @Test
    public void canUrlSchemeAnswersTrueAndEventTrackerLogs() {
        bridge.canUrlScheme("cb");
        // The callback name becomes the function called, so cb leads to window.cb('true').
        assertEquals("javascript:window.cb('true')", shadowOf(wv).getLastLoadedUrl());
        bridge.eventTracker("level_up", "{\"level\":3}");
        // The log line joins the name and the params with five underscores.
        assertTrue(ShadowLog.getLogsForTag(MyUtils.TAG).stream().anyMatch(l -> l.msg.contains("eventTracker: level_up_____{\"level\":3}")));
    }

    @Test
    public void googleLoginHandsAccountOrError() {
        // While the property is set, the sign-in completes with that email as the account.
        System.setProperty("standin.account", "ann@example.com");
        try {
            bridge.googleLogin("cb");
        } finally {
            // Clearing it in finally keeps the property from reaching other tests.
            System.clearProperty("standin.account");
        }
        JSONObject response = Callback();
        assertEquals(0, response.getIntValue("code"));
        assertEquals("ann@example.com", response.getJSONObject("data").getString("email"));
        assertFalse(response.getJSONObject("data").getString("uid").isEmpty());

        System.setProperty("standin.account", "o'neil@example.com");
        try {
            bridge.googleLogin("cb");
        } finally {
            System.clearProperty("standin.account");
        }
        // The display name is the part before @, quote included, and it survives the trip through
        // the script's string literal.
        assertEquals("o'neil", Callback().getJSONObject("data").getString("displayName"));

        // With the property cleared the sign-in fails: a non-zero code and no data, as
        // MyResponse.CreateError leaves it.
        bridge.googleLogin("cb");
        assertNotEquals(0, Callback().getIntValue("code"));
        // Callback reads the same last URL again, so both assertions check one answer.
        assertNull(Callback().get("data"));
    }

    @Test
    public void getFcmTokenHandsTheSameToken() {
        bridge.getFcmToken("cb");
        String first = shadowOf(wv).getLastLoadedUrl();
        // Plain answers come single-quoted, as window.cb('<token>') with a token that holds no
        // quote.
        assertTrue(first.matches("javascript:window\\.cb\\('[^']+'\\)"));
        bridge.getFcmToken("cb");
        // A second call yields the same token and so the same URL.
        assertEquals(first, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void firebaseEventsPropertiesAndUserIdReachAnalytics() {
        // level is a number and hero a string, so they reach the Bundle as a long and a string.
        bridge.logFirebaseEvent("level_up", "{\"level\":3,\"hero\":\"ann\"}");
        // Empty params give no Bundle, which is logged as logEvent x null.
        bridge.logFirebaseEvent("x", "");
        bridge.setFirebaseUserProperty("vip", "gold");
        bridge.setFirebaseUserId("u1");
        // The four calls are the last four analytics log lines, in call order.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        String event = logs.get(logs.size() - 4).msg;
        assertTrue(event, event.startsWith("logEvent level_up Bundle[{") && event.contains("level=3") && event.contains("hero=ann"));
        assertEquals("logEvent x null", logs.get(logs.size() - 3).msg);
        assertEquals("setUserProperty vip=gold", logs.get(logs.size() - 2).msg);
        assertEquals("setUserId u1", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void shareTextStartsTextChooser() {
        // An empty file name and empty data mean a text-only share.
        bridge.share("Title", "hello", "", "", "cb");
        Intent send = StartedChooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share answers success once the chooser has started.
        assertEquals(0, Callback().getIntValue("code"));
    }

    @Test
    public void shareFileWritesCacheAndSharesProviderUri() throws Exception {
        // With a file name and data, the bytes are written to the cache folder under that name and
        // shared as a content URI.
        bridge.share("Title", "hi", "pic.png", Base64.encodeToString(PNG, Base64.DEFAULT), "cb");
        assertArrayEquals(PNG, Files.readAllBytes(new File(act.getCacheDir(), "pic.png").toPath()));
        Uri stream = StartedChooser().getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's file provider, with the cache folder mapped to the cache
        // path.
        assertEquals("content://com.lornelio.official.fileprovider/cache/pic.png", stream.toString());
        assertEquals(0, Callback().getIntValue("code"));
    }

    @Test
    public void shareFileWithBadNameOrBase64AnswersErrorAndStartsNothing() {
        // A name with a parent step and a quote is refused, and the error message ends with the
        // name as given.
        bridge.share("Title", "hi", "../it's.png", Base64.encodeToString(PNG, Base64.DEFAULT), "cb");
        assertNotEquals(0, Callback().getIntValue("code"));
        assertTrue(Callback().getString("msg").endsWith("../it's.png"));
        // Data that is not Base64 also answers with an error.
        bridge.share("Title", "hi", "pic.png", "not*base64", "cb");
        assertNotEquals(0, Callback().getIntValue("code"));
        // Neither bad call starts an activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void saveBase64PNGSavesToPicturesOrAnswersError() throws Exception {
        bridge.saveBase64PNG(Base64.encodeToString(PNG, Base64.DEFAULT), "shot.png", "cb");
        JSONObject response = Callback();
        assertEquals(0, response.getIntValue("code"));
        // The first insert statement shows the MediaStore route ran, with the given display name
        // and image/png.
        ContentValues saved = shadowOf(act.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(response.getString("data").startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // Reading the returned URI back yields exactly the bytes that were sent.
        assertArrayEquals(PNG, act.getContentResolver().openInputStream(Uri.parse(response.getString("data"))).readAllBytes());

        // Bad Base64 becomes an error answer instead of an exception.
        bridge.saveBase64PNG("not*base64", "bad.png", "cb");
        assertNotEquals(0, Callback().getIntValue("code"));
    }
}
