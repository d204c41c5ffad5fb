/*
 * Builds and drives the full-screen WebView. Init places a FrameLayout holding the WebView over
 * the activity layout, sets up settings, the user agent, clients and the "Android" script bridge,
 * then raises the "area" view. The WebView frame comes back to the front when the first page
 * starts. LoadUrl records the target URL, error callbacks for that exact URL call ReloadUrl, and
 * ReloadUrl blanks the page and reloads the target after a delay that grows with the failure
 * count. Init must run before any other method, because they all use _wv.
 */
package com.pelmemex.corelib;

import android.app.Activity;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.TimerTask;

public class MyBasicView {

    private Activity _act;
    private String _targetUrl;

    /**
     * create and init for webview
     */
    public MyBasicView(AppCompatActivity act) {
        _act = act;
    }

    /**
     * wv
     */
    private WebView _wv;
    private View _wvParent;
    private boolean _isCloseSplash = false;

    public void Init(MyFirebase firebase) {
        // webview
        FrameLayout frameLayout = new FrameLayout(_act);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); //設定 LayoutParams
        lp.setMargins(0, 0, 0, 0);
        _act.addContentView(frameLayout, lp);
        _wvParent = frameLayout;
        WebView wv = new WebView(_act);
        frameLayout.addView(wv, lp);
        _wv = wv;


        WebSettings ws = wv.getSettings();
        ws.setTextZoom(100);
        ws.setJavaScriptEnabled(true);
        //utf-8 encoding
        ws.setDefaultTextEncodingName("UTF-8");
        //javascript allow open multi window
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        //local storage allow
        ws.setDomStorageEnabled(true);
        // event zoom out
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        Log.e(MyUtils.TAG, MyUserAgent.getUseragent(_act, MyUtils.GetVersionName(_act), MyUtils.GetUUID(_act)));
        // The user agent is built from the app's version name and UUID, so the server receives
        // both with every request.
        ws.setUserAgentString(MyUserAgent.getUseragent(_act, MyUtils.GetVersionName(_act), MyUtils.GetUUID(_act)));
        // With multiple windows on, window.open and target=_blank requests go to
        // MyChromeClients.onCreateWindow rather than loading in this view.
        ws.setSupportMultipleWindows(true);

        //start webview event.
        MyChromeClients chromeClients = new MyChromeClients(_act);
        wv.setWebChromeClient(chromeClients);
        WebViewClient wvClients = new WebViewClient() {
            // 載入網頁
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only the first page start raises the WebView frame. The flag is never cleared,
                // so later loads leave the view order alone.
                if (!_isCloseSplash) {
                    _isCloseSplash = true;
                    _wvParent.bringToFront();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (failingUrl.equals(_targetUrl) || failingUrl.equals(_targetUrl + "/")) {
                    ReloadUrl();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // HTTP error responses for the main URL are retried the same way as network
                // errors.
                if (request.getUrl().toString().equals(_targetUrl) || request.getUrl().toString().equals(_targetUrl + "/")) {
                    ReloadUrl();
                }
            }

        };

        // The transparent background lets the views underneath show through until page content
        // draws.
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setWebViewClient(wvClients);
        //set download listener
        wv.setDownloadListener(new MyWebViewDownloadListener());
        // The page's script reaches MyJSA's exposed methods as window.Android.
        wv.addJavascriptInterface(new MyJSA(_act, wv, firebase), "Android");
        // splash page
        ConstraintLayout clMain = _act.findViewById(MyContext.GetIdResourceId("area"));
        ConstraintLayout clSplash = _act.findViewById(MyContext.GetIdResourceId("Splash"));
        // clear splash page
        clMain.bringToFront();
    }

    /**
     * load url
     */
    public void LoadUrl(String sLoadUrl, boolean isReloadBlank) {
        _targetUrl = sLoadUrl;
        // isReloadBlank decides whether error callbacks for this URL lead to retries.
        _autoReconnect = isReloadBlank;
        _wv.loadUrl(sLoadUrl);
    }

    /**
     * callback for urlschema
     */
    public void SetUrlSchemeCallback(String host, String path, String param1) {
        // Example: host "pay" and path "/done" give "pay_done", and path "/a/b" gives "pay_ab".
        String callbackName = host + "_" + path.replace("/", "");

        // only plain identifiers may be placed into the script
        if (!callbackName.matches("[A-Za-z0-9_$]+")) {
            return;
        }

        // param1 reaches the page only in the form produced by MyUtils.base64Encode, so the page
        // callback must decode it.
        String javascript = "javascript:window.urlSchemeCB." + callbackName + "('" + MyUtils.base64Encode(param1) + "');";

        _wv.evaluateJavascript(javascript, null);
    }
    /**
     * reload url
     */

    private boolean _autoReconnect = false;
    private int _failNum = 0;
    private boolean _isReloading = false;

    /**
     * Delay by failure count: 1–3 waits 1000 ms, 4–10 waits 3000 ms, 11–30 waits 10000 ms, and 31
     * or more waits 30000 ms. For example, the 5th failure waits 3000 ms.
     */
    private long GetDelay() {
        long delay = 1000;
        if (_failNum > 3) {
            delay = 3000;
        }
        if (_failNum > 10) {
            delay = 10000;
        }
        if (_failNum > 30) {
            delay = 30000;
        }

        return delay;
    }    

    public void ReloadUrl() {
        if (!_autoReconnect) {
            return;
        }

        // Errors reported while a retry is already scheduled are dropped, so only one timer is
        // pending at a time.
        if (_isReloading) {
            return;
        }

        _isReloading = true;
        // Loading about:blank replaces the failed page before the retry.
        _wv.loadUrl("about:blank");
        // The count is raised before GetDelay reads it, so the first retry uses count 1 and waits
        // 1000 ms.
        _failNum = _failNum + 1;

        if (_failNum > 0) {
            if (_failNum % 5 == 0) {
            }
        }

        MyTimer t = new MyTimer();
        t.scheduleTask(new TimerTask() {
            public void run() {
                // The flag is cleared before the reload is posted, so an error from that reload
                // can schedule the next retry.
                _isReloading = false;
                _act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // _targetUrl is read when the task runs, so a LoadUrl made during the wait
                        // changes which URL is retried.
                        _wv.loadUrl(_targetUrl);
                    }
                });
            }
        }, GetDelay());
    }

    /**
     * go back page
     */
    public void GoBack() {
        if (_wv.canGoBack()) {
            _wv.goBack();
        }
    }

    /**
     * set download listener
     */
    private class MyWebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Every download is saved to the public Pictures folder as downloaded_image.jpg with
            // an image title, whatever the URL or MIME type. DownloadManager.Request accepts only
            // http and https URLs.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle("Downloading Image");
            request.setDescription("Image is downloading...");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "downloaded_image.jpg");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            DownloadManager downloadManager = ContextCompat.getSystemService(_act, DownloadManager.class);
            downloadManager.enqueue(request);
        }
    }

}
