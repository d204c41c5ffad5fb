/*
 * Exposes methods that JavaScript in a WebView can call, each marked @JavascriptInterface. Such
 * calls arrive on a background thread, so anything touching a WebView or the pop-up is posted with
 * runOnUiThread. Results go back by loading a javascript: URL that calls a global function whose
 * name the page passes in. A single MyPopView is created on first open and reused, and the main
 * WebView is paused before each pop-up load. Orientation and sharing go to MyContext.AppActivity,
 * analytics to MyFirebaseAnalytics, and login and token requests to MyFirebase.
 */
package com.pelmemex.corelib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class MyJSA {

    private final Activity activity;
    private WebView _wv;
    private MyFirebase _firebase;
    /**
     * Null until the first openWebView or openWebViewWithOption call, then kept for every later
     * call.
     */
    private MyPopView _popView;

    // 构造函数
    public MyJSA(Activity activity, WebView webView, MyFirebase firebase) {
        this.activity = activity;
        this._wv = webView;
        this._firebase = firebase;
    }

    @JavascriptInterface
    public void openAndroid(final String url) {
        Log.d(MyUtils.TAG, "call: window.Android.openAndroid");
        // 尝试打开系统浏览器
        openSystemBrowser(url);
    }

    @JavascriptInterface
    public void openWebView(final String url) {
        Log.d(MyUtils.TAG, "call: window.Android.openWebView");
        if (_popView == null) {
            _popView = new MyPopView(this.activity);
            // The pop-up receives the main WebView so it can refer back to it.
            _popView.mainWV = _wv;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The main WebView is paused before the pop-up loads. This class never resumes it.
                _wv.onPause();
                _popView.LoadPopView(url);
            }
        });
    }

    @JavascriptInterface
    public void openWebViewWithOption(final String url, String options) {
        Log.d(MyUtils.TAG, "call: window.Android.openWebViewWithOption=" + url + "---opt=" + options);
        if (_popView == null) {
            _popView = new MyPopView(this.activity);
            _popView.mainWV = _wv;
        }
        // A null result leaves both orientations empty. Malformed JSON throws out of this method
        // before any UI work is posted.
        JSONObject optionsObject = JSON.parseObject(options);
        String enterOrientation = "", exitOrientation = "";
        // For example, {"enterOrientation":"landscape"} gives enter "landscape" and exit "".
        if (optionsObject != null) {
            if (optionsObject.containsKey("enterOrientation")) {
                enterOrientation = optionsObject.getString("enterOrientation");
            }
            if (optionsObject.containsKey("exitOrientation")) {
                exitOrientation = optionsObject.getString("exitOrientation");
            }
        }
        // Both values are stored even when empty, so options without a key overwrite any earlier
        // value with an empty string.
        MyContext.AppActivity.SetEnterOrientation(enterOrientation);
        MyContext.AppActivity.SetExitOrientation(exitOrientation);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _wv.onPause();
                // The enter orientation is applied on the UI thread before the page loads. This
                // class only stores the exit value and never reads it.
                setOrientation(MyContext.AppActivity.enterOrientation);
                _popView.LoadPopView(url);
            }
        });
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.d(MyUtils.TAG, "call: window.Android.closeWebView");
        // Closing before any pop-up was opened does nothing.
        if (_popView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _popView.Dismiss();
            }
        });
    }

    @JavascriptInterface
    public void eventTracker(String eventName, String eventData) {
        Log.d(MyUtils.TAG, "call: window.Android.eventTracker: " + eventName + "_____" + eventData);
    }

    @JavascriptInterface
    public void googleLogin(final String callBackFunc) {
        Log.d(MyUtils.TAG, "call: window.Android.googleLogin");
        _firebase.ShowLogin(data -> {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The data is serialized to JSON and inserted as a literal argument. For
                    // example, callback onLogin with data {"a":1} loads
                    // javascript:window.onLogin({"a":1}).
                    _wv.loadUrl(String.format("javascript:window.%s(%s)", callBackFunc, JSON.toJSONString(data)));
                }
            });
        });
    }

    @JavascriptInterface
    public void getFcmToken(final String callBackFunc) {
        Log.d(MyUtils.TAG, "call: window.Android.getFcmToken");
        _firebase.GetToken(data -> {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token is wrapped in single quotes, so the page gets a string. For
                    // example, gotToken with abc loads javascript:window.gotToken('abc').
                    _wv.loadUrl(String.format("javascript:window.%s('%s')", callBackFunc, data));
                }
            });
        });
    }

    @JavascriptInterface
    public void logFirebaseEvent(String eventName, String eventData) {
        Log.d(MyUtils.TAG, "call: window.Android.logFirebaseEvent" + eventName);
        // eventData must be non-null. An empty string logs the event with no parameters, and any
        // other value must be a JSON object.
        if (eventData.isEmpty()) {
            // 如果 eventData 为空，传递 null 作为 eventParams
            MyFirebaseAnalytics.FirebaseLogEvent(eventName, null);
        } else {
            // 否则，将 eventData 解析为 JSONObject
            MyFirebaseAnalytics.FirebaseLogEvent(eventName, JSON.parseObject(eventData));
        }
    }

    @JavascriptInterface
    public void setFirebaseUserProperty(String propertyName, String propertyValue) {
        MyFirebaseAnalytics.SetFirebaseUserProperty(propertyName, propertyValue);
    }

    @JavascriptInterface
    public void setFirebaseUserId(String propertyValue) {
        MyFirebaseAnalytics.SetFirebaseUserId(propertyValue);
    }

    @JavascriptInterface
    public void share(String title, String text, String path, String filename, final String callBackFunc) {
        Log.d(MyUtils.TAG, "call: window.Android.share");
        // If either path or filename is empty, text is shared. Both must be non-empty to share a
        // file. The share call itself runs on the bridge thread, and only the callback is posted
        // to the UI thread.
        if (path.isEmpty() || filename.isEmpty()) {
            MyResponse send = MyContext.AppActivity.ShareText(title, text);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The response is serialized twice, so the page receives a JSON string literal
                    // rather than an object. The first call gives {"k":1}, and the second quotes
                    // and escapes that to "{\"k\":1}".
                    _wv.loadUrl(String.format("javascript:window.%s(%s)", callBackFunc, JSON.toJSONString(JSON.toJSONString(send))));
                }
            });
        } else {
            MyResponse send = MyContext.AppActivity.ShareFile(title, text, path, filename);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _wv.loadUrl(String.format("javascript:window.%s(%s)", callBackFunc, JSON.toJSONString(JSON.toJSONString(send))));
                }
            });
        }
    }

    @JavascriptInterface
    public void setOrientation(String orientation) {
        Log.d(MyUtils.TAG, "call: window.Android.setOrientation = " + orientation);
        // Also called from openWebViewWithOption inside a UI-thread runnable, so it may run on
        // either thread.
        MyContext.AppActivity.setOrientation(orientation);
    }

    @JavascriptInterface
    public void canUrlScheme(final String callBackFunc) {
        Log.d(MyUtils.TAG, "call: window.Android.canUrlScheme");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // canResolve is fixed at true, so the callback always receives the string 'true'.
                boolean canResolve = true;
                _wv.loadUrl(String.format("javascript:window.%s('%s')", callBackFunc, canResolve));
            }
        });
    }

    @JavascriptInterface
    public void saveBase64PNG(String base64, String filename, final String callBackFunc) {
        // Saving runs on the bridge thread. As with share, the result reaches the callback as a
        // double-serialized JSON string.
        MyResponse send = MySaveImg.saveBase64PNG(base64, filename);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _wv.loadUrl(String.format("javascript:window.%s(%s)", callBackFunc, JSON.toJSONString(JSON.toJSONString(send))));
            }
        });
    }

    // 方法：尝试打开系统浏览器
    private void openSystemBrowser(final String url) {
        try {
            // The chooser makes the system show an app picker titled "Choose browser". If
            // startActivity throws, the failure is only logged and the page is not told.
            Intent i = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Choose browser");
            activity.startActivity(i);
            Log.i(MyUtils.TAG, "打开网页：" + url);
        } catch (Exception e) {
            Log.e(MyUtils.TAG, "openSystemBrowser failure: ", e);
        }
    }
}
