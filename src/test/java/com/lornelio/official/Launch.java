/*
 * Robolectric helpers shared by the app tests, plus a start test that can be run by hand. Start
 * prepares the clipboard and the launch intent, then builds the launcher activity through create,
 * start and resume. GetWebView finds the game web view in the content frame. start idles the main
 * looper so the delayed page load has happened before the results are printed.
 */
package com.lornelio.official;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app's start on the host (Robolectric): mvn test -Dtest=Launch [-Dclip=TEXT] [-Dlink=URI].
 * Puts -Dclip on the clipboard, starts the manifest's launcher activity (MyApplication runs first)
 * with -Dlink as its intent's data, runs the main looper past the delayed load and prints the
 * app's log lines, the URL the web view loaded and the script it evaluated last. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Sends the app's Log output to standard output, so a run by hand shows it.
        ShadowLog.stream = System.out;
        // Missing properties default to empty strings, which Start reads as no clipboard text and
        // no link.
        Activity act = Start(System.getProperty("clip", ""), System.getProperty("link", "")).get();
        // 1500 ms covers the load delay the tests observe: between 700 and 800 ms normally, and
        // between 1400 and 1500 ms with an adjust token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("loaded: " + shadowOf(GetWebView(act)).getLastLoadedUrl());
        System.out.println("evaluated: " + shadowOf(GetWebView(act)).getLastEvaluatedJavascript());
    }

    public static ActivityController<? extends Activity> Start(String clip, String link) {
        Context app = RuntimeEnvironment.getApplication();
        // Only a non-empty clip is placed, as plain text; an empty one leaves the clipboard
        // untouched.
        if (!clip.isEmpty()) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("ad", clip));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!link.isEmpty()) {
            // A link turns the launch intent into an ACTION_VIEW carrying that data, the way a
            // deep link arrives.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        try {
            // The activity class comes from the manifest's launcher component, so the helper names
            // no activity itself.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            // A launcher class missing from the classpath fails the test outright.
            throw new AssertionError(e);
        }
    }

    /**
     * the game's web view, in the frame that MyBasicView layers over activity_main
     */
    public static WebView GetWebView(Activity act) {
        ViewGroup content = act.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // Takes the first direct child that is a ViewGroup whose first child is a WebView.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof WebView) {
                return (WebView) ((ViewGroup) child).getChildAt(0);
            }
        }
        throw new AssertionError("no web view");
    }
}
