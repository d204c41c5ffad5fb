/*
 * Robolectric tests of the chrome client that the app installs on the game web view, calling it
 * directly as the page would trigger it. setUp starts the app and idles past the page load, so
 * each test sees the game page loaded and the activity ready to receive results. File picks,
 * window.open and camera requests are checked through the intents and permission requests the
 * activity records.
 */
package com.pelmemex.corelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lornelio.official.Launch;
import com.lornelio.official.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game web view's chrome client, driven as the page triggers it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChromeClientsTest {
    private Activity act;
    private WebView wv;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        act = Launch.Start("", "").get();
        wv = Launch.GetWebView(act);
        // 800 ms lets the delayed game load run, so later assertions can compare against GAME_URL.
        MainActivityTest.Idle(800);
        chrome = shadowOf(wv).getWebChromeClient();
    }

    @Test
    public void fileInputHandsPickedUriOnceAndNullOnCancel() {
        // Parameters as the web view would pass them for an image input; of these, the chrome
        // client calls only createIntent.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        List<Uri[]> received = new ArrayList<>();
        // The list collects every value the callback hands over, null included.
        assertTrue(chrome.onShowFileChooser(wv, received::add, params));
        // The chooser goes out with the file chooser request code, which is how the activity
        // routes the result back.
        ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MyConst.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The same result delivered twice reaches the page once, because no callback is pending
        // after the first answer.
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        // an unanswered chooser gets null before the next one, and a cancel hands null
        chrome.onShowFileChooser(wv, received::add, params);
        // This second call finds the callback from the call above still pending, so that one
        // receives null before the new one is stored.
        chrome.onShowFileChooser(wv, received::add, params);
        // Cancelling without data answers the pending callback with null.
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // The list now holds the pick, then null for the displaced callback, then null for the
        // cancel.
        assertEquals(3, received.size());
        assertNull(received.get(1));
        assertNull(received.get(2));
    }

    @Test
    public void windowOpenGoesToBrowserChooser() {
        // A transport made on the game view, as the web view passes it for window.open.
        WebView.WebViewTransport transport = wv.new WebViewTransport();
        // The message targets the main looper and carries the transport as obj; the client must
        // return true.
        assertTrue(chrome.onCreateWindow(wv, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView newWindow = transport.getWebView();
        // The new window's first navigation is taken over, and true means it does not load there.
        assertTrue(shadowOf(newWindow).getWebViewClient().shouldOverrideUrlLoading(newWindow, MainActivityTest.Request("https://example.com/promo")));
        // The choice of browser goes through a system chooser that wraps an ACTION_VIEW for the
        // same URL.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/promo"), view.getData());
        // The game view keeps the game page; the window does not navigate it.
        assertEquals(MainActivityTest.GAME_URL, shadowOf(wv).getLastLoadedUrl());
    }

    /**
     * a page's camera request: what it was granted, or null when denied
     */
    private static class CameraRequest extends PermissionRequest {
        /**
         * Set by grant.
         */
        String[] granted;
        /**
         * Set by deny.
         */
        boolean denied;
        public Uri getOrigin() { return Uri.parse(MainActivityTest.GAME_URL); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void cameraIsAskedForThenGranted() {
        CameraRequest request = new CameraRequest();
        chrome.onPermissionRequest(request);
        // Without the CAMERA permission the page's request is denied at once while the system
        // permission is asked for.
        assertTrue(request.denied);
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(MyConst.CAMERA_REQUEST_CODE, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // After the grant a fresh request, as the page would send again, is granted at once, for
        // video capture only.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request = new CameraRequest();
        chrome.onPermissionRequest(request);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, request.granted);
    }
}
